/*
 * Asks the user for a date through one of two dialogs, chosen by the TIPO_ALERTA_DATA setting.
 * Callers configure it with the chained setters and then call show(). A setting of 2 opens the
 * platform DatePickerDialog. Any other value opens a custom dialog with a masked dd/mm/yyyy text
 * field and confirm, cancel and indeterminate buttons. Both paths pass the chosen date to the
 * positive callback as a Joda LocalDate, or null for the indeterminate option, and can write the
 * date text into an optional TextView.
 */
package br.com.dravotec.wms2.paginas.components;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class AlertaData {

    private Activity activity;
    private String pergunta;
    private String btnSim, btnNao;
    /**
     * The positive callback receives the chosen date, or null when the user picks the
     * indeterminate option. The negative callback is used only by the custom dialog's cancel
     * button, and always with null.
     */
    private SGIRunnable<LocalDate> respostaPosivita, respostaNegativa;
    private TextView textView;
    private LocalDate valorInput;
    /**
     * Static, so it holds the picker opened most recently; that picker's show listener and its
     * indeterminate button reach the dialog through this field.
     */
    private static DatePickerDialog mDatePickerDialog;
    private SGIRunnable<Dialog> onShowListener;
    /**
     * Three states. Only an explicit false makes the custom dialog reject dates before today; null
     * and true both accept them.
     */
    private Boolean aceitaDataRetroativa;

    public AlertaData(Activity activity, String pergunta) {
        this.activity = activity;
        this.pergunta = pergunta;
        // Otherwise the field stays null, which the confirm check treats as accepting past dates.
        if (!Global.getGlobal().getEmpresa().permiteEscolherValidadeAnteriorADataAtual()) {
            this.aceitaDataRetroativa = false;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPergunta() {
        if (pergunta == null) {
            pergunta = "";
        }
        return pergunta;
    }

    public SGIRunnable<LocalDate> getRespostaPosivita() {
        if (pergunta == null) {
            pergunta = "";
        }
        return respostaPosivita;
    }

    public AlertaData setRespostaPosivita(SGIRunnable<LocalDate> respostaPosivita) {
        this.respostaPosivita = respostaPosivita;
        return this;
    }

    public SGIRunnable<LocalDate> getRespostaNegativa() {
        return respostaNegativa;
    }

    public AlertaData setRespostaNegativa(SGIRunnable<LocalDate> respostaNegativa) {
        this.respostaNegativa = respostaNegativa;
        return this;
    }

    public String getBtnSim() {
        if (btnSim == null) {
            btnSim = "Confirmar";
        }
        return btnSim;
    }

    public AlertaData setBtnSim(String btnSim) {
        this.btnSim = btnSim;
        return this;
    }

    public Boolean getAceitaDataRetroativa() {
        // A null btnSim forces this to true. In show(), getBtnSim() comes earlier in the same
        // argument list and fills btnSim, so this reset does not fire on that path.
        if (btnSim == null) {
            aceitaDataRetroativa = true;
        }
        return aceitaDataRetroativa;
    }

    public AlertaData setAceitaDataRetroativa(Boolean aceitaDataRetroativa) {
        this.aceitaDataRetroativa = aceitaDataRetroativa;
        return this;
    }

    public String getBtnNao() {
        if (btnNao == null) {
            btnNao = "Cancelar";
        }
        return btnNao;
    }

    public AlertaData setBtnNao(String btnNao) {
        this.btnNao = btnNao;
        return this;
    }

    public LocalDate getValorInput() {
        return valorInput;
    }

    public AlertaData setValorInput(LocalDate valorInput) {
        this.valorInput = valorInput;
        return this;
    }

    /**
     * A date that fails f.isValidDate clears the value, so the picker starts at today and the
     * custom field starts empty.
     */
    public AlertaData setValorInput(Date date) {
        if (f.isValidDate(date)) {
            valorInput = new LocalDate(date);
        } else {
            valorInput = null;
        }
        return this;
    }

    public SGIRunnable<Dialog> getOnShowListener() {
        return onShowListener;
    }

    public AlertaData setOnShowListener(SGIRunnable<Dialog> onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    public void show() {
        // Picker path. It ignores pergunta, the button labels, the negative callback,
        // onShowListener and aceitaDataRetroativa.
        if (Global.getGlobal().getConfiguracao().getTIPO_ALERTA_DATA() == 2) {
            dataPickerANDROID(getActivity(), getTextView(), getValorInput() != null ? getValorInput().toDate() : null, (dialogInterface) -> {
                if (getRespostaPosivita() != null) {
                    if (((DatePickerDialog) dialogInterface).getDatePicker() != null) {
                        // The tag holds the dd/MM/yyyy text written by the date-set callback
                        // before the dialog closes. It is null when Indeterminado cleared it or no
                        // date was set, and the callback then gets null.
                        if (((DatePickerDialog) dialogInterface).getDatePicker().getTag() != null) {
                            Date date = f.converterStringEmDateSemHora(((DatePickerDialog) dialogInterface).getDatePicker().getTag().toString());
                            LocalDate localDate = new LocalDate(date);
                            getRespostaPosivita().run(localDate);
                        } else {
                            getRespostaPosivita().run(null);
                        }
                    }
                }
            });
            return;
        }
        // The arguments are evaluated left to right, so getBtnSim() runs before
        // getAceitaDataRetroativa().
        exibeAlertaData(getActivity(), getTextView(), getPergunta(), getRespostaPosivita(), getRespostaNegativa(), getBtnSim(), getBtnNao(), getValorInput(), getOnShowListener(),getAceitaDataRetroativa());
    }

    private static Dialog exibeAlertaData(final Activity activity, TextView textView, String pergunta, SGIRunnable<LocalDate> respostaPosivita, SGIRunnable<LocalDate> respostaNegativa, String btnSim, String btnNao, LocalDate dataValor, SGIRunnable<Dialog> onShowListener, Boolean aceitaDataRetroativa) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alerta_data);
        // Not cancelable by back press or outside touch, so only the three buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The key stays in Global's alert list while the dialog is open; the dismiss listener
        // below removes it.
        final String chaveAlerta = f.random();
        Global.getGlobal().addAlerta(chaveAlerta);

        TextView spPergunta = (TextView) dialog.findViewById(R.id.alerta_data_texto);
        final Button spBtnSim = (Button) dialog.findViewById(R.id.alerta_data_btn_sim);
        final Button spBtnNao = (Button) dialog.findViewById(R.id.alerta_data_btn_nao);
        final Button spBtnInd = (Button) dialog.findViewById(R.id.alerta_data_btn_ind);
        final EditText spResposta = (EditText) dialog.findViewById(R.id.alerta_data_edit);

        final EditText spRespostaFinal = spResposta;
        spRespostaFinal.setSelectAllOnFocus(true);
        spPergunta.setText(pergunta);
        // Enter on key-down clicks confirm, so typing a date and pressing Enter runs the same
        // validation as tapping the button.
        spRespostaFinal.setOnKeyListener((v, keyCode, event) -> {
            //If the keyevent is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                spBtnSim.performClick();
                return true;
            }
            return false;
        });

        // Rewrites the field on each edit into dd/mm/yyyy, with underscores for digits not yet
        // typed.
        spRespostaFinal.addTextChangedListener(new TextWatcher() {

            /**
             * Texto atual da text view
             */
            private String current = "";

            /**
             * Formato máscara
             */
            private String ddmmyyyy = "________";

            /**
             * Objeto de Calendário - para validar a data inserida
             */
            private Calendar cal = Calendar.getInstance();

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Verifica se s == current
                // Se s != current, inicia o tratamento de dados
                if (!s.toString().equals(current)) {
                    // Remove extra formatação retirando ".", "/" e mínusculas
                    String userInput = Mascara.retiraLetras(s.toString()
                            .replaceAll("[^\\d.]|\\.", ""));
                    // The regex removes every non-digit. The same cleaning of the previous text
                    // lets the code see when an edit left the digits unchanged.
                    String oldDigits = Mascara.retiraLetras(current.replaceAll(
                            "[^\\d.]|\\.", ""));
                    String cleanCurrent = userInput;

                    // Total de dígitos (como máscara é FIXA, conta até 8).
                    int cl = cleanCurrent.length();

                    // Ajusta sel com base nos caracteres de formatação
                    int sel = cl;
                    // The caret sits after the digits plus one slash for each of the first two
                    // complete pairs. For example, 4 digits gives i=2 and i=4, so sel=6, just
                    // after "31/02/".
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }

                    // Se estiver apagando um char, apaga também da string
                    // antiga, previnindo de strings inválidas.
                    if (cleanCurrent.equals(oldDigits)) {
                        // Equal digits mean only a slash or an underscore was deleted, so the
                        // caret steps back one place.
                        sel--;
                    }

                    String clean;
                    // Fewer than 8 digits are padded from the mask. For example, "3102" becomes
                    // "3102____" and then "31/02/____".
                    if (cleanCurrent.length() < 8) {
                        clean = cleanCurrent + ddmmyyyy.substring(cleanCurrent.length());

                    } else {
                        // Separa os dia, mês e ano do input do usuário
                        int day = Integer.parseInt(cleanCurrent.substring(0, 2));
                        // With 8 or more digits, only the first 8 are read and any extra digits
                        // are dropped.
                        int mon = Integer.parseInt(cleanCurrent.substring(2, 4));
                        int year = Integer.parseInt(cleanCurrent.substring(4, 8));

                        // Mês limitado entre 1 e 12
                        if (mon < 1) {
                            mon = 1;
                        } else if (mon > 12) {
                            mon = 12;
                        }
                        // Traduz o mês que está no campo
                        cal.set(Calendar.MONTH, mon - 1);
                        // Ano limitado entre 1900 e 2100
                        if (year < 1900) {
                            year = 1900;
                        } else if (year > 2100) {
                            year = 2100;
                        }
                        // Traduz o ano que está no campo
                        cal.set(Calendar.YEAR, year);
                        // Se o dia for maior que o último dia daquele mês ele
                        // automaticamente atualiza o dia para o último dia
                        if (day > cal.getActualMaximum(Calendar.DATE)) {
                            // A day past the month's last day is lowered to it, so "31022023"
                            // becomes 28/02/2023. A day of 00 is not raised here; the confirm
                            // check rejects it.
                            day = cal.getActualMaximum(Calendar.DATE);
                        }
                        clean = String.format("%02d%02d%02d", day, mon, year);
                    }

                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    sel = sel < 0 ? 0 : sel;
                    // current is updated before setText, so the nested onTextChanged that setText
                    // triggers sees equal text and stops.
                    current = clean;
                    spRespostaFinal.setText(clean);
                    // The caret is capped at the formatted length of 10.
                    spRespostaFinal.setSelection(sel < current.length() ? sel
                            : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        if (dataValor != null) {
            // The initial value also passes through the watcher, which stores it as current.
            spRespostaFinal.setText(f.converterDateEmString(dataValor.toDate(), "dd/MM/yyyy"));
        }
        spBtnSim.setText(btnSim);
        spBtnNao.setText(btnNao);

        spBtnSim.setOnClickListener((v) -> {
            // The text must split on "/" into exactly 3 parts. Underscores are removed, and an
            // empty or non-numeric part parses to 0 and is rejected.
            String[] partsInput = spRespostaFinal.getText().toString().trim().split("/");
            if (partsInput.length != 3) {
                f.exibeAlerta(activity, "Data inválida!");
                return;
            }
            int dd = f.parseIntDef(partsInput[0].replace("_", ""), 0);
            int mm = f.parseIntDef(partsInput[1].replace("_", ""), 0);
            int yyyy = f.parseIntDef(partsInput[2].replace("_", ""), 0);
            if (dd == 0 || mm == 0 || yyyy == 0) {
                f.exibeAlerta(activity, "Data inválida!");
                return;
            }
            // A year outside 2010–2050 gets 2000 added, so a field showing "15/03/24__" gives
            // 2024.
            if (yyyy < 2010 || yyyy > 2050) {
                yyyy += 2000;
            }

            String stringDate = f.lPad(dd, 2, "0") + "/" + f.lPad(mm, 2, "0") + "/" + yyyy;
            LocalDate localDate = new LocalDate(f.converterStringEmDate(stringDate, "dd/MM/yyyy"));
            if (!f.isValidDate(localDate)) {
                f.exibeAlerta(activity, "Data inválida!");
                return;
            }
            // A parsed year still below 2010 is rebuilt through a dd/MM/ string with 2000 added.
            if (localDate.getYear() < 2010) {
                stringDate = f.converterDateEmString(localDate.toDate(), "dd/MM/") + (localDate.getYear() + 2000);
                Date utilDate = f.converterStringEmDateSemHora(stringDate);
                localDate = new LocalDate(utilDate);
            }

            // isAfter is false for the same day, so today passes and only earlier dates are
            // refused.
            if (aceitaDataRetroativa != null && !aceitaDataRetroativa) {
                LocalDate hoje = new LocalDate();
                if (hoje.isAfter(localDate)) {
                    f.exibeAlerta(activity, "A data não pode ser anterior ao dia atual!");
                    return;
                }
            }
            // The dialog is dismissed, which releases its Global key, before the TextView and the
            // callback run.
            dialog.dismiss();

            if (textView != null) {
                textView.setText(f.converterDateEmString(localDate.toDate()));
            }

            if (respostaPosivita != null) {
                respostaPosivita.run(localDate);
            }
        });

        spBtnNao.setOnClickListener((v) -> {
            dialog.dismiss();
            if (respostaNegativa != null) {
                respostaNegativa.run(null);
            }
        });
        // Indeterminado calls the positive callback with null, so positive callbacks must handle a
        // null date.
        spBtnInd.setOnClickListener((v) -> {
            dialog.dismiss();
            if (textView != null) {
                textView.setText("Indeterminado");
            }
            if (respostaPosivita != null) {
                respostaPosivita.run(null);
            }
        });

        dialog.setOnShowListener((di) -> {
            // After 200 ms the field takes focus, the keyboard opens when EXIBIR_TECLADO is "s",
            // and then onShowListener receives the dialog.
            new Handler().postDelayed(() -> {
                spRespostaFinal.requestFocus();
                if (Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("s")) {
                    App.mostrarTeclado(dialog.getContext(), spRespostaFinal);
                }

                if (onShowListener != null) {
                    onShowListener.run(dialog);
                }
            }, 200);
        });

        dialog.setOnDismissListener((di) -> {
            Global.getGlobal().removerAlerta(chaveAlerta);
        });

        dialog.show();

        // Sizing is applied after show().
        f.configuraTamanhoDialog(activity, dialog);
        return dialog;
    }

    public TextView getTextView() {
        return textView;
    }

    public AlertaData setTextView(TextView textView) {
        this.textView = textView;
        return this;
    }

    /**
     * The picker opens on val when it is valid and on the current date otherwise.
     */
    private static void dataPickerANDROID(Activity activity, TextView textView, Date val, DialogInterface.OnDismissListener onDismiss) {
        Calendar c = Calendar.getInstance();
        if (val != null && f.isValidDate(val)) {
            c.setTime(val);
        } else {
            c.setTime(new Date());
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        mDatePickerDialog = new DatePickerDialog(activity, R.style.MySpinnerDatePickerStyle, (view, year, monthOfYear, dayOfMonth) -> {
            String month;
            // The picker's month is 0-based. 5 March 2024 arrives as (2024, 2, 5) and becomes
            // "05/03/2024".
            monthOfYear++;
            if (monthOfYear < 10) {
                month = "0" + monthOfYear;
            } else {
                month = "" + monthOfYear;
            }
            String day;
            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth;
            } else {
                day = "" + dayOfMonth;
            }
            String strDate = day + "/" + month + "/" + year;

            if (textView != null) {
                textView.setText(strDate);
            }
            // The tag carries the date to the dismiss listener passed in from show().
            view.setTag(strDate);
        }, mYear, mMonth, mDay);

        if (onDismiss != null) {
            mDatePickerDialog.setOnDismissListener(onDismiss);
        }

        mDatePickerDialog.getDatePicker().setLayoutMode(1);

        // The buttons are relabelled in the show listener because AlertDialog.getButton returns
        // them only once the dialog is shown.
        mDatePickerDialog.setOnShowListener((dialogInterface) -> {
            mDatePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText("Confirmar");
            mDatePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setText("Indeterminado");
            mDatePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.vermelho_logo));
            // Replaces the negative click. It clears the tag, then dismisses, so the dismiss
            // listener reports null for an indeterminate date.
            mDatePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setOnClickListener((v) -> {
                mDatePickerDialog.getDatePicker().setTag(null);
                mDatePickerDialog.dismiss();
            });
        });
        mDatePickerDialog.show();
    }
}

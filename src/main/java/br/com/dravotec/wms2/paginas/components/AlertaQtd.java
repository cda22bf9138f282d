/*
 * Builds and shows a modal dialog where the user enters a quantity for a product. Callers chain
 * the setters, each of which returns the same instance, and then call show(). show() hands every
 * setting to a static builder that inflates the layout, wires the buttons and returns the shown
 * Dialog. Only the unit row is visible: the user types or steps a whole number, and Confirm checks
 * it against the zero rule and the optional maximum before dismissing and passing the total to the
 * positive callback. Cancel dismisses and passes 0.0 to the negative callback. While open, the
 * dialog is registered under a random id in Global and removed again on dismiss.
 */
package br.com.dravotec.wms2.paginas.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

public class AlertaQtd {

    private Activity activity;
    private String pergunta;
    private SGIRunnable<Double> respostaPosivita;
    private SGIRunnable<Double> respostaNegativa;
    private String btnSim;
    private String btnNao;
    /**
     * Prefilled into the unit field when the dialog opens; stays 0 unless set.
     */
    private int valorInput;
    /**
     * -1 means no maximum. The setter turns any negative into 0, so -1 only survives while
     * setValorMaximo is never called.
     */
    private int valorMaximo = -1;
    private boolean liberaZero;
    private Produto produto;
    private SGIRunnable<Dialog> onShowListener;
    /**
     * When true and a positive maximum is set, confirming a total below the maximum asks for a
     * second confirmation first.
     */
    private boolean alertaSeNaoForIgualAoValorMaximo;
    /**
     * Drawable resource ids applied after the dialog shows; a null leaves the layout's own
     * background in place.
     */
    private Integer backgroundProduto;
    private Integer backgroundBotaoSim;
    private Integer backgroundBotaoNao;
    /**
     * Kept null until first read, so getExibeProdutoSecao can fill in its default.
     */
    private Boolean exibeProdutoSecao;
    private String codigoBipado;
    /**
     * Boolean.TRUE only after setModoQuilo(). show() maps null to false through
     * Boolean.TRUE.equals, so it never unboxes a null.
     */
    private Boolean modoQuilo;

    public AlertaQtd(Activity activity, String pergunta) {
        this.activity = activity;
        this.pergunta = pergunta;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPergunta() {
        // Replaces a null question with an empty string and stores it, so setText in the dialog
        // never receives null.
        if (pergunta == null) {pergunta = "";}
        return pergunta;
    }

    public SGIRunnable<Double> getRespostaPosivita() {
        if (pergunta == null) {pergunta = "";}
        return respostaPosivita;
    }

    public AlertaQtd setRespostaPosivita(SGIRunnable<Double> respostaPosivita) {
        this.respostaPosivita = respostaPosivita;
        return this;
    }

    public SGIRunnable<Double> getRespostaNegativa() {
        return respostaNegativa;
    }

    public AlertaQtd setRespostaNegativa(SGIRunnable<Double> respostaNegativa) {
        this.respostaNegativa = respostaNegativa;
        return this;
    }

    public String getBtnSim() {
        // The default label is written back into the field, so later reads return the same string.
        if (btnSim == null) { btnSim = "Confirmar"; }
        return btnSim;
    }

    public AlertaQtd setBtnSim(String btnSim) {
        this.btnSim = btnSim;
        return this;
    }

    public String getBtnNao() {
        if (btnNao == null) { btnNao = "Cancelar"; }
        return btnNao;
    }

    public AlertaQtd setBtnNao(String btnNao) {
        this.btnNao = btnNao;
        return this;
    }

    public int getValorInput() {
        return valorInput;
    }

    public AlertaQtd setValorInput(int valorInput) {
        this.valorInput = valorInput;
        return this;
    }

    public String getCodigoBipado() {
        return codigoBipado;
    }

    public AlertaQtd setCodigoBipado(String codigoBipado) {
        this.codigoBipado = codigoBipado;
        return this;
    }

    public Boolean getExibeProdutoSecao() {
        if (exibeProdutoSecao == null) {
            // The default is the negation of Empresa.isMATHEUZAO(). It is computed once and
            // cached, and an explicit setter call overrides it.
            exibeProdutoSecao = !Empresa.isMATHEUZAO();
        }
        return exibeProdutoSecao;
    }

    public AlertaQtd setExibeProdutoSecao(Boolean exibeProdutoSecao) {
        this.exibeProdutoSecao = exibeProdutoSecao;
        return this;
    }

    public int getValorMaximo() {
        return valorMaximo;
    }

    public AlertaQtd setValorMaximo(int valorMaximo) {
        // Example: setValorMaximo(-5) stores 0. The confirm check then treats 0 as a real limit,
        // so any total above 0 is rejected.
        if (valorMaximo < 0) { this.valorMaximo = 0; }
        else { this.valorMaximo = valorMaximo; }
        return this;
    }

    public boolean isLiberaZero() {
        return liberaZero;
    }

    /** Retorna 'qtd = '0', caso retorne como correto.*/
    public AlertaQtd setLiberaZero(boolean liberaZero) {
        this.liberaZero = liberaZero;
        return this;
    }

    public Produto getProduto() { return produto; }

    public AlertaQtd setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public SGIRunnable<Dialog> getOnShowListener() {return onShowListener;}

    public AlertaQtd setOnShowListener(SGIRunnable<Dialog> onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    public Dialog show() {
        // Getters run here, so defaults such as the button labels and the section flag are
        // resolved at show time.
        return exibeAlertaQuantidadeProduto(
                this.getActivity(),
                this.getPergunta(),
                this.getRespostaPosivita(),
                this.getRespostaNegativa(),
                this.getBtnSim(),
                this.getBtnNao(),
                this.getValorInput(),
                this.getValorMaximo(),
                this.isLiberaZero(),
                this.getProduto(),
                this.getOnShowListener(),
                this.isAlertaSeNaoForIgualAoValorMaximo(),
                this.getBackgroundProduto(),
                this.getBackgroundBotaoSim(),
                this.getBackgroundBotaoNao(),
                this.getExibeProdutoSecao(),
                this.getCodigoBipado(),
                Boolean.TRUE.equals(this.getModoQuilo())
        );
    }

    private static Dialog exibeAlertaQuantidadeProduto(
            final Activity activity,
            String pergunta,
            final SGIRunnable<Double> respostaPosivita,
            final SGIRunnable<Double> respostaNegativa,
            String btnSim,
            String btnNao,
            int valorInput,
            int valorMaximo,
            boolean liberaZero,
            final Produto produto,
            SGIRunnable<Dialog> onShowListener,
            final boolean alertaSeNaoForIgualAoValorMaximo,
            Integer backgroundProduto,
            Integer backgroundBotaoSim,
            Integer backgroundBotaoNao,
            boolean exibeProdutoSecao,
            String codigoBipado,
            boolean modoQuilo
    ) {
        // Every setting arrives as a parameter, so the listeners below capture a snapshot and
        // later setter calls do not affect an open dialog.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alerta_quantidade_produto);
        // With both cancel paths off, the back key and outside taps cannot close the dialog; only
        // the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The id pairs this registration with removerAlerta in the dismiss listener, so Global's
        // record of open alerts stays balanced.
        final String alertaId = f.random();
        Global.getGlobal().addAlerta(alertaId);

        // Limite sem valores negativos, usado no incremento de unidades e na mensagem de saldo restante
        int valorMaximoLimitado = valorMaximo;
        // Example: the default -1 becomes 0 here, while the original valorMaximo stays -1 for the
        // checks that test for "no limit".
        if (valorMaximo <= 0) { valorMaximoLimitado = 0; }

        TextView txtPergunta = dialog.findViewById(R.id.alerta_quantidade_produto_texto);
        final TextView txtCxExibicao = dialog.findViewById(R.id.alerta_quantidade_produto_cx_exibicao);
        final TextView txtUnExibicao = dialog.findViewById(R.id.alerta_quantidade_produto_un_exibicao);
        final RelativeLayout rlCx = dialog.findViewById(R.id.rl_alerta_quantidade_produto_cx);
        final RelativeLayout rlProduto = dialog.findViewById(R.id.alerta_quantidade_produto_prod_rl);
        final RelativeLayout rlUn = dialog.findViewById(R.id.rl_alerta_quantidade_produto_un);
        final ImageButton btnCxMaisUm = dialog.findViewById(R.id.btn_alerta_quantidade_produto_cx_maisum);
        final ImageButton btnCxMenosUm = dialog.findViewById(R.id.btn_alerta_quantidade_produto_cx_menosum);
        final ImageButton btnUnMaisUm = dialog.findViewById(R.id.btn_alerta_quantidade_produto_un_maisum);
        final ImageButton btnUnMenosUm = dialog.findViewById(R.id.btn_alerta_quantidade_produto_un_menosum);
        final ImageButton btnTrocarTipo = dialog.findViewById(R.id.btn_alerta_quantidade_produto_trocar_tipo);
        btnTrocarTipo.setVisibility(View.GONE);
        final Button btnSimView = dialog.findViewById(R.id.alerta_quantidade_produto_btn_sim);
        final Button btnNaoView = dialog.findViewById(R.id.alerta_quantidade_produto_btn_nao);
        final EditText editCxProduto = dialog.findViewById(R.id.alerta_quantidade_produto_cx_edit);
        // Select-all on focus makes typing replace the prefilled number instead of appending to
        // it.
        editCxProduto.setSelectAllOnFocus(true);
        final EditText editUnProduto = dialog.findViewById(R.id.alerta_quantidade_produto_un_edit);
        editUnProduto.setSelectAllOnFocus(true);

        txtPergunta.setText(pergunta);

        // The product panel appears only when the configuration flag equals "s" and the product
        // has a non-empty description; otherwise the whole panel is hidden.
        if (
                Global.getGlobal().getConfiguracao().getEXIBIR_PRODUTO_ALERTA().equals("s") &&
                produto != null &&
                produto.getDESCRICAO() != null &&
                !produto.getDESCRICAO().isEmpty()
        ) {
            TextView txtProdDesc = dialog.findViewById(R.id.alerta_quantidade_produto_prod_desc);
            TextView txtProdCod = dialog.findViewById(R.id.alerta_quantidade_produto_prod_cod);
            TextView txtProdEan = dialog.findViewById(R.id.alerta_quantidade_produto_prod_ean13);
            TextView txtProdSecao = dialog.findViewById(R.id.alerta_quantidade_produto_prod_secao);
            txtProdDesc.setText(produto.getDESCRICAO());
            txtProdCod.setText("Cod: " + produto.getCOD() + " / " + produto.getCOD_NO_FOR());
            // A null EAN prints as an empty value instead of the text "null".
            txtProdEan.setText("EAN13: " + (produto.getEAN() != null ? produto.getEAN() : ""));
            txtProdSecao.setText("Seção: " + produto.getSecaoDesc());
            txtProdSecao.setVisibility(exibeProdutoSecao ? View.VISIBLE : View.GONE);
            rlProduto.setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.alerta_quantidade_produto_prod_rl).setVisibility(View.GONE);
        }

        editUnProduto.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN of Enter is acted on and consumed, so the key-up does not trigger a
            // second confirm. Every other key returns false and reaches the field as normal input.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        btnSimView.performClick();
                        return true;
                }
            }
            return false;
        });

        txtCxExibicao.setVisibility(View.GONE);
        txtUnExibicao.setVisibility(View.GONE);
        // With a factor of 1 and the box field fixed at "0" in a hidden row, the box controls stay
        // at zero unless code changes them.
        final Double FATOR = 1d;
        editCxProduto.setText("0");
        editUnProduto.setText(Integer.toString(valorInput));

        rlUn.setVisibility(View.VISIBLE);
        rlCx.setVisibility(View.GONE);

        btnSimView.setText(btnSim);
        btnNaoView.setText(btnNao);

        btnCxMaisUm.setOnClickListener(v -> {
            // parseIntDef falls back to 0, so empty or non-numeric text counts as zero.
            final double cx = f.parseIntDef(editCxProduto.getText().toString(), 0);
            final double un = f.parseIntDef(editUnProduto.getText().toString(), 0);
            final double total = Produto.somaCaixaEUnidade(cx, un, FATOR.intValue());
            // Example: maximum 10 and total 9 gives 1 >= 1, so the box count rises. With the
            // default -1, -1 minus any non-negative total is below 1, so the box count never
            // rises.
            if (valorMaximo - total >= FATOR) {
                editCxProduto.setText(Integer.toString((int) cx + 1));
            }
        });
        btnCxMenosUm.setOnClickListener(v -> {
            double cx = f.parseIntDef(editCxProduto.getText().toString(), 0);
            // Stops at zero so the field never goes negative through this button.
            if (cx == 0) {
                return;
            }
            editCxProduto.setText(Integer.toString((int) cx - 1));
        });
        // The + unit button uses the clamped limit, but with the default -1, meaning no limit, it
        // always increments. The Enter key and typing still bypass it, and only the confirm check
        // applies then.
        final int final_valorMaximo = valorMaximoLimitado;
        btnUnMaisUm.setOnClickListener(v -> {
            final double cx = f.parseIntDef(editCxProduto.getText().toString(), 0);
            final double un = f.parseIntDef(editUnProduto.getText().toString(), 0);
            final double total = Produto.somaCaixaEUnidade(cx, un, FATOR.intValue());
            // Example: maximum 5 and total 4 gives 1 > 0, so the count rises to 5. At total 5 the
            // difference is 0 and the button does nothing.
            if (valorMaximo < 0 || final_valorMaximo - total > 0) {
                editUnProduto.setText(Integer.toString((int) un + 1));
            }
        });
        btnUnMenosUm.setOnClickListener(v -> {
            int un = f.parseIntDef(editUnProduto.getText().toString(), 0);
            // Stops at zero, like the box minus button.
            if (un == 0) {
                return;
            }
            editUnProduto.setText(Integer.toString(un - 1));
        });

        // Copies for the lambdas below; final_valorMaximo is the one that must exist, because
        // valorMaximoLimitado is reassigned and so is not effectively final.
        final Dialog final_dialog = dialog;
        final Button final_btnSimView = btnSimView;
        final Button final_btnNaoView = btnNaoView;
        final RelativeLayout final_rlProduto = rlProduto;
        final EditText final_editUnProduto = editUnProduto;
        final boolean final_liberaZero = liberaZero;
        final SGIRunnable<Double> final_respostaPosivita = respostaPosivita;
        final SGIRunnable<Double> final_respostaNegativa = respostaNegativa;
        final Produto final_produto = produto;
        final boolean final_alertaSeNaoForIgualAoValorMaximo = alertaSeNaoForIgualAoValorMaximo;
        final Integer final_backgroundProduto = backgroundProduto;
        final Integer final_backgroundBotaoSim = backgroundBotaoSim;
        final Integer final_backgroundBotaoNao = backgroundBotaoNao;
        final SGIRunnable<Dialog> final_onShowListener = onShowListener;
        btnSimView.setOnClickListener(view -> {
            double cx = f.parseIntDef(editCxProduto.getText().toString(), 0);
            double un = f.parseIntDef(final_editUnProduto.getText().toString(), 0);
            final double total = Produto.somaCaixaEUnidade(cx, un, FATOR.intValue());
            // The zero check runs first, so with liberaZero off an empty field is rejected before
            // any maximum is considered.
            if (!final_liberaZero && total == 0) {
                f.exibeAlerta(activity, "Valor inválido");
                return;
            }
            // Only the default -1 skips this limit. Example: maximum 10 and total 12 shows an
            // alert and leaves the dialog open.
            if (valorMaximo > -1 && total > valorMaximo) {
                f.exibeAlerta(activity, "Valor excede o máximo.");
                return;
            } else if (final_alertaSeNaoForIgualAoValorMaximo && total != valorMaximo && valorMaximo > 0) {
                f.exibeAlertaConfirmacao(
                        activity,
                        "Ainda restam " + f.formataTextoQtdProduto((final_valorMaximo-total), final_produto) + ". Deseja confirmar assim mesmo?",
                        () -> {
                            final_dialog.dismiss();
                            if (final_respostaPosivita != null) {
                                final_respostaPosivita.run(total);
                            }
                        }, null
                );
                return;
            }
            // The dialog is dismissed before the callback runs, so a callback that opens another
            // alert does not stack it on this one.
            final_dialog.dismiss();
            if (final_respostaPosivita != null) {
                if (modoQuilo) {
                    final_respostaPosivita.run(total);
                } else {
                    final_respostaPosivita.run(total);
                }
            }
        });
        btnNaoView.setOnClickListener(view -> {
            // Cancel always reports 0.0, whatever was typed.
            final_dialog.dismiss();
            if (final_respostaNegativa != null) {
                final_respostaNegativa.run(0.0);
            }
        });
        // The setup waits 200 ms after the dialog is shown. Backgrounds, focus and the optional
        // keyboard are applied before the caller's own listener receives the dialog.
        dialog.setOnShowListener(dialogInterface -> new Handler().postDelayed(() -> {
            if (final_backgroundProduto != null) {
                final_rlProduto.setBackground(ContextCompat.getDrawable(activity, final_backgroundProduto));
            }
            if (final_backgroundBotaoSim != null) {
                final_btnSimView.setBackground(ContextCompat.getDrawable(activity, final_backgroundBotaoSim));
            }
            if (final_backgroundBotaoNao != null) {
                final_btnNaoView.setBackground(ContextCompat.getDrawable(activity, final_backgroundBotaoNao));
            }
            final_editUnProduto.requestFocus();
            // The soft keyboard opens only when the configuration flag equals "s".
            if (Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("s")) {
                App.mostrarTeclado(final_dialog.getContext(), final_editUnProduto);
            }
            if (final_onShowListener != null) {
                final_onShowListener.run(final_dialog);
            }
        }, 200));
        // Dismissal by either button, or by the confirmation path, passes through here and
        // unregisters the alert.
        dialog.setOnDismissListener(dialogInterface -> Global.getGlobal().removerAlerta(alertaId));
        dialog.show();
        // Size is configured after show(), once the dialog's window exists.
        f.configuraTamanhoDialog(activity, dialog);
        return dialog;
    }

    /**
     * Read by show() and passed to the builder as a value, so changing it affects only dialogs
     * shown afterwards.
     */
    public boolean isAlertaSeNaoForIgualAoValorMaximo() {
        return alertaSeNaoForIgualAoValorMaximo;
    }

    public AlertaQtd setAlertaSeNaoForIgualAoValorMaximo(boolean alertaSeNaoForIgualAoValorMaximo) {
        this.alertaSeNaoForIgualAoValorMaximo = alertaSeNaoForIgualAoValorMaximo;
        return this;
    }

    public Integer getBackgroundProduto() {
        return backgroundProduto;
    }

    public AlertaQtd setBackgroundProduto(Integer backgroundProduto) {
        this.backgroundProduto = backgroundProduto;
        return this;
    }

    public Integer getBackgroundBotaoSim() {
        return backgroundBotaoSim;
    }

    public AlertaQtd setBackgroundBotaoSim(Integer backgroundBotaoSim) {
        this.backgroundBotaoSim = backgroundBotaoSim;
        return this;
    }

    public Integer getBackgroundBotaoNao() {
        return backgroundBotaoNao;
    }

    public AlertaQtd setBackgroundBotaoNao(Integer backgroundBotaoNao) {
        this.backgroundBotaoNao = backgroundBotaoNao;
        return this;
    }

    public Boolean getModoQuilo() {
        return modoQuilo;
    }

    public AlertaQtd setModoQuilo() {
        // There is no way to switch back; once called, every later show() on this instance runs in
        // kilo mode.
        this.modoQuilo = true;
        return this;
    }
}

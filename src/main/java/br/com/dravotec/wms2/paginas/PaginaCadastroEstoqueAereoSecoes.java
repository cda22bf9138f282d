/*
 * Screen for creating or editing an aerial-stock section. A section is a description of four
 * dot-joined parts (rua, bloco, andar, apartamento) plus a type, a stock location and an arrow
 * side. onCreate finds the views, sets listeners and fills the spinners. If the intent carries
 * "cod_sec", it then loads that section remotely into the form and keeps it in `secao`, which
 * marks the save as an edit. Confirming pads the numeric fields and runs validaFormulario, a chain
 * of checks that calls itself again after each asynchronous lookup. Only after every check passes
 * does it ask for confirmation and send the section through EnviarEstoqueAereoSecao, closing with
 * RESULT_OK on success.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonSecaoCodSecFromDescricao;
import br.com.dravotec.wms2.comunicacao.JsonSecoesPesquisa;
import br.com.dravotec.wms2.comunicacao.send.EnviarEstoqueAereoSecao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterLocalEstoque;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class PaginaCadastroEstoqueAereoSecoes extends AppCompatActivity {

    private String TAG = "PAGINA_LISTA_ESTOQUE_AEREO";

    private TableLayout tlButtons;

    private LinearLayout llAntigas;
    private EditText etRua, etBloco, etAndar, etApartamento;
    private ImageButton btnOpcoes;

    private Spinner spTipo, spLocal, spSeta;

    private Button btnConfirmar, btnCancelar;

    /**
     * Section being edited; stays null when creating. When set, its COD_SEC is sent with the save,
     * the edit messages are shown and the occupancy check runs.
     */
    private Secao secao;

    /**
     * Stock locations behind spLocal. Spinner positions index straight into this list, so it must
     * be replaced in configuraEdits before any position is read.
     */
    private ArrayList<LocalEstoque> locais = new ArrayList<LocalEstoque>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android window feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_cadastro_estoque_aereo_secoes);

        new DefaultActivityExceptionHandler(this);

        // Order matters: views are found before listeners and adapters attach, and configuraEdits
        // fills locais before the lookup below matches secao's location against it.
        instanciarObjetos();
        eventoBotoes();
        configuraEdits();

        String cod_sec = getIntent().getStringExtra("cod_sec");

        if (cod_sec != null && !cod_sec.equals("")) {
            // The lookup result is handled in onPostExecute. A failed or empty result shows an
            // alert and closes the screen.
            new JsonSecoesPesquisa(this, cod_sec, true) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result && getLista().size() > 0) {
                        secao = getLista().get(0);
                        // split takes a regex, so the dot is escaped. "A.01.02.03" fills the four
                        // fields with A, 01, 02 and 03.
                        String[] secoes = secao.getDESCRICAO().split("\\.");
                        etRua.setText(secoes[0]);
                        etBloco.setText(secoes[1]);
                        etAndar.setText(secoes[2]);
                        etApartamento.setText(secoes[3]);
                        // Position 1 stands for "P" and any other stored type selects position 0,
                        // matching confirm's mapping of position 1 to "P" and everything else to
                        // "A".
                        spTipo.setSelection(secao.getTIPO().equals("P") ? 1 : 0);
                        // If no location id matches, the spinner keeps the default chosen in
                        // configuraEdits.
                        for (int i = 0; i < locais.size(); i++) {
                            if (locais.get(i).getID_LOCAL_ESTOQUE() == secao.getID_LOCAL_ESTOQUE()) {
                                spLocal.setSelection(i);
                                break;
                            }
                        }

                        // Codes map to positions C=1, B=2, E=3, D=4, and anything else to 0.
                        // Confirm stores the first letter of the chosen lado_seta entry, so this
                        // order has to agree with that array.
                        if (secao.getSETA().equals("C"))
                            spSeta.setSelection(1);
                        else if (secao.getSETA().equals("B"))
                            spSeta.setSelection(2);
                        else if (secao.getSETA().equals("E"))
                            spSeta.setSelection(3);
                        else if (secao.getSETA().equals("D"))
                            spSeta.setSelection(4);
                        else spSeta.setSelection(0);

                        etRua.requestFocus();
                        // The keyboard is shown one second after the focus request, not
                        // immediately.
                        new Handler().postDelayed(() -> App.mostrarTeclado(PaginaCadastroEstoqueAereoSecoes.this, etRua), 1000);
                    } else {
                        f.exibeAlertaObrigatorio(PaginaCadastroEstoqueAereoSecoes.this, "Falha ao buscar seção");
                        finish();
                    }
                }
            };
            // The older-sections block is hidden in both the edit and the create branch.
            llAntigas.setVisibility(View.GONE);
        } else {
            llAntigas.setVisibility(View.GONE);

            etRua.requestFocus();
            new Handler().postDelayed(() -> App.mostrarTeclado(this, etRua), 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.verificaLogin runs on every resume, not only when the screen is created.
        Global.verificaLogin(this);
    }

    public void instanciarObjetos() {
        tlButtons = findViewById(R.id.tl_cadastro_estoque_aereo_secoes_buttons);

        llAntigas = findViewById(R.id.ll_cadastro_estoque_aereo_secoes_antigas);
        etRua = findViewById(R.id.et_cadastro_estoque_aereo_secoes_rua);
        etBloco = findViewById(R.id.et_cadastro_estoque_aereo_secoes_bloco);
        etAndar = findViewById(R.id.et_cadastro_estoque_aereo_secoes_andar);
        etApartamento = findViewById(R.id.et_cadastro_estoque_aereo_secoes_apartamento);
        spTipo = findViewById(R.id.sp_cadastro_estoque_aereo_secoes_tipo);
        spLocal = findViewById(R.id.sp_cadastro_estoque_aereo_secoes_local);
        spSeta = findViewById(R.id.sp_cadastro_estoque_aereo_secoes_seta);
        btnOpcoes = findViewById(R.id.btn_cadastro_estoque_aereo_secoes_opcoes);
        btnConfirmar = findViewById(R.id.btn_cadastro_estoque_aereo_secoes_confirmar);
        btnCancelar = findViewById(R.id.btn_cadastro_estoque_aereo_secoes_cancelar);

        // When the action buttons are hidden, the btnOpcoes popup still offers confirm and cancel.
        if (Global.getGlobal().esconderBotoesAcao())
            tlButtons.setVisibility(View.GONE);
        else
            tlButtons.setVisibility(View.VISIBLE);
    }

    public void eventoBotoes() {

        // The popup is built on the first click and kept in this listener's fields, so later
        // clicks toggle the same window.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_cadastro_estoque_aereo_secoes_opcoes, null);
                    popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    popupWindow.setOutsideTouchable(true);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);

                // The item listeners are reassigned on every click. Each item runs its action and
                // then closes the popup.
                TextView tv_confirma = (TextView) popupView.findViewById(R.id.tv_popup_cadastro_estoque_aereo_secoes_confirmar);
                TextView tv_cancela = (TextView) popupView.findViewById(R.id.tv_popup_cadastro_estoque_aereo_secoes_cancelar);

                tv_confirma.setOnClickListener(v2 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tv_cancela.setOnClickListener(v2 -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });
            }
        });

        btnConfirmar.setOnClickListener(v -> {
            confirmarClick();
        });

        btnCancelar.setOnClickListener(v -> {
            cancelarClick();
        });
    }

    // Pads single-digit values with a leading zero when the field loses focus
    private View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        EditText edit = (EditText) v;
        // Only one-character values are padded: "7" becomes "07", while "" and "12" stay
        // unchanged.
        if (!hasFocus && edit.getText().toString().length() == 1)
            edit.setText("0" + edit.getText().toString());
    };

    public void configuraEdits() {
        // Moving focus down walks rua, bloco, andar, apartamento in order.
        etRua.setNextFocusDownId(R.id.et_cadastro_estoque_aereo_secoes_bloco);
        etBloco.setNextFocusDownId(R.id.et_cadastro_estoque_aereo_secoes_andar);
        etAndar.setNextFocusDownId(R.id.et_cadastro_estoque_aereo_secoes_apartamento);

        // etRua gets no padding listener, so rua keeps whatever length was typed.
        etBloco.setOnFocusChangeListener(onFocusChangeListener);
        etAndar.setOnFocusChangeListener(onFocusChangeListener);
        etApartamento.setOnFocusChangeListener(onFocusChangeListener);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.tipo_estoque_aereo, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipo.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
                R.array.lado_seta, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSeta.setAdapter(adapter1);

        // Once locais is refilled, the default selection is the location held in Global. If that
        // location is not in the list, the spinner stays at position 0.
        locais = DBLocalEstoque.list(0, true);

        ItemListAdapterLocalEstoque localAdapter = new ItemListAdapterLocalEstoque(this, locais);
        spLocal.setAdapter(localAdapter);

        for (int i = 0; i < locais.size(); i++) {
            if (locais.get(i).getID_LOCAL_ESTOQUE() == Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()) {
                spLocal.setSelection(i);
                break;
            }
        }
    }

    public void confirmarClick() {
        // The padding listener is called directly with hasFocus false. That pads a field that
        // still has focus when confirm is tapped, before validation and before the description is
        // built.
        onFocusChangeListener.onFocusChange(etBloco, false);
        onFocusChangeListener.onFocusChange(etAndar, false);
        onFocusChangeListener.onFocusChange(etApartamento, false);
        // Both asynchronous checks are enabled here. The dialog below opens only once the whole
        // chain reaches its end.
        validaFormulario(() -> {
            f.exibeAlertaConfirmacao(PaginaCadastroEstoqueAereoSecoes.this, "Confirma os dados inseridos?", () -> {
                // Only rua is uppercased. The other fields are taken as typed and were zero-padded
                // when they lost focus or on confirm, so "1" becomes "01".
                String descricao = etRua.getText().toString().toUpperCase() + "." +
                        etBloco.getText().toString() + "." +
                        etAndar.getText().toString() + "." +
                        etApartamento.getText().toString();
                String tipo = spTipo.getSelectedItemPosition() == 1 ? "P" : "A";
                // The id is read by spinner position from locais, the same list the adapter shows.
                int id_local_est = locais.get(spLocal.getSelectedItemPosition()).getID_LOCAL_ESTOQUE();
                // Splitting the joined text again yields the parts. RUA_BLOCO is the first two
                // parts rejoined, so "A.01.02.03" gives "A.01".
                String[] secoes = descricao.split("\\.");

                Secao novaSecao = new Secao();

                // A null COD_SEC is sent when creating a new section.
                novaSecao.setCOD_SEC(secao != null ? secao.getCOD_SEC() : null);
                novaSecao.setDESCRICAO(descricao);
                novaSecao.setRUA(secoes[0]);
                novaSecao.setBLOCO(secoes[1]);
                novaSecao.setRUA_BLOCO(secoes[0] + "." + secoes[1]);
                novaSecao.setNIVEL(secoes[2]);
                novaSecao.setAPARTAMENTO(secoes[3]);
                novaSecao.setTIPO(tipo);
                novaSecao.setID_LOCAL_ESTOQUE(id_local_est);

                // SETA is set only when the spinner has a selection. It keeps just the first
                // character of the chosen entry.
                if (spSeta.getSelectedItemPosition() != Spinner.INVALID_POSITION)
                    novaSecao.setSETA(getResources().getStringArray(R.array.lado_seta)[spSeta.getSelectedItemPosition()].substring(0, 1));

                // Both branches send the section the same way and differ only in their messages.
                // The callback's secao parameter hides the field inside the lambda.
                if (secao != null) {
                    new EnviarEstoqueAereoSecao(this, novaSecao, (sucesso, secao) -> {
                        if (!sucesso) f.exibeAlertaObrigatorio(this, "Falha ao alterar seção!");
                        else {
                            f.exibeAlerta(this, "Seção alterada com sucesso!");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    new EnviarEstoqueAereoSecao(this, novaSecao, (success, secao) -> {
                        if (!success) f.exibeAlertaObrigatorio(this, "Falha ao cadastrar seção!");
                        else {
                            f.exibeAlerta(this, "Seção cadastrada com sucesso!");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            }, null, "Sim", "Não");
        }, true, true);

    }

    /**
     * Cancelling needs a confirmation before finish; with back disabled, this and a successful
     * save are the screen's own ways out.
     */
    public void cancelarClick() {
        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar?", () -> {
            finish();
        }, null, "Sim", "Não");
    }

    /**
     * Runs checks in a fixed order and stops at the first failure. The two flags mark asynchronous
     * checks still pending. Each such branch returns at once, and its callback calls this method
     * again with that flag false. OnSucess therefore runs only when every check has passed, on the
     * final pass of the chain.
     */
    public void validaFormulario(Runnable OnSucess, boolean verificaSecaoCadastrada, boolean verificaSecaoOcupadaUpdate) {

        // Only empty text is rejected; whitespace-only values pass.
        if (etRua.getText().toString().length() == 0) {
            f.exibeAlertaObrigatorio(this, "Rua inválida!");
            return;
        }

        if (etBloco.getText().toString().length() == 0) {
            f.exibeAlertaObrigatorio(this, "Bloco inválido!");
            return;
        }

        if (etAndar.getText().toString().length() == 0) {
            f.exibeAlertaObrigatorio(this, "Andar inválido!");
            return;
        }

        if (etApartamento.getText().toString().length() == 0) {
            f.exibeAlertaObrigatorio(this, "Apartamento inválido!");
            return;
        }

        if (verificaSecaoCadastrada) {
            // The description is built exactly as confirm builds it, so the duplicate lookup
            // checks the same text that will be sent.
            String descricao = etRua.getText().toString().toUpperCase() + "." +
                    etBloco.getText().toString() + "." +
                    etAndar.getText().toString() + "." +
                    etApartamento.getText().toString();
            int id_local_est = locais.get(spLocal.getSelectedItemPosition()).getID_LOCAL_ESTOQUE();

            // The lookup finds a section already stored with this description in the chosen stock
            // location. An empty or null result, or the section being edited itself, means no
            // duplicate, so validation moves on to the occupancy check.
            new JsonSecaoCodSecFromDescricao(this, descricao, id_local_est) {
                @Override
                protected void onPostExecute(String result) {
                    if (result == null || result.isEmpty() || (secao != null && result.equals(secao.getCOD_SEC()))) {
                        validaFormulario(OnSucess, false, verificaSecaoOcupadaUpdate);
                        return;
                    }

                    // "Repetir" runs the duplicate lookup again with the flag still true.
                    // "Cancelar" ends the chain without running OnSucess.
                    f.exibeAlertaConfirmacao(PaginaCadastroEstoqueAereoSecoes.this, "Falha. A Seção '" + descricao + "' ja está cadastrada.", () -> {
                        validaFormulario(OnSucess, true, verificaSecaoOcupadaUpdate);
                    }, null, "Repetir", "Cancelar");
                }
            };

            return;
        }

        // Occupancy is checked only when editing. The section is fetched again by its code, and an
        // occupied one needs the user's consent.
        if (verificaSecaoOcupadaUpdate && secao != null) {
            new JsonSecoesPesquisa(this, secao.getCOD_SEC(), true) {
                @Override
                protected void onPostExecute(Boolean result) {
                    // The lookup's progress dialog is closed before any alert or further step.
                    mProgressDialog.dismiss();
                    ArrayList<Secao> secoes = getLista();

                    // Only a single returned section with OCUPADO "S" counts as occupied. Any
                    // other result, including an empty list, continues the chain.
                    if (secoes.size() == 1 && secoes.get(0).getOCUPADO().equals("S")) {
                        f.exibeAlertaConfirmacao(PaginaCadastroEstoqueAereoSecoes.this,
                                " A Seção '" + secao.getDESCRICAO() + "' ja está ocupada. Deseja continuar?.", () -> {
                                    validaFormulario(OnSucess, verificaSecaoCadastrada, false);
                                }, null, "Sim", "Cancelar");
                    } else
                        validaFormulario(OnSucess, verificaSecaoCadastrada, false);
                }
            };

            return;
        }

        // Reached only once all field checks pass and both flags are false.
        OnSucess.run();
    }

    // Back button is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}

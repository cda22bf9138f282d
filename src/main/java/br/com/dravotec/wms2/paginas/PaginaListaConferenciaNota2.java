/*
 * Lets the user pick one note conference from a server-filtered list and hands its id and
 * description back to the calling activity through setResult. onCreate wires the views and
 * listeners, registers with the shared Bluetooth scanner, then calls apresentar. apresentar locks
 * the buttons, sends the search text with MAX_STATUS 2 through JsonListaConferenciaNota2, and
 * rebuilds the adapter when results arrive. Scanned codes are appended to the search field, and an
 * SGITimer keeps pulling focus back to that field unless an alert or the options popup is open.
 * The search text lives in the static Filtros singleton, so it outlives each instance of this
 * screen within the process.
 */
package br.com.dravotec.wms2.paginas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.comunicacao.JsonListaConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PaginaListaConferenciaNota2 extends AppCompatActivity implements IOnReadBarcode {

    // region Atributos
    private final int REQUEST_CODE_NOVO = 50;
    private final int REQUEST_CODE_EDIT = 51;
    private final int REQUEST_CODE_REMOVE = 52;
    private String TAG = "PAGINA_LISTA_CONFERENCIAS";
    /**
     * Cleared while the options popup is open so the focus timer does not pull focus away from it;
     * the popup's dismiss listener sets it back to true.
     */
    private boolean canFocarEdit = true;
    private String texto = "";
    // endregion

    // region Métodos
    private SwipeRefreshLayout srlEstoque;
    private RecyclerView lvConferencias;
    private ItemListAdapterConferenciaNota2 adapter;
    private PesquisaDigitadaFragment pesquisaDigitadaFragment;
    /**
     * Replaced by the list from each successful search; item clicks look up the selected row here
     * by ID_CONF_CAB.
     */
    private ArrayList<ConferenciaNota2> conferencias = new ArrayList<>();
    private ExpandableLayout elFiltros;
    private Button btnFiltros;
    private ImageButton btnOpcoes;
    /**
     * Null until the user taps a row, and reset by every apresentar call, so Confirmar cannot
     * return a row from an earlier list.
     */
    private ConferenciaNota2 conferenciaSelecionada;
    private Button btnConfirmar;
    private Button btnCancelar;
    private SGITimer countDownTimer;//Timer de foco da pesquisa.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_list_conferencia_nota2);
        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        eventoBotoes();

        // region Inicializando Leitor
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
        // endregion Inicializando Leitor

        apresentar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        // Registers this activity again with the shared scanner singleton on every resume, so
        // reads are delivered here after coming back from another screen.
        BluetoothScanner.getInstance().setActivity(this);
        // startTimer stops any running timer first, so repeated resumes do not leave several focus
        // timers running.
        startTimer();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void instanciarObjetos() {
        // region SWIPE
        this.srlEstoque = findViewById(R.id.srl_list_conferencia_nota2_lista);
        // Pulling to refresh only hides the spinner; it does not reload the list.
        this.srlEstoque.setOnRefreshListener(() -> {
            srlEstoque.setRefreshing(false);
        });
        // endregion SWIPE

        // region LISTA
        this.lvConferencias = findViewById(R.id.lv_list_conferencia_nota2);
        lvConferencias.setLayoutManager(new LinearLayoutManager(this));
        lvConferencias.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvConferencias.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));
        // endregion LISTA

        // region PESQUISAR
        this.pesquisaDigitadaFragment = (PesquisaDigitadaFragment) getSupportFragmentManager().findFragmentById(R.id.f_list_conferencia_nota2_pesquisa);
        // Restores the last search stored in Filtros, so reopening the screen shows the previous
        // filter.
        this.pesquisaDigitadaFragment.getEdit().setText(Filtros.getInstance().getPesquisa());
        // endregion PESQUISAR

        // region FILTROS
        this.elFiltros = findViewById(R.id.el_list_conferencia_nota2);
        this.btnOpcoes = findViewById(R.id.btn_list_conferencia_nota2_opcoes);
        this.btnFiltros = findViewById(R.id.btn_list_conferencia_nota2_filtro);
        // endregion FILTROS

        this.btnConfirmar = findViewById(R.id.btn_list_conferencia_nota2_confirmar);
        this.btnCancelar = findViewById(R.id.btn_list_conferencia_nota2_cancelar);
    }

    public void eventoBotoes() {//inicializando eventos dos botoes
        // The text is stored in Filtros before reloading because apresentar reads the search from
        // there, not from the field.
        this.pesquisaDigitadaFragment.setOnSearchListener((pesquisa) -> {
            Filtros.getInstance().setPesquisa(pesquisa);
            apresentar();
        });
        //--------------------------------------------------------------------------------

        this.btnFiltros.setOnClickListener(v -> {
            elFiltros.toggle(true);
        });
        //--------------------------------------------------------------------------------

        this.btnOpcoes.setOnClickListener(new View.OnClickListener() {
            // The popup and its view are inflated on the first click and reused afterwards; the
            // same button both opens and closes it.
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                canFocarEdit = false;

                if (this.popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    this.popupView = layoutInflater.inflate(R.layout.layout_pop_list_conferencia_nota2_opcoes, null);
                    this.popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.popupWindow.setOutsideTouchable(true);
                }

                // Any dismissal, whether by an outside touch or by the reconnect item, lets the
                // timer focus the search field again.
                popupWindow.setOnDismissListener(() -> {
                    canFocarEdit = true;
                });

                // If the popup window is already open, close it
                if (this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                } else {
                    this.popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // region Evento do Item
                TextView tvReconectarLeitor = this.popupView.findViewById(R.id.tv_popup_list_conferencia_nota2_reconectar_leitor);
                // setOnClickListener replaces the previous listener, so re-attaching it on every
                // click still leaves exactly one handler on the item.
                tvReconectarLeitor.setOnClickListener(vReconectar -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null); // ATRIBUIÇÃO VAZIA PARA APAGAR O LEITOR ANTIGO E CONECTAR A UM NOVO
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();

                    this.popupWindow.dismiss();
                });
                // endregion Evento do Item
            }
        });// --------------------------------------------------------------------------------

        this.btnConfirmar.setOnClickListener(v -> {
            // Confirmar stays enabled even with no row picked, so the selection is checked here.
            if(this.conferenciaSelecionada == null){
                f.exibeAlertaObrigatorio(this, "Por favor, selecione um item!");
                return;
            }

            retornarConferencia(this.conferenciaSelecionada);
        });// --------------------------------------------------------------------------------

        this.btnCancelar.setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            // Cancel returns an empty "result" extra with RESULT_CANCELED, unlike the back button,
            // which finishes without setting any result.
            returnIntent.putExtra("result", "");
            setResult(FragmentActivity.RESULT_CANCELED, returnIntent);
            finish();
        });// --------------------------------------------------------------------------------
    }

    public void apresentar() {
        // All four buttons stay locked while the request runs; onSuccess and onFail both unlock
        // them and stop the spinner.
        this.srlEstoque.setRefreshing(true);
        this.conferenciaSelecionada = null;
        this.btnConfirmar.setEnabled(false);
        this.btnCancelar.setEnabled(false);
        this.btnFiltros.setEnabled(false);
        this.btnOpcoes.setEnabled(false);

        // region Input
        TJSONObject json = new TJSONObject();
        json.addPairs("PESQUISA", Filtros.getInstance().getPesquisa());
        json.addPairs("MAX_STATUS","2");
        // endregion Input

        //Se for um cod de barra e houver um único resultado, retornar esse resultado!
        boolean isCodBarraPesquisa = f.isCodigoBarra(Filtros.getInstance().getPesquisa());

        new JsonListaConferenciaNota2(this, json, new JsonListaConferenciaNota2.OnResult() {
            @Override
            public void onSuccess(ArrayList<ConferenciaNota2> listaConferencias) {
                if (listaConferencias == null) {
                    f.exibeAlerta(PaginaListaConferenciaNota2.this, "Falha ao buscar seções");
                    return;
                }

                conferencias = listaConferencias;

                // A row click reads the id from the row's TextView, parses it as an int and scans
                // conferencias for a matching ID_CONF_CAB; when no row matches, the selection
                // stays null. Integer.parseInt throws NumberFormatException if the text is not a
                // plain integer.
                adapter = new ItemListAdapterConferenciaNota2(PaginaListaConferenciaNota2.this, conferencias, (vList) -> {
                    TextView tvID = (TextView) vList.findViewById(R.id.tv_item_list_conferencia_nota2_id);
                    String s_id = tvID.getText().toString();
                    int id = Integer.parseInt(s_id);

                    conferenciaSelecionada = null;
                    for(ConferenciaNota2 conferencia : conferencias){
                        if(conferencia.getID_CONF_CAB() != id) continue;
                        conferenciaSelecionada = conferencia;
                        break;
                    }
                });

                lvConferencias.setAdapter(adapter);

                if(conferencias.size() == 0){
                    f.exibeAlerta(PaginaListaConferenciaNota2.this, "Nenhum resultado encontrado.");
                }

                srlEstoque.setRefreshing(false);
                btnConfirmar.setEnabled(true);
                btnCancelar.setEnabled(true);
                btnFiltros.setEnabled(true);
                btnOpcoes.setEnabled(true);

                // Example: a scanned code that matches exactly one conference returns it at once;
                // with zero or several matches the field and stored search are cleared and the
                // list stays up for a manual pick.
                if (isCodBarraPesquisa) {
                    Filtros.getInstance().setPesquisa("");
                    pesquisaDigitadaFragment.clearText();
                    if (conferencias.size() == 1) {
                        retornarConferencia(conferencias.get(0));
                    }
                }
            }

            @Override
            public void onFail(String mensagem, ArrayList<ConferenciaNota2> novaListaConferencia) {
                srlEstoque.setRefreshing(false);
                btnConfirmar.setEnabled(true);
                btnCancelar.setEnabled(true);
                btnFiltros.setEnabled(true);
                btnOpcoes.setEnabled(true);
            }
        });
    }// --------------------------------------------------------------------------------
    // endregion Métodos

    // region Eventos

    // ------------ LEITOR ------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the scanner so its connection flow can react to
        // screens it started.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String scanResult) {
        // Reads are ignored while an alert is shown; otherwise the code is appended to any text
        // already typed and no search starts by itself.
        if(Global.getGlobal().hasAlertaAtivo()) {
            return;
        }
        this.pesquisaDigitadaFragment.getEdit().getText().append(scanResult);
    }
    // ------------ LEITOR ------------

    /*
    Timer usado para manter o foco na edit.
    */
    private void startTimer() {
        this.stopTimer();
        // Each tick refocuses the search field so scanner input keeps landing there, skipping
        // while an alert is up or the popup is open.
        this.countDownTimer = new SGITimer(300) {

            public void onTick(long millisUntilFinished) {
                if(Global.getGlobal().hasAlertaAtivo()) {// Se tem alerta ativo, não focar no edit.
                    return;
                }

                if(!canFocarEdit) return;

                pesquisaDigitadaFragment.getEdit().requestFocus();
            }
        };
        this.countDownTimer.start();
    }//fim startTimer

    /*
    Metodo para parar o Timer.
    */
    private void stopTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.stop();
        }
    }//fim stopTimer

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its ticks from touching the fragment after the activity is
        // gone.
        this.stopTimer();
    }
    // endregion Eventos
    // region Back
    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED with no extras.
        finish();
    }
    // endregion Back

    private void retornarConferencia(ConferenciaNota2 conferencia){
        // The id is sent as a String under both "result" and "id_conf_cab", together with the
        // description.
        String s_id_conf = "" + conferencia.getID_CONF_CAB();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", s_id_conf);
        returnIntent.putExtra("id_conf_cab", s_id_conf);
        returnIntent.putExtra("descricao", conferencia.getDESCRICAO());
        PaginaListaConferenciaNota2.this.setResult(RESULT_OK, returnIntent);
        finish();
    }


    //region Modelos
    public static class Filtros {
        /**
         * Created on first use and kept in a static field, so the same search text is shared by
         * every instance of this screen.
         */
        private static Filtros instancia;
        public static Filtros getInstance(){
            if(instancia == null){
                instancia = new Filtros();
            }
            return instancia;
        }
        private String pesquisa = "";

        public Filtros () {
        }

        public String getPesquisa() {
            // A null set through setPesquisa is turned into "" here, so addPairs and isCodigoBarra
            // never receive null.
            if (this.pesquisa == null) {
                this.pesquisa = "";
            }
            return pesquisa;
        }

        public void setPesquisa(String pesquisa) {
            this.pesquisa = pesquisa;
        }
    }
    //endregion Modelos
}

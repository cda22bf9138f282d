/*
 * Lists the conferences waiting for counting or for addressing and routes the user into whichever
 * one is active on this device. The "enderecamento" extra fixes the mode once, and the mode
 * decides the STATUS filter, which button shows, which fetch service runs and which active
 * conference triggers a redirect. A conference number can come from a list row, from typing, from
 * the camera or keypad pages, or from the Bluetooth scanner. Each route ends in
 * buscarConferenciaNota, which saves the header and its items locally. carregarConferencia then
 * either opens the work page or reloads the list. A repeating timer keeps focus on the search
 * field, except while the options popup or an alert is showing.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConferenciaNota2;
import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2Contagem;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2Enderecamento;
import br.com.dravotec.wms2.comunicacao.JsonListaConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements IOnReadBarcode so that reads from the Bluetooth scanner reach onRead and are fed into
 * the same search path as typed numbers.
 */
public class PaginaConferenciaNota2 extends AppCompatActivity implements IOnReadBarcode{

    private final int REQUEST_CODE_PRODUTO_QTD              = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA        = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_PRODUTO_NOVO             = 13;
    /**
     * Codes 20 and 21 are the only request codes this activity starts with and matches in
     * onActivityResult.
     */
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_COD_BARRA        = 20;
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_COD_BARRA_CAMERA = 21;

    private   SGITimer countDownTimer;
    private   ExpandableLayout elNota;
    private   SwipeRefreshLayout srlNota;
    private   Button btnAtualizar;
    private   Button btnContagem;
    private   Button btnEnderecamento;
    private   LinearLayout llBtnContagem;
    private   LinearLayout llBtnEnderecamento;
    public    PesquisaFragment pesquisaConferencia;
    private   RecyclerView lvNotas;
    private   ArrayList<ConferenciaNota2> listaNotas = new ArrayList<>();
    /**
     * Holds the row the user last tapped. It is cleared on every list load, so the Contagem and
     * Endereçamento buttons show "Selecione um item." until a row from the current list is tapped.
     */
    private   ConferenciaNota2 notaSelecionadaListview;

    /**
     * Set to false while the options popup is open, so the focus timer does not pull focus away
     * from it. The popup's dismiss listener sets it back to true.
     */
    private   boolean canFocarEdit = true;
    private   ImageButton btnOpcoes;

    /**
     * Fixed in onCreate and read by onResume, apresentarConferencias and carregarConferencia to
     * pick the addressing or counting behaviour.
     */
    private   boolean enderecamento;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();

        setContentView(R.layout.pagina_conferencia_nota2);

        new DefaultActivityExceptionHandler(this);

        // This order is required, because eventoBotoes and eventoFragments attach listeners to the
        // views and fragment that instanciarObjetos looks up.
        instanciarObjetos();
        eventoBotoes();
        eventoFragments();

        //Recebe se está em modo de contagem ou endereçamento
        String endereco = getIntent().getStringExtra("enderecamento");
        // A missing extra means counting mode, and only the exact value "S" selects addressing.
        enderecamento = endereco != null && endereco.equals("S");

        TextView textView2 = findViewById(R.id.textView2);
        textView2.setText(enderecamento ? "ENDEREÇAMENTO DE ENTRADA" : "CONTAGEM DE ENTRADA");

        // The scanner is bound to this activity here and again in onResume, so it is bound again
        // after another page has been in front.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);

        // A new timer is created on every resume. The earlier one is stopped first, so only one
        // timer runs at a time.
        stopTimer();
        startTimer();

        // Runs on every resume, so returning to this screen while a conference is active reopens
        // its work page instead of showing the list.
        carregarConferencia();

        llBtnContagem.setVisibility(enderecamento ? View.GONE : View.VISIBLE);
        llBtnEnderecamento.setVisibility(enderecamento ? View.VISIBLE : View.GONE);
    }

    public void instanciarObjetos() {
        elNota = findViewById(R.id.el_conferencia_nota2_nota);
        srlNota = findViewById(R.id.srl_conferencia_nota2_lista_notas);
        llBtnContagem = findViewById(R.id.ll_btn_conferencia_nota2_nota_contagem);
        llBtnEnderecamento = findViewById(R.id.ll_btn_conferencia_nota2_nota_enderecamento);
        btnAtualizar = findViewById(R.id.btn_conferencia_nota2_nota_atualizar);
        btnContagem = findViewById(R.id.btn_conferencia_nota2_nota_contagem);
        btnEnderecamento = findViewById(R.id.btn_conferencia_nota2_nota_enderecamento);
        lvNotas = findViewById(R.id.lv_conferencia_nota2_notas);

        //Definição do layout do recycler view.
        lvNotas.setLayoutManager(new LinearLayoutManager(PaginaConferenciaNota2.this));
        lvNotas.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvNotas.addItemDecoration(new DividerItemDecorator(PaginaConferenciaNota2.this, R.drawable.divider_gray_light));

        pesquisaConferencia = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_pesquisa_nota);
        pesquisaConferencia.setType(4);

        btnOpcoes =  findViewById(R.id.btn_conferencia_nota2_opcoes);
    }

    public void eventoBotoes() {
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            // These are fields of the listener object, so the popup is inflated once on the first
            // click and reused on later clicks.
            private PopupWindow popupWindow;
            private View popupView;

            @Override
            public void onClick(View v) {
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_conferencia_nota2_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                // Because the popup is outside-touchable, touching outside it also dismisses it,
                // and this listener restores timer focusing in that case too.
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The reconnect click handler is attached again on every click, replacing the
                // earlier one on the same reused view.
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_conferencia_nota2_reconectar_leitor);
                // Clears and saves the stored scanner setting before disconnecting. It also resets
                // iniciouConnectActivity before conectarLeitor, so the connection starts from
                // scratch.
                tvReconectarLeitor.setOnClickListener(v2 -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();

                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        btnAtualizar.setOnClickListener(v -> {
            apresentarConferencias();
        });

        btnContagem.setOnClickListener(v -> {
            if(notaSelecionadaListview == null) {
                f.exibeAlerta(PaginaConferenciaNota2.this, "Selecione um item.");
                return;
            }

            // Fetches the tapped row's ID_CONF_CAB as a first load (atualizacao false) in counting
            // mode. The Endereçamento button below does the same in addressing mode.
            buscarConferenciaNota(notaSelecionadaListview.getID_CONF_CAB(), false, false);
        });

        btnEnderecamento.setOnClickListener(v -> {
            if(notaSelecionadaListview == null) {
                f.exibeAlerta(PaginaConferenciaNota2.this, "Selecione um item.");
                return;
            }

            buscarConferenciaNota(notaSelecionadaListview.getID_CONF_CAB(), false, true);
        });
    }

    public void eventoFragments() {
        // Pull-to-refresh reloads the list without checking for an active conference.
        srlNota.setOnRefreshListener(this::apresentarConferencias);

        pesquisaConferencia.setOnSearchNotaFiscalListener(pesquisaConferencia -> {
            App.beepSucesso1();
            // The search text is parsed with 0 as the default.
            int NUM_CONF = f.parseIntDef(pesquisaConferencia, 0);
            // Refuses to fetch the conference whose number is already stored as the active
            // counting on this device. For example, with active counting 42, a search for "00042"
            // is blocked. Zero means none is active, so the check is skipped. The comparison uses
            // the counting id in both modes.
            if(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA() > 0
            && Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA() == NUM_CONF) {
                f.exibeAlerta(PaginaConferenciaNota2.this, "Esta conferência já foi iniciada neste dispositivo. Favor verificar dados inseridos.");
                return;
            }
            buscarConferenciaNota(NUM_CONF, false, enderecamento);
        });

        pesquisaConferencia.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                // The keypad page receives this label, and its "resultado" extra comes back
                // through onActivityResult under code 20.
                bundle.putString("LABEL", "Cód. Barras Balanco");

                Intent intent = new Intent(PaginaConferenciaNota2.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);

                startActivityForResult(intent, REQUEST_CODE_CONFERENCIA_NOTA2_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaConferenciaNota2.this, SimpleScannerActivity.class);
                startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_COD_BARRA_CAMERA);
            }
        });
    }

    /**
     * NUM_CONF is the conference number and atualizacao is passed unchanged to the service.
     * isEnderecamento picks the addressing or counting service, and both are handled the same way.
     */
    public void buscarConferenciaNota(int NUM_CONF, boolean atualizacao, boolean isEnderecamento) {

        if(isEnderecamento) {
            new JsonConferenciaNota2Enderecamento(PaginaConferenciaNota2.this, NUM_CONF, atualizacao, new JsonConferenciaNota2Enderecamento.OnResult() {
                @Override
                public void onSuccess(ConferenciaNota2 conferenciaNota2) {
                    // The header and all its items are written inside one transaction. The success
                    // mark is set only after the last item is written, and endTransaction in
                    // finally runs even when a write throws.
                    BancoDeDados.beginTransaction();
                    try {
                        DBConferenciaNota2.gravarConferenciaNota2(conferenciaNota2);

                        for (ConferenciaNotaItem2 item : conferenciaNota2.getItens()) {
                            DBConferenciaNotaItens2.gravar(item);
                        }

                        BancoDeDados.setTransactionSuccessful();
                    } finally {
                        BancoDeDados.endTransaction();
                    }

                    // After saving, carregarConferencia reads the active ids from Empresa to
                    // decide whether to open a work page or reload the list.
                    carregarConferencia();
                }

                @Override
                public void onFail(String erro, ConferenciaNota2 conferenciaNota2, ArrayList<ErroValidacao> erros) {
                    // Validation errors are listed in a dialog. Repetir calls this method again
                    // with the same arguments, and Cancelar reloads the list. The return skips the
                    // generic message and the error beep.
                    if (erros != null && erros.size() > 0) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(PaginaConferenciaNota2.this);
                        ab.setTitle(isEnderecamento ? "Falha ao buscar endereçamento" : "Falha ao buscar Conferencia.");
                        ab.setNegativeButton("Cancelar", (dialogInterface, i) -> {
                            dialogInterface.cancel();
                            apresentarConferencias();
                        });

                        ab.setPositiveButton("Repetir", (dialog, which) -> {
                            dialog.cancel();
                            buscarConferenciaNota(NUM_CONF, atualizacao, isEnderecamento);
                        });

                        ItemListAdapterErrosValidacao iAdapterErrosValidacao = new ItemListAdapterErrosValidacao(PaginaConferenciaNota2.this, erros);
                        ab.setAdapter(iAdapterErrosValidacao, (dialogInterface, i) -> {});
                        AlertDialog alert11 = f.createDialog(ab);
                        alert11.show();
                        return;
                    }

                    // The message depends on the mode and the error code. For example, "STATUS" in
                    // addressing mode gives the not-counted-or-already-addressed text, while any
                    // unknown code gives the generic failure text. erro must be non-null here,
                    // since equals is called on it.
                    String mensagem = isEnderecamento ?
                            erro.equals("NAO_ECONTRADO") ?
                                    "Endereçamento não encontrado. Verifique os dados e tente novamente!" : erro.equals("STATUS") ?
                                    "Endereçamento não contado ou já endereçado. Verifique os dados e tente novamente!" : "Falha ao buscar Endereçamento. Verifique suas configurações e tente novamente!" :
                            erro.equals("NAO_ECONTRADO") ?
                                    "Conferëncia não encontrada. Verifique os dados e tente novamente!" : erro.equals("STATUS") ?
                                    "Conferência não liberada. Verifique os dados e tente novamente!" : "Falha ao buscar Conferência. Verifique suas configurações e tente novamente!";

                    // Confirming retries with the same number, flag and mode. Cancelling has no
                    // action.
                    f.exibeAlertaConfirmacao(PaginaConferenciaNota2.this, mensagem,
                            () -> buscarConferenciaNota(NUM_CONF, atualizacao, isEnderecamento), null, "Tentar novamente", "Cancelar"
                    );
                    App.beepErro();
                }
            });
        }
        else {
            // Counting branch: the same save and error flow as above, with counting titles and
            // texts.
            new JsonConferenciaNota2Contagem(PaginaConferenciaNota2.this, NUM_CONF, atualizacao, new JsonConferenciaNota2Contagem.OnResult() {
                @Override
                public void onSuccess(ConferenciaNota2 conferenciaNota2) {
                    BancoDeDados.beginTransaction();
                    try {
                        DBConferenciaNota2.gravarConferenciaNota2(conferenciaNota2);

                        for (ConferenciaNotaItem2 item : conferenciaNota2.getItens()) {
                            DBConferenciaNotaItens2.gravar(item);
                        }

                        BancoDeDados.setTransactionSuccessful();
                    } finally {
                        BancoDeDados.endTransaction();
                    }

                    carregarConferencia();
                }

                @Override
                public void onFail(String erro, ConferenciaNota2 conferenciaNota2, ArrayList<ErroValidacao> erros) {
                    if (erros != null && erros.size() > 0) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(PaginaConferenciaNota2.this);
                        ab.setTitle("Falha ao buscar Conferencia.");
                        ab.setNegativeButton("Cancelar", (dialogInterface, i) -> {
                            dialogInterface.cancel();
                            apresentarConferencias();
                        });

                        ab.setPositiveButton("Repetir", (dialog, which) -> {
                            dialog.cancel();
                            buscarConferenciaNota(NUM_CONF, atualizacao, isEnderecamento);
                        });

                        ItemListAdapterErrosValidacao iAdapterErrosValidacao = new ItemListAdapterErrosValidacao(PaginaConferenciaNota2.this, erros);
                        ab.setAdapter(iAdapterErrosValidacao, (dialogInterface, i) -> {});
                        AlertDialog alert11 = f.createDialog(ab);
                        alert11.show();
                        return;
                    }

                    String mensagem = erro.equals("NAO_ECONTRADO") ?
                            "Conferëncia não encontrada. Verifique os dados e tente novamente!" : erro.equals("STATUS") ?
                            "Conferência não liberada. Verifique os dados e tente novamente!" : "Falha ao buscar Conferência. Verifique suas configurações e tente novamente!";

                    f.exibeAlertaConfirmacao(PaginaConferenciaNota2.this, mensagem,
                            () -> buscarConferenciaNota(NUM_CONF, atualizacao, isEnderecamento), null, "Tentar novamente", "Cancelar"
                    );
                    App.beepErro();
                }
            });
        }
    }

    public void apresentarConferencias() {
        srlNota.setRefreshing(true);
        // The selection is cleared before the reload, so a row from the previous list cannot be
        // submitted once the new one is shown.
        notaSelecionadaListview = null;

        TJSONObject json = new TJSONObject();
        // The server filter is STATUS "2" in addressing mode and "1" in counting mode.
        json.addPairs("STATUS",  enderecamento ? "2" : "1");

        // The company filter uses the stock location id for ARAGAO, the company code when picking
        // is per company, and no COD_EMP otherwise.
        if (Empresa.isARAGAO())
            json.addPairs("COD_EMP", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
        else if(Global.getGlobal().getEmpresa().pickingPorEmpresa())
            json.addPairs("COD_EMP", Global.getGlobal().getEmpresa().getCOD_EMP());

        new JsonListaConferenciaNota2(PaginaConferenciaNota2.this, json, new JsonListaConferenciaNota2.OnResult() {
            @Override
            public void onSuccess(ArrayList<ConferenciaNota2> conferencias) {
                // A new adapter is built on every load, so the click handler below always searches
                // the list it was built with.
                listaNotas = conferencias;

                ItemListAdapterConferenciaNota2 iAdapterNota = new ItemListAdapterConferenciaNota2(PaginaConferenciaNota2.this, listaNotas, (view) -> {
                    TextView tvItemListNotaId = view.findViewById(R.id.tv_item_list_conferencia_nota2_id);
                    // The row's id is read back from its TextView and matched by ID_CONF_CAB with
                    // a linear search. If nothing matches, the selection stays null. The text must
                    // be a plain integer, or Integer.parseInt throws.
                    int idNotaClicada = Integer.parseInt(tvItemListNotaId.getText().toString());

                    notaSelecionadaListview = null;
                    for (ConferenciaNota2 nota : listaNotas) {
                        if (nota.getID_CONF_CAB() == idNotaClicada) {
                            notaSelecionadaListview = nota;
                            break;
                        }
                    }
                });

                lvNotas.setAdapter(iAdapterNota);

                srlNota.setRefreshing(false);
            }

            @Override
            public void onFail(String erro, ArrayList<ConferenciaNota2> conferencias) {
                // The "INTERNET" code gets a connection message, and every other code gets the
                // generic one.
                if (erro.equals("INTERNET")) {
                    f.exibeAlerta(PaginaConferenciaNota2.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaConferenciaNota2.this, "Falha ao buscar conferência!");
                }

                // On failure the list is replaced by an empty one with no click handler, so no old
                // row stays selectable.
                listaNotas = new ArrayList<>();

                ItemListAdapterConferenciaNota2 iAdapterNota = new ItemListAdapterConferenciaNota2(PaginaConferenciaNota2.this, listaNotas, null);
                lvNotas.setAdapter(iAdapterNota);

                // The refresh spinner is stopped on both paths.
                srlNota.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the keypad or camera page are handled here. Other results
        // skip straight to the scanner hand-off below.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_COD_BARRA || requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_COD_BARRA_CAMERA) {
                String codBarras = data.getExtras().getString("resultado");
                if (codBarras != null && codBarras.length() > 0) {

                    if (codBarras.isEmpty()) {
                        f.exibeAlerta(PaginaConferenciaNota2.this, "Código inválido!");
                        return;
                    }

                    // Manual and camera codes are left-padded to 5 digits. For example, "42"
                    // becomes "00042", searched as conference 42.
                    codBarras = f.lPad(codBarras, 5, "0");
                    // Setting the text and calling pesquisar runs the same search listener as a
                    // manual search.
                    pesquisaConferencia.getEdit().setText(codBarras);
                    pesquisaConferencia.pesquisar();
                }
            }
        }

        // Every result is passed to the scanner, whatever its code or outcome, including cancelled
        // ones.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String barcode) {
        // Reads that arrive while an alert is open are dropped, so a scan cannot start a new
        // search behind the dialog.
        if(Global.getGlobal().hasAlertaAtivo())
            return;

        // The code is appended to whatever text the field already holds, not written over it.
        pesquisaConferencia.getEdit().getText().append(barcode);
        pesquisaConferencia.pesquisar();
    }

    private void startTimer() {
        // Each tick returns the focus to the search field, so scanner input and typing land there.
        // It skips ticks while an alert is active or the options popup is open.
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long l) {
                if(Global.getGlobal().hasAlertaAtivo())
                    return;

                if(canFocarEdit) pesquisaConferencia.requestFocus();
            }
        };

        countDownTimer.start();
    }

    private void stopTimer() {
        if(countDownTimer != null){
            countDownTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped here. onResume also stops it before starting a new one.
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent(PaginaConferenciaNota2.this, PaginaMenu.class);
        // NEW_TASK together with CLEAR_TASK clears the back stack, so the menu becomes the only
        // activity and Back cannot return to this screen.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }

    public void carregarConferencia() {
        // Loads the local record for the active counting id stored on Empresa. A null result means
        // there is no counting in progress on this device.
        ConferenciaNota2 conferenciaContagem = DBConferenciaNota2.getConferenciaNota2(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());

        if(!enderecamento && conferenciaContagem != null) {
            // The per-company check only blocks when the conference has a company set. For
            // example, COD_EMP 3 while logged into 5 shows the mandatory alert, while COD_EMP 0
            // skips the check.
            if(Global.getGlobal().getEmpresa().pickingPorEmpresa()
            && conferenciaContagem.getCOD_EMP() > 0
            && conferenciaContagem.getCOD_EMP() != Global.getGlobal().getEmpresa().getCOD_EMP()) {
                f.exibeAlertaObrigatorio(this, "Faça login na empresa da Conferência para continuar!");
                return;
            }
            // Opens the counting page without loading the list. Each resume repeats this check.
            Intent it = new Intent(PaginaConferenciaNota2.this, PaginaConferenciaNota2Contagem.class);
            startActivity(it);
            return;
        }

        ConferenciaNota2 conferenciaEnderecamento = DBConferenciaNota2.getConferenciaNota2(Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA());
        // In addressing mode a stored active addressing opens its page. The counting record above
        // is ignored in this mode.
        if(enderecamento && conferenciaEnderecamento != null) {
            Intent it = new Intent(PaginaConferenciaNota2.this, PaginaConferenciaNota2Enderecamento.class);
            startActivity(it);
            return;
        }

        // Reached only when no work page is opened.
        apresentarConferencias();
    }
}

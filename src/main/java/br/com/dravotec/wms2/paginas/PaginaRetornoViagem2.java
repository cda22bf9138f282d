/*
 * Runs the check-in of goods returned from a trip. The operator picks or scans a trip, the page
 * fetches it from the server, stores it and its items in the local tables, then lists those items
 * filtered by situation, section and supplier. Product scans go into confereProduto. It collects
 * the chosen return item, expiry date and quantity through dialogs and server refreshes,
 * re-entering itself with more flags set at each step, then sends one or more item records. The
 * field viagem switches the page between trip selection (null) and item check-in, and confirming
 * or cancelling the return clears both the local trip and the active-trip value kept in Empresa.
 */
package br.com.dravotec.wms2.paginas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.bd.DBViagem2Devolucoes;
import br.com.dravotec.wms2.bd.DBViagem2Itens;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.Viagem2;
import br.com.dravotec.wms2.beans.Viagem2Devolucao;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.comunicacao.JsonDatasMovimentadas;
import br.com.dravotec.wms2.comunicacao.JsonListaViagens2;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.JsonRetornoViagem2;
import br.com.dravotec.wms2.comunicacao.JsonRetornoViagem2QtdItens;
import br.com.dravotec.wms2.comunicacao.JsonRetornoViagemVencimentosPendentes;
import br.com.dravotec.wms2.comunicacao.send.CancelaItemRetornoViagem2;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaRetornoViagem2;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoItemRetornoViagem2;
import br.com.dravotec.wms2.comunicacao.send.EnviarNumeroCaixasViagem;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRetornoViagem2Itens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRetornoViagem2ItensSelecao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterViagens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterViagens2;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaList;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so that codes read by the Bluetooth scanner arrive in onRead; onCreate
 * and onResume register this instance with BluetoothScanner for that.
 */
public class PaginaRetornoViagem2 extends AppCompatActivity implements IOnReadBarcode {

    private SwipeRefreshLayout srlViagem;
    private SwipeRefreshLayout srlItens;

    /**
     * Trip being checked in. Null means the page is in trip-selection mode, and that choice drives
     * the layout, which search fragment the timer focuses and where scanned codes go.
     * confimarConferencia and cancelarViagem set it back to null.
     */
    private Viagem2 viagem;
    public PesquisaFragment pesquisaProdutoFragment;
    public PesquisaFragment pesquisaViagemFragment;

    private ExpandableLayout elViagem;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;

    private TableLayout tlViagem;
    private RecyclerView lvViagens;
    private TableLayout tlButtonsProduto;
    private Button btnAtualizar;
    private Button btnRetorno;

    private RelativeLayout rlItens;
    public ProdutoFragment produtoFragment;
    private Button btnFiltros;
    private TextView tvDescViagem;
    private ImageButton btnOpcoes;

    private Button btnConfirmar;
    private Button btnCancelar;
    private Button btnMaisInfo;

    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;

    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;

    private RecyclerView lvItens;

    /**
     * Code of the trip last tapped in the trip list. apresentarViagems clears it on every reload,
     * so btnRetorno only acts on a row tapped after the latest refresh.
     */
    private String codViagem;
    /**
     * Request codes matched in onActivityResult: 10, 11 and 12 fill the product search field, and
     * 20 and 21 fill the trip search field.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 21;

    private String TAG = "PAGINA_CONSULTA_PRODUTO";
    private SGITimer countDownTimer;

    /**
     * Filled once in configuraFiltros with four fixed entries in the order P, C, F, A.
     * indexSituacao is a position in this list, so index 2 is FALTANDO and index 3 is AVARIADOS,
     * which the product search listener relies on.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();

    /**
     * Rebuilt on every apresentarSecoesFornecedores call. Position 0 is always the "TODAS" entry
     * with an empty key, so indexSecao 0 means no section filter.
     */
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();

    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();

    /**
     * Positions in the three filter lists. They are kept when the lists are rebuilt so the chosen
     * filter is shown again after each reload.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;

    /**
     * False while a filter dropdown or the options popup is open, so that the focus timer does not
     * pull focus to a search field and close it. The dismiss listeners set it back to true.
     */
    private boolean canFocarEdit = true;

    /**
     * A new adapter is created on every successful or failed apresentarItens. The produtoFragment
     * load listener reaches through this field to move the highlight without reloading.
     */
    private ItemListAdapterRetornoViagem2Itens adapterItens;
    private int posItemConferencia;

    /**
     * Identifier of the item loaded into produtoFragment. It is copied onto each new adapter so
     * the highlighted row survives list refreshes.
     */
    private String identificadorItemSelecionado;

    private String str = "";

    /**
     * Order matters here. The window feature is requested before setContentView, views are bound
     * by instanciarObjetos before any method that uses them, and configuraFiltros runs before the
     * listeners because it also sets up produtoFragment's buttons. Only then is the scanner
     * started with this activity as its target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();
        setContentView(R.layout.pagina_retorno_viagem2);
        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    /**
     * Runs on first show and on every return from a child page. It checks the login, takes the
     * scanner back for this activity, restarts the focus timer and reloads the trip, so quantities
     * changed elsewhere show up again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarViagem();
    }

    /**
     * Binds every view and fragment field. All other setup methods dereference these fields, so it
     * must run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void instanciarObjetos() {
        srlViagem = findViewById(R.id.srl_retorno_viagem2_lista_viagems);
        srlItens = findViewById(R.id.srl_retorno_viagem2_lista_itens);

        elViagem = findViewById(R.id.el_retorno_viagem2_viagem);
        elProduto = findViewById(R.id.el_retorno_viagem2_produtos);
        elFiltros = findViewById(R.id.el_retorno_viagem2_produto_filtros);

        srlViagem = findViewById(R.id.srl_retorno_viagem2_lista_viagems);
        btnAtualizar = findViewById(R.id.btn_retorno_viagem2_viagem_atualizar);
        btnRetorno = findViewById(R.id.btn_retorno_viagem2_viagem_retorno);
        lvViagens = findViewById(R.id.lv_retorno_viagem2_viagems);
        lvViagens.setLayoutManager(new LinearLayoutManager(this));
        lvViagens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvViagens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));
        tlViagem = findViewById(R.id.tl_retorno_viagem2_consulta_viagem);

        rlItens = findViewById(R.id.rl_retorno_viagem2_produtos);

        tlButtonsProduto = findViewById(R.id.tl_retorno_viagem2_produto_buttons);

        pesquisaViagemFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_viagem2_pesquisa_viagem);
        // The two search fragments are set up differently: the trip search gets a type value, and
        // the product search gets a flag on its setaUmParaQtdZero setter.
        pesquisaViagemFragment.setType(6);

        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_viagem2_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(true);

        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_viagem2_produto);
        // Labels the fragment's two remove actions. In eventoFragments the plain remove is sent as
        // type "A" and the section remove as type "S".
        produtoFragment.setTextoRemover("AVARIA");
        produtoFragment.setTextoRemoverSecao("SOBRA");

        btnOpcoes = findViewById(R.id.btn_retorno_viagem2_opcoes);

        btnFiltros = findViewById(R.id.btn_retorno_viagem2_filtros);
        tvDescViagem = findViewById(R.id.tv_retorno_viagem2_desc);

        btnConfirmar = findViewById(R.id.btn_retorno_viagem2_produto_confirmar);
        btnCancelar = findViewById(R.id.btn_retorno_viagem2_produto_cancel);
        btnMaisInfo = findViewById(R.id.btn_retorno_viagem2_produto_mais_info);
        tilSecao = findViewById(R.id.til_retorno_viagem2_filtro_secao);
        tilSituacao = findViewById(R.id.til_retorno_viagem2_filtro_situacao);
        tilFornecedores = findViewById(R.id.til_retorno_viagem2_filtro_fornecedor);
        actSecao = findViewById(R.id.act_retorno_viagem2_filtro_secao);
        actSituacao = findViewById(R.id.act_retorno_viagem2_filtro_situacao);
        actFornecedores = findViewById(R.id.act_retorno_viagem2_filtro_fornecedor);

        lvItens = findViewById(R.id.lv_retorno_viagem2_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // A global setting hides the whole row of product action buttons. The same actions stay
        // reachable from the options popup.
        if (Global.getGlobal().esconderBotoesAcao()){
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the options popup and the fixed buttons. Several of them call the same confirmarClick,
     * cancelarClick and maisInfoClick methods, so the button row and the popup behave alike.
     */
    public void eventoBotoes() {

        // The popup is inflated on the first click only. It lives in fields of this anonymous
        // listener and is reused for the rest of the activity's life.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;
            @Override
            public void onClick(View view) {
                // Pauses the focus timer while the popup is open. The dismiss listener below turns
                // it back on whether the popup closes by an outside touch or by an option.
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_retorno_viagem2_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                // The same button both opens and closes the popup.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The option views are looked up and their listeners re-bound on every click. As a
                // result each lambda reads the current viagem and codViagem instead of values
                // captured when the popup was first built.
                TextView atualizar = popupView.findViewById(R.id.tv_popup_retorno_viagem2_atualizar);
                TextView maisInfo = popupView.findViewById(R.id.tv_popup_retorno_viagem2_mais_info);
                TextView confirmar = popupView.findViewById(R.id.tv_popup_retorno_viagem2_confirmar);
                TextView cancelar = popupView.findViewById(R.id.tv_popup_retorno_viagem2_cancelar);
                TextView confereTudo = popupView.findViewById(R.id.tv_popup_retorno_viagem2_lancar_automaticamente);
                TextView informarSobra = popupView.findViewById(R.id.tv_popup_retorno_viagem2_informar_sobra);
                TextView imprimirRosto = popupView.findViewById(R.id.tv_popup_retorno_viagem2_imprimir_rosto);
                TextView reconectar = popupView.findViewById(R.id.tv_popup_retorno_viagem2_reconectar_leitor);

                // With no trip loaded, only the reader reconnect and automatic check-in options
                // stay visible, plus the surplus option when the company setting allows it. With a
                // trip, all trip actions are shown.
                if (viagem == null) {
                    atualizar.setVisibility(View.GONE);
                    maisInfo.setVisibility(View.GONE);
                    imprimirRosto.setVisibility(View.GONE);
                    informarSobra.setVisibility(Global.getGlobal().getEmpresa().exibeBotaoSobraGeralRetornoViagem() ? View.VISIBLE : View.GONE);
                    confirmar.setVisibility(View.GONE);
                    cancelar.setVisibility(View.GONE);
                } else {
                    atualizar.setVisibility(View.VISIBLE);
                    maisInfo.setVisibility(View.VISIBLE);
                    imprimirRosto.setVisibility(View.VISIBLE);
                    informarSobra.setVisibility(Global.getGlobal().getEmpresa().exibeBotaoSobraGeralRetornoViagem() ? View.VISIBLE : View.GONE);
                    confirmar.setVisibility(View.VISIBLE);
                    cancelar.setVisibility(View.VISIBLE);
                }

                // Passes atualizacao true so buscarViagem reloads the trip already in progress.
                // The trip-list buttons pass false.
                atualizar.setOnClickListener(view13 -> {
                    buscarViagem(viagem.getCOD_VIAGEM(), true);
                    popupWindow.dismiss();
                });

                maisInfo.setOnClickListener(view12 -> {
                    maisInfoClick();

                    popupWindow.dismiss();
                });

                confirmar.setOnClickListener(view14 -> {
                    confirmarClick();

                    popupWindow.dismiss();
                });

                cancelar.setOnClickListener(view1 -> {
                    cancelarClick();

                    popupWindow.dismiss();
                });

                // Clears and saves the stored scanner setting before disconnecting, then clears
                // the connect-activity flag so conectarLeitor starts a fresh connection.
                reconectar.setOnClickListener(v1 -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });

                // Automatic check-in is refused with a message unless the Empresa flag check
                // passes. Otherwise it asks for confirmation first.
                confereTudo.setOnClickListener(view15 -> {
                    if(!Empresa.isSERGIO()){
                        f.exibeAlertaObrigatorio(PaginaRetornoViagem2.this, "Função não habilitada.");
                        popupWindow.dismiss();
                        return;
                    }

                    f.exibeAlertaConfirmacao(PaginaRetornoViagem2.this, "Todos os itens serão conferidos de forma automática. Deseja realmente utilizar esta função?",
                            () -> {
                                // Passing false makes the method refresh conferred quantities from
                                // the server before it builds the records.
                                confereTodosProdutosAutomaticamente(false);

                            },
                            null,
                            "Sim",
                            "Não"
                    );
                    popupWindow.dismiss();
                });

                imprimirRosto.setOnClickListener(view15 -> {
                    imprimirRostoDevolucaoClick();

                    popupWindow.dismiss();
                });

                // Opens the surplus page for the trip held as active return in Empresa when that
                // code passes the greater-than-zero check. Otherwise it falls back to the trip
                // tapped in the list. When neither passes, the popup just closes.
                informarSobra.setOnClickListener(view15 -> {
                    if (f.parseIntDef(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA(), 0) > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("codViagem", Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
                        Intent i = new Intent(PaginaRetornoViagem2.this, PaginaRetornoViagem2Sobras.class);
                        i.putExtras(bundle);
                        startActivity(i);
                    } else if (f.parseIntDef(codViagem, 0) > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("codViagem", codViagem);
                        Intent i = new Intent(PaginaRetornoViagem2.this, PaginaRetornoViagem2Sobras.class);
                        i.putExtras(bundle);
                        startActivity(i);
                    }

                    popupWindow.dismiss();
                });
            }
        });

        // Expands or collapses the filter panel with animation.
        btnFiltros.setOnClickListener(view -> elFiltros.toggle(true));

        btnConfirmar.setOnClickListener(view -> confirmarClick());
        btnCancelar.setOnClickListener(view -> cancelarClick());
        btnMaisInfo.setOnClickListener(view -> maisInfoClick());

        // Reloads the list of trips available for return.
        btnAtualizar.setOnClickListener(view -> apresentarViagems());

        // Starts the return of the trip tapped in the list. Nothing happens beyond an alert when
        // no row was tapped since the last reload, because apresentarViagems clears codViagem.
        btnRetorno.setOnClickListener(view -> {
            if (codViagem == null || f.parseIntDef(codViagem, 0) == 0) {
                f.exibeAlerta(this, "Selecione um item.");
                return;
            }

            buscarViagem(codViagem, false);
        });
    }

    /**
     * Connects the search and product fragments to this page. Every path that records a quantity
     * ends in confereProduto, with the movement type chosen by the listener.
     */
    public void eventoFragments() {

        srlViagem.setOnRefreshListener(() -> apresentarViagems());

        // A code equal to the trip already active on this device is refused, because that trip is
        // already loaded locally with its entered data.
        pesquisaViagemFragment.setOnSearchViagemListener(viagem -> {
            App.beepSucesso1();

            if (Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA() != null &&
                Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA().equals(viagem)) {
                f.exibeAlerta(this, "Esta viagem já está em retorno neste dispositivo. Favor verificar dados inseridos.");
                return;
            }

            PaginaRetornoViagem2.this.buscarViagem(viagem, false);
        });

        // Trip barcodes typed on the numeric keypad or read by the camera come back through
        // onActivityResult with request codes 20 and 21.
        pesquisaViagemFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {

            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Viagem");

                Intent i = new Intent(PaginaRetornoViagem2.this, PaginaTecladoNumerico.class);
                i.putExtras(bundle);
                startActivityForResult(i, REQUEST_CODE_CARGA_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent i = new Intent(PaginaRetornoViagem2.this, SimpleScannerActivity.class);
                startActivityForResult(i, REQUEST_CODE_CARGA_COD_BARRA_CAMERA);
            }
        });

        // The active situation filter chooses the movement type for a scanned product. FALTANDO
        // (index 2) records missing, AVARIADOS (index 3) records damaged, and any other filter
        // records conferred. Item id 0 makes confereProduto show the item choice dialog first.
        pesquisaProdutoFragment.setOnSearchCodeListener((digitado, value) -> {
            if (indexSituacao == 2) {
                PaginaRetornoViagem2.this.confereProduto("F", digitado, value, 0, null, false, true, false, false, false);
            } else if (indexSituacao == 3) {
                PaginaRetornoViagem2.this.confereProduto("A", digitado, value, 0, null, false, true, false, false, false);
            } else {
                PaginaRetornoViagem2.this.confereProduto("C", digitado, value, 0, null, false, true, false, false, false);
            }
        });

        // Looks for the scanned section key in the section filter list; if keys repeat, the last
        // match wins. The list is then reloaded with that section selected. When the key is not
        // there or no trip is loaded, an error beep is played and the filter is left unchanged.
        pesquisaProdutoFragment.setOnSearchSecaoListener(value -> {
            AutoCompleteItem item = null;

            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(value)) {
                    item = secoes.get(i);
                    indexSecao = i;
                }
            }

            if (item != null && viagem != null) {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);

                App.beepSucesso1();
            } else {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção nesta Viagem!");
                App.beepErro();
            }
        });

        // The quantity typed on the numeric keypad comes back as request code 10 and is written
        // into the search text as "qty*code" in onActivityResult.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("LABEL", "Quantidade");

            Intent i = new Intent(PaginaRetornoViagem2.this, PaginaTecladoNumerico.class);
            i.putExtras(bundle);
            startActivityForResult(i, REQUEST_CODE_PRODUTO_QTD);
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {

            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");

                Intent i = new Intent(PaginaRetornoViagem2.this, PaginaTecladoNumerico.class);
                i.putExtras(bundle);
                startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent i = new Intent(PaginaRetornoViagem2.this, SimpleScannerActivity.class);
                startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // The fragment's action buttons already know the return item, so confereProduto skips the
        // choice dialog. A null date means indeterminate. Confirm, remove and section-remove pass
        // confirmarVencimento true, so a missing date is asked for. Missing ("F") passes false, so
        // it is never asked.
        produtoFragment.setOnConfirmViagem2Item((int id_devolucao_itn, LocalDate vencimento) -> {
            Viagem2Devolucao devolucao = DBViagem2Devolucoes.get(id_devolucao_itn);

            if (viagem == null || devolucao == null) {
                return;
            }

            confereProduto("C", 0, devolucao.getCOD_PROD(), id_devolucao_itn, vencimento, vencimento == null, true, false, false, false);
        });

        produtoFragment.setOnFaltaViagem2Item((int id_devolucao_itn, LocalDate vencimento) -> {
            Viagem2Devolucao devolucao = DBViagem2Devolucoes.get(id_devolucao_itn);

            if (viagem == null || devolucao == null) {
                return;
            }

            confereProduto("F", 0, devolucao.getCOD_PROD(), id_devolucao_itn, vencimento, vencimento == null, false, false, false, false);
        });

        produtoFragment.setOnRemoveViagem2Item((id_devolucao_itn, vencimento) -> {
            Viagem2Devolucao devolucao = DBViagem2Devolucoes.get(id_devolucao_itn);

            if (viagem == null || devolucao == null) {
                return;
            }

            confereProduto("A", 0, devolucao.getCOD_PROD(), id_devolucao_itn, vencimento, vencimento == null, true, false, false, false);
        });

        produtoFragment.setOnRemoveProdutoSecaoViagem2Item((id_devolucao_itn, vencimento) -> {
            Viagem2Devolucao devolucao = DBViagem2Devolucoes.get(id_devolucao_itn);

            if (viagem == null || devolucao == null) {
                return;
            }

            confereProduto("S", 0, devolucao.getCOD_PROD(), id_devolucao_itn, vencimento, vencimento == null, true, false, false, false);
        });

        // Before asking whether to cancel, the conferred quantities of that product are refreshed
        // from the server and the item's totals are recalculated. The confirmation then works with
        // current numbers.
        produtoFragment.setOnCancelViagem2Item((id_devolucao_itn, vencimento) -> {
            if (viagem == null) {
                return;
            }

            Viagem2Item item = viagem.buscaItem(id_devolucao_itn, vencimento);
            if (item == null) {
              return;
            }

            srlItens.setRefreshing(true);
            bloqueiaPesquisa();

            new JsonRetornoViagem2QtdItens(
                    PaginaRetornoViagem2.this,
                    viagem.getCOD_VIAGEM(),
                    item.getCOD_PROD(),
                    new JsonRetornoViagem2QtdItens.OnResult() {

                        @Override
                        public void onSuccess() {
                            srlItens.setRefreshing(false);
                            liberaPesquisa();

                            //Recalcula totalizadores
                            item.recalcular();

                            exibeAlertaCancelamentoConferenciaProduto(item);
                        }

                        @Override
                        public void onFail(String msgErro) {
                            srlItens.setRefreshing(false);
                            liberaPesquisa();

                            f.exibeAlertaObrigatorio(PaginaRetornoViagem2.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                            App.beepErro();
                        }
                    }
            );
        });

        // Keeps the list highlight in step with the item the fragment shows. The identifier is
        // also stored so that a later apresentarItens can apply it.
        produtoFragment.setOnLoadProduto((p, forcarAtualizacao, identificador) -> {
            identificadorItemSelecionado = identificador;

            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(identificador);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing without a trip. The info page is started with no extras.
     */
    public void maisInfoClick() {
        if (viagem == null) {
            return;
        }

        Intent i = new Intent(PaginaRetornoViagem2.this, PaginaRetornoViagem2Informacoes.class);
        startActivity(i);
    }

    /**
     * Passes null as the box count, meaning it has not been asked yet. That lets
     * confimarConferencia prompt for it when the company requires it.
     */
    public void confirmarClick() {
        if (viagem == null) {
            return;
        }

        f.exibeAlertaConfirmacao(
                this,
                "Confirmar retorno da viagem?",
                () -> confimarConferencia(null),
                null
        );
    }

    /**
     * After confirmation the return is dropped only on this device; see cancelarViagem.
     */
    public void cancelarClick() {
        if (viagem == null) {
            return;
        }

        f.exibeAlertaConfirmacao(
                this,
                "Tem certeza que deseja cancelar a retorno da Viagem?",
                () -> cancelarViagem(),
                null,
                "Sim, tenho certeza",
                "Não"
        );
    }

    /**
     * The fragment identifier is split on ';'. Field 1 holds the expiry text or the literal
     * "null", and field 2 holds the return item id. For example "x;null;57" gives item 57 with no
     * expiry date. The item and its return record must both exist before printing.
     */
    public void imprimirRostoDevolucaoClick() {
        if (produtoFragment.getProduto() == null || produtoFragment.getIdentificador() == null || produtoFragment.getIdentificador().isEmpty()) {
            f.exibeAlerta(this, "Selecione um item e tente novamente.");
            return;
        }

        LocalDate vencimento;
        String[] arr = produtoFragment.getIdentificador().split("\\;");
        int id_devolucao_itn = Integer.parseInt(arr[2]);

        if (!arr[1].equals("null")) {
            vencimento = new LocalDate(f.converterStringEmDateSemHora(arr[1]));
        } else {
            vencimento = null;
        }

        Viagem2Item item = viagem.buscaItem(id_devolucao_itn, vencimento);
        if (item == null) {
            f.exibeAlerta(this, "Item não encontrado.");
            return;
        }

        if (item.getDevolucao() == null) {
            f.exibeAlerta(this, "Ocorrência não encontrada.");
            return;
        }

        Impressora.imprimirViagemRostoDevolucao(this, item.getCOD_VIAGEM(), item.getDevolucao().getCOD_PED(), item.getID_DEVOLUCAO_ITN());
    }

    /**
     * Clears the product panel and requests the trip from the server. On success the trip row and
     * each of its items are written to the local tables, and carregarViagem then shows them.
     * carregarViagem reads the trip back from the table only when viagem is null and an
     * active-trip value exists.
     */
    public void buscarViagem(String codViagem, boolean atualizacao) {
        produtoFragment.limpaDadosAnteriores();

        new JsonRetornoViagem2(
            PaginaRetornoViagem2.this,
            codViagem,
            atualizacao,
            new JsonRetornoViagem2.OnResult() {

                @Override
                public void onSuccess(Viagem2 viagem) {
                    DBViagem2.gravar(viagem);

                    for (Viagem2Item item : viagem.getItens()) {
                        DBViagem2Itens.gravar(item);
                    }
                    carregarViagem();
                }

                @Override
                public void onFail(String msgErro, Viagem2 retorno) {
                    String msg;

                    // Maps the server's error codes to messages. "Tentar novamente" repeats the
                    // same request with the same code and refresh flag.
                    if (msgErro.equals("NAO_ECONTRADO")) {
                        msg = "Viagem não encontrada. Verifique os dados e tente novamente!";
                    } else if (msgErro.equals("SITUACAO")) {
                        msg = "Viagem não finalizada. Verifique os dados e tente novamente!";
                    } else {
                        msg = "Falha ao buscar Viagem. Verifique suas configurações e tente novamente!";
                    }

                    f.exibeAlertaConfirmacao(
                        PaginaRetornoViagem2.this,
                        msg,
                        new Runnable() {
                            @Override
                            public void run() {
                                buscarViagem(codViagem, atualizacao);
                            }
                        },
                        null,
                        "Tentar novamente",
                        "Cancelar"
                    );
                    App.beepErro();
                }
            }
        );
    }

    /**
     * Shows the trip panel when there is no trip and the item panel otherwise. The expand is
     * posted 400 ms later so it starts after the other panel's collapse.
     */
    public void atualizarLayout() {
        if (viagem == null) {
            elProduto.collapse();
            new Handler().postDelayed(() -> elViagem.expand(true), 400);
        } else {
            elViagem.collapse();
            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    /**
     * When viagem is null and Empresa has an active return trip, the trip is restored from the
     * local table, so an unfinished return reopens after the page is recreated. Without a trip the
     * list of trips is loaded instead.
     */
    public void carregarViagem(){
        if (viagem == null && Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA() != null){
            viagem = DBViagem2.get(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        }
        if (viagem != null){
            tvDescViagem.setText(viagem.getCOD_VIAGEM() + " - " + viagem.getDESTINO());
            // Passes the current last visible row so the refreshed list scrolls back near where
            // the operator was.
            apresentarItens(f.getLastVisiblePosition(lvItens));

            pesquisaProdutoFragment.requestFocus();

            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
        } else {
            apresentarViagems();
        }

        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section filters from the trip's current items, each with an "all"
     * entry at position 0 with an empty key. The key listener is removed so the fields are
     * read-only: a touch opens the dropdown and pauses the focus timer. Picking an entry reloads
     * the list with that filter.
     */
    public void apresentarSecoesFornecedores() {
        viagem.carregarFornecedores();

        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for (Fornecedor fornecedor : viagem.getFornecedores()) {
            fornecedores.add(new AutoCompleteItem(fornecedor.getCOD_FORN(), fornecedor.getNOME_FAN()));
        }

        actFornecedores.setAdapter(new AutoCompleteListaAdapter(this, fornecedores, true));
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((view, motionEvent) -> {
            canFocarEdit = false; ((AutoCompleteTextView) view).showDropDown(); return true;
        });

        actFornecedores.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        actFornecedores.setOnItemClickListener((adapterView, view, i, l) -> {
            indexFornecedor = i;

            if (viagem != null) {
                apresentarItens(null);
            }
        });

        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        viagem.carregarSecoes();

        secoes.clear();
        secoes.add(new AutoCompleteItem("", "TODAS"));
        // Setting TIPO_PESQUISA_SECAO 0 lists sections by code and description. Any other value
        // lists streets, using the street as both key and label. The third argument is true when
        // that entry has no pending items.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao sec : viagem.getSecoes()) {
                secoes.add(new AutoCompleteItem(sec.getCOD_SEC(), sec.getDESCRICAO(), sec.getItens_pendentes() == 0));
            }
        } else {
            for (Secao sec : viagem.getRuas()) {
                secoes.add(new AutoCompleteItem(sec.getRUA(), sec.getRUA(), sec.getItens_pendentes() == 0));
            }
        }

        actSecao.setAdapter(new AutoCompleteListaAdapter(this, secoes, true));
        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((view, motionEvent) -> {
            canFocarEdit = false; ((AutoCompleteTextView) view).showDropDown(); return true;
        });

        actSecao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        actSecao.setOnItemClickListener((adapterView, view, i, l) -> {
            indexSecao = i;

            if (viagem != null) {
                apresentarItens(null);
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Locks searches and filters, then asks the server for current conferred quantities of the
     * whole trip. Only after that are items loaded with the three current filter values and the
     * filter lists rebuilt. On failure an empty list is shown and the lock is released.
     */
    public void apresentarItens(final Integer scrollToItem){
        bloqueiaPesquisa();
        srlItens.setRefreshing(true);

        if (viagem != null){
            //atualizar informações de qtd_conferida de cada item antes de carregar a lista
            new JsonRetornoViagem2QtdItens(
                    PaginaRetornoViagem2.this,
                    viagem.getCOD_VIAGEM(),
                    new JsonRetornoViagem2QtdItens.OnResult() {

                        @Override
                        public void onSuccess() {
                            // Reads the filter values before apresentarSecoesFornecedores rebuilds
                            // the lists. The rebuild then restores the same positions.
                            viagem.carregarItens(
                                    f.getValorAutoComplete(actSecao, secoes),
                                    f.getValorAutoComplete(actSituacao, situacoes),
                                    f.getValorAutoComplete(actFornecedores, fornecedores)
                            );
                            apresentarSecoesFornecedores();

                            adapterItens = new ItemListAdapterRetornoViagem2Itens(
                                    PaginaRetornoViagem2.this,
                                    viagem.getItens(),
                                    f.getValorAutoComplete(actSituacao, situacoes),
                                    (view) -> {
                                        // A row click identifies its item from three text views in
                                        // the row: product code, expiry text and return item id.
                                        // The text "Indeterminado" stands for no date, and the
                                        // first item whose checa call matches id and date is
                                        // loaded into produtoFragment.
                                        String codProd = ((TextView) view.findViewById(R.id.tv_item_list_viagem2_retorno_cod_prod)).getText().toString();
                                        String dataVencimentoStr = ((TextView) view.findViewById(R.id.tv_item_list_viagem2_retorno_vencimento)).getText().toString();
                                        int id_devolucao_itn = Integer.parseInt(((TextView) view.findViewById(R.id.tv_item_list_viagem2_retorno_id_devolucao_itn)).getText().toString());
                                        LocalDate vencimento;

                                        if (!dataVencimentoStr.equals("Indeterminado")) {
                                            vencimento = new LocalDate(f.converterStringEmDateSemHora(dataVencimentoStr));
                                        } else {
                                            vencimento = null;
                                        }

                                        if (codProd != null) {
                                            for (Viagem2Item item : viagem.getItens()) {
                                                if (item.checa(id_devolucao_itn, vencimento)) {
                                                    produtoFragment.carregarProdutoViagem2(item, false);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                            );

                            adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                            lvItens.setAdapter(adapterItens);
                            // Scrolls only to a position inside the new list. With 5 items, a
                            // saved position of 7 or -1 leaves the list at the top.
                            if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                                lvItens.smoothScrollToPosition(scrollToItem);
                            }

                            liberaPesquisa();
                            srlItens.setRefreshing(false);
                        }

                        @Override
                        public void onFail(String msgErro) {
                            adapterItens = new ItemListAdapterRetornoViagem2Itens(PaginaRetornoViagem2.this, new ArrayList<>(), f.getValorAutoComplete(actSituacao, situacoes), (view) -> {});
                            lvItens.setAdapter(adapterItens);
                            f.exibeAlerta(PaginaRetornoViagem2.this, "Falha ao listar itens");

                            liberaPesquisa();
                            srlItens.setRefreshing(false);
                        }
                    }
            );
        }
    }

    /**
     * Clears codViagem so an earlier tap cannot start a return against a list that has been
     * reloaded. A row tap stores that row's trip code for btnRetorno.
     */
    public void apresentarViagems(){
        srlViagem.setRefreshing(true);
        codViagem = null;

        new JsonListaViagens2(
        PaginaRetornoViagem2.this,
        "2",
        new JsonListaViagens2.OnResult() {

            @Override
            public void onSuccess(ArrayList<Viagem2> viagens) {
                lvViagens.setAdapter(new ItemListAdapterViagens2(PaginaRetornoViagem2.this, viagens, (view -> {
                    codViagem = ((TextView)view.findViewById(R.id.tv_item_list_viagem_cod_viagem)).getText().toString();
                })));

                srlViagem.setRefreshing(false);
            }

            @Override
            public void onFail(String msgErro, ArrayList<Viagem2> viagens) {
                if (msgErro.equals("INTERNET")){
                    f.exibeAlerta(PaginaRetornoViagem2.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaRetornoViagem2.this, "Falha ao buscar viagens!");
                }

                // On failure the list is replaced by an empty ItemListAdapterViagens, so stale
                // rows cannot be tapped.
                lvViagens.setAdapter(new ItemListAdapterViagens(PaginaRetornoViagem2.this, new ArrayList<>(), null));
                srlViagem.setRefreshing(false);
            }
        });
    }

    /**
     * Staged check-in that re-enters itself with more filled in after each dialog or server call.
     * Stage 1 picks the return item when the id is 0. Stage 2 asks the expiry date. Stage 3
     * refreshes conferred quantities when itemAtualizado is false. Stage 4 asks the quantity when
     * it is 0. Stage 5 handles a quantity above the item's pending amount. Then the records are
     * sent. Each stage returns right after scheduling its dialog or request.
     */
    public void confereProduto(String tipoPesquisa, double qtd, String prod, int id_devolucao_itn, LocalDate vencimento, boolean vencIndeterminado, boolean confirmarVencimento, boolean itemAtualizado, boolean confCancelamento, boolean buscouDatasMovimentadas) {
        // Codes longer than 5 characters are looked up as barcodes and shorter ones as product
        // codes. A 13-digit scan goes to the barcode lookup, and "123" goes to the code lookup.
        Produto p = prod.length() > 5 ? DBProduto.getProdutoPorCodBarra(prod, false, true) : DBProduto.getProdutoPorCodigo(f.lPad(prod, 5, "0"), false, true);

        if (prod.equals("")){
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        // Stage 1: the product is fetched from the server by code or barcode. If the local return
        // table has no return of it in this trip, an error is shown. Otherwise that product's
        // items are loaded with the current filters and the choice dialog is shown; it calls back
        // here with the chosen item.
        if (id_devolucao_itn == 0) {
            String cod_prod = prod.length() > 5 ? "" : prod;
            String cod_barras = prod.length() > 5 ? prod : "";

            new JsonProduto(this, cod_prod, cod_barras, false, false, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);

                    if (produto == null) {
                        f.exibeAlerta(PaginaRetornoViagem2.this, this.msgErro);
                        App.beepErro();
                        return;
                    }

                    if (produto != null && DBViagem2Devolucoes.list(0, viagem.getCOD_VIAGEM(), produto.getCOD(), "", "", "").size() == 0) {
                        f.exibeAlertaObrigatorio(PaginaRetornoViagem2.this, "Nenhuma devolução do produto selecionado foi encontrada ('" + prod + "')!");
                        App.beepErro();
                    } else {
                        viagem.carregarItensPorProduto(produto.getCOD(),
                                f.getValorAutoComplete(actSecao, secoes),
                                f.getValorAutoComplete(actSituacao, situacoes),
                                f.getValorAutoComplete(actFornecedores, fornecedores)
                        );

                        PaginaRetornoViagem2.this.exibeAlertaEscolhaItem(tipoPesquisa, qtd, prod, 0, null, false, null, viagem);
                    }
                }

            };

            return;
        }

        // Stage 2: a date is needed and none is given. With the Empresa flag check passing and
        // dates not yet fetched, the server's moved dates for this product and trip are offered in
        // a list. Otherwise a date dialog opens. Every answer re-enters with
        // buscouDatasMovimentadas true, so the server is asked at most once.
        if (confirmarVencimento && vencimento == null) {//Solicita a data de vencimento
            if (Empresa.isSERGIO() && !buscouDatasMovimentadas) {
                TJSONObject jParam = new TJSONObject();
                jParam.addPairs("COD_PROD", p.getCOD());
                jParam.addPairs("TIPO_MOV", "S");
                jParam.addPairs("CARGAS_DA_VIAGEM", viagem.getCOD_VIAGEM());

                new JsonDatasMovimentadas(
                        PaginaRetornoViagem2.this,
                        jParam,
                        new JsonDatasMovimentadas.OnResult() {

                            @Override
                            public void onSuccess(TJSONArray retorno) {
                                // With no moved dates returned, the call re-enters with
                                // buscouDatasMovimentadas true. That falls through to the manual
                                // date dialog.
                                if (retorno == null || retorno.size() == 0) {
                                    confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, confCancelamento, true);
                                } else {
                                    ArrayList<AutoCompleteItem> dataVencimentos = new ArrayList<>();

                                    // The list always starts with a manual-entry option. Each
                                    // server row adds either its formatted date or, when its date
                                    // is empty, an "indeterminado" option.
                                    dataVencimentos.add(new AutoCompleteItem("manual", "INSERIR MANUALMENTE"));

                                    for (int i = 0; i < retorno.size(); i++) {
                                        TJSONObject dataObj = retorno.getAsJsonObject(i);
                                        if (!dataObj.getString("DATA_VENCIMENTO").isEmpty()) {
                                            String dataStr = f.converterDateEmStringSemHora(f.converterStringEmDate(dataObj.getString("DATA_VENCIMENTO")));
                                            dataVencimentos.add(new AutoCompleteItem(dataStr, dataStr));
                                        } else {
                                            dataVencimentos.add(new AutoCompleteItem("indeterminado", "indeterminado"));
                                        }
                                    }

                                    new AlertaList(PaginaRetornoViagem2.this)
                                            .setTitulo("Selecione a data de vencimento")
                                            .setItens(dataVencimentos)
                                            .setOnConfirm(item -> {
                                                if (item == null) {
                                                    return;
                                                }

                                                if (item.key.equals("manual")) {//opção inserir manualmente
                                                    confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, confCancelamento, true);
                                                } else if (item.key.equals("indeterminado")) {//opção indetermiando. Também não deve confirmar a vencimento nem deve solicitar inserir manualmente
                                                    // Indeterminate re-enters with a null date,
                                                    // vencIndeterminado true and confirmarVencimento
                                                    // false, so no date is asked again. A listed date
                                                    // re-enters with that date and confirmarVencimento
                                                    // false.
                                                    confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, null, true, false, itemAtualizado, confCancelamento, true);
                                                } else {//um item da lista de datas movimentadas foi selecionado
                                                    LocalDate datePickerVencimento = new LocalDate(f.converterStringEmDateSemHora(item.key));
                                                    confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, datePickerVencimento, false, false, itemAtualizado, confCancelamento, true);
                                                }
                                            })
                                            .show();
                                }
                            }

                            @Override
                            public void onFail(String msgErro) {
                                // A failed date lookup still lets the operator go on: after the
                                // alert, the re-entry with the flag set opens the manual date
                                // dialog.
                                f.exibeAlertaObrigatorio(PaginaRetornoViagem2.this, "Falha ao buscar datas movimentadas. Favor inserir manualmente", () -> {
                                    confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, confCancelamento, true);
                                });
                            }

                        }
                );
            } else {
                // Past dates are refused. The chosen date, or null for indeterminate, is passed
                // with confirmarVencimento false so this stage is not reached again.
                AlertaData dialog = (AlertaData) new AlertaData(this, "Informe a data de vencimento:")
                        .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                            @Override
                            public void run(LocalDate resposta) {
                                confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, resposta, resposta == null, false, itemAtualizado, confCancelamento, buscouDatasMovimentadas);
                            }
                        })
                        .setAceitaDataRetroativa(false);
                dialog.show();
            }
            return;
        }

        // Stage 3: refreshes this product's conferred quantities from the server so the pending
        // amounts read below are current. It then re-enters with itemAtualizado true. On failure
        // the flow stops with an alert.
        if (!itemAtualizado) {//atualiza os valores de qtd_conferida de cada item
            srlItens.setRefreshing(true);
            bloqueiaPesquisa();

            new JsonRetornoViagem2QtdItens(
                PaginaRetornoViagem2.this,
                viagem.getCOD_VIAGEM(),
                p.getCOD(),
                new JsonRetornoViagem2QtdItens.OnResult() {

                    @Override
                    public void onSuccess() {
                        srlItens.setRefreshing(false);
                        liberaPesquisa();
                        confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, true, confCancelamento, buscouDatasMovimentadas);
                    }

                    @Override
                    public void onFail(String msgErro) {
                        srlItens.setRefreshing(false);
                        liberaPesquisa();

                        f.exibeAlertaObrigatorio(PaginaRetornoViagem2.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                        App.beepErro();
                    }

                }
            );

            return;
        }

        // Pending quantity for the product across all its return items. It is used below both as
        // the lower bound check and as the quantity dialog's maximum.
        double qtdPendenteProduto = DBViagem2Devolucoes.qtdPendenteProduto(p.getCOD());

        // Stage 4: a quantity of 0 means none has been given yet. The dialog works in boxes when
        // the scanned code is a DUN-14 or the product's section type is "A", and in units
        // otherwise. Under 1 pending unit the dialog is skipped and an error is shown.
        if (qtd == 0) {//solicita quantidade
            String tipo = "UNIDADE";

            if(p.isDUN14(prod) || p.getSecao().getTIPO().equals("A")){
                tipo = "CAIXA";
            }

            if (qtdPendenteProduto < 1){
                f.exibeAlertaObrigatorio(this, "Não existem mais unidades pendentes do item selecionado!");
                App.beepErro();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            } else {
                String titulo;

                if (tipoPesquisa.equals("F")) {
                    titulo = "Quantidade FALTANDO";
                } else if (tipoPesquisa.equals("A")) {
                    titulo = "Quantidade AVARIADA";
                } else {
                    titulo = "Quantidade CONFERIDA:";
                }

                AlertaQtdProduto alertaQtdProduto = new AlertaQtdProduto(this, titulo)
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtd) {
                            confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, confCancelamento, buscouDatasMovimentadas);
                        }
                    })
                    .setRespostaNegativa(new SGIRunnable<Double>() {
                        // Cancelling the quantity dialog ends the flow and returns focus to
                        // product search with the list refreshed.
                        @Override
                        public void run(Double param) {
                            pesquisaProdutoFragment.requestFocus();
                            pesquisaProdutoFragment.getEdit().requestFocus();
                            apresentarItens(f.getLastVisiblePosition(lvItens));
                        }
                    })
                    .setValorInput(0.0)
                    .setValorMaximo(qtdPendenteProduto)
                    .setQtdConv(p.getQTD_CONV())
                    .setUnidade(p.getUNIDADE())
                    .setUnidConv(p.getUNID_CONV())
                    .setProduto(p)
                    .setLiberaZero(true)
                    .setTipo(tipo)
                    .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14())
                    .setCodigoBipado(prod);
                alertaQtdProduto.show();
            }

            return;
        }

        // Stage 5: when the quantity is above what this return item still has pending, the
        // operator chooses. Either the rest is spread over the product's other items (re-entry
        // with confCancelamento true, which skips this question), or the quantity is asked again
        // (re-entry with qtd 0).
        double qtdPendenteDevolucao = DBViagem2Devolucoes.qtdPendenteDevolucao(id_devolucao_itn);

        if (!confCancelamento && qtd > qtdPendenteDevolucao) {
            f.exibeAlertaConfirmacao(
                    this,
                    "Quantidade maior que a disponível para o item selecionado. Deseja aplicar quantidade restante nos outros itens?",
                    () -> {//Confirma todas as quantidades
                        confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, true, buscouDatasMovimentadas);
                    },
                    () -> {//Solicita novamente a quantidade
                        f.exibeAlertaObrigatorio(
                                this,
                                "Quantidade maior que a permitida. Favor inserir novamente",
                                () -> confereProduto(tipoPesquisa, 0, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, false, buscouDatasMovimentadas)
                        );
                    },
                    "Sim",
                    "Não"
            );
            return;
        }

        ArrayList<Viagem2Item> itens = new ArrayList<>();

        // Spreading: the chosen item gets its full pending amount and the rest goes over the
        // product's other items in list order. For example, qty 10 with 4 pending gives 4, leaving
        // 6; items with 3 and 5 pending then get 3 and 3, and the loop ends. Any remainder left
        // after the last item is not sent.
        if (qtd > qtdPendenteDevolucao) {
            Viagem2Item item = new Viagem2Item();
            item.setID_DEVOLUCAO_ITN(id_devolucao_itn);
            item.setCOD_VIAGEM(viagem.getCOD_VIAGEM());
            item.setCOD_PROD(p.getCOD());
            item.setDATA_VENCIMENTO(vencimento);
            item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            item.setQTDByTipo(qtdPendenteDevolucao, tipoPesquisa);
            itens.add(item);

            double qtdRestante = qtd - qtdPendenteDevolucao;

            //pressupoe que onSuccess foi chamado, então todos os itens já foram atualizados
            viagem.carregarItensPorProduto(p.getCOD(), "", "", "");
            // The product's items are reloaded with empty filters, so the spread can reach items
            // hidden by the current section, situation or supplier filter.
            for (Viagem2Item i : viagem.getItensPorProduto()) {
                if (i.getID_DEVOLUCAO_ITN() == id_devolucao_itn) {
                    continue;
                }

                // Stops once less than one unit remains, so a fractional remainder below 1 is not
                // assigned.
                if (qtdRestante < 1.0) {//nenhuma unidade disponível. Sai do laço
                    break;
                }

                double qtdConferida;

                if (i.getQtdPendente() < qtdRestante) {
                    qtdConferida = i.getQtdPendente();
                } else {
                    qtdConferida = qtdRestante;
                }

                qtdRestante -= qtdConferida;

                item = new Viagem2Item();
                item.setID_DEVOLUCAO_ITN(i.getID_DEVOLUCAO_ITN());
                item.setCOD_VIAGEM(viagem.getCOD_VIAGEM());
                item.setCOD_PROD(p.getCOD());
                // Every spread record carries the expiry date chosen for the first item, not the
                // other item's own date.
                item.setDATA_VENCIMENTO(vencimento);
                item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
                item.setQTDByTipo(qtdConferida, tipoPesquisa);
                itens.add(item);
            }
        } else {
            // Quantity fits the chosen item, so a single record is sent.
            Viagem2Item item = new Viagem2Item();
            item.setID_DEVOLUCAO_ITN(id_devolucao_itn);
            item.setCOD_VIAGEM(viagem.getCOD_VIAGEM());
            item.setCOD_PROD(p.getCOD());
            item.setDATA_VENCIMENTO(vencimento);
            item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            item.setQTDByTipo(qtd, tipoPesquisa);
            itens.add(item);
        }

        // On success the product panel is reset, focus goes back to product search and the list is
        // reloaded at its current position.
        new EnviarNovoItemRetornoViagem2(
                this,
                itens,
                new EnviarNovoItemRetornoViagem2.OnResult() {

                    @Override
                    public void onSuccess(int itens_sem_erro, int numero_itens) {
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        pesquisaProdutoFragment.requestFocus();
                        pesquisaProdutoFragment.getEdit().requestFocus();
                        App.beepSucesso1();
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }

                    @Override
                    public void onFail(int itens_sem_erro, int numero_itens, String msgErro, ErroValidacao erroValidacao) {
                        // When several records were sent and some succeeded, the failure count is
                        // only reported and no retry is offered. When all failed, or only one was
                        // sent, "Tentar novamente" repeats the whole call with the same arguments.
                        if (numero_itens > 1) {
                            if (itens_sem_erro > 0) {
                                f.exibeAlertaObrigatorio(
                                        PaginaRetornoViagem2.this,
                                        "Falha ao confirmar " + (numero_itens - itens_sem_erro) + " de " + numero_itens + " itens",
                                        () -> {
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();
                                            apresentarItens(f.getLastVisiblePosition(lvItens));
                                        });
                            } else {
                                f.exibeAlertaConfirmacao(
                                        PaginaRetornoViagem2.this,
                                        "Falha ao confirmar itens!",
                                        () -> {
                                            confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, confCancelamento, buscouDatasMovimentadas);
                                        },
                                        () -> {
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();
                                            apresentarItens(f.getLastVisiblePosition(lvItens));
                                        },
                                        "Tentar novamente",
                                        "Cancelar"
                                );
                            }
                        } else {
                            f.exibeAlertaConfirmacao(
                                    PaginaRetornoViagem2.this,
                                    "Falha ao confirmar item",
                                    () -> {
                                        confereProduto(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, confirmarVencimento, itemAtualizado, confCancelamento, buscouDatasMovimentadas);
                                    },
                                    () -> {
                                        pesquisaProdutoFragment.requestFocus();
                                        pesquisaProdutoFragment.getEdit().requestFocus();
                                        App.beepSucesso1();
                                        apresentarItens(f.getLastVisiblePosition(lvItens));
                                    },
                                    "Tentar novamente",
                                    "Cancelar"
                            );
                        }
                    }
                });
    }

    /**
     * numeroCaixas null means the box count has not been asked. When the company requires it, the
     * count is sent first and this method re-enters with that number; "Ignorar" re-enters with 0.
     * Either way the prompt is not shown again. The return is confirmed only when valida finds no
     * pending items.
     */
    public void confimarConferencia(Integer numeroCaixas) {
        if (viagem == null) {
            return;
        }

        if (!valida()) {
            return;
        }

        if (numeroCaixas == null && Global.getGlobal().getEmpresa().retornoViagemInformaNumeroCaixas()) {//solicitar n° de caixas ao confirmar retorno de viagem
            f.exibeAlertaInputNumero(
                    this,
                    "Digite o número de caixas da viagem:",
                    new SGIRunnable<String>() {
                        @Override
                        public void run(String nrCaixas) {
                            enviarNumeroCaixasViagem(viagem.getCOD_VIAGEM(), f.parseIntDef(nrCaixas, 0), new Runnable() {
                                @Override
                                public void run() {
                                    confimarConferencia(f.parseIntDef(nrCaixas, 0));
                                }
                            });
                        }
                    },
                    new SGIRunnable<String>() {
                        @Override
                        public void run(String param) {
                            confimarConferencia(0);
                        }
                    },
                    "Confirmar",
                    "Ignorar"
            );
            return;
        }

        bloqueiaPesquisa();
        new ConfirmaRetornoViagem2(
                PaginaRetornoViagem2.this,
                viagem.getCOD_VIAGEM(),
                new ConfirmaRetornoViagem2.OnResult() {

                    @Override
                    public void onSuccess() {
                        // After a confirmed return, the local trip table, the in-memory trip and
                        // the active-trip value in Empresa are all cleared before the page goes
                        // back to the trip list.
                        liberaPesquisa();

                        DBViagem2.apagar();
                        viagem = null;
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA("");
                        Global.getGlobal().getEmpresa().salvar();

                        atualizarLayout();
                        apresentarViagems();

                        f.exibeAlerta(PaginaRetornoViagem2.this, "Retorno confirmado com sucesso!");
                        App.beepSucesso1();
                    }

                    @Override
                    public void onFail(String msgErro, ArrayList<ConfirmaRetornoViagem2.ResValidacao> objValidacao) {
                        String msg;

                        if (msgErro.equals("ERRO")) {
                            msg = "Erro ao confirmar retorno de viagem. Tente novamente.";
                        }  else if (msgErro.equals("SITUACAO")) {
                            msg = "Viagem não finalizada. Favor verificar.";
                        } else {
                            msg = "Falha ao confirmar retorno de viagem. Tente novamente.";
                        }

                        // Retry resends with the same box count, so the box prompt is not
                        // repeated. Cancel releases the search lock, which stays on while this
                        // alert is open.
                        f.exibeAlertaConfirmacao(
                            PaginaRetornoViagem2.this,
                            msg,
                            () -> confimarConferencia(numeroCaixas),
                            () -> liberaPesquisa(),
                            "Tentar novamente",
                            "Cancelar"
                        );
                    }
                }
        );
    }

    /**
     * Results from the keypad and camera pages write into the search fields. Every result, whether
     * OK or not, is also passed to BluetoothScanner at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String qtd = data.getExtras().getString("resultado");

                // The quantity replaces any existing "qty*" prefix. For example, "3*789" with
                // quantity 5 becomes "5*789", and "789" also becomes "5*789". No search runs; the
                // operator still completes the code.
                if (qtd != null && qtd.length() > 0){
                    String codigo = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (codigo.contains("*")) {
                        String[] arrProduto = codigo.split("\\*", 2);
                        codigo = arrProduto[1];
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + codigo);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + codigo);
                    }
                }
            }

            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA){
                String cod = data.getExtras().getString("resultado");

                if (cod != null && cod.length() > 0){
                    String temp = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    // A scanned product code keeps any quantity prefix: "3*old" with code 789
                    // becomes "3*789". The search then runs at once.
                    if (temp.contains("*")) {
                        String[] arrProduto = temp.split("\\*", 2);
                        String qtd = arrProduto[0];
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + cod);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(cod + "");
                    }

                    pesquisaProdutoFragment.pesquisar();
                }
            }

            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA){
                String codigo = data.getExtras().getString("resultado");

                if (codigo != null && codigo.length() > 0){

                    if(codigo != null && !codigo.isEmpty()){
                        // The trip search text is built with the "VIA" prefix before the search
                        // runs.
                        codigo = "VIA" + f.lPad(codigo, 5, "0");
                        pesquisaViagemFragment.getEdit().setText(codigo);
                        pesquisaViagemFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }

            }
        }

        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Codes arriving while an alert is open are dropped. Otherwise the code is appended to the
     * product search text when a trip is loaded, or to the trip search text when none is, and that
     * search runs.
     */
    @Override
    public void onRead(String code) {
        if (Global.getGlobal().hasAlertaAtivo()){
            return;
        }

        if (viagem != null){
            pesquisaProdutoFragment.getEdit().getText().append(code);
            pesquisaProdutoFragment.pesquisar();
        } else {
            pesquisaViagemFragment.getEdit().getText().append(code);
            pesquisaViagemFragment.pesquisar();
        }
    }

    /**
     * Drops the return on this device only: it clears the active-trip value and the local trip
     * table, with no server request in this method, and then goes back to the trip list.
     */
    public void cancelarViagem(){
        Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA("");
        Global.getGlobal().getEmpresa().salvar();
        DBViagem2.apagar();
        viagem = null;

        atualizarLayout();
        apresentarViagems();
    }

    /**
     * A global setting shows either the section filter or the supplier filter, not both. The four
     * situations are added in the fixed order that indexSituacao depends on. Choosing a situation
     * also changes the product buttons shown by configuraBotoesProdutos, and PENDENTES is selected
     * at start.
     */
    public void configuraFiltros(){
        if(Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")){
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.add(new AutoCompleteItem("P", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("C", "CONFERIDOS"));
        situacoes.add(new AutoCompleteItem("F", "FALTANDO"));
        situacoes.add(new AutoCompleteItem("A", "AVARIADOS"));

        actSituacao.setAdapter(new AutoCompleteListaAdapter(this, situacoes, true));
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((view, motionEvent) -> {
            canFocarEdit = false; ((AutoCompleteTextView) view).showDropDown(); return true;
        });

        actSituacao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        actSituacao.setOnItemClickListener((adapterView, view, i, l) -> {
            indexSituacao = i;
            configuraBotoesProdutos();

            if (viagem != null) {
                apresentarItens(null);
            }
        });

        f.setValorAutoComplete(0, actSituacao, situacoes);

        configuraBotoesProdutos();
    }

    /**
     * Stops any running timer first, so onResume never leaves two timers running. On each tick,
     * unless an alert is open or canFocarEdit is false, focus goes to the trip search when there
     * is no trip and to the product search otherwise, keeping the field ready for the next scan.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long l) {
                if(Global.getGlobal().hasAlertaAtivo()){
                    return;
                }

                if ((canFocarEdit) && viagem == null) {
                    pesquisaViagemFragment.requestFocus();
                } else if (canFocarEdit) {
                    pesquisaProdutoFragment.requestFocus();
                }
            }
        };
        countDownTimer.start();
    }

    private void stopTimer(){
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    /**
     * Stops the focus timer so its ticks do not run against a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
    public void exibeAlertaCancelamentoConferenciaProduto(Viagem2Item item) {
        f.exibeAlertaConfirmacao(
            this, "Deseja cancelar a contagem do produto selecionado?",
            () -> cancelaConferenciaProduto(item),
            null,
            "Sim",
            "Cancelar"
        );
    }

    /**
     * Sends the cancellation for one item. On success the list is reloaded and the product panel
     * reset. On failure the operator can retry with the same item or dismiss.
     */
    public void cancelaConferenciaProduto(Viagem2Item item) {
        new CancelaItemRetornoViagem2(
            this,
            item,
            new CancelaItemRetornoViagem2.OnResult() {

                @Override
                public void onSuccess() {
                    apresentarItens(f.getLastVisiblePosition(lvItens));

                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();

                    App.beepSucesso1();
                    f.exibeAlerta(PaginaRetornoViagem2.this, "Produtos cancelados com sucesso!");
                }

                @Override
                public void onFail(String msgErro, ArrayList<ErroValidacao> objValidacao) {
                    f.exibeAlertaConfirmacao(
                            PaginaRetornoViagem2.this,
                            "Falha ao cancelar contagem.",
                            () -> {
                                cancelaConferenciaProduto(item);
                            },
                            () -> {},
                            "Tentar novamente",
                            "Cancelar"
                    );
                }
            }
        );
    }

    /**
     * Closes the page directly. A return in progress stays stored and is restored by
     * carregarViagem next time.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Disables both searches, the three filters and the trip buttons while a request is running,
     * so that a new search or filter change cannot start on stale data. liberaPesquisa undoes
     * exactly these steps, and the request callbacks call it.
     */
    private void bloqueiaPesquisa() {
        this.pesquisaViagemFragment.setCanSearch(false);
        this.pesquisaProdutoFragment.setCanSearch(false);
        this.actFornecedores.setEnabled(false);
        this.actSecao.setEnabled(false);
        this.actSituacao.setEnabled(false);
        this.btnConfirmar.setEnabled(false);
        this.btnCancelar.setEnabled(false);
        this.btnMaisInfo.setEnabled(false);
        this.btnRetorno.setEnabled(false);
    }

    private void liberaPesquisa() {
        this.pesquisaViagemFragment.setCanSearch(true);
        this.pesquisaProdutoFragment.setCanSearch(true);
        this.actFornecedores.setEnabled(true);
        this.actSecao.setEnabled(true);
        this.actSituacao.setEnabled(true);
        this.btnConfirmar.setEnabled(true);
        this.btnCancelar.setEnabled(true);
        this.btnMaisInfo.setEnabled(true);
        this.btnRetorno.setEnabled(true);
    }

    /**
     * Tapping a row does not close the choice. The dialog is rebuilt with that row's id, date and
     * identifier, so the adapter can mark it. Confirm with nothing marked and items present shows
     * an alert and reopens the dialog. Confirm with a mark reads the item from the local table and
     * re-enters confereProduto with its id and date.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void exibeAlertaEscolhaItem(String tipoPesquisa, double qtd, String prod, int id_devolucao_itn, LocalDate vencimento, boolean vencIndeterminado, String identitificador, Viagem2 viagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione um item:");

        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());

        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            dialog.cancel();

            if (viagem.getItensPorProduto().size() != 0 && f.isNullOrEmpty(identitificador)) {
                f.exibeAlertaObrigatorio(this, "Selecione um item!", () -> exibeAlertaEscolhaItem(tipoPesquisa, qtd, prod, id_devolucao_itn, vencimento, vencIndeterminado, identitificador, viagem));
                App.beepSucesso1();
            } else if (!f.isNullOrEmpty(identitificador)) {
                Viagem2Item item = DBViagem2Itens.get(viagem.getCOD_VIAGEM(), id_devolucao_itn, vencimento, vencIndeterminado);
                // An item with no stored date makes the next stage ask for one. itemAtualizado
                // false forces the quantity refresh again before the amount is checked.
                boolean confVencimento = item.getDATA_VENCIMENTO() == null;

                confereProduto(tipoPesquisa, qtd, prod, item.getID_DEVOLUCAO_ITN(), item.getDATA_VENCIMENTO(), item.getDATA_VENCIMENTO() == null, confVencimento, false, false, false);
            }
        });

        builder.setAdapter(new ItemListAdapterRetornoViagem2ItensSelecao(this, viagem,  f.getValorAutoComplete(actSituacao, situacoes), identitificador), (dialog, which) -> {
            Viagem2Item item = viagem.getItensPorProduto().get(which);
            exibeAlertaEscolhaItem(tipoPesquisa, qtd, prod, item.getID_DEVOLUCAO_ITN(), item.getDATA_VENCIMENTO(), item.getDATA_VENCIMENTO() == null, item.getIdentificador(), viagem);
        });

        AlertDialog dialog = f.createDialog(builder);
        dialog.show();
    }

    /**
     * PENDENTES (index 0) gets one button set in produtoFragment and every other situation gets
     * the other.
     */
    private void configuraBotoesProdutos() {
        if(indexSituacao == 0){
            produtoFragment.configurarVisibilidadeBotoes(true, false, true, false, true, true);
        } else {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
        }
    }

    /**
     * Blocks confirmation while the local table lists any item of this trip with situation "P",
     * that is, still pending.
     */
    private boolean valida() {
        ArrayList<Viagem2Item> itens = DBViagem2Itens.list(viagem.getCOD_VIAGEM(), 0, "", "", null, false, "P", "", false);

        if (itens.size() > 0) {
            f.exibeAlertaObrigatorio(this, "Existem itens pendentes. Favor verificar");
            return false;
        }

        return true;
    }

    /**
     * When the company setting says automatic check-in considers expiry dates, the server-driven
     * variant takes over. Otherwise quantities are refreshed first and the method re-enters with
     * true. It then sends one conferred record for each item without a date that still has pending
     * quantity, using the full pending amount.
     */
    public void confereTodosProdutosAutomaticamente(boolean itemAtualizado) {
        if (Global.getGlobal().getEmpresa().retornoViagemLancamentoAutomaticoConsideraVencimento()) {
            confereTodosProdutosAutomaticamente2(null);
            return;
        }

        if (!itemAtualizado) {//Atualiza os valores de qtd_conferida de cada item
            srlItens.setRefreshing(true);
            bloqueiaPesquisa();

            new JsonRetornoViagem2QtdItens(
            PaginaRetornoViagem2.this,
            viagem.getCOD_VIAGEM(),
            new JsonRetornoViagem2QtdItens.OnResult() {

                @Override
                public void onSuccess() {
                    srlItens.setRefreshing(false);
                    liberaPesquisa();

                    confereTodosProdutosAutomaticamente(true);
                }

                @Override
                public void onFail(String msgErro) {
                    srlItens.setRefreshing(false);
                    liberaPesquisa();

                    f.exibeAlertaObrigatorio(PaginaRetornoViagem2.this, "Falha ao buscar informações dos produtos! Favor verificar conexão.");
                    App.beepErro();
                }

            });

            return;
        }

        ArrayList<Viagem2Item> itens = new ArrayList<>();

        //pressupoe que onSuccess foi chamado, então todos os itens de todos os produtos já foram atualizados
        viagem.carregarItens();
        // Items with an expiry date are skipped, and so are items with nothing pending. For
        // example, an undated item with 6 pending gives a record of 6 conferred, while a dated one
        // gives none.
        for (Viagem2Item i : viagem.getTodosItens()) {
            if (i.getDATA_VENCIMENTO() != null) {
                continue;
            }

            double qtdPendenteDevolucao = DBViagem2Devolucoes.qtdPendenteDevolucao(i.getID_DEVOLUCAO_ITN());

            if (qtdPendenteDevolucao <= 0) {
                continue;
            }

            Viagem2Item item = new Viagem2Item();
            item.setID_DEVOLUCAO_ITN(i.getID_DEVOLUCAO_ITN());
            item.setCOD_VIAGEM(viagem.getCOD_VIAGEM());
            item.setCOD_PROD(i.getCOD_PROD());
            item.setDATA_VENCIMENTO(null);
            item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            item.setQTDByTipo(qtdPendenteDevolucao, "C");
            itens.add(item);
        }

        new EnviarNovoItemRetornoViagem2(
                this,
                itens,
                new EnviarNovoItemRetornoViagem2.OnResult() {

                    @Override
                    public void onSuccess(int itens_sem_erro, int numero_itens) {
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        pesquisaProdutoFragment.requestFocus();
                        pesquisaProdutoFragment.getEdit().requestFocus();
                        App.beepSucesso1();
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }

                    @Override
                    public void onFail(int itens_sem_erro, int numero_itens, String msgErro, ErroValidacao erroValidacao) {
                        if (numero_itens > 1) {
                            if (itens_sem_erro > 0) {
                                f.exibeAlertaObrigatorio(
                                        PaginaRetornoViagem2.this,
                                        "Falha ao confirmar " + (numero_itens - itens_sem_erro) + " de " + numero_itens + " itens",
                                        () -> {
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();
                                            apresentarItens(f.getLastVisiblePosition(lvItens));
                                        });
                            } else {
                                f.exibeAlertaConfirmacao(
                                        PaginaRetornoViagem2.this,
                                        "Falha ao confirmar itens!",
                                        () -> {
                                            confereTodosProdutosAutomaticamente(false);
                                        },
                                        () -> {
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();
                                            apresentarItens(f.getLastVisiblePosition(lvItens));
                                        },
                                        "Tentar novamente",
                                        "Cancelar"
                                );
                            }
                        } else {
                            f.exibeAlertaConfirmacao(
                                    PaginaRetornoViagem2.this,
                                    "Falha ao confirmar item",
                                    () -> {
                                        confereTodosProdutosAutomaticamente(false);
                                    },
                                    () -> {
                                        pesquisaProdutoFragment.requestFocus();
                                        pesquisaProdutoFragment.getEdit().requestFocus();
                                        App.beepSucesso1();
                                        apresentarItens(f.getLastVisiblePosition(lvItens));
                                    },
                                    "Tentar novamente",
                                    "Cancelar"
                            );
                        }
                    }
                });
    }

    /**
     * Two phases: with null it fetches the pending expiry list from the server and re-enters with
     * it. Each JSON entry then becomes one conferred record carrying its item id, product,
     * quantity and date, or a null date when the text does not convert. A fetch retry passes the
     * same null, so it simply fetches again.
     */
    public void confereTodosProdutosAutomaticamente2(JsonArray jVencimentos) {
        if (jVencimentos == null) {
            new JsonRetornoViagemVencimentosPendentes(this, viagem.getCOD_VIAGEM(), new JsonRetornoViagemVencimentosPendentes.OnResult() {

                @Override
                public void onSuccess(JsonArray jArrPrudutosVencimentos) {
                    confereTodosProdutosAutomaticamente2(jArrPrudutosVencimentos);
                }

                @Override
                public void onFail(String msgErro, JsonArray jArrPrudutosVencimentos) {
                    f.exibeAlertaConfirmacao(PaginaRetornoViagem2.this, "Falha ao buscar informações!", () -> {
                        confereTodosProdutosAutomaticamente2(jVencimentos);
                    }, null, "Repetir", "Fechar");
                }

            });

            return;
        }


        // The lock is taken only once records are about to be sent, and both send callbacks
        // release it.
        srlItens.setRefreshing(true);
        bloqueiaPesquisa();

        ArrayList<Viagem2Item> itens = new ArrayList<>();

        for (int i = 0; i < jVencimentos.size(); i++) {
            JsonObject jItem = jVencimentos.get(i).getAsJsonObject();

            Viagem2Item item = new Viagem2Item();
            item.setID_DEVOLUCAO_ITN(jItem.get("ID_DEVOLUCAO_ITN").getAsInt());
            item.setCOD_VIAGEM(viagem.getCOD_VIAGEM());
            item.setCOD_PROD(jItem.get("COD_PROD").getAsString());
            Date dataVencimento = f.converterStringEmDate(jItem.get("DATA_VENCIMENTO").getAsString());
            item.setDATA_VENCIMENTO(dataVencimento != null ? new LocalDate(dataVencimento) : null);
            item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            item.setQTDByTipo(jItem.get("QTD").getAsDouble(), "C");
            itens.add(item);
        }

        new EnviarNovoItemRetornoViagem2(
                this,
                itens,
                new EnviarNovoItemRetornoViagem2.OnResult() {

                    @Override
                    public void onSuccess(int itens_sem_erro, int numero_itens) {
                        srlItens.setRefreshing(false);
                        liberaPesquisa();

                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        pesquisaProdutoFragment.requestFocus();
                        pesquisaProdutoFragment.getEdit().requestFocus();
                        App.beepSucesso1();

                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }

                    @Override
                    public void onFail(int itens_sem_erro, int numero_itens, String msgErro, ErroValidacao erroValidacao) {
                        srlItens.setRefreshing(false);
                        liberaPesquisa();

                        if (numero_itens > 1) {
                            if (itens_sem_erro > 0) {
                                f.exibeAlertaObrigatorio(
                                        PaginaRetornoViagem2.this,
                                        "Falha ao confirmar " + (numero_itens - itens_sem_erro) + " de " + numero_itens + " itens",
                                        () -> {
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();
                                            apresentarItens(f.getLastVisiblePosition(lvItens));
                                        });
                            } else {
                                f.exibeAlertaConfirmacao(
                                        PaginaRetornoViagem2.this,
                                        "Falha ao confirmar itens!",
                                        () -> {
                                            // Retry goes back through
                                            // confereTodosProdutosAutomaticamente. With the expiry
                                            // setting on, that routes here again and fetches a
                                            // fresh list.
                                            confereTodosProdutosAutomaticamente(false);
                                        },
                                        () -> {
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();
                                            apresentarItens(f.getLastVisiblePosition(lvItens));
                                        },
                                        "Tentar novamente",
                                        "Cancelar"
                                );
                            }
                        } else {
                            f.exibeAlertaConfirmacao(
                                    PaginaRetornoViagem2.this,
                                    "Falha ao confirmar item",
                                    () -> {
                                        confereTodosProdutosAutomaticamente(false);
                                    },
                                    () -> {
                                        pesquisaProdutoFragment.requestFocus();
                                        pesquisaProdutoFragment.getEdit().requestFocus();
                                        App.beepSucesso1();
                                        apresentarItens(f.getLastVisiblePosition(lvItens));
                                    },
                                    "Tentar novamente",
                                    "Cancelar"
                            );
                        }
                    }
                }
        );
    }

    /**
     * Locks the UI, sends the box count and runs onResult only on success. A failure offers to
     * resend the same count with the same continuation, and closing the alert drops it.
     */
    public void enviarNumeroCaixasViagem(String cod_viagem, int nr_caixas, Runnable onResult) {
        bloqueiaPesquisa();

        new EnviarNumeroCaixasViagem(
                PaginaRetornoViagem2.this,
                cod_viagem,
                nr_caixas,
                new EnviarNumeroCaixasViagem.OnResult() {

                    @Override
                    public void onSuccess() {
                        liberaPesquisa();
                        onResult.run();
                    }

                    @Override
                    public void onFail(String msgErro, String tipoErro) {
                        liberaPesquisa();

                        f.exibeAlertaConfirmacao(PaginaRetornoViagem2.this, "Falha ao enviar número de caixas!", () -> {
                            enviarNumeroCaixasViagem(cod_viagem, nr_caixas, onResult);
                        }, null, "Repetir", "Fechar");
                    }
                }
        );
    }

}

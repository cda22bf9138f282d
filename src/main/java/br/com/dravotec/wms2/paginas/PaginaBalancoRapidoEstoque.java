/*
 * Runs the quick stock count screen. With no count held in balancoRapidoCab it lists the user's
 * count headers and accepts a header id. Once one is active it shows that count's items with
 * section, supplier and reason filters, and accepts product codes. Scanner readings, typed
 * searches and product-panel actions all funnel into confereProduto, which gathers section,
 * expiry, quantity and reason one step at a time before sending the item to the server. Header
 * creation, loading, confirmation and cancellation are server calls, and the active header id is
 * also saved on the company record. bloqueiaPesquisa and liberaPesquisa gate input while
 * dropdowns, popups or item loads are open.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBSelecaoProdCab;
import br.com.dravotec.wms2.bd.DBSelecaoProdMotivo;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SelecaoProdCab;
import br.com.dravotec.wms2.beans.SelecaoProdItem;
import br.com.dravotec.wms2.beans.SelecaoProdMotivo;
import br.com.dravotec.wms2.comunicacao.JsonListaSelecaoProdCabs;
import br.com.dravotec.wms2.comunicacao.JsonListaSelecaoProdItens;
import br.com.dravotec.wms2.comunicacao.send.CancelaItemSelecaoProd;
import br.com.dravotec.wms2.comunicacao.send.CancelaSelecaoProdCab;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaItemSelecaoProd;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaSelecaoProdCab;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoSelecaoProdCab;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterContagemProdCabs;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterContagemProdItens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaList;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.paginas.fragments.ScannerFragment;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the BluetoothScanner singleton, which is bound to this activity in
 * onCreate and onResume, can deliver readings to onRead.
 */
public class PaginaBalancoRapidoEstoque extends AppCompatActivity implements IOnReadBarcode {
    /**
     * The fragments come from the layout in instanciarObjetos; the header search fragment takes
     * count ids and the product search fragment takes product codes, an optional quantity prefix
     * and section searches.
     */
    public ProdutoFragment produtoFragment;
    public PesquisaFragment pesquisaBalancoRapidoCabFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ScannerFragment scannerFragment;

    /**
     * These request codes are matched in onActivityResult, so each must stay distinct from the
     * others.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 50;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 51;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52;
    private final int REQUEST_CODE_PRODUTO_SECAO = 53;

    /**
     * Results for these two codes are prefixed and padded, then fed to the header search fragment
     * rather than the product one.
     */
    private final int REQUEST_CODE_CARGA_COD_BARRA = 60;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 61;
    private Button btnLancar;
    private Button btnCriar;
    private Button btnAtualizar;
    private Button btnFiltros;
    private ImageButton btnOpcoes;
    private Button btnConfirmar;
    private Button btnAtualizarProdutos;

    /**
     * atualizarLayout keeps exactly one of the header panel and the product panel expanded, based
     * on whether balancoRapidoCab is null.
     */
    private ExpandableLayout elBalancoRapidoCab;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;

    private SwipeRefreshLayout srlBalancoRapidoCab;
    private SwipeRefreshLayout srlProduto;

    private TextView tvDesc;

    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private AutoCompleteTextView actSituacao;
    private TextInputLayout tilSituacao;
    AutoCompleteListaAdapter adapterSituacao;

    /**
     * Rebuilt on every successful item load by apresentarSecoesFornecedores; entry 0 is "TODAS"
     * with an empty key.
     */
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private AutoCompleteTextView actSecao;
    private TextInputLayout tilSecao;
    AutoCompleteListaAdapter adapterSecao;

    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    private AutoCompleteTextView actFornecedores;
    private TextInputLayout tilFornecedores;
    AutoCompleteListaAdapter adapterFornecedores;

    private RecyclerView lvItens;
    private ScrollView scrollViewItens;
    private TableLayout tlButtonsProduto;
    private RelativeLayout rlItens;
    private RecyclerView lvBalancoRapidoCab;
    private TableLayout tlBalancoRapidoCab;
    /**
     * Header id picked by tapping a row in the header list. 0 means nothing is picked;
     * apresentarSelecaoProdCabs resets it so a stale pick cannot be launched after a refresh.
     */
    private int idSelecaoCab;

    /**
     * Null means no count is active. Layout, the options popup, the target of scanner readings and
     * the timer's focus choice all branch on this field.
     */
    private SelecaoProdCab balancoRapidoCab;
    /**
     * Set by the product fragment's load callback and handed to each new item adapter, so the
     * highlighted row survives reloads of the list.
     */
    private String identificadorItemSelecionado;

    private SGITimer countDownTimer;

    private ItemListAdapterContagemProdItens adapterItens;

    /**
     * Selected dropdown positions. They are kept outside the adapters so the selection can be
     * restored each time the dropdowns are rebuilt, and they are compared on click to decide
     * whether the list scroll resets.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;

    private boolean primeiroCarregamentoComboFornecedor = true;

    private String ignorarAereo = "S";
    private String ignorarFinalizados = "S";

    private int posItemSeparacao;

    /**
     * The layout must be set before instanciarObjetos looks up views. configuraFiltros and the two
     * event-wiring methods depend on the views and fragments found there, so they run after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_balanco_rapido);

        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // The scanner singleton is pointed at this activity before being initialised, so readings
        // reach onRead.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        carregarLegenda();
    }

    /**
     * Runs on every return to the front. It re-binds the shared scanner, restarts the focus timer
     * and reloads the active count or the header list, so data changed elsewhere is picked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        // startTimer stops any previous timer first, so repeated resumes do not leave several
        // timers running.
        startTimer();
        carregarBalancoRapido();
    }

    /**
     * Resolves all views and fragments once. Each is stored in a field that the rest of the class
     * reads without null checks, so this must run before any other setup.
     */
    public void instanciarObjetos() {
        srlBalancoRapidoCab = (SwipeRefreshLayout) findViewById(R.id.srl_balanco_rapido_lista_cab);
        srlProduto = (SwipeRefreshLayout) findViewById(R.id.srl_balanco_rapido_lista_produtos);

        elBalancoRapidoCab = (ExpandableLayout) findViewById(R.id.el_balanco_rapido_cab);
        elProduto = (ExpandableLayout) findViewById(R.id.el_balanco_rapido_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.rl_balanco_rapido_produto_filtros);

        btnLancar = (Button) findViewById(R.id.btn_balanco_rapido_cab_lancar);
        btnAtualizar = (Button) findViewById(R.id.btn_balanco_rapido_cab_atualizar);
        btnCriar = (Button) findViewById(R.id.btn_balanco_rapido_cab_criar);
        scrollViewItens = (ScrollView) findViewById(R.id.scv_balanco_rapido_lista_produtos);

        lvBalancoRapidoCab = (RecyclerView) findViewById(R.id.lv_balanco_rapido_cab);
        lvBalancoRapidoCab.setLayoutManager(new LinearLayoutManager(this));
        // Both lists get the same 10-unit spacing and a light divider, so item and header rows
        // look alike.
        lvBalancoRapidoCab.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvBalancoRapidoCab.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        tlBalancoRapidoCab = (TableLayout) findViewById(R.id.tl_balanco_rapido_consulta_cab);

        rlItens = (RelativeLayout) findViewById(R.id.rl_balanco_rapido_produtos);
        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_balanco_rapido_produto_buttons);

        pesquisaBalancoRapidoCabFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_balanco_rapido_pesquisa_cab);
        pesquisaBalancoRapidoCabFragment.setType(1);

        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_balanco_rapido_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_balanco_rapido_produto);

        btnOpcoes = (ImageButton) findViewById(R.id.btn_balanco_rapido_opcoes);
        btnFiltros = (Button) findViewById(R.id.btn_balanco_rapido_filtro);
        tvDesc = (TextView) findViewById(R.id.tv_balanco_rapido_desc);
        btnConfirmar = (Button) findViewById(R.id.btn_balanco_rapido_produto_confirmar);
        btnAtualizarProdutos = (Button) findViewById(R.id.btn_balanco_rapido_produto_atualizar);

        tilSecao = (TextInputLayout) findViewById(R.id.til_balanco_rapido_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_balanco_rapido_filtro_situacao);
        tilFornecedores = (TextInputLayout) findViewById(R.id.til_balanco_rapido_filtro_fornecedor);

        actSecao = (AutoCompleteTextView) findViewById(R.id.act_balanco_rapido_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_balanco_rapido_filtro_situacao);
        actFornecedores = (AutoCompleteTextView) findViewById(R.id.act_balanco_rapido_filtro_fornecedor);

        lvItens = (RecyclerView) findViewById(R.id.lv_balanco_rapido_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // A global setting can hide the product action button row; the popup options and scanner
        // input stay available either way.
        if (Global.getGlobal().esconderBotoesAcao())
            tlButtonsProduto.setVisibility(RelativeLayout.GONE);
        else
            tlButtonsProduto.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Wires the options popup and the buttons. Every action that touches the active count goes
     * through methods that re-check balancoRapidoCab.
     */
    public void eventoBotoes() {
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            // The popup is created on the first click and kept inside this listener, so later
            // clicks reuse the same window and view.
            private PopupWindow popupWindow;
            View popupView;
            @Override
            public void onClick(View v) {
                // Input is blocked on every click. The dismiss listener set below re-enables it,
                // whether the popup closes by a second click, an outside touch or one of its
                // options.
                bloqueiaPesquisa();

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_balanco_rapido_opcoes, null);

                    popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                // Re-set on each click; it is the only place where input blocked by the popup is
                // released.
                popupWindow.setOnDismissListener(() -> liberaPesquisa());

                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();

                } else {
                    popupWindow.showAsDropDown(btnOpcoes , 60,0);
                }

                // Views are looked up and listeners reassigned on each click, so visibility
                // reflects whether a count is active at the time the popup opens.
                TextView tvAtualizar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_rapido_atualizar);
                TextView tvConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_rapido_confirmar);
                TextView tvCancelar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_rapido_cancelar);
                TextView tvReconectarLeitor = (TextView) popupView.findViewById(R.id.tv_popup_balanco_rapido_reconectar_leitor);

                // Refresh, confirm and cancel all need an active count, so they are hidden when
                // there is none; reconnecting the reader stays visible in both cases.
                if (balancoRapidoCab == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);

                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                }

                tvAtualizar.setOnClickListener(o -> {
                    // Reloads the current header from the server with atualizacao set to true.
                    buscarBalancoRapidoCab(balancoRapidoCab.getID_SELECAO_PROD_CAB(), true);
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener(o -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(o -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                tvReconectarLeitor.setOnClickListener(o -> {
                    // Clears and saves the stored scanner before disconnecting, and resets
                    // iniciouConnectActivity before conectarLeitor, so the reconnect starts from
                    // an empty scanner setting.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();

                    popupWindow.dismiss();
                });
            }
        });

        btnFiltros.setOnClickListener(view -> elFiltros.toggle(true));

        btnConfirmar.setOnClickListener(view -> confirmarClick());

        btnAtualizar.setOnClickListener(view -> apresentarSelecaoProdCabs());

        // Reloads items while passing the last visible position as the scroll target, so the user
        // keeps their place in the list.
        btnAtualizarProdutos.setOnClickListener(view -> apresentarItens(f.getLastVisiblePosition(lvItens)));

        btnLancar.setOnClickListener(view -> {
            // Guards against launching before a row is tapped; ids below 1 are treated as no
            // selection.
            if (idSelecaoCab < 1) {
                f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Selecione um item.");
                return;
            }

            buscarBalancoRapidoCab(idSelecaoCab, false);
        });

        // An empty description and id 0 start criarClick at its first step, the description
        // prompt.
        btnCriar.setOnClickListener(view -> criarClick("", 0));
    }

    /**
     * Connects swipe refreshes and fragment callbacks to the loading and checking methods below.
     */
    public void eventoFragments() {
        srlBalancoRapidoCab.setOnRefreshListener(this::apresentarSelecaoProdCabs);

        srlProduto.setOnRefreshListener(() -> apresentarItens(f.getLastVisiblePosition(lvItens)));

        // A scanned lot label (CAR + id) opens that quick count.
        pesquisaBalancoRapidoCabFragment.setOnSearchCargaListener(codigo -> buscarBalancoRapidoCab(f.parseIntDef(codigo, 0), false));

        // A typed or scanned product code enters confereProduto with no section, expiry, limit or
        // reason, so each of those steps may prompt.
        pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, codBarras) -> confereProduto(quantidade, codBarras, "", null, false, false, null, 0));

        // Section search: selects the matching section in the filter and reloads the item list
        // from the top.
        pesquisaProdutoFragment.setOnSearchSecaoListener((codSecao) -> {
            AutoCompleteItem autoCompleteItem = null;

            // The loop has no break, so if two entries share a key the last one wins and
            // indexSecao points to it.
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codSecao)) {
                    autoCompleteItem = secoes.get(i);
                    indexSecao = i;
                }
            }

            // A code that matches no listed section, or arrives while no count is active, is
            // reported as an error.
            if (autoCompleteItem == null || balancoRapidoCab == null) {
                f.exibeAlertaObrigatorio(PaginaBalancoRapidoEstoque.this, "Nenhum produto da Seção encontrado!");
                App.beepErro();
                return;
            }

            f.setValorAutoComplete(indexSecao, actSecao, secoes);

            apresentarItens(null);
            App.beepSucesso1();
        });

        // Opens the numeric keypad for a quantity; the result comes back through onActivityResult
        // as REQUEST_CODE_PRODUTO_QTD and is written in front of the code.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle b = new Bundle();
            b.putString("LABEL", "Quantidade");
            b.putString("TIPO", "2");

            Intent intent = new Intent(this, PaginaTecladoNumerico.class);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        // Both entry ways for a product barcode, keypad or camera, return to onActivityResult,
        // where they are handled the same way.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle b = new Bundle();
                b.putString("LABEL", "Cód. Barras Produto");
                b.putString("TIPO", "2");

                Intent intent = new Intent(PaginaBalancoRapidoEstoque.this, PaginaTecladoNumerico.class);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaBalancoRapidoEstoque.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Quantity 0 makes confereProduto ask for one. A null expiry is passed as indeterminate,
        // so no date is asked for items confirmed from the product panel.
        produtoFragment.setOnConfirmSelecaoProdItem((codProd, codSecao, vencimento, idMotivoItem) -> {
            confereProduto(0, codProd, codSecao, vencimento, vencimento == null, false, null, idMotivoItem);
        });

        produtoFragment.setOnCancelSelecaoProdItem((codProd, codSecao, vencimento, idMotivoItem) -> cancelarProdutoClick(codProd, codSecao, vencimento, false, idMotivoItem));

        // Keeps the list highlight in step with the product shown in the product fragment; the
        // adapter may still be null before the first item load.
        produtoFragment.setOnLoadProduto((itemSeparacao, notificouConsumo, identificadorItemSelecionado) -> {
            PaginaBalancoRapidoEstoque.this.identificadorItemSelecionado = identificadorItemSelecionado;

            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(PaginaBalancoRapidoEstoque.this.identificadorItemSelecionado);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing when no count is active; otherwise confimarBalancoRapidoCab runs only after the
     * user agrees.
     */
    public void confirmarClick() {
        if (balancoRapidoCab == null)
            return;

        f.exibeAlertaConfirmacao(this, "Confirmar Balanço Rápido?", () -> confimarBalancoRapidoCab(), null);
    }

    /**
     * Same guard as confirmarClick, with an explicit "Sim, tenho certeza" choice before
     * cancelarBalancoRapidoCab runs.
     */
    public void cancelarClick() {
        if (balancoRapidoCab == null)
            return;

        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar o Balanço Rápido?",
                () -> cancelarBalancoRapidoCab(), null, "Sim, tenho certeza", "Não");
    }

    /**
     * Fetches one header by id, checks it is still open, stores it locally and as the company's
     * active count, then hands over to carregarBalancoRapido. Every failure offers a retry with
     * the same arguments.
     */
    public void buscarBalancoRapidoCab(final int idSelecaoCab, final boolean atualizacao) {
        // The product panel is cleared before the request, so details from a previous count are
        // not shown while the new one loads.
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        TJSONObject tjoParametros = new TJSONObject();
        tjoParametros.addPairs("ID_SELECAO_PROD_CAB", idSelecaoCab);

        new JsonListaSelecaoProdCabs(this, tjoParametros, new JsonListaSelecaoProdCabs.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdCab> list) {
                // An empty or null result is treated as not found and beeps.
                if (list == null || list.size() == 0) {
                    f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, "Balanço Rápido não encontrada. Verifique os dados e tente novamente!",
                            () -> buscarBalancoRapidoCab(idSelecaoCab, atualizacao), null,
                            "Tentar novamente", "Cancelar");
                    App.beepErro();
                    return;
                }

                // Only situation "1", the value criarClick gives new headers, is accepted. For
                // example, a header listed by apresentarSelecaoProdCabs in situation "2" is
                // rejected here as already processed.
                if (!f.in(list.get(0).getSITUACAO(), "1")) {
                    f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, "Balanço Rápido já processado. Nenhuma alteração poderá ser feita!",
                            () -> buscarBalancoRapidoCab(idSelecaoCab, atualizacao), null,
                            "Tentar novamente", "Cancelar");
                    App.beepErro();
                    return;
                }

                // Local save, active id and company save share one transaction. endTransaction in
                // finally runs even if a step throws, and setTransactionSuccessful is reached only
                // after all of them.
                BancoDeDados.beginTransaction();
                try {
                    DBSelecaoProdCab.gravar(list.get(0));
                    Global.getGlobal().getEmpresa().setBALANCO_RAPIDO_ATIVO(list.get(0).getID_SELECAO_PROD_CAB());
                    Global.getGlobal().getEmpresa().salvar();
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }
                // carregarBalancoRapido reads the header back from local storage only when
                // balancoRapidoCab is null.
                carregarBalancoRapido();
            }

            @Override
            public void onFail(String errorCode, ArrayList<SelecaoProdCab> list) {
                String msg = "Falha ao buscar Balanço Rápido. Verifique suas configurações e tente novamente!";
                // The server code "NAO_ECONTRADO" gets a not-found message; any other code gets
                // the generic settings message.
                if (errorCode.equals("NAO_ECONTRADO"))
                    msg = "Balanço Rápido não encontrado. Verifique os dados e tente novamente!";

                f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, msg,
                        () -> buscarBalancoRapidoCab(idSelecaoCab, atualizacao), null,
                        "Tentar novamente", "Cancelar");
                App.beepErro();
            }
        });
    }

    /**
     * Collapses one panel at once and posts the other's expand 400 ms later, so the two animations
     * do not run together.
     */
    public void atualizarLayout() {
        if (balancoRapidoCab == null) {
            elProduto.collapse();
            new Handler().postDelayed(() -> elBalancoRapidoCab.expand(true), 400);
        } else {
            elBalancoRapidoCab.collapse();
            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    public void carregarBalancoRapido() {
        //Carrega o Balanço Rápido que está ativo na empresa
        if (balancoRapidoCab == null && Global.getGlobal().getEmpresa().getBALANCO_RAPIDO_ATIVO() > 0)
            balancoRapidoCab = DBSelecaoProdCab.get(Global.getGlobal().getEmpresa().getBALANCO_RAPIDO_ATIVO());

        // An active count can only be continued at the same stock location and by the same user.
        // For example, a header from location 3 opened while logged in at location 5 shows a
        // mandatory alert that closes the screen. A location of 0 or an empty COD_FUNC skips that
        // check.
        if (balancoRapidoCab != null) {
            if (balancoRapidoCab.getID_LOCAL_ESTOQUE() > 0) {
                if (balancoRapidoCab.getID_LOCAL_ESTOQUE() != Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()) {
                    f.exibeAlertaObrigatorio(this, "Para continuar faça login no mesmo Local de Estoque que o Balanco Rápido foi cadastrado!",
                            () -> finish());
                    // Returning here skips atualizarLayout, so the panels are left as they are
                    // while the closing alert is shown.
                    return;
                }
            }

            if (!f.isNullOrEmpty(balancoRapidoCab.getCOD_FUNC())) {
                if (!balancoRapidoCab.getCOD_FUNC().equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    f.exibeAlertaObrigatorio(this, "Só o usuário que cadastrou o Balanço Rápido tem permissão para editá-lo !",
                            () -> finish());
                    return;
                }
            }

            // Header caption is the id and observation, e.g. "42 - BALANCO RAPIDO: LOJA A".
            tvDesc.setText(balancoRapidoCab.getID_SELECAO_PROD_CAB() + " - " + balancoRapidoCab.getOBS());
            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();

        } else {
            // With no active count, the header list is loaded instead.
            apresentarSelecaoProdCabs();
        }

        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section dropdowns from the codes returned with the items, then
     * restores the previous selections by index.
     */
    public void apresentarSecoesFornecedores(ArrayList<Fornecedor> fornecedoresArray, ArrayList<Secao> secoesArray, ArrayList<String> secoesFlags) {
        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("", "TODOS"));
        for (int i = 0; i < fornecedoresArray.size(); i++) {
            Fornecedor fornecedor = fornecedoresArray.get(i);
            String str = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN();
            AutoCompleteItem item = new AutoCompleteItem(fornecedor.getCOD_FORN(),str,fornecedor.getCor());
            // Suppliers for which canSeparar is false still appear, marked with the block icon.
            item.showBlockIcon = !fornecedor.canSeparar();
            fornecedores.add(item);
        }

        adapterFornecedores = new AutoCompleteListaAdapter(this,fornecedores, true);
        adapterFornecedores.setShowKey(false);
        adapterFornecedores.notifyDataSetInvalidated();
        actFornecedores.setAdapter(adapterFornecedores);
        adapterFornecedores.notifyDataSetChanged();

        // Removing the key listener makes the field pick-only: touching it opens the dropdown and
        // blocks input until the dropdown is dismissed.
        actFornecedores.setKeyListener(null);

        actFornecedores.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });

        actFornecedores.setOnDismissListener(() -> liberaPesquisa());

        // Picking a different supplier reloads with no scroll target, so the list starts at the
        // top; picking the same one reloads and keeps the current position.
        actFornecedores.setOnItemClickListener((parent, view, position, id) -> {
            boolean necessarioAtualizarProdutos = false;

            if (indexFornecedor != position) {
                indexFornecedor = position;
                necessarioAtualizarProdutos = true;
            }

            if (balancoRapidoCab != null) {
                Integer itemScroll = null;
                if (!necessarioAtualizarProdutos)
                    itemScroll = f.getLastVisiblePosition(lvItens);
                apresentarItens(itemScroll);

                pesquisaProdutoFragment.requestFocus();
            }
        });

        // Restores the previously chosen supplier by position in the rebuilt list.
        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        secoes.clear();
        secoes.add(new AutoCompleteItem("", "TODAS"));
        // Setting 0 lists real sections by code and description; any other value lists the raw
        // flags, which serve as both key and label.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao secao : secoesArray)
                secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), false));

        } else {
            for (String fla : secoesFlags)
                secoes.add(new AutoCompleteItem(fla, fla, false));
        }

        adapterSecao = new AutoCompleteListaAdapter(this,secoes,true);
        adapterSecao.setShowKey(false);
        adapterSecao.notifyDataSetInvalidated();
        actSecao.setAdapter(adapterSecao);
        adapterSecao.notifyDataSetChanged();

        actSecao.setKeyListener(null);

        actSecao.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });

        actSecao.setOnDismissListener(() -> liberaPesquisa());

        // Same rule as the supplier dropdown: a changed section resets the scroll, an unchanged
        // one keeps it.
        actSecao.setOnItemClickListener((parent, view, position, id) -> {
            boolean necessarioAtualizarProdutos = false;

            if (indexSecao != position) {
                indexSecao = position;
                necessarioAtualizarProdutos = true;
            }

            if (balancoRapidoCab != null) {
                Integer itemScroll = null;
                if (!necessarioAtualizarProdutos)
                    itemScroll = f.getLastVisiblePosition(lvItens);
                apresentarItens(itemScroll);

                pesquisaProdutoFragment.requestFocus();
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Reloads the active count's items from the server, rebuilds the filters, applies them and
     * installs a fresh adapter. balancoRapidoCab must be non-null, since its id is read before the
     * request. Search stays blocked until either callback releases it.
     */
    public void apresentarItens(final Integer scrollToItem) {
        Log.d("APRESENTABALANCORAPIDO", "1: " + System.currentTimeMillis());

        srlProduto.setRefreshing(true);
        bloqueiaPesquisa();

        new JsonListaSelecaoProdItens(this, balancoRapidoCab.getID_SELECAO_PROD_CAB(),
                "", new JsonListaSelecaoProdItens.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> codigosFornecedores, ArrayList<String> codigosSecoes, ArrayList<String> flags) {
                // The dropdowns are rebuilt first, so the filter values read on the next lines
                // come from the restored selections.
                apresentarSecoesFornecedores(DBFornecedor.getFornecedoresCodigo(codigosFornecedores), DBSecao.getSecoesCodigo(codigosSecoes), flags);

                // The header keeps the full list and applies the supplier, section and situation
                // values; the adapter is given only getItensFiltrados.
                balancoRapidoCab.setItens(itens, f.getValorAutoComplete(actFornecedores, fornecedores),
                        f.getValorAutoComplete(actSecao, secoes),
                        f.getValorAutoComplete(actSituacao, situacoes));

                View.OnClickListener onClickListener = (v) -> {
                    // Row taps are ignored when the configuration has CONFERENCIA_CARGA_GUIADA "s"
                    // and TIPO_USO "leitor".
                    if(Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {
                        return;
                    }

                    // The row's hidden text views carry the aerial stock id and product code. The
                    // first item with that id is loaded into the product panel, and an id of 0
                    // loads nothing.
                    int idEstoqueAereo = Integer.parseInt(((TextView) v.findViewById(R.id.tv_item_list_selecao_prod_itn_id_estoque_aereo)).getText().toString());
                    String codProd = ((TextView) v.findViewById(R.id.tv_item_list_selecao_prod_itn_cod_prod)).getText().toString();

                    if (idEstoqueAereo > 0 && codProd != null) {
                        for (SelecaoProdItem item : balancoRapidoCab.getItens()) {
                            if (item.getID_ESTOQUE_AEREO() != idEstoqueAereo)
                                continue;

                            produtoFragment.carregarProdutoSelecaoProdLote(item, false);
                            break;
                        }
                    }
                };

                adapterItens = new ItemListAdapterContagemProdItens(
                        PaginaBalancoRapidoEstoque.this,
                        balancoRapidoCab.getItensFiltrados(),
                        f.getValorAutoComplete(actSituacao, situacoes),
                        SelecaoProdCab.TP_BALANCO_RAPIDO,
                        onClickListener);

                // Carries the highlighted row over into the new adapter.
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // Scrolls only to a position inside the new list. For example, with 12 rows a
                // target of 11 scrolls and a target of 12 is skipped.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount())
                    lvItens.smoothScrollToPosition(scrollToItem);

                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }

            @Override
            public void onFail(String errorCode) {
                // On failure the list is emptied with no click handler, so stale rows cannot be
                // tapped.
                adapterItens = new ItemListAdapterContagemProdItens(PaginaBalancoRapidoEstoque.this, new ArrayList<SelecaoProdItem>(), f.getValorAutoComplete(actSituacao, situacoes), SelecaoProdCab.TP_BALANCO_RAPIDO, null);

                lvItens.setAdapter(adapterItens);

                f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Falha ao atualizar itens!");
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Lists headers of type TP_BALANCO_RAPIDO in situations "1" and "2" for the logged-in user,
     * stock location and company.
     */
    public void apresentarSelecaoProdCabs() {
        srlBalancoRapidoCab.setRefreshing(true);
        idSelecaoCab = 0;

        TJSONObject tjoParameters = new TJSONObject();
        tjoParameters.addPairs("TIPO", SelecaoProdCab.TP_BALANCO_RAPIDO);
        tjoParameters.addPairs("SITUACOES", "1,2");
        tjoParameters.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
        tjoParameters.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
        tjoParameters.addPairs("COD_EMP", Global.getGlobal().getEmpresa().getCOD_EMP());

        new JsonListaSelecaoProdCabs(this, tjoParameters, new JsonListaSelecaoProdCabs.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdCab> list) {
                // Tapping a row only records its id from a hidden text view; btnLancar does the
                // loading.
                lvBalancoRapidoCab.setAdapter(new ItemListAdapterContagemProdCabs(PaginaBalancoRapidoEstoque.this, list,
                        (v) -> idSelecaoCab = Integer.parseInt(((TextView) v.findViewById(R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab)).getText().toString())));

                srlBalancoRapidoCab.setRefreshing(false);
            }

            @Override
            public void onFail(String errorCode, ArrayList<SelecaoProdCab> list) {
                // Code "INTERNET" gets a connection message; any other code gets a generic one,
                // and the list is emptied.
                if (errorCode.equals("INTERNET"))
                    f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Verifique sua conexão com a internet!");
                else
                    f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Falha ao buscar lotes!");

                lvBalancoRapidoCab.setAdapter(new ItemListAdapterContagemProdCabs(PaginaBalancoRapidoEstoque.this, new ArrayList<SelecaoProdCab>(), null));

                srlBalancoRapidoCab.setRefreshing(false);
            }
        });
    }

    /**
     * Works as a re-entrant chain. Each missing piece is either filled in or asked for, and the
     * method then calls itself again with that value and returns. Order: code, product, section,
     * expiry, server refresh of the product's rows, limit, EAN/DUN14 check, quantity, reason,
     * send. For example, a 13-digit scan with no section, expiry ignored by the company and one
     * reason runs code → barcode lookup → product section → indeterminate → refresh → limit 999999
     * → quantity prompt → single reason → send.
     */
    public void confereProduto(final double quantidade, final String codigo, final String codSec, final LocalDate vencimento, final boolean vencIndeterminado, final boolean itemAtualizado, final Integer limiteSeparar, final int idMotivoItem) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        Produto produto;

        // Codes longer than 5 characters are looked up as barcodes. Up to 5 characters is a
        // product code, passed through f.lPad with width 5 and "0" first, so "123" takes the code
        // path and "123456" the barcode path.
        if (codigo.length() > 5)
            produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        else
            produto = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);

        if (produto == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        // With no section given, the product's own section is used.
        if (f.isNullOrEmpty(codSec)) {
            confereProduto(quantidade, codigo, produto.getSecao().getCOD_SEC(), vencimento, vencIndeterminado, itemAtualizado, limiteSeparar, idMotivoItem);
            return;
        }

        // Expiry step. If the company does not consider expiry, the chain continues as
        // indeterminate. Otherwise a date prompt opens that rejects past dates, and a null answer
        // continues as indeterminate.
        if (vencimento == null && !vencIndeterminado) {
            if (!Global.getGlobal().getEmpresa().balancoRapidoConsideraVencimento()) {
                confereProduto(quantidade, codigo, codSec, null, true, itemAtualizado, limiteSeparar, idMotivoItem);
                return;
            }

            (new AlertaData(this, "Informe a data de vencimento:"))
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate date) {
                            confereProduto(quantidade, codigo, codSec, date, date == null, itemAtualizado, limiteSeparar, idMotivoItem);
                        }
                    })
                    .setAceitaDataRetroativa(false)
                    .show();

            return;
        }

        // Before anything is sent, the product's rows are fetched and their quantities copied into
        // the list, then the chain continues with itemAtualizado true. On failure the chain stops
        // after the alert.
        if (!itemAtualizado) {
            new JsonListaSelecaoProdItens(this, balancoRapidoCab.getID_SELECAO_PROD_CAB(), produto.getCOD(), new JsonListaSelecaoProdItens.OnResult() {
                @Override
                public void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> flags) {
                    for (SelecaoProdItem item : itens)
                        recalculaItemListView(item);

                    confereProduto(quantidade, codigo, codSec, vencimento, vencIndeterminado, true, limiteSeparar, idMotivoItem);
                }

                @Override
                public void onFail(String errorCode) {
                    f.exibeAlertaObrigatorio(PaginaBalancoRapidoEstoque.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        // With no limit, 999999 is used; it becomes the maximum of the quantity dialog.
        if (limiteSeparar == null) {
            confereProduto(quantidade, codigo, codSec, vencimento, vencIndeterminado, itemAtualizado, 999999, idMotivoItem);
            return;
        }

        // When EAN13 and DUN14 are told apart, a code that counts as both for a product with a
        // conversion factor above 1 is rejected as a duplicate, since its meaning would be
        // unclear.
        if (Global.getGlobal().getConfiguracao().diffEan13Dun14()) {
            if (produto.isEAN(codigo) && produto.isDUN14(codigo) && produto.getQTD_CONV() > 1) {
                f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
                App.beepErro();
                return;
            }
        }

        // Quantity 0 opens a prompt preset to 1.0 and capped at the limit. The unit type is
        // "CAIXA" when the code is the product's DUN14.
        if (quantidade == 0) {
            (new AlertaQtdProduto(this, "Quantidade:"))
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtd) {
                            confereProduto(qtd, codigo, codSec, vencimento, vencIndeterminado, itemAtualizado, limiteSeparar, idMotivoItem);
                        }
                    })
                    .setValorInput(1.0)
                    .setValorMaximo(limiteSeparar.intValue())
                    .setQtdConv(produto.getQTD_CONV())
                    .setUnidade(produto.getUNIDADE())
                    .setUnidConv(produto.getUNID_CONV())
                    .setProduto(produto)
                    .setTipo(produto.isDUN14(codigo) ? "CAIXA" : "UNIDADE")
                    .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && produto.isCodigoBarra(codigo))
                    .setCodigoBipado(codigo)
                    .show();
            return;
        }

        // Reason step for the header's type. With exactly one reason it is picked automatically;
        // otherwise the user chooses from a list.
        if (idMotivoItem == 0) {
            ArrayList<AutoCompleteItem> motivos = new ArrayList<>();

            for (SelecaoProdMotivo motivo : DBSelecaoProdMotivo.list(balancoRapidoCab.getTIPO(), 0))
                motivos.add(new AutoCompleteItem(motivo.getID() + "", motivo.getDESCRICAO()));

            if (motivos.size() == 1) {
                confereProduto(quantidade, codigo, codSec, vencimento, vencIndeterminado, itemAtualizado, limiteSeparar, Integer.parseInt(motivos.get(0).key));
                return;
            }

            (new AlertaList(this))
                    .setTitulo("Selecione o tipo:")
                    .setItens(motivos)
                    .setOnConfirm((item) -> confereProduto(quantidade, codigo, codSec, vencimento, vencIndeterminado, itemAtualizado, limiteSeparar, Integer.parseInt(item.key)))
                    .show();
            return;
        }

        // All pieces are known: the item is built, shown in the product panel, then sent.
        SelecaoProdItem item = new SelecaoProdItem();
        item.setCOD_PROD(produto.getCOD());
        item.setCOD_SEC(codSec);
        item.setDATA_VENCIMENTO(vencimento);
        item.setQTD(quantidade);
        item.setID_SELECAO_PROD_CAB(balancoRapidoCab.getID_SELECAO_PROD_CAB());
        item.setID_SELECAO_PROD_MOTIVO(idMotivoItem);
        produtoFragment.carregarProdutoSelecaoProdLote(item, false);

        // On success the panel is cleared, focus returns to the search field and the list reloads
        // at the same position.
        new ConfirmaItemSelecaoProd(this, item, new ConfirmaItemSelecaoProd.OnResult() {
            @Override
            public void onSuccess() {
                srlProduto.setRefreshing(false);

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();
                App.beepSucesso1();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String errorCode, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                // Validation errors are listed in a dialog; other failures get a retry prompt.
                // Either retry reuses every gathered value, so no earlier prompt repeats.
                if (errosValidacao != null && errosValidacao.size() > 0) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaginaBalancoRapidoEstoque.this);

                    builder.setTitle("Falha ao confirmar item.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        confereProduto(quantidade, codigo, codSec, vencimento, vencIndeterminado, itemAtualizado, limiteSeparar, idMotivoItem);
                    });

                    ListAdapter adapter = new ItemListAdapterErrosValidacao(PaginaBalancoRapidoEstoque.this, errosValidacao);
                    builder.setAdapter(adapter, (dialog, which) -> {
                    });

                    AlertDialog alertDialog = f.createDialog(builder);
                    alertDialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, "Falha ao confirmar item.",
                            () -> confereProduto(quantidade, codigo, codSec, vencimento, vencIndeterminado, itemAtualizado, limiteSeparar, idMotivoItem), null,
                            "Tentar novamente", "Cancelar");
                }
            }
        });
    }

    /**
     * Sends the whole count for confirmation. On success the count is dropped from memory and from
     * the company record, and the screen returns to the header list.
     */
    public void confimarBalancoRapidoCab() {
        if (balancoRapidoCab == null)
            return;

        new ConfirmaSelecaoProdCab(this, balancoRapidoCab, new ConfirmaSelecaoProdCab.OnResult() {
            @Override
            public void onSuccess() {
                balancoRapidoCab = null;
                idSelecaoCab = 0;

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                produtoFragment.showSimplificado();

                // Clearing the saved id keeps carregarBalancoRapido from reloading this count on
                // the next resume.
                Global.getGlobal().getEmpresa().setBALANCO_RAPIDO_ATIVO(0);
                Global.getGlobal().getEmpresa().salvar();

                atualizarLayout();
                apresentarSelecaoProdCabs();

                f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Balanço Rápido confirmado com sucesso!");
                App.beepSucesso1();
            }

            @Override
            public void onFail(String errorCode, String message, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                // As with items, validation errors go to a list dialog whose retry calls this
                // method again; cancelling or tapping a row re-enables input.
                if (errosValidacao != null && errosValidacao.size() > 0) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaginaBalancoRapidoEstoque.this);

                    builder.setTitle("Falha ao confirmar Balanço Rápido.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                        liberaPesquisa();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        confimarBalancoRapidoCab();
                    });

                    ListAdapter adapter = new ItemListAdapterErrosValidacao(PaginaBalancoRapidoEstoque.this, errosValidacao);
                    builder.setAdapter(adapter, (dialog, which) -> liberaPesquisa());

                    AlertDialog alertDialog = f.createDialog(builder);
                    alertDialog.show();

                } else {
                    // A server message is shown when present; otherwise a fixed text is used.
                    if (f.isNullOrEmpty(message))
                        message = "Falha ao confirmar Balanço Rápido.";

                    f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, message,
                            () -> confimarBalancoRapidoCab(), null,
                            "Tentar novamente", "Cancelar");
                }
            }
        });
    }

    /**
     * Only RESULT_OK results are applied, while every result is passed on to the scanner at the
     * end. The search field uses "quantity*code", so a new quantity replaces the part before '*'
     * and a new code replaces the part after it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String qtdAlterado = data.getExtras().getString("resultado");

                if (qtdAlterado != null && qtdAlterado.length() > 0) {
                    String valor = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if(valor.contains("*")) {
                        // The limit of 2 splits only at the first '*'. For example, "3*789" with a
                        // new quantity of 5 becomes "5*789", and "789" alone becomes "5*789".
                        String [] parteValor = valor.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(qtdAlterado+"*"+parteValor[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtdAlterado+"*"+valor);
                    }
                }
            }

            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String codProduto = data.getExtras().getString("resultado");

                if (codProduto != null && codProduto.length() > 0) {
                    String valor = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if(valor.contains("*")) {
                        // A new code keeps any quantity prefix. For example, "3*111" with scanned
                        // "789" becomes "3*789", and the search runs immediately.
                        String [] parteValor = valor.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(parteValor[0]+"*"+codProduto);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(codProduto + "");
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }

            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                String codigo = data.getExtras().getString("resultado");

                if (codigo != null && codigo.length() > 0) {
                    if (codigo != "") {
                        // Lot results are written to the header search as "CAR" followed by f.lPad
                        // to width 5, then searched.
                        codigo = "CAR" + f.lPad(codigo, 5, "0");
                        pesquisaBalancoRapidoCabFragment.getEdit().setText(codigo);
                        pesquisaBalancoRapidoCabFragment.pesquisar();

                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }

            // Section choice: both extras must be present, and the chain then starts with that
            // section and no quantity, expiry or reason.
            if (requestCode == REQUEST_CODE_PRODUTO_SECAO) {
                String result = data.getStringExtra("result");
                String codigoEnviado = data.getStringExtra("codigo_enviado");
                if (!f.isNullOrEmpty(result) && !f.isNullOrEmpty(codigoEnviado))
                    confereProduto(0, codigoEnviado, result, null, false, false, null, 0);
            }
        }

        // Runs for every request and result code, including cancelled ones, so the scanner sees
        // its own results as well.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Scanner input is dropped while an alert is active or while search is blocked. Otherwise it
     * goes to the product search when a count is active and to the header search when none is.
     */
    @Override
    public void onRead(String leitura) {
        if (Global.getGlobal().hasAlertaAtivo())
            return;

        if (balancoRapidoCab != null) {
            if (pesquisaProdutoFragment.canSearch()) {
                // The reading is appended, not set, so a quantity prefix typed beforehand such as
                // "3*" is kept and "3*789" is searched.
                pesquisaProdutoFragment.getEdit().getText().append(leitura);
                pesquisaProdutoFragment.pesquisar();
            }

        } else {
            if (pesquisaBalancoRapidoCabFragment.canSearch()) {
                pesquisaBalancoRapidoCabFragment.getEdit().getText().append(leitura);
                pesquisaBalancoRapidoCabFragment.pesquisar();
            }
        }
    }

    /**
     * Cancels the count on the server. On success the active id is cleared, local headers are
     * removed through DBSelecaoProdCab.deletar(), and the header list is shown again.
     * balancoRapidoCab is not null-checked here; cancelarClick checks it before the first call.
     */
    public void cancelarBalancoRapidoCab() {
        new CancelaSelecaoProdCab(this, balancoRapidoCab, new CancelaSelecaoProdCab.OnResult() {
            @Override
            public void onSuccess() {
                Global.getGlobal().getEmpresa().setBALANCO_RAPIDO_ATIVO(0);
                Global.getGlobal().getEmpresa().salvar();

                DBSelecaoProdCab.deletar();
                balancoRapidoCab = null;
                idSelecaoCab = 0;

                atualizarLayout();
                apresentarSelecaoProdCabs();
            }

            @Override
            public void onFail(String errorCode, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaginaBalancoRapidoEstoque.this);

                    builder.setTitle("Falha ao cancelar Balanço Rápido.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                        liberaPesquisa();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        cancelarBalancoRapidoCab();
                    });

                    ListAdapter adapter = new ItemListAdapterErrosValidacao(PaginaBalancoRapidoEstoque.this, errosValidacao);
                    builder.setAdapter(adapter, (dialog, which) -> liberaPesquisa());

                    AlertDialog alertDialog = f.createDialog(builder);
                    alertDialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, "Falha ao cancelar Balanço Rápido.",
                            () -> cancelarBalancoRapidoCab(), null,
                            "Tentar novamente", "Cancelar");
                }
            }
        });
    }

    /**
     * Shows either the section or the supplier filter according to TIPO_FILTRO_PRODUTO, and builds
     * the situation filter from the reasons for TP_BALANCO_RAPIDO.
     */
    public void configuraFiltros() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);

        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.clear();
        situacoes.add(new AutoCompleteItem("", "TODOS"));
        for (SelecaoProdMotivo motivo : DBSelecaoProdMotivo.list(SelecaoProdCab.TP_BALANCO_RAPIDO, 0))
            situacoes.add(new AutoCompleteItem(motivo.getID() + "", motivo.getDESCRICAO()));

        adapterSituacao = new AutoCompleteListaAdapter(this, situacoes, true);
        adapterSituacao.setShowKey(false);
        actSituacao.setAdapter(adapterSituacao);

        actSituacao.setKeyListener(null);

        actSituacao.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });

        actSituacao.setOnDismissListener(() -> liberaPesquisa());

        // Changing situation also resets the product panel buttons and clears the panel, besides
        // reloading the list.
        actSituacao.setOnItemClickListener((parent, view, position, id) -> {
            boolean necessarioAtualizarProdutos = false;

            if (indexSituacao != position) {
                indexSituacao = position;
                necessarioAtualizarProdutos = true;
            }

            if (balancoRapidoCab != null) {
                Integer itemScroll = null;

                if (!necessarioAtualizarProdutos)
                    itemScroll = f.getLastVisiblePosition(lvItens);

                apresentarItens(itemScroll);
                configuraBotoesProdutos();
                produtoFragment.limpaDadosAnteriores();
                pesquisaProdutoFragment.requestFocus();
            }
        });

        // Sets the situation selection from the stored index before any item load reads it.
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);

        configuraBotoesProdutos();
    }

    /**
     * Builds an SGITimer with 10000 and, on each tick, pulls focus back to a search field unless
     * an alert is active. The header search is chosen when no count is active; otherwise the
     * product search is.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (Global.getGlobal().hasAlertaAtivo())
                    return;

                if (pesquisaBalancoRapidoCabFragment.canSearch() && balancoRapidoCab == null) {
                    pesquisaBalancoRapidoCabFragment.requestFocus();
                    return;
                }

                if (pesquisaProdutoFragment.canSearch())
                    pesquisaProdutoFragment.requestFocus();
            }
        };
        countDownTimer.start();
    }

    /**
     * Safe to call before any timer exists.
     */
    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.stop();
    }

    /**
     * Stops the timer so ticks do not reach fragments after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen, with no confirmation, even while a count is active.
        PaginaBalancoRapidoEstoque.this.finish();
    }

    //region Configura Leitura View
    private void bloqueiaPesquisa() {
        // Blocks both search fragments, the three filter dropdowns and the confirm button. Calls
        // are not counted, so one liberaPesquisa re-enables input after any number of blocks.
        pesquisaBalancoRapidoCabFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);
        actFornecedores.setEnabled(false);
        actSecao.setEnabled(false);
        actSituacao.setEnabled(false);
        btnConfirmar.setEnabled(false);
    }

    private void liberaPesquisa() {
        // Exact reverse of bloqueiaPesquisa; every path that blocks input needs to reach this, or
        // scanner readings stay ignored.
        pesquisaBalancoRapidoCabFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);
        actFornecedores.setEnabled(true);
        actSecao.setEnabled(true);
        actSituacao.setEnabled(true);
        btnConfirmar.setEnabled(true);
    }
    //endregion

    private void configuraBotoesProdutos() {
        // Applies a fixed set of six visibility flags to the product panel, both at setup and on
        // every situation change.
        produtoFragment.configurarVisibilidadeBotoes(true, true, false, false, false, false);
    }

    /**
     * Cancels one item on the server. It does nothing if no count is active or if no local item
     * matches code, section, expiry and reason together.
     */
    private void cancelarProdutoClick(String codProd, String codSecao, LocalDate vencimento, boolean necessarioAtualizarProdutos, int idMotivoItem) {
        if (balancoRapidoCab == null)
            return;

        SelecaoProdItem selecaoProdItem = balancoRapidoCab.buscaItem(codProd, codSecao, vencimento, idMotivoItem);
        if (selecaoProdItem == null)
            return;

        new CancelaItemSelecaoProd(this, selecaoProdItem, new CancelaItemSelecaoProd.OnResult() {
            @Override
            public void onSuccess() {
                // On success the list reloads at the same position and the panel is cleared before
                // the confirmation alert.
                apresentarItens(f.getLastVisiblePosition(lvItens));

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                App.beepSucesso1();
                f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Item cancelado com sucesso!");
                liberaPesquisa();
            }

            @Override
            public void onFail(String errorCode, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaginaBalancoRapidoEstoque.this);

                    builder.setTitle("Falha ao cancelar item.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                        liberaPesquisa();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        cancelarProdutoClick(codProd, codSecao, vencimento, necessarioAtualizarProdutos, idMotivoItem);
                    });

                    ListAdapter adapter = new ItemListAdapterErrosValidacao(PaginaBalancoRapidoEstoque.this, errosValidacao);
                    builder.setAdapter(adapter, (dialog, which) -> liberaPesquisa());

                    AlertDialog alertDialog = f.createDialog(builder);
                    alertDialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, "Falha ao cancelar item.",
                            () -> cancelarProdutoClick(codProd, codSecao, vencimento,
                                    necessarioAtualizarProdutos, idMotivoItem), null,
                            "Tentar novamente", "Cancelar");
                }
            }
        });
    }

    /**
     * Copies the server quantity into the first local row with the same aerial stock id and
     * refreshes the adapter. Rows with no match are ignored, and the adapter is only notified when
     * a row was updated.
     */
    private void recalculaItemListView(SelecaoProdItem selecaoProdItemFromWS) {
        for (SelecaoProdItem oldItem : balancoRapidoCab.getItens()) {
            if (oldItem.getID_ESTOQUE_AEREO() == selecaoProdItemFromWS.getID_ESTOQUE_AEREO()) {
                oldItem.setQTD(selecaoProdItemFromWS.getQTD());
                adapterItens.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Two-step re-entrant create. An empty description opens an input prompt whose uppercased
     * answer re-enters the method. Id 0 creates the header on the server and re-enters with the
     * returned id. A non-zero id loads it. For example, "loja a" becomes OBS "BALANCO RAPIDO: LOJA
     * A"; if the server returns 42, buscarBalancoRapidoCab(42, false) runs.
     */
    private void criarClick(final String obs, final int idSelecaoCab) {
        if (f.isNullOrEmpty(obs)) {
            f.exibeAlertaInput(PaginaBalancoRapidoEstoque.this, "Digite uma descrição para o Balanço Rápido:",
                    new SGIRunnable<String>() {
                        @Override
                        public void run(String param) {
                            // An empty answer shows an alert and asks again from the start.
                            if (f.isNullOrEmpty(param)) {
                                f.exibeAlerta(PaginaBalancoRapidoEstoque.this, "Descrição inválida!");
                                criarClick("", 0);
                                return;
                            }

                            criarClick(param.toUpperCase(), idSelecaoCab);
                        }
                    },
                    null, "Confirmar", "Cancelar");
            return;
        }

        if (idSelecaoCab == 0) {
            // New headers start in situation "1", the only one buscarBalancoRapidoCab accepts, and
            // are bound to the current user, stock location and company.
            SelecaoProdCab cab = new SelecaoProdCab();
            cab.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            cab.setTIPO(SelecaoProdCab.TP_BALANCO_RAPIDO);
            cab.setSITUACAO("1");
            cab.setID_LOCAL_ESTOQUE(Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            cab.setCOD_EMP(Global.getGlobal().getEmpresa().getCOD_EMP());
            cab.setOBS("BALANCO RAPIDO: " + obs);

            new EnviarNovoSelecaoProdCab(this, cab, new EnviarNovoSelecaoProdCab.OnResult() {
                @Override
                public void onSuccess(int idSelecaoProdCab) {
                    criarClick(obs, idSelecaoProdCab);
                }

                @Override
                public void onFail(String errorCode, ErroValidacao errorValidacao) {
                    srlProduto.setRefreshing(false);
                    App.beepErro();

                    if (errorValidacao != null) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaginaBalancoRapidoEstoque.this);

                        builder.setTitle("Falha ao cadastrar Balanço Rápido.");
                        builder.setNegativeButton("Cancelar", (dialog, which) -> {
                            dialog.cancel();
                            liberaPesquisa();
                        });
                        builder.setPositiveButton("Repetir", (dialog, which) -> {
                            dialog.cancel();
                            criarClick(obs, idSelecaoCab);
                        });

                        // The item-list error dialog takes a list, so the single returned error is
                        // wrapped in one.
                        ArrayList<ErroValidacao> erroValidacao = new ArrayList<>();
                        erroValidacao.add(errorValidacao);

                        ListAdapter adapter = new ItemListAdapterErrosValidacao(PaginaBalancoRapidoEstoque.this, erroValidacao);
                        builder.setAdapter(adapter, (dialog, which) -> liberaPesquisa());

                        AlertDialog alertDialog = f.createDialog(builder);
                        alertDialog.show();

                    } else {
                        f.exibeAlertaConfirmacao(PaginaBalancoRapidoEstoque.this, "Falha ao cadastrar Balanço Rápido.",
                                () -> criarClick(obs, idSelecaoCab), null,
                                "Tentar novamente", "Cancelar");
                    }
                }
            });
            return;
        }

        buscarBalancoRapidoCab(idSelecaoCab, false);
    }

    /**
     * Hides all five legend rows.
     */
    private void carregarLegenda() {
        LinearLayout rlLegenda = findViewById(R.id.ll_balanco_rapido_legenda);

        LinearLayout rlLegenda1 = findViewById(R.id.ll_balanco_rapido_legenda_1);
        LinearLayout rlLegenda2 = findViewById(R.id.ll_balanco_rapido_legenda_2);
        LinearLayout rlLegenda3 = findViewById(R.id.ll_balanco_rapido_legenda_3);
        LinearLayout rlLegenda4 = findViewById(R.id.ll_balanco_rapido_legenda_4);
        LinearLayout rlLegenda5 = findViewById(R.id.ll_balanco_rapido_legenda_5);

        rlLegenda1.setVisibility(View.GONE);
        rlLegenda2.setVisibility(View.GONE);
        rlLegenda3.setVisibility(View.GONE);
        rlLegenda4.setVisibility(View.GONE);
        rlLegenda5.setVisibility(View.GONE);
    }
}

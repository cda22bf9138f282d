/*
 * Runs the stock-entry lot screen: it lists lots of type SelecaoProdCab.TP_LOTE_ENTRADA from the
 * server, opens one, and then records scanned products against it until the whole lot is confirmed
 * or cancelled. The field loteEntradaCab holds the shared state; while it is null the lot list
 * panel and the lot search are active, and once it is set the item panel and the product search
 * take over. onResume calls carregarLoteEntrada, which restores the lot whose id the empresa
 * record keeps in LOTE_ENTRADA_ATIVO and then loads either the lot list or the items. A scan,
 * typed code or fragment action reaches confereProduto, which calls itself again each time it has
 * filled in one missing value (section, expiry flag, item refresh, stock limit, quantity, motive)
 * and sends the item only when all are known. bloqueiaPesquisa and liberaPesquisa bracket dialogs
 * and network loads so that scanner input and filter changes do not overlap them.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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
 * Implements IOnReadBarcode so the BluetoothScanner singleton can hand its readings to onRead once
 * this activity is registered through setActivity.
 */
public class PaginaLoteEntradaEstoque extends AppCompatActivity implements IOnReadBarcode {
    private RecyclerView lvLoteEntradaCab;
    private RecyclerView lvItens;
    private Button btnLancar;
    private Button btnCriar;
    private Button btnAtualizar;
    private Button btnConfirmar;
    private Button btnAtualizarProdutos;
    private Button btnFiltros;
    private ImageButton btnOpcoes;
    /**
     * Public so other components can reach the scanner and search fragments; the fragments are
     * looked up from the layout in instanciarObjetos, so they are null before onCreate has run.
     */
    public ScannerFragment scannerFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public PesquisaFragment pesquisaLoteEntradaCabFragment;
    public ProdutoFragment produtoFragment;
    /**
     * The three dropdown adapters are rebuilt each time the filter lists are rebuilt; only the
     * matching index fields keep the user's choice across those rebuilds.
     */
    AutoCompleteListaAdapter adapterFornecedores;
    AutoCompleteListaAdapter adapterSecao;
    AutoCompleteListaAdapter adapterSituacao;
    private ExpandableLayout elLoteEntradaCab;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;
    /**
     * Timer created by startTimer that keeps moving focus back to a search field; startTimer stops
     * the previous timer first, so at most one of them runs.
     */
    private SGITimer countDownTimer;
    private SwipeRefreshLayout srlLoteEntradaCab;
    private SwipeRefreshLayout srlProduto;
    private RelativeLayout rlItens;
    private TableLayout tlButtonsProduto;
    private ScrollView scrollViewItens;

    private TextView tvDesc;

    /**
     * Adapter for the item list, replaced on every apresentarItens result; it is null until the
     * first item load finishes.
     */
    private ItemListAdapterContagemProdItens adapterItens;
    /**
     * Request codes that onActivityResult uses to tell apart the keypad, camera and section-picker
     * results; each one has its own branch there.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 50;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 51;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52;
    private final int REQUEST_CODE_PRODUTO_SECAO = 53;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 60;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 61;
    private AutoCompleteTextView actFornecedores;
    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private TableLayout tlLoteEntradaCab;
    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;
    /**
     * Identifier of the row the product fragment last loaded, passed to each new item adapter so
     * that row stays highlighted after a reload.
     */
    private String identificadorItemSelecionado;
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    /**
     * Positions currently chosen in the three dropdowns; after a list is rebuilt they are written
     * back through f.setValorAutoComplete, and comparing a click position with them decides
     * whether the item list scrolls back to the top.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;
    private boolean primeiroCarregamentoComboFornecedor = true;
    /**
     * The open lot; null means no lot is open. onRead, the timer, the options popup and
     * atualizarLayout all branch on it, and confirming or cancelling the lot sets it back to null.
     */
    private SelecaoProdCab loteEntradaCab;
    /**
     * "S"/"N" flags: ignorarAereo is read by confereProduto to decide whether the section picker
     * opens, and ignorarFinalizados makes apresentarSelecaoProdCabs ask only for SITUACAO "1".
     */
    private String ignorarAereo = "S";
    private String ignorarFinalizados = "S";

    private int posItemSeparacao;
    /**
     * Id of the lot row last tapped in the list; 0 means none, it is reset on every list refresh,
     * and btnLancar refuses to open a lot while it is below 1.
     */
    private int idSelecaoCab;

    /**
     * requestWindowFeature has to run before setContentView, and instanciarObjetos has to run
     * before the other setup calls, because configuraFiltros, eventoBotoes and eventoFragments all
     * use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_lote_entrada);
        new DefaultActivityExceptionHandler(this);
        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();
        // Registers this activity with the scanner singleton and starts it; onResume registers it
        // again each time the screen comes back to the front.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
        // Reads the motive list from the local DB once, so motives added later only show in the
        // legend after the activity is recreated.
        carregarLegenda();
    }

    /**
     * Runs on every return to the screen, so the active lot and its items are reloaded after any
     * child activity closes, including the keypad and the section picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Login is checked before any reload, and the scanner is pointed back at this page because
        // another screen may have registered itself in the meantime.
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarLoteEntrada();
    }

    /**
     * Binds the views and fragments to fields and sets up both RecyclerViews; every other method
     * relies on these fields, so this must run before anything else in onCreate.
     */
    public void instanciarObjetos() {
        // srl
        srlLoteEntradaCab = findViewById(R.id.srl_lote_entrada_lista_cab);
        srlProduto = findViewById(R.id.srl_lote_entrada_lista_produtos);
        // expandable layout
        elLoteEntradaCab = (ExpandableLayout) findViewById(R.id.el_lote_entrada_cab);
        elProduto = (ExpandableLayout) findViewById(R.id.el_lote_entrada_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.rl_lote_entrada_produto_filtros);
        // top
        btnLancar = (Button) findViewById(R.id.btn_lote_entrada_cab_lancar);
        btnAtualizar = (Button) findViewById(R.id.btn_lote_entrada_cab_atualizar);
        btnCriar = (Button) findViewById(R.id.btn_lote_entrada_cab_criar);
        scrollViewItens = (ScrollView) findViewById(R.id.scv_lote_entrada_lista_produtos);
        // lista de lote entrada
        lvLoteEntradaCab = findViewById(R.id.lv_lote_entrada_cab);
        // Both lists use a vertical LinearLayoutManager with a spacing decorator of 10 and a
        // light-grey divider, so cab rows and item rows look the same.
        lvLoteEntradaCab.setLayoutManager(new LinearLayoutManager(this));
        lvLoteEntradaCab.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvLoteEntradaCab.addItemDecoration(
                new DividerItemDecorator(this, R.drawable.divider_gray_light)
        );
        tlLoteEntradaCab = (TableLayout) findViewById(R.id.tl_lote_entrada_consulta_cab);
        // itens de lote de entrada
        rlItens = (RelativeLayout) findViewById(R.id.rl_lote_entrada_produtos);
        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_lote_entrada_produto_buttons);
        pesquisaLoteEntradaCabFragment = (PesquisaFragment) getSupportFragmentManager()
                .findFragmentById(R.id.f_lote_entrada_pesquisa_cab);
        pesquisaLoteEntradaCabFragment.setType(1);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager()
                .findFragmentById(R.id.f_lote_entrada_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.f_lote_entrada_produto);
        //menu opções
        btnOpcoes = (ImageButton) findViewById(R.id.btn_lote_entrada_opcoes);
        btnFiltros = (Button) findViewById(R.id.btn_lote_entrada_filtro);
        tvDesc = (TextView) findViewById(R.id.tv_lote_entrada_desc);
        // ação botões itens
        btnConfirmar = (Button) findViewById(R.id.btn_lote_entrada_produto_confirmar);
        btnAtualizarProdutos = (Button) findViewById(R.id.btn_lote_entrada_produto_atualizar);
        //campos de filtro
        tilSecao = (TextInputLayout) findViewById(R.id.til_lote_entrada_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_lote_entrada_filtro_situacao);
        tilFornecedores = (TextInputLayout) findViewById(R.id.til_lote_entrada_filtro_fornecedor);
        actSecao = (AutoCompleteTextView) findViewById(R.id.act_lote_entrada_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_lote_entrada_filtro_situacao);
        actFornecedores = (AutoCompleteTextView) findViewById(R.id.act_lote_entrada_filtro_fornecedor);
        lvItens = findViewById(R.id.lv_lote_entrada_itens);
        // config
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(
                new DividerItemDecorator(this, R.drawable.divider_gray_light)
        );
        // The item action buttons are shown or hidden once, here, from the global setting; nothing
        // later in this class changes their visibility.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        }else{
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the top buttons, the item buttons and the options popup; each handler sends its work
     * to the load, confirm, cancel or create methods further down.
     */
    public void eventoBotoes() {
        // An anonymous listener is used so the popup and its inflated view live in its own fields;
        // they are created on the first click and reused afterwards.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // Search and filters are blocked while the popup is up; the dismiss listener set
                // below is what releases them again, whether the popup closes by a tap outside or
                // by an option.
                bloqueiaPesquisa();

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE
                    );
                    popupView = inflater.inflate(R.layout.layout_pop_lote_entrada_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> liberaPesquisa());

                // The same button opens and closes the popup; when it is already showing, this
                // click dismisses it, which runs liberaPesquisa.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The option views are looked up and their listeners set again on every click, so
                // the labels and the captured flag values always reflect the current state.
                TextView tvAtualizar = (TextView) popupView.findViewById(R.id.tv_popup_lote_entrada_atualizar);
                TextView tvConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_lote_entrada_confirmar);
                TextView tvCancelar = (TextView) popupView.findViewById(R.id.tv_popup_lote_entrada_cancelar);
                TextView tvIgnorarAereo = (TextView) popupView.findViewById(R.id.tv_popup_lote_entrada_ignorar_aereo);
                TextView tvIgnorarFinalizados = (TextView) popupView.findViewById(R.id.tv_popup_lote_entrada_ignorar_finalizados);
                TextView tvReconectar = (TextView) popupView.findViewById(R.id.tv_popup_lote_entrada_reconectar_leitor);

                // Refresh, confirm, cancel and the aerial toggle only make sense with an open lot,
                // so they are hidden when loteEntradaCab is null; this keeps tvAtualizar from
                // running with a null lot.
                if (loteEntradaCab == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                    tvIgnorarAereo.setVisibility(View.GONE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                    tvIgnorarAereo.setVisibility(View.VISIBLE);
                }

                tvAtualizar.setOnClickListener(view -> {
                    // Reloads the open lot by its own id; because loteEntradaCab is already set,
                    // carregarLoteEntrada keeps the current object and only reloads its items.
                    buscarLoteEntradaCab(loteEntradaCab.getID_SELECAO_PROD_CAB(), true);
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener(view -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(view -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });


                // The toggle only changes the flag; nothing is reloaded, and the new value takes
                // effect the next time confereProduto gets a product without a section.
                if (ignorarAereo != null && ignorarAereo.equals("S")) {
                    tvIgnorarAereo.setText("Ignorar Aéreo");
                    tvIgnorarAereo.setOnClickListener(view -> {
                        ignorarAereo = "N";
                        popupWindow.dismiss();
                    });
                } else {
                    tvIgnorarAereo.setText("Considerar Aéreo");
                    tvIgnorarAereo.setOnClickListener(view -> {
                        ignorarAereo = "S";
                        popupWindow.dismiss();
                    });
                }

                // Unlike the aerial toggle, this one reloads the lot list at once, because
                // apresentarSelecaoProdCabs adds the SITUACAO "1" filter only while the flag is
                // "S".
                if (ignorarFinalizados.equals("S")) {
                    tvIgnorarFinalizados.setText("Exibir Finalizados");
                    tvIgnorarFinalizados.setOnClickListener(view -> {
                        ignorarFinalizados = "N";
                        apresentarSelecaoProdCabs();
                        popupWindow.dismiss();
                    });
                } else {
                    tvIgnorarFinalizados.setText("Ignorar Finalizados");
                    tvIgnorarFinalizados.setOnClickListener(view -> {
                        ignorarFinalizados = "S";
                        apresentarSelecaoProdCabs();
                        popupWindow.dismiss();
                    });
                }

                // Forgets the saved scanner in the configuration and saves it, disconnects, clears
                // iniciouConnectActivity and then calls conectarLeitor, so the reader connection
                // starts again from scratch.
                tvReconectar.setOnClickListener(view -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        // Opens or closes the filter panel with animation; the filters stay in effect while the
        // panel is collapsed.
        btnFiltros.setOnClickListener(view -> elFiltros.toggle(true));

        btnConfirmar.setOnClickListener(view -> confirmarClick());

        // Reloads the lot list; this also resets idSelecaoCab, so a row has to be tapped again
        // before Lançar works.
        btnAtualizar.setOnClickListener(view -> {
            apresentarSelecaoProdCabs();
        });

        // Reloads the items and passes the position that f.getLastVisiblePosition gives for
        // lvItens, so the list scrolls back near where the user was.
        btnAtualizarProdutos.setOnClickListener(view -> {
            apresentarItens(f.getLastVisiblePosition(lvItens));
        });

        btnLancar.setOnClickListener(view -> {
            // idSelecaoCab is 0 until a row is tapped and goes back to 0 on every list reload, so
            // this guard catches both cases.
            if (idSelecaoCab < 1) {
                f.exibeAlerta(this, "Selecione um item.");
                return;
            }

            buscarLoteEntradaCab(idSelecaoCab, false);
        });

        // An empty description and id 0 start criarClick at its first step, the description
        // prompt.
        btnCriar.setOnClickListener(view -> criarClick("", 0));
    }

    /**
     * Connects the swipe-refresh views and the fragment callbacks to the load and check methods;
     * every product entry from a fragment ends up in confereProduto or cancelarProdutoClick.
     */
    public void eventoFragments() {
        srlLoteEntradaCab.setOnRefreshListener(this::apresentarSelecaoProdCabs);

        srlProduto.setOnRefreshListener(() -> {
            apresentarItens(f.getLastVisiblePosition(lvItens));
        });

        // A scanned lot label (CAR + id) opens that lot.
        pesquisaLoteEntradaCabFragment.setOnSearchCargaListener(codigo -> buscarLoteEntradaCab(f.parseIntDef(codigo, 0), false));

        // Passes only the quantity and text; the section, expiry, stock and motive are left empty
        // so confereProduto asks for or derives each one in turn.
        pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, texto) -> {
            confereProduto(quantidade, texto, "", null, false, false, null, 0);
        });

        // Looks for the scanned section key in the current section list; the loop does not stop
        // early, so if a key appears twice, the last match wins and sets indexSecao.
        pesquisaProdutoFragment.setOnSearchSecaoListener(codSecao -> {
            AutoCompleteItem secao = null;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codSecao)) {
                    secao = secoes.get(i);
                    indexSecao = i;
                }
            }
            // A match only applies with an open lot; the combo is set and the items reload from
            // the top (null position). Otherwise the error alert and beep are shown, even when the
            // section exists but no lot is open.
            if (secao != null && loteEntradaCab != null) {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            } else {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção encontrado!");
                App.beepErro();
            }
        });

        // Opens the numeric keypad for a quantity; onActivityResult puts the result in front of
        // the search text, separated by '*'.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("LABEL", "Quantidade");
            bundle.putString("TIPO", "2");
            Intent tecladoNumerico = new Intent(this, PaginaTecladoNumerico.class);
            tecladoNumerico.putExtras(bundle);
            startActivityForResult(tecladoNumerico, REQUEST_CODE_PRODUTO_QTD);
        });

        // Typed and camera barcodes use different request codes, but both land in the same
        // onActivityResult branch, which sets the text and runs the search.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");
                bundle.putString("TIPO", "2");
                Intent tecladoNumerico = new Intent(PaginaLoteEntradaEstoque.this, PaginaTecladoNumerico.class);
                tecladoNumerico.putExtras(bundle);
                startActivityForResult(tecladoNumerico, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent leitorCodigoBarras = new Intent(PaginaLoteEntradaEstoque.this, SimpleScannerActivity.class);
                startActivityForResult(leitorCodigoBarras, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Quantity 0 makes confereProduto ask for it; a null expiry sets the undetermined flag to
        // true at once, so no extra step is taken for the expiry.
        produtoFragment.setOnConfirmSelecaoProdItem((codProduto, codSecao, vencimento, idMotivoItem) ->
                confereProduto(0, codProduto, codSecao, vencimento, vencimento == null, false, null, idMotivoItem)
        );

        // canRecursive is passed as false; cancelarProdutoClick finds the item by product,
        // section, expiry and motive in the open lot.
        produtoFragment.setOnCancelSelecaoProdItem((codProduto, codSecao, vencimento, idMotivoItem) ->
                cancelarProdutoClick(codProduto, codSecao, vencimento, false, idMotivoItem)
        );

        // Stores the identifier and redraws the current adapter so the highlight moves at once; if
        // no item list has loaded yet, it is only kept for the next adapter.
        produtoFragment.setOnLoadProduto((produto, produtoAtualizado, identificadorItemSelecionado) -> {
            this.identificadorItemSelecionado = identificadorItemSelecionado;
            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing without an open lot; otherwise the user must agree before
     * confimarLoteEntradaCab is sent.
     */
    public void confirmarClick() {
        if (loteEntradaCab != null) {
            f.exibeAlertaConfirmacao(
                    this,
                    "Confirmar lote de entrada?",
                    this::confimarLoteEntradaCab,
                    null
            );
        }
    }

    /**
     * Asks for explicit confirmation with its own button labels before cancelarLoteEntradaCab is
     * sent; without an open lot it does nothing.
     */
    public void cancelarClick() {
        if (loteEntradaCab != null) {
            f.exibeAlertaConfirmacao(
                    this,
                    "Tem certeza que deseja cancelar o lote de entrada?",
                    this::cancelarLoteEntradaCab,
                    null,
                    "Sim, tenho certeza",
                    "Não"
            );
        }
    }

    /**
     * Clears the product panel, then asks the server for the lot with this id. On success it saves
     * the first returned lot locally, records its id as the active lot and calls
     * carregarLoteEntrada. isAtualizar is only passed on to the retry calls.
     */
    public void buscarLoteEntradaCab(int idSelecaoProdCab, boolean isAtualizar) {
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();
        TJSONObject parametros = new TJSONObject();
        parametros.addPairs("ID_SELECAO_PROD_CAB", idSelecaoProdCab);
        new JsonListaSelecaoProdCabs(this, parametros, new JsonListaSelecaoProdCabs.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdCab> listaCarga) {
                // An empty or null list counts as not found; the retry button calls this method
                // again with the same id and flag, and the beep plays together with the dialog.
                if (listaCarga == null || listaCarga.size() == 0) {
                    f.exibeAlertaConfirmacao(
                            PaginaLoteEntradaEstoque.this,
                            "Lote de entrada não encontrada. Verifique os dados e tente novamente!",
                            () -> {
                                buscarLoteEntradaCab(idSelecaoProdCab, isAtualizar);
                            },
                            null,
                            "Tentar novamente",
                            "Cancelar"
                    );
                    App.beepErro();

                    return;
                }
                // Writing the lot and the active-lot id in one transaction keeps them from getting
                // out of step; endTransaction in finally closes it even if a write throws, and
                // without setTransactionSuccessful the writes are rolled back.
                BancoDeDados.beginTransaction();
                try {

                    DBSelecaoProdCab.gravar(listaCarga.get(0));
                    // Only the first lot of the list is used; because it is the one saved as
                    // active, a later onResume restores it from the local DB.
                    Global.getGlobal().getEmpresa().setLOTE_ENTRADA_ATIVO(listaCarga.get(0).getID_SELECAO_PROD_CAB());
                    Global.getGlobal().getEmpresa().salvar();
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                // If loteEntradaCab was still null, carregarLoteEntrada now loads the lot just
                // saved, using the active id.
                carregarLoteEntrada();
            }

            @Override
            public void onFail(String erro, ArrayList<SelecaoProdCab> listaCarga) {
                String mensagem;

                // The exact error code picks the not-found text; any other code, including
                // connection errors, gets the generic failure text, and both offer a retry.
                if (erro.equals("NAO_ECONTRADO")) {
                    mensagem = "Lote de entrada não encontrado. Verifique os dados e tente novamente!";
                } else {
                    mensagem = "Falha ao buscar lote de entrada. Verifique suas configurações e tente novamente!";
                }

                f.exibeAlertaConfirmacao(
                        PaginaLoteEntradaEstoque.this,
                        mensagem,
                        () -> {
                            buscarLoteEntradaCab(idSelecaoProdCab, isAtualizar);
                        },
                        null,
                        "Tentar novamente",
                        "Cancelar"
                );
                App.beepErro();
            }
        });
    }

    /**
     * Shows the list panel when no lot is open and the item panel otherwise; the visible panel
     * collapses at once and the other one expands 400 ms later through a Handler, so the two
     * animations do not overlap.
     */
    public void atualizarLayout() {
        if (loteEntradaCab == null) {
            elProduto.collapse();
            new Handler().postDelayed(() -> {
                elLoteEntradaCab.expand(true);
            }, 400);
        } else {
            elLoteEntradaCab.collapse();
            new Handler().postDelayed(() -> {
                elProduto.expand(true);
            }, 400);
        }
    }

    /**
     * Reads the active lot from the local DB only when no lot object is held yet and the stored id
     * is above 0; an id of 0 means none is active, and the lot list is shown instead.
     */
    public void carregarLoteEntrada() {
        if (loteEntradaCab == null && Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO() > 0) {
            loteEntradaCab = DBSelecaoProdCab.get(Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO());
        }

        if (loteEntradaCab != null) {
            // The header shows the id and the OBS text joined by " - ", which is the uppercased
            // description typed in criarClick for lots created here.
            tvDesc.setText(loteEntradaCab.getID_SELECAO_PROD_CAB() + " - " + loteEntradaCab.getOBS());
            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();
        } else {
            apresentarSelecaoProdCabs();
        }
        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section dropdowns from each item load, so they only offer values
     * present in the open lot. The stored indexes are written back afterwards, so a choice is kept
     * as long as the list order stays the same.
     */
    public void apresentarSecoesFornecedores(ArrayList<Fornecedor> listaFornecedores, ArrayList<Secao> listaSecoes, ArrayList<String> listaSecoesTexto) {
        // Parte Fornecedor
        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for (int i = 0; i < listaFornecedores.size(); i++) {
            Fornecedor fornecedor = listaFornecedores.get(i);
            String title = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN();
            AutoCompleteItem item = new AutoCompleteItem(fornecedor.getCOD_FORN(), title, fornecedor.getCor());
            // Suppliers for which canSeparar returns false are still listed and can be chosen;
            // only a block icon marks them.
            item.showBlockIcon = fornecedor.canSeparar() == false;
            fornecedores.add(item);
        }

        adapterFornecedores = new AutoCompleteListaAdapter(this, fornecedores, true);
        adapterFornecedores.setShowKey(false);
        adapterFornecedores.notifyDataSetInvalidated();
        actFornecedores.setAdapter(adapterFornecedores);
        adapterFornecedores.notifyDataSetChanged();
        // Removing the key listener makes the field read-only, so a touch opens the dropdown;
        // search is blocked while it is open and released when it is dismissed.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(() -> {
            liberaPesquisa();
        });
        actFornecedores.setOnItemClickListener((adapterView, view, position, l) -> {
            // A different supplier reloads the items from the top (null position); picking the
            // same one again keeps the last visible position.
            boolean mudouFornecedor = this.indexFornecedor != position;
            this.indexFornecedor = position;
            if (loteEntradaCab != null) {
                apresentarItens(mudouFornecedor ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });
        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        // Parte Seção
        secoes.clear();
        secoes.add(new AutoCompleteItem("", "TODAS"));
        // With TIPO_PESQUISA_SECAO 0 the entries come from section records keyed by COD_SEC and
        // titled with the description; otherwise each text value serves as both key and title.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao secao : listaSecoes) {
                secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), false));
            }
        } else {
            for (String secao : listaSecoesTexto) {
                secoes.add(new AutoCompleteItem(secao, secao, false));
            }
        }
        adapterSecao = new AutoCompleteListaAdapter(this, secoes, true);
        adapterSecao.setShowKey(false);
        adapterSecao.notifyDataSetInvalidated();
        actSecao.setAdapter(adapterSecao);
        adapterSecao.notifyDataSetChanged();
        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actSecao.setOnDismissListener(() -> {
            liberaPesquisa();
        });
        // Same rule as the supplier dropdown: a changed section reloads from the top and the same
        // section keeps the scroll position.
        actSecao.setOnItemClickListener((adapterView, view, position, l) -> {
            boolean mudouSecao = this.indexSecao != position;
            this.indexSecao = position;
            if (loteEntradaCab != null) {
                apresentarItens(mudouSecao ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });
        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Needs an open lot, since it reads loteEntradaCab's id. It blocks search, fetches all items
     * of the lot (empty product filter), rebuilds the dropdowns, filters the items by the three
     * current combo values and shows the result. position is the row to scroll to; null means no
     * scroll.
     */
    public void apresentarItens(Integer position) {
        srlProduto.setRefreshing(true);
        bloqueiaPesquisa();
        new JsonListaSelecaoProdItens(this, loteEntradaCab.getID_SELECAO_PROD_CAB(), "", new JsonListaSelecaoProdItens.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto) {
                // The dropdowns are rebuilt before setItens runs, so the filter values read right
                // after it come from the new lists with the stored indexes put back.
                apresentarSecoesFornecedores(
                        DBFornecedor.getFornecedoresCodigo(fornecedores),
                        DBSecao.getSecoesCodigo(secoes),
                        secoesTexto
                );
                // setItens receives the full list together with the supplier, section and
                // situation values; the adapter below shows getItensFiltrados, so only the
                // filtered part is shown.
                loteEntradaCab.setItens(
                        itens,
                        f.getValorAutoComplete(actFornecedores, PaginaLoteEntradaEstoque.this.fornecedores),
                        f.getValorAutoComplete(actSecao, PaginaLoteEntradaEstoque.this.secoes),
                        f.getValorAutoComplete(actSituacao, PaginaLoteEntradaEstoque.this.situacoes)
                );

                View.OnClickListener onClickListener = v -> {
                    // Taps on rows are ignored when guided conference is set to "s" and the use
                    // type is "leitor", so items are then entered only through scanning.
                    if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {
                        return;
                    }

                    // The row's ID_ESTOQUE_AEREO is read back from a TextView in the row and
                    // parsed; a value of 0 or less, or no matching item in the lot, means the tap
                    // loads nothing.
                    int posItemSeparacao = Integer.parseInt(((TextView) v.findViewById(R.id.tv_item_list_selecao_prod_itn_id_estoque_aereo)).getText().toString());
                    String codProdSemFormatacao = ((TextView) v.findViewById(R.id.tv_item_list_selecao_prod_itn_cod_prod)).getText().toString();

                    if (posItemSeparacao > 0 && codProdSemFormatacao != null) {
                        SelecaoProdItem item = null;
                        for (SelecaoProdItem itemTemp : loteEntradaCab.getItens()) {
                            if (itemTemp.getID_ESTOQUE_AEREO() == posItemSeparacao) {
                                item = itemTemp;
                                break;
                            }
                        }
                        if (item != null) {
                            produtoFragment.carregarProdutoSelecaoProdLote(item, false);
                        }
                    }
                };

                adapterItens = new ItemListAdapterContagemProdItens(
                        PaginaLoteEntradaEstoque.this,
                        loteEntradaCab.getItensFiltrados(),
                        f.getValorAutoComplete(actSituacao, situacoes),
                        SelecaoProdCab.TP_LOTE_ENTRADA,
                        onClickListener
                );
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // Scrolls only when the position is inside the new adapter's range, so a stale
                // position after filtering shrinks the list is skipped.
                if (position != null && position >= 0 && adapterItens.getItemCount() > 0 && position < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(position);
                }
                // Both result branches release search and stop the spinner, undoing the blocking
                // done at the start of this method.
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }

            @Override
            public void onFail(String erro) {
                // On failure the list is replaced by an empty adapter without a click listener, so
                // old rows cannot be tapped while the alert is up.
                adapterItens = new ItemListAdapterContagemProdItens(
                        PaginaLoteEntradaEstoque.this,
                        new ArrayList<>(),
                        f.getValorAutoComplete(actSituacao, situacoes),
                        SelecaoProdCab.TP_LOTE_ENTRADA,
                        null
                );
                lvItens.setAdapter(adapterItens);
                f.exibeAlerta(PaginaLoteEntradaEstoque.this, "Falha ao atualizar itens!");
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the lot headers of type TP_LOTE_ENTRADA; while ignorarFinalizados is "S" the request
     * adds SITUACAO "1". idSelecaoCab is reset first because the rows it pointed to are about to
     * be replaced.
     */
    public void apresentarSelecaoProdCabs() {
        srlLoteEntradaCab.setRefreshing(true);
        idSelecaoCab = 0;
        TJSONObject parametros = new TJSONObject();
        parametros.addPairs("TIPO", SelecaoProdCab.TP_LOTE_ENTRADA);
        if (ignorarFinalizados.equals("S")) {
            parametros.addPairs("SITUACAO", "1");
        }
        new JsonListaSelecaoProdCabs(this, parametros, new JsonListaSelecaoProdCabs.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdCab> selecaoCabList) {
                lvLoteEntradaCab.setAdapter(
                        new ItemListAdapterContagemProdCabs(
                                PaginaLoteEntradaEstoque.this,
                                selecaoCabList, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap only stores the lot id parsed from the row; opening the
                                // lot waits for btnLancar, which calls buscarLoteEntradaCab with
                                // this id.
                                idSelecaoCab = Integer.parseInt(
                                        ((TextView) v.findViewById(R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab)).getText().toString()
                                );
                            }
                        }
                        )
                );
                srlLoteEntradaCab.setRefreshing(false);
            }

            @Override
            public void onFail(String erro, ArrayList<SelecaoProdCab> cargas) {
                // The "INTERNET" code gets a connection message; any other failure gets a generic
                // one, and the list is emptied in both cases.
                if (erro.equals("INTERNET")) {
                    f.exibeAlerta(PaginaLoteEntradaEstoque.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaLoteEntradaEstoque.this, "Falha ao buscar lotes!");
                }
                lvLoteEntradaCab.setAdapter(new ItemListAdapterContagemProdCabs(
                                PaginaLoteEntradaEstoque.this,
                                new ArrayList<>(),
                                null
                        )
                );
                srlLoteEntradaCab.setRefreshing(false);
            }
        });
    }

    /**
     * Checks a product entry in stages. Each stage that lacks a value either derives it and calls
     * this method again with it filled in, or opens a dialog whose answer makes the call; only
     * when every value is present is the item built and sent. A zero quantity, a null stock limit
     * or a motive of 0 each mean "not known yet".
     */
    public void confereProduto(
            double quantidade,
            String codigo,
            String codSecao,
            LocalDate vencimento,
            boolean vencimentoOuCodAlternativoIndeterminado,
            boolean jaMostrouTelaTodosItensDoFornecedor,
            Integer qtdEstoqueAtual,
            int idMotivoItem) {
        // A null or empty code stops here, with the required-alert and error beep, before any
        // lookup.
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        Produto produto;

        // Codes longer than five characters are looked up as barcodes; shorter ones go through
        // f.lPad with width 5 and "0" before the lookup by product code.
        if (codigo.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        } else {
            produto = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);
        }

        if (produto == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        // Without a section and with ignorarAereo "S", the section picker opens and this call
        // ends. Its result comes back in onActivityResult under REQUEST_CODE_PRODUTO_SECAO, which
        // starts over with quantity 0, no expiry, both flags false, null stock and motive 0.
        if (f.isNullOrEmpty(codSecao)
                && ignorarAereo != null
                && ignorarAereo.equals("S")) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            bundle.putString("codigoEnviado", "" + codigo);
            bundle.putString("filtraSecaoPickingProduto", produto.getCOD());

            Intent pagina = new Intent(PaginaLoteEntradaEstoque.this, PaginaListaEstoqueAereoSecoes.class);
            pagina.putExtras(bundle);
            startActivityForResult(pagina, REQUEST_CODE_PRODUTO_SECAO);
            return;
        } else if (f.isNullOrEmpty(codSecao)) {
            confereProduto(quantidade, codigo, produto.getSecao().getCOD_SEC(), vencimento, vencimentoOuCodAlternativoIndeterminado, jaMostrouTelaTodosItensDoFornecedor, qtdEstoqueAtual, idMotivoItem);
            return;
        }

        // A null expiry with the flag false is turned into a null expiry with the flag true; after
        // this call the expiry stays null and this step is not taken again.
        if (vencimento == null && !vencimentoOuCodAlternativoIndeterminado) {
            confereProduto(quantidade, codigo, codSecao, null, true, jaMostrouTelaTodosItensDoFornecedor, qtdEstoqueAtual, idMotivoItem);
            return;
        }
        // Before the quantity step, the items of this product in the lot are fetched and their
        // quantities copied into the shown list; the check then goes on with
        // jaMostrouTelaTodosItensDoFornecedor set to true, so this fetch runs once per entry.
        if (!jaMostrouTelaTodosItensDoFornecedor) {
            new JsonListaSelecaoProdItens(this, loteEntradaCab.getID_SELECAO_PROD_CAB(), produto.getCOD(), new JsonListaSelecaoProdItens.OnResult() {
                                @Override
                                public void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesText) {
                                    for (SelecaoProdItem item : itens) {
                                        recalculaItemListView(item);
                                    }
                                    confereProduto(quantidade, codigo, codSecao, vencimento, vencimentoOuCodAlternativoIndeterminado, true, qtdEstoqueAtual, idMotivoItem);
                                }

                                @Override
                                public void onFail(String erro) {
                                    // On a failed fetch the entry is dropped after the alert; it
                                    // does not go on to the quantity step.
                                    f.exibeAlertaObrigatorio(PaginaLoteEntradaEstoque.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                                    App.beepErro();
                                    return;
                                }
                            }
            );
            return;
        }

        // No stock limit was passed, so 999999 is used; it becomes the maximum of the quantity
        // dialog below.
        if (qtdEstoqueAtual == null) {
            confereProduto(quantidade, codigo, codSecao, vencimento, vencimentoOuCodAlternativoIndeterminado, jaMostrouTelaTodosItensDoFornecedor, 999999, idMotivoItem);
            return;
        }

        // With the EAN13/DUN14 distinction turned on, a code that the product reports as both EAN
        // and DUN14 while QTD_CONV is above 1 is rejected, because it cannot say whether a box or
        // a unit was read.
        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && produto.isEAN(codigo) && produto.isDUN14(codigo) && produto.getQTD_CONV() > 1) {
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
            App.beepErro();
            return;
        }

        // Quantity 0 means none was given: the dialog starts at 1.0, is capped at qtdEstoqueAtual,
        // uses "CAIXA" when the code is the product's DUN14 and "UNIDADE" otherwise, and allows
        // fractions when VEND_FRACAO is "S". The chosen amount goes back into this method with all
        // else unchanged.
        if (quantidade == 0) {
            new AlertaQtdProduto(PaginaLoteEntradaEstoque.this, "Quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtd) {
                            confereProduto(
                                    qtd,
                                    codigo,
                                    codSecao,
                                    vencimento,
                                    vencimentoOuCodAlternativoIndeterminado,
                                    jaMostrouTelaTodosItensDoFornecedor,
                                    qtdEstoqueAtual,
                                    idMotivoItem
                            );
                        }
                    })
                    .setValorInput(1.0)
                    .setValorMaximo(qtdEstoqueAtual.intValue())
                    .setQtdConv(produto.getQTD_CONV())
                    .setUnidade(produto.getUNIDADE())
                    .setUnidConv(produto.getUNID_CONV())
                    .setProduto(produto)
                    .setTipo(produto.isDUN14(codigo) ? "CAIXA" : "UNIDADE")
                    .setApenasCxOuApenasUnidade(
                            Global.getGlobal().getConfiguracao().diffEan13Dun14() && produto.isCodigoBarra(codigo)
                    )
                    .setFracionado(produto.getVEND_FRACAO().equals("S"))
                    .setCodigoBipado(codigo)
                    .show();
            return;
        }

        // Motives come from the local DB for the lot's TIPO; with exactly one, its key is parsed
        // and used without asking, and otherwise the user picks one from a list.
        if (idMotivoItem == 0) {
            ArrayList<AutoCompleteItem> motivos = new ArrayList<>();
            for (SelecaoProdMotivo motivo : DBSelecaoProdMotivo.list(loteEntradaCab.getTIPO(), 0)) {
                motivos.add(new AutoCompleteItem(
                        motivo.getID() + "",
                        motivo.getDESCRICAO()
                ));
            }
            if (motivos.size() == 1) {
                confereProduto(
                        quantidade,
                        codigo,
                        codSecao,
                        vencimento,
                        vencimentoOuCodAlternativoIndeterminado,
                        jaMostrouTelaTodosItensDoFornecedor,
                        qtdEstoqueAtual,
                        Integer.parseInt(motivos.get(0).key)
                );
            } else {
                AlertaList alertaList = new AlertaList(PaginaLoteEntradaEstoque.this);
                alertaList
                        .setTitulo("Selecione o tipo:")
                        .setItens(motivos)
                        .setOnConfirm(escolhido -> {
                            confereProduto(
                                    quantidade,
                                    codigo,
                                    codSecao,
                                    vencimento,
                                    vencimentoOuCodAlternativoIndeterminado,
                                    jaMostrouTelaTodosItensDoFornecedor,
                                    qtdEstoqueAtual,
                                    Integer.parseInt(escolhido.key)
                            );
                        })
                        .show();
            }
            return;
        }

        // Every value is known at this point; the item is built from the product's code (not the
        // typed code), shown in the product fragment and sent to the server.
        SelecaoProdItem item = new SelecaoProdItem();
        item.setCOD_PROD(produto.getCOD());
        item.setCOD_SEC(codSecao);
        item.setDATA_VENCIMENTO(vencimento);
        item.setQTD(quantidade);
        item.setID_SELECAO_PROD_CAB(loteEntradaCab.getID_SELECAO_PROD_CAB());
        item.setID_SELECAO_PROD_MOTIVO(idMotivoItem);
        produtoFragment.carregarProdutoSelecaoProdLote(item, false);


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
            public void onFail(String erro, ArrayList<ErroValidacao> itensErro) {
                srlProduto.setRefreshing(false);
                App.beepErro();
                if (itensErro != null && itensErro.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteEntradaEstoque.this);
                    builder.setTitle("Falha ao confirmar item.");
                    builder.setNegativeButton("Cancelar", ((dialogInterface, i) -> {
                        dialogInterface.cancel();
                    }));
                    builder.setPositiveButton("Repetir", ((dialogInterface, i) -> {
                        dialogInterface.cancel();
                        confereProduto(
                                quantidade,
                                codigo,
                                codSecao,
                                vencimento,
                                vencimentoOuCodAlternativoIndeterminado,
                                jaMostrouTelaTodosItensDoFornecedor,
                                qtdEstoqueAtual,
                                idMotivoItem
                        );
                    }));
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteEntradaEstoque.this, itensErro), ((dialogInterface, i) -> {

                    }));
                    f.createDialog(builder).show();
                } else {
                    f.exibeAlertaConfirmacao(
                            PaginaLoteEntradaEstoque.this,
                            "Falha ao confirmar item.",
                            () -> {
                                confereProduto(
                                        quantidade,
                                        codigo,
                                        codSecao,
                                        vencimento,
                                        vencimentoOuCodAlternativoIndeterminado,
                                        jaMostrouTelaTodosItensDoFornecedor,
                                        qtdEstoqueAtual,
                                        idMotivoItem
                                );
                            },
                            null,
                            "Tentar novamente",
                            "Cancelar"
                    );
                }
            }
        });
    }

    /**
     * Sends the confirmation of the whole lot. On success it clears the open lot, the row
     * selection and the stored active id, and returns to the list; a failure offers a retry that
     * calls this method again.
     */
    public void confimarLoteEntradaCab() {
        if (loteEntradaCab != null) {
            new ConfirmaSelecaoProdCab(this, loteEntradaCab, new ConfirmaSelecaoProdCab.OnResult() {
                @Override
                public void onSuccess() {
                    loteEntradaCab = null;
                    idSelecaoCab = 0;
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    produtoFragment.showSimplificado();
                    Global.getGlobal().getEmpresa().setLOTE_ENTRADA_ATIVO(0);
                    Global.getGlobal().getEmpresa().salvar();
                    atualizarLayout();
                    apresentarSelecaoProdCabs();
                    f.exibeAlerta(PaginaLoteEntradaEstoque.this, "Lote de entrada confirmada com sucesso!");
                    App.beepSucesso1();
                }

                @Override
                public void onFail(String erro, String mensagem, ArrayList<ErroValidacao> itensErro) {
                    srlProduto.setRefreshing(false);
                    App.beepErro();
                    if (itensErro != null && itensErro.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteEntradaEstoque.this);
                        builder.setTitle("Falha ao confirmar lote de entrada.");
                        builder.setNegativeButton("Cancelar", ((dialogInterface, i) -> {
                            dialogInterface.cancel();
                            liberaPesquisa();
                        }));
                        builder.setPositiveButton("Repetir", ((dialogInterface, i) -> {
                            dialogInterface.cancel();
                            confimarLoteEntradaCab();
                        }));
                        builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteEntradaEstoque.this, itensErro), ((dialogInterface, i) -> {
                            liberaPesquisa();
                        }));
                        f.createDialog(builder).show();
                    } else {
                        // When the server sends no message, or an empty one, the generic
                        // confirmation failure text is used instead.
                        mensagem = f.isNullOrEmpty(mensagem) ? "Falha ao confirmar lote de entrada." : mensagem;
                        f.exibeAlertaConfirmacao(
                                PaginaLoteEntradaEstoque.this,
                                mensagem,
                                () -> {
                                    confimarLoteEntradaCab();
                                },
                                null,
                                "Tentar novamente",
                                "Cancelar"
                        );
                    }
                }
            });
        }
    }

    /**
     * Results are only handled when resultCode is RESULT_OK; each request code has its own branch,
     * and the scanner is told about every result, whatever its code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The search text uses "quantity*code". A keypad result of "3" turns "ABC" into
            // "3*ABC" and replaces the old prefix of "2*ABC", also giving "3*ABC"; no search runs,
            // so the code can still be scanned or edited.
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String resultado = intent.getExtras().getString("resultado");
                if (resultado != null && resultado.length() > 0) {
                    String conteudoAtual = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (conteudoAtual.contains("*")) {
                        String[] split = conteudoAtual.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(resultado + '*' + split[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(resultado + '*' + conteudoAtual);
                    }
                }
            }
            // A barcode keeps any existing quantity prefix: "2*ABC" plus "789" becomes "2*789",
            // and without a '*' the text becomes just the barcode. The search then runs at once.
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String resultado = intent.getExtras().getString("resultado");
                if (resultado != null && resultado.length() > 0) {
                    String conteudoAtual = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (conteudoAtual.contains("*")) {
                        String[] split = conteudoAtual.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(split[0] + '*' + resultado);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(resultado + "");
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }
            // The lot barcode result is turned into the "CAR" search text: "CAR" is put in front
            // of the value padded by f.lPad with width 5 and "0", and the lot search runs on it.
            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                String resultado = intent.getExtras().getString("resultado");
                if (resultado != null && resultado.length() > 0) {
                    if (resultado != "") {
                        resultado = "CAR" + f.lPad(resultado, 5, "0");
                        pesquisaLoteEntradaCabFragment.getEdit().setText(resultado);
                        pesquisaLoteEntradaCabFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }
            // The section picker returns the chosen section under "result" and the code it was
            // sent under "codigo_enviado"; if either is empty, nothing happens, so leaving the
            // picker without a choice drops the entry.
            if (requestCode == REQUEST_CODE_PRODUTO_SECAO) {
                String codSecao = intent.getStringExtra("result");
                String codigo = intent.getStringExtra("codigo_enviado");
                if (!f.isNullOrEmpty(codSecao) && !f.isNullOrEmpty(codigo)) {
                    confereProduto(0, codigo, codSecao, null, false, false, null, 0);
                }
            }
        }

        // Always forwarded, even when resultCode is not RESULT_OK, so the scanner can handle
        // results of requests that it started itself.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, intent);
    }

    /**
     * Readings are dropped while any alert is open or the target search cannot search. With an
     * open lot they go to the product search, otherwise to the lot search, and they are appended
     * to any text already in the field.
     */
    @Override
    public void onRead(String leitura) {
        if (!Global.getGlobal().hasAlertaAtivo()) {
            if (loteEntradaCab != null) {
                if (pesquisaProdutoFragment.canSearch()) {
                    pesquisaProdutoFragment.getEdit().getText().append(leitura);
                    pesquisaProdutoFragment.pesquisar();
                }
            } else {
                if (pesquisaLoteEntradaCabFragment.canSearch()) {
                    pesquisaLoteEntradaCabFragment.getEdit().getText().append(leitura);
                    pesquisaLoteEntradaCabFragment.pesquisar();
                }
            }
        }
    }

    /**
     * Sends the cancellation of the open lot. On success it clears the active id, deletes the
     * local lot data and goes back to the list; only cancelarClick calls it, and only with a lot
     * open.
     */
    public void cancelarLoteEntradaCab() {
        new CancelaSelecaoProdCab(this, loteEntradaCab, new CancelaSelecaoProdCab.OnResult() {
            @Override
            public void onSuccess() {
                Global.getGlobal().getEmpresa().setLOTE_ENTRADA_ATIVO(0);
                Global.getGlobal().getEmpresa().salvar();
                DBSelecaoProdCab.deletar();
                loteEntradaCab = null;
                idSelecaoCab = 0;
                atualizarLayout();
                apresentarSelecaoProdCabs();
            }

            @Override
            public void onFail(String erro, ArrayList<ErroValidacao> itensErro) {
                srlProduto.setRefreshing(false);
                App.beepErro();
                if (itensErro != null && itensErro.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteEntradaEstoque.this);
                    builder.setTitle("Falha ao cancelar lote de entrada.");
                    builder.setNegativeButton("Cancelar", ((dialogInterface, i) -> {
                        dialogInterface.cancel();
                        liberaPesquisa();
                    }));
                    builder.setPositiveButton("Repetir", ((dialogInterface, i) -> {
                        dialogInterface.cancel();
                        cancelarLoteEntradaCab();
                    }));
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteEntradaEstoque.this, itensErro), ((dialogInterface, i) -> {
                        liberaPesquisa();
                    }));
                    f.createDialog(builder).show();
                } else {
                    f.exibeAlertaConfirmacao(
                            PaginaLoteEntradaEstoque.this,
                            "Falha ao cancelar lote de entrada.",
                            () -> {
                                cancelarLoteEntradaCab();
                            },
                            null,
                            "Tentar novamente",
                            "Cancelar"
                    );
                }
            }
        });
    }

    /**
     * Shows either the supplier or the section filter, depending on TIPO_FILTRO_PRODUTO being
     * "FORNECEDOR", and fills the situation dropdown from the local motives. Unlike the other two
     * lists, this one is built only once, in onCreate.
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
        for (SelecaoProdMotivo motivo : DBSelecaoProdMotivo.list(SelecaoProdCab.TP_LOTE_ENTRADA, 0)) {
            situacoes.add(new AutoCompleteItem(
                    motivo.getID() + "",
                    motivo.getDESCRICAO()
            ));
        }
        adapterSituacao = new AutoCompleteListaAdapter(this, situacoes, true);
        adapterSituacao.setShowKey(false);
        actSituacao.setAdapter(adapterSituacao);
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actSituacao.setOnDismissListener(() -> {
            liberaPesquisa();
        });
        // A changed situation reloads the items from the top; either way the product buttons are
        // set again and the product panel is cleared.
        actSituacao.setOnItemClickListener((adapterView, view, position, l) -> {
            boolean mudouSituacao = this.indexSituacao != position;
            this.indexSituacao = position;
            if (loteEntradaCab != null) {
                apresentarItens(mudouSituacao ? null : f.getLastVisiblePosition(lvItens));
                configuraBotoesProdutos();
                produtoFragment.limpaDadosAnteriores();
                pesquisaProdutoFragment.requestFocus();
            }
        });
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);

        configuraBotoesProdutos();
    }

    /**
     * Restarts the focus timer: the old one is stopped first, then each tick, unless an alert is
     * open, moves focus to the lot search when no lot is open and it can search, or else to the
     * product search when that one can search.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!Global.getGlobal().hasAlertaAtivo()) {
                    if (pesquisaLoteEntradaCabFragment.canSearch() && loteEntradaCab == null) {
                        pesquisaLoteEntradaCabFragment.requestFocus();
                    } else if (pesquisaProdutoFragment.canSearch()) {
                        pesquisaProdutoFragment.requestFocus();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Safe to call before the first start, as a null timer is skipped.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * Back only finishes this activity; the active lot id stays stored, so the lot is restored the
     * next time the screen opens.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Turns off both searches, the three filter dropdowns and the confirm button. It does not
     * count calls, so one liberaPesquisa undoes any number of these.
     */
    private void bloqueiaPesquisa() {
        pesquisaLoteEntradaCabFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);
        actFornecedores.setEnabled(false);
        actSecao.setEnabled(false);
        actSituacao.setEnabled(false);
        btnConfirmar.setEnabled(false);
    }

    /**
     * Turns everything back on that bloqueiaPesquisa turned off.
     */
    private void liberaPesquisa() {
        pesquisaLoteEntradaCabFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);
        actFornecedores.setEnabled(true);
        actSecao.setEnabled(true);
        actSituacao.setEnabled(true);
        btnConfirmar.setEnabled(true);
    }

    private void configuraBotoesProdutos() {
        produtoFragment.configurarVisibilidadeBotoes(true, true, false, false, false, false);
    }

    /**
     * Cancels one item of the open lot, found by product, section, expiry and motive; with no lot
     * open, or no matching item, it returns without a message. A failure offers a retry with the
     * same arguments.
     */
    private void cancelarProdutoClick(String codProduto, String secao, LocalDate vencimento, boolean canRecursive, int idMotivoItem) {
        if (loteEntradaCab == null) {
            return;
        }
        final SelecaoProdItem selecaoProdItem = loteEntradaCab.buscaItem(codProduto, secao, vencimento, idMotivoItem);
        if (selecaoProdItem != null) {
            new CancelaItemSelecaoProd(this, selecaoProdItem, new CancelaItemSelecaoProd.OnResult() {
                @Override
                public void onSuccess() {
                    // After the item list reloads, the product panel is cleared and search is
                    // released, because an error dialog from an earlier try may have left it
                    // blocked.
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    App.beepSucesso1();
                    f.exibeAlerta(PaginaLoteEntradaEstoque.this, "Item cancelado com sucesso!");
                    liberaPesquisa();
                }

                @Override
                public void onFail(String erro, ArrayList<ErroValidacao> itensErro) {
                    srlProduto.setRefreshing(false);
                    App.beepErro();
                    if (itensErro != null && itensErro.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteEntradaEstoque.this);
                        builder.setTitle("Falha ao cancelar item.");
                        builder.setNegativeButton("Cancelar", ((dialogInterface, i) -> {
                            dialogInterface.cancel();
                            liberaPesquisa();
                        }));
                        builder.setPositiveButton("Repetir", ((dialogInterface, i) -> {
                            dialogInterface.cancel();
                            cancelarProdutoClick(codProduto, secao, vencimento, canRecursive, idMotivoItem);
                        }));
                        builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteEntradaEstoque.this, itensErro), ((dialogInterface, i) -> {
                            liberaPesquisa();
                        }));
                        f.createDialog(builder).show();
                    } else {
                        f.exibeAlertaConfirmacao(
                                PaginaLoteEntradaEstoque.this,
                                "Falha ao cancelar item.",
                                () -> {
                                    cancelarProdutoClick(codProduto, secao, vencimento, canRecursive, idMotivoItem);
                                },
                                null,
                                "Tentar novamente",
                                "Cancelar"
                        );
                    }
                }
            });
        }
    }

    /**
     * Finds the row of the open lot with the same ID_ESTOQUE_AEREO, copies the new quantity into
     * it and redraws the list; only the first match is updated, and an item without a matching row
     * is ignored.
     */
    private void recalculaItemListView(SelecaoProdItem selecaoProdItem) {
        for (SelecaoProdItem item : loteEntradaCab.getItens()) {
            if (item.getID_ESTOQUE_AEREO() == selecaoProdItem.getID_ESTOQUE_AEREO()) {
                item.setQTD(selecaoProdItem.getQTD());
                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Creates a lot in three steps, chosen by the arguments. An empty description opens the
     * prompt, and a filled-in one comes back uppercased, while an empty answer shows an alert and
     * prompts again. With a description and id 0 the lot is created on the server with SITUACAO
     * "1", and the new id leads to the last step, where buscarLoteEntradaCab opens the lot.
     */
    private void criarClick(String descricao, int idNovo) {
        if (f.isNullOrEmpty(descricao)) {
            f.exibeAlertaInput(
                    this,
                    "Digite uma descrição para o lote de entrada:",
                    new SGIRunnable<String>() {
                        @Override
                        public void run(String descricao) {
                            if (f.isNullOrEmpty(descricao)) {
                                f.exibeAlerta(PaginaLoteEntradaEstoque.this, "Descrição inválida!");
                                criarClick("", 0);
                            } else {
                                criarClick(descricao.toUpperCase(), idNovo);
                            }
                        }
                    },
                    null,
                    "Confirmar",
                    "Cancelar"
            );
            return;
        } else if (idNovo == 0) {
            SelecaoProdCab loteNovo = new SelecaoProdCab();
            loteNovo.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            loteNovo.setTIPO(SelecaoProdCab.TP_LOTE_ENTRADA);
            loteNovo.setSITUACAO("1");
            loteNovo.setOBS(descricao);
            new EnviarNovoSelecaoProdCab(this, loteNovo, new EnviarNovoSelecaoProdCab.OnResult() {
                @Override
                public void onSuccess(int idNovaCarga) {
                    // The server's new id re-enters this method; as it is not 0, the call goes to
                    // the branch that opens the lot.
                    criarClick(descricao, idNovaCarga);
                }

                @Override
                public void onFail(String erro, ErroValidacao itensErro) {
                    srlProduto.setRefreshing(false);
                    App.beepErro();
                    if (itensErro != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteEntradaEstoque.this);
                        builder.setTitle("Falha ao cadastrar lote de entrada.");
                        builder.setNegativeButton("Cancelar", ((dialogInterface, i) -> {
                            dialogInterface.cancel();
                            liberaPesquisa();
                        }));
                        builder.setPositiveButton("Repetir", ((dialogInterface, i) -> {
                            dialogInterface.cancel();
                            criarClick(descricao, idNovo);
                        }));
                        // The server returns a single validation error here, so it is wrapped in a
                        // one-item list for the shared error adapter.
                        ArrayList<ErroValidacao> erros = new ArrayList<>();
                        erros.add(itensErro);
                        builder.setAdapter(
                                new ItemListAdapterErrosValidacao(
                                        PaginaLoteEntradaEstoque.this,
                                        erros
                                ), ((dialogInterface, i) -> {
                                    liberaPesquisa();
                                })
                        );
                        f.createDialog(builder).show();
                    } else {
                        f.exibeAlertaConfirmacao(
                                PaginaLoteEntradaEstoque.this,
                                "Falha ao cadastrar lote de entrada.",
                                () -> {
                                    criarClick(descricao, idNovo);
                                },
                                null,
                                "Tentar novamente",
                                "Cancelar"
                        );
                    }
                }
            });
        }else{
            buscarLoteEntradaCab(idNovo, false);
        }
    }

    /**
     * Shows one legend slot per lot-entry motive, for at most five slots; the weight sum is set to
     * the motive count, so a sixth motive or more is not shown and the five shown slots do not
     * fill the row.
     */
    private void carregarLegenda(){
        LinearLayout linearLayout = findViewById(R.id.ll_lote_entrada_legenda);

        LinearLayout linearLayout1 = findViewById(R.id.ll_lote_entrada_legenda_1);
        LinearLayout linearLayout2 = findViewById(R.id.ll_lote_entrada_legenda_2);
        LinearLayout linearLayout3 = findViewById(R.id.ll_lote_entrada_legenda_3);
        LinearLayout linearLayout4 = findViewById(R.id.ll_lote_entrada_legenda_4);
        LinearLayout linearLayout5 = findViewById(R.id.ll_lote_entrada_legenda_5);
        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);
        linearLayout4.setVisibility(View.GONE);
        linearLayout5.setVisibility(View.GONE);

        ArrayList<SelecaoProdMotivo> motivos = DBSelecaoProdMotivo.list(SelecaoProdCab.TP_LOTE_ENTRADA, 0);
        linearLayout.setWeightSum(motivos.size());
        for(int i = 0; i < motivos.size(); i++){
            if(i == 0){
                linearLayout1.setVisibility(View.VISIBLE);
            }else if(i == 1){
                linearLayout2.setVisibility(View.VISIBLE);
            }else if(i == 2){
                linearLayout3.setVisibility(View.VISIBLE);
            }else if(i == 3){
                linearLayout4.setVisibility(View.VISIBLE);
            }else if(i == 4 ){
                linearLayout5.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Runs the replenishment screen for headers in status "0" (launching), "1" (separation) and "2"
 * (release), matching the titles set in atualizarLayout. With no header open, it lists headers
 * from the server and opens, separates or releases the selected one. Opening stores the header's
 * id as REPOSICAO_CAB_ATIVO, so carregarReposicaoCab can restore it from DBReposicaoCab on resume.
 * With a header open, codes from the search fragment, the Bluetooth scanner or produtoFragment go
 * to lancaProduto, separaProduto or liberaProduto according to the status. Each of these gathers
 * any missing value through child screens or dialogs, calls itself again, then sends one confirm
 * request and reloads the items.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import br.com.dravotec.wms2.bd.DBReposicaoCab;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.ReposicaoCab;
import br.com.dravotec.wms2.beans.ReposicaoPed;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonListaReposicaoCabs;
import br.com.dravotec.wms2.comunicacao.JsonListaReposicaoItens;
import br.com.dravotec.wms2.comunicacao.send.CancelaLiberacaoReposicao;
import br.com.dravotec.wms2.comunicacao.send.CancelaPedidoReposicao;
import br.com.dravotec.wms2.comunicacao.send.CancelaReposicaoCab;
import br.com.dravotec.wms2.comunicacao.send.CancelaSeparacaoReposicao;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaFaltaReposicao;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaLiberacaoReposicao;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaPedidoReposicao;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaReposicao;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaSeparacaoReposicao;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoReposicaoCab;
import br.com.dravotec.wms2.comunicacao.send.RemoveReposicaoCab;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterContagemProdCabs;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterReposicaoCabs;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterReposicaoItensSelecao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterReposicaotens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.paginas.fragments.ScannerFragment;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PaginaReposicao extends AppCompatActivity implements IOnReadBarcode {
    /**
     * Keys of the situation filter. configuraFiltros offers a subset of them for each header
     * status. apresentarItens sends the chosen key in the item request and passes it to the item
     * adapter. configuraBotoesProdutos compares the key to these constants to decide which product
     * buttons to show.
     */
    public static final String SIT_PEDIDO = "PEDIDO";
    public static final String SIT_SEPARACAO = "SEPARADO";
    public static final String SIT_LIBERACAO = "LIBERADO";
    public static final String SIT_FALTANDO = "FALTANDO";

    /**
     * These are request codes for startActivityForResult. onActivityResult matches each code to
     * resume the flow that opened the child screen, so every value must stay distinct. The codes
     * that return a section or stock choice carry the scanned code back through a "codigoEnviado"
     * extra.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 50;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 51;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52;
    private final int REQUEST_CODE_PRODUTO_SECAO = 53;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 60;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 61;
    private final int REQUEST_CODE_LANCAR_ID_LOCAL = 71;
    private final int REQUEST_CODE_LANCAR_BUSCA_PRODUTO = 72;
    private final int REQUEST_CODE_LANCAR_SUGESTAO = 73;
    private final int REQUEST_CODE_SEPARAR_ID_LOCAL = 74;
    private final int REQUEST_CODE_LIBERAR_ID_LOCAL = 75;
    private final int REQUEST_CODE_SEPARAR_ID_ESTOQUE_AEREO = 76;

    private Button btnFiltros;
    private ExpandableLayout elFiltros;
    private TextView tvTitulo;
    private RelativeLayout rlHeader;
    private RecyclerView lvItens;
    private TableLayout tlButtonsProduto;
    private SwipeRefreshLayout srlProduto;
    private RelativeLayout rlItens;
    private Button btnConfirmar;
    public ProdutoFragment produtoFragment;
    /**
     * Id of the header highlighted in the list. It is set by a row tap or by a scanned header
     * code. A value below 1 makes the Lançar, Separar, Liberar and remover actions return early.
     * apresentarReposicaoCabs resets it to 0, and so do confirm, cancel and remove.
     */
    private int idReposicaoCab;
    /**
     * The header open for item work. While it is null, the header list is shown instead of the
     * item panel. carregarReposicaoCab restores it from the local DB by the stored active id. The
     * item methods read its status and id without checking for null, so they must only run while
     * it is set.
     */
    private ReposicaoCab reposicaoCab;
    /**
     * Header object that matches idReposicaoCab in the current list adapter. Only
     * atualizaBotoesCab reads it, to enable the one action button that fits its status.
     */
    private ReposicaoCab reposicaoSelecionada;
    private RecyclerView lvReposicaoCab;
    private TextView tvDesc;
    /**
     * adapterCabs is rebuilt on every header list load, and the row-tap and scanned-code lookups
     * go through whichever adapter is current. adapterItens is rebuilt on every item load, and
     * onLoadProduto and recalculaItemListView update that same object.
     */
    private ItemListAdapterReposicaoCabs adapterCabs;
    private ItemListAdapterReposicaotens adapterItens;
    public PesquisaFragment pesquisaReposicaoCabFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ScannerFragment scannerFragment;
    private ImageButton btnOpcoes;
    private ExpandableLayout elReposicaoCab;
    private SwipeRefreshLayout srlReposicaoCab;
    private ExpandableLayout elProduto;
    private ScrollView scrollViewItens;
    private Button btnLancar;
    private Button btnCriar;
    private Button btnSeparar;
    private Button btnLiberar;
    private TextView tvPesoPed;
    private TextView tvPesoSep;
    /**
     * Timer created in startTimer and stopped in stopTimer and onDestroy. Every tick moves focus
     * back to one of the search fields.
     */
    private SGITimer countDownTimer;
    private TableLayout tlReposicaoCab;
    private Button btnSugestao;
    private LinearLayout llBtnSugestao;
    private LinearLayout llBtnBuscaProduto;
    private Button btnBuscaProduto;
    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;
    private AutoCompleteTextView actSecao,  actFornecedores, actSituacao;
    /**
     * These are the backing lists of the three filter dropdowns. Each list is cleared and refilled
     * whenever its filter is rebuilt, so an AutoCompleteItem taken from it earlier may no longer
     * be in it.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    /**
     * These hold the last position chosen in each dropdown and are reapplied after each rebuild. A
     * filter therefore survives a reload only while the rebuilt list keeps the same order. For
     * sections and suppliers, position 0 is the empty-key "all" entry.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;
    AutoCompleteListaAdapter adapterSituacao, adapterSecao,    adapterFornecedores;
    private boolean primeiroCarregamentoComboFornecedor = true;
    /**
     * uuid of the item last loaded into produtoFragment. It is given to each new item adapter so
     * that the same row stays highlighted after the list is reloaded.
     */
    private String identificadorItemSelecionado;
    private int posItemSeparacao;
    private String exibirTodosLocais = "N";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instanciarObjetos must run first, because configuraFiltros, eventoBotoes and
        // eventoFragments all use the views and fragments it looks up.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_resposicao);
        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // getInstance returns one shared scanner object. It is given this activity before
        // inicializar, and onResume sets the activity on it again.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

    }

    @Override
    public void onResume() {
        // The active header's id is kept in the Empresa record, not in this object. Reloading on
        // every resume therefore also restores a header that was opened before the activity was
        // recreated. startTimer stops any earlier timer first, so repeated resumes do not stack
        // timers.
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarReposicaoCab();
    }

    @Override
    public void onRead(String codigoLido) {
        if (!Global.getGlobal().hasAlertaAtivo()) {
            if (reposicaoCab != null) {
                if (pesquisaProdutoFragment.canSearch()) {
                    pesquisaProdutoFragment.getEdit().getText().append(codigoLido);
                    pesquisaProdutoFragment.pesquisar();
                }
            } else if (pesquisaReposicaoCabFragment.canSearch()) {
                pesquisaReposicaoCabFragment.getEdit().getText().append(codigoLido);
                pesquisaReposicaoCabFragment.pesquisar();
            }
        }
    }


    /**
     * Looks up every view and fragment that the rest of the class uses. Both recycler views get a
     * linear layout, 10-unit spacing and a divider. The header search is given type 1, and
     * setaUmParaQtdZero(false) is applied to the product search.
     */
    public void instanciarObjetos(){

        srlReposicaoCab =findViewById(R.id.srl_reposicao_lista_cab);
        srlProduto =findViewById(R.id.srl_reposicao_lista_produtos);
        elReposicaoCab = findViewById(R.id.el_reposicao_cab);
        elProduto = findViewById(R.id.el_reposicao_produtos);
        elFiltros = findViewById(R.id.rl_reposicao_produto_filtros);
        btnLancar = findViewById(R.id.btn_reposicao_cab_lancar);
        btnCriar = findViewById(R.id.btn_reposicao_cab_criar);
        btnSeparar = findViewById(R.id.btn_reposicao_cab_separar);
        btnLiberar = findViewById(R.id.btn_reposicao_cab_liberar);

        scrollViewItens = findViewById(R.id.scv_reposicao_lista_produtos);
        lvReposicaoCab = findViewById(R.id.lv_reposicao_cab);
        lvReposicaoCab.setLayoutManager(new LinearLayoutManager(this));
        lvReposicaoCab.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvReposicaoCab.addItemDecoration(new DividerItemDecorator(this,R.drawable.divider_gray_light));

        tlReposicaoCab = findViewById(R.id.tl_reposicao_consulta_cab);
        rlItens = findViewById(R.id.rl_reposicao_produtos);
        tlButtonsProduto = findViewById(R.id.tl_reposicao_produto_buttons);
        rlHeader = findViewById(R.id.rl_reposicao_header);
        llBtnSugestao = findViewById(R.id.ll_btn_reposicao_produto_sugestao);
        llBtnBuscaProduto = findViewById(R.id.ll_btn_reposicao_produto_busca_produto);
        pesquisaReposicaoCabFragment = (PesquisaFragment)getSupportFragmentManager().findFragmentById(R.id.f_reposicao_pesquisa_cab);
        pesquisaReposicaoCabFragment.setType(1);
        pesquisaProdutoFragment = (PesquisaFragment)getSupportFragmentManager().findFragmentById(R.id.f_reposicao_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment)getSupportFragmentManager().findFragmentById(R.id.f_reposicao_produto);
        btnOpcoes = findViewById(R.id.btn_reposicao_opcoes);
        btnFiltros = findViewById(R.id.btn_reposicao_filtro);
        tvTitulo = findViewById(R.id.textView2);
        tvDesc = findViewById(R.id.tv_reposicao_desc);
        tvPesoPed = findViewById(R.id.tv_reposicao_peso_ped);
        tvPesoSep = findViewById(R.id.tv_reposicao_peso_sep);
        btnConfirmar = findViewById(R.id.btn_reposicao_produto_confirmar);
        btnSugestao = findViewById(R.id.btn_reposicao_produto_sugestao);
        btnBuscaProduto = findViewById(R.id.btn_reposicao_produto_busca_produto);
        tilSecao = findViewById(R.id.til_reposicao_filtro_secao);
        tilSituacao = findViewById(R.id.til_reposicao_filtro_situacao);
        tilFornecedores = findViewById(R.id.til_reposicao_filtro_fornecedor);
        actSecao = findViewById(R.id.act_reposicao_filtro_secao);
        actFornecedores = findViewById(R.id.act_reposicao_filtro_fornecedor);
        actSituacao = findViewById(R.id.act_reposicao_filtro_situacao);

        lvItens = findViewById(R.id.lv_reposicao_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this,R.drawable.divider_gray_light));


        // A global setting decides once, here, whether the product action-button row is visible.
        // No other method in this class changes that visibility.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Wires the header-level actions: the options popup, the filter toggle, Confirmar, suggestion,
     * product search, open for launching, create, separate and release. Each action that uses the
     * selected header checks idReposicaoCab before calling the matching fetch method.
     */
    public void eventoBotoes() {
        btnOpcoes.setOnClickListener(new View.OnClickListener(){
            // Both the popup and its view are created on the first click and kept in this
            // anonymous listener. Later clicks reuse them, and the option listeners are attached
            // to the same views again on each click.
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // The search is blocked while the popup is open. The dismiss listener below
                // releases it, whether the popup closes by choosing an option, by touching outside
                // or by a second click on the button.
                bloqueiaPesquisa();
                if (popupWindow == null) {

                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_reposicao_opcoes, null);
                    popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);

                }

                popupWindow.setOnDismissListener(()->  liberaPesquisa());

                // A second click on the button while the popup is showing closes it instead of
                // opening it again.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_reposicao_atualizar);
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_reposicao_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_reposicao_cancelar);
                TextView tvRemover = popupView.findViewById(R.id.tv_popup_reposicao_remover);
                TextView reconectarLeitor = popupView.findViewById(R.id.tv_popup_reposicao_reconectar_leitor);

                // With no header open, only remover is offered, and only when REPOSICAO_DELETAR is
                // granted; it acts on the header selected in the list. With a header open, remover
                // is hidden and refresh, confirm and cancel act on reposicaoCab.
                if (reposicaoCab == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                    tvRemover.setVisibility(GerenciadorPermissoes.can("REPOSICAO_DELETAR", false) ? View.VISIBLE : View.GONE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                    tvRemover.setVisibility(View.GONE);
                }

                // Refresh fetches the open header again with atualizacao true, so the local DB
                // copy is not rewritten and only the active id is saved again. reposicaoCab stays
                // set, so carregarReposicaoCab then reloads only the items and layout.
                tvAtualizar.setOnClickListener((view)-> {
                    buscarReposicaoCab(reposicaoCab.getID_REPOSICAO_CAB(), true);
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener((view)-> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener((view)-> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                tvRemover.setOnClickListener((view)-> {
                    removerClick();
                    popupWindow.dismiss();
                });

                // The saved scanner is cleared in the configuration and saved before the scanner
                // disconnects. iniciouConnectActivity is reset to false before conectarLeitor is
                // called.
                reconectarLeitor.setOnClickListener((view)-> {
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

        // Suggestions can be added only while the open header is launching (status "0"). The
        // header's already-requested items are passed as ignoraProdutoLocalEstoque. The chosen
        // suggestion returns under REQUEST_CODE_LANCAR_SUGESTAO with product, section, location
        // and suggested quantity.
        btnSugestao.setOnClickListener(view -> {
            if (reposicaoCab != null && reposicaoCab.getSTATUS().equals("0")) {
                Bundle args = new Bundle();
                args.putString("selecao","s");
                args.putString("apenasControlaEstoque","s");
                args.putString("ignoraProdutoLocalEstoque",reposicaoCab.getStringItensPedidos());

                Intent intent = new Intent(this, PaginaListaRessuprimento.class);
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_CODE_LANCAR_SUGESTAO);
            }
        });

        // Product search is also limited to status "0" and passes the already-requested items as
        // produtosIgnorados. It returns only a product code, so lancaProduto receives no section
        // and opens the section picker next.
        btnBuscaProduto.setOnClickListener(view -> {
            if (reposicaoCab != null && reposicaoCab.getSTATUS().equals("0")) {
                Bundle args = new Bundle();
                args.putString("selecao","s");
                args.putString("tipoSecao","P");
                args.putString("produtosIgnorados",reposicaoCab.getStringItensPedidos());

                Intent intent = new Intent(this, PaginaConsultaProduto.class);
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_CODE_LANCAR_BUSCA_PRODUTO);
            }
        });

        // atualizaBotoesCab enables this button only for a selected header in status "0".
        // atualizacao false makes buscarReposicaoCab store the fetched header in the local DB
        // before it is opened.
        btnLancar.setOnClickListener(view -> {
            if (idReposicaoCab < 1){
                f.exibeAlerta(PaginaReposicao.this, "Selecione um item.");
                return;
            }

            buscarReposicaoCab(idReposicaoCab, false);
        });

        // An empty text sends criarClick into its first branch, which supplies a description
        // before the header is created on the server.
        btnCriar.setOnClickListener(view -> criarClick("",0));

        // Separar and Liberar fetch the selected header again and open it only if its status on
        // the server is still "1" or "2" respectively.
        btnSeparar.setOnClickListener(view -> {
            if (idReposicaoCab < 1){
                f.exibeAlerta(PaginaReposicao.this, "Selecione um item.");
                return;
            }
            separarClick(idReposicaoCab);
        });

        btnLiberar.setOnClickListener(view -> {
            if (idReposicaoCab < 1){
                f.exibeAlerta(PaginaReposicao.this, "Selecione um item.");
                return;
            }
            liberarClick(idReposicaoCab);
        });
    }

    /**
     * Connects both pull-to-refresh lists, the two search fragments and the product fragment to
     * the methods that act on the open header. Most listeners dispatch by reposicaoCab's status
     * and do nothing while no header is open.
     */
    public void eventoFragments() {
        // Pulling the header list fetches all headers again, and that fetch also clears the
        // current selection.
        this.srlReposicaoCab.setOnRefreshListener(() -> apresentarReposicaoCabs());

        // Pulling the item list reloads it. A position obtained from f for lvItens is passed as
        // the scroll target, and apresentarItens uses it only when it falls inside the new list.
        this.srlProduto.setOnRefreshListener(() -> apresentarItens(f.getLastVisiblePosition(lvItens)));

        // A read order code selects that order in the list, as tapping its row does.
        this.pesquisaReposicaoCabFragment.setOnSearchCargaListener((codigo) -> {
            idReposicaoCab = f.parseIntDef(codigo, 0);
            // adapterCabs is null until the first header list arrives. A scan before that leaves
            // reposicaoSelecionada null, and all three header buttons stay disabled.
            reposicaoSelecionada = adapterCabs != null ? adapterCabs.getReposicaoById(idReposicaoCab) : null;
            atualizaBotoesCab();
        });

        // The status picks the step: "0" launches, "1" separates, "2" releases. Each is called
        // with quantity 0, an empty section, location 0 and retorno false. It therefore starts
        // from the top and asks for the section, location and quantity itself.
        this.pesquisaProdutoFragment.setOnSearchCodeListener((view, pesquisa) -> {
            if (reposicaoCab != null) {
                if (reposicaoCab.getSTATUS().equals("0"))
                    lancaProduto(0,pesquisa,"",0,0d,false);
                else if (reposicaoCab.getSTATUS().equals("1"))
                    separaProduto(0,pesquisa,"",0,0,0d,false);
                else if (reposicaoCab.getSTATUS().equals("2"))
                    liberaProduto(pesquisa, "", 0,false);
            }
        });

        // Looks for the section whose key equals the scanned code. The loop does not stop at a
        // match, so with duplicate keys the last one wins and its position becomes indexSecao. A
        // match selects it in the section filter and reloads the items without a scroll target. No
        // match, or no open header, gives the error beep instead.
        this.pesquisaProdutoFragment.setOnSearchSecaoListener((codSecao) -> {
            AutoCompleteItem itemSelecionado = null;

            for(int i =0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codSecao)) {
                    itemSelecionado = secoes.get(i);
                    indexSecao = i;
                }
            }

            if (itemSelecionado == null || reposicaoCab == null) {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção encontrado!");
                App.beepErro();
            } else {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            }
        });

        // Opens the numeric keypad for a quantity. onActivityResult places the entered value
        // before a "*" in the product search text without running the search.
        this.pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle args = new Bundle();
            args.putString("LABEL","Quantidade");
            args.putString("TIPO","2");

            Intent intent = new Intent(this, PaginaTecladoNumerico.class);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        // The typed and the camera barcode paths both come back through onActivityResult. There
        // the code replaces whatever follows the "*", and the search runs at once.
        this.pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle args = new Bundle();
                args.putString("LABEL","Cód. Barras Produto");
                args.putString("TIPO","2");

                Intent intent = new Intent(PaginaReposicao.this, PaginaTecladoNumerico.class);
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaReposicao.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // The product fragment supplies the section and location of the loaded item, so launching
        // and releasing skip their section pickers. Separation still receives idEstoqueAereo 0, so
        // it opens the overhead-stock list before anything is sent.
        this.produtoFragment.setOnConfirmReposicaoItem((codigo, codSec, idLocalEstoque, idReposicaoSep) -> {
            if (reposicaoCab != null) {
                if (reposicaoCab.getSTATUS().equals("0"))
                    lancaProduto(0,codigo,codSec,idLocalEstoque,0d,false);
                else if (reposicaoCab.getSTATUS().equals("1"))
                    separaProduto(0,codigo, codSec,idLocalEstoque,0,0d,false);
                else if (reposicaoCab.getSTATUS().equals("2"))
                    liberaProduto(codigo,codSec, idLocalEstoque,false);
            }
        });

        // The cancel method is chosen by status. idReposicaoSep is passed only for separation,
        // where it picks the exact separation entry through buscaItem; launching and releasing
        // look the item up with 0 for that argument.
        this.produtoFragment.setOnCancelReposicaoItem((codigo, codSec, idLocalEstoque, idReposicaoSep) -> {
            if (reposicaoCab != null) {
                if (reposicaoCab.getSTATUS().equals("0"))
                    cancelaLancamentoProdutoClick(codigo,idLocalEstoque);
                else if (reposicaoCab.getSTATUS().equals("1"))
                    cancelaSeparacaoProdutoClick(codigo,idLocalEstoque,idReposicaoSep);
                else if (reposicaoCab.getSTATUS().equals("2"))
                    cancelaLiberacaoProdutoClick(codigo,idLocalEstoque);
            }
        });

        // A shortage can be recorded only during separation (status "1"). For other statuses the
        // button does nothing here.
        this.produtoFragment.setOnFaltaReposicaoItem((codigo, codSec, idLocalEstoque, idReposicaoSep) -> {
            if (reposicaoCab != null && reposicaoCab.getSTATUS().equals("1"))
                faltaProduto(0,codigo,idLocalEstoque,0d,false);
        });

        // Keeps the uuid of the loaded item, both here and in the current adapter, so that the
        // list highlights that row now and after later reloads.
        produtoFragment.setOnLoadProduto((produto, recarregar, uuid) -> {
            identificadorItemSelecionado = uuid;
            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(uuid);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * The confirmation text follows the status: "1" confirms separation, "2" confirms release, and
     * anything else confirms the launch order. Nothing happens while no header is open.
     */
    public void confirmarClick() {
        if (reposicaoCab != null) {
            String msg = reposicaoCab.getSTATUS().equals("1") ? "Confirmar separação de reposição?" :
                    reposicaoCab.getSTATUS().equals("2") ? "Confirmar liberação de reposição?" :"Confirmar pedido de reposição?";

            f.exibeAlertaConfirmacao(PaginaReposicao.this, msg, ()-> {
                confimarReposicaoCab();
            }, null);
        }
    }

    /**
     * Uses the same status-based wording as confirmarClick. It reads reposicaoCab directly, and
     * the options popup shows this choice only while a header is open.
     */
    public void cancelarClick() {
        String msg = reposicaoCab.getSTATUS().equals("1") ? "Tem certeza que deseja cancelar a separação de reposição?" :
                reposicaoCab.getSTATUS().equals("2") ? "Tem certeza que deseja cancelar a liberação de reposição?" :"Tem certeza que deseja cancelar o pedido reposição?";

        f.exibeAlertaConfirmacao(PaginaReposicao.this, msg, ()-> {
            cancelarReposicaoCab();
        }, null,"Sim, tenho certeza","Não");
    }

    /**
     * Removal acts on the header selected in the list (idReposicaoCab), not on an open one. The
     * popup offers it only while no header is open.
     */
    public void removerClick() {
        if (idReposicaoCab < 1) {
            f.exibeAlerta(PaginaReposicao.this, "Selecione um item.");
            return;
        }

        f.exibeAlertaConfirmacao(PaginaReposicao.this, "Tem certeza que deseja remover a reposição selecionada?", ()-> {
            removerReposicaoCab();
        }, null,"Sim, tenho certeza","Não");
    }

    /**
     * Fetches one header by id and makes it the active one. A failure or an empty result offers a
     * retry with the same arguments. A header still launching ("0") can be opened only by the
     * employee who registered it. Otherwise one transaction writes the header locally, unless
     * atualizacao is true, and saves its id as REPOSICAO_CAB_ATIVO. carregarReposicaoCab then
     * builds the screen from that id.
     */
    public void buscarReposicaoCab(int idreposicaoCab, boolean atualizacao) {
        // The product panel is cleared first, so the previous item's data is not left showing
        // while the new header loads.
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        TJSONObject obj = new TJSONObject();
        obj.addPairs("ID_REPOSICAO_CAB", idreposicaoCab);

        new JsonListaReposicaoCabs(this, obj, new JsonListaReposicaoCabs.OnResult() {
            @Override
            public void onFail(String msg, ArrayList<ReposicaoCab> listaReposicaoCab) {
                // Only the NAO_ECONTRADO code gets the not-found text. Every other failure code,
                // including a connection failure, gets the configuration text.
                String textoErro = msg.equals("NAO_ECONTRADO") ?
                        "Reposição não encontrado. Verifique os dados e tente novamente!" :
                        "Falha ao buscar reposição. Verifique suas configurações e tente novamente!";

                f.exibeAlertaConfirmacao(PaginaReposicao.this, textoErro, () -> {
                    buscarReposicaoCab(idreposicaoCab, atualizacao);
                }, null,"Tentar novamente","Cancelar");
                App.beepErro();
            }

            @Override
            public void onSuccess(ArrayList<ReposicaoCab> listaReposicaoCab) {
                if (listaReposicaoCab == null || listaReposicaoCab.size() == 0) {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Reposição não encontrada. Verifique os dados e tente novamente!", () -> {
                        buscarReposicaoCab(idreposicaoCab, atualizacao);
                    }, null,"Tentar novamente","Cancelar");
                    App.beepErro();
                    return;
                }

                ReposicaoCab cab =  listaReposicaoCab.get(0);

                // Uma reposição em lançamento só pode ser aberta por quem a criou
                if (cab.getSTATUS().equals("0") && !cab.getCOD_FUNC_CADASTRO().equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    f.exibeAlertaObrigatorio(PaginaReposicao.this, "A reposição esoclhida só pode ser alterada por quem inicou o lançamento!");
                    App.beepErro();
                    return;
                }

                // setTransactionSuccessful is reached only if the optional write and the Empresa
                // save both return normally. endTransaction runs in finally in every case,
                // including when one of them throws.
                BancoDeDados.beginTransaction();

                try {
                    if (!atualizacao) DBReposicaoCab.gravar(cab);

                    Global.getGlobal().getEmpresa().setREPOSICAO_CAB_ATIVO(cab.getID_REPOSICAO_CAB());
                    Global.getGlobal().getEmpresa().salvar();

                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                // When opening from the list, reposicaoCab is still null here, so
                // carregarReposicaoCab loads the header from the DB by the id just saved. On a
                // refresh it is already set, so only the items and layout reload.
                carregarReposicaoCab();
            }
        });
    }

    /**
     * Switches between the header list and the item panel. With no header, the title is the
     * generic one on blue, the item panel collapses and the list expands. With a header, the title
     * and colors follow the status: blue for "0", green for "1", gray for "2". The panel being
     * shown expands 400 ms after the other one starts collapsing.
     */
    public void atualizarLayout() {
        if (reposicaoCab == null) {
            tvTitulo.setText("REPOSIÇÃO DE PRODUTOS");
            rlHeader.setBackground(getDrawable(R.color.blue_dark));
            btnOpcoes.setBackground(getDrawable(R.drawable.background_blue_dark));
            btnFiltros.setBackground(getDrawable(R.drawable.background_blue_dark));

            elProduto.collapse();
            atualizaBotoesCab();

            new Handler().postDelayed(() -> elReposicaoCab.expand(true),400);
        } else {
            if (reposicaoCab.getSTATUS().equals("0")) {
                tvTitulo.setText("REPOSIÇÃO EM LANÇAMENTO");
                rlHeader.setBackground(getDrawable(R.color.blue_dark));
                btnOpcoes.setBackground(getDrawable(R.drawable.background_blue_dark));
                btnFiltros.setBackground(getDrawable(R.drawable.background_blue_dark));
            } else if (reposicaoCab.getSTATUS().equals("1")) {
                tvTitulo.setText("REPOSIÇÃO EM SEPARAÇAO");
                rlHeader.setBackground(getDrawable(R.color.green_dark));
                btnOpcoes.setBackground(getDrawable(R.drawable.background_green_dark));
                btnFiltros.setBackground(getDrawable(R.drawable.background_green_dark));
            }else if (reposicaoCab.getSTATUS().equals("2")) {
                tvTitulo.setText("REPOSIÇÃO EM LIBERAÇÃO");
                rlHeader.setBackground(getDrawable(R.color.gray_dark));
                btnOpcoes.setBackground(getDrawable(R.drawable.background_gray_dark));
                btnFiltros.setBackground(getDrawable(R.drawable.background_gray_dark));
            }

            elReposicaoCab.collapse();
            atualizaBotoesCab();

            new Handler().postDelayed(() -> elProduto.expand(true),400);
        }
    }

    /**
     * Each header action button is enabled only when the selected header's status matches it:
     * Lançar for "0", Separar for "1" and Liberar for "2". With nothing selected, for example
     * right after apresentarReposicaoCabs, all three are disabled.
     */
    public void atualizaBotoesCab() {
        if (reposicaoSelecionada != null) {
            btnSeparar.setEnabled(reposicaoSelecionada.getSTATUS().equals("1"));
            btnLiberar.setEnabled(reposicaoSelecionada.getSTATUS().equals("2"));
            btnLancar.setEnabled(reposicaoSelecionada.getSTATUS().equals("0"));
        } else {
            btnSeparar.setEnabled(false);
            btnLiberar.setEnabled(false);
            btnLancar.setEnabled(false);
        }
    }

    /**
     * Reads the header from the DB only when none is in memory and the Empresa record holds an
     * active id above 0. With a header, it shows "id - description", reloads the items, focuses
     * the product search, rebuilds the situation filter, and shows the suggestion and search
     * buttons only for status "0". Without one, it reloads the header list. Layout and buttons
     * update in both cases.
     */
    public void carregarReposicaoCab() {
        if (reposicaoCab == null && Global.getGlobal().getEmpresa().getREPOSICAO_CAB_ATIVO() > 0)
            reposicaoCab = DBReposicaoCab.get(Global.getGlobal().getEmpresa().getREPOSICAO_CAB_ATIVO());

        if (reposicaoCab != null) {
            tvDesc.setText(reposicaoCab.getID_REPOSICAO_CAB() + " - " + reposicaoCab.getDESCRICAO());

            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();
            configuraFiltros();

            if (reposicaoCab.getSTATUS().equals("0")) {
                llBtnSugestao.setVisibility(View.VISIBLE);
                llBtnBuscaProduto.setVisibility(View.VISIBLE);
            } else {
                llBtnSugestao.setVisibility(View.GONE);
                llBtnBuscaProduto.setVisibility(View.GONE);
            }

        } else {
            apresentarReposicaoCabs();
        }

        atualizarLayout();
        atualizaBotoesCab();
    }

    public void apresentarSecoesFornecedores(ArrayList<Fornecedor> fornecedores, ArrayList<Secao> secoes, ArrayList<String> secoesTexto) {

        this.fornecedores.clear();
        this.fornecedores.add(new AutoCompleteItem("","TODOS"));

        for(int i=0; i<fornecedores.size(); i++) {
            Fornecedor fornecedor = fornecedores.get(i);
            // The supplier label is the code followed by the trade name, and the item also carries
            // the supplier's color.
            String texto = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN();

            AutoCompleteItem item = new AutoCompleteItem(fornecedor.getCOD_FORN(), texto, fornecedor.getCor());

            // Suppliers for which canSeparar is false are flagged with a block icon in the list.
            item.showBlockIcon = !fornecedor.canSeparar();

            this.fornecedores.add(item);
        }

        this.adapterFornecedores = new AutoCompleteListaAdapter(this, this.fornecedores, true);
        this.adapterFornecedores.setShowKey(false);
        this.adapterFornecedores.notifyDataSetInvalidated();
        actFornecedores.setAdapter(this.adapterFornecedores);
        this.adapterFornecedores.notifyDataSetChanged();

        // Removing the key listener stops typing in the field. A touch opens the full list and
        // blocks the search, and closing the list releases it.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView)v).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(()-> liberaPesquisa());

        // Choosing a different supplier reloads the items with no scroll target, so the list
        // starts at the top. Picking the same one again keeps the current position.
        actFornecedores.setOnItemClickListener((parent, arg1, position, arg3) -> {
            boolean mudou = indexFornecedor != position;
            indexFornecedor = position;

            if (reposicaoCab != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });

        f.setValorAutoComplete(indexFornecedor, actFornecedores, this.fornecedores);

        this.secoes.clear();
        this.secoes.add(new AutoCompleteItem("","TODAS"));

        // With TIPO_PESQUISA_SECAO 0, the entries come from Secao records, keyed by COD_SEC and
        // labeled with their description. Otherwise, each raw section text from the response
        // serves as both key and label.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for(int i=0; i<secoes.size(); i++) {
                Secao secao = secoes.get(i);
                AutoCompleteItem item = new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), false);
                this.secoes.add(item);
            }

        } else {
            for(int i=0; i<secoesTexto.size(); i++) {
                String secao = secoesTexto.get(i);
                AutoCompleteItem item = new AutoCompleteItem(secao, secao, false);
                this.secoes.add(item);
            }
        }

        this.adapterSecao = new AutoCompleteListaAdapter(this, this.secoes, true);
        this.adapterSecao.setShowKey(false);
        this.adapterSecao.notifyDataSetInvalidated();

        actSecao.setAdapter(this.adapterSecao);
        this.adapterSecao.notifyDataSetChanged();

        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView)v).showDropDown();
            return true;
        });
        actSecao.setOnDismissListener(()-> liberaPesquisa());

        // Choosing a section follows the same rule as suppliers: a new choice reloads from the
        // top, and the same choice keeps the scroll position.
        actSecao.setOnItemClickListener((parent, arg1, position, arg3) -> {
            boolean mudou = indexSecao != position;
            indexSecao = position;

            if (reposicaoCab != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, this.secoes);
    }

    /**
     * Loads the open header's items from the server and rebuilds the list. It requires
     * reposicaoCab to be set. somenteSeparadosFaltando is true only for status "1" with the
     * situation SEPARADO or FALTANDO. somenteLiberados is true for every status "2" header. The
     * search stays blocked until either callback runs, and both callbacks release it.
     */
    public void apresentarItens(Integer scrollTo) {
        srlProduto.setRefreshing(true);
        bloqueiaPesquisa();

        boolean somenteSeparadosFaltando = reposicaoCab.getSTATUS().equals("1")  && f.in(f.getValorAutoComplete(actSituacao, situacoes),SIT_SEPARACAO, SIT_FALTANDO);
        boolean somenteLiberados = reposicaoCab.getSTATUS().equals("2");

        new JsonListaReposicaoItens(this, reposicaoCab.getID_REPOSICAO_CAB(), "", somenteSeparadosFaltando, somenteLiberados, new JsonListaReposicaoItens.OnResult() {
            @Override
            public void onSuccess(ArrayList<ReposicaoPed> resultado, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto, Double pesoPedido, Double pesoSeparado) {
                // The launched and separated weights come from the same response and are shown
                // with a "kg" suffix.
                tvPesoPed.setText("Lançado: " + f.formatoMoedaSemChifrao(pesoPedido)  + "kg");
                tvPesoSep.setText("Separado: " + f.formatoMoedaSemChifrao(pesoSeparado) + "kg");

                // The dropdowns are rebuilt before setItens reads them. The filter values handed
                // to setItens therefore come from the new lists, with the stored indexes
                // reapplied.
                apresentarSecoesFornecedores(DBFornecedor.getFornecedoresCodigo(fornecedores), DBSecao.getSecoesCodigo(secoes) , secoesTexto);

                // setItens receives the full result together with the supplier, section and
                // situation values. The adapter below shows getItensFiltrados, while getItens
                // keeps every row for the lookups in onSelectItem and recalculaItemListView.
                reposicaoCab.setItens(resultado, f.getValorAutoComplete(actFornecedores, PaginaReposicao.this.fornecedores),  f.getValorAutoComplete(actSecao,  PaginaReposicao.this.secoes),  f.getValorAutoComplete(actSituacao, situacoes));

                // Each row holds its identifier in a text view. Tapping the row loads the first
                // item with an equal identifier into produtoFragment. An identifier that is not
                // found loads nothing.
                View.OnClickListener onSelectItem = view -> {
                    TextView tvIdentificador = view.findViewById(R.id.tv_item_list_reposicao_itn_identificador);

                    String identificador = tvIdentificador.getText().toString();

                    if (identificador != null){
                        for (ReposicaoPed p : reposicaoCab.getItens()) {
                            if (p.getIdentificador().equals(identificador)) {
                                produtoFragment.carregarProdutoReposicao(p, false);
                                break;
                            }
                        }
                    }
                };

                adapterItens = new ItemListAdapterReposicaotens(PaginaReposicao.this, reposicaoCab.getItensFiltrados(), reposicaoCab.getSTATUS(), f.getValorAutoComplete(actSituacao, PaginaReposicao.this.situacoes), onSelectItem);
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // The scroll runs only for a position inside the new list. For example, with 8
                // rows, a null, -1 or 8 leaves the list where it is, while 5 scrolls to the sixth
                // row.
                if (scrollTo != null && scrollTo >= 0 && adapterItens.getItemCount() > 0 && scrollTo < adapterItens.getItemCount())
                    lvItens.smoothScrollToPosition(scrollTo);

                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }

            @Override
            public void onFail(String msg) {
                // A failed load replaces the adapter with an empty one, so rows from the earlier
                // load are no longer shown alongside the failure message.
                adapterItens = new ItemListAdapterReposicaotens(PaginaReposicao.this, new ArrayList<>(), reposicaoCab.getSTATUS(), f.getValorAutoComplete(actSituacao, PaginaReposicao.this.situacoes), null);
                lvItens.setAdapter(adapterItens);

                f.exibeAlerta(PaginaReposicao.this, "Falha ao atualizar itens!");
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches every header, using an empty request object, and shows them. The selection is reset
     * before the request, so the header buttons stay disabled until a row is tapped. A tap reads
     * the id from the row's code text view and finds the header object in this adapter.
     */
    public void apresentarReposicaoCabs() {
        srlReposicaoCab.setRefreshing(true);
        idReposicaoCab = 0;
        reposicaoSelecionada = null;

        TJSONObject obj = new TJSONObject();

        new JsonListaReposicaoCabs(this, obj, new JsonListaReposicaoCabs.OnResult() {
            @Override
            public void onSuccess(ArrayList<ReposicaoCab> listaReposicaoCab) {

                adapterCabs = new ItemListAdapterReposicaoCabs(PaginaReposicao.this, listaReposicaoCab, view -> {
                    TextView tvCod = view.findViewById(R.id.tv_item_list_reposicao_cab_id_reposicao_cab);
                    idReposicaoCab = Integer.parseInt(tvCod.getText().toString());
                    reposicaoSelecionada = adapterCabs.getReposicaoById(idReposicaoCab);
                    atualizaBotoesCab();
                });

                lvReposicaoCab.setAdapter(adapterCabs);
                srlReposicaoCab.setRefreshing(false);
                atualizaBotoesCab();
            }

            @Override
            public void onFail(String msg, ArrayList<ReposicaoCab> listaReposicaoCab) {
                // Only the INTERNET failure code gets the connection message. Every other code
                // gets the generic one.
                if (msg.equals("INTERNET")){
                    f.exibeAlerta(PaginaReposicao.this, "Verifique sua conexão com a internet!");
                }else{
                    f.exibeAlerta(PaginaReposicao.this, "Falha ao buscar reposições!");
                }
                lvReposicaoCab.setAdapter(new ItemListAdapterContagemProdCabs(PaginaReposicao.this, new ArrayList<>(), null));
                srlReposicaoCab.setRefreshing(false);
                atualizaBotoesCab();
            }
        });
    }

    /**
     * Adds one product to a launching header in passes that call this method again. It finds the
     * product (a barcode if the code is longer than 5 characters, otherwise a product code), asks
     * for a section if none is given, refreshes the product's rows from the server, rejects codes
     * that are both EAN and DUN-14, asks for a quantity, refuses a product already at that
     * location, and sends ConfirmaPedidoReposicao.
     */
    public void lancaProduto(double qtd, String codigo, String codSec, int idLocalEstoque, double qtdSugerida, boolean retorno) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        Produto prod = null;
        // For example, a 13-digit barcode goes to getProdutoPorCodBarra, while "123" goes to
        // getProdutoPorCodigo after f.lPad(codigo, 5, "0").
        if (codigo.length() > 5) prod = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        else prod =  DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);

        if (prod == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        if (f.isNullOrEmpty(codSec)) {
            // The code and the suggested quantity travel through the picker as "code;qty" and are
            // split again in onActivityResult. For example, product 123 with no suggestion gives
            // "123;0.0".
            String cods = codigo +  ";" + qtdSugerida;

            Bundle args = new Bundle();
            args.putString("selecao","s");
            args.putString("tipoSecaoProduto", "P");
            args.putString("codigoEnviado", cods);

            Intent intent = new Intent(this, PaginaListaEstoqueAereoSecoes.class);
            intent.putExtras(args);

            startActivityForResult(intent, REQUEST_CODE_LANCAR_ID_LOCAL);
            return;
        }

        // recalculaItemListView updates QTD and QTD_FALTA on matching rows in memory, so the
        // duplicate check below works on the server's latest data. The call that follows passes
        // retorno true to skip this pass.
        if (!retorno) {
            new JsonListaReposicaoItens(this, reposicaoCab.getID_REPOSICAO_CAB(), prod.getCOD(), false, false, new JsonListaReposicaoItens.OnResult() {
                @Override
                public void onSuccess(ArrayList<ReposicaoPed> resultado, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto, Double pesoPedido, Double pesoSeparado) {
                    for (ReposicaoPed ped: resultado) {
                        recalculaItemListView(ped);
                    }

                    lancaProduto(qtd,codigo,codSec,idLocalEstoque,qtdSugerida, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaReposicao.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        // When the configuration separates EAN-13 from DUN-14, a code that the product recognizes
        // as both is rejected if QTD_CONV is above 1, because it cannot tell a unit from a box.
        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isEAN(codigo) && prod.isDUN14(codigo) && prod.getQTD_CONV() > 1) {
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
            App.beepErro();
            return;
        }

        // A quantity of 0 opens the prompt, prefilled with the suggestion and capped at 99999. A
        // DUN-14 code sets the type to CAIXA, and other codes set UNIDADE. The answer returns
        // through the same method with retorno already true, so neither the server refresh nor the
        // section picker repeats.
        if (qtd == 0) {
            new AlertaQtdProduto(this, "Quantidade:").setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double qtdPedida) {
                    lancaProduto(qtdPedida, codigo, codSec,idLocalEstoque,qtdSugerida, retorno);
                }
            }).setValorInput(qtdSugerida).setValorMaximo(99999.0).setQtdConv(prod.getQTD_CONV()).setUnidade(prod.getUNIDADE()).setUnidConv(prod.getUNID_CONV()).setProduto(prod)
            .setTipo(prod.isDUN14(codigo) ? "CAIXA" : "UNIDADE").setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isCodigoBarra(codigo)).setCodigoBipado(codigo).show();
            return;
        }

        // Launching allows one request per product and stock location. Passing 0 as the last
        // buscaItem argument does not pick any particular separation entry.
        ReposicaoPed itemJaAdicionado = reposicaoCab.buscaItem(prod.getCOD(), idLocalEstoque,0);

        if (itemJaAdicionado != null) {
            f.exibeAlertaObrigatorio(this, "Produto já lançado! Favor verificar");
            return;
        }

        // The request carries product, section, location, quantity and header id.
        // ConfirmaPedidoReposicao sends it, and this class does not add it to the list in memory.
        ReposicaoPed reposicaoPed = new ReposicaoPed();
        reposicaoPed.setCOD_PROD(prod.getCOD());
        reposicaoPed.setCOD_SEC(codSec);
        reposicaoPed.setID_LOCAL_ESTOQUE(idLocalEstoque);
        reposicaoPed.setQTD(qtd);
        reposicaoPed.setID_REPOSICAO_CAB(reposicaoCab.getID_REPOSICAO_CAB());


        produtoFragment.carregarProdutoReposicao(reposicaoPed, false);

        new ConfirmaPedidoReposicao(this, reposicaoPed, new ConfirmaPedidoReposicao.OnResult() {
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
            public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                    builderErro.setTitle("Falha ao confirmar item.");

                    builderErro.setNegativeButton(
                            "Cancelar",
                            (dialog, id) -> {
                                dialog.cancel();
                            });

                    builderErro.setPositiveButton(
                            "Repetir",
                            (dialog, id) -> {
                                dialog.cancel();
                                lancaProduto(qtd,codigo, codSec,idLocalEstoque,qtdSugerida, retorno);
                            });

                    builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                    });

                    AlertDialog dialog = f.createDialog(builderErro);
                    dialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao confirmar item.", () -> {
                        lancaProduto(qtd,codigo, codSec,idLocalEstoque,qtdSugerida, retorno);
                    }, null,"Tentar novamente","Cancelar");
                }
            }
        });
    }

    /**
     * Releases one product of a status "2" header in the same kind of passes as lancaProduto.
     * There is no quantity step and no duplicate check. When the Empresa check holds, a barcode is
     * required outside debug mode. The server refresh asks for released rows only, and the final
     * request is ConfirmaLiberacaoReposicao.
     */
    public void liberaProduto(String codigo, String codSec, int idLocalEstoque, boolean retorno) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        Produto prod = null;
        if (codigo.length() > 5) prod = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        else prod = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);

        if (prod == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        if (Empresa.isMATHEUZAO() && !f.isCodigoBarra(codigo) && !f.isDebugMode()) {
            f.exibeAlertaObrigatorio(this, "Favor bipar um codigo de barras!");
            App.beepErro();
            return;
        }

        if (f.isNullOrEmpty(codSec)) {
            Bundle args = new Bundle();
            args.putString("selecao","s");
            args.putString("tipoSecaoProduto", "P");
            args.putString("todosEstoques", "S");
            args.putString("codigoEnviado", codigo);

            Intent intent = new Intent(this, PaginaListaEstoqueAereoSecoes.class);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_CODE_LIBERAR_ID_LOCAL);
            return;
        }

        if (!retorno) {
            new JsonListaReposicaoItens(this, reposicaoCab.getID_REPOSICAO_CAB(), prod.getCOD(), false, true, new JsonListaReposicaoItens.OnResult() {
                @Override
                public void onSuccess(ArrayList<ReposicaoPed> resultado, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto, Double pesoPedido, Double pesoSeparado) {
                    for (ReposicaoPed ped: resultado) {
                        recalculaItemListView(ped);
                    }

                    liberaProduto(codigo,codSec,idLocalEstoque, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaReposicao.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isEAN(codigo) && prod.isDUN14(codigo) && prod.getQTD_CONV() > 1) {
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
            App.beepErro();
            return;
        }

        // The release request carries only product, location and header id. No quantity or section
        // is sent.
        ReposicaoPed reposicaoPed = new ReposicaoPed();
        reposicaoPed.setCOD_PROD(prod.getCOD());
        reposicaoPed.setID_LOCAL_ESTOQUE(idLocalEstoque);
        reposicaoPed.setID_REPOSICAO_CAB(reposicaoCab.getID_REPOSICAO_CAB());


        produtoFragment.carregarProdutoReposicao(reposicaoPed, false);

        new ConfirmaLiberacaoReposicao(this, reposicaoPed, new ConfirmaLiberacaoReposicao.OnResult() {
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
            public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                    builderErro.setTitle("Falha ao confirmar item.");

                    builderErro.setNegativeButton(
                            "Cancelar",
                            (dialog, id) -> {
                                dialog.cancel();
                            });

                    builderErro.setPositiveButton(
                            "Repetir",
                            (dialog, id) -> {
                                dialog.cancel();
                                liberaProduto(codigo,codSec,idLocalEstoque, retorno);
                            });

                    builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                    });

                    AlertDialog dialog = f.createDialog(builderErro);
                    dialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao confirmar item.", () -> {
                        liberaProduto(codigo,codSec,idLocalEstoque, retorno);
                    }, null,"Tentar novamente","Cancelar");
                }
            }
        });
    }

    /**
     * Records a separated quantity in passes. It finds the product, choosing a request row when no
     * section is given. It then picks an overhead stock when idEstoqueAereo is 0, does a server
     * round trip, runs the EAN/DUN-14 check, and asks for a quantity up to qtdMax. Finally it
     * checks the remaining quantity and sends ConfirmaSeparacaoReposicao.
     */
    public void separaProduto(double qtd, String codigo, String codSec, int idLocalEstoque, int idEstoqueAereo, double qtdMax, boolean retorno) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        // The barcode lookup receives the same Empresa check result as its last argument. The
        // product-code lookup does not take it.
        boolean buscarEstoqueAereo = Empresa.isMATHEUZAO();

        Produto prod = null;
        if (codigo.length() > 5) prod = DBProduto.getProdutoPorCodBarra(codigo, false, true, buscarEstoqueAereo);
        else prod = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);

        if (prod == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        if (Empresa.isMATHEUZAO() && !f.isCodigoBarra(codigo) && !f.isDebugMode()) {
            f.exibeAlertaObrigatorio(this, "Favor bipar um codigo de barras!");
            App.beepErro();
            return;
        }

        // Without a section, this product's request rows are fetched and offered with the first
        // row preselected. The chosen row's section and location restart the method, and the other
        // arguments are unchanged.
        if (f.isNullOrEmpty(codSec)) {
            new JsonListaReposicaoItens(this, reposicaoCab.getID_REPOSICAO_CAB(), prod.getCOD(), false, false, new JsonListaReposicaoItens.OnResult() {
                @Override
                public void onSuccess(ArrayList<ReposicaoPed> resultado, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto, Double pesoPedido, Double pesoSeparado) {
                    exibeAlertaEscolhaItem(resultado, 0, new SGIRunnable<ReposicaoPed>() {
                        @Override
                        public void run(ReposicaoPed ped) {
                            separaProduto(qtd,codigo,ped.getCOD_SEC(),ped.getID_LOCAL_ESTOQUE(), idEstoqueAereo, qtdMax, retorno);
                        }
                    });
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaReposicao.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        // Sem estoque aéreo escolhido, abre a lista ignorando a seção de destino
        if (idEstoqueAereo == 0) {
            // These are the sections excluded from the overhead list: the product's COD_SEC2 for
            // location 2, or its COD_SEC otherwise, plus the target section. For example, location
            // 2, COD_SEC2 "A1" and codSec "B3" give "A1,B3".
            String ignoraProduto = idLocalEstoque == 2 ? prod.getCOD_SEC2() + "," + codSec : prod.getCOD_SEC() + "," + codSec;

            Bundle args = new Bundle();
            args.putString("selecao","s");
            args.putString("filtraProduto", prod.getCOD());
            args.putString("todosEstoques", "S");
            args.putString("ignoraSecao",ignoraProduto);
            // The code, section, location and qtdMax travel as "code;section;location;qtdMax", for
            // example "123;B3;2;0.0". The return branch reads the first three fields and takes the
            // new limit from the result's "qtd" extra.
            args.putString("codigoEnviado", codigo + ";" + codSec + ";" + idLocalEstoque + ";" + qtdMax);

            Intent intent = new Intent(this, PaginaListaEstoqueAereo.class);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_CODE_SEPARAR_ID_ESTOQUE_AEREO);
            return;
        }

        // The response of this round trip is not used. The method moves on to the next pass only
        // after a successful reply.
        if (!retorno) {
            new JsonListaReposicaoItens(this, reposicaoCab.getID_REPOSICAO_CAB(), prod.getCOD(), false, false, new JsonListaReposicaoItens.OnResult() {
                @Override
                public void onSuccess(ArrayList<ReposicaoPed> resultado, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto, Double pesoPedido, Double pesoSeparado) {
                    separaProduto(qtd,codigo, codSec, idLocalEstoque, idEstoqueAereo, qtdMax, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaReposicao.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isEAN(codigo) && prod.isDUN14(codigo) && prod.getQTD_CONV() > 1) {
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
            App.beepErro();
            return;
        }

        // The prompt opens prefilled with 1.0 and capped at qtdMax, which is the quantity the
        // chosen overhead stock returned.
        if (qtd == 0) {
            new AlertaQtdProduto(this, "Quantidade:").setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double qtdPedida) {
                    separaProduto(qtdPedida, codigo, codSec, idLocalEstoque, idEstoqueAereo, qtdMax, retorno);
                }
            }).setValorInput(1.0).setValorMaximo(qtdMax).setQtdConv(prod.getQTD_CONV()).setUnidade(prod.getUNIDADE()).setUnidConv(prod.getUNID_CONV()).setProduto(prod)
            .setTipo(prod.isDUN14(codigo) ? "CAIXA" : "UNIDADE").setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isCodigoBarra(codigo)).setCodigoBipado(codigo).show();
            return;
        }

        ReposicaoPed pedido = reposicaoCab.buscaItem(prod.getCOD(), idLocalEstoque, 0);

        if (pedido == null) {
            f.exibeAlertaObrigatorio(this, "Pedido do produto não encontrado ! Favor verificar");
            return;
        }

        // Separated plus missing plus the new quantity may not exceed the requested QTD. For
        // example, with QTD 10, QTD_SEP 6 and QTD_FALTA 1, at most 3 is allowed. Entering 4 shows
        // the remaining 3 and then calls again with quantity 0 to reopen the prompt.
        if ((pedido.getQTD_SEP() + qtd + pedido.getQTD_FALTA()) > pedido.getQTD()) {
            String msg = "Quantidade maior que a disponível(" + f.formataTextoQtdProduto(pedido.getQTD() - pedido.getQTD_SEP() - pedido.getQTD_FALTA(), prod) + ")! Favor verificar";
            f.exibeAlertaObrigatorio(this, msg,  ()-> {
                separaProduto(0d,codigo, codSec,idLocalEstoque, idEstoqueAereo, qtdMax, retorno);
            });
            return;
        }

        // A separation request refers to the existing request row by ID_REPOSICAO_PED, and QTD_SEP
        // holds only the amount entered now. The panel meanwhile shows the request row found
        // above.
        ReposicaoPed reposicaoPed = new ReposicaoPed();
        reposicaoPed.setID_REPOSICAO_PED(pedido.getID_REPOSICAO_PED());
        reposicaoPed.setSEP_ID_AEREO(idEstoqueAereo);
        reposicaoPed.setCOD_PROD(prod.getCOD());
        reposicaoPed.setCOD_SEC(codSec);
        reposicaoPed.setID_LOCAL_ESTOQUE(idLocalEstoque);
        reposicaoPed.setID_REPOSICAO_CAB(reposicaoCab.getID_REPOSICAO_CAB());
        reposicaoPed.setQTD_SEP(qtd);

        produtoFragment.carregarProdutoReposicao(pedido, false);

        new ConfirmaSeparacaoReposicao(this, reposicaoPed, new ConfirmaSeparacaoReposicao.OnResult() {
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
            public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                    builderErro.setTitle("Falha ao confirmar separação do item.");

                    builderErro.setNegativeButton(
                            "Cancelar",
                            (dialog, id) -> {
                                dialog.cancel();
                            });

                    builderErro.setPositiveButton(
                            "Repetir",
                            (dialog, id) -> {
                                dialog.cancel();
                                separaProduto(qtd,codigo, codSec,idLocalEstoque, idEstoqueAereo, qtdMax, retorno);
                            });

                    builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                    });

                    AlertDialog dialog = f.createDialog(builderErro);
                    dialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao confirmar separação do item.", () -> {
                        separaProduto(qtd,codigo, codSec,idLocalEstoque, idEstoqueAereo, qtdMax, retorno);
                    }, null,"Tentar novamente","Cancelar");
                }
            }
        });
    }

    /**
     * Records a missing quantity for a request in separation. It uses no section or overhead
     * steps. The request row is looked up in memory before the server round trip, so the product
     * must already be listed with this location. The request is sent with SEP_ID_AEREO 0 and only
     * QTD_FALTA set.
     */
    public void faltaProduto(double qtd, String codigo, int idLocalEstoque, double qtdMax, boolean retorno) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        Produto prod = null;
        if (codigo.length() > 5) prod = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        else prod = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);

        if (prod == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        ReposicaoPed pedido = reposicaoCab.buscaItem(prod.getCOD(), idLocalEstoque, 0);

        if (pedido == null) {
            f.exibeAlertaObrigatorio(this, "Pedido do produto não encontrado ! Favor verificar");
            return;
        }

        if (!retorno) {
            new JsonListaReposicaoItens(this, reposicaoCab.getID_REPOSICAO_CAB(), prod.getCOD(), false, false, new JsonListaReposicaoItens.OnResult() {
                @Override
                public void onSuccess(ArrayList<ReposicaoPed> resultado, ArrayList<String> fornecedores, ArrayList<String> secoes, ArrayList<String> secoesTexto, Double pesoPedido, Double pesoSeparado) {
                    faltaProduto(qtd,codigo,idLocalEstoque, qtdMax, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaReposicao.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isEAN(codigo) && prod.isDUN14(codigo) && prod.getQTD_CONV() > 1) {
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
            App.beepErro();
            return;
        }

        // The prompt opens at 1.0, and its cap is the remaining quantity (QTD minus QTD_SEP minus
        // QTD_FALTA) rather than qtdMax. For example, 10, 6 and 1 allow at most 3.
        if (qtd == 0) {
            new AlertaQtdProduto(this, "Quantidade:").setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double qtdPedida) {
                    faltaProduto(qtdPedida, codigo, idLocalEstoque, qtdMax, retorno);
                }
            }).setValorInput(1.0).setValorMaximo(pedido.getQTD() - pedido.getQTD_SEP() - pedido.getQTD_FALTA()).setQtdConv(prod.getQTD_CONV()).setUnidade(prod.getUNIDADE()).setUnidConv(prod.getUNID_CONV()).setProduto(prod)
            .setTipo(prod.isDUN14(codigo) ? "CAIXA" : "UNIDADE").setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && prod.isCodigoBarra(codigo)).setCodigoBipado(codigo).show();
            return;
        }

        // This uses the same limit as the prompt. An excess shows the remaining amount and then
        // restarts with quantity 0, which reopens the prompt.
        if (pedido.getQTD_SEP() + qtd + pedido.getQTD_FALTA()  > pedido.getQTD()) {
            String msg = "Quantidade maior que a disponível(" + f.formataTextoQtdProduto(pedido.getQTD() - pedido.getQTD_SEP() - pedido.getQTD_FALTA(), prod) + ")! Favor verificar";
            f.exibeAlertaObrigatorio(this, msg,  ()-> {
                faltaProduto(0d,codigo, idLocalEstoque, qtdMax, retorno);
            });
            return;
        }

        ReposicaoPed reposicaoPed = new ReposicaoPed();
        reposicaoPed.setID_REPOSICAO_PED(pedido.getID_REPOSICAO_PED());
        reposicaoPed.setCOD_PROD(prod.getCOD());
        reposicaoPed.setID_LOCAL_ESTOQUE(idLocalEstoque);
        reposicaoPed.setSEP_ID_AEREO(0);
        reposicaoPed.setID_REPOSICAO_CAB(reposicaoCab.getID_REPOSICAO_CAB());
        reposicaoPed.setQTD_FALTA(qtd);

        produtoFragment.carregarProdutoReposicao(pedido, false);

        new ConfirmaFaltaReposicao(this, reposicaoPed, new ConfirmaFaltaReposicao.OnResult() {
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
            public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                    builderErro.setTitle("Falha ao confirmar falta do item.");

                    builderErro.setNegativeButton(
                            "Cancelar",
                            (dialog, id) -> {
                                dialog.cancel();
                            });

                    builderErro.setPositiveButton(
                            "Repetir",
                            (dialog, id) -> {
                                dialog.cancel();
                                faltaProduto(qtd,codigo, idLocalEstoque, qtdMax, retorno);
                            });

                    builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                    });

                    AlertDialog dialog = f.createDialog(builderErro);
                    dialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao confirmar falta do item.", () -> {
                        faltaProduto(qtd,codigo,idLocalEstoque, qtdMax, retorno);
                    }, null,"Tentar novamente","Cancelar");
                }
            }
        });
    }

    /**
     * Sends the whole open header to ConfirmaReposicao. On success the header is cleared in memory
     * and in the Empresa record, which is saved, and the list view returns with a fresh header
     * list.
     */
    public void confimarReposicaoCab() {
        if (reposicaoCab != null) {
            new ConfirmaReposicao(PaginaReposicao.this, reposicaoCab, new ConfirmaReposicao.OnResult() {
                @Override
                public void onSuccess() {
                    reposicaoCab = null;
                    idReposicaoCab = 0;
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    produtoFragment.showSimplificado();
                    Global.getGlobal().getEmpresa().setREPOSICAO_CAB_ATIVO(0);
                    Global.getGlobal().getEmpresa().salvar();
                    atualizarLayout();
                    apresentarReposicaoCabs();

                    f.exibeAlerta(PaginaReposicao.this, "Reposição confirmada com sucesso!");
                    App.beepSucesso1();
                }

                @Override
                public void onFail(String msg, String detalheMsg, ArrayList<ErroValidacao> errosValidacao) {
                    srlProduto.setRefreshing(false);
                    App.beepErro();

                    if (errosValidacao != null && errosValidacao.size() > 0) {
                        AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                        builderErro.setTitle("Falha ao confirmar reposição.");

                        builderErro.setNegativeButton(
                                "Cancelar",
                                (dialog, id) -> {
                                    liberaPesquisa();
                                    dialog.cancel();
                                });

                        builderErro.setPositiveButton(
                                "Repetir",
                                (dialog, id) -> {
                                    dialog.cancel();
                                    confimarReposicaoCab();
                                });

                        builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                            liberaPesquisa();
                        });

                        AlertDialog dialog = f.createDialog(builderErro);
                        dialog.show();

                    } else {
                        String textoMsg = f.isNullOrEmpty(detalheMsg) ? "Falha ao confirmar reposição." : detalheMsg;
                        f.exibeAlertaConfirmacao(PaginaReposicao.this, textoMsg, () -> {
                            confimarReposicaoCab();
                        }, null,"Tentar novamente","Cancelar");
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The keypad value replaces what comes before the first "*", or is placed in front of
            // the text. For example, "5" with "ABC" gives "5*ABC", and "5" with "2*ABC" also gives
            // "5*ABC". No search runs.
            if (requestCode == this.REQUEST_CODE_PRODUTO_QTD) {
                String resultado = data.getExtras().getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    String texto = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (texto.contains("*")) {
                        String[] valores = texto.split("\\*", 2);

                        pesquisaProdutoFragment.getEdit().setText(resultado +  "*" + valores[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(resultado +  "*" + texto);
                    }
                }
            }

            // The quantity prefix is kept and the code after "*" is replaced, and then the search
            // runs. For example, "5*ABC" with "789" becomes "5*789", and text without "*" becomes
            // "789".
            if (requestCode == this.REQUEST_CODE_PRODUTO_COD_BARRA ||  requestCode == this.REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String resultado = data.getExtras().getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    String texto = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (texto.contains("*")) {
                        String[] valores = texto.split("\\*", 2);

                        pesquisaProdutoFragment.getEdit().setText(valores[0] + "*" + resultado);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + resultado);
                    }

                    pesquisaProdutoFragment.pesquisar();
                }
            }

            if (requestCode == this.REQUEST_CODE_CARGA_COD_BARRA ||  requestCode == this.REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                String resultado = data.getExtras().getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    if (resultado != "") {
                        String codigo = "CAR" + f.lPad(resultado,5,"0");

                        pesquisaReposicaoCabFragment.getEdit().setText(codigo);
                        pesquisaReposicaoCabFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }

            // The "code;suggestion" text is split and lancaProduto restarts with retorno false,
            // now with a section and location. The server refresh and the quantity prompt follow.
            if (requestCode == REQUEST_CODE_LANCAR_ID_LOCAL) {
                String codSec  = data.getStringExtra("cod_sec");
                String idLocalEstoque  = data.getStringExtra("id_local_estoque");
                String codigoEnviado  = data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(idLocalEstoque) && !f.isNullOrEmpty(codigoEnviado)) {
                    String[] codigos = codigoEnviado.split(";");

                    lancaProduto(0,codigos[0],codSec, Integer.parseInt(idLocalEstoque), Double.parseDouble(codigos[1]), false);
                }
            }

            if (requestCode == REQUEST_CODE_LIBERAR_ID_LOCAL) {
                String codSec  = data.getStringExtra("cod_sec");
                String idLocalEstoque  = data.getStringExtra("id_local_estoque");
                String codigoEnviado  = data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(idLocalEstoque) && !f.isNullOrEmpty(codigoEnviado)) {
                    liberaProduto(codigoEnviado,codSec,Integer.parseInt(idLocalEstoque), false);
                }
            }

            if (requestCode == REQUEST_CODE_SEPARAR_ID_LOCAL) {
                String codSec  = data.getStringExtra("cod_sec");
                String idLocalEstoque  = data.getStringExtra("id_local_estoque");
                String codigoEnviado  = data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(idLocalEstoque) && !f.isNullOrEmpty(codigoEnviado)) {
                    separaProduto(0,codigoEnviado, codSec,Integer.parseInt(idLocalEstoque), 0, 0d, false);
                }
            }

            // This branch runs only when both the overhead id and the sent code came back. "qtd"
            // becomes the new qtdMax, so the next prompt cannot exceed what that overhead stock
            // holds.
            if (requestCode == REQUEST_CODE_SEPARAR_ID_ESTOQUE_AEREO) {
                String idEstoqueAereo  = data.getStringExtra("id_estoque_aereo");
                String qtd  = data.getStringExtra("qtd");
                String codigoEnviado  = data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(idEstoqueAereo) && !f.isNullOrEmpty(codigoEnviado)) {
                    String[] codigos = codigoEnviado.split(";");

                    separaProduto(0,codigos[0], codigos[1],Integer.parseInt(codigos[2]), Integer.parseInt(idEstoqueAereo), Double.parseDouble(qtd), false);
                }
            }

            // A suggestion returns product, section and location, so lancaProduto starts past the
            // section picker. The suggested quantity prefills its prompt.
            if (requestCode == REQUEST_CODE_LANCAR_SUGESTAO) {
                String codProd = data.getStringExtra("cod_prod");
                String codSec = data.getStringExtra("cod_sec");
                String idLocalEstoque = data.getStringExtra("id_local_estoque");
                String qtdSugestao = data.getStringExtra("qtd_sugestao");
                data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(codProd) && !f.isNullOrEmpty(idLocalEstoque)) {
                    lancaProduto(0,codProd, codSec, Integer.parseInt(idLocalEstoque), Double.parseDouble(qtdSugestao), false);
                }
            }

            // Only a product code returns, with an empty section and location 0, so lancaProduto
            // opens the section picker next.
            if (requestCode == REQUEST_CODE_LANCAR_BUSCA_PRODUTO) {
                String codProd = data.getStringExtra("cod_prod");
                data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(codProd )) {
                    lancaProduto(0,codProd,"", 0, 0d, false);
                }
            }
        }

        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Cancels the open header on the server. On success the active id is reset and saved,
     * DBReposicaoCab.deletar is called with no id, the in-memory state is cleared, and the header
     * list reloads.
     */
    public void cancelarReposicaoCab() {
        new CancelaReposicaoCab(PaginaReposicao.this, reposicaoCab, new CancelaReposicaoCab.OnResult() {
            @Override
            public void onSuccess() {
                Global.getGlobal().getEmpresa().setREPOSICAO_CAB_ATIVO(0);
                Global.getGlobal().getEmpresa().salvar();
                DBReposicaoCab.deletar();

                reposicaoCab = null;
                idReposicaoCab = 0;
                atualizarLayout();
                apresentarReposicaoCabs();


            }

            @Override
            public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                    builderErro.setTitle("Falha ao cancelar reposição.");

                    builderErro.setNegativeButton(
                            "Cancelar",
                            (dialog, id) -> {
                                liberaPesquisa();
                                dialog.cancel();
                            });

                    builderErro.setPositiveButton(
                            "Repetir",
                            (dialog, id) -> {
                                dialog.cancel();
                                cancelarReposicaoCab();
                            });

                    builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                        liberaPesquisa();
                    });

                    AlertDialog dialog = f.createDialog(builderErro);
                    dialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao cancelar reposição.", () -> {
                        cancelarReposicaoCab();
                    }, null,"Tentar novamente","Cancelar");
                }
            }
        });
    }

    /**
     * Removes the header selected in the list by idReposicaoCab. Success clears the same local
     * state as a cancel and brings back the header list.
     */
    public void removerReposicaoCab() {
        new RemoveReposicaoCab(PaginaReposicao.this, idReposicaoCab, new RemoveReposicaoCab.OnResult() {
            @Override
            public void onSuccess() {
                Global.getGlobal().getEmpresa().setREPOSICAO_CAB_ATIVO(0);
                Global.getGlobal().getEmpresa().salvar();
                DBReposicaoCab.deletar();

                reposicaoCab = null;
                idReposicaoCab = 0;
                atualizarLayout();
                apresentarReposicaoCabs();

            }

            @Override
            public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                    builderErro.setTitle("Falha ao remover reposição.");

                    builderErro.setNegativeButton(
                            "Cancelar",
                            (dialog, id) -> {
                                liberaPesquisa();
                                dialog.cancel();
                            });

                    builderErro.setPositiveButton(
                            "Repetir",
                            (dialog, id) -> {
                                dialog.cancel();
                                removerReposicaoCab();
                            });

                    builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                        liberaPesquisa();
                    });

                    AlertDialog dialog = f.createDialog(builderErro);
                    dialog.show();

                } else {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao remover reposição.", () -> {
                        removerReposicaoCab();
                    }, null,"Tentar novamente","Cancelar");
                }
            }
        });
    }

    /**
     * Shows the section filter or the supplier filter according to TIPO_FILTRO_PRODUTO. It also
     * rebuilds the situation list for the open header: "0" gives PEDIDO; "1" gives PEDIDO,
     * SEPARADO and FALTANDO; "2" gives SEPARADO and LIBERADO. With no header, or any other status,
     * the list is empty.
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

        if (reposicaoCab != null) {
            if (reposicaoCab.getSTATUS().equals("0")) {
                situacoes.add(new AutoCompleteItem(SIT_PEDIDO,SIT_PEDIDO));
            } else if (reposicaoCab.getSTATUS().equals("1")) {
                situacoes.add(new AutoCompleteItem(SIT_PEDIDO,SIT_PEDIDO));
                situacoes.add(new AutoCompleteItem(SIT_SEPARACAO,SIT_SEPARACAO));
                situacoes.add(new AutoCompleteItem(SIT_FALTANDO,SIT_FALTANDO));
            } else if (reposicaoCab.getSTATUS().equals("2")) {
                situacoes.add(new AutoCompleteItem(SIT_SEPARACAO,SIT_SEPARACAO));
                situacoes.add(new AutoCompleteItem(SIT_LIBERACAO,SIT_LIBERACAO));
            }
        }

        this.adapterSituacao = new AutoCompleteListaAdapter(this, situacoes, true);
        this.adapterSituacao.setShowKey(false);
        actSituacao.setAdapter(this.adapterSituacao);

        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView)v).showDropDown();
            return true;
        });
        actSituacao.setOnDismissListener(()->  liberaPesquisa());

        // Changing the situation also reconfigures the product buttons and clears the product
        // panel, because the loaded item may not belong to the new filter.
        actSituacao.setOnItemClickListener((parent, arg1, position, arg3) -> {
            boolean mudou = indexSituacao != position;
            indexSituacao = position;

            if (reposicaoCab != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
                configuraBotoesProdutos();
                produtoFragment.limpaDadosAnteriores();
                pesquisaProdutoFragment.requestFocus();
            }
        });

        // indexSituacao is reapplied to the rebuilt list before the product buttons are
        // configured, so configuraBotoesProdutos reads the restored value.
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);
        configuraBotoesProdutos();
    }

    /**
     * The timer is created with 10000L. On each tick, unless an alert is active, focus returns to
     * the header search when no header is open and that search is allowed, or else to the product
     * search when it is allowed.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(10000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (Global.getGlobal().hasAlertaAtivo())
                    return;

                if (pesquisaReposicaoCabFragment.canSearch() && reposicaoCab == null) {
                    pesquisaReposicaoCabFragment.requestFocus();
                } else if (pesquisaProdutoFragment.canSearch()) {
                    pesquisaProdutoFragment.requestFocus();
                }
            }
        };
        countDownTimer.start();
    }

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

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Disables both searches, the three filters and Confirmar, and liberaPesquisa enables the same
     * six again. The calls are not counted, so a single liberaPesquisa reopens everything no
     * matter how many blocks came before.
     */
    private void bloqueiaPesquisa() {
        pesquisaReposicaoCabFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);
        actFornecedores.setEnabled(false);
        actSecao.setEnabled(false);
        actSituacao.setEnabled(false);
        btnConfirmar.setEnabled(false);
    }

    private void liberaPesquisa() {
        pesquisaReposicaoCabFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);
        actFornecedores.setEnabled(true);
        actSecao.setEnabled(true);
        actSituacao.setEnabled(true);
        btnConfirmar.setEnabled(true);
    }

    /**
     * Chooses the produtoFragment buttons from the situation and the status. Only the first three
     * of the six flags are ever true here. For example, status "1" with PEDIDO passes true, false,
     * true, while status "2" with SEPARADO passes true, false, false. The method returns early
     * when there is no situation or no header.
     */
    private void configuraBotoesProdutos() {
        String situacao = f.getValorAutoComplete(actSituacao, situacoes);

        if (situacao == null || reposicaoCab == null) return;

        if (situacao.equals(SIT_PEDIDO)) {
            if (reposicaoCab.getSTATUS().equals("1")) {
                produtoFragment.configurarVisibilidadeBotoes(true,false, true,false,false, false);
            } else {
                produtoFragment.configurarVisibilidadeBotoes(false,true, false,false,false, false);
            }
        } else if (situacao.equals(SIT_SEPARACAO)) {
            if (reposicaoCab.getSTATUS().equals("1")) {
                produtoFragment.configurarVisibilidadeBotoes(false,true, false,false,false, false);
            } else {
                produtoFragment.configurarVisibilidadeBotoes(true,false, false,false,false, false);
            }
        } else if (situacao.equals(SIT_FALTANDO)) {
            if (reposicaoCab.getSTATUS().equals("1")) {
                produtoFragment.configurarVisibilidadeBotoes(false,true, false,false,false, false);
            } else {
                produtoFragment.configurarVisibilidadeBotoes(true,true, false,false,false, false);
            }
        } else {
            produtoFragment.configurarVisibilidadeBotoes(false,true, false,false,false, false);
        }
    }

    /**
     * Finds the launched row by the given code and location and sends a cancel request. A row that
     * is not found does nothing. On success the items reload near the current position and the
     * search is released.
     */
    private void cancelaLancamentoProdutoClick(String codigo, int idLocalEstoque) {
        if (reposicaoCab != null) {
            ReposicaoPed reposicaoPed = reposicaoCab.buscaItem(codigo, idLocalEstoque, 0);

            if (reposicaoPed != null) {
                new CancelaPedidoReposicao(PaginaReposicao.this, reposicaoPed, new CancelaPedidoReposicao.OnResult() {
                    @Override
                    public void onSuccess() {
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();

                        App.beepSucesso1();
                        f.exibeAlerta(PaginaReposicao.this, "Item cancelado com sucesso!");
                        liberaPesquisa();
                    }

                    @Override
                    public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                        srlProduto.setRefreshing(false);
                        App.beepErro();

                        if (errosValidacao != null && errosValidacao.size() > 0) {
                            AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                            builderErro.setTitle("Falha ao cancelar item.");

                            builderErro.setNegativeButton(
                                    "Cancelar",
                                    (dialog, id) -> {
                                        liberaPesquisa();
                                        dialog.cancel();
                                    });

                            builderErro.setPositiveButton(
                                    "Repetir",
                                    (dialog, id) -> {
                                        dialog.cancel();
                                        cancelaLancamentoProdutoClick(codigo, idLocalEstoque);
                                    });

                            builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                                liberaPesquisa();
                            });

                            AlertDialog dialog = f.createDialog(builderErro);
                            dialog.show();

                        } else {
                            f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao cancelar item.", () -> {
                                cancelaLancamentoProdutoClick(codigo, idLocalEstoque);
                            }, null,"Tentar novamente","Cancelar");
                        }
                    }
                });
            }
        }
    }

    /**
     * The idReposicaoPed from the product fragment is passed to buscaItem, so the cancel targets
     * that exact separation entry and not just product and location.
     */
    private void cancelaSeparacaoProdutoClick(String codigo, int idLocalEstoque, int idReposicaoPed) {
        if (reposicaoCab != null) {
            ReposicaoPed reposicaoPed = reposicaoCab.buscaItem(codigo, idLocalEstoque, idReposicaoPed);

            if (reposicaoPed != null) {
                new CancelaSeparacaoReposicao(PaginaReposicao.this, reposicaoPed, new CancelaSeparacaoReposicao.OnResult() {
                    @Override
                    public void onSuccess() {
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();

                        App.beepSucesso1();
                        f.exibeAlerta(PaginaReposicao.this, "Item cancelado com sucesso!");
                        liberaPesquisa();
                    }

                    @Override
                    public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                        srlProduto.setRefreshing(false);
                        App.beepErro();

                        if (errosValidacao != null && errosValidacao.size() > 0) {
                            AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                            builderErro.setTitle("Falha ao cancelar item.");

                            builderErro.setNegativeButton(
                                    "Cancelar",
                                    (dialog, id) -> {
                                        liberaPesquisa();
                                        dialog.cancel();
                                    });

                            builderErro.setPositiveButton(
                                    "Repetir",
                                    (dialog, id) -> {
                                        dialog.cancel();
                                        cancelaSeparacaoProdutoClick(codigo, idLocalEstoque, idReposicaoPed);
                                    });

                            builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                                liberaPesquisa();
                            });

                            AlertDialog dialog = f.createDialog(builderErro);
                            dialog.show();

                        } else {
                            f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao cancelar item.", () -> {
                                cancelaSeparacaoProdutoClick(codigo, idLocalEstoque, idReposicaoPed);
                            }, null,"Tentar novamente","Cancelar");
                        }
                    }
                });
            }
        }
    }

    private void cancelaLiberacaoProdutoClick(String codigo, int idLocalEstoque) {
        if (reposicaoCab != null) {
            ReposicaoPed reposicaoPed = reposicaoCab.buscaItem(codigo, idLocalEstoque, 0);

            if (reposicaoPed != null) {
                new CancelaLiberacaoReposicao(PaginaReposicao.this, reposicaoPed, new CancelaLiberacaoReposicao.OnResult() {
                    @Override
                    public void onSuccess() {
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();

                        App.beepSucesso1();
                        f.exibeAlerta(PaginaReposicao.this, "Item cancelado com sucesso!");
                        liberaPesquisa();
                    }

                    @Override
                    public void onFail(String msg, ArrayList<ErroValidacao> errosValidacao) {
                        srlProduto.setRefreshing(false);
                        App.beepErro();

                        if (errosValidacao != null && errosValidacao.size() > 0) {
                            AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                            builderErro.setTitle("Falha ao cancelar item.");

                            builderErro.setNegativeButton(
                                    "Cancelar",
                                    (dialog, id) -> {
                                        liberaPesquisa();
                                        dialog.cancel();
                                    });

                            builderErro.setPositiveButton(
                                    "Repetir",
                                    (dialog, id) -> {
                                        dialog.cancel();
                                        cancelaLiberacaoProdutoClick(codigo, idLocalEstoque);
                                    });

                            builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, errosValidacao), (dialog, position) -> {
                                liberaPesquisa();
                            });

                            AlertDialog dialog = f.createDialog(builderErro);
                            dialog.show();

                        } else {
                            f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao cancelar item.", () -> {
                                cancelaLiberacaoProdutoClick(codigo, idLocalEstoque);
                            }, null,"Tentar novamente","Cancelar");
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies QTD and QTD_FALTA from a server row onto the first row in memory with the same
     * product, location and section, where two null sections count as equal, and then redraws the
     * list. Server rows with no match are neither added nor shown.
     */
    private void recalculaItemListView(ReposicaoPed reposicaoPed) {
        for (ReposicaoPed p : reposicaoCab.getItens()) {
            if (p.getCOD_PROD().equals(reposicaoPed.getCOD_PROD()) &&
                    p.getID_LOCAL_ESTOQUE() == reposicaoPed.getID_LOCAL_ESTOQUE() &&
                    (p.getCOD_SEC() == null && reposicaoPed.getCOD_SEC() == null || (p.getCOD_SEC() != null && p.getCOD_SEC().equals(reposicaoPed.getCOD_SEC())))
            ) {
                p.setQTD(reposicaoPed.getQTD());
                p.setQTD_FALTA(reposicaoPed.getQTD_FALTA());

                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Creates a header in two passes. With id 0, it sends a status "0" header registered to the
     * current user and company, with text as its description. On success it calls itself with the
     * new id, which opens that header through buscarReposicaoCab with atualizacao false. An empty
     * text is replaced with "." before sending.
     */
    final void criarClick(String text, int id) {
        if (f.isNullOrEmpty(text)) {
            if(Empresa.isMATHEUZAO()) {
                criarClick(".", 0);
            } else {
                criarClick(".", 0);
            }
        } else {
            if (id == 0) {
                ReposicaoCab cab = new ReposicaoCab();
                cab.setCOD_FUNC_CADASTRO(Global.getGlobal().getUsuario().getCOD_FUNC());
                cab.setSTATUS("0");
                cab.setCOD_EMP(Global.getGlobal().getEmpresa().getCOD_EMP());
                cab.setDESCRICAO(text);

                new EnviarNovoReposicaoCab(this, cab, new EnviarNovoReposicaoCab.OnResult() {
                    @Override
                    public void onSuccess(int id) {
                        criarClick(text, id);
                    }

                    @Override
                    public void onFail(String msg, ErroValidacao errosValidacao) {
                        srlProduto.setRefreshing(false);
                        App.beepErro();

                        if (errosValidacao != null) {
                            AlertDialog.Builder builderErro = new AlertDialog.Builder(PaginaReposicao.this);
                            builderErro.setTitle("Falha ao cadastrar reposição.");

                            builderErro.setNegativeButton(
                                    "Cancelar",
                                    (dialog, id) -> {
                                        liberaPesquisa();
                                        dialog.cancel();
                                    });

                            // The retry lambda names its parameter iid, so id here is criarClick's
                            // own argument, which is still 0. Repetir therefore sends the header
                            // again.
                            builderErro.setPositiveButton(
                                    "Repetir",
                                    (dialog, iid) -> {
                                        dialog.cancel();
                                        criarClick(text, id);
                                    });

                            ArrayList<ErroValidacao> erros = new ArrayList<>();
                            erros.add(errosValidacao);

                            builderErro.setAdapter(new ItemListAdapterErrosValidacao(PaginaReposicao.this, erros), (dialog, position) -> {
                                liberaPesquisa();
                            });

                            AlertDialog dialog = f.createDialog(builderErro);
                            dialog.show();

                        } else {
                            f.exibeAlertaConfirmacao(PaginaReposicao.this, "Falha ao cadastrar reposição.", () -> {
                                criarClick(text, id);
                            }, null,"Tentar novamente","Cancelar");
                        }
                    }
                });
            } else {
                buscarReposicaoCab(id,false);
            }
        }
    }

    /**
     * Lets the user pick one request row and passes it to onSelect. Tapping a row reopens the
     * dialog with that row marked, unless there is only one row, which is chosen at once.
     * Confirmar with no rows, or with several rows and -1 marked, stops with a message; a single
     * row is accepted even if unmarked.
     */
    public void exibeAlertaEscolhaItem(ArrayList<ReposicaoPed> itens, int posSelecionada, SGIRunnable<ReposicaoPed> onSelect) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PaginaReposicao.this);
        builderSingle.setTitle("Selecione um item: ");

        builderSingle.setNegativeButton("Cancelar", (dialog, which) -> {
            dialog.cancel();
        });

        builderSingle.setPositiveButton("Confirmar", (dialog, which) -> {
            dialog.cancel();

            if (itens.isEmpty()) {
                f.exibeAlertaObrigatorio(this, "Pedido do produto não encontrado ! Favor verificar");
                App.beepErro();
                return;
            }

            if (itens.size() != 1 && posSelecionada == -1) {
                f.exibeAlertaObrigatorio(this, "Selecione um item!", () -> {
                    exibeAlertaEscolhaItem(itens, posSelecionada, onSelect);
                });
                App.beepSucesso1();
                return;
            }

            if (itens.size() == 1 && posSelecionada == -1) {
                onSelect.run(itens.get(0));
                return;
            }

            onSelect.run(itens.get(posSelecionada));
        });

        // The selection adapter receives the header status, the current situation and the marked
        // position, and it is rebuilt on each reopen.
        ItemListAdapterReposicaoItensSelecao adapterEscolhaGrupoCab = new ItemListAdapterReposicaoItensSelecao(this, itens, reposicaoCab.getSTATUS(), f.getValorAutoComplete(actSituacao, situacoes),posSelecionada);
        builderSingle.setAdapter(adapterEscolhaGrupoCab, (dialog, position) -> {
            if (itens.size() == 1) {
                onSelect.run(itens.get(0));
                return;
            }

            exibeAlertaEscolhaItem(itens, position, onSelect);
        });

        f.createDialog(builderSingle).show();
    }

    /**
     * Fetches the selected header and opens it only if its status on the server is "1". Unlike
     * buscarReposicaoCab, there is no creator check and the header is always written to the DB
     * before becoming the active one.
     */
    private void separarClick(int idReposicaoCab) {
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        TJSONObject obj = new TJSONObject();
        obj.addPairs("ID_REPOSICAO_CAB", idReposicaoCab);

        new JsonListaReposicaoCabs(this, obj, new JsonListaReposicaoCabs.OnResult() {
            @Override
            public void onFail(String msg, ArrayList<ReposicaoCab> listaReposicaoCab) {
                String textoErro = msg.equals("NAO_ECONTRADO") ?
                        "Reposição não encontrado. Verifique os dados e tente novamente!" :
                        "Falha ao buscar reposição. Verifique suas configurações e tente novamente!";

                f.exibeAlertaConfirmacao(PaginaReposicao.this, textoErro, () -> {
                    separarClick(idReposicaoCab);
                }, null,"Tentar novamente","Cancelar");
                App.beepErro();
            }

            @Override
            public void onSuccess(ArrayList<ReposicaoCab> listaReposicaoCab) {
                if (listaReposicaoCab == null || listaReposicaoCab.size() == 0) {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Reposição não encontrada. Verifique os dados e tente novamente!", () -> {
                        separarClick(idReposicaoCab);
                    }, null,"Tentar novamente","Cancelar");
                    App.beepErro();
                    return;
                }

                ReposicaoCab cab =  listaReposicaoCab.get(0);

                if (!cab.getSTATUS().equals("1")) {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Reposição não está em separação.", () -> {
                        separarClick(idReposicaoCab);
                    }, null,"Tentar novamente","Cancelar");
                    App.beepErro();
                    return;
                }

                BancoDeDados.beginTransaction();

                try {
                    DBReposicaoCab.gravar(cab);

                    Global.getGlobal().getEmpresa().setREPOSICAO_CAB_ATIVO(cab.getID_REPOSICAO_CAB());
                    Global.getGlobal().getEmpresa().salvar();

                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                carregarReposicaoCab();
            }
        });
    }

    /**
     * Follows the same steps as separarClick but requires status "2". Any other status offers a
     * retry rather than opening the header.
     */
    private void liberarClick(int idReposicaoCab) {
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        TJSONObject obj = new TJSONObject();
        obj.addPairs("ID_REPOSICAO_CAB", idReposicaoCab);

        new JsonListaReposicaoCabs(this, obj, new JsonListaReposicaoCabs.OnResult() {
            @Override
            public void onFail(String msg, ArrayList<ReposicaoCab> listaReposicaoCab) {
                String textoErro = msg.equals("NAO_ECONTRADO") ?
                        "Reposição não encontrado. Verifique os dados e tente novamente!" :
                        "Falha ao buscar reposição. Verifique suas configurações e tente novamente!";

                f.exibeAlertaConfirmacao(PaginaReposicao.this, textoErro, () -> {
                    liberarClick(idReposicaoCab);
                }, null,"Tentar novamente","Cancelar");
                App.beepErro();
            }

            @Override
            public void onSuccess(ArrayList<ReposicaoCab> listaReposicaoCab) {
                if (listaReposicaoCab == null || listaReposicaoCab.size() == 0) {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Reposição não encontrada. Verifique os dados e tente novamente!", () -> {
                        liberarClick(idReposicaoCab);
                    }, null,"Tentar novamente","Cancelar");
                    App.beepErro();
                    return;
                }

                ReposicaoCab cab =  listaReposicaoCab.get(0);

                if (!cab.getSTATUS().equals("2")) {
                    f.exibeAlertaConfirmacao(PaginaReposicao.this, "Reposição não está aguardando liberação dos itens.", () -> {
                        liberarClick(idReposicaoCab);
                    }, null,"Tentar novamente","Cancelar");
                    App.beepErro();
                    return;
                }

                BancoDeDados.beginTransaction();

                try {
                    DBReposicaoCab.gravar(cab);

                    Global.getGlobal().getEmpresa().setREPOSICAO_CAB_ATIVO(cab.getID_REPOSICAO_CAB());
                    Global.getGlobal().getEmpresa().salvar();

                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                carregarReposicaoCab();
            }
        });
    }
}

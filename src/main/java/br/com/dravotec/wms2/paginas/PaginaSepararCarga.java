/*
 * Drives picking of a load (Carga). With no load open, it lists loads from the server, filtered by
 * doca. Once a load is fetched, it is stored locally and the item list appears with situation,
 * section/rua and supplier filters. Scans and taps pass through confereProduto's checks, a
 * quantity prompt and confirmarSeparacaoProduto, which saves local counts, sends them through
 * enviaItens and reloads through apresentarItens. The fields carga, rua, bloco, doca and the
 * filter indexes are shared state, and whether carga is null decides the visible panel and menu
 * entries. Many actions call themselves again once a prompt or server reply supplies a missing
 * argument.
 */
package br.com.dravotec.wms2.paginas;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBCarga;
import br.com.dravotec.wms2.bd.DBCargaItens;
import br.com.dravotec.wms2.bd.DBDoca;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Doca;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoBloco;
import br.com.dravotec.wms2.beans.SecaoRua;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.comunicacao.JsonCargaQtdItens;
import br.com.dravotec.wms2.comunicacao.JsonCargaSeparacao;
import br.com.dravotec.wms2.comunicacao.JsonListaCargas;
import br.com.dravotec.wms2.comunicacao.JsonListaFuncionarios;
import br.com.dravotec.wms2.comunicacao.JsonListaSeparacoesPorFuncionario;
import br.com.dravotec.wms2.comunicacao.send.AtivaDesativaValidacaoSeparacaoCargaFuncionario;
import br.com.dravotec.wms2.comunicacao.send.AtivaDesativaValidacaoSeparacaoForn;
import br.com.dravotec.wms2.comunicacao.send.AtivaDesativaValidacaoSeparacaoFornFuncionario;
import br.com.dravotec.wms2.comunicacao.send.AtivaDesativaValidacaoSeparacaoRuaFuncionario;
import br.com.dravotec.wms2.comunicacao.send.CancelaSeparacaoProdutoCarga;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaSeparacaoCarga;
import br.com.dravotec.wms2.comunicacao.send.EnviarErroSeparacaoCarga;
import br.com.dravotec.wms2.comunicacao.send.EnviarNumeroCaixasCarga;
import br.com.dravotec.wms2.comunicacao.send.RemoveSeparacaoCarga;
import br.com.dravotec.wms2.comunicacao.send.SalvaRuaUsuario;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCancelamentoSeparacaoConferencia;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCargas;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterFuncionarios;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterSeparacaoItens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterSeparacaoItensSelecao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaList;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProdutoItemPorItem;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.paginas.fragments.ScannerFragment;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PaginaSepararCarga extends AppCompatActivity implements IOnReadBarcode {
    /**
     * Request codes handed to startActivityForResult. onActivityResult treats the product pair (51
     * and 52) as one case and the load pair (60 and 61) as one case, so keypad entry and camera
     * scan share a single result path. 50 fills the quantity prefix and 71 resumes an error
     * report.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 50;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 51;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 60;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 61;
    private final int REQUEST_CODE_INFORMAR_ERRO_PRODUTO = 71;

    /**
     * The fragments are found by id in instanciarObjetos. pesquisaCargaFragment takes load codes
     * while carga is null, and pesquisaProdutoFragment takes product codes once a load is open;
     * onRead and the focus timer choose between them by that same test.
     */
    public PesquisaFragment pesquisaCargaFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;
    public ScannerFragment scannerFragment;

    private TableLayout tlCarga;
    /**
     * The load being picked, or null while the list of loads is shown. It is read back from the
     * database in carregarCarga and set to null by cancelarCarga and by the last step of
     * confimarSeparacao. Product actions such as confirmarClick, btnPularClick and enviaItens
     * return early when it is null.
     */
    private Carga carga;
    private TableLayout tlButtonsProduto;
    private RelativeLayout rlItens;
    private TextInputLayout tilFornecedores;
    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private AutoCompleteTextView actFornecedores;
    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private TextView tvDescCarga;
    private LinearLayout llBtnPular;
    private LinearLayout llBtnFalta;

    private ImageButton btnFiltros;
    private ImageButton btnOpcoes;
    private Button btnConfirmar;
    private Button btnCancelar;
    private Button btnAtualizar;
    private Button btnConferir;
    private Button btnPular;
    private Button btnFalta;
    private RecyclerView lvCargas;
    private RecyclerView lvItens;
    private ItemListAdapterSeparacaoItens adapterItens;
    private ExpandableLayout elCarga;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;
    private ScrollView scrollViewItens;
    private SwipeRefreshLayout srlCarga;
    private SwipeRefreshLayout srlProduto;

    /**
     * The filter values are kept as strings. The constructor sets them to "", so the isEmpty calls
     * in apresentarItens need no null guard. doca narrows the load list, while rua and bloco are
     * passed to carga.carregarItens. perguntouExibicaoRua holds the rua for which the user
     * declined the move to another rua, and mudaRua clears it.
     */
    private String doca;
    private String rua;
    private String bloco;
    private String perguntouExibicaoRua;
    /**
     * Backing lists for the three dropdowns. Each rebuild of secoes and fornecedores puts the ""
     * key, meaning all, at position 0 before the real entries. situacoes is filled once, in
     * configuraFiltros.
     */
    private ArrayList<AutoCompleteItem> situacoes;
    private AutoCompleteListaAdapter adapterSituacao;
    private ArrayList<AutoCompleteItem> secoes;
    AutoCompleteListaAdapter adapterSecao;
    private ArrayList<AutoCompleteItem> fornecedores;
    AutoCompleteListaAdapter adapterFornecedores;
    /**
     * The loads last shown in lvCargas, in the order the server returned them. The load-order rule
     * in btnConferir walks this list by index.
     */
    private ArrayList<Carga> cargas;

    /**
     * Positions of the current choice in situacoes, secoes and fornecedores. They are kept across
     * rebuilds and passed again to f.setValorAutoComplete each time a list is rebuilt. Index 0 of
     * situacoes is the SP entry, which configuraBotoesProdutos treats as the pending view.
     */
    private int indexSituacao;
    private int indexSecao;
    private int indexFornecedor;

    /**
     * Load code and company of the row last tapped in lvCargas. apresentarCargas sets codBord back
     * to null, so a pick made before a refresh cannot be opened afterwards. codEmp is not reset,
     * so the codEmp != 0 test in the filters menu is only meaningful together with codBord.
     */
    private String codBord;
    private int codEmp;

    /**
     * identificadorItemSelecionado comes from produtoFragment's load callback. It is handed to
     * each adapter built on a successful reload, so the highlighted row survives a refresh.
     * posItemSeparacao records the index of the item being picked within carga.getTodosItens().
     */
    private String identificadorItemSelecionado;
    private int posItemSeparacao;


    private boolean primeiroCarregamentoComboFornecedor = true;
    private String TAG = "PAGINA_SEPARAR_CARGA";

    /**
     * Started in onResume and stopped in onDestroy. startTimer stops any earlier timer before
     * creating a new one, so resuming several times does not leave older timers running.
     */
    private SGITimer countDownTimer;

    /**
     * Gives the fields non-null starting values before onCreate runs, so filter strings and lists
     * can be read by listeners without null checks. All three filter indexes start at 0, which is
     * the first entry of each list.
     */
    public PaginaSepararCarga() {
        super();

        doca = "";
        rua = "";
        bloco = "";
        perguntouExibicaoRua = "";
        situacoes = new ArrayList<>();
        secoes
                = new ArrayList<>();
        fornecedores = new ArrayList<>();
        indexSituacao = 0;
        indexSecao
                = 0;

        indexFornecedor = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_separar_carga);

        new DefaultActivityExceptionHandler(this);
        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarCarga();
    }

    /**
     * Binds views and fragments by id and gives both RecyclerViews a linear layout with spacing
     * and divider decorations. Pull-to-refresh on srlProduto is switched off, but apresentarItens
     * still drives its spinner through setRefreshing.
     */
    public void instanciarObjetos() {
        elCarga = (ExpandableLayout) findViewById(R.id.el_separar_carga_carga);
        elProduto = (ExpandableLayout) findViewById(R.id.el_separar_carga_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.rl_separar_carga_produto_filtros);
        srlCarga = (SwipeRefreshLayout) findViewById(R.id.srl_separar_carga_lista_cargas);
        srlProduto = (SwipeRefreshLayout) findViewById(R.id.srl_separar_carga_lista_produtos);
        srlProduto.setEnabled(false);
        btnAtualizar = (Button) findViewById(R.id.btn_separar_carga_carga_atualizar);
        btnConferir = (Button) findViewById(R.id.btn_separar_carga_carga_separar);
        scrollViewItens = (ScrollView) findViewById(R.id.scv_separar_carga_lista_produtos);

        lvCargas = (RecyclerView) findViewById(R.id.lv_separar_carga_cargas);
        lvCargas.setLayoutManager(new LinearLayoutManager(this));
        lvCargas.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvCargas.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        tlCarga = (TableLayout) findViewById(R.id.tl_separar_carga_consulta_carga);
        rlItens = (RelativeLayout) findViewById(R.id.rl_separar_carga_produtos);
        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_separar_carga_produto_buttons);
        llBtnPular = (LinearLayout) findViewById(R.id.ll_btn_separar_carga_produto_pular);
        llBtnFalta = (LinearLayout) findViewById(R.id.ll_btn_separar_carga_produto_falta);
        // Both searches use the same PesquisaFragment class. The load search gets setType(1), and
        // the product search gets setaUmParaQtdZero(false).
        pesquisaCargaFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_separar_carga_pesquisa_carga);
        pesquisaCargaFragment.setType(1);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_separar_carga_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_separar_carga_produto);
        produtoFragment.setApenasDetalhe(Empresa.isMONGOIOS());
        btnOpcoes = (ImageButton) findViewById(R.id.btn_separar_carga_opcoes);
        btnFiltros = (ImageButton) findViewById(R.id.btn_separar_carga_filtro);
        tvDescCarga = (TextView) findViewById(R.id.tv_separar_carga_desc);
        btnConfirmar = (Button) findViewById(R.id.btn_separar_carga_produto_confirmar);
        btnCancelar = (Button) findViewById(R.id.btn_separar_carga_produto_cancel);
        btnPular = (Button) findViewById(R.id.btn_separar_carga_produto_pular);
        btnFalta = (Button) findViewById(R.id.btn_separar_carga_produto_falta);
        tilSecao = (TextInputLayout) findViewById(R.id.til_separar_carga_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_separar_carga_filtro_situacao);
        tilFornecedores = (TextInputLayout) findViewById(R.id.til_separar_carga_filtro_fornecedor);
        actSecao = (AutoCompleteTextView) findViewById(R.id.act_separar_carga_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_separar_carga_filtro_situacao);
        actFornecedores = (AutoCompleteTextView) findViewById(R.id.act_separar_carga_filtro_fornecedor);

        lvItens = (RecyclerView) findViewById(R.id.lv_separar_carga_itens);

        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // The button table and the skip/shortage buttons depend on settings that are read only
        // here. A change to those settings takes effect when the screen is created again. In
        // guided mode (CONFERENCIA_CARGA_GUIADA "s"), skip is shown and shortage visibility comes
        // from the SEPARACAO_FALTA permission.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }

        if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")) {
            llBtnPular.setVisibility(View.VISIBLE);
            llBtnFalta.setVisibility(GerenciadorPermissoes.canVis("SEPARACAO_FALTA"));
        } else {
            llBtnPular.setVisibility(View.GONE);
            llBtnFalta.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the two popup menus and the fixed buttons. Each popup listener owns its own
     * PopupWindow, built on the first click and reused afterwards; a later click toggles it.
     */
    public void eventoBotoes() {
        btnFiltros.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // Search is blocked while the popup is open and freed by its dismiss listener. A
                // click that closes an open popup also passes through that listener, so the block
                // is lifted again straight away.
                bloqueiaPesquisa();
                if (popupWindow == null) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_separar_carga_filtros, null);
                    popupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> {
                    liberaPesquisa();
                });

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnFiltros, 0, 0);
                }

                // The menu entries are looked up, shown or hidden, and given listeners on every
                // click. Whether a load is open, and the current filter values, can differ between
                // openings.
                TextView tvDoca = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_doca);
                TextView tvRua = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_rua);
                TextView tvBloco = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_bloco);
                TextView tvRuaBloco = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_rua_bloco);
                TextView tvValidaForn = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_ativa_desativa_valida_forn);
                TextView tvValidaFornFunc = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_ativa_desativa_valida_forn_funcionario);
                TextView tvValidaRuaFunc = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_ativa_desativa_valida_rua_funcionario);
                TextView tvValidaCargaFunc = popupView.findViewById(R.id.tv_popup_separar_carga_filtros_ativa_desativa_valida_carga_funcionario);
                // With no load open, only the doca entry is offered, because doca narrows the load
                // list. With a load open, rua and bloco are offered instead, and only when the
                // company follows the section pattern (seguePadraoSecoes).
                if (carga == null) {
                    tvDoca.setVisibility(View.VISIBLE);
                    tvRua.setVisibility(View.GONE);
                    tvBloco.setVisibility(View.GONE);
                    tvRuaBloco.setVisibility(View.GONE);

                    tvValidaForn.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_FORN", false) ? View.VISIBLE : View.GONE);
                    tvValidaFornFunc.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC", false) ? View.VISIBLE : View.GONE);
                    tvValidaRuaFunc.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC", false) ? View.VISIBLE : View.GONE);
                    tvValidaCargaFunc.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC", false) ? View.VISIBLE : View.GONE);

                } else {
                    tvDoca.setVisibility(View.GONE);
                    tvRua.setVisibility(Global.getGlobal().getEmpresa().seguePadraoSecoes() ? View.VISIBLE : View.GONE);
                    tvBloco.setVisibility(Global.getGlobal().getEmpresa().seguePadraoSecoes() ? View.VISIBLE : View.GONE);
                    tvRuaBloco.setVisibility(View.GONE);
                    tvValidaForn.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_FORN", false) ? View.VISIBLE : View.GONE);
                    tvValidaFornFunc.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC", false) ? View.VISIBLE : View.GONE);
                    tvValidaRuaFunc.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC", false) ? View.VISIBLE : View.GONE);
                    tvValidaCargaFunc.setVisibility(GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC", false) ? View.VISIBLE : View.GONE);
                }


                // Empty filters read as all, in white. Set filters show their value in yellow, so
                // an active filter stands out. Example: doca "" shows "Doca: Todas", while doca
                // "3" shows "Doca: 3" in yellow.
                if (doca == null || doca.isEmpty()) {
                    tvDoca.setText("Doca: Todas");
                    tvDoca.setTextColor(ContextCompat.getColor(PaginaSepararCarga.this, R.color.white));
                } else {
                    tvDoca.setText("Doca: " + doca);
                    tvDoca.setTextColor(ContextCompat.getColor(PaginaSepararCarga.this, R.color.yellow));
                }

                if (rua == null || rua.isEmpty()) {
                    tvRua.setText("Rua: Todas");
                    tvRua.setTextColor(ContextCompat.getColor(PaginaSepararCarga.this, R.color.white));
                } else {
                    tvRua.setText("Rua: " + rua);
                    tvRua.setTextColor(ContextCompat.getColor(PaginaSepararCarga.this, R.color.yellow));
                }

                if (bloco == null || bloco.isEmpty()) {
                    tvBloco.setText("Bloco: Todos");
                    tvBloco.setTextColor(ContextCompat.getColor(PaginaSepararCarga.this, R.color.white));
                } else {
                    tvBloco.setText("Bloco: " + bloco);
                    tvBloco.setTextColor(ContextCompat.getColor(PaginaSepararCarga.this, R.color.yellow));
                }

                tvDoca.setOnClickListener(view -> {
                    btnDocaClick();
                    popupWindow.dismiss();
                });

                tvRua.setOnClickListener(view -> {
                    btnRuaClick();
                    popupWindow.dismiss();
                });

                tvBloco.setOnClickListener(view -> {
                    btnBlocoClick();
                    popupWindow.dismiss();
                });

                // Toggling supplier validation needs a load code and a company. The open load is
                // used first, then the row picked in the list. A codEmp of 0 counts as no pick and
                // leads to the select-an-item message.
                tvValidaForn.setOnClickListener(view -> {
                    if (carga != null) {
                        ativaDesativaValidacaoFornClick(carga.getCOD_BORD(), carga.getCOD_EMP());
                        popupWindow.dismiss();
                    } else if (codBord != null && !codBord.isEmpty() && codEmp != 0) {
                        ativaDesativaValidacaoFornClick(codBord, codEmp);
                        popupWindow.dismiss();
                    } else {
                        f.exibeAlerta(PaginaSepararCarga.this, "Selecione um item e tente novamente.");
                        popupWindow.dismiss();
                    }
                });
                tvValidaFornFunc.setOnClickListener(view -> {
                    ativaDesativaValidacaoFornFuncionarioClick();
                    popupWindow.dismiss();
                });

                tvValidaRuaFunc.setOnClickListener(view -> {
                    ativaDesativaValidacaoRuaFuncionarioClick();
                    popupWindow.dismiss();
                });

                tvValidaCargaFunc.setOnClickListener(view -> {
                    ativaDesativaValidacaoCargaFuncionarioClick();
                    popupWindow.dismiss();
                });
            }
        });

        // Uses the same lazy popup pattern as the filters menu. Entries that act on the open load
        // (refresh, confirm, cancel, skip, shortage) are hidden while carga is null. Skip and
        // shortage appear only in guided mode. The error-report entry follows the INFORMAR_ERRO
        // permission.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                bloqueiaPesquisa();
                if (popupWindow == null) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_separar_carga_opcoes, null);
                    popupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> {
                    liberaPesquisa();
                });

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 0, 0);
                }

                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_atualizar);
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_cancelar);
                TextView tvPular = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_pular);
                TextView tvFalta = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_falta);
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_reconectar_leitor);
                TextView tvImprimirEtiqueta = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_imprimir_etiqueta);
                TextView tvInformarErro = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_informar_erro);
                TextView tvInformarNrCaixas = popupView.findViewById(R.id.tv_popup_separar_carga_opcoes_informar_numero_caixas);

                if (carga == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                    tvPular.setVisibility(View.GONE);
                    tvFalta.setVisibility(View.GONE);
                    tvInformarErro.setVisibility(GerenciadorPermissoes.can("INFORMAR_ERRO", false) ? View.VISIBLE : View.GONE);
                    tvInformarNrCaixas.setVisibility(View.VISIBLE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                    tvPular.setVisibility(Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") ? View.VISIBLE : View.GONE);
                    tvFalta.setVisibility(Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") ? View.VISIBLE : View.GONE);
                    tvInformarErro.setVisibility(GerenciadorPermissoes.can("INFORMAR_ERRO", false) ? View.VISIBLE : View.GONE);
                    tvInformarNrCaixas.setVisibility(View.VISIBLE);
                }

                // Fetches the open load from the server again with atualizacao true. On success,
                // buscarCarga stores it and redraws the screen.
                tvAtualizar.setOnClickListener(view -> {
                    buscarCarga(carga.getCOD_BORD(), true);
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

                tvPular.setOnClickListener(view -> {
                    btnPularClick();
                    popupWindow.dismiss();
                });

                tvFalta.setOnClickListener(view -> {
                    btnFaltaClick();
                    popupWindow.dismiss();
                });

                // The saved scanner is cleared and the configuration saved before disconnecting.
                // iniciouConnectActivity is then reset to false before conectarLeitor is called.
                tvReconectarLeitor.setOnClickListener(view -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });

                // Looks first for the load named by CARGA_SEPARACAO_ATIVA in the local database;
                // this local carga shadows the field. Only when that marker is unset, or no stored
                // load matches, does it fall back to the row picked in the load list.
                tvImprimirEtiqueta.setOnClickListener(view -> {
                    if (Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA() != null) {
                        Carga carga = DBCarga.getCarga(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA());
                        if (carga != null) {
                            Impressora.imprimirEtiquetaCarga(PaginaSepararCarga.this, carga.getCOD_BORD(), carga.getCOD_EMP());
                            popupWindow.dismiss();
                            return;
                        }
                    }
                    if (codBord != null && !codBord.isEmpty()) {
                        Impressora.imprimirEtiquetaCarga(PaginaSepararCarga.this, codBord, codEmp);
                        popupWindow.dismiss();
                    } else {
                        f.exibeAlerta(PaginaSepararCarga.this, "Selecione um item e tente novamente.");
                        popupWindow.dismiss();
                    }
                });

                // Starts an error report with only the load code. informarErroClick then asks for
                // type, user, product, quantity and gelado, one prompt per pass.
                tvInformarErro.setOnClickListener(v1 -> {
                    if (carga != null) {
                        informarErroClick(carga.getCOD_BORD(), "", "", null, 0, "");
                        popupWindow.dismiss();
                    } else if (codBord != null && !codBord.isEmpty()) {
                        informarErroClick(codBord, "", "", null, 0, "");
                        popupWindow.dismiss();
                    } else {
                        f.exibeAlerta(PaginaSepararCarga.this, "Selecione um item e tente novamente.");
                        popupWindow.dismiss();
                    }
                });

                tvInformarNrCaixas.setOnClickListener(v1 -> {
                    if (carga != null) {
                        informarNrCaixasClick(carga.getCOD_BORD(), null);
                        popupWindow.dismiss();
                    } else if (codBord != null && !codBord.isEmpty()) {
                        informarNrCaixasClick(codBord, null);
                        popupWindow.dismiss();
                    } else {
                        f.exibeAlerta(PaginaSepararCarga.this, "Selecione um item e tente novamente.");
                        popupWindow.dismiss();
                    }
                });
            }
        });


        // Buttons outside the popups. btnAtualizar reloads the load list, and btnConferir opens
        // the load chosen in that list.
        btnConfirmar.setOnClickListener(view -> confirmarClick());

        btnCancelar.setOnClickListener(view -> cancelarClick());

        btnAtualizar.setOnClickListener(view -> apresentarCargas());

        btnConferir.setOnClickListener(view -> {
            // Opening stops here when codBord is null, or when f.parseIntDef(codBord, 0) returns 0
            // for it.
            if (codBord == null || f.parseIntDef(codBord, 0) == 0) {
                f.exibeAlerta(this, "Selecione um item.");
                return;
            }

            // With CRG_SEP_PRI_ITEM "s", loads must be opened in list order. The scan stops at the
            // selected row. iPri2 is the last started load (situation I, R or F) up to that row,
            // and iPri is the first load not yet started. Example: for [A started, B new, C new],
            // picking C gives iPri2 0, iPri 1 and iSelecionado 2; since 2 > 0+1, the [1] message
            // blocks it. Picking B gives index 1, which passes both tests.
            if (Global.getGlobal().getConfiguracao().getCRG_SEP_PRI_ITEM().equals("s")) {
                int iPri = -1;
                int iPri2 = -1;
                int iSelecionado = -1;
                for (int i = 0; i < cargas.size(); i++) {
                    boolean isIniciada = cargas.get(i).getSIT_ATUAL() != null && f.in(cargas.get(i).getSIT_ATUAL(), "I", "R", "F");
                    if (isIniciada) {
                        iPri2 = i;
                    }

                    if (iPri == -1 && !isIniciada) {
                        iPri = i;
                    }

                    if (cargas.get(i).getCOD_BORD() != null && cargas.get(i).getCOD_BORD().equals(codBord)) {
                        iSelecionado = i;
                        break;
                    }
                }

                boolean isIniciada = cargas.get(iSelecionado).getSIT_ATUAL() != null && f.in(cargas.get(iSelecionado).getSIT_ATUAL(), "I", "R", "F");
                // Loads already started skip both tests, so a user can return to an open load out
                // of order.
                if (!isIniciada) {
                    if (iSelecionado > (iPri2 + 1)) {
                        f.exibeAlertaObrigatorio(this, "Favor seguir a ordem das cargas[1].");
                        return;
                    }

                    if (iSelecionado > iPri) {
                        f.exibeAlertaObrigatorio(this, "Favor seguir a ordem das cargas[2].");
                        return;
                    }
                }
            }


            // Filters are cleared before another load is opened, so a rua or bloco from the
            // previous load does not hide the new load's items.
            doca = "";
            rua = "";
            perguntouExibicaoRua = "";
            bloco = "";
            buscarCarga(codBord, false);
        });

        btnPular.setOnClickListener(view -> {
            btnPularClick();
        });

        btnFalta.setOnClickListener(view -> {
            btnFaltaClick();
        });
    }

    /**
     * Connects the fragments' callbacks and the pull-to-refresh gestures to this screen's actions.
     */
    public void eventoFragments() {
        srlCarga.setOnRefreshListener(this::apresentarCargas);
        // Refreshing the product list passes the last visible row, so the list scrolls back to
        // where the user was.
        srlProduto.setOnRefreshListener(() -> {
            apresentarItens(f.getLastVisiblePosition(lvItens));
        });

        // A load whose code matches CARGA_ATIVA on this device is turned away before any server
        // call.
        pesquisaCargaFragment.setOnSearchCargaListener(codigo -> {
            App.beepSucesso1();
            if (Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null && Global.getGlobal().getEmpresa().getCARGA_ATIVA().equals(codigo)) {
                f.exibeAlerta(this, "Esta carga já está em conferência neste dispositivo. Favor verificar dados inseridos.");
                return;
            }
            buscarCarga(codigo, false);
        });

        // Keypad and camera entry both return through onActivityResult. There the code gets the
        // "CAR" prefix and is searched.
        pesquisaCargaFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Carga");
                bundle.putString("TIPO", "1");

                Intent intent = new Intent(PaginaSepararCarga.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);

                startActivityForResult(intent, REQUEST_CODE_CARGA_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaSepararCarga.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CARGA_COD_BARRA_CAMERA);
            }
        });

        // Searches from the product field enter confereProduto with an empty gelado, so the
        // variant-choice pass runs first.
        pesquisaProdutoFragment.setOnSearchCodeListener((qtd, codigo) -> confereProduto(qtd, codigo, "", false));

        // A section or rua code typed in the product search selects that entry in the filter. When
        // several keys match, the last match wins. With no open load or no match, it raises an
        // alert with an error beep and leaves the filter as it was.
        pesquisaProdutoFragment.setOnSearchSecaoListener(codigo -> {
            AutoCompleteItem all = null;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codigo)) {
                    all = secoes.get(i);
                    indexSecao = i;
                }
            }

            if (all == null || carga == null) {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção nesta Carga!");
                App.beepErro();
                return;
            }

            f.setValorAutoComplete(indexSecao, actSecao, secoes);
            apresentarItens(null);
            App.beepSucesso1();
        });

        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("LABEL", "Quantidade");
            bundle.putString("TIPO", "2");

            Intent intent = new Intent(PaginaSepararCarga.this, PaginaTecladoNumerico.class);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");
                bundle.putString("TIPO", "2");

                Intent intent = new Intent(PaginaSepararCarga.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);

                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaSepararCarga.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Fragment buttons pass a known gelado, so the handlers skip the variant chooser. For
        // confirmation, qtd 0 is passed on to cargaItem.getQtd inside confereProduto.
        produtoFragment.setOnConfirmCargaItem((codigo, gelado) -> {
            confereProduto(0, codigo, gelado, false);
        });

        produtoFragment.setOnCancelCargaItem((codigo, gelado) -> {
            cancelarProdutoClick(codigo, gelado, false);
        });

        produtoFragment.setOnFaltaCargaItem((codigo, gelado) -> {
            faltaClick(codigo, gelado, false);
        });

        produtoFragment.setOnRemoveCargaItem((codigo, gelado) -> {
            removerProdutoCargaClick(codigo, gelado, null, false);
        });

        // When the fragment loads a product, its identifier is kept and given to the current
        // adapter. The row is highlighted now, and apresentarItens re-applies it after later
        // reloads.
        produtoFragment.setOnLoadProduto((produto, pedido, identificadorItemSelecionado) -> {
            this.identificadorItemSelecionado = identificadorItemSelecionado;
            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts the confirmation chain with primeiraVez true. The Empresa setting
     * finalizarSeparacaoCargaPerguntaNumeroCaixas decides whether a box count is asked;
     * confimarSeparacao performs the steps.
     */
    public void confirmarClick() {
        if (carga == null)
            return;

        f.exibeAlertaConfirmacao(this,
                "Confirmar separação da carga?",
                () -> confimarSeparacao(true, Global.getGlobal().getEmpresa().finalizarSeparacaoCargaPerguntaNumeroCaixas(), null),
                null
        );
    }

    /**
     * Cancelling drops only the local copy and the active marker, through cancelarCarga. This
     * method makes no server call.
     */
    public void cancelarClick() {
        if (carga == null)
            return;

        f.exibeAlertaConfirmacao(this,
                "Tem certeza que deseja cancelar a separação da Carga?",
                this::cancelarCarga,
                null,
                "Sim, tenho certeza", "Não"
        );
    }

    /**
     * Fetches a load for picking. On success, the load and each of its items are written between
     * beginTransaction and setTransactionSuccessful. endTransaction sits in finally, so the
     * transaction is closed even if a write throws. carregarCarga then redraws from what was
     * stored.
     */
    public void buscarCarga(String codBord, boolean atualizacao) {
        // The product panel is cleared first, so details from a previous load are not shown while
        // this one loads.
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        new JsonCargaSeparacao(this, codBord, atualizacao, new JsonCargaSeparacao.OnResult() {
            @Override
            public void onSuccess(Carga carga) {
                try {
                    BancoDeDados.beginTransaction();
                    DBCarga.gravarCarga(carga);

                    for (CargaItem item : carga.getItens()) {
                        DBCargaItens.gravarCargaItem(item);
                    }
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                carregarCarga();
            }

            @Override
            public void onFail(String msg, Carga respParcial) {
                // Server codes are mapped to readable messages. Text tagged [SGI] is shown without
                // the tag, and any other code is shown exactly as received. The retry lambda
                // repeats the request with the same codBord and atualizacao.
                if (msg.equals("NAO_ECONTRADO")) {
                    msg = "Carga não encontrada. Verifique os dados e tente novamente!";
                } else if (msg.equals("STATUS")) {
                    msg = "Carga não liberada. Verifique os dados e tente novamente!";
                } else if (msg.equals("SITUACAO")) {
                    msg = "Carga não está em separação. Verifique os dados e tente novamente!";
                } else if (msg.equals("SEPARADO")) {
                    msg = "Carga já foi separada. Verifique os dados e tente novamente!";
                } else if (msg.contains("[SGI]")) {
                    msg = msg.replace("[SGI]", "");
                } else if (msg.equals("FALHA")) {
                    msg = "Falha ao buscar Carga. Verifique suas configurações e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                        msg,
                        () -> buscarCarga(codBord, atualizacao),
                        null,
                        "Tentar novamente", "Cancelar");
                App.beepErro();
            }
        });
    }

    /**
     * Collapses one panel at once and expands the other 400 ms later, so the two animations do not
     * run together. The load search is shown when carga is null, and the product list otherwise.
     */
    public void atualizarLayout() {
        if (carga == null) {
            elProduto.collapse();

            new Handler().postDelayed(() -> {
                elCarga.expand(true);
            }, 400);

        } else {
            elCarga.collapse();

            new Handler().postDelayed(() -> {
                elProduto.expand(true);
            }, 400);

        }
    }

    /**
     * When no load is in memory but CARGA_SEPARACAO_ATIVA names one, the load is read back from
     * the database, so work in progress is found again after the activity is recreated. With a
     * load, it redraws filters and items and focuses product search; without one, it reloads the
     * load list.
     */
    public void carregarCarga() {
        if (carga == null && Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA() != null) {
            carga = DBCarga.getCarga(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA());
        }

        if (carga != null) {
            tvDescCarga.setText(carga.getStrDescricao());
            apresentarSecoesFornecedores();
            // Keeps the scroll position of the last visible row across the reload.
            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();
        } else {
            apresentarCargas();
        }


        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section/rua dropdowns from carga. apresentarItens calls it after
     * each item reload, so counts, colours and block icons follow the latest quantities. Both
     * dropdowns get fresh adapters and listeners each time, and then the saved index is
     * re-applied.
     */
    public void apresentarSecoesFornecedores() {
        carga.carregarFornecedores();
        fornecedores.clear();

        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for (int i = 0; i < carga.getFornecedores().size(); i++) {
            Fornecedor fornecedor = carga.getFornecedores().get(i);
            // Each supplier label shows code, trade name and picked/total. Example: code 12, name
            // X, 3 of 10 picked gives "12 X (3/10)". When Empresa.isCENTAURO_VC() holds, the
            // counts are left out unless the user's COD_FUNC is "221".
            String descricao = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN() + " (" + fornecedor.getQtdConferido() + "/" + fornecedor.getQtd() + ")";
            if (Empresa.isCENTAURO_VC() && !Global.getGlobal().getUsuario().getCOD_FUNC().equals("221")) {
                descricao = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN();

            }

            AutoCompleteItem all = new AutoCompleteItem(fornecedor.getCOD_FORN(), descricao, fornecedor.getCor());
            // Suppliers with canSeparar false get a block icon in the list.
            all.showBlockIcon = !fornecedor.canSeparar();
            fornecedores.add(all);
        }

        adapterFornecedores = new AutoCompleteListaAdapter(this, fornecedores, true);
        adapterFornecedores.setShowKey(false);
        adapterFornecedores.notifyDataSetInvalidated();

        actFornecedores.setAdapter(adapterFornecedores);
        adapterFornecedores.notifyDataSetChanged();
        // Without a key listener the field cannot be typed into, only picked from. A touch opens
        // the dropdown and blocks search until the dropdown is dismissed.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });

        actFornecedores.setOnDismissListener(() -> {
            liberaPesquisa();
        });

        // Picking the entry that is already selected keeps the scroll position. A different entry
        // passes null, so the new list is not scrolled.
        actFornecedores.setOnItemClickListener((parent, view, position, id) -> {
            boolean mudouItem = indexFornecedor != position;
            indexFornecedor = position;

            if (carga != null) {
                apresentarItens(mudouItem ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });

        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        carga.carregarSecoesRuasBlocos();
        secoes.clear();

        secoes.add(new AutoCompleteItem("", "TODAS"));
        // TIPO_PESQUISA_SECAO 0 lists sections by COD_SEC. Any other value lists ruas, using the
        // rua as both key and label. The third argument is true when the section or rua has
        // nothing pending.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao secao : carga.getSecoes()) {
                secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), secao.getItens_pendentes() == 0));
            }
        } else {
            for (SecaoRua rua : carga.getRuas()) {
                secoes.add(new AutoCompleteItem(rua.getRUA(), rua.getRUA(), rua.getItens_pendentes() == 0));
            }
        }

        adapterSecao = new AutoCompleteListaAdapter(this, secoes, true);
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

        actSecao.setOnDismissListener(() -> {
            liberaPesquisa();
        });

        actSecao.setOnItemClickListener((parent, view, position, id) -> {
            boolean mudouItem = indexSecao != position;
            indexSecao = position;

            if (carga != null) {
                apresentarItens(mudouItem ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Refreshes item quantities for the whole load from the server. It then filters carga's items
     * by situation, section/rua, supplier, rua and bloco, rebuilds the dropdowns and the list, and
     * runs the rua-assignment checks. scrollToItem is a row index to scroll to, or null for none.
     * Search stays blocked for the whole call and is freed on success and on failure.
     */
    public void apresentarItens(Integer scrollToItem) {
        srlProduto.setRefreshing(true);
        bloqueiaPesquisa();

        new JsonCargaQtdItens(this, carga.getCOD_BORD(), true, new JsonCargaQtdItens.OnResult() {
            @Override
            public void onSuccess() {
                // The situation is read once, so the filtering, the adapter and the rua checks
                // below all use the same value.
                final String situacao = f.getValorAutoComplete(actSituacao, situacoes);

                carga.carregarItens(
                        f.getValorAutoComplete(actSecao, secoes),
                        situacao,
                        f.getValorAutoComplete(actFornecedores, fornecedores),
                        rua,
                        bloco
                );

                apresentarSecoesFornecedores();

                // Tapping a row opens the product, except in guided scanner use: when
                // CONFERENCIA_CARGA_GUIADA is "s" and TIPO_USO is "leitor", taps do nothing. The
                // item is found by matching the product code and gelado text shown in the row.
                View.OnClickListener onClickItem = v -> {
                    if (!Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") || !Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {
                        String codProd = ((TextView) v.findViewById(R.id.tv_item_list_separacao_cod_prod)).getText().toString();
                        String gelado = ((TextView) v.findViewById(R.id.tv_item_list_separacao_gelado)).getText().toString();

                        if (codProd != null) {
                            CargaItem selecionado = null;
                            for (CargaItem cargaItem : carga.getItens()) {
                                if (cargaItem.getCOD_PROD().equals(codProd) && cargaItem.getGELADO().equals(gelado)) {
                                    selecionado = cargaItem;
                                    break;
                                }
                            }

                            if (selecionado != null) {
                                produtoFragment.carregarProdutoCarga(selecionado, false);
                            }
                        }
                    }
                };

                // Long press works the opposite way and acts only in guided mode or scanner use.
                // Items with QTD 0 or a negative pending quantity offer "Remover Separação";
                // others offer cancellation. Returning true consumes the press, so no tap follows
                // it.
                View.OnLongClickListener onLongClickItem = v -> {
                    if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") || Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {

                        String codProd = ((TextView) v.findViewById(R.id.tv_item_list_separacao_cod_prod)).getText().toString();
                        String gelado = ((TextView) v.findViewById(R.id.tv_item_list_separacao_gelado)).getText().toString();
                        CargaItem selecionado = carga.buscaItem(codProd, gelado);

                        if (selecionado == null) {
                            return true;
                        }

                        CharSequence[] items = {
                                "Cancelar Separação/Falta",
                                "Voltar"
                        };

                        if (selecionado.getQTD() == 0 || selecionado.getQtd_pendente() < 0) {
                            items = new CharSequence[]{
                                    "Remover Separação",
                                    "Voltar"
                            };
                        }

                        CharSequence[] finalItems1 = items;
                        CargaItem finalSelecionado = selecionado;
                        AlertDialog.Builder builder = new AlertDialog.Builder(PaginaSepararCarga.this);
                        builder.setTitle("Selecione uma ação:");
                        builder.setItems(finalItems1, (dialog, item) -> {

                            // Option 0 removes or cancels, using the same test that chose the menu
                            // text. "Voltar" does nothing.
                            if (item == 0 && (finalSelecionado.getQTD() == 0 || finalSelecionado.getQtd_pendente() < 0)) {
                                removerProdutoCargaClick(codProd, gelado, null, false);
                                return;
                            } else {
                                if (item == 0) {
                                    cancelarProdutoClick(codProd, gelado, false);
                                }
                                return;
                            }
                        });

                        f.createDialog(builder).show();
                        return true;
                    }

                    return false;
                };

                // With CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO "s" and the SP filter, only
                // carga.getPrimeiroItem() is listed, and the scroll below is skipped.
                boolean forcarPrimeiroItem = Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO().equals("s") && f.getValorAutoComplete(actSituacao, situacoes).equals("SP");
                adapterItens = new ItemListAdapterSeparacaoItens(PaginaSepararCarga.this, forcarPrimeiroItem ? carga.getPrimeiroItem() : carga.getItens(), situacao, onClickItem, onLongClickItem);
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // The scroll target must fall inside the new list. Example: scrollToItem 12 with 8
                // rows is ignored, and the list stays at the top.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount() && !forcarPrimeiroItem) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                // In guided mode, the first pending item is opened in the product panel. That is
                // the only product confereProduto will then accept.
                if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && carga.getItens().size() > 0 && f.getValorAutoComplete(actSituacao, situacoes).equals("SP")) {
                    produtoFragment.carregarProdutoCarga(carga.getItens().get(0), false);
                }

                liberaPesquisa();
                srlProduto.setRefreshing(false);

                // Rua assignment applies only to users with VALIDA_RUA_SEP "S" while the SP filter
                // is on. With no rua chosen, it takes the first rua still pending for this user,
                // ignoring skipped products. Failing that, it takes the next rua nobody has
                // started. The user must acknowledge the choice before the rua is set and the list
                // reloads.
                if (Global.getGlobal().getUsuario().getVALIDA_RUA_SEP().equals("S") && situacao.equals("SP")) {
                    if (rua.isEmpty()) {
                        // Example: if the user's pending ruas are empty and
                        // getProximaRuaNaoIniciadaSep returns "B", primeiraRua becomes "B". If
                        // both give nothing, primeiraRua stays "" and no alert appears.
                        String primeiraRua = carga.getRuasPendentesOperadorSemProdutosPulados().stream().findFirst().map(r -> r.getRUA()).orElse("");
                        if (primeiraRua.isEmpty()) {
                            String ruaNaoInicida = carga.getProximaRuaNaoIniciadaSep();
                            if (ruaNaoInicida != null) {
                                primeiraRua = ruaNaoInicida;
                            }
                        }

                        if (!primeiraRua.isEmpty()) {
                            String finalPrimeiraRua = primeiraRua;
                            f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Rua " + primeiraRua + " selecionada!", () -> {
                                // Under one Empresa setting, the chosen rua is also sent to the
                                // server through SalvaRuaUsuario before the local rua changes.
                                if (Empresa.isMONGOIOS()) {
                                    TJSONObject obj = new TJSONObject();
                                    obj.addPairs("conferencia", "S");
                                    obj.addPairs("cod_bord", carga.getCOD_BORD());
                                    obj.addPairs("cod_emp", carga.getCOD_EMP());
                                    obj.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                                    obj.addPairs("rua", finalPrimeiraRua);

                                    new SalvaRuaUsuario(PaginaSepararCarga.this, obj);
                                }

                                mudaRua(finalPrimeiraRua);
                                apresentarItens(null);
                            });
                        }
                    } else {
                        // Once nothing is left in the user's rua but a not-started rua exists, the
                        // user is offered a move. No offer is made when that rua is the current
                        // one, or when the user already declined for this rua. Example: one rua
                        // remains only because of skipped products, so qtdRuas 1 against
                        // qtdRuasSemProdutosPulados 0 selects the partly-finished message.
                        if (carga.getRuasPendentesOperadorSemProdutosPulados().isEmpty() && carga.getProximaRuaNaoIniciadaSep() != null) {
                            String ruaNaoInicida = carga.getProximaRuaNaoIniciadaSep();
                            if (ruaNaoInicida != null && !ruaNaoInicida.isEmpty() && !ruaNaoInicida.equals(rua) && !perguntouExibicaoRua.equals(rua)) {
                                String msg = "Todos os itens da rua " + rua + " foram separados . Deseja continuar a separação na rua " + ruaNaoInicida + " ?";
                                int qtdRuas = (int) carga.getRuasPendentesOperador().size();
                                int qtdRuasSemProdutosPulados = (int) carga.getRuasPendentesOperadorSemProdutosPulados().size();

                                if (qtdRuasSemProdutosPulados != qtdRuas) {
                                    msg = "Itens da rua " + rua + " parcialmente finalizados. Deseja continuar a separação na rua " + ruaNaoInicida + " ?";
                                }

                                String finalRuaNaoInicida = ruaNaoInicida;
                                // When the company does not want the operator asked before a rua
                                // change, the move happens at once and this pass ends.
                                if (!Global.getGlobal().getEmpresa().separacaoTrocaDeRuaAvisaOperador()) {
                                    mudaRua(finalRuaNaoInicida);
                                    apresentarItens(null);
                                    return;
                                }

                                f.exibeAlertaConfirmacao(PaginaSepararCarga.this, msg, () -> {
                                    mudaRua(finalRuaNaoInicida);
                                    apresentarItens(null);
                                }, () -> {
                                    PaginaSepararCarga.this.perguntouExibicaoRua = PaginaSepararCarga.this.rua;
                                    apresentarItens(null);
                                }, "Sim", "Não");
                            }
                        } else if (carga.getRuaSeparadores(rua).isEmpty() || carga.getRuaSeparadores(rua).contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                            // não faz nada
                        } else {
                            // Another operator holds this rua. The alert names them by nickname,
                            // then the rua filter is cleared, which sends the next reload into the
                            // no-rua branch to choose again.
                            final String apelido = DBUsuario.codToApelido(carga.getRuaSeparadores(rua));
                            f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "A rua atual já está sendo separada por " + apelido + ".", () -> {
                                mudaRua("");
                                apresentarItens(null);
                            });
                        }
                    }
                }

            }

            @Override
            public void onFail(String msg) {
                // On failure the list is replaced with an empty adapter instead of keeping rows
                // whose counts may be stale.
                adapterItens = new ItemListAdapterSeparacaoItens(PaginaSepararCarga.this, new ArrayList<>(), f.getValorAutoComplete(actSituacao, situacoes), null);
                lvItens.setAdapter(adapterItens);
                f.exibeAlerta(PaginaSepararCarga.this, "Falha ao atualizar itens!");
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads the load list from JsonListaCargas, passing "1" and the doca filter. codBord is
     * cleared first, so the user must tap a row again before opening a load.
     */
    public void apresentarCargas() {

        srlCarga.setRefreshing(true);

        codBord = null;
        // Under one Empresa setting a doca is required. The list is emptied and the spinner
        // stopped, and once the alert is acknowledged the doca picker opens 300 ms later.
        if(Empresa.isMONGOIOS() && f.isNullOrEmpty(doca)){
            f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Selecione uma doca para continuar!", () -> {
                srlCarga.postDelayed(this::btnDocaClick, 300);
            });
            cargas = new ArrayList<>();
            lvCargas.setAdapter(new ItemListAdapterCargas(this, cargas, true, null));
            srlCarga.setRefreshing(false);
            return;
        }

        new JsonListaCargas(this, "1", doca, new JsonListaCargas.OnResult() {
            @Override
            public void onSuccess(ArrayList<Carga> cargas) {
                PaginaSepararCarga.this.cargas = cargas;
                // Tapping a row only records its load code and company from the row's text views;
                // btnConferir does the opening. Integer.parseInt throws if the company text is not
                // a number.
                lvCargas.setAdapter(new ItemListAdapterCargas(PaginaSepararCarga.this, PaginaSepararCarga.this.cargas, true, v -> {
                    codBord = ((TextView) v.findViewById(R.id.tv_item_list_carga_cod_bord)).getText().toString();
                    codEmp = Integer.parseInt(((TextView) v.findViewById(R.id.tv_item_list_carga_cod_emp)).getText().toString());
                }));
                srlCarga.setRefreshing(false);
            }

            @Override
            public void onFail(String msg, ArrayList<Carga> cargas) {
                // A missing connection ("INTERNET") gets its own message. Any failure empties the
                // list, so an old pick cannot be opened.
                if (msg.equals("INTERNET"))
                    f.exibeAlerta(PaginaSepararCarga.this, "Verifique sua conexão com a internet!");
                else
                    f.exibeAlerta(PaginaSepararCarga.this, "Falha ao buscar cargas!");

                PaginaSepararCarga.this.cargas = new ArrayList<>();
                lvCargas.setAdapter(new ItemListAdapterCargas(PaginaSepararCarga.this, PaginaSepararCarga.this.cargas, true, null));
                srlCarga.setRefreshing(false);
            }
        });
    }

    /**
     * Checks a scanned or typed product and, if every check passes, opens the quantity prompt. It
     * works in passes. With gelado empty, it first asks which variant. With producaoAtualizada
     * false, it refreshes the item's counts from the server. Each pass calls back into this method
     * with the missing piece. A failed check ends the call with an alert, and most checks also
     * beep an error.
     */
    public void confereProduto(double qtd, String codigo, String gelado, boolean producaoAtualizada) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        // When the company requires barcodes, a code rejected by f.isCodigoBarra is refused.
        if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasSeparacao() && !f.isCodigoBarra(codigo)) {
            f.exibeAlertaObrigatorio(this, "Favor bipar um código de barras.");
            return;
        }

        // gelado tells apart two items that share a product code. exibeAlertaEscolhaItem settles
        // which one, and a null answer defaults to "N".
        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codigo), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem result) {
                    confereProduto(qtd, codigo, result != null ? result.getGELADO() : "N", producaoAtualizada);
                }
            });
            return;
        }

        CargaItem cargaItem = carga.buscaItem(codigo, gelado);
        if (cargaItem == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado nesta carga ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        // Other operators may pick at the same time, so the item is fetched again before any
        // quantity check. recalculaItemListView updates the visible row to match.
        if (!producaoAtualizada) {
            new JsonCargaQtdItens(this, cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), true, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    cargaItem.recalcular();
                    recalculaItemListView(cargaItem);
                    confereProduto(qtd, codigo, gelado, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        // Nothing left to pick. The product is still shown in the panel so the user can see its
        // totals.
        if (cargaItem.getQtd_pendente() == 0) {
            produtoFragment.carregarProdutoCarga(cargaItem, false);
            f.exibeAlertaObrigatorio(this, "Todas as unidades deste produto já foram separadas!");
            App.beepErro();
            return;
        }

        // When EAN-13 and DUN-14 must differ, a code that matches both on a product with more than
        // one unit per box is refused as a duplicate.
        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && cargaItem.isEAN(codigo) && cargaItem.isDUN14(codigo) && cargaItem.getProduto().getQTD_CONV() > 1) {
            produtoFragment.carregarProdutoCarga(cargaItem, false);
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
            App.beepErro();
            return;
        }

        // Supplier exclusivity applies when OPERADOR_UNICO_FORN is "s" or the user has
        // VALIDA_FORN_SEP "S". If the user still has suppliers pending, the product must belong to
        // one of them. If not, the product's supplier must be unclaimed or already include this
        // user in SEP_FUNC_FORN.
        if (Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s") || Global.getGlobal().getUsuario().getVALIDA_FORN_SEP().equals("S")) {
            if (carga.getFornecedoresPendentesOperador().size() > 0) {
                boolean isValido = false;
                for (Fornecedor fornecedor : carga.getFornecedoresPendentesOperador()) {
                    if (fornecedor.getCOD_FORN().equals(cargaItem.getCOD_FORN())) {
                        isValido = true;
                        break;
                    }
                }

                if (!isValido) {
                    // The message names the first pending supplier, by legal name when present and
                    // by trade name otherwise.
                    String razaoSocial = carga.getFornecedoresPendentesOperador().get(0).getRAZAO_SOC();
                    f.exibeAlertaObrigatorio(this, "Você deve separar produtos do fornecedor " + (razaoSocial == null || razaoSocial.isEmpty() ? carga.getFornecedoresPendentesOperador().get(0).getNOME_FAN() : razaoSocial) + ".");
                    App.beepErro();
                    return;
                }
            } else {
                if (!cargaItem.getSEP_FUNC_FORN().isEmpty() && !cargaItem.getSEP_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    f.exibeAlertaObrigatorio(this, "O fornecedor do produto selecionado já está sendo separado por outro operador.[1]");
                    App.beepErro();
                    return;
                }
            }
        }

        // Rua exclusivity applies to users with VALIDA_RUA_SEP "S". While the user has ruas
        // pending without skipped products, a product from another rua is refused. Otherwise, a
        // rua whose SEP_FUNC_RUA lists others but not this user is refused.
        if (Global.getGlobal().getUsuario().getVALIDA_RUA_SEP().equals("S")) {
            if (carga.getRuasPendentesOperadorSemProdutosPulados().size() > 0) {
                for (SecaoRua rua : carga.getRuasPendentesOperadorSemProdutosPulados()) {
                    if (!rua.getRUA().equals(cargaItem.getRUA())) {
                        f.exibeAlertaObrigatorio(this, "Você deve separar produtos da rua " + rua.getRUA() + ".");
                        App.beepErro();
                        return;
                    }
                }
            } else {
                if (!cargaItem.getSEP_FUNC_RUA().isEmpty() && !cargaItem.getSEP_FUNC_RUA().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    f.exibeAlertaObrigatorio(this, "A rua do produto selecionado já está sendo separada por outro operador.[1]");
                    App.beepErro();
                    return;
                }
            }
        }

        // With single-operator products on, a SEP_FUNC of three or more characters means someone
        // already holds the product. If this user is not in it, one code split on commas gives
        // that user's nickname; several codes give the generic message.
        if (Global.getGlobal().getEmpresa().separacaoOperadorUnicoProduto() && cargaItem.getSEP_FUNC().length() >= 3) {
            if (!cargaItem.getSEP_FUNC().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                String[] listaSeparadores = cargaItem.getSEP_FUNC().split(",");
                if (listaSeparadores.length == 1 && DBUsuario.getUsuario(listaSeparadores[0]) != null) {
                    f.exibeAlertaObrigatorio(this, "O produto selecionado já está sendo separado por " + DBUsuario.getUsuario(listaSeparadores[0]).getAPELIDO() + ".");
                } else {
                    f.exibeAlertaObrigatorio(this, "O produto selecionado já está sendo separado por outro operador.[2]");
                }

                App.beepErro();
                return;
            }
        }

        // Guided mode accepts only the SP situation and only the first product of the filtered
        // list. An empty list reports which filter ran out: supplier first, then section or rua,
        // then none.
        if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")) {
            String situacao = f.getValorAutoComplete(actSituacao, situacoes);
            if (situacao == null || !situacao.equals("SP")) {
                f.exibeAlertaObrigatorio(this, "Só é possível buscar produtos quando o valor do filtro de SITUAÇÃO for igual a PENDENTE!");
                App.beepErro();
                return;
            }

            if (carga.getItens().size() == 0) {
                String fornecedor = f.getValorAutoComplete(actFornecedores, fornecedores);

                if (fornecedor != null && !fornecedor.isEmpty()) {
                    f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes do FORNECEDOR selecionado!");
                    App.beepErro();
                    return;
                }

                String secao = f.getValorAutoComplete(actSecao, secoes);
                if (secao != null && !secao.isEmpty()) {
                    if(Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
                        f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da SEÇÃO selecionada!");
                    } else {
                        f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da RUA selecionada!");
                    }
                    App.beepErro();
                    return;
                }

                f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes!");
                App.beepErro();
                return;
            }

            if (!cargaItem.getCOD_PROD().equals(carga.getItens().get(0).getCOD_PROD())) {
                f.exibeAlertaObrigatorio(this, "Você deve seguir a sequência da listagem de produtos!");
                App.beepErro();
                return;
            }
        }

        /*
         * SEPARACAO EM APENAS UMA UNIDADE OU APENAS CAIXA POR VEZ
         */
        if (Global.getGlobal().getEmpresa().separacaoCargaItemPorItem()) {
            // Item-by-item mode. The scanned code must be one of the item's barcodes. Its position
            // is recorded and the product shown before the box and unit checks.
            if (cargaItem.isCodigoBarra(codigo) && cargaItem.isCodigoBarra(codigo)) {
                posItemSeparacao = carga.getTodosItens().indexOf(cargaItem);
                produtoFragment.carregarProdutoCarga(cargaItem, false);
                // A box code needs a full box pending. A unit code is refused while whole boxes
                // remain, when EAN and DUN must differ. Example: QTD_CONV 12 with 5 pending
                // refuses a box scan. With 24 pending, a unit scan is refused.
                if (cargaItem.isDUN14(codigo) && cargaItem.getQtd_pendente() < cargaItem.getProduto().getQTD_CONV()) {
                    App.beepErro();
                    f.exibeAlerta(this, "Não há mais caixas deste produto para separar!");
                    return;
                } else if (cargaItem.isEAN(codigo) && cargaItem.getQtd_pendente() >= cargaItem.getProduto().getQTD_CONV() && Global.getGlobal().getConfiguracao().diffEan13Dun14()) {
                    App.beepErro();
                    f.exibeAlerta(this, "Ainda há caixas pendente do deste produto");
                    return;
                }
                App.beepSucesso2();

                // The prompt opens 300 ms later, with the pending quantity as both default and
                // maximum. Only a result above 0 is recorded, and the scanned code is stored on
                // the item first.
                new Handler().postDelayed(() -> {
                    new AlertaQtdProdutoItemPorItem(this, "Quantidade pendente:")
                            .setValorInput(cargaItem.getQtd_pendente())
                            .setValorMaximo(cargaItem.getQtd_pendente())
                            .setQtdConv(cargaItem.getProduto().getQTD_CONV())
                            .setUnidade(cargaItem.getProduto().getUNIDADE())
                            .setUnidConv(cargaItem.getProduto().getUNID_CONV())
                            .setProduto(cargaItem.getProduto())
                            .setTipo(cargaItem.isDUN14(codigo) ? "CAIXA" : "UNIDADE")
                            .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && cargaItem.isCodigoBarra(codigo))
                            .setRespostaPosivita(new SGIRunnable<Double>() {
                                @Override
                                public void run(Double result) {
                                    if (result > 0) {
                                        cargaItem.setCODIGO_BIPADO(codigo);
                                        confirmarSeparacaoProduto(result, cargaItem);
                                        App.beepSucesso1();
                                    }
                                }
                            }).setFracionado(cargaItem.getProduto().getVEND_FRACAO().equals("S"))
                            .setCodigoBipado(codigo)
                            .show();
                }, 300);

                return;
            }
        }

        // Default path. cargaItem.getQtd turns the scanned code and typed quantity into the
        // proposed amount for exibeAlertaSeparacaoProduto.
        posItemSeparacao = carga.getTodosItens().indexOf(cargaItem);
        double qtdAutomatica = cargaItem.getQtd(codigo, qtd);

        produtoFragment.carregarProdutoCarga(cargaItem, false);
        exibeAlertaSeparacaoProduto(codigo, gelado, qtdAutomatica);
    }

    /**
     * Adds qtd to the local picked count, stamps the time, and stores the item and the load, so
     * the pick is saved before it is sent. Example: QTD_CONFERIDO_LOCAL 4 plus 6 gives 10. After a
     * successful send, mudaRua is called with the current rua only to clear perguntouExibicaoRua,
     * so the rua-change offer can appear again, and the list reloads at the same place.
     */
    public void confirmarSeparacaoProduto(double qtd, CargaItem cargaItem) {
        cargaItem.setQTD_CONFERIDO_LOCAL(cargaItem.getQTD_CONFERIDO_LOCAL() + qtd);
        cargaItem.setULTIMA_CONFERENCIA(System.currentTimeMillis());
        DBCargaItens.gravarCargaItem(cargaItem);

        String ultimoProduto = new String(cargaItem.getCOD_PROD());
        carga.setULTIMO_PRODUTO(ultimoProduto);
        DBCarga.gravarCarga(carga);

        pesquisaProdutoFragment.requestFocus();
        pesquisaProdutoFragment.getEdit().requestFocus();

        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        enviaItens(() -> {
            App.beepSucesso1();
            mudaRua(rua);
            apresentarItens(f.getLastVisiblePosition(lvItens));
        }, false);
    }

    /**
     * Closes a load in steps, each calling this method again. Under two Empresa settings, a first
     * pass warns when SP items remain and continues with primeiraVez false. If a box count is
     * wanted but not given, it is asked for, then sent with EnviarNumeroCaixasCarga, and the
     * method runs again with nrCaixas null. Last, enviaItens closes the load.
     */
    public void confimarSeparacao(boolean primeiraVez, boolean perguntarNumeroCaixa, Integer nrCaixas) {
        if (carga == null)
            return;

        if (primeiraVez && (Empresa.isMONGOIOS() || Empresa.isMATHEUZAO())) {
            // Reads pending items straight from the local database with the "SP" situation,
            // ignoring the screen's filters.
            if (DBCargaItens.getCargaItens(carga.getCOD_BORD(), "", "", "", "SP", "", "", "", false, false).size() > 0) {
                f.exibeAlertaConfirmacao(this,
                        "Ainda restam itens para separar. Deseja continuar assim mesmo?",
                        () -> confimarSeparacao(false, perguntarNumeroCaixa, nrCaixas),
                        null);
                return;
            }
        }

        // Example with nothing pending: (true, true, null) asks for the count. Entering 5 gives
        // (true, false, 5), the count is sent, then (true, false, null) reaches enviaItens.
        if (perguntarNumeroCaixa && nrCaixas == null) {
            f.exibeAlertaQuantidade(this,
                    "Digite o número de caixas:",
                    new SGIRunnable<Integer>() {
                        @Override
                        public void run(Integer nr) {
                            confimarSeparacao(primeiraVez, false, nr);
                        }
                    }, null, "Confirmar", "Cancelar", 0, 9999, true);
            return;
        }

        if (nrCaixas != null) {
            new EnviarNumeroCaixasCarga(this, carga.getCOD_BORD(), nrCaixas, new EnviarNumeroCaixasCarga.OnResult() {
                @Override
                public void onSuccess() {
                    // After the box count is accepted, the method runs again with nrCaixas null,
                    // so the count is not sent twice.
                    confimarSeparacao(primeiraVez, perguntarNumeroCaixa, null);
                }

                @Override
                public void onFail(String msg, String descricaoErro) {
                    f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                            "Falha ao enviar número de caixas",
                            () -> confimarSeparacao(primeiraVez, perguntarNumeroCaixa, nrCaixas),
                            null,
                            "Repetir",
                            "Fechar"
                    );
                }
            });
            return;
        }

        // Only after the server accepts the closing send is the local load deleted and
        // CARGA_SEPARACAO_ATIVA cleared and saved. The screen then returns to the load list.
        enviaItens(() -> {
            DBCarga.deletarCarga(carga.getCOD_BORD());

            carga = null;
            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();

            Global.getGlobal().getEmpresa().setCARGA_SEPARACAO_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
            atualizarLayout();
            apresentarCargas();
            f.exibeAlerta(PaginaSepararCarga.this, "Separação confirmada com sucesso!");
            App.beepSucesso1();
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A typed quantity replaces or adds the "qty*" prefix in the product search text, and
            // no search runs. Example: "COD1" becomes "5*COD1", and "2*COD1" becomes "5*COD1".
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String qtd = data.getExtras().getString("resultado");
                if (qtd != null && qtd.length() > 0) {
                    String conteudo = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (conteudo.contains("*")) {
                        String[] codigo = conteudo.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + codigo[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + conteudo);
                    }
                }
            }

            // A barcode keeps any quantity prefix already typed, then runs the search. Example:
            // "3*old" plus "789" gives "3*789".
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String codigo = data.getExtras().getString("resultado");
                if (codigo != null && codigo.length() > 0) {
                    String conteudo = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (conteudo.contains("*")) {
                        String[] qtd = conteudo.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(qtd[0] + "*" + codigo);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(codigo + "");
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }

            // The load search receives "CAR" joined to f.lPad(codigo, 5, "0") and is searched at
            // once.
            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                String codigo = data.getExtras().getString("resultado");
                if (codigo != null && codigo.length() > 0) {
                    if (codigo != "") {
                        String codCarga = "CAR" + f.lPad(codigo, 5, "0");
                        pesquisaCargaFragment.getEdit().setText(codCarga);
                        pesquisaCargaFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }

            // Product lookup returns the chosen code. dados_enviados carries back the
            // "codBord;tipo;codFunc" string built in informarErroClick, so the report resumes at
            // the quantity step.
            if (requestCode == REQUEST_CODE_INFORMAR_ERRO_PRODUTO) {
                String codigo = data.getExtras().getString("result");
                String dados = data.getExtras().getString("dados_enviados");
                if (codigo != null && codigo.length() > 0) {
                    Produto produto = DBProduto.getProdutoPorCodigo(codigo, false);

                    if (produto != null) {

                        String[] dadosLista = dados.split(";");
                        informarErroClick(dadosLista[0], dadosLista[1], dadosLista[2], produto, 0, "");
                    }
                }
            }
        }

        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String dados) {
        if (Global.getGlobal().hasAlertaAtivo())
            return;

        if (carga != null) {
            if (pesquisaProdutoFragment.canSearch()) {
                pesquisaProdutoFragment.getEdit().getText().append(dados);
                pesquisaProdutoFragment.pesquisar();
            }
        } else {
            if (pesquisaCargaFragment.canSearch()) {
                pesquisaCargaFragment.getEdit().getText().append(dados);
                pesquisaCargaFragment.pesquisar();
            }
        }
    }

    /**
     * Clears and saves the active-load marker before deleting the local copy, then returns to the
     * load list. It needs carga to be non-null, which cancelarClick checks.
     */
    public void cancelarCarga() {
        Global.getGlobal().getEmpresa().setCARGA_SEPARACAO_ATIVA("");
        Global.getGlobal().getEmpresa().salvar();
        DBCarga.deletarCarga(carga.getCOD_BORD());
        carga = null;
        atualizarLayout();
        apresentarCargas();
    }

    /**
     * TIPO_FILTRO_PRODUTO "FORNECEDOR" shows the supplier filter instead of the section filter.
     * The hidden one is still read by apresentarItens at its saved index. The situation keys SP, S
     * and F are fixed, and their order matters: index 0 is what configuraBotoesProdutos treats as
     * pending.
     */
    public void configuraFiltros() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.add(new AutoCompleteItem("SP", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("S", "SEPARADO"));
        situacoes.add(new AutoCompleteItem("F", "FALTANDO"));

        adapterSituacao = new AutoCompleteListaAdapter(this, situacoes, true);
        adapterSituacao.setShowKey(false);
        actSituacao.setAdapter(adapterSituacao);
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((v, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });

        actSituacao.setOnDismissListener(() -> {
            liberaPesquisa();
        });

        // Changing situation also resets which fragment buttons show and clears the product panel.
        actSituacao.setOnItemClickListener((parent, view, position, id) -> {
            boolean mudouItem = indexSituacao != position;
            indexSituacao = position;

            if (carga != null) {
                apresentarItens(mudouItem ? null : f.getLastVisiblePosition(lvItens));
                configuraBotoesProdutos();
                produtoFragment.limpaDadosAnteriores();
                pesquisaProdutoFragment.requestFocus();
            }
        });

        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);
        configuraBotoesProdutos();
    }

    /**
     * On each onTick, unless an alert is open, focus returns to the search that can take input:
     * the load search with no load open, otherwise the product search. This keeps a keyboard-style
     * scanner typing into the right field.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(10000) {
            public void onTick(long millisUntilFinished) {
                if (Global.getGlobal().hasAlertaAtivo())
                    return;
                if (pesquisaCargaFragment.canSearch() && carga == null) {
                    pesquisaCargaFragment.requestFocus();
                } else if (pesquisaProdutoFragment.canSearch()) {
                    pesquisaProdutoFragment.requestFocus();
                }
            }
        };
        countDownTimer.start();
    }

    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * Opens the quantity prompt for a pick. The default is qtd when positive, otherwise the full
     * pending quantity, and the maximum is the pending quantity. Gelado items get the light blue
     * backgrounds. The item is looked up again inside the callback because carga may have been
     * reloaded while the prompt was open.
     */
    public void exibeAlertaSeparacaoProduto(String finalCodProd, String finalGelado, double qtd) {
        if (carga == null)
            return;

        CargaItem cargaItem = carga.buscaItem(finalCodProd, finalGelado);

        if (cargaItem == null)
            return;

        double qtdPendente = cargaItem.getQtd_pendente();
        if (qtd > 0)
            qtdPendente = qtd;

        SGIRunnable<Double> resposta = new SGIRunnable<Double>() {
            @Override
            public void run(Double result) {
                CargaItem selecionado = carga.buscaItem(finalCodProd, finalGelado);
                if (selecionado != null) {
                    selecionado.setCODIGO_BIPADO(finalCodProd);
                    confirmarSeparacaoProduto(result, selecionado);
                }
            }
        };

        new AlertaQtdProduto(this, "Quantidade à separar:")
                .setRespostaPosivita(resposta)
                .setValorInput(qtdPendente)
                .setValorMaximo(cargaItem.getQtd_pendente())
                .setQtdConv(cargaItem.getProduto().getQTD_CONV())
                .setUnidade(cargaItem.getProduto().getUNIDADE())
                .setUnidConv(cargaItem.getProduto().getUNID_CONV())
                .setProduto(cargaItem.getProduto())
                .setTipo(cargaItem.isDUN14(finalCodProd) ? "CAIXA" : "UNIDADE")
                .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && cargaItem.isCodigoBarra(finalCodProd))
                .setAlertaSeNaoForIgualAoValorMaximo(true)
                .setBackgroundProduto(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoSim(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoNao(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setFracionado(cargaItem.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(finalCodProd).show();
    }

    /**
     * Fetches who picked how much of this item, then hands that list to the cancellation dialog.
     */
    public void exibeAlertaListagemSeparacoes(CargaItem cargaItem) {
        if (cargaItem == null)
            return;

        new JsonListaSeparacoesPorFuncionario(this, cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), cargaItem.getGELADO(), new JsonListaSeparacoesPorFuncionario.OnResult() {
            @Override
            public void onResult(TJSONArray ja) {
                exibeAlertaCancelamentoSeparacaoProduto2(cargaItem, ja);
            }

            @Override
            public void onFail(String msg) {
                App.beepErro();
                f.exibeAlerta(PaginaSepararCarga.this, "Falha ao buscar informações!");
                liberaPesquisa();
            }
        });

    }

    /**
     * Lists the separations and offers "Sim" only when one belongs to this user. Under one Empresa
     * setting, "Sim" is offered whenever the list has an entry. Cancelling removes the item's
     * picking on the server, and a failure reopens this dialog. Tapping a row just reopens the
     * dialog.
     */
    public void exibeAlertaCancelamentoSeparacaoProduto2(CargaItem cargaItem, TJSONArray separacoes) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tem certeza que deseja cancelar os itens que separou? ");

        builder.setNeutralButton("Fechar", (dialog, which) -> dialog.cancel());

        // On success the list reloads at the same place and the panel is cleared. The dialog the
        // button came from is then closed.
        android.content.DialogInterface.OnClickListener onCancelar = (dialog, which) -> {
            new CancelaSeparacaoProdutoCarga(this, cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), cargaItem.getGELADO(), new CancelaSeparacaoProdutoCarga.OnResult() {
                @Override
                public void onSuccess() {
                    App.beepSucesso1();
                    apresentarItens(f.getLastVisiblePosition(lvItens));


                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    f.exibeAlerta(PaginaSepararCarga.this, "Separação cancelada com sucesso!");
                    liberaPesquisa();
                    dialog.cancel();
                }

                @Override
                public void onFail(String msg) {
                    App.beepErro();
                    f.exibeAlerta(PaginaSepararCarga.this, "Falha ao cancelar separação!");
                    dialog.cancel();
                    exibeAlertaCancelamentoSeparacaoProduto2(cargaItem, separacoes);
                    liberaPesquisa();
                }
            });
        };

        for (int i = 0; i < separacoes.size(); i++) {
            TJSONObject separacao = separacoes.getAsJsonObject(i);
            if (Empresa.isMONGOIOS()) {
                builder.setPositiveButton("Sim", onCancelar);
            } else if (separacao.getString("COD_FUNC").equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                builder.setPositiveButton("Sim", onCancelar);
                break;
            }
        }

        ItemListAdapterCancelamentoSeparacaoConferencia adapter = new ItemListAdapterCancelamentoSeparacaoConferencia(this, separacoes, true);
        builder.setAdapter(adapter, (dialog, which) -> {
            adapter.getItem(which);

            exibeAlertaCancelamentoSeparacaoProduto2(cargaItem, separacoes);
            return;
        });


        f.createDialog(builder).show();

    }

    /**
     * Back closes the screen without clearing anything. The local load and CARGA_SEPARACAO_ATIVA
     * stay as they are for carregarCarga to read next time.
     */
    public void onBackPressed() {

        finish();

    }

    /**
     * Records a shortage for an item and needs the SEPARACAO_FALTA permission. It uses the same
     * passes as confereProduto: variant choice, then a server refresh. Only the
     * OPERADOR_UNICO_FORN supplier rule and the guided-mode rules are checked; rua and product
     * ownership are not.
     */
    public void faltaClick(String codProd, String gelado, boolean itemAtualizado) {
        if (!GerenciadorPermissoes.can("SEPARACAO_FALTA"))
            return;

        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codProd), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem result) {
                    faltaClick(codProd, result != null ? result.getGELADO() : "N", itemAtualizado);
                }
            });
            return;
        }

        CargaItem cargaItem = carga.buscaItem(codProd, gelado);

        if (cargaItem == null)
            return;

        if (!itemAtualizado) {
            new JsonCargaQtdItens(this, cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), true, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    cargaItem.recalcular();
                    recalculaItemListView(cargaItem);
                    faltaClick(codProd, gelado, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        if (Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s")) {
            if (carga.getFornecedoresPendentesOperador().size() > 0) {
                boolean isValido = false;
                for (Fornecedor fornecedor : carga.getFornecedoresPendentesOperador()) {
                    if (fornecedor.getCOD_FORN().equals(cargaItem.getCOD_FORN())) {
                        isValido = true;
                        break;
                    }
                }

                if (!isValido) {
                    String razaoSocial = carga.getFornecedoresPendentesOperador().get(0).getRAZAO_SOC();
                    f.exibeAlertaObrigatorio(this, "Você deve separar produtos do fornecedor " + (razaoSocial == null || razaoSocial.isEmpty() ? carga.getFornecedoresPendentesOperador().get(0).getNOME_FAN() : razaoSocial) + ".");
                    App.beepErro();
                    return;
                }
            } else {
                if (!cargaItem.getSEP_FUNC_FORN().isEmpty() && !cargaItem.getSEP_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    f.exibeAlertaObrigatorio(this, "O fornecedor do produto selecionado já esta sendo separado por outro operador.");
                    App.beepErro();
                    return;
                }
            }
        }

        if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")) {
            String situacao = f.getValorAutoComplete(actSituacao, situacoes);
            if (situacao == null || !situacao.equals("SP")) {
                f.exibeAlertaObrigatorio(this, "Só é possível buscar produtos quando o valor do filtro de SITUAÇÃO for igual a PENDENTE!");
                App.beepErro();
                return;
            }

            if (carga.getItens().size() == 0) {
                String fornecedor = f.getValorAutoComplete(actFornecedores, fornecedores);

                if (fornecedor != null && !fornecedor.isEmpty()) {
                    f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes do FORNECEDOR selecionado!");
                    App.beepErro();
                    return;
                }

                String secao = f.getValorAutoComplete(actSecao, secoes);
                if (secao != null && !secao.isEmpty()) {
                    if(Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
                        f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da SEÇÃO selecionada!");
                    } else {
                        f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da RUA selecionada!");
                    }
                    App.beepErro();
                    return;
                }

                f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes!");
                App.beepErro();
                return;
            }

            if (!cargaItem.getCOD_PROD().equals(carga.getItens().get(0).getCOD_PROD())) {
                f.exibeAlertaObrigatorio(this, "Você deve seguir a sequência da listagem de produtos!");
                App.beepErro();
                return;
            }
        }

        // The prompt proposes the whole pending quantity, which is also the maximum. Example: 7
        // pending proposes 7 and allows at most 7.
        double qtd = cargaItem.getQtd_pendente();

        // Confirming adds the amount to QTD_FALTA_LOCAL, stores it and sends. On success it clears
        // the panel and reloads.
        SGIRunnable<Double> onConfirma = new SGIRunnable<Double>() {
            @Override
            public void run(Double result) {
                CargaItem selecionado = carga.buscaItem(codProd, gelado);
                if (selecionado != null) {
                    bloqueiaPesquisa();
                    selecionado.setCODIGO_BIPADO(codProd);
                    selecionado.setQTD_FALTA_LOCAL(selecionado.getQTD_FALTA_LOCAL() + result);
                    DBCargaItens.gravarCargaItem(selecionado);

                    enviaItens(() -> {
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();

                        apresentarItens(f.getLastVisiblePosition(lvItens));
                        App.beepSucesso1();
                        f.exibeAlerta(PaginaSepararCarga.this, "Falta confirmada com sucesso!");
                    }, false);
                }
            }
        };
        // Declining still calls enviaItens with no follow-up, so local counts already stored are
        // sent.
        SGIRunnable<Double> onNegativa = new SGIRunnable<Double>() {
            @Override
            public void run(Double result) {
                enviaItens(null, false);
            }
        };


        new AlertaQtdProduto(this, "Quantidade faltando:")
                .setRespostaPosivita(onConfirma)
                .setRespostaNegativa(onNegativa)
                .setValorInput(qtd)
                .setValorMaximo(qtd)
                .setQtdConv(cargaItem.getProduto().getQTD_CONV())
                .setUnidade(cargaItem.getProduto().getUNIDADE())
                .setUnidConv(cargaItem.getProduto().getUNID_CONV())
                .setProduto(cargaItem.getProduto())
                .setBackgroundProduto(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoSim(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoNao(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setFracionado(cargaItem.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(codProd).show();
    }

    /**
     * Sends the load's local counts through ConfirmaSeparacaoCarga; encerrarCarga true also closes
     * the load. onSuceess may be null. Without a load nothing is sent.
     */
    public void enviaItens(Runnable onSuceess, boolean encerrarCarga) {
        if (carga == null)
            return;

        bloqueiaPesquisa();
        new ConfirmaSeparacaoCarga(this, carga.getCOD_BORD(), encerrarCarga, new ConfirmaSeparacaoCarga.OnResult() {
            @Override
            public void onSuccess() {
                liberaPesquisa();
                if (onSuceess != null)
                    onSuceess.run();
            }

            @Override
            public void onFail(String msg, String descricaoErro, ArrayList<ConfirmaSeparacaoCarga.ResValidacao> problemas) {
                // When the server lists problem items, each one is added to the message. Items
                // missing from the load go in one section, and quantity divergences, with picked
                // and remaining amounts, go in another. Each problem item's local picked,
                // shortage-check and shortage counts are set to 0 and stored.
                if (problemas != null && problemas.size() > 0) {
                    int countProdutoInexistente = 0;
                    int countProdutoDivergencia = 0;
                    String textoProdutoInexistente = "##############################\nOs seguintes Produtos não foram encontrados na Carga: \n\n";
                    String textoProdutoDivergencia = "##############################\nExiste divergência na quantidade dos seguintes produtos: \n";

                    for (ConfirmaSeparacaoCarga.ResValidacao resValidacao : problemas) {
                        if (resValidacao.erro.equals("INEXISTENTE")) {
                            textoProdutoInexistente += "\n" + resValidacao.descricao + "\n\n";
                            countProdutoInexistente++;
                        } else {
                            textoProdutoDivergencia += "\n" + resValidacao.descricao + "\n";
                            // An error code other than the generic "QTD" is printed under the
                            // item.
                            if(resValidacao.erro != null && !resValidacao.erro.isEmpty() && !resValidacao.erro.equals("QTD")) {
                                    textoProdutoDivergencia += resValidacao.erro + "\n";
                            }
                            if (resValidacao.qtd != null) {
                                textoProdutoDivergencia += "Separado: " + resValidacao.qtd;
                            }
                            if (resValidacao.qtdPendente != null) {
                                textoProdutoDivergencia += " Restante: " + resValidacao.qtdPendente;
                            }
                            textoProdutoDivergencia += "\n\n";
                            countProdutoDivergencia++;
                        }

                        CargaItem itemProblema = carga.buscaItem(resValidacao.codProd, resValidacao.gelado);
                        itemProblema.setQTD_CONFERIDO_LOCAL(0.0);
                        itemProblema.setQTD_FALTA_CONFERENCIA_LOCAL(0.0);
                        itemProblema.setQTD_FALTA_LOCAL(0.0);
                        DBCargaItens.gravarCargaItem(itemProblema);
                    }

                    // The missing-items section comes before the divergence section, both after
                    // any text the server sent.
                    if (countProdutoInexistente > 0) {
                        descricaoErro = descricaoErro + textoProdutoInexistente + "\n\n\n";
                    }
                    if (countProdutoDivergencia > 0) {
                        descricaoErro = descricaoErro + textoProdutoDivergencia;
                    }

                } else if (msg.equals("SITUACAO") && f.isNullOrEmpty(descricaoErro)) {
                    // Known codes get default text only when the server sent no description.
                    descricaoErro = "Carga não está em separação. Favor verificar.";
                } else if (msg.equals("STATUS") && f.isNullOrEmpty(descricaoErro)) {
                    descricaoErro = "Carga não está liberada. Favor verificar.";
                } else if (msg.equals("FALHA") && f.isNullOrEmpty(descricaoErro)) {
                    descricaoErro = "Falha ao validar separação da Carga.";
                } else if (msg.equals("SEPARADO") && f.isNullOrEmpty(descricaoErro)) {
                    descricaoErro = "Falha esta Carga já foi separada.";
                } else if(f.isNullOrEmpty(descricaoErro)){
                    descricaoErro = "Falha ao enviar separação da Carga.";
                }

                // Once the alert is acknowledged, the list reloads so the reset counts are shown.
                f.exibeAlertaObrigatorio(PaginaSepararCarga.this, descricaoErro, () -> {
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                    liberaPesquisa();

                });
                liberaPesquisa();
            }
        });
    }

    /**
     * Turns off both searches, the three filters and the four product buttons; liberaPesquisa
     * turns the same set back on. Calls are not counted, so a single liberaPesquisa undoes any
     * number of earlier blocks.
     */
    private void bloqueiaPesquisa() {
        pesquisaCargaFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);

        actFornecedores.setEnabled(false);
        actSecao.setEnabled(false);
        actSituacao.setEnabled(false);

        btnConfirmar.setEnabled(false);
        btnCancelar.setEnabled(false);
        btnPular.setEnabled(false);
        btnFalta.setEnabled(false);
    }

    private void liberaPesquisa() {
        pesquisaCargaFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);

        actFornecedores.setEnabled(true);
        actSecao.setEnabled(true);
        actSituacao.setEnabled(true);

        btnConfirmar.setEnabled(true);
        btnCancelar.setEnabled(true);
        btnPular.setEnabled(true);
        btnFalta.setEnabled(true);
    }

    /**
     * In guided scanner use, every fragment button is hidden. With index 0 (SP), the first flag
     * follows EXIBE_BTN_CONFIRMAR, and the third also needs SEPARACAO_FALTA. Other situations set
     * the second and sixth flags.
     */
    private void configuraBotoesProdutos() {
        if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {
            produtoFragment.configurarVisibilidadeBotoes(false, false, false, false, false, false);
            return;
        }

        if (indexSituacao == 0) {
            boolean exibeBotaoConfirmar = Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("s");
            boolean exibeBotaoFalta = GerenciadorPermissoes.can("SEPARACAO_FALTA", false) && exibeBotaoConfirmar;
            produtoFragment.configurarVisibilidadeBotoes(exibeBotaoConfirmar, false, exibeBotaoFalta, false, false, false);

        } else {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, true);
        }
    }

    /**
     * Removes part of a picking or a shortage. Its passes choose the variant, fill situacao from
     * the filter, then refresh from the server before asking for the amount. "F" uses shortage
     * totals and other values use picked totals, each server plus local. Example: QTD_CONFERIDO 6
     * and local 2 offer up to 8.
     */
    private void removerProdutoCargaClick(String codProd, String gelado, String situacao, boolean isAtualizado) {
        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codProd), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem result) {
                    removerProdutoCargaClick(codProd, result != null ? result.getGELADO() : "N", situacao, isAtualizado);
                }
            });
            return;
        }

        CargaItem cargaItem = carga.buscaItem(codProd, gelado);

        if (cargaItem == null)
            return;

        // With no situation passed, the current filter value is used, so the fragment's remove
        // button follows what the list shows.
        if (situacao == null || situacao.isEmpty()) {
            removerProdutoCargaClick(codProd, gelado, f.getValorAutoComplete(actSituacao, situacoes), isAtualizado);
        } else {

            if (!isAtualizado) {
                new JsonCargaQtdItens(this, cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), true, new JsonCargaQtdItens.OnResult() {
                    @Override
                    public void onSuccess() {
                        cargaItem.recalcular();
                        removerProdutoCargaClick(codProd, gelado, situacao, true);
                    }

                    @Override
                    public void onFail(String msg) {
                        f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                        App.beepErro();
                    }
                });
                return;
            }

            String nome = situacao.equals("F") ? "falta" : "separação";
            double qtdTotal = situacao.equals("F") ? cargaItem.getQTD_FALTA() + cargaItem.getQTD_FALTA_LOCAL() : cargaItem.getQTD_CONFERIDO() + cargaItem.getQTD_CONFERIDO_LOCAL();
            new AlertaQtdProduto(this, "Quantidade à ser removida:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double value) {
                            // TIPO_EXIBICAO_QTD 1 or 2 shows the amount as boxes plus leftover
                            // units. Otherwise it shows units with the product's unit.
                            String strQtd = value + cargaItem.getProduto().getUNIDADE();
                            if (f.in(Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD(), 1, 2)) {
                                double cx = Produto.unidadeToCaixa(value, cargaItem.getProduto().getQTD_CONV());
                                strQtd = cx + "cx" + Produto.unidadesDeSobraCaixa(value, cx, cargaItem.getProduto().getQTD_CONV()) + cargaItem.getProduto().getUNIDADE().toLowerCase();
                            }

                            f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                                    "Confirma remoção da " + nome + " de " + strQtd + " do produto?",
                                    () -> removerSeparacao(cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), cargaItem.getGELADO(), cargaItem.getProduto().getSecao().getCOD_SEC(), value, situacao),
                                    null,
                                    "Sim", "Não"
                            );
                        }
                    })
                    .setValorInput(qtdTotal)
                    .setValorMaximo(qtdTotal)
                    .setQtdConv(cargaItem.getProduto().getQTD_CONV())
                    .setUnidade(cargaItem.getProduto().getUNIDADE())
                    .setUnidConv(cargaItem.getProduto().getUNID_CONV())
                    .setProduto(cargaItem.getProduto())
                    .setBackgroundProduto(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                    .setBackgroundBotaoSim(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                    .setBackgroundBotaoNao(cargaItem.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                    .setFracionado(cargaItem.getProduto().getVEND_FRACAO().equals("S"))
                    .setCodigoBipado(codProd).show();
        }
    }

    /**
     * Sends the removal. On success, an item whose QTD is 0 is deleted locally and the list
     * reloads at the same place. A failure offers a retry with the same arguments.
     */
    private void removerSeparacao(String codBord, String codProd, String gelado, String codSec, double qtd, String situacao) {
        new RemoveSeparacaoCarga(this, codBord, codProd, gelado, codSec, qtd, situacao, new RemoveSeparacaoCarga.OnResult() {
            @Override
            public void onSuccess() {

                CargaItem cargaItem = carga.buscaItem(codProd, gelado);

                if (cargaItem.getQTD() == 0) {
                    DBCargaItens.apagarVendaIten(cargaItem);
                }

                apresentarItens(f.getLastVisiblePosition(lvItens));
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();

                liberaPesquisa();
                App.beepSucesso1();
                f.exibeAlerta(PaginaSepararCarga.this, "Separação removida com sucesso!");
            }

            @Override
            public void onFail(String msg) {
                f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                        "Falha ao remover separação. Deseja tentar novamente?",
                        () -> removerSeparacao(codBord, codProd, gelado, codSec, qtd, situacao),
                        null,
                        "Tentar Novamente", "Cancelar");

                App.beepErro();
            }
        });
    }

    /**
     * Skips the first listed product by raising its ORDEM by one and storing it locally; the
     * reload then reads the items again. It does nothing without a load, with an empty list, or
     * while search is blocked.
     */
    private void btnPularClick() {
        if (carga == null)
            return;


        if (carga.getItens().size() == 0)
            return;

        if (!pesquisaProdutoFragment.canSearch())
            return;

        CargaItem cargaItem = carga.getItens().get(0);

        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja pular o produto?", () -> {
            // Changes only the local copy; no server call is made for a skip.
            cargaItem.setORDEM(cargaItem.getORDEM() + 1);
            DBCargaItens.gravarCargaItem(cargaItem);
            App.beepSucesso1();
            apresentarItens(f.getLastVisiblePosition(lvItens));
        }, null, "Pular", "Cancelar", cargaItem.getProduto());
    }

    /**
     * Reports a shortage for the first listed product after confirmation. It enters faltaClick
     * with itemAtualizado false, so counts are refreshed first.
     */
    private void btnFaltaClick() {
        if (carga == null)
            return;


        if (carga.getItens().size() == 0)
            return;

        if (!pesquisaProdutoFragment.canSearch())
            return;

        CargaItem cargaItem = carga.getItens().get(0);

        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja informar a falta  do produto?", () -> {
            faltaClick(cargaItem.getCOD_PROD(), cargaItem.getGELADO(), false);
        }, null, "Sim", "Cancelar", cargaItem.getProduto());
    }

    /**
     * doca applies only to the load list, so this is ignored while a load is open. Key "" means
     * all docas, and any choice reloads the list.
     */
    private void btnDocaClick() {
        if (carga != null)
            return;

        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        itens.add(new AutoCompleteItem("", "Todos"));

        for (Doca doca : DBDoca.list(0)) {
            itens.add(new AutoCompleteItem(doca.getID_DOCA() + "", doca.getNOME_DOCA()));
        }


        new AlertaList(this).setTitulo("Selecione a doca:").setItens(itens)
                .setOnConfirm(item -> {
                    doca = item.key;
                    apresentarCargas();
                }).show();
    }

    /**
     * Lists the load's ruas with picked/total counts, e.g. "A : 3/10". Users with VALIDA_RUA_SEP
     * "S" get no all option. They may choose a rua they already hold, one still pending for them,
     * or, when none is pending, the next not-started rua. Any other choice is refused and the list
     * reopens.
     */
    private void btnRuaClick() {
        if (carga == null)
            return;

        ArrayList<AutoCompleteItem> itens = new ArrayList<>();

        if (!Global.getGlobal().getUsuario().getVALIDA_RUA_SEP().equals("S"))
            itens.add(new AutoCompleteItem("", "Todas"));

        for (SecaoRua ruaL : carga.getRuas()) {
            String label = ruaL.getRUA() + " : " + (int) ruaL.getQtdConferido() + "/" + (int) ruaL.getQtd();

            // Under one Empresa setting, when the user is not among the rua's pickers, the label
            // shows who holds the rua instead of counts.
            if (Empresa.isMONGOIOS()) {
                if (!ruaL.getSepFuncRua().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    label = ruaL.getRUA() + " : " + DBUsuario.codToApelido(ruaL.getSepFuncRua());
                } else if (ruaL.getSepFuncRua().isEmpty()) {
                    label = ruaL.getRUA();
                }
            }

            itens.add(new AutoCompleteItem(ruaL.getRUA(), label, ruaL.getCor()));
        }

        new AlertaList(this).setTitulo("Selecione a rua:").setItens(itens)
                .setOnConfirm(item -> {
                    boolean valido = false;
                    if (Global.getGlobal().getUsuario().getVALIDA_RUA_SEP().equals("S")) {
                        if (carga.getRuaSeparadores(item.key).contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                            valido = true;
                        } else {
                            for (SecaoRua ruasPendentesOperador : carga.getRuasPendentesOperador()) {
                                if (ruasPendentesOperador.getRUA().equals(item.key)) {
                                    valido = true;
                                    break;
                                }
                            }

                            // The not-started rua is allowed only when the user has no pending rua
                            // left, matching the automatic pick in apresentarItens.
                            if (!valido && carga.getRuasPendentesOperador().size() == 0) {
                                String ruaSelecionada = carga.getProximaRuaNaoIniciadaSep();

                                if (ruaSelecionada != null && ruaSelecionada.equals(item.key)) {
                                    valido = true;
                                }
                            }
                        }
                    } else {
                        valido = true;
                    }

                    if (!valido) {
                        f.exibeAlertaObrigatorio(this, "Esta rua não pode ser selecionada!", () -> {
                            btnRuaClick();
                        });
                        return;
                    }

                    mudaRua(item.key);
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                }).show();
    }

    /**
     * bloco goes straight to carregarItens, where "" means all.
     */
    private void btnBlocoClick() {
        if (carga == null)
            return;

        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        itens.add(new AutoCompleteItem("", "Todos"));

        for (SecaoBloco blocos : carga.getBlocos()) {
            itens.add(new AutoCompleteItem(blocos.getBLOCO(), blocos.getBLOCO(), blocos.getCor()));
        }


        new AlertaList(this).setTitulo("Selecione o bloco:").setItens(itens)
                .setOnConfirm(item -> {
                    bloco = item.key;
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                }).show();
    }

    /**
     * Uses the same variant and refresh passes as confereProduto, then lists the item's
     * separations for cancellation.
     */
    private void cancelarProdutoClick(String codProd, String gelado, boolean isAtualizado) {
        if (carga == null)
            return;

        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codProd), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem result) {
                    cancelarProdutoClick(codProd, result != null ? result.getGELADO() : "N", isAtualizado);
                }
            });
            return;
        }

        CargaItem cargaItem = carga.buscaItem(codProd, gelado);

        if (cargaItem == null)
            return;

        if (!isAtualizado) {
            new JsonCargaQtdItens(this, cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(), true, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    cargaItem.recalcular();
                    recalculaItemListView(cargaItem);
                    cancelarProdutoClick(codProd, gelado, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        exibeAlertaListagemSeparacoes(cargaItem);
    }

    /**
     * Recalculates the first listed item with the same product code and redraws the list. A second
     * gelado variant with that code is not recalculated here.
     */
    private void recalculaItemListView(CargaItem cargaItem) {
        for (CargaItem cargaItem2 : carga.getItens()) {
            if (cargaItem2.getCOD_PROD().equals(cargaItem.getCOD_PROD())) {
                cargaItem2.recalcular();
                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Lets the user choose among items sharing a code. When the first Empresa check fails, the
     * callback gets null at once, so callers fall back to "N". One item is passed on directly, and
     * none passes null.
     */
    public void exibeAlertaEscolhaItem(ArrayList<CargaItem> itens, int posicaoSelecionado, SGIRunnable<CargaItem> runnable) {
        if (!Empresa.isMATHEUZAO()) {
            runnable.run(null);
            return;
        }

        if (itens.size() == 1) {
            runnable.run(itens.get(0));
            return;
        } else if (itens.size() == 0) {
            runnable.run(null);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione um item: ");


        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());

        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            dialog.cancel();
            // posicaoSelecionado -1 means no row tapped yet. Tapping a row reopens the dialog with
            // that row selected, and Confirmar then passes it on.
            if (posicaoSelecionado == -1) {
                f.exibeAlertaObrigatorio(this, "Selecione um item!", () -> exibeAlertaEscolhaItem(itens, posicaoSelecionado, runnable));
                App.beepSucesso1();
                return;
            }

            runnable.run(itens.get(posicaoSelecionado));
        });


        ItemListAdapterSeparacaoItensSelecao adapter = new ItemListAdapterSeparacaoItensSelecao(this, itens, f.getValorAutoComplete(actSituacao, this.situacoes), posicaoSelecionado);
        builder.setAdapter(adapter, (dialog, which) -> {
            exibeAlertaEscolhaItem(itens, which, runnable);
        });


        f.createDialog(builder).show();
    }

    /**
     * Builds an error report one prompt at a time; each pass fills the first missing argument and
     * calls again. The order is type ("0", "1", "2"), user, product through PaginaConsultaProduto,
     * quantity, gelado, then EnviarErroSeparacaoCarga. Example: from the menu, (codBord, "", "",
     * null, 0, "") asks type, user and product. The product returns through onActivityResult, then
     * quantity and gelado are asked.
     */
    public void informarErroClick(String codBord, String tipo, String codFunc, Produto produto, double qtd, String gelado) {

        if (f.isNullOrEmpty(tipo)) {
            ArrayList<AutoCompleteItem> itens = new ArrayList<>();
            itens.add(new AutoCompleteItem("0", "ITENS EXCEDENTES"));
            itens.add(new AutoCompleteItem("1", "ITENS FALTANDO"));
            itens.add(new AutoCompleteItem("2", "ITENS TROCADOS"));

            new AlertaList(this).setTitulo("Selecione o tipo:").setItens(itens)
                    .setOnConfirm(item -> informarErroClick(codBord, item.key, codFunc, produto, qtd, gelado)).show();
            return;
        }

        if (f.isNullOrEmpty(codFunc)) {
            ArrayList<Usuario> usuarios = DBUsuario.getUsuariosEstoque();
            ArrayList<AutoCompleteItem> itens = new ArrayList<>();

            for (Usuario usr : usuarios) {
                itens.add(new AutoCompleteItem(usr.getCOD_FUNC(), usr.getCOD_FUNC() + " - " + usr.getAPELIDO()));
            }

            new AlertaList(this).setTitulo("Selecione o usuário:").setItens(itens)
                    .setOnConfirm(item -> informarErroClick(codBord, tipo, item.key, produto, qtd, gelado)).show();
            return;
        }

        // The partial data travels in the intent as "codBord;tipo;codFunc", so onActivityResult
        // can rebuild the call.
        if (produto == null) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            bundle.putString("dados_enviados", codBord + ";" + tipo + ";" + codFunc);

            Intent intent = new Intent(this, PaginaConsultaProduto.class);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_INFORMAR_ERRO_PRODUTO);
            return;
        }

        // qtd 0 means the quantity has not been asked yet. The prompt's answer fills qtd for the
        // next pass.
        if (qtd == 0) {
            new AlertaQtdProduto(this, "Informe a quantidade que deseja descer:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double result) {
                            informarErroClick(codBord, tipo, codFunc, produto, result, gelado);
                        }
                    })
                    .setValorInput(qtd)
                    .setQtdConv(produto.getQTD_CONV())
                    .setUnidade(produto.getUNIDADE())
                    .setUnidConv(produto.getUNID_CONV())
                    .setTipo("CAIXA")
                    .setApenasCxOuApenasUnidade(false)
                    .setLiberaZero(false)
                    .setFracionado(produto.getVEND_FRACAO().equals("S"))
                    .show();
            return;
        }

        // Only one Empresa setting asks whether the product is gelado; otherwise "N" is used.
        if (f.isNullOrEmpty(gelado)) {
            if (Empresa.isMATHEUZAO()) {
                f.exibeAlertaConfirmacao(this, "Produto gelado?", () -> {
                    informarErroClick(codBord, tipo, codFunc, produto, qtd, "S");
                }, () -> {
                    informarErroClick(codBord, tipo, codFunc, produto, qtd, "N");
                }, "Sim", "Não");
            } else {
                informarErroClick(codBord, tipo, codFunc, produto, qtd, "N");
            }

            return;
        }

        new EnviarErroSeparacaoCarga(this, codBord, tipo, codFunc, produto, qtd, gelado, new EnviarErroSeparacaoCarga.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaSepararCarga.this, "Dados enviados com sucesso!");
            }

            @Override
            public void onFail(String msg, String descErro) {
                if (f.isNullOrEmpty(descErro)) {
                    descErro = "Falha ao informar erro!";
                }

                f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                        descErro,
                        () -> informarErroClick(codBord, tipo, codFunc, produto, qtd, gelado),
                        null,
                        "Repetir", "Cancelar");
            }
        });

    }

    /**
     * Asks for the box count when it is null, then sends it. Success reloads the load list;
     * failure offers a retry with the same count.
     */
    private void informarNrCaixasClick(String codBord, Integer nrCaixas) {

        if (nrCaixas == null) {
            f.exibeAlertaQuantidade(this, "Digite o número de caixas:", new SGIRunnable<Integer>() {
                @Override
                public void run(Integer result) {
                    informarNrCaixasClick(codBord, result);
                }
            }, null);

            return;
        }

        new EnviarNumeroCaixasCarga(this, codBord, nrCaixas, new EnviarNumeroCaixasCarga.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaSepararCarga.this, "Dados enviados com sucesso!");
                apresentarCargas();
            }

            @Override
            public void onFail(String msg, String descErro) {
                if (f.isNullOrEmpty(descErro)) {
                    descErro = "Falha ao enviar informações!";
                }

                f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                        descErro,
                        () -> informarNrCaixasClick(codBord, nrCaixas),
                        null,
                        "Repetir", "Cancelar");
            }
        });

    }

    /**
     * Toggles supplier validation for a load on the server. The load list reloads after either
     * outcome when no load is open. A failure message tagged [SGI] is shown without the tag.
     */
    public void ativaDesativaValidacaoFornClick(String codBord, int codEmp) {
        TJSONObject object = new TJSONObject();
        object.addPairs("COD_BORD", codBord);
        object.addPairs("COD_EMP", codEmp);
        new AtivaDesativaValidacaoSeparacaoForn(this, object, new AtivaDesativaValidacaoSeparacaoForn.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaSepararCarga.this, "Ação realizada com sucesso!");

                if (carga == null) {
                    apresentarCargas();
                }
            }

            @Override
            public void onFail(String msg) {
                if (carga == null) {
                    apresentarCargas();
                }

                String err = "Falha ao informar erro!";

                if (msg != null && msg.contains("[SGI]")) {
                    err = msg.replace("[SGI]", "");
                }

                f.exibeAlertaConfirmacao(PaginaSepararCarga.this,
                        err,
                        () -> ativaDesativaValidacaoFornClick(codBord, codEmp),
                        null,
                        "Repetir", "Cancelar");

            }
        });
    }

    /**
     * Lists employees of types "7" and "8" with situacao "1" and toggles the chosen one's
     * VALIDA_FORN_SEP: "S" sends false, and any other value sends true. Success reopens the list,
     * which then shows the new state.
     */
    public void ativaDesativaValidacaoFornFuncionarioClick() {
        TJSONArray tipos = new TJSONArray();
        tipos.add("7");
        tipos.add("8");

        TJSONObject listaObj = new TJSONObject();
        listaObj.addPairs("tipos", tipos);
        listaObj.addPairs("situacao", "1");

        new JsonListaFuncionarios(this, listaObj, new JsonListaFuncionarios.OnResult() {
            @Override
            public void onResult(JsonArray arrayFunc) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PaginaSepararCarga.this);
                builder.setTitle("Selecione um funcionário: ");
                builder.setNegativeButton("Fechar", (dialog, which) -> dialog.cancel());
                builder.setAdapter(new ItemListAdapterFuncionarios(PaginaSepararCarga.this, arrayFunc, "VALIDA_FORN_SEP"), (dialog, which) -> {
                    dialog.cancel();
                    JsonObject funcionario = arrayFunc.get(which).getAsJsonObject();

                    TJSONObject func = new TJSONObject();
                    func.addPairs("COD_FUNC", funcionario.get("COD_FUNC").getAsString());
                    new AtivaDesativaValidacaoSeparacaoFornFuncionario(
                            PaginaSepararCarga.this,
                            func,
                            !funcionario.get("VALIDA_FORN_SEP").getAsString().equals("S"),
                            new AtivaDesativaValidacaoSeparacaoFornFuncionario.OnResult() {
                                @Override
                                public void onSuccess() {
                                    ativaDesativaValidacaoFornFuncionarioClick();
                                }

                                @Override
                                public void onFail(String msg) {
                                    f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao executar ação!");
                                }
                            });
                });

                f.createDialog(builder).show();
            }

            @Override
            public void onFail(String msg) {
                f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar funcionários!");
            }
        });
    }

    /**
     * Same flow as the supplier toggle, applied to VALIDA_RUA_SEP, which drives the rua rules in
     * apresentarItens, confereProduto and btnRuaClick.
     */
    public void ativaDesativaValidacaoRuaFuncionarioClick() {

        TJSONArray tipos = new TJSONArray();
        tipos.add("7");
        tipos.add("8");

        TJSONObject listaObj = new TJSONObject();
        listaObj.addPairs("tipos", tipos);
        listaObj.addPairs("situacao", "1");

        new JsonListaFuncionarios(this, listaObj, new JsonListaFuncionarios.OnResult() {
            @Override
            public void onResult(JsonArray arrayFunc) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PaginaSepararCarga.this);
                builder.setTitle("Selecione um funcionário: ");
                builder.setNegativeButton("Fechar", (dialog, which) -> dialog.cancel());
                builder.setAdapter(new ItemListAdapterFuncionarios(PaginaSepararCarga.this, arrayFunc, "VALIDA_RUA_SEP"), (dialog, which) -> {
                    dialog.cancel();
                    JsonObject funcionario = arrayFunc.get(which).getAsJsonObject();

                    TJSONObject func = new TJSONObject();
                    func.addPairs("COD_FUNC", funcionario.get("COD_FUNC").getAsString());
                    new AtivaDesativaValidacaoSeparacaoRuaFuncionario(
                            PaginaSepararCarga.this,
                            func,
                            !funcionario.get("VALIDA_RUA_SEP").getAsString().equals("S"),
                            new AtivaDesativaValidacaoSeparacaoRuaFuncionario.OnResult() {
                                @Override
                                public void onSuccess() {
                                    ativaDesativaValidacaoRuaFuncionarioClick();
                                }

                                @Override
                                public void onFail(String msg) {
                                    f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao executar ação!");
                                }
                            });
                });

                f.createDialog(builder).show();
            }

            @Override
            public void onFail(String msg) {
                f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar funcionários!");
            }
        });
    }

    /**
     * Same flow as the supplier toggle, applied to the VALIDA_CARGA_SEP flag.
     */
    public void ativaDesativaValidacaoCargaFuncionarioClick() {
        TJSONArray tipos = new TJSONArray();
        tipos.add("7");
        tipos.add("8");

        TJSONObject listaObj = new TJSONObject();
        listaObj.addPairs("tipos", tipos);
        listaObj.addPairs("situacao", "1");

        new JsonListaFuncionarios(this, listaObj, new JsonListaFuncionarios.OnResult() {
            @Override
            public void onResult(JsonArray arrayFunc) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PaginaSepararCarga.this);
                builder.setTitle("Selecione um funcionário: ");
                builder.setNegativeButton("Fechar", (dialog, which) -> dialog.cancel());
                builder.setAdapter(new ItemListAdapterFuncionarios(PaginaSepararCarga.this, arrayFunc, "VALIDA_CARGA_SEP"), (dialog, which) -> {
                    dialog.cancel();
                    JsonObject funcionario = arrayFunc.get(which).getAsJsonObject();

                    TJSONObject func = new TJSONObject();
                    func.addPairs("COD_FUNC", funcionario.get("COD_FUNC").getAsString());
                    new AtivaDesativaValidacaoSeparacaoCargaFuncionario(
                            PaginaSepararCarga.this,
                            func,
                            !funcionario.get("VALIDA_CARGA_SEP").getAsString().equals("S"),
                            new AtivaDesativaValidacaoSeparacaoCargaFuncionario.OnResult() {
                                @Override
                                public void onSuccess() {
                                    ativaDesativaValidacaoCargaFuncionarioClick();
                                }

                                @Override
                                public void onFail(String msg) {
                                    f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao executar ação!");
                                }
                            });
                });

                f.createDialog(builder).show();
            }

            @Override
            public void onFail(String msg) {
                f.exibeAlertaObrigatorio(PaginaSepararCarga.this, "Falha ao buscar funcionários!");
            }
        });
    }

    /**
     * Setting a rua clears perguntouExibicaoRua, so the offer to move to the next rua can be made
     * again for the new rua.
     */
    void mudaRua(String rua) {
        this.rua = rua;
        perguntouExibicaoRua = "";
    }

}

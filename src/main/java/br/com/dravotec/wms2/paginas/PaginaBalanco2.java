/*
 * Runs the stock-count screen: it lists open counts from the server, downloads the chosen one into
 * the local database, then takes product and section reads (from the Bluetooth scanner, keypad or
 * camera) and sends each item's counted quantity to the server. The loaded count lives in the
 * field balanco, found through the company's BALANCO_ATIVO value; while it is null the screen
 * shows the count list, otherwise it shows the item list. Item lists come from two steps:
 * JsonBalancoQtdItens refreshes quantities, then carregarItensBalanco filters the local rows using
 * the shared filter fields (section, situation, supplier, stock type, side, location, street,
 * level). Most server calls take OnResult callbacks and retry by calling the same method again. A
 * repeating timer keeps focus on whichever search field fits the current state.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBBalanco2;
import br.com.dravotec.wms2.bd.DBBalancoItensSecoesVencimentos;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoRua;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.comunicacao.JsonBalanco2;
import br.com.dravotec.wms2.comunicacao.JsonBalancoQtdItens;
import br.com.dravotec.wms2.comunicacao.JsonListaBalancos2;
import br.com.dravotec.wms2.comunicacao.send.CancelaItemBalanco2;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaBalanco2;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaItemBalanco2;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoItemBalanco;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterBalanco2;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterBalancoItensSecaoVencimento;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterBalancoItensSecaoVencimentoSelecao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaList;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the shared BluetoothScanner can deliver reads through onRead once
 * setActivity(this) has bound it to this screen.
 */
public class PaginaBalanco2 extends AppCompatActivity implements IOnReadBarcode {
    /**
     * Request codes for startActivityForResult. Each group has its own range (1x product input, 2x
     * count input, 31 section picking), so onActivityResult can route every result by code alone;
     * a new code must not reuse any of these values.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_PRODUTO_NOVO = 13;

    private final int REQUEST_CODE_BALANCO_COD_BARRA = 20;
    private final int REQUEST_CODE_BALANCO_COD_BARRA_CAMERA = 21;

    private final int REQUEST_CODE_NOVO_SECAO = 31;

    private TextView tvTitulo;
    private ExpandableLayout elBalanco;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;

    private SwipeRefreshLayout srlBalanco;
    private SwipeRefreshLayout srlProdutos;

    private RecyclerView lvBalancos;
    /**
     * Replaced as a whole on every list load; the row click handler in apresentarBalancos searches
     * it by ID_BALANCO_CAB to fill balancoSelecionadoListview.
     */
    private ArrayList<Balanco2> listaBalancos = new ArrayList<>();

    private Button btnAtualizar;
    private Button btnContagem;
    private Button btnRecontagem;

    private TableLayout tlBalanco;
    private RelativeLayout rlItens;
    private TableLayout tlButtonsProduto;
    public PesquisaFragment pesquisaBalancoFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;
    private ImageButton btnOpcoes;
    private Button btnConfirmar;
    private Button btnCancelar;
    private Button btnFiltros;
    private Button btnAddItem;

    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;

    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;

    AutoCompleteListaAdapter adapterSecao;
    AutoCompleteListaAdapter adapterSituacao;
    AutoCompleteListaAdapter adapterFornecedor;

    private RecyclerView lvItens;

    /**
     * The count being worked on, or null when none is loaded. carregarBalanco reads it from the
     * local database, and confimarContagem and cancelarBalanco set it back to null. Its null state
     * chooses the visible panel, the field the timer focuses, where onRead sends scanner text and
     * which popup options are shown.
     */
    private Balanco2 balanco;
    private ItemListAdapterBalancoItensSecaoVencimento adapterItens;

    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();

    /**
     * Selected positions in the lists above. Each item click listener compares the clicked
     * position with the stored one: a changed filter reloads with no scroll target, while picking
     * the same entry keeps the last visible row.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;

    /**
     * canFocarEdit is set false while a dropdown or the options popup is open and back to true on
     * dismiss, so the timer does not pull focus away from an open menu.
     */
    private SGITimer countDownTimer;
    private boolean canFocarEdit = true;

    private String texto = "";
    /**
     * Row tapped in the count list; the contagem, recontagem and validar actions require it.
     * apresentarBalancos clears it before every reload.
     */
    private Balanco2 balancoSelecionadoListview;

    private int posItemContagem;

    /**
     * Stock type filter: "" shows all, "A" is set by "Ocultar Picking" and "P" by "Ocultar Estoque
     * Aéreo". It goes into the item queries, and confereProduto rejects an item whose TIPO differs
     * from a non-empty filter.
     */
    private String tipoEstoque = "";
    /**
     * Side filter: "" shows both sides, "I" is set by "Ocultar lado PAR" and "P" by "Ocultar lado
     * ÍMPAR"; it is passed unchanged to the item queries.
     */
    private String ladoEstoque = "";
    private int idLocalEstoque = Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();
    /**
     * Level and street filters, "" meaning no filter. They are set from exibeAlertaNivel and
     * exibeAlertaRua; a non-empty rua takes the place of the street chosen in the section
     * dropdown.
     */
    private String nivel = "";
    private String rua = "";

    /**
     * Section read in section-then-product mode. Only a successful section read assigns it, in
     * either search listener; nothing in this class clears it, so it stays set until another
     * section is read. When set, it restricts item loading and the products that confereProduto
     * accepts.
     */
    private String secaoBipada = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three setup calls must run after setContentView and in this order: instanciarObjetos
        // fills the view and fragment fields that configuraFiltros, eventoBotoes and
        // eventoFragments use.
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView; calling it
        // later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_balanco2);

        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // Binds the scanner to this activity before inicializar, so reads that arrive during
        // start-up reach onRead.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();


    }

    @Override
    public void onResume() {
        // Runs on every return to the screen: it checks the login, takes the scanner back from
        // whatever activity last used it, restarts the focus timer (startTimer stops the old one
        // first) and reloads the count from the local database, so changes made in other screens
        // show up.
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);

        startTimer();

        carregarBalanco();
    }

    public void instanciarObjetos() {
        tvTitulo = (TextView) findViewById(R.id.textView2);

        elBalanco = (ExpandableLayout) findViewById(R.id.el_balanco2_balanco);
        elProduto = (ExpandableLayout) findViewById(R.id.el_balanco2_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.el_balanco2_produto_filtros);

        srlBalanco = (SwipeRefreshLayout) findViewById(R.id.srl_balanco2_lista_balancos);
        srlProdutos = (SwipeRefreshLayout) findViewById(R.id.srl_balanco2_produtos_lista);

        // Pulling to refresh the item list only stops the spinner; items reload through
        // apresentarItens, not through this gesture.
        srlProdutos.setOnRefreshListener(() -> srlProdutos.setRefreshing(false));

        btnAtualizar = (Button) findViewById(R.id.btn_balanco2_balanco_atualizar);
        btnContagem = (Button) findViewById(R.id.btn_balanco2_balanco_contagem);
        btnRecontagem = (Button) findViewById(R.id.btn_balanco2_balanco_recontagem);

        lvBalancos = (RecyclerView) findViewById(R.id.lv_balanco2_balancos);
        lvBalancos.setLayoutManager(new LinearLayoutManager(this));
        lvBalancos.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvBalancos.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));


        tlBalanco = (TableLayout) findViewById(R.id.tl_balanco2_consulta_balanco);
        rlItens = (RelativeLayout) findViewById(R.id.rl_balanco2_produtos);
        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_balanco2_produto_buttons);
        pesquisaBalancoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_balanco2_pesquisa_balanco);
        pesquisaBalancoFragment.setType(5);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_balanco2_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_balanco2_produto);

        // The confirm button shows only when the EXIBE_BTN_CONFIRMAR setting is not "n" and the
        // company is not in section-then-product mode; the popup's "Confirmar" entry uses the same
        // test.
        boolean exibirBtnConfirmar = !(Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("n") || Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto());
        produtoFragment.configurarVisibilidadeBotoes(exibirBtnConfirmar, true, false, false, false, false);
        btnOpcoes = (ImageButton) findViewById(R.id.btn_balanco2_opcoes);
        btnConfirmar = (Button) findViewById(R.id.btn_balanco2_produto_confirmar);
        btnAddItem = (Button) findViewById(R.id.btn_balanco2_produto_adicionar_itemr);
        btnCancelar = (Button) findViewById(R.id.btn_balanco2_produto_cancel);
        btnFiltros = (Button) findViewById(R.id.btn_balanco2_filtro);

        tilSecao = (TextInputLayout) findViewById(R.id.til_balanco2_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_balanco2_filtro_situacao);
        tilFornecedores = (TextInputLayout) findViewById(R.id.til_balanco2_filtro_fornecedor);

        actSecao = (AutoCompleteTextView) findViewById(R.id.act_balanco2_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_balanco2_filtro_situacao);
        actFornecedores = (AutoCompleteTextView) findViewById(R.id.act_balanco2_filtro_fornecedor);

        lvItens = (RecyclerView) findViewById(R.id.lv_balanco2_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    public void eventoBotoes() {
        // The popup is built once, on the first click, and kept in the listener's fields; later
        // clicks toggle it. Labels, visibility and click handlers are set again on every click
        // because they depend on balanco and on the current filter values.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // Stops the focus timer while the popup is open; the dismiss listener set just
                // below turns it back on.
                canFocarEdit = false;

                if (popupWindow == null) {
                    LayoutInflater layoutInflater_submenu = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater_submenu.inflate(R.layout.layout_pop_balanco_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                    popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                    }

                TextView tvValidarBalanco = (TextView) popupView.findViewById(R.id.tv_popup_balanco_validar_balanco);
                TextView tvAtualizar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_atualizar);
                TextView tvConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_confirmar);
                TextView tvCancelar =  (TextView) popupView.findViewById(R.id.tv_popup_balanco_cancelar);
                TextView tvOcultarPicking = (TextView) popupView.findViewById(R.id.tv_popup_balanco_ocultar_picking);
                TextView tvOcultarEstoqueAereo = (TextView) popupView.findViewById(R.id.tv_popup_balanco_ocultar_estoque_aereo);
                TextView tvFiltrarLocal = (TextView) popupView.findViewById(R.id.tv_popup_balanco_filtrar_local_estoque);
                TextView tvReconectarLeitor = (TextView) popupView.findViewById(R.id.tv_popup_balanco_reconectar_leitor);

                TextView tvOcultarLadoPar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_ocultar_lado_par);
                TextView tvOcultarLadoImpar = (TextView) popupView.findViewById(R.id.tv_popup_balanco_ocultar_lado_impar);

                TextView tvRua = (TextView) popupView.findViewById(R.id.tv_popup_balanco_rua);
                TextView tvNivel = (TextView) popupView.findViewById(R.id.tv_popup_balanco_nivel);

                // With no count loaded, the options that need one are hidden. The location branch
                // further down sets tvFiltrarLocal's visibility again, so that entry follows
                // exibeLocais() here too.
                if (balanco == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                    tvOcultarPicking.setVisibility(View.GONE);
                    tvOcultarEstoqueAereo.setVisibility(View.GONE);
                    tvFiltrarLocal.setVisibility(View.GONE);
                    tvOcultarLadoPar.setVisibility(View.GONE);
                    tvOcultarLadoImpar.setVisibility(View.GONE);
                    tvRua.setVisibility(View.GONE);
                    tvNivel.setVisibility(View.GONE);
                    tvValidarBalanco.setVisibility(View.GONE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);

                    boolean conferido = !(Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("n") || Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto());
                    tvConfirmar.setVisibility(conferido ? View.VISIBLE : View.GONE);

                    tvCancelar.setVisibility(View.VISIBLE);
                    tvOcultarPicking.setVisibility(View.VISIBLE);
                    tvOcultarEstoqueAereo.setVisibility(View.VISIBLE);
                    tvFiltrarLocal.setVisibility(View.VISIBLE);
                    tvOcultarLadoPar.setVisibility(View.VISIBLE);
                    tvOcultarLadoImpar.setVisibility(View.VISIBLE);
                    tvRua.setVisibility(View.VISIBLE);
                    tvNivel.setVisibility(View.VISIBLE);
                    tvValidarBalanco.setVisibility(View.GONE);
                }

                // Downloads the same count again with atualiza true and keeps its current recount
                // state ("S" means recount).
                tvAtualizar.setOnClickListener(v2 -> {
                    buscarBalanco(balanco.getID_BALANCO_CAB(), true, balanco.getRECONTAGEM().equals("S"));
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener(v2 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(v2 -> {
                    cancelarClick();

                    popupWindow.dismiss();
                });

                // Three-state stock type toggle. From "", both "Ocultar" entries show; tapping
                // "Ocultar Picking" sets "A", so the next opening shows only "Mostrar Picking",
                // and tapping that sets "" again. The "P" branch mirrors this for aerial stock.
                if (tipoEstoque != null && tipoEstoque.equals("A")) {
                    tvOcultarPicking.setText("Mostrar Picking");

                    tvOcultarEstoqueAereo.setVisibility(View.GONE);

                    tvOcultarPicking.setOnClickListener(v2 -> {
                        tipoEstoque = "";

                        apresentarItens(null);

                        popupWindow.dismiss();
                    });
                } else if (tipoEstoque != null && tipoEstoque.equals("P")) {
                    tvOcultarEstoqueAereo.setText("Mostrar Estoque Aéreo");

                    tvOcultarPicking.setVisibility(View.GONE);

                    tvOcultarEstoqueAereo.setOnClickListener(v2 -> {
                        tipoEstoque = "";

                        apresentarItens(null);

                        popupWindow.dismiss();
                    });
                } else {
                    tvOcultarPicking.setText("Ocultar Picking");
                    tvOcultarPicking.setOnClickListener(v2 -> {


                        tipoEstoque = "A";

                        apresentarItens(null);

                        popupWindow.dismiss();
                    });

                    tvOcultarEstoqueAereo.setText("Ocultar Estoque Aéreo");
                    tvOcultarEstoqueAereo.setOnClickListener(v2 -> {

                        tipoEstoque = "P";

                        apresentarItens(null);

                        popupWindow.dismiss();
                    });
                }


                // The location toggle runs apresentarSecoesFornecedores before reloading items,
                // because the supplier list is built per location
                // (carregarFornecedores(idLocalEstoque)).
                if (Global.getGlobal().getEmpresa().exibeLocais()) {
                    if (idLocalEstoque > 0) {
                        tvFiltrarLocal.setText("Exibir todos locais");
                        tvFiltrarLocal.setVisibility(View.VISIBLE);
                        tvFiltrarLocal.setOnClickListener(v2 -> {
                            idLocalEstoque = 0;
                            apresentarSecoesFornecedores();
                            apresentarItens(null);
                            popupWindow.dismiss();
                        });
                    } else {
                        tvFiltrarLocal.setText("Filtrar local");
                        tvFiltrarLocal.setVisibility(View.VISIBLE);
                        tvFiltrarLocal.setOnClickListener(v2 -> {
                            idLocalEstoque = Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();
                            apresentarSecoesFornecedores();
                            apresentarItens(null);
                            popupWindow.dismiss();
                        });
                    }


                } else {
                    tvFiltrarLocal.setVisibility(View.GONE);
                }

                // Three-state side toggle, the same pattern as stock type: "" offers both hide
                // entries, "I" offers only "Mostrar lado PAR", "P" offers only "Mostrar lado
                // ÍMPAR", and each choice reloads the items.
                if (ladoEstoque != null && ladoEstoque.equals("I")) {
                    tvOcultarLadoPar.setText("Mostrar lado PAR");

                    tvOcultarLadoImpar.setVisibility(View.GONE);

                    tvOcultarLadoPar.setOnClickListener(v2 -> {
                        ladoEstoque = "";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                } else if (ladoEstoque != null && ladoEstoque.equals("P")) {

                    tvOcultarLadoImpar.setText("Mostrar lado ÍMPAR");
                    tvOcultarLadoPar.setVisibility(View.GONE);

                    tvOcultarLadoImpar.setOnClickListener(v2 -> {
                        ladoEstoque = "";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });

                } else {

                    tvOcultarLadoPar.setText("Ocultar lado PAR");

                    tvOcultarLadoPar.setOnClickListener(v2 -> {
                        ladoEstoque = "I";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });

                    tvOcultarLadoImpar.setText("Ocultar lado ÍMPAR");

                    tvOcultarLadoImpar.setOnClickListener(v2 -> {
                        ladoEstoque = "P";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                }

                // Clears and saves the stored scanner setting, disconnects, resets
                // iniciouConnectActivity and only then calls conectarLeitor, in that order.
                tvReconectarLeitor.setOnClickListener(v2 -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });

                tvValidarBalanco.setOnClickListener(v2 -> {
                    validarBalancoClick(false, false);

                    popupWindow.dismiss();
                });

                // White text means the street or level filter is empty; grey means a filter is
                // active.
                tvRua.setText("Rua - " + rua);
                tvRua.setTextColor(ContextCompat.getColor(PaginaBalanco2.this, rua.isEmpty() ? R.color.white : R.color.battleship_grey3));
                tvRua.setOnClickListener(v2 -> {
                    exibeAlertaRua();

                    popupWindow.dismiss();
                });

                tvNivel.setText("Nível - " + nivel);
                tvNivel.setTextColor(ContextCompat.getColor(PaginaBalanco2.this, nivel.isEmpty() ? R.color.white : R.color.battleship_grey3));
                tvNivel.setOnClickListener(v2 -> {
                    exibeAlertaNivel();

                    popupWindow.dismiss();
                });
            }
        });

        btnConfirmar.setOnClickListener(view -> confirmarClick());

        btnCancelar.setOnClickListener(view -> cancelarClick());

        btnAddItem.setOnClickListener(view -> adicionarItemClick());

        btnAtualizar.setOnClickListener(view -> apresentarBalancos());

        // Starts counting the selected row: downloads it with atualiza false and recontagem false.
        btnContagem.setOnClickListener(view -> {
            if (balancoSelecionadoListview == null) {
                f.exibeAlerta(PaginaBalanco2.this, "Selecione um item.");
                return;
            }

            buscarBalanco(balancoSelecionadoListview.getID_BALANCO_CAB(), false, false);
        });

        // A recount is allowed only for a count whose CONTADO is "S", and only after a yes/no
        // confirmation; it then downloads with recontagem true.
        btnRecontagem.setOnClickListener(view -> {
            if (balancoSelecionadoListview == null) {
                f.exibeAlerta(PaginaBalanco2.this, "Selecione um item.");
                return;
            }

            if (!balancoSelecionadoListview.getCONTADO().equals("S")) {
                f.exibeAlerta(PaginaBalanco2.this, "Este Balanço ainda não foi contado.");
                return;
            }

            f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Tem certeza que deseja recontar o Balanço selecionado?", () -> {
                buscarBalanco(balancoSelecionadoListview.getID_BALANCO_CAB(), false, true);
            }, null, "Sim", "Não");
        });


        btnFiltros.setOnClickListener(view -> elFiltros.toggle(true));
    }

    /**
     * Asks first and only then calls confimarContagem, which sends the whole count for
     * confirmation.
     */
    public void confirmarClick() {
        if (balanco != null) {
            f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Confirmar balanço?", () -> confimarContagem(), null);
        }
    }

    /**
     * Opens the item registration screen; when it returns RESULT_OK, onActivityResult reloads the
     * items and keeps the scroll position.
     */
    public void adicionarItemClick() {
        if (balanco == null) {
            return;
        }

        Intent it = new Intent(this, PaginaCadastroItemBalanco.class);
        startActivityForResult(it, REQUEST_CODE_PRODUTO_NOVO);
    }

    /**
     * After confirmation, cancelarBalanco discards only the local copy and the active-count
     * marker; this class sends nothing to the server for it.
     */
    public void cancelarClick() {
        if (balanco != null) {
            f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Tem certeza que deseja cancelar a balanço?", () -> {
                cancelarBalanco();
            }, null, "Sim, tenho certeza", "Não");
        }
    }

    public void eventoFragments() {
        srlBalanco.setOnRefreshListener(this::apresentarBalancos);

        // The count id is compared with BALANCO_ATIVO as text (id + ""): with BALANCO_ATIVO "42",
        // reading count 42 is refused instead of downloading it over the stored data.
        pesquisaBalancoFragment.setOnSearchBalancoListener(id -> {

            App.beepSucesso1();
            if (Global.getGlobal().getEmpresa().getBALANCO_ATIVO() != null && Global.getGlobal().getEmpresa().getBALANCO_ATIVO().equals(id + "")) {
                f.exibeAlerta(PaginaBalanco2.this, "Esta balanco já foi iniciado neste dispositivo. Favor verificar dados inseridos.");
            } else {
                buscarBalanco(id, false, false);
            }
        });

        // Keypad and camera results come back through onActivityResult under the
        // REQUEST_CODE_BALANCO_* codes, where the keypad value gets the "BAL" prefix.
        pesquisaBalancoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Cód. Barras Balanco");
                Intent it = new Intent(PaginaBalanco2.this, PaginaTecladoNumerico.class);
                it.putExtras(params);
                startActivityForResult(it, REQUEST_CODE_BALANCO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaBalanco2.this, SimpleScannerActivity.class);
                startActivityForResult(it, REQUEST_CODE_BALANCO_COD_BARRA_CAMERA);
            }
        });

        // Main product read path. In section-then-product mode with no section read yet, the read
        // must be a section: a barcode that does not start with "11111" is refused, and other
        // codes become a section code (barcodes through Secao.decodeEAN13 and f.lPad). Once a
        // section is set, reads fall through to the product lookup below.
        pesquisaProdutoFragment.setOnSearchCodeListener((qtd, codigo) -> {
            if (Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto()) {
                if (f.isNullOrEmpty(secaoBipada)) {
                    if (f.isCodigoBarra(codigo) && !codigo.startsWith("11111")) {
                        f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar uma seção!");
                        App.beepErro();
                        return;
                    }
                    String codigoSecao = f.isCodigoBarra(codigo) ? f.lPad(Secao.decodeEAN13(codigo), 5, "0") : codigo;

                    Secao secao = DBSecao.getSecao(codigoSecao);
                    Produto produto = DBProduto.getProdutoPorCodBarraOuCodigo(codigo, false, true, false);

                    // Exception to the section requirement: when the company setting
                    // produtoSemEnderecoIgnoraTravaSecao() is on and the code matches a product
                    // whose section code is "99991" or "99992", the product goes straight to
                    // confereProduto with the still-empty secaoBipada.
                    if (secao == null && Global.getGlobal().getEmpresa().produtoSemEnderecoIgnoraTravaSecao() && (produto != null && produto.getSecaoCod() != null && f.in(produto.getSecaoCod(), "99991", "99992"))) {
                        confereProduto(qtd, codigo, secaoBipada, null, false, false, true);
                        return;
                    } else if (secao == null) {
                        f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Seção não encontrada!");
                        App.beepErro();
                        return;
                    }

                    // The section must also have rows in this count; only then does it become
                    // secaoBipada and the list reload, narrowed to it.
                    BalancoItemSecaoVencimento item = balanco.buscaItemPorSecao(secao.getCOD_SEC());
                    if (item == null) {
                        f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Seção não encontrada no Balanço!");
                        App.beepErro();
                        return;
                    }

                    secaoBipada = secao.getCOD_SEC();
                    App.beepSucesso1();

                    apresentarItens(null);
                    return;
                }
            }

            String codProd;
            Produto produto;

            // Codes longer than five characters are looked up as barcodes, shorter ones as
            // internal product codes. For example "7891234567890" goes to getProdutoPorCodBarra
            // and "123" goes to getProdutoPorCodigo after f.lPad.
            if (codigo.length() > 5) {
                codProd = codigo;
                produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
            } else {
                codProd = f.lPad(codigo, 5, "0");
                produto = DBProduto.getProdutoPorCodigo(codProd, false);
            }

            // An unknown product passes "" as the code, which confereProduto refuses at its first
            // check with an error beep. The address is secaoBipada only in section-then-product
            // mode; otherwise it is "", which sends confereProduto to its item chooser.
            if (produto != null) {
                confereProduto(qtd, codProd, Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto() ?  secaoBipada : "", null, false, false, true);
            } else {
                confereProduto(qtd, "", Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto() ?  secaoBipada : "", null, false, false, true);
            }

        });

        // Section search. In section-then-product mode it follows the same rules as the product
        // path, without the "99991"/"99992" exception. Otherwise it finds the code among the
        // dropdown keys; the last match wins, and the dropdown selection and item reload happen
        // only when a count is loaded.
        pesquisaProdutoFragment.setOnSearchSecaoListener(codigo -> {
            if (Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto()) {
                if (f.isCodigoBarra(codigo) && !codigo.startsWith("11111")) {
                    f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar uma seção!");
                    App.beepErro();
                    return;
                }
                String codigoSecao = f.isCodigoBarra(codigo) ? f.lPad(Secao.decodeEAN13(codigo), 5, "0") : codigo;

                Secao secao = DBSecao.getSecao(codigoSecao);
                if (secao == null) {
                    f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Seção não encontrada!");
                    return;
                }

                BalancoItemSecaoVencimento item = balanco.buscaItemPorSecao(secao.getCOD_SEC());
                if (item == null) {
                    f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Seção não encontrada no Balanço!");
                    return;
                }

                secaoBipada = secao.getCOD_SEC();
                App.beepSucesso1();

                apresentarItens(null);
                return;
            }

            AutoCompleteItem item = null;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codigo)) {
                    item = secoes.get(i);
                    indexSecao = i;
                }
            }

            if (item != null && balanco != null) {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            } else {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Nenhum produto da Seção nesta Balanco!");
                App.beepErro();
            }
        });

        // The keypad result comes back as REQUEST_CODE_PRODUTO_QTD and becomes the "qty*" prefix
        // of the search text.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle params = new Bundle();
            params.putString("LABEL", "Quantidade");
            Intent it = new Intent(PaginaBalanco2.this, PaginaTecladoNumerico.class);
            it.putExtras(params);
            startActivityForResult(it, REQUEST_CODE_PRODUTO_QTD);
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Cód. Barras Produto");
                Intent it = new Intent(PaginaBalanco2.this, PaginaTecladoNumerico.class);
                it.putExtras(params);
                startActivityForResult(it, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaBalanco2.this, SimpleScannerActivity.class);
                startActivityForResult(it, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Confirm from the product panel is blocked in section-then-product mode, where counting
        // must start from reads. Otherwise it reruns confereProduto for an existing item with
        // quantity 0, treating a null expiration as indeterminate.
        produtoFragment.setOnConfirmBalancoItemSecaoVencimento((codigo, secao, vencimento) -> {
            if (balanco != null) {
                if (Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto()) {
                    f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar um produto ou seção");
                    return;
                }
                BalancoItemSecaoVencimento item = balanco.buscaItem(codigo, secao, vencimento);
                if (item != null) {
                    confereProduto(0, codigo, secao, vencimento, vencimento == null, false, true);
                }
            }
        });

        // Under one company flag checked here, an item can be cancelled only from a barcode read.
        // cancelarContagemItem starts with edicao false, so it refreshes the item from the server
        // first.
        produtoFragment.setOnCancelBalancoItemSecaoVencimento((codigo, secao, vencimento) -> {
            if (balanco != null) {
                if (Empresa.isARMAZEMDOSCOSMETICOS() && !f.isCodigoBarra(codigo)) {
                    f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar um codigo de barras!");
                    App.beepErro();
                    srlProdutos.setRefreshing(false);
                    return;
                }

                BalancoItemSecaoVencimento item = balanco.buscaItem(codigo, secao, vencimento);
                if (item != null) {
                    cancelarContagemItem(item, false);
                }
            }
        });

    }

    /**
     * Downloads a count and stores it locally. The header and every item row are written in one
     * database transaction: if any write throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back everything. carregarBalanco then finds the count through
     * BALANCO_ATIVO, so the download appears only when that value names the stored id.
     */
    public void buscarBalanco(final int idBalanco, final boolean atualiza, final boolean recontagem) {
        produtoFragment.limpaDadosAnteriores();
        new JsonBalanco2(PaginaBalanco2.this, idBalanco, atualiza, recontagem, new JsonBalanco2.OnResult() {
            @Override
            public void onSuccess(Balanco2 balanco) {
                BancoDeDados.beginTransaction();
                try {
                    DBBalanco2.gravarBalanco2(balanco);

                    for (BalancoItemSecaoVencimento item : balanco.getItensPorSecao()) {
                        DBBalancoItensSecoesVencimentos.gravarBalancoItemSecaoVencimento(item);
                    }

                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                carregarBalanco();
            }

            @Override
            public void onFail(String erro, Balanco2 balanco, ArrayList<ErroValidacao> erros) {
                // Validation errors get a list dialog where "Repetir" calls buscarBalanco again
                // with the same arguments. Other failures map the server code to a message:
                // "NAO_ECONTRADO", "STATUS", "SITUACAO" and "CONFERIDO" each have their own text,
                // and any other code uses the general one.
                if (erros != null && erros.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaBalanco2.this);
                    builder.setTitle("Falha ao buscar Balanço.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        buscarBalanco(idBalanco, atualiza, recontagem);
                    });
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaBalanco2.this, erros), (dialog, item) -> {

                    });


                    AlertDialog dialog = f.createDialog(builder);

                    dialog.show();
                    return;
                }

                String msg = "Falha ao buscar Balanco. Verifique suas configurações e tente novamente!";

                if (erro.equals("NAO_ECONTRADO")) {
                    msg = "Balanco não encontrado. Verifique os dados e tente novamente!";
                } else if (erro.equals("STATUS")) {
                    msg = "Balanco não liberado. Verifique os dados e tente novamente!";
                } else if (erro.equals("SITUACAO")) {
                    msg = "Balanco não está em conferência. Verifique os dados e tente novamente!";
                } else if (erro.equals("CONFERIDO")) {
                    msg = "Balanco já foi conferido. Verifique os dados e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaBalanco2.this, msg, () -> buscarBalanco(idBalanco, atualiza, recontagem), null, "Tentar novamente", "Cancelar");
                App.beepErro();
            }
        });
    }

    /**
     * Collapses the panel that does not fit the state and expands the other 400 ms later. The
     * title set after the if statement shows at once, and the delayed runnable replaces it when it
     * runs.
     */
    public void atualizarLayout() {
        if (balanco == null) {
            elProduto.collapse();

            new Handler().postDelayed(() -> {
                elBalanco.expand(true);
                tvTitulo.setText("Balanco 2");
            }, 400);
        } else {
            elBalanco.collapse();

            new Handler().postDelayed(() -> {
                elProduto.expand(true);
                tvTitulo.setText("Balanco 2 - " + balanco.getID_BALANCO_CAB());
            }, 400);

        }

        tvTitulo.setText(balanco != null && balanco.getRECONTAGEM().equals("S") ? "BALANÇO2 (RECONTAGEM)" : "BALANÇO2");
        tvTitulo.setTextColor(ContextCompat.getColor(this, getTextColor()));
    }

    /**
     * An empty or unparsable BALANCO_ATIVO gives id 0. When a stored count is found, its filters
     * and items load and the product search gets focus; otherwise the server list loads. In both
     * cases the layout follows the result.
     */
    public void carregarBalanco() {
        int id = f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0);

        balanco = DBBalanco2.getBalanco2(id);
        if (balanco != null) {

            apresentarSecoesFornecedores();
            apresentarItens(f.getLastVisiblePosition(lvItens));

            pesquisaProdutoFragment.requestFocus();

            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
        } else {
            apresentarBalancos();
        }

        atualizarLayout();
    }

    public void apresentarSecoesFornecedores() {
        balanco.carregarFornecedores(idLocalEstoque);

        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for (Fornecedor f : balanco.getFornecedores()) {
            fornecedores.add(new AutoCompleteItem(f.getCOD_FORN(), f.getNOME_FAN()));
        }

        AutoCompleteListaAdapter adapterItens = new AutoCompleteListaAdapter(PaginaBalanco2.this, fornecedores, true);

        actFornecedores.setAdapter(adapterItens);
        // A null key listener makes the field non-editable, and returning true from the touch
        // listener takes the touch, so the field only opens its dropdown.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(() -> canFocarEdit = true);
        actFornecedores.setOnItemClickListener((parent, view, position, id) -> {
            boolean mudou = indexFornecedor != position;
            indexFornecedor = position;

            if (balanco != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });

        // atualiza controles
        f.setValorAutoComplete(this.indexFornecedor, actFornecedores, fornecedores);
    }

    /**
     * Fills the shared section dropdown with sections when TIPO_FILTRO_PRODUTO is "SECAO", or with
     * streets otherwise. The previous selection is kept by key: if the old key is now at position
     * 3, indexSecao becomes 3; if it is gone, the selection falls back to position 0.
     */
    public void apresentarRuas() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("SECAO")) {
            tilSecao.setHint("Seção");

            String oldSecao = f.getValorAutoComplete(actSecao, secoes);
            balanco.carregarSecoes(idLocalEstoque);

            secoes = balanco.getSecoes();
            indexSecao = 0;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(oldSecao)) {
                    indexSecao = i;
                }
            }
        } else {
            tilSecao.setHint("Rua");

            String oldSecao = f.getValorAutoComplete(actSecao, secoes);
            balanco.carregarRuas(idLocalEstoque);

            secoes = balanco.getRuas();

            indexSecao = 0;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(oldSecao)) {
                    indexSecao = i;
                }
            }
        }


        // Runs at the end of every successful apresentarItens, so the dropdown is rebuilt and its
        // listeners set again on each reload.
        AutoCompleteListaAdapter adapterItens = new AutoCompleteListaAdapter(PaginaBalanco2.this,
                secoes, true, 9999,
                R.layout.item_auto_complete_valor_escondido, false);


        actSecao.setAdapter(adapterItens);
        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actSecao.setOnDismissListener(() -> canFocarEdit = true);
        actSecao.setOnItemClickListener((parent, view, position, id) -> {
            boolean mudou = indexSecao != position;
            indexSecao = position;

            if (balanco != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });

        // atualiza controles
        f.setValorAutoComplete(this.indexSecao, actSecao, secoes);
    }

    /**
     * Fetches the open counts from the server. A row click reads the id from the row's id TextView
     * and looks for the matching entry in listaBalancos; with no match, the selection stays null.
     * A failure shows an empty list with no click handler.
     */
    public void apresentarBalancos() {
        srlBalanco.setRefreshing(true);

        balancoSelecionadoListview = null;

        new JsonListaBalancos2(PaginaBalanco2.this, new JsonListaBalancos2.OnResult() {
            @Override
            public void onSuccess(final ArrayList<Balanco2> balancos) {
                listaBalancos = balancos;

                lvBalancos.setAdapter(new ItemListAdapterBalanco2(PaginaBalanco2.this, listaBalancos, view -> {
                        TextView tvId = ((TextView) view.findViewById(R.id.tv_item_list_balanco_id_balanco));
                        int id = Integer.valueOf(tvId.getText().toString());

                        balancoSelecionadoListview = null;

                        for (Balanco2 b : listaBalancos) {
                            if (b.getID_BALANCO_CAB() == id) {
                                balancoSelecionadoListview = b;
                                break;
                            }
                        }
                }));

                srlBalanco.setRefreshing(false);
            }

            @Override
            public void onFail(String erro, ArrayList<Balanco2> balancos) {

                if (erro.equals("INTERNET")) {
                    f.exibeAlerta(PaginaBalanco2.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaBalanco2.this, "Falha ao buscar balancos!");
                }

                listaBalancos = new ArrayList<>();
                lvBalancos.setAdapter(new ItemListAdapterBalanco2(PaginaBalanco2.this, listaBalancos, null));
                srlBalanco.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads the item list in two steps: JsonBalancoQtdItens refreshes quantities from the
     * server, then carregarItensBalanco applies the filters to the local rows. A non-null posicao
     * scrolls only when it falls inside the new list: 12 with 8 rows does not scroll, and null
     * leaves the list at its top.
     */
    public void apresentarItens(final Integer posicao) {
        srlProdutos.setRefreshing(true);

        new JsonBalancoQtdItens(PaginaBalanco2.this, balanco.getID_BALANCO_CAB(), balanco.getRECONTAGEM().equals("S"), new JsonBalancoQtdItens.OnResult() {
            @Override
            public void onSuccess() {
                carregarItensBalanco();

                // A row click rebuilds the item key from the row's text: the product code, the
                // section (empty becomes null) and the expiration (empty means no date). It opens
                // the first item whose checa matches. The third argument to
                // carregarProdutoBalanco2 is false only while the situation filter is "P".
                adapterItens = new ItemListAdapterBalancoItensSecaoVencimento(PaginaBalanco2.this, balanco, f.getValorAutoComplete(actSituacao, situacoes), view -> {
                    TextView tvCodProd = ((TextView) view.findViewById(R.id.tv_item_list_balanco_produto_cod_prod));
                    String cod = tvCodProd.getText().toString();

                    TextView tvCodSec = ((TextView) view.findViewById(R.id.tv_item_list_balanco_produto_cod_sec));
                    String secao = tvCodSec.getText().toString();

                    TextView tvVenc = ((TextView) view.findViewById(R.id.tv_item_list_balanco_produto_venc_valor));
                    LocalDate venc = null;
                    if (tvVenc.getText().toString().isEmpty() == false) {
                        venc = new LocalDate(f.converterStringEmDateSemHora(tvVenc.getText().toString()));
                    }

                    if (secao.isEmpty()) {
                        secao = null;
                    }

                    BalancoItemSecaoVencimento itemBalanco = null;

                    if (cod != null) {
                        for (BalancoItemSecaoVencimento it : balanco.getItensPorSecao()) {
                            if (it.checa(cod, secao, venc)) {
                                itemBalanco = it;
                                break;
                            }
                        }

                        if (itemBalanco == null) return;

                        String situacao = f.getValorAutoComplete(actSituacao, situacoes);
                        boolean pendente = situacao.equals("P");

                        produtoFragment.carregarProdutoBalanco2(itemBalanco, false, !pendente);
                    }
                });
                lvItens.setAdapter(adapterItens);

                if (posicao != null && posicao >= 0 && adapterItens.getItemCount() > 0 && posicao < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(posicao);
                }

                apresentarRuas();

                srlProdutos.setRefreshing(false);
            }

            @Override
            public void onFail(String erro) {
                // On failure the local item list is emptied and shown as empty, so no row from an
                // old result stays on screen.
                balanco.setItensPorSecao(new ArrayList<>());
                adapterItens = new ItemListAdapterBalancoItensSecaoVencimento(PaginaBalanco2.this, balanco, f.getValorAutoComplete(actSituacao, situacoes), view -> {

                });
                lvItens.setAdapter(adapterItens);
                f.exibeAlerta(PaginaBalanco2.this, "Falha ao listar itens");
                srlProdutos.setRefreshing(false);
            }
        });
    }

    /**
     * Checks a read and routes it. Passing an address ("endereco", a section code) together with a
     * known expiration, or any address when the count ignores validity, selects one exact item;
     * anything else opens the chooser over every row of the product. With edicao false, the
     * exact-item path first refreshes that item from the server and calls this method again with
     * edicao true.
     */
    public void confereProduto(final double quantidade, final String codigo, final String endereco, final LocalDate novoLote, final boolean indeterminado, final boolean edicao, final boolean verificarSecao) {
        Produto p;

        srlProdutos.setRefreshing(true);

        if (codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto inválido!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        // Company setting: when it is on, a typed internal code is refused and only barcode reads
        // go on.
        if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasBalanco()) {
            if (!f.isCodigoBarra(codigo)) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar um codigo de barras!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
                return;
            }
        }

        // Section lock check. Without a section read, the read is refused unless
        // produtoSemEnderecoIgnoraTravaSecao() is on and the product's COD_SEC is "99991" or
        // "99992".
        if (verificarSecao) {
            if (Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto()) {
                if (f.isNullOrEmpty(secaoBipada)) {
                    if (!Global.getGlobal().getEmpresa().produtoSemEnderecoIgnoraTravaSecao()) {
                        f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar a seção antes do produto[1]!");
                        return;
                    }

                    Produto p2;

                    if (codigo.length() > 5) {
                        p2 = DBProduto.getProdutoPorCodBarra(codigo, false, true);
                    } else {
                        p2 = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);
                    }

                    if (p2 != null && f.in(p2.getCOD_SEC(), "99991", "99992")) {
                        // sem trava de seção
                    } else {
                        f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Favor bipar a seção antes do produto[2]!");
                        return;
                    }
                }
            }
        }

        // Same length rule as the search listener: more than five characters means barcode lookup,
        // fewer means internal code lookup.
        if (codigo.length() > 5) {
            p = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        } else {
            p = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);
        }

        if (p == null) {
            f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto não encontrado ('" + codigo + "')!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        BalancoItemSecaoVencimento item = null;

        // Example: with CONSIDERA_VALIDADE "S", address "A1", no lot and indeterminado false, this
        // test fails and the chooser opens, because the expiration needed to pick one row is
        // unknown. With CONSIDERA_VALIDADE "N", address "A1" is enough.
        if (!endereco.isEmpty() && (!balanco.getCONSIDERA_VALIDADE().equals("S") || (novoLote != null || indeterminado))) {

            item = balanco.buscaItem(codigo, endereco, novoLote);
            if (item == null) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto não encontrado neste balanco ('" + codigo + "')[2]!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
                return;
            }

            // The stock type filter also guards reads: while only "A" rows are shown, a "P" row of
            // the same product is refused, and the other way round.
            if (tipoEstoque != null && tipoEstoque.equals("A") && !item.getTIPO().equals("A")) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto do estoque aéreo não encontrado no balanco ('" + codigo + "')!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
                return;
            } else if (tipoEstoque != null && tipoEstoque.equals("P") && !item.getTIPO().equals("P")) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto do picking não encontrado no balanco ('" + codigo + "')!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
                return;
            }

            // The read section must match the item's section, except when the ignore-lock setting
            // is on and the item has no product or uses section "99991"/"99992".
            if ((verificarSecao) && Global.getGlobal().getEmpresa().balancoBipaSecaoEProduto()) {
                if (Global.getGlobal().getEmpresa().produtoSemEnderecoIgnoraTravaSecao() && (item.getProduto() == null || f.in(item.getCOD_SEC(), "99991", "99992"))) {
                    // não verifica endereço
                } else {
                    if (item.getProduto() != null) {
                        if (!item.getCOD_SEC().equals(secaoBipada)) {
                            f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto e Seção divergentes!");
                            return;
                        }
                    }
                }
            }

            // The user must have permission on the item's stock location, and that location must
            // be the one logged in; otherwise the read stops here.
            LocalEstoque local = DBLocalEstoque.get(item.getSECAO_ID_LOCAL_ESTOQUE());
            if (!local.temPermissao(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Você não tem permissão para executar ações no Local de estoque  '" + local.getDESCRICAO() + "'!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
                return;
            }

            if (local.getID_LOCAL_ESTOQUE() != Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Para executar ações no Local de estoque '" + local.getDESCRICAO() + "', você deve fazer login no mesmo!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
                return;
            }

            // First pass: refreshes this single item's counts from the server by ID_BALANCO_SEC,
            // records the read code, recalculates the item and its list row, and then reruns this
            // method with edicao true. Only that second pass reaches the quantity dialog.
            if (!edicao) {
                final BalancoItemSecaoVencimento finalItem = item;
                new JsonBalancoQtdItens(PaginaBalanco2.this, balanco.getID_BALANCO_CAB(), finalItem.getID_BALANCO_SEC(), balanco.getRECONTAGEM().equals("S"), new JsonBalancoQtdItens.OnResult() {
                    @Override
                    public void onSuccess() {
                        finalItem.setCODIGO_BIPADO(codigo);
                        finalItem.recalcular();

                        recalculaItemListView(finalItem);
                       confereProduto(quantidade, codigo, endereco, novoLote, indeterminado, true, verificarSecao);
                    }

                    @Override
                    public void onFail(String erro) {
                        f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                        App.beepErro();
                        srlProdutos.setRefreshing(false);
                    }
                });
                return;
            }

            // Second pass. The item is already refreshed; it is loaded into the product panel
            // before any dialog opens.
            posItemContagem = balanco.getTodosItensPorSecao().indexOf(item);

            double qtd = item.getQtd(codigo, quantidade);

            String situacao = f.getValorAutoComplete(actSituacao, situacoes);
            boolean pendente = situacao.equals("P");

            produtoFragment.carregarProdutoBalanco2(item, false, !pendente);
            srlProdutos.setRefreshing(false);

            // The counted flag depends on the phase: CONTADO during a count, RECONTADO during a
            // recount. Uncounted items go to the quantity dialog. Items counted by this same user
            // can be counted again after a warning, when company edit blocking is off. All other
            // cases only report who counted the item, when that user is known.
            if (((!balanco.getRECONTAGEM().equals("S") && item.getCONTADO().equals("S")) || (balanco.getRECONTAGEM().equals("S") && item.getRECONTADO().equals("S"))) == false) {
                exibeAlertaContagemProduto(codigo, endereco, novoLote, qtd, false);
            } else if (Global.getGlobal().getEmpresa().bloqueiaEdicaoItemBalanco() == false && item.getCOD_FUNC_CONTADO() != null && item.getCOD_FUNC_CONTADO().equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                double finalQtd = qtd;
                f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Este item já foi contado. Se continuar " +
                                " a quantidade adicionada a previamente contada", () -> {

                    exibeAlertaContagemProduto(codigo, endereco, novoLote, finalQtd, true);
                }, null, "Continuar", "Cancelar");
            } else {
                String msg = "Este item já foi contado.";

                if (item.getCOD_FUNC_CONTADO() != null) {
                    Usuario u = DBUsuario.getUsuario(item.getCOD_FUNC_CONTADO());
                    if (u != null && u.getID_USER() > 0) {
                        msg = "Este item já foi contado por " + u.getNOME_FUNC();
                    }
                }

                final String finalMsg = msg;
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, finalMsg);

                srlProdutos.setRefreshing(false);
                App.beepSucesso1();
            }
        } else {
            // No exact item is known. Load every row of this product in the read section, or in
            // every section when the address is empty or "TODAS".
            balanco.carregarItensPorProduto(
                    p.getCOD(),
                    f.getValorAutoComplete(actSituacao, situacoes),
                    f.getValorAutoComplete(actFornecedores, fornecedores),
                    endereco.equals("TODAS") ? "" : endereco,
                    tipoEstoque, idLocalEstoque, ladoEstoque, "");

            // When any row is found, the chooser opens with posicao -1 (nothing selected);
            // otherwise the product is reported as missing from this count.
            if (balanco.getItensPorProduto().size() > 0) {
                App.beepSucesso1();
                exibeAlertaEscolhaItem(quantidade, codigo, "", novoLote, indeterminado, edicao, -1, balanco);
            } else {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Produto não encontrado neste balanco ('" + codigo + "')[1]!");
                App.beepErro();
                srlProdutos.setRefreshing(false);
            }
        }
    }

    /**
     * Records a quantity for one item. A quantity of zero or less with confirmado true asks first
     * and then calls again with confirmado false, so the question is asked once; the retry paths
     * also pass false. Example: qtd 0 asks, "Confirmar" re-enters, sets ESTOQUE_ZERADO "S" and
     * sends.
     */
    public void confirmarContagemProduto(final double qtd, final BalancoItemSecaoVencimento item, final boolean confirmado, final boolean edicao) {
        if (qtd <= 0 && confirmado) {
            String msg = balanco.getRECONTAGEM().equals("S") ? "Quantidade zerada. Confirmar recontagem assim mesmo?" : "Quantidade zerada. Confirmar contagem assim mesmo?";
            f.exibeAlertaConfirmacao(PaginaBalanco2.this, msg, () -> confirmarContagemProduto(qtd, item, false, edicao), null, "Confirmar", "Cancelar");
            return;
        }

        // Fields are set on the item before the server call, so "Repetir" and "Tentar novamente"
        // resend the same values and timestamp.
        item.setQTD_CONTAGEM(qtd);
        item.setULTIMA_CONTAGEM(System.currentTimeMillis());

        if (qtd <= 0) {
            item.setESTOQUE_ZERADO("S");
        }

        new ConfirmaItemBalanco2(PaginaBalanco2.this, item, balanco.getRECONTAGEM().equals("S"), edicao, new ConfirmaItemBalanco2.OnResult() {
            @Override
            public void onSuccess() {

                // After success, the product panel is cleared and focus goes back to the search
                // field for the next read; the list reloads at the last visible row.
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();

                App.beepSucesso1();

                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String erro, ArrayList<ErroValidacao> erros) {
                String msgPadrao = "Falha ao confirmar recontagem do item.";

                if (erros != null && erros.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaBalanco2.this);
                    builder.setTitle(balanco.getRECONTAGEM().equals("S") == false ? "Falha ao confirmar contagem do item." : msgPadrao);
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        confirmarContagemProduto(qtd, item, false, edicao);
                    });
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaBalanco2.this, erros), (dialog, item2) -> {

                    });


                    AlertDialog dialog = f.createDialog(builder);

                    dialog.show();
                    return;
                }

                String msg = balanco.getRECONTAGEM().equals("S") ? msgPadrao : "Falha ao confirmar contagem do item.";
                f.exibeAlertaConfirmacao(PaginaBalanco2.this, msg, () -> confirmarContagemProduto(qtd, item, false, edicao), null, "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * Sends the whole count with the validate-only flag false. On success the local copy and the
     * BALANCO_ATIVO marker are removed and saved before atualizarLayout, so the layout sees null
     * and returns to the count list.
     */
    public void confimarContagem() {
        if (balanco != null) {
            new ConfirmaBalanco2(PaginaBalanco2.this, balanco.getID_BALANCO_CAB(), balanco.getRECONTAGEM().equals("S"), false, new ConfirmaBalanco2.OnResult() {
                @Override
                public void onSuccess() {
                    DBBalanco2.deletarBalanco2(balanco.getID_BALANCO_CAB());
                    balanco = null;

                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();

                    Global.getGlobal().getEmpresa().setBALANCO_ATIVO("");
                    Global.getGlobal().getEmpresa().salvar();
                    atualizarLayout();

                    apresentarBalancos();
                    f.exibeAlerta(PaginaBalanco2.this, "Balanço confirmado com sucesso!");
                    App.beepSucesso1();
                }

                @Override
                public void onFail(String erro, ArrayList<ErroValidacao> erros) {
                    // Any failure, with or without a list of validation errors, opens this dialog;
                    // "Repetir" calls confimarContagem again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaBalanco2.this);
                    builder.setTitle(balanco.getRECONTAGEM().equals("S") == false ? "Contagem não passou na validação." : "Recontagem não passou na validação.");
                    builder.setNegativeButton("Fechar", (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        confimarContagem();
                    });
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaBalanco2.this, erros), (dialog, item) -> {

                    });


                    AlertDialog dialog = f.createDialog(builder);

                    dialog.show();
                }
            });

        }
    }

    /**
     * Cancels one item's count. It does the same location checks and the same two-pass refresh as
     * confereProduto: with edicao false it refreshes the item from the server, then calls itself
     * with edicao true, which sends CancelaItemBalanco2.
     */
    public void cancelarContagemItem(final BalancoItemSecaoVencimento item, final boolean edicao) {
        srlProdutos.setRefreshing(true);

        LocalEstoque local = DBLocalEstoque.get(item.getSECAO_ID_LOCAL_ESTOQUE());
        if (!local.temPermissao(Global.getGlobal().getUsuario().getCOD_FUNC())) {
            f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Você não tem permissão para executar ações no Local de estoque  '" + local.getDESCRICAO() + "'!");
            return;
        }

        if (local.getID_LOCAL_ESTOQUE() != Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()) {
            f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Para executar ações no  Local de estoque '" + local.getDESCRICAO() + "', você deve fazer login no mesmo!");

            return;
        }

        if (!edicao) {
            new JsonBalancoQtdItens(PaginaBalanco2.this, balanco.getID_BALANCO_CAB(), item.getID_BALANCO_SEC(), balanco.getRECONTAGEM().equals("S"), new JsonBalancoQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    srlProdutos.setRefreshing(false);

                    item.recalcular();

                    recalculaItemListView(item);
                    cancelarContagemItem(item, true);
                }

                @Override
                public void onFail(String erro) {
                    f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                    srlProdutos.setRefreshing(false);
                }
            });
            return;
        }

        new CancelaItemBalanco2(PaginaBalanco2.this, item, balanco.getRECONTAGEM().equals("S"), new CancelaItemBalanco2.OnResult() {
            @Override
            public void onSuccess() {

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();
                App.beepSucesso1();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String erro, ArrayList<ErroValidacao> erros) {
                String msgPadrao = "Falha ao cancelar recontagem do item.";

                if (erros != null && erros.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaBalanco2.this);
                    builder.setTitle(balanco.getRECONTAGEM().equals("S") == false ? "Falha ao cancelar contagem do item." : msgPadrao);
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        cancelarContagemItem(item, edicao);
                    });
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaBalanco2.this, erros), (dialog, item2) -> {

                    });


                    AlertDialog dialog = f.createDialog(builder);

                    dialog.show();
                    return;
                }

                String msg = balanco.getRECONTAGEM().equals("S") ? msgPadrao : "Falha ao cancelar contagem do item.";
                f.exibeAlertaConfirmacao(PaginaBalanco2.this, msg, () -> cancelarContagemItem(item, edicao), null, "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * The search field holds "qty*code". A keypad quantity replaces the part before the first "*":
     * "5*789" with 3 becomes "3*789", and "789" becomes "3*789". split with limit 2 keeps
     * everything after the first "*" together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                Bundle params = data.getExtras();
                String resultado = params.getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    String anterior = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (anterior.contains("*")) {
                        anterior = anterior.split("\\*", 2)[1];
                        pesquisaProdutoFragment.getEdit().setText(resultado + "*" + anterior);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(resultado + "*" + anterior);
                    }
                }
            }

            // A scanned or typed product code keeps any quantity prefix: "3*old" plus "789" gives
            // "3*789", while text without "*" is replaced. The search then runs.
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                Bundle params = data.getExtras();
                String resultado = params.getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    String anterior = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (anterior.contains("*")) {
                        anterior = anterior.split("\\*", 2)[0];
                        pesquisaProdutoFragment.getEdit().setText(anterior + "*" + resultado);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + resultado);
                    }

                    pesquisaProdutoFragment.pesquisar();
                }
            }


            if (requestCode == REQUEST_CODE_BALANCO_COD_BARRA || requestCode == REQUEST_CODE_BALANCO_COD_BARRA_CAMERA) {
                Bundle params = data.getExtras();
                String resultado = params.getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    if (resultado != null && !resultado.isEmpty()) {
                        // Balance codes are "BAL" plus the number padded to five digits, for
                        // example "42" becomes "BAL00042". The camera reads the whole label.
                        String codigo = requestCode == REQUEST_CODE_BALANCO_COD_BARRA_CAMERA ? resultado : "BAL" + f.lPad(resultado, 5, "0");
                        pesquisaBalancoFragment.getEdit().setText(codigo);
                        pesquisaBalancoFragment.pesquisar();
                    } else {
                        f.exibeAlerta(PaginaBalanco2.this, "Código inválido!");
                    }
                }
            }

            // The registration screen was opened with balanco loaded, so only the item list
            // reloads, keeping the last visible row.
            if (requestCode == REQUEST_CODE_PRODUTO_NOVO) {
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            // The section list returns the chosen section and the code first sent to it; both are
            // needed to continue new-item registration at the date and quantity steps.
            if (requestCode == REQUEST_CODE_NOVO_SECAO) {
                String codSec = data.getStringExtra("cod_sec");
                String codigoEnviado = data.getStringExtra("codigo_enviado");
                if (f.isNullOrEmpty(codSec) == false && f.isNullOrEmpty(codigoEnviado) == false) {
                    exibeAlertaEscolhaCadastroItem(codigoEnviado, codSec, null, false, 0);
                }
            }
        }
        // Every result, including non-OK ones and codes not used here, is also passed to the
        // scanner after this activity's own handling.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Reads are dropped while any alert is open. Otherwise the read is appended to the current
     * text, so a typed "3*" prefix stays, and the search runs in the product field when a count is
     * loaded, or in the count field when none is.
     */
    @Override
    public void onRead(String data) {
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if (balanco != null) {
            pesquisaProdutoFragment.getEdit().getText().append(data);
            pesquisaProdutoFragment.pesquisar();
        } else {
            pesquisaBalancoFragment.getEdit().getText().append(data);
            pesquisaBalancoFragment.pesquisar();
        }
    }

    /**
     * Local discard only: clears and saves the active-count marker, deletes the stored copy, then
     * sets balanco to null, which atualizarLayout needs in order to show the count list.
     */
    public void cancelarBalanco() {
        Global.getGlobal().getEmpresa().setBALANCO_ATIVO("");
        Global.getGlobal().getEmpresa().salvar();

        DBBalanco2.deletarBalanco2(balanco.getID_BALANCO_CAB());
        balanco = null;

        atualizarLayout();
        apresentarBalancos();
    }

    /**
     * Works out the section and street arguments for the item query. A section read always wins. A
     * dropdown value other than "TODAS" is a section in "SECAO" mode and a street otherwise.
     * "TODAS" means no section, or the company's own code when pickingPorEmpresa() is on. Example:
     * street mode with "B" selected and rua "" gives codSec "" and street "B"; with rua "C", "C"
     * is passed instead.
     */
    public void carregarItensBalanco() {
        String secao = "";

        String codSec = f.getValorAutoComplete(actSecao, secoes);

        if (f.isNullOrEmpty(secaoBipada) == false) {
            codSec = secaoBipada;
        } else if (codSec.equals("TODAS") == false) {
            String tipoFiltro = Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO();
            if (tipoFiltro.equals("SECAO") == false) {
                secao = codSec;
                codSec = "";
            }
        } else {
            if (Global.getGlobal().getEmpresa().pickingPorEmpresa()) {
                codSec = f.lPad(Global.getGlobal().getEmpresa().getCOD_EMP(), 5, "0");
                secao = "";
            } else {
                codSec = "";
                secao = "";
            }
        }

        balanco.carregarItensPorSecao(codSec, f.getValorAutoComplete(actSituacao, situacoes), f.getValorAutoComplete(actFornecedores, fornecedores), rua.isEmpty() ? secao : rua, tipoEstoque, idLocalEstoque, ladoEstoque, nivel);
    }

    /**
     * Shows either the section/street field or the supplier field, by TIPO_FILTRO_PRODUTO. The
     * situation options are appended without clearing, so this must run once, as it does from
     * onCreate; position 0, "PENDENTES" (key "P"), is the default.
     */
    public void configuraFiltros() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.add(new AutoCompleteItem("P", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("C", "CONTADOS"));
        situacoes.add(new AutoCompleteItem("S", "SEM ESTOQUE"));

        AutoCompleteListaAdapter adapterItens = new AutoCompleteListaAdapter(PaginaBalanco2.this, situacoes, true);

        actSituacao.setAdapter(adapterItens);
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actSituacao.setOnDismissListener(() -> canFocarEdit = true);
        actSituacao.setOnItemClickListener((parent, view, position, id) -> {
            boolean mudou = indexSituacao != position;
            indexSituacao = position;

            if (balanco != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });

        // atualiza controles
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);
    }

    /**
     * Stops any previous timer first, so repeated onResume calls never leave two timers running.
     * On each tick, and only when no alert is open and no menu has blocked focus, it focuses the
     * count search with no count loaded, or the product search otherwise.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(300) {
            public void onTick(long millisUntilFinished) {
                if (Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                if (canFocarEdit) {
                    if (balanco == null) {
                        pesquisaBalancoFragment.requestFocus();
                    } else {
                        pesquisaProdutoFragment.requestFocus();
                    }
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

    /**
     * Opens the quantity dialog for an existing item and returns silently when there is no count
     * or no matching item. The unit is "CAIXA" for "A" type items or when the read code is the
     * product's DUN-14, and "UNIDADE" otherwise. On confirm, the item is looked up again and sent
     * through confirmarContagemProduto with confirmado true.
     */
    public void exibeAlertaContagemProduto(final String finalCodProd, final String finalSecao, final LocalDate finalVencimento, final double qtd, final boolean edicao) {
        if (balanco == null) {
            return;
        }

        BalancoItemSecaoVencimento item = balanco.buscaItem(finalCodProd, finalSecao, finalVencimento);

        if (item == null) {
            return;
        }

        double quantidadeAtual = item.getQTD_ATU_B();
        String tipoCaixa = item.getTIPO().equals("A") || item.getProduto().isDUN14(finalCodProd) ? "CAIXA" : "UNIDADE";
        new AlertaQtdProduto(PaginaBalanco2.this, "Quantidade:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double qtdDigitada) {
                        BalancoItemSecaoVencimento item = balanco.buscaItem(finalCodProd, finalSecao, finalVencimento);
                        if (item != null) {
                            confirmarContagemProduto(qtdDigitada, item, true, edicao);
                        }
                    }
                })
                .setValorInput(0)
                .setValorMaximo(999999999)
                .setQtdConv(item.getProduto().getQTD_CONV())
                .setUnidade(item.getProduto().getUNIDADE())
                .setUnidConv(item.getProduto().getUNID_CONV())
                .setProduto(item.getProduto())
                .setLiberaZero(true)
                .setTipo(tipoCaixa).setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14()).setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(finalCodProd)
                .show();
    }


    /**
     * Back always opens the menu in a new task that clears this one, instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent(this, PaginaMenu.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }


    /**
     * Grey title text marks a recount; a normal count or no count keeps white.
     */
    public int getTextColor() {
        int textColor = R.color.white;

        if (balanco != null) {
            boolean reacontagem = balanco.getRECONTAGEM().equals("S");

            if (reacontagem) {
                textColor = R.color.battleship_grey2;
            }
        }
        return textColor;
    }

    /**
     * Updates only the displayed copy with the same ID_BALANCO_SEC and refreshes the adapter;
     * nothing changes when the current filters hide the item. adapterItens must already exist, as
     * set by apresentarItens.
     */
    private void recalculaItemListView(BalancoItemSecaoVencimento item) {
        for (BalancoItemSecaoVencimento it : balanco.getItensPorSecao()) {
            if (it.getID_BALANCO_SEC() == item.getID_BALANCO_SEC()) {
                it.recalcular();

                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Needs a row selected in the count list, not the loaded count. It confirms in two steps by
     * calling itself: (false,false) asks to validate, "Sim" gives (true,false) and the divergence
     * warning, and "Sim" again gives (true,true), which sends ConfirmaBalanco2 with the validate
     * flag true.
     */
    private void validarBalancoClick(boolean confirmado, boolean avisoConfirmado) {
        if (balancoSelecionadoListview == null) {
            f.exibeAlerta(PaginaBalanco2.this, "Selecione o balanço para continuar.");
            return;
        }

        if (confirmado == false) {
            f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Tem certeza que deseja validar o balanço " + balancoSelecionadoListview.getOBS() + " ?", () -> validarBalancoClick(true, avisoConfirmado), null, "Sim", "Cancelar");
            return;
        }

        if (avisoConfirmado == false) {
            f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Atenção! O produtos que estiverem com divergência na contagem ficarão como pendentes novamente. Deseja continuar?", () -> validarBalancoClick(confirmado, true), null, "Sim", "Cancelar");
            return;
        }

        new ConfirmaBalanco2(PaginaBalanco2.this, balancoSelecionadoListview.getID_BALANCO_CAB(), balancoSelecionadoListview.getRECONTAGEM().equals("S"), true, new ConfirmaBalanco2.OnResult() {
            @Override
            public void onSuccess() {
                atualizarLayout();

                apresentarBalancos();
                f.exibeAlerta(PaginaBalanco2.this, "Balanço confirmado com sucesso!");
                App.beepSucesso1();
            }

            @Override
            public void onFail(String erro, ArrayList<ErroValidacao> erros) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PaginaBalanco2.this);
                builder.setTitle(balancoSelecionadoListview.getRECONTAGEM().equals("S") == false ? "Contagem não passou na validação." : "Recontagem não passou na validação.");
                builder.setNegativeButton("Fechar", (dialog, which) -> {
                    dialog.cancel();
                });
                builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaBalanco2.this, erros), (dialog, item) -> {

                });


                AlertDialog dialog = f.createDialog(builder);

                dialog.show();
            }
        });
    }

    /**
     * Chooser over balanco.getItensPorProduto(). Here posicao holds an ID_BALANCO_SEC, not a list
     * index, with -1 meaning none; tapping a row reopens the dialog with that row's id. The
     * balanco parameter hides the field of the same name. "Novo" starts new-item registration with
     * no section.
     */
    public void exibeAlertaEscolhaItem(final double qtd, final String codigo, final String secao, final LocalDate vencimento, final boolean vencIndeterminado, final boolean semEndereco, final int posicao, final Balanco2 balanco) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione um item: ");
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            dialog.cancel();
        });
        builder.setNeutralButton("Novo", (dialog, which) -> {
            dialog.cancel();
            exibeAlertaEscolhaCadastroItem(codigo, "", null, false, 0);
        });
        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            dialog.cancel();

            // "Confirmar" needs a tapped row, unless exactly one row exists, in which case that
            // row is used. The item is then read fresh from the local database by its id.
            if (balanco.getItensPorProduto().size() != 1 && posicao == -1) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Selecione um item!", () -> exibeAlertaEscolhaItem(qtd, codigo, secao, vencimento, vencIndeterminado, semEndereco, posicao, balanco));
                srlProdutos.setRefreshing(false);
                App.beepSucesso1();
                return;
            }

            BalancoItemSecaoVencimento item;
            if (balanco.getItensPorProduto().size() == 1 && posicao == -1) {
                item = DBBalancoItensSecoesVencimentos.get(balanco.getItensPorProduto().get(0).getID_BALANCO_SEC(), "");
            } else {
                item = DBBalancoItensSecoesVencimentos.get(posicao, "");
            }

            // Each refusal reopens the chooser with the same arguments after its message. A
            // passing item goes back into confereProduto with its own section and expiration
            // (indeterminate when the date is null), which now selects the exact item.
            if (balanco.getRECONTAGEM().equals("S") == false && item.getCONTADO().equals("S") && Global.getGlobal().getEmpresa().bloqueiaEdicaoItemBalanco()) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Este item já foi contado.", () -> exibeAlertaEscolhaItem(qtd, codigo, secao, vencimento, vencIndeterminado, semEndereco, posicao, balanco));
                srlProdutos.setRefreshing(false);
                App.beepSucesso1();
                return;
            }

            LocalEstoque local = DBLocalEstoque.get(item.getSECAO_ID_LOCAL_ESTOQUE());
            if (!local.temPermissao(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Você não tem permissão para executar ações no Local de estoque  '" + local.getDESCRICAO() + "'!", () -> exibeAlertaEscolhaItem(qtd, codigo, secao, vencimento, vencIndeterminado, semEndereco, posicao, balanco));
                return;
            }

            if (local.getID_LOCAL_ESTOQUE() != Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()) {
                f.exibeAlertaObrigatorio(PaginaBalanco2.this, "Para executar ações no  Local de estoque '" + local.getDESCRICAO() + "', você deve fazer login no mesmo!", () -> exibeAlertaEscolhaItem(qtd, codigo, secao, vencimento, vencIndeterminado, semEndereco, posicao, balanco));
                return;
            }

            confereProduto(qtd, codigo, item.getCOD_SEC(), item.getDATA_VENCIMENTO(), item.getDATA_VENCIMENTO() == null, semEndereco, true);
        });

        ItemListAdapterBalancoItensSecaoVencimentoSelecao adapterItens = new ItemListAdapterBalancoItensSecaoVencimentoSelecao(PaginaBalanco2.this, balanco, f.getValorAutoComplete(actSituacao, situacoes), posicao);
        builder.setAdapter(adapterItens, (dialog, item) -> exibeAlertaEscolhaItem(qtd, codigo, secao, vencimento, vencIndeterminado, semEndereco, balanco.getItensPorProduto().get(item).getID_BALANCO_SEC(), balanco));


        AlertDialog dialog = f.createDialog(builder);

        dialog.show();
    }


    /**
     * Registers a new item in steps, calling itself as each missing value arrives: no section
     * opens the section list (its result returns through REQUEST_CODE_NOVO_SECAO), a missing
     * expiration asks for a date when the count requires validity, and quantity 0 asks for a
     * quantity. Only with all of them does it build and send the item.
     */
    public void exibeAlertaEscolhaCadastroItem(final String codProd, final String codSec, final LocalDate vencimento, final boolean vencIndeterminado, final double qtd) {
        Produto produto;

        if (codProd.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(codProd, false, true);
        } else {
            produto = DBProduto.getProdutoPorCodigo(f.lPad(codProd, 5, "0"), false, true);
        }

        Secao secao = DBSecao.getSecao(codSec);

        if (f.isNullOrEmpty(codSec)) {
            Bundle params = new Bundle();
            params.putString("selecao", "s");
            params.putString("filtraSecaoPickingProduto", produto.getCOD());
            params.putString("codigoEnviado", codProd);
            Intent it = new Intent(PaginaBalanco2.this, PaginaListaEstoqueAereoSecoes.class);
            it.putExtras(params);
            startActivityForResult(it, REQUEST_CODE_NOVO_SECAO);
            return;
        }

        // When the company ignores expirations, the date step is skipped and the item is
        // re-entered as indeterminate; otherwise a date is asked with no past dates allowed, and a
        // null answer also counts as indeterminate.
        if (balanco.getCONSIDERA_VALIDADE().equals("S") && vencimento == null && vencIndeterminado == false) {
            if (Global.getGlobal().getEmpresa().ignorarVencimentos()) {
                exibeAlertaEscolhaCadastroItem(codProd, codSec, null, true, qtd);
                return;
            }
            new AlertaData(PaginaBalanco2.this, "Informe a data de vencimento:")
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate date) {
                            exibeAlertaEscolhaCadastroItem(codProd, codSec, date, date == null, qtd);
                        }
                    })
                    .setAceitaDataRetroativa(false).show();
            return;
        }

        if (qtd == 0) {
            String tipoCaixa = produto.isDUN14(codProd) || secao.getTIPO().equals("A") ? "CAIXA" : "UNIDADE";
            new AlertaQtdProduto(PaginaBalanco2.this, "Quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtdDigitada) {
                            exibeAlertaEscolhaCadastroItem(codProd, codSec, vencimento, vencIndeterminado, qtdDigitada);
                        }
                    })
                    .setValorInput(0)
                    .setValorMaximo(999999999)
                    .setQtdConv(produto.getQTD_CONV())
                    .setUnidade(produto.getUNIDADE())
                    .setUnidConv(produto.getUNID_CONV())
                    .setProduto(produto)
                    .setLiberaZero(true)
                    .setTipo(tipoCaixa).setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14()).setFracionado(produto.getVEND_FRACAO().equals("S"))
                    .setCodigoBipado(codProd)
                    .show();
            return;
        }

        // The new item is sent already counted: CONTADO "S", RECONTADO "S" only during a recount,
        // and VENC_INDETERMINADO "S" when no date was given. Its type, description, street and
        // location come from the section record.
        BalancoItemSecaoVencimento item = new BalancoItemSecaoVencimento();
        item.setID_BALANCO_CAB(balanco.getID_BALANCO_CAB());
        item.setCOD_PROD(produto.getCOD());
        item.setNR_LOTE("");
        item.setTIPO(secao.getTIPO());
        item.setCOD_SEC(codSec);
        item.setSECAO_DESC(secao.getDESCRICAO());
        item.setSECAO_RUA(secao.getRUA());
        item.setSECAO_ID_LOCAL_ESTOQUE(secao.getID_LOCAL_ESTOQUE());
        item.setCONTADO("S");

        item.setRECONTADO(balanco.getRECONTAGEM().equals("S") ? "S" : "N");

        item.setQTD_CONTAGEM(qtd);
        item.setDATA_VENCIMENTO(vencimento);
        item.setVENC_INDETERMINADO(vencimento == null ? "S" : "N");

        new EnviarNovoItemBalanco(PaginaBalanco2.this, item, balanco.getRECONTAGEM().equals("S"), new EnviarNovoItemBalanco.OnResult() {
            @Override
            public void onSuccess() {

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();
                App.beepSucesso1();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String erro, ErroValidacao erroValidacao) {
                // A single validation error is wrapped in a list so it can use the same error
                // dialog as the other calls; "Repetir" resends with the same values.
                if (erroValidacao != null) {
                    ArrayList<ErroValidacao> erros = new ArrayList<>();
                    erros.add(erroValidacao);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaBalanco2.this);
                    builder.setTitle("Falha ao cadastrar item.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        exibeAlertaEscolhaCadastroItem(codProd, codSec, vencimento, vencIndeterminado, qtd);
                    });
                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaBalanco2.this, erros), (dialog, item2) -> {

                    });


                    AlertDialog dialog = f.createDialog(builder);

                    dialog.show();
                    return;
                }

                f.exibeAlertaConfirmacao(PaginaBalanco2.this, "Falha ao cadastrar!", () -> exibeAlertaEscolhaCadastroItem(codProd, codSec, vencimento, vencIndeterminado, qtd), null, "Tentar novamente", "Fechar");
            }
        });
    }

    public void exibeAlertaNivel() {
        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        itens.add(new AutoCompleteItem("", "Todos"));
        itens.add(new AutoCompleteItem("0", "Nível 0"));
        itens.add(new AutoCompleteItem("1", "Nível 1"));
        itens.add(new AutoCompleteItem("2", "Nível 2"));
        itens.add(new AutoCompleteItem("3", "Nível 3"));
        itens.add(new AutoCompleteItem("4", "Nível 4"));
        itens.add(new AutoCompleteItem("5", "Nível 5"));
        itens.add(new AutoCompleteItem("6", "Nível 6"));

        new AlertaList(PaginaBalanco2.this)
                .setTitulo("Selecione o nível:")
                .setItens(itens)
                .setOnConfirm(new AlertaList.OnConfirm() {
                    @Override
                    public void onConfirm(AutoCompleteItem o) {
                        nivel = o.key;
                        apresentarItens(null);
                    }
                }).show();
    }

    /**
     * Street choices come from the local database for this count, after "TODAS" (key ""); the
     * chosen key becomes rua, which carregarItensBalanco uses in place of the dropdown street.
     */
    public void exibeAlertaRua() {
        ArrayList<SecaoRua> ruas = DBSecao.getRuasBalanco(balanco.getID_BALANCO_CAB());
        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        itens.add(new AutoCompleteItem("", "TODAS"));

        for (SecaoRua r : ruas) {
            itens.add(new AutoCompleteItem(r.getRUA(), r.getRUA()));
        }

        new AlertaList(PaginaBalanco2.this)
                .setTitulo("Selecione a rua:")
                .setItens(itens)
                .setOnConfirm(new AlertaList.OnConfirm() {
                    @Override
                    public void onConfirm(AutoCompleteItem o) {
                        rua = o.key;
                        apresentarItens(null);
                    }
                }).show();
    }
}

/*
 * Drives a warehouse load-checking screen. The operator picks or scans a load (carga), then scans
 * or selects its products and enters quantities, and the counts are stored locally and pushed to
 * the server. Two expandable panels take turns: the load list while the carga field is null, and
 * the item list once a load is open, with atualizarLayout switching between them. Most actions run
 * as chains of asynchronous calls whose callbacks re-enter the same method with one more argument
 * filled in. Scanner, keyboard-page and camera input all end up in two PesquisaFragment instances,
 * which bloqueiaPesquisa and liberaPesquisa lock and unlock around dialogs and requests.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import br.com.dravotec.wms2.comunicacao.JsonCargaConferencia;
import br.com.dravotec.wms2.comunicacao.JsonCargaQtdItens;
import br.com.dravotec.wms2.comunicacao.JsonListaCargas;
import br.com.dravotec.wms2.comunicacao.JsonListaConferenciasPorFuncionario;
import br.com.dravotec.wms2.comunicacao.send.CancelaConferenciaProdutoCarga;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaConferenciaCarga;
import br.com.dravotec.wms2.comunicacao.send.EnviarErroConferenciaCarga;
import br.com.dravotec.wms2.comunicacao.send.EnviarNumeroCaixasCarga;
import br.com.dravotec.wms2.comunicacao.send.RemoveConferenciaCarga;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCancelamentoSeparacaoConferencia;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCargas;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaItens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaItensSelecao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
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

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Activity that also receives Bluetooth scanner reads through IOnReadBarcode; onRead routes each
 * read to the load search or the product search depending on whether a load is open.
 */
public class PaginaConferirCarga extends AppCompatActivity implements IOnReadBarcode {
    private Button btnSeparar;
    private Button btnConfirmar;
    private Button btnCancelar;
    /**
     * elCarga holds the load list and elProduto the items of the open load; atualizarLayout keeps
     * only one of them expanded.
     */
    private ExpandableLayout elCarga;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;
    private SwipeRefreshLayout srlCarga;
    private SwipeRefreshLayout srlProduto;
    private Button btnAtualizar;
    private RecyclerView lvCargas;
    private TableLayout tlCarga;
    private TableLayout tlButtonsProduto;
    private RelativeLayout rlItens;
    private ImageButton btnOpcoes;
    private ImageButton btnFiltros;
    private RecyclerView lvItens;
    /**
     * Load code of the row last tapped in the load list. apresentarCargas resets it to null each
     * time it rebuilds that list, so btnSeparar and the options menu need a fresh selection.
     */
    private String codBord;

    /**
     * The open load; null means the load-list panel is shown. Most product handlers dereference it
     * without a check, so they are only reached from the product panel.
     */
    private Carga carga;
    /**
     * Identifier reported by produtoFragment for the product it shows; copied into each new item
     * adapter so the highlighted row survives list rebuilds.
     */
    private String identificadorItemSelecionado;
    /**
     * Timer from startTimer that keeps moving focus back to a search field.
     */
    private SGITimer countDownTimer;
    /**
     * Company code parsed from the same tapped load row as codBord; the two are used together when
     * printing a label.
     */
    private int codEmp;

    /**
     * Fragments found by id in instanciarObjetos: pesquisaCargaFragment takes load codes,
     * pesquisaProdutoFragment takes product codes, and produtoFragment shows one item with its
     * action buttons.
     */
    public PesquisaFragment pesquisaCargaFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;

    /**
     * Recreated on every apresentarItens result and null until the first one arrives;
     * recalculaItemListView relies on it being set.
     */
    private ItemListAdapterConferenciaItens adapterItens;

    private TextView tvDescCarga;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning page
     * apart by these values, so each must stay distinct.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 21;
    private final int REQUEST_CODE_INFORMAR_ERRO_PRODUTO = 31;
    private String TAG = "PAGINA_CONSULTA_PRODUTO";
    private String doca = "";
    private String rua = "";
    private String bloco = "";
    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;
    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;

    /**
     * Option lists behind the three dropdowns. secoes and fornecedores start with an all entry
     * whose key is empty, while situacoes holds three fixed states built in configuraFiltros.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();

    /**
     * Selected positions in those lists, reapplied by position after each rebuild. indexSituacao
     * 0, 1 and 2 map to the CP, S and F2 entries that configuraBotoesProdutos branches on.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;
    AutoCompleteListaAdapter adapterSecao;
    AutoCompleteListaAdapter adapterSituacao;
    AutoCompleteListaAdapter adapterFornecedor;


    private String texto = "";


    /**
     * Position of the item being checked within carga.getTodosItens(), recorded by confereProduto
     * just before the quantity dialog opens.
     */
    private int posItemConferencia;
    /**
     * Hides the title and the action bar before setting the layout, because Android requires
     * window features to be requested before content is added. Views are looked up first, since
     * configuraFiltros, eventoBotoes and eventoFragments all dereference them. The scanner is
     * bound to this activity before it is initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_conferir_carga);

        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();
        // carregar leitor
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }


    /**
     * Runs on each return to the screen. It confirms the login, rebinds the scanner so its reads
     * arrive here again, restarts the focus timer, and restores the open load or fetches the load
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarCarga();
    }

    /**
     * Looks up views and fragments and gives both RecyclerViews a vertical layout, spacing of 10
     * and a gray divider. It must run before the other setup methods, which all use these fields.
     */
    public void instanciarObjetos() {

        elCarga = findViewById(R.id.el_conferir_carga_carga);
        elProduto = findViewById(R.id.el_conferir_carga_produtos);
        elFiltros = findViewById(R.id.el_conferir_carga_produto_filtros);
        srlCarga = findViewById(R.id.srl_conferir_carga_lista_cargas);
        srlProduto = findViewById(R.id.srl_conferir_carga_lista_produtos);
        // The swipe gesture on the product list is off, but apresentarItens still drives its
        // refresh indicator in code.
        srlProduto.setEnabled(false);

        // Botões
        btnAtualizar = findViewById(R.id.btn_conferir_carga_carga_atualizar);
        btnSeparar = findViewById(R.id.btn_conferir_carga_carga_conferir);

        // Lista de cargas
        lvCargas = findViewById(R.id.lv_conferir_carga_cargas);
        lvCargas.setLayoutManager(new LinearLayoutManager(this));
        lvCargas.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvCargas.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // carga
        tlCarga = findViewById(R.id.tl_conferir_carga_consulta_carga);

        // produtos
        rlItens = findViewById(R.id.rl_conferir_carga_produtos);
        tlButtonsProduto = findViewById(R.id.tl_conferir_carga_produto_buttons);

        pesquisaCargaFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_carga_pesquisa_carga);
        pesquisaCargaFragment.setType(1);

        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_carga_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);

        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_carga_produto);

        btnOpcoes = findViewById(R.id.btn_conferir_carga_opcoes);
        btnFiltros = findViewById(R.id.btn_conferir_carga_filtro);

        tvDescCarga = findViewById(R.id.tv_conferir_carga_desc);

        btnConfirmar = findViewById(R.id.btn_conferir_carga_produto_confirmar);
        btnCancelar = findViewById(R.id.btn_conferir_carga_produto_cancel);

        // filtros
        tilSecao = findViewById(R.id.til_conferir_carga_filtro_secao);
        tilSituacao = findViewById(R.id.til_conferir_carga_filtro_situacao);
        tilFornecedores = findViewById(R.id.til_conferir_carga_filtro_fornecedor);

        actSecao = findViewById(R.id.act_conferir_carga_filtro_secao);
        actSituacao = findViewById(R.id.act_conferir_carga_filtro_situacao);
        actFornecedores = findViewById(R.id.act_conferir_carga_filtro_fornecedor);

        // lista de itens da carga
        lvItens = findViewById(R.id.lv_conferir_carga_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // A global setting hides or shows the action buttons under the product panel, once, at
        // setup. The confirm and cancel actions stay reachable from the options popup either way.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the two popup menus and the plain buttons. Each popup listener keeps its own
     * PopupWindow and view in anonymous-class fields, inflated on the first click and reused
     * afterwards.
     */
    public void eventoBotoes() {
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // Search is locked whenever the popup may open. The dismiss listener below unlocks
                // it, so every path out of the popup goes through dismiss.
                bloqueiaPesquisa();

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_conferir_carga_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                // Set on every click, replacing the earlier listener rather than adding another
                // one.
                popupWindow.setOnDismissListener(() -> {
                    liberaPesquisa();
                });

                // A second click on the button closes an open popup, which fires the dismiss
                // listener and unlocks search.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 0, 0);
                }

                TextView txtAtualizar = popupView.findViewById(R.id.tv_popup_conferir_carga_opcoes_atualizar);
                TextView txtConfirmar = popupView.findViewById(R.id.tv_popup_conferir_carga_opcoes_confirmar);
                TextView txtCancelar = popupView.findViewById(R.id.tv_popup_conferir_carga_opcoes_cancelar);
                TextView txtReconectar = popupView.findViewById(R.id.tv_popup_conferir_carga_opcoes_reconectar_leitor);
                TextView txtImprimir = popupView.findViewById(R.id.tv_popup_conferir_carga_opcoes_imprimir_etiqueta);
                TextView txtInformarErro = popupView.findViewById(R.id.tv_popup_conferir_carga_opcoes_informar_erro);

                // Load actions are hidden when carga is null; the txtAtualizar handler calls
                // carga.getCOD_BORD() without its own check. The error-report entry depends only
                // on the Empresa flag, in both branches.
                if (carga == null) {
                    txtAtualizar.setVisibility(View.GONE);
                    txtConfirmar.setVisibility(View.GONE);
                    txtCancelar.setVisibility(View.GONE);
                    txtInformarErro.setVisibility(!Empresa.isMONGOIOS() ? View.GONE : View.VISIBLE);
                } else {
                    txtAtualizar.setVisibility(View.VISIBLE);
                    txtConfirmar.setVisibility(View.VISIBLE);
                    txtCancelar.setVisibility(View.VISIBLE);
                    txtInformarErro.setVisibility(!Empresa.isMONGOIOS() ? View.GONE : View.VISIBLE);
                }

                txtAtualizar.setOnClickListener(v1 -> {
                    buscarCarga(carga.getCOD_BORD(), true);
                    popupWindow.dismiss();
                });
                txtConfirmar.setOnClickListener(v1 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });
                txtCancelar.setOnClickListener(v1 -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });
                // Forces a fresh scanner pairing. The saved scanner is cleared and persisted, the
                // current link is dropped, and iniciouConnectActivity is reset to false before
                // conectarLeitor runs.
                txtReconectar.setOnClickListener(v1 -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
                // The label target is chosen in order. First comes the active load stored in
                // Empresa, if the local database has it; next the row last tapped in the load
                // list, with its codEmp. With neither, the operator is asked to select an item.
                txtImprimir.setOnClickListener(v1 -> {
                    if (Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null) {
                        Carga carga = DBCarga.getCarga(Global.getGlobal().getEmpresa().getCARGA_ATIVA());
                        if (carga != null) {
                            Impressora.imprimirEtiquetaCarga(PaginaConferirCarga.this, carga.getCOD_BORD(), carga.getCOD_EMP());
                            popupWindow.dismiss();
                            return;
                        }
                    }

                    if (PaginaConferirCarga.this.codBord != null && !PaginaConferirCarga.this.codBord.isEmpty()) {
                        Impressora.imprimirEtiquetaCarga(PaginaConferirCarga.this, PaginaConferirCarga.this.codBord, PaginaConferirCarga.this.codEmp);
                        popupWindow.dismiss();
                        return;
                    }

                    f.exibeAlerta(PaginaConferirCarga.this, "Selecione um item e tente novamente.");
                    popupWindow.dismiss();
                });
                // The error report starts from the open load, or else from the tapped load row.
                // informarErroClick is entered with every later argument empty, so it asks for
                // each one in turn.
                txtInformarErro.setOnClickListener(v1 -> {
                    if (carga != null) {
                        informarErroClick(carga.getCOD_BORD(), "", "", null, 0, "");
                        popupWindow.dismiss();
                        return;
                    }

                    if (PaginaConferirCarga.this.codBord != null && !PaginaConferirCarga.this.codBord.isEmpty()) {
                        informarErroClick(PaginaConferirCarga.this.codBord, "", "", null, 0, "");
                        popupWindow.dismiss();
                        return;
                    }

                    f.exibeAlerta(PaginaConferirCarga.this, "Selecione um item e tente novamente.");
                    popupWindow.dismiss();
                });
            }
        });
        btnFiltros.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // Same lazy popup, search-lock and toggle pattern as the options menu.
                bloqueiaPesquisa();

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_conferir_carga_filtros, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

                TextView txtDoca = popupView.findViewById(R.id.tv_popup_conferir_carga_filtros_doca);
                TextView txtRua = popupView.findViewById(R.id.tv_popup_conferir_carga_filtros_rua);
                TextView txtBloco = popupView.findViewById(R.id.tv_popup_conferir_carga_filtros_bloco);
                TextView txtRuaBloco = popupView.findViewById(R.id.tv_popup_conferir_carga_filtros_rua_bloco);

                // The doca filter is always offered. rua and bloco need an open load because their
                // choices come from it, and both also depend on seguePadraoSecoes. txtRuaBloco is
                // always hidden.
                if (carga == null) {
                    txtDoca.setVisibility(View.VISIBLE);
                    txtRua.setVisibility(View.GONE);
                    txtBloco.setVisibility(View.GONE);
                    txtRuaBloco.setVisibility(View.GONE);
                } else {
                    txtDoca.setVisibility(View.VISIBLE);
                    txtRua.setVisibility(Global.getGlobal().getEmpresa().seguePadraoSecoes() ? View.VISIBLE : View.GONE);
                    txtBloco.setVisibility(!Global.getGlobal().getEmpresa().seguePadraoSecoes() ? View.GONE : View.VISIBLE);
                    txtRuaBloco.setVisibility(View.GONE);
                }

                if (doca == null || doca.isEmpty()) {
                    txtDoca.setText("Doca: Todas");
                    txtDoca.setTextColor(ContextCompat.getColor(PaginaConferirCarga.this, R.color.white));
                } else {
                    txtDoca.setText("Doca: " + doca);
                    txtDoca.setTextColor(ContextCompat.getColor(PaginaConferirCarga.this, R.color.yellow));
                }

                if (rua == null || rua.isEmpty()) {
                    txtRua.setText("Rua: Todas");
                    txtRua.setTextColor(ContextCompat.getColor(PaginaConferirCarga.this, R.color.white));
                } else {
                    txtRua.setText("Rua: " + rua);
                    txtRua.setTextColor(ContextCompat.getColor(PaginaConferirCarga.this, R.color.yellow));
                }

                if (bloco == null || bloco.isEmpty()) {
                    txtBloco.setText("Bloco: Todos");
                    txtBloco.setTextColor(ContextCompat.getColor(PaginaConferirCarga.this, R.color.white));
                } else {
                    txtBloco.setText("Bloco: " + bloco);
                    txtBloco.setTextColor(ContextCompat.getColor(PaginaConferirCarga.this, R.color.yellow));
                }

                // docaClick returns at once while a load is open, so this entry only acts on the
                // load list.
                txtDoca.setOnClickListener(v1 -> {
                    docaClick();
                    popupWindow.dismiss();
                });
                txtRua.setOnClickListener(v1 -> {
                    ruaClick();
                    popupWindow.dismiss();
                });
                txtBloco.setOnClickListener(v1 -> {
                    blocoClick();
                    popupWindow.dismiss();
                });
            }
        });

        btnConfirmar.setOnClickListener(view -> confirmarClick());

        btnCancelar.setOnClickListener(view -> cancelarClick());

        btnAtualizar.setOnClickListener(view -> apresentarCargas());
        // Opening a load needs a tapped row: codBord must be non-null and f.parseIntDef must not
        // give 0 for it.
        btnSeparar.setOnClickListener(view -> {
            if (codBord == null || f.parseIntDef(codBord, 0) == 0) {
                f.exibeAlerta(this, "Selecione um item.");
                return;
            }
            buscarCarga(codBord, false);
        });


    }

    /**
     * Connects the fragment callbacks. Load search opens a load, product search starts
     * confereProduto, and produtoFragment's confirm, cancel, shortage and remove buttons start the
     * matching flows. Keyboard and camera requests go out through startActivityForResult and come
     * back in onActivityResult.
     */
    public void eventoFragments() {
        srlCarga.setOnRefreshListener(() -> apresentarCargas());
        srlProduto.setOnRefreshListener(() -> apresentarItens(f.getLastVisiblePosition(lvItens)));

        pesquisaCargaFragment.setOnSearchCargaListener(codCarga -> {
            App.beepSucesso1();
            // A scanned load equal to the device's active load is rejected with a message instead
            // of being fetched again through buscarCarga.
            if (Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null && Global.getGlobal().getEmpresa().getCARGA_ATIVA().equals(codCarga)) {
                f.exibeAlerta(this, "Esta carga já está em conferência neste dispositivo. Favor verificar dados inseridos.");
                return;
            }
            buscarCarga(codCarga, false);
        });
        pesquisaCargaFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Carga");
                Intent intent = new Intent(PaginaConferirCarga.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_CARGA_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaConferirCarga.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CARGA_COD_BARRA_CAMERA);
            }
        });

        // A quantity of zero or less from the search field becomes 1. gelado is passed empty, so
        // confereProduto resolves it through exibeAlertaEscolhaItem first.
        pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, codigo) -> {
            confereProduto(quantidade > 0 ? quantidade : 1, codigo, "", false);
        });
        // Linear scan for the scanned section key; if keys repeat, the last match sets indexSecao.
        // The list is filtered only when a load is open; without one the error branch runs even
        // for a known key.
        pesquisaProdutoFragment.setOnSearchSecaoListener(codSecao -> {
            AutoCompleteItem itemEncontrado = null;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codSecao)) {
                    itemEncontrado = secoes.get(i);
                    indexSecao = i;
                }
            }
            if (itemEncontrado != null && carga != null) {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            } else {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção nesta Carga!");
                App.beepErro();
            }
        });

        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("LABEL", "Quantidade");
            Intent intent = new Intent(PaginaConferirCarga.this, PaginaTecladoNumerico.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");
                Intent intent = new Intent(PaginaConferirCarga.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaConferirCarga.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // eventos produto
        produtoFragment.setOnConfirmCargaItem((codProd, gelado) -> {
            if (carga == null) {
                return;
            }

            // Starts the normal check flow for the product shown in the fragment, with a requested
            // quantity of 0 and a known gelado, so no item-choice dialog appears.
            confereProduto(0, codProd, gelado, false);

        });
        produtoFragment.setOnCancelCargaItem((codProd, gelado) -> {
            cancelarItemClick(codProd, gelado, false);
        });
        produtoFragment.setOnFaltaCargaItem((codProd, gelado) -> {
            faltaClick(codProd, gelado, false);
        });
        produtoFragment.setOnRemoveCargaItem((codProd, gelado) -> {
            removerProdutoCargaClick(codProd, gelado, null, false);
        });
        // The selected-item identifier is kept here too, so that apresentarItens can restore the
        // highlight on the adapter it rebuilds.
        produtoFragment.setOnLoadProduto((produto, carregado, identificadorItemSelecionado) -> {
            this.identificadorItemSelecionado = identificadorItemSelecionado;
            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * After a yes, confimarConferencia starts with numeroCaixas null. The company setting
     * finalizarConferenciaCargaPerguntaNumeroCaixas decides whether a box count is asked for
     * first.
     */
    public void confirmarClick() {

        if (carga == null) {
            return;
        }

        f.exibeAlertaConfirmacao(PaginaConferirCarga.this, "Confirmar conferência da carga?", new Runnable() {
            @Override
            public void run() {
                confimarConferencia(Global.getGlobal().getEmpresa().finalizarConferenciaCargaPerguntaNumeroCaixas(), null);
            }
        }, null);
    }

    /**
     * Asks for confirmation and only then drops the open load through cancelarCarga; declining
     * does nothing.
     */
    public void cancelarClick() {
        if (carga == null) {
            return;
        }
        f.exibeAlertaConfirmacao(PaginaConferirCarga.this, "Tem certeza que deseja cancelar a conferência da Carga?", new Runnable() {
            @Override
            public void run() {
                cancelarCarga();
            }
        }, null, "Sim, tenho certeza", "Não");
    }

    /**
     * Lists the docks from DBDoca.list(0) behind an empty-key 'Todas' entry, with each ID_DOCA
     * turned into a string key. The chosen key becomes the doca filter and the load list is
     * fetched again. Returns at once while a load is open.
     */
    public void docaClick() {
        if (carga != null) {
            return;
        }

        ArrayList<AutoCompleteItem> itens = new ArrayList<>();

        itens.add(new AutoCompleteItem("", "Todas"));

        for (Doca doca : DBDoca.list(0)) {
            itens.add(new AutoCompleteItem(doca.getID_DOCA() + "", doca.getNOME_DOCA()));
        }

        new AlertaList(this)
                .setTitulo("Selecione a doca:")
                .setItens(itens)
                .setOnConfirm(new AlertaList.OnConfirm() {
                    @Override
                    public void onConfirm(AutoCompleteItem selectedItem) {
                        doca = selectedItem.key;
                        apresentarCargas();
                    }
                })
                .show();
    }

    /**
     * Builds street choices from the open load, each showing checked/total counts. The counts are
     * cast to int, so 3.0 of 10.0 reads '3/10'. The chosen key becomes the rua filter and the item
     * list reloads, with the value from f.getLastVisiblePosition as its scroll target.
     */
    public void ruaClick() {
        if (carga == null) {
            return;
        }


        ArrayList<AutoCompleteItem> itens = new ArrayList<>();

        itens.add(new AutoCompleteItem("", "Todas"));

        for (SecaoRua rua : carga.getRuas()) {

            String texto = rua.getRUA() + " : " + (int) rua.getQtdConferido() + "/" + (int) rua.getQtd();

            // Under the Empresa flag, a street whose checker codes do not include the current user
            // shows those checkers' nicknames from DBUsuario.codToApelido instead of the counts.
            if (Empresa.isMONGOIOS() && !rua.getConfFuncRua().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                texto = rua.getRUA() + " : " + DBUsuario.codToApelido(rua.getConfFuncRua());
            }

            itens.add(new AutoCompleteItem(rua.getRUA(), texto, rua.getCor()));
        }

        new AlertaList(this)
                .setTitulo("Selecione o rua:")
                .setItens(itens)
                .setOnConfirm(new AlertaList.OnConfirm() {
                    @Override
                    public void onConfirm(AutoCompleteItem selectedItem) {
                        rua = selectedItem.key;
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }
                })
                .show();
    }

    public void blocoClick() {
        if (carga == null) {
            return;
        }

        ArrayList<AutoCompleteItem> itens = new ArrayList<>();

        itens.add(new AutoCompleteItem("", "Todos"));

        for (SecaoBloco bloco : carga.getBlocos()) {
            itens.add(new AutoCompleteItem(bloco.getBLOCO(), bloco.getBLOCO(), bloco.getCor()));
        }

        new AlertaList(this)
                .setTitulo("Selecione o bloco:")
                .setItens(itens)
                .setOnConfirm(new AlertaList.OnConfirm() {
                    @Override
                    public void onConfirm(AutoCompleteItem selectedItem) {
                        bloco = selectedItem.key;
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }
                })
                .show();
    }

    /**
     * Clears the product panel, then fetches the load through JsonCargaConferencia, passing
     * atualizacao through unchanged. This method never sets the carga field. carregarCarga reads
     * storage only when carga is null and Empresa holds an active-load key.
     */
    public void buscarCarga(String codCarga, boolean atualizacao) {
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();
        new JsonCargaConferencia(this, codCarga, atualizacao, new JsonCargaConferencia.OnResult() {
            @Override
            public void onSuccess(Carga carga) {

                // The writes sit between beginTransaction and endTransaction.
                // setTransactionSuccessful is reached only if the load and every item were written
                // without throwing, and endTransaction runs in finally on either path.
                BancoDeDados.beginTransaction();
                try {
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
            public void onFail(String status, Carga carga) {

                String mensagem = "Falha ao buscar Carga. Verifique suas configurações e tente novamente!";
                // Known server status codes get specific messages; any other status keeps the
                // generic one. The retry button calls buscarCarga again with the same code and
                // flag.
                if (status.equals("NAO_ECONTRADO")) {
                    mensagem = "Carga não encontrada. Verifique os dados e tente novamente!";
                } else if (status.equals("STATUS")) {
                    mensagem = "Carga não liberada. Verifique os dados e tente novamente!";
                } else if (status.equals("SITUACAO")) {
                    mensagem = "Carga não está em conferência. Verifique os dados e tente novamente!";
                } else if (status.equals("CONFERIDO")) {
                    mensagem = "Carga já foi conferida. Verifique os dados e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaConferirCarga.this, mensagem, new Runnable() {
                    @Override
                    public void run() {
                        buscarCarga(codCarga, atualizacao);
                    }
                }, null, "Tentar novamente", "Cancelar");

                App.beepErro();
            }
        });
    }

    /**
     * Collapses the panel that no longer applies, then expands the other after a 400 ms delay
     * through Handler.postDelayed, so the expansion starts after the collapse has begun.
     */
    public void atualizarLayout() {

        if (carga == null) {
            elProduto.collapse();

            new Handler().postDelayed(() -> elCarga.expand(true), 400);
        } else {
            elCarga.collapse();

            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    /**
     * Restores the open load from the local database when none is in memory but Empresa holds an
     * active-load key. With a load, it shows the description, reloads the items at the current
     * scroll position and focuses product search. Without one, it fetches the load list. Either
     * way the panels are then switched to match.
     */
    public void carregarCarga() {

        if (carga == null && Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null) {
            carga = DBCarga.getCarga(Global.getGlobal().getEmpresa().getCARGA_ATIVA());
        }

        if (carga != null) {

            tvDescCarga.setText(carga.getStrDescricao());
            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();

        } else {
            apresentarCargas();
        }


        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section dropdowns from the open load after apresentarItens has
     * reloaded it. Each list starts with an empty-key entry meaning all. The stored index is
     * reapplied by position, not by key.
     */
    public void apresentarSecoesFornecedores() {
        carga.carregarFornecedores();

        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("", "TODOS"));
        for (Fornecedor fornecedor : carga.getFornecedores()) {
            // The label is the trade name with checked and total counts in parentheses, and the
            // entry carries the supplier's colour.
            fornecedores.add(new AutoCompleteItem(fornecedor.getCOD_FORN(), fornecedor.getNOME_FAN()+" ("+fornecedor.getQtdConferido()+"/"+fornecedor.getQtd()+")", fornecedor.getCor()));
        }
        actFornecedores.setAdapter(new AutoCompleteListaAdapter(this, fornecedores, true));
        // A null KeyListener makes the field non-editable. The touch listener consumes the touch
        // and opens the full dropdown, and search stays locked until the dropdown is dismissed.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((view, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(() -> liberaPesquisa());
        actFornecedores.setOnItemClickListener((adapterView, view, posicao, l) -> {
            // Picking the same position keeps the current scroll position; picking a different one
            // passes null, so the new list is not scrolled.
            boolean alterou = indexFornecedor != posicao;
            indexFornecedor = posicao;
            if (carga != null) {
                apresentarItens(alterou ? null : f.getLastVisiblePosition(lvItens));
            }
        });
        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        carga.carregarSecoesRuasBlocos();

        // secoes
        secoes.clear();
        secoes.add(new AutoCompleteItem("", "TODAS"));
        // Configuration value 0 lists sections keyed by COD_SEC; any other value lists streets.
        // The boolean passed to each entry is true when nothing is pending.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao secao : carga.getSecoes()) {
                secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), secao.getItens_pendentes() == 0));
            }
        } else {
            for (SecaoRua rua : carga.getRuas()) {
                secoes.add(new AutoCompleteItem(rua.getRUA(), rua.getRUA(), (rua.getItens_pendentes() == 0.0)));
            }
        }

        actSecao.setAdapter(new AutoCompleteListaAdapter(this, secoes, true));
        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((view, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actSecao.setOnDismissListener(() -> liberaPesquisa());
        actSecao.setOnItemClickListener((adapterView, view, posicao, l) -> {
            boolean alterou = indexSecao != posicao;
            indexSecao = posicao;
            if (carga != null) {
                apresentarItens(alterou ? null : f.getLastVisiblePosition(lvItens));
            }
        });
        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Reloads the item list for the open load, so carga must be non-null. Search is locked and the
     * refresh indicator shown, and JsonCargaQtdItens refreshes quantities for the whole load. On
     * success the items are filtered, the dropdowns rebuilt and a new adapter installed. A null
     * scrollToItem means no scroll.
     */
    public void apresentarItens(Integer scrollToItem) {
        srlProduto.setRefreshing(true);

        Log.d(TAG, "APRESENTANDO ITENS");

        bloqueiaPesquisa();

        new JsonCargaQtdItens(this, carga.getCOD_BORD(), false, new JsonCargaQtdItens.OnResult() {
            @Override
            public void onSuccess() {
                // Filters are passed by position: the section, situation and supplier keys read
                // from the dropdowns, then the rua and bloco strings, each empty when not
                // filtering.
                carga.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes), f.getValorAutoComplete(actFornecedores, fornecedores), rua, bloco);
                apresentarSecoesFornecedores();

                adapterItens = new ItemListAdapterConferenciaItens(
                        PaginaConferirCarga.this
                        , carga.getItens()
                        , f.getValorAutoComplete(actSituacao, situacoes)
                        , view -> {
                    // A tapped row is resolved by reading the product code and gelado text back
                    // from its TextViews; the first item matching both is loaded into
                    // produtoFragment.
                    String codProd = ((TextView) view.findViewById(R.id.tv_item_list_conferencia_cod_prod)).getText().toString();
                    String gelado = ((TextView) view.findViewById(R.id.tv_item_list_conferencia_gelado)).getText().toString();

                    for (CargaItem item : carga.getItens()) {
                        if (item.getCOD_PROD().equals(codProd) && item.getGELADO().equals(gelado)) {
                            produtoFragment.carregarProdutoCarga(item, false);
                            break;
                        }
                    }
                });

                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // Scrolls only to a valid index. For a 5-row list, targets 0 to 4 scroll, while 5
                // or a negative value is ignored.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }

            @Override
            public void onFail(String error) {
                // On failure, an empty adapter with no click handler replaces the list, the
                // operator is told, and search is unlocked.
                adapterItens = new ItemListAdapterConferenciaItens(
                        PaginaConferirCarga.this
                        , new ArrayList<>()
                        , f.getValorAutoComplete(actSituacao, situacoes)
                        , null);
                lvItens.setAdapter(adapterItens);

                f.exibeAlerta(PaginaConferirCarga.this, "Falha ao atualizar itens!");

                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches and shows the loads available for picking, filtered by the doca key. codBord is
     * cleared first, so a row chosen before the refresh no longer counts as selected.
     */
    public void apresentarCargas() {
        srlCarga.setRefreshing(true);
        codBord = null;

        // Under the Empresa flag a dock is required. The list is emptied, and the prompt gets a
        // callback that schedules docaClick 300 ms later through View.postDelayed.
        if (Empresa.isMONGOIOS() && f.isNullOrEmpty(doca)) {
            f.exibeAlertaObrigatorio(this, "Selecione uma doca para continuar!", () -> {
                srlCarga.postDelayed(PaginaConferirCarga.this::docaClick, 300);
            });
            lvCargas.setAdapter(new ItemListAdapterCargas(PaginaConferirCarga.this, new ArrayList<>(), true, null));
            srlCarga.setRefreshing(false);
            return;
        }

        // JsonListaCargas gets the fixed argument "2" and the dock filter. Tapping a row only
        // stores its load and company codes; btnSeparar opens the load later.
        new JsonListaCargas(this, "2", doca, new JsonListaCargas.OnResult() {
            @Override
            public void onSuccess(ArrayList<Carga> cargas) {
                ItemListAdapterCargas adapter = new ItemListAdapterCargas(
                        PaginaConferirCarga.this
                        , cargas
                        , false
                        , itemView -> {
                    codBord = ((TextView) itemView.findViewById(R.id.tv_item_list_carga_cod_bord)).getText().toString();
                    codEmp = Integer.parseInt(((TextView) itemView.findViewById(R.id.tv_item_list_carga_cod_emp)).getText().toString());
                }
                );

                lvCargas.setAdapter(adapter);

                srlCarga.setRefreshing(false);
            }

            @Override
            public void onFail(String erro, ArrayList<Carga> cargas) {
                // The INTERNET status gets a connectivity hint and every other failure a generic
                // message; the list is emptied in both cases.
                if (erro.equals("INTERNET")) {
                    f.exibeAlerta(PaginaConferirCarga.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaConferirCarga.this, "Falha ao buscar cargas!");
                }
                lvCargas.setAdapter(new ItemListAdapterCargas(PaginaConferirCarga.this, new ArrayList<>(), false, null));
                srlCarga.setRefreshing(false);
            }
        });
    }

    /**
     * Validates a scanned or typed product code against the open load, then opens the quantity
     * dialog. Checks run in order: non-empty code, barcode-only rule, gelado choice, item lookup,
     * one server refresh of the item, nothing left pending, duplicate EAN/DUN14 code, last-product
     * rule, single-operator rule, then partial box. Each failure stops with a message.
     */
    public void confereProduto(double quantidade, String codigo, String gelado, boolean itemAtualizado) {
        if (codigo == null || codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasSeparacao() && !f.isCodigoBarra(codigo)) {
            f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Favor bipar um código de barras.");
            return;
        }

        // With no gelado value, the item is chosen through exibeAlertaEscolhaItem and the method
        // re-enters with that item's gelado, or with 'N' when null comes back. So a code shared by
        // an 'S' and an 'N' item shows a picker only where that method allows one.
        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codigo), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem item) {
                    confereProduto(quantidade, codigo, item != null ? item.getGELADO() : "N", itemAtualizado);
                }
            });
            return;
        }

        CargaItem item = carga.buscaItem(codigo, gelado);

        if (item == null) {
            f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Produto não encontrado nesta carga ('" + codigo + "')!");
            App.beepErro();
            return;
        }

        /**
         * recalcular item para garantir que as informações estão atualizadas
         */
        if (!itemAtualizado) {
            // The first pass refreshes this item's quantities from the server, then re-enters with
            // itemAtualizado true, so the later checks use current pending amounts; the flag stops
            // the refresh from repeating. A failed refresh ends the flow with a message.
            new JsonCargaQtdItens(this, item.getCOD_BORD(), item.getCOD_PROD(), false, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);

                    confereProduto(quantidade, codigo, gelado, true);
                }

                @Override
                public void onFail(String erro) {
                    f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        // Nothing left to check: the product is still loaded into the fragment before the message,
        // but no quantity dialog opens.
        if (item.getQtd_pendente() == 0) {
            produtoFragment.carregarProdutoCarga(item, false);
            f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Todas as unidades deste produto já foram conferidas!");
            App.beepErro();
            return;
        }

        // When the configuration separates EAN-13 and DUN-14, a code the item reports as both
        // kinds, on a product with more than one unit per box, is refused as ambiguous.
        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isDUN14(codigo) && item.isEAN(codigo) && item.getProduto().getQTD_CONV() > 1) {
            produtoFragment.carregarProdutoCarga(item, false);
            f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Duplicidade de código! Favor verificar.");
            App.beepErro();
            return;
        }

        // Under the Empresa flag, the last product worked on must be finished first. A different
        // product is refused while the last one, looked up with the current gelado, still has
        // quantity pending.
        if (Empresa.isMONGOIOS()) {
            if (carga.getULTIMO_PRODUTO() != null && !carga.getULTIMO_PRODUTO().equals(item.getCOD_PROD())) {
                CargaItem itemUltima = carga.buscaItem(carga.getULTIMO_PRODUTO(), gelado);
                if (itemUltima != null && itemUltima.getQtd_pendente() > 0 && itemUltima.getProduto() != null) {
                    f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Você deve conferir o produto " + itemUltima.getProduto().getCOD() + " - " + itemUltima.getProduto().getDESCRICAO());
                    App.beepErro();
                    return;
                }
            }
        }

        // Single-operator rule: the check is refused when CONF_FUNC has at least 3 characters and
        // does not contain the current user's code. If the comma-separated list holds exactly one
        // known user, the message names them; otherwise a generic text is shown.
        if (Global.getGlobal().getEmpresa().conferenciaOperadorUnicoProduto() && item.getCONF_FUNC().length() >= 3 && !item.getCONF_FUNC().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
            String[] conferentes = item.getCONF_FUNC().split(",");
            if (conferentes.length == 1 && DBUsuario.getUsuario(conferentes[0]) != null) {
                f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "O produto selecionado já está sendo conferido por " + DBUsuario.getUsuario(conferentes[0]).getAPELIDO() + ".");
                App.beepErro();
                return;
            }
            f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "O produto selecionado já está sendo conferido por outro operador.[2]");
            App.beepErro();
            return;
        }


        // A box code needs a full box pending. With 12 per box and 4 pending, the scan is refused,
        // and the message's callback opens the quantity dialog by product code with 1 prefilled.
        if (item.isDUN14(codigo) && item.getQtd_pendente() < item.getProduto().getQTD_CONV()) {
            produtoFragment.carregarProdutoCarga(item, false);
            f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Quantidade restante é insuficiente para completar uma caixa. Informe o valor em unidades", new Runnable() {
                @Override
                public void run() {
                    posItemConferencia = carga.getTodosItens().indexOf(item);
                    produtoFragment.carregarProdutoCarga(item, false);
                    exibeAlertaConferenciaProduto(item.getCOD_PROD(), item.getGELADO(), 1);
                }
            });
            return;
        }

        posItemConferencia = carga.getTodosItens().indexOf(item);

        // The amount offered in the dialog comes from item.getQtd, given the scanned code and the
        // requested quantity.
        double qtdConferir = item.getQtd(codigo, quantidade);

        produtoFragment.carregarProdutoCarga(item, false);

        exibeAlertaConferenciaProduto(codigo, gelado, qtdConferir);
    }

    /**
     * Records a confirmed amount: it is added to the item's local checked quantity (5 plus 3 gives
     * 8), stamped with the current time and saved. The product then becomes the load's
     * ULTIMO_PRODUTO, read by the last-product rule, and the load is saved. enviaItens pushes the
     * counts without finalizing; the beep and list reload happen only on server success.
     */
    public void confirmarConferenciaProduto(double quantidade, CargaItem item) {
        item.setQTD_CONFERIDO_LOCAL(item.getQTD_CONFERIDO_LOCAL() + quantidade);
        item.setULTIMA_CONFERENCIA(System.currentTimeMillis());
        DBCargaItens.gravarCargaItem(item);

        // An explicit String copy of the product code is stored as the last product.
        String ultimoProduto = new String(item.getCOD_PROD());

        carga.setULTIMO_PRODUTO(ultimoProduto);
        DBCarga.gravarCarga(carga);

        // Focus goes back to product search, so the next scan lands there.
        pesquisaProdutoFragment.requestFocus();
        pesquisaProdutoFragment.getEdit().requestFocus();
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        enviaItens(() -> {
            App.beepSucesso1();
            apresentarItens(f.getLastVisiblePosition(lvItens)); // atualiza lista de itens
        }, false);
    }

    /**
     * Finalizes the load in up to three passes. If a box count is wanted and none is given, a
     * dialog asks for it and re-enters with perguntar false and the count. A non-null count is
     * sent with EnviarNumeroCaixasCarga, then the method re-enters with the count null. Finally
     * enviaItens runs with finalizar true.
     */
    public void confimarConferencia(boolean perguntarNumeroCaixas, Integer numeroCaixas) {
        if (carga == null) {
            return;
        }

        if (perguntarNumeroCaixas && numeroCaixas == null) {
            f.exibeAlertaQuantidade(this, "Digite o número de caixas:", new SGIRunnable<Integer>() {
                @Override
                public void run(Integer numeroCaixas) {
                    confimarConferencia(false, numeroCaixas);
                }
            }, null, "Confirmar", "Cancelar", 0, 9999, true);
            return;
        }

        if (numeroCaixas != null) {
            new EnviarNumeroCaixasCarga(this, carga.getCOD_BORD(), numeroCaixas, new EnviarNumeroCaixasCarga.OnResult() {
                @Override
                public void onSuccess() {
                    confimarConferencia(perguntarNumeroCaixas, null);
                }

                @Override
                public void onFail(String status, String erro) {
                    // Repetir resends the same count; Fechar abandons finalization.
                    f.exibeAlertaConfirmacao(PaginaConferirCarga.this, "Falha ao enviar número de caixas", () -> {
                        confimarConferencia(perguntarNumeroCaixas, numeroCaixas);
                    }, null, "Repetir", "Fechar");
                }
            });
            return;
        }

        // Cleanup runs only after the server accepts. The local load is deleted, the field is
        // nulled, the active-load key in Empresa is replaced with an empty string and saved, and
        // the screen returns to the load list.
        enviaItens(() -> {
                    DBCarga.deletarCarga(carga.getCOD_BORD());
                    carga = null;
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
                    Global.getGlobal().getEmpresa().salvar();
                    atualizarLayout();
                    apresentarCargas();
                    f.exibeAlerta(PaginaConferirCarga.this, "Conferência confirmada com sucesso!");
                    App.beepSucesso1();
                }
                , true
        );
    }


    /**
     * Handles values returned by the numeric keyboard, the camera scanner and the product lookup
     * page, each only when RESULT_OK. Every result, whatever its code, is also passed to
     * BluetoothScanner.activityResut.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                Bundle extras = data.getExtras();
                String valor = extras.getString("resultado");
                if (valor != null && valor.length() > 0) {
                    String textoAtual = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    // A quantity is kept before a '*' in the product field. With 'ABC' and
                    // quantity 3 the field becomes '3*ABC'; with '2*ABC' the old quantity is
                    // replaced, also giving '3*ABC'. The split limit of 2 keeps any later '*' in
                    // the code part.
                    if (textoAtual.contains("*")) {
                        textoAtual = textoAtual.split("\\*", 2)[1];
                        pesquisaProdutoFragment.getEdit().setText(valor + "*" + textoAtual);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(valor + "*" + textoAtual);
                    }

                }
            }

            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                Bundle extras = data.getExtras();
                String valor = extras.getString("resultado");

                if (valor != null && valor.length() > 0) {
                    String textoAtual = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    // A new code replaces only the part after '*': '3*OLD' with code 789 becomes
                    // '3*789'. Without a star the field holds just the code. The search then runs
                    // at once.
                    if (textoAtual.contains("*")) {
                        textoAtual = textoAtual.split("\\*", 2)[0];
                        pesquisaProdutoFragment.getEdit().setText(textoAtual + "*" + valor);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + valor);
                    }

                    pesquisaProdutoFragment.pesquisar();
                }
            }


            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                Bundle extras = data.getExtras();
                String valor = extras.getString("resultado");

                if (valor != null && valor.length() > 0) {
                    if (valor != null && !valor.isEmpty()) {

                        // The returned load code becomes a search term by prefixing 'CAR' to the
                        // result of f.lPad(valor, 5, "0"), and the load search then runs.
                        valor = "CAR" + f.lPad(valor, 5, "0");

                        pesquisaCargaFragment.getEdit().setText(valor);
                        pesquisaCargaFragment.pesquisar();
                    } else {
                        f.exibeAlerta(PaginaConferirCarga.this, "Código inválido!");
                    }
                }
            }

            // A product picked for an error report comes back with the dados_enviados string built
            // in informarErroClick, 'codBord;tipoErro;codFuncErro' (for example '120;1;45'). It is
            // split so the report resumes at the quantity step.
            if (requestCode == REQUEST_CODE_INFORMAR_ERRO_PRODUTO) {
                String codProd = data.getExtras().getString("result");
                String dadosEnviados = data.getExtras().getString("dados_enviados");
                if (codProd != null && codProd.length() > 0) {
                    Produto produto = DBProduto.getProdutoPorCodigo(codProd, false);
                    if (produto != null) {
                        String[] dados = dadosEnviados.split(";");
                        informarErroClick(dados[0], dados[1], dados[2], produto, 0, "");
                    }
                }
            }
        }

        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Scanner reads are ignored while an alert is open. With a load open they go to product
     * search, otherwise to load search, and only while that fragment's canSearch is true. The
     * value is appended to the field's text, so a typed 'qty*' prefix stays in front.
     */
    @Override
    public void onRead(String valor) {

        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if (carga != null) {
            if (pesquisaProdutoFragment.canSearch()) {
                pesquisaProdutoFragment.getEdit().getText().append(valor);
                pesquisaProdutoFragment.pesquisar();
            }
        } else {
            if (pesquisaCargaFragment.canSearch()) {
                pesquisaCargaFragment.getEdit().getText().append(valor);
                pesquisaCargaFragment.pesquisar();
            }
        }
    }

    /**
     * Drops the open load on this device. The active-load key is cleared and saved, the load is
     * deleted from the local database and the field nulled, then the list panel returns. None of
     * the comunicacao senders is called here.
     */
    public void cancelarCarga() {
        Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
        Global.getGlobal().getEmpresa().salvar();
        DBCarga.deletarCarga(carga.getCOD_BORD());
        carga = null;
        atualizarLayout();
        apresentarCargas();
    }


    /**
     * Shows either the supplier filter or the section filter, depending on TIPO_FILTRO_PRODUTO.
     * Builds the fixed situation list CP, S, F2 in the index order configuraBotoesProdutos
     * expects. Runs once from onCreate, so situacoes is not cleared first.
     */
    public void configuraFiltros() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.add(new AutoCompleteItem("CP", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("S", "CONFERIDOS"));
        situacoes.add(new AutoCompleteItem("F2", "FALTANDO"));

        AutoCompleteListaAdapter adapter = new AutoCompleteListaAdapter(this, situacoes, true);
        adapter.setShowKey(false);
        actSituacao.setAdapter(adapter);
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((view, event) -> {
            bloqueiaPesquisa();
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actSituacao.setOnDismissListener(() -> liberaPesquisa());
        // A new situation changes which produtoFragment buttons apply, so the buttons are
        // reconfigured and the shown product cleared before the list reloads.
        actSituacao.setOnItemClickListener((adapterView, view, posicao, l) -> {
            boolean alterou = indexSituacao != posicao;
            indexSituacao = posicao;
            if (carga != null) {
                configuraBotoesProdutos();
                produtoFragment.limpaDadosAnteriores();
                apresentarItens(alterou ? null : f.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);

        configuraBotoesProdutos();
    }

    /**
     * Stops any existing timer first, so only one runs. On each tick, unless an alert is open,
     * focus goes to load search when no load is open and it can search; otherwise it goes to
     * product search when that one can.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long valor) {
                if (Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                if (pesquisaCargaFragment.canSearch() && carga == null) {
                    pesquisaCargaFragment.requestFocus();
                } else {
                    if (pesquisaProdutoFragment.canSearch()) {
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

    /**
     * The focus timer is stopped only here; startTimer in onResume replaces it on each return.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }


    /**
     * Opens the quantity dialog for an item found by code and gelado, capped at its pending
     * quantity. The prefill is the given quantity under blind checking or when it is non-zero,
     * else the full pending amount. With 12 pending and quantity 0, that prefills 12, or 0 under
     * blind checking.
     */
    public void exibeAlertaConferenciaProduto(final String finalCodProd, final String finalGelado, double quantidade) {
        if (carga == null) {
            return;
        }

        final CargaItem item = carga.buscaItem(finalCodProd, finalGelado);

        if (item == null) {
            return;
        }

        double maximo = item.getQtd_pendente();

        double valorInput = (Global.getGlobal().getEmpresa().conferenciaCargaCega() || quantidade != 0) ? quantidade : maximo;

        new AlertaQtdProduto(PaginaConferirCarga.this, "Quantidade à conferir:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(final Double qtd) {
                        // The item is looked up again from the current carga when the operator
                        // confirms; if it is gone, nothing is recorded. The scanned code is stored
                        // on it before the amount is applied.
                        final CargaItem item2 = carga.buscaItem(finalCodProd, finalGelado);
                        if (item2 != null) {
                            item2.setCODIGO_BIPADO(finalCodProd);
                            confirmarConferenciaProduto(qtd, item2);
                        }
                    }
                })
                .setValorInput(valorInput)
                .setValorMaximo(maximo)
                .setQtdConv(item.getProduto().getQTD_CONV())
                .setUnidade(item.getProduto().getUNIDADE())
                .setUnidConv(item.getProduto().getUNID_CONV())
                .setProduto(item.getProduto())
                .setTipo(item.isDUN14(finalCodProd) ? "CAIXA" : "UNIDADE")
                .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isCodigoBarra(finalCodProd))
                .setBackgroundProduto(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoSim(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoNao(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(finalCodProd)
                .show();
    }

    /**
     * Fetches the per-employee checks for this item, then opens the cancellation dialog; on
     * failure, search is unlocked.
     */
    public void exibeAlertaListagemConferencias(final CargaItem item) {

        if (item == null) {
            return;
        }

        new JsonListaConferenciasPorFuncionario(PaginaConferirCarga.this, item.getCOD_BORD(), item.getCOD_PROD(), item.getGELADO(), new JsonListaConferenciasPorFuncionario.OnResult() {
            @Override
            public void onResult(TJSONArray itens) {
                exibeAlertaCancelamentoConferenciaProduto2(item, itens);
            }

            @Override
            public void onFail(String status) {
                App.beepErro();
                f.exibeAlerta(PaginaConferirCarga.this, "Falha ao buscar informações!");
                liberaPesquisa();
            }
        });
    }

    /**
     * Lists the server's checks of this item and offers to cancel them. The Sim button is added
     * only under the Empresa flag or when some row's COD_FUNC equals the current user, so an empty
     * list gives no Sim button. Tapping a row just reopens the dialog. A failed cancel shows the
     * dialog again with the same list.
     */
    public void exibeAlertaCancelamentoConferenciaProduto2(final CargaItem item, final TJSONArray conferencias) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(PaginaConferirCarga.this);
        alerta.setTitle("Tem certeza que deseja cancelar os itens que conferiu?");
        alerta.setNeutralButton("Fechar", (dialog, which) -> {
            dialog.cancel();
        });

        DialogInterface.OnClickListener onPositive = (dialog, which) -> {
            new CancelaConferenciaProdutoCarga(PaginaConferirCarga.this, item.getCOD_BORD(), item.getCOD_PROD(), item.getGELADO(), new CancelaConferenciaProdutoCarga.OnResult() {
                @Override
                public void onSuccess() {
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    App.beepSucesso1();
                    f.exibeAlerta(PaginaConferirCarga.this, "Conferência cancelada com sucesso!");
                    liberaPesquisa();
                    dialog.cancel();
                }

                @Override
                public void onFail(String status) {
                    App.beepErro();
                    f.exibeAlerta(PaginaConferirCarga.this, "Falha ao cancelar conferência!");
                    dialog.cancel();
                    exibeAlertaCancelamentoConferenciaProduto2(item, conferencias);
                    liberaPesquisa();
                }
            });
        };

        // The loop stops at the first row belonging to the current user. Under the flag, the
        // button is set on the first pass and set again on each later pass.
        for (int i = 0; i < conferencias.size(); i++) {

            TJSONObject json = conferencias.getAsJsonObject(i);

            if (Empresa.isMONGOIOS()) {
                alerta.setPositiveButton("Sim", onPositive);
            } else if (json.getString("COD_FUNC").equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                alerta.setPositiveButton("Sim", onPositive);
                break;
            }
        }

        alerta.setAdapter(new ItemListAdapterCancelamentoSeparacaoConferencia(PaginaConferirCarga.this, conferencias, false), (dialog, i) -> {
            exibeAlertaCancelamentoConferenciaProduto2(item, conferencias);
        });

        f.createDialog(alerta).show();
    }

    /**
     * Finishes directly, without calling super, so back always closes this page, even while a load
     * is open; the load stays in local storage.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Search lock used around dialogs, popups and server calls. Every lock needs a matching
     * liberaPesquisa on each exit path, or onRead and the focus timer keep skipping both
     * fragments.
     */
    private void bloqueiaPesquisa() {
        pesquisaCargaFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);
    }

    private void liberaPesquisa() {
        pesquisaCargaFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);
    }

    /**
     * Records a shortage the same way confereProduto records a check. It resolves gelado,
     * refreshes the item once from the server and applies the last-product rule under the Empresa
     * flag. It then asks for the amount, capped at the pending quantity: 0 is prefilled under
     * blind checking, the full pending amount otherwise.
     */
    public void faltaClick(String codProd, String gelado, boolean itemAtualizado) {
        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codProd), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem item) {
                    faltaClick(codProd, item != null ? item.getGELADO() : "N", itemAtualizado);
                }
            });
            return;
        }

        CargaItem item = carga.buscaItem(codProd, gelado);

        if (item == null) {
            return;
        }


        /**
         * recalcular item para garantir que as informações estão atualizadas
         */
        if (!itemAtualizado) {
            new JsonCargaQtdItens(this, item.getCOD_BORD(), item.getCOD_PROD(), false, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);

                    faltaClick(codProd, gelado, true);
                }

                @Override
                public void onFail(String erro) {
                    f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        if (Empresa.isMONGOIOS()) {
            if (carga.getULTIMO_PRODUTO() != null && !carga.getULTIMO_PRODUTO().equals(item.getCOD_PROD())) {
                CargaItem itemUltima = carga.buscaItem(carga.getULTIMO_PRODUTO(), gelado);
                if (itemUltima != null && itemUltima.getQtd_pendente() > 0 && itemUltima.getProduto() != null) {
                    f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Você deve conferir o produto " + itemUltima.getProduto().getCOD() + " - " + itemUltima.getProduto().getDESCRICAO());
                    App.beepErro();
                    return;
                }
            }
        }

        double maximo = item.getQtd_pendente();

        double valorInput = Global.getGlobal().getEmpresa().conferenciaCargaCega() ? 0 : item.getQtd_pendente();

        new AlertaQtdProduto(PaginaConferirCarga.this, "Quantidade faltando:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double quantidade) {
                        // The confirmed amount is added to the local shortage (2 already recorded
                        // plus 3 gives 5), saved and sent without finalizing. The panel reset and
                        // list reload happen only on success.
                        final CargaItem item = carga.buscaItem(codProd, gelado);
                        if (item != null) {

                            bloqueiaPesquisa();
                            item.setCODIGO_BIPADO(codProd);
                            item.setQTD_FALTA_CONFERENCIA_LOCAL(item.getQTD_FALTA_CONFERENCIA_LOCAL() + quantidade);

                            DBCargaItens.gravarCargaItem(item);

                            enviaItens(() -> {
                                produtoFragment.limpaDadosAnteriores();
                                produtoFragment.showSimplificado();

                                apresentarItens(f.getLastVisiblePosition(lvItens));

                                App.beepSucesso1();
                                f.exibeAlerta(PaginaConferirCarga.this, "Falta confirmada com sucesso!");

                            }, false);
                        }
                    }
                })
                .setRespostaNegativa(new SGIRunnable<Double>() {
                    // Declining still pushes the stored counts through enviaItens, with nothing to
                    // run afterwards.
                    @Override
                    public void run(Double valor) {
                        enviaItens(null, false);
                    }
                })
                .setValorInput(valorInput)
                .setValorMaximo(maximo)
                .setQtdConv(item.getProduto().getQTD_CONV())
                .setUnidade(item.getProduto().getUNIDADE())
                .setUnidConv(item.getProduto().getUNID_CONV())
                .setProduto(item.getProduto())
                .setBackgroundProduto(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoSim(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoNao(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
                .show();
    }

    /**
     * Sends the load's stored counts through ConfirmaConferenciaCarga; finalizar true closes the
     * check. Search stays locked during the call. On success it is unlocked before onSuccess runs,
     * and onSuccess may be null. On failure it stays locked until the operator closes the error
     * message.
     */
    public void enviaItens(Runnable onSuccess, boolean finalizar) {
        if (carga == null) {
            return;
        }

        bloqueiaPesquisa();

        new ConfirmaConferenciaCarga(PaginaConferirCarga.this, carga.getCOD_BORD(), finalizar, new ConfirmaConferenciaCarga.OnResult() {

            @Override
            public void onSuccess() {
                liberaPesquisa();

                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFail(String erro, String mensagem, ArrayList<ConfirmaConferenciaCarga.ResValidacao> resErros) {
                // Per-product errors are grouped: INEXISTENTE for products not in the load,
                // OPERADOR for products another operator holds, and anything else as quantity
                // errors listing checked and remaining amounts. Each group is appended to the
                // server message only if it has entries, in the order missing, quantity, operator.
                if (resErros != null && resErros.size() > 0) {
                    String mensagemOperador = "##############################\nOs seguintes produtos já estão sendo conferidos por outro operador: \n";
                    int qtdOperador = 0;

                    String mensagemQuantidade = "##############################\nA conferência dos seguintes Produtos estipularam a quantidade permitida: \n";
                    int qtdQuantidade = 0;

                    String mensagemInexistente = "##############################\nOs seguintes Produtos não foram encontrados na Carga: \n\n";
                    int qtdInexistente = 0;

                    for (ConfirmaConferenciaCarga.ResValidacao erroValidacao : resErros) {

                        if (erroValidacao.erro.equals("INEXISTENTE")) {

                            mensagemInexistente += "\n" + erroValidacao.descricao + "\n\n";
                            qtdInexistente++;

                        } else if (erroValidacao.erro.equals("OPERADOR")) {

                            mensagemOperador += "\n" + erroValidacao.descricao + "\n\n";
                            qtdOperador++;

                        } else {

                            mensagemQuantidade += "\n" + erroValidacao.descricao + "\n";
                            mensagemQuantidade += "Conf: " + erroValidacao.qtd + " Restante: " + erroValidacao.qtdPendente + "\n\n";
                            qtdQuantidade++;

                        }
                    }

                    if (qtdInexistente > 0) {
                        mensagem = mensagem + mensagemInexistente + "\n\n\n";
                    }

                    if (qtdQuantidade > 0) {
                        mensagem = mensagem + mensagemQuantidade;
                    }

                    if (qtdOperador > 0) {
                        mensagem = mensagem + mensagemOperador;
                    }
                } else {
                    // Without per-product errors, a known status code gets a default text only
                    // when the server sent no message; a server message is always kept.
                    if (erro.equals("SITUACAO") && f.isNullOrEmpty(mensagem)) {
                        mensagem = "Carga não está em conferência. Favor verificar.";
                    } else if (erro.equals("STATUS") && f.isNullOrEmpty(mensagem)) {
                        mensagem = "Carga não está liberada. Favor verificar.";
                    } else if (erro.equals("FALHA") && f.isNullOrEmpty(mensagem)) {
                        mensagem = "Falha ao validar conferência da carga.";
                    } else {
                        if (f.isNullOrEmpty(mensagem)) {
                            mensagem = "Falha ao confirmar conferência da carga.";
                        }
                    }
                }

                f.exibeAlertaObrigatorio(PaginaConferirCarga.this, mensagem, new Runnable() {
                    @Override
                    public void run() {
                        liberaPesquisa();
                    }
                });
            }
        });
    }


    /**
     * Sets produtoFragment's six button flags from the situation index: 0 (pending), 1 (checked),
     * 2 (missing), or the final branch for any other index. In the pending case the first flag
     * comes from EXIBE_BTN_CONFIRMAR being 's'.
     */
    public void configuraBotoesProdutos() {
        if (indexSituacao == 0) { // pendentes
            produtoFragment.configurarVisibilidadeBotoes(Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("s"), false, true, false, false, false);
        } else if (indexSituacao == 1) { // conferidos
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, true);
        } else if (indexSituacao == 2) { // faltando
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, true, false, true);
        } else {
            produtoFragment.configurarVisibilidadeBotoes(false, false, false, false, false, true);

        }
    }

    /**
     * Removes part of a recorded check or shortage, re-entering itself to fill in what is missing:
     * gelado through exibeAlertaEscolhaItem, the situation from the current dropdown, and one
     * server refresh of the item. F2 works on shortages and every other filter on the checked
     * quantity. The maximum and the prefill are the server amount plus the local one; 6 plus 2
     * gives 8.
     */
    private void removerProdutoCargaClick(String codProd, String gelado, String situacaoFiltro, boolean itemAtualizado) {

        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codProd), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem item) {
                    removerProdutoCargaClick(codProd, item != null ? item.getGELADO() : "N", situacaoFiltro, itemAtualizado);
                }
            });
            return;
        }

        CargaItem item = carga.buscaItem(codProd, gelado);

        if (item == null) {
            return;
        }

        if (situacaoFiltro == null || situacaoFiltro.isEmpty()) {
            removerProdutoCargaClick(codProd, gelado, f.getValorAutoComplete(actSituacao, situacoes), itemAtualizado);
            return;
        }

        /**
         * recalcular item para garantir que as informações estão atualizadas
         */
        if (!itemAtualizado) {
            new JsonCargaQtdItens(this, item.getCOD_BORD(), item.getCOD_PROD(), false, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);

                    removerProdutoCargaClick(codProd, gelado, situacaoFiltro, true);
                }

                @Override
                public void onFail(String erro) {
                    f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        String operacao = situacaoFiltro.equals("F2") ? "falta" : "conferência";

        double maximo = 0;
        double valorInput = 0;
        if (situacaoFiltro.equals("F2")) {
            maximo = item.getQTD_FALTA_CONFERENCIA() + item.getQTD_FALTA_CONFERENCIA_LOCAL();
            valorInput = maximo;
        } else {
            maximo = item.getQTD_CONFERIDO() + item.getQTD_CONFERIDO_LOCAL();
            valorInput = maximo;
        }

        new AlertaQtdProduto(PaginaConferirCarga.this, "Quantidade à ser removida:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(final Double quantidade) {
                        // The description shows the amount with its unit, or boxes plus loose
                        // units for the display types in the check below, computed with
                        // Produto.unidadeToCaixa and unidadesDeSobraCaixa.
                        String descricao = quantidade + item.getProduto().getUNIDADE();

                        if (f.in(Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD(), 1, 2)) {
                            double cx = Produto.unidadeToCaixa(quantidade, item.getProduto().getQTD_CONV());
                            double ui = Produto.unidadesDeSobraCaixa(quantidade, cx, item.getProduto().getQTD_CONV());

                            descricao = cx + "cx" + ui + item.getProduto().getUNIDADE().toLowerCase();
                        }

                        f.exibeAlertaConfirmacao(PaginaConferirCarga.this, "Confirma remoção da " + operacao + " de " + descricao + " do produto?",
                                () -> removerConferencia(item.getCOD_BORD(), item.getCOD_PROD(), item.getGELADO(), item.getProduto().getSecao().getCOD_SEC(), quantidade, situacaoFiltro)
                                , null, "Sim", "Não");
                    }
                })
                .setValorInput(valorInput)
                .setValorMaximo(maximo)
                .setQtdConv(item.getProduto().getQTD_CONV())
                .setUnidade(item.getProduto().getUNIDADE())
                .setUnidConv(item.getProduto().getUNID_CONV())
                .setProduto(item.getProduto())
                .setBackgroundProduto(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoSim(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setBackgroundBotaoNao(item.getGELADO().equals("S") ? R.drawable.button_selector_2_azul_claro : null)
                .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(codProd)
                .show();
    }

    /**
     * Sends the removal to the server. On success, an item whose QTD is now 0 is deleted locally,
     * the list reloads and search is unlocked. On failure the operator can retry with the same
     * arguments.
     */
    private void removerConferencia(String codBord, String codProd, String gelado, String codSec, double quantidade, String situacaoFiltro) {
        new RemoveConferenciaCarga(PaginaConferirCarga.this, codBord, codProd, gelado, codSec, quantidade, situacaoFiltro, new RemoveConferenciaCarga.OnResult() {
            @Override
            public void onSuccess() {
                CargaItem item = carga.buscaItem(codProd, gelado);
                if (item.getQTD().doubleValue() == 0) {
                    // deleta o item zerado do banco de dados
                    DBCargaItens.apagarVendaIten(item);
                }

                // recarrega itens
                apresentarItens(f.getLastVisiblePosition(lvItens));
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                liberaPesquisa();

                f.exibeAlerta(PaginaConferirCarga.this, "Conferência removida com sucesso!");
            }

            @Override
            public void onFail(String status) {
                f.exibeAlertaConfirmacao(PaginaConferirCarga.this, "Falha ao remover conferência. Deseja tentar novamente?"
                        , () -> removerConferencia(codBord, codProd, gelado, codSec, quantidade, situacaoFiltro), null, "Tentar Novamente", "Cancelar");
            }
        });
    }

    /**
     * Resolves gelado and refreshes the item once from the server, then opens the per-operator
     * check list, where cancellation is confirmed.
     */
    public void cancelarItemClick(String codProd, String gelado, boolean itemAtualizado) {
        if (carga == null) {
            return;
        }

        if (f.isNullOrEmpty(gelado)) {
            exibeAlertaEscolhaItem(carga.getItensPorCodigo(codProd), -1, new SGIRunnable<CargaItem>() {
                @Override
                public void run(CargaItem item) {
                    cancelarItemClick(codProd, item != null ? item.getGELADO() : "N", itemAtualizado);
                }
            });
            return;
        }

        CargaItem item = carga.buscaItem(codProd, gelado);

        if (item == null) {
            return;
        }

        /**
         * recalcular item para garantir que as informações estão atualizadas
         */
        if (!itemAtualizado) {
            new JsonCargaQtdItens(this, item.getCOD_BORD(), item.getCOD_PROD(), false, new JsonCargaQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);

                    cancelarItemClick(codProd, gelado, true);
                }

                @Override
                public void onFail(String erro) {
                    f.exibeAlertaObrigatorio(PaginaConferirCarga.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }
        exibeAlertaListagemConferencias(item);
    }

    /**
     * Recalculates the first displayed item with the same product code, whatever its gelado, and
     * redraws the list. It searches only the filtered carga.getItens() and needs adapterItens to
     * be set.
     */
    private void recalculaItemListView(CargaItem item) {
        for (CargaItem cargaItem : carga.getItens()) {
            if (cargaItem.getCOD_PROD().equals(item.getCOD_PROD())) {
                cargaItem.recalcular();
                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Lets the operator pick between items that share a code. Without the Empresa flag checked
     * first, or with no items, it hands back null; a single item is handed back directly.
     * Otherwise a dialog lists them: tapping a row reopens it with that position selected, and
     * Confirmar at position -1 asks again.
     */
    public void exibeAlertaEscolhaItem(ArrayList<CargaItem> itens, int posSelecao, SGIRunnable<CargaItem> onConfirm) {
        if (!Empresa.isMATHEUZAO()) {
            onConfirm.run(null);
            return;
        }

        if (itens.size() == 1) {
            onConfirm.run(itens.get(0));
            return;
        }

        if (itens.size() == 0) {
            onConfirm.run(null);
            return;
        }

        AlertDialog.Builder alerta = new AlertDialog.Builder(PaginaConferirCarga.this);
        alerta.setTitle("Selecione um item: ");
        alerta.setNegativeButton("Cancelar", (dialog, which) -> {
            dialog.cancel();
        });
        alerta.setPositiveButton("Confirmar", (dialog, which) -> {

            dialog.cancel();

            if (posSelecao == -1) {
                f.exibeAlertaObrigatorio(this, "Selecione um item!", new Runnable() {
                    @Override
                    public void run() {
                        exibeAlertaEscolhaItem(itens, posSelecao, onConfirm);
                    }
                });

                App.beepSucesso1();
                return;
            }

            onConfirm.run(itens.get(posSelecao));
        });
        alerta.setAdapter(new ItemListAdapterConferenciaItensSelecao(this, itens, f.getValorAutoComplete(actSituacao, situacoes), posSelecao), (dialogInterface, posicao) -> {
            exibeAlertaEscolhaItem(itens, posicao, onConfirm);
        });

        f.createDialog(alerta).show();
    }

    /**
     * Step-by-step error report that re-enters itself as each value is filled in. It asks for the
     * type (0 excess, 1 missing, 2 swapped), then the stock employee, then the product through
     * PaginaConsultaProduto, then the quantity and gelado. EnviarErroConferenciaCarga then sends
     * it. qtdItens 0 means the amount has not been asked for yet.
     */
    public void informarErroClick(String codBord, String tipoErro, String codFuncErro, Produto produtoSelecionado, double qtdItens, String gelado) {
        if (f.isNullOrEmpty(tipoErro)) {
            ArrayList<AutoCompleteItem> tipos = new ArrayList<>();

            tipos.add(new AutoCompleteItem("0", "ITENS EXCEDENTES"));
            tipos.add(new AutoCompleteItem("1", "ITENS FALTANDO"));
            tipos.add(new AutoCompleteItem("2", "ITENS TROCADOS"));

            new AlertaList(this)
                    .setTitulo("Selecione o tipo:")
                    .setItens(tipos)
                    .setOnConfirm(new AlertaList.OnConfirm() {
                        @Override
                        public void onConfirm(AutoCompleteItem item) {
                            informarErroClick(codBord, item.key, codFuncErro, produtoSelecionado, qtdItens, gelado);
                        }
                    })
                    .show();
            return;
        }

        if (f.isNullOrEmpty(codFuncErro)) {
            ArrayList<Usuario> usuariosEstoque = DBUsuario.getUsuariosEstoque();
            ArrayList<AutoCompleteItem> funcionarios = new ArrayList<>();
            for (Usuario usuario : usuariosEstoque) {
                funcionarios.add(new AutoCompleteItem(usuario.getCOD_FUNC(), usuario.getCOD_FUNC() + " - " + usuario.getAPELIDO()));
            }

            new AlertaList(this)
                    .setTitulo("Selecione o usuário:")
                    .setItens(funcionarios)
                    .setOnConfirm(new AlertaList.OnConfirm() {
                        @Override
                        public void onConfirm(AutoCompleteItem item) {
                            informarErroClick(codBord, tipoErro, item.key, produtoSelecionado, qtdItens, gelado);
                        }
                    })
                    .show();
            return;
        }

        if (produtoSelecionado == null) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            // The values chosen so far travel to the product page as
            // 'codBord;tipoErro;codFuncErro'. They come back in onActivityResult, which splits
            // them to resume here.
            bundle.putString("dados_enviados", codBord + ";" + tipoErro + ";" + codFuncErro);

            Intent intent = new Intent(this, PaginaConsultaProduto.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_INFORMAR_ERRO_PRODUTO);
            return;
        }

        if (qtdItens == 0) {
            new AlertaQtdProduto(PaginaConferirCarga.this, "Informe a quantidade que deseja descer:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double quantidade) {
                            informarErroClick(codBord, tipoErro, codFuncErro, produtoSelecionado, quantidade, gelado);
                        }
                    })
                    .setValorInput(qtdItens)
                    .setQtdConv(produtoSelecionado.getQTD_CONV())
                    .setUnidade(produtoSelecionado.getUNIDADE())
                    .setUnidConv(produtoSelecionado.getUNID_CONV())
                    .setTipo("CAIXA")
                    .setApenasCxOuApenasUnidade(false)
                    .setLiberaZero(false)
                    .setFracionado(produtoSelecionado.getVEND_FRACAO().equals("S"))
                    .show();

            return;
        }

        // gelado is asked for only under the Empresa flag; otherwise 'N' is used.
        if (f.isNullOrEmpty(gelado)) {
            if (Empresa.isMATHEUZAO()) {
                f.exibeAlertaConfirmacao(PaginaConferirCarga.this, "Produto gelado?", new Runnable() {
                    @Override
                    public void run() {
                        informarErroClick(codBord, tipoErro, codFuncErro, produtoSelecionado, qtdItens, "S");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        informarErroClick(codBord, tipoErro, codFuncErro, produtoSelecionado, qtdItens, "N");
                    }
                }, "Sim", "Não");
            } else {
                informarErroClick(codBord, tipoErro, codFuncErro, produtoSelecionado, qtdItens, "N");
            }
            return;
        }

        new EnviarErroConferenciaCarga(PaginaConferirCarga.this, codBord, tipoErro, codFuncErro, produtoSelecionado, qtdItens, gelado, new EnviarErroConferenciaCarga.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaConferirCarga.this, "Dados enviados com sucesso!");
            }

            @Override
            public void onFail(String status, String mensagem) {
                // The server message is shown in preference to the default one, and Repetir
                // resends the same report.
                mensagem = f.isNullOrEmpty(mensagem) ? "Falha ao informar erro!" : mensagem;

                f.exibeAlertaConfirmacao(PaginaConferirCarga.this, mensagem, new Runnable() {
                    @Override
                    public void run() {
                        informarErroClick(codBord, tipoErro, codFuncErro, produtoSelecionado, qtdItens, gelado);
                    }
                }, null, "Repetir", "Cancelar");
            }
        });
    }
}

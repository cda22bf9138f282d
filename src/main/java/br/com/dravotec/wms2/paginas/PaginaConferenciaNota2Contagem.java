/*
 * Drives the counting screen for one conference held in the local database. The screen reads the
 * conference's id from the company settings and shows its items, filtered by situation, section or
 * supplier and by stock type. Before every list rebuild it asks the server for updated item
 * quantities. Product codes come from the search fragment, which is fed by the Bluetooth scanner,
 * the camera, numeric keypads or typing. Each code goes through confereProduto, which gathers an
 * expiry, runs the minimum-days check and refreshes the item from the server before the quantity
 * is sent. Shared fields hold the selected filter indexes, the last confirmed product and
 * canFocarEdit, which a timer reads to keep focus on the search field.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConferenciaNota2;
import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2Contagem;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2QtdItens;
import br.com.dravotec.wms2.comunicacao.send.CancelaItemConferenciaNota2;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaConferenciaNota2;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaItemConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaNotaItens2Contagem;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Acoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * onRead from IOnReadBarcode receives scanner text. onCreate and onResume register this activity
 * with the BluetoothScanner singleton so that reads reach it.
 */
public class PaginaConferenciaNota2Contagem extends AppCompatActivity implements IOnReadBarcode {

    /**
     * The four request codes route onActivityResult: keypad quantity, keypad barcode, camera
     * barcode and new-item registration. Each result, with any code, is also passed to the scanner
     * singleton.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_PRODUTO_NOVO = 13;

    private SwipeRefreshLayout srlProdutos;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;
    private RelativeLayout llUltimoVencimento;
    /**
     * Replaced on every resume by startTimer. Its tick is the only place in the class that moves
     * focus back to the search fragment on its own.
     */
    private SGITimer countDownTimer;

    private TextView tvDescCarga;
    private TextView tvUltimoProd;
    private TextView tvUltimoVenc;
    private TableLayout tlButtonsProduto;
    private Button btnConfirmar;
    private Button btnAddItem;
    private Button btnCancelar;
    private ImageButton btnOpcoes;
    private Button btnFiltros;
    private Button btnLimparUltimoProduto;

    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;
    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;

    private RecyclerView lvItens;
    private ItemListAdapterConferenciaNotaItens2Contagem adapterItens;

    /**
     * Backing lists for the three filter dropdowns. f.getValorAutoComplete reads the selected key
     * from these lists when items are loaded.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    /**
     * Replaced, not just cleared, by apresentarRuas with the conference's list of streets each
     * time the item list finishes loading.
     */
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    AutoCompleteListaAdapter adapterSituacao;
    AutoCompleteListaAdapter adapterSecao;
    AutoCompleteListaAdapter adapterFornecedor;

    /**
     * Each index is the selected position in the matching list. indexSituacao also picks the
     * button layout in configuraBotoesProdutos: 0 is pending, 1 is counted, 2 is missing.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;
    /**
     * False while the options popup or a filter dropdown is open, so the timer does not pull focus
     * away. It is set back to true on dismiss and after each list load.
     */
    private boolean canFocarEdit = true;

    private String str = "";

    private ConferenciaNota2 conferenciaNota2;
    /**
     * Set by produtoFragment when it loads a product. It is passed to each new list adapter so the
     * highlighted row survives a reload.
     */
    private String identificadorItemSelecionado;

    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;

    /**
     * Stock type filter passed to carregarItens. The popup sets "A" for "Ocultar Picking" and "P"
     * for "Ocultar Estoque Aéreo", and "" shows both.
     */
    private String tipoEstoque = "";
    private int posItemContagem;
    /**
     * Three fields that remember the last confirmed product. They are written by
     * confirmarContagemProduto and cleared by btnLimparUltimoProduto. ultimoVencimento holds a
     * formatted date, the literal "indeterminado", or "" when nothing is remembered.
     */
    private String ultimoCodProd = "";
    private String ultimoProduto = "";
    private String ultimoVencimento = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and every
        // findViewById in instanciarObjetos needs the layout already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_conferencia_nota2_contagem);
        new DefaultActivityExceptionHandler(this);

        // Order matters: views are bound first and then used by the filters and listeners.
        // configuraFiltros runs here with no conference loaded, so configuraBotoesProdutos returns
        // early until carregarConferencia calls it again.
        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // The activity is registered before inicializar so scanner reads are delivered here.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the keypad, camera and registration pages.
        // It re-registers the scanner, restarts the refocus timer and reloads the conference from
        // the local database.
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);

        startTimer();

        carregarConferencia();
    }

    public void instanciarObjetos() {
        elProduto = (ExpandableLayout) findViewById(R.id.el_conferencia_nota2_contagem_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.el_conferencia_nota2_contagem_produto_filtros);
        llUltimoVencimento = findViewById(R.id.ll_conferencia_nota2_contagem_ultimo);
        // Hidden until apresentarItens finds a remembered expiry in one-by-one mode.
        llUltimoVencimento.setVisibility(View.GONE);

        srlProdutos = (SwipeRefreshLayout) findViewById(R.id.srl_conferencia_nota2_contagem_produtos_lista);
        // Pull-to-refresh only stops the spinner and does not reload. Reloading is done from the
        // options popup's "Atualizar" entry.
        srlProdutos.setOnRefreshListener(() -> {
            srlProdutos.setRefreshing(false);
        });

        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_conferencia_nota2_contagem_produto_buttons);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_contagem_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_contagem_produto);

        btnOpcoes = (ImageButton) findViewById(R.id.btn_conferencia_nota2_contagem_opcoes);
        btnConfirmar = (Button) findViewById(R.id.btn_conferencia_nota2_contagem_produto_confirmar);
        btnAddItem = (Button) findViewById(R.id.btn_conferencia_nota2_contagem_produto_adicionar_itemr);
        btnCancelar = (Button) findViewById(R.id.btn_conferencia_nota2_contagem_produto_cancel);
        btnFiltros = findViewById(R.id.btn_conferencia_nota2_contagem_filtro);
        btnLimparUltimoProduto = findViewById(R.id.btn_conferencia_nota2_contagem_ultimo_limpar);

        tilSecao = (TextInputLayout) findViewById(R.id.til_conferencia_nota2_contagem_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_conferencia_nota2_contagem_filtro_situacao);
        tilFornecedores = findViewById(R.id.til_conferencia_nota2_contagem_filtro_fornecedor);

        actSecao = (AutoCompleteTextView) findViewById(R.id.act_conferencia_nota2_contagem_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_conferencia_nota2_contagem_filtro_situacao);
        actFornecedores = findViewById(R.id.act_conferencia_nota2_contagem_filtro_fornecedor);

        tvDescCarga = (TextView) findViewById(R.id.tv_conferencia_nota2_contagem_desc);
        tvUltimoProd = findViewById(R.id.tv_conferencia_nota2_contagem_ultimo_prod);
        tvUltimoVenc = findViewById(R.id.tv_conferencia_nota2_contagem_ultimo_vencimento);

        lvItens = findViewById(R.id.lv_conferencia_nota2_contagem_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // A company-level setting hides the whole row of bottom action buttons. The same actions
        // stay reachable from the options popup.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    public void eventoBotoes() {

        // The popup and its view are fields of this listener, so they are inflated once on the
        // first click and reused on every later click.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // Focus stealing stays off until the popup is dismissed, whether by a tap outside,
                // by a second click or by an entry's handler.
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_conferencia_nota2_contagem_opcoes, null);
                    popupWindow = new PopupWindow(
                        popupView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    popupWindow.setOutsideTouchable(true);
                }
                popupWindow.setOnDismissListener(() -> {
                    canFocarEdit = true;
                });
                // A second click on the options button while the popup is showing closes it
                // instead of opening it again.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // Entries are looked up and their listeners set on every click. This lets the
                // labels and handlers follow the current tipoEstoque and conference state.
                TextView btnAtualizar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_contagem_atualizar);
                TextView btnConfirmar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_contagem_confirmar);
                TextView btnCancelar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_contagem_cancelar);
                TextView btnOcultarPicking = popupView.findViewById(R.id.tv_popup_conferencia_nota2_contagem_ocultar_picking);
                TextView btnOcultarEstoqueAereo = popupView.findViewById(R.id.tv_popup_conferencia_nota2_contagem_ocultar_estoque_aereo);
                TextView btnReconectarLeitor = popupView.findViewById(R.id.tv_popup_conferencia_nota2_contagem_reconectar_leitor);

                // With no conference loaded, the refresh, confirm and cancel entries are hidden.
                // The two stock-type entries keep the visibility they were last given.
                if (conferenciaNota2 == null) {
                    btnAtualizar.setVisibility(View.GONE);
                    btnConfirmar.setVisibility(View.GONE);
                    btnCancelar.setVisibility(View.GONE);
                } else {
                    btnAtualizar.setVisibility(View.VISIBLE);
                    btnConfirmar.setVisibility(View.VISIBLE);
                    btnCancelar.setVisibility(View.VISIBLE);
                    btnOcultarPicking.setVisibility(View.VISIBLE);
                    btnOcultarEstoqueAereo.setVisibility(View.VISIBLE);
                }

                btnAtualizar.setOnClickListener((btnAc) -> {
                    buscarConferenciaNota();
                    popupWindow.dismiss();
                });

                btnConfirmar.setOnClickListener((btnAc) -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                btnCancelar.setOnClickListener((btnAc) -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                // Three states. "A" shows only "Mostrar Picking", "P" shows only "Mostrar Estoque
                // Aéreo", and "" offers both hide options. Choosing one, for example "Ocultar
                // Picking" from "", sets "A" and rebuilds the list from the top.
                if (tipoEstoque == "A") {
                    btnOcultarPicking.setText("Mostrar Picking");
                    btnOcultarEstoqueAereo.setVisibility(View.GONE);
                    btnOcultarPicking.setOnClickListener((btnAc) -> {
                        tipoEstoque = "";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                } else if (tipoEstoque == "P") {
                    btnOcultarEstoqueAereo.setText("Mostrar Estoque Aéreo");
                    btnOcultarPicking.setVisibility(View.GONE);
                    btnOcultarEstoqueAereo.setOnClickListener((btnAc) -> {
                        tipoEstoque = "";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                } else {
                    btnOcultarPicking.setText("Ocultar Picking");
                    btnOcultarPicking.setOnClickListener((btnAc) -> {
                        tipoEstoque = "A";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });

                    btnOcultarEstoqueAereo.setText("Ocultar Estoque Aéreo");
                    btnOcultarEstoqueAereo.setOnClickListener((btnAc) -> {
                        tipoEstoque = "P";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                }

                // The saved scanner is cleared and persisted, then the current connection is
                // dropped. The connect flag is reset before conectarLeitor is asked to connect
                // again.
                btnReconectarLeitor.setOnClickListener(btnAc -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        // The bottom buttons call the same handlers as the popup entries, so both paths carry the
        // same null-conference guards and confirmation dialogs.
        btnConfirmar.setOnClickListener((btn) -> {
            confirmarClick();
        });

        btnCancelar.setOnClickListener((btn) -> {
            cancelarClick();
        });

        btnAddItem.setOnClickListener((btn) -> {
            adicionarItemClick();
        });

        // Forgetting the last product stops one-by-one mode from reusing its expiry on the next
        // read of the same product. It also hides the banner, and apresentarItens keeps it hidden
        // while ultimoVencimento is empty.
        btnLimparUltimoProduto.setOnClickListener((btn) -> {
            ultimoCodProd = "";
            ultimoVencimento = "";
            ultimoProduto = "";
            llUltimoVencimento.setVisibility(View.GONE);
        });

        btnFiltros.setOnClickListener((btn) -> {
            elFiltros.toggle(true);
        });

    }

    /**
     * Does nothing without a loaded conference. The server confirmation runs only if the user
     * accepts the dialog.
     */
    public void confirmarClick() {

        if (conferenciaNota2 == null) {
            return;
        }

        f.exibeAlertaConfirmacao(
            this,
            "Finalizar contagem?",
            () -> {
                confimarContagem();
            },
            null
        );
    }

    /**
     * The registration page's OK result (REQUEST_CODE_PRODUTO_NOVO) makes onActivityResult reload
     * the list at the current scroll position.
     */
    public void adicionarItemClick() {

        if (conferenciaNota2 == null) {
            return;
        }

        Intent intent = new Intent(this, PaginaCadastroItemConferenciaNota2.class);
        startActivityForResult(intent, REQUEST_CODE_PRODUTO_NOVO);

    }

    /**
     * Only asks for confirmation. cancelarContagem discards the local conference and closes the
     * screen.
     */
    public void cancelarClick() {

        if (conferenciaNota2 == null) {
            return;
        }

        f.exibeAlertaConfirmacao(
            this,
            "Tem certeza que deseja cancelar a contagem?",
            () -> {
                cancelarContagem();
            },
            null,
            "Sim, tenho certeza",
            "Não"
        );
    }

    public void eventoFragments() {

        // Codes longer than five characters are looked up as barcodes, and shorter ones are passed
        // through f.lPad with width 5 and "0" and then looked up by product code. For example, a
        // 13-character read goes to the barcode lookup and "12" goes to the code lookup. Only a
        // found product passes its code on. An unknown code becomes "", which confereProduto
        // rejects as an invalid product.
        pesquisaProdutoFragment.setOnSearchCodeListener(new PesquisaFragment.OnSearchCode() {
            @Override
            public void onSearchCode(Double qtd, String codigo) {
                Produto produto = null;
                if (codigo.length() > 5) {
                    produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
                } else {
                    codigo = f.lPad(codigo, 5, "0");
                    produto = DBProduto.getProdutoPorCodigo(codigo);
                }
                if (produto != null) {
                    confereProduto(qtd, codigo, null, false, false, true);
                } else {
                    confereProduto(qtd, "", null, false, false, true);
                }
                return;
            }
        });

        // The loop does not stop at the first match, so a duplicate key selects its last position.
        // A found section is selected in the dropdown and the list reloads from the top. If no
        // section is found, or no conference is loaded, the user gets an error beep and alert.
        pesquisaProdutoFragment.setOnSearchSecaoListener(new PesquisaFragment.OnSearchSecao() {
            @Override
            public void onSearchSecao(String cod) {
                AutoCompleteItem secao = null;
                for (int j = 0; j < secoes.size(); j++) {
                    AutoCompleteItem item = secoes.get(j);
                    if (item.key.equals(cod)) {
                        secao = secoes.get(j);
                        indexSecao = j;
                    }
                }
                if (secao != null && conferenciaNota2 != null) {
                    f.setValorAutoComplete(indexSecao, actSecao, secoes);
                    apresentarItens(null);
                    App.beepSucesso1();
                } else {
                    f.exibeAlertaObrigatorio(PaginaConferenciaNota2Contagem.this, "Nenhum produto da Seção nesta Balanco!");
                    App.beepErro();
                }
            }
        });

        pesquisaProdutoFragment.setOnSelectQtdListener(new PesquisaFragment.OnSelectQtd() {
            @Override
            public void onSelectQtd() {
                // The keypad's result comes back to onActivityResult under
                // REQUEST_CODE_PRODUTO_QTD. There it is written in front of the "*" in the search
                // field.
                Bundle enviaBundle = new Bundle();
                enviaBundle.putString("LABEL", "Quantidade");
                Intent intent = new Intent(PaginaConferenciaNota2Contagem.this, PaginaTecladoNumerico.class);
                intent.putExtras(enviaBundle);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
            }
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle enviaBundle = new Bundle();
                enviaBundle.putString("LABEL", "Cód. Barras Produto");
                Intent intent = new Intent(PaginaConferenciaNota2Contagem.this, PaginaTecladoNumerico.class);
                intent.putExtras(enviaBundle);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                // The camera and keypad barcode results are handled together in onActivityResult
                // and then trigger a search.
                Intent intent = new Intent(PaginaConferenciaNota2Contagem.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Confirming from the product panel passes quantity 0 and the item's expiry. The item is
        // looked up first so that codes outside this conference are ignored silently.
        produtoFragment.setOnConfirmConferenciaNota2Item(new ProdutoFragment.OnConfirmConferenciaNota2Item() {
            @Override
            public void onConfirm(String cod, LocalDate vencimento) {
                if (conferenciaNota2 == null) {
                    return;
                }
                ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(cod, vencimento);
                if (item == null) {
                    return;
                }
                confereProduto(0, cod, vencimento, false, false, true);
            }
        });

        // Cancels the count of one item. The item is found by both code and expiry because one
        // product can have several rows with different expiries.
        produtoFragment.setOnCancelConferenciaNota2Item(new ProdutoFragment.OnCancelConferenciaNota2Item() {
            @Override
            public void onCancel(String cod, LocalDate vencimento) {
                if (conferenciaNota2 == null) {
                    return;
                }
                ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(cod, vencimento);
                if (item == null) {
                    return;
                }
                cancelarContagemProduto(item, false);
            }
        });

        // A null expiry from the panel is passed on as an indeterminate expiry.
        produtoFragment.setOnFaltaConferenciaNota2Item(new ProdutoFragment.OnFaltaConferenciaNota2Item() {
            @Override
            public void onFalta(String cod, LocalDate vencimento) {
                if (conferenciaNota2 == null) {
                    return;
                }
                ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(cod, vencimento);
                if (item == null) {
                    return;
                }
                faltaProduto(0, cod, vencimento, vencimento == null, false);
            }
        });

        // The adapter is only re-notified if a list was already built. Otherwise the id is applied
        // when apresentarItens creates the next adapter.
        produtoFragment.setOnLoadProduto(new ProdutoFragment.OnLoadProduto() {
            @Override
            public void onLoadProduto(Produto produto, boolean isAvulso, String identificadorItemSelecionado) {
                PaginaConferenciaNota2Contagem.this.identificadorItemSelecionado = identificadorItemSelecionado;
                if (adapterItens != null) {
                    adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                    adapterItens.notifyDataSetChanged();
                }
            }
        });

    }

    public void carregarConferencia() {

        // The active id is kept in the company settings and set to 0 by confirm and cancel. When
        // it is 0, or the lookup returns null, the alert closes the screen.
        conferenciaNota2 = DBConferenciaNota2.getConferenciaNota2(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());
        if (conferenciaNota2 != null) {
            tvDescCarga.setText(conferenciaNota2.getID_CONF_CAB() + " - " + conferenciaNota2.getDESCRICAO());
            // The filters are rebuilt here because configuraBotoesProdutos needs a non-null
            // conference, which was not yet loaded during onCreate.
            configuraFiltros();
            apresentarSecoesFornecedores();
            // The last visible row is read before the list is replaced, so a reload keeps the user
            // near the same place.
            Integer scrool = f.getLastVisiblePosition(lvItens);
            apresentarItens(scrool);
            pesquisaProdutoFragment.requestFocus();
            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
        } else {
            PaginaConferenciaNota2Contagem contagem = this;
            f.exibeAlertaObrigatorio(this, "Conferência não encontrada.", () -> contagem.finish());
        }

    }

    public void apresentarSecoesFornecedores() {

        // The supplier list is rebuilt on each load. Its first entry has key "", which
        // carregarItensConferencia passes to carregarItens as the supplier value.
        conferenciaNota2.carregarFornecedores();
        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("","TODOS"));
        for (Fornecedor fornecedor : conferenciaNota2.getFornecedores()) {
            fornecedores.add(new AutoCompleteItem(fornecedor.getCOD_FORN(), fornecedor.getNOME_FAN()));
        }
        actFornecedores.setAdapter(new AutoCompleteListaAdapter(this, fornecedores, true));

        // With no key listener the field cannot be typed into. The touch handler opens the
        // dropdown and consumes the event, so selection happens only through the list.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((view, motionEvent) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        actFornecedores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a different supplier reloads the list from the top. Picking the same one
                // again reloads it at the current scroll position.
                boolean troquei = indexFornecedor != i;
                indexFornecedor = i;
                if (conferenciaNota2 != null) {
                    apresentarItens(troquei ? null : f.getLastVisiblePosition(lvItens));
                }
            }
        });

        // Re-applies the stored index so the selection survives the list being rebuilt.
        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);
    }

    /**
     * Runs at the end of each successful item load. The selected key is read before secoes is
     * replaced and the index is searched again in the new list, so the chosen street stays
     * selected. If the key is gone, the index falls back to 0.
     */
    public void apresentarRuas() {

        AutoCompleteItem item = null;
        String key = f.getValorAutoComplete(actSecao, secoes);
        conferenciaNota2.carregarRuas();
        secoes = conferenciaNota2.getRuas();
        indexSecao = 0;
        // As in onSearchSecao, the loop does not stop at the first match, so the last row with the
        // key wins.
        for (int j = 0; j < secoes.size(); j++) {
            item = secoes.get(j);
            if (item.key.equals(key)) {
                indexSecao = j;
            }
        }

        actSecao.setAdapter(
            new AutoCompleteListaAdapter(
                this,
                secoes,
                true,
                9999,
                R.layout.item_auto_complete_valor_escondido
            )
        );

        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((view, motionEvent) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actSecao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        actSecao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule as the supplier dropdown: a new street reloads from the top and the
                // same street keeps the scroll.
                boolean troquei = indexSecao != i;
                indexSecao = i;
                if (conferenciaNota2 != null) {
                    apresentarItens(troquei ? null : f.getLastVisiblePosition(lvItens));
                }
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, secoes);

    }

    /**
     * A null scrollToItem rebuilds the list without scrolling. Every success path reloads items
     * from the local database, builds a new adapter, re-applies the highlight, then refreshes the
     * street dropdown and re-enables focus stealing.
     */
    public void apresentarItens(Integer scrollToItem) {

        // The last-product banner is hidden on every reload and shown again when one-by-one
        // scanning is on and a last expiry is remembered.
        llUltimoVencimento.setVisibility(View.GONE);
        if (Global.getGlobal().getEmpresa().conferenciaEntradaBipa1A1() && !ultimoVencimento.isEmpty()) {
            llUltimoVencimento.setVisibility(View.VISIBLE);
            tvUltimoProd.setText(ultimoProduto);
            tvUltimoVenc.setText("Vencimento: " + ultimoVencimento);
        }

        srlProdutos.setRefreshing(true);
        // Quantities for the whole conference are fetched from the server before the local query.
        // This lets the list show counts made on other devices. A failure shows an alert and
        // leaves the previous list in place.
        new JsonConferenciaNota2QtdItens(this, conferenciaNota2.getID_CONF_CAB(), new JsonConferenciaNota2QtdItens.OnResult() {
            @Override
            public void onSuccess() {
                srlProdutos.setRefreshing(false);
                carregarItensConferencia();
                adapterItens = new ItemListAdapterConferenciaNotaItens2Contagem(
                    PaginaConferenciaNota2Contagem.this,
                    conferenciaNota2,
                    f.getValorAutoComplete(actSituacao, situacoes),
                    (v) -> {
                        // The row click handler reads the product code and expiry back from the
                        // row's text views instead of from a bound object.
                        String codProd = ((TextView) v.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod)).getText().toString();
                        String strVencimento = ((TextView) v.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_vencimento)).getText().toString();
                        // An empty expiry or the text "Indeterminado" becomes a null LocalDate.
                        // Any other text is converted with f.converterStringEmDateSemHora.
                        LocalDate vencimento = strVencimento.isEmpty() || strVencimento.equals("Indeterminado") ? null : new LocalDate(f.converterStringEmDateSemHora(strVencimento));
                        if (codProd == null) {
                            return;
                        }
                        ConferenciaNotaItem2 item = null;
                        // The first item whose checa accepts both the code and the expiry is
                        // loaded into the panel. Without a match the click does nothing.
                        for (ConferenciaNotaItem2 i : conferenciaNota2.getItens()) {
                            if (i.checa(codProd, vencimento)) {
                                item = i;
                                break;
                            }
                        }

                        if (item != null) {
                            // Quantities are shown only when CONFERENCIA_CEGA is "N". Any other
                            // value loads the panel with quantities hidden.
                            boolean exibirQtd = conferenciaNota2.getCONFERENCIA_CEGA().equals("N");
                            produtoFragment.carregarProdutoConferenciaNota2(item, false, exibirQtd, false);
                        }
                    }
                );

                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // The scroll only happens when the position lies inside the new list. For example,
                // position 12 with 10 rows is skipped, which can happen when a filter shrinks the
                // list.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                apresentarRuas();
                srlProdutos.setRefreshing(false);
                canFocarEdit = true;
            }

            @Override
            public void onFail(String msg) {
                f.exibeAlerta(PaginaConferenciaNota2Contagem.this, "Falha ao listar itens");
                srlProdutos.setRefreshing(false);
                canFocarEdit = true;
            }
        });

    }

    /**
     * Works as a chain of re-entries, where each return fills in one missing step. The first
     * re-entry settles the expiry, the second drops validandoDiasMinimos after the minimum-days
     * check, and the third sets itemAtualizado after a server refresh. Only the last pass opens
     * the quantity step. For example, in one-by-one mode a repeat read of the last product with
     * "indeterminado" remembered runs these passes: null expiry becomes indeterminate, the check
     * is skipped, the item is refreshed and the quantity is confirmed.
     */
    public void confereProduto(double qtd, String cod, LocalDate vencimento, boolean vencimentoIndeterminado, boolean itemAtualizado, boolean validandoDiasMinimos) {

        // Set when one-by-one scanning is on, the product matches the last confirmed one and a
        // last expiry was remembered. In
        // that case the minimum-days check further down is skipped, because that expiry was
        // already accepted for the previous read.
        boolean confirmandoLeituraDuplicada = false;
        srlProdutos.setRefreshing(true);
        Produto produto = null;

        // Repeats the lookup rule from onSearchCode, because this method is also entered from the
        // product panel and from its own re-entries.
        if (cod.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(cod, false, true);
        } else {
            produto = DBProduto.getProdutoPorCodigo(f.lPad(cod, 5, "0"), false, true);
        }

        // mesmo produto da leitura anterior, com vencimento já informado
        if (produto != null) {
            if (Global.getGlobal().getEmpresa().conferenciaEntradaBipa1A1() && ultimoCodProd.equals(produto.getCOD()) && !ultimoVencimento.isEmpty()) {
                confirmandoLeituraDuplicada = true;
            }
        }

        // An empty code is rejected here, after the lookup, so the spinner started above is
        // stopped on this path too.
        if (cod.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasConferenciaEntrada() && !f.isCodigoBarra(cod)) {
            f.exibeAlertaObrigatorio(this, "Favor bipar um código de barras!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        // A product only counts as found if the local item table has at least one row for its
        // code. A product that exists but is not in this conference is reported as not found.
        boolean produtoEncontradoComQtdPendente = produto != null && DBConferenciaNotaItens2.list(0, 0, produto.getCOD(), "", "", "", "", "", "").size() != 0;

        if (!produtoEncontradoComQtdPendente) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        // The expiry step runs only when the company creates volumes or moves stock automatically
        // for this conference. Otherwise a null expiry is passed on unchanged.
        if (Global.getGlobal().getEmpresa().conferenciaEntradaCriaVolumeAutomaticamente() || Global.getGlobal().getEmpresa().conferenciaEntradaMovimentaAutomaticamente(conferenciaNota2)) {

            if (vencimento == null && !vencimentoIndeterminado) {
                if (Global.getGlobal().getEmpresa().conferenciaEntradaInformaVencimento(conferenciaNota2)) {
                    // In one-by-one mode, the remembered expiry is reused for a repeat read of the
                    // same product instead of asking again. "indeterminado" re-enters with the
                    // indeterminate flag set, and any other value is parsed with
                    // f.converterStringEmDate.
                    if (Global.getGlobal().getEmpresa().conferenciaEntradaBipa1A1() && ultimoCodProd.equals(produto.getCOD()) && !ultimoVencimento.isEmpty()) {
                        if (ultimoVencimento.equals("indeterminado")) {
                            confereProduto(qtd, cod, null, true, itemAtualizado, validandoDiasMinimos);
                        } else {
                            confereProduto(qtd, cod, new LocalDate(f.converterStringEmDate(ultimoVencimento)), false, itemAtualizado, validandoDiasMinimos);
                        }

                        return;
                    }
                    // The date dialog rejects past dates. A null answer re-enters as an
                    // indeterminate expiry, so the chain cannot loop back into this prompt.
                    new AlertaData(this, "Informe o vencimento:")
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate dataCompleta) {
                            confereProduto(qtd, cod, dataCompleta, dataCompleta == null, itemAtualizado, validandoDiasMinimos);
                        }
                    })
                    .setAceitaDataRetroativa(false)
                    .show();
                    return;
                }
                // When this conference does not ask for an expiry, the read is marked
                // indeterminate, so the next pass skips this whole block.
                confereProduto(qtd, cod, null, true, itemAtualizado, validandoDiasMinimos);
                return;
            }
        }

        if (validandoDiasMinimos) {
            if (confirmandoLeituraDuplicada) {
                confereProduto(qtd, cod, vencimento, vencimentoIndeterminado, itemAtualizado, false);
                return;
            }

            // The continuation re-enters with validandoDiasMinimos false. Acoes decides whether
            // and when it runs, so if it never calls back, the chain stops here.
            Acoes.validaProdutoDiasMinimosVencimento(
                this,
                produto.getCOD(),
                produto.getDIAS_MIN_RECEBIMENTO(),
                vencimento,
                () -> confereProduto(qtd, cod, vencimento, vencimentoIndeterminado, itemAtualizado, false)
            );
            return;
        }

        // The row is taken by product code alone, as the first row the local query returns. It can
        // therefore be a different row from the one matching the chosen expiry.
        ConferenciaNotaItem2 item = (ConferenciaNotaItem2) DBConferenciaNotaItens2.list(0, 0, produto.getCOD(), "", "", "", "", "", "").get(0);

        // The item's quantities are refreshed from the server once, recalculated and re-shown in
        // the list before the quantity step. A failed refresh ends the chain with an alert and
        // leaves the item unchanged.
        if (!itemAtualizado) {
            new JsonConferenciaNota2QtdItens(this, conferenciaNota2.getID_CONF_CAB(), item.getID_CONF_ITN(), new JsonConferenciaNota2QtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);
                    confereProduto(qtd, cod, vencimento, vencimentoIndeterminado, true, validandoDiasMinimos);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaConferenciaNota2Contagem.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                    srlProdutos.setRefreshing(false);
                }
            });
            return;
        }

        posItemContagem = conferenciaNota2.getTodosItens().indexOf(item);

        double qtdContagem = item.getQtd(cod, qtd);
        boolean exibirQtd = conferenciaNota2.getCONFERENCIA_CEGA().equals("N");

        // The chosen expiry is stored on the item before the panel and dialog use it.
        // confirmarContagemProduto later reads it back to remember the last expiry.
        item.setDATA_VENCIMENTO(vencimento);
        produtoFragment.carregarProdutoConferenciaNota2(item, false, exibirQtd, false);
        exibeAlertaContagemProduto(cod, item, qtdContagem);
        srlProdutos.setRefreshing(false);
    }

    public void exibeAlertaContagemProduto(String cod, ConferenciaNotaItem2 item, double qtdInicial) {

        // Also reached by the dialog paths, which need a loaded conference and an item. Returning
        // early here leaves the spinner as the caller set it.
        if (conferenciaNota2 == null) {
            return;
        }
        if (item == null) {
            return;
        }

        // In one-by-one mode, a product that is not weighable skips the dialog. The quantity sent
        // is the value item.getProduto().getQtdConv gives for the read code, and a zero result
        // still gets the zero prompt.
        if (Global.getGlobal().getEmpresa().conferenciaEntradaBipa1A1() && item.getProduto() != null && !item.getProduto().isPesavel()) {
            confirmarContagemProduto(item.getProduto().getQtdConv(cod), item, true);
            return;
        }

        // Items of type "A", or codes that the product reports as DUN14, are entered as "CAIXA".
        // All other codes are entered as "UNIDADE".
        String tipo = item.getTIPO().equals("A") || item.getProduto().isDUN14(cod) ? "CAIXA" : "UNIDADE";
        // The limit is the pending quantity unless Empresa.isMATHEUZAO() is true and the company
        // does not block quantities above the note. For example, with 12 pending and isMATHEUZAO
        // false, the dialog caps input at 12.
        double valorMaximo = Global.getGlobal().getEmpresa().conferenciaEntradaBloqueiaQtdAcimaDaNota() ? item.getQtd_pendente_contagem() : 99999999.0;
        if (!Empresa.isMATHEUZAO()) valorMaximo = item.getQtd_pendente_contagem();

        // The dialog starts at 0 and accepts zero. A zero answer is caught by
        // confirmarContagemProduto's own prompt instead of by the dialog.
        new AlertaQtdProduto(PaginaConferenciaNota2Contagem.this, "Quantidade:")
        .setValorInput(0)
        .setUnidade(item.getProduto().getUNIDADE())
        .setUnidConv(item.getProduto().getUNID_CONV())
        .setQtdConv(item.getProduto().getQTD_CONV())
        .setRespostaPosivita(new SGIRunnable<Double>() {
            @Override
            public void run(Double valor) {
                if (item == null) {
                    return;
                }
                confirmarContagemProduto(valor, item, true);
            }
        })
        .setValorMaximo(valorMaximo)
        .setProduto(item.getProduto())
        .setLiberaZero(true)
        .setTipo(tipo)
        .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14())
        .setExibeQtdDisponivel(conferenciaNota2.getCONFERENCIA_CEGA().equals("N"))
        .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
        .setCodigoBipado(cod)
        .show();
    }

    /**
     * The third flag is true only on the first attempt. Accepting the zero prompt, or retrying
     * after a failure, re-enters with false so the zero question is not asked again.
     */
    public void confirmarContagemProduto(double qtd, ConferenciaNotaItem2 item, boolean perguntarSeDesejaConfimarComZero) {

        if (qtd <= 0 && perguntarSeDesejaConfimarComZero) {
            f.exibeAlertaConfirmacao(this, "Quantidade zerada. Confirmar contagem assim mesmo?", () -> {
                confirmarContagemProduto(qtd, item, false);
            }, null, "Confirmar", "Cancelar");
            return;
        }

        // Counting replaces any missing quantity recorded before, setting it to 0. The timestamp
        // marks when the item was last counted.
        item.setQTD_CONTAGEM(qtd);
        item.setQTD_FALTA(0.0);
        long tempo = System.currentTimeMillis();
        item.setULTIMA_CONTAGEM(tempo);

        // The last product is remembered before sending, so one-by-one mode reuses this expiry on
        // the next read even if the send then fails. A null expiry is stored as "indeterminado",
        // the value confereProduto checks for.
        ultimoCodProd = item.getCOD_PROD();
        ultimoVencimento = item.getDATA_VENCIMENTO() != null ? f.converterDateEmString(item.getDATA_VENCIMENTO().toDate()) : "indeterminado";
        ultimoProduto = item.getCOD_PROD() + " - " + item.getProduto().getDESCRICAO();

        new ConfirmaItemConferenciaNota2(this, item, new ConfirmaItemConferenciaNota2.OnResult() {
            @Override
            public void onSuccess(TJSONObject resultado) {
                srlProdutos.setRefreshing(false);
                boolean confirmaImprMov = Global.getGlobal().getEmpresa().contagemConferenciaNota2ImprimeEtiqueta();
                // The label is offered only when the company setting is on and the response
                // carries ID_CONF_VOLUME. That id is passed to the printer together with the
                // product, quantity, expiry and conference id.
                if (confirmaImprMov && resultado != null && resultado.has("ID_CONF_VOLUME")) {
                    f.exibeAlertaConfirmacao(PaginaConferenciaNota2Contagem.this, "Cadastrado realizado com sucesso. Deseja imprimir a etiqueta?", () -> {
                        Impressora.imprimirEtiquetaProduto(PaginaConferenciaNota2Contagem.this, item.getCOD_PROD(), qtd, item.getDATA_VENCIMENTO(), resultado.getInt("ID_CONF_VOLUME").intValue(), conferenciaNota2.getID_CONF_CAB(), "");
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        pesquisaProdutoFragment.requestFocus();
                        pesquisaProdutoFragment.getEdit().requestFocus();
                        App.beepSucesso1();
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }, () -> {
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        pesquisaProdutoFragment.requestFocus();
                        pesquisaProdutoFragment.getEdit().requestFocus();
                        App.beepSucesso1();
                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    });
                    return;
                }

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();

                App.beepSucesso1();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String msg, ArrayList<ErroValidacao> erros) {
                srlProdutos.setRefreshing(false);
                // With validation errors, the user sees the error list and can retry the same
                // quantity. Without them, a plain retry prompt is shown. In both cases the item
                // keeps the quantity already written to it.
                if (erros != null && erros.size() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferenciaNota2Contagem.this);
                    alert.setTitle("Falha ao confirmar contagem do item.");
                    alert.setNegativeButton("Cancelar", (d, i) -> {
                        d.cancel();
                    });
                    alert.setPositiveButton("Repetir", (d, i) -> {
                        d.cancel();
                        confirmarContagemProduto(qtd, item, false);
                    });
                    alert.setAdapter(new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Contagem.this, erros), (d, i) -> {});
                    f.createDialog(alert).show();
                    return;
                }
                f.exibeAlertaConfirmacao(PaginaConferenciaNota2Contagem.this, "Falha ao confirmar contagem do item.", () -> {
                    confirmarContagemProduto(qtd, item, false);
                }, null, "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * The missing-quantity flow mirrors confereProduto. Here the item is found by code and expiry
     * through buscaItem, there is no expiry or minimum-days step, and the item is refreshed from
     * the server once before the dialog.
     */
    public void faltaProduto(double qtd, String cod, LocalDate vencimento, boolean vencimentoIndeterminado, boolean itemAtualizado) {

        srlProdutos.setRefreshing(true);

        if (cod.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(cod, vencimento);
        if (item == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + cod + "')!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        // Items with nothing pending are rejected before any server call. The same pending
        // quantity later caps the dialog.
        if (item.getQtd_pendente_contagem() == 0 ) {
            f.exibeAlertaObrigatorio(this, "Não há mais unidades pendetes do produto selecionado!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        if (!itemAtualizado) {
            new JsonConferenciaNota2QtdItens(this, conferenciaNota2.getID_CONF_CAB(), item.getID_CONF_ITN(), new JsonConferenciaNota2QtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);
                    faltaProduto(qtd, cod, vencimento, vencimentoIndeterminado, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaConferenciaNota2Contagem.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                    srlProdutos.setRefreshing(false);
                }
            });
            return;
        }

        posItemContagem = conferenciaNota2.getTodosItens().indexOf(item);

        double qtdFalta = item.getQtd(cod, qtd);
        // The panel hides quantities only when the conference is blind, meaning CONFERENCIA_CEGA
        // is not "N", and the situation filter is on "CP". For example, a blind conference
        // filtered by "C" still shows them.
        boolean exibirQtd = !conferenciaNota2.getCONFERENCIA_CEGA().equals("N") && f.getValorAutoComplete(actSituacao, situacoes).equals("CP") ? false : true;

        produtoFragment.carregarProdutoConferenciaNota2(item, false, exibirQtd, false);
        exibeAlertaFaltaProduto(cod, vencimento, vencimentoIndeterminado, qtdFalta);

        srlProdutos.setRefreshing(false);
    }

    public void exibeAlertaFaltaProduto(String cod, LocalDate vencimento, boolean vencimentoIndeterminado, double qtdInicial) {

        if (conferenciaNota2 == null) {
            return;
        }

        // The item is looked up by code and expiry again instead of being passed in, and once more
        // when the dialog is answered. This makes the answer apply to the row as it is at that
        // moment.
        ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(cod, vencimento);
        if (item == null) {
            return;
        }

        String tipo = item.getTIPO().equals("A") || item.getProduto().isDUN14(cod) ? "CAIXA" : "UNIDADE";

        new AlertaQtdProduto(PaginaConferenciaNota2Contagem.this, "Quantidade:")
        .setValorInput(0)
        .setUnidade(item.getProduto().getUNIDADE())
        .setUnidConv(item.getProduto().getUNID_CONV())
        .setQtdConv(item.getProduto().getQTD_CONV())
        .setRespostaPosivita(new SGIRunnable<Double>() {
            @Override
            public void run(Double valor) {
                ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(cod, vencimento);
                if (item == null) {
                    return;
                }
                confirmarFaltaProduto(valor, item, true);
            }
        })
        .setRespostaNegativa(new SGIRunnable<Double>() {
            @Override
            public void run(Double valor) {
                // Dismissing the dialog only stops the spinner. Nothing is sent and the panel
                // keeps the product.
                srlProdutos.setRefreshing(false);
            }
        })
        .setValorMaximo(item.getQtd_pendente_contagem())
        .setProduto(item.getProduto())
        .setLiberaZero(true)
        .setTipo(tipo)
        .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14())
        .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
        .setCodigoBipado(cod)
        .show();
    }

    /**
     * Recording a missing quantity sets the counted quantity to 0. It does not change the
     * remembered last product used in one-by-one mode.
     */
    public void confirmarFaltaProduto(double qtd, ConferenciaNotaItem2 item, boolean perguntarSeDesejaConfimarComZero) {

        if (qtd <= 0 && perguntarSeDesejaConfimarComZero) {
            f.exibeAlertaConfirmacao(this, "Quantidade zerada. Confirmar contagem assim mesmo?", () -> {
                confirmarFaltaProduto(qtd, item, false);
            }, null, "Confirmar", "Cancelar");
            return;
        }

        item.setQTD_FALTA(qtd);
        item.setQTD_CONTAGEM(0.0);
        long tempo = System.currentTimeMillis();
        item.setULTIMA_CONTAGEM(tempo);

        new ConfirmaItemConferenciaNota2(this, item, new ConfirmaItemConferenciaNota2.OnResult() {
            @Override
            public void onSuccess(TJSONObject result) {
                srlProdutos.setRefreshing(false);
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();
                App.beepSucesso1();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String msg, ArrayList<ErroValidacao> erros) {
                srlProdutos.setRefreshing(false);
                if (erros != null && erros.size() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferenciaNota2Contagem.this);
                    alert.setTitle("Falha ao confirmar contagem do item.");
                    alert.setNegativeButton("Cancelar", (d, i) -> {
                        d.cancel();
                    });
                    alert.setPositiveButton("Repetir", (d, i) -> {
                        d.cancel();
                        confirmarFaltaProduto(qtd, item, false);
                    });
                    alert.setAdapter(new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Contagem.this, erros), (d, i) -> {});
                    f.createDialog(alert).show();
                    return;
                }
                f.exibeAlertaConfirmacao(PaginaConferenciaNota2Contagem.this, "Falha ao confirmar contagem do item.", () -> {
                    confirmarFaltaProduto(qtd, item, false);
                }, null, "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * Refreshes the item from the server first, then re-enters with itemAtualizado true to send
     * the cancel. Retries after a failed cancel pass true again, so they skip the refresh.
     */
    public void cancelarContagemProduto(ConferenciaNotaItem2 item, boolean itemAtualizado) {

        srlProdutos.setRefreshing(true);

        if (!itemAtualizado) {
            new JsonConferenciaNota2QtdItens(this, conferenciaNota2.getID_CONF_CAB(), item.getID_CONF_ITN(), new JsonConferenciaNota2QtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    srlProdutos.setRefreshing(false);
                    item.recalcular();
                    recalculaItemListView(item);
                    cancelarContagemProduto(item, true);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaConferenciaNota2Contagem.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                    srlProdutos.setRefreshing(false);
                }
            });
            return;
        }

        new CancelaItemConferenciaNota2(this, item, new CancelaItemConferenciaNota2.OnResult() {
            @Override
            public void onSuccess() {
                srlProdutos.setRefreshing(false);
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                pesquisaProdutoFragment.requestFocus();
                pesquisaProdutoFragment.getEdit().requestFocus();
                App.beepSucesso1();
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

            @Override
            public void onFail(String msg, ArrayList<ErroValidacao> erros) {
                srlProdutos.setRefreshing(false);
                if (erros != null && erros.size() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferenciaNota2Contagem.this);
                    alert.setTitle("Falha ao cancelar contagem do item.");
                    alert.setNegativeButton("Cancelar", (d, i) -> {
                        d.cancel();
                    });
                    alert.setPositiveButton("Repetir", (d, i) -> {
                        d.cancel();
                        cancelarContagemProduto(item, itemAtualizado);
                    });
                    alert.setAdapter(new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Contagem.this, erros), (d, i) -> {});
                    f.createDialog(alert).show();
                    return;
                }
                f.exibeAlertaConfirmacao(PaginaConferenciaNota2Contagem.this, "Falha ao cancelar contagem do item.", () -> {
                    cancelarContagemProduto(item, itemAtualizado);
                }, null, "Tentar novamente", "Cancelar");

            }
        });
    }

    /**
     * On success the local copy is deleted and the active id is set to 0 and saved. Because of
     * this, a later carregarConferencia finds no conference. The screen closes only after the
     * success alert is acknowledged.
     */
    public void confimarContagem() {

        if (conferenciaNota2 == null) {
            return;
        }

        new ConfirmaConferenciaNota2(this, conferenciaNota2.getID_CONF_CAB(), new ConfirmaConferenciaNota2.OnResult() {
            @Override
            public void onSuccess() {
                DBConferenciaNota2.deletarConferenciaNota2(conferenciaNota2.getID_CONF_CAB());
                conferenciaNota2 = null;
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                Global.getGlobal().getEmpresa().setCONFERENCIA_CONTAGEM_ATIVA(0);
                Global.getGlobal().getEmpresa().salvar();
                App.beepSucesso1();
                f.exibeAlertaObrigatorio(PaginaConferenciaNota2Contagem.this, "Contagem confirmada com sucesso!", () -> {
                    finish();
                });
            }

            @Override
            public void onFail(String msg, ArrayList<ErroValidacao> erros) {
                AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferenciaNota2Contagem.this);
                alert.setTitle("Contagem não passou na validação.");
                alert.setNegativeButton("Fechar", (d, i) -> {
                    d.cancel();
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                });
                alert.setPositiveButton("Repetir", (d, i) -> {
                    d.cancel();
                    confimarContagem();
                });
                alert.setAdapter(new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Contagem.this, erros), (d, i) -> {});
               f.createDialog(alert).show();
            }
        });
    }

    /**
     * Works only locally: it clears the active id, deletes the stored conference and closes the
     * screen. Nothing is sent to the server. Callers check for a loaded conference before getting
     * here.
     */
    public void cancelarContagem() {

        Global.getGlobal().getEmpresa().setCONFERENCIA_CONTAGEM_ATIVA(0);
        Global.getGlobal().getEmpresa().salvar();
        DBConferenciaNota2.deletarConferenciaNota2(conferenciaNota2.getID_CONF_CAB());
        conferenciaNota2 = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The search field uses the form "quantity*code". A keypad quantity replaces
            // everything before the first "*", or is put in front of the field if it has none. For
            // example, "3*789" with keypad value 5 becomes "5*789".
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String valor = data.getExtras().getString("resultado");
                if (valor != null && valor.length() > 0) {
                    String resultadoBarras = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (resultadoBarras.contains("*")) {
                        String newResultadoBarras = resultadoBarras.split("\\*", 2)[1];
                        pesquisaProdutoFragment.getEdit().setText(valor + "*" + newResultadoBarras);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(valor + "*" + resultadoBarras);
                    }
                }
            }
            // A new barcode keeps any quantity typed before the "*": "5*old" becomes "5*new". A
            // field without "*" is replaced by the code. The search then runs at once.
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String valor = data.getExtras().getString("resultado");
                if (valor != null && valor.length() > 0) {
                    String resultadoQtd = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (resultadoQtd.contains("*")) {
                        String newResultadoQtd = resultadoQtd.split("\\*", 2)[0];
                        pesquisaProdutoFragment.getEdit().setText(newResultadoQtd + "*" + valor);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(valor + "");
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }
            if (requestCode == REQUEST_CODE_PRODUTO_NOVO) {
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }

        }
        // Called for every result, including cancelled ones and codes this screen does not use, so
        // the scanner singleton can handle its own requests.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String texto) {
        // Scanner reads are dropped while an alert is open, so a read cannot start a second flow
        // under a dialog.
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }
        // The read is appended to whatever is already in the field, so a quantity typed as "n*"
        // before the read is kept in front of the code.
        pesquisaProdutoFragment.getEdit().getText().append(texto);
        pesquisaProdutoFragment.pesquisar();
    }

    public void carregarItensConferencia() {

        String rua = f.getValorAutoComplete(actSecao, secoes);
        // The street key "TODAS" is turned into "" before the query. Situation and supplier keys
        // are passed as they are.
        if (rua.equals("TODAS")) {
            rua = "";
        }
        String situacao = f.getValorAutoComplete(actSituacao, situacoes);
        String fornecedor = f.getValorAutoComplete(actFornecedores, fornecedores);

        conferenciaNota2.carregarItens("", situacao, fornecedor, rua, tipoEstoque);
    }

    public void configuraFiltros() {

        // The configuration shows either the section filter or the supplier filter, never both.
        // The hidden one keeps its selection, which is still applied by carregarItensConferencia.
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.clear();
        // The order of these three entries matters: indexSituacao 0, 1 and 2 are mapped to button
        // layouts in configuraBotoesProdutos.
        situacoes.add(new AutoCompleteItem("CP", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("C", "CONTADOS"));
        situacoes.add(new AutoCompleteItem("F", "FALTANDO"));

        AutoCompleteListaAdapter adapter = new AutoCompleteListaAdapter(this, situacoes, true);
        adapter.setShowKey(false);
        actSituacao.setAdapter(adapter);

        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((v, m) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actSituacao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        actSituacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the situation also changes the product panel's buttons before the list
                // reloads.
                boolean troquei = indexSituacao != i;
                indexSituacao = i;
                if (conferenciaNota2 != null) {
                    configuraBotoesProdutos();
                    apresentarItens(troquei ? null : f.getLastVisiblePosition(lvItens));
                }
            }
        });

        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);
        // Runs on every configuraFiltros call, but only takes effect once a conference is loaded.
        configuraBotoesProdutos();
    }

    /**
     * A new timer is created on every resume after stopping the one before. The current one is
     * stopped in onDestroy.
     */
    private void startTimer() {
        stopTimer();
        // While no alert is active and canFocarEdit is true, each tick moves focus back to the
        // search fragment, so the next scan lands in its field.
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!Global.getGlobal().hasAlertaAtivo() && canFocarEdit) {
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
        // Back does not return to the previous screen. It opens the menu as a fresh task, clearing
        // the back stack.
        Intent myIntent = new Intent(PaginaConferenciaNota2Contagem.this, PaginaMenu.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
        finish();
    }

    /**
     * Matches by ID_CONF_ITN, because the row shown in the list can be a different object from the
     * item just refreshed. The first match is recalculated and the adapter is redrawn.
     */
    private void recalculaItemListView(ConferenciaNotaItem2 item) {

        for (ConferenciaNotaItem2 i : conferenciaNota2.getItens()) {
            if (i.getID_CONF_ITN() == item.getID_CONF_ITN()) {
                i.recalcular();
                adapterItens.notifyDataSetChanged();
                break;
            }
        }

    }

    private void configuraBotoesProdutos() {

        if (conferenciaNota2 == null) {
            return;
        }

        // Each situation position gets its own set of visibility flags for the product panel. For
        // pending items, the first flag comes from EXIBE_BTN_CONFIRMAR being "s".
        if (indexSituacao == 0) {
            boolean exibirConfirmar = Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("s");
            produtoFragment.configurarVisibilidadeBotoes(exibirConfirmar, false, true, false, false, false);
            return;
        }

        if (indexSituacao == 1) {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
            return;
        }

        if (indexSituacao == 2) {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
            return;
        }

    }

    public void buscarConferenciaNota() {
        // Downloads the active conference again. The header and all items are written in one
        // transaction, and endTransaction runs in finally so a failed write does not leave the
        // transaction open. The screen then reloads from the local database.
        new JsonConferenciaNota2Contagem(this, Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA(), true, new JsonConferenciaNota2Contagem.OnResult() {
            @Override
            public void onSuccess(ConferenciaNota2 conferenciaCarregada) {
                BancoDeDados.beginTransaction();
                try {
                    DBConferenciaNota2.gravarConferenciaNota2(conferenciaCarregada);
                    for (ConferenciaNotaItem2 item: conferenciaCarregada.getItens()) {
                        DBConferenciaNotaItens2.gravar(item);
                    }
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                carregarConferencia();
            }

            @Override
            public void onFail(String errorCode, ConferenciaNota2 conferenciaCarregada, ArrayList<ErroValidacao> errosValidacao) {
                // When validation errors come back, they are listed with a retry option. Otherwise
                // the error code picks the message: "NAO_ECONTRADO", "STATUS" or anything else.
                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferenciaNota2Contagem.this);
                    alert.setTitle("Falha ao buscar Conferencia.");
                    alert.setNegativeButton("Cancelar", (d, i) -> {
                        d.cancel();
                    });
                    alert.setPositiveButton("Repetir", (d, i) -> {
                        d.cancel();
                        buscarConferenciaNota();
                    });
                    alert.setAdapter(new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Contagem.this, errosValidacao), (d, i) -> {});
                    f.createDialog(alert).show();
                    return;
                }

                String texto;
                if (errorCode.equals("NAO_ECONTRADO")) {
                    texto = "Conferëncia não encontrada. Verifique os dados e tente novamente!";
                } else if (errorCode.equals("STATUS")) {
                    texto = "Conferência não liberada. Verifique os dados e tente novamente!";
                } else {
                    texto = "Falha ao buscar Conferência. Verifique suas configurações e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaConferenciaNota2Contagem.this, texto, () -> {
                    buscarConferenciaNota();
                }, null, "Tentar novamente", "Cancelar");
                App.beepErro();
            }
        });
    }
}

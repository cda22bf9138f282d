/*
 * Runs the screen for selection headers of type SelecaoProdCab.TP_LOTE_SAIDA. The user picks,
 * creates, confirms or cancels a header, and scanned products are sent as items against the open
 * one. The open header lives in loteSaidaCab and its id is kept in the company settings as
 * LOTE_SAIDA_ATIVO, so carregarLoteSaida can restore it from the local table on every resume.
 * Product input from the Bluetooth scanner, the search fragment, the keypad, the camera or the
 * product fragment all ends in confereProduto. That method calls itself again each time it has
 * filled in one missing value, then sends the item. bloqueiaPesquisa and liberaPesquisa lock and
 * unlock input around popups and loads.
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
import br.com.dravotec.wms2.comunicacao.JsonEstoqueArmazenado;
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
import br.com.dravotec.wms2.validacoes.Validacoes;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so that the BluetoothScanner singleton can deliver each read to onRead
 * once setActivity has pointed it at this instance. The screen has two modes chosen by whether
 * loteSaidaCab is null: a header list and the item panel of one header.
 */
public class PaginaLoteSaidaEstoque extends AppCompatActivity implements IOnReadBarcode {
    /**
     * Created anew in every startTimer call, which stops the previous one first so only one timer
     * ticks at a time. It is stopped in onDestroy.
     */
    private SGITimer countDownTimer;

    /**
     * Request codes matched in onActivityResult. QTD and COD_BARRA come back from
     * PaginaTecladoNumerico, COD_BARRA_CAMERA from SimpleScannerActivity, and SECAO from
     * PaginaListaEstoqueAereoSecoes. The values must stay distinct because each result is
     * dispatched on the code alone.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 50;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 51;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52;
    private final int REQUEST_CODE_PRODUTO_SECAO = 53;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 60;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 61;

    /**
     * Null while the header list is shown. apresentarItens, recalculaItemListView and the
     * item-sending branches of confereProduto read it without a null check, so they must only run
     * while a header is open.
     */
    private SelecaoProdCab loteSaidaCab;
    /**
     * Filter lists for the three drop-downs. Each is rebuilt with a placeholder at index 0 whose
     * key is empty, meaning no filter, followed by the real entries.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();

    /**
     * Positions of the chosen entries in the filter lists. They outlive list rebuilds, so
     * apresentarSecoesFornecedores and configuraFiltros restore the shown selection from them.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int indexFornecedor = 0;
    /**
     * Header tapped in the list but not yet opened. apresentarSelecaoProdCabs resets it to 0, and
     * btnLancar refuses any value below 1, so the user must tap a row again after each reload.
     */
    private int idSelecaoCab;
    private int posItemSeparacao;
    /**
     * Key of the item currently loaded in produtoFragment. Each new item adapter receives it, so
     * the highlight survives list refreshes.
     */
    private String identificadorItemSelecionado;
    private boolean primeiroCarregamentoComboFornecedor = true;
    /**
     * "S" makes confereProduto open the stock section picker when no section is given. "N" takes
     * the product's own section instead. The options menu flips it without reloading anything.
     */
    private String ignorarAereo = "S";
    /**
     * When "S", the header query adds SITUACAO "1", so only headers in that situation are listed.
     * The options menu flips it and reloads at once.
     */
    private String ignorarFinalizados = "S";

    private RecyclerView lvLoteSaidaCab;
    private RecyclerView lvItens;
    private TableLayout tlLoteSaidaCab;
    private RelativeLayout rlItens;
    private ScrollView scrollViewItens;

    private ExpandableLayout elLoteSaidaCab;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;

    public ProdutoFragment produtoFragment;
    public PesquisaFragment pesquisaLoteSaidaCabFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ScannerFragment scannerFragment;

    private SwipeRefreshLayout srlLoteSaidaCab;
    private SwipeRefreshLayout srlProduto;

    private TextView tvDesc;
    private Button btnConfirmar;
    private Button btnAtualizarProdutos;
    private Button btnCriar;
    private Button btnLancar;
    private Button btnAtualizar;
    private ImageButton btnOpcoes;
    private Button btnFiltros;

    private TextInputLayout tilSecao;
    private TextInputLayout tilFornecedores;
    private TextInputLayout tilSituacao;
    private AutoCompleteTextView actFornecedores;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actSecao;

    AutoCompleteListaAdapter adapterFornecedores;
    AutoCompleteListaAdapter adapterSituacao;
    AutoCompleteListaAdapter adapterSecao;

    /**
     * Stays null until the first apresentarItens callback. recalculaItemListView calls
     * notifyDataSetChanged on it, so it needs a completed item load first.
     */
    private ItemListAdapterContagemProdItens adapterItens;

    private TableLayout tlButtonsProduto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. instanciarObjetos fills the view and fragment fields that
        // configuraFiltros, eventoBotoes and eventoFragments use. configuraFiltros also calls
        // configuraBotoesProdutos, which needs produtoFragment.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_lote_saida);
        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // setActivity is called before inicializar, and onResume calls it again, so scanner reads
        // come back to this screen after another one has taken the singleton.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        carregarLegenda();
    }

    @Override
    public void onResume() {
        // Login is checked before anything else. onActivityResult runs before onResume, so
        // carregarLoteSaida refreshes the screen after any keypad, camera or section-picker result
        // has been handled.
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarLoteSaida();
    }

    /**
     * Looks up every view and fragment by id. It must run before any other setup method because
     * they all dereference these fields.
     */
    public void instanciarObjetos() {
        srlLoteSaidaCab             = findViewById(R.id.srl_lote_saida_lista_cab);
        srlProduto                  = findViewById(R.id.srl_lote_saida_lista_produtos);
        elLoteSaidaCab              = findViewById(R.id.el_lote_saida_cab);
        elProduto                   = findViewById(R.id.el_lote_saida_produtos);
        elFiltros                   = findViewById(R.id.rl_lote_saida_produto_filtros);
        btnLancar                   = findViewById(R.id.btn_lote_saida_cab_lancar);
        btnAtualizar                = findViewById(R.id.btn_lote_saida_cab_atualizar);
        btnCriar                    = findViewById(R.id.btn_lote_saida_cab_criar);
        scrollViewItens             = findViewById(R.id.scv_lote_saida_lista_produtos);
        lvLoteSaidaCab 		        = findViewById(R.id.lv_lote_saida_cab);
        // Both lists use a vertical linear layout, a spacing decorator constructed with 10 and a
        // light gray divider.
        lvLoteSaidaCab.setLayoutManager(new LinearLayoutManager(this));
        lvLoteSaidaCab.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvLoteSaidaCab.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));
        tlLoteSaidaCab              = findViewById(R.id.tl_lote_saida_consulta_cab);
        rlItens                     = findViewById(R.id.rl_lote_saida_produtos);
        tlButtonsProduto            = findViewById(R.id.tl_lote_saida_produto_buttons);

        // The two PesquisaFragment instances serve different modes: this one takes header codes,
        // the product one takes product codes. onRead and the timer choose between them by whether
        // loteSaidaCab is null.
        pesquisaLoteSaidaCabFragment   = ((PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_lote_saida_pesquisa_cab));
        pesquisaLoteSaidaCabFragment.setType(1);

        pesquisaProdutoFragment     = ((PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_lote_saida_pesquisa_produto));
        pesquisaProdutoFragment.setaUmParaQtdZero(false);

        produtoFragment             = ((ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_lote_saida_produto));

        btnOpcoes                   = findViewById(R.id.btn_lote_saida_opcoes);
        btnFiltros                  = findViewById(R.id.btn_lote_saida_filtro);
        tvDesc                      = findViewById(R.id.tv_lote_saida_desc);
        btnConfirmar                = findViewById(R.id.btn_lote_saida_produto_confirmar);
        btnAtualizarProdutos        = findViewById(R.id.btn_lote_saida_produto_atualizar);
        tilSecao                    = findViewById(R.id.til_lote_saida_filtro_secao);
        tilSituacao                 = findViewById(R.id.til_lote_saida_filtro_situacao);
        tilFornecedores             = findViewById(R.id.til_lote_saida_filtro_fornecedor);
        actSecao                    = findViewById(R.id.act_lote_saida_filtro_secao);
        actSituacao                 = findViewById(R.id.act_lote_saida_filtro_situacao);
        actFornecedores             = findViewById(R.id.act_lote_saida_filtro_fornecedor);

        lvItens                     = findViewById(R.id.lv_lote_saida_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // The product action buttons are hidden when the global setting asks for it, and shown
        // otherwise.
        if(Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(TableLayout.GONE);
        }else {
            tlButtonsProduto.setVisibility(TableLayout.VISIBLE);
        }

    }

    /**
     * Wires every button. btnOpcoes creates its popup once per listener instance and rebinds the
     * popup's contents on every click, so the entries reflect the current flags and header.
     */
    public void eventoBotoes(){
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View view) {
                // Input is locked while the popup is open. The dismiss listener unlocks it, so
                // both closing by an outside touch and closing by an entry release the lock.
                bloqueiaPesquisa();

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView       = inflater.inflate(R.layout.layout_pop_lote_saida_opcoes, null);
                    popupWindow     = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> {
                    liberaPesquisa();
                });

                // A second click on btnOpcoes while the popup is showing closes it. Either way,
                // the entries below are rebound.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The popup's views are looked up and their listeners rebound on each click. That
                // lets each lambda capture the current values of ignorarAereo and
                // ignorarFinalizados.
                final TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_lote_saida_atualizar);
                final TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_lote_saida_confirmar);
                final TextView tvCancelar = popupView.findViewById(R.id.tv_popup_lote_saida_cancelar);
                final TextView tvIgnorarAereo = popupView.findViewById(R.id.tv_popup_lote_saida_ignorar_aereo);
                final TextView tvIgnorarFinalizados = popupView.findViewById(R.id.tv_popup_lote_saida_ignorar_finalizados);
                final TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_lote_saida_reconectar_leitor);

                // With no open header, only the finished-header toggle and the scanner reconnect
                // are offered. With a header open, refresh, confirm, cancel and the section toggle
                // are shown, and the finished-header toggle is hidden.
                if (loteSaidaCab == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                    tvIgnorarAereo.setVisibility(View.GONE);
                    tvIgnorarFinalizados.setVisibility(View.VISIBLE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                    tvIgnorarAereo.setVisibility(View.VISIBLE);
                    tvIgnorarFinalizados.setVisibility(View.GONE);
                }

                tvAtualizar.setOnClickListener(view1 -> {
                    // Refetches the open header by its id with atualizacao true. The flag is only
                    // carried into the retry prompts of buscarLoteSaidaCab.
                    buscarLoteSaidaCab(loteSaidaCab.getID_SELECAO_PROD_CAB(), true);
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener(view1 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(view1 -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                // The label names the action the tap will perform, not the current state. The new
                // value only matters on the next confereProduto call.
                if (ignorarAereo != null && ignorarAereo.equals("S")) {
                    tvIgnorarAereo.setText("Ignorar Aéreo");
                    tvIgnorarAereo.setOnClickListener(view1 -> {
                        ignorarAereo = "N";
                        popupWindow.dismiss();
                    });
                } else {
                    tvIgnorarAereo.setText("Considerar Aéreo");
                    tvIgnorarAereo.setOnClickListener(view1 -> {
                        ignorarAereo = "S";
                        popupWindow.dismiss();
                    });
                }

                // Unlike the section toggle, this one changes the header query, so
                // apresentarSelecaoProdCabs runs immediately.
                if (ignorarFinalizados.equals("S")) {
                    tvIgnorarFinalizados.setText("Exibir Finalizados");
                    tvIgnorarFinalizados.setOnClickListener(view1 -> {
                        ignorarFinalizados = "N";
                        apresentarSelecaoProdCabs();
                        popupWindow.dismiss();
                    });
                } else {
                    tvIgnorarFinalizados.setText("Ignorar Finalizados");
                    tvIgnorarFinalizados.setOnClickListener(view1 -> {
                        ignorarFinalizados = "S";
                        apresentarSelecaoProdCabs();
                        popupWindow.dismiss();
                    });
                }

                // Reconnecting clears the saved scanner, persists that change, disconnects, and
                // resets iniciouConnectActivity before conectarLeitor starts a new connection.
                tvReconectarLeitor.setOnClickListener(v -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        // Expands or collapses the filter panel with animation.
        btnFiltros.setOnClickListener(view -> elFiltros.toggle(true));

        btnConfirmar.setOnClickListener(view -> confirmarClick());

        btnAtualizar.setOnClickListener(view -> apresentarSelecaoProdCabs());

        // Reloads the items while keeping the scroll near the last visible row.
        btnAtualizarProdutos.setOnClickListener(view -> apresentarItens(Validacoes.getLastVisiblePosition(lvItens)));

        btnLancar.setOnClickListener(view -> {
            // Opening requires a header tapped in the list, since idSelecaoCab is reset to 0 on
            // each list reload.
            if (idSelecaoCab < 1) {
                Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Selecione um item.");
                return;
            }

            buscarLoteSaidaCab(idSelecaoCab, false);
        });

        // An empty description and id 0 start criarClick at its first step, the description
        // prompt.
        btnCriar.setOnClickListener(view -> criarClick("", 0));
    }

    public void eventoFragments(){
        srlLoteSaidaCab.setOnRefreshListener(this::apresentarSelecaoProdCabs);

        // Pull-to-refresh on the items keeps the scroll position, as btnAtualizarProdutos does.
        srlProduto.setOnRefreshListener(() -> apresentarItens(Validacoes.getLastVisiblePosition(lvItens)));

        // A scanned lot label (CAR + id) opens that lot.
        pesquisaLoteSaidaCabFragment.setOnSearchCargaListener(codigo -> buscarLoteSaidaCab(Validacoes.parseIntDef(codigo, 0), false));

        // A typed or scanned product arrives with its quantity. All other arguments are start
        // values: empty section, null expiry, not indeterminate, not refreshed, no limit, no
        // reason. That makes confereProduto run every step.
        pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, cod) -> confereProduto(quantidade, cod, "", null, false, false, null, 0));

        // Finds the section whose key equals the searched code. If several match, the last one
        // wins. An empty code matches the index 0 placeholder, which means all sections.
        // indexSecao is updated even when the rejection branch below is taken.
        pesquisaProdutoFragment.setOnSearchSecaoListener(codigo -> {
            AutoCompleteItem key = null;
            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codigo)) {
                    key = secoes.get(i);
                    indexSecao = i;
                }
            }

            if (key == null || loteSaidaCab == null) {
                Validacoes.exibeAlertaObrigatorio(PaginaLoteSaidaEstoque.this, "Nenhum produto da Seção encontrado!");
                App.beepErro();
            } else {
                // The filtered list changes, so apresentarItens gets null and does not scroll.
                Validacoes.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            }
        });

        // Opens the numeric keypad. Its result becomes the "qty*" prefix of the product field in
        // onActivityResult.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle params = new Bundle();
            params.putString("LABEL", "Quantidade");
            params.putString("TIPO", "2");
            Intent intent = new Intent(PaginaLoteSaidaEstoque.this, PaginaTecladoNumerico.class);
            intent.putExtras(params);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        // The product barcode can come from the keypad or from the camera scanner. Both results
        // run a search in onActivityResult.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Cód. Barras Produto");
                params.putString("TIPO", "2");

                Intent intent = new Intent(PaginaLoteSaidaEstoque.this, PaginaTecladoNumerico.class);
                intent.putExtras(params);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaLoteSaidaEstoque.this,
                        SimpleScannerActivity.class);
                startActivityForResult(
                        intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Quantity 0 makes confereProduto ask for one. A null expiry is passed as indeterminate,
        // so the expiry step is skipped. An empty codSec still opens the section picker.
        produtoFragment.setOnConfirmSelecaoProdItem((codProd, codSec, vencimento, idMotivoItem) -> confereProduto(0, codProd, codSec, vencimento, vencimento == null, false, null, idMotivoItem));

        // itemAtualizado is false here. cancelarProdutoClick only passes it on to its retries.
        produtoFragment.setOnCancelSelecaoProdItem((codProd, codSec, vencimento, idMotivoItem) -> cancelarProdutoClick(codProd, codSec, vencimento, false, idMotivoItem));

        // The product fragment reports which item it loaded. The key is stored for later adapters
        // and pushed into the current one so the highlighted row changes now.
        produtoFragment.setOnLoadProduto((produto, atualizar, identificadorItemSelecionado) -> {
            this.identificadorItemSelecionado = identificadorItemSelecionado;
            if (adapterItens != null) {
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                adapterItens.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing without an open header. Otherwise the server call waits for the user to confirm
     * the dialog.
     */
    public void confirmarClick() {
        if (loteSaidaCab != null) {
            Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, "Confirmar lote de saída?", this::confimarLoteSaidaCab, null);
        }
    }

    public void cancelarClick() {
        if (loteSaidaCab != null) {
            Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, "Tem certeza que deseja cancelar o lote de saída?",
                    this::cancelarLoteSaidaCab, null, "Sim, tenho certeza", "Não");
        }
    }

    /**
     * Fetches one header by id and makes it the active one. The product fragment is cleared first
     * so no earlier item stays visible. On success the header is written locally and its id saved
     * as LOTE_SAIDA_ATIVO, and carregarLoteSaida then shows it. On any failure the user can retry
     * with the same arguments.
     */
    public void buscarLoteSaidaCab(int idSelecaoCab, boolean atualizacao){
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        TJSONObject params = new TJSONObject();
        params.addPairs("ID_SELECAO_PROD_CAB", idSelecaoCab);

        new JsonListaSelecaoProdCabs(this, params, new JsonListaSelecaoProdCabs.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdCab> selecaoProdCabs) {
                if (selecaoProdCabs == null || selecaoProdCabs.size() == 0) {
                    String message = "Lote de saída não encontrada. Verifique os dados e tente novamente!";
                    Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, message,
                            () -> buscarLoteSaidaCab(idSelecaoCab, atualizacao), null, "Tentar novamente", "Cancelar");
                    App.beepErro();
                } else {
                    // If gravar or salvar throws, setTransactionSuccessful is skipped, while the
                    // finally block still runs endTransaction.
                    BancoDeDados.beginTransaction();
                    try {
                        DBSelecaoProdCab.gravar(selecaoProdCabs.get(0));
                        Global.getGlobal().getEmpresa().setLOTE_SAIDA_ATIVO(selecaoProdCabs.get(0).getID_SELECAO_PROD_CAB());
                        Global.getGlobal().getEmpresa().salvar();
                        BancoDeDados.setTransactionSuccessful();
                    } finally {
                        BancoDeDados.endTransaction();
                    }

                    // carregarLoteSaida reads from the local table only when loteSaidaCab is null.
                    // So an open from the list loads the new header, while a refresh of an already
                    // open header keeps the in-memory object and only reloads its items.
                    carregarLoteSaida();
                }
            }

            @Override
            public void onFail(String errorType, ArrayList<SelecaoProdCab> response) {
                String message;
                // Only the exact error type "NAO_ECONTRADO" gets the not-found text. Every other
                // type gets the generic failure text.
                if (errorType.equals("NAO_ECONTRADO")) {
                    message = "Lote de saída não encontrado. Verifique os dados e tente novamente!";
                } else {
                    message = "Falha ao buscar lote de saída. Verifique suas configurações e tente novamente!";
                }

                Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, message,
                        () -> buscarLoteSaidaCab(idSelecaoCab, atualizacao), null, "Tentar novamente", "Cancelar");
                App.beepErro();
            }
        });
    }

    /**
     * Shows the header panel when no header is open, otherwise the item panel. The hidden panel
     * collapses first, and the other expands after a 400 ms postDelayed, so the two animations
     * start one after the other.
     */
    public void atualizarLayout(){
        if (loteSaidaCab == null) {
            elProduto.collapse();

            Handler handler = new Handler();
            handler.postDelayed(() -> elLoteSaidaCab.expand(true), 400);
        } else {
            elLoteSaidaCab.collapse();

            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    public void carregarLoteSaida(){
        // Restores the active header from the local table only if none is loaded and a positive id
        // was saved.
        if (loteSaidaCab == null && Global.getGlobal().getEmpresa().getLOTE_SAIDA_ATIVO() > 0) {
            loteSaidaCab = DBSelecaoProdCab.get(Global.getGlobal().getEmpresa().getLOTE_SAIDA_ATIVO());
        }

        if (loteSaidaCab != null) {
            // The title shows "id - OBS"; for example, header 12 with OBS "DOCA" reads "12 -
            // DOCA".
            tvDesc.setText(loteSaidaCab.getID_SELECAO_PROD_CAB() + " - " + loteSaidaCab.getOBS());

            // Items reload keeping the scroll position, then focus goes to the product search so
            // the next scan lands there.
            apresentarItens(Validacoes.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();
        } else {
            apresentarSelecaoProdCabs();
        }

        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section drop-downs from the codes returned with the items, after
     * every item load. New adapters and listeners are installed each time, and the previous
     * selection is restored from indexFornecedor and indexSecao.
     */
    public void apresentarSecoesFornecedores(ArrayList<Fornecedor> fornecedoresLista, ArrayList<Secao> secoesLista, ArrayList<String> secoesTopDistinctLista) {
        fornecedores.clear();
        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for (int i = 0; i < fornecedoresLista.size(); i++) {
            Fornecedor fornecedor = fornecedoresLista.get(i);
            // The label is the supplier code, a space, then the trade name. The code is also the
            // filter key.
            String desc = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN();

            AutoCompleteItem item = new AutoCompleteItem(fornecedor.getCOD_FORN(), desc, fornecedor.getCor());
            // Suppliers for which canSepara() is false are listed with a block icon rather than
            // being left out.
            item.showBlockIcon = !fornecedor.canSeparar();
            fornecedores.add(item);
        }

        adapterFornecedores = new AutoCompleteListaAdapter(this, fornecedores, true);
        adapterFornecedores.setShowKey(false);
        adapterFornecedores.notifyDataSetInvalidated();
        actFornecedores.setAdapter(adapterFornecedores);
        adapterFornecedores.notifyDataSetChanged();

        // A null key listener makes the field read-only. Touching it locks input and opens the
        // list. Returning true consumes the touch, and closing the list unlocks input.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();

            ((AutoCompleteTextView) view).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(this::liberaPesquisa);
        actFornecedores.setOnItemClickListener((adapterView, view, i, l) -> {
            // If a different entry is picked, the list reloads unscrolled (null). Picking the same
            // entry again keeps the last visible position.
            boolean alterou = indexFornecedor != i;
            indexFornecedor = i;

            if (loteSaidaCab != null) {
                apresentarItens(alterou ? null : Validacoes.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });

        Validacoes.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        secoes.clear();
        secoes.add(new AutoCompleteItem("", "TODAS"));
        // When TIPO_PESQUISA_SECAO is 0, sections come from Secao records, with the code as key
        // and the description as label. Otherwise each top-distinct string is both key and label.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao secao : secoesLista) {
                secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), false));
            }
        } else {
            for (String secao : secoesTopDistinctLista) {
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
        actSecao.setOnDismissListener(this::liberaPesquisa);
        actSecao.setOnItemClickListener((adapterView, view, i, l) -> {
            boolean alterou = indexSecao != i;
            indexSecao = i;

            if (loteSaidaCab != null) {
                apresentarItens(alterou ? null : Validacoes.getLastVisiblePosition(lvItens));
                pesquisaProdutoFragment.requestFocus();
            }
        });

        Validacoes.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Requires an open header. Loads all of its items (the product code is empty), then filters
     * them by the three drop-downs. The search and filters stay locked and the refresh spinner
     * runs until either callback ends, and both callbacks unlock. scrollToItem may be null to skip
     * scrolling.
     */
    public void apresentarItens(Integer scrollToItem) {
        srlProduto.setRefreshing(true);
        bloqueiaPesquisa();

        new JsonListaSelecaoProdItens(this, loteSaidaCab.getID_SELECAO_PROD_CAB(), "",
                new JsonListaSelecaoProdItens.OnResult() {
            @Override
            public void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> fornecedoresLista, ArrayList<String> secoesLista, ArrayList<String> secoesTopDistinctLista) {
                // The filter lists must be rebuilt before setItens, because setItens reads the
                // selected keys back out of those rebuilt lists.
                apresentarSecoesFornecedores(DBFornecedor.getFornecedoresCodigo(fornecedoresLista), DBSecao.getSecoesCodigo(secoesLista), secoesTopDistinctLista);

                loteSaidaCab.setItens(itens,
                        Validacoes.getValorAutoComplete(actFornecedores, fornecedores),
                        Validacoes.getValorAutoComplete(actSecao, secoes),
                        Validacoes.getValorAutoComplete(actSituacao, situacoes));

                // A tap on an item row loads it into the product fragment. The tap is ignored when
                // guided load checking is "s" and the usage type is "leitor".
                View.OnClickListener listenerView = (view) -> {
                    if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")
                            && Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {
                        return;
                    }

                    // The row's hidden text fields give the ID_ESTOQUE_AEREO and product code. A
                    // row with an id of 0 or below is ignored.
                    int idEstoqueAereo = Integer.parseInt(((TextView) view.findViewById(R.id.tv_item_list_selecao_prod_itn_id_estoque_aereo)).getText().toString());
                    String codigo = ((TextView) view.findViewById(R.id.tv_item_list_selecao_prod_itn_cod_prod)).getText().toString();

                    if (idEstoqueAereo <= 0 || codigo == null)
                        return;

                    // Searches the full, unfiltered item list and loads the first item with the
                    // same ID_ESTOQUE_AEREO.
                    for (SelecaoProdItem selecaoProdItem : loteSaidaCab.getItens()) {
                        if (selecaoProdItem.getID_ESTOQUE_AEREO() == idEstoqueAereo) {
                            produtoFragment.carregarProdutoSelecaoProdLote(selecaoProdItem, false);
                            break;
                        }
                    }
                };

                // The adapter shows only the filtered items and receives the situation key. The
                // stored selection key keeps the highlighted row.
                adapterItens = new ItemListAdapterContagemProdItens(PaginaLoteSaidaEstoque.this,
                        loteSaidaCab.getItensFiltrados(),
                        Validacoes.getValorAutoComplete(actSituacao, situacoes),
						SelecaoProdCab.TP_LOTE_SAIDA, listenerView);
                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // Scrolls only to a valid position. For example, 7 with 5 rows is skipped, and 3
                // with 5 rows scrolls.
                if (scrollToItem != null &&
                        scrollToItem >= 0 &&
                        adapterItens.getItemCount() > 0 &&
                        scrollToItem < adapterItens.getItemCount()) {

                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }

            @Override
            public void onFail(String error) {
                // On failure an empty adapter replaces the old rows, so stale items are not left
                // on screen.
                adapterItens = new ItemListAdapterContagemProdItens(PaginaLoteSaidaEstoque.this,
                        new ArrayList<>(),
                        Validacoes.getValorAutoComplete(actSituacao, situacoes),
						SelecaoProdCab.TP_LOTE_ENTRADA, null);
                lvItens.setAdapter(adapterItens);

                Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Falha ao atualizar itens!");
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads the header list. idSelecaoCab is cleared first, so btnLancar needs a new tap on a
     * row.
     */
    public void apresentarSelecaoProdCabs() {
        srlLoteSaidaCab.setRefreshing(true);
        idSelecaoCab = 0;

        TJSONObject params = new TJSONObject();
        params.addPairs("TIPO", SelecaoProdCab.TP_LOTE_SAIDA);
        if (ignorarFinalizados.equals("S")) {
            params.addPairs("SITUACAO", "1");
        }

        new JsonListaSelecaoProdCabs(this, params, new JsonListaSelecaoProdCabs.OnResult() {
			@Override
			public void onSuccess(ArrayList<SelecaoProdCab> selecaoProdCabs) {
				// Tapping a row only records its id, read from the row's id text. btnLancar opens
				// it.
				ItemListAdapterContagemProdCabs adapter =
						new ItemListAdapterContagemProdCabs(PaginaLoteSaidaEstoque.this, selecaoProdCabs, (view) -> {
							int idSelecao = Integer.parseInt(((TextView) view.findViewById(R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab)).getText().toString());
							idSelecaoCab = idSelecao;
						});

				lvLoteSaidaCab.setAdapter(adapter);
				srlLoteSaidaCab.setRefreshing(false);
			}

			@Override
			public void onFail(String errorType, ArrayList<SelecaoProdCab> selecaoProdCabs) {
				// "INTERNET" errors get a connection message. Every other type gets a generic one.
				// Either way the list is emptied.
				if (errorType.equals("INTERNET")) {
					Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Verifique sua conexão com a internet!");
				} else {
					Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Falha ao buscar lotes!");
				}

				ItemListAdapterContagemProdCabs adapter =
						new ItemListAdapterContagemProdCabs(PaginaLoteSaidaEstoque.this, new ArrayList<>(), null);

				lvLoteSaidaCab.setAdapter(adapter);
				srlLoteSaidaCab.setRefreshing(false);
			}
		});
    }

    /**
     * Works as a chain of steps. Each call checks one missing input, fills it from a lookup,
     * dialog, server call or picker activity, and calls itself again with that value. The order
     * is: product lookup, section, expiry flag, refreshing the product's quantities in the list,
     * stored stock limit, duplicate-code check, quantity, reason, and finally sending the item.
     * Every re-entry repeats the local product lookup. Item steps use loteSaidaCab, so a header
     * must be open.
     */
    public void confereProduto(double quantidade, String codProduto, String secao, LocalDate vencimento, boolean vencimentoIndeterminado, boolean itemAtualizado, Integer limiteArmazenado, int idMotivoItem) {
        if (codProduto == null || codProduto.isEmpty()) {
            Validacoes.exibeAlertaObrigatorio(PaginaLoteSaidaEstoque.this, "Produto inválido!");
            App.beepErro();
            return;
        }

        Produto produto;
        // Codes longer than 5 characters are treated as barcodes. Shorter ones are left-padded
        // with zeros to a 5-digit product code; for example, "123" becomes "00123".
        if (codProduto.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(codProduto, false, true);
        } else {
            produto = DBProduto.getProdutoPorCodigo(Validacoes.lPad(codProduto, 5, "0"), false, true);
        }

        if (produto == null) {
            Validacoes.exibeAlertaObrigatorio(PaginaLoteSaidaEstoque.this, "Produto não encontrado ('" + codProduto + "')!");
            App.beepErro();
        } else {
            if (Validacoes.isNullOrEmpty(secao)){
                // With ignorarAereo "S", the section comes from PaginaListaEstoqueAereoSecoes,
                // filtered by this product. onActivityResult restarts the chain with the returned
                // section, but with quantity 0 and reason 0, so the quantity is asked again.
                if (ignorarAereo != null && ignorarAereo.equals("S")) {
                    Bundle b = new Bundle();
                    b.putString("selecao", "s");
                    b.putString("codigoEnviado", codProduto + "");
                    b.putString("filtraSecaoPickingProduto", produto.getCOD());
                    b.putString("filtraSecaoContendoProduto", produto.getCOD());

                    Intent intent = new Intent(this, PaginaListaEstoqueAereoSecoes.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, REQUEST_CODE_PRODUTO_SECAO);
                } else {
                    // Otherwise the product's own section is used and the chain continues at once.
                    confereProduto(quantidade, codProduto, produto.getSecao().getCOD_SEC(), vencimento, vencimentoIndeterminado, itemAtualizado, limiteArmazenado, idMotivoItem);
                }
            } else {
                // A null expiry that is not yet marked indeterminate is re-entered marked
                // indeterminate, so no expiry is ever asked for here.
                if (vencimento == null && !vencimentoIndeterminado) {
                    confereProduto(quantidade, codProduto, secao, null, true, itemAtualizado, limiteArmazenado, idMotivoItem);
                } else {
                    // Before sending, fetches this product's items from the server and copies
                    // their quantities into the shown list by ID_ESTOQUE_AEREO. Then it continues
                    // with itemAtualizado true, so this fetch runs once per chain.
                    if (!itemAtualizado) {
                        new JsonListaSelecaoProdItens(PaginaLoteSaidaEstoque.this, loteSaidaCab.getID_SELECAO_PROD_CAB(), produto.getCOD(), new JsonListaSelecaoProdItens.OnResult() {
                            @Override
                            public void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> fornecedoresLista, ArrayList<String> secoesLista, ArrayList<String> secoesTopDistinctLista) {
                                for (SelecaoProdItem item : itens) {
                                    recalculaItemListView(item);
                                }
                                confereProduto(quantidade, codProduto, secao, vencimento, vencimentoIndeterminado, true, limiteArmazenado, idMotivoItem);
                            }

                            @Override
                            public void onFail(String error) {
                                Validacoes.exibeAlertaObrigatorio(PaginaLoteSaidaEstoque.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                                App.beepErro();
                            }
                        });
                    } else {
                        // Fetches the stored quantity for the product. Its "QTD" becomes
                        // limiteArmazenado, which caps the quantity dialog. A failed fetch shows
                        // an alert and ends the chain.
                        if (limiteArmazenado == null) {
                            new JsonEstoqueArmazenado(PaginaLoteSaidaEstoque.this, produto.getCOD(), true, (sucesso, response) -> {
                                if(!sucesso){
                                    Validacoes.exibeAlertaObrigatorio(PaginaLoteSaidaEstoque.this, "Falha ao buscar informações do produto! Favo verificar conexão.[2]");
                                }else{
                                    confereProduto(quantidade, codProduto, secao, vencimento, vencimentoIndeterminado, itemAtualizado, response.getInt("QTD"), idMotivoItem);
                                }
                            });
                        } else {
                            boolean apenasCx = true;
                            // When the EAN/DUN14 distinction is on, a code that counts as both EAN
                            // and DUN14 for a product whose QTD_CONV is above 1 is rejected as
                            // ambiguous.
                            if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && produto.isEAN(codProduto) && produto.isDUN14(codProduto) && produto.getQTD_CONV() > 1) {
                                Validacoes.exibeAlertaObrigatorio(PaginaLoteSaidaEstoque.this, "Duplicidade de código! Favor verificar");
                                App.beepErro();
                                return;
                            }

                            // Quantity 0 opens the quantity dialog with 1 preset and the stored
                            // quantity as its maximum. The entered value re-enters the chain. A
                            // DUN14 code sets the type to "CAIXA". The box-or-unit restriction is
                            // only applied when the EAN/DUN14 distinction is on and the code is a
                            // barcode.
                            if (quantidade == 0) {
                                AlertaQtdProduto alerta = new AlertaQtdProduto(PaginaLoteSaidaEstoque.this, "Quantidade:");
                                 alerta.setRespostaPosivita(new SGIRunnable<Double>() {
									 @Override
									 public void run(Double qtd) {
										 confereProduto(qtd, codProduto, secao, vencimento, vencimentoIndeterminado, itemAtualizado, limiteArmazenado, idMotivoItem);
									 }
								 })
								        .setValorInput(1)
										.setValorMaximo(limiteArmazenado)
										.setQtdConv(produto.getQTD_CONV())
                                        .setUnidade(produto.getUNIDADE())
                                        .setUnidConv(produto.getUNID_CONV())
                                        .setProduto(produto)
                                        .setTipo(produto.isDUN14(codProduto) ? "CAIXA" : "UNIDADE")
                                        .setApenasCxOuApenasUnidade(!Global.getGlobal().getConfiguracao().diffEan13Dun14() || !produto.isCodigoBarra(codProduto) ? false : apenasCx)
                                        .setFracionado(produto.getVEND_FRACAO().equals("S"))
										.setCodigoBipado(codProduto)
										.show();
                            } else{
                                // Reason 0 lists the reasons for the header's type. Exactly one
                                // reason is chosen automatically. Otherwise, including an empty
                                // list, the user picks from a dialog, and the chosen key is parsed
                                // as the reason id.
                                if (idMotivoItem == 0) {
                                    ArrayList<AutoCompleteItem> motivos = new ArrayList<>();
                                    for (SelecaoProdMotivo motivo : DBSelecaoProdMotivo.list(loteSaidaCab.getTIPO(), 0)) {
                                        motivos.add(new AutoCompleteItem(motivo.getID() + "", motivo.getDESCRICAO()));
                                    }

                                    if (motivos.size() == 1) {
                                        confereProduto(quantidade, codProduto, secao, vencimento, vencimentoIndeterminado, itemAtualizado, limiteArmazenado, Integer.parseInt(motivos.get(0).key));
                                    } else {
                                        new AlertaList(PaginaLoteSaidaEstoque.this)
                                                .setTitulo("Selecione o tipo:")
                                                .setItens(motivos)
                                                .setOnConfirm(item -> confereProduto(quantidade, codProduto, secao, vencimento, vencimentoIndeterminado, itemAtualizado, limiteArmazenado, Integer.parseInt(item.key)))
                                                .show();
                                    }
                                } else {
                                    // With every input present, the item is built and shown in the
                                    // product fragment before the server call.
                                    SelecaoProdItem item = new SelecaoProdItem();
                                    item.setCOD_PROD(produto.getCOD());
                                    item.setCOD_SEC(secao);
                                    item.setDATA_VENCIMENTO(vencimento);
                                    item.setQTD(quantidade);
                                    item.setID_SELECAO_PROD_CAB(loteSaidaCab.getID_SELECAO_PROD_CAB());
                                    item.setID_SELECAO_PROD_MOTIVO(idMotivoItem);

                                    produtoFragment.carregarProdutoSelecaoProdLote(item, false);

                                    // On success the product fragment is reset, focus returns to
                                    // the search field, and the items reload keeping their scroll.
                                    new ConfirmaItemSelecaoProd(PaginaLoteSaidaEstoque.this, item, new ConfirmaItemSelecaoProd.OnResult() {
                                        @Override
                                        public void onSuccess() {
                                            srlProduto.setRefreshing(false);
                                            produtoFragment.limpaDadosAnteriores();
                                            produtoFragment.showSimplificado();
                                            pesquisaProdutoFragment.requestFocus();
                                            pesquisaProdutoFragment.getEdit().requestFocus();
                                            App.beepSucesso1();

                                            apresentarItens(Validacoes.getLastVisiblePosition(lvItens));
                                        }

                                        @Override
                                        public void onFail(String errorType, ArrayList<ErroValidacao> erroValidacoes) {
                                            srlProduto.setRefreshing(false);
                                            App.beepErro();

                                            // Validation errors are listed in a dialog, and
                                            // anything else gets a retry prompt. A retry re-enters
                                            // with itemAtualizado and the limit already set, so it
                                            // skips the refresh and stock fetches and goes
                                            // straight back to sending.
                                            if (erroValidacoes != null && erroValidacoes.size() > 0) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteSaidaEstoque.this);
                                                builder.setTitle("Falha ao confirmar item.");
                                                builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
                                                builder.setPositiveButton("Repetir", (dialog, which) -> {
                                                    dialog.cancel();
                                                    confereProduto(quantidade, codProduto, secao, vencimento, vencimentoIndeterminado, itemAtualizado, limiteArmazenado, idMotivoItem);
                                                });

                                                builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteSaidaEstoque.this, erroValidacoes), (dialog, item) -> { });

                                                AlertDialog dialog = Validacoes.createDialog(builder);
                                                dialog.show();
                                            } else {
                                                Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, "Falha ao confirmar item.",
                                                        () -> confereProduto(quantidade, codProduto, secao, vencimento, vencimentoIndeterminado, itemAtualizado, limiteArmazenado, idMotivoItem),
                                                        null, "Tentar novamente", "Cancelar");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the open header for confirmation. Nothing happens without one. On success all header
     * state is cleared and the screen returns to the header list.
     */
    public void confimarLoteSaidaCab(){
        if (loteSaidaCab != null) {
            new ConfirmaSelecaoProdCab(this, loteSaidaCab, new ConfirmaSelecaoProdCab.OnResult() {
                @Override
                public void onSuccess() {
                    loteSaidaCab = null;
                    idSelecaoCab = 0;
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    // showSimplificado is called twice in a row here.
                    produtoFragment.showSimplificado();

                    // Clearing the saved id stops carregarLoteSaida from reopening this header on
                    // the next resume.
                    Global.getGlobal().getEmpresa().setLOTE_SAIDA_ATIVO(0);
                    Global.getGlobal().getEmpresa().salvar();

                    atualizarLayout();
                    apresentarSelecaoProdCabs();

                    Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Lote de saída confirmada com sucesso!");
                    App.beepSucesso1();
                }

                @Override
                public void onFail(String errorType, String error, ArrayList<ErroValidacao> erroValidacoes) {
                    srlProduto.setRefreshing(false);
                    App.beepErro();

                    // Validation errors are listed with cancel and retry. The cancel button and
                    // any tap on an error row unlock the search.
                    if (erroValidacoes != null && erroValidacoes.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteSaidaEstoque.this);
                        builder.setTitle("Falha ao confirmar lote de saída.");
                        builder.setNegativeButton("Cancelar", (dialog, which) -> {
                            dialog.cancel();
                            liberaPesquisa();
                        });
                        builder.setPositiveButton("Repetir", (dialog, which) -> {
                            dialog.cancel();
                            confimarLoteSaidaCab();
                        });

                        builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteSaidaEstoque.this, erroValidacoes), (dialog, item) -> liberaPesquisa());

                        AlertDialog dialog = Validacoes.createDialog(builder);
                        dialog.show();
                    } else {
                        // Without validation errors, the server's message is shown if there is
                        // one, else a default text, with a retry.
                        String message = Validacoes.isNullOrEmpty(error) ? "Falha ao confirmar lote de saída." : error;

                        Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, message,
                                () -> confimarLoteSaidaCab(), null, "Tentar novamente", "Cancelar");
                    }
                }
            });
        }
    }

    /**
     * Handles results from the keypad, camera and section picker by request code. The scanner
     * singleton then gets every result, whether or not it was OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The keypad quantity replaces or adds the "qty*" prefix without searching. For
            // example, a field "3*7891" with result "5" becomes "5*7891", and "7891" becomes
            // "5*7891".
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String qtd = data.getExtras().getString("resultado");
                if (qtd != null && qtd.length() > 0) {
                    String val = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (val.contains("*")) {
                        String[] end = val.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + end[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + val);
                    }
                }
            }

            // A barcode keeps any quantity prefix and then runs the search. For example, a field
            // "5*" with "7891" becomes "5*7891".
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String codbar = data.getExtras().getString("resultado");
                if (codbar != null && codbar.length() > 0) {
                    String val = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (val.contains("*")) {
                        String[] end = val.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(end[0] + "*" + codbar);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(codbar + "");
                    }

                    pesquisaProdutoFragment.pesquisar();
                }
            }

            // A lot number is padded to 5 digits with a "CAR" prefix and searched in the header
            // fragment; for example, "42" becomes "CAR00042".
            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                String cargaId = data.getExtras().getString("resultado");
                if (cargaId != null && cargaId.length() > 0) {
                    if (cargaId != "") {
                        String cargaIdFinal = "CAR" + Validacoes.lPad(cargaId, 5, "0");
                        pesquisaLoteSaidaCabFragment.getEdit().setText(cargaIdFinal);
                        pesquisaLoteSaidaCabFragment.pesquisar();
                    } else {
                        Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Código inválido!");
                    }
                }
            }

            // The section picker returns the chosen section and the code that was sent. Both must
            // be non-empty to restart confereProduto.
            if (requestCode == REQUEST_CODE_PRODUTO_SECAO) {
                String result = data.getStringExtra("result");
                String codigoEnviado = data.getStringExtra("codigo_enviado");

                if (!Validacoes.isNullOrEmpty(result) && !Validacoes.isNullOrEmpty(codigoEnviado)) {
                    confereProduto(0, codigoEnviado, result, null, false, false, null, 0);
                }
            }
        }
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String codigo) {
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if (loteSaidaCab != null) {
            if (pesquisaProdutoFragment.canSearch()) {
                pesquisaProdutoFragment.getEdit().getText().append(codigo);
                pesquisaProdutoFragment.pesquisar();
            }
        } else {
            if (pesquisaLoteSaidaCabFragment.canSearch()) {
                pesquisaLoteSaidaCabFragment.getEdit().getText().append(codigo);
                pesquisaLoteSaidaCabFragment.pesquisar();
            }
        }
    }

    /**
     * Cancels the open header on the server. On success the saved id is cleared,
     * DBSelecaoProdCab.deletar() runs, and the screen returns to the header list. It assumes
     * loteSaidaCab is set, which cancelarClick ensures.
     */
    public void cancelarLoteSaidaCab(){
        new CancelaSelecaoProdCab(this, loteSaidaCab, new CancelaSelecaoProdCab.OnResult() {
            @Override
            public void onSuccess() {
                Global.getGlobal().getEmpresa().setLOTE_SAIDA_ATIVO(0);
                Global.getGlobal().getEmpresa().salvar();

                DBSelecaoProdCab.deletar();

                loteSaidaCab = null;
                idSelecaoCab = 0;

                atualizarLayout();
                apresentarSelecaoProdCabs();
            }

            @Override
            public void onFail(String errorType, ArrayList<ErroValidacao> erroValidacoes) {
                // Failure handling follows the confirm flow: validation errors are listed with
                // retry, and other failures get a retry prompt.
                srlProduto.setRefreshing(false);
                App.beepErro();

                if (erroValidacoes != null && erroValidacoes.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteSaidaEstoque.this);
                    builder.setTitle("Falha ao cancelar lote de saída.");
                    builder.setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.cancel();
                        liberaPesquisa();
                    });
                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        cancelarLoteSaidaCab();
                    });

                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteSaidaEstoque.this, erroValidacoes), (dialog, item) -> liberaPesquisa());

                    AlertDialog dialog = Validacoes.createDialog(builder);
                    dialog.show();
                } else {
                    Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, "Falha ao cancelar lote de saída.",
                            () -> cancelarLoteSaidaCab(), null, "Tentar novamente", "Cancelar");
                }
            }
        });
    }

    /**
     * Shows either the section filter or the supplier filter, never both. It also builds the
     * situation filter. It is called once from onCreate, so these lists are set up once per screen
     * instance.
     */
    public void configuraFiltros(){
        // Fornecedor / Secao
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            //Apenas esconde as Secões da lista de filtros.
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            //Apenas esconde os Fornecedores da lista de filtros.
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        // Situação
        situacoes.clear();
        situacoes.add(new AutoCompleteItem("", "TODOS"));

        // Situations are the reasons for this header type, keyed by reason id. The same list
        // drives the reason picker in confereProduto and the legend.
        for (SelecaoProdMotivo motivo : DBSelecaoProdMotivo.list(SelecaoProdCab.TP_LOTE_SAIDA, 0)) {
            situacoes.add(new AutoCompleteItem(motivo.getID() + "", motivo.getDESCRICAO()));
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
        actSituacao.setOnDismissListener(this::liberaPesquisa);
        // Changing the situation also resets the product buttons and clears the product fragment,
        // beyond reloading the items as the other filters do.
        actSituacao.setOnItemClickListener((adapterView, view, i, l) -> {
            boolean alterou = indexSituacao != i;
            indexSituacao = i;

            if (loteSaidaCab != null) {
                apresentarItens(alterou ? null : Validacoes.getLastVisiblePosition(lvItens));
                configuraBotoesProdutos();
                produtoFragment.limpaDadosAnteriores();
                pesquisaProdutoFragment.requestFocus();
            }
        });

        Validacoes.setValorAutoComplete(indexSituacao, actSituacao, situacoes);
        configuraBotoesProdutos();
    }

    /**
     * On each tick, unless an alert is open, focus goes back to the search field for the current
     * mode.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verifica se tem alguma janela aberta
                if (Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                // The header search gets focus only while no header is open. Otherwise the product
                // search gets it whenever it is unlocked.
                if (pesquisaLoteSaidaCabFragment.canSearch() && loteSaidaCab == null) {
                    pesquisaLoteSaidaCabFragment.requestFocus();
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

        // The timer is stopped here only. onResume replaces it through startTimer, which stops the
        // old one first.
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen directly. The open header stays saved as active, so it is restored
        // on the next visit.
        finish();
    }

    /**
     * Locks both search fragments, the three filter fields and the confirm button. The lock is not
     * counted: one liberaPesquisa releases it no matter how many calls locked it.
     */
    private void bloqueiaPesquisa(){
        pesquisaLoteSaidaCabFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);

        actFornecedores.setEnabled(false);
        actSecao.setEnabled(false);
        actSituacao.setEnabled(false);

        btnConfirmar.setEnabled(false);
    }

    private void liberaPesquisa(){
        pesquisaLoteSaidaCabFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);

        actFornecedores.setEnabled(true);
        actSecao.setEnabled(true);
        actSituacao.setEnabled(true);

        btnConfirmar.setEnabled(true);
    }

    /**
     * isLoteSaida is fixed to true, so the product fragment always gets the same button flags.
     */
    private void configuraBotoesProdutos() {
        boolean isLoteSaida = true;
        boolean mostrarBotoesBaixo = isLoteSaida;
        produtoFragment.configurarVisibilidadeBotoes(mostrarBotoesBaixo, true, false, false, false, false);
    }

    /**
     * Finds the item by product, section, expiry and reason. If no item matches, or no header is
     * open, nothing happens. On success the items reload keeping their scroll, and the fragment
     * resets.
     */
    private void cancelarProdutoClick(String codProd, String codSec, LocalDate vencimento, boolean itemAtualizado, int idMotivoItem) {
        if (loteSaidaCab != null) {
            SelecaoProdItem item = loteSaidaCab.buscaItem(codProd, codSec, vencimento, idMotivoItem);

            if (item != null) {
                new CancelaItemSelecaoProd(this, item, new CancelaItemSelecaoProd.OnResult() {
                    @Override
                    public void onSuccess() {
                        apresentarItens(Validacoes.getLastVisiblePosition(lvItens));
                        produtoFragment.limpaDadosAnteriores();
                        produtoFragment.showSimplificado();
                        App.beepSucesso1();
                        Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Item cancelado com sucesso!");
                        liberaPesquisa();
                    }

                    @Override
                    public void onFail(String errorType, ArrayList<ErroValidacao> erroValidacoes) {
                        srlProduto.setRefreshing(false);
                        App.beepErro();

                        // Validation errors are listed with retry and cancel. Retry calls this
                        // method again with the same key values.
                        if (erroValidacoes != null && erroValidacoes.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteSaidaEstoque.this);
                            builder.setTitle("Falha ao cancelar item.");
                            builder.setNegativeButton("Cancelar", (dialog, which) ->{
                                dialog.cancel();
                                liberaPesquisa();
                            } );
                            builder.setPositiveButton("Repetir", (dialog, which) -> {
                                dialog.cancel();
                                cancelarProdutoClick(codProd, codSec, vencimento, itemAtualizado, idMotivoItem);
                            });

                            builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteSaidaEstoque.this, erroValidacoes),
                                    (dialog, item) -> liberaPesquisa());

                            AlertDialog dialog = Validacoes.createDialog(builder);
                            dialog.show();
                        } else {
                            Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, "Falha ao cancelar item.",
                                    () -> cancelarProdutoClick(codProd, codSec, vencimento, itemAtualizado, idMotivoItem), null, "Tentar novamente", "Cancelar");
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the fetched quantity into the first item with the same ID_ESTOQUE_AEREO and redraws
     * the list. An item not present in the list is skipped.
     */
    private void recalculaItemListView(SelecaoProdItem selecaoProdItem) {
        for (SelecaoProdItem item : loteSaidaCab.getItens()) {
            if (item.getID_ESTOQUE_AEREO() == selecaoProdItem.getID_ESTOQUE_AEREO()) {
                item.setQTD(selecaoProdItem.getQTD());
                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Also a step chain. An empty description opens a text prompt, and an empty answer shows an
     * alert and asks again. The answer is upper-cased. With id 0 the header is created on the
     * server, and the returned id re-enters this method, which opens the header through
     * buscarLoteSaidaCab.
     */
    private void criarClick(String descricao, int idSelecao) {
        if (Validacoes.isNullOrEmpty(descricao)) {
            Validacoes.exibeAlertaInput(this, "Digite uma descrição para o lote de saída:", new SGIRunnable<String>() {
                @Override
                public void run(String desc) {
                    if (Validacoes.isNullOrEmpty(desc)) {
                        Validacoes.exibeAlerta(PaginaLoteSaidaEstoque.this, "Descrição inválida!");
                        criarClick("", 0);
                    } else {
                        criarClick(desc.toUpperCase(), idSelecao);
                    }
                }
            }, null, "Confirmar", "Cancelar");
        } else {
            if (idSelecao == 0) {
                // The new header belongs to the logged-in user, with TP_LOTE_SAIDA type, situation
                // "1", and the description as OBS.
                SelecaoProdCab item = new SelecaoProdCab();
                item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
                item.setTIPO(SelecaoProdCab.TP_LOTE_SAIDA);
                item.setSITUACAO("1");
                item.setOBS(descricao);

                new EnviarNovoSelecaoProdCab(this, item, new EnviarNovoSelecaoProdCab.OnResult() {
                    @Override
                    public void onSuccess(int idSelecao) {
                        criarClick(descricao, idSelecao);
                    }

                    @Override
                    public void onFail(String errorType, ErroValidacao erroValidacao) {
                        srlProduto.setRefreshing(false);
                        App.beepErro();

                        if (erroValidacao != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaginaLoteSaidaEstoque.this);
                            builder.setTitle("Falha ao cadastrar lote de saída.");
                            builder.setNegativeButton("Cancelar", (dialog, which) -> {
                                dialog.cancel();
                                liberaPesquisa();
                            });
                            builder.setPositiveButton("Repetir", (dialog, which) -> {
                                dialog.cancel();
                                criarClick(descricao, idSelecao);
                            });

                            ArrayList<ErroValidacao> erroValidacoes = new ArrayList<ErroValidacao>();
                            erroValidacoes.add(erroValidacao);
                            builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaLoteSaidaEstoque.this, erroValidacoes),
                                    (dialog, item) -> liberaPesquisa());

                            AlertDialog dialog = Validacoes.createDialog(builder);
                            dialog.show();
                        } else {
                            Validacoes.exibeAlertaConfirmacao(PaginaLoteSaidaEstoque.this, "Falha ao cadastrar lote de saída.",
                                    () -> criarClick(descricao, idSelecao), null, "Tentar novamente", "Cancelar");
                        }
                    }
                });
            } else {
                buscarLoteSaidaCab(idSelecao, false);
            }
        }
    }

    private void carregarLegenda() {
        // Shows one legend slot per reason for this header type. The five slots are hidden first
        // and then revealed in order, so only the first five reasons can appear.
        LinearLayout llLegenda = findViewById(R.id.ll_lote_saida_legenda);
        LinearLayout llLegenda1 = findViewById(R.id.ll_lote_saida_legenda_1);
        LinearLayout llLegenda2 = findViewById(R.id.ll_lote_saida_legenda_2);
        LinearLayout llLegenda3 = findViewById(R.id.ll_lote_saida_legenda_3);
        LinearLayout llLegenda4 = findViewById(R.id.ll_lote_saida_legenda_4);
        LinearLayout llLegenda5 = findViewById(R.id.ll_lote_saida_legenda_5);

        llLegenda1.setVisibility(View.GONE);
        llLegenda2.setVisibility(View.GONE);
        llLegenda3.setVisibility(View.GONE);
        llLegenda4.setVisibility(View.GONE);
        llLegenda5.setVisibility(View.GONE);

        ArrayList<SelecaoProdMotivo> motivos = DBSelecaoProdMotivo.list(SelecaoProdCab.TP_LOTE_SAIDA, 0);

        // The weight sum equals the reason count. For example, 3 reasons leave three visible slots
        // sharing a weight of 3.
        llLegenda.setWeightSum(motivos.size());

        for (int i = 0; i < motivos.size(); i++) {
            if (i == 0) {
                llLegenda1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                llLegenda2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                llLegenda3.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                llLegenda4.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                llLegenda5.setVisibility(View.VISIBLE);
            }
        }
    }
}

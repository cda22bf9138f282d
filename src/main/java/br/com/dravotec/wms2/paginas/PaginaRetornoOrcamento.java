/*
 * Runs the screen for returning an order: the user picks an order by company, number and digit,
 * the order is fetched from the server, stored locally, and its products are then counted one scan
 * at a time. The orcamento field holds the shared state: when it is null the order search panel is
 * shown and receives focus and scanner input; otherwise the product panel, filters and item list
 * take over. Each count goes through confereProduto, which finishes its lookups, date prompt,
 * server quantities and quantity dialog in separate steps before sending one item. Confirming or
 * cancelling clears the local order and the company's active-order key, and the page returns to
 * order search.
 */
package br.com.dravotec.wms2.paginas;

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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBOrcamentoRetorno;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.OrcamentoRetorno;
import br.com.dravotec.wms2.beans.OrcamentoRetornoItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonOrcamentoRetorno;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.JsonRetornoOrcamentoQtdItens;
import br.com.dravotec.wms2.comunicacao.send.CancelaItemRetornoOrcamento;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaRetornoOrcamento;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoItemRetornoOrcamento;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterOrcamentoRetornoItens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the Bluetooth scanner singleton, once given this activity in
 * onCreate and onResume, delivers scanned text to onRead.
 */
public class PaginaRetornoOrcamento extends AppCompatActivity implements IOnReadBarcode {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the results apart by
     * these values, so each must stay distinct.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;

    /**
     * Results carrying either of these two codes go through f.lPad and get "VIA" in front, then
     * are searched as an order code.
     */
    private final int REQUEST_CODE_CARGA_COD_BARRA = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 21;

    private String TAG = "PAGINA_CONSULTA_PRODUTO";

    private ExpandableLayout elOrcamento;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;

    private SwipeRefreshLayout srlOrcamento;
    private SwipeRefreshLayout srlItens;

    private Button btnAtualizar;
    private Button btnRetorno;

    private RecyclerView lvOrcamentos;
    private TableLayout tlOrcamento;

    private RelativeLayout rlItens;

    private TableLayout tlButtonsProduto;
    public PesquisaFragment pesquisaOrcamentoFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;
    private ImageButton btnOpcoes;
    private Button btnFiltros;

    private TextView tvDescOrcamento;

    private Button btnConfirmar;
    private Button btnCancelar;
    private Button btnMaisInfo;

    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;

    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;

    /**
     * Filled once in configuraFiltros with C, F and A in that order; the index checks in the
     * product search listener and configuraBotoesProdutos depend on that order.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    /**
     * Rebuilt from the order on each apresentarSecoesFornecedores call; entry 0 has an empty key
     * and stands for every section or supplier.
     */
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();

    private RecyclerView lvItens;

    /**
     * Position chosen in the situation dropdown: 0 records scans as conferred, 1 as missing, 2 as
     * damaged, and also selects which product buttons are shown.
     */
    private int indexSituacao = 0;
    /**
     * Kept across rebuilds of the section and supplier lists so the dropdowns show the same
     * position after each refresh.
     */
    private int indexSecao = 0;
    private int indexFornecedor = 0;

    /**
     * Set to false while the options popup or a filter dropdown is open and back to true on
     * dismiss, so the focus timer does not pull focus away while the user is picking.
     */
    private boolean canFocarEdit = true;

    /**
     * Null means no order is active; layout, focus target, scanner routing and most actions test
     * it first.
     */
    private OrcamentoRetorno orcamento;

    /**
     * Replaced on every startTimer call; stopTimer halts the previous one first so only one focus
     * timer runs.
     */
    private SGITimer countDownTimer;

    private ItemListAdapterOrcamentoRetornoItens adapterItens;

    private String str = "";

    /**
     * Row identifier reported by the product panel; each new item adapter receives it so the same
     * row stays highlighted after a reload.
     */
    private String identificadorItemSelecionado = "";

    private int posItemConferencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found in instanciarObjetos before configuraFiltros, eventoBotoes and
        // eventoFragments run, since all three attach listeners to those fields.
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();

        setContentView(R.layout.pagina_retorno_orcamento);

        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // The scanner is given this activity before inicializar so scans reach onRead from the
        // start.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        // The scanner is pointed back at this activity and the focus timer restarted on every
        // return to the page; carregarOrcamento then reloads the order's item list from the server
        // each time.
        super.onResume();
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarOrcamento();
    }

    /**
     * Looks up every view and fragment the page uses and sets up both list views; later methods
     * assume these fields are set and do not check them for null.
     */
    public void instanciarObjetos() {
        elOrcamento = findViewById(R.id.el_retorno_orcamento_orcamento);
        elProduto = findViewById(R.id.el_retorno_orcamento_produtos);
        elFiltros = findViewById(R.id.el_retorno_orcamento_produto_filtros);

        srlOrcamento = findViewById(R.id.srl_retorno_orcamento_lista_orcamentos);
        srlItens = findViewById(R.id.srl_retorno_orcamento_lista_itens);

        btnAtualizar = findViewById(R.id.btn_retorno_orcamento_orcamento_atualizar);
        btnRetorno = findViewById(R.id.btn_retorno_orcamento_orcamento_retorno);

        lvOrcamentos = findViewById(R.id.lv_retorno_orcamento_orcamentos);
        lvOrcamentos.setLayoutManager(new LinearLayoutManager(this));
        lvOrcamentos.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvOrcamentos.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        tlOrcamento = findViewById(R.id.tl_retorno_orcamento_consulta_orcamento);

        rlItens = findViewById(R.id.rl_retorno_orcamento_produtos);

        tlButtonsProduto = findViewById(R.id.tl_retorno_orcamento_produto_buttons);
        pesquisaOrcamentoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_orcamento_pesquisa_orcamento);
        // The order search fragment is given type 7; the number is passed through as it stands.
        pesquisaOrcamentoFragment.setType(7);

        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_orcamento_pesquisa_produto);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_orcamento_produto);
        // The product panel's remove action is labelled AVARIA here, matching
        // setOnRemoveOrcamentoRetornoItem below, which records the quantity as damaged.
        produtoFragment.setTextoRemover("AVARIA");

        btnOpcoes = findViewById(R.id.btn_retorno_orcamento_opcoes);
        btnFiltros= findViewById(R.id.btn_retorno_orcamento_filtros);
        tvDescOrcamento = findViewById(R.id.tv_retorno_orcamento_desc);

        btnConfirmar = findViewById(R.id.btn_retorno_orcamento_produto_confirmar);
        btnCancelar = findViewById(R.id.btn_retorno_orcamento_produto_cancel);
        btnMaisInfo = findViewById(R.id.btn_retorno_orcamento_produto_mais_info);

        tilSecao = findViewById(R.id.til_retorno_orcamento_filtro_secao);
        tilSituacao = findViewById(R.id.til_retorno_orcamento_filtro_situacao);
        tilFornecedores = findViewById(R.id.til_retorno_orcamento_filtro_fornecedor);

        actSecao = findViewById(R.id.act_retorno_orcamento_filtro_secao);
        actSituacao = findViewById(R.id.act_retorno_orcamento_filtro_situacao);
        actFornecedores = findViewById(R.id.act_retorno_orcamento_filtro_fornecedor);

        lvItens = findViewById(R.id.lv_retorno_orcamento_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // The global setting can hide the confirm, cancel and info buttons; the same actions stay
        // reachable from the options popup.
        if(Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        }
        else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the options popup and the direct buttons; the popup actions and the buttons share
     * maisInfoClick, confirmarClick and cancelarClick, which each return early when no order is
     * loaded.
     */
    public void eventoBotoes() {
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            // The popup and its view live in the listener object, so they are inflated once on the
            // first click and reused afterwards.
            private PopupWindow popupWindow;
            View popupView;
            public void onClick(View v) {
                canFocarEdit = false;

                if(popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) PaginaRetornoOrcamento.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_retorno_orcamento_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(
                        new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                canFocarEdit = true;
                            }
                        });

                // A click while the popup is open closes it; otherwise it opens below the options
                // button, shifted 60 pixels to the side.
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The option views are looked up and their listeners reattached on every click;
                // this is harmless because each listener replaces the previous one.
                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_retorno_orcamento_atualizar);
                TextView tvMaisInfo = popupView.findViewById(R.id.tv_popup_retorno_orcamento_mais_info);
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_retorno_orcamento_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_retorno_orcamento_cancelar);
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_retorno_orcamento_reconectar_leitor);

                // With no order loaded only the reconnect option remains visible, since the other
                // four act on orcamento.
                if(orcamento == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvMaisInfo.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                }
                else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvMaisInfo.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                }

                tvAtualizar.setOnClickListener(view -> {
                    // Refresh splits CODIGO_ORC_INTERNO into company, order and digit and fetches
                    // again with atualizacao true; Integer.parseInt throws NumberFormatException
                    // if either of the first two parts is not a number.
                    String[] codigoOrcSeparado = OrcamentoRetorno.codigoOrcInternoToArray(orcamento.getCODIGO_ORC_INTERNO());
                    buscarOrcamento(Integer.parseInt(codigoOrcSeparado[0]), Integer.parseInt(codigoOrcSeparado[1]), codigoOrcSeparado[2], true);
                    popupWindow.dismiss();
                });

                tvMaisInfo.setOnClickListener(view -> {
                    maisInfoClick();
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

                tvReconectarLeitor.setOnClickListener(view -> {
                    // Reconnecting clears and saves the remembered scanner before disconnecting,
                    // and resets iniciouConnectActivity, so conectarLeitor starts the pairing over
                    // instead of reusing the old device.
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

        btnCancelar.setOnClickListener(view -> cancelarClick());

        btnMaisInfo.setOnClickListener(view -> maisInfoClick());

        // apresentarOrcamentos only stops the order list spinner, so this button changes no data.
        btnAtualizar.setOnClickListener(view -> apresentarOrcamentos());

        // Passing zeros makes iniciarBuscaOrcamento fill in company 1, prompt for the order number
        // and default the digit.
        btnRetorno.setOnClickListener(view -> iniciarBuscaOrcamento(0, 0, ""));
    }

    public void eventoFragments() {
        srlOrcamento.setOnRefreshListener(() -> apresentarOrcamentos());

        // A searched product code is recorded according to the situation filter: with FALTANDO
        // selected (index 1) a code goes to confereProduto as "F", with AVARIADOS (2) as "A", and
        // otherwise as "C"; quantity 0 means a dialog will ask for it.
        pesquisaProdutoFragment.setOnSearchCodeListener((origem, s) -> {
            if(indexSituacao == 1) {
                confereProduto("F", 0, s, false, null, false, false);
            }
            else if(indexSituacao == 2) {
                confereProduto("A", 0, s, false, null, false, false);
            }
            else {
                confereProduto("C", 0, s, false, null, false, false);
            }
        });

        // Looks for a section whose key matches the scanned text; if several match, the last one
        // wins and sets indexSecao.
        pesquisaProdutoFragment.setOnSearchSecaoListener(s -> {
            AutoCompleteItem itemSecao = null;

            for(int i = 0; i < secoes.size(); i++) {
                if(secoes.get(i).key.equals(s)) {
                    itemSecao = secoes.get(i);
                    indexSecao = i;
                }
            }

            // The section is applied and the list reloaded only when an order is loaded; a code
            // that matches no section, or a scan with no order, beeps an error instead.
            if(itemSecao != null && orcamento != null) {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                carregarItensOrcamento();
                apresentarItens(f.getLastVisiblePosition(lvItens));
                App.beepSucesso1();
            }
            else {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção neste pedido!");
                App.beepErro();
            }
        });

        // Opens the numeric keypad; onActivityResult puts the returned quantity in front of a "*"
        // in the product search field.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle b = new Bundle();
            b.putString("LABEL", "Quantidade");

            Intent intent = new Intent(PaginaRetornoOrcamento.this, PaginaTecladoNumerico.class);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        // Keypad and camera results share handling in onActivityResult: the code goes after any
        // "*" and a search starts at once.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle b = new Bundle();
                b.putString("LABEL", "Cód. Barras Produto");

                Intent intent = new Intent(PaginaRetornoOrcamento.this, PaginaTecladoNumerico.class);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaRetornoOrcamento.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // The combined order code from the search fragment is ignored; only company, order number
        // and digit are used.
        pesquisaOrcamentoFragment.setOnSearchOrcamentoListener((codigoOrc, codEmp, codPed, digito) -> iniciarBuscaOrcamento(codEmp, codPed, digito));

        // Confirm, missing and damage actions from the product panel below share one pattern: the
        // item is found by product and expiry and passed to confereProduto with consultado false,
        // so the product is looked up again, and with indeterminado true when the item has no
        // expiry, which skips the date prompt.
        produtoFragment.setOnConfirmOrcamentoRetornoItem((CODIGO_PROD, DATA_VENCIMENTO) -> {
            if (orcamento == null) {
                return;
            }

            // buscaItem returns null when no item matches the product and date, in which case the
            // action does nothing.
            OrcamentoRetornoItem orcamentoRetornoItem = orcamento.buscaItem(CODIGO_PROD, DATA_VENCIMENTO);

            if (orcamentoRetornoItem != null) {
                PaginaRetornoOrcamento.this.confereProduto("C", 0, CODIGO_PROD, false, orcamentoRetornoItem.getDATA_VENCIMENTO(), (orcamentoRetornoItem.getDATA_VENCIMENTO() == null), false);
            }
        });

        produtoFragment.setOnFaltaOrcamentoRetornoItem((CODIGO_PROD, DATA_VENCIMENTO) -> {
            if (orcamento == null) {
                return;
            }

            OrcamentoRetornoItem orcamentoRetornoItem = orcamento.buscaItem(CODIGO_PROD, DATA_VENCIMENTO);

            if (orcamentoRetornoItem != null) {
                PaginaRetornoOrcamento.this.confereProduto("F", 0, CODIGO_PROD, false, orcamentoRetornoItem.getDATA_VENCIMENTO(), (orcamentoRetornoItem.getDATA_VENCIMENTO() == null), false);
            }
        });

        produtoFragment.setOnRemoveOrcamentoRetornoItem((CODIGO_PROD, DATA_VENCIMENTO) -> {
            if (orcamento == null) {
                return;
            }

            OrcamentoRetornoItem orcamentoRetornoItem = orcamento.buscaItem(CODIGO_PROD, DATA_VENCIMENTO);

            if (orcamentoRetornoItem != null) {
                PaginaRetornoOrcamento.this.confereProduto("A", 0, CODIGO_PROD, false, orcamentoRetornoItem.getDATA_VENCIMENTO(), (orcamentoRetornoItem.getDATA_VENCIMENTO() == null), false);
            }
        });

        // Before asking to cancel, the current server quantities for this product are fetched and
        // the item recalculated, so the confirmation shows the up-to-date conferred quantity.
        produtoFragment.setOnCancelOrcamentoRetornoItem((CODIGO_PROD, DATA_VENCIMENTO) -> {
            if (orcamento == null) {
                return;
            }

            OrcamentoRetornoItem item = orcamento.buscaItem(CODIGO_PROD, DATA_VENCIMENTO);

            if(item != null) {
                // Search and buttons stay blocked until the quantity request answers; both
                // callbacks release them.
                srlItens.setRefreshing(true);
                bloqueiaPesquisa();

                new JsonRetornoOrcamentoQtdItens(PaginaRetornoOrcamento.this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), item.getCOD_PROD(), new JsonRetornoOrcamentoQtdItens.OnResult() {
                    @Override
                    public void onSuccess() {
                        srlItens.setRefreshing(false);
                        liberaPesquisa();
                        item.recalcular();
                        exibeAlertaCancelamentoConferenciaProduto(item);
                    }

                    @Override
                    public void onFail(String msgErro) {
                        srlItens.setRefreshing(false);
                        liberaPesquisa();
                        f.exibeAlertaObrigatorio(PaginaRetornoOrcamento.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                        App.beepErro();
                    }
                });
            }
        });

        // The identifier of the row loaded in the product panel is stored so a later adapter
        // rebuild keeps the same highlight; the current adapter is redrawn at once.
        produtoFragment.setOnLoadProduto((p, carregando, identificadorItemSelecionado) -> {
            PaginaRetornoOrcamento.this.identificadorItemSelecionado = identificadorItemSelecionado;

            if(adapterItens != null) {
                PaginaRetornoOrcamento.this.adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                PaginaRetornoOrcamento.this.adapterItens.notifyDataSetChanged();
            }
        });
    }

    public void maisInfoClick() {
        if (orcamento == null) {
            return;
        }

        Intent intent = new Intent(PaginaRetornoOrcamento.this, PaginaRetornoOrcamentoInformacoes.class);
        startActivity(intent);
    }

    /**
     * Confirmation is asked first; confimarConferencia runs only after the user accepts.
     */
    public void confirmarClick() {
        if (orcamento == null) {
            return;
        }

        f.exibeAlertaConfirmacao(this, "Confirmar retorno do pedido?", new Runnable() {
            @Override
            public void run() {
                confimarConferencia();
            }
        }, null);
    }

    /**
     * Accepting runs cancelarOrcamento, which clears the order from this device.
     */
    public void cancelarClick() {
        if (orcamento == null) {
            return;
        }

        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar a retorno do pedido?", this::cancelarOrcamento, null, "Sim, tenho certeza", "Não");
    }

    /**
     * Fetches an order from the server and, on success, writes it with DBOrcamentoRetorno.gravar
     * and reloads the page; atualizacao is passed through to JsonOrcamentoRetorno unchanged.
     */
    public void buscarOrcamento(int codEmp, int codPed, String digito, boolean atualizacao) {
        // The product panel is emptied before the request so data from the previous order is not
        // shown while waiting.
        produtoFragment.limpaDadosAnteriores();

        new JsonOrcamentoRetorno(PaginaRetornoOrcamento.this, codEmp, codPed , digito, atualizacao, new JsonOrcamentoRetorno.OnResult() {
            @Override
            public void onSuccess(OrcamentoRetorno orcamentoRetorno) {
                DBOrcamentoRetorno.gravar(orcamentoRetorno);
                // carregarOrcamento reads from the database only when orcamento is null and an
                // active-order key is set; during a refresh orcamento is already set, so the
                // object in memory is kept and only its lists are reloaded.
                carregarOrcamento();
            }

            @Override
            public void onFail(String erro, OrcamentoRetorno orcamentoRetorno) {
                String msg = "Falha ao buscar Pedido. Verifique suas configurações e tente novamente!";

                // Known server codes get specific messages and anything else gets the generic one;
                // the retry button repeats the same request with the same arguments.
                if(erro.equals("NAO_ECONTRADO")) {
                    msg = "Pedido não encontrado. Verifique os dados e tente novamente!";
                }
                else if(erro.equals("SITUACAO")) {
                    msg = "Pedido não finalizado. Verifique os dados e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaRetornoOrcamento.this, msg, new Runnable() {
                    @Override
                    public void run() {
                        buscarOrcamento( codEmp, codPed, digito, atualizacao );
                    }
                }, null, "Tentar novamente", "Cancelar");

                App.beepErro();
            }
        });
    }

    /**
     * Exactly one panel is shown: order search when orcamento is null, products otherwise; the
     * expand is posted 400 ms later so it starts after the collapse of the other panel.
     */
    public void atualizarLayout() {
        if(orcamento == null) {
            elProduto.collapse();
            new Handler().postDelayed(() -> elOrcamento.expand(true), 400);
        }
        else {
            elOrcamento.collapse();
            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    /**
     * On the first load after a restart orcamento is null and the order is read back using the
     * company's active-order key; a found order fills header, filters and list, otherwise the
     * order panel is shown.
     */
    public void carregarOrcamento() {
        if(orcamento == null && Global.getGlobal().getEmpresa().getORCAMENTO_RETORNO_ATIVO() != null) {
            orcamento = DBOrcamentoRetorno.get(Global.getGlobal().getEmpresa().getORCAMENTO_RETORNO_ATIVO());
        }

        if(orcamento == null) {
            apresentarOrcamentos();
        }
        else {
            // The header shows the order number and client name, for example order 1234 gives
            // "1234 - " followed by the client name.
            tvDescOrcamento.setText(orcamento.getCOD_PED() + " - " + orcamento.getNOME_CLI());
            apresentarSecoesFornecedores();
            carregarItensOrcamento();
            apresentarItens(f.getLastVisiblePosition(lvItens));

            pesquisaProdutoFragment.requestFocus();
            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
        }

        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section dropdowns from the order each time the item list is
     * refreshed, keeping the chosen positions in indexFornecedor and indexSecao.
     */
    public void apresentarSecoesFornecedores() {
        orcamento.carregarFornecedores();

        fornecedores.clear();

        // The first entry uses an empty key to mean no supplier filter.
        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for(Fornecedor f : orcamento.getFornecedores()) {
            fornecedores.add(new AutoCompleteItem(f.getCOD_FORN(), f.getNOME_FAN()));
        }

        AutoCompleteListaAdapter adapter = new AutoCompleteListaAdapter(this, fornecedores, true);
        actFornecedores.setAdapter(adapter);
        // Removing the key listener makes the field read-only; the touch listener opens the list
        // and reports the touch as consumed, so the field acts as a plain selector.
        actFornecedores.setKeyListener(null);

        actFornecedores.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });

        actFornecedores.setOnDismissListener(() -> canFocarEdit = true);

        // Picking an entry reloads the items with the new filter and refreshes the list without
        // scrolling.
        actFornecedores.setOnItemClickListener((parent, view, position, id) -> {
            indexFornecedor = position;
            if(orcamento != null) {
                carregarItensOrcamento();
                apresentarItens(null);
            }
        });

        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        /**
         * Seções
         */
        orcamento.carregarSecoes();

        secoes.clear();

        secoes.add(new AutoCompleteItem("", "TODAS"));

        // Setting 0 lists sections by code and description; any other value lists streets, using
        // the street as both key and label. The third argument is true when the entry has no
        // pending items.
        if(Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for(Secao s : orcamento.getSecoes()) {
                secoes.add(new AutoCompleteItem(s.getCOD_SEC(), s.getDESCRICAO(), s.getItens_pendentes() == 0));
            }
        }
        else {
            for(Secao s : orcamento.getRuas()) {
                secoes.add(new AutoCompleteItem(s.getRUA(), s.getRUA(), s.getItens_pendentes() == 0));
            }
        }

        adapter = new AutoCompleteListaAdapter(this, secoes, true);
        actSecao.setAdapter(adapter);
        actSecao.setKeyListener(null);

        actSecao.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView)v).showDropDown();
            return true;
        });

        actSecao.setOnDismissListener(() -> canFocarEdit = true);

        actSecao.setOnItemClickListener((parent, view, position, id) -> {
            indexSecao = position;
            if(orcamento != null) {
                carregarItensOrcamento();
                apresentarItens(null);
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Fetches quantities for the whole order from the server and then rebuilds the list from the
     * local items filtered by the three dropdowns; scrollToItem is a position to scroll to, or
     * null for none.
     */
    public void apresentarItens(Integer scrollToItem) {
        // Search, filters and buttons are disabled and the spinner shown for the length of the
        // request; both callbacks below undo this.
        bloqueiaPesquisa();
        srlItens.setRefreshing(true);

        if(orcamento == null) {
            return;
        }

        new JsonRetornoOrcamentoQtdItens(PaginaRetornoOrcamento.this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), new JsonRetornoOrcamentoQtdItens.OnResult() {
            @Override
            public void onSuccess() {
                orcamento.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes), f.getValorAutoComplete(actFornecedores, fornecedores));

                // The filter lists are rebuilt because fresh quantities can change which sections
                // or streets still have pending items.
                apresentarSecoesFornecedores();

                // Tapping a row reads the product code and expiry text from the row's own views
                // and loads the matching item into the product panel; "Indeterminado" stands for
                // an item without an expiry date.
                adapterItens = new ItemListAdapterOrcamentoRetornoItens(PaginaRetornoOrcamento.this, orcamento.getItens(), f.getValorAutoComplete(actSituacao, situacoes), view -> {
                    String CODIGO_PROD = ((TextView) view.findViewById(R.id.tv_item_list_orcamento_retorno_cod_prod)).getText().toString();
                    String vencimento = ((TextView) view.findViewById(R.id.tv_item_list_orcamento_retorno_vencimento)).getText().toString();

                    LocalDate DATA_VENCIMENTO = null;

                    if(!vencimento.equals("Indeterminado")) {
                        DATA_VENCIMENTO = new LocalDate(f.converterStringEmDateSemHora(vencimento));
                    }

                    if(CODIGO_PROD != null) {
                        for(OrcamentoRetornoItem item: orcamento.getItens()) {
                            // The loop stops at the first item whose product and date match.
                            if(item.checa(CODIGO_PROD, DATA_VENCIMENTO)) {
                                produtoFragment.carregarProdutoOrcamentoRetorno(item, false);
                                break;
                            }
                        }
                    }
                });

                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);

                lvItens.setAdapter(adapterItens);

                // Scrolling happens only for a position inside the new list: with 5 rows, position
                // 3 scrolls and 7 or -1 do not.
                if(scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                liberaPesquisa();
                srlItens.setRefreshing(false);
            }

            @Override
            public void onFail(String msgErro) {
                // On failure the list is given an empty adapter, so the previous rows leave.
                adapterItens = new ItemListAdapterOrcamentoRetornoItens(PaginaRetornoOrcamento.this, new ArrayList<>(), f.getValorAutoComplete(actSituacao, situacoes), view -> {
                });
                lvItens.setAdapter(adapterItens);
                f.exibeAlerta(PaginaRetornoOrcamento.this, "Falha ao listar itens");
                liberaPesquisa();
                srlItens.setRefreshing(false);
            }
        });
    }

    /**
     * Only stops the order list spinner; the refresh gesture and the update button both end here.
     */
    public void apresentarOrcamentos() {
        srlOrcamento.setRefreshing(false);
    }

    /**
     * Records one count for a product in up to five passes: each pass that needs an answer starts
     * a lookup, prompt or request and returns, and the callback calls this method again with one
     * more step done. The flags mark progress: consultado after the server product lookup,
     * dataVencimento or indeterminado after the date, qtdConsultada after server quantities, and
     * qtd above 0 after the quantity dialog.
     */
    public void confereProduto(String tipo, double qtd, String codigo, boolean consultado, LocalDate dataVencimento, boolean indeterminado, boolean qtdConsultada) {
        // An empty code is rejected before any lookup.
        if(codigo.equals("")) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        if(!consultado) {
            String codigoProd = "";
            String codigoBarras = "";

            // Codes longer than 5 characters are treated as barcodes and shorter ones as product
            // codes: "123" is a product code, "7891000" a barcode.
            if(codigo.length() > 5) {
                codigoBarras = codigo;
            }
            else {
                codigoProd = codigo;
            }

            new JsonProduto(this, codigoProd, codigoBarras, false, false, true) {
                @Override
                protected void onPostExecute(final Produto p) {
                    // The product comes back through onPostExecute; null shows the lookup's own
                    // msgErro, otherwise the method continues with consultado set to true.
                    super.onPostExecute(p);

                    if(p == null) {
                        f.exibeAlerta(PaginaRetornoOrcamento.this, msgErro);
                        App.beepErro();
                    }
                    else {
                        confereProduto(tipo, qtd, codigo, true, dataVencimento, indeterminado, qtdConsultada);
                    }
                }
            };
            return;
        }

        // A date is asked only when none was given and the item is not marked as having none; the
        // dialog starts at today, refuses past dates, and an empty answer continues as
        // indeterminate.
        if(dataVencimento == null && !indeterminado) {
            AlertaData alertaData = new AlertaData(PaginaRetornoOrcamento.this, "Informe a data de vencimento:");
            alertaData.setValorInput(new Date());
            alertaData.setRespostaPosivita(new SGIRunnable<LocalDate>() {
                @Override
                public void run(LocalDate result) {
                    confereProduto(tipo, qtd, codigo, consultado, result, result == null, qtdConsultada);
                }
            });
            alertaData.setAceitaDataRetroativa(false);
            alertaData.show();
            return;
        }

        // After the server lookup the product is read from the local database by barcode or by
        // product code padded with f.lPad.
        Produto produto = null;

        if(codigo.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        }
        else {
            produto = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);
        }

        // Server quantities for this product are fetched before the quantity dialog; the next pass
        // runs with qtdConsultada true.
        if(!qtdConsultada) {
            srlItens.setRefreshing(true);
            bloqueiaPesquisa();

            new JsonRetornoOrcamentoQtdItens(PaginaRetornoOrcamento.this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), produto.getCOD(), new JsonRetornoOrcamentoQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    srlItens.setRefreshing(false);
                    liberaPesquisa();
                    confereProduto(tipo, qtd, codigo, consultado, dataVencimento, indeterminado, true);
                }

                @Override
                public void onFail(String msgErro) {
                    srlItens.setRefreshing(false);
                    liberaPesquisa();
                    f.exibeAlertaObrigatorio(PaginaRetornoOrcamento.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                }
            });

            return;
        }

        // With no quantity yet a dialog asks for one, counting in boxes when the scanned code is
        // the product's DUN-14 or its section has type "A", and in units otherwise.
        if(qtd == 0) {
            String tipoProduto = "UNIDADE";

            if(produto.isDUN14(codigo) || produto.getSecao().getTIPO().equals("A")) {
                tipoProduto = "CAIXA";
            }

            String msg = "Quantidade CONFERIDA:";

            if (tipo.equals("F")) {
                msg = "Quantidade FALTANDO";
            } else if (tipo.equals("A")) {
                msg = "Quantidade AVARIADA";
            }

            AlertaQtdProduto alertaQtdProduto = new AlertaQtdProduto(PaginaRetornoOrcamento.this, msg);
            // The answer becomes qtd for the next pass; because zero is allowed here, entering 0
            // brings back this same dialog, since qtd == 0 is tested again.
            alertaQtdProduto.setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double result) {
                    confereProduto(tipo, result, codigo, consultado, dataVencimento, indeterminado, qtdConsultada);
                }
            });
            // Dismissing the dialog records nothing; focus returns to the product search and the
            // list is refreshed.
            alertaQtdProduto.setRespostaNegativa(new SGIRunnable<Double>() {
                @Override
                public void run(Double result) {
                    pesquisaProdutoFragment.requestFocus();
                    pesquisaProdutoFragment.getEdit().requestFocus();
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                }
            });
            alertaQtdProduto.setValorInput(0.0);
            alertaQtdProduto.setValorMaximo(999999.0);
            alertaQtdProduto.setQtdConv(produto.getQTD_CONV());
            alertaQtdProduto.setUnidade(produto.getUNIDADE());
            alertaQtdProduto.setUnidConv(produto.getUNID_CONV());
            alertaQtdProduto.setProduto(produto);
            alertaQtdProduto.setLiberaZero(true);
            alertaQtdProduto.setTipo(tipoProduto);
            alertaQtdProduto.setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14());
            alertaQtdProduto.setCodigoBipado(codigo);
            alertaQtdProduto.show();
        }
        else {
            // A new item gets a fresh unique code, the order identifiers, the current user and a
            // timestamp; exactly one of the three quantity fields is set, chosen by tipo.
            OrcamentoRetornoItem item = new OrcamentoRetornoItem();
            item.setCOD_PROD(produto.getCOD());
            item.setDATA_VENCIMENTO(dataVencimento);
            item.setCODIGO(f.gerarCodigoUnico());
            item.setCODIGO_ORC_INTERNO(orcamento.getCODIGO_ORC_INTERNO());
            item.setCOD_EMP(orcamento.getCOD_EMP());
            item.setCOD_PED(orcamento.getCOD_PED());
            item.setDIGITO(orcamento.getDIGITO());
            item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
            item.setULTIMA_CONFERENCIA(System.currentTimeMillis());

            // "A" fills damage, "F" fills missing, and any other tipo fills conferred.
            if (tipo.equals("A")) {
                item.setQTD_AVARIA(qtd);
            } else if (tipo.equals("F")) {
                item.setQTD_FALTA(qtd);
            } else {
                item.setQTD_CONFERIDO(qtd);
            }

            new EnviarNovoItemRetornoOrcamento(PaginaRetornoOrcamento.this, item, new EnviarNovoItemRetornoOrcamento.OnResult() {
                @Override
                public void onSuccess(int ITENS, int DIAS) {
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();

                    pesquisaProdutoFragment.requestFocus();
                    pesquisaProdutoFragment.getEdit().requestFocus();
                    App.beepSucesso1();

                    apresentarItens(f.getLastVisiblePosition(lvItens));
                }

                @Override
                public void onFail(int ITENS, int DIAS, String msgErro, ErroValidacao erro) {
                    // Server messages starting with "[SGI]" are shown without those five
                    // characters, so "[SGI]X" shows "X"; any other message is replaced by a
                    // generic one.
                    if (msgErro != null && msgErro.startsWith("[SGI]")) {
                        msgErro = msgErro.substring(5);
                    }
                    else {
                        msgErro = "Falha ao confirmar item";
                    }

                    // Retrying repeats the send with the same arguments, so no lookup or dialog is
                    // shown again; cancelling returns focus and refreshes the list.
                    f.exibeAlertaConfirmacao(PaginaRetornoOrcamento.this, msgErro, () -> {
                        confereProduto(tipo, qtd, codigo, consultado, dataVencimento, indeterminado, qtdConsultada);
                    }, () -> {
                        pesquisaProdutoFragment.requestFocus();
                        pesquisaProdutoFragment.getEdit().requestFocus();
                        App.beepSucesso1();

                        apresentarItens(f.getLastVisiblePosition(lvItens));
                    }, "Tentar novamente", "Cancelar");
                }
            });
        }
    }

    /**
     * Sends the confirmation for the loaded order; on success the local record, orcamento and the
     * company's active-order key are all cleared and the page returns to order search.
     */
    public void confimarConferencia() {
        if (orcamento == null) {
            return;
        }

        if (!valida()) {
            return;
        }

        new ConfirmaRetornoOrcamento(this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), new ConfirmaRetornoOrcamento.OnResult() {
            @Override
            public void onSuccess() {
                DBOrcamentoRetorno.deletar();
                orcamento = null;
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                Global.getGlobal().getEmpresa().setORCAMENTO_RETORNO_ATIVO("");
                Global.getGlobal().getEmpresa().salvar();
                atualizarLayout();
                apresentarOrcamentos();
                f.exibeAlerta(PaginaRetornoOrcamento.this, "Retorno confirmado com sucesso!");
                App.beepSucesso1();
            }

            @Override
            public void onFail(String msgErro, ArrayList<ConfirmaRetornoOrcamento.ResValidacao> resValidacoes) {
                // Server codes ERRO and SITUACAO get their own messages; any other code gets the
                // generic one, and retry calls this method again.
                if (msgErro.equals("ERRO")) {
                    msgErro = "Erro ao confirmar retorno de pedido. Tente novamente.";
                } else if(msgErro.equals("SITUACAO")) {
                    msgErro = "Pedido não finalizado. Favor verificar.";
                } else {
                    msgErro = "Falha ao confirmar retorno de pedido. Tente novamente.";
                }

                f.exibeAlertaConfirmacao(PaginaRetornoOrcamento.this, msgErro, new Runnable() {
                    @Override
                    public void run() {
                        confimarConferencia();
                    }
                }, null, "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * Merges keypad and camera results into the search fields; the product field uses
     * "quantity*code", so a quantity goes before the first "*" and a code after it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                Bundle res = data.getExtras();
                String result = res.getString("resultado");
                if (result != null && result.length() > 0) {
                    String valorEdit = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    // The split limit of 2 keeps everything after the first "*": field "5*789"
                    // with quantity "12" becomes "12*789", and field "789" becomes "12*789".
                    if (valorEdit.contains("*")) {
                        String[] valores = valorEdit.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(result + "*" + valores[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(result + "*" + valorEdit);
                    }
                }
            }

            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                Bundle res = data.getExtras();
                String result = res.getString("resultado");
                if (result != null && result.length() > 0) {
                    String valorEdit = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    // Field "12*" with code "789" splits into "12" and "", giving "12*789";
                    // without a "*" the field is replaced by the code alone, and either way a
                    // search starts.
                    if (valorEdit.contains("*")) {
                        String[] valores = valorEdit.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(valores[0] + "*" + result);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + result);
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }

            // This result is handled only when it is not empty, so the inner check always passes
            // and its else branch is never reached.
            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                Bundle res = data.getExtras();
                String result = res.getString("resultado");
                if (result != null && result.length() > 0) {
                    if (result != null && !result.isEmpty()) {
                        String via = "VIA";
                        result = f.lPad(result, 5, "0");
                        result = via + result;
                        pesquisaOrcamentoFragment.getEdit().setText(result);
                        pesquisaOrcamentoFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }
        }

        // Every result, whatever its request or result code, is also forwarded to the scanner,
        // which may be waiting on one of its own activities.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Scanner input goes to the product search when an order is loaded and to the order search
     * otherwise, and is ignored while an alert is open.
     */
    @Override
    public void onRead(String result) {

		if(Global.getGlobal().hasAlertaAtivo()) {
			return;
		}

        if(orcamento != null) {
            // The scan is appended instead of replacing the text, so a quantity typed earlier
            // stays: field "3*" plus a scanned code gives "3*" followed by that code.
            pesquisaProdutoFragment.getEdit().getText().append(result);
            pesquisaProdutoFragment.pesquisar();
        }
        else {
            pesquisaOrcamentoFragment.getEdit().getText().append(result);
            pesquisaOrcamentoFragment.pesquisar();
        }
    }

    /**
     * Only local state is cleared here: the active-order key is emptied and saved, the stored
     * order deleted and the page returned to order search; no request is sent to the server.
     */
    public void cancelarOrcamento() {
        Global.getGlobal().getEmpresa().setORCAMENTO_RETORNO_ATIVO("");
        Global.getGlobal().getEmpresa().salvar();
        DBOrcamentoRetorno.deletar();
        orcamento = null;
        atualizarLayout();
        apresentarOrcamentos();
    }

    /**
     * Filters the loaded order's items by the keys of the section, situation and supplier
     * dropdowns; orcamento must not be null.
     */
    public void carregarItensOrcamento() {
        orcamento.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes), f.getValorAutoComplete(actFornecedores, fornecedores));
    }

    /**
     * Shows either the section or the supplier filter, depending on the configured product filter
     * type, and builds the situation list; it appends without clearing, so it must run only once,
     * as it does from onCreate.
     */
    public void configuraFiltros() {
        if(Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        }
        else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.add(new AutoCompleteItem("C", "CONFERIDOS"));
        situacoes.add(new AutoCompleteItem("F", "FALTANDO"));
        situacoes.add(new AutoCompleteItem("A", "AVARIADOS"));

        actSituacao.setAdapter(new AutoCompleteListaAdapter(this, situacoes, true));
        actSituacao.setKeyListener(null);

        actSituacao.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView)v).showDropDown();
            return true;
        });

        actSituacao.setOnDismissListener(() -> canFocarEdit = true);

        actSituacao.setOnItemClickListener((parent, view, position, id) -> {
            indexSituacao = position;
            configuraBotoesProdutos();
            if(orcamento != null) {
                carregarItensOrcamento();
                apresentarItens(null);
            }
        });

        // Position 0, CONFERIDOS, is the starting situation, matching indexSituacao's initial
        // value.
        f.setValorAutoComplete(0, actSituacao, situacoes);

        configuraBotoesProdutos();
    }

    /**
     * On each tick the timer moves focus to the search field matching the current state, unless an
     * alert is open or canFocarEdit is false.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(300L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                if(canFocarEdit && orcamento == null) {
                    pesquisaOrcamentoFragment.requestFocus();
                }
                else if(canFocarEdit){
                    pesquisaProdutoFragment.requestFocus();
                }
            }
        };

        countDownTimer.start();
    }

    private void stopTimer() {
        if(countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here ends focus requests on a destroyed page.
        stopTimer();
    }

    /**
     * The prompt shows the item's conferred quantity formatted for its product; accepting sends
     * the cancellation.
     */
    public void exibeAlertaCancelamentoConferenciaProduto(final OrcamentoRetornoItem item) {
        f.exibeAlertaConfirmacao(this,"Deseja cancelar " +
                f.formataTextoQtdProduto(item.getQTD_CONFERIDO(), item.getProduto()) + " do produto?", () -> {
            cancelaConferenciaProduto(item);
        }, null, "Sim", "Cancelar");
    }

    /**
     * Cancels the item's count on the server; success refreshes the list and clears the product
     * panel, failure offers a retry with the same item.
     */
    public void cancelaConferenciaProduto(final OrcamentoRetornoItem item) {
        new CancelaItemRetornoOrcamento(PaginaRetornoOrcamento.this, item, new CancelaItemRetornoOrcamento.OnResult() {
            @Override
            public void onSuccess() {
                apresentarItens(f.getLastVisiblePosition(lvItens));
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();

                App.beepSucesso1();

                f.exibeAlerta(PaginaRetornoOrcamento.this, "Produtos cancelados com sucesso!");
            }

            @Override
            public void onFail(String msgErro, ArrayList<ErroValidacao> ev) {
                f.exibeAlertaConfirmacao(PaginaRetornoOrcamento.this, "Falha ao cancelar contagem.", () -> cancelaConferenciaProduto(item), () -> {
                }, "Tentar novamente", "Cancelar");
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Conferred mode and the two other modes pass different visibility flags to the product panel.
     */
    private void configuraBotoesProdutos() {
        if (indexSituacao == 0) {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
        }
        else {
            produtoFragment.configurarVisibilidadeBotoes(true, false, true, false, false, true);
        }
    }

    /**
     * Disables searching, filters and buttons while a request runs; each path that calls it must
     * reach liberaPesquisa in both its success and failure callbacks.
     */
    private void bloqueiaPesquisa() {
        pesquisaOrcamentoFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);

        actFornecedores.setEnabled(false);
        actSecao.setEnabled(false);
        actSituacao.setEnabled(false);

        btnConfirmar.setEnabled(false);
        btnCancelar.setEnabled(false);
        btnMaisInfo.setEnabled(false);
        btnRetorno.setEnabled(false);
    }

    private void liberaPesquisa() {
        pesquisaOrcamentoFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);

        actFornecedores.setEnabled(true);
        actSecao.setEnabled(true);
        actSituacao.setEnabled(true);

        btnConfirmar.setEnabled(true);
        btnCancelar.setEnabled(true);
        btnMaisInfo.setEnabled(true);
        btnRetorno.setEnabled(true);
    }

    /**
     * Fills in missing parts of the order key by calling itself: company 0 becomes 1, order 0
     * prompts for a number, and an empty digit becomes "O". From btnRetorno, (0, 0, "") becomes
     * (1, 0, ""), the prompt answer 1234 gives (1, 1234, ""), then (1, 1234, "O"), which is
     * fetched.
     */
    private void iniciarBuscaOrcamento(int codEmp, int codPed, String digito) {
        if(codEmp == 0) {
            iniciarBuscaOrcamento(1, codPed, digito);
            return;
        }

        if(codPed == 0) {
            f.exibeAlertaInputNumero(this, "Digite o código do pedido.", new SGIRunnable<String>() {
                @Override
                public void run(String param) {
                    int codPed = f.parseIntDef(param, 0);
                    // A parsed value of 0 shows "Valor inválido!" and then asks again with the
                    // same company and digit.
                    if(codPed == 0) {
                        f.exibeAlertaObrigatorio(PaginaRetornoOrcamento.this, "Valor inválido!", () -> iniciarBuscaOrcamento(codEmp, codPed, digito));
                    }
                    else {
                        iniciarBuscaOrcamento(codEmp, codPed, digito);
                    }
                }
            }, null, "Confirmar", "Cancelar");
            return;
        }

        if(f.isNullOrEmpty(digito)) {
            iniciarBuscaOrcamento(codEmp, codPed, "O");
            return;
        }

        buscarOrcamento(codEmp, codPed, digito, false);
    }

    private boolean valida() {
        return true;
    }
}

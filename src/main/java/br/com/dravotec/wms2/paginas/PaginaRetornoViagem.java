/*
 * Runs the return check of a trip (viagem) on a handheld: the operator first picks, types or scans
 * a trip, which is fetched from the server, stored through DBViagem and restored on resume from
 * the active-return id in the company settings. Once a trip is loaded, each scanned product goes
 * through confereProduto, a chain that calls itself and fills in product data, expiry date, fresh
 * counts and quantity before sending a ViagemItem recorded as conferred, missing or damaged. The
 * viagem field is the shared switch: it picks the expanded panel, the search fragment that gets
 * scanner input and timer focus, and the popup actions offered. The situação, seção/rua and
 * fornecedor dropdowns keep their choice as list positions and feed the local item filter.
 * bloqueiaPesquisa and liberaPesquisa bracket server requests so no second search starts
 * meanwhile.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBViagem;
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
import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.beans.ViagemItem;
import br.com.dravotec.wms2.comunicacao.JsonListaViagens;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.JsonRetornoViagem;
import br.com.dravotec.wms2.comunicacao.JsonRetornoViagemQtdItens;
import br.com.dravotec.wms2.comunicacao.send.CancelaItemRetornoViagem;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaRetornoViagem;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoItemRetornoViagem;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRetornoViagemItens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterViagens;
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
 * Scanner reads arrive through onRead from IOnReadBarcode and are routed to the trip or product
 * search depending on whether a trip is loaded.
 */
public class PaginaRetornoViagem extends AppCompatActivity implements IOnReadBarcode {

    /**
     * Each request code chooses a branch in onActivityResult, so the five values must stay
     * distinct: the 1x codes write into the product search, the 2x codes into the trip search.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 21;

    private String TAG = "PAGINA_CONSULTA_PRODUTO";

    private TextView tvDescViagem;
    private Button btnMaisInfo, btnConfirmar, btnCancelar,btnAtualizar,btnRetorno,btnFiltros;

    private RelativeLayout rlItens;
    private TableLayout tlViagem, tlButtonsProduto;

    public PesquisaFragment pesquisaViagemFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;

    private RecyclerView lvViagens;

    private ItemListAdapterRetornoViagemItens adapterItens;
    private RecyclerView lvItens;

    private SwipeRefreshLayout srlViagem,srlItens;

    /**
     * situacoes is filled once in configuraFiltros with the keys C, F and A; secoes and
     * fornecedores are cleared and rebuilt on each apresentarSecoesFornecedores call, and their
     * first entry has the empty key standing for all.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();

    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;

    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;

    /**
     * Positions in the matching lists, not keys. indexSituacao also picks the tipo of a typed
     * search: position 1 (FALTANDO) gives F, position 2 (AVARIADOS) gives A, anything else gives
     * C. Because the lists are rebuilt, these positions are reapplied afterwards, so a shorter or
     * reordered list can make the same position select a different entry.
     */
    private int indexSituacao = 0,indexSecao = 0,indexFornecedor = 0;

    /**
     * Code of the row last tapped in the trip list; apresentarViagems clears it, and btnRetorno
     * reads it to fetch that trip.
     */
    private String codViagem;
    /**
     * Null while no trip is in return; buttons, popup entries, scanner routing and the focus timer
     * all branch on it.
     */
    private Viagem viagem;

    private int posItemConferencia;
    private ImageButton btnOpcoes;
    private ExpandableLayout elViagem,elProduto,elFiltros;
    private SGITimer countDownTimer;
    /**
     * Turned off while the options popup or a filter dropdown is open so the focus timer does not
     * pull focus away; each dismiss listener turns it back on.
     */
    private boolean canFocarEdit = true;

    AutoCompleteListaAdapter adapterSituacao;
    AutoCompleteListaAdapter adapterSecao;
    AutoCompleteListaAdapter adapterFornecedor;

    private String texto = "";
    /**
     * Set by the product fragment when a product is loaded and handed to each new items adapter,
     * so the highlighted row survives list rebuilds.
     */
    private String identificadorItemSelecionado = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.pagina_retorno_viagem);
        new DefaultActivityExceptionHandler(this);

        // instanciarObjetos must run first: the following setup methods use the views and
        // fragments it looks up, and configuraFiltros already calls into produtoFragment through
        // configuraBotoesProdutos.
        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // The scanner is pointed at this activity before it is initialised; onResume repeats
        // setActivity so the scanner is pointed at this activity again whenever it returns to the
        // foreground.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        super.onResume();
        BluetoothScanner.getInstance().setActivity(this);
        // The timer started here is stopped in onPause, so each foreground period has exactly one
        // running timer; carregarViagem then restores or lists trips.
        startTimer();
        carregarViagem();
    }

    /**
     * Looks up the panels, lists, fragments, buttons and filter fields from pagina_retorno_viagem;
     * later methods use these fields without null checks, so the layout must contain every id used
     * here.
     */
    public void instanciarObjetos() {

        elViagem = (ExpandableLayout) findViewById(R.id.el_retorno_viagem_viagem);
        elProduto = (ExpandableLayout) findViewById(R.id.el_retorno_viagem_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.el_retorno_viagem_produto_filtros);

        srlViagem = (SwipeRefreshLayout) findViewById(R.id.srl_retorno_viagem_lista_viagems);
        srlItens = (SwipeRefreshLayout) findViewById(R.id.srl_retorno_viagem_lista_itens);

        btnAtualizar = (Button) findViewById(R.id.btn_retorno_viagem_viagem_atualizar);
        btnRetorno  = (Button) findViewById(R.id.btn_retorno_viagem_viagem_retorno);

        lvViagens = (RecyclerView) findViewById(R.id.lv_retorno_viagem_viagems);
        lvViagens.setLayoutManager(new LinearLayoutManager(this));
        lvViagens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvViagens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        tlViagem = (TableLayout) findViewById(R.id.tl_retorno_viagem_consulta_viagem);

        rlItens = (RelativeLayout) findViewById(R.id.rl_retorno_viagem_produtos);
        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_retorno_viagem_produto_buttons);

        pesquisaViagemFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_viagem_pesquisa_viagem);
        pesquisaViagemFragment.setType(6);

        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_viagem_pesquisa_produto);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_retorno_viagem_produto);

        // The remove action of this fragment is wired in eventoFragments to record damage,
        // confereProduto with tipo A.
        produtoFragment.setTextoRemover("AVARIA");

        btnOpcoes = (ImageButton) findViewById(R.id.btn_retorno_viagem_opcoes);
        btnFiltros = (Button) findViewById(R.id.btn_retorno_viagem_filtros);
        tvDescViagem = (TextView) findViewById(R.id.tv_retorno_viagem_desc);
        btnConfirmar = (Button) findViewById(R.id.btn_retorno_viagem_produto_confirmar);
        btnCancelar = (Button) findViewById(R.id.btn_retorno_viagem_produto_cancel);
        btnMaisInfo = (Button) findViewById(R.id.btn_retorno_viagem_produto_mais_info);

        tilSecao = (TextInputLayout) findViewById(R.id.til_retorno_viagem_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_retorno_viagem_filtro_situacao);
        tilFornecedores = (TextInputLayout) findViewById(R.id.til_retorno_viagem_filtro_fornecedor);

        actSecao = (AutoCompleteTextView) findViewById(R.id.act_retorno_viagem_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_retorno_viagem_filtro_situacao);
        actFornecedores = (AutoCompleteTextView) findViewById(R.id.act_retorno_viagem_filtro_fornecedor);

        lvItens = (RecyclerView) findViewById(R.id.lv_retorno_viagem_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // Hiding the button row removes only these shortcuts; confirm, cancel and more-info remain
        // in the options popup.
        if(Global.getGlobal().esconderBotoesAcao()) {
            this.tlButtonsProduto.setVisibility(View.GONE);
        } else {
            this.tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    public void eventoBotoes() {
        // The popup is built on the first tap and kept in the listener's own fields, so later taps
        // reuse it; tapping while it is showing closes it instead.
        this.btnOpcoes.setOnClickListener(new View.OnClickListener() {

            View popupView;
            private PopupWindow popupWindow;

            @Override
            public void onClick(View v) {

                canFocarEdit = false;

                if(popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_retorno_viagem_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable( true );
                }

                // Set on every tap; it restores canFocarEdit whether the popup closes by an
                // outside touch, a second tap or an entry's own dismiss.
                popupWindow.setOnDismissListener(() -> {
                    canFocarEdit = true;
                });

                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The entry listeners are assigned again on every tap, replacing the earlier ones,
                // so they always read the current viagem field.
                TextView txtAtualizar = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_atualizar);
                TextView txtInformacao = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_mais_info);
                TextView txtConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_confirmar);
                TextView txtCancelar = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_cancelar);
                TextView txtReconectarLeitor = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_reconectar_leitor);

                // The trip actions are hidden with no trip loaded because Atualizar dereferences
                // viagem directly; the reconnect entry stays visible in both cases.
                if(viagem == null) {
                    txtAtualizar.setVisibility(View.GONE);
                    txtInformacao.setVisibility(View.GONE);
                    txtConfirmar.setVisibility(View.GONE);
                    txtCancelar.setVisibility(View.GONE);
                } else {
                    txtAtualizar.setVisibility(View.VISIBLE);
                    txtInformacao.setVisibility(View.VISIBLE);
                    txtConfirmar.setVisibility(View.VISIBLE);
                    txtCancelar.setVisibility(View.VISIBLE);
                }

                txtAtualizar.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        buscarViagem(viagem.getCOD_VIAGEM(), true);
                        popupWindow.dismiss();
                    }
                });

                txtInformacao.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        maisInfoClick();
                        popupWindow.dismiss();
                    }
                });

                txtConfirmar.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmarClick();
                        popupWindow.dismiss();
                    }
                });

                txtCancelar.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelarClick();
                        popupWindow.dismiss();
                    }
                });

                txtReconectarLeitor.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reconnecting first clears and saves the stored scanner in the
                        // configuration, disconnects, resets iniciouConnectActivity and only then
                        // calls conectarLeitor.
                        Global.getGlobal().getConfiguracao().setSCANNER(null);
                        Global.getGlobal().getConfiguracao().salvar();
                        BluetoothScanner.getInstance().desconectar();
                        BluetoothScanner.getInstance().iniciouConnectActivity = false;
                        BluetoothScanner.getInstance().conectarLeitor();
                        popupWindow.dismiss();
                    }
                });
            }
        });

        this.btnFiltros.setOnClickListener((View v) -> {
            elFiltros.toggle(true);
        });
        this.btnConfirmar.setOnClickListener((View v) -> {
            confirmarClick();
        });

        this.btnCancelar.setOnClickListener((View v) -> {
            cancelarClick();
        });

        this.btnMaisInfo.setOnClickListener((View v) -> {
            maisInfoClick();
        });

        this.btnAtualizar.setOnClickListener((View v) -> {
            // Only reloads the trip list; it does not touch a trip that is already loaded.
            apresentarViagems();
        });

        this.btnRetorno.setOnClickListener((View v) -> {
            // The trip is fetched only when a row was tapped since the last list load and
            // f.parseIntDef does not return 0 for its code; otherwise an alert asks for a
            // selection.
            if(this.codViagem != null && f.parseIntDef(this.codViagem, 0) != 0) {
                this.buscarViagem(this.codViagem, false);
                return;
            }
            f.exibeAlerta(this, "Selecione um item.");
        });
    }

    public void eventoFragments() {

        this.srlViagem.setOnRefreshListener(() -> apresentarViagems());

        // Here the lambda's viagem is the searched trip code, not the field. The success beep
        // sounds before the check, and a code equal to the active-return id saved in the company
        // settings is refused with an alert instead of being fetched again.
        this.pesquisaViagemFragment.setOnSearchViagemListener((viagem) -> {

            App.beepSucesso1();

            if(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA() != null && Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA().equals(viagem)) {
                f.exibeAlerta(this,"Esta viagem já está em retorno neste dispositivo. Favor verificar dados inseridos.");
                return;
            }

            this.buscarViagem(viagem, false);
        });

        // Both entry routes come back through onActivityResult with the trip request codes, where
        // the result is turned into a trip code and searched.
        this.pesquisaViagemFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("LABEL","Cód. Barras Viagem");
                Intent intent = new Intent(PaginaRetornoViagem.this, PaginaTecladoNumerico.class);
                intent.putExtras(dataBundle);

                startActivityForResult(intent, REQUEST_CODE_CARGA_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaRetornoViagem.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CARGA_COD_BARRA_CAMERA);
            };
        });

        // The type recorded follows the situação filter, so with AVARIADOS selected every scanned
        // product is counted as damaged. The typed quantity goes in as qtd, with no date and all
        // flags false, so confereProduto runs its full chain from the product lookup.
        this.pesquisaProdutoFragment.setOnSearchCodeListener((digitado, codigo)  -> {
            if (indexSituacao == 1) {
                this.confereProduto("F", digitado, codigo,false, null, false, false);
            } else if (indexSituacao == 2) {
                this.confereProduto("A", digitado, codigo, false, null,false, false);
            } else {
                this.confereProduto("C", digitado, codigo, false, null,false, false);
            }
        });

        // The loop does not stop at a match, so if two entries share a key the last one wins;
        // indexSecao changes only on a match. No match, or no trip loaded, gives a mandatory alert
        // and an error beep.
        this.pesquisaProdutoFragment.setOnSearchSecaoListener((codSecao) -> {
            AutoCompleteItem secao = null;

            for(int i = 0; i < secoes.size(); i++) {
                if(secoes.get(i).key.equals(codSecao)) {
                    secao = secoes.get(i);
                    indexSecao = i;
                }
            }

            if(secao == null || viagem == null) {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção nesta Viagem!");
                App.beepErro();
            } else {
                // The dropdown is moved to the scanned section, the local items are refiltered,
                // and a server refresh follows that keeps the current scroll position.
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                this.carregarItensViagem();
                apresentarItens(f.getLastVisiblePosition(lvItens));
                App.beepSucesso1();
            }
        });

        // The keypad result comes back as REQUEST_CODE_PRODUTO_QTD and is written in front of the
        // search text as qtd*.
        this.pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle dataBundle = new Bundle();
            dataBundle.putString("LABEL", "Quantidade");
            Intent intent = new Intent(this, PaginaTecladoNumerico.class);
            intent.putExtras(dataBundle);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_QTD);
        });

        this.pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("LABEL", "Cód. Barras Produto");
                Intent intent = new Intent(PaginaRetornoViagem.this, PaginaTecladoNumerico.class);
                intent.putExtras(dataBundle);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaRetornoViagem.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Confirm, missing and damage all use the same pattern: the item is found by EAN and
        // expiry, and qtd 0 makes confereProduto ask for a quantity. The item's own date is passed
        // on, and vencIndeterminado is true when the item has none, so the date prompt is skipped
        // in both cases.
        this.produtoFragment.setOnConfirmViagemItem((codEan, vencimento) -> {
            if(this.viagem != null) {
                ViagemItem item = this.viagem.buscaItem(codEan, vencimento);
                if(item != null) {
                    this.confereProduto("C", 0D, codEan, false, item.getDATA_VENCIMENTO(), item.getDATA_VENCIMENTO() == null,false);
                }
            }
        });

        this.produtoFragment.setOnFaltaViagemItem((codEan, vencimento) -> {
            if(this.viagem != null) {
                ViagemItem item = this.viagem.buscaItem(codEan, vencimento);
                if(item != null) {
                    this.confereProduto("F", 0D, codEan, false, item.getDATA_VENCIMENTO(), item.getDATA_VENCIMENTO() == null,false);
                }
            }
        });

        this.produtoFragment.setOnRemoveViagemItem((codEan, vencimento) -> {
            if(this.viagem != null) {
                ViagemItem item = this.viagem.buscaItem(codEan, vencimento);
                if(item != null) {
                    this.confereProduto("A", 0D, codEan, false, item.getDATA_VENCIMENTO(), item.getDATA_VENCIMENTO() == null,false);
                }
            }
        });

        // Counts for this product are refreshed from the server before item.recalcular, so the
        // cancel prompt shows the up-to-date conferred quantity; the search stays blocked while
        // the request runs.
        this.produtoFragment.setOnCancelViagemItem((codEan, vencimento) -> {
            if(this.viagem != null) {
                ViagemItem item = this.viagem.buscaItem(codEan, vencimento);
                if(item != null) {
                    srlItens.setRefreshing(true);
                    this.bloqueiaPesquisa();
                    new JsonRetornoViagemQtdItens(this, this.viagem.getCOD_VIAGEM(), item.getCOD_PROD(), new JsonRetornoViagemQtdItens.OnResult() {
                        @Override
                        public void onSuccess() {
                            srlItens.setRefreshing(false);
                            liberaPesquisa();
                            item.recalcular();
                            exibeAlertaCancelamentoConferenciaProduto(item);
                        }

                        @Override
                        public void onFail(String message) {
                            srlItens.setRefreshing(false);
                            liberaPesquisa();
                            f.exibeAlertaObrigatorio(PaginaRetornoViagem.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                            App.beepErro();
                        }
                    });
                }
            }
        });

        // Only the highlight changes here; the existing adapter is told about the new selection
        // and redrawn, without a server refresh.
        this.produtoFragment.setOnLoadProduto((produto, isFromList, identItemSelecionado) -> {
            this.identificadorItemSelecionado = identItemSelecionado;
            if(this.adapterItens != null) {

                this.adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                this.adapterItens.notifyDataSetChanged();
            }

        });

    }

    /**
     * Does nothing without a loaded trip; the information screen is started without extras.
     */
    public void maisInfoClick() {
        if(this.viagem == null) {
            return;
        }

        Intent intent = new Intent(PaginaRetornoViagem.this, PaginaRetornoViagemInformacoes.class);
        startActivity(intent);
    }

    /**
     * The confirmation dialog only gates confimarConferencia; declining does nothing.
     */
    public void confirmarClick() {
        if(this.viagem == null) {
            return;
        }

        f.exibeAlertaConfirmacao(PaginaRetornoViagem.this, "Confirmar retorno da viagem?", new Runnable() {
            @Override
            public void run() {
                confimarConferencia();
            }
        }, null);
    }

    /**
     * Cancelling needs an explicit yes; cancelarViagem then drops the trip on this device.
     */
    public void cancelarClick() {
        if(this.viagem == null) {
            return;
        }

        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar a retorno da Viagem?",
                () -> {
                    cancelarViagem();
                }, null, "Sim, tenho certeza", "Não");
    }

    /**
     * The product panel is cleared before the request. On success the trip is written through
     * DBViagem.gravarViagem and then carregarViagem runs, which reads viagem from DBViagem only
     * when the field is still null.
     */
    public void buscarViagem(final String codViagem, final boolean atualizacao) {

        this.produtoFragment.limpaDadosAnteriores();

        new JsonRetornoViagem(this, codViagem, atualizacao, new JsonRetornoViagem.OnResult() {
            @Override
            public void onSuccess(Viagem viagem) {

                DBViagem.gravarViagem(viagem);
                carregarViagem();
            }

            @Override
            public void onFail(final String message, Viagem viagem) {

                String texto;

                // Failure codes are compared as written, including NAO_ECONTRADO; any other
                // message gets the generic text. Try again calls buscarViagem with the same code
                // and flag.
                if(message.equals("NAO_ECONTRADO")) {
                    texto = "Viagem não encontrada. Verifique os dados e tente novamente!";
                }

                else if(message.equals("SITUACAO")) {
                    texto = "Viagem não finalizada. Verifique os dados e tente novamente!";
                }

                else {
                    texto = "Falha ao buscar Viagem. Verifique suas configurações e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaRetornoViagem.this, texto, new Runnable() {
                    @Override
                    public void run() {
                        buscarViagem(codViagem, atualizacao);
                    }
                }, null, "Tentar novamente", "Cancelar");

                App.beepErro();
            }
        });

    }

    /**
     * One panel collapses at once and the other expands 400 ms later on the main thread's Handler,
     * after the collapse has started; with no trip the trip panel is shown, otherwise the product
     * panel.
     */
    public void atualizarLayout() {

        if(viagem == null) {
            this.elProduto.collapse();
            new Handler().postDelayed(() -> elViagem.expand(true), 400);
        } else {
            this.elViagem.collapse();
            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    public void carregarViagem() {

        // The trip is read from DBViagem only when the field is empty and an active-return id is
        // saved, so after a restart the trip in progress comes back without a server call.
        if(this.viagem == null && Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA() != null) {
            this.viagem = DBViagem.getViagem(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        }

        // With a trip, the header shows code and destination, the filters are rebuilt, items are
        // filtered locally and then refreshed from the server while keeping the scroll position,
        // and the product fragment is reset to its short view.
        if(this.viagem != null) {
            this.tvDescViagem.setText(viagem.getCOD_VIAGEM() + " - " + viagem.getDESTINO());
            this.apresentarSecoesFornecedores();
            this.carregarItensViagem();
            this.apresentarItens(f.getLastVisiblePosition(lvItens));
            this.pesquisaProdutoFragment.requestFocus();
            this.produtoFragment.limpaDadosAnteriores();
            this.produtoFragment.showSimplificado();
        } else {
            this.apresentarViagems();
        }

        // Runs in both branches, so the expanded panel always matches whether a trip was found.
        atualizarLayout();
    }

    /**
     * Rebuilds both dropdowns from the trip's current data; it runs from carregarViagem and again
     * after each successful item refresh, so adapters and listeners are replaced each time.
     */
    public void apresentarSecoesFornecedores() {

        this.viagem.carregarFornecedores();

        fornecedores.clear();
        // The empty key is the all entry; it sits at position 0, which is the default
        // indexFornecedor.
        fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for(Fornecedor fornecedor: this.viagem.getFornecedores()) {
            this.fornecedores.add(new AutoCompleteItem(fornecedor.getCOD_FORN(), fornecedor.getNOME_FAN()));
        }

        this.actFornecedores.setAdapter(new AutoCompleteListaAdapter(this, this.fornecedores, true));
        // With no key listener the field cannot be typed into; the touch listener below opens the
        // list and consumes the touch by returning true.
        this.actFornecedores.setKeyListener(null);

        this.actFornecedores.setOnTouchListener((v, event) -> {

            canFocarEdit = false;

            AutoCompleteTextView postView = (AutoCompleteTextView) v;
            postView.showDropDown();
            return true;
        });

        this.actFornecedores.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        // The position is stored before the trip check, so the choice is kept even when no trip is
        // loaded yet.
        this.actFornecedores.setOnItemClickListener((parent, view, position, id) -> {

            this.indexFornecedor = position;

            if (this.viagem == null) {
                return;
            }

            this.carregarItensViagem();
            this.apresentarItens(null);

        });

        f.setValorAutoComplete(this.indexFornecedor, actFornecedores, fornecedores);

        this.viagem.carregarSecoes();

        this.secoes.clear();
        this.secoes.add(new AutoCompleteItem("", "TODAS"));

        // TIPO_PESQUISA_SECAO 0 lists sections by COD_SEC; any other value lists streets, using
        // RUA as both key and label. The third argument is set when the entry has no pending
        // items.
        if(Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for(Secao secao: this.viagem.getSecoes()) {
                this.secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), (secao.getItens_pendentes() == 0)));
            }
        } else {
            for(Secao secao: this.viagem.getRuas()) {
                this.secoes.add(new AutoCompleteItem(secao.getRUA(), secao.getRUA(),(secao.getItens_pendentes() == 0)));
            }
        }

        this.actSecao.setAdapter(new AutoCompleteListaAdapter(this, this.secoes, true));
        this.actSecao.setKeyListener(null);

        this.actSecao.setOnTouchListener((v, event) -> {

            canFocarEdit = false;

            AutoCompleteTextView postView = (AutoCompleteTextView) v;
            postView.showDropDown();
            return true;
        });

        this.actSecao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        this.actSecao.setOnItemClickListener((parent, view, position, id) -> {

            this.indexSecao = position;

            if (this.viagem == null) {
                return;
            }

            this.carregarItensViagem();
            this.apresentarItens(null);

        });

        // Restores the earlier section choice by position after the list was rebuilt.
        f.setValorAutoComplete(this.indexSecao, actSecao, secoes);

    }

    /**
     * Blocks searches and shows the spinner, then asks the server for the trip's item counts; on
     * success the items are reloaded with the current filters and shown with a new adapter, on
     * failure an empty adapter and an alert are shown.
     */
    public void apresentarItens(final Integer scrollToItem) {
        this.bloqueiaPesquisa();
        srlItens.setRefreshing(true);

        if (this.viagem == null) {
            return;
        }

        new JsonRetornoViagemQtdItens(this, this.viagem.getCOD_VIAGEM(), new JsonRetornoViagemQtdItens.OnResult() {
            @Override
            public void onSuccess() {
                // The filter keys are read back from the three dropdowns, so the list always
                // follows what they show rather than the stored positions.
                viagem.carregarItens(
                        f.getValorAutoComplete(actSecao, secoes),
                        f.getValorAutoComplete(actSituacao, situacoes),
                        f.getValorAutoComplete(actFornecedores, fornecedores)
                );

                // Rebuilding here refreshes the pending-item flags of the section entries with the
                // new counts.
                apresentarSecoesFornecedores();

                adapterItens = new ItemListAdapterRetornoViagemItens(PaginaRetornoViagem.this, viagem.getItens(), f.getValorAutoComplete(actSituacao, situacoes), (View view) -> {

                    // The row is matched back to an item by the code and expiry shown in it: the
                    // text Indeterminado means no date, any other text is parsed as a date, and
                    // the first item whose checa accepts both is loaded into the product fragment.
                    String codEan = ((TextView) view.findViewById(R.id.tv_item_list_viagem_retorno_cod_prod)).getText().toString();
                    String venc = ((TextView) view.findViewById(R.id.tv_item_list_viagem_retorno_vencimento)).getText().toString();
                    LocalDate vencimento = null;

                    if(!venc.equals("Indeterminado"))
                        vencimento = new LocalDate(f.converterStringEmDateSemHora(venc));

                    if (codEan != null) {
                        for (ViagemItem item : viagem.getItens()) {
                            if (item.checa(codEan, vencimento)) {
                                produtoFragment.carregarProdutoViagem(item, false);
                                return;
                            }
                        }
                    }
                });

                adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
                lvItens.setAdapter(adapterItens);

                // Scrolls only to a valid position: with 12 rows a target of 15 or -1 leaves the
                // list where the new adapter puts it, and a null target means no scroll.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                liberaPesquisa();
                srlItens.setRefreshing(false);
            }

            @Override
            public void onFail(String message) {
                // On failure the list is given an empty adapter, so the previous rows leave.
                adapterItens = new ItemListAdapterRetornoViagemItens(PaginaRetornoViagem.this, new ArrayList<>(), f.getValorAutoComplete(actSituacao, situacoes), (View view) ->{

                });
                lvItens.setAdapter(adapterItens);
                f.exibeAlerta(PaginaRetornoViagem.this, "Falha ao listar itens");
                liberaPesquisa();
                srlItens.setRefreshing(false);
            }
        });

    }

    /**
     * codViagem is cleared before the request, so btnRetorno needs a fresh tap on a row of the new
     * list.
     */
    public void apresentarViagems() {
        this.srlViagem.setRefreshing(true);
        this.codViagem = null;

        new JsonListaViagens(this, "2", new JsonListaViagens.OnResult() {
            @Override
            public void onSuccess(ArrayList<Viagem> viagems) {
                // Tapping a row only stores its code; the trip is fetched when btnRetorno is
                // pressed.
                lvViagens.setAdapter(new ItemListAdapterViagens(PaginaRetornoViagem.this, viagems, (view) -> {

                    codViagem = ((TextView) view.findViewById(R.id.tv_item_list_viagem_cod_viagem)).getText().toString();
                }));

                srlViagem.setRefreshing(false);
            }

            @Override
            public void onFail(String message, ArrayList<Viagem> viagems) {
                // INTERNET gets its own message; any failure also empties the list, with no click
                // handler.
                if(message.equals("INTERNET")) {
                    f.exibeAlerta(PaginaRetornoViagem.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaRetornoViagem.this, "Falha ao buscar viagens!");
                }

                lvViagens.setAdapter(new ItemListAdapterViagens(PaginaRetornoViagem.this,new ArrayList<>(),null));
                srlViagem.setRefreshing(false);
            }
        });
    }

    /**
     * Works as a chain that returns at the first missing piece and calls itself again once that
     * piece is known: product lookup, expiry date, count refresh for the product, quantity, then
     * the send. For example a 13-digit scan with qtd 0 under CONFERIDOS asks for a date, refreshes
     * counts, asks for a quantity, and an answer of 3 sends an item with QTD_CONFERIDO 3.
     */
    public void confereProduto(final String tipo, final double qtd, final String codigo, final boolean buscouProduto, final LocalDate vencimento, final boolean vencIndeterminado, final boolean itemAtualizado) {

        // An empty code stops the chain with a mandatory alert before any request.
        if (codigo.equals("")) {
            f.exibeAlertaObrigatorio(PaginaRetornoViagem.this, "Produto inválido!");
            App.beepErro();
            return;
        }

        if (!buscouProduto) {
            // Codes of up to 5 characters are sent as internal code and longer ones as GTIN; 123
            // goes as codInterno with an empty gtin.
            final String codInterno = (codigo.length() > 5) ? "" : codigo;
            final String gtin = (codigo.length() > 5) ? codigo : ""; //EAN13 e DUN14 sempre tem mais de 5 dígitos
            new JsonProduto(PaginaRetornoViagem.this, codInterno, gtin, false, false, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);

                    // A null product shows the lookup's msgErro; otherwise the chain resumes with
                    // buscouProduto true.
                    if (produto == null) {
                        f.exibeAlerta(PaginaRetornoViagem.this, this.msgErro);
                        App.beepErro();
                    } else {
                        confereProduto(tipo, qtd, codigo, true, vencimento, vencIndeterminado, itemAtualizado);
                    }
                }
            };
            return;
        }

        // Skipped when a date is already known or marked indeterminate. The prompt starts at today
        // and refuses past dates; a null answer re-enters with vencIndeterminado true, so the
        // prompt is not shown again.
        if (vencimento == null && !vencIndeterminado) {
            AlertaData alertaData = new AlertaData(this, "Informe a data de vencimento:")
                    .setValorInput(new Date())
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate data) {
                            confereProduto(tipo, qtd, codigo, buscouProduto, data, data == null, itemAtualizado);
                        }
                    })
                    .setAceitaDataRetroativa(false);

            alertaData.show();
            return;
        }

        final Produto produto;

        // The local lookup follows the same 5-character rule as the server lookup; short codes
        // pass through f.lPad first.
        if (codigo.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
        } else {
            produto = DBProduto.getProdutoPorCodigo(f.lPad(codigo, 5, "0"), false, true);
        }

        // Runs once per chain: the re-entry sets itemAtualizado true, so later stages do not
        // request counts again. A failure ends the chain with an alert.
        if (!itemAtualizado) {
            srlItens.setRefreshing(true);
            bloqueiaPesquisa();
            new JsonRetornoViagemQtdItens(PaginaRetornoViagem.this, this.viagem.getCOD_VIAGEM(), produto.getCOD(), new JsonRetornoViagemQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    srlItens.setRefreshing(false);
                    liberaPesquisa();
                    confereProduto(tipo, qtd, codigo, buscouProduto, vencimento, vencIndeterminado, true);
                }

                @Override
                public void onFail(String message) {
                    srlItens.setRefreshing(false);
                    liberaPesquisa();
                    f.exibeAlertaObrigatorio(PaginaRetornoViagem.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        // qtd 0 means no quantity given yet. The prompt unit is CAIXA when the code is the
        // product's DUN14 or its section type is A, otherwise UNIDADE. Zero is accepted by the
        // dialog, but an answer of 0 re-enters with qtd 0 and so opens the prompt again.
        if (qtd == 0D) {
            String tipoQtd = "UNIDADE";

            if (produto.isDUN14(codigo)) {
                tipoQtd = "CAIXA";
            } else if (produto.getSecao().getTIPO().equals("A")) {
                tipoQtd = "CAIXA";
            }

            String msg;

            if (tipo.equals("F")) {
                msg = "Quantidade FALTANDO";
            } else if (tipo.equals("A")) {
                msg = "Quantidade AVARIADA";
            } else {
                msg = "Quantidade CONFERIDA:";
            }

            AlertaQtdProduto alertaQtdProduto = new AlertaQtdProduto(PaginaRetornoViagem.this, msg)
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double quantidade) {
                            confereProduto(tipo, quantidade, codigo, buscouProduto, vencimento, vencIndeterminado, itemAtualizado);
                        }
                    })
                    .setRespostaNegativa(new SGIRunnable<Double>() {
                        // Declining the quantity ends the chain without sending; focus returns to
                        // the product search and the list is refreshed.
                        @Override
                        public void run(Double quantidade) {
                            pesquisaProdutoFragment.requestFocus();
                            pesquisaProdutoFragment.getEdit().requestFocus();
                            apresentarItens(f.getLastVisiblePosition(lvItens));
                        }
                    })
                    .setValorInput(0D)
                    .setValorMaximo(999999.0)
                    .setQtdConv(produto.getQTD_CONV())
                    .setUnidade(produto.getUNIDADE())
                    .setUnidConv(produto.getUNID_CONV())
                    .setProduto(produto)
                    .setLiberaZero(true)
                    .setTipo(tipoQtd)
                    .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14())
                    .setFracionado(produto.getVEND_FRACAO().equals("S"))
                    .setCodigoBipado(codigo);

            alertaQtdProduto.show();
            return;
        }

        // Each send creates a new item with its own code, the trip, the logged user and the check
        // time, instead of changing an existing row.
        ViagemItem item = new ViagemItem();
        item.setCOD_PROD(produto.getCOD());
        item.setDATA_VENCIMENTO(vencimento);
        item.setCODIGO(f.gerarCodigoUnico());
        item.setCOD_VIAGEM(this.viagem.getCOD_VIAGEM());
        item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
        item.setULTIMA_CONFERENCIA(System.currentTimeMillis()); // Guarda época da conferência

        // Only one quantity is set, the one matching tipo; the other two stay as ViagemItem leaves
        // them.
        if (tipo.equals("A")) {
            item.setQTD_AVARIA(qtd);
        } else if (tipo.equals("F")) {
            item.setQTD_FALTA(qtd);
        } else {
            item.setQTD_CONFERIDO(qtd);
        }

        // On success the product panel resets, focus returns to the search and the list refreshes
        // in place.
        new EnviarNovoItemRetornoViagem(PaginaRetornoViagem.this, item, new EnviarNovoItemRetornoViagem.OnResult() {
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
            public void onFail(String message, ErroValidacao erro) {
                // Try again re-enters with every flag already set and a non-zero qtd, so only the
                // send is repeated, with no new prompt. Cancel refreshes the list and still plays
                // the success beep.
                f.exibeAlertaConfirmacao(PaginaRetornoViagem.this, "Falha ao confirmar item", () -> confereProduto(tipo, qtd, codigo, buscouProduto, vencimento, vencIndeterminado, itemAtualizado), () -> {
                    pesquisaProdutoFragment.requestFocus();
                    pesquisaProdutoFragment.getEdit().requestFocus();
                    App.beepSucesso1();
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                }, "Tentar novamente", "Cancelar");
            }
        });

    }

    /**
     * Sends the confirmation for the loaded trip; nothing happens without one.
     */
    public void confimarConferencia() {
        if (this.viagem == null) {
            return;
        }

        if (!this.valida()) {
            return;
        }

        new ConfirmaRetornoViagem(PaginaRetornoViagem.this, viagem.getCOD_VIAGEM(), new ConfirmaRetornoViagem.OnResult() {
            @Override
            public void onSuccess() {
                // The local trip data and the saved active-return id are cleared and viagem is set
                // to null before atualizarLayout, so the trip panel is the one expanded.
                DBViagem.apagarViagens();
                viagem = null;
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA("");
                Global.getGlobal().getEmpresa().salvar();
                atualizarLayout();
                apresentarViagems();
                f.exibeAlerta(PaginaRetornoViagem.this, "Retorno confirmado com sucesso!");
                App.beepSucesso1();
            }

            @Override
            public void onFail(final String message, ArrayList<ConfirmaRetornoViagem.ResValidacao> validacoes) {
                String texto = "";

                // ERRO and SITUACAO get specific texts, any other message a generic one; try again
                // repeats the whole confirmation.
                if(message.equals("ERRO")) {
                    texto = "Erro ao confirmar retorno de viagem. Tente novamente.";
                } else if(message.equals("SITUACAO")) {
                    texto = "Viagem não finalizada. Favor verificar.";
                } else {
                    texto = "Falha ao confirmar retorno de viagem. Tente novamente.";
                }

                f.exibeAlertaConfirmacao(PaginaRetornoViagem.this, texto, new Runnable() {
                    @Override
                    public void run() {
                        confimarConferencia();
                    }
                }, null, "Tentar novamente", "Cancelar");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results change the searches; cancelled screens leave the text as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                // The keypad value replaces the quantity before the first asterisk or is put in
                // front of the text: 5*789 with a new value 3 becomes 3*789, and 789 becomes
                // 3*789.
                String qtd = data.getExtras().getString("resultado");
                if (qtd != null && qtd.length() > 0) {
                    String txtPesquisa = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (txtPesquisa.contains("*")) {
                        String[] partes = txtPesquisa.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + partes[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + txtPesquisa);
                    }
                }
            }

            // The code replaces the part after the first asterisk and keeps the quantity, then the
            // search runs; with text 2* the split gives 2 and an empty part, so the result is 2*
            // followed by the code.
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String codBarra = data.getExtras().getString("resultado");
                if (codBarra != null && codBarra.length() > 0) {
                    String txtPesquisa = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (txtPesquisa.contains("*")) {
                        String[] partes = txtPesquisa.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(partes[0] + "*" + codBarra);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + codBarra);
                    }

                    pesquisaProdutoFragment.pesquisar();
                }
            }

            if (requestCode == REQUEST_CODE_CARGA_COD_BARRA || requestCode == REQUEST_CODE_CARGA_COD_BARRA_CAMERA) {
                String codBarra = data.getExtras().getString("resultado");

                if (codBarra != null && codBarra.length() > 0) {
                    if (codBarra != null && !codBarra.isEmpty()) {
                        // The entered value is passed through f.lPad and prefixed with VIA before
                        // being searched as a trip code.
                        codBarra = "VIA" + f.lPad(codBarra, 5, "0");
                        pesquisaViagemFragment.getEdit().setText(codBarra);
                        pesquisaViagemFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }
        }

        // Runs for every result, including cancelled ones, so the scanner also sees results meant
        // for it.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String codigo) {

        // Reads are ignored while an alert is open, so a scan cannot start a second search behind
        // a dialog.
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if(this.viagem != null){
            // The code is appended, not written over, so a typed quantity prefix stays: text 4*
            // and a scan of 789 search 4*789.
            pesquisaProdutoFragment.getEdit().getText().append(codigo);
            pesquisaProdutoFragment.pesquisar();
        }else{
            pesquisaViagemFragment.getEdit().getText().append(codigo);
            pesquisaViagemFragment.pesquisar();
        }
    }

    /**
     * Drops the trip on this device only: the active-return id, the stored trips and the field are
     * cleared and the trip list is shown again; this method sends no server request.
     */
    public void cancelarViagem() {

        Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA("");
        Global.getGlobal().getEmpresa().salvar();

        DBViagem.apagarViagens();
        this.viagem = null;
        atualizarLayout();
        apresentarViagems();
    }

    public void carregarItensViagem() {
        // Filters the trip's items locally by the keys shown in the three dropdowns; it
        // dereferences viagem, so callers check for a trip first.
        this.viagem.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes), f.getValorAutoComplete(actFornecedores, fornecedores));
    }

    private boolean valida() {
        return true;
    }

    /**
     * Runs once from onCreate, so the three situação entries are added only once. The FORNECEDOR
     * filter type shows the supplier dropdown in place of the section one.
     */
    public void configuraFiltros() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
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
            AutoCompleteTextView postView = (AutoCompleteTextView) v;
            postView.showDropDown();
            return true;
        });

        actSituacao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });

        // The product fragment's buttons follow the new situação even before a trip is loaded;
        // only the item reload needs a trip.
        actSituacao.setOnItemClickListener((parent, view, position, id) -> {

            indexSituacao = position;

            this.configuraBotoesProdutos();

            if (viagem == null) {
                return;
            }

            carregarItensViagem();
            apresentarItens(null);
        });

        // The default situação is CONFERIDOS at position 0, which also sets the matching button
        // layout.
        f.setValorAutoComplete(0, this.actSituacao, this.situacoes);

        this.configuraBotoesProdutos();

    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly; the active trip stays saved and is restored on the
        // next visit.
        this.finish();
    }

    private void startTimer() {
        // A new timer is created on every resume and stopped again in onPause.
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On each tick the search field is refocused unless an alert is open or a popup or
                // dropdown has turned canFocarEdit off; the trip search gets focus with no trip
                // loaded, otherwise the product search.
                if(!Global.getGlobal().hasAlertaAtivo()) {
                    if (canFocarEdit && viagem == null) {
                        pesquisaViagemFragment.requestFocus();
                    } else if(canFocarEdit) {
                        pesquisaProdutoFragment.requestFocus();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Safe to call before any start, since onDestroy calls it as well as onPause.
     */
    private void stopTimer(){
        if(countDownTimer != null){
            countDownTimer.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.stopTimer();
    }

    public void exibeAlertaCancelamentoConferenciaProduto(ViagemItem item) {
        // The prompt uses the item's QTD_CONFERIDO after recalcular, and accepting cancels that
        // whole quantity.
        f.exibeAlertaConfirmacao(this, "Deseja cancelar de " + f.formataTextoQtdProduto(item.getQTD_CONFERIDO(), item.getProduto()) + " do produto?", () -> {
            this.cancelaConferenciaProduto(item, item.getQTD_CONFERIDO());
        }, null, "Sim", "Cancelar");
    }

    /**
     * Try again repeats the request with the same item and quantity; the cancel option does
     * nothing.
     */
    public void cancelaConferenciaProduto(ViagemItem item, Double qtdConferida) {
        new CancelaItemRetornoViagem(PaginaRetornoViagem.this, item, qtdConferida, new CancelaItemRetornoViagem.OnResult() {
            @Override
            public void onSuccess() {
                // The list refresh is started before the panel is reset, keeping the current
                // scroll position.
                apresentarItens(f.getLastVisiblePosition(lvItens));
                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                App.beepSucesso1();
                f.exibeAlerta(PaginaRetornoViagem.this, "Produtos cancelados com sucesso!");
            }

            @Override
            public void onFail(String message, ArrayList<ErroValidacao> erros) {
                f.exibeAlertaConfirmacao(PaginaRetornoViagem.this, "Falha ao cancelar contagem.", () -> {
                    cancelaConferenciaProduto(item, qtdConferida);
                }, () -> {

                }, "Tentar novamente", "Cancelar");
            }
        });
    }

    private void configuraBotoesProdutos() {
        // The situação filter chooses one of two visibility sets for the product fragment's
        // buttons: one for CONFERIDOS, the other for FALTANDO and AVARIADOS.
        if (this.indexSituacao == 0) {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
        } else {
            produtoFragment.configurarVisibilidadeBotoes(true, false, true, false, false, true);
        }
    }

    /**
     * Disables both searches, all three filters and the action buttons while a request runs;
     * liberaPesquisa reverses exactly the same set.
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

    /**
     * The request callbacks in this activity that follow bloqueiaPesquisa call this on both
     * success and failure.
     */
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
}

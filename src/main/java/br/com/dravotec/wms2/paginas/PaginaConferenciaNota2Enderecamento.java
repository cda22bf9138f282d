/*
 * Runs the addressing screen for a conference record stored on the device, looked up by the id the
 * company settings mark as active. Each resume reads that record from the local database, rebuilds
 * the filter dropdowns, and calls apresentarItens, which asks the server for item quantities and
 * then reloads the filtered items into the list. A typed, scanned or camera-read code goes through
 * confereProduto. That first refreshes the one item from the server, then opens
 * PaginaCadastroEnderecamentoConferenciaNota2 for it, and the list is reloaded when that screen
 * returns. Confirming sends the conference to the server, while cancelling only drops it locally;
 * both clear the active id and close the screen. The fields conferenciaNota2, the three filter
 * indexes, tipoEstoque and canFocarEdit carry state between the callbacks.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2Enderecamento;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2QtdItens;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaEnderecamentoNota2;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaNotaItens2Enderecamento;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.f;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the BluetoothScanner singleton can hand scanned codes to onRead.
 * The activity registers itself with the scanner in onCreate and again in onResume, so it becomes
 * the receiver again after a child screen closes.
 */
public class PaginaConferenciaNota2Enderecamento extends AppCompatActivity implements IOnReadBarcode {
    /**
     * Both fragments are found in the layout by id in instanciarObjetos. Every later method
     * assumes they are non-null.
     */
    public PesquisaFragment pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;
    private ImageButton btnOpcoes;
    private ExpandableLayout elProduto, elFiltros;
    private TextInputLayout tilSecao, tilSituacao, tilFornecedores;
    private AutoCompleteTextView actSecao, actSituacao, actFornecedores;
    AutoCompleteListaAdapter adapterSecao, adapterSituacao, adapterFornecedor;
    private RecyclerView lvItens;
    private ItemListAdapterConferenciaNotaItens2Enderecamento adapterItens;
    private Button btnConfirmar, btnCancelar, btnFiltros;
    private TableLayout tlButtonsProduto;
    private SwipeRefreshLayout srlProdutos;
    private SGITimer countDownTimer;
    /**
     * These request codes tell results apart in onActivityResult. Codes 11 and 12 both return a
     * barcode to put in the search field, and code 13 returns from the address registration screen
     * and triggers a list reload.
     */
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_PRODUTO_NOVO = 13;
    /**
     * Null until carregarConferencia finds a record, and set back to null after confirming or
     * cancelling. apresentarItens, confereProduto, apresentarRuas and carregarItensConferencia
     * dereference it without checking, so they must only run while it is loaded.
     */
    private ConferenciaNota2 conferenciaNota2;
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    /**
     * These are the dropdown positions last chosen. They are kept in fields so that each rebuild
     * of a dropdown selects the same position again. posItemContagem is the matched item's index
     * in the full item list, set in confereProduto.
     */
    private int indexSituacao = 0, indexSecao = 0, indexFornecedor = 0, posItemContagem;
    /**
     * Set to false while the options popup or any filter dropdown is open, and back to true when
     * it closes. This stops the focus timer from pulling focus into the search field while the
     * user is picking something.
     */
    private boolean canFocarEdit = true;
    private String texto = "";
    /**
     * The stock filter passed to carregarItens. "" means no filter, and "A" or "P" are set from
     * the options popup. The popup's labels switch depending on which value is active.
     */
    private String tipoEstoque = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws. The support
        // action bar is hidden as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_conferencia_nota2_enderecamento);

        // Built only for its side effect; the instance is not kept.
        new DefaultActivityExceptionHandler(this);

        // instanciarObjetos must run first, because the three calls after it use the views and
        // fragments it looks up. configuraFiltros runs here before any conference exists, and
        // again in carregarConferencia.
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
        // Each resume restarts the focus timer and reloads the conference from the database. A
        // return from any child screen therefore shows current local data.
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
        carregarConferencia();
    }

    public void instanciarObjetos() {
        elProduto = (ExpandableLayout) findViewById(R.id.el_conferencia_nota2_enderecamento_produtos);
        elFiltros = (ExpandableLayout) findViewById(R.id.el_conferencia_nota2_enderecamento_produto_filtros);

        srlProdutos = (SwipeRefreshLayout) findViewById(R.id.srl_conferencia_nota2_enderecamento_produtos_lista);
        // Pull-to-refresh only stops the spinner and reloads nothing. The spinner serves as the
        // busy indicator for apresentarItens and confereProduto.
        srlProdutos.setOnRefreshListener(() -> {
            srlProdutos.setRefreshing(false);
        });

        tlButtonsProduto = (TableLayout) findViewById(R.id.tl_conferencia_nota2_enderecamento_produto_buttons);

        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_enderecamento_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_enderecamento_produto);
        produtoFragment.setTextoConfirmar("Endereçamento");

        btnOpcoes = (ImageButton) findViewById(R.id.btn_conferencia_nota2_enderecamento_opcoes);
        btnConfirmar = (Button) findViewById(R.id.btn_conferencia_nota2_enderecamento_produto_confirmar);
        btnCancelar = (Button) findViewById(R.id.btn_conferencia_nota2_enderecamento_produto_cancel);
        btnFiltros = (Button) findViewById(R.id.btn_conferencia_nota2_enderecamento_filtro);
        tilSecao = (TextInputLayout) findViewById(R.id.til_conferencia_nota2_enderecamento_filtro_secao);
        tilSituacao = (TextInputLayout) findViewById(R.id.til_conferencia_nota2_enderecamento_filtro_situacao);
        tilFornecedores = (TextInputLayout) findViewById(R.id.til_conferencia_nota2_enderecamento_filtro_fornecedor);
        actSecao = (AutoCompleteTextView) findViewById(R.id.act_conferencia_nota2_enderecamento_filtro_secao);
        actSituacao = (AutoCompleteTextView) findViewById(R.id.act_conferencia_nota2_enderecamento_filtro_situacao);
        actFornecedores = (AutoCompleteTextView) findViewById(R.id.act_conferencia_nota2_enderecamento_filtro_fornecedor);

        lvItens = (RecyclerView) findViewById(R.id.lv_conferencia_nota2_enderecamento_itens);

        lvItens.setLayoutManager(new LinearLayoutManager(this));


        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // When the global setting hides the button row, confirm and cancel can still be reached
        // from the options popup.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    public void eventoBotoes() {
        // The popup is created on the first click and kept in this listener's own field, so later
        // clicks reuse the same window and inflated view. Each click toggles it between shown and
        // dismissed.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;

            @Override
            public void onClick(View v) {
                // Turned back on only by the dismiss listener below, which also runs when a tap
                // outside the popup closes it.
                canFocarEdit = false;

                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    // popupView is a field of this anonymous listener, declared at its end. It
                    // keeps the inflated view between clicks.
                    popupView = layoutInflater.inflate(R.layout.layout_pop_conferencia_nota2_enderecamento_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                popupWindow.setOnDismissListener(() -> {
                    canFocarEdit = true;
                });

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The popup's views are looked up and their listeners rebound on every click. This
                // way each option reads the current tipoEstoque and conference state rather than
                // the state from the first click.
                TextView tvAtualizar = (TextView) popupView.findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_atualizar);
                TextView tvConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_confirmar);
                TextView tvCancelar = (TextView) popupView.findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_cancelar);
                TextView tvOcultarPicking = (TextView) popupView.findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_ocultar_picking);
                TextView tvOcultarEstoqueAereo = (TextView) popupView.findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_ocultar_estoque_aereo);
                TextView tvReconectarLeitor = (TextView) popupView.findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_reconectar_leitor);

                // Without a loaded conference the refresh and confirm options are hidden, because
                // both rely on conferenciaNota2.
                if (conferenciaNota2 == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvOcultarPicking.setVisibility(View.VISIBLE);
                    tvOcultarEstoqueAereo.setVisibility(View.VISIBLE);
                }

                // Downloads the conference again through buscarConferenciaNota. That method stores
                // it locally and reloads the screen.
                tvAtualizar.setOnClickListener(v1 -> {
                    buscarConferenciaNota();
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener(v1 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(v1 -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                // This switch has three states. With "A" only "Mostrar Picking" is offered, and it
                // resets the filter to "". With "P" only "Mostrar Estoque Aéreo" is offered, which
                // also resets to "". With no filter both hide options appear, setting "A" or "P".
                // Every choice reloads the list from the top with a null scroll target.
                if (tipoEstoque != null && tipoEstoque.equals("A")) {
                    tvOcultarPicking.setText("Mostrar Picking");
                    tvOcultarEstoqueAereo.setVisibility(View.GONE);

                    tvOcultarPicking.setOnClickListener(v1 -> {
                        tipoEstoque = "";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                } else if (tipoEstoque != null && tipoEstoque.equals("P")) {
                    tvOcultarEstoqueAereo.setText("Mostrar Estoque Aéreo");
                    tvOcultarPicking.setVisibility(View.GONE);

                    tvOcultarEstoqueAereo.setOnClickListener(v1 -> {
                        tipoEstoque = "";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                } else {
                    tvOcultarPicking.setText("Ocultar Picking");
                    tvOcultarPicking.setOnClickListener(v1 -> {
                        tipoEstoque = "A";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                    tvOcultarEstoqueAereo.setText("Ocultar Estoque Aéreo");
                    tvOcultarEstoqueAereo.setOnClickListener(v1 -> {
                        tipoEstoque = "P";
                        apresentarItens(null);
                        popupWindow.dismiss();
                    });
                }
                // Clears and saves the stored scanner setting, then disconnects. It resets
                // iniciouConnectActivity before calling conectarLeitor, so the connect step runs
                // again from scratch.
                tvReconectarLeitor.setOnClickListener(v1 -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }

            View popupView;
        });

        btnFiltros.setOnClickListener(v -> {
            // Expands or collapses the filter panel with animation.
            elFiltros.toggle(true);
        });

        btnConfirmar.setOnClickListener(v -> {
            confirmarClick();
        });

        btnCancelar.setOnClickListener(v -> {
            cancelarClick();
        });
    }

    public void eventoFragments() {
        // Codes longer than five characters are looked up as a barcode. Shorter ones go through
        // f.lPad and are looked up as a product code. For example, 7891234567890 takes the barcode
        // path and 123 takes the code path. The quantity argument comes from the search fragment.
        pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, codigo) -> {
            Produto produto = null;
            if (codigo.length() > 5) {
                produto = DBProduto.getProdutoPorCodBarra(codigo, false, true);
            } else {
                codigo = f.lPad(codigo, 5, "0");
                produto = DBProduto.getProdutoPorCodigo(codigo);
            }

            // The Produto is only used to check that the code exists; the code string is what goes
            // on, after rewriting for short codes. An unknown code is passed as "", which
            // confereProduto rejects with "Produto inválido!". Both calls pass no due date and ask
            // for a server refresh first.
            if (produto != null) {
                confereProduto(quantidade, codigo, null, false, false);
            } else {
                confereProduto(quantidade, "", null, false, false);
            }
        });

        // The loop has no break, so if keys repeat, the last matching section wins. When nothing
        // matches, indexSecao keeps its old value. A match selects the section in the dropdown and
        // reloads the list from the top with a success beep. The alert plus error beep also covers
        // the case where no conference is loaded.
        pesquisaProdutoFragment.setOnSearchSecaoListener(seccao -> {
            AutoCompleteItem item = null;

            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(seccao)) {
                    item = secoes.get(i);
                    indexSecao = i;
                }
            }

            if (item != null && conferenciaNota2 != null) {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            } else {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção nesta conferência!");
                App.beepErro();
            }
        });

        // The keyboard screen and the camera scanner both return their code under "resultado".
        // onActivityResult writes it into the search field.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");
                Intent i = new Intent(PaginaConferenciaNota2Enderecamento.this, PaginaTecladoNumerico.class);
                i.putExtras(bundle);
                startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent i = new Intent(PaginaConferenciaNota2Enderecamento.this, SimpleScannerActivity.class);
                startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Proceeds only if the loaded conference has an item for that barcode and date. It passes
        // quantity 0.0 and marks the due date as undetermined when none was given.
        produtoFragment.setOnConfirmConferenciaNota2Item((codigoBarras, vencimentoObj) -> {
            if (conferenciaNota2 != null && conferenciaNota2.buscaItem(codigoBarras, vencimentoObj) != null) {
                confereProduto(0.0, codigoBarras, vencimentoObj, vencimentoObj == null, false);
            }
        });
    }

    /**
     * The id comes from the company settings, and 0 is written there after confirm or cancel. The
     * scroll position is read before the list is rebuilt, so the user stays near the same row.
     * With no record found, an alert is shown and closing it finishes the activity.
     */
    public void carregarConferencia() {
        conferenciaNota2 = DBConferenciaNota2.getConferenciaNota2(
                Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA()
        );

        if (conferenciaNota2 != null) {
            configuraFiltros();
            apresentarSecoesFornecedores();
            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();

            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
        } else {
            final PaginaConferenciaNota2Enderecamento thisRef = this;
            f.exibeAlertaObrigatorio(this, "Conferência não encontrada.", () -> {
                thisRef.finish();
            });
        }
    }

    public void apresentarSecoesFornecedores() {
        conferenciaNota2.carregarFornecedores();
        fornecedores.clear();

        fornecedores.add(new AutoCompleteItem("", "TODOS"));
        for (Fornecedor forn : conferenciaNota2.getFornecedores()) {
            fornecedores.add(new AutoCompleteItem(forn.getCOD_FORN(), forn.getNOME_FAN()));
        }

        actFornecedores.setAdapter(new AutoCompleteListaAdapter(this, fornecedores, true));
        // Removing the key listener makes the field read-only. The touch handler opens the
        // dropdown and returns true to consume the touch, so no keyboard appears.
        actFornecedores.setKeyListener(null);
        actFornecedores.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actFornecedores.setOnDismissListener(() -> {
            canFocarEdit = true;
        });
        // Picking a different supplier reloads the list from the top. Picking the same one again
        // reloads but keeps the current scroll position.
        actFornecedores.setOnItemClickListener((parent, view, pos, id) -> {
            boolean mudou = indexFornecedor != pos;
            indexFornecedor = pos;
            if (conferenciaNota2 != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });
        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);
    }

    /**
     * The chosen section key is saved first, because the section list is then replaced by the
     * conference's street list. If the new list still contains that key its index is selected
     * again; otherwise the selection falls back to index 0. For example, if "05" was chosen and
     * the new list lacks it, entry 0 is shown. The dropdown listeners behave like the supplier
     * ones.
     */
    public void apresentarRuas() {
        String valorAtual = f.getValorAutoComplete(actSecao, secoes);

        conferenciaNota2.carregarRuas();
        secoes = conferenciaNota2.getRuas();
        indexSecao = 0;
        for (int i = 0; i < secoes.size(); i++) {
            if (secoes.get(i).key.equals(valorAtual)) {
                indexSecao = i;
            }
        }

        actSecao.setAdapter(new AutoCompleteListaAdapter(this, secoes, true, 9999, R.layout.item_auto_complete_valor_escondido));
        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actSecao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });
        actSecao.setOnItemClickListener((parent, view, pos, id) -> {
            boolean mudou = indexSecao != pos;
            indexSecao = pos;
            if (conferenciaNota2 != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });
        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Shows the spinner, then asks the server for quantities for the whole conference by its
     * header id. Only on success does it reload items from the local data with the current filters
     * and build a new adapter. Any failure leaves the old list on screen. scrollToItem may be
     * null, meaning no scroll.
     */
    public void apresentarItens(Integer scrollToItem) {
        srlProdutos.setRefreshing(true);
        new JsonConferenciaNota2QtdItens(this, conferenciaNota2.getID_CONF_CAB(), new JsonConferenciaNota2QtdItens.OnResult() {
            @Override
            public void onSuccess() {
                carregarItensConferencia();

                // A row tap reads the product code and due date text shown in that row. It then
                // takes the first conference item whose checa accepts them and loads it into the
                // product fragment. Rows with no matching item do nothing.
                adapterItens = new ItemListAdapterConferenciaNotaItens2Enderecamento(
                        PaginaConferenciaNota2Enderecamento.this, conferenciaNota2, f.getValorAutoComplete(actSituacao, situacoes), view -> {
                    String codigo = ((TextView) view.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_cod_prod)).getText().toString();
                    String vencimentoStr = ((TextView) view.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_vencimento)).getText().toString();
                    // An empty date or "Indeterminado" becomes null, which is how items without a
                    // due date are matched.
                    LocalDate vencimentoObj = (vencimentoStr.isEmpty() || vencimentoStr.equals("Indeterminado")) ? null : new LocalDate(f.converterStringEmDateSemHora(vencimentoStr));

                    if (codigo != null) {
                        ConferenciaNotaItem2 item = null;
                        for (ConferenciaNotaItem2 it : conferenciaNota2.getItens()) {
                            if (it.checa(codigo, vencimentoObj)) {
                                item = it;
                                break;
                            }
                        }

                        if (item != null) {
                            produtoFragment.carregarProdutoConferenciaNota2(item, false, true, true);
                        }
                    }
                });

                lvItens.setAdapter(adapterItens);

                // Scrolls only to an index inside [0, count). For example, with 20 rows a target
                // of 25 is ignored, and an empty list never scrolls.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                // The street list is rebuilt after the items are reloaded, and the section chosen
                // before is selected again.
                apresentarRuas();

                srlProdutos.setRefreshing(false);
            }

            @Override
            public void onFail(String msgErro) {
                f.exibeAlerta(PaginaConferenciaNota2Enderecamento.this, "Falha ao listar itens");
                srlProdutos.setRefreshing(false);
            }
        });
    }

    /**
     * Runs in two passes. The first call, with qtdTotaisAtualizadas false, refreshes this one
     * item's quantities from the server. Its success callback calls this method again with true,
     * and that second pass loads the item into the product fragment and opens the registration
     * screen. So each scan makes at most one server call, and the spinner stays on across both
     * passes.
     */
    public void confereProduto(double quantidadeReferencia, String codigoBarras, LocalDate vencimentoObj, boolean vencimentoIndeterminado, boolean qtdTotaisAtualizadas) {
        srlProdutos.setRefreshing(true);

        // An empty code reaches this method from the search listener when the product lookup
        // failed.
        if (codigoBarras.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        final String codigo = codigoBarras;

        // buscaItem matches by code and due date. On the scan path the date is always null.
        ConferenciaNotaItem2 item = conferenciaNota2.buscaItem(codigoBarras, vencimentoObj);

        if (item == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado ('" + codigoBarras + "')!");
            App.beepErro();
            srlProdutos.setRefreshing(false);
            return;
        }

        if (!qtdTotaisAtualizadas) {
            new JsonConferenciaNota2QtdItens(this, conferenciaNota2.getID_CONF_CAB(), item.getID_CONF_ITN(), new JsonConferenciaNota2QtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    // The item is recalculated from the new quantities, and its copy in the
                    // displayed list is refreshed, before the second pass runs.
                    item.recalcular();
                    recalculaItemListView(item);
                    confereProduto(quantidadeReferencia, codigo, vencimentoObj, vencimentoIndeterminado, true);
                }

                @Override
                public void onFail(String msgErro) {
                    f.exibeAlertaObrigatorio(PaginaConferenciaNota2Enderecamento.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
                    App.beepErro();
                    srlProdutos.setRefreshing(false);
                }
            });
        } else {
            // indexOf returns -1 if the item is not in the full list.
            posItemContagem = conferenciaNota2.getTodosItens().indexOf(item);
            item.getQtd(codigoBarras, quantidadeReferencia);
            produtoFragment.carregarProdutoConferenciaNota2(item, false, true, true);

            srlProdutos.setRefreshing(false);

            Bundle bundle = new Bundle();
            // The item id travels as a string extra. When that screen returns RESULT_OK under code
            // 13, the list reloads at the same position.
            bundle.putString("idConfItn", "" + item.getID_CONF_ITN());

            Intent intent = new Intent(this, PaginaCadastroEnderecamentoConferenciaNota2.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PRODUTO_NOVO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled here. A cancelled keyboard or camera screen leaves
        // the search field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String codigo = data.getExtras().getString("resultado");

                if (codigo != null && codigo.length() > 0) {
                    String valor = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    // A quantity prefix typed before the "*" is kept, and the new code replaces
                    // whatever followed. For example, "3*111" plus code 789 becomes "3*789".
                    // Without a "*", the field is replaced by the code.
                    if (valor.contains("*")) {
                        valor = valor.split("\\*", 2)[0];
                        pesquisaProdutoFragment.getEdit().setText(valor + "*" + codigo);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + codigo);
                    }

                    // Searching fires the same listener as manual entry, so the code then flows
                    // into confereProduto.
                    pesquisaProdutoFragment.pesquisar();
                }
            }
            if (requestCode == REQUEST_CODE_PRODUTO_NOVO) {
                apresentarItens(f.getLastVisiblePosition(lvItens));
            }
        }
        // Every result is also passed to the scanner singleton, whatever the request code or
        // result.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String code) {
        if (Global.getGlobal().hasAlertaAtivo()) {
            return; // Não fazer nada se tiver algum alerta em exibição para o scanner não pesquisar produto nesse momento;
        }
        // The scanned code is appended rather than replacing the text, so a typed prefix such as
        // "2*" combines with the scan. The scanner can be ignored only while an alert is up.
        pesquisaProdutoFragment.getEdit().getText().append(code);
        pesquisaProdutoFragment.pesquisar();
    }

    public void confirmarClick() {
        if (conferenciaNota2 != null) {
            // confirmarEnderecamento runs only when the user accepts the dialog, and nothing
            // happens if no conference is loaded.
            f.exibeAlertaConfirmacao(this, "Finalizar endereçamento?", this::confirmarEnderecamento, null);
        }
    }

    public void confirmarEnderecamento() {
        // On success the active id is set to 0 and saved, the local record is deleted, and the
        // screen closes. The next carregarConferencia therefore finds nothing to load.
        new ConfirmaEnderecamentoNota2(this, conferenciaNota2.getID_CONF_CAB(), new ConfirmaEnderecamentoNota2.OnResult() {
            @Override
            public void onSuccess() {
                Global.getGlobal().getEmpresa().setCONFERENCIA_ENDERECAMENTO_ATIVA(0);
                Global.getGlobal().getEmpresa().salvar();

                DBConferenciaNota2.deletarConferenciaNota2(conferenciaNota2.getID_CONF_CAB());

                conferenciaNota2 = null;

                finish();
            }

            @Override
            public void onFail(String msgErro, ArrayList<ErroValidacao> errosValidacao) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(PaginaConferenciaNota2Enderecamento.this);
                alerta.setTitle("Endereçamento não passou na validação.");
                alerta.setNegativeButton("Fechar", (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    apresentarItens(f.getLastVisiblePosition(lvItens));
                });

                alerta.setPositiveButton("Repetir", (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    confirmarEnderecamento();
                });

                ItemListAdapterErrosValidacao adapter = new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Enderecamento.this, errosValidacao);
                alerta.setAdapter(adapter, (dialogInterface, i) -> {
                });

                f.createDialog(alerta).show();
            }
        });
    }

    /**
     * Drops the conference only on the device, with no server call. It clears the active id,
     * deletes the local record and closes the screen.
     */
    public void cancelarConferencia() {
        Global.getGlobal().getEmpresa().setCONFERENCIA_ENDERECAMENTO_ATIVA(0);
        Global.getGlobal().getEmpresa().salvar();

        DBConferenciaNota2.deletarConferenciaNota2(conferenciaNota2.getID_CONF_CAB());

        conferenciaNota2 = null;

        finish();
    }

    public void carregarItensConferencia() {
        // A section value of "TODAS" is sent as an empty string. The situation key, supplier key,
        // section and tipoEstoque are passed in that order, after an empty first argument.
        String secao = f.getValorAutoComplete(actSecao, secoes);
        conferenciaNota2.carregarItens("", f.getValorAutoComplete(actSituacao, situacoes),
                f.getValorAutoComplete(actFornecedores, fornecedores),
                (secao.equals("TODAS") ? "" : secao),
                tipoEstoque);
    }

    public void configuraFiltros() {
        // The configured filter type decides whether the supplier filter or the section filter is
        // shown. Only one of them is visible at a time.
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        situacoes.clear();
        // The order matters: index 0 is "EP" (PENDENTES) and index 1 is "E" (ENDEREÇADOS).
        // indexSituacao and configuraBotoesProdutos rely on these positions.
        situacoes.add(new AutoCompleteItem("EP", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("E", "ENDEREÇADOS"));

        AutoCompleteListaAdapter adapterSituacao = new AutoCompleteListaAdapter(this, situacoes, true);
        adapterSituacao.setShowKey(false);

        actSituacao.setAdapter(adapterSituacao);
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener((v, event) -> {
            canFocarEdit = false;
            ((AutoCompleteTextView) v).showDropDown();
            return true;
        });
        actSituacao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });
        actSituacao.setOnItemClickListener((parent, view, pos, id) -> {
            boolean mudou = indexSituacao != pos;
            indexSituacao = pos;
            if (conferenciaNota2 != null) {
                // The product fragment's buttons are set up before the reload, using the new
                // situation index.
                configuraBotoesProdutos();
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);

        configuraBotoesProdutos();
    }

    private void startTimer() {
        // Fires about every 300 units of SGITimer and moves focus back to the search field, so
        // scans land there. It is skipped while an alert or dropdown is showing. A new timer is
        // created on each resume, and any earlier one is stopped first.
        stopTimer();
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long tempo) {
                if (!Global.getGlobal().hasAlertaAtivo() && canFocarEdit) {
                    pesquisaProdutoFragment.requestFocus();
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * The null check covers the first start, when no timer exists yet.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped only here and at the start of startTimer.
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the menu with the task cleared, instead of going to the previous screen.
        // The active conference id stays saved, so the conference can be opened again.
        Intent intent = new Intent(this, PaginaMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Looks for the entry in the displayed list by ID_CONF_ITN rather than by object identity,
     * recalculates it, and redraws the adapter. If the filters exclude the item, nothing is
     * redrawn. It needs adapterItens, which only apresentarItens sets.
     */
    private void recalculaItemListView(ConferenciaNotaItem2 item) {
        for (ConferenciaNotaItem2 itemIsolado : conferenciaNota2.getItens()) {
            if (itemIsolado.getID_CONF_ITN() == item.getID_CONF_ITN()) {
                itemIsolado.recalcular();
                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    private void configuraBotoesProdutos() {
        // Index 0 is the PENDENTES entry built in configuraFiltros.
        if (indexSituacao == 0) {//Pendentes
            produtoFragment.configurarVisibilidadeBotoes(true, false, false, false, false, false);
        } else {//Endereçados
            produtoFragment.configurarVisibilidadeBotoes(true, false, false, false, false, false);
        }
    }

    public void buscarConferenciaNota() {
        // Downloads the conference for the active id. On success the header and every item are
        // written in one database transaction, so a failure on any write rolls them all back. The
        // screen is then reloaded from the database.
        new JsonConferenciaNota2Enderecamento(this, Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA(), true, new JsonConferenciaNota2Enderecamento.OnResult() {
            @Override
            public void onSuccess(ConferenciaNota2 conf) {
                BancoDeDados.beginTransaction();
                try {
                    DBConferenciaNota2.gravarConferenciaNota2(conf);
                    for (ConferenciaNotaItem2 item : conf.getItens()) {
                        DBConferenciaNotaItens2.gravar(item);
                    }
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                carregarConferencia();
            }

            @Override
            public void onFail(String msgErro, ConferenciaNota2 conf, ArrayList<ErroValidacao> errosValidacao) {
                // Validation errors are shown as a list with Cancelar and Repetir. Otherwise
                // msgErro picks the message: "NAO_ECONTRADO" means not found, "STATUS" means not
                // released, and anything else gives the generic text. Each case offers a retry and
                // plays the error beep.
                if (errosValidacao != null && errosValidacao.size() > 0) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(PaginaConferenciaNota2Enderecamento.this);
                    alerta.setTitle("Falha ao buscar Conferencia.");
                    alerta.setNegativeButton("Cancelar", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                    });
                    alerta.setPositiveButton("Repetir", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        buscarConferenciaNota();
                    });

                    ItemListAdapterErrosValidacao adapter = new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Enderecamento.this, errosValidacao);
                    alerta.setAdapter(adapter, (dialogInterface, i) -> {
                    });

                    f.createDialog(alerta).show();
                } else {
                    String msg = "Falha ao buscar Conferência. Verifique suas configurações e tente novamente!";

                    if (msgErro.equals("NAO_ECONTRADO")) {
                        msg = "Conferëncia não encontrada. Verifique os dados e tente novamente!";
                    } else if (msgErro.equals("STATUS")) {
                        msg = "Conferência não liberada. Verifique os dados e tente novamente!";
                    }

                    f.exibeAlertaConfirmacao(PaginaConferenciaNota2Enderecamento.this, msg, () -> {
                        buscarConferenciaNota();
                    }, null, "Tentar novamente", "Cancelar");

                    App.beepErro();
                }
            }
        });
    }

    public void cancelarClick() {
        if (conferenciaNota2 != null) {
            // The confirmation dialog runs cancelarEnderecamento only on "Sim, tenho certeza".
            // Nothing happens if no conference is loaded.
            f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar?", this::cancelarEnderecamento, null, "Sim, tenho certeza", "Não");
        }
    }

    /**
     * Like the success path of confirming, except that nothing is sent to the server. It sets the
     * active id to 0, saves it, deletes the local record and finishes.
     */
    public void cancelarEnderecamento() {
        Global.getGlobal().getEmpresa().setCONFERENCIA_ENDERECAMENTO_ATIVA(0);
        Global.getGlobal().getEmpresa().salvar();

        DBConferenciaNota2.deletarConferenciaNota2(conferenciaNota2.getID_CONF_CAB());

        conferenciaNota2 = null;

        finish();
    }
}

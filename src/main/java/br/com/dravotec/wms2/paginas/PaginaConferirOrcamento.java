/*
 * Runs the checking of an Orcamento on the device, with a list pane for picking or scanning an
 * order and a product pane where items are counted, marked missing, cancelled or removed. Scans
 * from the Bluetooth reader, the camera screen or the numeric keypad all end in the two
 * PesquisaFragment searches, which feed buscarOrcamento or confereProduto. The open order lives in
 * the orcamento field and in the local database, found through the company's
 * ORCAMENTO_CONFERENCIA_ATIVO code. Product actions first refresh quantities with
 * JsonOrcamentoQtdItens, then call themselves again with a flag set, and push local counts through
 * enviaItens, while bloqueiaPesquisa and liberaPesquisa hold searches back during dialogs and
 * requests.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ActionMenuView;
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
import br.com.dravotec.wms2.bd.DBOrcamento;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonListaConferenciasPorFuncionarioOrcamento;
import br.com.dravotec.wms2.comunicacao.JsonListaFuncionarios;
import br.com.dravotec.wms2.comunicacao.JsonListaOrcamentos;
import br.com.dravotec.wms2.comunicacao.JsonOrcamentoConferencia;
import br.com.dravotec.wms2.comunicacao.JsonOrcamentoQtdItens;
import br.com.dravotec.wms2.comunicacao.send.CancelaConferenciaProdutoOrcamento;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaConferenciaOrcamento;
import br.com.dravotec.wms2.comunicacao.send.EnviarQuantidadeVolumesOrcamento;
import br.com.dravotec.wms2.comunicacao.send.RemoveConferenciaOrcamento;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCancelamentoSeparacaoConferencia;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaOrcamentoItens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterFuncionarios;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterOrcamentos;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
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

/**
 * Implements IOnReadBarcode so the BluetoothScanner singleton can hand its reads to onRead;
 * onCreate and onResume both register this instance with the scanner.
 */
public class PaginaConferirOrcamento extends AppCompatActivity implements IOnReadBarcode {
    public ProdutoFragment produtoFragment;
    public PesquisaFragment pesquisaOrcamentoFragment;
    public PesquisaFragment pesquisaProdutoFragment;
    private ImageButton btnOpcoes;
    private Button btnConfirmar, btnCancelar;
    private Button btnFiltros;
    private ExpandableLayout elOrcamento;
    private ExpandableLayout elProduto;
    private ExpandableLayout elFiltros;
    private SwipeRefreshLayout srlOrcamento, srlProduto;
    private Button btnAtualizar, btnConferir, btnInfEmbalador;
    private RecyclerView lvOrcamentos;
    private TableLayout tlOrcamento;
    private LinearLayout llBtnInfEmbalador;
    private TextView tvDescOrcamento;
    private RelativeLayout rlItens;
    private TableLayout tlButtonsProduto;
    /**
     * Filled from the row last tapped in the order list and reset by apresentarOrcamentos.
     * codigoOrcInterno is split by Orcamento.codigoOrcInternoToArray into company, order number
     * and digit, and the two packer fields let the packer button refuse an order that another
     * employee is already packing.
     */
    private String codigoOrcInterno, codEmbaladorOrc, nomEmbaladorOrc;
    private TextInputLayout tilSecao;
    private TextInputLayout tilSituacao;
    private TextInputLayout tilFornecedores;
    private AutoCompleteTextView actSecao;
    private AutoCompleteTextView actSituacao;
    private AutoCompleteTextView actFornecedores;
    private RecyclerView lvItens;
    private ItemListAdapterConferenciaOrcamentoItens adapterItens;

    /**
     * Request codes for startActivityForResult; onActivityResult tells keypad and camera results
     * apart by these values, with product ones in the 10s and order ones in the 20s.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_ORCAMENTO_COD_BARRA = 20;
    private final int REQUEST_CODE_ORCAMENTO_COD_BARRA_CAMERA = 21;
    private String TAG = "PAGINA_CONSULTA_PRODUTO";
    /**
     * Option lists for the three filter dropdowns. situacoes is filled once in configuraFiltros;
     * secoes and fornecedores are rebuilt by apresentarSecoesFornecedores on every item reload,
     * each starting with an all-items entry whose key is empty.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    /**
     * Positions chosen in each dropdown, kept across list rebuilds so the same position is
     * selected again. indexSituacao 0, 1 and 2 match the P, S and F2 entries and also pick the
     * panel button set in configuraBotoesProdutos.
     */
    private int indexSituacao = 0;
    private int indexSecao = 0;
    private int posItemConferencia;
    private int indexFornecedor = 0;
    AutoCompleteListaAdapter adapterFornecedor, adapterSituacao, adapterSecao;
    /**
     * Replaced on every onResume by startTimer, which stops the previous one before creating the
     * next.
     */
    private SGITimer countDownTimer;
    private String texto = "";
    /**
     * The order being checked, or null while the list pane is shown. Most actions test it or
     * assume it is set; cancelarOrcamento and confimarConferencia are the places that clear it.
     */
    private Orcamento orcamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so these calls keep this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_conferir_orcamento);

        final DefaultActivityExceptionHandler myEx = new DefaultActivityExceptionHandler(this);

        // instanciarObjetos must run first because the later setup steps use the views and
        // fragments it looks up; configuraFiltros, for example, ends in configuraBotoesProdutos,
        // which calls produtoFragment.
        instanciarObjetos();
        configuraFiltros();
        eventoBotoes();
        eventoFragments();

        // The scanner is a shared singleton, so it is pointed at this activity before inicializar
        // runs.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);

        // Registering again on resume sends reads back here after another screen has taken the
        // scanner.
        BluetoothScanner.getInstance().setActivity(this);

        // A new timer replaces the previous one on every resume, and the last one is stopped in
        // onDestroy.
        startTimer();

        // Restores an order stored in the database when the field is empty, or fetches the order
        // list when there is none.
        carregarOrcamento();
    }

    /**
     * Looks up every view and fragment once and applies the settings that stay fixed while the
     * screen is open: visibility of the product action row and the volume-only mode.
     */
    public void instanciarObjetos() {
        elOrcamento = findViewById(R.id.el_conferir_orcamento_orcamento);
        elProduto = findViewById(R.id.el_conferir_orcamento_produtos);
        elFiltros = findViewById(R.id.el_conferir_orcamento_produto_filtros);

        srlOrcamento = findViewById(R.id.srl_conferir_orcamento_lista_orcamentos);
        srlProduto = findViewById(R.id.srl_conferir_orcamento_lista_produtos);
        // Pull-to-refresh on the product list stays disabled, so its refresh listener never fires
        // from a swipe; apresentarItens only uses it to show and hide the spinner.
        srlProduto.setEnabled(false);

        btnAtualizar = findViewById(R.id.btn_conferir_orcamento_orcamento_atualizar);
        btnConferir = findViewById(R.id.btn_conferir_orcamento_orcamento_conferir);
        btnInfEmbalador = findViewById(R.id.btn_conferir_orcamento_orcamento_informar_embalador);

        lvOrcamentos = findViewById(R.id.lv_conferir_orcamento_orcamentos);
        lvOrcamentos.setLayoutManager(new LinearLayoutManager(this));
        lvOrcamentos.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvOrcamentos.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        tlOrcamento = findViewById(R.id.tl_conferir_orcamento_consulta_orcamento);

        rlItens = findViewById(R.id.rl_conferir_orcamento_produtos);

        tlButtonsProduto = findViewById(R.id.tl_conferir_orcamento_produto_buttons);
        llBtnInfEmbalador = findViewById(R.id.ll_btn_conferir_orcamento_orcamento_informar_embalador);

        // Both search boxes are fragments declared in the layout, so they are found by id through
        // the support fragment manager rather than created here.
        pesquisaOrcamentoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_orcamento_pesquisa_orcamento);
        pesquisaOrcamentoFragment.setType(7);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_orcamento_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);

        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_orcamento_produto);

        btnOpcoes = findViewById(R.id.btn_conferir_orcamento_opcoes);
        btnFiltros = findViewById(R.id.btn_conferir_orcamento_filtro);

        tvDescOrcamento = findViewById(R.id.tv_conferir_orcamento_desc);

        btnConfirmar = findViewById(R.id.btn_conferir_orcamento_produto_confirmar);
        btnCancelar = findViewById(R.id.btn_conferir_orcamento_produto_cancel);

        tilSecao = findViewById(R.id.til_conferir_orcamento_filtro_secao);
        tilSituacao = findViewById(R.id.til_conferir_orcamento_filtro_situacao);
        tilFornecedores = findViewById(R.id.til_conferir_orcamento_filtro_fornecedor);

        actSecao = findViewById(R.id.act_conferir_orcamento_filtro_secao);
        actSituacao = findViewById(R.id.act_conferir_orcamento_filtro_situacao);
        actFornecedores = findViewById(R.id.act_conferir_orcamento_filtro_fornecedor);

        lvItens = findViewById(R.id.lv_conferir_orcamento_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // A global setting hides the whole row of product action buttons; confirm and cancel for
        // the order stay reachable through the options popup, which calls the same methods.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtonsProduto.setVisibility(View.GONE);
        } else {
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }

        // In volume-only mode the main button asks for a volume count instead of opening the
        // order, and the packer button row is shown; the click handler for btnConferir tests the
        // same setting again.
        if (Global.getGlobal().getEmpresa().telaConferenciaOrcamentoApenasInformaVolume()) {
            btnConferir.setText("Inf. Volumes");
            llBtnInfEmbalador.setVisibility(View.VISIBLE);
        } else {
            btnConferir.setText("Conferir");
            llBtnInfEmbalador.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the buttons; the handlers read the shared order and selection fields when clicked, not
     * when they are set up.
     */
    public void eventoBotoes() {
        // The popup is built once per listener and reused; each click toggles it and binds the
        // menu actions again, and those actions read the current orcamento at the moment they are
        // tapped.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View view) {
                // Searches stay blocked while the popup is open; the dismiss listener set just
                // below unblocks them, whether the popup closes by a tap outside, a second click
                // or a menu action.
                bloqueiaPesquisa();
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_conferir_orcamento_opcoes, null);

                    popupWindow = new PopupWindow(
                            popupView,
                            ActionMenuView.LayoutParams.WRAP_CONTENT,
                            ActionMenuView.LayoutParams.WRAP_CONTENT
                    );
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> liberaPesquisa());

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_conferir_orcamento_atualizar);
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_conferir_orcamento_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_conferir_orcamento_cancelar);
                TextView tvReconectar = popupView.findViewById(R.id.tv_popup_conferir_orcamento_reconectar_leitor);

                // Refresh, confirm and cancel act on the open order, so they are hidden when none
                // is loaded; the reader reconnect entry is always shown.
                if (orcamento == null) {
                    tvAtualizar.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                } else {
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                }

                // Reloads the same order from the server with atualizacao true; the success path
                // of buscarOrcamento writes it to the database and redisplays it.
                tvAtualizar.setOnClickListener(v -> {
                    buscarOrcamento(
                            orcamento.getCOD_EMP(),
                            orcamento.getCOD_PED(),
                            orcamento.getDIGITO(),
                            true
                    );
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener(v -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(v -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });
                tvReconectar.setOnClickListener(v -> {
                    // Reconnecting clears the saved scanner from the configuration and saves it
                    // first, then disconnects and resets iniciouConnectActivity before
                    // conectarLeitor, so the connection starts over rather than reusing the stored
                    // device.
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

        btnConfirmar.setOnClickListener(view -> {
            confirmarClick();
        });

        btnCancelar.setOnClickListener(view -> {
            cancelarClick();
        });

        // Reloads the order list, which also clears the current row selection held in
        // codigoOrcInterno and the packer fields.
        btnAtualizar.setOnClickListener(view -> apresentarOrcamentos());

        btnConferir.setOnClickListener(view -> {
            // A row must be tapped in the list first; the split gives the company at index 0, the
            // order number at 1 and the digit at 2, and a part that is not numeric makes
            // Integer.parseInt throw.
            if (codigoOrcInterno != null && !codigoOrcInterno.isEmpty()) {
                String[] split = Orcamento.codigoOrcInternoToArray(codigoOrcInterno);
                if (Global.getGlobal().getEmpresa().telaConferenciaOrcamentoApenasInformaVolume()) {
                    // Passing 0 volumes makes informarQuantidadeVolumes ask the user for the count
                    // before anything is sent.
                    informarQuantidadeVolumes(
                            Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]),
                            split[2],
                            0,
                            codEmbaladorOrc,
                            nomEmbaladorOrc
                    );
                } else {
                    // In normal mode the order is fetched for checking with atualizacao false, the
                    // same call a scan of the order code makes.
                    buscarOrcamento(
                            Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]),
                            split[2],
                            false
                    );
                }
            } else {
                f.exibeAlerta(this, "Selecione um item.");
            }
        });

        btnInfEmbalador.setOnClickListener(view -> {
            if (codigoOrcInterno != null && !codigoOrcInterno.isEmpty()) {
                // A packer code that belongs to a different employee blocks the change; an empty
                // code or the user's own code lets informarEmbalador run with no packer given,
                // which may lead to the packer picker.
                if (codEmbaladorOrc != null && !codEmbaladorOrc.isEmpty() && !codEmbaladorOrc.equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                    f.exibeAlerta(this, "O pedido já está sendo embalado por " + nomEmbaladorOrc + ".");
                } else {
                    String[] split = Orcamento.codigoOrcInternoToArray(codigoOrcInterno);
                    informarEmbalador(
                            Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]),
                            split[2],
                            "",
                            ""
                    );
                }
            } else {
                f.exibeAlerta(this, "Selecione um item.");
            }
        });
    }

    /**
     * Connects the swipe lists and fragment callbacks to the methods that do the work; this is
     * where scans and product panel buttons enter the checking flow.
     */
    public void eventoFragments() {
        // Swiping the order list reloads it; the product list's listener passes
        // f.getLastVisiblePosition(lvItens) to apresentarItens as the scroll target.
        srlOrcamento.setOnRefreshListener(this::apresentarOrcamentos);
        srlProduto.setOnRefreshListener(() -> apresentarItens(f.getLastVisiblePosition(lvItens)));

        // An order code equal to the order already in progress on this device is refused with an
        // alert instead of being fetched again; a null or empty active code never matches, so the
        // fetch goes ahead.
        pesquisaOrcamentoFragment.setOnSearchOrcamentoListener((codigoOrc, codEmp, codPed, digito) -> {
            App.beepSucesso1();
            if (Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO() != null
                    && !Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO().isEmpty()
                    && Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO().equals(codigoOrc)) {
                f.exibeAlerta(this, "Esta orcamento já está em conferência neste dispositivo. Favor verificar dados inseridos.");
            } else {
                buscarOrcamento(codEmp, codPed, digito, false);
            }
        });

        pesquisaOrcamentoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle b = new Bundle();
                b.putString("LABEL", "Cód. Barras Orcamento");

                Intent it = new Intent(PaginaConferirOrcamento.this, PaginaTecladoNumerico.class);
                it.putExtras(b);
                PaginaConferirOrcamento.this.startActivityForResult(it, REQUEST_CODE_ORCAMENTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaConferirOrcamento.this, SimpleScannerActivity.class);
                PaginaConferirOrcamento.this.startActivityForResult(it, REQUEST_CODE_ORCAMENTO_COD_BARRA_CAMERA);
            }
        });

        // A zero or negative quantity from the search becomes 1, so a bare scan counts one unit:
        // quantity 0 becomes 1, while 3 stays 3.
        pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, codigo) -> {
            confereProduto(quantidade > 0 ? quantidade : 1, codigo, false);
        });

        // Looks for the scanned section code among the dropdown options without breaking out of
        // the loop, so with duplicate keys the last match wins and sets indexSecao.
        pesquisaProdutoFragment.setOnSearchSecaoListener(codigoSecao -> {
            AutoCompleteItem itemAutoCompleteSecao = null;

            for (int i = 0; i < secoes.size(); i++) {
                if (secoes.get(i).key.equals(codigoSecao)) {
                    itemAutoCompleteSecao = secoes.get(i);
                    indexSecao = i;
                }
            }

            // With a match and an open order, the section dropdown is set to that entry and the
            // items reload with no scroll target.
            if (itemAutoCompleteSecao == null || orcamento == null) {
                f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção nesta Orcamento!");
                App.beepErro();
            } else {
                f.setValorAutoComplete(indexSecao, actSecao, secoes);
                apresentarItens(null);
                App.beepSucesso1();
            }
        });

        // The quantity keypad result is merged into the product search text by onActivityResult
        // under REQUEST_CODE_PRODUTO_QTD.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle b = new Bundle();
            b.putString("LABEL", "Quantidade");

            Intent it = new Intent(this, PaginaTecladoNumerico.class);
            it.putExtras(b);
            startActivityForResult(it, REQUEST_CODE_PRODUTO_QTD);
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle b = new Bundle();
                b.putString("LABEL", "Cód. Barras Produto");

                Intent it = new Intent(PaginaConferirOrcamento.this, PaginaTecladoNumerico.class);
                it.putExtras(b);
                PaginaConferirOrcamento.this.startActivityForResult(it, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaConferirOrcamento.this, SimpleScannerActivity.class);
                PaginaConferirOrcamento.this.startActivityForResult(it, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Confirm from the product panel goes ahead only for a product found in the open order,
        // and passes quantity 0, so unless item.getQtd turns it into a non-zero value the quantity
        // dialog starts from the pending amount.
        produtoFragment.setOnConfirm(codProd -> {
            if (orcamento != null) {
                OrcamentoItem item = orcamento.buscaItem(codProd);
                if (item == null) {
                    return;
                }
                confereProduto(0, codProd, false);
            }
        });

        // The panel's cancel, missing and remove actions all start with the refresh flag false, so
        // each one first reloads the item's quantities from the server before showing its dialog.
        produtoFragment.setOnCancel(codProd -> {
            cancelarItemClick(codProd, false);
        });

        produtoFragment.setOnFalta(codProd -> {
            faltaClick(codProd, false);
        });

        produtoFragment.setOnRemove(codProd -> {
            removerProdutoOrcamentoClick(codProd, null, false);
        });
    }

    /**
     * Cancelling the order check always asks for confirmation before cancelarOrcamento runs; with
     * no open order the click does nothing.
     */
    public void cancelarClick() {
        if (orcamento != null) {
            f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar a conferência da Orcamento?", new Runnable() {
                @Override
                public void run() {
                    cancelarOrcamento();
                }
            }, null, "Sim, tenho certeza", "Não");
        }
    }

    /**
     * After the user agrees, confimarConferencia sends the final counts; with no open order the
     * click does nothing.
     */
    public void confirmarClick() {
        if (orcamento != null) {
            f.exibeAlertaConfirmacao(this, "Confirmar conferência da orcamento?", new Runnable() {
                @Override
                public void run() {
                    confimarConferencia();
                }
            }, null);
        }
    }

    /**
     * The product panel is cleared before the request, so no data from the previous order stays on
     * screen while it runs.
     */
    public void buscarOrcamento(int codEmp, int codPed, String digito, boolean atualizacao) {
        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        JsonOrcamentoConferencia etiquetaSeparacao = new JsonOrcamentoConferencia(this, codEmp, codPed, digito, atualizacao, new JsonOrcamentoConferencia.OnResult() {
            @Override
            public void onSuccess(Orcamento loadedOrcamento) {
                // setTransactionSuccessful is reached only after the order and every one of its
                // items are written, and endTransaction runs in finally either way.
                BancoDeDados.beginTransaction();
                try {
                    DBOrcamento.gravarOrcamento(loadedOrcamento);
                    for (OrcamentoItem item : loadedOrcamento.getItens()) {
                        DBOrcamentoItens.gravarOrcamentoItem(item);
                    }
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                // carregarOrcamento shows the result; it reads the database only while the
                // orcamento field is null.
                carregarOrcamento();
            }

            @Override
            public void onFail(String motivo, Orcamento loadedOrcamento) {
                // Known reason codes map to fixed messages, messages carrying the bracketed tag
                // are shown with the tag removed, and anything else gets a generic failure text;
                // every case offers a retry with the same four arguments.
                String erroDescricao;
                if (motivo.equals("NAO_ENCONTRADO")) {
                    erroDescricao = "Orcamento não encontrado. Verifique os dados e tente novamente!";
                } else if (motivo.equals("STATUS")) {
                    erroDescricao = "Orcamento não liberado. Verifique os dados e tente novamente!";
                } else if (motivo.equals("SITUACAO")) {
                    erroDescricao = "Orcamento não está em conferência. Verifique os dados e tente novamente!";
                } else if (motivo.equals("CONFERIDO")) {
                    erroDescricao = "Orcamento já foi conferido. Verifique os dados e tente novamente!";
                } else if (motivo.contains("[SGI]")) {
                    erroDescricao = motivo.replace("[SGI]", "");
                } else {
                    erroDescricao = "Falha ao buscar Orcamento. Verifique suas configurações e tente novamente!";
                }

                f.exibeAlertaConfirmacao(PaginaConferirOrcamento.this, erroDescricao, () -> buscarOrcamento(codEmp, codPed, digito, atualizacao), null, "Tentar novamente", "Cancelar");
                App.beepErro();
            }
        });
    }

    /**
     * Collapses one pane at once and expands the other after a 400 ms delay, so the expansion
     * starts after the collapse has begun; a null orcamento shows the list pane, otherwise the
     * product pane.
     */
    public void atualizarLayout() {
        if (orcamento == null) {
            elProduto.collapse();
            new Handler().postDelayed(() -> elOrcamento.expand(true), 400);

        } else {
            elOrcamento.collapse();
            new Handler().postDelayed(() -> elProduto.expand(true), 400);
        }
    }

    /**
     * Loads from the database only while the field is null and an active order code exists; an
     * order already in memory is kept as it is.
     */
    public void carregarOrcamento() {
        if (orcamento == null && Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO() != null) {
            orcamento = DBOrcamento.getOrcamento(Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO());
        }

        // With an order, the header shows its number and client, the items reload at the current
        // scroll position and focus goes to the product search; without one, the order list is
        // fetched.
        if (orcamento != null) {
            tvDescOrcamento.setText("COD: " + orcamento.getCOD_PED() + " CLI: " + orcamento.getNOME_CLI());
            apresentarItens(f.getLastVisiblePosition(lvItens));
            pesquisaProdutoFragment.requestFocus();
        } else {
            apresentarOrcamentos();
        }

        // Runs in both cases so the visible pane always matches the orcamento field.
        atualizarLayout();
    }

    /**
     * Rebuilds the supplier and section dropdowns from the order just reloaded; it is called on
     * every successful apresentarItens, so adapters and listeners are replaced each time.
     */
    public void apresentarSecoesFornecedores() {
        orcamento.carregarFornecedores();

        fornecedores.clear();
        // Position 0 is the all-suppliers entry with key ''; each supplier shows checked over
        // total cast to whole numbers, so 3.0 of 10.0 reads as (3/10) after the name.
        fornecedores.add(new AutoCompleteItem("", "TODOS"));
        for (Fornecedor fornecedor : orcamento.getFornecedores()) {
            fornecedores.add(new AutoCompleteItem(fornecedor.getCOD_FORN(), fornecedor.getNOME_FAN() + " (" + (int) fornecedor.getQtdConferido() + "/" + (int) fornecedor.getQtd() + ")", fornecedor.getCor()));
        }

        adapterFornecedor = new AutoCompleteListaAdapter(PaginaConferirOrcamento.this, fornecedores, true);
        actFornecedores.setAdapter(adapterFornecedor);
        // Removing the key listener makes the field read-only; the touch listener opens the
        // dropdown and returns true to consume the touch, and searches stay blocked until the
        // dropdown's dismiss listener runs.
        actFornecedores.setKeyListener(null);

        actFornecedores.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
            autoCompleteTextView.showDropDown();
            return true;
        });

        actFornecedores.setOnDismissListener(() -> liberaPesquisa());

        // Choosing a different supplier reloads with no scroll target, while choosing the same one
        // again keeps the current scroll position.
        actFornecedores.setOnItemClickListener((adapterView, __, posicao, l) -> {
            boolean mudou = indexFornecedor != posicao;
            indexFornecedor = posicao;
            if (orcamento != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });

        // Selects the stored position again, so the choice survives the rebuild.
        f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

        orcamento.carregarSecoes();

        secoes.clear();
        secoes.add(new AutoCompleteItem("", "TODAS"));

        // TIPO_SECAO value 0 lists sections by code and description; any other value lists
        // streets, using the street as both key and label. The third argument is true when that
        // entry has no pending items.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
            for (Secao secao : orcamento.getSecoes()) {
                secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), secao.getItens_pendentes() == 0));
            }
        } else {
            for (Secao secao : orcamento.getRuas()) {
                secoes.add(new AutoCompleteItem(secao.getRUA(), secao.getRUA(), secao.getItens_pendentes() == 0));
            }
        }

        adapterSecao = new AutoCompleteListaAdapter(PaginaConferirOrcamento.this, secoes, true);
        actSecao.setAdapter(adapterSecao);
        actSecao.setKeyListener(null);

        actSecao.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
            autoCompleteTextView.showDropDown();
            return true;
        });

        actSecao.setOnDismissListener(() -> liberaPesquisa());

        actSecao.setOnItemClickListener((adapterView, __, posicao, l) -> {
            boolean mudou = indexSecao != posicao;
            indexSecao = posicao;

            if (orcamento != null) {
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });

        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    /**
     * Requires a non-null orcamento. Refreshes the order's quantities from the server, then
     * rebuilds the filtered items, the dropdowns and a new adapter; searches stay blocked and the
     * spinner runs until either callback ends.
     */
    public void apresentarItens(Integer scrollToItem) {
        srlProduto.setRefreshing(true);
        Log.d(TAG, "APRESENTANDO ITENS");
        bloqueiaPesquisa();

        JsonOrcamentoQtdItens jsonOrcamentoQtdItens = new JsonOrcamentoQtdItens(this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), false, new JsonOrcamentoQtdItens.OnResult() {
            @Override
            public void onSuccess() {
                // The three current filter values decide which items carregarItens keeps in
                // getItens, which both the adapter and recalculaItemListView read.
                orcamento.carregarItens(
                        f.getValorAutoComplete(actSecao, secoes),
                        f.getValorAutoComplete(actSituacao, situacoes),
                        f.getValorAutoComplete(actFornecedores, fornecedores)
                );

                apresentarSecoesFornecedores();

                // A row tap reads the product code from the row's text view and loads the first
                // item with that COD_PROD into the product panel.
                adapterItens = new ItemListAdapterConferenciaOrcamentoItens(PaginaConferirOrcamento.this, orcamento.getItens(), f.getValorAutoComplete(actSituacao, situacoes), view -> {
                    TextView tvCodProd = view.findViewById(R.id.tv_item_list_conferencia_orcamento_cod_prod);
                    String codProduto = tvCodProd.getText().toString();
                    if (codProduto != null) {

                        OrcamentoItem aplicacaoItemEncontrado = null;

                        for (OrcamentoItem a : orcamento.getItens()) {
                            if (a.getCOD_PROD().equals(codProduto)) {
                                aplicacaoItemEncontrado = a;
                                break;
                            }
                        }

                        if (aplicacaoItemEncontrado != null) {
                            produtoFragment.carregarProdutoOrcamento(aplicacaoItemEncontrado, false);
                        }
                    }
                });
                lvItens.setAdapter(adapterItens);

                // Scrolls only to a position that exists in the new list; a null, negative or
                // past-the-end target, or an empty list, leaves the new list unscrolled.
                if (scrollToItem != null && scrollToItem >= 0 && adapterItens.getItemCount() > 0 && scrollToItem < adapterItens.getItemCount()) {
                    lvItens.smoothScrollToPosition(scrollToItem);
                }

                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }

            @Override
            public void onFail(String errorKey) {
                // On failure the list is replaced by an empty one instead of keeping stale rows,
                // and searches are unblocked.
                adapterItens = new ItemListAdapterConferenciaOrcamentoItens(PaginaConferirOrcamento.this, new ArrayList<>(), f.getValorAutoComplete(actSituacao, situacoes), null);
                lvItens.setAdapter(adapterItens);
                f.exibeAlerta(PaginaConferirOrcamento.this, "Falha ao atualizar itens!");
                liberaPesquisa();
                srlProduto.setRefreshing(false);
            }
        });
    }

    /**
     * Clears the row selection before the request, so the Conferir and packer buttons ask for a
     * row until one is tapped again.
     */
    public void apresentarOrcamentos() {
        srlOrcamento.setRefreshing(true);

        codigoOrcInterno = null;
        codEmbaladorOrc = "";
        nomEmbaladorOrc = "";

        JsonListaOrcamentos jsonListaOrcamentos = new JsonListaOrcamentos(this, "2", new JsonListaOrcamentos.OnResult() {
            @Override
            public void onSuccess(ArrayList<Orcamento> orcamentos) {
                // Each row tap copies the internal order code and both packer fields from the
                // row's text views into the activity's fields.
                ItemListAdapterOrcamentos adapter = new ItemListAdapterOrcamentos(PaginaConferirOrcamento.this, orcamentos, false, view -> {
                    TextView tvCodOrcInterno = view.findViewById(R.id.tv_item_list_orcamento_codigo_orc_interno);
                    codigoOrcInterno = tvCodOrcInterno.getText().toString();

                    TextView tvCodEmbalador = view.findViewById(R.id.tv_item_list_orcamento_cod_embalador);
                    codEmbaladorOrc = tvCodEmbalador.getText().toString();

                    TextView tvNomEmbalador = view.findViewById(R.id.tv_item_list_orcamento_embalador);
                    nomEmbaladorOrc = tvNomEmbalador.getText().toString();
                });

                lvOrcamentos.setAdapter(adapter);

                srlOrcamento.setRefreshing(false);
            }

            @Override
            public void onFail(String errorKey, ArrayList<Orcamento> orcamentos) {
                // The INTERNET error key gets a connection message and any other key a generic
                // one; the list is emptied in both cases.
                if (errorKey.equals("INTERNET")) {
                    f.exibeAlerta(PaginaConferirOrcamento.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaConferirOrcamento.this, "Falha ao buscar orcamentos!");
                }

                ItemListAdapterOrcamentos adapter = new ItemListAdapterOrcamentos(PaginaConferirOrcamento.this, new ArrayList<>(), false, null);
                lvOrcamentos.setAdapter(adapter);

                srlOrcamento.setRefreshing(false);
            }
        });
    }

    /**
     * Checks run in a fixed order: missing code, barcode-only rule, item lookup, server refresh,
     * nothing pending, duplicate code, last product still pending, and box code against pending
     * units. Any failure shows an alert and stops.
     */
    public void confereProduto(double qtd, String codBarrasProduto, boolean forcarQtdItens) {
        if (codBarrasProduto == null || codBarrasProduto.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
            return;
        }

        // When the company requires barcodes, a typed product code that is not a barcode is
        // refused, without the error beep the other checks give.
        if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasSeparacao() && !f.isCodigoBarra(codBarrasProduto)) {
            f.exibeAlertaObrigatorio(this, "Favor bipar um código de barras.");
            return;
        }

        OrcamentoItem item = orcamento.buscaItem(codBarrasProduto);

        if (item == null) {
            f.exibeAlertaObrigatorio(this, "Produto não encontrado nesta orcamento ('" + codBarrasProduto + "')!");
            App.beepErro();
            return;
        }

        // The first pass refreshes this product's quantities from the server, recalculates it and
        // its row, and calls itself again with forcarQtdItens true so the rest runs on fresh
        // numbers; on failure nothing is counted.
        if (!forcarQtdItens) {
            JsonOrcamentoQtdItens jsonOrcamentoQtdItens = new JsonOrcamentoQtdItens(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(), item.getCOD_PROD(), false, new JsonOrcamentoQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    item.recalcular();
                    recalculaItemListView(item);
                    confereProduto(qtd, codBarrasProduto, true);
                }

                @Override
                public void onFail(String errorKey) {
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        // The product is still loaded into the panel so the user can see it is already complete.
        if (item.getQtd_pendente() == 0) {
            produtoFragment.carregarProdutoOrcamento(item, false);
            f.exibeAlertaObrigatorio(this, "Todas as unidades deste produto já foram conferidas!");
            App.beepErro();
            return;
        }

        // With the EAN/DUN14 distinction on, a code that the item reports as both a box code and a
        // unit code is refused when a box holds more than one unit.
        if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isDUN14(codBarrasProduto) && item.isEAN(codBarrasProduto) && item.getProduto().getQTD_CONV() > 1) {
            produtoFragment.carregarProdutoOrcamento(item, false);
            f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar.");
            App.beepErro();
            return;
        }

        // Under the Empresa flag tested here the product checked last must be finished first: if
        // ULTIMO_PRODUTO is another product that still has pending quantity, the scan is refused
        // and that product is named.
        if (Empresa.isMONGOIOS() && orcamento.getULTIMO_PRODUTO() != null && !orcamento.getULTIMO_PRODUTO().equals(item.getCOD_PROD())) {
            OrcamentoItem oItem = orcamento.buscaItem(orcamento.getULTIMO_PRODUTO());
            if (oItem != null && oItem.getQtd_pendente() > 0 && oItem.getProduto() != null) {
                f.exibeAlertaObrigatorio(this, "Você deve conferir o produto " + oItem.getProduto().getCOD() + " - " + oItem.getProduto().getDESCRICAO());
                App.beepErro();
                return;
            }
        }

        // A box code is refused when fewer units remain than one box holds, for example 5 pending
        // with 12 per box; after the alert the dialog opens in units starting at 1, using the
        // product code instead of the box code.
        if (item.isDUN14(codBarrasProduto) && item.getQtd_pendente() < item.getProduto().getQTD_CONV()) {
            produtoFragment.carregarProdutoOrcamento(item, false);
            f.exibeAlertaObrigatorio(this, "Quantidade restante é insuficiente para completar uma caixa. Informe o valor em unidades", () -> {
                posItemConferencia = orcamento.getTodosItens().indexOf(item);
                produtoFragment.carregarProdutoOrcamento(item, false);
                exibeAlertaConferenciaProduto(item.getCOD_PROD(), 1);

            });
        } else {
            posItemConferencia = orcamento.getTodosItens().indexOf(item);
            // The search quantity is cast to int before item.getQtd, so 2.7 becomes 2; getQtd
            // combines it with the scanned code into the dialog's starting value.
            final double qtdItens = item.getQtd(codBarrasProduto, (int) qtd);
            produtoFragment.carregarProdutoOrcamento(item, false);
            exibeAlertaConferenciaProduto(codBarrasProduto, qtdItens);
        }
    }

    /**
     * Adds the accepted amount to the local count, so 2 already counted locally plus 3 gives 5,
     * stamps the time and saves the item before anything is sent.
     */
    public void confirmarConferenciaProduto(double qtdConferencia, OrcamentoItem orcamentoItem) {
        orcamentoItem.setQTD_CONFERIDO_LOCAL(orcamentoItem.getQTD_CONFERIDO_LOCAL() + qtdConferencia);
        orcamentoItem.setULTIMA_CONFERENCIA(System.currentTimeMillis());
        DBOrcamentoItens.gravarOrcamentoItem(orcamentoItem);

        String codProdUltimoConferido = new String(orcamentoItem.getCOD_PROD());

        // ULTIMO_PRODUTO is the value the last-product rule in confereProduto and faltaClick
        // compares against, so it is saved with the order.
        orcamento.setULTIMO_PRODUTO(codProdUltimoConferido);
        DBOrcamento.gravarOrcamento(orcamento);

        // Focus goes back to the product search so the next scan lands there.
        pesquisaProdutoFragment.requestFocus();
        pesquisaProdutoFragment.getEdit().requestFocus();

        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();

        // Sends the local counts without log, volumes or finishing; the list reloads and the
        // success beep sounds only after the server accepts them.
        enviaItens(() -> {
            App.beepSucesso1();
            apresentarItens(f.getLastVisiblePosition(lvItens));
        }, false, false, false);
    }

    /**
     * Sends the counts as the final step with gravarLog and finalizando true, asking for volumes
     * first when the company requires it; only after the server accepts are the stored order and
     * the active code removed and the list shown again.
     */
    public void confimarConferencia() {
        if (orcamento != null) {
            enviaItens(() -> {
                DBOrcamento.deletarOrcamento(orcamento.getCODIGO_ORC_INTERNO());
                orcamento = null;

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();

                Global.getGlobal().getEmpresa().setORCAMENTO_CONFERENCIA_ATIVO("");
                Global.getGlobal().getEmpresa().salvar();

                atualizarLayout();
                apresentarOrcamentos();

                f.exibeAlerta(this, "Conferência confirmada com sucesso!");
                App.beepSucesso1();
            }, true, Global.getGlobal().getEmpresa().conferenciaInformaVolume(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled keypad or camera screens are skipped here but
        // still passed to the scanner at the end.
        if (resultCode == -1) {
            // A keypad quantity replaces the part before the asterisk or goes in front of the
            // code, so 3*789 with 5 gives 5*789 and plain 789 with 5 also gives 5*789; no search
            // runs yet.
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String result = data.getExtras().getString("resultado");

                if (result != null && result.length() > 0) {
                    String atual = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (atual.contains("*")) {
                        String[] split = atual.split("\\*", 2);
                        String codBarras = split[1];
                        pesquisaProdutoFragment.getEdit().setText(result + "*" + codBarras);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(result + "*" + atual);
                    }
                }
            }

            // A product code keeps any quantity prefix, so 5*111 with 789 gives 5*789, while text
            // without an asterisk is replaced by the code alone; the search then runs at once.
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String result = data.getExtras().getString("resultado");

                if (result != null && result.length() > 0) {
                    String atual = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if (atual.contains("*")) {
                        String[] split = atual.split("\\*", 2);
                        String qtd = split[0];
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + result);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText("" + result);
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }

            if (requestCode == REQUEST_CODE_ORCAMENTO_COD_BARRA || requestCode == REQUEST_CODE_ORCAMENTO_COD_BARRA_CAMERA) {
                String result = data.getExtras().getString("resultado");

                if (result != null && result.length() > 0) {
                    if (result != null && !result.isEmpty()) {
                        // A typed order number becomes the "ORC" code of the current company, with digit "O".
                        String codigoOrc = "ORC" + Orcamento.toCodigoOrcInterno(Global.getGlobal().getEmpresa().getCOD_EMP(), f.parseIntDef(result, 0), "O");
                        // Filling the order search and calling pesquisar follows the same route a
                        // scanner read takes in onRead.
                        pesquisaOrcamentoFragment.getEdit().setText(codigoOrc);
                        pesquisaOrcamentoFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }
        }
        // Every result, cancelled ones and other request codes included, is also handed to the
        // scanner.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String codigo) {

        // Reads are dropped while an alert is open. Otherwise the code goes to the product search
        // when an order is open and to the order search when not, appended to what is already
        // typed so a quantity prefix such as 5* is kept.
        if (!Global.getGlobal().hasAlertaAtivo()) {
            if (orcamento != null) {
                if (pesquisaProdutoFragment.canSearch()) {
                    pesquisaProdutoFragment.getEdit().getText().append(codigo);
                    pesquisaProdutoFragment.pesquisar();
                }
            } else {
                if (pesquisaOrcamentoFragment.canSearch()) {
                    pesquisaOrcamentoFragment.getEdit().getText().append(codigo);
                    pesquisaOrcamentoFragment.pesquisar();
                }
            }
        }
    }

    /**
     * Local only: clears and saves the active order code, deletes the stored order and returns to
     * the list; no request is sent from here.
     */
    public void cancelarOrcamento() {
        Global.getGlobal().getEmpresa().setORCAMENTO_CONFERENCIA_ATIVO("");
        Global.getGlobal().getEmpresa().salvar();
        DBOrcamento.deletarOrcamento(orcamento.getCODIGO_ORC_INTERNO());
        orcamento = null;
        atualizarLayout();
        apresentarOrcamentos();
    }

    /**
     * TIPO_FILTRO_PRODUTO equal to FORNECEDOR shows the supplier filter and hides the section one,
     * and any other value does the reverse; the situation filter is always shown.
     */
    public void configuraFiltros() {
        if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
            tilSecao.setVisibility(View.GONE);
            tilFornecedores.setVisibility(View.VISIBLE);
        } else {
            tilSecao.setVisibility(View.VISIBLE);
            tilFornecedores.setVisibility(View.GONE);
        }

        // Order matters: configuraBotoesProdutos relies on positions 0, 1 and 2 being P, S and F2.
        situacoes.add(new AutoCompleteItem("P", "PENDENTES"));
        situacoes.add(new AutoCompleteItem("S", "CONFERIDOS"));
        situacoes.add(new AutoCompleteItem("F2", "FALTANDO"));

        adapterSituacao = new AutoCompleteListaAdapter(PaginaConferirOrcamento.this, situacoes, true);
        adapterSituacao.setShowKey(false);
        actSituacao.setAdapter(adapterSituacao);
        actSituacao.setKeyListener(null);

        actSituacao.setOnTouchListener((view, motionEvent) -> {
            bloqueiaPesquisa();
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
            autoCompleteTextView.showDropDown();
            return true;
        });

        actSituacao.setOnDismissListener(() -> liberaPesquisa());

        // A new situation also changes which panel buttons are offered, before the list reloads.
        actSituacao.setOnItemClickListener((adapterView, __, posicao, l) -> {
            boolean mudou = indexSituacao != posicao;
            indexSituacao = posicao;
            if (orcamento != null) {
                configuraBotoesProdutos();
                apresentarItens(mudou ? null : f.getLastVisiblePosition(lvItens));
            }
        });
        // The filter starts on position 0, the pending items.
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);
        configuraBotoesProdutos();
    }

    /**
     * Stops any earlier timer so only one runs. On each tick, unless an alert is open, focus goes
     * to the order search when no order is loaded and that search is allowed, otherwise to the
     * product search when it is allowed.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!Global.getGlobal().hasAlertaAtivo()) {
                    if (pesquisaOrcamentoFragment.canSearch() && orcamento == null) {
                        pesquisaOrcamentoFragment.requestFocus();
                    } else if (pesquisaProdutoFragment.canSearch()) {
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
     * Opens the quantity dialog for codProd, which may be a scanned barcode or a product code;
     * with no order or no matching item nothing happens.
     */
    public void exibeAlertaConferenciaProduto(String codProd, double qtdInicial) {
        String finalCodProd = codProd;
        if (orcamento == null) {
            return;
        }

        OrcamentoItem item = orcamento.buscaItem(codProd);
        if (item == null) {
            return;
        }

        final double qtdMax = item.getQtd_pendente();
        // With blind checking or a non-zero qtdInicial the dialog starts at qtdInicial, otherwise
        // at all pending: 12 pending and qtdInicial 0 starts at 12, blind starts at 0, and
        // qtdInicial 6 starts at 6. The pending amount is always the maximum.
        double qtdInicialFinal = Global.getGlobal().getEmpresa().conferenciaCargaCega() || qtdInicial != 0 ? qtdInicial : qtdMax;
        // A DUN14 code opens the dialog in boxes and any other code in units; the boxes-only or
        // units-only mode applies when the EAN/DUN14 setting is on and the code is a barcode.
        AlertaQtdProduto alertaQtdProduto = new AlertaQtdProduto(this, "Quantidade à conferir:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double qtdConferencia) {
                        OrcamentoItem encontradoItem = orcamento.buscaItem(codProd);
                        if (encontradoItem != null) {
                            // The item is looked up again when the user confirms, so one no longer
                            // in the order is skipped; the code used to open the dialog is stored
                            // as CODIGO_BIPADO before counting.
                            encontradoItem.setCODIGO_BIPADO(finalCodProd);
                            confirmarConferenciaProduto(qtdConferencia, encontradoItem);
                        }
                    }
                })
                .setValorInput(qtdInicialFinal)
                .setValorMaximo(qtdMax)
                .setQtdConv(item.getProduto().getQTD_CONV())
                .setUnidade(item.getProduto().getUNIDADE())
                .setUnidConv(item.getProduto().getUNID_CONV())
                .setProduto(item.getProduto())
                .setTipo(item.isDUN14(codProd) ? "CAIXA" : "UNIDADE")
                .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isCodigoBarra(finalCodProd))
                .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(codProd);
        alertaQtdProduto.show();
    }

    /**
     * Fetches the checks made for this product per employee and shows them in the cancellation
     * dialog; on failure searches are unblocked.
     */
    public void exibeAlertaListagemConferencias(OrcamentoItem item) {
        if (item == null) {
            return;
        }

        new JsonListaConferenciasPorFuncionarioOrcamento(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(), item.getCOD_PROD(), new JsonListaConferenciasPorFuncionarioOrcamento.OnResult() {
            @Override
            public void onResult(TJSONArray conferencias) {
                exibeAlertaCancelamentoConferenciaProduto2(item, conferencias);
            }

            @Override
            public void onFail(String errorKey) {
                App.beepErro();
                f.exibeAlerta(PaginaConferirOrcamento.this, "Falha ao buscar informações!");
                liberaPesquisa();
            }
        });
    }

    /**
     * The Sim button is added only when some entry's COD_FUNC is the logged-in employee's, so only
     * a user who checked part of the product can cancel; further matches set the same button
     * again.
     */
    public void exibeAlertaCancelamentoConferenciaProduto2(OrcamentoItem item, TJSONArray conferencias) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Tem certeza que deseja cancelar os itens que conferiu? ");
        alert.setNeutralButton("Fechar", (dialog, which) -> dialog.cancel());

        for (int i = 0; i < conferencias.size(); i++) {
            TJSONObject conferencia = conferencias.getAsJsonObject(i);
            if (conferencia.getString("COD_FUNC").equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                alert.setPositiveButton("Sim", (dialog, which) -> {
                    // Success reloads the list at the current position and clears the panel;
                    // failure closes the dialog and opens it again with the same list.
                    CancelaConferenciaProdutoOrcamento cancelaConferenciaProdutoOrcamento = new CancelaConferenciaProdutoOrcamento(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(), item.getCOD_PROD(), new CancelaConferenciaProdutoOrcamento.OnResult() {
                        @Override
                        public void onSuccess() {
                            apresentarItens(f.getLastVisiblePosition(lvItens));

                            produtoFragment.limpaDadosAnteriores();
                            produtoFragment.showSimplificado();

                            App.beepSucesso1();

                            f.exibeAlerta(PaginaConferirOrcamento.this, "Conferência cancelada com sucesso!");
                            liberaPesquisa();

                            dialog.cancel();
                        }

                        @Override
                        public void onFail(String errorKey) {
                            App.beepErro();
                            f.exibeAlerta(PaginaConferirOrcamento.this, "Falha ao cancelar conferência!");

                            dialog.cancel();

                            exibeAlertaCancelamentoConferenciaProduto2(item, conferencias);

                            liberaPesquisa();
                        }
                    });
                });
            }
        }

        // Tapping an entry closes the dialog, so the listener opens it again; the entries only
        // show information.
        alert.setAdapter(new ItemListAdapterCancelamentoSeparacaoConferencia(this, conferencias, false), (dialog, which) -> {
            exibeAlertaCancelamentoConferenciaProduto2(item, conferencias);
        });
        f.createDialog(alert).show();
    }

    /**
     * Back always closes the screen; an order in progress stays stored and is restored by
     * carregarOrcamento on the next visit.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Blocks both searches together; every path that blocks must reach liberaPesquisa through a
     * dismiss listener or a request callback.
     */
    private void bloqueiaPesquisa() {
        pesquisaOrcamentoFragment.setCanSearch(false);
        pesquisaProdutoFragment.setCanSearch(false);
    }

    /**
     * Unblocks both searches; called from dismiss listeners and at the end of most requests.
     */
    private void liberaPesquisa() {
        pesquisaOrcamentoFragment.setCanSearch(true);
        pesquisaProdutoFragment.setCanSearch(true);
    }

    /**
     * Records a missing quantity with the same two-pass pattern as confereProduto: refresh
     * quantities, then call itself again with qtdAtualizada true.
     */
    public void faltaClick(final String codProd, boolean qtdAtualizada) {
        OrcamentoItem orcamentoItem = orcamento.buscaItem(codProd);
        if (orcamentoItem == null) {
            return;
        }

        if (!qtdAtualizada) {
            JsonOrcamentoQtdItens jsonOrcamentoQtdItens = new JsonOrcamentoQtdItens(this, orcamentoItem.getCOD_EMP(), orcamentoItem.getCOD_PED(), orcamentoItem.getDIGITO(), orcamentoItem.getCOD_PROD(), false, new JsonOrcamentoQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    orcamentoItem.recalcular();
                    recalculaItemListView(orcamentoItem);
                    faltaClick(codProd, true);
                }

                @Override
                public void onFail(String errorKey) {
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        // The last-product rule applies here too, so a different product cannot be marked missing
        // while the last checked one still has pending units.
        if (Empresa.isMONGOIOS() && orcamento.getULTIMO_PRODUTO() != null && !orcamento.getULTIMO_PRODUTO().equals(orcamentoItem.getCOD_PROD())) {
            OrcamentoItem oItem = orcamento.buscaItem(orcamento.getULTIMO_PRODUTO());
            if (oItem != null && oItem.getQtd_pendente() > 0 && oItem.getProduto() != null) {
                f.exibeAlertaObrigatorio(this, "Você deve conferir o produto " + oItem.getProduto().getCOD() + " - " + oItem.getProduto().getDESCRICAO());
                App.beepErro();
                return;
            }
        }

        final double qtdMax = orcamentoItem.getQtd_pendente();
        // Blind checking starts the dialog at 0, otherwise at the full pending amount, which is
        // also the maximum.
        double quantidadeInicial = Global.getGlobal().getEmpresa().conferenciaCargaCega() ? 0 : orcamentoItem.getQtd_pendente();


        AlertaQtdProduto alertaQtdProduto = new AlertaQtdProduto(this, "Quantidade faltando:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double qtdFalta) {
                        OrcamentoItem encontradoItem = orcamento.buscaItem(codProd);
                        if (encontradoItem != null) {
                            PaginaConferirOrcamento.this.bloqueiaPesquisa();

                            encontradoItem.setCODIGO_BIPADO(codProd);
                            // The missing amount adds to the local one, so 1 already recorded plus
                            // 2 gives 3, and is saved before sending.
                            encontradoItem.setQTD_FALTA_CONFERENCIA_LOCAL(encontradoItem.getQTD_FALTA_CONFERENCIA_LOCAL() + qtdFalta);
                            DBOrcamentoItens.gravarOrcamentoItem(encontradoItem);

                            enviaItens(() -> {
                                produtoFragment.limpaDadosAnteriores();
                                produtoFragment.showSimplificado();

                                apresentarItens(f.getLastVisiblePosition(lvItens));

                                App.beepSucesso1();
                                f.exibeAlerta(PaginaConferirOrcamento.this, "Falta confirmada com sucesso!");
                            }, false, false, false);
                        }
                    }
                })
                .setRespostaNegativa(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double aDouble) {
                        // Even when the dialog is declined, the local counts are still sent, with
                        // no success action.
                        enviaItens(null, false, false, false);
                    }
                })
                .setValorInput(quantidadeInicial)
                .setValorMaximo(qtdMax)
                .setQtdConv(orcamentoItem.getProduto().getQTD_CONV())
                .setUnidade(orcamentoItem.getProduto().getUNIDADE())
                .setUnidConv(orcamentoItem.getProduto().getUNID_CONV())
                .setProduto(orcamentoItem.getProduto())
                .setFracionado(orcamentoItem.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(codProd);
        alertaQtdProduto.show();
    }

    /**
     * Overload without a volume count; it passes 0.
     */
    public void enviaItens(final Runnable onSuccess, final boolean gravarLog, final boolean informarVolumes, final boolean finalizando) {
        enviaItens(onSuccess, gravarLog, informarVolumes, 0, finalizando);
    }

    /**
     * With informarVolumes the user is asked for a count and the method calls itself with it and
     * informarVolumes false. Otherwise, with an open order, searches are blocked and
     * ConfirmaConferenciaOrcamento sends the order; success unblocks and runs onSuccess, failure
     * shows an alert that unblocks when closed.
     */
    public void enviaItens(final Runnable onSuccess, final boolean gravarLog, final boolean informarVolumes, final int qtdVolumes, final boolean finalizando) {
        if (informarVolumes) {
            f.exibeAlertaQuantidade(this, "Digite a quantidade de volumes", new SGIRunnable<Integer>() {
                @Override
                public void run(Integer volumes) {
                    enviaItens(onSuccess, gravarLog, false, volumes, finalizando);
                }
            }, null);
        } else if (orcamento != null) {
            PaginaConferirOrcamento.this.bloqueiaPesquisa();

            ConfirmaConferenciaOrcamento confirmaConferenciaOrcamento = new ConfirmaConferenciaOrcamento(this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), gravarLog, qtdVolumes, finalizando, new ConfirmaConferenciaOrcamento.OnResult() {
                @Override
                public void onSuccess() {
                    PaginaConferirOrcamento.this.liberaPesquisa();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }

                @Override
                public void onFail(String motivo, String mensagem, ArrayList<ConfirmaConferenciaOrcamento.ResValidacao> resValidacoes) {

                    // Server validation entries are grouped into up to three sections appended
                    // after the server message, in the order quantity mismatch, not found, over
                    // the limit; a section appears only when it has at least one entry.
                    if (resValidacoes != null && resValidacoes.size() > 0) {
                        String mensagemCorte = "";
                        String mensagemInexistente = "";
                        String mensagemLimite = "";

                        String strCorte = "##############################\n";
                        strCorte += "A conferência dos seguintes Produtos estipularam a quantidade permitida: \n";

                        String strInexistente = "##############################\n";
                        strInexistente += "Os seguintes Produtos não foram encontrados na Orcamento: \n\n";

                        String strQtdPendente = "##############################\n";
                        strQtdPendente += "A quantidade conferida dos seguintes Produtos não bate com do pedido: \n";

                        int limite = 0;
                        int inexistente = 0;
                        int qtdPendente = 0;

                        for (ConfirmaConferenciaOrcamento.ResValidacao validacao : resValidacoes) {
                            // CORTE entries go to the mismatch text with checked and ordered
                            // amounts, INEXISTENTE entries to the not-found text, and every other
                            // code to the limit text with checked and remaining amounts.
                            if (validacao.erro.equals("CORTE")) {
                                strQtdPendente += "\n" + validacao.descricao + "\n";
                                strQtdPendente += "Conf: " + validacao.qtd + " Pedido: " + validacao.totalItens + "\n\n";
                                qtdPendente += 1;
                            } else if (validacao.erro.equals("INEXISTENTE")) {
                                strInexistente += "\n" + validacao.descricao + "\n\n";
                                inexistente += 1;
                            } else {
                                strCorte += "\n" + validacao.descricao + "\n";
                                strCorte += "Conf: " + validacao.qtd + " Restante: " + validacao.qtdPendente + "\n\n";
                                limite += 1;
                            }
                        }

                        if (qtdPendente > 0) {
                            mensagemCorte = strQtdPendente;
                            mensagem += mensagemCorte + "\n\n\n";
                        }

                        if (inexistente > 0) {
                            mensagemInexistente = strInexistente;
                            mensagem += mensagemInexistente + "\n\n\n";
                        }

                        if (limite > 0) {
                            mensagemLimite = strCorte;
                            mensagem += mensagemLimite;
                        }
                    } else if (motivo.equals("SITUACAO") && f.isNullOrEmpty(mensagem)) {
                        mensagem = "Orcamento não está em conferência. Favor verificar.";
                    } else if (motivo.equals("STATUS") && f.isNullOrEmpty(mensagem)) {
                        mensagem = "Orcamento não está liberada. Favor verificar.";
                    } else if (motivo.equals("FALHA") && f.isNullOrEmpty(mensagem)) {
                        mensagem = "Falha ao validar conferência da orcamento.";
                    } else if (f.isNullOrEmpty(mensagem)) {
                        mensagem = "Falha ao confirmar conferência da orcamento.";
                    }
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, mensagem, new Runnable() {
                        @Override
                        public void run() {
                            PaginaConferirOrcamento.this.liberaPesquisa();
                        }
                    });
                }
            });
        }
    }

    /**
     * Chooses the product panel's buttons by situation position: pending (0) depends on
     * EXIBE_BTN_CONFIRMAR being s, checked (1) and missing (2) each use a fixed set, and any other
     * position turns all six flags off.
     */
    public void configuraBotoesProdutos() {
        if (indexSituacao == 0) {
            produtoFragment.configurarVisibilidadeBotoes(Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("s"), false, true, false, false, false);
        } else if (indexSituacao == 1) {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
        } else if (indexSituacao == 2) {
            produtoFragment.configurarVisibilidadeBotoes(false, true, false, true, false, false);
        } else {
            produtoFragment.configurarVisibilidadeBotoes(false, false, false, false, false, false);
        }
    }

    /**
     * Cancels this user's check of a product: refreshes quantities first, then lists the checks
     * per employee for confirmation.
     */
    public void cancelarItemClick(String codPro, boolean qtdAtualizada) {
        if (orcamento == null) {
            return;
        }

        OrcamentoItem orcamentoItem = orcamento.buscaItem(codPro);
        if (orcamentoItem == null) {
            return;
        }

        if (!qtdAtualizada) {
            JsonOrcamentoQtdItens jsonOrcamentoQtdItens = new JsonOrcamentoQtdItens(this, orcamentoItem.getCOD_EMP(), orcamentoItem.getCOD_PED(), orcamentoItem.getDIGITO(), orcamentoItem.getCOD_PROD(), false, new JsonOrcamentoQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    orcamentoItem.recalcular();
                    recalculaItemListView(orcamentoItem);
                    cancelarItemClick(codPro, true);
                }

                @Override
                public void onFail(String errorKey) {
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        exibeAlertaListagemConferencias(orcamentoItem);
    }

    /**
     * Looks the item up by COD_PROD in the displayed list rather than by reference, recalculates
     * that row and redraws the adapter; only the first match is touched.
     */
    private void recalculaItemListView(OrcamentoItem aplicacaoItemEncontrado) {
        for (OrcamentoItem itemOrcamento : orcamento.getItens()) {
            if (itemOrcamento.getCOD_PROD().equals(aplicacaoItemEncontrado.getCOD_PROD())) {
                itemOrcamento.recalcular();
                adapterItens.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A missing situation takes the current filter value and calls itself again, so removal acts
     * on what the list shows: F2 removes a missing quantity, anything else a checked one.
     */
    private void removerProdutoOrcamentoClick(final String codProd, final String situacao, boolean qtdAtualizada) {
        OrcamentoItem orcamentoItem = orcamento.buscaItem(codProd);
        if (orcamentoItem == null) {
            return;
        }

        if (situacao == null || situacao.isEmpty()) {
            removerProdutoOrcamentoClick(codProd, f.getValorAutoComplete(actSituacao, situacoes), qtdAtualizada);
            return;
        }

        if (!qtdAtualizada) {
            JsonOrcamentoQtdItens jsonOrcamentoQtdItens = new JsonOrcamentoQtdItens(this, orcamentoItem.getCOD_EMP(), orcamentoItem.getCOD_PED(), orcamentoItem.getDIGITO(), orcamentoItem.getCOD_PROD(), false, new JsonOrcamentoQtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    orcamentoItem.recalcular();
                    recalculaItemListView(orcamentoItem);
                    removerProdutoOrcamentoClick(codProd, situacao, true);
                }

                @Override
                public void onFail(String errorKey) {
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
                    App.beepErro();
                }
            });
            return;
        }

        String descricao = situacao.equals("F2") ? "falta" : "conferência";
        // The removable amount is the server value plus the local one, so 4 checked plus 2 local
        // gives 6, used as both the starting value and the maximum.
        final double qtd = situacao.equals("F2") ? orcamentoItem.getQTD_FALTA_CONFERENCIA() + orcamentoItem.getQTD_FALTA_CONFERENCIA_LOCAL() : orcamentoItem.getQTD_CONFERIDO() + orcamentoItem.getQTD_CONFERIDO_LOCAL();

        final String finalDescricao = descricao;

        AlertaQtdProduto alertaQtdProduto = new AlertaQtdProduto(this, "Quantidade à ser removida:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double qtdRemocao) {
                        // The confirmation text shows the amount with the unit, so 6.0 and UN give
                        // 6.0UN, or boxes plus leftover units under the TIPO_EXIBICAO_QTD values
                        // tested here.
                        String qtdRemocaoTexto = qtdRemocao + orcamentoItem.getProduto().getUNIDADE();
                        if (f.in(Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD(), 1, 2)) {
                            double caixas = Produto.unidadeToCaixa(qtdRemocao, orcamentoItem.getProduto().getQTD_CONV());
                            qtdRemocaoTexto = caixas + "cx" + Produto.unidadesDeSobraCaixa(qtdRemocao, caixas, orcamentoItem.getProduto().getQTD_CONV()) + orcamentoItem.getProduto().getUNIDADE().toLowerCase();
                        }

                        f.exibeAlertaConfirmacao(PaginaConferirOrcamento.this, "Confirma remoção da " + finalDescricao + " de " + qtdRemocaoTexto + " do produto?", () -> {
                            removerConferencia(orcamentoItem.getCOD_EMP(), orcamentoItem.getCOD_PED(), orcamentoItem.getDIGITO(), orcamentoItem.getCOD_PROD(), orcamentoItem.getProduto().getSecao().getCOD_SEC(), qtdRemocao, situacao);
                        }, null, "Sim", "Não");
                    }
                })
                .setValorInput(qtd)
                .setValorMaximo(qtd)
                .setQtdConv(orcamentoItem.getProduto().getQTD_CONV())
                .setUnidade(orcamentoItem.getProduto().getUNIDADE())
                .setUnidConv(orcamentoItem.getProduto().getUNID_CONV())
                .setProduto(orcamentoItem.getProduto())
                .setFracionado(orcamentoItem.getProduto().getVEND_FRACAO().equals("S"))
                .setCodigoBipado(codProd);
        alertaQtdProduto.show();
    }

    /**
     * Asks the server to remove the amount for the given situation; on success a local item whose
     * QTD is 0 is deleted, the list reloads and the panel clears, and on failure the user may
     * retry with the same arguments.
     */
    private void removerConferencia(final int codEmp, final int codPed, final String digito, final String codProd, final String codSec, final double qtd, final String situacao) {

        RemoveConferenciaOrcamento removeConferenciaOrcamento = new RemoveConferenciaOrcamento(this, codEmp, codPed, digito, codProd, codSec, qtd, situacao, new RemoveConferenciaOrcamento.OnResult() {
            @Override
            public void onSuccess() {
                OrcamentoItem orcamentoItem = orcamento.buscaItem(codProd);

                if (orcamentoItem.getQTD().doubleValue() == 0) {
                    DBOrcamentoItens.apagarVendaIten(orcamentoItem);
                }

                apresentarItens(f.getLastVisiblePosition(lvItens));

                produtoFragment.limpaDadosAnteriores();
                produtoFragment.showSimplificado();
                liberaPesquisa();

                f.exibeAlerta(PaginaConferirOrcamento.this, "Conferência removida com sucesso!");
            }

            @Override
            public void onFail(String errorKey) {
                f.exibeAlertaConfirmacao(PaginaConferirOrcamento.this, "Falha ao remover conferência. Deseja tentar novamente?", () -> removerConferencia(codEmp, codPed, digito, codProd, codSec, qtd, situacao), null, "Tentar Novamente", "Cancelar");
            }
        });
    }

    /**
     * A volume count of 0 opens a number prompt; the text goes through f.parseIntDef with default
     * 0 and the method calls itself again, so a result of 0 reopens the prompt.
     */
    private void informarQuantidadeVolumes(int codEmp, int codPed, String digito, int qtdVolumes, String codEmbalador, String nomEmbalador) {
        if (qtdVolumes == 0) {
            f.exibeAlertaInputNumero(this, "Digite o número de volumes:", new SGIRunnable<String>() {
                @Override
                public void run(String volumes) {
                    informarQuantidadeVolumes(codEmp, codPed, digito, f.parseIntDef(volumes, 0), codEmbalador, nomEmbalador);
                }
            }, null, "Confirmar", "Cancelar");
        } else {
            // Under the Empresa flag tested here, an order without a packer first asks for one
            // from the employees filtered by type 9 and situation 1, then calls itself again with
            // the chosen COD_FUNC and APELIDO.
            if (f.isNullOrEmpty(codEmbalador) && Empresa.isARMAZEMDOSCOSMETICOS()) {
                TJSONArray tipos = new TJSONArray();
                tipos.add("9");

                TJSONObject filtros = new TJSONObject();
                filtros.addPairs("tipos", tipos);
                filtros.addPairs("situacao", "1");

                new JsonListaFuncionarios(this, filtros, new JsonListaFuncionarios.OnResult() {
                    @Override
                    public void onResult(JsonArray funcionarios) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferirOrcamento.this);
                        alert.setTitle("Selecione o embalador: ");
                        alert.setNegativeButton("Fechar", (dialog, which) -> dialog.cancel());
                        alert.setAdapter(new ItemListAdapterFuncionarios(PaginaConferirOrcamento.this, funcionarios), (dialog, index) -> {
                            dialog.cancel();
                            JsonObject funcionario = funcionarios.get(index).getAsJsonObject();
                            informarQuantidadeVolumes(codEmp, codPed, digito, qtdVolumes, funcionario.get("COD_FUNC").getAsString(), funcionario.get("APELIDO").getAsString());
                        });
                        f.createDialog(alert).show();
                    }

                    @Override
                    public void onFail(String errorKey) {
                        f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Falha ao buscar funcionários!");
                    }
                });
            } else {
                // The request carries the logged-in employee, the order key, the volume count and
                // the packer, which may be empty.
                TJSONObject data = new TJSONObject();
                data.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                data.addPairs("COD_EMP", codEmp);
                data.addPairs("COD_PED", codPed);
                data.addPairs("DIGITO", digito);
                data.addPairs("QTD_VOLUMES", qtdVolumes);
                data.addPairs("COD_EMBALADOR", codEmbalador);
                data.addPairs("NOME_EMBALADOR", nomEmbalador);

                new EnviarQuantidadeVolumesOrcamento(this, data, new SGIRunnable<String>() {
                    @Override
                    public void run(String status) {
                        // With IMPRESSAO set to s the user is offered label printing, passing the
                        // packer as login data under the Empresa flag; otherwise the notice ends
                        // by pressing btnAtualizar, which reloads the order list.
                        if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {
                            App.beepSucesso1();
                            f.exibeAlertaConfirmacao(PaginaConferirOrcamento.this, "Volumes registrados com sucesso! Deseja imprimir as etiquetas?", () -> {
                                if (Empresa.isARMAZEMDOSCOSMETICOS()) {
                                    TJSONObject data = new TJSONObject();
                                    data.addPairs("LOGIN_COD_FUNC", codEmbalador);
                                    data.addPairs("LOGIN_APELIDO", nomEmbalador);
                                    Impressora.imprimirEtiquetaSeparacaoOrcamento(PaginaConferirOrcamento.this, codPed, codEmp, data);
                                } else {
                                    Impressora.imprimirEtiquetaSeparacaoOrcamento(PaginaConferirOrcamento.this, codPed, codEmp);
                                }
                            }, null, "Sim", "Não");
                        } else {
                            App.beepSucesso1();
                            f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Volumes registrados com sucesso!", () -> {
                                btnAtualizar.callOnClick();
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as informarQuantidadeVolumes without a count: choose a packer when required, then
     * send with APENAS_EMBALADOR set to S and no QTD_VOLUMES.
     */
    private void informarEmbalador(int codEmp, int codPed, String digito, String codEmbalador, String nomEmbalador) {
        if (f.isNullOrEmpty(codEmbalador) && Empresa.isARMAZEMDOSCOSMETICOS()) {
            TJSONArray tipos = new TJSONArray();
            tipos.add("9");

            TJSONObject filtros = new TJSONObject();
            filtros.addPairs("tipos", tipos);
            filtros.addPairs("situacao", "1");

            new JsonListaFuncionarios(this, filtros, new JsonListaFuncionarios.OnResult() {
                @Override
                public void onResult(JsonArray funcionarios) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PaginaConferirOrcamento.this);
                    alert.setTitle("Selecione o embalador: ");
                    alert.setNegativeButton("Fechar", (dialog, which) -> dialog.cancel());
                    alert.setAdapter(new ItemListAdapterFuncionarios(PaginaConferirOrcamento.this, funcionarios), (dialog, index) -> {
                        dialog.cancel();
                        JsonObject funcionario = funcionarios.get(index).getAsJsonObject();
                        informarEmbalador(codEmp, codPed, digito, funcionario.get("COD_FUNC").getAsString(), funcionario.get("APELIDO").getAsString());
                    });
                    f.createDialog(alert).show();
                }

                @Override
                public void onFail(String errorKey) {
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Falha ao buscar funcionários!");
                }
            });
        } else {
            // Success beeps and, once the notice is closed, presses btnAtualizar so the list shows
            // the new packer.
            TJSONObject data = new TJSONObject();
            data.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            data.addPairs("COD_EMP", codEmp);
            data.addPairs("COD_PED", codPed);
            data.addPairs("DIGITO", digito);
            data.addPairs("APENAS_EMBALADOR", "S");
            data.addPairs("COD_EMBALADOR", codEmbalador);
            data.addPairs("NOME_EMBALADOR", nomEmbalador);

            new EnviarQuantidadeVolumesOrcamento(this, data, new SGIRunnable<String>() {
                @Override
                public void run(String status) {
                    App.beepSucesso1();
                    f.exibeAlertaObrigatorio(PaginaConferirOrcamento.this, "Embalador informado com sucesso!", () -> {
                        btnAtualizar.callOnClick();
                    });
                }
            });
        }
    }
}

/*
 * Lists replenishment items fetched from the web service under the filters kept in the shared
 * Filtros singleton. The user can move stock down from overhead storage into an item's section or,
 * in selection mode, return the chosen item to the calling screen. onCreate builds the views and
 * listeners, reads the intent extras, then calls apresentar, which rebuilds the request params
 * from Filtros and replaces the list adapter; each filter change calls apresentar again. Tapping a
 * row stores it in ressuprimentoSelecionado, and every reload clears it. descerProduto runs as a
 * chain of dialogs and server calls, each calling it back with one more piece filled in, while a
 * timer keeps focus on the search field whenever no alert or popup is open.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Ressuprimento;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonListaEstoqueAereo;
import br.com.dravotec.wms2.comunicacao.JsonListaRessuprimento;
import br.com.dravotec.wms2.comunicacao.send.DescerEstoqueAereo;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereroSimplificado;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRessuprimento;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaMultiplaEscolha;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;
import br.com.dravotec.wms2.validacoes.Acoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

public class PaginaListaRessuprimento extends AppCompatActivity implements IOnReadBarcode {

    private final int REQUEST_CODE_NOVO = 50;
    private final int REQUEST_CODE_SECAO_SELECAO = 60;

    private String TAG = "PAGINA_LISTA_ESTOQUE_AEREO";

    private SwipeRefreshLayout srlRes;
    private RecyclerView lvRes;
    private PesquisaDigitadaFragment pesquisaDigitadaFragment;
    private TableLayout tlButtons;
    private TableLayout tlButtonsSelecao;
    private Spinner spRuas;
    private TextView spFornecedor;
    private ImageButton btnOpcoes;
    private ExpandableLayout elFiltros;
    private Button btnFiltros;
    private LinearLayout llBtnNovo;
    private Button btnDescer;
    private Button btnConfirmar;
    private Button btnCancelar;
    /**
     * Focus timer created by startTimer; kept so the previous one can be stopped before a new one
     * starts and when the activity is destroyed.
     */
    private SGITimer countDownTimer;
    /**
     * Cleared while the options popup is open so the focus timer does not pull focus back to the
     * search field; the popup's dismiss listener sets it back to true.
     */
    private boolean canFocarEdit = true;
    private String textoBusca = "";
    /**
     * True when the caller passed extra selecao = "s"; the confirm/cancel bar then replaces the
     * normal buttons and the screen ends by returning a result.
     */
    private boolean selecao = false;
    private boolean todosEstoques = false;

    /**
     * Optional extra, sent to the server as IGNORA_PRODUTO_LOCAL_ESTOQUE only when it is not null
     * or empty.
     */
    private String ignoraProdutoLocalEstoque = "";
    /**
     * Extra echoed back as codigo_enviado on both confirm and cancel, or "" when it was missing,
     * so the caller can match the answer to its request.
     */
    private String codigoEnviado = "";
    private ArrayList<AutoCompleteItem> listaFornecedores;

    /**
     * Last list received from the server; each row's index text points into this list.
     */
    private ArrayList<Ressuprimento> listaPorRessuprimento;
    /**
     * Sections shown in the filter spinner in section mode; spinner position i maps to
     * secoes.get(i).
     */
    private ArrayList<Secao> secoes = new ArrayList<>();
    /**
     * Row tapped by the user; reset to null on every apresentar so an item from an earlier list is
     * never used.
     */
    private Ressuprimento ressuprimentoSelecionado;

    private ItemListAdapterRessuprimento adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_list_ressuprimento);
        new DefaultActivityExceptionHandler(this);

        // Views must be found before eventoBotoes attaches listeners to them.
        instanciarObjetos();
        eventoBotoes();

        String selecaoStr = getIntent().getStringExtra("selecao");
        // The comparison ignores case, so "S" and "s" both turn on selection mode.
        if (selecaoStr != null && selecaoStr.toLowerCase().equals("s")) {
            selecao = true;
            tlButtons.setVisibility(View.GONE);
            tlButtonsSelecao.setVisibility(View.VISIBLE);
        }

        ignoraProdutoLocalEstoque = getIntent().getStringExtra("ignoraProdutoLocalEstoque");
        codigoEnviado = getIntent().getStringExtra("codigoEnviado");

        String exibirTodosEstoquesStr = getIntent().getStringExtra("todosEstoques");
        // Set only when asked for and more than one local estoque is listed; with a single one the
        // flag stays false.
        if (exibirTodosEstoquesStr != null && exibirTodosEstoquesStr.toLowerCase().equals("s") && DBLocalEstoque.list(0, true).size() > 1) {
            todosEstoques = true;
        } else {
            todosEstoques = false;
        }

        // The scanner is a shared singleton; it is pointed at this activity here and again in
        // onResume so reads go to the screen in front.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        // The first load uses whatever filters Filtros still holds from an earlier visit.
        apresentar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is checked again each time the screen comes back to the front.
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        // startTimer stops any running timer first, so repeated resumes do not stack timers.
        startTimer();
    }


    public void instanciarObjetos() {
        srlRes = (SwipeRefreshLayout) findViewById(R.id.srl_list_ressuprimento_lista);
        // Pull-to-refresh only stops the indicator; the list is reloaded through filter changes
        // and apresentar.
        srlRes.setOnRefreshListener(() -> srlRes.setRefreshing(false));
        lvRes = (RecyclerView) findViewById(R.id.lv_list_ressuprimento);
        lvRes.setLayoutManager(new LinearLayoutManager(this));
        int verticalSpaceHeight = 10;
        lvRes.addItemDecoration(new VerticalSpacingItemDecorator(verticalSpaceHeight));
        lvRes.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));
        pesquisaDigitadaFragment = (PesquisaDigitadaFragment) getSupportFragmentManager().findFragmentById(R.id.f_list_ressuprimento_pesquisa);
        // Filtros is static, so the search text from the last visit is put back into the field.
        pesquisaDigitadaFragment.getEdit().setText(Filtros.getInstance().getPesquisa());
        tlButtons = (TableLayout) findViewById(R.id.tl_list_ressuprimento_buttons);
        tlButtonsSelecao = (TableLayout) findViewById(R.id.tl_list_ressuprimento_buttons_selecao);
        elFiltros = (ExpandableLayout) findViewById(R.id.el_list_ressuprimento);
        spRuas = (Spinner) findViewById(R.id.sp_list_ressuprimento_consulta_pesquisa_ruas);
        spFornecedor = (TextView) findViewById(R.id.sp_list_ressuprimento_consulta_pesquisa_fornecedor);
        btnOpcoes = (ImageButton) findViewById(R.id.btn_list_ressuprimento_opcoes);
        btnFiltros = (Button) findViewById(R.id.btn_list_ressuprimento_filtro);
        btnDescer = (Button) findViewById(R.id.btn_list_ressuprimento_descer);
        btnConfirmar = (Button) findViewById(R.id.btn_list_ressuprimento_confirmar);
        btnCancelar = (Button) findViewById(R.id.btn_list_ressuprimento_cancelar);

        // Coloca o texto e a função no spinner do filtro.
        String[] itensSpinner;

        // In section mode the label and spinner list sections and the first section is preselected
        // in Filtros; otherwise streets are listed behind a leading TODAS entry that means no
        // street filter.
        if (pesquisaPorSecao()) {
            ((TextView) findViewById(R.id.tv_list_ressuprimento_consulta_pesquisa_rua_label)).setText("Seção");
            secoes = DBSecao.getTodasSecoes(Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            // The filter starts on the first section, matching the spinner's initial position.
            Filtros.getInstance().setRua(secoes.get(0).getCOD_SEC());
            itensSpinner = new String[secoes.size()];
            for (int i = 0; i < secoes.size(); i++) {
                itensSpinner[i] = secoes.get(i).getDESCRICAO();
            }
        } else {

            ArrayList<AutoCompleteItem> ruas = DBSecao.getTodasRuas(Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            // Position 0 is the added TODAS entry, so street positions are shifted by one against
            // the database list.
            ruas.add(0, new AutoCompleteItem("TODAS", "TODAS"));

            itensSpinner = new String[ruas.size()];
            for (int i = 0; i < ruas.size(); i++) {
                itensSpinner[i] = ruas.get(i).valor;
            }
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itensSpinner);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRuas.setAdapter(spinnerAdapter);
        spRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String texto = ((TextView) view).getText().toString();
                // Any entry whose text contains TOD, such as TODAS, clears the street/section
                // filter.
                if (!texto.toUpperCase().contains("TOD")) {
                    if (pesquisaPorSecao()) {
                        // Section mode maps the position to its section code; a position past the
                        // end of the list clears the filter instead.
                        if (secoes.size() > position) {
                            Filtros.getInstance().setRua(secoes.get(position).getCOD_SEC());
                        } else {
                            Filtros.getInstance().setRua("");
                        }
                    } else {
                        // Street mode keeps only the first character of the shown text as the
                        // street filter.
                        Filtros.getInstance().setRua(texto.substring(0, 1));
                    }
                } else {
                    Filtros.getInstance().setRua("");
                }
                // Every selection change reloads the list with the new filter.
                apresentar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Coloca o texto e a função no spinner.
        listaFornecedores = DBFornecedor.getTodosFornecedoresAutoComplete();
        // With no supplier chosen yet, the first supplier entry from the database becomes the
        // default selection.
        if (Filtros.getInstance().getFornecedores().size() == 0) {
            Filtros.getInstance().getFornecedores().add(listaFornecedores.get(0));
        }

        spFornecedor.setClickable(true);
        spFornecedor.setFocusable(true);
        // Opens a multi-choice dialog preselected with the current suppliers; on confirm the
        // selection replaces the filter, the label is refreshed and the list reloads.
        spFornecedor.setOnClickListener((v) -> {
            AlertaMultiplaEscolha alerta = new AlertaMultiplaEscolha(this);
            alerta.setTitulo("Selecione os fornecedores.")
                    .setItens(listaFornecedores, Filtros.getInstance().getFornecedores())
                    .setOnConfirm((itensSelecionados) -> {
                        Filtros.getInstance().setFornecedores(itensSelecionados);
                        spFornecedor.setText(getStringFornecedores());
                        apresentar();
                    }).show();
        });
        spFornecedor.setText(getStringFornecedores());
    }

    public void eventoBotoes() {

        // The search text is stored in Filtros before reloading, because carregarParams reads it
        // from there.
        pesquisaDigitadaFragment.setOnSearchListener((text) -> {
            Filtros.getInstance().setPesquisa(text);
            apresentar();
        });
        btnFiltros.setOnClickListener((v) -> {
            elFiltros.toggle(true);
        });
        // The popup and its view are built on the first click and reused; a click while it is
        // showing closes it.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow, popupWindowMais;
            View popupView, popupViewMais;

            @Override
            public void onClick(View v) {
                if (popupWindowMais != null && popupWindowMais.isShowing()) {
                    popupWindowMais.isShowing();
                    return;
                }
                // Stops the focus timer from grabbing focus while the popup may be open; the
                // dismiss listener restores it.
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_list_ressuprimento_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                TextView tvReconectarLeitor = (TextView) popupView.findViewById(R.id.tv_popup_list_ressuprimento_reconectar_leitor);
                TextView tvIdentificarFiltros = (TextView) popupView.findViewById(R.id.tv_popup_list_ressuprimento_identificar_filtros);

                // Forgets the saved scanner, saves the configuration, disconnects and clears
                // iniciouConnectActivity before asking the scanner to connect again.
                tvReconectarLeitor.setOnClickListener((arg) -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();

                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
                tvIdentificarFiltros.setOnClickListener((v2) -> {
                    identificarFiltrosClick();
                    popupWindow.dismiss();
                });
            }
        });
        btnDescer.setOnClickListener((v) -> {
            descerClick();
        });

        btnConfirmar.setOnClickListener((v) -> {
            // Confirm needs a tapped row, and every reload clears the selection, so this check is
            // repeated here.
            if (ressuprimentoSelecionado == null) {
                f.exibeAlertaObrigatorio(this, "Por favor, selecione um item!");
                return;
            }
            retornarRessuprimento(ressuprimentoSelecionado);
        });

        // Cancel still returns codigo_enviado so the caller can tell which request was dropped.
        btnCancelar.setOnClickListener((v) -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "");
            returnIntent.putExtra("codigo_enviado", !f.isNullOrEmpty(codigoEnviado) ? codigoEnviado : "");
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        });
    }

    public void descerClick() {
        // Starts the descend flow at its first stage: no overhead stock picked, no quantity, and
        // both the expiry check and the section scan still pending.
        descerProduto(ressuprimentoSelecionado, null, null, true, true);
    }

    /**
     * Each call handles the first missing piece, opens a dialog or server call for it and returns;
     * that callback calls this method again with the piece filled in or its flag turned off. The
     * stages run in this order: pick the overhead stock, check expiry, ask the quantity, scan the
     * destination section, then send. A failed step re-enters with the same arguments, so the user
     * retries at that stage.
     */
    public void descerProduto(Ressuprimento ressuprimento, EstoqueAereo estoqueAereo, Double qtd, boolean validaDataMenor, boolean validaBipSecao) {

        if (ressuprimento == null) {
            f.exibeAlerta(this, "Selecione um item!");
            return;
        }

        // With nothing overhead there is nothing to move, so the flow stops before any server
        // call.
        if (ressuprimento.getQTD_AEREO() == 0) {
            f.exibeAlerta(this, "Sem unidades no aéreo para descer!");
            return;
        }

        // Stage 1: load this product's overhead stock, ordered by expiry, and let the user pick
        // one entry.
        if (estoqueAereo == null) {
            TJSONObject params = new TJSONObject();
            params.addPairs("COD_PROD", ressuprimento.getCOD_PROD());
            params.addPairs("ORDENADO_POR", "VENC");

            LocalEstoque db1 = DBLocalEstoque.get(1);
            LocalEstoque db2 = DBLocalEstoque.get(2);
            // When local estoques 1 and 2 both exist and the logged user lacks permission on at
            // least one, the query is limited to 2 if permitted there, otherwise to 1; with
            // permission on both, no estoque filter is sent.
            if (db1 != null && db2 != null) {
                String codFuncLogado = Global.getGlobal().getUsuario().getCOD_FUNC();
                if (!db1.temPermissao(codFuncLogado) || !db2.temPermissao(codFuncLogado)) {
                    if (db2.temPermissao(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                        params.addPairs("ID_LOCAL_ESTOQUE", 2);
                    } else {
                        params.addPairs("ID_LOCAL_ESTOQUE", 1);
                    }
                }
            }

            params.addPairs("ORDENADO_POR", "VENC");

            new JsonListaEstoqueAereo(this, "NENHUM", params, new JsonListaEstoqueAereo.OnResult() {
                @Override
                public void onResultSemAgrupamento(ArrayList<EstoqueAereo> lista) {
                    // The selection dialog opens with nothing chosen (-1).
                    exibeAlertaSelecaoEstoqueAereo(ressuprimento, estoqueAereo, qtd, lista, -1);
                }

                @Override
                public void onFail(String msg) {
                    f.exibeAlertaObrigatorio(PaginaListaRessuprimento.this, "Falha ao buscar informaçoes do produto! Favor verificar.");
                }

                @Override
                public void onResultPorSecao(ArrayList<Secao> lista) {

                }

                @Override
                public void onResultPorProduto(ArrayList<Produto> lista) {

                }
            });
            return;
        }

        // Stage 2: Acoes gets the product, the section and the expiry date (null when the stock
        // has none); its callback re-enters with validaDataMenor false so this check runs once.
        if (validaDataMenor) {
            Acoes.validaProdutoExistenciaMenorValidadeNoAereo(this, estoqueAereo.getCOD_PROD(), estoqueAereo.getCOD_SEC(), estoqueAereo.getDATA_VENCIMENTO() != null ? new LocalDate(estoqueAereo.getDATA_VENCIMENTO()) : null, () -> {
                descerProduto(ressuprimento, estoqueAereo, qtd, false, validaBipSecao);
            });
            return;
        }

        // Stage 3: a null or zero quantity opens the quantity dialog, so zero counts as not given.
        if (qtd == null || qtd == 0) {
            // The proposed value is the smaller of the suggestion and the picked stock, e.g.
            // suggestion 12 with 8 in stock proposes 8; the dialog also caps input at the stock
            // amount and refuses zero.
            double valorInput = ressuprimento.getSUGESTAO() > estoqueAereo.getQTD() ? estoqueAereo.getQTD() : ressuprimento.getSUGESTAO();
            new AlertaQtdProduto(this, "Quantas unidades irá descer da seção " + estoqueAereo.getSECAO_DESC() + " para a seção " + ressuprimento.getNOME_SEC() + "?")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtd) {
                            descerProduto(ressuprimento, estoqueAereo, qtd, validaDataMenor, validaBipSecao);
                        }
                    })
                    .setValorInput(valorInput)
                    .setValorMaximo(estoqueAereo.getQTD())
                    .setQtdConv(ressuprimento.getQTD_CONV())
                    .setUnidade(ressuprimento.getUNIDADE())
                    .setUnidConv(ressuprimento.getUNID_CONV())
                    .setTipo("CAIXA")
                    .setApenasCxOuApenasUnidade(false)
                    .setLiberaZero(false)
                    .setFracionado(ressuprimento.getVEND_FRACAO().equals("S"))
                    .setProduto(DBProduto.getProdutoPorCodigo(ressuprimento.getCOD_PROD()))
                    .show();
            return;
        }

        // Stage 4: when the configuration asks for it, the destination section must be scanned,
        // except for sections 99991 and 99992.
        if (validaBipSecao && !f.in(ressuprimento.getCOD_SEC(), "99991", "99992") && Global.getGlobal().getConfiguracao().getRESSUP_BIPA_SECAO_DESTINO().equals("s")) {
            f.exibeAlertaInput(this, "Bipe a seção " + ressuprimento.getNOME_SEC() + " para continuar", new SGIRunnable<String>() {
                @Override
                public void run(String param) {
                    // The read is converted by Secao.decodeEAN13 and left-padded with zeros to
                    // five characters before comparing, so 123 matches COD_SEC 00123; a mismatch
                    // shows the raw read and asks again.
                    if (!f.lPad(Secao.decodeEAN13(param), 5, "0").equals(ressuprimento.getCOD_SEC())) {
                        f.exibeAlertaObrigatorio(PaginaListaRessuprimento.this, "A Seção " + ressuprimento.getNOME_SEC() + " não foi bipada. [" + param + "]",
                                () -> descerProduto(ressuprimento, estoqueAereo, qtd, validaDataMenor, validaBipSecao)
                        );
                        return;
                    }
                    // A match re-enters with validaBipSecao false, which reaches the send stage.
                    descerProduto(ressuprimento, estoqueAereo, qtd, validaDataMenor, false);
                }
            }, null, "Confirmar", "Fechar");

            return;
        }

        // Stage 5: sends the move of qtd units out of the picked overhead stock.
        new DescerEstoqueAereo(this, estoqueAereo.getID_ESTOQUE_AEREO(), qtd, true, new DescerEstoqueAereo.OnResult() {
            @Override
            public void onSuccess() {
                // A new label is offered only when printing is enabled and stock is left overhead,
                // e.g. 10 in the stock and 4 moved; the list reloads after printing or after the
                // plain success alert.
                if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s") && (estoqueAereo.getQTD() > qtd)) {
                    f.exibeAlertaObrigatorio(PaginaListaRessuprimento.this, "Ressuprimento feito com sucesso! Deseja imprimir uma nova etiqueta?", () -> {
                        Impressora.imprimirEtiquetaEstoqueAereo(PaginaListaRessuprimento.this, estoqueAereo.getID_ESTOQUE_AEREO());
                        apresentar();
                    });
                } else {
                    f.exibeAlerta(PaginaListaRessuprimento.this, "Registro alterado com sucesso!");
                    apresentar();
                }
            }

            @Override
            public void onFail(String msg) {
                // Retry re-enters with the same arguments, so only the send is repeated.
                f.exibeAlertaConfirmacao(PaginaListaRessuprimento.this, "Falha ao cadastrar ressuprimento.", () -> {
                    descerProduto(ressuprimento, estoqueAereo, qtd, validaDataMenor, validaBipSecao);
                }, null, "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * The dialog is rebuilt for each tap: tapping a row closes the list dialog and this method
     * reopens it with that index, which the adapter receives as the current choice; -1 means
     * nothing chosen.
     */
    public void exibeAlertaSelecaoEstoqueAereo(Ressuprimento ressuprimento, EstoqueAereo estoqueAereo, Double qtd, ArrayList<EstoqueAereo> lista, int selected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione:");

        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
        builder.setPositiveButton("Selecionar", (dialog, which) -> {
            dialog.cancel();
            // Selecionar with nothing chosen warns and then reopens the dialog unchanged.
            if (selected == -1) {
                f.exibeAlertaObrigatorio(PaginaListaRessuprimento.this, "Selecione um item!", () -> {
                    exibeAlertaSelecaoEstoqueAereo(ressuprimento, estoqueAereo, qtd, lista, selected);
                });
                return;
            }
            // The flow resumes at stage 2 with both checks turned on for the picked stock.
            descerProduto(ressuprimento, lista.get(selected), qtd, true, true);
        });
        builder.setAdapter(new ItemListAdapterEstoqueAereroSimplificado(this, lista, selected), (dialog, which) -> {
            exibeAlertaSelecaoEstoqueAereo(ressuprimento, estoqueAereo, qtd, lista, which);
        });

        AlertDialog a = f.createDialog(builder);
        a.show();
    }

    /**
     * Shows the exact params the list request would send, with a button that copies them to the
     * clipboard as plain text.
     */
    public void identificarFiltrosClick() {
        TJSONObject params = carregarParams();

        f.exibeAlertaConfirmacao(PaginaListaRessuprimento.this, params.toString(), () -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", params.toString());
            clipboard.setPrimaryClip(clip);
        }, null, "Copiar", "Fechar");
    }

    /*
     * Carrega os params para a chamada do WebService
     * */
    private TJSONObject carregarParams() {
        // Built from Filtros on every call, so the request always matches the current filters.
        TJSONObject params = new TJSONObject();

        // A null or empty filter sends nothing, and any value containing TO, such as TODAS, counts
        // as no filter; section mode sends it as COD_SEC, street mode as RUA.
        if (Filtros.getInstance().getRua() != null && !Filtros.getInstance().getRua().isEmpty() && !Filtros.getInstance().getRua().contains("TO")) {
            if (pesquisaPorSecao()) {
                params.addPairs("COD_SEC", Filtros.getInstance().getRua());
            } else {
                params.addPairs("RUA", Filtros.getInstance().getRua());
            }
        }

        if (!getStringFornecedores().equals("TODOS")) {
            TJSONArray arrFornecedores = new TJSONArray();
            for (AutoCompleteItem item : Filtros.getInstance().getFornecedores()) {
                TJSONObject obj = new TJSONObject();
                obj.addPairs("COD_FORN", item.key);
                arrFornecedores.add(obj);
            }
            params.addPairs("FORNECEDORES", arrFornecedores);
        }

        // The search is trimmed and upper-cased for the server; getPesquisa never returns null.
        params.addPairs("PESQUISA", Filtros.getInstance().getPesquisa().trim().toUpperCase());
        // The list is always limited to the local estoque of the current session.
        params.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

        if (!f.isNullOrEmpty(ignoraProdutoLocalEstoque)) {
            params.addPairs("IGNORA_PRODUTO_LOCAL_ESTOQUE", ignoraProdutoLocalEstoque);
        }

        return params;
    }

    public void apresentar() {
        // The indicator stays on until one of the two callbacks turns it off.
        srlRes.setRefreshing(true);

        ressuprimentoSelecionado = null;
        TJSONObject params = carregarParams();

        new JsonListaRessuprimento(this, params, new JsonListaRessuprimento.OnResult() {
            @Override
            public void onResult(ArrayList<Ressuprimento> listaPorRessuprimento) {
                PaginaListaRessuprimento.this.listaPorRessuprimento = listaPorRessuprimento;
                // A new adapter replaces the previous one on each load.
                adapter = new ItemListAdapterRessuprimento(PaginaListaRessuprimento.this, PaginaListaRessuprimento.this.listaPorRessuprimento, new View.OnClickListener() {
                    // Ao selecionar um item, guarda o ressuprimento pelo índice exibido.
                    @Override
                    public void onClick(View v) {
                        // The index text shown in the row is its position in
                        // listaPorRessuprimento, which is how the tapped row is found.
                        TextView tv1 = (TextView) v.findViewById(R.id.tv_item_list_ressuprimento_indice);
                        int iid = Integer.parseInt(tv1.getText().toString());
                        ressuprimentoSelecionado = PaginaListaRessuprimento.this.listaPorRessuprimento.get(iid);
                    }
                });
                lvRes.setAdapter(adapter);

                Mascara.retiraLetras(Filtros.getInstance().getPesquisa()).length();

                // An empty result only warns; the filters and the search text stay as they were.
                if (PaginaListaRessuprimento.this.listaPorRessuprimento.size() == 0) {
                    f.exibeAlerta(PaginaListaRessuprimento.this, "Nenhum resultado encontrado.");
                } else {
                    // After a hit, the search is cleared when it was a barcode or the auto-clear
                    // setting is "s", so the next search starts from an empty field.
                    if (f.isCodigoBarra(Filtros.getInstance().getPesquisa()) || Global.getGlobal().getConfiguracao().getLIMPA_PESQUISA_AUTO().equals("s")) {
                        Filtros.getInstance().setPesquisa("");
                        pesquisaDigitadaFragment.clearText();
                    } else {
                        Global.getGlobal().getConfiguracao().getLIMPA_PESQUISA_AUTO().equals("s");
                    }
                }

                srlRes.setRefreshing(false);
            }

            @Override
            public void onFail(String error) {
                // INTERNET is the error code for no connection; any other code gets a generic
                // message.
                if (error.equals("INTERNET")) {
                    f.exibeAlerta(PaginaListaRessuprimento.this, "Verifique sua conexão com a internet!");
                } else {
                    f.exibeAlerta(PaginaListaRessuprimento.this, "Falha ao buscar!");
                }
                srlRes.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Every activity result is forwarded to the scanner singleton.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onRead(String read) {
        Global g = Global.getGlobal();
        // Reads are ignored while an alert is open.
        if (g.hasAlertaAtivo()) {
            return;
        }
    }

    /*
     * Inicializa um contador que mantém o foco no campo de pesquisa.
     * */
    private void startTimer() {
        // The old timer is stopped first so only one timer runs at a time.
        stopTimer();
        // Each tick puts focus back on the search field, unless an alert is open or canFocarEdit
        // is false.
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long timeLeft) {
                // Caso tenha um alerta, não fazer nada enquanto não fechá-lo.
                if (Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                if (canFocarEdit) {
                    pesquisaDigitadaFragment.getEdit().requestFocus();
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
        // Stopping the timer here ends the ticks that touch this activity's views.
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so a caller in selection mode gets RESULT_CANCELED with no
        // data.
        finish();
    }

    public void validaEstoqueAereoSelecionado(Runnable runnable) {
        if (ressuprimentoSelecionado == null) {
            f.exibeAlertaObrigatorio(this, "Por favor, selecione um item!");
            return;
        }
        runnable.run();
    }

    /**
     * Process-wide singleton holding the street/section, suppliers and search text; it outlives
     * the activity, so filters carry over between visits.
     */
    static public class Filtros {
        private static Filtros instancia;
        private String rua = "";
        private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
        private String pesquisa = "";

        public static Filtros getInstance() {
            // Created lazily on first use.
            if (instancia == null) {
                instancia = new Filtros();
            }
            return instancia;
        }

        public String getRua() {
            return rua;
        }

        public void setRua(String rua) {
            this.rua = rua;
        }

        public String getPesquisa() {
            if (pesquisa == null) pesquisa = "";
            return pesquisa;
        }

        public void setPesquisa(String pesquisa) {
            this.pesquisa = pesquisa;
        }

        public ArrayList<AutoCompleteItem> getFornecedores() {
            return fornecedores;
        }

        public void setFornecedores(ArrayList<AutoCompleteItem> fornecedores) {
            // Stores the given list itself, so the caller's list becomes the filter.
            this.fornecedores = fornecedores;
        }
    }

    public String getStringFornecedores() {
        String fornecedores = "";
        for (AutoCompleteItem item : Filtros.getInstance().getFornecedores()) {
            if (item.valor.equals("TODOS")) {
                fornecedores = "TODOS";
                break;
            }
            fornecedores += item.valor + ", ";
        }
        return fornecedores;
    }

    private void retornarRessuprimento(Ressuprimento ressuprimentoSelecionado) {
        Intent returnIntent = new Intent();
        // result packs product code and local estoque as "COD_PROD;ID_LOCAL_ESTOQUE"; the same
        // fields plus section and suggestion also go as separate string extras.
        returnIntent.putExtra("result", ressuprimentoSelecionado.getCOD_PROD() + ";" + ressuprimentoSelecionado.getID_LOCAL_ESTOQUE());
        returnIntent.putExtra("id_local_estoque", ressuprimentoSelecionado.getID_LOCAL_ESTOQUE() + "");
        returnIntent.putExtra("cod_prod", ressuprimentoSelecionado.getCOD_PROD());
        returnIntent.putExtra("cod_sec", ressuprimentoSelecionado.getCOD_SEC());
        returnIntent.putExtra("qtd_sugestao", ressuprimentoSelecionado.getSUGESTAO() + "");
        returnIntent.putExtra("codigo_enviado", !f.isNullOrEmpty(codigoEnviado) ? codigoEnviado : "");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Picks section mode over street mode for the filter spinner and the params, from the result
     * of Empresa.isMATHEUZAO().
     */
    private boolean pesquisaPorSecao() {
        return Empresa.isMATHEUZAO();
    }
}

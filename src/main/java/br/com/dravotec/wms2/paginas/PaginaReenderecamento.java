/*
 * Runs the product re-addressing screen: the operator sets a starting street, block, apartment and
 * stock location, then adds products one by one, and confirming sends the batch to the server. The
 * header lives in DBReenderecamentoCab and the items in DBReenderecamentoItn. apresentar reloads
 * both and rebuilds the form and list, so nearly every change writes to storage and then calls it.
 * Products arrive from the search fragment, the Bluetooth scanner via onRead, or the lookup
 * screen, and all go through adicionarProduto. adicionarProduto and carregarSecao wait on server
 * replies and dialogs, then call themselves again with one check flag switched off, so each check
 * runs once.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBReenderecamentoCab;
import br.com.dravotec.wms2.bd.DBReenderecamentoItn;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.ReenderecamentoCab;
import br.com.dravotec.wms2.beans.ReenderecamentoItn;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.JsonSecoesReenderecamento;
import br.com.dravotec.wms2.comunicacao.JsonVerificaProdutosSecao;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaReenderecamento;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterLocalEstoque;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterReenderecamentoItens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing IOnReadBarcode lets the shared BluetoothScanner hand scanned codes to onRead once
 * this instance is registered with it in onCreate and onResume.
 */
public class PaginaReenderecamento extends AppCompatActivity implements IOnReadBarcode {
    private TableLayout tlButtons;
    private TableRow rowLocalEstoque;
    public PesquisaFragment pesquisaProdutoFragment;
    private EditText etRua, etBloco, etApartIni;
    private Spinner spLocalEstoque;
    private ImageButton btnOpcoes;
    private Button btnConfirmar, btnBuscarProduto, btnLimpar;
    private RecyclerView lvItens;
    /**
     * Filled once in configuraEdits. apresentar finds the spinner position by matching the stored
     * ID_LOCAL_ESTOQUE against this same list, so configuraEdits must run before the first
     * apresentar.
     */
    private List<LocalEstoque> locais;


    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_CARGA_COD_BARRA = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 21;
    private final int REQUEST_CODE_PRODUTO_BUSCA_PRODUTO = 22;

    private ArrayList<AutoCompleteItem> produtos = new ArrayList<>();
    /**
     * Cleared while the options popup is open and set back by the popup's dismiss listener.
     */
    private boolean canFocarEdit = true;

    private String texto = "";
    private Integer posicaoTipo = -1;

    /**
     * Rebuilt on every onResume by startTimer and stopped in onDestroy.
     */
    private SGITimer countDownTimer;
    private boolean consideraValidade = false;
    private ArrayList<Secao> secoes = new ArrayList<>();

    // Completa com zero à esquerda valores de um dígito ao perder o foco
    private View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        // The cast assumes the listener is attached only to EditText views. Example: "7" becomes
        // "07" when focus leaves, while "" and "12" stay as they are.
        EditText edit = (EditText) view;
        if (!hasFocus && edit.getText().toString().length() == 1) {
            edit.setText("0" + edit.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        setContentView(R.layout.pagina_reenderecamento);
        new DefaultActivityExceptionHandler(this);
        // The view lookups must run first because every later step uses the fields they set.
        // configuraEdits must also come before apresentar, because it loads locais, which
        // apresentar reads.
        instanciarObjetos();
        eventoBotoes();
        configuraEdits();
        eventosFragments();

        // The scanner singleton is bound to this activity before inicializar, so reads are
        // delivered to onRead from the start.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
        apresentar();
    }

    @Override
    public void onResume(){
        super.onResume();
        Global.verificaLogin(this);
        // The shared scanner is rebound each time the activity returns to the foreground, and the
        // focus timer is restarted.
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
    }

    public void instanciarObjetos(){
        tlButtons = findViewById(R.id.tl_reenderecamento_buttons);
        rowLocalEstoque = findViewById(R.id.rw_reenderecamento_local_estoque);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_reenderecamento_pesquisa_produto2);
        etRua = findViewById(R.id.et_reenderecamento_rua);
        etBloco = findViewById(R.id.et_reenderecamento_bloco);
        etApartIni = findViewById(R.id.et_reenderecamento_apartamento);
        spLocalEstoque = findViewById(R.id.sp_reenderecamento_local_estoque);
        btnOpcoes = findViewById(R.id.btn_reenderecamento_opcoes);
        btnConfirmar = findViewById(R.id.btn_reenderecamento_confirmar);
        btnBuscarProduto = findViewById(R.id.btn_reenderecamento_buscar_produto);
        btnLimpar = findViewById(R.id.btn_reenderecamento_limpar);
        lvItens = findViewById(R.id.lv_reenderecamentos);
        // Decorations are added only here. apresentar replaces only the adapter, so adding them
        // there would stack a new spacing and divider on every refresh.
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // Both visibility choices come from global settings and are read once, at creation.
        if(Global.getGlobal().esconderBotoesAcao()) {
            tlButtons.setVisibility(View.GONE);
        } else {
            tlButtons.setVisibility(View.VISIBLE);
        }

        if(Global.getGlobal().getEmpresa().exibeLocais()){
            rowLocalEstoque.setVisibility(View.VISIBLE);
        } else {
            rowLocalEstoque.setVisibility(View.GONE);
        }
    }

    public void eventoBotoes(){
        // The popup is inflated on the first click and kept in the listener's own fields, so later
        // clicks reuse the same window and view.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            View popupView;
            private PopupWindow popupWindow;
            @Override
            public void onClick(View view) {
                canFocarEdit = false;
                if(popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_reenderecamento_opcoes, null);
                    popupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    popupWindow.setOutsideTouchable(true);
                }

                // The popup can be closed by touching outside it, so the focus flag is restored in
                // the dismiss listener and not only in the option handlers.
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                // The same button toggles the popup: a second click closes it.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The option handlers are set again on every click. Each set call replaces the
                // previous listener on the same view, so handlers do not pile up.
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_reenderecamento_confirmar);
                TextView tvLimpar = popupView.findViewById(R.id.tv_popup_reenderecamento_limpar);
                TextView tvReconectar = popupView.findViewById(R.id.tv_popup_reenderecamento_reconectar_leitor);

                tvConfirmar.setOnClickListener((view2) -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvLimpar.setOnClickListener((view2) -> {
                    limparClick();
                    popupWindow.dismiss();
                });

                tvReconectar.setOnClickListener((view2) -> {
                    // Reconnecting clears the stored scanner setting and saves the configuration,
                    // then disconnects and resets iniciouConnectActivity before conectarLeitor
                    // runs.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();

                    popupWindow.dismiss();
                });
            }
        });

        // Opens product lookup with "selecao" = "s" and "tipoSecao" = "P". The chosen code comes
        // back as the "cod_prod" extra under REQUEST_CODE_PRODUTO_BUSCA_PRODUTO.
        btnBuscarProduto.setOnClickListener((view) -> {
            Bundle params = new Bundle();
            params.putString("selecao", "s");
            params.putString("tipoSecao", "P");

            Intent i = new Intent(this, PaginaConsultaProduto.class);
            i.putExtras(params);
            startActivityForResult(i, REQUEST_CODE_PRODUTO_BUSCA_PRODUTO);
        });

        btnConfirmar.setOnClickListener((view) -> confirmarClick());
        btnLimpar.setOnClickListener((view) -> limparClick());
    }

    public void configuraEdits(){
        // The address fields are not focusable. Tapping one opens an input dialog, the value is
        // saved into the stored header, and the field text is then rewritten from the header by
        // apresentar.
        etRua.setFocusable(false);
        etRua.setClickable(true);
        // The street is saved uppercased and trimmed. If the block is still empty, its prompt
        // opens next, and the block prompt chains to the apartment prompt the same way, so a first
        // entry walks through all three. Cancel only redisplays.
        etRua.setOnClickListener((view) -> f.exibeAlertaInput(this, "Digite a rua:", new SGIRunnable<String>() {
            @Override
            public void run(String value) {
                // Relies on apresentar having created the header when none existed, since get() is
                // used here without a null check.
                ReenderecamentoCab cab = DBReenderecamentoCab.get();
                cab.setRUA(value.toUpperCase().trim());
                DBReenderecamentoCab.gravar(cab);

                if(etBloco.getText().toString().trim().isEmpty()){
                    etBloco.callOnClick();
                } else {
                    apresentar();
                }
            }
        }, new SGIRunnable<String>() {
            @Override
            public void run(String value) {
                apresentar();
            }
        }, "Confirmar", "Cancelar", f.INPUT_TEXTO, ""));

        etBloco.setFocusable(false);
        etBloco.setClickable(true);
        etBloco.setOnClickListener((view) -> f.exibeAlertaInputNumero(this, "Digite o bloco:", new SGIRunnable<String>() {
            @Override
            public void run(String value) {
                // A null value or a number above 999 is rejected. The callback passed reopens this
                // same prompt, so the operator stays here until a valid value is entered or the
                // prompt is cancelled.
                if(value == null || f.parseIntDef(value, 0) > 999){
                    f.exibeAlertaObrigatorio(PaginaReenderecamento.this, "Bloco inválido!", () -> etBloco.callOnClick());
                    return;
                }

                ReenderecamentoCab cab = DBReenderecamentoCab.get();
                cab.setBLOCO(value.toUpperCase().trim());
                DBReenderecamentoCab.gravar(cab);

                if(etApartIni.getText().toString().trim().isEmpty()){
                    etApartIni.callOnClick();
                } else {
                    apresentar();
                }
            }
        }, new SGIRunnable<String>() {
            @Override
            public void run(String value) {
                apresentar();
            }
        }, "Confirmar", "Cancelar"));

        etApartIni.setFocusable(false);
        etApartIni.setClickable(true);
        etApartIni.setOnClickListener((view) -> f.exibeAlertaInputNumero(this, "Digite o apartamento inicial:", new SGIRunnable<String>() {
            @Override
            public void run(String value) {
                // Same rule as the block: null or above 999 reopens the apartment prompt. A valid
                // value ends the chain with apresentar.
                if(value == null || f.parseIntDef(value, 0) > 999){
                    f.exibeAlertaObrigatorio(PaginaReenderecamento.this, "Apartamento inválido!", () -> etApartIni.callOnClick());
                    return;
                }

                ReenderecamentoCab cab = DBReenderecamentoCab.get();
                cab.setAPART_INI(value.toUpperCase().trim());
                DBReenderecamentoCab.gravar(cab);

                apresentar();
            }
        }, new SGIRunnable<String>() {
            @Override
            public void run(String value) {
                apresentar();
            }
        }, "Confirmar", "Cancelar"));

        // The arguments 0 and true are passed through to DBLocalEstoque.list as they stand.
        locais = DBLocalEstoque.list(0, true);
        spLocalEstoque.setAdapter(new ItemListAdapterLocalEstoque(getApplicationContext(), locais));
        spLocalEstoque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stock location ID is read from the text of the selected row's view. Rows
                // without that view return early and change nothing.
                TextView tvCodigo = view.findViewById(R.id.tv_grupo_clientes_codigo);
                if (tvCodigo == null) {
                    return;
                }

                int perfil = f.parseIntDef(tvCodigo.getText().toString(), 0);
                // The selected ID is stored in the header at once, so validaFormulario and
                // carregarSecao see the spinner choice through storage and not through the widget.
                ReenderecamentoCab cab = DBReenderecamentoCab.get();
                cab.setID_LOCAL_ESTOQUE(perfil);
                DBReenderecamentoCab.gravar(cab);
                apresentar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    public void eventosFragments(){
        pesquisaProdutoFragment.setOnSearchCodeListener((tipo, codigo) -> {
            // A typed code runs the full add path: fetch the product, check whether it already has
            // an address, and check whether the section is occupied.
            adicionarProduto(codigo, null, true, true, true);
        });

        // carregarSecao is called with confirmar1 false, so the operator is first asked whether
        // the scanned section should become the starting point.
        pesquisaProdutoFragment.setOnSearchSecaoListener((codigo) -> carregarSecao(codigo, false, false));

        // The keypad result returns under REQUEST_CODE_PRODUTO_QTD and becomes a "qty*" prefix in
        // the search text.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle params = new Bundle();
            params.putString("LABEL", "Quantidade");
            Intent i = new Intent(this, PaginaTecladoNumerico.class);
            i.putExtras(params);
            startActivityForResult(i, REQUEST_CODE_PRODUTO_QTD);
        });

        // Keypad and camera barcode entry both end in onActivityResult, which puts the code after
        // any "qty*" prefix and then runs the search.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Cód. Barras Produto");
                Intent i = new Intent(PaginaReenderecamento.this, PaginaTecladoNumerico.class);
                i.putExtras(params);
                startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent i = new Intent(PaginaReenderecamento.this, SimpleScannerActivity.class);
                startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });
    }

    public void apresentar(){
        ReenderecamentoCab cab = DBReenderecamentoCab.get();
        // The first display creates a header with an empty address and the logged-in stock
        // location. Later code (adicionarProduto, carregarSecao, validaFormulario, the edit
        // prompts) calls get() without a null check and relies on this.
        if(cab == null){
            cab = new ReenderecamentoCab();
            cab.setRUA("");
            cab.setBLOCO("");
            cab.setAPART_INI("");
            cab.setID_LOCAL_ESTOQUE(Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            DBReenderecamentoCab.gravar(cab);
        }

        ArrayList<ReenderecamentoItn> itens = DBReenderecamentoItn.list();

        etRua.setText(cab.getRUA());
        etBloco.setText(cab.getBLOCO().isEmpty() ? "" : f.parseIntDef(cab.getBLOCO(), 0) + "");
        etApartIni.setText(cab.getAPART_INI().isEmpty() ? "" : f.parseIntDef(cab.getAPART_INI(), 0) + "");
        // If no entry in locais has the stored ID, the spinner keeps its current selection.
        for(int i = 0; i < locais.size(); i++){
            if(locais.get(i).getID_LOCAL_ESTOQUE() == cab.getID_LOCAL_ESTOQUE()){
                spLocalEstoque.setSelection(i);
                break;
            }
        }

        // A new adapter is built on every call from the freshly loaded header and items.
        ItemListAdapterReenderecamentoItens adapter = new ItemListAdapterReenderecamentoItens(this, cab, itens);
        // Delete asks for confirmation, removes the item by id and redisplays. Nothing happens on
        // cancel.
        adapter.setOnExcluirClick((int id_item) -> {
            f.exibeAlertaConfirmacao(this, "Deseja excluir o item?", () -> {
                DBReenderecamentoItn.apagar(id_item);
                apresentar();
            }, null);
        });

        lvItens.setAdapter(adapter);
    }

    public void confirmarClick(){
        // The server call starts only when validaFormulario reaches its callback. Any failed check
        // shows its alert and stops here.
        validaFormulario(() -> {
            new ConfirmaReenderecamento(this, new ConfirmaReenderecamento.OnResult() {
                @Override
                public void onSuccess() {
                    // On success each item's product is fetched again through atualizarProdutos
                    // before the header is deleted. When IMPRESSAO is "s" the operator chooses
                    // whether to print. Yes prints one label per stored item after the refresh,
                    // with the size picked by a company flag. No takes the same path as
                    // non-printing setups.
                    f.exibeAlerta(PaginaReenderecamento.this, "Atualizando produtos...");
                    Runnable callback = () -> {
                        DBReenderecamentoCab.apagar();
                        apresentar();
                        f.exibeAlerta(PaginaReenderecamento.this, "Produtos reendereçados com sucesso!");
                        App.beepSucesso1();
                    };

                    if(Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {
                        f.exibeAlertaConfirmacao(PaginaReenderecamento.this, "Reendereçamento confirmado com sucesso! Deseja imprimir etiquetas?", () -> {
                            atualizarProdutos(0, DBReenderecamentoItn.list(), () -> {
                                // Items are read again here, inside the final callback, so
                                // printing uses the list still in storage before
                                // DBReenderecamentoCab.apagar runs.
                                ReenderecamentoCab cab = DBReenderecamentoCab.get();
                                ArrayList<ReenderecamentoItn> itens = DBReenderecamentoItn.list();
                                for(ReenderecamentoItn item : itens){
                                    Impressora.imprimirEtiquetaProdutoSecao(PaginaReenderecamento.this, item.getCOD_PROD(), cab.getID_LOCAL_ESTOQUE(), Empresa.isMONGOIOS() ? "GRANDE" : "PEQUENA");
                                }

                                DBReenderecamentoCab.apagar();
                                apresentar();
                                f.exibeAlerta(PaginaReenderecamento.this, "Produtos reendereçados com sucesso!");
                                App.beepSucesso1();
                            });
                        }, () -> {
                            atualizarProdutos(0, DBReenderecamentoItn.list(), callback);
                        });
                    } else {
                        atualizarProdutos(0, DBReenderecamentoItn.list(), callback);
                    }
                }

                @Override
                public void onFail(String msg, ArrayList<ErroValidacao> erros) {
                    // The failure dialog lists the returned validation errors. "Repetir" reruns
                    // confirmarClick from the start, validation included, and "Fechar" only
                    // redisplays.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaReenderecamento.this);
                    builder.setTitle("Falha:");

                    builder.setNegativeButton("Fechar", (dialog, which) -> {
                        dialog.cancel();
                        apresentar();
                    });

                    builder.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();
                        confirmarClick();
                    });

                    builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaReenderecamento.this, erros), (dialog, which) -> {});

                    f.createDialog(builder).show();
                }
            });
        });
    }

    /**
     * Fetches each item's product one at a time: the reply for index i starts the request for i +
     * 1. Example: three items fetch indexes 0, 1, 2, and the call with i = 3 finishes. An empty
     * list finishes at once. When the f.in check on two company flags passes, the section list is
     * fetched with JsonSecoesReenderecamento before acao runs.
     */
    public void atualizarProdutos(int i, ArrayList<ReenderecamentoItn> itens, Runnable acao){
        if(i >= itens.size()){
            if(f.in(Empresa.isARMAZEMDOSCOSMETICOS(), Empresa.isLAMAR())){
                new JsonSecoesReenderecamento(this, new SGIRunnable<String>() {
                    @Override
                    public void run(String value) {
                        acao.run();
                    }
                }, false, false);
            } else {
                acao.run();
            }
            return;
        }

        ReenderecamentoItn item = itens.get(i);
        // The next step lives in the anonymous subclass's onPostExecute, so order follows the
        // replies and not a loop.
        new JsonProduto(this, item.getCOD_PROD(), "", false, true, false){
            @Override
            protected void onPostExecute(Produto produto) {
                super.onPostExecute(produto);
                // A missing product stops the chain: later items are not fetched, and acao is
                // handed to the alert call instead of being run here.
                if(produto == null){
                    f.exibeAlertaObrigatorio(PaginaReenderecamento.this, "Favor sincronizar produtos", acao);
                    return;
                }

                atualizarProdutos(i + 1, itens, acao);
            }
        };
    }

    public void limparClick(){
        // On "Sim" the stored header is deleted. apresentar then creates a fresh empty one using
        // the logged-in stock location.
        f.exibeAlertaConfirmacao(PaginaReenderecamento.this, "Tem certeza que deseja limpar?", () -> {
            DBReenderecamentoCab.apagar();
            apresentar();
        }, null, "Sim", "Não");
    }

    /**
     * Block and apartment are read from the displayed fields, while the stock location comes from
     * the stored header. Checks run in order: block, apartment, location exists, current user's
     * permission on it, at least one item, no repeated product. The first failure alerts and
     * returns, and acao runs only when all pass.
     */
    public void validaFormulario(Runnable acao){
        String rua = etRua.getText().toString().trim().toUpperCase();
        String bloco = etBloco.getText().toString().trim();
        String apartIni = etApartIni.getText().toString().trim();

        ReenderecamentoCab cab = DBReenderecamentoCab.get();
        ArrayList<ReenderecamentoItn> itens = DBReenderecamentoItn.list();
        LocalEstoque le = DBLocalEstoque.get(cab.getID_LOCAL_ESTOQUE());

        if(bloco.isEmpty() || f.parseIntDef(bloco, 0) > 999){
            f.exibeAlerta(this, "Bloco inválido!");
            return;
        }

        if(apartIni.isEmpty() || f.parseIntDef(apartIni, 0) > 999){
            f.exibeAlerta(this, "Apartamento inválido!");
            return;
        }

        if(le == null){
            f.exibeAlerta(this, "Local de estoque inválido!");
            return;
        }

        if(!le.temPermissao(Global.getGlobal().getUsuario().getCOD_FUNC())){
            f.exibeAlerta(this, "Você não tem permissão para fazer alterações no Local de Estoque selecionado!");
            return;
        }

        if(itens.size() == 0){
            f.exibeAlerta(this, "Nenhum produto informado!");
            return;
        }

        // Each item is counted against the whole list, itself included, so a count of 1 is normal.
        // Example: codes A, B, A give A a count of 2, and the alert names A.
        for(ReenderecamentoItn item : itens){
            int contador = 0;
            for (ReenderecamentoItn outro : itens) {
                if (item.getCOD_PROD().equals(outro.getCOD_PROD())) {
                    contador++;
                }
            }

            if(contador > 1){
                f.exibeAlertaObrigatorio(this, "Cada produto só pode ser adicionado 1 vez. Favor verificar o produto '" + item.getCOD_PROD() + "'.");
                return;
            }
        }

        acao.run();
    }

    @Override protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled here. The scanner still receives every result,
        // whatever its code, at the end.
        if(resultCode == Activity.RESULT_OK) {
            // The quantity replaces whatever sits before the first '*'. Example: "12345" with
            // quantity 3 becomes "3*12345", and "2*12345" also becomes "3*12345" because split
            // with limit 2 keeps the rest whole. No search runs here.
            if(requestCode == REQUEST_CODE_PRODUTO_QTD ) {
                String res = data.getExtras().getString("resultado");
                if( res != null && res.length() > 0 ) {
                    String qtd = res;
                    String pesquisa = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if( pesquisa.contains("*") ) {
                        String[] partes = pesquisa.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + partes[1]);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + pesquisa);
                    }
                }
            }

            // The barcode replaces what follows the first '*', keeping the quantity. Example:
            // "3*old" with code 789 becomes "3*789"; text without '*' is replaced entirely. The
            // search then runs.
            if(requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String res = data.getExtras().getString("resultado");
                if( res != null && res.length() > 0 ) {
                    String codBarras = res;
                    String pesquisa = pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    if( pesquisa.contains("*") ) {
                        String[] partes = pesquisa.split("\\*", 2);
                        pesquisaProdutoFragment.getEdit().setText(partes[0] + "*" + codBarras);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(codBarras + "");
                    }
                    pesquisaProdutoFragment.pesquisar();
                }
            }

            if(requestCode == REQUEST_CODE_PRODUTO_BUSCA_PRODUTO) {
                String res = data.getStringExtra("cod_prod");
                if(!f.isNullOrEmpty(res)) {
                    adicionarProduto(res, null, true, true, true);
                }
            }
        }

        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String codigo) {
        // Reads are ignored while an alert is showing, and so are empty codes.
        if(Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if(codigo == null || codigo.length() == 0){
            return;
        }

        // Codes that pass f.isCodigoBarra and start with "11111" are dropped without a search.
        if(f.isCodigoBarra(codigo) && codigo.startsWith("11111")) {
            return;
        }

        // The code is appended, not set, so a quantity prefix already typed, such as "3*",
        // combines with the scanned code.
        pesquisaProdutoFragment.getEdit().append(codigo);
        pesquisaProdutoFragment.pesquisar();
    }

    public void adicionarProduto(String codigo, Produto prod, boolean buscarProduto, boolean verificaProdutoEnderecado, boolean verificaOcupacaoSecao){
        // Codes of at most five characters are sent as the product code through f.lPad with width
        // 5 and "0". Longer ones are sent as a barcode. Example: "123" takes the product-code path
        // and "7891234567890" the barcode path. The reply re-enters with buscarProduto false.
        if(buscarProduto && prod == null) {
            String cod_prod = codigo.length() > 5 ? "" : f.lPad(codigo, 5, "0");
            String cod_barras = codigo.length() > 5 ? codigo : "";
            new JsonProduto(this, cod_prod, cod_barras, false, true, false) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    adicionarProduto(codigo, produto, false, verificaProdutoEnderecado, verificaOcupacaoSecao);
                }
            };
            return;
        }

        // Reached when the fetch gave nothing or a product without a code.
        if(prod == null || prod.getCOD() == null) {
            f.exibeAlerta(this, "Produto não encontrado!");
            App.beepErro();
            return;
        }

        ReenderecamentoCab cab = DBReenderecamentoCab.get();
        ArrayList<ReenderecamentoItn> itens = DBReenderecamentoItn.list();

        ReenderecamentoItn itemReend = new ReenderecamentoItn();
        itemReend.setID_CAB(cab.getID_CAB());
        itemReend.setCOD_PROD(prod.getCOD());
        // The section is derived from the stored address and the current item count. The result is
        // used by the address and occupancy checks below and is also what the section check sends
        // to the server.
        String secao = itemReend.getSecao(cab.getRUA(), cab.getBLOCO(), cab.getAPART_INI(), itens.size());
        Secao secaoResumed = DBSecao.getSecaoDescricao(secao);

        // Applies only to the first item, when the street field is not one of the listed values
        // (for example, still empty). The product's own section then becomes the starting point
        // through carregarSecao, and the product is not added on this pass. Logged-in location ID
        // 2 uses COD_SEC2 unless it equals "99992"; other locations use COD_SEC unless it equals
        // "99991". Example: an empty street with COD_SEC "01234" loads section 01234 and returns.
        if(itens.size() == 0 && !f.in((etRua.getText().toString().trim().toUpperCase()), "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "X", "W", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15")){
            if(Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() == 2 && prod.getCOD_SEC2() != null && !prod.getCOD_SEC2().equals("99992")){
                carregarSecao(prod.getCOD_SEC2(), true, false);
                return;
            } else {
                if(prod.getCOD_SEC() != null && !prod.getCOD_SEC().equals("99991")){
                    carregarSecao(prod.getCOD_SEC(), true, false);
                    return;
                }
            }
        }

        // Under one company flag, a product whose CONTROLA_ESTOQUE is "N" is refused.
        if(Empresa.isMATHEUZAO() && prod.getCONTROLA_ESTOQUE().equals("N")) {
            f.exibeAlerta(this, "O produto selecionado não controla estoque!");
            App.beepErro();
            return;
        }

        // A product already in the list is refused here, before any further server call.
        for (ReenderecamentoItn item : itens) {
            if(item.getCOD_PROD().equals(prod.getCOD())){
                f.exibeAlerta(this, "O produto já adicionado!");
                App.beepErro();
                return;
            }
        }

        // Under one company flag, a product that already has a COD_SEC other than the listed codes
        // is checked. If the computed section matches its COD_SEC or COD_SEC2, the call re-enters
        // silently with this check off. Otherwise the operator must confirm, with a specific
        // message when the section is known locally. Cancelling drops the product.
        if(verificaProdutoEnderecado && Empresa.isARMAZEMDOSCOSMETICOS() && prod.getCOD_SEC() != null && !f.isNullOrEmpty(prod.getCOD_SEC()) && !prod.getCOD_SEC().equals("99991") && !prod.getCOD_SEC().equals("99992") && !prod.getCOD_SEC().equals("00000")) {
            String msg;
            if(secaoResumed != null) {
                if (prod.getCOD_SEC() != null && secaoResumed.getCOD_SEC().equals(prod.getCOD_SEC())) {
                    adicionarProduto(codigo, prod, buscarProduto, false, verificaOcupacaoSecao);
                    return;
                } else if (prod.getCOD_SEC2() != null && secaoResumed.getCOD_SEC().equals(prod.getCOD_SEC2())) {
                    adicionarProduto(codigo, prod, buscarProduto, false, verificaOcupacaoSecao);
                    return;
                }

                msg = "O produto bipado já está endereçado na seção '" + prod.getSecao().getDESCRICAO() + "'. Deseja confirmar assim mesmo?";
            } else {
                msg = "O produto bipado já está endereçado em outra seção. Deseja confirmar assim mesmo?";
            }

            App.beepErro();
            f.exibeAlertaConfirmacao(this, msg, () -> adicionarProduto(codigo, prod, buscarProduto, false, verificaOcupacaoSecao), null, "Confirmar", "Cancelar");
            return;
        }

        // The server checks whether the target section is occupied. Success, or a confirmed
        // failure, re-enters with verificaOcupacaoSecao false, which leads to the save. Cancelling
        // a failure drops the product.
        if(verificaOcupacaoSecao && Empresa.isARMAZEMDOSCOSMETICOS()) {
            new JsonVerificaProdutosSecao(PaginaReenderecamento.this, secao, prod.getCOD(), new JsonVerificaProdutosSecao.OnResult() {
                @Override
                public void onSuccess(Boolean result) {
                    adicionarProduto(codigo, prod, buscarProduto, verificaProdutoEnderecado, false);
                }

                @Override
                public void onFail(String mensagem, Boolean produtoExiste) {
                    f.exibeAlertaConfirmacao(PaginaReenderecamento.this, mensagem, () -> {
                        adicionarProduto(codigo, prod, buscarProduto, verificaProdutoEnderecado, false);
                    }, null, "Confirmar", "Cancelar");
                    App.beepErro();
                }
            });
            return;
        }

        // Reached only after every enabled check has passed or been confirmed.
        DBReenderecamentoItn.gravar(itemReend);
        apresentar();
        App.beepSucesso1();
    }

    /**
     * confirmar1 records that the operator agreed to use the section as the starting point.
     * confirmar2 records acceptance of a location different from the login one. Each confirmation
     * re-calls with its flag set, so the section and header are read again on every pass.
     * adicionarProduto calls this with confirmar1 true, which skips the first question.
     */
    public void carregarSecao(String codigo, boolean confirmar1, boolean confirmar2){
        Secao secao = DBSecao.getSecao(codigo);
        ReenderecamentoCab cab = DBReenderecamentoCab.get();

        if(!confirmar1) {
            f.exibeAlertaConfirmacao(this, "Uma seção foi bipada. Deseja informar a mesma como ponto inicial?", () -> carregarSecao(codigo, true, confirmar2), null, "Sim", "Não");
            return;
        }

        // The lookup runs before the first question, but "not found" is only reported after that
        // question is confirmed.
        if(secao == null) {
            f.exibeAlertaObrigatorio(this, "Seção não encontrada");
            return;
        }

        if(secao.getID_LOCAL_ESTOQUE() != Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() && !confirmar2){
            f.exibeAlertaConfirmacao(this, "O Local da seção bipada é diferente do que você fez login. Deseja confirmar assim mesmo?", () -> carregarSecao(codigo, confirmar1, true), null, "Sim", "Não");
            return;
        }

        // Only sections whose TIPO is "P" can be a starting point.
        if(!secao.getTIPO().equals("P")){
            f.exibeAlertaObrigatorio(this, "A seção bipada nao é do tipo PICKING. Favor verificar!");
            return;
        }

        // Street, block, apartment and stock location are all copied from the section, so the
        // spinner follows the section's location on the next apresentar.
        cab.setRUA(secao.getRUA());
        cab.setBLOCO(secao.getBloco());
        cab.setAPART_INI(secao.getApartamento());
        cab.setID_LOCAL_ESTOQUE(secao.getID_LOCAL_ESTOQUE());
        DBReenderecamentoCab.gravar(cab);
        apresentar();
        App.beepSucesso1();
    }

    private void startTimer() {
        // Any running timer is stopped first, so repeated onResume calls keep only one active.
        stopTimer();
        countDownTimer = new SGITimer(5 * 60){
            @Override
            public void onTick(long secondsElapsed) {
                // Ticks do nothing while an alert is showing. Otherwise focus goes back to the
                // search field whenever it reports that it can search.
                if(Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                if (pesquisaProdutoFragment.canSearch()) {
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
}

/*
 * Runs the screen that records one counted item for the active stock count and sends it to the
 * server. The user picks a product by autocomplete, by Enter on a typed code, by a scanner read or
 * through the COD_PROD extra, and ProdutoFragment loads it. A chain of steps then opens the expiry
 * date dialog, or goes straight to the section picker, and then the quantity dialog if no quantity
 * has been entered yet. Confirming refreshes the product remotely and checks the form in order
 * before building a BalancoItemSecaoVencimento and sending it. consideraValidade, set while the
 * views are bound, decides which of these steps are offered.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBBalanco2;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoItemBalanco;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterSecoesCadastroEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so that BluetoothScanner, once this activity is registered with
 * setActivity, delivers its reads to onRead.
 */
public class PaginaCadastroItemBalanco extends AppCompatActivity implements IOnReadBarcode {

    private TableLayout tlButtons;

    private Button btnConfirmar;
    private Button btnCancelar;
    private ImageButton btnOpcoes;

    private AutoCompleteTextView actProduto;
    private TextView tvDataVencimento;
    private CheckBox ckDataVencimento;
    private EditText etQuantidade, etQuantidadeReal, etLote;
    private EditText etSecao;
    private EditText etSecaoCod;
    private EditText etSecaoLocalEstoque;

    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;

    private final int REQUEST_CODE_CARGA_COD_BARRA = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA = 21;

    /**
     * Matched in onActivityResult to read the chosen section; every result, this one included, is
     * then also passed on to the Bluetooth scanner.
     */
    private final int REQUEST_CODE_SECAO_SELECAO = 30;

    private RecyclerView lvSecoes;
    private ItemListAdapterSecoesCadastroEstoqueAereoSecoes adapter;

    private ProdutoFragment produtoFragment;

    /**
     * Autocomplete entries built once in configuraEdits and shared by the adapter, the item click
     * handler and the Enter-key lookup; each key is a product code, with EAN, DUN14 and supplier
     * code attached as additional keys.
     */
    private ArrayList<AutoCompleteItem> produtos;

    private String TAG = "PAGINA_LISTA_ESTOQUE_AEREO";
    private SGITimer countDownTimer;

    /**
     * Cleared while the options popup is open and set again whenever it is dismissed.
     */
    private boolean canFocarEdit = true;
    private String textoVazio = "";

    private Integer posicaoTipo = -1;
    /**
     * True only when an active count exists and its CONSIDERA_VALIDADE is "S"; it decides whether
     * a loaded product leads to the date step or straight to the section step, and whether a click
     * on the date opens anything.
     */
    private boolean consideraValidade = false;

    private ArrayList<Secao> secoes = new ArrayList<>();

    /**
     * The list is created here so it exists before configuraEdits clears and fills it.
     */
    public PaginaCadastroItemBalanco(){
        produtos = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; the support action bar is
        // hidden as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_cadastro_item_balanco);

        DefaultActivityExceptionHandler exceptionHandler = new DefaultActivityExceptionHandler(this);

        // Order matters: instanciarObjetos binds the views and the fragment and sets
        // consideraValidade, and both later methods read those.
        instanciarObjetos();
        eventoBotoes();
        configuraEdits();

        {
            // Makes this activity the scanner's read target and starts it; onResume registers it
            // again after another screen has taken over.
            BluetoothScanner.getInstance().setActivity(this);
            BluetoothScanner.getInstance().inicializar();
        }

        {
            actProduto.requestFocus();

            // Runs after one second. With COD_PROD that product is loaded, and 500 ms later the
            // date or section step is forced open; without it the keyboard is shown only when
            // EXIBIR_TECLADO is "S".
            new Handler().postDelayed(() -> {
                String codigo = getIntent().getStringExtra("COD_PROD");

                if(codigo == null || codigo.isEmpty()) {
                    if (Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("S")) {
                        App.mostrarTeclado(this, actProduto);
                    }
                }else{
                    produtoFragment.carregarProdutoConsulta(codigo,false);

                    // Passing false opens the step even if the date or section already has text,
                    // unlike the product-load callback, which passes true.
                    tvDataVencimento.postDelayed(() -> callOnClickDataVencimentoOrSecoes(false), 500);
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is checked on every return to the screen.
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
    }

    public void instanciarObjetos() {
        tlButtons = findViewById(R.id.tl_cadastro_item_balanco_buttons);

        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_cadastro_item_balanco_produto);
        // The fragment's own section display is hidden; this screen picks the section through
        // etSecao.
        produtoFragment.setHideSecao(true);

        actProduto = (AutoCompleteTextView) findViewById(R.id.act_cadastro_item_balanco_produto);
        ckDataVencimento = (CheckBox) findViewById(R.id.ck_cadastro_item_balanco_data_vencimento_label);
        ckDataVencimento.setChecked(true);
        tvDataVencimento = (TextView) findViewById(R.id.tv_cadastro_item_balanco_data_vencimento);
        etQuantidade = (EditText) findViewById(R.id.et_cadastro_item_balanco_quantidade);
        etQuantidadeReal = (EditText) findViewById(R.id.et_cadastro_item_balanco_quantidade_real);
        etSecao = (EditText) findViewById(R.id.et_cadastro_item_balanco_secao);
        etSecaoCod = (EditText) findViewById(R.id.et_cadastro_item_balanco_secao_cod);
        etSecaoLocalEstoque = (EditText) findViewById(R.id.et_cadastro_item_balanco_secao_local_estoque);

        etLote = (EditText) findViewById(R.id.et_cadastro_item_balanco_nr_lote);

        btnOpcoes = (ImageButton) findViewById(R.id.btn_cadastro_item_balanco_opcoes);
        btnConfirmar = (Button) findViewById(R.id.btn_cadastro_item_balanco_confirmar);
        btnCancelar = (Button) findViewById(R.id.btn_cadastro_item_balanco_cancelar);

        // A global setting can hide the action button row; confirm and cancel stay reachable
        // through the options popup.
        if(Global.getGlobal().esconderBotoesAcao()){
            tlButtons.setVisibility(View.GONE);
        }else{
            tlButtons.setVisibility(View.VISIBLE);
        }

        // BALANCO_ATIVO falls back to 0 when it cannot be parsed; if no count is found,
        // consideraValidade stays false.
        Balanco2 balanco2 = DBBalanco2.getBalanco2(f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0));
        this.consideraValidade = balanco2 != null && balanco2.getCONSIDERA_VALIDADE().equals("S");

        // Without expiry control the checkbox is forced off and locked, the date reads
        // "Indeterminado" and the lot is locked, so confirming stores VENC_INDETERMINADO "S".
        if(!this.consideraValidade){
            ckDataVencimento.setChecked(false);
            ckDataVencimento.setEnabled(false);

            tvDataVencimento.setText("Indeterminado");
            tvDataVencimento.setEnabled(false);

            etLote.setEnabled(false);
        }

    }

    public void eventoBotoes() {
        // The popup is inflated once for this listener and then reused; each click toggles it and
        // sets the three item listeners again, replacing the earlier ones.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                canFocarEdit = false;

                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_cadastro_item_balanco_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                // Also fires on dismissals from an outside touch, which setOutsideTouchable
                // allows.
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                TextView tvConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_cadastro_item_balanco_confirmar);
                TextView tvCancelar = (TextView) popupView.findViewById(R.id.tv_popup_cadastro_item_balanco_cancelar);
                TextView tvReconectar = (TextView) popupView.findViewById(R.id.tv_popup_cadastro_item_balanco_reconectar_leitor);

                tvConfirmar.setOnClickListener(v1 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(v1 -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                // Clears the stored scanner and saves the configuration before disconnecting, then
                // resets iniciouConnectActivity before conectarLeitor runs.
                tvReconectar.setOnClickListener(v1 -> {
                    {
                        Global.getGlobal().getConfiguracao().setSCANNER(null);
                        Global.getGlobal().getConfiguracao().salvar();
                    }

                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });


            }
        });

        btnConfirmar.setOnClickListener(v -> confirmarClick());

        btnCancelar.setOnClickListener(v -> cancelarClick());

        // A blocked-stock product only gets a warning here and the flow goes on; the block is
        // enforced in validaFormulario. Passing true skips the next step when its field is already
        // filled.
        produtoFragment.setOnLoadProduto((produto, promo, prod_ja_apontado) -> {
            if(produto.getBLOQUEAR_ESTOQUE().equals("S")){
                f.exibeAlertaObrigatorio(this, "Produto com estoque bloqueado");
            }

            this.callOnClickDataVencimentoOrSecoes(true);
        });
    }

    public void configuraEdits() {
        // etQuantidade cannot take focus and acts as a button; the numeric count lives in
        // etQuantidadeReal, and etQuantidade shows only its formatted text.
        etQuantidade.setFocusable(false);
        etQuantidade.setClickable(true);
        etQuantidade.setOnClickListener(v -> {
            double fator_conv = 1;
            String unidade = "un";
            String unid_conv = "Cx";

            if (produtoFragment.getProduto() != null) {
                // A conversion factor of zero or less is treated as 1; without a product, the
                // defaults 1, "un" and "Cx" are used.
                fator_conv = produtoFragment.getProduto().getQTD_CONV() <= 0 ? 1 : produtoFragment.getProduto().getQTD_CONV();
                unidade = produtoFragment.getProduto().getUNIDADE();
                unid_conv = produtoFragment.getProduto().getUNID_CONV();
            }
            // The dialog opens with the current count, or 0 if that is blank, caps input at
            // 99999999 and refuses zero; fractions are allowed only when VEND_FRACAO is "S", and
            // the flag is null when no product is loaded.
            new AlertaQtdProduto(PaginaCadastroItemBalanco.this, "Quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double pResposta) {
                            // The answer is written as text, for example 24.0 becomes "24.0", and
                            // the watcher below then reformats etQuantidade.
                            etQuantidadeReal.setText("" + pResposta);
                        }
                    })
                    .setValorInput(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d))
                    .setValorMaximo(99999999)
                    .setQtdConv(fator_conv)
                    .setUnidade(unidade)
                    .setUnidConv(unid_conv)
                    .setProduto(produtoFragment.getProduto())
                    .setApenasCxOuApenasUnidade(false)
                    .setLiberaZero(false)
                    .setFracionado(produtoFragment.getProduto() != null ? (produtoFragment.getProduto().getVEND_FRACAO().equals("S")) : null)
                    .show();
        });
        // Every change to the real quantity, including the clearing done when a product is picked,
        // refreshes the displayed quantity through atualizaQtd.
        etQuantidadeReal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                atualizaQtd();
            }
        });

        etSecao.setFocusable(false);
        etSecao.setClickable(true);
        // The section picker needs a loaded product and opens PaginaListaEstoqueAereoSecoes in
        // selection mode; onActivityResult receives the choice.
        etSecao.setOnClickListener(v -> {
            if(produtoFragment.getProduto() == null){
                f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "Produto não informado!");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            Intent intent = new Intent(PaginaCadastroItemBalanco.this, PaginaListaEstoqueAereoSecoes.class);
            // Needs a product already loaded. It filters the section list to that product's
            // picking sections.
            bundle.putString("filtraSecaoPickingProduto",produtoFragment.getProduto().getCOD());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SECAO_SELECAO);
        });

        // Checking the box empties the date so a value must be chosen; unchecking it shows
        // "Indeterminado" and locks the field.
        ckDataVencimento.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                tvDataVencimento.setText("");
                tvDataVencimento.setEnabled(true);
            }else{
                tvDataVencimento.setText("Indeterminado");
                tvDataVencimento.setEnabled(false);
            }
        });

        //edit produto

        ArrayList<Produto> lista = DBProduto.getTodosProdutosAutoComplete(f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0));
        // Entries are rebuilt from the products of the active count each time this method runs.
        produtos.clear();
        for (Produto p : lista)
        {
            AutoCompleteItem autoCompleteItem = new AutoCompleteItem(p.getCOD(), p.getDESCRICAO());
            autoCompleteItem.setAdicionalKeys(p.getEAN(), p.getDUN14(), p.getCOD_NO_FOR());
            produtos.add(autoCompleteItem);
        }

        AutoCompleteListaAdapter adapter = new AutoCompleteListaAdapter(this, produtos, false, 100, R.layout.item_auto_complete2) {
            @Override
            public boolean checkSearch(String charSequence, AutoCompleteItem grupo) {
                // Code and description match by substring, the next two keys only by whole-value
                // equality, and key4 by substring; all matching is case-sensitive. For example,
                // "789" matches a description containing "789" but matches key2 only if key2 is
                // exactly "789".
                if(grupo.key.contains(charSequence) || grupo.valor.contains(charSequence) ) return true;

                if(grupo.key2 != null && grupo.key2.equals(charSequence)) return true;

                if(grupo.key3 != null && grupo.key3.equals(charSequence)) return true;

                if(grupo.key4 != null && grupo.key4.contains(charSequence)) return true;

                return false;
            }
        };

        // Suggestions appear only after three characters.
        actProduto.setThreshold(3);
        actProduto.setAdapter(adapter);

        actProduto.setOnItemClickListener((parent, view, position, id) -> {
            if(produtos.size() < position) return;


            // The chosen product is loaded, and the quantity is cleared so an earlier count is not
            // carried over to it.
            produtoFragment.carregarProdutoConsulta(produtos.get(position).key, false);
            etQuantidadeReal.setText("");
        });

        // On Enter, text is treated as a code only if Mascara.retiraLetras leaves its length
        // unchanged and f.isCodigoBarra accepts it. For example, "A123" becomes "123", the lengths
        // 3 and 4 differ, and no lookup happens. The lookup compares key2 and key3 for equality.
        actProduto.setOnKeyListener((v, keyCode, event) -> {
            if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                AutoCompleteTextView edit = (AutoCompleteTextView) v;

                String codigo = Mascara.retiraLetras(edit.getText().toString());
                if(codigo.length() != edit.getText().toString().length() || !f.isCodigoBarra(codigo)) return false;

                for(int x = 0; x < produtos.size(); x++) {
                    if((produtos.get(x).key2 != null && produtos.get(x).key2.equals(codigo)) || ((produtos.get(x).key3 != null && produtos.get(x).key3.equals(codigo)))) {
                        final String cod = produtos.get(x).key;

                        // Filling the field and loading the product wait 200 ms, until after the
                        // key event has been handled.
                        actProduto.postDelayed(() -> {
                            f.setValorAutoComplete(cod, actProduto, produtos);
                            produtoFragment.carregarProdutoConsulta(cod, false);
                            App.beepSucesso1();
                        }, 200);

                        // Returning false in every branch leaves the key event to the view's
                        // normal handling.
                        return false;
                    }
                }
                f.exibeAlerta(this, "Produto não encontrado!");
                App.beepErro();
            }
            return false;
        });

        //data vencimento
        tvDataVencimento.setClickable(true);
        // The date dialog opens only under expiry control, writes into tvDataVencimento and
        // rejects past dates.
        tvDataVencimento.setOnClickListener(v->{
            if(consideraValidade) {
                new AlertaData(this, "Informe a data de vencimento:")
                        .setTextView(tvDataVencimento)
                        .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                            @Override
                            public void run(LocalDate pResposta) {
                                // A null answer unchecks the box, which shows "Indeterminado"; in
                                // every case the section picker opens 500 ms later, chaining date
                                // to section.
                                if (pResposta == null) {
                                    ckDataVencimento.setChecked(false);
                                }

                                new Handler().postDelayed(() -> etSecao.callOnClick(), 500);
                            }
                        })
                        .setAceitaDataRetroativa(false)
                        .show();
            }
        });

    }

    /**
     * Validation starts with isChecked false, which forces a remote product refresh first. After
     * the user confirms, the item is built and sent, and a success closes the screen with
     * RESULT_OK. Both retry paths call confirmarClick again, so the form is checked again from the
     * start.
     */
    public void confirmarClick(){
        validaFormulario(() -> {
            f.exibeAlertaConfirmacao(this, "Confirma os dados inseridos?", () -> {
                // The active count is read again here; ID_BALANCO_CAB and RECONTAGEM come from
                // this copy.
                Balanco2 balanco2 = DBBalanco2.getBalanco2(f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0));

                BalancoItemSecaoVencimento item = new BalancoItemSecaoVencimento();
                item.setID_BALANCO_CAB(balanco2.getID_BALANCO_CAB());

                item.setCOD_PROD(produtoFragment.getProduto().getCOD());
                item.setNR_LOTE(etLote.getText().toString());

                item.setCOD_SEC(etSecaoCod.getText().toString());
                // The section must exist locally. Its description, street, stock location and type
                // are copied into the item from the database, not from the form fields.
                Secao secao = DBSecao.getSecao(item.getCOD_SEC());
                item.setSECAO_DESC(secao.getDESCRICAO());
                item.setSECAO_RUA(secao.getRUA());
                item.setSECAO_ID_LOCAL_ESTOQUE(secao.getID_LOCAL_ESTOQUE());
                item.setTIPO(secao.getTIPO());

                // Each item sent is marked as counted; RECONTADO copies the count's RECONTAGEM
                // flag, which is also passed to the sender.
                item.setCONTADO("S");
                boolean reconta = balanco2.getRECONTAGEM().equals("S");
                item.setRECONTADO(reconta ? "S" : "N");

                // Unparseable text becomes 0, but validation has already rejected a zero quantity.
                item.setQTD_CONTAGEM(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0D));
                if(ckDataVencimento.isChecked()) {
                    // The date is parsed from the text shown, so the field holds the date as
                    // AlertaData wrote it.
                    item.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHora(tvDataVencimento.getText().toString())));
                    item.setVENC_INDETERMINADO("N");
                }else{
                    item.setDATA_VENCIMENTO(null);
                    item.setVENC_INDETERMINADO("S");
                }

                new EnviarNovoItemBalanco(this, item, reconta, new EnviarNovoItemBalanco.OnResult() {
                    @Override
                    public void onSuccess() {
                        f.exibeAlerta(PaginaCadastroItemBalanco.this, "Cadastrado realizado com sucesso!");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(String mensagem, ErroValidacao erroValidacao) {
                        // A validation error is shown in a list dialog with a "Repetir" option;
                        // any other failure offers a plain retry prompt.
                        if(erroValidacao != null){
                            ArrayList<ErroValidacao> lista = new ArrayList<>();
                            lista.add(erroValidacao);

                            AlertDialog.Builder alerta = new AlertDialog.Builder(PaginaCadastroItemBalanco.this);
                            alerta.setTitle("Falha ao cadastrar item.");
                            alerta.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
                            alerta.setPositiveButton("Repetir", (dialog, which) -> {
                                dialog.cancel();
                                confirmarClick();
                            });
                            alerta.setAdapter(new ItemListAdapterErrosValidacao(PaginaCadastroItemBalanco.this, lista), (dialog, which) -> {
                            });
                            f.createDialog(alerta).show();
                        }else {
                            f.exibeAlertaConfirmacao(PaginaCadastroItemBalanco.this, "Falha ao cadastrar!",
                                    ()->confirmarClick(),null,"Tentar novamente","Fechar");
                        }
                    }
                });

            }, null, "Sim", "Não");
        },false);
    }

    public void cancelarClick(){
        // Closing the screen goes through this confirmation, because back is disabled.
        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar?", () -> finish(), null, "Sim", "Não");
    }

    /**
     * Works in two passes. Called with false, it starts a JsonProduto request and returns; when
     * the product arrives, it calls itself with true. The second pass re-reads the product locally
     * and checks, in order, blocked stock, the date, the quantity, the section text, then the
     * section code and stock location. The first failure shows an alert and stops, so
     * runnableSucess runs only when every check passes.
     */
    public void validaFormulario(Runnable runnableSucess, boolean isChecked){

        if(produtoFragment.getProduto() == null){
            f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "Produto não informado!");
            return;
        }

        if(!isChecked){
            new JsonProduto(this, produtoFragment.getProduto().getCOD(), "", false, false,true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto == null) {
                        // A null product shows the request's msgErro and ends the flow without
                        // confirming.
                        f.exibeAlerta(PaginaCadastroItemBalanco.this, msgErro);
                    } else {
                        validaFormulario(runnableSucess, true);
                    }
                }
            };
            return;
        }

        // Read after the remote refresh, so the blocked-stock check uses that product's data.
        Produto produto = DBProduto.getProdutoPorCodigo(produtoFragment.getProduto().getCOD());

        if(produto.getBLOQUEAR_ESTOQUE().equals("S")){
            f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "Produto com estoque bloqueado!");
            return;
        }


        // A date is required only while the box is checked; "Indeterminado" appears only when it
        // is unchecked.
        if(ckDataVencimento.isChecked() && tvDataVencimento.getText().toString().length() == 0){
            f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "O campo data de vencimento deve ser preechido!");
            return;
        }

        // Blank, unparseable and zero text such as "", "x" or "0.0" all parse to 0 and are
        // rejected.
        if(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d) == 0){
            f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "O campo quantidade deve ser preechido!");
            return;
        }

        if(etSecao.getText().toString().isEmpty()){
            f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "Seção não informada!");
            return;
        }

        // Only the section picker result fills the code and stock location fields, so a
        // description without them is rejected.
        if(etSecaoCod.getText().toString().isEmpty() || etSecaoLocalEstoque.getText().toString().isEmpty()){
            f.exibeAlertaObrigatorio(PaginaCadastroItemBalanco.this, "Seção inválida!");
            return;
        }

        runnableSucess.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECAO_SELECAO){

            String cod_sec = data.getStringExtra("cod_sec");
            String descricao = data.getStringExtra("descricao");
            // The stock location arrives as a string extra and is parsed before cod_sec is
            // checked.
            int id_local_estoque = Integer.parseInt(data.getStringExtra("id_local_estoque"));

            // Fields change only for a non-empty section code; if no quantity has been entered
            // yet, the quantity dialog opens, which ends the product, date, section and quantity
            // chain.
            if(cod_sec != null && !cod_sec.isEmpty()) {
                etSecao.setText(descricao);
                etSecaoCod.setText(cod_sec);
                etSecaoLocalEstoque.setText(""+id_local_estoque);

                if (f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d) == 0) {
                    etQuantidade.callOnClick();
                }
            }
        }

        // Every result is forwarded to the scanner, whatever its request code.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String codigo) {
        // Reads are ignored while an alert is showing or when the code is empty.
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if(codigo == null || codigo.length() == 0){
            return;
        }

        {
            // A code is left out of the product field only when it passes f.isCodigoBarra and
            // starts with "11111"; any other code is typed into the product field and the dropdown
            // filters on it.
            boolean isCodigoBarra = f.isCodigoBarra(codigo) && codigo.startsWith("11111");

            if(!isCodigoBarra){
                actProduto.requestFocus();
                actProduto.setText(codigo);
                actProduto.showDropDown();
                return;
            }
        }
    }

    public void biparProduto(View view) {
        actProduto.setText("7896292002790");
    }

    public void biparSecao(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Without the super call, back does nothing; the screen closes only through the cancel
     * confirmation or a successful save.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Formats the real quantity with the loaded product's conversion factor and units, using 1,
     * "un" and "Cx" when no product is loaded; blank text counts as 0.
     */
    public void atualizaQtd(){
        double fator_conv = 1;
        String unidade = "un";
        String unid_conv = "Cx";

        if (produtoFragment.getProduto() != null) {
            fator_conv = produtoFragment.getProduto().getQTD_CONV() <= 0 ? 1 : produtoFragment.getProduto().getQTD_CONV();
            unidade = produtoFragment.getProduto().getUNIDADE();
            unid_conv = produtoFragment.getProduto().getUNID_CONV();
        }


        Double qtd_real = f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d);
        etQuantidade.setText(f.formataTextoQtdProduto(
                qtd_real,
                fator_conv,
                unidade,
                unid_conv
        ));
    }

    /**
     * Chooses the next step: the date under expiry control, otherwise the section. With
     * checkVazio, a field that already has text is skipped. For example, if etSecao holds "A1",
     * true returns at once and false reopens the picker.
     */
    public void callOnClickDataVencimentoOrSecoes(boolean checkVazio){
        if(consideraValidade) {
            if (checkVazio && !tvDataVencimento.getText().toString().isEmpty()) {
                return;
            }

            tvDataVencimento.callOnClick();
        }else{
            if (checkVazio && !etSecao.getText().toString().isEmpty()) {
                return;
            }

            etSecao.callOnClick();
        }
    }

    /**
     * On focus loss, single-character text gets a leading zero, so "5" becomes "05"; longer or
     * empty text is left as it is.
     */
    private EditText.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        EditText et = (EditText) v;
        if (!hasFocus) {
            if (et.getText().toString().length() == 1) {
                et.setText("0" + et.getText().toString());
            }
        }
    };
}

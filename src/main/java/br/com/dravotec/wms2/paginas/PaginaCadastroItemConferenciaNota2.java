/*
 * Screen where the operator adds one product line to the active receiving-note count, by picking
 * the product, entering a quantity and sometimes an expiry date. The product is chosen by typing
 * in the autocomplete, by pressing ENTER on a typed barcode, or through the Bluetooth scanner,
 * which delivers reads to onRead. The raw quantity lives in etQuantidadeReal, and a text watcher
 * mirrors it into the formatted etQuantidade through atualizaQtd. On confirm, validaFormulario
 * first re-reads the product through JsonProduto, then calls itself again to check the quantity,
 * and only then asks for confirmation. After that the item is built against the count found with
 * the company's CONFERENCIA_CONTAGEM_ATIVA and sent with EnviarNovoItemConferenciaNota2, and
 * success returns RESULT_OK to the caller.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBConferenciaNota2;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoItemConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the BluetoothScanner singleton can hand scanned codes to onRead
 * once this activity is registered with it in onCreate and onResume.
 */
public class PaginaCadastroItemConferenciaNota2 extends AppCompatActivity implements IOnReadBarcode {

    private final int REQUEST_CODE_PRODUTO_QTD              = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA        = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_CARGA_COD_BARRA          = 20;
    private final int REQUEST_CODE_CARGA_COD_BARRA_CAMERA   = 21;
    private final int REQUEST_CODE_SECAO_SELECAO            = 30;

    private ProdutoFragment                         produtoFragment;
    private AutoCompleteTextView                    actProduto;
    /**
     * etQuantidade only displays a formatted quantity and opens the quantity dialog when tapped,
     * while etQuantidadeReal holds the plain number that validation and saving read.
     */
    private EditText                                etQuantidade, etQuantidadeReal, etVencimento;

    private ImageButton btnOpcoes;
    private Button      btnConfirmar, btnCancelar;
    /**
     * Autocomplete entries built once in configuraEdits; the ENTER barcode search and the
     * item-click handler also read this list directly.
     */
    private ArrayList<AutoCompleteItem> produtos                    = new ArrayList<>();
    /**
     * Cleared when the options popup opens and set back to true when it is dismissed.
     */
    private boolean             canFocarEdit            = true;
    private String              texto = "";
    private SGITimer            countDownTimer;

    private Integer             posicaoTipo             = -1;
    private ArrayList<Secao>    secoes                  = new ArrayList<>();

    private TableLayout         tlButtons;
    private RelativeLayout      rlVencimento;

    // Pads a single-digit value with a leading zero when the field loses focus
    private View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        EditText editText = (EditText) view;
        // For text "7" the field becomes "07"; empty text and text of two or more characters are
        // left unchanged.
        if(!hasFocus && editText.getText().toString().length() == 1){
            editText.setText("0" + editText.getText().toString());
        }
    };

    /**
     * instanciarObjetos must run before eventoBotoes and configuraEdits, because both attach
     * listeners to the views it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; requesting them
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_cadastro_item_conferencia_nota2);
        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        eventoBotoes();

        configuraEdits();

        // The scanner is registered only after the views exist, since onRead writes into
        // actProduto.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
        actProduto.requestFocus();
        // After a one-second delay, a COD_PROD extra loads that product directly. Otherwise the
        // keyboard is shown on the product field, but only when the configuration's EXIBIR_TECLADO
        // is "S".
        new Handler().postDelayed(() -> {
            String cod_prod = getIntent().getStringExtra("COD_PROD");
            if(cod_prod != null && !cod_prod.isEmpty()){
                produtoFragment.carregarProdutoConsulta(cod_prod, false);
                // The quantity click handler reads produtoFragment.getProduto() when it runs, so
                // it is fired 500 ms after the load call instead of in the same step.
                etQuantidade.postDelayed(() -> {
                    etQuantidade.callOnClick();
                }, 500);
            }
            else if(Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("S")){
                App.mostrarTeclado(this, actProduto);
            }
        }, 1000);

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on resume makes scanner reads come back to this screen after another
        // activity took the scanner singleton.
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
    }

    /**
     * Binds the views, hides the section field inside the product fragment, and decides whether
     * the action-button row and the expiry row are shown.
     */
    public void instanciarObjetos(){
        tlButtons           = findViewById(R.id.tl_cadastro_item_conferencia_nota2_buttons);
        rlVencimento        = findViewById(R.id.rl_cadastro_item_conferencia_nota2_vencimento);
        produtoFragment     = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_cadastro_item_conferencia_nota2_produto);
        produtoFragment.setHideSecao(true);
        actProduto          = findViewById(R.id.act_cadastro_item_conferencia_nota2_produto);
        etQuantidade        = findViewById(R.id.et_cadastro_item_conferencia_nota2_quantidade);
        etQuantidadeReal    = findViewById(R.id.et_cadastro_item_conferencia_nota2_quantidade_real);
        etVencimento        = findViewById(R.id.et_cadastro_item_conferencia_nota2_vencimento);
        btnOpcoes           = findViewById(R.id.btn_cadastro_item_conferencia_nota2_opcoes);
        btnConfirmar        = findViewById(R.id.btn_cadastro_item_conferencia_nota2_confirmar);
        btnCancelar         = findViewById(R.id.btn_cadastro_item_conferencia_nota2_cancelar);

        // When the row is hidden, confirm and cancel stay reachable through the options popup.
        if(Global.getGlobal().esconderBotoesAcao()) {
            tlButtons.setVisibility(View.GONE);
        }
        else {
            tlButtons.setVisibility(View.VISIBLE);
        }
        ConferenciaNota2 conferenciaNota2 = DBConferenciaNota2.getConferenciaNota2(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());
        // The expiry row appears only when the company creates volumes automatically or moves
        // stock automatically for the active count; the quantity dialog callback checks the same
        // condition again.
        if(Global.getGlobal().getEmpresa().conferenciaEntradaCriaVolumeAutomaticamente() || Global.getGlobal().getEmpresa().conferenciaEntradaMovimentaAutomaticamente(conferenciaNota2)){
            rlVencimento.setVisibility(View.VISIBLE);
        }
        else {
            rlVencimento.setVisibility(View.GONE);
        }
    }

    public void eventoBotoes(){
        // The popup and its view are kept in this listener's own fields, so the popup is inflated
        // on the first click and reused afterwards. Each click toggles it between shown and
        // dismissed.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            public void onClick(View view) {
                canFocarEdit = false;
                if(popupWindow == null){
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_cadastro_item_conferencia_nota2_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);
                if (popupWindow.isShowing()) popupWindow.dismiss();
                else popupWindow.showAsDropDown(btnOpcoes, 60, 0);

                // The three entry listeners are set again on every click, replacing the earlier
                // ones on the same reused view.
                TextView tvConfirmar                = popupView.findViewById(R.id.tv_popup_cadastro_item_conferencia_nota2_confirmar);
                TextView tvCancelar                 = popupView.findViewById(R.id.tv_popup_cadastro_item_conferencia_nota2_cancelar);
                TextView tvReconectar               = popupView.findViewById(R.id.tv_popup_cadastro_item_conferencia_nota2_reconectar_leitor);

                tvConfirmar.setOnClickListener(v -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });
                tvCancelar.setOnClickListener(v -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });
                tvReconectar.setOnClickListener(v -> {
                    // The stored scanner is cleared and saved before disconnecting, so
                    // conectarLeitor runs with no scanner in the saved configuration and with
                    // iniciouConnectActivity reset to false.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        btnConfirmar.setOnClickListener(view -> {
            confirmarClick();
        });

        btnCancelar.setOnClickListener(view -> {
            cancelarClick();
        });

        // A product with blocked stock only raises a mandatory alert; it stays loaded and
        // confirmation is not prevented here.
        produtoFragment.setOnLoadProduto((produto, sucesso, mensagem) -> {
            if(produto.getBLOQUEAR_ESTOQUE().equals("S")) {
                f.exibeAlertaObrigatorio(this, "Produto com estoque bloqueado");
            }
        });
    }

    public void configuraEdits(){
        // Not focusable but clickable, so a tap opens AlertaQtdProduto instead of the soft
        // keyboard.
        etQuantidade.setFocusable(false);
        etQuantidade.setClickable(true);
        etQuantidade.setOnClickListener(v -> {

            // Defaults used when no product is loaded. A product QTD_CONV of zero or below is
            // replaced by 1; for example, 0 becomes 1, and 12 is kept as 12.
            double QTD_CONV = 1;
            String UNIDADE = "un";
            String UNID_CONV = "Cx";

            if(produtoFragment.getProduto() != null){
                QTD_CONV = produtoFragment.getProduto().getQTD_CONV() > 0 ? produtoFragment.getProduto().getQTD_CONV() : 1;
                UNIDADE = produtoFragment.getProduto().getUNIDADE();
                UNID_CONV = produtoFragment.getProduto().getUNID_CONV();
            }

            new AlertaQtdProduto(this, "Quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double data) {
                            // Writing the Double here fires the etQuantidadeReal watcher, which
                            // reformats etQuantidade. For example, 12.0 is stored as the text
                            // "12.0".
                            etQuantidadeReal.setText(data + "");
                            ConferenciaNota2 conferenciaNota2 = DBConferenciaNota2.getConferenciaNota2(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());
                            if(Global.getGlobal().getEmpresa().conferenciaEntradaCriaVolumeAutomaticamente() || Global.getGlobal().getEmpresa().conferenciaEntradaMovimentaAutomaticamente(conferenciaNota2)){
                                // When expiry applies and is still empty, the date dialog is
                                // opened right after the quantity is entered, chaining the two
                                // inputs.
                                if(etVencimento.getText().toString().isEmpty()){
                                    etVencimento.callOnClick();
                                }
                            }
                        }
                    })
                    .setValorInput(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0.0))
                    .setValorMaximo(99999999.)
                    .setQtdConv(QTD_CONV)
                    .setUnidade(UNIDADE)
                    .setUnidConv(UNID_CONV)
                    .setProduto(produtoFragment.getProduto())
                    .setApenasCxOuApenasUnidade(false)
                    .setLiberaZero(false)
                    .setFracionado(produtoFragment.getProduto() != null ? produtoFragment.getProduto().getVEND_FRACAO().equals("S") : null)
                    .show();

        });
        // Only afterTextChanged does work. Every change to the raw quantity, whether from the
        // dialog or from clearing it on product selection, refreshes the displayed text.
        etQuantidadeReal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                atualizaQtd();
            }
        });

        // Same tap-only pattern as the quantity field: AlertaData is given etVencimento through
        // setTextView and refuses past dates.
        etVencimento.setFocusable(false);
        etVencimento.setClickable(true);
        etVencimento.setOnClickListener(v -> {
            new AlertaData(this, "Informe o vencimento:")
                    .setTextView(etVencimento)
                    .setAceitaDataRetroativa(false)
                    .show();
        });

        ArrayList<Produto> produtosAutoComplete;
        // The product list comes from the local product table, using the company's BALANCO_ATIVO
        // parsed as an integer with 0 as the fallback.
        produtosAutoComplete = DBProduto.getTodosProdutosAutoComplete(f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0));
        this.produtos.clear();
        for(Produto produto : produtosAutoComplete){
            // The key holds the product code and the value holds the description; EAN, DUN14 and
            // COD_NO_FOR are passed as additional keys.
            AutoCompleteItem autoCompleteItem = new AutoCompleteItem(produto.getCOD(), produto.getDESCRICAO());
            autoCompleteItem.setAdicionalKeys(produto.getEAN(), produto.getDUN14(), produto.getCOD_NO_FOR());
            this.produtos.add(autoCompleteItem);
        }
        AutoCompleteListaAdapter adapter = new AutoCompleteListaAdapter(this, this.produtos, false, 100, R.layout.item_auto_complete2) {
            @Override
            public boolean checkSearch(String filter, AutoCompleteItem item) {
                if(item.key.contains(filter) || item.valor.contains(filter))
                    return true;
                if(item.key2 != null && item.key2.equals(filter))
                    return true;
                if(item.key3 != null && item.key3.equals(filter))
                    return true;
                if(item.key4 != null && item.key4.contains(filter))
                    return true;
                return false;
            }
        };
        // The dropdown starts filtering only after three characters are typed.
        actProduto.setThreshold(3);
        actProduto.setAdapter(adapter);
        actProduto.setOnItemClickListener((parent, view, position, id) -> {
            if(produtos.size() < position) return;
            produtoFragment.carregarProdutoConsulta(produtos.get(position).key, false);
            // Clearing the raw quantity stops a count entered for the previous product from
            // carrying over to the newly selected one.
            etQuantidadeReal.setText("");
        });
        actProduto.setOnKeyListener((v, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        AutoCompleteTextView txtEdit = (AutoCompleteTextView) v;
                        String codigoDeBarras = Mascara.retiraLetras(txtEdit.getText().toString());
                        // Barcode handling applies only when Mascara.retiraLetras leaves the text
                        // length unchanged and f.isCodigoBarra accepts it; any other text falls
                        // through to normal key handling.
                        if (codigoDeBarras.length() == txtEdit.getText().toString().length() && f.isCodigoBarra(codigoDeBarras)) {
                            // Linear scan that compares the code exactly against key2 and key3;
                            // the first matching product is used and the scan stops there.
                            for (int i = 0; i < produtos.size(); i++) {
                                if ((produtos.get(i).key2 != null && produtos.get(i).key2.equals(codigoDeBarras)) ||
                                        (produtos.get(i).key3 != null && produtos.get(i).key3.equals(codigoDeBarras))) {
                                    String key = produtos.get(i).key;
                                    // Inside the delayed step, the autocomplete text is set and
                                    // the product is loaded. The quantity dialog opens only while
                                    // the raw quantity is still zero or empty, and then the
                                    // success beep plays.
                                    actProduto.postDelayed(() -> {
                                        f.setValorAutoComplete(key, actProduto, produtos);
                                        produtoFragment.carregarProdutoConsulta(key, false);
                                        if(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0.).doubleValue() == 0.) {
                                            etQuantidade.callOnClick();
                                        }
                                        App.beepSucesso1();
                                    }, 200);
                                    return false;
                                }
                            }
                            // Reached only when a barcode-shaped entry matched no product.
                            f.exibeAlerta(this, "Produto não encontrado!");
                            App.beepErro();
                        }
                        break;
                }
            }
            // Returning false leaves the key event to the view's default handling in every case.
            return false;
        });
    }

    public void confirmarClick(){
        // Passing false makes validaFormulario re-read the product before the quantity check. Both
        // retry paths below call confirmarClick again, which repeats that re-read and the
        // confirmation prompt.
        validaFormulario(() -> {
            f.exibeAlertaConfirmacao(this, "Confirma os dados inseridos?", () -> {
                // The active count is looked up again at confirmation time, and its ID_CONF_CAB
                // becomes the header id of the new item.
                ConferenciaNota2 conferenciaNota2 = DBConferenciaNota2.getConferenciaNota2(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());
                ConferenciaNotaItem2 conferenciaNotaItem2 = new ConferenciaNotaItem2();
                conferenciaNotaItem2.setID_CONF_CAB(conferenciaNota2.getID_CONF_CAB());
                conferenciaNotaItem2.setCOD_PROD(produtoFragment.getProduto().getCOD());
                conferenciaNotaItem2.setQTD_CONTAGEM(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0.0));
                String vencimento = etVencimento.getText().toString();
                // An empty expiry, or one whose text contains "Ind", is sent as null; any other
                // text is converted to a LocalDate without a time part.
                if(vencimento.isEmpty() || vencimento.contains("Ind")) {
                    conferenciaNotaItem2.setDATA_VENCIMENTO(null);
                }
                else {
                    conferenciaNotaItem2.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHora(vencimento)));
                }

                new EnviarNovoItemConferenciaNota2(PaginaCadastroItemConferenciaNota2.this, conferenciaNotaItem2, new EnviarNovoItemConferenciaNota2.OnResult() {
                    @Override
                    public void onSuccess() {
                        f.exibeAlerta(PaginaCadastroItemConferenciaNota2.this, "Cadastrado realizado com sucesso!");
                        // RESULT_OK lets the calling screen know an item was added before this
                        // activity closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(String message, ErroValidacao erroValidacao) {
                        // A validation error is shown as a one-entry list dialog with Cancel and
                        // Repetir buttons. Any other failure gets a prompt whose confirming button
                        // reruns confirmarClick.
                        if(erroValidacao != null){
                            ArrayList<ErroValidacao> erros = new ArrayList<>();
                            erros.add(erroValidacao);
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaginaCadastroItemConferenciaNota2.this);
                            builder.setTitle("Falha ao cadastrar item.");
                            builder.setNegativeButton("Cancelar", (dialog, which) -> {
                                dialog.cancel();
                            });
                            builder.setPositiveButton("Repetir", (dialog, which) -> {
                                dialog.cancel();
                                confirmarClick();
                            });
                            ItemListAdapterErrosValidacao adapter = new ItemListAdapterErrosValidacao(PaginaCadastroItemConferenciaNota2.this, erros);
                            AlertDialog dialog = null;
                            builder.setAdapter(adapter, (dialogInterface, i) -> { });
                            dialog = f.createDialog(builder);
                            dialog.show();
                        }
                        else {
                            f.exibeAlertaConfirmacao(PaginaCadastroItemConferenciaNota2.this, "Falha ao cadastrar!", () -> {
                                confirmarClick();
                            }, null, "Tentar novamente", "Fechar");
                        }

                    }
                });
            }, null, "Sim", "Não");
        }, false);
    }

    /**
     * Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    public void cancelarClick(){
        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar?", () -> {
            finish();
        }, null, "Sim", "Não");
    }

    /**
     * Runs in two passes. With apenasTestaQtd false, it re-reads the product and returns at once,
     * and the callback calls back in with true. With true, it checks the quantity and then runs
     * sucessoValidacao.
     */
    public void validaFormulario(Runnable sucessoValidacao, boolean apenasTestaQtd){
        // A missing product stops validation in both passes.
        if(produtoFragment.getProduto() == null){
            f.exibeAlertaObrigatorio(this, "Produto não informado!");
            return;
        }
        if(!apenasTestaQtd) {
            new JsonProduto(this, produtoFragment.getProduto().getCOD(), "", false, false, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    // A null product shows the loader's msgErro, and sucessoValidacao is never
                    // run.
                    if(produto == null) {
                        f.exibeAlerta(PaginaCadastroItemConferenciaNota2.this, msgErro);
                        return;
                    }
                    validaFormulario(sucessoValidacao, true);
                }
            };
            // Returning here means the quantity check runs only inside the callback, after the
            // product has been read.
            return;
        }
        // Empty text, "0" and "0.0" all fail this check.
        if(f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0.0) == 0){
            f.exibeAlertaObrigatorio(this, "O campo quantidade deve ser preechido!");
            return;
        }
        sucessoValidacao.run();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the scanner so it can finish any activity it started for
        // connecting.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    public void onRead(String barcode){
        // Reads are ignored while an alert is active, when the code is null or empty, or when it
        // is a valid barcode starting with "11111".
        if((Global.getGlobal().hasAlertaAtivo()) || barcode == null || barcode.length() == 0 || (f.isCodigoBarra(barcode) && barcode.startsWith("11111"))) {
            return;
        }
        actProduto.requestFocus();
        // The code is only placed in the field and the dropdown opened; the product is loaded when
        // the user picks an entry or presses ENTER.
        actProduto.setText(barcode);
        actProduto.showDropDown();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the same unit defaults and conversion factor as the quantity dialog and passes the
     * parsed raw quantity, 0.0 when unparseable, to f.formataTextoQtdProduto for display in
     * etQuantidade.
     */
    public void atualizaQtd(){
        double QTD_CONV = 1;
        String UNIDADE = "un";
        String UNID_CONV = "Cx";

        if(produtoFragment.getProduto() != null){
            QTD_CONV = produtoFragment.getProduto().getQTD_CONV() > 0 ? produtoFragment.getProduto().getQTD_CONV() : 1;
            UNIDADE = produtoFragment.getProduto().getUNIDADE();
            UNID_CONV = produtoFragment.getProduto().getUNID_CONV();
        }

        Double valor = f.parseDoubleDef(etQuantidadeReal.getText().toString(), 0.0);
        etQuantidade.setText(f.formataTextoQtdProduto(valor, QTD_CONV, UNIDADE, UNID_CONV));
    }

}

/*
 * Runs a form that records one product's stock across storage sections. The operator gets a
 * product by autocomplete, Enter on a barcode, a scanner read or a COD_PROD intent extra, then
 * sets an expiry date, a lot and a total quantity, and splits that total among sections picked on
 * another screen. The raw total lives in etQuantidadeReal and the split lives in secoes;
 * apresentaSecoes recomputes the formatted total, the remainder and the list whenever either one
 * changes. Confirming first re-fetches the product from the server, then runs local checks and
 * asks for confirmation, and only then sends the record together with the sections.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonEstoqueReal;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.send.EnviarEstoqueAereo;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterSecoesCadastroEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.Validacoes;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class PaginaCadastroEstoqueAereo extends AppCompatActivity implements IOnReadBarcode {

    private final int                                REQUEST_CODE_PRODUTO_QTD                = 10;
    private final int                                REQUEST_CODE_PRODUTO_COD_BARRA          = 11;
    private final int                                REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA   = 12;
    private final int                                REQUEST_CODE_CARGA_COD_BARRA            = 20;
    private final int                                REQUEST_CODE_CARGA_COD_BARRA_CAMERA     = 21;
    /**
     * Request code for the section picker screen; onActivityResult matches it to turn the returned
     * extras into a Secao.
     */
    private final int                                REQUEST_CODE_SECAO_SELECAO              = 30;

    private String                                   TAG                                     = "PAGINA_LISTA_ESTOQUE_AEREO";

    private TableLayout                                 tlButtons;
    private ImageButton                                 btnOpcoes;
    private ProdutoFragment produtoFragment;
    private AutoCompleteTextView                        actProduto;
    /**
     * Autocomplete entries built from the local product table in configuraEdits; key holds the
     * product code, and the extra keys come from EAN, DUN14 and COD_NO_FOR, which the barcode
     * lookups compare against.
     */
    private ArrayList<AutoCompleteItem> produtos                                = new ArrayList<>();
    private Button                                      btnConfirmar;
    private Button                                      btnCancelar;
    private Button btnAddSecao;
    private boolean                                     canFocarEdit                             = true;
    private SGITimer countDownTimer;
    private String                                      filtro                                   = "";
    private CheckBox                                    ckDataVencimento;
    private TextView                                    tvDataVencimento;
    private EditText                                    etQuantidade;
    /**
     * Holds the total as plain double text such as "12.0"; etQuantidade only shows a formatted
     * version of it, and validation, the remainder and section limits all read this field.
     */
    private EditText etQuantidadeReal;
    private EditText                                    etLote;
    private TextView                                    tvLabelQtd;
    /**
     * Shows the total minus the sum of the section quantities, refreshed by apresentaSecoes.
     */
    private EditText                                    etQuantidadeRestante;
    private RecyclerView lvSecoes;
    private Integer                                     posicaoTipo                              = -1;
    /**
     * Sections chosen so far, each carrying its own quantity in qtdCadastroEstoqueAereoSecoes;
     * this list is sent as is on confirm.
     */
    private ArrayList<Secao>                            secoes                                   = new ArrayList<>();
    /**
     * Replaced by a new instance on every apresentaSecoes call; the delete callback reads
     * getIndexSelected from whichever instance is current.
     */
    private ItemListAdapterSecoesCadastroEstoqueAereoSecoes adapter;

    //Completa com zero à esquerda o valor de um dígito ao perder o foco
    private View.OnFocusChangeListener                  onFocusChangeListener                    = (view, hasFocus) -> {
        EditText edit = (EditText) view;
        if(!hasFocus && edit.getText().toString().length() == 1){
            edit.setText("0" + edit.getText().toString());
        }
    };


    //region [CICLO DE VIDA ACTIVITY]
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, because a window feature cannot be
        // requested once content has been set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_cadastro_estoque_aereo);
        new DefaultActivityExceptionHandler(this);

        //Instancia os objetos
        instanciarObjetos();
        //Define os eventos dos botoes
        eventoBotoes();
        //Configura regras dos edit
        configuraEdits();

        // The scanner singleton sends reads to the registered activity, so this screen receives
        // them through onRead.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
        actProduto.requestFocus();

        // After one second, a COD_PROD extra loads that product and, 500 ms later, opens the date
        // dialog, which in turn opens the quantity dialog; with no extra, the keyboard is shown
        // only when the EXIBIR_TECLADO setting is "S".
        new Handler().postDelayed(() -> {
            String CODPROD = getIntent().getStringExtra("COD_PROD");
            if(CODPROD != null && !CODPROD.isEmpty()){
                produtoFragment.carregarProdutoConsulta(CODPROD, false);
                tvDataVencimento.postDelayed(()->{
                    tvDataVencimento.callOnClick();
                }, 500);
            }else{
                if(Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("S")) {
                    App.mostrarTeclado(this, actProduto);
                }
            }
        }, 1000);

        // First fill of the quantity labels and section list, using the default unit "un", "Cx"
        // and conversion 1 while no product is loaded yet.
        apresentaSecoes();
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through cancel or a
     * successful confirm.
     */
    @Override
    public void onBackPressed(){

    }
    @Override
    public void onResume(){
        super.onResume();
        Global.verificaLogin(this);
        // The singleton can hold only one activity, so registering again on resume sends reads
        // back here after returning from the section picker or any other screen.
        BluetoothScanner.getInstance().setActivity(this);
    }
    //endregion

    //region [INSTANCIA OBJETOS]
    public void instanciarObjetos(){
        tlButtons              = (TableLayout)                             findViewById(R.id.tl_cadastro_estoque_aereo_buttons);
        produtoFragment        = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_cadastro_estoque_aereo_produto);
        // The fragment's section display is turned off because sections are handled by this
        // screen's own list.
        produtoFragment.setHideSecao(true);
        actProduto             = (AutoCompleteTextView)                    findViewById(R.id.act_cadastro_estoque_aereo_produto);
        ckDataVencimento       = (CheckBox)                                findViewById(R.id.ck_cadastro_estoque_aereo_data_vencimento_label);
        // Checked means an expiry date is required; unchecking switches the date to
        // "Indeterminado" through the listener set in configuraEdits.
        ckDataVencimento.setChecked(true);
        tvDataVencimento       = (TextView)                                findViewById(R.id.tv_cadastro_estoque_aereo_data_vencimento);
        etQuantidade           = (EditText)                                findViewById(R.id.et_cadastro_estoque_aereo_quantidade);
        etQuantidadeReal       = (EditText)                                findViewById(R.id.et_cadastro_estoque_aereo_quantidade_real);
        etQuantidadeRestante   = (EditText)                                findViewById(R.id.et_cadastro_estoque_aereo_quantidade_restante);
        etLote                 = (EditText)                                findViewById(R.id.et_cadastro_estoque_aereo_nr_lote);
        tvLabelQtd             = (TextView)                                findViewById(R.id.tv_cadastro_estoque_aereo_quantidade);

        lvSecoes               = (RecyclerView)                               findViewById(R.id.lv_cadastro_estoque_aereo_secoes);
        lvSecoes.setLayoutManager(new LinearLayoutManager(this));
        lvSecoes.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvSecoes.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));
        btnOpcoes              = (ImageButton) findViewById(R.id.btn_cadastro_estoque_aereo_opcoes);
        btnConfirmar           = (Button)                                  findViewById(R.id.btn_cadastro_estoque_aereo_confirmar);
        btnCancelar            = (Button)                                  findViewById(R.id.btn_cadastro_estoque_aereo_cancelar);
        btnAddSecao            = (Button)                                  findViewById(R.id.btn_cadastro_estoque_aereo_add_secao);

        // When the global setting hides the action buttons, confirm and cancel stay reachable
        // through the options popup.
        if(Global.getGlobal().esconderBotoesAcao()){
            tlButtons.setVisibility(View.GONE);
        }else{
            tlButtons.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region [EVENTOS]
    public void eventoBotoes(){
        // The popup is created once, on the first tap, and reused, so later taps toggle it between
        // shown and dismissed.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;
            @Override
            public void onClick(View v) {
                canFocarEdit = false;
                if(popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_cadastro_estoque_aereo_opcoes, null);

                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                // Registered again on each tap; setting a new listener replaces the earlier one,
                // so canFocarEdit is reset only once per dismissal.
                popupWindow.setOnDismissListener(()-> {
                    canFocarEdit = true;
                });

                if(popupWindow.isShowing()){
                    popupWindow.dismiss();

                }else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The item listeners are attached again on each tap, which replaces the previous
                // listeners rather than adding to them.
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_cadastro_estoque_aereo_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_cadastro_estoque_aereo_cancelar);
                TextView tvReconectar = popupView.findViewById(R.id.tv_popup_cadastro_estoque_aereo_reconectar_leitor);

                tvConfirmar.setOnClickListener((view)->{
                    confirmarClick();
                    popupWindow.dismiss();
                });
                tvCancelar.setOnClickListener((view)->{
                    cancelarClick();
                    popupWindow.dismiss();
                });
                tvReconectar.setOnClickListener((view)->{
                    // Clearing the saved scanner and saving the configuration before disconnecting
                    // means conectarLeitor starts without the previously stored device.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });

            }
        });

        btnConfirmar.setOnClickListener((view)->{
            confirmarClick();
        });
        btnCancelar.setOnClickListener((view)->{
            cancelarClick();
        });
        btnAddSecao.setOnClickListener((view)->{
            addSecaoClick(null, 0);
        });

        // A blocked product only triggers a warning here and can still be filled in;
        // validaFormulario is where it is actually refused. The refresh then shows the labels in
        // the new product's units.
        produtoFragment.setOnLoadProduto((produto, estoqueCarregado, json) -> {
            if(produto.getBLOQUEAR_ESTOQUE().equals("S")){
                Validacoes.exibeAlertaObrigatorio(this, "Produto com estoque bloqueado");
            }
            apresentaSecoes();
        });
    }

    public void configuraEdits(){

        // Not focusable but clickable, so a tap opens the quantity dialog instead of the keyboard;
        // the dialog result goes into etQuantidadeReal, and that field's watcher refreshes this
        // one.
        etQuantidade.setFocusable(false);
        etQuantidade.setClickable(true);
        etQuantidade.setOnClickListener((view)->{
            if(produtoFragment.getProduto() == null){
                return;
            }
            // For this company the stock query is skipped and the dialog is capped at 999999999
            // instead of the available stock.
            if(Empresa.isMONGOIOS()){
                // Defaults of conversion 1, "un" and "Cx" apply only until a product is present;
                // the conversion changes only when QTD_CONV is above zero.
                double qtdConv = 1;
                String uni = "un";
                String unidC = "Cx";
                Produto produto = produtoFragment.getProduto();
                if(produto != null) {
                    if (produtoFragment.getProduto().getQTD_CONV() > 0) {
                        qtdConv = produtoFragment.getProduto().getQTD_CONV();
                    }
                    uni = produtoFragment.getProduto().getUNIDADE();
                    unidC = produtoFragment.getProduto().getUNID_CONV();
                }
                new AlertaQtdProduto(this, "Quantidade:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double qtd) {
                                etQuantidadeReal.setText(qtd + "");
                            }
                        })
                        .setValorInput(Validacoes.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d))
                        .setValorMaximo((double) 999999999)
                        .setQtdConv(qtdConv)
                        .setUnidade(uni)
                        .setUnidConv(unidC)
                        .setProduto(produtoFragment.getProduto())
                        .setApenasCxOuApenasUnidade(false)
                        .setLiberaZero(false)
                        .setFracionado(produtoFragment.getProduto()!=null?produtoFragment.getProduto().getVEND_FRACAO().equals("S"):null)
                        .show();
                return;
            }

            //Consulta o estoque real do produto selecionado
            new JsonEstoqueReal(this, produtoFragment.getProduto().getCOD(), false, (e_error, e_endError, e_ativo, e_lote, e_quantidade, e_reservado, e_codEmp, e_bloquearEstoque, e_bloquearMov) -> {
                int qtdDisponivel = e_quantidade - e_reservado;
                // When the Validacoes.in check on Empresa.isARAGAO passes, the cap becomes 9999
                // and the zero-stock check is skipped.
                if(Validacoes.in(Empresa.isARAGAO()) ){
                    qtdDisponivel = 9999;
                }else{
                    //Valida o estoque
                    if(qtdDisponivel <= 0){
                        Validacoes.exibeAlertaObrigatorio(this, "Sem unidades disponíveis para adicionar.");
                        return;
                    }
                }

                double qtdConv = 1;
                String uni = "un";
                String unidC = "Cx";

                Produto produto = produtoFragment.getProduto();
                if(produto != null) {
                    if (produtoFragment.getProduto().getQTD_CONV() > 0) {
                        qtdConv = produtoFragment.getProduto().getQTD_CONV();
                    }
                    uni = produtoFragment.getProduto().getUNIDADE();
                    unidC = produtoFragment.getProduto().getUNID_CONV();
                }
                new AlertaQtdProduto(this, "Quantidade:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double qtd) {
                                // Stores the Double as text, for example 12.0 becomes "12.0"; the
                                // watcher on this field then redraws the labels and the list.
                                etQuantidadeReal.setText(qtd + "");
                            }
                        })
                        .setValorInput(Validacoes.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d))
                        .setValorMaximo((double) qtdDisponivel)
                        .setQtdConv(qtdConv)
                        .setUnidade(uni)
                        .setUnidConv(unidC)
                        .setProduto(produtoFragment.getProduto())
                        .setApenasCxOuApenasUnidade(false)
                        .setLiberaZero(false)
                        .setFracionado(produtoFragment.getProduto()!=null?produtoFragment.getProduto().getVEND_FRACAO().equals("S"):null)
                        .show();

            });
        });

        // Any change to the total, typed or set by a dialog, recomputes the formatted total, the
        // remainder and the section list.
        etQuantidadeReal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apresentaSecoes();
            }
        });

        // Checking clears the date and lets the user tap to pick one; unchecking writes
        // "Indeterminado" and disables the tap, so confirm then sends no date.
        ckDataVencimento.setOnCheckedChangeListener((compoundButton, checked)->{
            if(checked){
                tvDataVencimento.setText("");
                tvDataVencimento.setEnabled(true);
            }else{
                tvDataVencimento.setText("Indeterminado");
                tvDataVencimento.setEnabled(false);
            }
        });

        // Loads the suggestion list once, when the screen is built; products added to the local
        // table later do not appear until the screen is reopened.
        ArrayList<Produto> listaProdutos = DBProduto.getTodosProdutosAutoComplete(0);
        produtos.clear();
        for(Produto produto : listaProdutos){
            AutoCompleteItem item = new AutoCompleteItem(produto.getCOD(), produto.getDESCRICAO());
            item.setAdicionalKeys(produto.getEAN(), produto.getDUN14(), produto.getCOD_NO_FOR());
            produtos.add(item);
        }

        // Matches if the typed text is contained in the key or the description, equals key2 or
        // key3 exactly, or is contained in key4; String.contains and equals are case-sensitive, so
        // "abc" does not match "ABC".
        AutoCompleteListaAdapter autoCompleteListaAdapter = new AutoCompleteListaAdapter(this, produtos,false, 100, R.layout.item_auto_complete2){
            @Override
            public boolean checkSearch(String s, AutoCompleteItem item) {
                if(item.key.contains(s) || item.valor.contains(s)){
                    return true;
                }else if(item.key2 != null && item.key2.equals(s)){
                    return true;
                }else if(item.key3 != null && item.key3.equals(s)){
                    return true;
                }else if(item.key4 != null && item.key4.contains(s)){
                    return true;
                }
                return false;
            }
        };

        // Suggestions start only after three characters.
        actProduto.setThreshold(3);
        actProduto.setAdapter(autoCompleteListaAdapter);
        actProduto.setOnItemClickListener((parent, view, position, id)->{
            if(produtos.size() >= position){
                // Loads the product at that position and, if no date has been entered yet, opens
                // the date dialog, which then chains to the quantity dialog.
                produtoFragment.carregarProdutoConsulta(produtos.get(position).key, false);
                if(tvDataVencimento.getText().toString().isEmpty()) {
                    tvDataVencimento.callOnClick();
                }
            }

        });



        // On Enter, the text counts as a barcode only if Mascara.retiraLetras removes nothing,
        // meaning it has no letters, and isCodigoBarra accepts it. It must then equal key2 or key3
        // of a listed product. Every path returns false, so the key event is never consumed.
        actProduto.setOnKeyListener((v, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    AutoCompleteTextView es = (AutoCompleteTextView)v;
                    String text = Mascara.retiraLetras(es.getText().toString());
                    if(text.length() == es.getText().toString().length()){
                        if(Validacoes.isCodigoBarra(text)){
                            for(int i = 0; i < produtos.size(); i++){
                                if((produtos.get(i).key2 != null && produtos.get(i).key2.equals(text))
                                        || (produtos.get(i).key3 != null && produtos.get(i).key3.equals(text))){

                                    String produtoID = produtos.get(i).key;
                                    // The product is loaded 200 ms later, after this key event has
                                    // been handled, and the same date-then-quantity chain is
                                    // started as for a tapped suggestion.
                                    actProduto.postDelayed(()->{
                                        Validacoes.setValorAutoComplete(produtoID, actProduto, produtos);
                                        produtoFragment.carregarProdutoConsulta(produtoID, false);
                                        if(tvDataVencimento.getText().toString().isEmpty()) {
                                            tvDataVencimento.callOnClick();
                                        }
                                        App.beepSucesso1();
                                    }, 200);
                                    return false;
                                }
                            }
                            // Reached only when the text is a valid barcode and no product has it
                            // as key2 or key3.
                            Validacoes.exibeAlerta(this, "Produto não encontrado!");
                            App.beepErro();
                        }else{
                            return false;
                        }
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
            return false;
        });

        tvDataVencimento.setClickable(true);
        // The date picker writes into tvDataVencimento through setTextView and rejects past dates;
        // a null result unchecks the box, which shows "Indeterminado". Either way, the quantity
        // dialog opens 500 ms later.
        tvDataVencimento.setOnClickListener((view->{
            new AlertaData(this, "Informe a data de vencimento:")
                    .setTextView(tvDataVencimento)
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate param) {
                            if(param == null){
                                ckDataVencimento.setChecked(false);
                            }
                            new Handler().postDelayed(()->{
                                etQuantidade.callOnClick();
                            }, 500);
                        }
                    })
                    .setAceitaDataRetroativa(false)
                    .show();
        }));
    }
    //endregion

    //region [CONFIRMAR]
    public void confirmarClick(){
        // Starts with produtoValidado false so the product is fetched from the server first; the
        // record is built only after every check passes and the user answers "Sim".
        validaFormulario(()->{
            Validacoes.exibeAlertaConfirmacao(this, "Confirma os dados inseridos?", ()-> {
                EstoqueAereo estoqueAereo = new EstoqueAereo();
                // A retry calls confirmarClick from the start, so it validates again, asks again
                // and builds a new record with a new gerarCodigoUnico call.
                estoqueAereo.setCODIGO(Validacoes.gerarCodigoUnico());
                estoqueAereo.setCOD_PROD(produtoFragment.getProduto().getCOD());
                estoqueAereo.setNR_LOTE(etLote.getText().toString());
                // A checked box sends the parsed date with VENC_INDETERMINADO "N"; an unchecked
                // box sends a null date with "S".
                if(ckDataVencimento.isChecked()){
                    estoqueAereo.setDATA_VENCIMENTO(Validacoes.converterStringEmDateSemHora(tvDataVencimento.getText().toString()));
                    estoqueAereo.setVENC_INDETERMINADO("N");
                }else{
                    estoqueAereo.setDATA_VENCIMENTO(null);
                    estoqueAereo.setVENC_INDETERMINADO("S");
                }
                new EnviarEstoqueAereo(this, estoqueAereo, secoes, new EnviarEstoqueAereo.OnResult() {
                    @Override
                    public void onSuccess(int id) {
                        Validacoes.exibeAlerta(PaginaCadastroEstoqueAereo.this, "Cadastrado realizado com sucesso!");
                        // RESULT_OK tells the calling screen that a record was created before this
                        // one closes.
                        PaginaCadastroEstoqueAereo.this.setResult(Activity.RESULT_OK);
                        PaginaCadastroEstoqueAereo.this.finish();
                    }

                    @Override
                    public void onFail(String mensagem) {
                        // The failure message is not shown; the dialog offers a retry that runs
                        // the whole confirm flow again, or a close.
                        Validacoes.exibeAlertaConfirmacao(
                                PaginaCadastroEstoqueAereo.this,
                                "Falha ao cadastrar!",
                                ()-> {
                                    PaginaCadastroEstoqueAereo.this.confirmarClick();
                                },
                                null,
                                "Tentar novamente",
                                "Fechar");

                    }
                });
            }, null, "Sim", "Não");
        }, false);
    }
    //endregion

    //region [CANCELAR]
    public void cancelarClick(){
        Validacoes.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar?", ()->{
            finish();
        }, null, "Sim", "Não");
    }
    //endregion

    //region [VALIDACOES]
    public void validaFormulario(Runnable sucesso, boolean produtoValidado){
        // Checks run in a fixed order and the first failure shows its alert and stops: product
        // present, server fetch, not blocked, date, total, sections and remainder; sucesso runs
        // only if all of them pass.
        if(produtoFragment.getProduto() == null){
            Validacoes.exibeAlertaObrigatorio(this, "Produto não informado!");
            return;
        }

        if(!produtoValidado){
            // The first pass fetches the product from the server asynchronously and returns;
            // onPostExecute either shows msgErro or calls this method again with true, so the
            // checks below run only after that request has finished.
            new JsonProduto(this, produtoFragment.getProduto().getCOD(), "", false, false, true){
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);

                    if(produto == null){
                        Validacoes.exibeAlerta(PaginaCadastroEstoqueAereo.this, this.msgErro);
                    }else{
                        validaFormulario(sucesso, true);
                    }
                }
            };
            return;
        }

        // Reads the product from the local table, not from the fragment, for the blocked check.
        Produto p = DBProduto.getProdutoPorCodigo(produtoFragment.getProduto().getCOD());
        if(p.getBLOQUEAR_ESTOQUE().equals("S")){
            Validacoes.exibeAlertaObrigatorio(this, "Produto com estoque bloqueado!");
            return;
        }
        if(ckDataVencimento.isChecked() && tvDataVencimento.getText().toString().length() == 0){
            Validacoes.exibeAlertaObrigatorio(this, "O campo data de vencimento deve ser preechido!");
            return;
        }
        // An empty or unparsable total counts as zero through parseDoubleDef's default and is
        // rejected.
        if(Validacoes.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d) == 0){
            Validacoes.exibeAlertaObrigatorio(this, "O campo quantidade deve ser preechido!");
            return;
        }

        // Sections must exist and hold a nonzero total; a list whose sections sum to 0 is rejected
        // the same way as an empty one.
        if(secoes.size() == 0 || somaSecoes() == 0){
            Validacoes.exibeAlertaObrigatorio(this, "Seções não informadas!");
            return;
        }

        // Only a positive remainder blocks confirm; for example, a total of 10 with sections of 4
        // and 5 leaves 1 and stops here, while 4 and 6 leave 0 and pass.
        if(qtdRestante() > 0){
            Validacoes.exibeAlertaObrigatorio(this, "Ainda restam unidades a serem endereçadas!");
            return;
        }

        sucesso.run();
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the section picker is handled here; every other result goes only
        // to the scanner below.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    case REQUEST_CODE_SECAO_SELECAO:
                        String CODSEC = data.getStringExtra("cod_sec");
                        String DESC = data.getStringExtra("descricao");
                        // Integer.parseInt throws NumberFormatException if this extra is missing
                        // or not a number, before the CODSEC check is reached.
                        int idLocal = Integer.parseInt(data.getStringExtra("id_local_estoque"));

                        if(CODSEC != null && !CODSEC.isEmpty()){
                            Secao s = new Secao();
                            s.setCOD_SEC(CODSEC);
                            s.setDESCRICAO(DESC);
                            s.setID_LOCAL_ESTOQUE(idLocal);
                            // A new section starts at quantity 0, so addSecaoClick asks for its
                            // quantity before adding it to the list.
                            addSecaoClick(s, 0);
                        }
                        break;

                }
                break;
        }
        // Every result is passed to the scanner, whatever its request or result code.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);

    }

    @Override
    public void onRead(String cd) {
        // Reads are ignored while an alert is open, so a scan cannot change the product behind a
        // visible dialog.
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        if (cd != null && cd.length() != 0) {
            // Valid barcodes starting with the prefix "11111" are dropped without any message.
            if(Validacoes.isCodigoBarra(cd) && cd.startsWith("11111")){
                return;
            }

            // The read only fills the field and opens the suggestions; the product loads when the
            // user picks a suggestion or presses Enter.
            actProduto.requestFocus();
            actProduto.setText(cd);
            actProduto.showDropDown();

        }
    }

    public void biparProduto(View v){
        // Writes a fixed code into the product field, which starts the same autocomplete filtering
        // as typing it.
        actProduto.setText("7896292002790");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds up the quantities of all chosen sections; an empty list gives 0.
     */
    private double somaSecoes(){
        double soma = 0;
        for (Secao secao: secoes) {
            soma += secao.qtdCadastroEstoqueAereoSecoes;
        }
        return soma;
    }

    /**
     * Total minus the sections' sum; for example, a total of 12 with sections of 5 and 4 gives 3.
     * Entering more in the sections than the total gives a negative value.
     */
    private double qtdRestante(){
        double qtdPai = Validacoes.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d);
        return qtdPai - (double)somaSecoes();
    }

    /**
     * Called with null to pick a section, and with a Secao to set its quantity or to add it. A
     * nonzero total is required first.
     */
    private void addSecaoClick(Secao secao, double qtdAnterior){
        if(Validacoes.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d)==0){
            Validacoes.exibeAlerta(this, "Você deve informar a quantidade antes de executar esta ação.");
            return;
        }

        if(secao == null){
            // Opens the picker in selection mode; except for MATHEUZAO_VAREJO, the product code is
            // also passed so the picker can filter by it, which requires a product to be loaded.
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            if(!Empresa.isMATHEUZAO_VAREJO()) {
                bundle.putString("filtraSecaoPickingProduto", produtoFragment.getProduto().getCOD());
            }
            Intent it = new Intent(this, PaginaListaEstoqueAereoSecoes.class);
            it.putExtras(bundle);
            startActivityForResult(it, REQUEST_CODE_SECAO_SELECAO);
        }else {
            // A section still at quantity 0 gets the quantity dialog; the answer is stored on the
            // section and this method is called again, which now takes the add branch.
            if(secao.qtdCadastroEstoqueAereoSecoes == 0 ) {
                double CONV = 1;
                String UNIDADE = "un";
                if (produtoFragment.getProduto() != null) {
                    if (produtoFragment.getProduto().getQTD_CONV() > 0) {
                        // Unlike the other dialogs, the unit here comes from the product only when
                        // QTD_CONV is above zero; otherwise it stays "un".
                        CONV = produtoFragment.getProduto().getQTD_CONV();
                        UNIDADE = produtoFragment.getProduto().getUNIDADE();
                    }
                }

                new AlertaQtdProduto(this, "Informe a quantidade:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double qtd) {
                                secao.qtdCadastroEstoqueAereoSecoes = qtd;
                                addSecaoClick(secao, qtd);
                            }
                        })
                        .setValorInput(qtdAnterior)
                        .setValorMaximo(Empresa.isMONGOIOS()?9.9999999E7: qtdRestante())
                        .setQtdConv(CONV)
                        .setUnidade(UNIDADE)
                        .setUnidConv(produtoFragment.getProduto().getUNID_CONV())
                        .setProduto(produtoFragment.getProduto())
                        .setApenasCxOuApenasUnidade(false)
                        .setLiberaZero(false)
                        .setFracionado(produtoFragment.getProduto()!=null?produtoFragment.getProduto().getVEND_FRACAO().equals("S"):null)
                        .show();
            }else{
                // There is no duplicate check, so picking the same section again adds a second
                // entry with its own quantity.
                secoes.add(secao);
                Validacoes.exibeAlerta(this, "Item adicionado com sucesso!");
                apresentaSecoes();
            }
        }
    }

    /**
     * Runs on start, after a product loads, on every change to the total and after a section is
     * added or removed, so the labels and list always match etQuantidadeReal and secoes.
     */
    private void apresentaSecoes(){
        //Configura os rótulos de quantidade

        double CONV = 1;
        String UNIDADE = "un";
        String UNIDC = "Cx";
        if(produtoFragment.getProduto() != null) {
            if (produtoFragment.getProduto().getQTD_CONV() > 0) {
                CONV = produtoFragment.getProduto().getQTD_CONV();
            }
            UNIDADE = produtoFragment.getProduto().getUNIDADE();
            UNIDC = produtoFragment.getProduto().getUNID_CONV();
        }

        // The total and the remainder are formatted with the product's conversion and both unit
        // names, or with the defaults when no product is loaded.
        etQuantidade.setText(Validacoes.formataTextoQtdProduto(Validacoes.parseDoubleDef(etQuantidadeReal.getText().toString(), 0d), CONV, UNIDADE, UNIDC));
        etQuantidadeRestante.setText(Validacoes.formataTextoQtdProduto(qtdRestante(), CONV, UNIDADE, UNIDC));

        // The delete callback reads the selected index when the tap happens, asks for
        // confirmation, removes that section and redraws, which also updates the remainder.
        adapter = new ItemListAdapterSecoesCadastroEstoqueAereoSecoes(this, CONV, UNIDADE, UNIDC, secoes, (view -> {
            int index = adapter.getIndexSelected();
            Validacoes.exibeAlertaConfirmacao(this, "Realmente deseja excluir o item '" + secoes.get(index).getDESCRICAO() + "'?", ()->{
                secoes.remove(index);
                apresentaSecoes();
            }, null, "Sim", "Cancelar");
        }));
        lvSecoes.setAdapter(adapter);
    }


}

/*
 * Runs the screen for checking incoming goods against an invoice (nota fiscal). With no note held,
 * it lists notes fetched through JsonListaNotas, and the operator picks one by tapping a row,
 * typing a key, using the camera or scanning with Bluetooth. Once a note is loaded, the screen
 * switches to a product panel: each scanned code is matched to a note item and its quantity is
 * confirmed in a dialog. A fetched note and its items are written to the local database and loaded
 * back through carregarNotaFiscal, and each counted or cancelled quantity is saved per item. The
 * nota field is the shared state every handler checks to choose between the list panel and the
 * product panel. Confirming or cancelling the whole note deletes the local copy, clears the stored
 * active note id and returns to the list.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBNotaFiscal;
import br.com.dravotec.wms2.bd.DBNotaFiscalItem;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.NotaFiscal;
import br.com.dravotec.wms2.beans.NotaFiscalItem;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonListaNotas;
import br.com.dravotec.wms2.comunicacao.JsonNotaFiscal;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaConferenciaNota;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterNotaItens;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterNotas;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements IOnReadBarcode, and BluetoothScanner is given this activity in onCreate and onResume,
 * so scanned codes arrive in onRead.
 */
public class PaginaConferirNota extends AppCompatActivity implements IOnReadBarcode {

    // Objetos
    private ExpandableLayout elNotas, elProduto, elFiltros;
    /**
     * Pull-to-refresh wrapper of the note list; apresentarNotas turns its spinner on and both of
     * its result callbacks turn it off.
     */
    private SwipeRefreshLayout srlNotas;
    private Button btnAtualizar, btnSeparar, btnMaisInfo, btnCancelar, btnConfirmar, btnFiltros;
    private ImageButton btnOpcoes;
    private RecyclerView lvNotas, lvItens;
    private TableLayout tlNota, tlButtonsProduto;
    private RelativeLayout rlItens;
    /**
     * pesquisaNotaFragment takes note keys while no note is loaded. pesquisaProdutoFragment takes
     * product codes, optionally prefixed by a quantity and an asterisk, the form rebuilt in
     * onActivityResult.
     */
    public PesquisaFragment pesquisaNotaFragment, pesquisaProdutoFragment;
    public ProdutoFragment produtoFragment;
    private TextView tvDescNota;
    private AutoCompleteTextView actSecao, actSituacao;

    // Variáveis
    private final int
            REQUEST_CODE_PRODUTO_QTD = 50,
            REQUEST_CODE_PRODUTO_COD_BARRA = 51,
            REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52,
            REQUEST_CODE_NOTA = 70,
            REQUEST_CODE_NOTA_COD_BARRA_CAMERA = 71;

    private String TAG = "PAGINA_CONSULTA_PRODUTO";
    /**
     * Repeating focus timer built by startTimer; kept in a field so stopTimer can halt the
     * previous timer before a new one starts.
     */
    private SGITimer countDownTimer;
    /**
     * The note under check, or null while the list panel is shown; loaded by carregarNotaFiscal
     * and cleared by confimarConferencia and cancelarNota.
     */
    private NotaFiscal nota;
    private ItemListAdapterNotaItens adapterItens;
    /**
     * chaveNfe is the key of the note row last tapped in the list. It is reset to null each time
     * apresentarNotas rebuilds the list, so btnSeparar refuses to fetch until a row is tapped
     * again.
     */
    private String
            chaveNfe;
    /**
     * Position of the item being checked within nota.getTodosItens(), set in confereProduto.
     */
    private int posItemConferencia;
    /**
     * Option lists behind actSituacao and actSecao. situacoes is fixed with P (PENDENTES) at index
     * 0 and S (CHECADOS) at index 1; secoes is rebuilt for each note by apresentarSecoes, with
     * TODAS first.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>(), secoes = new ArrayList<>();
    /**
     * Selected positions in situacoes and secoes, used to restore each field's choice whenever its
     * list is set or rebuilt.
     */
    private int indexSituacao = 0, indexSecao = 0;
    AutoCompleteListaAdapter adapterSituacao, adapterSecao;
    /**
     * Cleared while a filter dropdown or the options popup is open and set back on dismiss, so the
     * focus timer does not pull focus onto a search field underneath them.
     */
    private boolean canFocarEdit = true;

    //############################################################################################################################
    //############################################################################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_conferir_nota);

        new DefaultActivityExceptionHandler(this);

        // Conferencia cega usa a situacao de indice 1
        if(Global.getGlobal().getEmpresa().conferenciaCega()){
            // Blind checking starts on index 1 (CHECADOS), otherwise on index 0 (PENDENTES). This
            // must be set before instanciarObjetos, which applies indexSituacao to actSituacao.
            indexSituacao = 1;
        }else {
            indexSituacao = 0;
        }

        // The order matters: views and fragments are looked up first, and eventoBotoes and
        // eventoFragments then attach listeners to those references.
        instanciarObjetos();
        eventoBotoes();
        eventoFragments();

        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    //############################################################################################################################
    //############################################################################################################################
    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        // The scanner singleton is pointed at this activity again on every resume, not only in
        // onCreate, so reads come back here after another activity has been in front.
        BluetoothScanner.getInstance().setActivity(this);
        // startTimer replaces any earlier timer, so repeated resumes do not stack timers.
        // carregarNotaFiscal then rebuilds the screen from nota or from the stored active note.
        startTimer();
        carregarNotaFiscal();
    }

    //############################################################################################################################
    //############################################################################################################################
    public void instanciarObjetos(){
        elNotas = findViewById(R.id.el_conferir_nota_nota);
        elProduto = findViewById(R.id.el_conferir_nota_produtos);
        elFiltros = findViewById(R.id.el_conferir_nota_produto_filtros);
        srlNotas = findViewById(R.id.srl_conferir_nota_lista_notas);
        btnAtualizar = findViewById(R.id.btn_conferir_nota_nota_atualizar);
        btnSeparar = findViewById(R.id.btn_conferir_nota_nota_conferir);
        lvNotas = findViewById(R.id.lv_conferir_nota_notas);
        // Both lists use a vertical linear layout with 10-unit spacing and a light gray divider
        // between rows.
        lvNotas.setLayoutManager(new LinearLayoutManager(this));
        lvNotas.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvNotas.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));
        tlNota = findViewById(R.id.tl_conferir_nota_consulta_nota);
        tlButtonsProduto = findViewById(R.id.tl_conferir_nota_produto_buttons);

        rlItens = findViewById(R.id.rl_conferir_nota_produtos);
        pesquisaNotaFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_nota_pesquisa_nota);
        pesquisaNotaFragment.setType(4);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferir_nota_pesquisa_produto);
        pesquisaProdutoFragment.setaUmParaQtdZero(false);
        produtoFragment = (ProdutoFragment)getSupportFragmentManager().findFragmentById(R.id.f_conferir_nota_produto);
        produtoFragment.configurarVisibilidadeBotoes(true, true, false, false, false, false);
        btnOpcoes = findViewById(R.id.btn_conferir_nota_opcoes);
        btnFiltros = findViewById(R.id.btn_conferir_nota_filtro);
        tvDescNota = findViewById(R.id.tv_conferir_nota_desc);

        if(tvDescNota == null){
            f.exibeAlertaObrigatorio(this, "NULL");
        }

        btnConfirmar = findViewById(R.id.btn_conferir_nota_produto_confirmar);
        btnCancelar = findViewById(R.id.btn_conferir_nota_produto_cancel);
        btnMaisInfo = findViewById(R.id.btn_conferir_nota_produto_mais_info);

        actSecao = findViewById(R.id.act_conferir_nota_filtro_secao);
        actSituacao = findViewById(R.id.act_conferir_nota_filtro_situacao);

        lvItens = findViewById(R.id.lv_conferir_nota_itens);
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // Situacao
        situacoes.add(new AutoCompleteItem("P", "PENDENTES"));
        // The order of these two entries fixes the indexes used by indexSituacao; inserting
        // another option before them would shift the blind-check default.
        situacoes.add(new AutoCompleteItem("S", "CHECADOS"));
        AutoCompleteListaAdapter adapter = new AutoCompleteListaAdapter(this, situacoes, true);
        adapter.setShowKey(false);
        actSituacao.setAdapter(adapter);
        // A null key listener blocks typing, so the field is pick-only. Touching it opens the
        // dropdown and consumes the touch event.
        actSituacao.setKeyListener(null);
        actSituacao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus-stealing by the timer is paused while the dropdown is open and resumed by
                // the dismiss listener below.
                canFocarEdit = false;
                ((AutoCompleteTextView)v).showDropDown();
                return true;
            }
        });
        actSituacao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });
        actSituacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // arg2 is the tapped position in situacoes. Items are reloaded only when a note is
                // loaded, passing the values read from both filter fields to carregarItens.
                indexSituacao = arg2;
                if(nota != null) {
                    nota.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes));
                    apresentarItens();
                }
            }
        });
        // Applies the initial situation chosen in onCreate to the field.
        f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);

        // esconderBotoesAcao hides the confirm, cancel and more-info button row; the same actions
        // remain in the options popup while a note is loaded.
        if(Global.getGlobal().esconderBotoesAcao()){
            tlButtonsProduto.setVisibility(View.GONE);
        }else{
            tlButtonsProduto.setVisibility(View.VISIBLE);
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    public void eventoBotoes(){
        // The popup and its view live in this anonymous listener. They are created on the first
        // tap and reused later, with each tap toggling the popup open or closed.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;
            @Override
            public void onClick(View v) {
                canFocarEdit = false;
                if(popupWindow == null){
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_conferir_nota_opcoes, null);

                    popupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                // The dismiss listener gives focus control back to the timer however the popup
                // closes, including an outside touch allowed by setOutsideTouchable.
                popupWindow.setOnDismissListener(() -> {
                    canFocarEdit = true;
                });
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The entries are looked up and their listeners set again on every tap, so their
                // visibility reflects whether a note is loaded at that moment.
                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_conferir_nota_atualizar);
                TextView tvMaisInfo = popupView.findViewById(R.id.tv_popup_conferir_nota_mais_info);
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_conferir_nota_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_conferir_nota_cancelar);
                TextView tvReconectar = popupView.findViewById(R.id.tv_popup_conferir_nota_reconectar_leitor);


                // Without a note only the reconnect entry stays visible, because the other four
                // act on nota.
                if(nota == null){
                    tvAtualizar.setVisibility(View.GONE);
                    tvMaisInfo.setVisibility(View.GONE);
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                }else{
                    tvAtualizar.setVisibility(View.VISIBLE);
                    tvMaisInfo.setVisibility(View.VISIBLE);
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                }

                tvAtualizar.setOnClickListener((view) ->{
                    // Refresh fetches the loaded note again by its key, with atualizacao set to
                    // true.
                    buscarNota(nota.getCHAVE(), true);
                    popupWindow.dismiss();
                });

                tvMaisInfo.setOnClickListener((view) ->{
                    maisInfoClick();
                    popupWindow.dismiss();
                });

                tvConfirmar.setOnClickListener((View) ->{
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener((View) ->{
                    cancelarClick();
                    popupWindow.dismiss();
                });

                // Reconnect clears the saved scanner in the configuration and saves it,
                // disconnects, clears iniciouConnectActivity and only then calls conectarLeitor.
                tvReconectar.setOnClickListener((view)->{
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        btnFiltros.setOnClickListener((View)->{
            elFiltros.toggle(true);
        });

        btnConfirmar.setOnClickListener((view)->{
            confirmarClick();
        });

        btnCancelar.setOnClickListener((view)->{
            cancelarClick();
        });

        // Pull-to-refresh shares this handler's path: both call apresentarNotas, which also drops
        // the current row selection.
        btnAtualizar.setOnClickListener((View)->{
            apresentarNotas();
        });

        // Fetches the note whose row was last tapped; with no tap since the list was reloaded,
        // chaveNfe is null and the alert is shown instead.
        btnSeparar.setOnClickListener((View)->{
            if(chaveNfe == null || chaveNfe.isEmpty()){
                f.exibeAlerta(this, "Selecione um item.");
            }else{
                buscarNota(chaveNfe, false);
            }
        });

        btnMaisInfo.setOnClickListener((View)->{
            maisInfoClick();
        });
    }

    //############################################################################################################################
    //############################################################################################################################
    public void eventoFragments(){
        srlNotas.setOnRefreshListener(() -> {
            apresentarNotas();
        });

        // A key searched in the note fragment is fetched with atualizacao false, the opposite of
        // the refresh entry in the options popup.
        pesquisaNotaFragment.setOnSearchNotaFiscalListener(new PesquisaFragment.OnSearchNotaFiscal() {
            @Override
            public void onSearchNotaFiscal(String chave) {
                App.beepSucesso1();
                buscarNota(chave, false);
            }
        });

        // Both entry routes open another activity for a result. The key comes back in
        // onActivityResult under REQUEST_CODE_NOTA or REQUEST_CODE_NOTA_COD_BARRA_CAMERA, which
        // fills the note search field and runs the search.
        pesquisaNotaFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Chave Nota Fiscal: ");

                Intent activity = new Intent(PaginaConferirNota.this, PaginaTecladoNumerico.class);
                activity.putExtras(params);
                startActivityForResult(activity, REQUEST_CODE_NOTA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent activity = new Intent(PaginaConferirNota.this, SimpleScannerActivity.class);
                startActivityForResult(activity, REQUEST_CODE_NOTA_COD_BARRA_CAMERA);
            }
        });

        // The fragment delivers the quantity and the code separately; both go straight to
        // confereProduto.
        pesquisaProdutoFragment.setOnSearchCodeListener(new PesquisaFragment.OnSearchCode() {
            @Override
            public void onSearchCode(Double qtd, String cod) {
                confereProduto(qtd, cod);
            }
        });

        pesquisaProdutoFragment.setOnSearchSecaoListener(new PesquisaFragment.OnSearchSecao() {
            @Override
            public void onSearchSecao(String codSec) {
                // Conferencia cega
                if (Global.getGlobal().getEmpresa().conferenciaCega()) {
                    // Blind checking hides the filter panel (see atualizarLayout), so a scanned
                    // section code is ignored in that mode.
                    return;
                }
                AutoCompleteItem sec = null;
                // Linear scan over secoes by key. With duplicate keys the last match wins, and its
                // position becomes indexSecao.
                for (int i = 0; i < secoes.size(); i++) {
                    if (secoes.get(i).key.equals(codSec)) {
                        sec = secoes.get(i);
                        indexSecao = i;
                    }
                }
                // A match with a loaded note selects that entry, reloads items under both filters
                // and beeps success. No match, or no loaded note, shows the section error and
                // beeps an error.
                if (sec != null && nota != null) {
                    f.setValorAutoComplete(indexSecao, actSecao, secoes);
                    nota.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes));
                    apresentarItens();
                    App.beepSucesso1();
                }else{
                    f.exibeAlertaObrigatorio(PaginaConferirNota.this, "Nenhum produto da Seção nesta Nota!");
                    App.beepErro();
                }
            }
        });

        // Quantity entry opens the numeric keypad; its result is merged into the product search
        // field in onActivityResult under REQUEST_CODE_PRODUTO_QTD.
        pesquisaProdutoFragment.setOnSelectQtdListener(new PesquisaFragment.OnSelectQtd() {
            @Override
            public void onSelectQtd() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Quantidade");

                Intent activity = new Intent(PaginaConferirNota.this, PaginaTecladoNumerico.class);
                activity.putExtras(params);
                startActivityForResult(activity, REQUEST_CODE_PRODUTO_QTD);
            }
        });

        // Code entry by keypad or by camera returns to onActivityResult, which merges the code
        // into the product search field and runs the search.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle params = new Bundle();
                params.putString("LABEL", "Cód. Barras Produto");

                Intent activity = new Intent(PaginaConferirNota.this, PaginaTecladoNumerico.class);
                activity.putExtras(params);
                startActivityForResult(activity, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent activity = new Intent(PaginaConferirNota.this, SimpleScannerActivity.class);
                startActivityForResult(activity, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Confirming from the product panel checks the code with quantity 0, leaving the amount to
        // item.getQtd and to the dialog's pending-quantity default.
        produtoFragment.setOnConfirm(new ProdutoFragment.OnConfirm() {
            @Override
            public void onConfirm(String cod) {
                confereProduto(0, cod);
            }
        });

        produtoFragment.setOnCancel(new ProdutoFragment.OnCancel() {
            @Override
            public void onCancel(String cod) {
                if(nota != null) {
                    NotaFiscalItem item = nota.buscaItem(cod);

                    // A code that is not an item of the loaded note does nothing here.
                    if (item != null) {
                        // The dialog is prefilled with the locally counted quantity, and that
                        // quantity is also passed as its maximum.
                        new AlertaQtdProduto(PaginaConferirNota.this, "Cancelar separação:")
                                .setRespostaPosivita(
                                        new SGIRunnable<Double>() {
                                            @Override
                                            public void run(Double qtd) {
                                                // The item is looked up again by code when the
                                                // dialog is answered, against whatever note is held
                                                // at that time.
                                                NotaFiscalItem item = nota.buscaItem(cod);

                                                if (item != null) {
                                                    // Subtracts the answered quantity: for example, 10
                                                    // counted and 4 cancelled leaves 6. The value is
                                                    // saved, then shown through a reload under the
                                                    // current filters.
                                                    item.setQTD_CONFERIDO_LOCAL(item.getQTD_CONFERIDO_LOCAL() - qtd);

                                                    DBNotaFiscalItem.gravarNotaFiscalItem(item);
                                                    nota.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes));
                                                    apresentarItens();
                                                    produtoFragment.limpaDadosAnteriores();
                                                    produtoFragment.showSimplificado();
                                                    App.beepSucesso1();
                                                    f.exibeAlerta(PaginaConferirNota.this, "Itens cancelados com sucesso!");
                                                }
                                            }
                                        })
                                .setValorInput(item.getQTD_CONFERIDO_LOCAL())
                                .setValorMaximo(item.getQTD_CONFERIDO_LOCAL())
                                .setQtdConv(item.getProduto().getQTD_CONV())
                                .setUnidade(item.getProduto().getUNIDADE())
                                .setUnidConv(item.getProduto().getUNID_CONV())
                                .setProduto(item.getProduto())
                                .setCodigoBipado(cod)
                                .show();
                    }
                }
            }
        });
    }

    //############################################################################################################################
    //############################################################################################################################
    public void maisInfoClick(){
        // Opens the note details screen; the intent carries no extras.
        Intent ac = new Intent(this, PaginaNotaInformacoes.class);
        startActivity(ac);
    }

    //############################################################################################################################
    //############################################################################################################################
    public void cancelarClick(){
        // Asks only when a note is loaded, and cancelarNota runs only on the "Sim" answer, so
        // cancelarNota always sees a non-null nota.
        if(nota != null) {
            f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar a conferência da Nota?", new Runnable() {
                        @Override
                        public void run() {
                            cancelarNota();
                        }
                    }, null, "Sim, tenho certeza", "Não"
            );
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    public void confirmarClick(){
        // Asks only when a note is loaded; confimarConferencia sends the note only after the user
        // confirms.
        if(nota != null) {
            f.exibeAlertaConfirmacao(this, "Confirmar conferência da Nota?", new Runnable() {
                @Override
                public void run() {
                    confimarConferencia();
                }
            }, null);
        }
    }
    
    //############################################################################################################################
    //############################################################################################################################
    public void buscarNota(String chaveNFE, boolean atualizacao) {
        // The product panel is cleared before the request is sent, whatever the request's outcome.
        produtoFragment.limpaDadosAnteriores();

        // JsonNotaFiscal performs the fetch and reports through OnResult; atualizacao is passed
        // through unchanged.
        new JsonNotaFiscal(this, chaveNFE, atualizacao, new JsonNotaFiscal.OnResult() {
            @Override
            public void onSuccess(NotaFiscal n) {
                // Gravar nota e itens no banco
                BancoDeDados.beginTransaction();
                // setTransactionSuccessful is reached only if the note and every item were written
                // without an exception. endTransaction runs in finally either way, so a failed
                // write does not leave the transaction open.
                try {
                    DBNotaFiscal.gravarNotaFiscal(n);
                    for(NotaFiscalItem i : n.getItens()){
                        DBNotaFiscalItem.gravarNotaFiscalItem(i);
                    }
                    BancoDeDados.setTransactionSuccessful();
                } finally {
                    BancoDeDados.endTransaction();
                }

                // Carregar Nota
                carregarNotaFiscal();
            }

            @Override
            public void onFail(String motivo, NotaFiscal nota) {
                String msg;

                // The reason codes NAO_ECONTRADO, STATUS and CONFERIDO each get their own message;
                // any other value gets the generic one.
                if(motivo.equals("NAO_ECONTRADO")){
                    msg = "Nota Fiscal não encontrada. Verifique os dados e tente novamente!";
                }else if(motivo.equals("STATUS")){
                    msg = "Nota Fiscal não liberada. Verifique os dados e tente novamente!";
                }else if(motivo.equals("CONFERIDO")){
                    msg = "Nota Fiscal já foi conferida. Verifique os dados e tente novamente!";
                }else{
                    msg = "Falha ao buscar Nota. Verifique suas configurações e tente novamente!";
                }

                // The retry answer calls buscarNota again with the same key and flag, so retries
                // repeat until the fetch succeeds or the operator cancels.
                f.exibeAlertaConfirmacao(PaginaConferirNota.this, msg, new Runnable() {
                    @Override
                    public void run() {
                        buscarNota(chaveNFE, atualizacao);
                    }
                }, null, "Tentar novamente", "Cancelar"
                );


                App.beepErro();
            }
        });
    }

    //############################################################################################################################
    //############################################################################################################################
    public void atualizarLayout(){
        // With no note, the product panel collapses and the note panel expands 400 ms later; with
        // a note, it is the reverse. Each branch triggers the collapse before scheduling the
        // expand.
        if(nota == null){
            elProduto.collapse(true);
            new Handler().postDelayed(() -> elNotas.expand(true), 400);
        }else{
            elNotas.collapse(true);
            new Handler().postDelayed(() -> elProduto.expand(true), 400);

            // Se conferencia cega apresenta tela simplificada
            if(Global.getGlobal().getEmpresa().conferenciaCega()){
                // Blind checking hides the filter panel, which matches onSearchSecao returning
                // early in that mode.
                elFiltros.setVisibility(View.GONE);
            }else{
                elFiltros.setVisibility(View.VISIBLE);
            }
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    public void carregarNotaFiscal() {
        // The stored active note id is read only when no note is held; a held note is reused as it
        // is. An id of 0 means no note is active.
        if(nota == null && Global.getGlobal().getEmpresa().getNOTA_FISCAL_ATIVA() > 0) {
            nota = DBNotaFiscal.getNotaFiscal(Global.getGlobal().getEmpresa().getNOTA_FISCAL_ATIVA());
        }

        if(nota != null) {
            // Sections are rebuilt before carregarItens, because carregarItens reads the section
            // field that apresentarSecoes has just reset from the new secoes list.
            tvDescNota.setText(nota.getNR_DOC() + " - " + nota.getNOME_FORN());
            apresentarSecoes();
            nota.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes));
            apresentarItens();
            pesquisaProdutoFragment.requestFocus();

            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
        }else{
            // No note held and none stored, so the note list is loaded instead.
            apresentarNotas();
        }

        // atualizarLayout runs in both branches, so the visible panel always matches nota.
        atualizarLayout();
    }

    //############################################################################################################################
    //############################################################################################################################
    public void apresentarSecoes(){
        // carregarSecoes runs first, so getSecoes and getRuas are read after the note has rebuilt
        // them.
        nota.carregarSecoes();
        secoes.clear();
        // TODAS is always index 0, ahead of every section or street.
        secoes.add(new AutoCompleteItem("", "TODAS"));

        // TIPO_PESQUISA_SECAO 0 lists sections by code and description; any other value lists
        // streets, using the street as both key and label. The third argument is true when that
        // section or street has no pending items.
        if(Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)){
            // Apresentar Seções
            for(Secao s : nota.getSecoes()){
                secoes.add(new AutoCompleteItem(s.getCOD_SEC(), s.getDESCRICAO(), s.getItens_pendentes() == 0));
            }
        }else{
            // Apresentar Ruas
            for(Secao s : nota.getRuas()){
                secoes.add(new AutoCompleteItem(s.getRUA(), s.getRUA(), s.getItens_pendentes() == 0));
            }
        }

        // The adapter and listeners are set again on every rebuild, and the field is pick-only
        // like actSituacao.
        actSecao.setAdapter(new AutoCompleteListaAdapter(this, secoes, true));
        actSecao.setKeyListener(null);
        actSecao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                canFocarEdit = false;
                ((AutoCompleteTextView)v).showDropDown();
                return true;
            }
        });
        actSecao.setOnDismissListener(() -> {
            canFocarEdit = true;
        });
        actSecao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                indexSecao = arg2;

                if(nota != null) {
                    nota.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes));
                    apresentarItens();
                }
            }
        });
        // indexSecao carries over from the previous list, so the same position is reselected after
        // a rebuild; onSearchSecao changes it when a section code is scanned.
        f.setValorAutoComplete(indexSecao, actSecao, secoes);
    }

    //############################################################################################################################
    //############################################################################################################################
    public void apresentarItens(){
        // A new adapter is built on each call over nota.getItens(), which carregarItens has just
        // rebuilt from the two filter values; the situation value is also passed to the adapter.
        adapterItens = new ItemListAdapterNotaItens(this, nota.getItens(), f.getValorAutoComplete(actSituacao, situacoes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tapped row is matched to its item by the product code shown in it, and the
                // first item with that COD_PROD is loaded into the product panel.
                TextView tv = v.findViewById(R.id.tv_item_list_nota_itens_cod_prod);
                String bipado = tv.getText().toString();
                if(bipado != null){
                    for(NotaFiscalItem i : nota.getItens()){
                        if(i.getCOD_PROD().equals(bipado)){
                            produtoFragment.carregarProdutoNota(i, false);
                            return;
                        }
                    }
                }
            }
        });

        lvItens.setAdapter(adapterItens);
    }

    //############################################################################################################################
    //############################################################################################################################
    public void apresentarNotas(){
        // Starts the spinner and drops any selection before the request, since the rows that
        // selection came from are about to be replaced.
        srlNotas.setRefreshing(true);
        chaveNfe = null;

        new JsonListaNotas(this, "2", new JsonListaNotas.OnResult() {
            @Override
            public void onSuccess(ArrayList<NotaFiscal> notas) {
                // Each row tap stores the key shown in that row in chaveNfe, which btnSeparar then
                // fetches.
                ItemListAdapterNotas adapter = new ItemListAdapterNotas(PaginaConferirNota.this, notas,
                        v -> {
                            TextView tv = v.findViewById(R.id.tv_item_list_nota_chave_nfe);
                            chaveNfe = tv.getText().toString();
                        }
                );

                lvNotas.setAdapter(adapter);
                srlNotas.setRefreshing(false);
            }

            @Override
            public void onFail(String motico, ArrayList<NotaFiscal> notas) {
                // INTERNET gets a connection message and any other reason a generic one. Either
                // way the list is emptied, with a null row listener, and the spinner stops.
                if(motico.equals("INTERNET")){
                    f.exibeAlerta(PaginaConferirNota.this, "Verifique sua conexão com a internet!");
                }else{
                    f.exibeAlerta(PaginaConferirNota.this, "Falha ao buscar notas!");
                }

                ItemListAdapterNotas adapter = new ItemListAdapterNotas(PaginaConferirNota.this, new ArrayList<NotaFiscal>(), null);
                lvNotas.setAdapter(adapter);
                srlNotas.setRefreshing(false);
            }
        });
    }

    //############################################################################################################################
    //############################################################################################################################
    public void confereProduto(double qtd, String cod){
        // Null or empty codes are rejected with an error beep before any lookup.
        if(cod != null && !cod.isEmpty()){
            // Checar se deve usar cod barras
            if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasConferenciaEntrada()) {
                // When the company requires barcodes, a code failing f.isCodigoBarra is refused
                // before the note is searched.
                if (!f.isCodigoBarra(cod)) {
                    f.exibeAlertaObrigatorio(this, "Favor bipar um código de barras!");
                    App.beepErro();
                    return;
                }
            }

            NotaFiscalItem item = nota.buscaItem(cod);
            // The code must match an item of the loaded note; otherwise the code is echoed in the
            // error.
            if (item == null) {
                f.exibeAlertaObrigatorio(this, "Produto não encontrado nesta nota ('" + cod + "')!");
                App.beepErro();
                return;
            }

            // A fully counted item is still loaded into the product panel, but no quantity dialog
            // opens.
            if (item.getQtd_pendente() == 0) {
                produtoFragment.carregarProdutoNota(item, false);
                f.exibeAlertaObrigatorio(this, "Todas as unidades deste produto já foram conferidas!");
                App.beepErro();
                return;
            }

            // getQtd is given the code and the typed quantity, and its result is used from here
            // on. exibeAlertaConferenciaProduto replaces a non-positive result with the pending
            // quantity.
            posItemConferencia = nota.getTodosItens().indexOf(item);
            qtd = item.getQtd(cod, qtd);
            produtoFragment.carregarProdutoNota(item, false);
            exibeAlertaConferenciaProduto(cod, qtd);
        }else{
            f.exibeAlertaObrigatorio(this, "Produto inválido!");
            App.beepErro();
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    public void confirmarConferenciaProduto(double qtd, NotaFiscalItem item){
        // Adds to the local count: for example, 5 counted plus 3 confirmed stores 8. The current
        // time is recorded as the last check.
        item.setQTD_CONFERIDO_LOCAL(item.getQTD_CONFERIDO_LOCAL() + qtd);
        item.setULTIMA_CONFERENCIA((int)System.currentTimeMillis());

        // The item row is saved immediately, so the count survives leaving the screen before the
        // note is confirmed.
        DBNotaFiscalItem.gravarNotaFiscalItem(item);
        // Focus returns to the product search field for the next scan, and the panel is reset
        // before the list is reloaded under the current filters.
        pesquisaProdutoFragment.requestFocus();
        pesquisaProdutoFragment.getEdit().requestFocus();

        produtoFragment.limpaDadosAnteriores();
        produtoFragment.showSimplificado();
        App.beepSucesso1();

        nota.carregarItens(f.getValorAutoComplete(actSecao, secoes), f.getValorAutoComplete(actSituacao, situacoes));
        apresentarItens();

    }

    //############################################################################################################################
    //############################################################################################################################
    public void confimarConferencia(){
        if(nota != null) {
            // ConfirmaConferenciaNota is given only the note id.
            new ConfirmaConferenciaNota(this, nota.getID(), new ConfirmaConferenciaNota.OnResult() {
                @Override
                public void onSuccess() {
                    // The local copy is deleted and nota cleared before atualizarLayout, so the
                    // layout switches back to the list. The active note id is then reset to 0 and
                    // saved, so carregarNotaFiscal will not reload this note.
                    DBNotaFiscal.deletarNotaFiscal(nota.getID());
                    nota = null;
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    atualizarLayout();
                    f.exibeAlerta(PaginaConferirNota.this, "Conferência confirmada com sucesso!");
                    App.beepSucesso1();

                    Global.getGlobal().getEmpresa().setNOTA_FISCAL_ATIVA(0);
                    Global.getGlobal().getEmpresa().salvar();
                    apresentarNotas();
                }

                @Override
                public void onFail(String motivo, ArrayList<ConfirmaConferenciaNota.ResValidacao> lstPendentes) {
                    String msg = "";
                    int qtd1 = 0, qtd2 = 0;

                    // A non-empty pending list takes priority over motivo. Entries whose erro is
                    // INEXISTENTE go to the not-found block; all others go to the quantity block
                    // with counted and remaining amounts. The not-found block comes first: one
                    // INEXISTENTE entry and two others give str3 plus three newlines, then str2
                    // listing two products.
                    if (lstPendentes != null && lstPendentes.size() > 0) {
                        String str = "", str2 = "##############################\nA conferência dos seguintes Produtos estipularam a quantidade permitida: \n";
                        String str3 = "##############################\nOs seguintes Produtos não foram encontrados na Nota: \n\n";

                        for (ConfirmaConferenciaNota.ResValidacao s : lstPendentes) {
                            if (s.erro.equals("INEXISTENTE")) {
                                str3 += "\n" + s.descricao + "\n\n";
                                qtd1 += 1;
                            } else {
                                str2 += "\n" + s.descricao + "\n";
                                str2 += "Conferido: " + s.qtd + " Restante: " + s.qtdPendente + "\n\n";
                                qtd2 += 1;
                            }
                        }

                        if (qtd1 > 0) str = str3 + "\n\n\n";
                        if (qtd2 > 0) str += str2;

                        msg = str;
                    } else if (motivo.equals("STATUS")) {
                        msg = "Nota não foi liberada. Favor verificar.";
                    } else if (motivo.equals("IMAGEM")) {
                        msg = "Falha ao enviar imagens da conferência.";
                    } else if (motivo.equals("CONEXAO")) {
                        msg = "Falha ao comunicar com o servidor. Verifique sua configuração e tente novamente.";
                    } else if (motivo.equals("SEM_ITENS")) {
                        msg = "Nenhum item foi conferido. Favor verificar.";
                    } else {
                        msg = "Falha ao confirmar conferência da Nota.";
                    } 

                    // Retry calls confimarConferencia again, sending the note id anew.
                    f.exibeAlertaConfirmacao(PaginaConferirNota.this, msg,
                            new Runnable() {
                                @Override
                                public void run() {
                                    confimarConferencia();
                                }
                            }, null, "Tentar novamente", "Cancelar"
                    );
                }
            });
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are merged into the search fields; the scanner call at the end
        // still runs for every result.
        if(resultCode == Activity.RESULT_OK) {
            ////############################################################################################################################
            ////############################################################################################################################
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                //////// Pega resultado da página teclado numérico
                String resultado = data.getExtras().getString("resultado");

                ////// Continua o processo
                if (resultado != null && resultado.length() > 0) {
                    // The keypad text goes through Mascara.removerMascaraSemCifrao and is
                    // truncated with intValue(). The field holds quantity*code: a field of 789
                    // with keypad 5 becomes 5*789, and 2*789 with keypad 5 also becomes 5*789,
                    // keeping only the part after the first asterisk.
                    int qtd = Mascara.removerMascaraSemCifrao(resultado).intValue();
                    String aux = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    if (aux.contains("*")) {
                        // Pattern.quote is needed because * is a regex metacharacter. The limit of
                        // 2 keeps any later asterisks inside the code part.
                        String[] vet = aux.split(Pattern.quote("*"), 2);
                        String cod = vet[1];
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + cod);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + aux);
                    }
                }
            }

            ////############################################################################################################################
            ////############################################################################################################################
            if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                //////// Pega resultado da página teclado numérico
                String resultado = data.getExtras().getString("resultado");

                ////// Continua o processo
                if (resultado != null && resultado.length() > 0) {
                    // Here the returned text is the product code, which is placed after any
                    // existing quantity.
                    String qtd = resultado.trim();

                    String aux = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    // An existing quantity prefix is kept: field 3*111 with returned code 222
                    // becomes 3*222. A field without an asterisk is replaced by the code alone.
                    // The search then runs at once.
                    if (aux.contains("*")) {
                        String[] vet = aux.split(Pattern.quote("*"), 2);
                        String cod = vet[0];
                        pesquisaProdutoFragment.getEdit().setText(cod + "*" + qtd);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "");
                    }
                    
                    pesquisaProdutoFragment.pesquisar();
                }
            }

            ////############################################################################################################################
            ////############################################################################################################################
            if (requestCode == REQUEST_CODE_NOTA || requestCode == REQUEST_CODE_NOTA_COD_BARRA_CAMERA) {
                //////// Pega resultado da página teclado numérico
                String resultado = data.getExtras().getString("resultado");

                ////// Continua o processo
                if (resultado != null && resultado.length() > 0) {
                    // The key is parsed only to check that it is positive; the field receives the
                    // trimmed text itself, not the parsed number.
                    int qtd = Mascara.removerMascaraSemCifrao(resultado).intValue();

                    if (qtd > 0) {
                        pesquisaNotaFragment.getEdit().setText(resultado.trim());
                        pesquisaNotaFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }
        }

        // Runs after the branches above for every request code and every result code.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    //############################################################################################################################
    //############################################################################################################################
    @Override
    public void onRead(String cod) {
        // Reads are dropped while an alert is active.
        if(Global.getGlobal().hasAlertaAtivo()){
            return;
        }

        // The code is appended to whatever the field already holds, so a typed quantity and
        // asterisk stay in front of it. nota decides which search field receives the code.
        if(nota != null) {
            pesquisaProdutoFragment.getEdit().getText().append(cod);
            pesquisaProdutoFragment.pesquisar();
        }else{
            pesquisaNotaFragment.getEdit().getText().append(cod);
            pesquisaNotaFragment.pesquisar();
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    public void cancelarNota(){
        // The active id is reset and saved, then the local note is deleted and nota cleared, so
        // atualizarLayout returns to the list and apresentarNotas reloads it.
        Global.getGlobal().getEmpresa().setNOTA_FISCAL_ATIVA(0);
        Global.getGlobal().getEmpresa().salvar();

        DBNotaFiscal.deletarNotaFiscal(nota.getID());
        nota = null;
        atualizarLayout();
        apresentarNotas();
    }

    //############################################################################################################################
    //############################################################################################################################
    private void startTimer(){
        // Stopping first keeps a single timer, even though onResume calls this on every resume.
        stopTimer();
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long tempo) {
                // On each tick, unless an alert is active or canFocarEdit is cleared, focus goes
                // to the note search when no note is loaded and to the product search otherwise.
                if(!Global.getGlobal().hasAlertaAtivo()) {
                    if (canFocarEdit && nota == null) {
                        pesquisaNotaFragment.requestFocus();
                    } else if (canFocarEdit) {
                        pesquisaProdutoFragment.requestFocus();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    //############################################################################################################################
    //############################################################################################################################
    private void stopTimer(){
        if(countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    //############################################################################################################################
    //############################################################################################################################
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is also stopped when the activity is destroyed.
        stopTimer();
    }

    //############################################################################################################################
    //############################################################################################################################
    private void exibeAlertaConferenciaProduto(String cod, double pre){
        if(nota != null){
            NotaFiscalItem item = nota.buscaItem(cod);

            if(item != null) {
                // Written as !(pre > 0), so zero and negative quantities fall back to the pending
                // quantity: pre 0 with 12 pending opens the dialog at 12.
                if(!(pre > 0)){
                    pre = item.getQtd_pendente();
                }

                // The maximum of 9999999.0 is far above any pending amount, so counts above the
                // pending quantity are not blocked at this step.
                new AlertaQtdProduto(this, "Confirmar conferência:")
                        .setRespostaPosivita(
                                new SGIRunnable<Double>() {
                                    @Override
                                    public void run(Double vlr) {
                                        // The item is looked up again by code when the dialog is
                                        // answered, then counted through
                                        // confirmarConferenciaProduto.
                                        NotaFiscalItem item = nota.buscaItem(cod);

                                        if(item != null){
                                            confirmarConferenciaProduto(vlr, item);
                                        }
                                    }
                                })
                        .setValorInput(pre)
                        .setValorMaximo(9999999.0)
                        .setQtdConv(item.getProduto().getQTD_CONV())
                        .setUnidade(item.getProduto().getUNIDADE())
                        .setUnidConv(item.getProduto().getUNID_CONV())
                        .setProduto(item.getProduto())
                        .setCodigoBipado(cod)
                        .show();
            }
        }
    }

    /**
     * Back closes the screen without clearing the stored active note id, so carregarNotaFiscal can
     * reload that note on the next visit.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
}

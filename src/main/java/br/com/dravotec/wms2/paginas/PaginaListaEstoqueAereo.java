/*
 * Lists stock entries fetched from the server and runs stock actions on them: new, lower (descer),
 * move, change expiry date, change quantity, remove and print labels. The entries can be grouped
 * by product, by section or not at all, and actions target either one selected entry or a whole
 * selected section. Filter choices live in the static Filtros singleton, and carregaParams turns
 * them into the request JSON. apresentar sends that JSON and installs the adapter for whichever
 * grouping comes back, while apresentarRuas first reloads the street spinner and then runs a
 * callback that usually calls apresentar. Single-entry actions pass through
 * validaEstoqueAereoSelecionado, collect a quantity or date, send the change, refresh on success
 * and offer a retry with the same arguments on failure. Whole-section actions step through the
 * section's entries by recursion and end with a success/failure summary; with the extra selecao
 * set to "s" the page instead returns the chosen entry to its caller.
 */
package br.com.dravotec.wms2.paginas;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBSecao;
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
import br.com.dravotec.wms2.beans.SecaoRua;
import br.com.dravotec.wms2.comunicacao.JsonDatasExistentes;
import br.com.dravotec.wms2.comunicacao.JsonEstoqueReal;
import br.com.dravotec.wms2.comunicacao.JsonListaEstoqueAereo;
import br.com.dravotec.wms2.comunicacao.JsonListaSecoesRuas;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.send.AlteraDataVecimentoEstoqueAereo;
import br.com.dravotec.wms2.comunicacao.send.AlterarQuantidadeEstoqueAereo;
import br.com.dravotec.wms2.comunicacao.send.DescerEstoqueAereo;
import br.com.dravotec.wms2.comunicacao.send.MoverEstoqueAereo;
import br.com.dravotec.wms2.comunicacao.send.RemoverCompletamenteEstoqueAereo;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoPorProduto;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoPorSecao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoSemAgrupamento;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaMultiplaEscolha;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so that codes read by BluetoothScanner arrive in onRead; onCreate and
 * onResume register this instance with the scanner singleton.
 */
public class PaginaListaEstoqueAereo extends AppCompatActivity implements IOnReadBarcode {

    /**
     * Request codes matched in onActivityResult. NOVO is the create page, whose RESULT_OK triggers
     * a reload. SECAO_SELECAO picks the destination section for moving one entry. SECAO_SELECAO2
     * picks the destination for moving every entry of a section.
     */
    private final int REQUEST_CODE_NOVO = 50;
    private final int REQUEST_CODE_SECAO_SELECAO = 60;
    private final int REQUEST_CODE_SECAO_SELECAO2 = 61;

    /**
     * Created by startTimer and stopped in stopTimer and onDestroy; each tick may pull focus back
     * to the search field.
     */
    private SGITimer countDownTimer;

    private String TAG = "PAGINA_LISTA_ESTOQUE_AEREO";

    /**
     * Set to false while one of the option popups is open so the timer does not steal focus from
     * it; each popup's dismiss listener sets it back to true.
     */
    private boolean canFocarEdit = true;

    private PesquisaDigitadaFragment pesquisaDigitadaFragment;
    private ExpandableLayout elFiltros;
    private RadioGroup rgAgrupamento;
    private SwipeRefreshLayout srlEstoque;
    private ExpandableListView lvEstoque;

    private TableLayout tlButtons;
    private Button btnFiltros;
    private ImageButton btnOpcoes;
    private Button btnConfirmar;
    private Button btnCancelar;

    private Button btnNovo;
    private Button btnDescer;
    private Button btnMover;
    private Button btnMais;

    private LinearLayout llBtnNovo;
    private LinearLayout llBtnDescer;
    private LinearLayout llBtnMover;
    private LinearLayout llBtnMais;

    private TableLayout tlButtonsSelecao;
    private TextView spVencimento;
    private Spinner spRuas;
    private Spinner spOcupacao;
    private Spinner spOrdenacao;
    private TextView spFornecedor;

    /**
     * Expiry filter choices built in instanciarObjetos. Each key is a "start-end" pair or a fixed
     * keyword pair, and the label is what the multi-choice dialog shows.
     */
    private ArrayList<AutoCompleteItem> listaVencimentos;
    private ArrayList<AutoCompleteItem> listaFornecedores;

    /**
     * At most one of these three lists is non-null after a load: each apresentar result callback
     * nulls the other two, and the click listeners read only the list matching the current
     * adapter.
     */
    private ArrayList<Produto> listaPorProduto;
    private ArrayList<Secao> listaPorSecao;
    private ArrayList<EstoqueAereo> listaPorEstoqueAereo;

    /**
     * Written by carregaParams as SECAO, NENHUM or PRODUTO and passed to JsonListaEstoqueAereo so
     * the response is decoded for the same grouping. It stays null until carregaParams has run
     * once.
     */
    private String agrupamento;
    /**
     * The entry that single-item actions work on. apresentar clears it before each load, and the
     * child/group click listeners set it, so a reload never leaves a stale selection.
     */
    private EstoqueAereo estoqueAereoSelecionado;
    /**
     * Stock type filter sent in the request: "" shows both, "A" is set by the hide-picking option
     * and "P" by the hide-aerial option; the options menu switches its labels based on this value.
     */
    private String tipoEstoque = "";
    /**
     * True when the page was opened as a picker (extra selecao = "s"): the action bar is hidden,
     * the confirm/cancel bar is shown and grouping is forced to none.
     */
    private boolean selecao = false;
    /**
     * When false, carregaParams restricts the query to the current local stock id. It is set true
     * only if requested by the caller and more than one local stock exists.
     */
    private boolean todosEstoques = false;
    /**
     * Optional filters from the caller's intent extras. Each may be null, so carregaParams checks
     * them with f.isNullOrEmpty before adding them. codigoEnviado is echoed back in the result
     * intent.
     */
    private String filtraProduto = "";
    private String ignoraSecao = "";
    private String codigoEnviado = "";

    /**
     * Typed as the base class because it holds one of three concrete adapters. isModoSecao and the
     * section actions cast it to ItemListAdapterEstoqueAereoPorSecao after an instanceof check.
     */
    private BaseExpandableListAdapter adapter;

    /**
     * Builds the screen, applies picker-mode settings and intent filters, sets button enablement
     * from permissions, starts the scanner, then loads the street spinner. The list is loaded
     * right away only in picker mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_list_estoque_aereo);
        new DefaultActivityExceptionHandler(this);
        // instanciarObjetos must run before eventoBotoes, because eventoBotoes attaches listeners
        // to the views and fragment it looks up.
        instanciarObjetos();
        eventoBotoes();

        // Picker mode is detected after instanciarObjetos has run, so instanciarObjetos saw
        // selecao as false. That is why tlButtons is hidden here again.
        String selecao = getIntent().getStringExtra("selecao");
        if (selecao != null && selecao.toLowerCase().equals("s")) {
            this.selecao = true;
            tlButtons.setVisibility(View.GONE);
            tlButtonsSelecao.setVisibility(View.VISIBLE);

            rgAgrupamento.setVisibility(View.GONE);
            // Written into the shared Filtros singleton, so the "sem" grouping stays in effect for
            // later openings of this page in the same process as well.
            Filtros.getInstance().setAgrupamento(R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_sem);
            elFiltros.collapse();
        }

        filtraProduto = getIntent().getStringExtra("filtraProduto");
        ignoraSecao = getIntent().getStringExtra("ignoraSecao");
        codigoEnviado = getIntent().getStringExtra("codigoEnviado");

        String todosEstoques = getIntent().getStringExtra("todosEstoques");
        if (todosEstoques != null && todosEstoques.toLowerCase().equals("s") && DBLocalEstoque.list(0, true).size()>1)
            this.todosEstoques = true;
        else
            this.todosEstoques = false;

        // The two-argument can overload is used only to enable or disable the buttons. The click
        // handlers check the permission again with the one-argument form before acting.
        btnNovo.setEnabled(GerenciadorPermissoes.can("EST_ARM_BTN_NOVO", false));
        btnDescer.setEnabled(GerenciadorPermissoes.can("EST_ARM_BTN_DESCER", false));
        btnMover.setEnabled(GerenciadorPermissoes.can("EST_ARM_BTN_MOVER", false));

        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        // Streets are loaded first because the rua filter depends on them. In picker mode the list
        // is then loaded and the keyboard is hidden. Otherwise the list waits for a filter event,
        // search or scan.
        apresentarRuas(() -> {
            if (this.selecao) {
                apresentar();
                App.esconderTeclado(this, pesquisaDigitadaFragment.getEdit());
            }
        });
    }

    /**
     * Runs on every return to the page: checks the login, registers this activity with the scanner
     * again (another page may have taken it over), and restarts the focus timer.
     */
    @Override
    public void onResume(){
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);

        startTimer();
    }

    /**
     * Looks up all views, applies company and global visibility rules, restores filter values from
     * Filtros and wires the filter controls. Each filter change writes to Filtros and calls
     * apresentar.
     */
    public void instanciarObjetos(){
        srlEstoque = findViewById(R.id.srl_list_estoque_aereo_lista);
        // Pull-to-refresh only stops the spinner animation; it does not reload data. apresentar
        // drives the refreshing state itself.
        srlEstoque.setOnRefreshListener(() -> srlEstoque.setRefreshing(false));

        lvEstoque = findViewById(R.id.lv_list_estoque_aereo);

        tlButtons = findViewById(R.id.tl_list_estoque_aereo_buttons);
        tlButtonsSelecao = findViewById(R.id.tl_list_estoque_aereo_buttons_selecao);

        llBtnNovo = findViewById(R.id.ll_btn_list_estoque_aereo_novo);
        llBtnDescer = findViewById(R.id.ll_btn_list_estoque_aereo_descer);
        llBtnMover = findViewById(R.id.ll_btn_list_estoque_aereo_mover);
        llBtnMais = findViewById(R.id.ll_btn_list_estoque_aereo_mais);

        // The new-entry button container is hidden for the companies matched by these two Empresa
        // checks and shown otherwise.
        if (Empresa.isSERGIO() || Empresa.isMATHEUZAO()) {
            llBtnNovo.setVisibility(View.GONE);
        } else {
            llBtnNovo.setVisibility(View.VISIBLE);
        }

        pesquisaDigitadaFragment = (PesquisaDigitadaFragment) getSupportFragmentManager().findFragmentById(R.id.f_list_estoque_aereo_pesquisa);
        // Puts the last search text back into the field because Filtros outlives the activity.
        pesquisaDigitadaFragment.getEdit().setText(Filtros.getInstance().getPesquisa());

        elFiltros = findViewById(R.id.el_list_estoque_aereo);
        rgAgrupamento = findViewById(R.id.rg_list_estoque_aereo_consulta_pesquisa_agrupamento);

        spVencimento = findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_tipo_vencimento);
        spRuas = findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_ruas);
        spOcupacao = findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_mostrar_secoes);
        spOrdenacao = findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_tipo_ordenacao);
        spFornecedor = findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_fornecedor);

        btnOpcoes = findViewById(R.id.btn_list_estoque_aereo_opcoes);
        btnFiltros = findViewById(R.id.btn_list_estoque_aereo_filtro);
        btnNovo = findViewById(R.id.btn_list_estoque_aereo_novo);
        btnDescer = findViewById(R.id.btn_list_estoque_aereo_descer);
        btnMover = findViewById(R.id.btn_list_estoque_aereo_mover);
        btnMais = findViewById(R.id.btn_list_estoque_aereo_mais);
        btnConfirmar = findViewById(R.id.btn_list_estoque_aereo_confirmar);
        btnCancelar = findViewById(R.id.btn_list_estoque_aereo_cancelar);

        // The global flag hides the action bar outright. Otherwise it is shown only outside picker
        // mode, but selecao still has its default false here, and onCreate hides the bar later if
        // needed.
        if(Global.getGlobal().esconderBotoesAcao()) {
            tlButtons.setVisibility(View.GONE);
        } else {
            if (!selecao)
                tlButtons.setVisibility(View.VISIBLE);
        }

        // The checked id comes from Filtros and may be a default chosen by company. Changing the
        // radio button stores the new id and reloads the list with that grouping.
        rgAgrupamento.check(Filtros.getInstance().getAgrupamento());
        rgAgrupamento.setOnCheckedChangeListener((radioGroup, i) -> {
            Filtros.getInstance().setAgrupamento(i);
            apresentar();
        });

        // The first three choices are fixed: ignore, overdue and indeterminate. Index 0
        // ("Ignorar") is the default selection added below when Filtros has no expiry choices yet.
        listaVencimentos = new ArrayList<>();
        listaVencimentos.add(new AutoCompleteItem("ignorar-ignorar", "Ignorar"));
        // The overdue range runs from a fixed early date up to today, joined with '-' in the same
        // way as the monthly keys below.
        listaVencimentos.add(new AutoCompleteItem(
                "01/01/2001-" + f.converterDateEmString(new Date()),
                "Vencido"));
        listaVencimentos.add(new AutoCompleteItem(
                "indeterminado-indeterminado",
                "Indeterminado"));

        // Adds one choice per month for the current month and the next eleven. For example, with
        // today in a 30-day month, i = 0 gives day 1 through day 30 of that month, and i = 1 moves
        // the calendar one month ahead before computing the bounds.
        for (int i = 0 ; i<12 ; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, i);

            Calendar primeiroDia = Calendar.getInstance();
            primeiroDia.setTime(calendar.getTime());
            primeiroDia.set(Calendar.DAY_OF_MONTH, 1);

            Calendar ultimoDia = Calendar.getInstance();
            ultimoDia.setTime(calendar.getTime());
            // getActualMaximum follows the month length and leap years, so February gets 28 or 29
            // as its last day.
            ultimoDia.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            String d1 = f.converterDateEmString(primeiroDia.getTime());
            String d2 = f.converterDateEmString(ultimoDia.getTime());
            // The key concatenates the first-day and last-day strings with '-'; the label comes
            // from the month/year formatter.
            String d = d1+'-'+d2;
            listaVencimentos.add(new AutoCompleteItem(d, f.converterDateEmStringFormatoMesAno(calendar.getTime())));
        }

        // The filter must hold at least one choice so getStringVencimentos shows something and the
        // request always carries a vencimento item.
        if (Filtros.getInstance().getVencimentos().size() == 0) {
            Filtros.getInstance().getVencimentos().add(listaVencimentos.get(0));
        }

        spVencimento.setClickable(true);
        spVencimento.setFocusable(true);
        // Opens a multi-choice dialog preloaded with the current selections; on confirm the new
        // list replaces the stored one, the label is rebuilt and the list reloads.
        spVencimento.setOnClickListener(view -> {
            new AlertaMultiplaEscolha(this)
                    .setTitulo("Selecione os vencimentos.")
                    .setItens(listaVencimentos, Filtros.getInstance().getVencimentos())
                    .setOnConfirm(vencimentos -> {
                        Filtros.getInstance().setVencimentos(vencimentos);
                        spVencimento.setText(getStringVencimentos());
                        apresentar();
                    })
                    .show();
        });
        spVencimento.setText(getStringVencimentos());

        ArrayAdapter<CharSequence> adapterRuas = ArrayAdapter.createFromResource(this, R.array.ruas, android.R.layout.simple_spinner_item);
        adapterRuas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> adapterOcupacao = ArrayAdapter.createFromResource(this, R.array.ocupacao, android.R.layout.simple_spinner_item);
        adapterOcupacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOcupacao.setAdapter(adapterOcupacao);
        // The spinner position is used directly as the ocupacao code that carregaParams maps: 1 to
        // "S", 2 to "N", anything else to "".
        spOcupacao.setSelection(Filtros.getInstance().getOcupacao());
        // The listener is attached only after the 500 ms delay, so the setSelection just above
        // runs while no listener is attached and does not call apresentar.
        spOcupacao.postDelayed(() -> spOcupacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
                Filtros.getInstance().setOcupacao(pos);
                apresentar();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        }), 500);

        ArrayAdapter<CharSequence> adapterOrdenacao = ArrayAdapter.createFromResource(this, R.array.estoque_aereo_ordenacao, android.R.layout.simple_spinner_item);
        adapterOrdenacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrdenacao.setAdapter(adapterOrdenacao);
        spOrdenacao.setSelection(Filtros.getInstance().getOrdenacao());
        // Same delayed attach as the occupancy spinner. The stored position is decoded in
        // carregaParams.
        spOrdenacao.postDelayed(() -> spOrdenacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
                Filtros.getInstance().setOrdenacao(pos);
                apresentar();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        }), 500);

        listaFornecedores = DBFornecedor.getTodosFornecedoresAutoComplete();
        if (Filtros.getInstance().getFornecedores().size() == 0) {
            Filtros.getInstance().getFornecedores().add(listaFornecedores.get(0));
        }

        spFornecedor.setClickable(true);
        spFornecedor.setFocusable(true);
        spFornecedor.setOnClickListener(view -> {
            new AlertaMultiplaEscolha(this)
                    .setTitulo("Selecione os fornecedores.")
                    .setItens(listaFornecedores, Filtros.getInstance().getFornecedores())
                    .setOnConfirm(fornecedores -> {
                        Filtros.getInstance().setFornecedores(fornecedores);
                        spFornecedor.setText(getStringFornecedores());
                        apresentar();
                    })
                    .show();
        });
        spFornecedor.setText(getStringFornecedores());
    }

    /**
     * Wires the search fragment, the filter toggle, both popup menus and the bottom action
     * buttons. Every action funnels into the *Click methods so the permission and company checks
     * live in one place.
     */
    public void eventoBotoes() {
        // A typed or scanned search is stored in Filtros first so that carregaParams and
        // identificarFiltrosClick both see it.
        pesquisaDigitadaFragment.setOnSearchListener(pesquisa -> {
            Filtros.getInstance().setPesquisa(pesquisa);
            apresentar();
        });

        btnFiltros.setOnClickListener((view) -> {
            elFiltros.toggle(true);
        });

        // The anonymous listener keeps its two PopupWindow instances and their views as fields, so
        // each popup is inflated on the first click and reused on later ones.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            private PopupWindow popupWindowMais;
            View popupView;
            View popupViewMais;
            @Override
            public void onClick(View v) {
                // While the second-level menu is open, clicks on the options button are ignored,
                // so the two popups never show at the same time.
                if (popupWindowMais != null && popupWindowMais.isShowing()) {
                    if (popupWindowMais.isShowing()) {
                        return;
                    }
                }

                // Focus stealing is stopped before the popup opens and re-enabled by the dismiss
                // listener set just below.
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_list_estoque_aereo_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                // The dismiss listener is set again on every click; it is only assigned here, so
                // repeating it has no cumulative effect.
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                // A second click on the options button closes an open popup instead of opening
                // another one.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                TextView tvNovo = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_novo);
                TextView tvMover = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_mover);
                TextView tvMais = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_mais);
                TextView tvSecoes = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_secoes);
                TextView tvOcultarAereo = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_ocultar_aereo);
                TextView tvOcultarPicking = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_ocultar_picking);
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_reconectar_leitor);
                TextView tvIdentificarFiltros = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_identificar_filtros);

                // Both hide options are made visible first, because the tipoEstoque branch below
                // may have hidden one of them on an earlier click on this same reused view.
                tvOcultarPicking.setVisibility(View.VISIBLE);
                tvOcultarAereo.setVisibility(View.VISIBLE);

                // Menu visibility follows GerenciadorPermissoes.canVis, while the handlers
                // (novoClick, moverClick) still check can before acting.
                tvNovo.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_NOVO"));
                tvMover.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_MOVER"));

                tvNovo.setOnClickListener((clique) -> {
                    novoClick();
                    popupWindow.dismiss();
                });

                tvMover.setOnClickListener((clique) -> {
                    moverClick();
                    popupWindow.dismiss();
                });

                // Closes the first menu and opens the second-level menu at the same anchor. Its
                // item visibility and handlers are set again each time it opens.
                tvMais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // Inflated once with its own layout, separate from the btnMais popup,
                        // although it reuses the same text view ids.
                        if (popupWindowMais == null) {
                            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            popupViewMais = layoutInflater.inflate(R.layout.layout_pop_list_estoque_aereo_mais2, null);
                            popupWindowMais = new PopupWindow(popupViewMais, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindowMais.setOutsideTouchable(true);
                        }

                        if (popupWindowMais.isShowing()) {
                            popupWindowMais.dismiss();
                        } else {
                            popupWindowMais.showAsDropDown(btnOpcoes, 60, 0);
                        }

                        TextView tvAlterarVencimento = popupViewMais.findViewById(R.id.tv_popup_list_estoque_aereo_mais_alterar_vencimento);
                        TextView tvAlterarQuantidade = popupViewMais.findViewById(R.id.tv_popup_list_estoque_aereo_mais_alterar_quantidade);
                        TextView tvRemover = popupViewMais.findViewById(R.id.tv_popup_list_estoque_aereo_mais_remover);
                        TextView tvImprimirEtiqueta = popupViewMais.findViewById(R.id.tv_popup_list_estoque_aereo_mais_imprimir_etiqueta);

                        // Each item's visibility follows its own permission key, which matches the
                        // key checked inside the corresponding *Click method.
                        tvAlterarVencimento.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_ALT_VENC"));
                        tvAlterarQuantidade.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_ALT_QTD"));
                        tvRemover.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_REMOVER"));
                        tvImprimirEtiqueta.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_IMPRIMIR"));

                        tvAlterarVencimento.setOnClickListener((clique) -> {
                            alterarDataClick();
                            popupWindowMais.dismiss();
                        });

                        tvAlterarQuantidade.setOnClickListener((clique) -> {
                            alterarQuantidadeClick();
                            popupWindowMais.dismiss();
                        });

                        tvRemover.setOnClickListener((clique) -> {
                            removerClick();
                            popupWindowMais.dismiss();
                        });

                        tvImprimirEtiqueta.setOnClickListener((clique) -> {
                            imprimirEtiquetaClick();
                            popupWindowMais.dismiss();
                        });
                    }
                });

                // Opens the sections page with no extras, so it is not started for a result and
                // nothing comes back to onActivityResult.
                tvSecoes.setOnClickListener((clique) -> {
                    Intent intent = new Intent(PaginaListaEstoqueAereo.this, PaginaListaEstoqueAereoSecoes.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                });

                // Clears and saves the stored scanner, disconnects, resets iniciouConnectActivity
                // and asks the scanner to connect again, so the pairing starts over.
                tvReconectarLeitor.setOnClickListener((clique) -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });

                // Two-state toggle per option. With "A" (picking hidden) only "Mostrar Picking" is
                // offered and resets to "". With "P" only "Mostrar Estoque Aéreo" is offered. With
                // "" both hide options are offered. Each choice calls apresentar.
                if (tipoEstoque!=null && tipoEstoque.equals("A")) {
                    tvOcultarPicking.setText("Mostrar Picking");
                    tvOcultarAereo.setVisibility(View.GONE);
                    tvOcultarPicking.setOnClickListener((clique) -> {
                        tipoEstoque = "";
                        apresentar();
                        popupWindow.dismiss();
                    });
                } else
                if (tipoEstoque!=null && tipoEstoque.equals("P")) {
                    tvOcultarAereo.setText("Mostrar Estoque Aéreo");
                    tvOcultarPicking.setVisibility(View.GONE);
                    tvOcultarAereo.setOnClickListener((clique) -> {
                        tipoEstoque = "";
                        apresentar();
                        popupWindow.dismiss();
                    });
                } else {
                    tvOcultarPicking.setText("Ocultar Picking");
                    tvOcultarPicking.setOnClickListener((clique) -> {
                        tipoEstoque = "A";
                        apresentar();
                        popupWindow.dismiss();
                    });
                    tvOcultarAereo.setText("Ocultar Estoque Aéreo");
                    tvOcultarAereo.setOnClickListener((clique) -> {
                        tipoEstoque = "P";
                        apresentar();
                        popupWindow.dismiss();
                    });
                }

                tvIdentificarFiltros.setOnClickListener((clique)->{
                    identificarFiltrosClick();
                    popupWindow.dismiss();
                });
            }
        });

        // The bottom buttons call the same methods as the popup items, so behavior stays identical
        // whichever control is used.
        btnNovo.setOnClickListener((click) -> {
            novoClick();
        });

        btnDescer.setOnClickListener((click) -> {
            descerClick();
        });

        btnMover.setOnClickListener((click) -> {
            moverClick();
        });

        // Hides the keyboard before opening, then shows the popup anchored to the bottom-end
        // corner of the window with a 250 px vertical offset.
        btnMais.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;
            @Override
            public void onClick(View v) {
                App.esconderTeclado(PaginaListaEstoqueAereo.this, pesquisaDigitadaFragment.getEdit());
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_list_estoque_aereo_mais, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(btnMais, Gravity.BOTTOM|Gravity.END, 0, 250);
                }

                LinearLayout layout = popupView.findViewById(R.id.ll_popup_list_estoque_aereo_mais);
                TextView tvAlterarVencimento = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_mais_alterar_vencimento);
                TextView tvAlterarQuantidade = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_mais_alterar_quantidade);
                TextView tvRemover = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_mais_remover);
                TextView tvImprimirEtiqueta = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_mais_imprimir_etiqueta);

                tvAlterarVencimento.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_ALT_VENC"));
                tvAlterarQuantidade.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_ALT_QTD"));
                tvRemover.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_REMOVER"));
                tvImprimirEtiqueta.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_IMPRIMIR"));

                // In section mode the date and quantity items are hidden, because those two
                // actions have no whole-section variant. The orange background matches the one
                // atualizaBotoes gives the bar.
                if (isModoSecao()) {
                    tvAlterarVencimento.setVisibility(View.GONE);
                    tvAlterarQuantidade.setVisibility(View.GONE);
                    layout.setBackground(ContextCompat.getDrawable(PaginaListaEstoqueAereo.this, R.color.orangered));
                } else {
                    layout.setBackground(ContextCompat.getDrawable(PaginaListaEstoqueAereo.this, R.color.blue_light2));
                }

                tvAlterarVencimento.setOnClickListener((clique) -> {
                    alterarDataClick();
                    popupWindow.dismiss();
                });

                tvAlterarQuantidade.setOnClickListener((clique) -> {
                    alterarQuantidadeClick();
                    popupWindow.dismiss();
                });

                tvRemover.setOnClickListener((clique) -> {
                    removerClick();
                    popupWindow.dismiss();
                });

                tvImprimirEtiqueta.setOnClickListener((clique) -> {
                    imprimirEtiquetaClick();
                    popupWindow.dismiss();
                });
            }
        });

        // Picker confirmation requires a selected entry; the entry's fields are then returned to
        // the caller through retornarEstoqueAereo.
        btnConfirmar.setOnClickListener((view) -> {
            if (estoqueAereoSelecionado == null) {
                f.exibeAlertaObrigatorio(this, "Por favor, selecione um item!");
                return;
            }
            retornarEstoqueAereo(estoqueAereoSelecionado);
        });

        // Cancel still sends the extras "result" (empty) and codigo_enviado, so a caller that
        // reads them does not get nulls. The result code is RESULT_CANCELED.
        btnCancelar.setOnClickListener((view) -> {
            Intent intent = new Intent();
            intent.putExtra("result", "");
            intent.putExtra("codigo_enviado", !f.isNullOrEmpty(codigoEnviado) ? codigoEnviado : "") ;
            setResult(RESULT_CANCELED, intent);
            finish();
        });
    }

    /**
     * Checks the permission, then refuses when the company's synchronized entry/exit check is on.
     * Otherwise it opens the registration page for a result, and RESULT_OK reloads streets and
     * list in onActivityResult.
     */
    public void novoClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_NOVO"))
            return;

        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
            f.exibeAlerta(this, "Função desabilitada!");
            return;
        }

        Intent intent = new Intent(this, PaginaCadastroEstoqueAereo.class);
        startActivityForResult(intent, REQUEST_CODE_NOVO);
    }

    /**
     * In section mode lowers every entry of the selected section. Otherwise it lowers part of one
     * selected aerial entry after checking whether any other aerial stock of the same product has
     * an earlier expiry.
     */
    public void descerClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_DESCER"))
            return;

        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
            f.exibeAlerta(this, "Função desabilitada!");
            return;
        }

        // The whole-section branch is blocked by the same DESCE_PICK_VALDDE_MENOR_AER = "n"
        // setting, since per-item expiry checks are not done in the batch.
        if (isModoSecao()) {
            if (Global.getGlobal().getConfiguracao().getDESCE_PICK_VALDDE_MENOR_AER().equals("n")) {
                f.exibeAlertaObrigatorio(this, "Função não habilitada.");
                return;
            }

            // Starts the batch at index 0 with the section's current entry count as total and no
            // failures; confirma = true makes descerTodaSecao ask first.
            descerTodaSecao(
                    ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada,
                    true, 0, ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada.getEstoqueAereos().size(), 0);
            return;
        }

        validaEstoqueAereoSelecionado(() -> {
            // Only type "A" entries can be lowered; picking entries are refused here before any
            // request is made.
            if (!estoqueAereoSelecionado.getTIPO().equals("A")) {
                f.exibeAlerta(this, "Não é possível descer produtos do picking");
                return;
            }

            // Queries existing expiry dates for this product among type-A sections of the current
            // local stock that fall below the selected entry's date.
            TJSONObject json = new TJSONObject();
            json.addPairs("COD_PROD", estoqueAereoSelecionado.getCOD_PROD());
            json.addPairs("TIPO_SECAO", "A");
            json.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            // An entry with no expiry date is sent as the keyword "indeterminado" instead of a
            // formatted date.
            if (estoqueAereoSelecionado.getDATA_VENCIMENTO() == null) {
                json.addPairs("DATA_MENOR_QUE", "indeterminado");
            } else {
                json.addPairs("DATA_MENOR_QUE", f.converterDateEmStringComHora(estoqueAereoSelecionado.getDATA_VENCIMENTO()));
            }
            new JsonDatasExistentes(this, json, new JsonDatasExistentes.OnResult() {
                @Override
                public void onSuccess(TJSONArray datas) {
                    // Wraps the final confirmation and the quantity prompt so that both paths
                    // below (no earlier dates, or the user accepting them) reach
                    // exibeAlertaDescerProduto the same way.
                    Runnable runnable = () -> {
                        f.exibeAlertaConfirmacao(
                                PaginaListaEstoqueAereo.this,
                                "Tem certeza que deseja descer unidades do produto selecionado?",
                                () -> {
                                    PaginaListaEstoqueAereo.this.exibeAlertaDescerProduto();
                                },
                                null,
                                "Sim, tenho certeza",
                                "Cancelar");
                    };

                    // Any returned date means stock with an earlier expiry exists. With
                    // DESCE_PICK_VALDDE_MENOR_AER = "n" the action stops; otherwise the user is
                    // asked whether to continue.
                    if (datas.size() > 0) {
                        if (Global.getGlobal().getConfiguracao().getDESCE_PICK_VALDDE_MENOR_AER().equals("n")) {
                            f.exibeAlertaObrigatorio(
                                    PaginaListaEstoqueAereo.this,
                                    "Existem produtos com vencimento mais próximo no estoque aéreo");
                            return;
                        }

                        f.exibeAlertaConfirmacao(
                                PaginaListaEstoqueAereo.this,
                                "Existem produtos com vencimento mais próximo no estoque aéreo. Deseja continuar assim mesmo?",
                                runnable,
                                null,
                                "Sim",
                                "Cancelar");
                    } else {
                        runnable.run();
                    }
                }

                @Override
                public void onFail(String motivo) {
                    f.exibeAlerta(PaginaListaEstoqueAereo.this, "Falha ao buscar datas existentes");
                }
            });

        });
    }

    /**
     * Moving needs a destination, so the single-entry path goes through
     * exibeAlertaMoverProduto(""), which opens the section picker first. Section mode hands the
     * whole section to moverTodaSecao.
     */
    public void moverClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_MOVER"))
            return;

        if (isModoSecao()) {
            // An empty destination with confirmaNovaSecao = true makes moverTodaSecao ask, then
            // open the picker with REQUEST_CODE_SECAO_SELECAO2, then confirm the chosen
            // destination by name.
            moverTodaSecao(
                    ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada,
                    true, "", true,
                    0, ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada.getEstoqueAereos().size(), 0);
            return;
        }

        validaEstoqueAereoSelecionado(() -> {
            f.exibeAlertaConfirmacao(
                    this,
                    "Tem certeza que deseja mover unidades do produto selecionado?",
                    () -> {
                        exibeAlertaMoverProduto("");
                    },
                    null,
                    "Sim, tenho certeza",
                    "Cancelar");
        });
    }

    /**
     * Unlike the other edit actions there is no company synchronization check here; after
     * validation and confirmation the two-phase exibeAlertaAlterarDataVencimento starts with no
     * preset date.
     */
    public void alterarDataClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_ALT_VENC"))
            return;

        validaEstoqueAereoSelecionado(() -> {
            f.exibeAlertaConfirmacao(
                    this,
                    "Tem certeza que deseja a data de vencimento do produto selecionado?",
                    () -> {
                        exibeAlertaAlterarDataVencimento(null, false);
                    },
                    null,
                    "Sim, tenho certeza",
                    "Cancelar");
        });
    }

    /**
     * The synchronization check is repeated inside exibeAlertaAlterarQuantidade, so the quantity
     * prompt stays blocked even when that method is reached another way.
     */
    public void alterarQuantidadeClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_ALT_QTD"))
            return;

        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
            f.exibeAlerta(this, "Função desabilitada!");
            return;
        }

        validaEstoqueAereoSelecionado(() -> {
            f.exibeAlertaConfirmacao(
                    this,
                    "Tem certeza que deseja a alterar a quantidade do item selecionado?",
                    () -> {
                        exibeAlertaAlterarQuantidade();
                    },
                    null,
                    "Sim, tenho certeza",
                    "Cancelar");
        });
    }

    /**
     * Section mode removes every entry of the selected section; otherwise the selected entry is
     * removed after validation and confirmation.
     */
    public void removerClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_REMOVER"))
            return;

        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
            f.exibeAlerta(this, "Função desabilitada!");
            return;
        }

        if (isModoSecao()) {
            removerTodaSecao(
                    ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada,
                    true, 0, ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada.getEstoqueAereos().size(), 0);
            return;
        }

        validaEstoqueAereoSelecionado(() -> {
            f.exibeAlertaConfirmacao(
                    this,
                    "Tem certeza que deseja remover o item selecionado?",
                    () -> {
                        remover(estoqueAereoSelecionado.getID_ESTOQUE_AEREO());
                    },
                    null,
                    "Sim, tenho certeza",
                    "Cancelar");
        });
    }

    /**
     * Printing does not go through the company synchronization check. A whole section is printed
     * in the background by imprimirEtiquetaTodaSecao.
     */
    public void imprimirEtiquetaClick() {
        if (!GerenciadorPermissoes.can("EST_ARM_BTN_IMPRIMIR"))
            return;

        if (isModoSecao()) {
            imprimirEtiquetaTodaSecao(
                    ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada);
            return;
        }

        validaEstoqueAereoSelecionado(() -> {
            Impressora.imprimirEtiquetaEstoqueAereo(this, estoqueAereoSelecionado);
        });
    }

    /**
     * Both the initial value and the maximum are the entry's current quantity, so at most the full
     * amount can be lowered. Fractional input follows the product's VEND_FRACAO flag being "S".
     */
    public void exibeAlertaDescerProduto() {
        new AlertaQtdProduto(this, "Informe a quantidade que deseja descer:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double qtd) {
                        descerEstoqueAereo(qtd);
                    }
                })
                .setValorInput(estoqueAereoSelecionado.getQTD())
                .setValorMaximo(estoqueAereoSelecionado.getQTD())
                .setQtdConv(estoqueAereoSelecionado.getProduto().getQTD_CONV())
                .setUnidade(estoqueAereoSelecionado.getProduto().getUNIDADE())
                .setUnidConv(estoqueAereoSelecionado.getProduto().getUNID_CONV())
                .setProduto(estoqueAereoSelecionado.getProduto())
                .setTipo("CAIXA")
                .setApenasCxOuApenasUnidade(false)
                .setFracionado(estoqueAereoSelecionado.getProduto().getVEND_FRACAO().equals("S"))
                .show();
    }

    /**
     * Two-step flow. With no destination code it opens the section picker and returns;
     * onActivityResult then calls this method again with the chosen section code, which reaches
     * the quantity prompt.
     */
    public void exibeAlertaMoverProduto(String codSecDestino) {
        if (codSecDestino == null || codSecDestino.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            bundle.putString("todosEstoques", "s");
            // Per-company picking excludes fixed section codes plus the company's own section code
            // built from COD_EMP; otherwise the picker is restricted through the product's picking
            // sections, except when the Empresa check below is true.
            if (Global.getGlobal().getEmpresa().pickingPorEmpresa()) {
                bundle.putString("ignoraSecao", "99991,99992," + f.lPad(Global.getGlobal().getEmpresa().getCOD_EMP(), 5, "0"));
            } else {
                if (!Empresa.isMATHEUZAO_VAREJO())
                    bundle.putString("filtraSecaoPickingProduto", estoqueAereoSelecionado.getCOD_PROD());
            }

            if (Empresa.isMONGOIOS())
                bundle.putString("tipoSecaoProduto", "A");

            // Always passed so the picker can relate its list to the product being moved.
            bundle.putString("filtraSecoesProduto", estoqueAereoSelecionado.getCOD_PROD());

            Intent intent = new Intent(PaginaListaEstoqueAereo.this, PaginaListaEstoqueAereoSecoes.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SECAO_SELECAO);
            return;
        }

        // Same limits as lowering: start and maximum are the entry's full quantity. The chosen
        // amount and destination go to moverEstoqueAereo.
        new AlertaQtdProduto(this, "Informe a quantidade que deseja mover:")
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double qtd) {
                        moverEstoqueAereo(qtd, codSecDestino);
                    }
                })
                .setValorInput(estoqueAereoSelecionado.getQTD())
                .setValorMaximo(estoqueAereoSelecionado.getQTD())
                .setQtdConv(estoqueAereoSelecionado.getProduto().getQTD_CONV())
                .setUnidade(estoqueAereoSelecionado.getProduto().getUNIDADE())
                .setUnidConv(estoqueAereoSelecionado.getProduto().getUNID_CONV())
                .setProduto(estoqueAereoSelecionado.getProduto())
                .setTipo("CAIXA")
                .setApenasCxOuApenasUnidade(false)
                .setFracionado(estoqueAereoSelecionado.getProduto().getVEND_FRACAO().equals("S"))
                .show();
    }

    /**
     * Sends the lowering request for the selected entry. The id is copied into a final local
     * first, so the print callback still uses this entry's id after a reload clears the selection.
     */
    public void descerEstoqueAereo(double qtd) {
        final int idEstoqueAereo = estoqueAereoSelecionado.getID_ESTOQUE_AEREO();
        new DescerEstoqueAereo(
                this,
                idEstoqueAereo,
                qtd,
                false,
                new DescerEstoqueAereo.OnResult() {
            @Override
            public void onSuccess() {
                // With IMPRESSAO = "s" the success message also offers label printing, with the
                // runnable paired with "Sim" printing by id. Streets and list are reloaded right
                // after the offer in this branch.
                if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {
                    f.exibeAlertaConfirmacao(
                            PaginaListaEstoqueAereo.this,
                            "Registro alterado com sucesso! Deseja imprimir etiqueta?",
                            () -> {
                                Impressora.imprimirEtiquetaEstoqueAereo(PaginaListaEstoqueAereo.this, idEstoqueAereo);
                            },
                            () -> {
                                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Registro alterado com sucesso!");
                                apresentarRuas(() -> {
                                   apresentar();
                                });
                            }, "Sim", "Não");

                    apresentarRuas(() -> {
                        apresentar();
                    });
                    return;
                }

                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Registro alterado com sucesso!");
                apresentarRuas(() -> {
                    apresentar();
                });
            }

            @Override
            public void onFail(String motivo) {
                // Maps the known server codes to messages. A reason with the bracketed prefix is
                // shown with only the prefix removed; anything else, null included, gets the
                // generic failure text.
                String msg;
                if (motivo != null && motivo.equals("INEXISTENTE")) {
                    msg = "Item não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_INEXISTENTE")) {
                    msg = "Produto não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_BLOQUEADO")) {
                    msg = "Produto com estoque bloqueado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.startsWith("[SGI]")) {
                    msg = motivo.replace("[SGI]", "");
                } else {
                    msg = "Falha ao descer registro. Deseja tentar novamente?";
                }

                // The retry runnable calls this method again with the same quantity, but the id is
                // read again from estoqueAereoSelecionado at that point.
                f.exibeAlertaConfirmacao(PaginaListaEstoqueAereo.this, msg, () -> {
                    descerEstoqueAereo(qtd);
                }, null, "Tentar novamente", "Cancelar");
            }
        });
    }

    public void moverEstoqueAereo(double qtd, String codSecDestino) {
        // The destination must differ from the entry's current section; for example, picking the
        // section the entry already sits in stops here without a request.
        if (codSecDestino.equals(estoqueAereoSelecionado.getCOD_SEC())) {
            f.exibeAlertaObrigatorio(this,
                    "A seção escolhida deve ser diferente da seção atual!");
            return;
        }

        new MoverEstoqueAereo(
                this,
                estoqueAereoSelecionado.getID_ESTOQUE_AEREO(),
                qtd,
                codSecDestino,
                new MoverEstoqueAereo.OnResult() {
                    @Override
                    public void onSuccess(int idEstoqueAereo) {
                        // idEstoqueAereo > 0 is required before offering to print, because the
                        // label is printed for the id the move callback returned, not for the
                        // source entry.
                        if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s") && idEstoqueAereo>0) {
                            f.exibeAlertaConfirmacao(
                                    PaginaListaEstoqueAereo.this,
                                    "Registro alterado com sucesso! Deseja imprimir etiqueta?",
                                    () -> {
                                        Impressora.imprimirEtiquetaEstoqueAereo(PaginaListaEstoqueAereo.this, idEstoqueAereo);
                                    },
                                    () -> {
                                        f.exibeAlerta(PaginaListaEstoqueAereo.this, "Registro alterado com sucesso!");
                                        apresentarRuas(() -> {
                                            apresentar();
                                        });
                                    }, "Sim", "Não");

                            apresentarRuas(() -> {
                                apresentar();
                            });
                            return;
                        }

                        f.exibeAlerta(PaginaListaEstoqueAereo.this, "Registro alterado com sucesso!");
                        apresentarRuas(() -> {
                            apresentar();
                        });
                    }

                    @Override
                    public void onFail(String motivo) {
                        String msg;
                        if (motivo != null && motivo.equals("INEXISTENTE")) {
                            msg = "Item não encontrado. Deseja tentar novamente?";
                        } else if (motivo != null && motivo.equals("PRD_INEXISTENTE")) {
                            msg = "Produto não encontrado. Deseja tentar novamente?";
                        } else if (motivo != null && motivo.equals("PRD_BLOQUEADO")) {
                            msg = "Produto com estoque bloqueado. Deseja tentar novamente?";
                        } else if (motivo != null && motivo.startsWith("[SGI]")) {
                            msg = motivo.replace("[SGI]", "");
                        } else {
                            msg = "Falha ao mover registro. Deseja tentar novamente?";
                        }

                        // The retry runs moverEstoqueAereo again, so the same-section check and
                        // the current selection apply again.
                        f.exibeAlertaConfirmacao(PaginaListaEstoqueAereo.this, msg, () -> {
                            moverEstoqueAereo(qtd, codSecDestino);
                        }, null, "Tentar novamente", "Cancelar");
                    }
        });
    }

    /**
     * Two-phase method. With no preset date and vencIndeterminado false it only shows the date
     * input. Its callback calls back with either a date, or null and true for "no expiry", and
     * that second call sends the change.
     */
    public void exibeAlertaAlterarDataVencimento(LocalDate dataPredefinida, boolean vencIndeterminado) {
        if (dataPredefinida == null && !vencIndeterminado) {
            new AlertaData(this, "Informe a data de vencimento:")
                    .setValorInput(estoqueAereoSelecionado.getDATA_VENCIMENTO())
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate data) {
                            // A null date from the input means the user chose no expiry; passing
                            // true avoids reopening the input and sends a null date.
                            exibeAlertaAlterarDataVencimento(data, data==null ? true:false);
                        }
                    })
                    .setAceitaDataRetroativa(false)
                    .show();
            return;
        }

        // The Joda LocalDate is converted to java.util.Date, or sent as null for indeterminate
        // expiry.
        new AlteraDataVecimentoEstoqueAereo(
                this,
                estoqueAereoSelecionado.getID_ESTOQUE_AEREO(),
                (dataPredefinida!=null ? dataPredefinida.toDate():null),
                new AlteraDataVecimentoEstoqueAereo.OnResult() {
            @Override
            public void onSuccess(int idEstoqueAereo) {
                if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s") && idEstoqueAereo>0) {
                    f.exibeAlertaConfirmacao(
                            PaginaListaEstoqueAereo.this,
                            "Data de vencimento alterada com sucesso! Deseja imprimir etiqueta?",
                            () -> {
                                Impressora.imprimirEtiquetaEstoqueAereo(PaginaListaEstoqueAereo.this, idEstoqueAereo);
                            },
                            () -> {
                                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Data de vencimento alterada com sucesso!");
                                apresentarRuas(() -> {
                                    apresentar();
                                });
                            }, "Sim", "Não");

                    apresentarRuas(() -> {
                        apresentar();
                    });
                    return;
                }

                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Data de vencimento alterada com sucesso!");
                apresentarRuas(() -> {
                    apresentar();
                });
            }

            @Override
            public void onFail(String motivo) {
                String msg;
                if (motivo != null && motivo.equals("INEXISTENTE")) {
                    msg = "Estoque aéreo não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_INEXISTENTE")) {
                    msg = "Produto não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_BLOQUEADO")) {
                    msg = "Produto com estoque bloqueado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.startsWith("[SGI]")) {
                    msg = motivo.replace("[SGI]", "");
                } else {
                    msg = "Falha ao alterar estoque aéreo. Deseja tentar novamente?";
                }

                // Retry sends the same date and flag again without reopening the input, since both
                // are non-default on this path.
                f.exibeAlertaConfirmacao(
                        PaginaListaEstoqueAereo.this,
                        msg,
                        () -> {
                            exibeAlertaAlterarDataVencimento(dataPredefinida, vencIndeterminado);
                        },
                        null,
                        "Repetir",
                        "Fechar");
            }
        });
    }

    /**
     * Reads the product's real stock and caps the new quantity by the stock not yet reserved plus
     * what this entry already holds.
     */
    public void exibeAlertaAlterarQuantidade() {
        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
            f.exibeAlerta(this, "Função desabilitada!");
            return;
        }

        new JsonEstoqueReal(this, estoqueAereoSelecionado.getCOD_PROD(), false,
                (sucesso, codProd, estoqueA, estoqueB, disponivel, reservado,
                 disponivelFiscal, reservadoFiscal, total) -> {
                // For example disponivel 100, reservado 30 and entry quantity 20 give a maximum of
                // 90. The entry's own 20 is added back because it is part of the stock counted as
                // used.
                double qtd = disponivel-reservado+ estoqueAereoSelecionado.getQTD();
                new AlertaQtdProduto(PaginaListaEstoqueAereo.this, "Informe a nova quantidade :")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double qtd) {
                                // The lambda parameter qtd shadows the computed maximum; the value
                                // sent is the user's new quantity. Zero is not accepted because
                                // setLiberaZero is false.
                                alterarQuantidade(estoqueAereoSelecionado.getID_ESTOQUE_AEREO(), qtd);
                            }
                        })
                        .setValorInput(estoqueAereoSelecionado.getQTD())
                        .setValorMaximo(qtd)
                        .setQtdConv(estoqueAereoSelecionado.getProduto().getQTD_CONV())
                        .setUnidade(estoqueAereoSelecionado.getProduto().getUNIDADE())
                        .setUnidConv(estoqueAereoSelecionado.getProduto().getUNID_CONV())
                        .setProduto(estoqueAereoSelecionado.getProduto())
                        .setTipo("CAIXA")
                        .setApenasCxOuApenasUnidade(false)
                        .setLiberaZero(false)
                        .setFracionado(estoqueAereoSelecionado.getProduto().getVEND_FRACAO().equals("S"))
                        .show();
        });
    }

    /**
     * Takes the id explicitly instead of reading the selection, so the retry and print callbacks
     * keep targeting the same entry even after apresentar clears estoqueAereoSelecionado.
     */
    public void alterarQuantidade(int id, double qtd) {
        new AlterarQuantidadeEstoqueAereo(
                this,
                id,
                qtd,
                new AlterarQuantidadeEstoqueAereo.OnResult() {
            @Override
            public void onSuccess() {
                if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {
                    f.exibeAlertaConfirmacao(
                            PaginaListaEstoqueAereo.this,
                            "Quantidade alterada com sucesso! Deseja imprimir etiqueta?",
                            () -> {
                                Impressora.imprimirEtiquetaEstoqueAereo(PaginaListaEstoqueAereo.this, id);
                            },
                            () -> {
                                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Quantidade alterada com sucesso!");
                                apresentarRuas(() -> {
                                    apresentar();
                                });
                            }, "Sim", "Não");

                    apresentarRuas(() -> {
                        apresentar();
                    });
                    return;
                }

                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Quantidade alterada com sucesso!");
                apresentarRuas(() -> {
                    apresentar();
                });
            }

            @Override
            public void onFail(String motivo) {
                String msg;
                if (motivo != null && motivo.equals("INEXISTENTE")) {
                    msg = "Estoque aéreo não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_INEXISTENTE")) {
                    msg = "Produto não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_BLOQUEADO")) {
                    msg = "Produto com estoque bloqueado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.startsWith("[SGI]")) {
                    msg = motivo.replace("[SGI]", "");
                } else {
                    msg = "Falha ao alterar estoque aéreo. Deseja tentar novamente?";
                }

                f.exibeAlertaConfirmacao(
                        PaginaListaEstoqueAereo.this,
                        msg,
                        () -> {
                            alterarQuantidade(id, qtd);
                        },
                        null,
                        "Repetir",
                        "Fechar");
            }
        });
    }

    /**
     * Same id-based pattern as alterarQuantidade, with no printing offer. The synchronization
     * check is repeated here because removerClick's check does not cover retries that call remover
     * directly.
     */
    public void remover(int id) {
        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
            f.exibeAlerta(this, "Função desabilitada!");
            return;
        }

        new RemoverCompletamenteEstoqueAereo(
                this,
                id,
                new RemoverCompletamenteEstoqueAereo.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaListaEstoqueAereo.this, "Item removido com sucesso!");
                apresentarRuas(() -> {
                    apresentar();
                });
            }

            @Override
            public void onFail(String motivo) {
                String msg;
                if (motivo != null && motivo.equals("INEXISTENTE")) {
                    msg = "Estoque aéreo não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_INEXISTENTE")) {
                    msg = "Produto não encontrado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.equals("PRD_BLOQUEADO")) {
                    msg = "Produto com estoque bloqueado. Deseja tentar novamente?";
                } else if (motivo != null && motivo.startsWith("[SGI]")) {
                    msg = motivo.replace("[SGI]", "");
                } else {
                    msg = "Falha ao alterar estoque aéreo. Deseja tentar novamente?";
                }

                f.exibeAlertaConfirmacao(
                        PaginaListaEstoqueAereo.this,
                        msg,
                        () -> {
                            remover(id);
                        },
                        null,
                        "Repetir",
                        "Fechar");
            }
        });
    }

    /**
     * Builds the exact parameters apresentar would send, plus AGRUPADO_POR, and passes the JSON
     * text to f.exibeAlertaConfirmacao with a runnable that copies that text to the clipboard.
     */
    public void identificarFiltrosClick() {
        TJSONObject json = carregaParams();

        // Propriedades especificas do ESTOQUE AEREO
        json.addPairs("AGRUPADO_POR", agrupamento);

        f.exibeAlertaConfirmacao(
                this,
                json.toString(),
                () -> {
                    // The clip label is empty; only the JSON text is put on the clipboard.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", json.toString());
                    clipboard.setPrimaryClip(clip);
                },
                null,
                "Copiar",
                "Fechar");
    }

    /**
     * Translates the Filtros state into the list request. It also sets the agrupamento field,
     * which apresentar passes separately to JsonListaEstoqueAereo, so this method must run before
     * that request.
     */
    private TJSONObject carregaParams () {
        // The checked radio id maps to a grouping name: the section button gives SECAO, the "sem"
        // button gives NENHUM and any other id gives PRODUTO.
        if (Filtros.getInstance().getAgrupamento() == R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_secao) {
            agrupamento = "SECAO";
        } else if (Filtros.getInstance().getAgrupamento() == R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_sem) {
            agrupamento = "NENHUM";
        } else {
            agrupamento = "PRODUTO";
        }

        String rua = "";
        // An empty street or a value containing "TO" sends no street filter; a single letter such
        // as "B" is sent as is.
        if (Filtros.getInstance().getRua() != null && !Filtros.getInstance().getRua().isEmpty() && !Filtros.getInstance().getRua().contains("TO")) {
            rua = Filtros.getInstance().getRua();
        }

        String ocupacao = "";
        if (Filtros.getInstance().getOcupacao() == 1) {
            ocupacao = "S";
        } else if (Filtros.getInstance().getOcupacao() == 2) {
            ocupacao = "N";
        }

        // Spinner position to sort key: 1 gives VENC, 2 keeps PRODUTO, and any other position, 0
        // included, gives SECAO.
        String ordenacao = "PRODUTO";
        if (Filtros.getInstance().getOrdenacao() == 1) {
            ordenacao = "VENC";
        } else if (Filtros.getInstance().getOrdenacao() != 2) {
            ordenacao = "SECAO";
        }

        ArrayList<AutoCompleteItem> fornecedores = new ArrayList();
        if (!getStringFornecedores().equals("TODOS"))
            fornecedores = Filtros.getInstance().getFornecedores();

        TJSONObject json = JsonListaEstoqueAereo.convertParams(
                agrupamento,
                Filtros.getInstance().getPesquisa(),
                Filtros.getInstance().getVencimentos(),
                rua,
                ocupacao,
                ordenacao,
                fornecedores,
                tipoEstoque
        );

        if (!todosEstoques)
            json.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

        // Filtros customizados
        if (!f.isNullOrEmpty(filtraProduto))
            json.addPairs("COD_PROD", filtraProduto);

        // COD_PROD and IGNORA_SECAO come only from the caller's extras, so normal openings of the
        // page send neither.
        if (!f.isNullOrEmpty(ignoraSecao))
            json.addPairs("IGNORA_SECAO", ignoraSecao);

        // With per-company picking the query is fixed to the company's section code built from
        // COD_EMP.
        if (Global.getGlobal().getEmpresa().pickingPorEmpresa()) {
            json.addPairs("COD_SEC", f.lPad(Global.getGlobal().getEmpresa().getCOD_EMP(), 5, "0"));
        }

        return json;
    }

    /**
     * Reloads the list. It clears the selection, builds the parameters, and replaces adapter,
     * click listeners and the matching list field from whichever grouped result arrives.
     */
    public void apresentar() {
        srlEstoque.setRefreshing(true);
        // Cleared before the request so an action started while loading finds no selection instead
        // of an entry that may no longer exist.
        estoqueAereoSelecionado = null;
        atualizaBotoes();

        TJSONObject json = carregaParams();
        // agrupamento was just set by carregaParams and tells the request which result callback to
        // call.
        new JsonListaEstoqueAereo(this, agrupamento, json, new JsonListaEstoqueAereo.OnResult() {
            @Override
            public void onResultPorProduto(ArrayList<Produto> produtos) {
                // The other two lists are nulled so their old data cannot be reached by a click
                // listener.
                listaPorSecao = null;
                listaPorEstoqueAereo = null;
                listaPorProduto = produtos;

                adapter = new ItemListAdapterEstoqueAereoPorProduto(
                        PaginaListaEstoqueAereo.this,
                        listaPorProduto);
                lvEstoque.setAdapter(adapter);

                // Returning false leaves the ExpandableListView's own expand/collapse behaviour in
                // place.
                lvEstoque.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
                    return false;
                });
                // Bounds-checked lookup by group and child position; an out-of-range click leaves
                // the selection null instead of throwing.
                lvEstoque.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
                    estoqueAereoSelecionado = null;
                    if (listaPorProduto!=null && listaPorProduto.size()>groupPosition &&
                            listaPorProduto.get(groupPosition).getEstoqueAereos().size()>childPosition) {
                        estoqueAereoSelecionado = listaPorProduto.get(groupPosition).getEstoqueAereos().get(childPosition);
                    }
                    atualizaBotoes();
                    return false;
                });

                if (listaPorProduto.size()==0) {
                    f.exibeAlerta(PaginaListaEstoqueAereo.this, "Nenhum resultado encontrado.");
                } else {
                    // On a non-empty result the search is cleared when f.isCodigoBarra returns
                    // true for it, so the next scan starts from an empty field.
                    if (f.isCodigoBarra(Filtros.getInstance().getPesquisa())) {
                        Filtros.getInstance().setPesquisa("");
                        pesquisaDigitadaFragment.clearText();
                    }
                }

                // The adapter was just replaced, yet it is invalidated and the views redrawn, then
                // the refresh indicator stops and the bar colors are set again.
                adapter.notifyDataSetInvalidated();
                lvEstoque.invalidateViews();
                srlEstoque.setRefreshing(false);
                atualizaBotoes();
            }

            @Override
            public void onResultPorSecao(ArrayList<Secao> secoes) {
                listaPorProduto = null;
                listaPorEstoqueAereo = null;
                listaPorSecao = secoes;

                adapter = new ItemListAdapterEstoqueAereoPorSecao(
                        PaginaListaEstoqueAereo.this,
                        listaPorSecao);
                lvEstoque.setAdapter(adapter);

                // A group click selects the whole section and clears the single entry, which turns
                // on section mode for isModoSecao and the orange bar in atualizaBotoes.
                lvEstoque.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
                    estoqueAereoSelecionado = null;
                    ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada = listaPorSecao.get(groupPosition);
                    adapter.notifyDataSetInvalidated();
                    atualizaBotoes();
                    return false;
                });
                // A child click does the reverse: it clears the section so the actions target only
                // the clicked entry.
                lvEstoque.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
                    estoqueAereoSelecionado = null;
                    ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada = null;
                    if (listaPorSecao!=null && listaPorSecao.size()>groupPosition &&
                            listaPorSecao.get(groupPosition).getEstoqueAereos().size()>childPosition) {
                        estoqueAereoSelecionado = listaPorSecao.get(groupPosition).getEstoqueAereos().get(childPosition);
                    }
                    adapter.notifyDataSetInvalidated();
                    atualizaBotoes();
                    return false;
                });

                if (listaPorSecao.size()==0) {
                    f.exibeAlerta(PaginaListaEstoqueAereo.this, "Nenhum resultado encontrado.");
                } else {
                    if (f.isCodigoBarra(Filtros.getInstance().getPesquisa())) {
                        Filtros.getInstance().setPesquisa("");
                        pesquisaDigitadaFragment.clearText();
                    }
                }

                adapter.notifyDataSetInvalidated();
                lvEstoque.invalidateViews();
                srlEstoque.setRefreshing(false);
                atualizaBotoes();
            }

            @Override
            public void onResultSemAgrupamento(ArrayList<EstoqueAereo> estoqueAereos) {
                listaPorProduto = null;
                listaPorSecao = null;

                listaPorEstoqueAereo = estoqueAereos;

                adapter = new ItemListAdapterEstoqueAereoSemAgrupamento(
                        PaginaListaEstoqueAereo.this,
                        listaPorEstoqueAereo);
                lvEstoque.setAdapter(adapter);

                // Without grouping every group is an entry, so a group click selects it; child
                // clicks do nothing.
                lvEstoque.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
                    estoqueAereoSelecionado = null;
                    if (listaPorEstoqueAereo!=null && listaPorEstoqueAereo.size()>groupPosition) {
                        estoqueAereoSelecionado = listaPorEstoqueAereo.get(groupPosition);
                    }
                    atualizaBotoes();
                    return false;
                });
                lvEstoque.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
                    return false;
                });

                Mascara.retiraLetras(Filtros.getInstance().getPesquisa()).length();
                if (listaPorEstoqueAereo.size()==0) {
                    f.exibeAlerta(PaginaListaEstoqueAereo.this, "Nenhum resultado encontrado.");
                } else {
                    // Besides the f.isCodigoBarra rule, this grouping also clears the search when
                    // LIMPA_PESQUISA_AUTO is "s".
                    if (f.isCodigoBarra(Filtros.getInstance().getPesquisa()) || Global.getGlobal().getConfiguracao().getLIMPA_PESQUISA_AUTO().equals("s")) {
                        Filtros.getInstance().setPesquisa("");
                        pesquisaDigitadaFragment.clearText();
                    }
                }

                adapter.notifyDataSetInvalidated();
                lvEstoque.invalidateViews();
                srlEstoque.setRefreshing(false);
                atualizaBotoes();
            }

            // The "INTERNET" code gets a connection message, and any other failure a generic one.
            // The old adapter and list stay in place.
            @Override
            public void onFail(String msg) {
                if (msg.equals("INTERNET"))
                    f.exibeAlerta(PaginaListaEstoqueAereo.this, "Verifique sua conexão com a internet!");
                else
                    f.exibeAlerta(PaginaListaEstoqueAereo.this, "Falha ao buscar!");

                srlEstoque.setRefreshing(false);
                atualizaBotoes();
            }
        });
    }

    /**
     * Loads the street list through JsonListaSecoesRuas's pre/post hooks and then calls onDone
     * once the spinner listener is attached. Each caller uses this to reload the list only after
     * streets are up to date.
     */
    public void apresentarRuas(Runnable onDone) {
        new JsonListaSecoesRuas(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // During loading the spinner is disabled, its listener removed and a single
                // placeholder item shown, so changing the adapter fires no filter event.
                spRuas.setEnabled(false);
                spRuas.setOnItemSelectedListener(null);

                String[] nomesRuas = {"Atualizando..."};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PaginaListaEstoqueAereo.this, android.R.layout.simple_spinner_item, nomesRuas);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spRuas.setAdapter(adapter);
            }

            @Override
            protected void onPostExecute(ArrayList<SecaoRua> ruas) {
                super.onPostExecute(ruas);
                // One label per street from textoSpinner, in server order.
                String[] nomesRuas = new String[ruas.size()];
                for(int i=0 ; i<ruas.size() ; i++) {
                    nomesRuas[i] = ruas.get(i).textoSpinner();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PaginaListaEstoqueAereo.this, android.R.layout.simple_spinner_item, nomesRuas);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spRuas.setAdapter(adapter);

                boolean selecionado = false;
                // The search starts at index 1, so index 0 is never matched against the stored
                // street and serves as the fallback when no later street equals Filtros.getRua().
                for(int i=1 ; i<ruas.size() ; i++) {
                    if (ruas.get(i).getRUA().equals(Filtros.getInstance().getRua())) {
                        spRuas.setSelection(i);
                        selecionado = true;
                        break;
                    }
                }
                if (!selecionado) {
                    spRuas.setSelection(0);
                }
                spRuas.setEnabled(true);
                // As with the other spinners, the listener is attached 500 ms after the
                // programmatic selection, and onDone runs only after that.
                spRuas.postDelayed(() -> {
                    spRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
                            // The street is taken from the first character of the displayed label.
                            // Labels containing "TOD" clear the street filter, which carregaParams
                            // then leaves out.
                            String s = ((TextView) view).getText().toString();
                            if (!s.toUpperCase().contains("TOD")) {
                                s = s.substring(0, 1);
                                Filtros.getInstance().setRua(s);
                            } else {
                                Filtros.getInstance().setRua("");
                            }
                            apresentar();
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    if (onDone!=null)
                        onDone.run();
                }, 500);
            }
        };
    }

    /**
     * Handles results only when RESULT_OK. Every result, including canceled ones, is then also
     * passed to BluetoothScanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_NOVO) {
                apresentarRuas(() -> {
                    apresentar();
                });
            }
            // The picker's result is the destination section code; a non-empty code moves on to
            // the quantity prompt for the still-selected entry.
            if (requestCode == REQUEST_CODE_SECAO_SELECAO) {
                String result = data.getStringExtra("result");
                if (!(result == null || result.isEmpty())) {
                    exibeAlertaMoverProduto(result);
                }
            }
            /* Fluxo para mover todo o itens de uma secao */
            if (requestCode == REQUEST_CODE_SECAO_SELECAO2){
                // codigo_enviado identifies which section started the move. It is matched against
                // the loaded sections, and the batch runs with the confirmation already given
                // (confirma false) and the destination-name confirmation still pending.
                String result = data.getStringExtra("result");
                String codigoEnviado = data.getStringExtra("codigo_enviado");
                if (!f.isNullOrEmpty(result) && !f.isNullOrEmpty(codigoEnviado)) {
                    // The section is looked up in listaPorSecao because the Secao object held
                    // before the picker opened is not kept elsewhere; at most one match is
                    // processed.
                    for(final Secao s : listaPorSecao) {
                        if (!s.getCOD_SEC().equals(codigoEnviado)) continue;

                        moverTodaSecao(s, false, result, true, 0, s.getEstoqueAereos().size(), 0);
                        break;
                    }
                }
            }
        }

        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    /**
     * Scanner input is ignored while an alert is showing. Otherwise it is written into the search
     * field and triggers the same search path as typing.
     */
    public void onRead(String codigo) {
        if (Global.getGlobal().hasAlertaAtivo()) {
        } else {
            pesquisaDigitadaFragment.getEdit().setText(codigo);
            pesquisaDigitadaFragment.callOnSearch();
        }
    }

    /**
     * Stops any earlier timer first so repeated onResume calls do not stack timers.
     */
    private void startTimer() {
        stopTimer();
        countDownTimer = new SGITimer(300) {
            // On each tick the search field gets focus again, unless an alert is active or a popup
            // has set canFocarEdit to false, so scans and typing land there.
            public void onTick(long millisUntilFinished) {
                if (Global.getGlobal().hasAlertaAtivo()) {
                } else if (canFocarEdit)
                    pesquisaDigitadaFragment.getEdit().requestFocus();
            }
        };

        countDownTimer.start();
    }

    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * Finishes without setting a result, so a caller in picker mode gets the platform's default
     * RESULT_CANCELED with no extras.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Guards for single-entry actions. It requires a selection whose product stock is not blocked
     * (PROD_BLOQUEAR_ESTOQUE "S") and, if the product is not loaded, fetches it and runs the
     * checks again before onComplete.
     */
    public void validaEstoqueAereoSelecionado(Runnable onComplete) {
        if (estoqueAereoSelecionado == null) {
            f.exibeAlertaObrigatorio(this, "Por favor, selecione um item!");
            return;
        }
        if (estoqueAereoSelecionado.getPROD_BLOQUEAR_ESTOQUE().equals("S")) {
            f.exibeAlertaObrigatorio(this, "Alterações no estoque do produto item selecionado estão bloqueadas no momento.");
            return;
        }
        // After the fetch, carregarProduto fills the entry's product and the recursive call
        // repeats all checks, so onComplete runs only once the product and its COD are present.
        if (estoqueAereoSelecionado.getProduto() == null || estoqueAereoSelecionado.getProduto().getCOD() == null) {
            new JsonProduto(this, estoqueAereoSelecionado.getCOD_PROD(), "", false, false, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);

                    if (produto==null) {
                        f.exibeAlertaObrigatorio(PaginaListaEstoqueAereo.this, "Falha ao buscar informações do produto");
                        return;
                    }

                    /* Atualiza o produto do item no estoque aereo e valida novamente */
                    estoqueAereoSelecionado.carregarProduto();
                    validaEstoqueAereoSelecionado(onComplete);
                }
            };
            return;
        }
        onComplete.run();
    }

    /**
     * Joins each selected label followed by ", ". For example {"Ignorar"} gives "Ignorar, ".
     */
    public String getStringVencimentos() {
        String v = "";
        for(AutoCompleteItem item : Filtros.getInstance().getVencimentos()) {
            v += item.valor+", ";
        }
        return v;
    }

    public String getStringFornecedores() {
        String v = "";
        for(AutoCompleteItem item : Filtros.getInstance().getFornecedores()) {
            if (item.valor.equals("TODOS"))
                return "TODOS";
            v += item.valor+", ";
        }
        return v;
    }

    /**
     * Colors the action bar and its buttons orange in section mode and light blue otherwise, so
     * the user can see whether actions will hit a whole section.
     */
    public void atualizaBotoes() {
        if (isModoSecao()) {
            btnNovo.setBackground(ContextCompat.getDrawable(this, R.drawable.background_orangered));
            btnDescer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_orangered));
            btnMover.setBackground(ContextCompat.getDrawable(this, R.drawable.background_orangered));
            btnMais.setBackground(ContextCompat.getDrawable(this, R.drawable.background_orangered));
            tlButtons.setBackground(ContextCompat.getDrawable(this, R.color.orangered));
        } else {
            btnNovo.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_light2));
            btnDescer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_light2));
            btnMover.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_light2));
            btnMais.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_light2));
            tlButtons.setBackground(ContextCompat.getDrawable(this, R.color.blue_light2));
        }
    }

    /**
     * Section mode requires the per-section adapter and a section selected by a group click. A
     * child click, a reload or another grouping turns it off.
     */
    public boolean isModoSecao() {
        return adapter!=null && adapter instanceof ItemListAdapterEstoqueAereoPorSecao && ((ItemListAdapterEstoqueAereoPorSecao)adapter).secaoSelecionada !=null;
    }

    /**
     * Lowers a section's entries one request at a time. Each request's callback calls this again
     * with atual + 1 and, on failure, falls + 1, until atual reaches total.
     */
    public void descerTodaSecao(Secao secao, boolean confirma, int atual, int total, int falhas) {
        if (secao == null || secao.getTIPO() == null || secao.getEstoqueAereos().size() == 0) return;
        // Only type-A sections are lowered; other sections, null ones or empty ones return without
        // a message.
        if (!secao.getTIPO().equals("A")) return;

        // With confirma true it only asks; the runnable restarts with confirma false, and the
        // recursive calls keep it false from then on.
        if (confirma) {
            f.exibeAlertaConfirmacao(this,
                    "Deseja realmente DESCER os itens da seção?", new Runnable() {
                        @Override
                        public void run() {
                            descerTodaSecao(secao, false, atual, total, falhas);
                        }
                    }, null);
            return;
        }

        // The entry at index atual is read from the live list, while total was fixed when the
        // batch started.
        if (atual < total) {
            EstoqueAereo item = secao.getEstoqueAereos().get(atual);

            new DescerEstoqueAereo(this, item, atual, total, false, new DescerEstoqueAereo.OnResult() {
                @Override
                public void onSuccess() {
                    descerTodaSecao(secao, confirma, atual + 1, total, falhas);
                }

                @Override
                public void onFail(String motivo) {
                    descerTodaSecao(secao, confirma, atual + 1, total, falhas + 1);
                }
            });
        } else {
            // For example total 5 with 2 failures reports Sucesso 3, Falha 2, Total 5. Both
            // outcomes pass apresentar as the callback so the list is reloaded.
            if (falhas > 0) {
                f.exibeAlertaObrigatorio(this,
                        "Ocorreram problemas ao descer os itens da seção."+
                        "\nSucesso: "+(total-falhas)+
                        "\nFalha: "+falhas+
                        "\nTotal: "+total, this::apresentar);
                App.beepErro();
            } else {
                App.beepSucesso1();

                f.exibeAlertaObrigatorio(this,
                        "Itens descidos com sucesso!", this::apresentar);
            }
        }
    }

    /**
     * Moves every entry of a section through three guarded stages before iterating: confirming the
     * action, picking a destination when secaoDestino is empty, and confirming the destination by
     * name.
     */
    public void moverTodaSecao(Secao secao, boolean confirma, String secaoDestino, boolean confirmaNovaSecao, int atual, int total, int falhas) {
        if (secao == null || secao.getTIPO() == null || secao.getEstoqueAereos().size() == 0) return;
        if (confirma) {
            f.exibeAlertaConfirmacao(this,
                    "Deseja realmente MOVER os itens da seção?", new Runnable() {
                        @Override
                        public void run() {
                            moverTodaSecao(secao, false, secaoDestino, confirmaNovaSecao, atual, total, falhas);
                        }
                    }, null);
            return;
        }

        // With no destination the picker is opened with the source section code in codigoEnviado;
        // onActivityResult uses it to find this section and calls back in with the chosen code.
        if (f.isNullOrEmpty(secaoDestino)) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            bundle.putString("todosEstoques", "s");
            bundle.putString("tipoSecaoProduto", "A");
            bundle.putString("codigoEnviado", secao.getCOD_SEC());
            if (Global.getGlobal().getEmpresa().pickingPorEmpresa()) {
                bundle.putString("ignoraSecao", "99991,99992," + f.lPad(Global.getGlobal().getEmpresa().getCOD_EMP(), 5, "0"));
            }

            Intent intent = new Intent(PaginaListaEstoqueAereo.this, PaginaListaEstoqueAereoSecoes.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SECAO_SELECAO2);
            return;
        }

        // The destination must exist in the local DBSecao; if not, the user is told to sync and
        // the list is reloaded. Otherwise both descriptions are shown, and the runnable continues
        // with confirmaNovaSecao false.
        if (confirmaNovaSecao) {
            Secao secaoDesc = DBSecao.getSecao(secaoDestino);
            if (secaoDesc == null) {
                f.exibeAlertaObrigatorio(this,
                        "Seção selecionada não foi encontrada na base de dados local. Favor realizar sincronização", this::apresentar);
                return;
            }
            f.exibeAlertaConfirmacao(
                    this,
                    "Movendo itens da seção '" + secao.getDESCRICAO() + "' para a seção '" + secaoDesc.getDESCRICAO()+"'. Confirma?",
                    () -> {
                        moverTodaSecao(secao, false, secaoDestino, false, atual, total, falhas);
                    },
                    null);
            return;
        }

        // Same sequential recursion as descerTodaSecao; the destination id returned for each entry
        // is not used in the batch.
        if (atual < total) {
            EstoqueAereo item = secao.getEstoqueAereos().get(atual);

            new MoverEstoqueAereo(this, item, secaoDestino, atual, total, new MoverEstoqueAereo.OnResult() {
                @Override
                public void onSuccess(int idEstoqueAereo) {
                    moverTodaSecao(secao, confirma, secaoDestino, confirmaNovaSecao, atual + 1, total, falhas);
                }

                @Override
                public void onFail(String motivo) {
                    moverTodaSecao(secao, confirma, secaoDestino, confirmaNovaSecao, atual + 1, total, falhas + 1);
                }
            });
        } else {
            if (falhas > 0) {
                f.exibeAlertaObrigatorio(this,
                        "Ocorreram problemas ao mover os itens da seção." +
                                "\nSucesso: " + (total-falhas) +
                                "\nFalha: " + falhas +
                                "\nTotal: " + total, this::apresentar);
                App.beepErro();
            } else {
                App.beepSucesso1();

                f.exibeAlertaObrigatorio(this,
                        "Itens movidos com sucesso!",
                        this::apresentar);
            }
        }
    }

    /**
     * Removes every entry of a section with the same confirm-then-recurse pattern and summary as
     * descerTodaSecao, but with no section-type restriction.
     */
    public void removerTodaSecao(Secao secao, boolean confirma, int atual, int total, int falhas) {
        if (secao == null || secao.getTIPO() == null || secao.getEstoqueAereos().size() == 0) return;

        if (confirma) {
            f.exibeAlertaConfirmacao(this,
                    "Deseja realmente REMOVER os itens da seção?",
                    () -> {
                        removerTodaSecao(secao, false, atual, total, falhas);
                    },
                    null);
            return;
        }

        // One request per entry in list order; a failure is only counted and the batch goes on to
        // the next entry.
        if (atual < total) {
            EstoqueAereo item = secao.getEstoqueAereos().get(atual);

            new RemoverCompletamenteEstoqueAereo(this, item, atual, total, new RemoverCompletamenteEstoqueAereo.OnResult() {
                @Override
                public void onSuccess() {
                    removerTodaSecao(secao, confirma, atual + 1, total, falhas);
                }

                @Override
                public void onFail(String motivo) {
                    removerTodaSecao(secao, confirma, atual + 1, total, falhas + 1);
                }
            });
        } else {
            if (falhas > 0) {
                f.exibeAlertaObrigatorio(this,
                        "Ocorreram problemas ao remover itens da seção." +
                                "\nSucesso: " + (total-falhas) +
                                "\nFalha: " + falhas +
                                "\nTotal: " + total, this::apresentar);
                App.beepErro();
            } else {
                App.beepSucesso1();

                f.exibeAlertaObrigatorio(this,
                        "Itens removidos da seção com sucesso!",
                        this::apresentar);
            }
        }
    }

    /**
     * Returns the entry's fields as strings; the id goes into both "result" and
     * "id_estoque_aereo". A missing expiry is sent as "" and codigo_enviado is echoed from the
     * intent that opened the page.
     */
    private void retornarEstoqueAereo(EstoqueAereo estoqueAereo) {
        Intent intent = new Intent();
        intent.putExtra("result", estoqueAereo.getID_ESTOQUE_AEREO()+"");
        intent.putExtra("id_estoque_aereo", estoqueAereo.getID_ESTOQUE_AEREO()+"");
        intent.putExtra("cod_prod", estoqueAereo.getCOD_PROD());
        intent.putExtra("cod_sec", estoqueAereo.getCOD_SEC());
        intent.putExtra("qtd", estoqueAereo.getQTD()+"");
        intent.putExtra("data_vencimento", estoqueAereo.getDATA_VENCIMENTO() != null ? f.converterDateEmStringComHora(estoqueAereo.getDATA_VENCIMENTO()) : "");
        intent.putExtra("codigo_enviado", !f.isNullOrEmpty(codigoEnviado) ? codigoEnviado : "") ;
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Prints one label per entry of the section on a background thread, with a non-cancelable
     * progress dialog sized to the entry count. An exception from a print counts as a failure.
     */
    public void imprimirEtiquetaTodaSecao(Secao secao) {
        new AsyncTask<Integer, Integer, Integer>() {
            int sucesso;
            int falha;
            int total;
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                total = secao.getEstoqueAereos().size();

                mProgressDialog = new ProgressDialog(PaginaListaEstoqueAereo.this);
                mProgressDialog.setMessage("Imprimindo etiquetas...");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMax(total);
                mProgressDialog.show();
            }

            @Override
            protected void onProgressUpdate(Integer... progresso) {
                super.onProgressUpdate(progresso);
                mProgressDialog.setProgress(progresso[0]);
            }

            @Override
            protected Integer doInBackground(Integer... integers) {
                // publishProgress(i + 1) reports one-based progress, so the bar reaches the max
                // set in onPreExecute after the last entry.
                for(int i=0 ; i<secao.getEstoqueAereos().size() ; i++) {
                    publishProgress(i+1);
                    try {
                        Impressora.imprimirEtiquetaEstoqueAereo(
                                PaginaListaEstoqueAereo.this,
                                secao.getEstoqueAereos().get(i));
                        sucesso++;
                    }catch (Exception e) {
                        falha++;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                mProgressDialog.dismiss();

                // The summary uses the counters from doInBackground; for example 4 entries with 1
                // exception report Sucesso 3, Falha 1, Total 4. Both outcomes reload the list
                // afterwards.
                if (falha > 0) {
                    f.exibeAlertaObrigatorio(PaginaListaEstoqueAereo.this,
                            "Ocorreram problemas ao enviar impressões."+
                                    "\nSucesso: "+sucesso+
                                    "\nFalha: "+falha+
                                    "\nTotal: "+total, () -> apresentar());
                    App.beepErro();
                } else {
                    App.beepSucesso1();

                    f.exibeAlertaObrigatorio(PaginaListaEstoqueAereo.this,
                            "Impressões enviadas com sucesso!",
                            () -> apresentar());
                }
            }
        }.execute();
    }


    /**
     * Filter state kept in a static lazily created instance, so it outlives any one activity
     * instance for as long as the process lives; the activity reads it on creation and writes it
     * on every filter change.
     */
    public static class Filtros {
        private static Filtros instancia;
        /**
         * Null until first read, when getAgrupamento fills in a default that depends on an Empresa
         * check. After that it holds a radio button id.
         */
        private Integer agrupamento = null;
        private String rua = "";
        private ArrayList<AutoCompleteItem> vencimentos = new ArrayList<>();
        /**
         * Spinner positions, not codes: ocupacao 1 is sent as "S", and ordenacao 0 is sent as
         * SECAO by carregaParams.
         */
        private int ocupacao = 1;
        private int ordenacao = 0;
        private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
        private String pesquisa = "";

        public static Filtros getInstance() {
            if (instancia == null) {
                instancia = new Filtros();
            }
            return instancia;
        }

        /**
         * Lazily picks the default grouping (product for one company check, section otherwise) and
         * keeps it, so later calls return the stored id.
         */
        public int getAgrupamento() {
            if (agrupamento == null) {
                if (Empresa.isARMAZEMDOSCOSMETICOS()) {
                    agrupamento = R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_produto;
                } else {
                    agrupamento = R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_secao;
                }
            }
            return agrupamento;
        }

        public void setAgrupamento(int agrupamento) {
            this.agrupamento = agrupamento;
        }

        public String getRua() {
            return rua;
        }

        public void setRua(String rua) {
            this.rua = rua;
        }

        public ArrayList<AutoCompleteItem> getVencimentos() {
            return vencimentos;
        }

        public void setVencimentos(ArrayList<AutoCompleteItem> vencimentos) {
            this.vencimentos = vencimentos;
        }

        public int getOcupacao() {
            return ocupacao;
        }

        public void setOcupacao(int ocupacao) {
            this.ocupacao = ocupacao;
        }

        public int getOrdenacao() {
            return ordenacao;
        }

        public void setOrdenacao(int ordenacao) {
            this.ordenacao = ordenacao;
        }

        /**
         * Turns a null search into "" on read, so callers such as f.isCodigoBarra and
         * carregaParams never get null from here.
         */
        public String getPesquisa() {
            if (pesquisa == null)
                pesquisa = "";
            return pesquisa;
        }

        public void setPesquisa(String pesquisa) {
            this.pesquisa = pesquisa;
        }

        public ArrayList<AutoCompleteItem> getFornecedores() {
            return fornecedores;
        }

        public void setFornecedores(ArrayList<AutoCompleteItem> fornecedores) {
            this.fornecedores = fornecedores;
        }
    }

}

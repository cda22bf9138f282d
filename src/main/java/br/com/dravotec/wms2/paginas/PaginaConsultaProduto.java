/*
 * Runs a product lookup screen: the search text, a situation spinner and optional street and block
 * filters live in the static Filtros singleton, and apresentar sends them to
 * JsonListaProdutosPesquisa, fills the RecyclerView and loads a tapped row into ProdutoFragment.
 * Codes reach the search from the Bluetooth scanner (onRead), from the camera scanner activity, or
 * from typing in PesquisaDigitadaFragment. An options popup acts on the product ProdutoFragment
 * currently holds: stock entry, picking-section change, label printing, field editing, section
 * lookup, screen lock and scanner reconnect. Started with the extra selecao set to "s", the page
 * works as a picker that hands the chosen product code back to its caller. Field edits go through
 * exibeAlertaEdicaoProduto, which prompts for and saves one field at a time, then calls itself
 * again after each successful server update.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonListaProdutosPesquisa;
import br.com.dravotec.wms2.comunicacao.send.AlterarInformacoesProduto;
import br.com.dravotec.wms2.comunicacao.send.BloqueiaDesbloqueiaTelaConsultaProduto;
import br.com.dravotec.wms2.comunicacao.send.MudarPickingProduto;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterProdutos;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaMultiplaEscolha;
import br.com.dravotec.wms2.paginas.components.AlertaQtd;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements IOnReadBarcode so the shared BluetoothScanner can deliver scanned text to onRead.
 * Most state is per instance, but the filters are kept in the static Filtros class, so they
 * outlive the activity.
 */
public class PaginaConsultaProduto extends AppCompatActivity implements IOnReadBarcode {
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell the
     * returning pages apart. REQUEST_CODE_PRODUTO_COD_BARRA is not used by any call in this class.
     */
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 11;
    private final int REQUEST_CODE_PRODUTO_ESTOQUE_AEREO = 12;
    /**
     * Used when the picking-section chooser returns, carrying the chosen section and the product
     * code that was sent to it.
     */
    private final int REQUEST_CODE_PRODUTO_MUDAR_SECAO_PICKNG_SELECAO_SECAO = 13;
    private String TAG = "PAGINA_CONSULTA_PRODUTO";

    private SwipeRefreshLayout srlProdutos;
    private Spinner spSituacao;
    private TextView spRuas, spBlocos;
    private ExpandableLayout elFiltros;
    private RecyclerView lvProdutos;
    private ProdutoFragment produtoFragment;
    private PesquisaDigitadaFragment pesquisaFragment;
    private ImageButton btnOpcoes;
    private Button btnFiltros, btnConfirmarSelecao, btnCancelarSelecao;
    private TableLayout tlButtonsSelecao;

    /**
     * Rebuilt on every successful search, so it always wraps the list passed to that search's
     * onResult.
     */
    private ItemListAdapterProdutos adapterProdutos;
    /**
     * Holds the latest search result. Row clicks search it by product code to find the Produto to
     * load.
     */
    private ArrayList<Produto> produtos = new ArrayList<>();
    /**
     * True when the caller asked for picker mode. It decides whether a barcode hit is returned to
     * the caller at once or only loaded for viewing.
     */
    private boolean selecao = false;
    /**
     * Opaque value taken from the starting intent and echoed back unchanged in the picker result.
     * A null becomes "" there.
     */
    private String dadosEnviados = "";
    /**
     * The next three values come from the starting intent and go straight into each
     * JsonListaProdutosPesquisa request as filters. Each is null when the caller did not send it.
     */
    private String tipoSecao = "";
    private String apenasControlaEstoque = "";
    private String produtosIgnorados = "";
    /**
     * Intent value; when it equals "S", the popup offers unlock instead of lock. It is read once
     * and never updated here.
     */
    private String telaBloqueada = "";

    /**
     * Setup order matters. The window feature is requested before the content view is set, as
     * Android requires. Views are bound before listeners are attached to them. The starting extras
     * are read last, which is safe because no search runs until the user triggers one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_consulta_produto);
        // Built with this activity and not kept in a field. Its behaviour is defined outside this
        // class.
        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        eventoBotoes();
        eventoFragments();

        // Hands this activity to the singleton scanner as the receiver for onRead, then starts the
        // scanner.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        // A value of "s" in any case turns on picker mode. In picker mode the situation filter is
        // forced to position 1, which apresentar maps to "A". Filtros is set directly because the
        // spinner listener is only attached 500 ms after setup, so setSelection alone would not
        // update the filter here.
        String selecao = getIntent().getStringExtra("selecao");
        if (selecao != null && selecao.toLowerCase().equals("s")) {
            this.selecao = true;
            tlButtonsSelecao.setVisibility(View.VISIBLE);
            spSituacao.setSelection(1);
            Filtros.getInstance().setSituacao(1);
        } else {
            tlButtonsSelecao.setVisibility(View.GONE);
        }

        // getStringExtra returns null for absent extras, so these fields may hold null instead of
        // the "" they were initialised with.
        tipoSecao = getIntent().getStringExtra("tipoSecao");
        apenasControlaEstoque = getIntent().getStringExtra("apenasControlaEstoque");
        produtosIgnorados = getIntent().getStringExtra("ignoraProdutoLocalEstoque");
        dadosEnviados = getIntent().getStringExtra("dados_enviados");
        telaBloqueada = getIntent().getStringExtra("tela_bloqueada");
    }

    /**
     * Checks the login and points the shared scanner back at this page each time it returns to the
     * foreground, because onCreate does this only once.
     */
    @Override
    public void onResume() {
        super.onResume();

        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
    }

    /**
     * Binds the fragments and views and wires the filter controls to Filtros. Each filter
     * confirmation runs a fresh search. It must run before eventoBotoes and eventoFragments, which
     * use the fields set here.
     */
    public void instanciarObjetos() {
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_consulta_produto);
        pesquisaFragment = (PesquisaDigitadaFragment) getSupportFragmentManager().findFragmentById(R.id.f_consulta_produto_pesquisa);

        srlProdutos = findViewById(R.id.srl_consulta_produto);
        // Pull-to-refresh only stops the spinner and reloads nothing. The spinner is otherwise
        // driven by apresentar, which turns it on and lets each request callback turn it off.
        srlProdutos.setOnRefreshListener(() -> {
            srlProdutos.setRefreshing(false);
        });

        elFiltros = findViewById(R.id.el_consulta_produto_filtros);
        tlButtonsSelecao = findViewById(R.id.tl_consulta_produto_buttons_selecao);

        lvProdutos = findViewById(R.id.lv_consulta_produtos);
        lvProdutos.setLayoutManager(new LinearLayoutManager(PaginaConsultaProduto.this));
        // Adds a fixed vertical gap of 10 and a light grey divider between product rows.
        lvProdutos.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvProdutos.addItemDecoration(new DividerItemDecorator(PaginaConsultaProduto.this, R.drawable.divider_gray_light));

        btnOpcoes = findViewById(R.id.btn_consulta_produto_opcoes);
        btnFiltros = findViewById(R.id.btn_consulta_produto_filtro);
        btnConfirmarSelecao = findViewById(R.id.btn_consulta_produto_confirmar);
        btnCancelarSelecao = findViewById(R.id.btn_consulta_produto_cancelar);

        spRuas = findViewById(R.id.et_consulta_produto_rua);
        spBlocos = findViewById(R.id.et_consulta_produto_bloco);
        spSituacao = findViewById(R.id.sp_consulta_produto_situacao);

        // The spinner positions come from the situacao_produto array. apresentar maps positions 1,
        // 2 and 3 to "A", "I" and "E" and any other position to "".
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.situacao_produto, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSituacao.setAdapter(adapter);
        // Starts the spinner at the position stored in Filtros, so the chosen situation survives
        // reopening the page.
        spSituacao.setSelection(Filtros.getInstance().getSituacao());
        // The selection listener is attached 500 ms later, so only selections made after that
        // point write back into Filtros through it. The initial position is taken from Filtros,
        // not written to it.
        spSituacao.postDelayed(() -> {
            spSituacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Filtros.getInstance().setSituacao(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }, 500);

        // Street options come from the local section database, with an "Ignorar" entry inserted at
        // the top.
        ArrayList<AutoCompleteItem> autoCompleteRuas = DBSecao.getTodasRuas();
        autoCompleteRuas.add(0, new AutoCompleteItem("", "Ignorar"));
        spRuas.setClickable(true);
        spRuas.setFocusable(true);
        // Each tap opens a multi-choice dialog pre-checked with the streets currently in Filtros.
        // Confirming stores the new list, refreshes the label text and runs a new search.
        spRuas.setOnClickListener(e -> {
            new AlertaMultiplaEscolha(this)
                    .setTitulo("Selecione as ruas.")
                    .setItens(autoCompleteRuas, Filtros.getInstance().getRuas())
                    .setOnConfirm(ruas -> {
                        Filtros.getInstance().setRuas(ruas);
                        spRuas.setText(getStringRuas());
                        apresentar();
                    }).show();
        });

        // Shows the stored street filter as soon as the page opens, before any dialog is used.
        spRuas.setText(getStringRuas());

        // Block options work like the street options, but the leading "Ignorar" entry is built
        // with "ignorar" instead of "" as its first argument.
        ArrayList<AutoCompleteItem> autoCompleteBlocos = DBSecao.getTodosBlocos();
        autoCompleteBlocos.add(0, new AutoCompleteItem("ignorar", "Ignorar"));
        spBlocos.setClickable(true);
        spBlocos.setFocusable(true);
        spBlocos.setOnClickListener(e -> {
            new AlertaMultiplaEscolha(this)
                    .setTitulo("Selecione os blocos.")
                    .setItens(autoCompleteBlocos, Filtros.getInstance().getBlocos())
                    .setOnConfirm(blocos -> {
                        Filtros.getInstance().setBlocos(blocos);
                        spBlocos.setText(getStringBlocos());
                        apresentar();
                    }).show();
        });

        spBlocos.setText(getStringBlocos());

        // The street and block filter row is shown only when the company check on Empresa returns
        // true and is hidden otherwise. The dialogs above are wired either way.
        findViewById(R.id.ll_consulta_produto_filtro_rua_bloco).setVisibility(!Empresa.isSERGIO() ? View.GONE : View.VISIBLE);
    }

    /**
     * Attaches the handlers for the options popup, the filter toggle and the picker confirm and
     * cancel buttons.
     */
    public void eventoBotoes() {
        // The anonymous listener keeps its popup and inflated view across clicks. The popup is
        // built on the first click and reused afterwards, so every later click toggles the same
        // window.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            // Null until the first click. Once created it is never cleared, so the same
            // PopupWindow is reused for the rest of the activity's life.
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View pView) {
                // A variável popupWindow checa se já há uma instância na tela
                if (popupWindow == null) {
                    // Inflated without a parent and sized to wrap its content. With outside
                    // touches enabled, tapping elsewhere closes it.
                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);

                    // Instancia o layout XML para dentro de um objeto View
                    popupView = inflater.inflate(R.layout.layout_pop_consulta_produto_opcoes, null);

                    // Cria o objeto PopUpWindow com as configurações
                    popupWindow = new PopupWindow(
                            popupView,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                // Esta condicional serve para que se o usuário clique no botão novamente, ele se feche.
                if (popupWindow.isShowing()) {
                    // A second tap on the options button while the popup is open closes it instead
                    // of opening another one.
                    popupWindow.dismiss();
                } else {
                    // Shown under the options button, shifted 60 pixels to the right.
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // Option views are looked up and re-bound on every click, including a click that
                // only closes the popup. Permission-based visibility is therefore re-checked each
                // time the menu opens.
                TextView tvEstoqueAereo = popupView.findViewById(R.id.tv_popup_consulta_produto_estoque_aereo);
                TextView tvMudarSecao = popupView.findViewById(R.id.tv_popup_consulta_produto_mudar_secao);
                TextView tvImprimirEtiquetaPickingOpcao = popupView.findViewById(R.id.tv_popup_consulta_produto_imprimir_etiqueta_picking);
                TextView tvImprimirEtiqueta3Colunas_opcao = popupView.findViewById(R.id.tv_popup_consulta_produto_imprimir_etiqueta_3colunas);
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_consulta_produto_reconectar_leitor);
                TextView tvEditarProduto = popupView.findViewById(R.id.tv_popup_consulta_produto_editar_produto);
                TextView tvBuscarProdutoSecao = popupView.findViewById(R.id.tv_popup_consulta_produto_buscar_secao_produto);
                TextView tvBuscarProdutoSecaoCamera = popupView.findViewById(R.id.tv_popup_consulta_produto_buscar_secao_produto_camera);
                TextView tvBloquearTela = popupView.findViewById(R.id.tv_popup_consulta_produto_bloquear_tela);
                TextView tvDesbloquearTela = popupView.findViewById(R.id.tv_popup_consulta_produto_desbloquear_tela);

                // GerenciadorPermissoes.canVis returns the visibility value for each option
                // directly from its permission key. Both print options share the same key.
                tvEstoqueAereo.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_NOVO"));
                tvMudarSecao.setVisibility(GerenciadorPermissoes.canVis("MUDAR_PICKING_CONSULTA_PRODUTO"));
                tvImprimirEtiquetaPickingOpcao.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_IMPRIMIR"));
                tvImprimirEtiqueta3Colunas_opcao.setVisibility(GerenciadorPermissoes.canVis("EST_ARM_BTN_IMPRIMIR"));
                tvEditarProduto.setVisibility(GerenciadorPermissoes.canVis("EDITAR_PRODUTO_CONSULTA_PRODUTO"));
                // Lock and unlock both start hidden. At most one of them becomes visible, and only
                // for users holding CONSULTA_PROD_BLOQUEAR.
                tvBloquearTela.setVisibility(View.GONE);
                tvDesbloquearTela.setVisibility(View.GONE);

                if (GerenciadorPermissoes.can("CONSULTA_PROD_BLOQUEAR", false)) {
                    if (telaBloqueada != null && telaBloqueada.equals("S")) {
                        tvDesbloquearTela.setVisibility(View.VISIBLE);
                    } else {
                        tvBloquearTela.setVisibility(View.VISIBLE);
                    }
                }


                // Stock entry needs a loaded product with a code. It is refused when the company's
                // entradaSaidaSincronizadaSGI flag is on, or when the product's EXTINTO equals
                // "S". After the user confirms, PaginaCadastroEstoqueAereo opens with COD_PROD; an
                // OK result reloads the list in onActivityResult.
                tvEstoqueAereo.setOnClickListener(pOpcaoAereo -> {
                    if (produtoFragment.getProduto() != null && produtoFragment.getProduto().getCOD() != null) {
                        if (Global.getGlobal().getEmpresa().entradaSaidaSincronizadaSGI()) {
                            f.exibeAlerta(PaginaConsultaProduto.this, "Função desabilitada!");
                            return;
                        }

                        // getEXTINTO is compared with equals called on it, so this check expects
                        // the loaded product to carry a non-null value there.
                        if (produtoFragment.getProduto().getEXTINTO().equals("S")) {
                            f.exibeAlerta(PaginaConsultaProduto.this, "Produto extinto! Favor verificar.");
                            return;
                        }

                        f.exibeAlertaConfirmacao(PaginaConsultaProduto.this, "Deseja informar estoque aéreo do produto " + produtoFragment.getProduto().getDESCRICAO() + "?", () -> {
                            Bundle parametros = new Bundle();
                            parametros.putString("COD_PROD", produtoFragment.getProduto().getCOD());
                            Intent it = new Intent(PaginaConsultaProduto.this, PaginaCadastroEstoqueAereo.class);
                            it.putExtras(parametros);
                            startActivityForResult(it, REQUEST_CODE_PRODUTO_ESTOQUE_AEREO);
                        }, null, "Sim", "Cancelar");

                        // Closes the popup right after the confirmation is shown, so the popup is
                        // gone whether or not the user confirms.
                        popupWindow.dismiss();
                    } else {
                        f.exibeAlerta(PaginaConsultaProduto.this, "Selecione um produto.");
                    }
                });

                // Picking-section change needs the ESTOQUE_ARMAZENADO permission and a loaded
                // product. Company settings can require the minimum picking quantity (QTD_MIN_B),
                // the capacity (QTD_MAX_B), or both to be re-entered before the section is
                // changed.
                tvMudarSecao.setOnClickListener(view1 -> {
                    if (!GerenciadorPermissoes.can("ESTOQUE_ARMAZENADO"))
                        return;

                    if (produtoFragment.getProduto() != null && produtoFragment.getProduto().getCOD() != null) {

                        ArrayList<String> camposParaEditar = new ArrayList<>();
                        if (Global.getGlobal().getEmpresa().obrigaInformarQtdMinPickingAntesMudaSecao())
                            camposParaEditar.add("QTD_MIN_B");

                        if (Global.getGlobal().getEmpresa().obrigaInformarCapacidadePickingAntesMudaSecao())
                            camposParaEditar.add("QTD_MAX_B");

                        popupWindow.dismiss();
                        f.exibeAlertaConfirmacao(PaginaConsultaProduto.this, "Deseja mudar a seção picking " + produtoFragment.getProduto().getDESCRICAO() + "?", () -> {
                            // With required fields, the edit flow runs first and its success
                            // callback then starts the section change. Otherwise the change starts
                            // at once. Passing null as the section makes mudarSecaoPickingProduto
                            // open the section chooser.
                            if (camposParaEditar.size() > 0) {
                                // The twelve nulls mark every field value as not yet entered, so
                                // exibeAlertaEdicaoProduto prompts for each required field in turn
                                // before it runs the callback.
                                exibeAlertaEdicaoProduto(produtoFragment.getProduto(), camposParaEditar, null, null, null, null, null, null, null,
                                        null, null, null, null, null, () -> {
                                            mudarSecaoPickingProduto(produtoFragment.getProduto().getCOD(), null);
                                        });
                            } else {
                                mudarSecaoPickingProduto(produtoFragment.getProduto().getCOD(), null);
                            }
                        }, null, "Sim", "Cancelar");
                    } else {
                        f.exibeAlerta(PaginaConsultaProduto.this, "Selecione um produto.");
                    }
                });

                // Prints the picking label for the loaded product at the current stock location. A
                // company flag on Empresa picks the "GRANDE" or "PEQUENA" format. It needs
                // ESTOQUE_ARMAZENADO, like the section change.
                tvImprimirEtiquetaPickingOpcao.setOnClickListener(view12 -> {
                    if (!GerenciadorPermissoes.can("ESTOQUE_ARMAZENADO"))
                        return;

                    if (produtoFragment.getProduto() != null && produtoFragment.getProduto().getCOD() != null) {
                        popupWindow.dismiss();
                        Impressora.imprimirEtiquetaProdutoSecao(PaginaConsultaProduto.this, produtoFragment.getProduto().getCOD(), Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE(), Empresa.isMONGOIOS() ? "GRANDE" : "PEQUENA");
                    } else {
                        f.exibeAlerta(PaginaConsultaProduto.this, "Selecione um produto.");
                    }
                });

                // Same checks and arguments as the picking label, but calls the three-column label
                // printer.
                tvImprimirEtiqueta3Colunas_opcao.setOnClickListener(view1 -> {
                    if (!GerenciadorPermissoes.can("ESTOQUE_ARMAZENADO"))
                        return;

                    if (produtoFragment.getProduto() != null && produtoFragment.getProduto().getCOD() != null) {
                        popupWindow.dismiss();
                        Impressora.imprimirEtiquetaProduto3Colunas(PaginaConsultaProduto.this, produtoFragment.getProduto().getCOD(), Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE(), Empresa.isMONGOIOS() ? "GRANDE" : "PEQUENA");
                    } else {
                        f.exibeAlerta(PaginaConsultaProduto.this, "Selecione um produto.");
                    }
                });

                // Opens the full edit flow. A null field list makes exibeAlertaEdicaoProduto first
                // ask which fields to edit, and the null callback makes it finish with a success
                // message and a reload.
                tvEditarProduto.setOnClickListener(view12 -> {
                    if (produtoFragment.getProduto() != null && produtoFragment.getProduto().getCOD() != null) {

                        exibeAlertaEdicaoProduto(produtoFragment.getProduto(), null,
                                null, null, null, null, null, null, null, null, null, null, null, null, null);

                        popupWindow.dismiss();
                    } else {
                        f.exibeAlerta(PaginaConsultaProduto.this, "Selecione um produto.");
                    }
                });

                // The two lookups below work without a loaded product. One asks for a typed code
                // and the other opens the camera scanner.
                tvBuscarProdutoSecao.setOnClickListener(view12 -> {
                    buscarProdutoSecao();
                    popupWindow.dismiss();
                });

                tvBuscarProdutoSecaoCamera.setOnClickListener(view12 -> {
                    buscarProdutoSecaoCamera();
                    popupWindow.dismiss();
                });

                // Lock and unlock each send one server request. A failure offers a retry that
                // repeats the same request.
                tvBloquearTela.setOnClickListener(view12 -> {
                    bloquearTelaClick();
                    popupWindow.dismiss();
                });

                tvDesbloquearTela.setOnClickListener(view12 -> {
                    desbloquearTelaClick();
                    popupWindow.dismiss();
                });


                // Clears the saved scanner choice and stores the configuration before
                // disconnecting. Resetting iniciouConnectActivity lets conectarLeitor start a
                // fresh connection flow instead of treating one as already started.
                tvReconectarLeitor.setOnClickListener(view1 -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();

                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        // Expands or collapses the filter panel with animation.
        btnFiltros.setOnClickListener(view -> {
            elFiltros.toggle(true);
        });

        // Picker confirm returns whatever product ProdutoFragment currently holds, and refuses
        // when none is loaded.
        btnConfirmarSelecao.setOnClickListener(view -> {
            if (produtoFragment.getProduto() == null) {
                f.exibeAlertaObrigatorio(this, "Por favor, selecione um item!");
                return;
            }

            retornarProduto(produtoFragment.getProduto());
        });

        // Picker cancel finishes with RESULT_CANCELED, with empty result and cod_prod extras, so
        // callers reading those keys get "" instead of null.
        btnCancelarSelecao.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("result", "");
            intent.putExtra("cod_prod", "");

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        });
    }

    /**
     * A search from the text fragment stores the text in Filtros and runs apresentar. Loads
     * finished by ProdutoFragment report back through onLoadProduto.
     */
    public void eventoFragments() {
        pesquisaFragment.setOnSearchListener(pesquisa -> {
            Filtros.getInstance().setPesquisa(pesquisa);
            apresentar();
        });
        produtoFragment.setOnLoadProduto(onLoadProduto);
    }

    /**
     * Runs a product search with the current Filtros values and the intent-supplied filters. It
     * clears the product panel first and shows the refresh spinner until the request answers.
     * Callers include the filter dialogs, the search fragment, edit failures and section changes.
     */
    public void apresentar() {
        srlProdutos.setRefreshing(true);

        produtoFragment.limpaDadosAnteriores();

        // Turns the spinner position into the situation code sent to the server. For example,
        // position 2 sends "I", and position 0, or any position past 3, sends "".
        String situacao = Filtros.getInstance().getSituacao() == 1 ? "A"
                : Filtros.getInstance().getSituacao() == 2 ? "I" : Filtros.getInstance().getSituacao() == 3 ? "E" : "";

        // Worked out before the request, because onResult may clear the stored search text before
        // the automatic-selection checks below use this result.
        boolean pesquisaIsCodigoBarra = f.isCodigoBarra(Filtros.getInstance().getPesquisa());
        new JsonListaProdutosPesquisa(this, Filtros.getInstance().getPesquisa(),
                "", situacao, Filtros.getInstance().getRuas(), Filtros.getInstance().getBlocos(),
                tipoSecao, apenasControlaEstoque, produtosIgnorados, new JsonListaProdutosPesquisa.OnResult() {
            @Override
            public void onResult(ArrayList<Produto> pProdutos) {
                // Replaces the shared list, so the click handler below always searches the latest
                // result set.
                produtos = pProdutos;

                // Rows are matched back to products by the code shown in each row's
                // tv_item_list_produto_cod_prod view. The first product whose getCOD equals that
                // text wins. For example, tapping a row showing "00123" loads the first product
                // with code "00123", keeping the panel's current expanded state.
                adapterProdutos = new ItemListAdapterProdutos(PaginaConsultaProduto.this, pProdutos, view -> {
                    String id = ((TextView) view.findViewById(R.id.tv_item_list_produto_cod_prod)).getText().toString();
                    int indx = -1;
                    for (int i = 0; i < produtos.size(); i++) {
                        if (produtos.get(i).getCOD().equals(id)) {
                            indx = i;
                            break;
                        }
                    }

                    // When no product in the list matches the row's code, the panel is cleared and
                    // the user is told the product was not found.
                    if (indx != -1) {
                        produtoFragment.carregarProdutoConsulta(produtos.get(indx), produtoFragment.isExpanded());
                    } else {
                        produtoFragment.limpaDadosAnteriores();
                        f.exibeAlerta(PaginaConsultaProduto.this, "Produto não encontrado.");
                    }
                });
                // The spinner stops before the adapter is swapped in, so an empty result still
                // ends the refresh state.
                srlProdutos.setRefreshing(false);
                lvProdutos.setAdapter(adapterProdutos);

                if (pProdutos.size() == 0)
                    f.exibeAlerta(PaginaConsultaProduto.this, "Nenhum produto encontrado.");

                // The search box is cleared after any barcode search, or after any search when the
                // LIMPA_PESQUISA_AUTO setting is "s". Either way the next scan starts from an
                // empty field.
                if (pesquisaIsCodigoBarra || Global.getGlobal().getConfiguracao().getLIMPA_PESQUISA_AUTO().equals("s")) {
                    Filtros.getInstance().setPesquisa("");
                    pesquisaFragment.clearText();
                }

                // A barcode search can act automatically. In picker mode it returns the product
                // only when exactly one matched; two matches leave the list for the user. Outside
                // picker mode it loads the first match. A plain text search never auto-selects.
                if (pesquisaIsCodigoBarra && selecao && pProdutos.size() == 1)
                    retornarProduto(pProdutos.get(0));
                else if (pesquisaIsCodigoBarra && !selecao && pProdutos.size() > 0)
                    produtoFragment.carregarProdutoConsulta(produtos.get(0), produtoFragment.isExpanded());
            }

            @Override
            public void onFail(String pErro) {
                // An error value of exactly "WS" switches to a message about server communication.
                // Any other value, or null, keeps the generic message.
                String msg = "Falha ao buscar produtos.";
                if (pErro != null && pErro.equals("WS"))
                    msg = "Falha na comunicação com o servidor. " +
                            "Favor verificar sua configurações";

                f.exibeAlerta(PaginaConsultaProduto.this, msg);
                srlProdutos.setRefreshing(false);

                // On failure the search box is cleared only when automatic clearing is configured,
                // not merely because the text was a barcode.
                if (Global.getGlobal().getConfiguracao().getLIMPA_PESQUISA_AUTO().equals("s")) {
                    Filtros.getInstance().setPesquisa("");
                    pesquisaFragment.clearText();
                }
            }
        });
    }

    /**
     * Looks up a typed code locally and shows which product or section it belongs to, without
     * touching the list or the product panel.
     */
    public void buscarProdutoSecao() {
        f.exibeAlertaInputNumero(this, "Digite o código de barras do produto ou seção:", new SGIRunnable<String>() {
            @Override
            public void run(String pArg) {
                // The length checks below use the text as it comes back from Mascara.retiraLetras,
                // not the text exactly as typed.
                pArg = Mascara.retiraLetras(pArg);

                Produto produto;
                // Text of at most five characters is passed through f.lPad with 5 and "0" and
                // looked up as a product code. Longer text is looked up as a product barcode.
                if (pArg.length() <= 5) {
                    pArg = f.lPad(pArg, 5, "0");
                    produto = DBProduto.getProdutoPorCodigo(pArg, false, false);
                } else {
                    produto = DBProduto.getProdutoPorCodBarra(pArg, false, false);
                }

                // A product counts as found only when it exists and has a non-empty code. Its
                // section description comes from getSecaoDesc.
                if (produto != null && produto.getCOD() != null && !produto.getCOD().isEmpty()) {

                    String secaoDesc = produto.getSecaoDesc();
                    f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Produto: " + produto.getDescProd() + "\n" + "Seção: " + secaoDesc);
                } else {

                    // Only when no product matched and the text has exactly 13 characters, a
                    // section code is derived with Secao.decodeEAN13, passed through f.lPad to
                    // five characters, and looked up. The product stored in that section, if any,
                    // is shown with it.
                    if (pArg.length() == 13) {
                        //Tentamos buscar a secao que vem do cod. de barras
                        Secao s = DBSecao.getSecao(f.lPad(Secao.decodeEAN13(pArg), 5, "0"));
                        if (s != null) {

                            Produto produto2 = DBProduto.getProdutoPorSecao(s.getCOD_SEC(), false, false);
                            if (produto2 != null) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Seção: " + s.getDESCRICAO() + "\n" + "Produto: " + produto2.getDescProd());
                            } else
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Seção: " + s.getDESCRICAO() + "\n" + "Produto: " + "Nenhum");
                        } else
                            f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Seção/Produto não encontrado!");
                    } else {
                        // Text of any other length that matched no product ends here with the
                        // not-found message.
                        f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Seção/Produto não encontrado!");
                    }
                }
            }
        }, null, "Confirmar", "Fechar");
    }

    /**
     * Opens SimpleScannerActivity. Its result comes back to onActivityResult under
     * REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA.
     */
    public void buscarProdutoSecaoCamera() {
        Intent i = new Intent(PaginaConsultaProduto.this, SimpleScannerActivity.class);
        startActivityForResult(i, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
    }

    /**
     * Only RESULT_OK results are handled. Cancelled returns are ignored completely, including the
     * scanner's activityResut call at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Returning from stock entry reloads the list so changed stock shows up.
            if (requestCode == REQUEST_CODE_PRODUTO_ESTOQUE_AEREO) {
                apresentar();
            } else if (requestCode == REQUEST_CODE_PRODUTO_MUDAR_SECAO_PICKNG_SELECAO_SECAO) {
                // The chooser's reply carries the section in "result" and the product in
                // "codigo_enviado". The change goes ahead only when neither value fails the
                // f.isNullOrEmpty check.
                String codSecao = data.getStringExtra("result");
                String codProduto = data.getStringExtra("codigo_enviado");

                if (!f.isNullOrEmpty(codSecao) && !f.isNullOrEmpty(codProduto)) {
                    mudarSecaoPickingProduto(codProduto, codSecao);
                }
            } else if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                // Reads the camera result from the "resultado" extra. A non-empty code is put into
                // the search box and the search is run through the fragment, as if the user had
                // typed it.
                String barcode = data.getExtras().getString("resultado");

                if (barcode != null && barcode.length() > 0) {
                    if (barcode != null && !barcode.isEmpty()) {
                        pesquisaFragment.getEdit().setText(barcode);
                        pesquisaFragment.callOnSearch();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }
                }
            }

            // Every OK result, whatever its request code, is also passed to the shared scanner
            // after this page's own handling.
            BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
        }
    }

    /**
     * Finishes without setting a result, so a caller in picker mode receives RESULT_CANCELED with
     * no data.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Scanned text is dropped while Global reports an active alert, so a scan cannot overwrite the
     * search box behind an open dialog. Otherwise the text only replaces the search box contents;
     * this method does not start a search.
     */
    @Override
    public void onRead(String pArgs) {
        if (Global.getGlobal().hasAlertaAtivo())
            return;

        pesquisaFragment.getEdit().setText(pArgs);
    }

    /**
     * Called by ProdutoFragment when a product load ends. A success with a product plays the
     * success beep and fetches that product's real stock; anything else plays the error beep.
     */
    private ProdutoFragment.OnLoadProduto onLoadProduto = (pProduto, pSucesso, pMensagem) -> {
        if (pSucesso && pProduto != null) {
            App.beepSucesso1();
            produtoFragment.buscaEstoqueReal(pProduto);
        } else {
            App.beepErro();
        }
    };

    /**
     * Ends picker mode with RESULT_OK. The product code goes into both "result" and "cod_prod",
     * and dadosEnviados is echoed back. The product is saved to the local database before the
     * activity finishes.
     */
    private void retornarProduto(Produto pProduto) {
        Intent intent = new Intent();
        intent.putExtra("result", pProduto.getCOD());
        intent.putExtra("cod_prod", pProduto.getCOD());
        intent.putExtra("dados_enviados", dadosEnviados == null ? "" : dadosEnviados);

        DBProduto.gravarProdutos2(pProduto);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Runs in two steps. Without a section, it opens the section chooser and returns;
     * onActivityResult later calls it again with the chosen section. With a section, it sends the
     * change to the server and, on success, updates the local product copy, reloads the panel and
     * list, and offers label printing.
     */
    private void mudarSecaoPickingProduto(String pCodProd, String pCodSecao) {
        if (pCodSecao != null && !pCodSecao.isEmpty()) {

            new MudarPickingProduto(PaginaConsultaProduto.this, pCodProd, pCodSecao,
                    Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE(),
                    new MudarPickingProduto.OnResult() {
                        @Override
                        public void onSuccess() {

                            // The local copy stores the picking section in COD_SEC2 when the
                            // current stock location id is 2, and in COD_SEC otherwise. When the
                            // product is not found locally, this update is skipped but the reload
                            // still runs.
                            Produto produtoPorCodigo = DBProduto.getProdutoPorCodigo(pCodProd);
                            if (produtoPorCodigo != null) {
                                if (Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() == 2) {
                                    produtoPorCodigo.setCOD_SEC2(pCodSecao);
                                } else {
                                    produtoPorCodigo.setCOD_SEC(pCodSecao);
                                }

                                DBProduto.gravarProdutos2(produtoPorCodigo);
                            }

                            // The panel is cleared and reloaded by product code so it shows the
                            // new section. apresentar then refreshes the list with the same
                            // filters.
                            produtoFragment.limpaDadosAnteriores();
                            produtoFragment.carregarProdutoConsulta(pCodProd);
                            apresentar();

                            // With the IMPRESSAO setting at "s", the success message becomes a
                            // prompt to print the section label, using the same size rule as the
                            // popup's print option.
                            if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {
                                f.exibeAlertaConfirmacao(PaginaConsultaProduto.this, "Produto alterado com sucesso. Deseja imprimir a etiqueta?",
                                        () -> {
                                            Impressora.imprimirEtiquetaProdutoSecao(PaginaConsultaProduto.this,
                                                    pCodProd, Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE(),
                                                    Empresa.isMONGOIOS() ? "GRANDE" : "PEQUENA");
                                        }, null, "Sim", "Não");
                            } else {
                                f.exibeAlerta(PaginaConsultaProduto.this, "Produto alterado com sucesso!");
                            }
                        }

                        // A failed change offers a retry that calls this method again with the
                        // same product and section.
                        @Override
                        public void onFail(String pErro) {
                            f.exibeAlertaConfirmacao(PaginaConsultaProduto.this,
                                    "Falha ao mudar seção picking do produto.",
                                    () -> mudarSecaoPickingProduto(pCodProd, pCodSecao),
                                    null, "Tentar novamente", "Cancelar");
                        }
                    });
        } else {
            // Abre a tela de seleção da nova seção
            Bundle bundle = new Bundle();
            // Opens PaginaListaEstoqueAereoSecoes as a picker limited to section type "P", and
            // passes the product code along so it can come back with the chosen section.
            bundle.putString("selecao", "s");
            bundle.putString("tipoSecaoProduto", "P");
            bundle.putString("codigoEnviado", pCodProd);

            Intent it = new Intent(PaginaConsultaProduto.this, PaginaListaEstoqueAereoSecoes.class);
            it.putExtras(bundle);
            startActivityForResult(it, REQUEST_CODE_PRODUTO_MUDAR_SECAO_PICKNG_SELECAO_SECAO);
        }
    }

    /**
     * A recursive edit flow. With a null field list, the user chooses which fields to edit. With a
     * list, the first chosen field whose new-value argument is still null gets a prompt, and that
     * one value is saved to the server. On success the method calls itself with that argument
     * filled, so the next field gets its prompt. Fields are handled in a fixed order: unit
     * barcode, case barcode, conversion, lastro, camada, capacity, minimum, validity, height,
     * width, length, weight. Once none is left, pOnSuccess runs, or a success message and a reload
     * when it is null.
     */
    private void exibeAlertaEdicaoProduto(Produto pProdutoEditado, ArrayList<String> pCamposEditados, String pNovoCodigoBarrasUnidade,
                                          String pNovoCodigoBarrasCaixa, Double pNovaQtdConv, Double pNovoLastro, Double pNovaCamada, Double pNovoPickingMinimo,
                                          Double pNovoPickingMaximo, Integer pNovaValidade, Double pNovaAltura, Double pNovaLargura, Double pNovoComprimento,
                                          Double pNovoPesoBruto, Runnable pOnSuccess) {

        if (pCamposEditados == null) {
            // The three barcode and conversion options appear only for users holding
            // EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA. Every other field is always offered. Each
            // item's key becomes the field name used by the prompts below.
            ArrayList<AutoCompleteItem> campos = new ArrayList<>();
            if (GerenciadorPermissoes.can("EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA", false)) {
                campos.add(new AutoCompleteItem("COD_BARRA_CX", "Cod. Barras Un."));
                campos.add(new AutoCompleteItem("COD_BARRA_PC", "Cod. Barras Cx."));
                campos.add(new AutoCompleteItem("QTD_CONV", "Conversão Cx"));
            }
            campos.add(new AutoCompleteItem("NORMA", "Lastro"));
            campos.add(new AutoCompleteItem("PALLET", "Camada"));
            campos.add(new AutoCompleteItem("QTD_MAX_B", "Capacidade Picking"));
            campos.add(new AutoCompleteItem("QTD_MIN_B", "Qtd. Min. Picking"));
            campos.add(new AutoCompleteItem("DIAS_VALIDADE", "Dias de Validade"));
            campos.add(new AutoCompleteItem("LARGURA_CX", "Largura da CAIXA"));
            campos.add(new AutoCompleteItem("ALTURA_CX", "Altura da CAIXA"));
            campos.add(new AutoCompleteItem("COMPRIMENTO_CX", "Comprimento da CAIXA"));
            campos.add(new AutoCompleteItem("PESO", "Peso Bruto"));

            // The chooser starts with nothing ticked. Confirming with an empty selection closes it
            // without doing anything else.
            ArrayList<AutoCompleteItem> selected = new ArrayList<>();
            new AlertaMultiplaEscolha(PaginaConsultaProduto.this)
                    .setTitulo("Selecione os campos que deseja editar:")
                    .setItens(campos, selected)
                    .setOnConfirm(result -> {
                        if (result.size() == 0)
                            return;

                        // Turns the chosen items into their keys. For example, ticking Lastro and
                        // Peso Bruto gives ["NORMA", "PESO"]. The recursive call then prompts for
                        // the lastro first and the weight after it.
                        ArrayList<String> temp = new ArrayList<>();
                        for (int x = 0; x < result.size(); x++) {
                            temp.add(((AutoCompleteItem) result.get(x)).key);
                        }

                        // The case conversion cannot be edited together with lastro, camada, the
                        // picking minimum or capacity, or any box dimension. The first conflict
                        // found in that order shows its message, and dismissing the message
                        // reopens the chooser with the same carried values.
                        if (temp.contains("QTD_CONV")) {
                            if (temp.contains("NORMA")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar o Lastro e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            } else if (temp.contains("PALLET")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar a Camada e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            } else if (temp.contains("QTD_MIN_B")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar a qtd. min. picking e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            } else if (temp.contains("QTD_MAX_B")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar a capacidade picking e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            } else if (temp.contains("LARGURA_CX")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar a largura da caixa e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            } else if (temp.contains("ALTURA_CX")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar a altura da caixa e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            } else if (temp.contains("COMPRIMENTO_CX")) {
                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Não é possível alterar o comprimento da caixa e a conversão Cx do produto ao mesmo tempo.",
                                        () -> {
                                            exibeAlertaEdicaoProduto(pProdutoEditado, null, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                    pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                                        });
                                return;
                            }
                        }

                        // No conflict: the method calls itself with the chosen keys and no values
                        // yet, which starts the first prompt.
                        exibeAlertaEdicaoProduto(pProdutoEditado, temp, pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo, pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento, pNovoPesoBruto, pOnSuccess);
                    })
                    .show();
        } else {
            // Unit barcode step. The prompt is prefilled with the current EAN. The request carries
            // the old value, the new text, type "STR" and two field names, COD_BARRA_CX and EAN.
            // Any non-null reply, even an empty one, counts as answered, so this step is not
            // repeated.
            if (pCamposEditados.contains("COD_BARRA_CX") && pNovoCodigoBarrasUnidade == null) {
                f.exibeAlertaInput(this, "Digite o novo código de barras UNIDADE:", new SGIRunnable<String>() {
                    @Override
                    public void run(String pArg) {
                        TJSONObject objeto = new TJSONObject();
                        objeto.addPairs("DESCRICAO", "Cod. Barras Un.");
                        objeto.addPairs("VALOR", pProdutoEditado.getEAN() != null ? pProdutoEditado.getEAN() : "");
                        objeto.addPairs("VALOR_STR", objeto.getString("VALOR"));
                        objeto.addPairs("CAMPO", "COD_BARRA_CX");
                        objeto.addPairs("CAMPO2", "EAN");
                        objeto.addPairs("NOVO_VALOR", pArg);
                        objeto.addPairs("TIPO", "STR");

                        TJSONArray array = new TJSONArray();
                        array.add(objeto);

                        // Each field is sent as its own one-item array, so fields saved earlier
                        // stay saved when a later step fails. On failure the error is shown and
                        // the list reloaded, and the rest of the chain, including pOnSuccess, does
                        // not run.
                        new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                new AlterarInformacoesProduto.OnResult() {
                                    @Override
                                    public void onSuccess() {
                                        exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                pArg, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                pNovoPesoBruto, pOnSuccess);
                                    }

                                    @Override
                                    public void onFail(String pMsgErro) {
                                        f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                        apresentar();
                                    }
                                });
                    }
                }, null, "Confirmar", "Fechar", f.INPUT_TEXTO, pProdutoEditado.getEAN());
            } else if (pCamposEditados.contains("COD_BARRA_PC") && pNovoCodigoBarrasCaixa == null) {
                // Case barcode step. It mirrors the unit step, using the current DUN14 for the
                // prefill and the old value, with COD_BARRA_PC and DUN14 as the two field names.
                f.exibeAlertaInput(this, "Digite o novo código de barras CAIXA:", new SGIRunnable<String>() {
                    @Override
                    public void run(String pArg) {
                        TJSONObject objeto = new TJSONObject();
                        objeto.addPairs("DESCRICAO", "Cod. Barras Cx.");
                        objeto.addPairs("VALOR", pProdutoEditado.getDUN14() != null ? pProdutoEditado.getDUN14() : "");
                        objeto.addPairs("VALOR_STR", objeto.getString("VALOR"));
                        objeto.addPairs("CAMPO", "COD_BARRA_PC");
                        objeto.addPairs("CAMPO2", "DUN14");
                        objeto.addPairs("TIPO", "STR");
                        objeto.addPairs("NOVO_VALOR", pArg);

                        TJSONArray array = new TJSONArray();
                        array.add(objeto);

                        new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                new AlterarInformacoesProduto.OnResult() {
                                    @Override
                                    public void onSuccess() {
                                        exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                pNovoCodigoBarrasUnidade, pArg, pNovaQtdConv, pNovoLastro,
                                                pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                pNovoPesoBruto, pOnSuccess);
                                    }

                                    @Override
                                    public void onFail(String pMsgErro) {
                                        f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                        apresentar();
                                    }
                                });
                    }
                }, null, "Confirmar", "Fechar", f.INPUT_TEXTO, pProdutoEditado.getDUN14());
            } else if (pCamposEditados.contains("QTD_CONV") && pNovaQtdConv == null) {
                // Conversion step. It asks for a whole number, starting from the current QTD_CONV
                // cast to int and capped at 99999999. The value is sent as a double of type "DOU".
                f.exibeAlertaQuantidade(this, "Digite a nova conversão:",
                        new SGIRunnable<Integer>() {
                            @Override
                            public void run(Integer pQtd) {
                                // Altera a conversão Cx do produto
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Conv. Cx");
                                objeto.addPairs("VALOR", pProdutoEditado.getQTD_CONV());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getQTD_CONV() + "");
                                objeto.addPairs("CAMPO", "QTD_CONV");
                                objeto.addPairs("CAMPO2", "QTD_CONV");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pQtd.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pQtd.doubleValue(), pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        }, null, "Confirmar", "Fechar", (int) pProdutoEditado.getQTD_CONV(), 99999999);
            } else if (pCamposEditados.contains("NORMA") && pNovoLastro == null) {
                // Lastro step. It uses the product-aware quantity dialog in "CAIXA" mode, with the
                // product's conversion and units, and caps entry at 999999999.00. The prefill is
                // NORMA cut to its integer part, so 12.7 shows as 12.
                new AlertaQtdProduto(PaginaConsultaProduto.this, "Digite o novo lastro:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Lastro");
                                objeto.addPairs("VALOR", pProdutoEditado.getNORMA().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getNORMA() + "");
                                objeto.addPairs("CAMPO", "NORMA");
                                objeto.addPairs("CAMPO2", "NORMA");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pValor,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput((int) pProdutoEditado.getNORMA().intValue())
                        .setQtdConv(pProdutoEditado.getQTD_CONV())
                        .setValorMaximo(999999999.00)
                        .setUnidade(pProdutoEditado.getUNIDADE())
                        .setUnidConv(pProdutoEditado.getUNID_CONV())
                        .setProduto(pProdutoEditado)
                        .setTipo("CAIXA")
                        .setApenasCxOuApenasUnidade(false)
                        .show();
            } else if (pCamposEditados.contains("PALLET") && pNovaCamada == null) {
                // Camada step. It is built like the lastro step, but with PALLET for the old
                // value, the prefill and the field names.
                new AlertaQtdProduto(PaginaConsultaProduto.this, "Digite a nova camada:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Camada");
                                objeto.addPairs("VALOR", pProdutoEditado.getPALLET().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getPALLET() + "");
                                objeto.addPairs("CAMPO", "PALLET");
                                objeto.addPairs("CAMPO2", "PALLET");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pValor, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput((int) pProdutoEditado.getPALLET().doubleValue())
                        .setQtdConv(pProdutoEditado.getQTD_CONV())
                        .setValorMaximo(999999999.00)
                        .setUnidade(pProdutoEditado.getUNIDADE())
                        .setUnidConv(pProdutoEditado.getUNID_CONV())
                        .setProduto(pProdutoEditado)
                        .setTipo("CAIXA")
                        .setApenasCxOuApenasUnidade(false)
                        .show();
            } else if (pCamposEditados.contains("QTD_MAX_B") && pNovoPickingMaximo == null) {
                // Picking capacity step (QTD_MAX_B), built like the lastro step. It is reached
                // before the minimum whenever both were chosen.
                new AlertaQtdProduto(PaginaConsultaProduto.this, "Digite o nova capacidade do picking:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Capacidade Picking");
                                objeto.addPairs("VALOR", pProdutoEditado.getQTD_MAX_B().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getQTD_MAX_B() + "");
                                objeto.addPairs("CAMPO", "QTD_MAX_B");
                                objeto.addPairs("CAMPO2", "QTD_MAX_B");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pValor,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput((int) pProdutoEditado.getQTD_MAX_B().doubleValue())
                        .setQtdConv(pProdutoEditado.getQTD_CONV())
                        .setValorMaximo(999999999.00)
                        .setUnidade(pProdutoEditado.getUNIDADE())
                        .setUnidConv(pProdutoEditado.getUNID_CONV())
                        .setProduto(pProdutoEditado)
                        .setTipo("CAIXA")
                        .setApenasCxOuApenasUnidade(false)
                        .show();
            } else if (pCamposEditados.contains("QTD_MIN_B") && pNovoPickingMinimo == null) {
                // Picking minimum step (QTD_MIN_B), built like the lastro step. It is the last of
                // the quantity-dialog steps.
                new AlertaQtdProduto(PaginaConsultaProduto.this, "Digite o nova qtd. min. Picking:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Qtd. Min. Picking");
                                objeto.addPairs("VALOR", pProdutoEditado.getQTD_MIN_B().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getQTD_MIN_B() + "");
                                objeto.addPairs("CAMPO", "QTD_MIN_B");
                                objeto.addPairs("CAMPO2", "QTD_MIN_B");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pValor, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput((int) pProdutoEditado.getQTD_MIN_B().intValue())
                        .setQtdConv(pProdutoEditado.getQTD_CONV())
                        .setValorMaximo(999999999.00)
                        .setUnidade(pProdutoEditado.getUNIDADE())
                        .setUnidConv(pProdutoEditado.getUNID_CONV())
                        .setProduto(pProdutoEditado)
                        .setTipo("CAIXA")
                        .setApenasCxOuApenasUnidade(false)
                        .show();
            } else if (pCamposEditados.contains("DIAS_VALIDADE") && pNovaValidade == null) {
                // Validity step. It uses the plain quantity dialog. The old value is sent as text,
                // and the new value goes out as an int of type "INT". The double the dialog
                // returns is cut by intValue, so 30.9 would be sent as 30.
                new AlertaQtd(PaginaConsultaProduto.this, "Digite os dias de validade do produto:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Dias de validade");
                                objeto.addPairs("VALOR", pProdutoEditado.getDIAS_VALIDADE() + "");
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getDIAS_VALIDADE() + "");
                                objeto.addPairs("CAMPO", "DIAS_VALIDADE");
                                objeto.addPairs("CAMPO2", "DIAS_VALIDADE");
                                objeto.addPairs("TIPO", "INT");
                                objeto.addPairs("NOVO_VALOR", pValor.intValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pValor.intValue(), pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput(pProdutoEditado.getDIAS_VALIDADE())
                        .setValorMaximo(999999999)
                        .setProduto(pProdutoEditado)
                        .show();
            } else if (pCamposEditados.contains("ALTURA_CX") && pNovaAltura == null) {
                // Box height step. It uses the plain quantity dialog prefilled with the integer
                // part of ALTURA_CX and sends a double. It comes before width and length, whatever
                // order they were ticked in.
                new AlertaQtd(PaginaConsultaProduto.this, "Digite o nova altura da CAIXA:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Altura da CX.");
                                objeto.addPairs("VALOR", pProdutoEditado.getALTURA_CX().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getALTURA_CX() + "");
                                objeto.addPairs("CAMPO", "ALTURA_CX");
                                objeto.addPairs("CAMPO2", "ALTURA_CX");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pValor, pNovaLargura, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput(pProdutoEditado.getALTURA_CX().intValue())
                        .setValorMaximo(999999999)
                        .setProduto(pProdutoEditado)
                        .show();
            } else if (pCamposEditados.contains("LARGURA_CX") && pNovaLargura == null) {
                // Box width step. It is built like the height step, using LARGURA_CX.
                new AlertaQtd(PaginaConsultaProduto.this, "Digite o nova largura da CAIXA:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Largura da CX.");
                                objeto.addPairs("VALOR", pProdutoEditado.getLARGURA_CX().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getLARGURA_CX() + "");
                                objeto.addPairs("CAMPO", "LARGURA_CX");
                                objeto.addPairs("CAMPO2", "LARGURA_CX");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pValor, pNovoComprimento,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput(pProdutoEditado.getLARGURA_CX().intValue())
                        .setValorMaximo(999999999)
                        .setProduto(pProdutoEditado)
                        .show();
            } else if (pCamposEditados.contains("COMPRIMENTO_CX") && pNovoComprimento == null) {
                // Box length step. It is built like the height step, using COMPRIMENTO_CX.
                new AlertaQtd(PaginaConsultaProduto.this, "Digite o novo comprimento da CAIXA:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Comprimento da CX.");
                                objeto.addPairs("VALOR", pProdutoEditado.getCOMPRIMENTO_CX().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getCOMPRIMENTO_CX() + "");
                                objeto.addPairs("CAMPO", "COMPRIMENTO_CX");
                                objeto.addPairs("CAMPO2", "COMPRIMENTO_CX");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pValor,
                                                        pNovoPesoBruto, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput(pProdutoEditado.getCOMPRIMENTO_CX().intValue())
                        .setValorMaximo(999999999)
                        .setProduto(pProdutoEditado)
                        .show();
            } else if (pCamposEditados.contains("PESO") && pNovoPesoBruto == null) {
                // Gross weight step. The dialog is put in kilo mode. Unlike the other steps, the
                // two field names differ: PESO_REAL and PESO.
                new AlertaQtd(PaginaConsultaProduto.this, "Digite o novo Peso Bruto:")
                        .setRespostaPosivita(new SGIRunnable<Double>() {
                            @Override
                            public void run(Double pValor) {
                                TJSONObject objeto = new TJSONObject();
                                objeto.addPairs("DESCRICAO", "Peso Bruto");
                                objeto.addPairs("VALOR", pProdutoEditado.getPESO().doubleValue());
                                objeto.addPairs("VALOR_STR", pProdutoEditado.getPESO() + "");
                                objeto.addPairs("CAMPO", "PESO_REAL");
                                objeto.addPairs("CAMPO2", "PESO");
                                objeto.addPairs("TIPO", "DOU");
                                objeto.addPairs("NOVO_VALOR", pValor.doubleValue());

                                TJSONArray array = new TJSONArray();
                                array.add(objeto);

                                new AlterarInformacoesProduto(PaginaConsultaProduto.this, pProdutoEditado, array,
                                        new AlterarInformacoesProduto.OnResult() {
                                            @Override
                                            public void onSuccess() {
                                                exibeAlertaEdicaoProduto(pProdutoEditado, pCamposEditados,
                                                        pNovoCodigoBarrasUnidade, pNovoCodigoBarrasCaixa, pNovaQtdConv, pNovoLastro,
                                                        pNovaCamada, pNovoPickingMinimo, pNovoPickingMaximo,
                                                        pNovaValidade, pNovaAltura, pNovaLargura, pNovoComprimento,
                                                        pValor, pOnSuccess);
                                            }

                                            @Override
                                            public void onFail(String pMsgErro) {
                                                f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, pMsgErro);
                                                apresentar();
                                            }
                                        });
                            }
                        })
                        .setValorInput(pProdutoEditado.getPESO().intValue())
                        .setValorMaximo(999999999)
                        .setProduto(pProdutoEditado)
                        .setModoQuilo()
                        .show();
            } else {
                // Every chosen field now has a value. A supplied callback takes over, as in the
                // section-change flow; without one, the user sees a success message and the list
                // reloads.
                if (pOnSuccess != null) {
                    pOnSuccess.run();
                } else {
                    f.exibeAlertaObrigatorio(PaginaConsultaProduto.this, "Produto alterado com sucesso!");
                    apresentar();
                }
            }
        }
    }

    /**
     * Builds the street label from Filtros. An item with an empty valor turns the whole label into
     * "TODAS" and stops the loop. Otherwise each valor is added with ", " after it, so valors "1"
     * and "2" give "1, 2, ". An empty list gives "".
     */
    public String getStringRuas() {
        String ruasStr = "";
        for (AutoCompleteItem rua : Filtros.getInstance().getRuas()) {
            if (rua.valor.isEmpty()) {
                ruasStr = "TODAS";
                break;
            }

            ruasStr += rua.valor + ", ";
        }

        return ruasStr;
    }

    public String getStringBlocos() {
        String blocosStr = "";
        for (AutoCompleteItem bloco : Filtros.getInstance().getBlocos()) {
            if (bloco.valor.isEmpty()) {
                blocosStr = "TODOS";
                break;
            }

            blocosStr += bloco.valor + ", ";
        }

        return blocosStr;
    }

    /**
     * Sends a lock request (true) for the product lookup screen and reports the result. The unlock
     * method below sends false. Neither one changes telaBloqueada, so the popup keeps offering the
     * option chosen at startup.
     */
    private void bloquearTelaClick() {
        new BloqueiaDesbloqueiaTelaConsultaProduto(this, true, new BloqueiaDesbloqueiaTelaConsultaProduto.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaConsultaProduto.this, "Tela bloqueada com sucesso!");
            }

            @Override
            public void onFail(String pErro) {
                f.exibeAlertaConfirmacao(PaginaConsultaProduto.this, "Falha ao bloquear tela!", () -> {
                    bloquearTelaClick();
                }, null, "Repetir", "Fechar");
            }
        });
    }

    private void desbloquearTelaClick() {
        new BloqueiaDesbloqueiaTelaConsultaProduto(this, false, new BloqueiaDesbloqueiaTelaConsultaProduto.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaConsultaProduto.this, "Tela desbloqueada com sucesso!");
            }

            @Override
            public void onFail(String pErro) {
                f.exibeAlertaConfirmacao(PaginaConsultaProduto.this, "Falha ao desbloquear tela!", () -> {
                    desbloquearTelaClick();
                }, null, "Repetir", "Fechar");
            }
        });
    }

    /**
     * Filter state shared through a lazily created static instance that is never reset here.
     * Values therefore carry over when the page is closed and opened again within the same
     * process. The instance is created without synchronisation, so it is meant for main-thread
     * use.
     */
    public static class Filtros {
        private static Filtros instancia;

        /**
         * Spinner position, not the code sent to the server. apresentar maps it to "A", "I", "E"
         * or "".
         */
        private int situacao = 0;
        private String pesquisa = "";
        private ArrayList<AutoCompleteItem> ruas = new ArrayList<>();
        private ArrayList<AutoCompleteItem> blocos = new ArrayList<>();

        public static Filtros getInstance() {
            if (instancia == null)
                instancia = new Filtros();

            return instancia;
        }

        public int getSituacao() {
            return situacao;
        }

        public void setSituacao(int pSituacao) {
            this.situacao = pSituacao;
        }

        /**
         * Turns a null search, which setPesquisa accepts, into "" on read, so callers can call
         * string methods on the result directly.
         */
        public String getPesquisa() {
            if (pesquisa == null)
                pesquisa = "";

            return pesquisa;
        }

        public void setPesquisa(String pPesquisa) {
            this.pesquisa = pPesquisa;
        }

        public ArrayList<AutoCompleteItem> getRuas() {
            return ruas;
        }

        /**
         * Stores the list reference it is given. The street label is then rebuilt from it by
         * getStringRuas.
         */
        public void setRuas(ArrayList<AutoCompleteItem> pRuas) {
            this.ruas = pRuas;
        }

        public ArrayList<AutoCompleteItem> getBlocos() {
            return blocos;
        }

        public void setBlocos(ArrayList<AutoCompleteItem> pBlocos) {
            this.blocos = pBlocos;
        }
    }
}

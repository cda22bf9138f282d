/*
 * Lists storage sections in a two-column grid, filtered by search text, street, occupancy and
 * optionally storage location, and works either as a management screen (new, edit, remove) or,
 * when started with the "selecao" extra set to "s", as a picker that returns the chosen section to
 * its caller. onCreate reads the intent extras, wires views and listeners, then loads the street
 * list through apresentarRuas, which calls apresentar once its spinner is ready. apresentar turns
 * the filter state into a TJSONObject, runs JsonSecoesPesquisa and replaces the grid adapter with
 * the result. Street, occupancy and search text live in the static Filtros singleton, so they
 * carry over when the screen is opened again in the same process. Scanned barcodes arrive in
 * onRead and follow the same path as a typed search, while a timer keeps putting focus back on the
 * search field.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoRua;
import br.com.dravotec.wms2.comunicacao.JsonListaSecoesRuas;
import br.com.dravotec.wms2.comunicacao.JsonSecoesPesquisa;
import br.com.dravotec.wms2.comunicacao.send.RemoverEstoqueAereoSecao;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoSecao;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PaginaListaEstoqueAereoSecoes extends AppCompatActivity implements IOnReadBarcode {
    //region Atributos
    private final int REQUEST_CODE_NOVO = 50;
    /**
     * Request codes for the registration screen; onActivityResult reloads streets and sections
     * when any of 50, 51 or 52 comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_EDIT = 51;
    private final int REQUEST_CODE_REMOVE = 52;

    private String TAG = "PAGINA_LISTA_ESTOQUE_AEREO_SECAO";

    /**
     * Typed searches and scanned codes both end in this fragment's search listener, which writes
     * the text into Filtros and calls apresentar.
     */
    private PesquisaDigitadaFragment pesquisaDigitadaFragment;
    /**
     * Cleared while the options popup is open so the focus timer does not pull focus away from it;
     * the popup's dismiss listener sets it back to true.
     */
    private boolean canFocarEdit = true;
    private SwipeRefreshLayout srlEstoque;
    private RecyclerView lvSecoes;
    private TableLayout tlButtons, tlButtonsSelecao;
    private ExpandableLayout elFiltros;
    private LinearLayout llFiltroLocal;
    private Spinner spRuas, spOcupacao, spLocal;
    private ImageButton btnOpcoes;
    private Button btnFiltros;
    private Button btnNovo, btnEditar, btnRemover;
    private Button btnConfirmar, btnCancelar;

    private AutoCompleteListaAdapter adapterLocais;
    private ItemListAdapterEstoqueAereoSecao adapter;
    /**
     * Set by the grid's click callback and cleared at the start of every apresentar, so edit,
     * remove and confirm never act on a section from an earlier result list.
     */
    private Secao secaoSelecionada;

    private String texto = "";
    private boolean selecao = false;
    /**
     * True only when the caller asks for it and more than one location exists; then
     * ID_LOCAL_ESTOQUE comes from spLocal instead of the global location.
     */
    private boolean todosEstoques = false;
    /**
     * Filters taken from intent extras; an absent extra leaves the field null, replacing the ""
     * default, and apresentar sends each one only when it is set.
     */
    private String tipoSecaoProduto = "";
    private String filtraSecaoPickingProduto = "";
    private String filtraSecaoPickingVolume = "";
    private String filtraSecaoContendoProduto = "";
    private String codigoEnviado = "";
    private String ignoraSecao = "";
    /**
     * "S" adds STATUS = A to the search; the options popup flips it between "S" and "N".
     */
    private String apenasSecoesAtivas = "";

    /**
     * Replaced by each successful search; positions reported by the adapter index into this list.
     */
    private ArrayList<Secao> secoes = new ArrayList<>();
    /**
     * Filled in instanciarObjetos in the same order as the spLocal entries, so a spinner position
     * is also an index here.
     */
    private ArrayList<LocalEstoque> locais = new ArrayList<>();
    //endregion

    //region Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_list_estoque_aereo_secoes);
        new DefaultActivityExceptionHandler(this);

        // Views are looked up before any listener is attached, since eventoBotoes uses the fields
        // set here.
        instanciarObjetos();
        eventoBotoes();

        // Picker mode, matched case-insensitively, so "S" and "s" both work; it swaps the action
        // buttons for the confirm and cancel pair.
        String selecao = getIntent().getStringExtra("selecao");
        if (selecao != null && selecao.toLowerCase().equals("s")) {
            this.selecao = true;
            tlButtons.setVisibility(View.GONE);
            tlButtonsSelecao.setVisibility(View.VISIBLE);
        }

        filtraSecaoPickingProduto = getIntent().getStringExtra("filtraSecaoPickingProduto");
        filtraSecaoPickingVolume = getIntent().getStringExtra("filtraSecaoPickingVolume");
        filtraSecaoContendoProduto = getIntent().getStringExtra("filtraSecaoContendoProduto");
        tipoSecaoProduto = getIntent().getStringExtra("tipoSecaoProduto");
        ignoraSecao = getIntent().getStringExtra("ignoraSecao");
        codigoEnviado = getIntent().getStringExtra("codigoEnviado");

        apenasSecoesAtivas = getIntent().getStringExtra("apenasSecoesAtivas");

        String todosEstoques = getIntent().getStringExtra("todosEstoques");
        // The location spinner is shown only when asked for and DBLocalEstoque.list(0, true)
        // returns two or more locations; with a single location the global one is used.
        if (todosEstoques != null && todosEstoques.toLowerCase().equals("s") && DBLocalEstoque.list(0, true).size() > 1) {
            this.todosEstoques = true;
            llFiltroLocal.setVisibility(View.VISIBLE);
        } else {
            this.todosEstoques = false;
            llFiltroLocal.setVisibility(View.GONE);
        }

        // Binds the scanner to this screen so that its reads come back through onRead.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        // The first search is passed as a callback, so it runs only after the street spinner is
        // filled and its listener is attached.
        apresentarRuas(this::apresentar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the scanner again each time the screen returns to the front, and restarts the
        // focus timer that onPause stopped.
        BluetoothScanner.getInstance().setActivity(this);
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    public void instanciarObjetos() {
        srlEstoque = findViewById(R.id.srl_list_estoque_aereo_secoes_lista);
        // Pull-to-refresh only clears the indicator and does not reload; reloading happens through
        // the filters and search.
        srlEstoque.setOnRefreshListener(() -> srlEstoque.setRefreshing(false));
        lvSecoes = findViewById(R.id.lv_list_estoque_aereo_secoes);
        lvSecoes.setLayoutManager(new GridLayoutManager(this, 2));
        tlButtons = findViewById(R.id.tl_list_estoque_aereo_secoes_buttons);
        tlButtonsSelecao = findViewById(R.id.tl_list_estoque_aereo_secoes_buttons_selecao);
        pesquisaDigitadaFragment = (PesquisaDigitadaFragment)
                getSupportFragmentManager().findFragmentById(R.id.f_list_estoque_aereo_secoes_pesquisa);
        // Restores the last search text from Filtros, so the field shows what the list was
        // filtered by.
        pesquisaDigitadaFragment.getEdit().setText(Filtros.getInstance().getPesquisa());
        elFiltros = findViewById(R.id.el_list_estoque_aereo_secoes);
        llFiltroLocal = findViewById(R.id.ll_list_estoque_aereo_secoes_consulta_pesquisa_local);
        spRuas = findViewById(R.id.sp_list_estoque_aereo_secoes_consulta_pesquisa_ruas);
        spOcupacao = findViewById(R.id.sp_list_estoque_aereo_secoes_consulta_pesquisa_mostrar_secoes);
        spLocal = findViewById(R.id.sp_list_estoque_aereo_secoes_consulta_pesquisa_local);
        btnOpcoes = findViewById(R.id.btn_list_estoque_aereo_secoes_opcoes);
        btnFiltros = findViewById(R.id.btn_list_estoque_aereo_secoes_filtro);
        btnNovo = findViewById(R.id.btn_list_estoque_aereo_secoes_novo);
        btnEditar = findViewById(R.id.btn_list_estoque_aereo_secoes_editar);
        btnRemover = findViewById(R.id.btn_list_estoque_aereo_secoes_excluir);
        btnConfirmar = findViewById(R.id.btn_list_estoque_aereo_secoes_confirmar);
        btnCancelar = findViewById(R.id.btn_list_estoque_aereo_secoes_cancelar);

        //Esconde ou mostra os botões de ação conforme a configuração global
        if (Global.getGlobal().esconderBotoesAcao())
            tlButtons.setVisibility(View.GONE);
        else
            tlButtons.setVisibility(View.VISIBLE);

        // Placeholder entries from resources; apresentarRuas replaces this adapter with the
        // streets returned by the server.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ruas, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRuas.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapterVer = ArrayAdapter.createFromResource(this, R.array.ocupacao, android.R.layout.simple_spinner_item);
        adapterVer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOcupacao.setAdapter(adapterVer);
        // Restores the occupancy choice; apresentar maps position 1 to OCUPADO "S", 2 to "N" and
        // any other position to "".
        spOcupacao.setSelection(Filtros.getInstance().getOcupacao());
        // The listener is attached 500 ms later so that the selection set above does not fire a
        // search by itself.
        spOcupacao.postDelayed(() -> spOcupacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Filtros.getInstance().setOcupacao(position);
                apresentar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }), 500);

        // Builds the labels and the locais list together, and picks the entry whose ID matches the
        // global location; if none matches, position 0 stays selected.
        String[] lista = new String[(locais = DBLocalEstoque.list(0, true)).size()];
        int pos = 0;
        for (int x = 0; x < locais.size(); x++) {
            lista[x] = locais.get(x).getDESCRICAO();
            if (locais.get(x).getID_LOCAL_ESTOQUE() == Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE())
                pos = x;
        }
        ArrayAdapter<CharSequence> adapterVerEstoques = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lista);
        adapterVerEstoques.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLocal.setAdapter(adapterVerEstoques);
        spLocal.setSelection(pos);
        // Delayed for the same reason as the occupancy spinner, so restoring the selection does
        // not start a search.
        spLocal.postDelayed(() -> spLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                apresentar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }), 500);
    }

    public void eventoBotoes() {
        // Saves the text in Filtros before searching, because apresentar reads the search term
        // from there and not from the field.
        pesquisaDigitadaFragment.setOnSearchListener(texto -> {
            Filtros.getInstance().setPesquisa(texto);
            apresentar();
        });

        btnFiltros.setOnClickListener(v -> elFiltros.toggle(true));

        // The popup is inflated once, on the first tap, and then reused; popupView and popupWindow
        // live in this anonymous listener's fields.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            View popupView;
            private PopupWindow popupWindow;

            @Override
            public void onClick(View v) {
                // Cleared on every tap, including the one that closes the popup; the dismiss
                // listener restores it.
                canFocarEdit = false;

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_list_estoque_aereo_secoes_opcoes, null);

                    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    popupWindow = new PopupWindow(popupView, width, height);
                    popupWindow.setOutsideTouchable(true);
                }

                // Reset on every tap so focus returns to the search field after any dismissal,
                // including a touch outside the popup.
                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                // A second tap on the options button closes the popup instead of opening it again.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                else
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);

                // Item listeners are re-attached on each tap so that the inactive-sections entry
                // matches the current value of apenasSecoesAtivas.
                final TextView tvNovo = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_secoes_novo);
                final TextView tvEditar = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_secoes_editar);
                final TextView tvRemover = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_secoes_remover);
                final TextView tvExibirInativas = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_secoes_exibir_inativas);
                final TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_list_estoque_aereo_secoes_reconectar_leitor);

                tvNovo.setOnClickListener(view -> {
                    novoClick();
                    popupWindow.dismiss();
                });

                tvEditar.setOnClickListener(view -> {
                    editarClick();
                    popupWindow.dismiss();
                });

                tvRemover.setOnClickListener(view -> {
                    removerClick();
                    popupWindow.dismiss();
                });

                // Example: with no extra the field is null, so the entry reads "Ocultar Seções
                // INATIVAS"; tapping it sets "S", and the next search sends STATUS = A.
                if (apenasSecoesAtivas != null && apenasSecoesAtivas.equals("S")) {
                    tvExibirInativas.setText("Exibir Seções INATIVAS");
                    tvExibirInativas.setOnClickListener(view -> {
                        apenasSecoesAtivas = "N";
                        popupWindow.dismiss();
                        apresentar();
                    });
                } else {
                    tvExibirInativas.setText("Ocultar Seções INATIVAS");
                    tvExibirInativas.setOnClickListener(view -> {
                        apenasSecoesAtivas = "S";
                        popupWindow.dismiss();
                        apresentar();
                    });
                }

                // Clears the saved scanner and stores the configuration before disconnecting and
                // asking the scanner to connect again.
                tvReconectarLeitor.setOnClickListener(view -> {
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();

                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();

                    popupWindow.dismiss();
                });
            }
        });

        btnNovo.setOnClickListener(v -> novoClick());

        btnEditar.setOnClickListener(v -> editarClick());

        btnRemover.setOnClickListener(v -> removerClick());

        // Only shown in picker mode; confirming returns the selected section and closes the
        // screen.
        btnConfirmar.setOnClickListener(v -> {
            if (secaoSelecionada == null) {
                f.exibeAlertaObrigatorio(PaginaListaEstoqueAereoSecoes.this, "Por favor, selecione um item!");
            } else
                retornarSecao(secaoSelecionada);
        });

        // Returns RESULT_CANCELED with an empty result and echoes back the code the caller sent in
        // "codigo_enviado".
        btnCancelar.setOnClickListener(v -> {
            Intent retorno = new Intent();
            retorno.putExtra("result", "");
            retorno.putExtra("codigo_enviado", !f.isNullOrEmpty(codigoEnviado) ? codigoEnviado : "");
            setResult(Activity.RESULT_CANCELED, retorno);
            finish();
        });
    }

    public void novoClick() {
        // Opens the registration screen with no "cod_sec"; onActivityResult reloads the list if it
        // ends with RESULT_OK.
        startActivityForResult(new Intent(PaginaListaEstoqueAereoSecoes.this, PaginaCadastroEstoqueAereoSecoes.class), REQUEST_CODE_NOVO);
    }

    public void editarClick() {
        if (secaoSelecionada == null) {
            f.exibeAlertaObrigatorio(PaginaListaEstoqueAereoSecoes.this, "Por favor, selecione um item!");
        } else {
            Intent intent = new Intent(PaginaListaEstoqueAereoSecoes.this, PaginaCadastroEstoqueAereoSecoes.class);
            // The section code sent under "cod_sec" tells the registration screen which record to
            // edit.
            intent.putExtra("cod_sec", secaoSelecionada.getCOD_SEC());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    public void removerClick() {
        if (secaoSelecionada == null) {
            f.exibeAlertaObrigatorio(PaginaListaEstoqueAereoSecoes.this, "Por favor, selecione um item!");
            return;
        }
        // Asks for confirmation first; the removal request is built only after "Sim" is chosen.
        f.exibeAlertaConfirmacao(PaginaListaEstoqueAereoSecoes.this, "Deseja realmente remover a seção '" + secaoSelecionada.getDESCRICAO() + "'?", () -> {

            // secaoSelecionada is read when the user confirms, not when this method is entered.
            new RemoverEstoqueAereoSecao(this, secaoSelecionada.getCOD_SEC(), new RemoverEstoqueAereoSecao.OnResult() {
                @Override
                public void onSuccess() {
                    f.exibeAlerta(PaginaListaEstoqueAereoSecoes.this, "Seção removida com sucesso!");
                    // Reloading also clears the selection, so the removed section cannot be picked
                    // again.
                    apresentar();
                }

                @Override
                public void onFail(String motivo) {
                    // A reason of "EXISTE" gets its own message; "Repetir" calls removerClick
                    // again, which asks for confirmation again for the same selection, since a
                    // failure does not reload the list.
                    final String alerta = (motivo != null && motivo.equals("EXISTE") ? "Falha. Existem produtos cadatrados na seção escohida." : "Falha ao remover seção");
                    f.exibeAlertaConfirmacao(PaginaListaEstoqueAereoSecoes.this, alerta, () -> {
                        removerClick();
                    }, null, "Repetir", "Cancelar");
                }
            });
        }, null, "Sim", "Não");
    }

    public void apresentar() {
        // Every button stays disabled until the response arrives, so nothing can act on the list
        // while it is being replaced.
        srlEstoque.setRefreshing(true);

        secaoSelecionada = null;
        btnNovo.setEnabled(false);
        btnEditar.setEnabled(false);
        btnRemover.setEnabled(false);
        btnConfirmar.setEnabled(false);
        btnCancelar.setEnabled(false);
        btnFiltros.setEnabled(false);
        btnOpcoes.setEnabled(false);

        TJSONObject parametros = new TJSONObject();

        // Street filter: the default "TOD" contains "TO" and is sent as "" (all streets), while a
        // value such as "B2" is sent unchanged.
        String rua = (Filtros.getInstance().getRua() != null && !Filtros.getInstance().getRua().isEmpty() && !Filtros.getInstance().getRua().contains("TO") ? Filtros.getInstance().getRua() : "");
        String ocupado = "";
        if (Filtros.getInstance().getOcupacao() == 1) //SIM
        {
            ocupado = "S";
        } else if (Filtros.getInstance().getOcupacao() == 2) //NAO
            ocupado = "N";

        parametros.addPairs("PESQUISA", Filtros.getInstance().getPesquisa());
        parametros.addPairs("RUA", rua);
        parametros.addPairs("OCUPADO", ocupado);

        // In multi-location mode the spinner position picks the matching entry in locais, whose
        // order matches the spinner labels.
        if (todosEstoques)
            parametros.addPairs("ID_LOCAL_ESTOQUE", locais.get(spLocal.getSelectedItemPosition()).getID_LOCAL_ESTOQUE());
        else
            parametros.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

        // Optional filters are added only when present; the two numeric ones also need
        // f.parseIntDef(value, 0) to be greater than zero.
        if (!f.isNullOrEmpty(filtraSecaoPickingProduto))
            parametros.addPairs("FILTRA_SECAO_PICKING_PRODUTO", filtraSecaoPickingProduto);
        if (!f.isNullOrEmpty(filtraSecaoPickingVolume) && f.parseIntDef(filtraSecaoPickingVolume, 0) > 0)
            parametros.addPairs("FILTRA_SECAO_PICKING_VOLUME", filtraSecaoPickingVolume);
        if (!f.isNullOrEmpty(filtraSecaoContendoProduto) && f.parseIntDef(filtraSecaoContendoProduto, 0) > 0)
            parametros.addPairs("FILTRA_SECAO_CONTENDO_PRODUTO", filtraSecaoContendoProduto);
        if (!f.isNullOrEmpty(ignoraSecao))
            parametros.addPairs("IGNORA_SECAO", ignoraSecao);
        if (!f.isNullOrEmpty(tipoSecaoProduto))
            parametros.addPairs("TIPO_SECAO", tipoSecaoProduto);
        if (apenasSecoesAtivas != null && apenasSecoesAtivas.equals("S"))
            parametros.addPairs("STATUS", "A");

        // Taken before the request, because the callback may clear the search term from Filtros.
        final boolean pesquisaIsCodigoBarra = f.isCodigoBarra(Filtros.getInstance().getPesquisa());

        new JsonSecoesPesquisa(PaginaListaEstoqueAereoSecoes.this, parametros, true) {
            @Override
            protected void onPostExecute(Boolean resultado) {
                if (resultado) {
                    // A new adapter is built on each success; its click callback looks up the
                    // chosen section in this list by position.
                    secoes = getLista();
                    adapter = new ItemListAdapterEstoqueAereoSecao(PaginaListaEstoqueAereoSecoes.this, secoes, position -> {
                        secaoSelecionada = secoes.get(position);
                    });
                    lvSecoes.setAdapter(adapter);

                    if (secoes.size() == 0) {
                        f.exibeAlerta(PaginaListaEstoqueAereoSecoes.this, "Nenhum resultado encontrado.");
                    }

                    // A scanned code is cleared after its search so the next scan starts from an
                    // empty field; in picker mode a single match is returned at once.
                    if (pesquisaIsCodigoBarra) {
                        Filtros.getInstance().setPesquisa("");
                        pesquisaDigitadaFragment.clearText();

                        if (selecao && secoes.size() == 1) {
                            retornarSecao(secoes.get(0));
                        }
                    }
                } else {
                    f.exibeAlerta(PaginaListaEstoqueAereoSecoes.this, "Falha ao buscar seções");
                }

                // Runs on success and on failure alike, so the screen never stays locked after a
                // search.
                srlEstoque.setRefreshing(false);
                btnNovo.setEnabled(true);
                btnEditar.setEnabled(true);
                btnRemover.setEnabled(true);
                btnConfirmar.setEnabled(true);
                btnCancelar.setEnabled(true);
                btnFiltros.setEnabled(true);
                btnOpcoes.setEnabled(true);
            }
        };
    }

    public void apresentarRuas(Runnable onSuccess) {
        new JsonListaSecoesRuas(PaginaListaEstoqueAereoSecoes.this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Removes the listener and disables the spinner before swapping in the placeholder
                // adapter, so the swap does not start a search.
                spRuas.setEnabled(false);
                spRuas.setOnItemSelectedListener(null);

                String[] lista = {"Atualizando..."};
                ArrayAdapter<CharSequence> adapterVer = new ArrayAdapter<>(PaginaListaEstoqueAereoSecoes.this, android.R.layout.simple_spinner_item, lista);
                adapterVer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spRuas.setAdapter(adapterVer);
            }

            @Override
            protected void onPostExecute(ArrayList<SecaoRua> resultado) {
                super.onPostExecute(resultado);

                // Builds the labels in server order, so a spinner position is also an index into
                // resultado.
                String[] lista = new String[resultado.size()];
                for (int x = 0; x < resultado.size(); x++) {
                    lista[x] = resultado.get(x).textoSpinner();
                }
                ArrayAdapter<CharSequence> adapterVer = new ArrayAdapter<>(PaginaListaEstoqueAereoSecoes.this, android.R.layout.simple_spinner_item, lista);
                adapterVer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spRuas.setAdapter(adapterVer);

                int pos = 0;
                // The search starts at index 1, so index 0 is the fallback when no street matches
                // Filtros, for example when the stored street is "" or "TOD".
                for (int x = 1; x < resultado.size(); x++) {
                    if (resultado.get(x).getRUA().equals(Filtros.getInstance().getRua())) {
                        pos = x;
                        break;
                    }
                }
                spRuas.setSelection(pos);

                spRuas.setEnabled(true);
                // The listener is attached 500 ms after setSelection, and onSuccess runs after
                // that, so the first search runs once and not also through the listener.
                spRuas.postDelayed(() -> {
                    spRuas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the chosen label: any label containing "TOD", in any case,
                            // clears the street filter; otherwise the first space-separated word
                            // is used, so "B2 Rua B" gives "B2".
                            String rua = ((TextView) view).getText().toString();
                            if (!rua.toUpperCase().contains("TOD"))
                                rua = rua.split(" ")[0].trim();
                            else
                                rua = "";
                            Filtros.getInstance().setRua(rua);
                            apresentar();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    if (onSuccess != null)
                        onSuccess.run();
                }, 500);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A saved new or edited section may add a street, so the streets are reloaded before the
        // list.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_NOVO || requestCode == REQUEST_CODE_EDIT || requestCode == REQUEST_CODE_REMOVE)) {
            apresentarRuas(this::apresentar);
        }

        // Every result is passed to the scanner, whatever the request code.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(final String texto) {
        // Reads are ignored while an alert is open; otherwise the code goes through the same path
        // as a typed search.
        if (Global.getGlobal().hasAlertaAtivo()) return;
        pesquisaDigitadaFragment.getEdit().setText(texto);
        pesquisaDigitadaFragment.callOnSearch();
    }

    //region CountDownTimer
    private SGITimer countDownTimer;

    private void startTimer() {
        // Stops any running timer first, so that only one timer is active.
        stopTimer();
        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skipped while an alert is open, and focus is also left alone while the options
                // popup is open.
                if (Global.getGlobal().hasAlertaAtivo()) return;

                if (canFocarEdit)
                    pesquisaDigitadaFragment.getEdit().requestFocus();
            }
        };
        countDownTimer.start();
    }

    /**
     * A new timer is created on each resume, replacing the previous one; it is stopped in onPause
     * and onDestroy.
     */
    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED with no data, not the
        // extras that Cancelar sends.
        finish();
    }

    private void retornarSecao(Secao secao) {
        Intent retorno = new Intent();
        // "result" and "cod_sec" both carry the section code; the location ID is sent as a string.
        retorno.putExtra("result", secao.getCOD_SEC());
        retorno.putExtra("cod_sec", secao.getCOD_SEC());
        retorno.putExtra("tipo", secao.getTIPO());
        retorno.putExtra("descricao", secao.getDESCRICAO());
        retorno.putExtra("id_local_estoque", "" + secao.getID_LOCAL_ESTOQUE());
        retorno.putExtra("codigo_enviado", !f.isNullOrEmpty(codigoEnviado) ? codigoEnviado : "");
        // The section is stored through DBSecao before the result is set and the screen closes.
        DBSecao.gravarSecao(secao);
        setResult(Activity.RESULT_OK, retorno);
        finish();
    }
    //endregion

    //region Filtro
    public static class Filtros {
        /**
         * A lazily created instance for the whole process; it is only reached from UI callbacks
         * here and has no locking.
         */
        private static Filtros instancia;

        public static Filtros getInstance() {
            if (instancia == null) {
                instancia = new Filtros();
            }
            return instancia;
        }

        /**
         * Defaults: "TOD" is sent as all streets, and occupancy 1 is sent as OCUPADO "S".
         */
        private String rua = "TOD";
        private int ocupacao = 1;

        private String pesquisa = "";

        public String getRua() {
            return rua;
        }

        public void setRua(String rua) {
            this.rua = rua;
        }

        public int getOcupacao() {
            return ocupacao;
        }

        public void setOcupacao(int ocupacao) {
            this.ocupacao = ocupacao;
        }

        public String getPesquisa() {
            // setPesquisa accepts null, so the getter turns null into "" and callers never get
            // null.
            if (pesquisa == null) pesquisa = "";
            return pesquisa;
        }

        public void setPesquisa(String pesquisa) {
            this.pesquisa = pesquisa;
        }
    }
    //endregion
}

/*
 * Drives a screen that registers volumes against a selected receiving conference and lists, prints
 * or removes them. Picking a conference sets idConfCab and reloads the server's volume list,
 * filtered to that conference. Tapping a row stores it in volumeSelecionado for printing and
 * removal. A product arrives from the search field, a scan or a product query screen, and
 * palletizarProduto calls itself again each time it fills one missing input before it sends the
 * volume. A repeating timer puts focus back in the search field unless canFocarEdit is off or an
 * alert is showing.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2QtdItens;
import br.com.dravotec.wms2.comunicacao.JsonListaConferenciaNota2Volumes;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoConferenciaNota2Volume;
import br.com.dravotec.wms2.comunicacao.send.RemoveConferenciaNota2Volume;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaNota2Volumes;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.validacoes.Acoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.Utilitarios;

import com.embarcadero.javaandroid.TJSONArray;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the shared Bluetooth scanner can pass reads to onRead while this
 * activity is set as its target.
 */
public class PaginaConferenciaNota2Palletizacao extends AppCompatActivity implements IOnReadBarcode {

    /**
     * Request codes matched in onActivityResult. Branches are chosen by equality alone, so each
     * value must stay distinct.
     */
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA = 20;
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA_CAMERA = 21;
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_QTD = 23;
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_PRODUTO = 24;
    private final int REQUEST_CODE_CONFERENCIA_SELECAO = 25;

    private ExpandableLayout elVolume;
    private SwipeRefreshLayout srlVolume;
    private Button btnAtualizar;
    private Button btnConferencia;
    private Button btnPalletizar;
    private Button btnImprimir;
    private Button btnRemover;
    private ImageButton btnOpcoes;

    public PesquisaFragment pesquisaProdutoFragment;

    private LinearLayout llBtnEnderecamento;
    private LinearLayout llBtnContagem;

    private RecyclerView lvVolumes;

    private SGITimer countDownTimer;

    /**
     * Selected conference id. 0 means none: atualizaBotoes then disables palletizing, and
     * apresentarVolumes shows the server list unfiltered.
     */
    private int idConfCab;
    /**
     * When a conference is selected this list is cleared and refilled. When none is selected it is
     * swapped for the list object the server callback delivers.
     */
    private ArrayList<ConferenciaNota2Volume> listaVolumes = new ArrayList<>();
    /**
     * Row last tapped in the list. It is reset to null on every reload and on a conference change,
     * so print and remove never act on a row from an earlier list.
     */
    private ConferenciaNota2Volume volumeSelecionado;

    /**
     * Turned off while the options popup is open so the focus timer does not pull focus away from
     * it. The popup's dismiss listener turns it back on.
     */
    private boolean canFocarEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView. The support action bar is
        // hidden as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_conferencia_nota2_palletizacao);

        new DefaultActivityExceptionHandler(this);

        // Views must be found before eventoBotoes and eventoFragments attach listeners to them.
        instanciarObjetos();

        eventoBotoes();
        eventoFragments();

        // Loads the volume list at once. idConfCab is still 0 here, so the whole unfiltered list
        // is shown.
        atualizarClick();

        // Registers this activity as the scanner's target before the scanner starts, so its reads
        // reach onRead.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        // No conference is chosen yet, so this paints the conference button red and disables
        // palletizing.
        atualizaBotoes();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Android calls onResume after onActivityResult, so a conference picked on the selection
        // screen shows in the buttons from here.
        atualizaBotoes();

        Global.verificaLogin(this);

        // Points the shared scanner back at this activity when it returns to the front.
        BluetoothScanner.getInstance().setActivity(this);

        // A new timer is created on every resume, and the previous one is stopped first.
        startTimer();
    }

    public void instanciarObjetos() {
        elVolume = findViewById(R.id.el_conferencia_nota2_palletizacao_volume);

        srlVolume = findViewById(R.id.srl_conferencia_nota2_palletizacao_lista_volumes);

        btnAtualizar = findViewById(R.id.btn_conferencia_nota2_palletizacao_volume_atualizar);
        btnPalletizar = findViewById(R.id.btn_conferencia_nota2_palletizacao_volume_palletizar);
        btnImprimir = findViewById(R.id.btn_conferencia_nota2_palletizacao_volume_imprimir);
        btnRemover = findViewById(R.id.btn_conferencia_nota2_palletizacao_volume_remover);
        btnConferencia = findViewById(R.id.btn_conferencia_nota2_palletizacao_cab);

        lvVolumes = findViewById(R.id.lv_conferencia_nota2_palletizacao_volumes);

        // The RecyclerView shows nothing until it has a layout manager; the adapter is set later
        // in apresentarVolumes.
        lvVolumes.setLayoutManager(new LinearLayoutManager(this));

        lvVolumes.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvVolumes.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // The search fragment is declared in the layout and looked up by id. eventoFragments and
        // the focus timer both need it to be non-null.
        pesquisaProdutoFragment = (PesquisaFragment)getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_palletizacao_pesquisa_nota);

        btnOpcoes = findViewById(R.id.btn_conferencia_nota2_palletizacao_opcoes);
    }

    public void eventoBotoes() {
        // The popup is built on the first tap and kept in this listener's fields, so later taps
        // reuse it and open or close it.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View view) {
                // Stops the timer from stealing focus before the popup shows. The dismiss listener
                // below restores it.
                canFocarEdit = false;

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_conferencia_nota2_palletizacao_opcoes, null);

                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                // A tap while the popup is open closes it instead of opening it again.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The item listeners are attached again on every tap. setOnClickListener keeps one
                // listener per view, so each tap replaces the previous ones.
                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizacao_atualizar);
                TextView tvPalletizar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizacao_palletizar);
                TextView tvImprimir = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizacao_imprimir);
                TextView tvRemover = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizacao_remover);
                TextView tvReconenctarLeitor = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizacao_reconectar_leitor);

                tvAtualizar.setOnClickListener(v -> {
                    atualizarClick();

                    popupWindow.dismiss();
                });

                tvPalletizar.setOnClickListener(v -> {
                    palletizarClick();

                    popupWindow.dismiss();
                });

                tvImprimir.setOnClickListener(v -> {
                    imprimirClick();

                    popupWindow.dismiss();
                });

                tvRemover.setOnClickListener(v -> {
                    removerClick();

                    popupWindow.dismiss();
                });

                tvReconenctarLeitor.setOnClickListener(v -> {
                    // Clears and saves the stored scanner setting and drops the current
                    // connection. It resets iniciouConnectActivity to false before calling
                    // conectarLeitor.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();

                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();

                    popupWindow.dismiss();
                });
            }
        });

        btnAtualizar.setOnClickListener(view -> atualizarClick());
        btnPalletizar.setOnClickListener(view -> palletizarClick());
        btnImprimir.setOnClickListener(view -> imprimirClick());
        btnRemover.setOnClickListener(view -> removerClick());

        // Opens the conference list in selection mode ("selecao" = "s"). The chosen id and
        // description come back under REQUEST_CODE_CONFERENCIA_SELECAO.
        btnConferencia.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");

            Intent it = new Intent(this, PaginaListaConferenciaNota2.class);
            it.putExtras(bundle);

            startActivityForResult(it, REQUEST_CODE_CONFERENCIA_SELECAO);
        });
    }

    public void eventoFragments() {
        // Pull-to-refresh reloads the volumes from the server and clears the current selection.
        srlVolume.setOnRefreshListener(this::apresentarVolumes);

        pesquisaProdutoFragment.setOnSearchCodeListener((qtd, codigo) -> {
            // Codes longer than 5 characters are looked up as barcodes. Shorter ones are
            // zero-padded on the left to 5 digits as product codes, so "42" becomes "00042".
            Produto prod = codigo.length() > 5 ? DBProduto.getProdutoPorCodBarra(codigo, false, true) :
                    DBProduto.getProdutoPorCodigo(Utilitarios.lPad(codigo, 5, "0"));

            LocalDate vencimento = null;

            // A quantity of 1 or less is passed as 0 so that the quantity dialog opens later,
            // while 3 passes through as 3. A product that was not found (null) sends the user to
            // the product query screen.
            palletizarProduto(idConfCab, prod, vencimento, false, qtd > 1 ? qtd : 0, null, true);
        });

        // The keypad result returns under the QTD request code, and onActivityResult writes it
        // into the search text as a "qtd*code" prefix.
        pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("LABEL", "Quantidade");

            Intent it = new Intent(this, PaginaTecladoNumerico.class);
            it.putExtras(bundle);

            startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_QTD);
        });

        // Keypad and camera results both return a code that onActivityResult pads and searches.
        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");

                Intent it = new Intent(PaginaConferenciaNota2Palletizacao.this, PaginaTecladoNumerico.class);
                it.putExtras(bundle);

                startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaConferenciaNota2Palletizacao.this, SimpleScannerActivity.class);

                startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA_CAMERA);
            }
        });
    }

    public void apresentarVolumes() {
        // The spinner stays on until one of the callbacks below turns it off.
        srlVolume.setRefreshing(true);

        volumeSelecionado = null;

        new JsonListaConferenciaNota2Volumes(this, "2", "", new JsonListaConferenciaNota2Volumes.OnResult() {
            @Override
            public void onSuccess(ArrayList<ConferenciaNota2Volume> lista, ArrayList<Fornecedor> listaFornecedores, ArrayList<AutoCompleteItem> listaAutoComplete) {
                // With a conference selected, only volumes whose id_conf_cab matches it are kept.
                if (idConfCab > 0) {
                    listaVolumes.clear();

                    for (ConferenciaNota2Volume item : lista) {
                        if (item.getId_conf_cab() != idConfCab)
                            continue;

                        listaVolumes.add(item);
                    }
                } else {
                    listaVolumes = lista;
                }

                // Each load installs a new adapter. A row click reads the volume id from a text
                // view in the row, which must hold a number, and looks it up in listaVolumes.
                // volumeSelecionado stays null when no id matches.
                lvVolumes.setAdapter(new ItemListAdapterConferenciaNota2Volumes(PaginaConferenciaNota2Palletizacao.this, listaVolumes, view -> {
                    int position = Integer.parseInt(((TextView) view.findViewById(R.id.tv_item_list_conf_volume_id_conf_volume)).getText().toString());

                    volumeSelecionado = null;

                    for (ConferenciaNota2Volume item : listaVolumes) {
                        if (item.getID_CONF_VOLUME() == position) {
                            volumeSelecionado = item;

                            break;
                        }
                    }
                }));

                srlVolume.setRefreshing(false);
            }

            @Override
            public void onFail(String error, ArrayList<ConferenciaNota2Volume> lista) {
                // The error text "INTERNET" marks a connection failure. Any other error gets the
                // generic alert.
                if (error.equals("INTERNET")) {
                    Utilitarios.exibeAlerta(PaginaConferenciaNota2Palletizacao.this, "Verifique sua conexão com a internet!");
                } else {
                    Utilitarios.exibeAlerta(PaginaConferenciaNota2Palletizacao.this, "Falha ao buscar conferência!");
                }

                // On failure the list is emptied and the adapter gets no click handler, so no row
                // can be selected.
                listaVolumes = new ArrayList<>();

                lvVolumes.setAdapter(new ItemListAdapterConferenciaNota2Volumes(PaginaConferenciaNota2Palletizacao.this, listaVolumes, null));

                srlVolume.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled here, but every result still reaches the scanner at
        // the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA || requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA_CAMERA) {
                String codigo = data.getExtras().getString("resultado");

                if(codigo != null && codigo.length() > 0) {
                    if (codigo != null && !codigo.isEmpty()) {
                        // Zero-pads the code on the left to 5 characters, so "7" becomes "00007".
                        // pesquisar then runs the search as if the code had been typed.
                        codigo = Utilitarios.lPad(codigo, 5, "0");

                        pesquisaProdutoFragment.getEdit().setText(codigo);
                        pesquisaProdutoFragment.pesquisar();
                    } else {
                        Utilitarios.exibeAlerta(this, "Código inválido!");
                    }
                }
            }

            if (requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_QTD) {
                String qtd = data.getExtras().getString("resultado");

                if(qtd != null && qtd.length() > 0) {
                    String codigo = pesquisaProdutoFragment.getEdit().getText().toString().trim();

                    // Puts the new quantity in front of the current code and keeps only the text
                    // after the first '*'. For example, "2*00042" with a new quantity of 5 becomes
                    // "5*00042".
                    if(codigo.contains("*")) {
                        String str = codigo.split("\\*", 2)[1];
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + str);
                    } else {
                        pesquisaProdutoFragment.getEdit().setText(qtd + "*" + codigo);
                    }
                }
            }

            if (requestCode == REQUEST_CODE_CONFERENCIA_SELECAO) {
                // parseIntDef uses 0 as the default when the id is missing or not a number, which
                // leaves no conference selected.
                idConfCab = Utilitarios.parseIntDef(data.getStringExtra("id_conf_cab"), 0);

                volumeSelecionado = null;

                String descricao = data.getStringExtra("descricao");

                btnConferencia.setText(idConfCab + " - " + descricao);

                apresentarVolumes();
            }

            if (requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_PRODUTO) {
                // Reads back the conference id that palletizarProduto sent as dados_enviados and
                // resumes the flow with it. The product code comes back under "result", not
                // "resultado".
                int id = Integer.parseInt(data.getStringExtra("dados_enviados"));
                String codigo = data.getExtras().getString("result");

                if(codigo != null && codigo.length() > 0) {
                    Produto produto = DBProduto.getProdutoPorCodigo(codigo, false);

                    if (produto != null) {
                        LocalDate vencimento = null;

                        palletizarProduto(id, produto, vencimento, false, 0, null, true);
                    }
                }
            }
        }

        // Passed to the scanner for every request code and result, after the branches above.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String barcode) {
        // Reads that arrive while an alert is open are dropped so they do not start a search
        // behind the dialog.
        if (Global.getGlobal().hasAlertaAtivo())
            return;

        // Appends to the search text instead of replacing it, so a quantity prefix such as "3*"
        // stays in front of the scanned code.
        pesquisaProdutoFragment.getEdit().getText().append(barcode);
        pesquisaProdutoFragment.pesquisar();
    }

    private void startTimer() {
        // Stops any earlier timer first so that only one timer ever ticks.
        stopTimer();

        countDownTimer = new SGITimer(300) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On each tick, focus returns to the search field unless a dialog or the popup is
                // in the way.
                if (!Global.getGlobal().hasAlertaAtivo() && canFocarEdit)
                    pesquisaProdutoFragment.requestFocus();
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

        // Stops the timer so it no longer calls into this destroyed screen.
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent(this, PaginaMenu.class);

        // Clears the task and starts the menu anew instead of going back to the previous screen.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }

    public void atualizarClick() {
        apresentarVolumes();
    }

    private void palletizarClick() {
        // A null product makes palletizarProduto open the product query screen first.
        palletizarProduto(idConfCab, null, null, false, 0, null, true);
    }

    /**
     * Fills one missing input per call and then calls itself with that input, in this order:
     * conference, product, conference items, expiry, minimum-days check, quantity, send. Each
     * asynchronous step returns at once, and its callback continues the chain.
     */
    private void palletizarProduto(int idConf, Produto produto, LocalDate vencimento, boolean vencimentoIndeterminado, double qtd, TJSONArray itens, boolean ignorarDiasMin) {
        // No conference (id below 1) stops the flow before any request is made.
        if (idConf < 1) {
            Utilitarios.exibeAlertaObrigatorio(this, "Selecione uma conferência.");

            return;
        }

        if (produto == null) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            // The conference id goes out as dados_enviados so the
            // REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_PRODUTO branch can resume with it.
            bundle.putString("dados_enviados", idConf + "");

            Intent it = new Intent(this, PaginaConsultaProduto.class);
            it.putExtras(bundle);

            startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_PRODUTO);

            return;
        }

        if (itens == null) {
            // Fetches the conference items for this product. An empty array ends the flow with an
            // alert, and otherwise the first element later supplies ID_CONF_ITN.
            new JsonConferenciaNota2QtdItens(PaginaConferenciaNota2Palletizacao.this, idConf, produto.getCOD(), false, new JsonConferenciaNota2QtdItens.OnResult2() {
                @Override
                public void onSuccess(TJSONArray itensConferencia) {
                    if (itensConferencia.size() == 0) {
                        Utilitarios.exibeAlertaObrigatorio(PaginaConferenciaNota2Palletizacao.this, "Produto não encontrado na conferência de entrada.");

                        return;
                    }

                    palletizarProduto(idConf, produto, vencimento, vencimentoIndeterminado, qtd, itensConferencia, ignorarDiasMin);
                }

                @Override
                public void onFail(String error) {
                    Utilitarios.exibeAlertaObrigatorio(PaginaConferenciaNota2Palletizacao.this, "Falha ao buscar informações do produto.");
                }
            });

            return;
        }

        // A null date with vencimentoIndeterminado set means no expiry. The dialog is shown only
        // when neither has been given.
        if (vencimento == null && !vencimentoIndeterminado) {
            new AlertaData(this, "Informe a data de vencimento:").setRespostaPosivita(new SGIRunnable<LocalDate>() {
                @Override
                public void run(LocalDate data) {
                    // retorna NULL quando é "vencimento indeterminado"
                    palletizarProduto(idConf, produto, data, data == null, qtd, itens, ignorarDiasMin);
                }
            }).setAceitaDataRetroativa(false).show();

            return;
        }

        // true here means the minimum-days check has not run yet. Its callback calls again with
        // false so the check is not repeated.
        if (ignorarDiasMin) {
            Acoes.validaProdutoDiasMinimosVencimento(this, produto.getCOD(), produto.getDIAS_MIN_RECEBIMENTO(), vencimento, () -> {
                palletizarProduto(idConf, produto, vencimento, vencimentoIndeterminado, qtd, itens, false);
            });

            return;
        }

        // A quantity of 0 means none was given. The dialog starts at 1, caps at 9999999.0 and
        // allows fractions only when VEND_FRACAO is "S". A null answer ends the flow.
        if (qtd == 0) {
            new AlertaQtdProduto(this, "Informe a quantidade:").setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double arg) {
                    if (arg != null)
                        palletizarProduto(idConf, produto, vencimento, vencimentoIndeterminado, arg, itens, ignorarDiasMin);
                }
            })
            .setValorInput(1)
            .setValorMaximo(9999999.0)
            .setQtdConv(produto.getQTD_CONV())
            .setUnidade(produto.getUNIDADE())
            .setUnidConv(produto.getUNID_CONV())
            .setProduto(produto)
            .setTipo("CAIXA")
            .setFracionado(produto.getVEND_FRACAO().equals("S"))
            .show();

            return;
        }

        // Builds a volume with exactly one item. Only the first conference item's ID_CONF_ITN is
        // used.
        final ConferenciaNota2Volume item = new ConferenciaNota2Volume();

        item.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
        item.setId_conf_cab(idConf);
        item.setId_conf_itn(itens.getAsJsonObject(0).getInt("ID_CONF_ITN"));

        final ConferenciaNota2VolumeItem vItem = new ConferenciaNota2VolumeItem();

        vItem.setCOD_PROD(produto.getCOD());
        vItem.setDATA_VENCIMENTO(vencimento);
        vItem.setQTD(qtd);

        item.getItens().add(vItem);

        new EnviarNovoConferenciaNota2Volume(this, item, new EnviarNovoConferenciaNota2Volume.OnResult() {
            @Override
            public void onSuccess(int idVolume) {
                // When IMPRESSAO is "s" the user is asked whether to print the label. The list
                // refreshes right away without waiting for that answer.
                if (Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {
                    Utilitarios.exibeAlertaConfirmacao(PaginaConferenciaNota2Palletizacao.this, "Cadastrado realizado com sucesso. Deseja imprimir a etiqueta?", () -> {
                        Impressora.imprimirEtiquetaProduto(PaginaConferenciaNota2Palletizacao.this, vItem.getCOD_PROD(), qtd, vencimento, idVolume, idConf, "");
                    }, null);

                    atualizarClick();
                } else {
                    Utilitarios.exibeAlerta(PaginaConferenciaNota2Palletizacao.this, "Cadastrado realizado com sucesso.");

                    atualizarClick();
                }
            }

            @Override
            public void onFail(String error, ErroValidacao erro) {
                // A validation error opens a list dialog. "Repetir" reruns with the same inputs,
                // so no prompts are asked again.
                if (erro != null) {
                    ArrayList<ErroValidacao> lista = new ArrayList<>();

                    lista.add(erro);

                    AlertDialog.Builder alt = new AlertDialog.Builder(PaginaConferenciaNota2Palletizacao.this);
                    alt.setTitle("Falha ao cadastrar volume.");
                    alt.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
                    alt.setPositiveButton("Repetir", (dialog, which) -> {
                        dialog.cancel();

                        palletizarProduto(idConf, produto, vencimento, vencimentoIndeterminado, qtd, itens, ignorarDiasMin);
                    });

                    alt.setAdapter(new ItemListAdapterErrosValidacao(PaginaConferenciaNota2Palletizacao.this, lista), (dialog, which) -> {
                    });
                    Utilitarios.createDialog(alt).show();
                } else {
                    // Without error details, the retry also reuses every input that was already
                    // gathered.
                    Utilitarios.exibeAlertaConfirmacao(PaginaConferenciaNota2Palletizacao.this, "Falha ao cadastrar!", () -> {
                        palletizarProduto(idConf, produto, vencimento, vencimentoIndeterminado, qtd, itens, ignorarDiasMin);
                    }, null, "Tentar novamente", "Fechar");
                }
            }
        });
    }

    private void imprimirClick() {
        if (volumeSelecionado == null) {
            Utilitarios.exibeAlerta(this, "Seleciona um item.");

            return;
        }

        // Prints with the product, quantity and expiry stored on the selected volume.
        Impressora.imprimirEtiquetaProduto(this, volumeSelecionado.getProduto_cod(), volumeSelecionado.getProduto_qtd(), volumeSelecionado.getProduto_vencimento(), volumeSelecionado.getID_CONF_VOLUME(), volumeSelecionado.getId_conf_cab(), "");
    }

    private void removerClick() {
        if (volumeSelecionado == null) {
            Utilitarios.exibeAlerta(this, "Seleciona um item.");

            return;
        }

        // The selected volume id is read when the dialog opens, so a list refresh in between does
        // not affect which volume is removed.
        final int idVolume = volumeSelecionado.getID_CONF_VOLUME();
        Utilitarios.exibeAlertaConfirmacao(this, "Tem certeza que deseja remover o volume selecionado?", () -> removerVolume(idVolume), null);
    }

    private void removerVolume(int idVolume) {
        new RemoveConferenciaNota2Volume(this, idVolume, new RemoveConferenciaNota2Volume.OnResult() {
            @Override
            public void onSuccess() {
                Utilitarios.exibeAlerta(PaginaConferenciaNota2Palletizacao.this, "Volume removido com sucesso!");

                atualizarClick();
            }

            @Override
            public void onFail(String error) {
                // Each retry removes the same volume id captured when the dialog opened.
                Utilitarios.exibeAlertaConfirmacao(PaginaConferenciaNota2Palletizacao.this, "Falha ao remover!", () -> removerVolume(idVolume), null, "Tentar novamente", "Fechar");
            }
        });
    }

    private void atualizaBotoes() {
        // Green with palletizing enabled when a conference is selected, red and disabled
        // otherwise.
        if (idConfCab > 0) {
            btnConferencia.setBackground(ContextCompat.getDrawable(this, R.drawable.background_green_dark));
            btnPalletizar.setEnabled(true);
        } else {
            btnConferencia.setBackground(ContextCompat.getDrawable(this, R.drawable.background_vermelho_logo));
            btnPalletizar.setEnabled(false);
        }
    }
}

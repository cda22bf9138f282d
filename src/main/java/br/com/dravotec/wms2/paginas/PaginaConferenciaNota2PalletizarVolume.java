/*
 * Shows the conference volumes fetched with status "2", lets the operator filter them by supplier
 * and conference, pick one, and then either address it to a section or change its quantity or
 * expiry date. Barcodes arrive from the Bluetooth scanner, the numeric keypad or the camera
 * screen, and all of them are fed into the PesquisaFragment search field. That fragment's
 * callbacks either reload the list by code or start addressing a volume by id. Addressing is a
 * chain: enderecarVolume returns after each dialog, picker or validation and is re-entered from
 * its callback with that step's flag cleared, until the confirm request is sent. A periodic timer
 * keeps focus on the search field unless canFocarEdit has been cleared by an open popup or
 * dropdown.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.comunicacao.JsonListaConferenciaNota2Volumes;
import br.com.dravotec.wms2.comunicacao.send.AlteraDataVecimentoVolume;
import br.com.dravotec.wms2.comunicacao.send.AlterarQuantidadeVolume;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaEnderecamentoConferenciaNota2Volume;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterConferenciaNota2Volumes;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.validacoes.Acoes;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

import static br.com.dravotec.wms2.validacoes.f.converterStringEmDate;
import static br.com.dravotec.wms2.validacoes.f.exibeAlerta;
import static br.com.dravotec.wms2.validacoes.f.exibeAlertaConfirmacao;
import static br.com.dravotec.wms2.validacoes.f.getValorAutoComplete;
import static br.com.dravotec.wms2.validacoes.f.isNullOrEmpty;
import static br.com.dravotec.wms2.validacoes.f.setValorAutoComplete;

/**
 * Implements IOnReadBarcode so the BluetoothScanner singleton can deliver reads to onRead once
 * this activity is registered with setActivity.
 */
public class PaginaConferenciaNota2PalletizarVolume extends AppCompatActivity implements IOnReadBarcode {

    /**
     * The keypad (20) and camera (21) results are handled the same way in onActivityResult. Code
     * 22 carries the section chosen for an addressing that is under way.
     */
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA = 20;
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA_CAMERA = 21;
    private final int REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_SECAO = 22;
    private ExpandableLayout elVolume;
    private SwipeRefreshLayout srlVolume;
    private Button btnAtualizar;
    private Button btnEnderecamento;
    private ImageButton btnOpcoes;
    public PesquisaFragment pesquisaVolume;
    private SGITimer countDownTimer;
    private AutoCompleteTextView actFornecedores;
    private AutoCompleteTextView actConferencias;

    private RecyclerView lvVolumes;
    private LinearLayout llBtnContagem;
    private LinearLayout llBtnEnderecamento;

    /**
     * Selected row. It is reset to null on every reload and set by the row click handler by
     * matching ID_CONF_VOLUME, so a selection never survives a refresh.
     */
    private ConferenciaNota2Volume notaSelecionadaListview;

    private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
    private ArrayList<AutoCompleteItem> conferencias = new ArrayList<>();
    private int indexFornecedor = 0;
    private int indexConferencias = 0;
    private ArrayList<ConferenciaNota2Volume> listaVolumes = new ArrayList<>();

    /**
     * Cleared while the options popup or a filter dropdown is open, so the focus timer does not
     * pull focus back to the search field and close them. Restored by their dismiss listeners.
     */
    private boolean canFocarEdit = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to run before setContentView, so this order must
        // be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_conferencia_nota2_palletizar_volume);

        new DefaultActivityExceptionHandler(this);

        // instanciarObjetos must run first because the event setup methods dereference the views
        // it looks up. atualizarClick then loads the initial list.
        instanciarObjetos();
        eventoBotoes();
        eventoFragments();
        atualizarClick();

        // Registers this activity as the target for scanner reads before the scanner is
        // initialised.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }


    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        // Registered again on every resume, so scanner reads reach this screen after returning
        // from the keypad, camera or section screens.
        BluetoothScanner.getInstance().setActivity(this);
        // startTimer stops any running timer first, so repeated resumes never leave two timers
        // ticking.
        startTimer();
    }

    public void instanciarObjetos() {
        elVolume = findViewById(R.id.el_conferencia_nota2_palletizar_volume_volume);
        srlVolume = findViewById(R.id.srl_conferencia_nota2_palletizar_volume_lista_volumes);
        btnAtualizar = findViewById(R.id.btn_conferencia_nota2_palletizar_volume_volume_atualizar);
        btnEnderecamento = findViewById(R.id.btn_conferencia_nota2_palletizar_volume_volume_enderecamento);

        lvVolumes = findViewById(R.id.lv_conferencia_nota2_palletizar_volume_volumes);
        lvVolumes.setLayoutManager(new LinearLayoutManager(this));
        lvVolumes.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvVolumes.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // The search fragment is declared in the layout and is only looked up here, not created.
        pesquisaVolume = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_conferencia_nota2_palletizar_volume_pesquisa_nota);

        btnOpcoes = findViewById(R.id.btn_conferencia_nota2_palletizar_volume_opcoes);
        actFornecedores = findViewById(R.id.act_conferencia_nota2_palletizar_filtro_fornecedor);
        actConferencias = findViewById(R.id.act_conferencia_nota2_palletizar_filtro_conferencia);
    }

    public void eventoBotoes() {
        // The anonymous listener keeps the popup and its view in its own fields. They are inflated
        // once on the first click and reused, and each later click toggles the popup between shown
        // and dismissed.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {

            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View view) {
                // Cleared on every click. If this click dismisses the popup, the dismiss listener
                // restores the flag right away.
                canFocarEdit = false;
                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater)
                            getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

                    popupView = inflater.inflate(R.layout.layout_pop_conferencia_nota2_palletizar_volume_opcoes, null);

                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> canFocarEdit = true);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Anchored below the options button, shifted 60 px to the right.
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }


                // Item views come from the reused popup view, so setting their listeners again on
                // each click only replaces the earlier ones.
                TextView tvAtualizar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_atualizar);
                TextView tvEnderecar = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_enderecar);
                TextView tvAlterarQuantidade = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_alterar_quantidade);
                TextView tvAlterarVencimento = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_alterar_vencimento);
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_reconectar_leitor);


                // canVis maps the permission key to the visibility value passed to setVisibility.
                // Users without the permission do not see the quantity or expiry options.
                tvAlterarQuantidade.setVisibility(
                        GerenciadorPermissoes.canVis("PALLETIZACAO_ALTERA_QTD")
                );

                tvAlterarVencimento.setVisibility(
                        GerenciadorPermissoes.canVis("PALLETIZACAO_ALTERA_VENC")
                );

                tvAtualizar.setOnClickListener(v -> {
                    atualizarClick();
                    popupWindow.dismiss();

                });

                tvEnderecar.setOnClickListener(v -> {

                    // A selection whose ID_CONF_VOLUME is 0 is treated the same as no selection.
                    if (notaSelecionadaListview == null || notaSelecionadaListview.getID_CONF_VOLUME() == 0) {
                        f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Selecione um item");
                    } else {
                        enderecarClick();
                    }

                    popupWindow.dismiss();
                });

                tvAlterarQuantidade.setOnClickListener(v -> {

                    if (notaSelecionadaListview == null || notaSelecionadaListview.getID_CONF_VOLUME() == 0) {
                        f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Selecione um item");
                    } else {
                        // Passing null as the quantity makes alterarQuantidadeClick open its input
                        // dialog first.
                        alterarQuantidadeClick(notaSelecionadaListview, null);
                    }

                    popupWindow.dismiss();
                });

                tvAlterarVencimento.setOnClickListener(v -> {

                    if (notaSelecionadaListview == null || notaSelecionadaListview.getID_CONF_VOLUME() == 0) {
                        f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Selecione um item");
                    } else {
                        // A null date with the indeterminate flag false makes
                        // alterarVencimentoClick prompt for the new date.
                        alterarVencimentoClick(notaSelecionadaListview, null, false);
                    }

                    popupWindow.dismiss();
                });

                tvReconectarLeitor.setOnClickListener(v -> {
                    // The stored scanner is cleared and saved, the current connection is closed,
                    // and iniciouConnectActivity is reset before conectarLeitor is called again.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();

                    popupWindow.dismiss();
                });
            }
        });


        btnAtualizar.setOnClickListener(view -> {
            atualizarClick();
        });

        btnEnderecamento.setOnClickListener(v -> {
            enderecarClick();
        });
    }

    public void eventoFragments() {
        // Pull-to-refresh reloads with an empty code, which asks for the unfiltered list.
        srlVolume.setOnRefreshListener(() -> apresentarVolumes(""));

        pesquisaVolume.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
            @Override
            public void onCodBarras() {
                Bundle bundle = new Bundle();
                // The keypad screen shows LABEL as its caption. Its result comes back under
                // request code 20.
                bundle.putString("LABEL", "Cód. Barras Volume");
                Intent it = new Intent(PaginaConferenciaNota2PalletizarVolume.this, PaginaTecladoNumerico.class);
                it.putExtras(bundle);
                startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent it = new Intent(PaginaConferenciaNota2PalletizarVolume.this, SimpleScannerActivity.class);
                startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA_CAMERA);
            }
        });

        // A search that resolves to a volume id starts addressing with no section and no item. The
        // section picker therefore opens first, and the false confirmation flags are later
        // replaced by the company settings once the volume is fetched.
        pesquisaVolume.setOnSearchConferenciaNota2VolumeListener(idConfVolume -> {
            enderecarVolume(idConfVolume, null, null, null, 0.0, false, false, true, true);
        });

        // Other searches reload the list, passing the searched code to the server request.
        pesquisaVolume.setOnSearchCodeListener((tipo, codigo) -> apresentarVolumes(codigo));
    }


    public void apresentarVolumes(String code) {
        apresentarVolumes(code, null);
    }

    /**
     * Shows the spinner and clears the selection, then requests status "2" volumes for the code.
     * On success it rebuilds the filter lists, applies the filters, rebinds the list and finally
     * runs onSucess, if one was given.
     */
    public void apresentarVolumes(String code, Runnable onSucess) {

        srlVolume.setRefreshing(true);
        notaSelecionadaListview = null;

        new JsonListaConferenciaNota2Volumes(this, "2", code, new JsonListaConferenciaNota2Volumes.OnResult() {

            @Override
            public void onSuccess(ArrayList<ConferenciaNota2Volume> volumes, ArrayList<Fornecedor> fornecedores, ArrayList<AutoCompleteItem> conferencias) {
                apresentarSecoesFornecedores(fornecedores, conferencias);

                if (indexFornecedor <= 0 && indexConferencias <= 0) {
                    listaVolumes = volumes;
                } else {
                    listaVolumes.clear();

                    String codFornSelecionado = getValorAutoComplete(actFornecedores, PaginaConferenciaNota2PalletizarVolume.this.fornecedores);
                    // The conference filter value is parsed with 0 as the default, so a
                    // non-numeric value turns the conference filter off.
                    int idConfSelecionada = f.parseIntDef(getValorAutoComplete(actConferencias, PaginaConferenciaNota2PalletizarVolume.this.conferencias), 0);

                    for (ConferenciaNota2Volume volume : volumes) {
                        // A volume with a null supplier code is dropped whenever a supplier is
                        // selected.
                        if (f.isNullOrEmpty(codFornSelecionado) || (volume.getProduto_cod_forn() != null && volume.getProduto_cod_forn().equals(codFornSelecionado))) {
                            if (idConfSelecionada <= 0 || volume.getId_conf_cab() == idConfSelecionada) {
                                listaVolumes.add(volume);
                            }
                        }
                    }
                }


                // A new adapter is bound on each load. The click handler reads the id text of the
                // clicked row and looks up the matching volume in listaVolumes. If nothing
                // matches, the selection stays null.
                lvVolumes.setAdapter(new ItemListAdapterConferenciaNota2Volumes(PaginaConferenciaNota2PalletizarVolume.this, listaVolumes, view -> {

                    // Integer.parseInt throws if the row's id text is not numeric.
                    int id = Integer.parseInt(((TextView) view.findViewById(R.id.tv_item_list_conf_volume_id_conf_volume)).getText().toString());

                    notaSelecionadaListview = null;
                    for (ConferenciaNota2Volume ncv : listaVolumes) {
                        if (ncv.getID_CONF_VOLUME() == id) {
                            notaSelecionadaListview = ncv;
                            break;
                        }
                    }
                }));

                srlVolume.setRefreshing(false);

                if (onSucess != null) {
                    onSucess.run();
                }
            }

            @Override
            public void onFail(String motivo, ArrayList<ConferenciaNota2Volume> volumes) {
                // "INTERNET" is the failure reason that selects the connectivity message. Every
                // other reason gets the generic message.
                if (motivo.equals("INTERNET")) {
                    exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Verifique sua conexão com a internet!");
                } else {
                    exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Falha ao buscar conferência!");
                }

                // On failure the list is emptied and bound without a click handler, so rows from
                // an earlier load cannot stay selected.
                listaVolumes = new ArrayList<>();
                lvVolumes.setAdapter(new ItemListAdapterConferenciaNota2Volumes(PaginaConferenciaNota2PalletizarVolume.this, listaVolumes, null));
                srlVolume.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            String returnedResult;

            if (requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA || requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_COD_BARRA_CAMERA) {
                returnedResult = data.getExtras().getString("resultado");

                if (returnedResult != null && returnedResult.length() > 0) {

                    // A value that f.isCodigoBarra accepts is searched as it is. Any other
                    // non-empty value is passed through f.lPad with width 5 and "0", prefixed with
                    // "CFV", and then searched.
                    if (f.isCodigoBarra(returnedResult)) {
                        pesquisaVolume.getEdit().setText(returnedResult);
                        pesquisaVolume.pesquisar();

                    } else {
                        if (returnedResult != null && !returnedResult.isEmpty()) {
                            String cod = "CFV" + f.lPad(returnedResult, 5, "0");
                            pesquisaVolume.getEdit().setText(cod);
                            pesquisaVolume.pesquisar();

                        } else {
                            exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Código inválido!");
                        }
                    }
                }
            }

            // The section picker returns the chosen section code under "result" and the volume id
            // under "codigo_enviado". Addressing then resumes from the section step, using the
            // company settings to decide whether expiry and quantity must be confirmed.
            if (requestCode == REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_SECAO) {
                String codSec = data.getStringExtra("result");
                String idConfVolume = data.getStringExtra("codigo_enviado");

                if (!isNullOrEmpty(codSec) && !isNullOrEmpty(idConfVolume)) {
                    // Both validations are re-enabled here, because the chain restarts from the
                    // top with the section now known.
                    enderecarVolume(Integer.parseInt(idConfVolume), codSec, null, null, 0, Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ConfirmaVencimento(), Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ConfirmaQuantidade(), true, true);
                }
            }
        }

        // The scanner gets every activity result, including cancelled ones and ones with other
        // request codes.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(String codBarra) {
        // Scanner reads are dropped while an alert is showing, so a scan cannot trigger a search
        // behind a dialog.
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }
        // The read is appended to any text already in the search field, not written over it, and
        // then the search runs.
        pesquisaVolume.getEdit().getText().append(codBarra);
        pesquisaVolume.pesquisar();
    }

    private void startTimer() {
        stopTimer();
        // On each tick, focus returns to the search field unless an alert is active or a popup or
        // dropdown has cleared canFocarEdit.
        countDownTimer = new SGITimer(300L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }
                if (canFocarEdit) {
                    pesquisaVolume.requestFocus();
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
        // The timer is stopped when the activity is destroyed, so it does not keep requesting
        // focus on a dead screen.
        stopTimer();
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent(this, PaginaMenu.class);
        // Going back opens the menu as a fresh task and finishes this screen, so it does not stay
        // on the back stack.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }

    public void atualizarClick() {
        apresentarVolumes("");
    }

    public void enderecarClick() {
        if (notaSelecionadaListview == null) {
            exibeAlerta(this, "Selecione um item");
            return;
        }

        // Starts addressing the selected volume with no section and no item, so the section picker
        // opens first. Both validations are enabled.
        enderecarVolume(notaSelecionadaListview.getID_CONF_VOLUME(), null, null, null, 0, false, false, true, true);
    }

    /**
     * Runs one addressing step per call, in this order: pick the section, fetch the volume,
     * confirm the expiry, check for stock with an earlier expiry, check the minimum days before
     * expiry, confirm the quantity, and send the request. Each step that needs the user or the
     * server returns and re-enters from its callback with that step satisfied, either through a
     * filled argument or a cleared flag. The steps therefore run strictly one after another, and
     * the address is sent only after all callbacks have re-entered.
     */
    public void enderecarVolume(final int idVolume, String codSec, ConferenciaNota2Volume item, LocalDate dataVencimento, double quantidade, boolean confimarVencimento, boolean confirmarQuantidade, boolean validaDataMenor, boolean validaDiasMinRecebimento) {
        if (idVolume == 0) {
            exibeAlerta(this, "Volume inválido!");
        }

        // The picker gets the volume id under two keys and selection mode "s". Its result returns
        // through onActivityResult under request code 22.
        if (isNullOrEmpty(codSec)) {
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            bundle.putString("codigoEnviado", idVolume + "");
            bundle.putString("filtraSecaoPickingVolume", idVolume + "");
            Intent it = new Intent(PaginaConferenciaNota2PalletizarVolume.this, PaginaListaEstoqueAereoSecoes.class);
            it.putExtras(bundle);
            startActivityForResult(it, REQUEST_CODE_CONFERENCIA_NOTA2_VOLUME_SECAO);
            return;
        }

        // Looks up the volume by ID_CONF_VOLUME with status "2". Exactly one match is required.
        // The call then re-enters with that volume's stored expiry and quantity and with the
        // company confirmation flags, which replace the flags the caller passed.
        if (item == null) {
            TJSONObject json = new TJSONObject();
            json.addPairs("ID_CONF_VOLUME", idVolume);
            json.addPairs("STATUS", "2");

            new JsonListaConferenciaNota2Volumes(this, json, new JsonListaConferenciaNota2Volumes.OnResult() {
                @Override
                public void onSuccess(ArrayList<ConferenciaNota2Volume> volumes, ArrayList<Fornecedor> fornecedor, ArrayList<AutoCompleteItem> conferencias) {
                    if (volumes.size() == 1) {

                        ConferenciaNota2Volume volume = volumes.get(0);

                        enderecarVolume(idVolume, codSec, volume, volume.getProduto_vencimento(), volume.getProduto_qtd(),
                                Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ConfirmaVencimento(),
                                Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ConfirmaQuantidade(),
                                validaDataMenor, validaDiasMinRecebimento);
                    } else {
                        f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Volume não encontrado!");
                    }
                }

                @Override
                public void onFail(String motivo, ArrayList<ConferenciaNota2Volume> volumes) {
                    exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Falha ao buscar informações do volume selecionado!");
                }
            });

            return;
        }


        if (confimarVencimento) {

            // The dialog is preset with the current expiry only when f.isValidDate accepts it, and
            // it rejects past dates. The chosen date re-enters the chain with confimarVencimento
            // cleared.
            new AlertaData(this, "Informe a data de vencimento:").setValorInput(f.isValidDate(dataVencimento) ? dataVencimento : null).setRespostaPosivita(new SGIRunnable<LocalDate>() {
                @Override
                public void run(LocalDate date) {

                    enderecarVolume(idVolume, codSec, item, date, quantidade, false, confirmarQuantidade, validaDataMenor, validaDiasMinRecebimento);
                }
            }).setAceitaDataRetroativa(false).show();
            return;
        }

        // Addressing continues only through the callback, which re-enters with validaDataMenor
        // false. The check uses the product code, the target section and the date being confirmed.
        if (validaDataMenor) {
            Acoes.validaProdutoExistenciaMenorValidadeNoAereo(PaginaConferenciaNota2PalletizarVolume.this,
                    item.getProduto_cod(), codSec, dataVencimento,
                    () -> enderecarVolume(
                            idVolume,
                            codSec,
                            item,
                            dataVencimento,
                            quantidade,
                            confimarVencimento,
                            confirmarQuantidade,
                            false,
                            validaDiasMinRecebimento
                    ));
            return;
        }

        // As with the previous check, the chain goes on only through the callback, which re-enters
        // with validaDiasMinRecebimento false. The product's minimum receipt days are tested
        // against the current expiry date.
        if (validaDiasMinRecebimento) {
            Acoes.validaProdutoDiasMinimosVencimento(
                    PaginaConferenciaNota2PalletizarVolume.this,
                    item.getProduto_cod(),
                    item.getProduto_dias_min_recebimento(),
                    dataVencimento,
                    () -> enderecarVolume(
                            idVolume,
                            codSec,
                            item,
                            dataVencimento,
                            quantidade,
                            confimarVencimento,
                            confirmarQuantidade,
                            validaDataMenor,
                            false
                    )
            );
            return;
        }

        double newQuantidade = quantidade;

        // The confirmed quantity re-enters with confirmarQuantidade false. The validation flags
        // are false by this point, so the checks do not run again.
        if (confirmarQuantidade) {

            AlertaQtdProduto dlgQtdConv = new AlertaQtdProduto(this, "Informe a quantidade:").setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double qtd) {
                    enderecarVolume(idVolume, codSec, item, dataVencimento, qtd, confimarVencimento, false, validaDataMenor, validaDiasMinRecebimento);
                }
            });

            // The prompt opens at the stored quantity, which is also the maximum. Zero is not
            // accepted, so the user can only keep or lower the quantity.
            double qtdInicial = quantidade;
            double qtdMaxima = qtdInicial;
            // Fractional input is allowed only when the product's vend_fracao equals "S". The
            // dialog displays the conversion factor and both units.
            dlgQtdConv.setValorInput(qtdInicial).setValorMaximo(qtdMaxima).setQtdConv(item.getProduto_qtd_conv()).setUnidade(item.getProduto_unidade()).setUnidConv(item.getProduto_unid_conv()).setLiberaZero(false).setFracionado(item.getProduto_vend_fracao().equals("S")).show();
            return;
        }

        // An empty string is sent when the expiry does not change.
        String newDtVenc = "";

        // An expiry change is sent only if the company confirms expiry, at least one of the stored
        // and chosen dates is set, and the two differ. A chosen date of null is sent as
        // "indeterminado". If both dates are null, the outer test fails and the string stays
        // empty.
        if (Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ConfirmaVencimento() && (item.getProduto_vencimento() != null || dataVencimento != null)) {
            if (item.getProduto_vencimento() == null || dataVencimento == null || !item.getProduto_vencimento().equals(dataVencimento)) {
                newDtVenc = dataVencimento == null ? "indeterminado" : f.converterDateEmStringComHora(dataVencimento.toDate());
            }
        }

        // A final copy is needed so the print lambda can read the value.
        final String finalNewDtVenc = newDtVenc;

        // The quantity is sent only if the company confirms quantity and it differs from the
        // stored one. Otherwise 0 is sent. For example, stored 10 and confirmed 8 sends 8, while
        // confirmed 10 sends 0.
        newQuantidade = Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ConfirmaQuantidade() && item.getProduto_qtd() != quantidade ? newQuantidade : 0;

        new ConfirmaEnderecamentoConferenciaNota2Volume(this, idVolume, codSec, newDtVenc, newQuantidade, new ConfirmaEnderecamentoConferenciaNota2Volume.OnResult() {
            @Override
            public void onSuccess() {

                // Every success path ends here: it alerts the user and reloads the list, which
                // also clears the selection.
                Runnable acaoSucesso = () -> {
                    f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Endereçamento confirmado com sucesso!");
                    atualizarClick();
                };

                // Printing is offered only when the company enables it. Both "Imprimir" and "Não"
                // finish with acaoSucesso.
                if (Global.getGlobal().getEmpresa().enderecamentoConferenciaNota2ImprimeEtiqueta()) {
                    exibeAlertaConfirmacao(PaginaConferenciaNota2PalletizarVolume.this, "Deseja imprimir etiqueta?"
                            , () -> {

                                // The label uses the stored expiry unless a change was sent:
                                // "indeterminado" prints no date, and any other non-empty value is
                                // parsed back from its string. The label prints the confirmed
                                // quantity, even when 0 was sent because the quantity did not
                                // change.
                                LocalDate data = item.getProduto_vencimento();

                                if (finalNewDtVenc.equals("indeterminado")) {
                                    data = null;
                                } else if (!finalNewDtVenc.isEmpty()) {
                                    data = new LocalDate(converterStringEmDate(finalNewDtVenc));
                                }

                                Impressora.imprimirEtiquetaProduto(PaginaConferenciaNota2PalletizarVolume.this, item.getProduto_cod(), quantidade, data, idVolume, item.getId_conf_cab(), codSec);

                                acaoSucesso.run();
                            }
                            , acaoSucesso, "Imprimir", "Não");
                } else {
                    acaoSucesso.run();
                }
            }

            @Override
            public void onFail(String motivo, ArrayList<ErroValidacao> validacoes) {

                // Validation errors returned by the server are listed in a dialog, and both of its
                // buttons only close it. Without errors, the reason decides between the
                // connectivity message and the generic one.
                if (validacoes != null && validacoes.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PaginaConferenciaNota2PalletizarVolume.this);
                    builder.setTitle("Falha ao confirmar endereçamento.");
                    builder.setNegativeButton("Fechar",
                            (dialog, which) -> dialog.cancel());
                    builder.setPositiveButton("Repetir",
                            (dialog, which) -> dialog.cancel());
                    ListAdapter adapter = new ItemListAdapterErrosValidacao(
                            PaginaConferenciaNota2PalletizarVolume.this, validacoes);
                    builder.setAdapter(adapter, (dialog, which) -> {
                    });
                    AlertDialog dialog = f.createDialog(builder);
                    dialog.show();
                    return;
                }

                if (motivo.equals("INTERNET")) {
                    f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Verifique sua conexão com a internet!");
                    return;
                }

                f.exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Falha ao confirmar endereçamento!");
            }
        });
    }

    public void apresentarSecoesFornecedores(ArrayList<Fornecedor> fornecedores, ArrayList<AutoCompleteItem> conferencias) {

        this.fornecedores.clear();
        this.fornecedores.add(new AutoCompleteItem("", "TODOS"));

        for (Fornecedor item : fornecedores) {
            this.fornecedores.add(
                    new AutoCompleteItem(item.getCOD_FORN(), item.getNOME_FAN())
            );
        }

        actFornecedores.setAdapter(new AutoCompleteListaAdapter(PaginaConferenciaNota2PalletizarVolume.this, this.fornecedores, true));
        // Removing the key listener stops typing, so the field can only hold values chosen from
        // the list.
        actFornecedores.setKeyListener(null);

        // A touch opens the dropdown and pauses focus stealing until the dropdown is dismissed.
        // Returning true consumes the touch event.
        actFornecedores.setOnTouchListener((view, event) -> {
            canFocarEdit = false;

            ((AutoCompleteTextView) view).showDropDown();

            return true;
        });

        actFornecedores.setOnDismissListener(() -> canFocarEdit = true);

        // The clicked position is stored as the filter index, and the list is reloaded so the
        // filters apply to fresh data.
        actFornecedores.setOnItemClickListener((view, viewItem, position, id) -> {
            indexFornecedor = position;
            apresentarVolumes("");
        });

        // Re-applied after every rebuild because each load replaces the adapter.
        setValorAutoComplete(indexFornecedor, actFornecedores, this.fornecedores);

        this.conferencias.clear();
        this.conferencias.add(new AutoCompleteItem("", "TODOS"));
        for (AutoCompleteItem item : conferencias) {
            this.conferencias.add(item);
        }

        actConferencias.setAdapter(new AutoCompleteListaAdapter(PaginaConferenciaNota2PalletizarVolume.this, this.conferencias, true));
        actConferencias.setKeyListener(null);

        actConferencias.setOnTouchListener((view, event) -> {
            canFocarEdit = false;

            ((AutoCompleteTextView) view).showDropDown();

            return true;
        });

        actConferencias.setOnDismissListener(() -> canFocarEdit = true);

        actConferencias.setOnItemClickListener((view, viewItem, position, id) -> {
            indexConferencias = position;
            apresentarVolumes("");
        });

        setValorAutoComplete(indexConferencias, actConferencias, this.conferencias);
    }

    /**
     * Works in two phases. With newQtd null it opens a dialog, and its result calls this method
     * again. With a value it sends AlterarQuantidadeVolume for the volume. Cancelling the dialog,
     * a success, and declining a retry each reload the list.
     */
    public void alterarQuantidadeClick(ConferenciaNota2Volume volume, Double newQtd) {

        if (newQtd == null) {
            new AlertaQtdProduto(this, "Informe a nova quantidade:").setRespostaPosivita(new SGIRunnable<Double>() {
                @Override
                public void run(Double novoValor) {
                    alterarQuantidadeClick(volume, novoValor);
                }
            }).setRespostaNegativa(new SGIRunnable<Double>() {
                @Override
                public void run(Double unsed) {
                    atualizarClick();
                }
            }).setValorInput(volume.getProduto_qtd() - 1).setValorMaximo(volume.getProduto_qtd() - 1).setQtdConv(volume.getProduto_qtd_conv()).setUnidade(volume.getProduto_unidade()).setUnidConv(volume.getProduto_unid_conv()).setLiberaZero(false).setFracionado(volume.getProduto_vend_fracao().equals("S")).show();

            return;
        }

        new AlterarQuantidadeVolume(this, volume.getID_CONF_VOLUME(), newQtd, new AlterarQuantidadeVolume.OnResult() {
            @Override
            public void onSuccess() {
                exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Volume alterado com sucesso!");
                atualizarClick();
            }

            @Override
            public void onFail(String motivo) {
                // A null, empty or "FALHA" reason shows the generic text. Otherwise the server's
                // reason is shown. "Tentar novamente" resends the same quantity without opening
                // the dialog again.
                if (motivo == null || motivo.isEmpty() || motivo.equals("FALHA")) {
                    exibeAlertaConfirmacao(PaginaConferenciaNota2PalletizarVolume.this, "Falha ao alterar volume", () -> alterarQuantidadeClick(volume, newQtd), () -> atualizarClick(), "Tentar novamente", "Cancelar");
                    return;
                }

                exibeAlertaConfirmacao(PaginaConferenciaNota2PalletizarVolume.this, motivo, () -> alterarQuantidadeClick(volume, newQtd), () -> atualizarClick(), "Tentar novamente", "Cancelar");
            }
        });
    }

    /**
     * Works in two phases. With no date and no indeterminate flag, it prompts for a date that
     * cannot be in the past. A null answer calls back with the indeterminate flag set, so the null
     * date is then sent.
     */
    public void alterarVencimentoClick(ConferenciaNota2Volume volume, LocalDate newVenc, boolean newVencIndeterminado) {

        if (newVenc == null && !newVencIndeterminado) {
            new AlertaData(this, "Informe a nova data de vencimento:").setValorInput(volume.getProduto_vencimento()).setRespostaPosivita(new SGIRunnable<LocalDate>() {
                @Override
                public void run(LocalDate data) {
                    alterarVencimentoClick(volume, data, data == null);
                }
            }).setRespostaNegativa(new SGIRunnable<LocalDate>() {
                @Override
                public void run(LocalDate s) {
                    atualizarClick();
                }
            }).setAceitaDataRetroativa(false).show();

            return;
        }

        // An indeterminate expiry is sent as a null date. Otherwise the LocalDate is converted to
        // a java.util.Date.
        new AlteraDataVecimentoVolume(this, volume.getID_CONF_VOLUME(), newVenc == null ? null : newVenc.toDate(), new AlteraDataVecimentoVolume.OnResult() {
            @Override
            public void onSuccess(int nota) {
                exibeAlerta(PaginaConferenciaNota2PalletizarVolume.this, "Volume alterado com sucesso!");
                atualizarClick();
            }

            @Override
            public void onFail(String motivo) {
                // A retry resends the same date and flag without prompting again. Cancelling
                // reloads the list.
                if (motivo == null || motivo.isEmpty() || motivo.equals("FALHA")) {
                    exibeAlertaConfirmacao(PaginaConferenciaNota2PalletizarVolume.this, "Falha ao alterar volume", () -> alterarVencimentoClick(volume, newVenc, newVencIndeterminado), () -> atualizarClick(), "Tentar novamente", "Cancelar");
                    return;
                }

                exibeAlertaConfirmacao(PaginaConferenciaNota2PalletizarVolume.this, motivo, () -> alterarVencimentoClick(volume, newVenc, newVencIndeterminado), () -> atualizarClick(), "Tentar novamente", "Cancelar");
            }
        });
    }

}

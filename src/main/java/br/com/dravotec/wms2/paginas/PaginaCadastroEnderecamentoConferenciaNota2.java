/*
 * Screen that splits one conferred note item's quantity into allocations, each with a section, an
 * expiry date and a quantity, and lists and deletes those allocations. onCreate loads the item
 * from the local database, and every onResume reloads its quantities and the allocation list
 * through apresentar. enderecar works as a step-by-step flow: each pass checks one missing input,
 * starts a prompt, request or the section picker for it, and returns; the callback calls enderecar
 * again with that input filled. The section picker's answer arrives in onActivityResult, so the
 * expiry given before it is kept in fields. After a send or a deletion succeeds, the list is
 * reloaded.
 */
package br.com.dravotec.wms2.paginas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2Enderecamento;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2QtdEnderecada;
import br.com.dravotec.wms2.comunicacao.JsonConferenciaNota2QtdItens;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.send.CancelaEnderecamentoItemConferenciaNota2;
import br.com.dravotec.wms2.comunicacao.send.EnviarNovoEnderecamentoConferenciaNota2;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCadastroConferenciaNotaItens2Enderecamento;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.Acoes;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Implements IOnReadBarcode so the Bluetooth scanner, once given this activity, can hand barcode
 * reads to onRead.
 */
public class PaginaCadastroEnderecamentoConferenciaNota2 extends AppCompatActivity implements IOnReadBarcode {

    /**
     * Matched in onActivityResult to tell the section picker's answer apart from other results.
     */
    private final int REQUEST_CODE_SECAO = 10;
    private ProdutoFragment produtoFragment;
    private RecyclerView lvEnderecamentos;
    private ImageButton btnOpcoes;
    private Button btnEnderecar;
    private Button btnConfirmar;
    private Button btnCancelar;
    /**
     * Loaded once in onCreate; its ids drive every server call, and its pending quantity gates
     * every allocation.
     */
    private ConferenciaNotaItem2 item;
    // Vencimento informado antes da escolha da seção, retomado no retorno dela
    private LocalDate dataVencimentoSecao;
    /**
     * Saved with dataVencimentoSecao, so an expiry already answered as indeterminate (null date)
     * is not asked again after the picker returns.
     */
    private boolean vencIndeterminadoSecao;
    /**
     * Set by tapping a row and found by matching id; stays null when no loaded allocation has the
     * tapped id.
     */
    private ConferenciaNotaItem2Enderecamento itemSelecionadoListview;
    /**
     * The list from the last apresentar load; the row click listener and the delete callback both
     * read this field, so they see the newest list.
     */
    private ArrayList<ConferenciaNotaItem2Enderecamento> itens;
    private TableLayout tlButtons;
    // Completa com zero à esquerda os valores de um dígito ao perder o foco
    private View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        // The cast means this listener may only be attached to EditText views. For example, "7"
        // becomes "07" on losing focus, while "" and "12" are left as they are.
        EditText text = (EditText) view;
        if (!hasFocus && text.getText().toString().length() == 1) {
            text.setText("0" + text.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws; the support
        // action bar is hidden as well.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_cadastro_enderecamento_conferencia_nota2);

        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        eventoBotoes();

        // Makes this activity the scanner's target; onResume repeats setActivity so that coming
        // back to this screen makes it the target again.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        // Needs the "idConfItn" extra as a numeric string; Integer.parseInt throws
        // NumberFormatException when it is missing or not a number. It must run here because
        // onResume, which comes after onCreate, calls apresentar, and apresentar reads item.
        item = DBConferenciaNotaItens2.get(Integer.parseInt(getIntent().getStringExtra("idConfItn")), "");
    }

    @Override
    public void onResume() {
        super.onResume();

        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);

        // On return from the section picker this runs after onActivityResult, so the list reload
        // and the resumed allocation flow both start.
        apresentar(null);
    }

    public void instanciarObjetos() {

        tlButtons = findViewById(R.id.tl_cadastro_enderecamento_conferencia_nota2_buttons);

        produtoFragment = ((ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_cadastro_enderecamento_conferencia_nota2_produto));
        produtoFragment.setHideSecao(true);
        lvEnderecamentos = findViewById(R.id.lv_cadastro_enderecamento_conferencia_nota2);
        lvEnderecamentos.setLayoutManager(new LinearLayoutManager(this));
        //Aqui define o espaçamento vertical entre os itens.
        lvEnderecamentos.addItemDecoration(new VerticalSpacingItemDecorator(10));
        //Aqui ele coloca uma linha entre um item e outro.
        lvEnderecamentos.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        btnOpcoes = findViewById(R.id.btn_cadastro_enderecamento_conferencia_nota2_opcoes);
        btnEnderecar = findViewById(R.id.btn_cadastro_enderecamento_conferencia_nota2_enderecar);
        btnConfirmar = findViewById(R.id.btn_cadastro_enderecamento_conferencia_nota2_confirmar);
        btnCancelar = findViewById(R.id.btn_cadastro_enderecamento_conferencia_nota2_cancelar);

        if (Global.getGlobal().esconderBotoesAcao()) {//aqui ele identifica se tem que mostrar ou não os botõesde confirmar e cancelar
            tlButtons.setVisibility(View.GONE);//aqui eu esqonde os botões
        } else {
            tlButtons.setVisibility(View.GONE);
        }
    }

    public void eventoBotoes() {
        // The popup is built on the first tap and kept in this listener's fields, so later taps
        // reuse it; each tap shows it if hidden and dismisses it if showing.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View view) {
                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) PaginaCadastroEnderecamentoConferenciaNota2.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_cadastro_enderecamento_conferencia_nota2_opcoes, null);
                    popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                popupWindow.setOnDismissListener(() -> { //Esse código é executado quando o popupwindow é fechado. Não está em uso.
                });

                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(PaginaCadastroEnderecamentoConferenciaNota2.this.btnOpcoes, 60, 0);
                } else {
                    popupWindow.dismiss();
                }

                // These listeners are set again on every tap, on the same views, replacing the
                // previous ones.
                TextView tvConfirmar = popupView.findViewById(R.id.tv_popup_cadastro_enderecamento_conferencia_nota2_confirmar);
                TextView tvCancelar = popupView.findViewById(R.id.tv_popup_cadastro_enderecamento_conferencia_nota2_cancelar);
                TextView tvReconectarLeitor = popupView.findViewById(R.id.tv_popup_cadastro_enderecamento_conferencia_nota2_reconectar_leitor);

                tvConfirmar.setOnClickListener(v -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(v -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });

                tvReconectarLeitor.setOnClickListener(v -> {
                    // Clears and saves the stored scanner, disconnects, and resets
                    // iniciouConnectActivity before conectarLeitor is called.
                    Global.getGlobal().getConfiguracao().setSCANNER(null);
                    Global.getGlobal().getConfiguracao().salvar();
                    BluetoothScanner.getInstance().desconectar();
                    BluetoothScanner.getInstance().iniciouConnectActivity = false;
                    BluetoothScanner.getInstance().conectarLeitor();
                    popupWindow.dismiss();
                });
            }
        });

        btnEnderecar.setOnClickListener((View v) -> {
            // Starts a fresh round: quantities not refreshed yet, no section, date, lot or
            // quantity, and both date validations on.
            enderecar(false, null, null, false, null, null, true, true);
        });

        btnConfirmar.setOnClickListener((View v) -> {
            confirmarClick();
        });

        btnCancelar.setOnClickListener((View v) -> {
            cancelarClick();
        });

        produtoFragment.setOnLoadProduto((p, tipo, cod_barra) -> {        });
    }

    public void confirmarClick() {
        // The confirmation is shown only when validaFormulario reaches its success callback.
        validaFormulario(() -> {
            f.exibeAlertaConfirmacao(PaginaCadastroEnderecamentoConferenciaNota2.this, "Confirma os dados inseridos?", () -> {
               
            }, null, "Sim", "Não");
        }, false);
    }

    public void cancelarClick() {
        // Closes the screen only after the user answers "Sim".
        f.exibeAlertaConfirmacao(PaginaCadastroEnderecamentoConferenciaNota2.this, "Tem certeza que deseja cancelar?", () -> {
            finish();
        }, null, "Sim", "Não");
    }

    /**
     * Requires a product in the fragment, then, when produtoOk is false, looks it up on the server
     * by its code. On a null result it shows msgErro and stops; otherwise it calls itself with
     * produtoOk true, and OnSucess runs. The method returns right after starting the lookup, so
     * OnSucess is reached only from onPostExecute.
     */
    public void validaFormulario(final Runnable OnSucess, boolean produtoOk) {

        if (produtoFragment.getProduto() == null) {
            f.exibeAlertaObrigatorio(this, "Produto não informado!");
            return;
        }
        if (!produtoOk) {
            new JsonProduto(this, produtoFragment.getProduto().getCOD(), "", false, false, true) {

                @Override
                protected void onPostExecute(Produto prod) {
                    super.onPostExecute(prod);
                    if (prod == null) {
                        f.exibeAlerta(PaginaCadastroEnderecamentoConferenciaNota2.this, msgErro);
                        return;
                    }
                    validaFormulario(OnSucess, true);
                }

            };
            return;
        }
        OnSucess.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a section selection confirmed with RESULT_OK. The flow goes on with the
        // section and the expiry given before the picker, and the quantities are not fetched again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECAO) {
            //aqui eu já controlei pra que não aceite pular data, pois nesse caso não ocorre o retorno dessa verificação
            enderecar(true, data.getStringExtra("cod_sec"), dataVencimentoSecao, vencIndeterminadoSecao, null, null, true, true);
        }

        // Every result, not just the picker's, is also passed to the scanner.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
    }

    @Override
    public void onRead(final String codBarras) {//Essa é a função que recebe o código de barras vindo do leitor
        // Reads are dropped while an alert is open, or when the code is null, empty or rejected by
        // f.isCodigoBarra.
        if (Global.getGlobal().hasAlertaAtivo() || codBarras == null || codBarras.length() == 0 || !f.isCodigoBarra(codBarras)) {
            return;
        }
        if (codBarras.startsWith("11111")) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chains two requests: item quantities first, then the allocation list. onSuccess runs only
     * when both succeed. A failure in either shows an alert, and onSuccess is not run.
     */
    public void apresentar(final Runnable onSuccess) {
        new JsonConferenciaNota2QtdItens(this, item.getID_CONF_CAB(), item.getID_CONF_ITN(), new JsonConferenciaNota2QtdItens.OnResult() {
            @Override
            public void onSuccess() {
                item.recalcular();
                // The allocate button is enabled only while something is pending; for example, a
                // pending quantity of 0 disables it.
                btnEnderecar.setEnabled(item.getQtd_pendente_enderecamento() > 0);
                produtoFragment.carregarProdutoConferenciaNota2Enderecamento(item, null);

                new JsonConferenciaNota2QtdEnderecada(PaginaCadastroEnderecamentoConferenciaNota2.this, item.getID_CONF_ITN(), new JsonConferenciaNota2QtdEnderecada.OnResult() {
                    @Override
                    public void onSuccess(ArrayList<ConferenciaNotaItem2Enderecamento> itens_conferenciaNota2Enderecamentos) {
                        PaginaCadastroEnderecamentoConferenciaNota2.this.itens = itens_conferenciaNota2Enderecamentos;
                        View.OnClickListener listenerItemSelecionado = (View v) -> {
                            // Reads the allocation id from the row's text view, then searches the
                            // loaded list for it in order.
                            int idItemSelecionado = Integer.parseInt(((TextView) v.findViewById(R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_id_conf_itn_end)).getText().toString());
                            itemSelecionadoListview = null;
                            for (ConferenciaNotaItem2Enderecamento enderecamentoLoop : itens) {
                                if (enderecamentoLoop.getId_conf_end() == idItemSelecionado) {
                                    itemSelecionadoListview = enderecamentoLoop;
                                    break;
                                }
                            }
                        };

                        ItemListAdapterCadastroConferenciaNotaItens2Enderecamento adapter;
                        // A new adapter is built on each load, bound to the freshly loaded list.
                        adapter = new ItemListAdapterCadastroConferenciaNotaItens2Enderecamento(PaginaCadastroEnderecamentoConferenciaNota2.this, itens, listenerItemSelecionado);

                        adapter.setOnExcluirClick((idx) -> {
                            // idx indexes the list from this load; passing false makes the
                            // deletion ask for confirmation first.
                            cancelarEnderecamento(itens.get(idx), false);
                        });

                        lvEnderecamentos.setAdapter(adapter);

                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFail(String mensage) {
                        f.exibeAlerta(PaginaCadastroEnderecamentoConferenciaNota2.this, "Falha ao buscar dados.");
                    }

                });

            }

            @Override
            public void onFail(String mensage) {
                f.exibeAlerta(PaginaCadastroEnderecamentoConferenciaNota2.this, "Falha ao buscar dados.");
            }

        });
    }

    /**
     * Each pass checks, in this order: the quantity refresh, anything left pending, the expiry,
     * the section, the earlier-expiry check, the minimum-days check, the lot and the quantity, and
     * then it sends. When one is missing, it starts an asynchronous step and returns. The
     * callbacks capture all arguments, so answers already given are carried into the next pass.
     */
    public void enderecar(boolean itemAtualizado, String codSec, LocalDate dataVencimento, boolean vencIndeterminado, String nrLote, Double qtd, boolean validaDataMenor, boolean validaDiasMinRecebimento) {
        //Atualiza as quantidades do item antes de endereçar
        if (!itemAtualizado) {
            new JsonConferenciaNota2QtdItens(this, item.getID_CONF_CAB(), item.getID_CONF_ITN(), new JsonConferenciaNota2QtdItens.OnResult() {
                @Override
                public void onSuccess() {
                    enderecar(true, codSec, dataVencimento, vencIndeterminado, nrLote, qtd, validaDataMenor, validaDiasMinRecebimento);
                }

                @Override
                public void onFail(String mensage) {
                    // On failure the alert's callback repeats this same pass with the same
                    // arguments.
                    f.exibeAlertaObrigatorio(PaginaCadastroEnderecamentoConferenciaNota2.this, "Falha ao buscar dados", () -> {
                        enderecar(itemAtualizado, codSec, dataVencimento, vencIndeterminado, nrLote, qtd, validaDataMenor, validaDiasMinRecebimento);
                    });
                }

            });
            return;
        }

        // A pending quantity of 0 ends the flow before anything is asked.
        if (item.getQtd_pendente_enderecamento() == 0) {
            f.exibeAlertaObrigatorio(PaginaCadastroEnderecamentoConferenciaNota2.this, "Produto completamente endereçado.");
            return;
        }

        if (dataVencimento == null && !vencIndeterminado) {
            // Retroactive dates are refused. A null answer is passed on as indeterminate (data ==
            // null true), so the next pass skips this prompt.
            new AlertaData(PaginaCadastroEnderecamentoConferenciaNota2.this, "Informe a data de vencimento:")
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate data) {
                            enderecar(itemAtualizado, codSec, data, data == null, nrLote, qtd, validaDataMenor, validaDiasMinRecebimento);
                        }
                    })
                    .setAceitaDataRetroativa(false)
                    .show();
            return;
        }

        if (f.isNullOrEmpty(codSec)) {
            // The picker is opened in selection mode and filtered by the product code. Only the
            // date and the indeterminate flag are saved for onActivityResult, which cannot see
            // this call's arguments; the lot and quantity are asked again.
            Bundle bundle = new Bundle();
            bundle.putString("selecao", "s");
            bundle.putString("filtraSecaoPickingProduto", item.getCOD_PROD());
            Intent intent = new Intent(this, PaginaListaEstoqueAereoSecoes.class);
            intent.putExtras(bundle);
            dataVencimentoSecao = dataVencimento;
            vencIndeterminadoSecao = vencIndeterminado;
            startActivityForResult(intent, REQUEST_CODE_SECAO);
            return;
        }

        // Because of the else-if, at most one check starts per pass. This callback comes back with
        // validaDataMenor false, so the next pass goes on to the minimum-days check.
        if (validaDataMenor) {
            //Após aceitar seção, aqui eu garanto que não integrar uma data menor no aéreo, ou seja, eu pergunto se quer ou não
            Acoes.validaProdutoExistenciaMenorValidadeNoAereo(this, item.getCOD_PROD(), codSec, dataVencimento, new Runnable() {
                @Override
                public void run() {
                    enderecar(itemAtualizado, codSec, dataVencimento, vencIndeterminado, nrLote, qtd, false, validaDiasMinRecebimento);
                }
            });
            return;

        } else if (validaDiasMinRecebimento) {
            //Após aceitar data menor no aéreo, eu não posso garantir que pode ou não pode integrar uma data referente a dias mínimos de recebimento, aí eu pergunto pro usuário se deve ou não continueo fluxo.
            Acoes.validaProdutoDiasMinimosVencimento(this, item.getCOD_PROD(), item.getProduto().getDIAS_MIN_RECEBIMENTO(), dataVencimento, () -> {
                enderecar(itemAtualizado, codSec, dataVencimento, vencIndeterminado, nrLote, qtd, validaDataMenor, false);
            });
            return;
        }

        if (nrLote == null) {
            // No lot is asked: null becomes an empty string, and the next pass goes on to the
            // quantity.
            enderecar(itemAtualizado, codSec, dataVencimento, vencIndeterminado, "", qtd, validaDataMenor, validaDiasMinRecebimento);
            return;
        }
        if (qtd == null) {
            // The prompt starts at 0, refuses zero and is capped at the pending quantity; for
            // example, 12 pending allows at most 12. Fractions are allowed only when the product's
            // VEND_FRACAO is "S".
            new AlertaQtdProduto(this, "Quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtd) {
                            enderecar(itemAtualizado, codSec, dataVencimento, vencIndeterminado, nrLote, qtd, validaDataMenor, validaDiasMinRecebimento);
                        }
                    })
                    .setValorInput(0.0)
                    .setValorMaximo(item.getQtd_pendente_enderecamento())
                    .setQtdConv(item.getProduto().getQTD_CONV())
                    .setUnidade(item.getProduto().getUNIDADE())
                    .setUnidConv(item.getProduto().getUNID_CONV())
                    .setProduto(item.getProduto())
                    .setLiberaZero(false)
                    .setTipo("CAIXA")
                    .setApenasCxOuApenasUnidade(false)
                    .setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
                    .show();
            return;
        }

        // By this point every input is filled and both validation flags are false.
        ConferenciaNotaItem2Enderecamento itemEnderecado = new ConferenciaNotaItem2Enderecamento();
        itemEnderecado.setId_conf_itn(item.getID_CONF_ITN());
        itemEnderecado.setCod_prod(item.getCOD_PROD());
        itemEnderecado.setCod_sec(codSec);
        itemEnderecado.setNr_lote(nrLote);
        itemEnderecado.setQtd(qtd);
        itemEnderecado.setData_vencimento(dataVencimento);

        new EnviarNovoEnderecamentoConferenciaNota2(this, itemEnderecado, new EnviarNovoEnderecamentoConferenciaNota2.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaCadastroEnderecamentoConferenciaNota2.this, "Endereçamento confirmado com sucesso!");
                // Reloads the item and list before asking to go on, so the pending quantity in the
                // message is the one after this send. Both validation flags are false at this
                // point, so a continued round turns both back on.
                apresentar(() -> {
                    // The user is asked to continue only while something is still pending;
                    // answering "Sim" starts a full fresh round.
                    if (item.getQtd_pendente_enderecamento() > 0) {
                        f.exibeAlertaConfirmacao(PaginaCadastroEnderecamentoConferenciaNota2.this, "Ainda restam " + f.formataTextoQtdProduto(item.getQtd_pendente_enderecamento(), item.getProduto()) + " pendentes do produto. Deseja continuar endereçando?", () -> {
                            enderecar(false, null, null, false, null, null, true, true);
                        }, null, "Sim", "Não");
                    }
                });
            }

            @Override
            public void onFail(String mensage, ErroValidacao erroValidacao) {
                ArrayList<ErroValidacao> erros = new ArrayList<>();
                // The single error is wrapped in a list because the error adapter takes a list.
                erros.add(erroValidacao);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PaginaCadastroEnderecamentoConferenciaNota2.this);
                alertBuilder.setTitle("Falha ao buscar Balanço.");
                alertBuilder.setNegativeButton("Cancelar", (dialog, which) -> {
                    // Cancel drops this allocation and reloads the screen to match the server.
                    dialog.cancel();
                    apresentar(null);
                });
                alertBuilder.setPositiveButton("Repetir", (dialog, which) -> {
                    dialog.cancel();
                    // Repeat resends the same arguments. The section, date, lot and quantity are
                    // set, and both flags are false, so the next pass goes straight to sending,
                    // after checking the pending quantity again.
                    enderecar(itemAtualizado, codSec, dataVencimento, vencIndeterminado, nrLote, qtd, validaDataMenor, validaDiasMinRecebimento);
                });

                ItemListAdapterErrosValidacao adapter = new ItemListAdapterErrosValidacao(PaginaCadastroEnderecamentoConferenciaNota2.this, erros);
                alertBuilder.setAdapter(adapter, (dialog, which) -> { //lista os erros de validação no diálogo
                });
                AlertDialog alertDialog = f.createDialog(alertBuilder);
                alertDialog.show();
            }
        });
    }

    /**
     * Two-step deletion: the first call only asks, and the confirmation calls again with true to
     * send. The parameter item hides the field of the same name, so every use here means the
     * allocation row.
     */
    public void cancelarEnderecamento(ConferenciaNotaItem2Enderecamento item, boolean confirmou) {
        if (!confirmou) {
            f.exibeAlertaConfirmacao(this, "Tem certeza que deseja excluir o enderecamento selecionado?", () -> {
                cancelarEnderecamento(item, true);
            }, null);
            return;
        }
        new CancelaEnderecamentoItemConferenciaNota2(this, item, new CancelaEnderecamentoItemConferenciaNota2.OnResult() {
            @Override
            public void onSuccess() {
                f.exibeAlerta(PaginaCadastroEnderecamentoConferenciaNota2.this, "Item excluido com sucesso!");
                // Reloads so the list and pending quantity show the deletion.
                apresentar(null);
            }

            @Override
            public void onFail(String mensage, ArrayList<ErroValidacao> erroValidacao) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PaginaCadastroEnderecamentoConferenciaNota2.this);
                alertBuilder.setTitle("Falha ao buscar Balanço.");
                alertBuilder.setNegativeButton("Cancelar", (dialog, which) -> {
                    dialog.cancel();
                    apresentar(null);
                });
                alertBuilder.setPositiveButton("Repetir", (dialog, which) -> {
                    dialog.cancel();
                    // The retry keeps confirmou true, so it resends without asking again.
                    cancelarEnderecamento(item, confirmou);
                });

                ItemListAdapterErrosValidacao adapter = new ItemListAdapterErrosValidacao(PaginaCadastroEnderecamentoConferenciaNota2.this, erroValidacao);
                alertBuilder.setAdapter(adapter, (dialog, which) -> { //lista os erros de validação no diálogo
                });
                AlertDialog alertDialog = f.createDialog(alertBuilder);
                alertDialog.show();
            }
        });
    }
}

/*
 * Shows the leftover items (sobras) recorded for one trip, whose code arrives as the "codViagem"
 * intent extra, and lets the user register a new one or remove the selected one. Loading runs from
 * onResume through carregarSobras into apresentarSobras, which sends COD_VIAGEM and refills the
 * RecyclerView. Pull-to-refresh and each successful add or remove reload it too. Registering is a
 * chain of calls to cadastrarClick: product picker activity, then expiry-date dialog, then
 * quantity dialog, then the send. Removal acts on uuidSobra, which a row tap sets and each reload
 * clears.
 */
package br.com.dravotec.wms2.paginas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Viagem2Sobra;
import br.com.dravotec.wms2.comunicacao.JsonListaRetornoViagem2Sobras;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaRetornoViagem2Sobra;
import br.com.dravotec.wms2.comunicacao.send.RemoveRetornoViagem2Sobra;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRetornoViagem2Sobras;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.LocalDate;

public class PaginaRetornoViagem2Sobras extends AppCompatActivity
{
    private final int REQUEST_CODE_ABRIR_CAMERA = 10;
    private final int REQUEST_CODE_ABRIR_GALERIA = 11;
    /**
     * Only this request code is matched in onActivityResult, where it links the product picker's
     * result back to the register chain.
     */
    private final int REQUEST_CODE_SOBRA_SELECIONA_PRODUTO = 31;
    private TableLayout tlButtons;
    private SwipeRefreshLayout srlSobras;
    private RecyclerView lvSobras;
    private ImageButton btnOpcoes;
    private Button btnCadastrar, btnRemover;

    /**
     * Stays empty unless onCreate accepts the extra. It is sent as COD_VIAGEM on every load and
     * written into each new record.
     */
    private String codViagem = "";
    /**
     * Holds the UUID of the last tapped row. An empty value means nothing is selected, which
     * removerClick checks before sending.
     */
    private String uuidSobra = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_retorno_viagem2_sobra);

        new DefaultActivityExceptionHandler(this);

        instanciarObjetos();
        eventoBotoes();

        // The extra is kept only when it is non-null and passes the check. Otherwise codViagem
        // keeps its empty default, and that empty code is what gets sent.
        String codViagemExtra = getIntent().getStringExtra("codViagem");
        if(codViagemExtra != null && f.parseIntDef(codViagemExtra,0) > 0) codViagem = codViagemExtra;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume also runs when the product picker returns, so the list reloads then and the
        // current selection is cleared.
        Global.verificaLogin(PaginaRetornoViagem2Sobras.this);
        carregarSobras();
    }

    public void instanciarObjetos()
    {
        tlButtons = findViewById(R.id.tl_retorno_viagem2_sobra_buttons);

        srlSobras = findViewById(R.id.srl_retorno_viagem2_sobra_lista);
        lvSobras = findViewById(R.id.lv_retorno_viagem2_sobra);
        lvSobras.setLayoutManager(new LinearLayoutManager(this));
        // Adiciona divisoria entre itens
        lvSobras.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvSobras.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        btnOpcoes = findViewById(R.id.btn_retorno_viagem2_sobra_opcoes);
        btnCadastrar = findViewById(R.id.btn_retorno_viagem2_sobra_cadastrar);
        btnRemover = findViewById(R.id.btn_retorno_viagem2_sobra_remover);

        // The header buttons' visibility is fixed once, at creation, from the global setting. The
        // popup items call the same methods either way.
        if(Global.getGlobal().esconderBotoesAcao())
        {
            tlButtons.setVisibility(View.GONE);
        }
        else
        {
            tlButtons.setVisibility(View.VISIBLE);
        }
    }

    public void eventoBotoes()
    {
        // Pull-to-refresh calls apresentarSobras directly and skips the title update that
        // carregarSobras does.
        srlSobras.setOnRefreshListener(this::apresentarSobras);

        // Botao OPCOES
        btnOpcoes.setOnClickListener(new View.OnClickListener()
        {
            private View popupView;
            private PopupWindow popupWindow;

            @Override
            public void onClick(View view)
            {
                // The popup is built on the first click and then reused. Its fields belong to this
                // one listener instance.
                if(popupWindow == null)
                {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_retorno_viagem2_sobra_opcoes, null);
                    popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    //Clicar fora fecha o popup
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() ->
                {

                });

                // The same button both opens and closes the popup.
                if(popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                else
                {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // These views are looked up on every click, and each new listener replaces the
                // previous one. Each item runs its action and then dismisses the popup.
                TextView tvCadastrar = popupView.findViewById(R.id.tv_popup_retorno_viagem2_sobra_cadastrar);
                TextView tvRemover = popupView.findViewById(R.id.tv_popup_retorno_viagem2_sobra_remover);

                tvCadastrar.setOnClickListener(v ->
                {
                    cadastrarClick(null, null, false, null);
                    popupWindow.dismiss();
                });

                tvRemover.setOnClickListener(v ->
                {
                    removerClick();
                    popupWindow.dismiss();
                });
            }
        });

        // Cabecalho
        btnCadastrar.setOnClickListener(view -> cadastrarClick(null, null,false, null));
        btnRemover.setOnClickListener(view -> removerClick());
    }

    public void carregarSobras()
    {
        TextView textView2 = findViewById(R.id.textView2);
        // The title is rewritten on every resume, using whatever codViagem holds then.
        textView2.setText("Sobras da Viagem: " + codViagem);

        apresentarSobras();
    }

    public void apresentarSobras()
    {
        TJSONObject dadosJson = new TJSONObject();
        dadosJson.addPairs("COD_VIAGEM", codViagem);

        // The selection is cleared before the request. A remove click that comes before the user
        // taps a row in the new list then asks for a selection instead of using a UUID from the
        // old list.
        uuidSobra = "";
        // The spinner stays on until one of the callbacks below turns it off.
        srlSobras.setRefreshing(true);

        new JsonListaRetornoViagem2Sobras(this, dadosJson, new JsonListaRetornoViagem2Sobras.OnResult()
        {
            @Override
            public void onSuccess(ArrayList<Viagem2Sobra> sobras)
            {
                // A new adapter is built on each load. Its row callback copies the text of the
                // row's UUID view into uuidSobra, and that text is what removerClick sends.
                lvSobras.setAdapter(new ItemListAdapterRetornoViagem2Sobras(PaginaRetornoViagem2Sobras.this,
                    sobras, viewItem ->
                {
                    TextView tvUuid = viewItem.findViewById(R.id.tv_item_list_retorno_viagem2_sobras_uuid);
                    uuidSobra = tvUuid.getText().toString();
                }));

                srlSobras.setRefreshing(false);
            }

            @Override
            public void onFail(String msg)
            {
                // On failure the list is emptied rather than keeping old rows, the message is not
                // shown, and the spinner stops.
                lvSobras.setAdapter(new ItemListAdapterRetornoViagem2Sobras(PaginaRetornoViagem2Sobras.this,
                    new ArrayList<>(), null));

                srlSobras.setRefreshing(false);
            }
        });
    }

    /**
     * Works as a step machine that calls itself again with one more argument filled in each time.
     * A null codProd opens the picker. A null date that is not marked indeterminate asks for a
     * date. A null quantity asks for the amount. Once all are set, it sends. Trace:
     * (null,null,false,null) leads to the picker, then ("P",null,false,null), then
     * ("P",d,false,null), then ("P",d,false,2.0), which sends.
     */
    private void cadastrarClick(String codProd, LocalDate dataVencimento,
                                boolean vencimentoIndeterminado, Double quantidade)
    {
        // Se for nulo seleciona o produto
        if(codProd == null)
        {
            Bundle conteudo = new Bundle();
            // The picker receives "selecao" set to "s". Its chosen code comes back under "result"
            // in onActivityResult.
            conteudo.putString("selecao", "s");

            Intent intencao = new Intent(this, PaginaConsultaProduto.class);
            intencao.putExtras(conteudo);
            startActivityForResult(intencao, REQUEST_CODE_SOBRA_SELECIONA_PRODUTO);
        }
        // Se houver o produto, entao verifica se esta com a validade definida
        // para depois ir para a escolha da quantidade
        else if(dataVencimento == null && !vencimentoIndeterminado)
        {
            // Past dates are refused. If the dialog answers null, the next call gets
            // vencimentoIndeterminado true, skips this step and goes on to the quantity with a
            // null date.
            new AlertaData(this, "Informe a data de vencimento:")
                .setRespostaPosivita(new SGIRunnable<LocalDate>()
                {
                    @Override
                    public void run(LocalDate dataEscolhida)
                    {
                        cadastrarClick(codProd, dataEscolhida, (dataEscolhida == null), quantidade);
                    }
                })
                .setAceitaDataRetroativa(false).show();
        }
        // Validade verificada
        // Verificasse se a quantidade ja foi escolhida
        else
        {
            // The product is read from the local database only once the date step is settled. Its
            // unit fields configure the quantity dialog.
            Produto prod = DBProduto.getProdutoPorCodigo(codProd);

            if(quantidade == null)
            {
                new AlertaQtdProduto(this, "Digite a quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>()
                    {
                        @Override
                        public void run(Double quantidadeEscolhida)
                        {
                            // Passing the chosen amount fills the last argument, so the next call
                            // builds and sends the record.
                            cadastrarClick(codProd, dataVencimento, vencimentoIndeterminado,
                                quantidadeEscolhida.doubleValue());
                        }
                    })
                    .setRespostaNegativa(new SGIRunnable<Double>()
                    {
                        @Override
                        public void run(Double quantidadeEscolhida)
                        {

                        }
                    })
                    .setValorInput(0.0)
                    .setQtdConv(prod.getQTD_CONV())
                    .setUnidade(prod.getUNIDADE())
                    .setUnidConv(prod.getUNID_CONV())
                    .setProduto(prod)
                    .setLiberaZero(true)
                    .setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14())
                    .show();
            }
            else
            {
                // DATA_VENCIMENTO is null here when the expiry was left indeterminate.
                Viagem2Sobra viagem2Sobra = new Viagem2Sobra();
                viagem2Sobra.setCOD_VIAGEM(codViagem);
                viagem2Sobra.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
                viagem2Sobra.setCOD_PROD(codProd);
                viagem2Sobra.setDATA_VENCIMENTO(dataVencimento);
                viagem2Sobra.setQTD_SOBRA(quantidade);
                // A new random UUID is made for each new record. The "Repetir" retry below resends
                // this same record, so the server sees the same UUID again.
                viagem2Sobra.setUUID(UUID.randomUUID().toString());

                new ConfirmaRetornoViagem2Sobra(this, viagem2Sobra, new ConfirmaRetornoViagem2Sobra.OnResult()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The success path reloads the list, which also clears any row selection.
                        f.exibeAlerta(PaginaRetornoViagem2Sobras.this,
                            "Sobra cadastrada com sucesso!");

                        apresentarSobras();
                    }

                    @Override
                    public void onFail(String msg)
                    {
                        // Inside the lambda, this is this same callback object. A second failure
                        // therefore shows this dialog again, and the loop ends only on success or
                        // on Fechar.
                        f.exibeAlertaConfirmacao(PaginaRetornoViagem2Sobras.this,
                            "Falha ao cadastrar sobra!", () ->
                            {
                                // The retry resends the same record, with the same UUID, without
                                // asking the user again.
                                new ConfirmaRetornoViagem2Sobra(PaginaRetornoViagem2Sobras.this,
                                    viagem2Sobra, this);
                            }, null, "Repetir", "Fechar");
                    }
                });
            }
        }
    }

    private void removerClick()
    {
        // Both null and empty count as no selection, and then nothing is sent.
        if(uuidSobra == null || uuidSobra.isEmpty())
        {
            f.exibeAlerta(PaginaRetornoViagem2Sobras.this,
                "Selecione um item para continuar");
        }
        else
        {
            new RemoveRetornoViagem2Sobra(this, uuidSobra, new RemoveRetornoViagem2Sobra.OnResult()
            {
                @Override
                public void onSuccess()
                {
                    f.exibeAlerta(PaginaRetornoViagem2Sobras.this,
                        "Sobra removida com sucesso!");

                    apresentarSobras();
                }

                @Override
                public void onFail(String msg)
                {
                    // Repetir runs removerClick again, which reads uuidSobra as it is at that
                    // moment and repeats the guard, instead of reusing a captured value.
                    f.exibeAlertaConfirmacao(PaginaRetornoViagem2Sobras.this,
                        "Falha ao remover sobra!", () ->
                        {
                            removerClick();
                        }, null, "Repetir", "Fechar");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the product request continues the chain. A cancelled pick ends it
        // without any message.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == REQUEST_CODE_SOBRA_SELECIONA_PRODUTO)
            {
                String codProd = data.getStringExtra("result");

                // A null or empty code also ends the chain quietly.
                if(codProd != null && !codProd.isEmpty())
                {
                    // With the product known, the chain restarts at the date step.
                    cadastrarClick(codProd, null, false, null);
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes this screen directly with finish.
        finish();
    }
}

/*
 * Runs the screen where a user picks a section (seção) and then records the products placed in it.
 * Section and product codes can come from typed search, a numeric keypad or camera screen, or a
 * Bluetooth scanner. The section's data and its products live in local temporary tables
 * (DBSecaoTemp2). carregarSecao reads the section stored under the company's SECAO_ATIVA key, and
 * the secao field it fills decides which panel is shown, where scans and timer focus go, and which
 * popup options appear. Confirming sends the section to the server; confirming or cancelling
 * empties the temporary tables and the key, which brings back the section search.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBSecaoTemp2;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoProd2;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.comunicacao.JsonSecaoTemp;
import br.com.dravotec.wms2.comunicacao.send.ConfirmarSecao;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterSecaoItens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.validacoes.f;

public class PaginaClassificarSecao extends AppCompatActivity implements IOnReadBarcode {
    private TableLayout tlCarga;
    private TableLayout tlButtons;
    private RelativeLayout rlItens;
    private TextView tvTitulo;
    private ImageButton btnOpcoes;
    private PesquisaFragment pesquisaSecaoFragment;
    private PesquisaFragment pesquisaProdutoFragment;
    private ProdutoFragment produtoFragment;
    private Button btnConfirmar;
    private Button btnCancelar;
    private RecyclerView lvItens;
    /**
     * Null while no section is loaded. atualizarLayout, the options popup, onRead and the focus
     * timer all branch on it, and buscarProduto and apresentarItens read its COD_SEC.
     */
    private Secao secao;
    private int posItemConferencia;
    private ItemListAdapterSecaoItens adapterItens;
    /**
     * Request codes that onActivityResult uses to tell results apart: product codes are in the 10s
     * and section codes in the 20s, with the keypad and camera screens kept separate.
     */
    private final int REQUEST_CODE_PRODUTO_QTD = 10;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA = 11;
    private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 12;
    private final int REQUEST_CODE_SECAO_COD_BARRA = 20;
    private final int REQUEST_CODE_SECAO_COD_BARRA_CAMERA = 21;
    /**
     * Created by startTimer and stopped by stopTimer. It is replaced on each onResume.
     */
    private SGITimer countDownTimer;
    private String TAG = "PAGINA_CLASSIFICAR_SECAO";
    /**
     * Set to false while the options popup is open so the timer's onTick stops moving focus into a
     * search field. The popup's dismiss listener sets it back to true.
     */
    private boolean canFocarEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.pagina_classificar_secao);
        new DefaultActivityExceptionHandler(this);

        // Must run before eventoBotoes and eventoFragments, because they attach listeners to the
        // views and fragments this call looks up.
        instanciarObjetos();
        eventoBotoes();
        eventoFragments();

        // Gives the shared scanner this activity, which implements IOnReadBarcode, before
        // initializing it.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        // Re-registers this activity on the shared scanner each time the screen comes back to the
        // foreground.
        BluetoothScanner.getInstance().setActivity(this);
        // Stopping before starting leaves only one timer running after repeated resumes. On the
        // first resume countDownTimer is still null and stopTimer skips it.
        stopTimer();
        startTimer();
        // Reloading here makes a section left open earlier (SECAO_ATIVA still set) reappear when
        // the screen is reopened.
        carregarSecao();
    }

    public void instanciarObjetos() {
        tlCarga = findViewById(R.id.tl_classificar_secao_consulta_secao);
        rlItens = findViewById(R.id.rl_classificar_secao_produtos);
        tlButtons = findViewById(R.id.tl_classificar_secao_buttons);
        tvTitulo = findViewById(R.id.tv_classificar_secao_produtos_titulo);
        pesquisaSecaoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_classificar_secao_pesquisa_secao);
        pesquisaSecaoFragment.setType(2);
        pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_classificar_secao_pesquisa_produto);
        pesquisaProdutoFragment.setType(3);
        produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_classificar_secao_produto);
        produtoFragment.configurarVisibilidadeBotoes(false, false,
                false, false,true,false);
        btnOpcoes = findViewById(R.id.btn_classificar_secao_opcoes);
        btnConfirmar = findViewById(R.id.btn_classificar_secao_confirmar);
        btnCancelar = findViewById(R.id.btn_classificar_secao_cancel);
        lvItens = findViewById(R.id.lv_classificar_secao_itens);
        // A vertical list with 10 of spacing between items plus a light gray divider.
        lvItens.setLayoutManager(new LinearLayoutManager(this));
        lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvItens.addItemDecoration(new DividerItemDecorator(this,R.drawable.divider_gray_light));


        // When the global setting hides the action row, the options popup still offers confirm and
        // cancel once a section is loaded.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtons.setVisibility(View.GONE);
        } else {
            tlButtons.setVisibility(View.VISIBLE);
        }



    }

    public void confirmarClick() {
        // confimarSecao is passed as the first action, next to the "Sim, confirmar" label. The
        // second action is null.
        f.exibeAlertaConfirmacao(PaginaClassificarSecao.this, "Tem certeza que deseja confirmar a classificação da Seção?",
                () -> confimarSecao(),
                null,
                "Sim, confirmar",
                "Não");
    }

    /**
     * Discards the section locally without contacting the server. It clears and saves the active
     * key, deletes the temporary sections, and nulls secao so atualizarLayout shows the section
     * search again.
     */
    public void cancelarClick(){
        f.exibeAlertaConfirmacao(PaginaClassificarSecao.this, "Tem certeza que deseja cancelar a classificação da Seção?",
                new Runnable() {
                    @Override
                    public void run() {

                        Global.getGlobal().getEmpresa().setSECAO_ATIVA("");
                        Global.getGlobal().getEmpresa().salvar();
                        DBSecaoTemp2.apagarSecoesTemp();
                        secao = null;
                        atualizarLayout();
                    }
                },
                null,
                "Sim, tenho certeza",
                "Não");
    }
    public void eventoBotoes() {

        btnConfirmar.setOnClickListener(v -> confirmarClick());

        btnCancelar.setOnClickListener(v -> cancelarClick());

        // The anonymous listener keeps popupWindow and popupView between clicks, so the popup
        // layout is inflated only on the first tap and reused afterwards.
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {

                // Cleared before the popup is shown or toggled. When a tap closes an open popup,
                // the dismiss listener restores the flag.
                canFocarEdit = false;

                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_classificar_secao_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }
                // Set again on every click; each call replaces the previous listener.
                popupWindow.setOnDismissListener(() -> {
                    canFocarEdit = true;
                });

                // A second tap on the options button closes the popup instead of opening it again.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                else
                    popupWindow.showAsDropDown(btnOpcoes,60, 0);

                // The same popupView is reused, so these lookups return the same views each time
                // and their click listeners are simply replaced.
                TextView tvReconectar = (TextView) popupView.findViewById(R.id.tv_popup_classificar_secao_reconectar_leitor);
                TextView tvConfirmar = (TextView) popupView.findViewById(R.id.tv_popup_classificar_secao_confirmar);
                TextView tvCancelar = (TextView) popupView.findViewById(R.id.tv_popup_classificar_secao_cancelar);

                // Confirm and cancel only make sense with a loaded section, so they are hidden
                // while secao is null.
                if(secao == null){
                    tvConfirmar.setVisibility(View.GONE);
                    tvCancelar.setVisibility(View.GONE);
                } else {
                    tvConfirmar.setVisibility(View.VISIBLE);
                    tvCancelar.setVisibility(View.VISIBLE);
                }

                // Clears and saves the remembered scanner, disconnects, and resets
                // iniciouConnectActivity before calling conectarLeitor, so the reconnection starts
                // without the saved scanner.
                tvReconectar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Global.getGlobal().getConfiguracao().setSCANNER(null);
                        Global.getGlobal().getConfiguracao().salvar();
                        BluetoothScanner.getInstance().desconectar();
                        BluetoothScanner.getInstance().iniciouConnectActivity = false;
                        BluetoothScanner.getInstance().conectarLeitor();
                        popupWindow.dismiss();
                    }
                });

                tvConfirmar.setOnClickListener(v1 -> {
                    confirmarClick();
                    popupWindow.dismiss();
                });

                tvCancelar.setOnClickListener(v1 -> {
                    cancelarClick();
                    popupWindow.dismiss();
                });
            }
        });
    }

    public void eventoFragments() {
        // Runs when the section search yields a code. The first action, listed with
        // "Reclassificar", calls buscarSecao with edicao false. The second, listed with "Editar",
        // calls it with edicao true.
        pesquisaSecaoFragment.setOnSearchSecaoListener(nCtrl -> {
            App.beepSucesso1();

            Runnable cancelar = () -> {
                buscarSecao(nCtrl, true);
            };
            f.exibeAlertaConfirmacao(PaginaClassificarSecao.this, "O que deseja fazer com a seção?",
                    () -> {
                        buscarSecao(nCtrl, false);
                    },
                    cancelar,
                    "Reclassificar",
                    "Editar");

            // Runs right after the choice is requested, without waiting for the answer. The
            // lambdas have already captured nCtrl, so clearing the field does not change what they
            // fetch.
            pesquisaSecaoFragment.clearText();
        });
        pesquisaSecaoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {

            @Override
            public void onCodBarras() {
                // Opens the numeric keypad labeled for a section barcode. Its result comes back
                // through onActivityResult under REQUEST_CODE_SECAO_COD_BARRA.
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Seção");
                Intent intent = new Intent(PaginaClassificarSecao.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_SECAO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaClassificarSecao.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SECAO_COD_BARRA_CAMERA);
            }
        });

        pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {

            @Override
            public void onCodBarras() {
                // Same flow as the section keypad, but the result returns under
                // REQUEST_CODE_PRODUTO_COD_BARRA and is written into the product search.
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "Cód. Barras Produto");
                Intent intent = new Intent(PaginaClassificarSecao.this, PaginaTecladoNumerico.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA);
            }

            @Override
            public void onCodBarrasCamera() {
                Intent intent = new Intent(PaginaClassificarSecao.this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
            }
        });

        // Input of at most five characters is passed through f.lPad(s, 5, "0") and sent as cod
        // with an empty barcode. Longer input is sent as codBarras with cod empty, and so is null
        // input, which arrives as a null codBarras.
        pesquisaProdutoFragment.setOnSearchProdutoListener(s -> {
            String cod = "";
            String codBarras = s;
            if (s != null && s.length() <= 5) {
                cod = f.lPad(s, 5, "0");
                codBarras = "";
            }

            buscarProduto(cod, codBarras);
        });

        produtoFragment.setOnRemoveProdutoSecao(new ProdutoFragment.OnRemoveProdutoSecao() {
            @Override
            public void onRemoveProdutoSecao(String codProd) {
                // Deletes the row for this section and product code from the temporary table. It
                // then rebuilds the list and resets the product fragment to its simplified view.
                if (secao != null) {
                    DBSecaoTemp2.apagarSecaoProd2Temp(secao.getCOD_SEC(), codProd);
                    apresentarItens();
                    produtoFragment.limpaDadosAnteriores();
                    produtoFragment.showSimplificado();
                    App.beepSucesso1();
                }
            }
        });

    }

    public void buscarSecao(String nCtrl, boolean edicao) {
        // On success the Secao passed to the callback is ignored. carregarSecao rereads the
        // section from DBSecaoTemp2 using SECAO_ATIVA.
        new JsonSecaoTemp(PaginaClassificarSecao.this, nCtrl, edicao, new JsonSecaoTemp.OnResult() {
            @Override
            public void onSuccess(Secao secao) {
                carregarSecao();
            }

            @Override
            public void onFail(String motivo, Secao secao) {
                String msg = "";
                // Only the exact string "NAO_ECONTRADO" selects the not-found message. Any other
                // reason gets the generic configuration message.
                if (motivo.equals("NAO_ECONTRADO")) msg = "Seção não encontrada. Verifique os dados e tente novamente!";
                else msg = "Falha ao buscar Seção. Verifique suas configurações e tente novamente!";


                f.exibeAlertaConfirmacao(PaginaClassificarSecao.this,
                        msg,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Retrying calls buscarSecao again with the same nCtrl and edicao,
                                // so each failure can lead to another retry.
                                buscarSecao(nCtrl, edicao);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // Cancelling empties the section search and puts focus back on it,
                                // ready for a new scan.
                                pesquisaSecaoFragment.clearText();
                                pesquisaSecaoFragment.requestFocus();
                            }
                        },
                        "Tentar novamente",
                        "Cancelar");
                App.beepErro();

            }
        });

    }

    public void buscarProduto(String cod, String codBarras) {

        // JsonProduto is subclassed on the spot, and its result is handled in onPostExecute.
        // msgErro, the message shown when produto is null, is a field of JsonProduto.
        new JsonProduto(this, cod, codBarras, false, false, false) {
            @Override
            protected void onPostExecute(Produto produto) {
                super.onPostExecute(produto);
                if (produto == null) {
                    f.exibeAlerta(PaginaClassificarSecao.this, msgErro);
                    App.beepErro();
                } else {
                    // Stores only the section and product codes in the temporary table. The list
                    // is then rebuilt from that table, and the product fragment loads the product
                    // just added.
                    SecaoProd2 prod = new SecaoProd2();

                    prod.setCOD_SEC(secao.getCOD_SEC());
                    prod.setCOD_PROD(produto.getCOD());
                    DBSecaoTemp2.gravarSecaoProd2Temp(prod);

                    apresentarItens();
                    produtoFragment.carregarProdutoSecao(prod.getCOD_PROD());
                    App.beepSucesso1();

                }
            }
        };
    }

    /**
     * Exactly one panel is visible: the section search when secao is null, otherwise the item
     * list.
     */
    public void atualizarLayout() {
        if (secao == null) {
            tlCarga.setVisibility(View.VISIBLE);
            rlItens.setVisibility(View.GONE);
        } else {
            tlCarga.setVisibility(View.GONE);
            rlItens.setVisibility(View.VISIBLE);
        }
    }

    public void carregarSecao() {

        // Replaces secao on every call. When nothing is found under the key, secao becomes null
        // and atualizarLayout switches back to the search panel.
        secao = DBSecaoTemp2.getSecaoTemp(Global.getGlobal().getEmpresa().getSECAO_ATIVA());
        if (secao != null) {
            tvTitulo.setText("Seção: " + secao.getDESCRICAO());
            apresentarItens();
            produtoFragment.limpaDadosAnteriores();
            produtoFragment.showSimplificado();
            pesquisaProdutoFragment.requestFocus();
        }

        atualizarLayout();

    }

    public void apresentarItens() {
        // Builds a new adapter from the temporary table on each call instead of updating the old
        // one. Tapping a row reads the product code from that row's text and loads it in the
        // product fragment.
        adapterItens = new ItemListAdapterSecaoItens(PaginaClassificarSecao.this, DBSecaoTemp2.getSecoesProdTemp(secao.getCOD_SEC()), view -> {
            TextView tvCodProd = view.findViewById(R.id.tv_item_list_secao_itens_cod_prod);
            produtoFragment.carregarProdutoSecao(tvCodProd.getText().toString());
        });
        lvItens.setAdapter(adapterItens);
    }


    public void confimarSecao() {
        if (secao != null) {
            // Does nothing while no section is loaded. ConfirmarSecao posts the section code and
            // delivers the server reply string to onPostExecute.
            new ConfirmarSecao(this, secao.getCOD_SEC()) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    // "OK" clears the temporary tables and the active key and nulls secao, so the
                    // screen returns to section search. The success message is given the
                    // application context rather than this activity.
                    if (s.equals("OK")) {
                        DBSecaoTemp2.apagarSecoesTemp();

                        Global.getGlobal().getEmpresa().setSECAO_ATIVA("");
                        Global.getGlobal().getEmpresa().salvar();

                        secao = null;
                        atualizarLayout();

                        f.exibeAlerta(App.getInstance().getApplicationContext(), "Seção classificada com sucesso!");
                        App.beepSucesso1();

                    } else if (s.equals("INEXISTENTE")) {
                        f.exibeAlertaConfirmacao(PaginaClassificarSecao.this,
                                "Seção não encontrada. Favor verificar.",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both failure branches retry by calling confimarSecao
                                        // again with the same section. Only the message differs.
                                        confimarSecao();
                                    }
                                }, null,
                                "Tentar novamente",
                                "Cancelar");
                        App.beepErro();
                    } else {
                        f.exibeAlertaConfirmacao(PaginaClassificarSecao.this,
                                "Falha ao classificar Seção.",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        confimarSecao();
                                    }
                                },
                                null,
                                "Tentar novamente",
                                "Cancelar");
                        App.beepErro();
                    }
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled here, while the scanner at the end receives every
        // result, whatever its code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
                String resultado = intent.getExtras().getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    String textoAtual = this.pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    // The product field may hold "qty*code". The returned quantity replaces the
                    // part before the first '*': "3*789" with result "5" becomes "5*789", and
                    // plain "789" becomes "5*789".
                    if (textoAtual.contains("*")) {
                        String arr[] = textoAtual.split("\\*", 2);
                        String cod = arr[1];
                        this.pesquisaProdutoFragment.getEdit().setText(resultado + "*" + cod);
                    } else {
                        this.pesquisaProdutoFragment.getEdit().setText(resultado + "*" + textoAtual);
                    }
                }
            }

            if (requestCode == this.REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == this.REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
                String resultado = intent.getExtras().getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    String textoAtual = this.pesquisaProdutoFragment.getEdit().getText().toString().trim();
                    // Keeps any quantity prefix and replaces only the code: "5*111" with result
                    // "789" becomes "5*789". It then runs the product search straight away.
                    if (textoAtual.contains("*")) {
                        String arr[] = textoAtual.split("\\*", 2);
                        String qtd = arr[0];
                        this.pesquisaProdutoFragment.getEdit().setText(qtd + "*" + resultado);
                    } else {
                        this.pesquisaProdutoFragment.getEdit().setText("" + resultado);
                    }
                    this.pesquisaProdutoFragment.pesquisar();
                }
            }

            if (requestCode == this.REQUEST_CODE_SECAO_COD_BARRA || requestCode == this.REQUEST_CODE_SECAO_COD_BARRA_CAMERA) {
                String resultado = intent.getExtras().getString("resultado");

                if (resultado != null && resultado.length() > 0) {
                    if (resultado != null && !resultado.isEmpty()) {
                        // Adds the prefix "SEC" to f.lPad(resultado, 5, "0"), writes the value
                        // into the section search, and runs that search.
                        String nCtrl = "SEC" + f.lPad(resultado, 5, "0");
                        this.pesquisaSecaoFragment.getEdit().setText(nCtrl);
                        this.pesquisaSecaoFragment.pesquisar();
                    } else {
                        f.exibeAlerta(this, "Código inválido!");
                    }

                }
            }
        }

        // Passes every result on to the scanner, so its own requests are not lost to this
        // activity.
        BluetoothScanner.getInstance().activityResut(requestCode, resultCode, intent);

    }

    @Override
    public void onRead(String scanBarcodes) {
        // Scans are dropped while an alert is open.
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }

        // The scan is appended to whatever the field already holds, so a typed quantity prefix is
        // kept: "5*" followed by a scan of "789" is searched as "5*789".
        if (secao != null) {
            pesquisaProdutoFragment.getEdit().getText().append(scanBarcodes);
            pesquisaProdutoFragment.pesquisar();
        } else {
            pesquisaSecaoFragment.getEdit().getText().append(scanBarcodes);
            pesquisaSecaoFragment.pesquisar();
        }
    }


    private void startTimer() {
        // The 300 passed to SGITimer sets its tick schedule.
        countDownTimer = new SGITimer(300) {

            public void onTick(long millisUntilFinished) {
                // On each tick, focus is kept in the search field that matches the current state.
                // Nothing moves while an alert is open or the options popup is showing.
                if (Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                if (canFocarEdit && secao == null) pesquisaSecaoFragment.requestFocus();
                else if (canFocarEdit) pesquisaProdutoFragment.requestFocus();


            }
        };

        countDownTimer.start();
    }

    private void stopTimer() {
        // Guards the first onResume, when no timer has been created yet.
        if (countDownTimer != null) countDownTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }


    @Override
    public void onBackPressed() {
        // Closes without asking for confirmation. The temporary tables and SECAO_ATIVA stay as
        // they are, so the next onResume reloads the same section.
        finish();
    }


}

/*
 * Drives the main menu screen. It picks a layout, fills the header with stock location, company
 * and user from Global, and relabels or hides menu rows according to company settings. Each button
 * runs its own gate before starting the target activity: a named permission from
 * GerenciadorPermissoes, required synchronized data, or an open stock count. On every resume
 * atualizaBotoes locks the menu down to the single in-progress task that the company record
 * reports. Label printing and product consultation are multi-step flows that call themselves again
 * from dialogs, a remote check or onActivityResult, filling in one missing value per pass. A
 * one-time image move starts from onCreate and is recorded in shared preferences once it succeeds.
 */
package br.com.dravotec.wms2.paginas;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.akexorcist.bluetotohspp.library.BluetoothState;

import br.com.dravotec.wms2.MainActivity;
import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSelecaoProdMotivo;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SelecaoProdCab;
import br.com.dravotec.wms2.comunicacao.JsonChecaTelaConsultaProdutoBloqueada;
import br.com.dravotec.wms2.comunicacao.TaskMoverImagens;
import br.com.dravotec.wms2.paginas.components.AlertaData;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Activity registered with the BluetoothScanner singleton through setActivity in onCreate and
 * onResume. The view fields below are bound once in instanciarObjetos and then reused by
 * eventoBotoes and atualizaBotoes.
 */
public class PaginaMenu extends AppCompatActivity implements IOnReadBarcode {

    /**
     * Request codes for flows whose results arrive in onActivityResult. They are tested after the
     * BluetoothState codes, so they must stay distinct from those, and from each other, for
     * results to be routed correctly.
     */
    private final int
            REQUEST_CODE_MOVER_IMAGENS = 99,
            REQUEST_CODE_ETIQUETA_PRODUTO = 100;

    private TextView tv_usuario;
    private TextView tv_versao;
    private TextView tvTitulo;

    /**
     * Menu buttons. Their listeners are attached in eventoBotoes, and atualizaBotoes toggles the
     * task buttons. btConfiguracao, btConultaProduto, btImprimirEtiqueta, btSincronizar,
     * btEstoqueAereo, btRessuprimento and btReenderecamento are never touched there, so they stay
     * enabled.
     */
    private ImageButton
            btConferirCarga,
            btSepararCarga,
            btConfiguracao,
            btConferirEntrada,
            btPalletizarEntrada,
            btRetornoViagem,
            btEnderecarEntrada,
            btImprimirEtiqueta,
            btConultaProduto,
            btBalanco,
            btSincronizar,
            btEstoqueAereo,
            btRessuprimento,
            btReenderecamento,
            btLoteSaida,
            btLoteEntrada,
            btBalancoRapido,
            btReposicao;

    /**
     * Whole menu rows whose visibility follows company settings. They are set to INVISIBLE rather
     * than GONE, which keeps each row's space so the rest of the layout does not shift.
     */
    private RelativeLayout
            rlPalletizarEntrada,
            rlEnderecarEntrada,
            rlReposicao,
            rlBalancoRapido;

    /**
     * Indicator texts, one per task button. atualizaBotoes hides all of them with GONE and then
     * shows at most one, beside the task that is in progress.
     */
    private TextView
            tvSepararCarga,
            tvConferirCarga,
            tvConferirEntrada,
            tvPalletizarEntrada,
            tvEnderecarEntrada,
            tvBalanco,
            tvRetornoViagem,
            tvReenderecamento,
            tvLoteSaida,
            tvLoteEntrada,
            tvBalancoRapido,
            tvReposicao;

    private String caminho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        // The layout is chosen by a company flag. Both layouts must define every id looked up in
        // instanciarObjetos, otherwise a field stays null and later calls on it fail.
        if (Empresa.isMEDRADO())
            setContentView(R.layout.pagina_menu_novo_medrado);
        else
            setContentView(R.layout.pagina_menu_novo);
        new DefaultActivityExceptionHandler(this);
        Global.verificaLogin(this);

        // Views must be bound before eventoBotoes attaches listeners and before rlBalancoRapido is
        // used below.
        instanciarObjetos();
        eventoBotoes();

        // The scanner singleton receives this activity before inicializar runs. onResume sets the
        // activity again each time the screen returns.
        BluetoothScanner.getInstance().setActivity(this);
        BluetoothScanner.getInstance().inicializar();

        if (Global.getGlobal().getEmpresa().canBalancoRapido()) {
            rlBalancoRapido.setVisibility(View.VISIBLE);
        } else {
            rlBalancoRapido.setVisibility(View.INVISIBLE);
        }

        // Runs last, after the UI is ready. It may stop early and be run again from
        // onActivityResult with REQUEST_CODE_MOVER_IMAGENS.
        moverImagens();
    }

    /**
     * Binds all views, writes the header texts, and adapts labels and row visibility to company
     * settings. The getters compared with equals (TIPO_SEPARACAO, PALLETIZACAO,
     * CONFERENCIA_ENTRADA_MOVIMENTA) must not return null. Matching is exact, so "S" takes a
     * branch and "s" does not.
     */
    public void instanciarObjetos() {
        tv_usuario = (TextView) findViewById(R.id.tv_usuario);
        tv_versao = (TextView) findViewById(R.id.tv_versao);
        tvTitulo = (TextView) findViewById(R.id.tv_titulo);

        rlPalletizarEntrada = (RelativeLayout) findViewById(R.id.rl_menu_palletizar_entrada);
        rlEnderecarEntrada = (RelativeLayout) findViewById(R.id.rl_menu_enderecar_entrada);
        rlReposicao = (RelativeLayout) findViewById(R.id.rl_menu_reposicao);
        rlBalancoRapido = (RelativeLayout) findViewById(R.id.rl_menu_balanco_rapido);

        tvSepararCarga = (TextView) findViewById(R.id.tv_separar_carga);
        tvConferirCarga = (TextView) findViewById(R.id.tv_conferir_carga);
        tvConferirEntrada = (TextView) findViewById(R.id.tv_conferir_entrada);
        tvPalletizarEntrada = (TextView) findViewById(R.id.tv_palletizar_entrada);
        tvEnderecarEntrada = (TextView) findViewById(R.id.tv_enderecar_entrada);
        tvBalanco = (TextView) findViewById(R.id.tv_balanco);
        tvRetornoViagem = (TextView) findViewById(R.id.tv_retorno_viagem);
        tvReenderecamento = (TextView) findViewById(R.id.tv_reenderecamento);
        tvLoteSaida = (TextView) findViewById(R.id.tv_lote_saida);
        tvLoteEntrada = (TextView) findViewById(R.id.tv_lote_entrada);
        tvBalancoRapido = (TextView) findViewById(R.id.tv_balanco_rapido);
        tvReposicao = (TextView) findViewById(R.id.tv_reposicao);

        btConferirCarga = (ImageButton) findViewById(R.id.btn_conferir_carga);
        btSepararCarga = (ImageButton) findViewById(R.id.btn_separar_carga);
        btConferirEntrada = (ImageButton) findViewById(R.id.btn_conferir_entrada);
        btPalletizarEntrada = (ImageButton) findViewById(R.id.btn_palletizar_entrada);
        btEnderecarEntrada = (ImageButton) findViewById(R.id.btn_enderecar_entrada);
        btConultaProduto = (ImageButton) findViewById(R.id.btn_consulta_produto);
        btConfiguracao = (ImageButton) findViewById(R.id.btn_configurar);
        btImprimirEtiqueta = (ImageButton) findViewById(R.id.btn_imprimir_etiqueta);
        btBalanco = (ImageButton) findViewById(R.id.btn_balanco);
        btSincronizar = (ImageButton) findViewById(R.id.btn_sincronizar);
        btRetornoViagem = (ImageButton) findViewById(R.id.btn_retorno_viagem);
        btEstoqueAereo = (ImageButton) findViewById(R.id.btn_estoque_aerea);
        btRessuprimento = (ImageButton) findViewById(R.id.btn_estoque_ressuprimento);
        btReenderecamento = (ImageButton) findViewById(R.id.btn_reenderecamento);
        btLoteSaida = (ImageButton) findViewById(R.id.btn_lote_saida);
        btLoteEntrada = (ImageButton) findViewById(R.id.btn_lote_entrada);
        btBalancoRapido = (ImageButton) findViewById(R.id.btn_balanco_rapido);
        btReposicao = (ImageButton) findViewById(R.id.btn_reposicao);

        // With exibeEmpresa false the user line shows the stock location, otherwise the company
        // trade name; each is followed by the nickname, e.g. "Deposito - op1".
        if (!Global.getGlobal().getEmpresa().exibeEmpresa())
            this.tv_usuario.setText(Global.getGlobal().getLocalEstoque().getDESCRICAO() + " - " + Global.getGlobal().getUsuario().getAPELIDO());
        else
            this.tv_usuario.setText(Global.getGlobal().getEmpresa().getFANTASIA() + " - " + Global.getGlobal().getUsuario().getAPELIDO());
        // getWritableDatabase opens the shared database so that its schema version can be shown
        // next to the app version.
        SQLiteDatabase db = BancoDeDados.getInstancia().getWritableDatabase();
        this.tv_versao.setText("Versão: " + Global.getGlobal().getAppVersao() + " DB: " + db.getVersion());

        // The title repeats the header text. When exibeEmpresa is true, it adds the stock location
        // between the company name and the nickname.
        if (!Global.getGlobal().getEmpresa().exibeEmpresa())
            this.tvTitulo.setText(Global.getGlobal().getLocalEstoque().getDESCRICAO() + " - " + Global.getGlobal().getUsuario().getAPELIDO());
        else
            this.tvTitulo.setText(Global.getGlobal().getEmpresa().getFANTASIA() + " - " + Global.getGlobal().getLocalEstoque().getDESCRICAO() + " - " + Global.getGlobal().getUsuario().getAPELIDO());

        TextView tv_separar_carga_label = (TextView) findViewById(R.id.tv_separar_carga_label);
        TextView tv_conferir_carga_label = (TextView) findViewById(R.id.tv_conferir_carga_label);
        TextView tv_enderecar_entrada_label = (TextView) findViewById(R.id.tv_enderecar_entrada_label);
        TextView tv_retorno_viagem_label = (TextView) findViewById(R.id.tv_retorno_viagem_label);

        // Order-based separation ("PEDIDO") renames both the separation and conference labels.
        // eventoBotoes makes the same test to open the order screens instead of the load screens,
        // so the two must change together.
        if (Global.getGlobal().getEmpresa().getTIPO_SEPARACAO().equals("PEDIDO")) {
            tv_separar_carga_label.setText("Separar Pedido");
            if (Global.getGlobal().getEmpresa().telaConferenciaOrcamentoApenasInformaVolume())
                tv_conferir_carga_label.setText("Informar Volumes");
            else
                tv_conferir_carga_label.setText("Conferir Pedido");
        } else {
            tv_separar_carga_label.setText("Separar Carga");
            tv_conferir_carga_label.setText("Conferir Carga");
        }

        // Three cases. With palletization on, the palletize row is shown and addressing is
        // relabelled for pallets. Otherwise, if entry conference moves stock, both the palletize
        // and addressing rows are hidden and the label is left as the layout has it. Otherwise
        // only the palletize row is hidden.
        if (Global.getGlobal().getEmpresa().getPALLETIZACAO().equals("S")) {
            tv_enderecar_entrada_label.setText("Endereçar Pallet");
            rlPalletizarEntrada.setVisibility(View.VISIBLE);
        } else if (Global.getGlobal().getEmpresa().getCONFERENCIA_ENTRADA_MOVIMENTA().equals("S")) {
            rlPalletizarEntrada.setVisibility(View.INVISIBLE);
            rlEnderecarEntrada.setVisibility(View.INVISIBLE);
        } else {
            tv_enderecar_entrada_label.setText("Endereçar Entrada");
            rlPalletizarEntrada.setVisibility(View.INVISIBLE);
        }
        // The same retornoPorPedido flag makes btRetornoViagem open PaginaRetornoOrcamento, so
        // label and target stay in step.
        if (Global.getGlobal().getEmpresa().retornoPorPedido())
            tv_retorno_viagem_label.setText("Retorno Pedido");
        else
            tv_retorno_viagem_label.setText("Retorno Viagem");


        if (Global.getGlobal().getEmpresa().canReposicao()) {
            rlReposicao.setVisibility(View.VISIBLE);
        } else {
            rlReposicao.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Attaches one click listener per button. Most first ask GerenciadorPermissoes for a named
     * permission and return without navigating when it is refused; the rest open their screen
     * directly or after the checks shown.
     */
    public void eventoBotoes() {
        btConferirCarga.setOnClickListener(v -> {
            if (!GerenciadorPermissoes.can("SEPARACAO_CONF"))
                return;
            if (Global.getGlobal().getEmpresa().getTIPO_SEPARACAO().equals("PEDIDO"))
                startActivity(new Intent(PaginaMenu.this, PaginaConferirOrcamento.class));
            else
                startActivity(new Intent(PaginaMenu.this, PaginaConferirCarga.class));
        });

        btSepararCarga.setOnClickListener(v -> {
            if (!GerenciadorPermissoes.can("SEPARACAO_SEP"))
                return;
            if (Global.getGlobal().getEmpresa().getTIPO_SEPARACAO().equals("PEDIDO"))
                startActivity(new Intent(PaginaMenu.this, PaginaSepararOrcamento.class));
            else
                startActivity(new Intent(PaginaMenu.this, PaginaSepararCarga.class));
        });

        // Opens the same PaginaConferenciaNota2 screen that addressing uses. The extra
        // "enderecamento" is "N" here, while btEnderecarEntrada passes "S".
        btConferirEntrada.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("enderecamento", "N");
            Intent i = new Intent(PaginaMenu.this, PaginaConferenciaNota2.class);
            i.putExtras(b);
            startActivity(i);
        });


        btPalletizarEntrada.setOnClickListener(v -> {
            if (!GerenciadorPermissoes.can("ENDERECAMENTO"))
                return;
            startActivity(new Intent(PaginaMenu.this, PaginaConferenciaNota2Palletizacao.class));
        });

        btEnderecarEntrada.setOnClickListener(v -> {
            if (!GerenciadorPermissoes.can("ENDERECAMENTO"))
                return;
            // With palletization, addressing works per volume on its own screen; otherwise it
            // reuses the conference screen with "enderecamento" set to "S".
            if (Global.getGlobal().getEmpresa().getPALLETIZACAO().equals("S"))
                startActivity(new Intent(PaginaMenu.this, PaginaConferenciaNota2PalletizarVolume.class));
            else {
                Bundle b = new Bundle();
                b.putString("enderecamento", "S");
                Intent i = new Intent(PaginaMenu.this, PaginaConferenciaNota2.class);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // Both checks are switched on, so the open-count rule and the remote lock query run before
        // the consultation screen opens.
        btConultaProduto.setOnClickListener(v -> {
            abreTelaConsultaProduto(true, true, null);
        });

        btConfiguracao.setOnClickListener(v -> startActivity(new Intent(PaginaMenu.this, PaginaConfiguracao.class)));

        // All nulls start the label wizard at its first step, product selection.
        btImprimirEtiqueta.setOnClickListener(v -> imprimirEtiquetaClick(null, null, null, false, null));

        btBalanco.setOnClickListener(view -> startActivity(new Intent(PaginaMenu.this, PaginaBalanco2.class)));

        btSincronizar.setOnClickListener(view -> startActivity(new Intent(PaginaMenu.this, PaginaSincronizar.class)));

        btRetornoViagem.setOnClickListener(view -> {
            // The per-order return takes precedence over TIPO_RETORNO_VIAGEM. "OCORRENCIA" opens
            // PaginaRetornoViagem2, and any other value opens PaginaRetornoViagem.
            if (Global.getGlobal().getEmpresa().retornoPorPedido())
                startActivity(new Intent(PaginaMenu.this, PaginaRetornoOrcamento.class));
            else if (Global.getGlobal().getEmpresa().getTIPO_RETORNO_VIAGEM().equals("OCORRENCIA"))
                startActivity(new Intent(PaginaMenu.this, PaginaRetornoViagem2.class));
            else
                startActivity(new Intent(PaginaMenu.this, PaginaRetornoViagem.class));
        });

        btEstoqueAereo.setOnClickListener(view -> {
            // Blocked while a stock count is open and the company forbids this screen during it.
            // The company flag must be true, BALANCO_ATIVO non-null, and the f.parseIntDef result
            // with default 0 above 0.
            if (Global.getGlobal().getEmpresa().balancoAbertoBloqueiaUsoTelaBalanco()
                    && Global.getGlobal().getEmpresa().getBALANCO_ATIVO() != null
                    && f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0) > 0) {
                f.exibeAlertaObrigatorio(
                        this,
                        "Contagem de Balanço em andamento. Não é possível acessa a tela de consulta de produto!"
                );
                return;
            }
            // Without ESTOQUE_ARMAZENADO the click does nothing further here.
            if (GerenciadorPermissoes.can("ESTOQUE_ARMAZENADO"))
                startActivity(new Intent(PaginaMenu.this, PaginaListaEstoqueAereo.class));
        });


        btRessuprimento.setOnClickListener(view -> {
            if (!GerenciadorPermissoes.can("RESSUPRIMENTO"))
                return;
            startActivity(new Intent(PaginaMenu.this, PaginaListaRessuprimento.class));
        });

        btReenderecamento.setOnClickListener(view -> {
            if (!GerenciadorPermissoes.can("REENDERECAMENTO"))
                return;
            startActivity(new Intent(PaginaMenu.this, PaginaReenderecamento.class));
        });

        btLoteSaida.setOnClickListener(view -> {
            if (!GerenciadorPermissoes.can("LOTE_SAIDA"))
                return;
            // An empty reason list for this selection type blocks the screen with a request to
            // synchronize. btLoteEntrada and btBalancoRapido below make the same check with their
            // own types.
            if (DBSelecaoProdMotivo.list(SelecaoProdCab.TP_LOTE_SAIDA, 0).size() == 0) {
                f.exibeAlerta(this, "Sincronização nescessária para utlização desta função");
                return;
            }
            startActivity(new Intent(PaginaMenu.this, PaginaLoteSaidaEstoque.class));
        });

        btLoteEntrada.setOnClickListener(view -> {
            if (!GerenciadorPermissoes.can("LOTE_ENTRADA"))
                return;
            if (DBSelecaoProdMotivo.list(SelecaoProdCab.TP_LOTE_ENTRADA, 0).size() == 0) {
                f.exibeAlerta(this, "Sincronização nescessária para utlização desta função");
                return;
            }
            startActivity(new Intent(PaginaMenu.this, PaginaLoteEntradaEstoque.class));
        });

        btBalancoRapido.setOnClickListener(view -> {
            if (!GerenciadorPermissoes.can("BALANCO_RAPIDO"))
                return;
            if (DBSelecaoProdMotivo.list(SelecaoProdCab.TP_BALANCO_RAPIDO, 0).size() == 0) {
                f.exibeAlerta(this, "Sincronização nescessária para utlização desta função");
                return;
            }
            startActivity(new Intent(PaginaMenu.this, PaginaBalancoRapidoEstoque.class));
        });

        btReposicao.setOnClickListener(view -> {
            if (!GerenciadorPermissoes.can("REPOSICAO"))
                return;
            startActivity(new Intent(PaginaMenu.this, PaginaReposicao.class));
        });
    }

    /**
     * Back goes to MainActivity in a cleared task instead of the previous screen, so none of the
     * current task's activities remain behind it. finish is called before the new activity is
     * started.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent(this, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(it);
    }

    /**
     * Routes results by request code. Anything other than RESULT_OK is dropped for every code, the
     * Bluetooth ones included.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK) return;

        // The Bluetooth scanner's own requests (device picker, enabling Bluetooth) go back to it.
        if (requestCode == BluetoothState.REQUEST_CONNECT_DEVICE || requestCode == BluetoothState.REQUEST_ENABLE_BT) {
            BluetoothScanner.getInstance().activityResut(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_CODE_MOVER_IMAGENS) {
            moverImagens();

        } else if (requestCode == REQUEST_CODE_ETIQUETA_PRODUTO) {
            // The product picked on PaginaConsultaProduto comes back as "cod_prod"; it is looked
            // up locally and the label wizard resumes at the quantity step. A null or empty code
            // ends the flow silently. If the lookup gives null, the wizard opens product selection
            // again.
            String strCodProd = intent.getStringExtra("cod_prod");
            if (strCodProd != null && !strCodProd.isEmpty()) {
                final Produto prod = DBProduto.getProdutoPorCodigo(strCodProd);
                imprimirEtiquetaClick(prod, null, null, false, null);

            }
        }
    }

    /**
     * Runs on every return to the menu, so button states follow whatever task another screen
     * opened or finished in the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        BluetoothScanner.getInstance().setActivity(this);
        atualizaBotoes();


    }

    /**
     * Scanner callback; it returns at once while Global reports an active alert.
     */
    @Override
    public void onRead(String codigo) {
        if (Global.getGlobal().hasAlertaAtivo()) {
            return;
        }
    }

    /**
     * Locks the menu to the in-progress task. Every task button is disabled and every indicator
     * hidden, then the company fields are checked in a fixed order, and the first active one
     * enables only its own button and indicator. Example: CARGA_ATIVA "123" together with
     * LOTE_SAIDA_ATIVO 4 leaves only btConferirCarga enabled, because the load check comes first.
     */
    private void atualizaBotoes() {
        btBalanco.setEnabled(false);
        btSepararCarga.setEnabled(false);
        btConferirCarga.setEnabled(false);
        btConferirEntrada.setEnabled(false);
        btPalletizarEntrada.setEnabled(false);
        btEnderecarEntrada.setEnabled(false);
        btRetornoViagem.setEnabled(false);
        btLoteSaida.setEnabled(false);
        btLoteEntrada.setEnabled(false);
        btBalancoRapido.setEnabled(false);
        btReposicao.setEnabled(false);

        tvConferirCarga.setVisibility(View.GONE);
        tvSepararCarga.setVisibility(View.GONE);
        tvConferirEntrada.setVisibility(View.GONE);
        tvPalletizarEntrada.setVisibility(View.GONE);
        tvEnderecarEntrada.setVisibility(View.GONE);
        tvBalanco.setVisibility(View.GONE);
        tvRetornoViagem.setVisibility(View.GONE);
        tvLoteSaida.setVisibility(View.GONE);
        tvLoteEntrada.setVisibility(View.GONE);
        tvBalancoRapido.setVisibility(View.GONE);
        tvReposicao.setVisibility(View.GONE);

        // Load conference and order conference share one button, just as load and order separation
        // do below.
        if (Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null && !Global.getGlobal().getEmpresa().getCARGA_ATIVA().isEmpty()) {
            btConferirCarga.setEnabled(true);
            tvConferirCarga.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO() != null && !Global.getGlobal().getEmpresa().getORCAMENTO_CONFERENCIA_ATIVO().isEmpty()) {
            btConferirCarga.setEnabled(true);
            tvConferirCarga.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA() != null && !Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA().isEmpty()) {
            btSepararCarga.setEnabled(true);
            tvSepararCarga.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO() != null && !Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO().isEmpty()) {
            btSepararCarga.setEnabled(true);
            tvSepararCarga.setVisibility(View.VISIBLE);
            return;
        }
        // From here on the checks use numeric ids, where any value above 0 counts as active.
        if (Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA() > 0) {
            btEnderecarEntrada.setEnabled(true);
            tvEnderecarEntrada.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA() > 0) {
            btConferirEntrada.setEnabled(true);
            tvConferirEntrada.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getCONFERENCIA_VOLUME_ATIVO() > 0) {
            btPalletizarEntrada.setEnabled(true);
            tvPalletizarEntrada.setVisibility(View.VISIBLE);
            return;
        }
        // BALANCO_ATIVO and VIAGEM_RETORNO_ATIVA are strings passed through f.parseIntDef with
        // default 0. Only a result above 0 locks the menu.
        if (f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0) > 0) {
            btBalanco.setEnabled(true);
            tvBalanco.setVisibility(View.VISIBLE);
            return;
        }
        if (f.parseIntDef(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA(), 0) > 0) {
            btRetornoViagem.setEnabled(true);
            tvRetornoViagem.setVisibility(View.VISIBLE);
            return;
        }
        // An open per-order return also maps to btRetornoViagem, the same button as the trip
        // return.
        if (!f.isNullOrEmpty(Global.getGlobal().getEmpresa().getORCAMENTO_RETORNO_ATIVO())) {
            btRetornoViagem.setEnabled(true);
            tvRetornoViagem.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getLOTE_SAIDA_ATIVO() > 0) {
            btLoteSaida.setEnabled(true);
            tvLoteSaida.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO() > 0) {
            btLoteEntrada.setEnabled(true);
            tvLoteEntrada.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getBALANCO_RAPIDO_ATIVO() > 0) {
            btBalancoRapido.setEnabled(true);
            tvBalancoRapido.setVisibility(View.VISIBLE);
            return;
        }
        if (Global.getGlobal().getEmpresa().getREPOSICAO_CAB_ATIVO() > 0) {
            btReposicao.setEnabled(true);
            tvReposicao.setVisibility(View.VISIBLE);
            return;
        }
        // Com uma seção ativa, os botões permanecem desabilitados
        if (Global.getGlobal().getEmpresa().getSECAO_ATIVA() != null && !Global.getGlobal().getEmpresa().getSECAO_ATIVA().isEmpty()) {
            return;
        }

        // Nothing is in progress, so every task button is enabled again while the indicators stay
        // hidden.
        btBalanco.setEnabled(true);
        btSepararCarga.setEnabled(true);
        btConferirCarga.setEnabled(true);
        btPalletizarEntrada.setEnabled(true);
        btConferirEntrada.setEnabled(true);
        btEnderecarEntrada.setEnabled(true);
        btRetornoViagem.setEnabled(true);
        btLoteSaida.setEnabled(true);
        btLoteEntrada.setEnabled(true);
        btBalancoRapido.setEnabled(true);
        btBalanco.setEnabled(true);
        btReposicao.setEnabled(true);
    }

    /**
     * One-time image move, gated by storage permissions and by a "feito" value in the
     * "MOVER_IMAGENS" preferences.
     */
    private void moverImagens() {
        ArrayList<String> permissoes = new ArrayList<>();
        // Storage permissions are listed only up to Android 12 (API level S).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            permissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissoes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Stops while permissions are pending. The result for REQUEST_CODE_MOVER_IMAGENS calls
        // moverImagens again from onActivityResult.
        if (!f.verificaPermissoes(this, REQUEST_CODE_MOVER_IMAGENS, true))
            return;

        // "S" under "feito" means an earlier run succeeded, so the move is skipped from then on.
        SharedPreferences preferences = getSharedPreferences("MOVER_IMAGENS", MODE_PRIVATE);
        String feito = preferences.getString("feito", "");
        if (feito != null && feito.equals("S"))
            return;

        // The flag is written only when the callback reports success, so a failed move is tried
        // again on the next onCreate. commit writes the preference synchronously.
        new TaskMoverImagens(this, sucesso -> {
            if (!sucesso)
                return;

            SharedPreferences.Editor editor = getSharedPreferences("MOVER_IMAGENS", MODE_PRIVATE).edit();
            editor.putString("feito", "S");
            editor.commit();
        });
    }

    /**
     * Label wizard that calls itself again. Each pass fills the first missing value (product,
     * quantity, expiry, copies) from a screen or dialog, and the label prints only once all of
     * them are set. Trace: the button passes all nulls, so product selection opens. Its result
     * supplies the product, the quantity dialog returns e.g. 10.0, the date dialog a date, copies
     * default to 1, and the label prints.
     */
    private void imprimirEtiquetaClick(final Produto produto, final Double qtd, final LocalDate dataVencimento, final boolean vencIndeterminado, final Integer copias) {
        // A company flag disables printing entirely, before product selection even opens.
        if (Empresa.isMONGOIOS()) {
            f.exibeAlertaObrigatorio(this, "Função desabilitada");
            return;
        }

        // "selecao" set to "s" opens the consultation screen for a pick. The chosen code returns
        // through onActivityResult under REQUEST_CODE_ETIQUETA_PRODUTO; a product without COD also
        // lands here.
        if (produto == null || produto.getCOD() == null) {
            Bundle b = new Bundle();
            b.putString("selecao", "s");
            Intent i = new Intent(PaginaMenu.this, PaginaConsultaProduto.class);
            i.putExtras(b);
            startActivityForResult(i, REQUEST_CODE_ETIQUETA_PRODUTO);
            return;
        }

        // The quantity dialog starts at 0.0, caps at 99999999.0, refuses zero and receives the
        // product's unit and conversion data. The answer comes back into this method with copies
        // still null.
        if (qtd == null) {
            new AlertaQtdProduto(this, "Informe a quantidade:")
                    .setRespostaPosivita(new SGIRunnable<Double>() {
                        @Override
                        public void run(Double qtd) {
                            imprimirEtiquetaClick(produto, qtd, dataVencimento, vencIndeterminado, null);
                        }
                    })
                    .setValorInput(0.0)
                    .setValorMaximo(99999999.0)
                    .setQtdConv(produto.getQTD_CONV())
                    .setUnidade(produto.getUNIDADE())
                    .setUnidConv(produto.getUNID_CONV())
                    .setProduto(produto)
                    .setApenasCxOuApenasUnidade(false)
                    .setLiberaZero(false)
                    .setTipo("CAIXA")
                    .show();
            return;
        }
        // A null date with vencIndeterminado true counts as answered, which keeps this step from
        // repeating. Companies flagged supermercado skip the dialog as indeterminate, and a null
        // date from the dialog sets the flag the same way.
        if (dataVencimento == null && !vencIndeterminado) {
            if (Global.getGlobal().getEmpresa().supermercado()) {
                imprimirEtiquetaClick(produto, qtd, null, true, null);
                return;
            }
            new AlertaData(this, "Informe a data de vencimento:")
                    .setRespostaPosivita(new SGIRunnable<LocalDate>() {
                        @Override
                        public void run(LocalDate data) {
                            imprimirEtiquetaClick(produto, qtd, data, data == null, null);
                        }
                    })
                    .setAceitaDataRetroativa(false)
                    .show();
            return;
        }

        // Another company flag asks for the number of copies, passing 1 and 100 to
        // f.exibeAlertaQuantidade. Every other company prints one copy.
        if (copias == null) {
            if (Empresa.isDINAMO()) {
                f.exibeAlertaQuantidade(this, "Digite o numero de cópias:", new SGIRunnable<Integer>() {
                    @Override
                    public void run(Integer copias) {
                        imprimirEtiquetaClick(produto, qtd, dataVencimento, vencIndeterminado, copias);
                    }
                }, null, "Confirmar", "Cancelar", 1, 100);
                return;
            }
            imprimirEtiquetaClick(produto, qtd, dataVencimento, vencIndeterminado, 1);
            return;
        }

        // Every value is set at this point. The success alert is shown right after
        // imprimirEtiquetaProduto returns.
        Impressora.imprimirEtiquetaProduto(this, produto.getCOD(), qtd, dataVencimento, 0, 0, "", copias);

        f.exibeAlerta(this, "Impressão feita com sucesso!");
    }

    /**
     * Opens product consultation after up to two checks, calling itself again after the
     * asynchronous one. The first pass tests the open-count rule and the second asks the server
     * whether the screen is locked. The last pass is reached only from onSuccess, with
     * verificaBloqueio false and the server's answer, and applies the lock.
     */
    private void abreTelaConsultaProduto(
            boolean verificaBalancoAtivo,
            boolean verificaBloqueio,
            Boolean telaBloqueada
    ) {
        // Same open-count test as btEstoqueAereo, but under the company flag for the consultation
        // screen.
        if (verificaBalancoAtivo && Global.getGlobal().getEmpresa().balancoAbertoBloqueiaUsoTelaConsultaProduto()
                && Global.getGlobal().getEmpresa().getBALANCO_ATIVO() != null
                && f.parseIntDef(Global.getGlobal().getEmpresa().getBALANCO_ATIVO(), 0) > 0) {
            f.exibeAlertaObrigatorio(
                    this,
                    "Contagem de Balanço em andamento. Não é possível acessa a tela de consulta de produto!"
            );
            return;
        }

        if (verificaBloqueio) {
            // The query reports back through callbacks. On success this method runs again with the
            // lock result; on failure only an alert is shown and the screen stays closed.
            new JsonChecaTelaConsultaProdutoBloqueada(this, new JsonChecaTelaConsultaProdutoBloqueada.OnResult() {
                @Override
                public void onSuccess(Boolean bloqueada) {
                    abreTelaConsultaProduto(verificaBalancoAtivo, false, bloqueada);
                }

                @Override
                public void onFail(String error, ArrayList<ErroValidacao> erros) {
                    f.exibeAlertaObrigatorio(PaginaMenu.this, "Falha ao buscar informações.");
                }
            });
            return;
        }

        // A locked screen still opens for users with CONSULTA_PROD_BLOQUEAR; everyone else gets an
        // alert and stays on the menu.
        if (telaBloqueada) {
            if (!GerenciadorPermissoes.can("CONSULTA_PROD_BLOQUEAR")) {
                f.exibeAlertaObrigatorio(this, "A tela de consulta de consulta de produtos está temporariamente bloqueada!");
                return;
            }
        }

        // The lock state is passed on as "tela_bloqueada" "S" or "N", so the consultation screen
        // receives it.
        Bundle b = new Bundle();
        b.putString("tela_bloqueada", telaBloqueada ? "S" : "N");
        Intent i = new Intent(this, PaginaConsultaProduto.class);
        i.putExtras(b);
        startActivity(i);
    }
}

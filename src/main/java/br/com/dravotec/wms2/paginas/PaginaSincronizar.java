/*
 * Runs the sync screen's four actions: the data sync, a product image download through
 * JsonImagensProduto, exporting the local database and then calling f.enviarBancoDeDadosPorEmail,
 * and sending a backup through EnvioServidor. The data sync is a chain of callbacks:
 * JsonFornecedor's success calls sincronizarProdutos, which runs a product request and then
 * JsonGrupo, ending with the success message. Each step starts only from the callback of the one
 * before it, so suppliers, products and groups always run in that order, and a failed supplier
 * step stops the chain unless retried.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.Button;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.comunicacao.JsonFornecedor;
import br.com.dravotec.wms2.comunicacao.JsonGrupo;
import br.com.dravotec.wms2.comunicacao.JsonImagensProduto;
import br.com.dravotec.wms2.comunicacao.JsonSecoes2;
import br.com.dravotec.wms2.comunicacao.JsonTodosProdutos;
import br.com.dravotec.wms2.comunicacao.JsonTodosProdutosPaginacao;
import br.com.dravotec.wms2.comunicacao.send.EnvioServidor;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

public class PaginaSincronizar extends Activity implements ComponentCallbacks2{
    private Button btSincronizarDados;
    private Button btSincronizarImagens;
    private Button btExportarBancoDeDados;
    private Button btBackupBancoDeDados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_sincronizar);
        new DefaultActivityExceptionHandler(this);
        Global.verificaLogin(this);
        // Lifts StrictMode's thread checks on this thread, so disk or network work started from
        // here raises no policy violation.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        instanciarObjetos();
        eventoBotoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin(this);
    }

    public void instanciarObjetos(){
        btSincronizarDados = (Button) this.findViewById(R.id.btn_sincronizar_secoes);
        btSincronizarImagens = (Button) this.findViewById(R.id.btn_sincronizar_sicron_imagens);
        btExportarBancoDeDados = (Button) this.findViewById(R.id.btn_sincronizar_exportar_banco_de_dados);
        btBackupBancoDeDados = (Button) this.findViewById(R.id.btn_sincronizar_backup_banco_de_dados);
    }

    public void eventoBotoes(){
        this.btSincronizarDados.setOnClickListener(view -> {
            // The cache is cleared before the connection check, and sincronizarFornecedores is the
            // action handed to that check.
            BancoDeDados.limparCache();
            f.verificaConexao(this, true, false, () -> sincronizarFornecedores());
        });
        this.btSincronizarImagens.setOnClickListener(view -> f.verificaConexao(this, true, false, () -> sincronizarImagens()));
        this.btExportarBancoDeDados.setOnClickListener(view -> {
            BancoDeDados.getInstancia().exportarBancoDeDados(this.getApplicationContext());
            f.enviarBancoDeDadosPorEmail(this);
        });
        this.btBackupBancoDeDados.setOnClickListener(view ->{
            Global.getGlobal().resetaUltimoIp();
            new EnvioServidor().enviarBackup(this);
        });
    }

    public void sincronizarSecoes(){
        new JsonSecoes2(this, new SGIRunnable<String>() {
            @Override
            public void run(String arg) {
                sincronizarFornecedores();
            }
        }, false, true);
    }

    public void sincronizarImagens(){

        new JsonImagensProduto(this, new SGIRunnable<String>() {
            @Override
            public void run(String arg) {
                f.exibeAlertaObrigatorio(PaginaSincronizar.this, "Download das imagens feito com sucesso!");
                System.gc();
            }
        });

    }

    @Override
    public void onBackPressed(){
        finish();
    }

    public void sincronizarFornecedores(){
        JsonFornecedor.OnResult onResult = new JsonFornecedor.OnResult(){

            @Override
            public void onSuccess(Boolean buscaViaSite) {
                sincronizarProdutos();
            }

            @Override
            public void onFail(String mensagem, Boolean tentarNovamente) {
                // The retry choice restarts the supplier step itself; the close choice passes
                // null, so the chain ends there.
                f.exibeAlertaConfirmacao(PaginaSincronizar.this, "Falha ao sincronizar fornecedores.", () -> sincronizarFornecedores(), null, "Tentar novamente", "Fechar");
            }
        };

        new JsonFornecedor(this, onResult);
    }

    public void sincronizarProdutos(){
        // The paginated product request is used for the two companies checked here or when the
        // company's settings ask for sync through the site; the other path uses JsonTodosProdutos,
        // and both continue with JsonGrupo.
        if(Empresa.isSERGIO() || Empresa.isMATHEUZAO() ||  Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
            new JsonTodosProdutosPaginacao(this, new SGIRunnable<String>() {
                @Override
                public void run(String arg) {

                    new JsonGrupo(PaginaSincronizar.this, new SGIRunnable<String>() {
                        @Override
                        public void run(String arg) {
                            f.exibeAlertaObrigatorio(PaginaSincronizar.this, "Sincronização realizada com sucesso!");
                        }
                    });

                }
            });
        }else {
            new JsonTodosProdutos(this, new SGIRunnable<String>() {
                @Override
                public void run(String arg) {

                   new JsonGrupo(PaginaSincronizar.this, new SGIRunnable<String>() {
                        @Override
                        public void run(String arg) {
                            f.exibeAlertaObrigatorio(PaginaSincronizar.this, "Sincronização realizada com sucesso!");
                        }
                    });

                }
            });

        }
    }
}

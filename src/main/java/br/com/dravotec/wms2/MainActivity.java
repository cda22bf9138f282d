/*
 * Login screen of the app. It first opens the local database, and shows a retry dialog listing the
 * error if that fails. It then fills the company and stock-location spinners from local tables,
 * prefills the saved login and, on "Logar", checks the user against local tables before opening
 * the menu. The menu's sync item runs a chain of three AsyncTasks: users, then companies, then
 * stock locations. Each stage starts the next from onPostExecute only when it succeeded and was
 * not cancelled. The screen, the tasks and later launches share state through the Global singleton
 * and the "INFORMACOES_LOGIN_AUTOMATICO" preferences (keys login, senha, cod_func, empresa,
 * local_estoque).
 */
package br.com.dravotec.wms2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConfiguracao;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBLocalEstoqueFunc;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.LocalEstoqueFunc;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.comunicacao.TaskVerificaEmpresa;
import br.com.dravotec.wms2.comunicacao.send.GravaUsuarioDispositivo;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaMenuEstatico;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEmpresa;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterLocalEstoque;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class MainActivity extends Activity {


    private Button bt_logar;
    private EditText etLogin;
    private EditText etSenha;
    private ImageButton bt_menu;
    private Spinner spEmpresa;
    private Spinner spLocais;
    private DBConfiguracao db;
    private Context context;
    private TextView tvVersao;
    private Global global;


    /**
     * Second sync stage: replaces the local company list with the server's. The constructor calls
     * execute() itself, so `new JsonEmpresaSinc(activity)` both creates and starts the task, and
     * under AsyncTask rules it must be built on the UI thread.
     */
    class JsonEmpresaSinc extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog mProgressDialog;
        private Activity context;
        /**
         * Written by the dialog's Cancelar button on the UI thread and read by the download loop
         * on the worker thread, hence volatile; cancelling only stops the loop between items and
         * does not interrupt a server call already running.
         */
        private volatile boolean isCancel = false;

        public JsonEmpresaSinc(Activity context) {
            this.context = context;
            execute();
        }

        public void mensagem() {
            f.exibeAlerta(context, "Não foi possivel realizar a operação. Por favor, verifique as suas configurações.");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Atualizando Empresas");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so Back or an outside touch does not close the dialog; only the
            // Cancelar button sets isCancel, and the dialog stays up until onPostExecute dismisses
            // it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCancel = true;
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            DSRESTConnection connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 Metodos = new DSProxy.TServerMethods1(connection);
            TJSONArray empresas = null;
            // The transaction wraps the inactivation and every company write. When
            // setTransactionSuccessful is skipped (cancel or DBXException), endTransaction in the
            // finally ends it without marking it successful, so the inactivation and the partial
            // updates are committed together or not at all.
            BancoDeDados.beginTransaction();
            try {
                // Recupero total de empresas do servidor
                Empresa empresa = DBEmpresa.getEmpresa(1);
                // Company 1's stored web service version picks the endpoint: a stored "860" gives
                // 860 >= 853 and calls GetJSONListaEmpresasWMS, while a missing company 1 or a
                // version below 853 uses GetJSONListaEmpresas.
                if (empresa != null && f.parseIntDef(empresa.getVERSAO_WEBSERVICE(), 0) >= 853) {
                    empresas = Metodos.GetJSONListaEmpresasWMS();
                } else {
                    empresas = Metodos.GetJSONListaEmpresas();
                }

                // inativo todas as empresas antes de atualiza-las
                DBEmpresa.inativaTodasEmpresas();
                mProgressDialog.setMax((int) empresas.size());
                //atualiza sequentes empresas
                for (int i = 0; i < empresas.size() && !isCancel; i++) {
                    publishProgress(i);

                    TJSONObject empresaLocal = empresas.getAsJsonObject(i);

                    // Looks up the row by COD_EMP so an existing company is updated in place, and
                    // a new Empresa is created only when no local row has that code.
                    Empresa empresaBD = DBEmpresa.getEmpresa(empresaLocal.getInt("COD_EMP"));
                    if (empresaBD == null) {
                        empresaBD = new Empresa();
                    }
                    empresaBD.carregarJSON(empresaLocal);
                    empresaBD.setSITUACAO("1");

                    DBEmpresa.gravarEmpresas(empresaBD);
                }
                // A cancelled run still returns true; the isCancel check in onPostExecute is what
                // stops the combo refresh and the next stage in that case.
                if (!isCancel)
                    BancoDeDados.setTransactionSuccessful();
            } catch (DBXException e) {
                e.printStackTrace();
                return false;
            } finally {
                BancoDeDados.endTransaction();
            }

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            //exibe progresso enquanto está carregando
            mProgressDialog.setProgress((values[0]));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            //fecha o progresso quando concluido
            mProgressDialog.dismiss();
            // Only a successful run that was not cancelled rebuilds the company spinner from the
            // database and starts the stock-location stage; a failure closes the dialog and shows
            // no message.
            if (!isCancel && aBoolean) {
                configurarComboEmpresa();
                new JsonLocalEstoqueSinc(context);
            }
        }
    }

    /**
     * Final sync stage: replaces the local stock locations and their employee rows with the
     * server's, inside one transaction, and rebuilds the location spinner on success.
     */
    class JsonLocalEstoqueSinc extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog mProgressDialog;
        private Activity context;
        private volatile boolean isCancel = false;

        public JsonLocalEstoqueSinc(Activity context) {
            this.context = context;
            execute();
        }

        public void mensagem() {
            f.exibeAlerta(context, "Não foi possivel realizar a operação. Por favor, verifique as suas configurações.");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Atualizando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCancel = true;
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            DSRESTConnection connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 Metodos = new DSProxy.TServerMethods1(connection);
            TJSONArray locais = null;
            BancoDeDados.beginTransaction();
            try {
                // All locations are deleted before the download and re-inserted in the loop, all
                // in the same transaction, so a cancel or DBXException leaves the earlier rows
                // untouched.
                DBLocalEstoque.apagarLocalEstoque();
                locais = Metodos.GetJSONLOCAL_ESTOQUE();
                mProgressDialog.setMax((int) locais.size());
                //atualiza sequentes locais de estoque
                for (int i = 0; i < locais.size() && !isCancel; i++) {
                    publishProgress(i);

                    TJSONObject localEstoqueJSON = locais.getAsJsonObject(i);


                    LocalEstoque localEstoque = DBLocalEstoque.get(localEstoqueJSON.getInt("ID_LOCAL_ESTOQUE_TP_INT"));
                    if (localEstoque == null) {
                        localEstoque = new LocalEstoque();
                    }
                    localEstoque.carregarJSON(localEstoqueJSON);
                    // BLOQ_FUNC starts at "N" for every location; it becomes "S" only when the
                    // server sends at least one LOCAL_ESTOQUE_FUNC_TP_TBL entry.
                    localEstoque.setBLOQ_FUNC("N");
                    DBLocalEstoque.gravarLocalEstoque(localEstoque);

                    // Example: a location with two entries in this array is saved with "N", gets
                    // two LocalEstoqueFunc rows, then is saved again with "S"; a missing or empty
                    // array leaves it at "N" after a single save.
                    TJSONArray func = localEstoqueJSON.getJSONArray("LOCAL_ESTOQUE_FUNC_TP_TBL");
                    if (func != null && func.size() > 0) {
                        for (int j = 0; j < func.size(); j++) {
                            TJSONObject obj = func.getAsJsonObject(j);
                            LocalEstoqueFunc localEstoqueFunc = new LocalEstoqueFunc(obj);
                            DBLocalEstoqueFunc.gravar(localEstoqueFunc);
                        }
                        //restringe apenas se houver localEstoqueFunc novos
                        localEstoque.setBLOQ_FUNC("S");
                        DBLocalEstoque.gravarLocalEstoque(localEstoque);
                    }


                }
                if (!isCancel)
                    BancoDeDados.setTransactionSuccessful();
            } catch (DBXException e) {
                e.printStackTrace();
                return false;
            } finally {
                BancoDeDados.endTransaction();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            //fecha o progresso quando concluido
            mProgressDialog.dismiss();
            // The "Download finalizado!" alert appears only here, so the user sees it only after
            // all three stages have completed.
            if (!isCancel && aBoolean) {
                configurarComboLocalEstoque();
                f.exibeAlerta(context, "Download finalizado!");
            }
        }
    }

    /**
     * First sync stage: downloads the user list, replaces the local users and, on success, starts
     * JsonEmpresaSinc. It also tells a refused device apart from other failures.
     */
    class JsonUsuarioSinc extends AsyncTask<String, Integer, Boolean> {


        private ProgressDialog mProgressDialog;
        private Activity context;
        private Integer progresso;
        private Integer max;
        private volatile boolean isCancel = false;
        /**
         * Set only when the server error message is exactly "Forbidden"; onPostExecute uses it to
         * show the device-authorization message instead of the generic one.
         */
        private boolean recusada = false;

        public JsonUsuarioSinc(Activity context) {
            this.context = context;
            execute();
        }

        public void mensagem() {
            f.exibeAlerta(context, "Não foi possivel realizar a operação. Por favor, verifique as suas configurações.");
        }

        /**
         * Asks the user to send the device details for authorization. "Enviar" builds a plain-text
         * message with the device identifier, the configured hosts, the port and the version shown
         * on screen, and opens a share chooser; a toast is shown when no app can handle
         * ACTION_SEND.
         */
        public void mensagemAparelho() {
            f.exibeAlertaConfirmacao(context, "Seu dispositivo ainda não possui autorização para se conectar ao servidor. Por favor," +
                    " entre em contato com a sua empresa e envie o seu identificador para que possamos realizar a liberação necessária.", new Runnable() {
                @Override
                public void run() {
                    String shareBodyText = "Olá, aqui estão as informacçoes do meu dispositivo:\n";
                    shareBodyText += "Identificador: " + Global.getGlobal().getIdDevice(context) + "\n";
                    shareBodyText += "IP/HOST Local: " + Global.getGlobal().getConfiguracao().getIP() + "\n";
                    shareBodyText += "IP/HOST Primário: " + Global.getGlobal().getConfiguracao().getHOST() + "\n";
                    shareBodyText += "IP/HOST Secundário: " + Global.getGlobal().getConfiguracao().getIP_SECUNDARIO() + "\n";
                    shareBodyText += "IP/HOST SGI: " + Global.getGlobal().getConfiguracao().getIP_SGI() + "\n";
                    shareBodyText += "Porta: " + Global.getGlobal().getConfiguracao().getPORTA() + "\n";
                    shareBodyText += "App: SGIWMS " + tvVersao.getText().toString() + "\n";
                    shareBodyText += "Agradeço se puder mandar pro pessoal do suporte liberar.";
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                    try {
                        context.startActivity(Intent.createChooser(intent, "Meu Identificador!"));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context.getApplicationContext(), "Não há serviço de email instalado.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, null, "Enviar", "Fechar");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Atualizando Lista de Usuários");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCancel = true;
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            DSRESTConnection connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 Metodos = new DSProxy.TServerMethods1(connection);
            TJSONArray usuarios = null;
            BancoDeDados.beginTransaction();
            try {
                // Any exception from GetJSONListaConferentes falls back to
                // GetJSONListaUsuarios("sgiwms"). A "Forbidden" error from the first call is
                // therefore caught here, and recusada is set only if the fallback also fails with
                // a DBXException saying "Forbidden".
                try {
                    usuarios = Metodos.GetJSONListaConferentes();
                } catch (Exception ex) {
                    usuarios = Metodos.GetJSONListaUsuarios("sgiwms");
                }
                // Users are deleted only after a list has been received, and inside the
                // transaction, so a failed download leaves the previous users in place.
                DBUsuario.apagarUsuarios();
                max = (int) usuarios.size();
                mProgressDialog.setMax((int) usuarios.size());
                //atualiza sequentes usuários
                for (int i = 0; i < usuarios.size() && !isCancel; i++) {
                    publishProgress(i);

                    TJSONObject empresaLocal = usuarios.getAsJsonObject(i);

                    Usuario novoUsuario = new Usuario(empresaLocal);
                    // A return of 0 or less counts as a failed insert; it is only logged and the
                    // loop carries on, so one bad record does not abort the sync.
                    long retorno = DBUsuario.gravarUsuario(novoUsuario);
                    if (retorno > 0) {
                        Log.i("UsuarioOK", empresaLocal.getString("APELIDO") + "  " + empresaLocal.getString("COD_FUNC"));
                    } else {
                        Log.i("Erro", empresaLocal.getString("APELIDO"));
                    }
                }
                if (!isCancel)
                    BancoDeDados.setTransactionSuccessful();
            } catch (DBXException e) {
                e.printStackTrace();
                if (e.getMessage() != null && e.getMessage().equals("Forbidden")) {
                    recusada = true;
                }
                return false;
            } finally {
                BancoDeDados.endTransaction();
            }

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress((values[0]));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            //fecha o progresso quando concluido
            mProgressDialog.dismiss();
            //verifica se o usario nao esta em um aparelho nao autorizado
            if (!aBoolean && recusada) {
                mensagemAparelho();
            } else if (!aBoolean) {
                mensagem();
            }
            if (!isCancel && aBoolean) {
                new JsonEmpresaSinc(context);
            }
        }

    }

    /**
     * Reads ATUALIZAR and VERSAO_APP from the server's company list, compares VERSAO_APP with the
     * installed versionCode and offers or starts an update.
     */
    class JsonVerificarVersao extends AsyncTask<String, Integer, Boolean> {


        private ProgressDialog mProgressDialog;
        private Activity context;
        String atualizar = "N";
        Integer versao_app = 0;
        private boolean isCancel = false;

        public JsonVerificarVersao(Activity context) {
            this.context = context;
            execute();
        }

        public void mensagem() {
            f.exibeAlerta(context, "Não foi possivel realizar a operação. Por favor, verifique as suas configurações.");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Verificando versão");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            DSRESTConnection connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 Metodos = new DSProxy.TServerMethods1(connection);
            TJSONArray atualizacao = null;
            try {
                // Recupero total de empresas do servidor
                atualizacao = Metodos.GetJSONListaEmpresas();

                mProgressDialog.setMax((int) atualizacao.size());
                // Each pass overwrites atualizar and versao_app, so after the loop they hold the
                // values of the last element; an empty list keeps the defaults "N" and 0.
                for (int i = 0; i < atualizacao.size() && !isCancel; i++) {
                    publishProgress(i);

                    TJSONObject localAtualizar = atualizacao.getAsJsonObject(i);
                    atualizar = localAtualizar.getString("ATUALIZAR");
                    versao_app = localAtualizar.getInt("VERSAO_APP");
                }
            } catch (DBXException e) {
                return false;
            }

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            //exibe progresso enquanto está carregando
            mProgressDialog.setProgress((values[0]));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            //fecha o progresso quando concluido
            mProgressDialog.dismiss();
            if (!isCancel && aBoolean) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Integer versao = pInfo.versionCode;
                // Example: installed versionCode 40 and VERSAO_APP 42 means an update; ATUALIZAR
                // "S" calls atualizarSistema directly, any other value asks first. With VERSAO_APP
                // 40 or lower nothing is shown.
                if (versao_app > versao) {
                    if (atualizar.equals("S")) {
                        atualizarSistema();
                    } else

                        f.exibeAlertaConfirmacao(MainActivity.this, "Existe uma nova versão. Deseja Atualizar?", new Runnable() {
                            @Override
                            public void run() {
                                atualizarSistema();
                            }
                        }, null);
                }
            }
        }
    }

    /**
     * Request code handed to f.verificaPermissoes during login.
     */
    public final int REQUEST_CODE_SELECIONAR_ARQUIVO = 10;

    /**
     * requestWindowFeature has to run before setContentView; after content is set, Android rejects
     * the call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Desativa o Título padrão da Activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //define a opção padrão do teclado virtual (quando o teclado for aberto, não aumentar a tela)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_main);

        context = this;

        // The views and listeners are not wired here; inicializar runs only from the onSucess
        // callback, once the database is available.
        ValidaBancoDeDados(false, null);

    }

    /**
     * With erro false it creates the database instance and, on success, builds the screen. With
     * erro true it shows a non-cancelable dialog with the exception message and up to four stack
     * frames.
     */
    private void ValidaBancoDeDados(boolean erro, final SQLiteException excecao) {
        if (!erro) {
            BancoDeDados.novaInstancia(this, new BancoDeDados.OnInitialize() {
                @Override
                public void onSucess() {
                    inicializar();
                }

                @Override
                public void onError(SQLiteException excecao) {
                    ValidaBancoDeDados(true, excecao);
                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Ocorreu um erro ao inicializar o aplicativo.");
            builder.setCancelable(false);

            ArrayAdapter<String> addapter = new ArrayAdapter<String>(this, R.layout.item_list1);
            addapter.add(excecao.getMessage());
            // Indices 0 to 3 give at most four frames; a shorter stack throws on the missing index
            // and the catch ends the loop early.
            for (int i = 0; i <= 3; i++) {
                try {
                    String classe = excecao.getStackTrace()[i].getClassName();
                    // Keeps only the simple class name, so "a.b.Foo" becomes "Foo", and the line
                    // reads like "Foo.metodo():42".
                    classe = classe.substring(classe.lastIndexOf(".") + 1);
                    addapter.add(classe + "." + excecao.getStackTrace()[i].getMethodName() + "():" + excecao.getStackTrace()[i].getLineNumber());
                } catch (Exception e) {
                    break;
                }
            }
            // Tapping any listed line closes the dialog, and the handler shows it again with the
            // same exception; only "Tentar novamente" retries the database setup.
            builder.setAdapter(addapter, (dialog, which) -> {
                ValidaBancoDeDados(erro, excecao);
            });

            builder.setNeutralButton("Tentar novamente", (dialog, which) -> {
                ValidaBancoDeDados(false, null);
            });

            builder.show();
        }
    }

    /**
     * The order matters: the views must be found before the combos and button listeners use them,
     * and the combos run before the delayed prefill.
     */
    private void inicializar() {
        instanciarObjetos();

        configurarComboEmpresa();
        configurarComboLocalEstoque();
        eventoBotoes();

        // After one second, prefills the credentials saved at the last successful login, but only
        // when Global already holds a company with a CNPJ.
        new Handler().postDelayed(() -> {
            if (Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCNPJ() != null) {

                SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);

                String login = preferences.getString("login", null);
                String senha = preferences.getString("senha", null);

                if (login == null) return;

                // For the companies matched by these two flags nothing is prefilled, while the
                // isMONGOIOS case fills the login and leaves the password empty.
                if (f.in(Empresa.isCENTAURO_VC(), Empresa.isPRODIBEL())) {
                    return;
                }

                // Preenche apenas o login
                if (Empresa.isMONGOIOS()) {
                    etLogin.setText(login);
                    return;
                }


                etLogin.setText(login);
                etSenha.setText(senha);
            }
        }, 1000);


        // On Android 11 (API R) and later, when f.isDebugMode passes, the storage prompt is shown
        // if the manifest declares MANAGE_EXTERNAL_STORAGE, or if the manifest could not be read,
        // and all-files access is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && f.isDebugMode()) {
            boolean possoValidar = false;
            boolean temPermissao = false;
            try {
                String[] declaredPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                for (String p : declaredPermissions) {
                    if (p.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        temPermissao = true;
                    }
                }
                possoValidar = true;
            } catch (PackageManager.NameNotFoundException e) {
                possoValidar = false;
            }

            if (!possoValidar || temPermissao) {
                if (!Environment.isExternalStorageManager()) {
                    Snackbar.make(findViewById(android.R.id.content), "Permission needed!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Settings", view -> {
                                // The Settings action opens the per-app all-files access screen
                                // for the given package; if that throws, it falls back to the
                                // general all-files access list.
                                try {
                                    Uri uri = Uri.parse("package:br.com.dravotec.sgiwms2");
                                    startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri));
                                } catch (Exception e) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    startActivity(intent);
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Finds the views, then sets up BancoDeDados and the Global singleton and loads the
     * configuration into it, which the connection and sync code read through Global.
     */
    private void instanciarObjetos() {
        bt_menu = (ImageButton) findViewById(R.id.menu);
        bt_logar = (Button) findViewById(R.id.bt_login_logar);
        etLogin = (EditText) findViewById(R.id.et_login_login);
        etSenha = (EditText) findViewById(R.id.et_login_senha);
        spEmpresa = findViewById(R.id.sp_empresas);
        spLocais = findViewById(R.id.sp_locais);
        tvVersao = (TextView) findViewById(R.id.tv_main_versao);

        BancoDeDados.novaInstancia(getApplicationContext(), null);
        Global.novaInstancia();
        global = Global.getGlobal();
        global.setConfiguracao(DBConfiguracao.getConfiguracao());

        // Shows the app version and the schema version of the open database, for example "Versão:
        // 2.1 DB: 14".
        tvVersao.setText("Versão: " + Global.getGlobal().getAppVersao() + " DB: " + BancoDeDados.getInstancia().getReadableDatabase().getVersion() + "  ");
        // The location spinner starts hidden; the company spinner's selection listener shows it
        // when the chosen company's exibeLocais is true.
        spLocais.setVisibility(View.GONE);

        findViewById(R.id.rl_login_status).setOnClickListener((v) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.empresa.example/politica"));
            startActivity(intent);
        });
    }

    private void atualizarSistema() {
    }

    private boolean executaTeste() {


        return true;
    }

    /**
     * Login steps, in order: the TESTE shortcut, credential lookup, duplicate-login check,
     * permissions, loading company and location, location permission, saving preferences, clearing
     * data when the user changes, then registering the user on the server.
     */
    private void eventoBotoes() {

        bt_logar.setOnClickListener(view -> {
            if (!executaTeste()) {
                f.exibeAlerta(this, "Teste falhou");
                return;
            }

            // Login "TESTE" in any case with password "1" or "123" opens PaginaMenuEstatico before
            // any user lookup or permission check.
            if (etLogin.getText().toString().toUpperCase().equals("TESTE") && f.in(etSenha.getText().toString(), "1", "123")) {
                startActivity(new Intent(this, PaginaMenuEstatico.class));
                return;
            }

            // The login is upper-cased for the lookup and the password is passed as typed; the
            // upper-cased login is used again for the duplicate check.
            Usuario usuario = DBUsuario.validarUsuario(etLogin.getText().toString().toUpperCase(), etSenha.getText().toString());

            if (usuario == null) {
                f.exibeAlertaObrigatorio(this, "Login e Senha inseridos não estão corretos.");
                return;
            }

            if (!DBUsuario.validarDuplicidadeUsuario(etLogin.getText().toString().toUpperCase())) {
                f.exibeAlertaObrigatorio(this, "Usuário com duplicidade de Login. Favor verificar.");
                return;
            }

            if (!f.verificaPermissoes(this, REQUEST_CODE_SELECIONAR_ARQUIVO, true)) {
                return;
            }

            // Company and location are reloaded through Global from the stored spinner choices,
            // and each must be non-null before the user's COD_FUNC is checked against the
            // location.
            Global.getGlobal().carregarEmpresa();
            if (Global.getGlobal().getEmpresa() == null) {
                f.exibeAlertaObrigatorio(this, "Empresa inválida!");
                return;
            }

            Global.getGlobal().carregarLocalEstoque();
            if (Global.getGlobal().getLocalEstoque() == null) {
                f.exibeAlertaObrigatorio(this, "Local estoque inválido!");
                return;
            }

            if (!Global.getGlobal().getLocalEstoque().temPermissao(usuario.getCOD_FUNC())) {
                f.exibeAlertaObrigatorio(this, "Você não tem permissão para logar no Local de estoque escolhido.");
                return;
            }

            // For companies that log in by location, the "empresa" preference is overwritten with
            // the chosen location's ID_LOCAL_ESTOQUE and the company is reloaded from it.
            if (Global.getGlobal().getEmpresa().logaNaEmpresaDeAcordoComLocalEstoque()){
                SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("empresa", "" + Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
                editor.apply();

                Global.getGlobal().carregarEmpresa();
            }

            // Gravar login para exibir ao inicar o APP novamente
            String codFuncAnterior = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE).getString("cod_func", "");
            SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("login", etLogin.getText().toString());
            editor.putString("senha", etSenha.getText().toString());
            editor.putString("cod_func", usuario.getCOD_FUNC());

            // commit writes synchronously, so the new values are stored before carregarUsuario and
            // the later steps run.
            editor.commit();

            Global.getGlobal().carregarUsuario();

            // Se o usuário mudar, limpar dados do antigo usuário
            if (codFuncAnterior != null && !codFuncAnterior.equals(usuario.getCOD_FUNC())) {
                BancoDeDados.getInstancia().limparDadosUsuario(true);

                Global.getGlobal().carregarEmpresa();
                Global.getGlobal().carregarLocalEstoque();
            }

            // Runs alongside the login flow; a true result starts a fresh MainActivity from the
            // application context, which needs FLAG_ACTIVITY_NEW_TASK.
            new TaskVerificaEmpresa(getApplicationContext(), (result) -> {
                if (result) {
                    // Reiniciar
                    Intent reiniciar = new Intent(App.getInstance().getApplicationContext(), MainActivity.class);
                    reiniciar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().getApplicationContext().startActivity(reiniciar);
                }
            });

            // The menu opens only when the server accepts the user-device record; it clears the
            // task and finishes this screen so Back cannot return to the login.
            new GravaUsuarioDispositivo(MainActivity.this, usuario, new GravaUsuarioDispositivo.OnResult() {
                @Override
                public void onSuccess() {
                    Intent it = new Intent(MainActivity.this, PaginaMenu.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    finish();
                }

                @Override
                public void onFail() {
                    f.exibeAlerta(MainActivity.this, "Falha ao gravar login. Verifique suas configurações.");
                }
            });
        });

        // The popup is created once, on the first click, and kept in the listener; later clicks
        // toggle it. Its item listeners are set again on every click.
        View.OnClickListener clickListener = new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {

                    LayoutInflater inflater = (LayoutInflater)
                            MainActivity.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_window, null);

                    popupWindow = new PopupWindow(
                            popupView,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    popupWindow.setOutsideTouchable(true);
                }

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Opens below the menu button, shifted 60 pixels to the right.
                    popupWindow.showAsDropDown(bt_menu, 60, 0);
                }

                TextView configuracao = (TextView) popupView.findViewById(R.id.tv_popup_window_config);
                TextView sincronizar = (TextView) popupView.findViewById(R.id.tv_popup_window_sincron);

                configuracao.setOnClickListener(v1 -> {
                    Intent i = new Intent(MainActivity.this, PaginaConfiguracao.class);
                    startActivity(i);
                    popupWindow.dismiss();
                });

                // Clears the last used server address, then starts the user sync (and so the whole
                // chain) from the Runnable passed to f.verificaConexao.
                sincronizar.setOnClickListener(v13 -> {
                    Global.getGlobal().resetaUltimoIp();
                    f.verificaConexao(MainActivity.this, true, false, new Runnable() {
                        @Override
                        public void run() {
                            new MainActivity.JsonUsuarioSinc(MainActivity.this);
                        }
                    });
                    popupWindow.dismiss();
                });
            }
        };


        bt_menu.setOnClickListener(clickListener);

    }

    /**
     * Goes to the home screen instead of finishing, so Back leaves the login activity in place.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Fills the company spinner and reselects the last chosen company. An empty list leaves the
     * adapter and listener unchanged.
     */
    public void configurarComboEmpresa() {
        List<Empresa> empresas = DBEmpresa.getEmpresas(true);
        if (!empresas.isEmpty()) {
            spEmpresa.setAdapter(new ItemListAdapterEmpresa(getApplicationContext(), empresas));

            // Procurar COD ULTIMA EMPRESA LOGADA
            int idEmpresa = f.parseIntDef(getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE).getString("empresa", null), 0);
            boolean achou = false;

            // The loop does not stop at the first match, so the last match wins. Example:
            // "empresa" = "5" and codes [3, 5, 7] select index 1; a code missing from the list
            // selects index 0.
            for (int i = 0; i < empresas.size(); i++) {
                if (empresas.get(i).getCOD_EMP() == idEmpresa) {
                    spEmpresa.setSelection(i);
                    achou = true;
                }
            }

            if (!achou)
                spEmpresa.setSelection(0);

            spEmpresa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The company code is read from the row's TextView instead of the list
                    // position; rows without that view are ignored.
                    TextView tvId = view.findViewById(R.id.tv_grupo_clientes_codigo);
                    if (tvId == null) return;
                    int idEmp = f.parseIntDef(tvId.getText().toString(), 0);

                    //GUARDAR ID DA EMPRESA PARA PRÓXIMO LOGIN
                    SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        editor.putString("empresa", "" + idEmp);
                        editor.apply();

                        // After 100 ms the company is reloaded from the saved choice. The location
                        // spinner is shown only when that company exists and exibeLocais is true;
                        // the company spinner stays visible when no company loads or exibeEmpresa
                        // is true.
                        spEmpresa.postDelayed(() -> {
                            Global.getGlobal().carregarEmpresa();
                            boolean exibirLocal = Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().exibeLocais();
                            spLocais.setVisibility(exibirLocal ? View.VISIBLE : View.GONE);
                            boolean exibirEmpresa = Global.getGlobal().getEmpresa() == null || Global.getGlobal().getEmpresa().exibeEmpresa();
                            spEmpresa.setVisibility(exibirEmpresa ? View.VISIBLE : View.GONE);
                        }, 100);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Same pattern as the company combo, keyed on "local_estoque": it restores the last location
     * and saves each new choice, and after 100 ms reloads the location in Global.
     */
    public void configurarComboLocalEstoque() {
        List<LocalEstoque> locais = DBLocalEstoque.list(0, false);
        if (!locais.isEmpty()) {
            spLocais.setAdapter(new ItemListAdapterLocalEstoque(getApplicationContext(), locais));

            // Procurar ID do ULTIMO LOCAL DE ESTOQUE LOGADO
            int idEmpresa = f.parseIntDef(getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE).getString("local_estoque", null), 0);
            boolean achou = false;

            // As with companies, the last matching ID wins and a missing ID falls back to index 0;
            // the variable holds a location ID despite its name.
            for (int i = 0; i < locais.size(); i++) {
                if (locais.get(i).getID_LOCAL_ESTOQUE() == idEmpresa) {
                    spLocais.setSelection(i);
                    achou = true;
                }
            }

            if (!achou)
                spLocais.setSelection(0);

            spLocais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    TextView tvId = view.findViewById(R.id.tv_grupo_clientes_codigo);
                    if (tvId == null) return;
                    int idEmp = f.parseIntDef(tvId.getText().toString(), 0);

                    //GUARDAR ID DA LocalEstoque PARA PRÓXIMO LOGIN
                    SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        editor.putString("local_estoque", "" + idEmp);
                        editor.apply();

                        spLocais.postDelayed(() -> {
                            Global.getGlobal().carregarLocalEstoque();
                        }, 100);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
}

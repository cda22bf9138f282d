/*
 * Runs the login screen: it opens the local database and the Global singleton, fills the company
 * and stock-location spinners from local tables, and checks the typed credentials against the
 * local user table. The last successful login and the spinner choices are kept in the
 * INFORMACOES_LOGIN_AUTOMATICO preferences, which prefill the form a second after start and
 * restore the spinner selections. A successful login loads company, stock location and user into
 * Global, runs a JsonAtualizacao, and then replaces the task with PaginaMenu. The popup menu's
 * sync entry chains three background tasks: users, then companies, then stock locations. Each task
 * starts the next only when it succeeded and was not cancelled, and the company and location steps
 * each refresh their own spinner.
 */
package br.com.dravotec.wms2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConfiguracao;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.comunicacao.JsonAtualizacao;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEmpresa;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterLocalEstoque;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.List;

/**
 * Login activity whose spinner listeners, popup menu and sync tasks all share the views bound in
 * instanciarObjetos and the singletons it creates.
 */
public class MainActivity2 extends Activity {

    private DBConfiguracao db = null;
    private Global global = null;

    private EditText etLogin;
    private EditText etSenha;
    private ImageButton bt_menu;
    private Button bt_logar;

    private TextView tvVersao;

    private Spinner spEmpresa;
    private Spinner spLocais;

    private Context context = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before setContentView, so this has to stay ahead of
        // the layout inflation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);

        context = this;

        // Order matters: instanciarObjetos creates BancoDeDados and Global, and both spinner
        // setups read database tables through them.
        instanciarObjetos();
        configurarComboEmpresa();
        configurarComboLocalEstoque();

        eventoBotoes();

        // Prefill runs one second later on the main thread. It gives up when there is no current
        // company or its CNPJ is null, or when no login was ever saved.
        new Handler().postDelayed(() -> {

            if (Global.getGlobal().getEmpresa() == null || Global.getGlobal().getEmpresa().getCNPJ() == null)
                return;

            SharedPreferences pref = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", 0);

            String login = pref.getString("login", null);
            String senha = pref.getString("senha", null);

            if (login == null)
                return;

            // For the companies matched by these two Empresa checks, nothing is prefilled.
            if (f.in(Empresa.isCENTAURO_VC(), Empresa.isPRODIBEL())) {
                return;
            }

            // For this company only the login is filled in and the password is left blank.
            if (Empresa.isMONGOIOS()) {
                etLogin.setText(login);
                return;
            }

            etLogin.setText(login);
            etSenha.setText(senha);


        }, 1000);

        f.verificaPermissoes(MainActivity2.this, 10, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the views and creates the database and Global instances that everything else in the
     * activity reads. The location spinner starts hidden and is shown only by the company spinner
     * listener.
     */
    private void instanciarObjetos() {

        bt_menu = (ImageButton) findViewById(R.id.menu);
        bt_logar = (Button) findViewById(R.id.bt_login_logar);
        etLogin = (EditText) findViewById(R.id.et_login_login);
        etSenha = (EditText) findViewById(R.id.et_login_senha);
        spEmpresa = (Spinner) findViewById(R.id.sp_empresas);
        spLocais = (Spinner) findViewById(R.id.sp_locais);

        tvVersao = (TextView) findViewById(R.id.tv_main_versao);

        BancoDeDados.novaInstancia(getApplicationContext(), null);
        Global.novaInstancia();

        global = Global.getGlobal();
        global.setConfiguracao(DBConfiguracao.getConfiguracao());

        String versaoApp = Global.getGlobal().getAppVersao();
        // The header shows the app version string next to the schema version of the open database,
        // for example "Versão: 2.1 DB: 14".
        int versaoBD = BancoDeDados.getInstancia().getReadableDatabase().getVersion();

        tvVersao.setText("Versão: " + versaoApp + " DB: " + versaoBD + "  ");
        spLocais.setVisibility(View.GONE);
    }

    private void eventoBotoes() {

        // Login handler. Each failed check shows an alert and returns before anything is saved, so
        // preferences change only after a full success.
        bt_logar.setOnClickListener(v -> {

            if (!executaTeste()) {
                f.exibeAlerta(this, "Teste falhou");
                return;
            }

            if (!f.verificaPermissoes(this, 10, true))
                return;

            // The login is upper-cased only for validation, while the value saved to preferences
            // below is the text exactly as typed.
            String arg1 = etLogin.getText().toString().toUpperCase();
            String arg2 = etSenha.getText().toString();

            Usuario usuario = DBUsuario.validarUsuario(arg1, arg2);

            if (usuario == null) {
                f.exibeAlertaObrigatorio(this, "Login e Senha inseridos não estão corretos.");
                return;
            }

            // Company and stock location are reloaded into Global here, and either one being null
            // stops the login even though the user was valid.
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

            SharedPreferences pref = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", 0);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("login", etLogin.getText().toString());
            editor.putString("senha", etSenha.getText().toString());
            editor.putString("cod_func", usuario.getCOD_FUNC());
            // commit() writes synchronously, so login, password and COD_FUNC are stored before
            // carregarUsuario runs and before the update starts.
            editor.commit();

            Global.getGlobal().carregarUsuario();

            // The callback runs when JsonAtualizacao finishes. NEW_TASK together with CLEAR_TASK
            // empties the back stack, so Back from the menu cannot return to this screen, and
            // finish() also drops this instance.
            new JsonAtualizacao(MainActivity2.this, () -> {
                Intent intent = new Intent(MainActivity2.this, PaginaMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity2.this.startActivity(intent);
                MainActivity2.this.finish();
            });

        });

        // The popup is built lazily on the first tap and reused afterwards, and each tap toggles
        // it between shown and dismissed.
        bt_menu.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {

                if (this.popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    this.popupView = layoutInflater.inflate(R.layout.layout_pop_window, null);
                    this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    this.popupWindow.setOutsideTouchable(true);
                }

                if (this.popupWindow.isShowing())
                    this.popupWindow.dismiss();
                else
                    this.popupWindow.showAsDropDown(bt_menu, 60, 0);

                // The two entry listeners are set again on every tap, and each new listener
                // replaces the previous one on the same views.
                TextView tv_pop_config = (TextView) this.popupView.findViewById(R.id.tv_popup_window_config);
                TextView tv_pop_sincronizar = (TextView) this.popupView.findViewById(R.id.tv_popup_window_sincron);

                tv_pop_config.setOnClickListener(v1 -> {

                    Intent configIntent = new Intent(MainActivity2.this, PaginaConfiguracao.class);
                    MainActivity2.this.startActivity(configIntent);
                    popupWindow.dismiss();
                });

                tv_pop_sincronizar.setOnClickListener(v12 -> {
                    // Resets the stored last IP before starting the sync chain. JsonUsuarioSinc
                    // starts itself in its constructor, so this line alone launches users, then
                    // companies, then locations.
                    Global.getGlobal().resetaUltimoIp();
                    new JsonUsuarioSinc(MainActivity2.this);
                    popupWindow.dismiss();

                });
            }
        });
    }

    private boolean executaTeste() {
        return true;
    }

    /**
     * Second step of the sync chain: it downloads the company list and upserts each row by
     * COD_EMP, then refreshes the company spinner and starts the location step. The constructor
     * calls execute(), so the task must be created on the main thread.
     */
    class JsonEmpresaSinc extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog mProgressDialog;
        private Activity context;
        private boolean isCancel = false;

        public JsonEmpresaSinc(Activity context) {
            this.context = context;
            this.execute();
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
            mProgressDialog.setCancelable(false);
            // The only way to stop the task is the Cancel button, because back is disabled. It
            // sets a flag that the loop checks between rows, and rows already written stay in the
            // database.
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            DSRESTConnection con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(con);

            TJSONArray jsonEmpresas = null;

            try {
                jsonEmpresas = server.GetJSONListaEmpresas();

                // Progress runs from 0 to size - 1: with 5 companies the bar is set to a maximum
                // of 5 and reaches 4 at the last row.
                mProgressDialog.setMax((int) jsonEmpresas.size());

                for (int i = 0; i < jsonEmpresas.size() && !isCancel; i++) {

                    publishProgress(i);

                    TJSONObject jsonEmpresa = jsonEmpresas.getAsJsonObject(i);
                    // Upsert by COD_EMP: an existing row is updated in place, and an unknown code
                    // gets a new Empresa before the JSON is copied in.
                    Empresa empresa = DBEmpresa.getEmpresa(jsonEmpresa.getInt("COD_EMP"));

                    if (empresa == null)
                        empresa = new Empresa();

                    empresa.carregarJSON(jsonEmpresa);
                    DBEmpresa.gravarEmpresas(empresa);
                }

            } catch (DBXException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);

            mProgressDialog.dismiss();

            // Both conditions must hold, so a cancelled or failed run neither refreshes the
            // spinner nor downloads the locations.
            if (!isCancel && sucesso) {
                configurarComboEmpresa();
                new JsonLocalEstoqueSinc(context);
            }

        }
    }

    /**
     * First step of the sync chain: it downloads the user list, writes each user locally and logs
     * whether the write returned a positive count. On success and no cancel it starts
     * JsonEmpresaSinc.
     */
    class JsonUsuarioSinc extends AsyncTask<String, Integer, Boolean> {

        private Integer max;
        private Integer progresso;
        private ProgressDialog mProgressDialog;
        private Activity context;
        private boolean isCancel = false;

        public JsonUsuarioSinc(Activity context) {
            this.context = context;
            this.execute();
        }

        public void mensagem() {
            f.exibeAlerta(context, "Não foi possivel realizar a operação. Por favor, verifique as suas configurações.");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Atualizando Lista de Usuários");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);

            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... voids) {

            DSRESTConnection con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(con);

            TJSONArray jsonUsuarios = null;

            try {

                // Any exception from the first list call switches to GetJSONListaUsuarios. A
                // DBXException from that second call reaches the outer catch and ends the task
                // with false.
                try {
                    jsonUsuarios = server.GetJSONListaConferentes();
                } catch (Exception e) {
                    jsonUsuarios = server.GetJSONListaUsuarios("sgiwms");
                }

                max = (int) jsonUsuarios.size();
                mProgressDialog.setMax((int) jsonUsuarios.size());

                for (int i = 0; i < jsonUsuarios.size() && !isCancel; i++) {

                    publishProgress(i);

                    TJSONObject jsonUsuario = jsonUsuarios.getAsJsonObject(i);
                    Usuario usuario = new Usuario(jsonUsuario);

                    // A non-positive result is only logged with the APELIDO field, and the loop
                    // carries on with the next user.
                    if (DBUsuario.gravarUsuario(usuario) > 0)
                        Log.i("UsuarioOK", jsonUsuario.getString("APELIDO") + "  " + jsonUsuario.getString("COD_FUNC"));
                    else
                        Log.i("Erro", jsonUsuario.getString("APELIDO"));
                }

            } catch (DBXException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);

            mProgressDialog.dismiss();

            // Only this step alerts the user on failure. A cancel with success shows no message
            // and ends the chain.
            if (!sucesso)
                mensagem();

            if (!isCancel && sucesso)
                new JsonEmpresaSinc(context);
        }
    }

    /**
     * Last step of the sync chain: it upserts each stock location by ID_LOCAL_ESTOQUE_TP_INT,
     * reloads the location spinner and announces the end of the download.
     */
    class JsonLocalEstoqueSinc extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog mProgressDialog;
        private Activity context;
        private boolean isCancel = false;

        public JsonLocalEstoqueSinc(Activity context) {
            this.context = context;
            this.execute();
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
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            DSRESTConnection con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(con);

            TJSONArray jsonLocais = null;

            try {

                jsonLocais = server.GetJSONLOCAL_ESTOQUE();
                mProgressDialog.setMax((int) jsonLocais.size());

                for (int i = 0; i < jsonLocais.size() && !isCancel; i++) {

                    publishProgress(i);

                    TJSONObject jsonLocal = jsonLocais.getAsJsonObject(i);
                    // Same upsert pattern as the company step: look up by id, and create a new
                    // LocalEstoque only when no row exists.
                    LocalEstoque local = DBLocalEstoque.get(jsonLocal.getInt("ID_LOCAL_ESTOQUE_TP_INT"));

                    if (local == null)
                        local = new LocalEstoque();

                    local.carregarJSON(jsonLocal);
                    DBLocalEstoque.gravarLocalEstoque(local);
                }

            } catch (DBXException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);

            mProgressDialog.dismiss();

            // The "Download finalizado!" alert appears only when the whole chain reached this
            // point uncancelled.
            if (!isCancel && sucesso) {
                configurarComboLocalEstoque();
                f.exibeAlerta(context, "Download finalizado!");
            }
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays in its
     * task and resumes where it was left.
     */
    @Override
    public void onBackPressed() {

        Intent home_intent = new Intent(Intent.ACTION_MAIN);
        home_intent.addCategory(Intent.CATEGORY_HOME);
        home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.i("INTENT TELA LOGIN", home_intent.toString());
        startActivity(home_intent);
    }

    /**
     * Rebuilds the company spinner from the local table and reselects the company saved under
     * "empresa". With an empty table it returns before setting the adapter or listener, so the
     * spinner keeps whatever it had.
     */
    public void configurarComboEmpresa() {

        final List<Empresa> listaEmpresa = DBEmpresa.getEmpresas();

        if (!listaEmpresa.isEmpty()) {
            spEmpresa.setAdapter(new ItemListAdapterEmpresa(getApplicationContext(), listaEmpresa));
        } else {
            return;
        }

        SharedPreferences pref = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", 0);
        String empresaAtual = pref.getString("empresa", null);

        int i = 0, empresa0 = f.parseIntDef(empresaAtual, 0);

        boolean encontrado = false;

        // The loop does not break, so if two rows share the saved code the last one is selected.
        // For example, codes [3, 7, 9] with "7" saved select position 1, and no match selects
        // position 0.
        for (i = 0; i < listaEmpresa.size(); i++) {
            if (listaEmpresa.get(i).getCOD_EMP() == empresa0) {
                spEmpresa.setSelection(i);
                encontrado = true;
            }
        }

        if (!encontrado) {
            spEmpresa.setSelection(0);
        }

        // The code is read from the selected row's TextView rather than from the list by position.
        // A row without that view is ignored, and nothing is saved for it.
        spEmpresa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);
                if (tv_codigo != null) {
                    int codigo = f.parseIntDef(tv_codigo.getText().toString(), 0);
                    SharedPreferences.Editor editor = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", 0).edit();
                    if (editor != null) {
                        editor.putString("empresa", "" + codigo);
                        editor.apply();
                        // Global reloads the company 100 ms later, and the location spinner is
                        // shown only when the loaded company reports exibeLocais. A null company
                        // keeps it hidden.
                        spEmpresa.postDelayed(() -> {
                            Global.getGlobal().carregarEmpresa();
                            boolean exibeLocais = false;
                            if (Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().exibeLocais())
                                exibeLocais = true;
                            spLocais.setVisibility(exibeLocais ? View.VISIBLE : View.GONE);
                        }, 100);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Mirrors configurarComboEmpresa for stock locations, using the "local_estoque" key and
     * matching on getID_LOCAL_ESTOQUE. It is called at start and again after the location sync.
     */
    public void configurarComboLocalEstoque() {
        final List<LocalEstoque> listaLocalEstoque = DBLocalEstoque.list(0, false);

        if (!listaLocalEstoque.isEmpty()) {
            spLocais.setAdapter(new ItemListAdapterLocalEstoque(getApplicationContext(), listaLocalEstoque));
        } else {
            return;
        }
        SharedPreferences pref = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", 0);
        String idLocalEstoqueAtual = pref.getString("local_estoque", null);

        int i = 0, idLocalEstoque = f.parseIntDef(idLocalEstoqueAtual, 0);

        boolean encontrado = false;
        for (i = 0; i < listaLocalEstoque.size(); i++) {
            if (listaLocalEstoque.get(i).getID_LOCAL_ESTOQUE() == idLocalEstoque) {
                spLocais.setSelection(i);
                encontrado = true;
            }
        }

        if (!encontrado) {
            spLocais.setSelection(0);
        }


        spLocais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);
                if (tv_codigo != null) {
                    int codigo = f.parseIntDef(tv_codigo.getText().toString(), 0);
                    SharedPreferences.Editor editor = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", 0).edit();
                    if (editor != null) {
                        editor.putString("local_estoque", "" + codigo);
                        editor.apply();
                        // The selected location is saved first, and Global reloads the stock
                        // location 100 ms later.
                        spLocais.postDelayed(() -> Global.getGlobal().carregarLocalEstoque(), 100);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void atualizarSistema() {

    }

    /**
     * Fetches the company list only to read ATUALIZAR and VERSAO_APP from it, and compares that
     * version with the installed versionCode. Because the loop overwrites both fields on every
     * row, the last entry wins: rows with VERSAO_APP 12 then 10 leave 10.
     */
    class JsonVerificarVersao extends AsyncTask<String, Integer, Boolean> {

        String atualizar = "N";
        Integer versao_app = 0;
        private ProgressDialog mProgressDialog;
        private Activity context;
        private boolean isCancel = false;

        public JsonVerificarVersao(Activity context) {
            this.context = context;
            this.execute();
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
            // No Cancel button is added here, so isCancel stays false and the loop always runs to
            // the end.
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            DSRESTConnection con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(con);

            TJSONArray jsonEmpresas = null;

            try {
                jsonEmpresas = server.GetJSONListaEmpresas();

                mProgressDialog.setMax((int) jsonEmpresas.size());

                for (int i = 0; i < jsonEmpresas.size() && !isCancel; i++) {

                    publishProgress(i);

                    TJSONObject jsonEmpresa = jsonEmpresas.getAsJsonObject(i);

                    atualizar = jsonEmpresa.getString("ATUALIZAR");
                    versao_app = jsonEmpresa.getInt("VERSAO_APP");

                }

            } catch (DBXException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);

            mProgressDialog.dismiss();

            if (!isCancel && sucesso) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Integer versaoCorrente = pInfo.versionCode;

                // An update is offered only when the server version is strictly higher than the
                // installed one. With "S" atualizarSistema is called directly, and any other value
                // first asks for confirmation.
                if (versao_app > versaoCorrente) {
                    if (atualizar.equals("S"))
                        atualizarSistema();
                    else
                        f.exibeAlertaConfirmacao(MainActivity2.this, "Existe uma nova versão. Deseja Atualizar?", new Runnable() {
                            @Override
                            public void run() {
                                atualizarSistema();
                            }
                        }, null);
                }
            }
        }
    }

}

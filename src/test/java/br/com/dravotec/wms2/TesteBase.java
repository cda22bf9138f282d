package br.com.dravotec.wms2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import standin.StandInServer;

/**
 * Runs the app from its start in Robolectric, against the stand-in server of stubs/server: the
 * launcher activity from the manifest, then each screen that the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    /** The device id that the stand-in's seed knows (table DISPOSITIVOS). */
    public static final String DISPOSITIVO = "robolectric-device-1";

    protected static StandInServer servidor;

    @Before
    public void prepararDispositivo() throws Exception {
        if (servidor == null) servidor = StandInServer.start(0);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DISPOSITIVO);
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    protected MainActivity iniciarApp() {
        Intent inicio = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("o manifesto não declara a activity de início", inicio);
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        esperar();
        return main;
    }

    /** Opens the screen that `origem` started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T proximaTela(Activity origem, Class<T> esperada) {
        esperar();
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertNotNull("nenhuma tela foi aberta", intent);
        if (!intent.getComponent().getClassName().equals(esperada.getName()))
            fail("abriu " + intent.getComponent().getClassName() + " e não " + esperada.getName());
        T tela = Robolectric.buildActivity(esperada, intent).setup().get();
        esperar();
        return tela;
    }

    /** Runs the main looper until nothing is left for now. */
    protected static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the background tasks work, until the condition holds. */
    protected static void esperarAte(String oQue, BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("esperou demais por: " + oQue);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void clicar(View v) {
        assertNotNull(v);
        v.performClick();
        esperar();
    }

    protected static void clicar(Activity a, int id) {
        clicar(a.findViewById(id));
    }

    protected static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The popup that the screen opened last (its ⋮ menus are PopupWindows). */
    protected static View popup() {
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("nenhum popup aberto", p);
        return p.getContentView();
    }

    /** The text of the dialog shown last, or null. */
    protected static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    /** Waits until a dialog shows the given text. */
    protected static void esperarMensagem(String texto) {
        esperarAte("a mensagem \"" + texto + "\" (última: " + mensagem() + ")",
                () -> mensagem() != null && mensagem().contains(texto));
    }

    /** The server writes that called this method or web path. */
    protected static JsonArray gravacoes(String metodoOuCaminho) {
        JsonArray r = new JsonArray();
        for (JsonElement e : servidor.writes()) {
            String m = e.getAsJsonObject().has("method") ? e.getAsJsonObject().get("method").getAsString()
                    : e.getAsJsonObject().get("path").getAsString();
            if (m.endsWith(metodoOuCaminho)) r.add(e);
        }
        return r;
    }

    /** Login's ⋮, "Sincronizar": users, companies and stock locations from the server. */
    protected MainActivity baixarCadastros(MainActivity main) {
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_sincron));
        esperarMensagem("Download finalizado!");
        return main;
    }

    /** Types the login and password and presses Entrar (permissions granted, as a user would). */
    protected void entrar(MainActivity main, String login, String senha) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        digitar(main, R.id.et_login_login, login);
        digitar(main, R.id.et_login_senha, senha);
        clicar(main, R.id.bt_login_logar);
    }

    /** From the start to the menu: settings, download, log in as JOAO. */
    protected PaginaMenu logar() {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        entrar(main, "JOAO", "1234");
        esperarAte("o menu", () -> shadowOf(main).peekNextStartedActivity() != null);
        return proximaTela(main, PaginaMenu.class);
    }

    /**
     * Points the app at the stand-in server through the settings screen's own saving code: the
     * login screen's ⋮, "Configuração", the server and port, Salvar.
     */
    protected MainActivity configurarServidor(MainActivity main) {
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_config));
        PaginaConfiguracao config = proximaTela(main, PaginaConfiguracao.class);
        digitar(config, R.id.et_configuracao_ip, "127.0.0.1");
        digitar(config, R.id.et_configuracao_host, "127.0.0.1");
        digitar(config, R.id.et_configuracao_porta, String.valueOf(servidor.getPort()));
        clicar(config, R.id.btn_configuracao_salvar);
        return main;
    }

    // issue 15

    /** From the start to the menu as JOAO, in the company picked on the login screen's list. */
    protected PaginaMenu logar(int codEmp) {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        android.widget.Spinner empresas = main.findViewById(R.id.sp_empresas);
        for (int i = 0; i < empresas.getCount(); i++) {
            View linha = empresas.getAdapter().getView(i, null, empresas);
            if (((TextView) linha.findViewById(R.id.tv_grupo_clientes_codigo)).getText().toString().equals(String.valueOf(codEmp))) {
                empresas.getOnItemSelectedListener().onItemSelected(empresas, linha, i, i);
            }
        }
        entrar(main, "JOAO", "1234");
        esperarAte("o menu", () -> shadowOf(main).peekNextStartedActivity() != null);
        return proximaTela(main, PaginaMenu.class);
    }

    /** Menu's Sincronizar tile, "Sincronizar dados": suppliers, products and groups from the server. */
    protected void sincronizarProdutos(PaginaMenu menu) {
        clicar(menu, R.id.btn_sincronizar);
        Activity sincronizar = proximaTela(menu, br.com.dravotec.wms2.paginas.PaginaSincronizar.class);
        clicar(sincronizar, R.id.btn_sincronizar_secoes);
        esperarMensagem("Sincronização realizada com sucesso!");
        responder("OK");
        sincronizar.finish();
    }

    /** The view of the latest dialog (or of the given view) that shows the text, or null. */
    protected static View comTexto(View raiz, String texto) {
        if (raiz instanceof TextView && ((TextView) raiz).getText().toString().equals(texto)) return raiz;
        if (raiz instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) raiz;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = comTexto(g.getChildAt(i), texto);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Presses the button of the latest dialog that shows the text. */
    protected static void responder(String botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("nenhum diálogo aberto", d);
        View b = comTexto(d.getWindow().getDecorView(), botao);
        assertNotNull("o diálogo não tem \"" + botao + "\"", b);
        clicar(b);
    }

    /** Answers the date dialog (AlertaData) with a date dd/MM/yyyy, or "Indeterminado" when null. */
    protected static void informarData(String data) {
        Dialog d = dialogo(R.id.alerta_data_edit);
        if (data == null) {
            clicar(d.findViewById(R.id.alerta_data_btn_ind));
            return;
        }
        ((EditText) d.findViewById(R.id.alerta_data_edit)).setText(data);
        clicar(d.findViewById(R.id.alerta_data_btn_sim));
    }

    /** Answers the quantity dialog (AlertaQtdProduto) with boxes and units. */
    protected static void informarQuantidade(int caixas, int unidades) {
        Dialog d = dialogo(R.id.alerta_quantidade_produto_un_edit);
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText(String.valueOf(caixas));
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(String.valueOf(unidades));
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    /** Lays the list out and taps the row whose TextView idTexto shows the text. */
    protected static void tocarLinha(androidx.recyclerview.widget.RecyclerView lista, int idTexto, String texto) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView tv = lista.getChildAt(i).findViewById(idTexto);
            if (tv != null && tv.getText().toString().equals(texto)) {
                clicar(lista.getChildAt(i));
                return;
            }
        }
        fail("nenhuma linha mostra " + texto);
    }

    /** True when the latest dialog is showing and has a view with the id (AlertaData, AlertaQtdProduto). */
    protected static boolean dialogoCom(int id) {
        return dialogo(id) != null;
    }

    /** The last dialog still showing that has a view with the id, or null. */
    protected static Dialog dialogo(int id) {
        Dialog achado = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) achado = d;
        }
        return achado;
    }

    /** Chooses an entry of a filter drop-down (AutoCompleteTextView), as a tap on its row does. */
    protected static void escolherFiltro(Activity tela, int id, int posicao) {
        android.widget.AutoCompleteTextView campo = tela.findViewById(id);
        campo.setText(campo.getAdapter().getItem(posicao).toString(), false);
        campo.getOnItemClickListener().onItemClick(null, null, posicao, posicao);
        esperar();
    }

    /** Closes every dialog still open (the messages a user would have dismissed on the way). */
    protected static void fecharDialogos() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        esperar();
    }

    /** The list of the list dialog still showing last (choosers, AlertaList), or null. */
    protected static android.widget.ListView dialogoLista() {
        android.widget.ListView achada = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.ListView l = !d.isShowing() ? null
                    : d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                    : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView() : null;
            if (l != null && l.getAdapter() != null) achada = l;
        }
        return achada;
    }

    /** Taps the row of the showing list dialog whose TextView idTexto shows the text. */
    protected static void escolherNaLista(int idTexto, String texto) {
        android.widget.ListView lista = dialogoLista();
        assertNotNull("nenhuma lista aberta", lista);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            TextView tv = linha.findViewById(idTexto);
            if (tv != null && tv.getText().toString().equals(texto)) {
                lista.performItemClick(linha, i, i);
                esperar();
                return;
            }
        }
        fail("a lista não mostra " + texto);
    }

    /** Types into the text field of the latest dialog (f.exibeAlertaInput). */
    protected static void digitarNoDialogo(String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        View campo = campoDeTexto(d.getWindow().getDecorView());
        assertNotNull("o diálogo não tem campo", campo);
        ((EditText) campo).setText(texto);
    }

    private static View campoDeTexto(View raiz) {
        if (raiz instanceof EditText) return raiz;
        if (raiz instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) raiz).getChildCount(); i++) {
                View v = campoDeTexto(((android.view.ViewGroup) raiz).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Each test starts as a new process on a new stand-in: the app's singletons of an earlier
     * test in this JVM are forgotten, and the server has its seed data and no writes.
     */
    @Before
    public void processoEServidorNovos() throws Exception {
        processoNovo();
        if (servidor != null) servidor.stop();
        servidor = StandInServer.start(0);
    }

    /**
     * Forgets the app's singletons, as a new process would start without them: the database
     * helper (still open on the previous test's database), its caches and the session.
     */
    protected static void processoNovo() throws Exception {
        java.lang.reflect.Field instancia = br.com.dravotec.wms2.bd.BancoDeDados.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        if (instancia.get(null) != null) ((br.com.dravotec.wms2.bd.BancoDeDados) instancia.get(null)).close();
        instancia.set(null, null);
        br.com.dravotec.wms2.bd.BancoDeDados.limparCache();
        br.com.dravotec.wms2.beans.Global.novaInstancia();
    }
}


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

    // issue 11

    /** Clicks the button with this text in the dialog shown last. */
    protected static void responder(String botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("nenhum diálogo aberto", d);
        android.widget.Button b = botaoComTexto(d.getWindow().getDecorView(), botao);
        assertNotNull("o diálogo não tem o botão " + botao, b);
        clicar(b);
    }

    private static android.widget.Button botaoComTexto(View v, String texto) {
        if (v instanceof android.widget.Button && v.isShown() && ((android.widget.Button) v).getText().toString().equalsIgnoreCase(texto))
            return (android.widget.Button) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.Button b = botaoComTexto(((android.view.ViewGroup) v).getChildAt(i), texto);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Picks the item at this position in the list dialog shown last (AlertaList and the like). */
    protected static void escolher(int posicao) {
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView lista = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        lista.performItemClick(null, posicao, posicao);
        esperar();
    }

    /** Chooses the item at this position of a filter's dropdown, as a tap on it would. */
    protected static void escolherNoFiltro(android.widget.AutoCompleteTextView filtro, int posicao) {
        filtro.setText(filtro.getAdapter().getItem(posicao).toString(), false);
        filtro.getOnItemClickListener().onItemClick(null, null, posicao, posicao);
        esperar();
    }

    /** The question of the quantity dialog shown last (AlertaQtd, AlertaQtdProduto), or null. */
    protected static String perguntaQuantidade() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(R.id.alerta_quantidade_produto_texto);
        return tv == null ? null : tv.getText().toString();
    }

    /** Waits for the quantity dialog with this question, types boxes and units and confirms it. */
    protected static void informarQuantidade(String pergunta, int caixas, int unidades) {
        esperarAte("o diálogo \"" + pergunta + "\" (último: " + perguntaQuantidade() + " / " + mensagem() + ")",
                () -> pergunta.equals(perguntaQuantidade()));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText(String.valueOf(caixas));
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(String.valueOf(unidades));
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    /** Closes the dialogs still open (as the user's OK would), e.g. the settings' and the download's. */
    protected static void fecharDialogos() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        esperar();
    }

    /** Every test starts with a fresh session (see novaSessao), whatever the tests before it left. */
    @Before
    public void comecarSessao() throws Exception {
        novaSessao();
    }

    /**
     * A fresh session: the app keeps its database helper (BancoDeDados) and Global in static
     * fields, which would outlive the test's app and carry its data into the next test.
     */
    protected static void novaSessao() throws Exception {
        java.lang.reflect.Field instancia = br.com.dravotec.wms2.bd.BancoDeDados.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        br.com.dravotec.wms2.bd.BancoDeDados bd = (br.com.dravotec.wms2.bd.BancoDeDados) instancia.get(null);
        if (bd != null) bd.close();
        instancia.set(null, null);
        br.com.dravotec.wms2.beans.Global.novaInstancia();
    }

    private StandInServer servidorAnterior;

    /** Gives this test a stand-in of its own, started from the seed: its loads and writes stay apart. */
    protected void servidorProprio() throws Exception {
        servidorAnterior = servidor;
        servidor = StandInServer.start(0);
    }

    /** Stops the test's own stand-in and gives the shared one back. */
    protected void devolverServidor() {
        servidor.stop();
        servidor = servidorAnterior;
    }

    /** Waits until no AsyncTask is left running and their results have reached the screens. */
    protected static void esperarTarefas() {
        java.util.concurrent.ThreadPoolExecutor tarefas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // a few rounds: a task's result may start the next one
        for (int vez = 0; vez < 3; vez++) {
            esperarAte("as tarefas em segundo plano", () -> tarefas.getActiveCount() == 0 && tarefas.getQueue().isEmpty());
        }
    }

    /** From the start to the menu, logged in as this user of the seed. */
    protected PaginaMenu logarComo(String login, String senha) {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        entrar(main, login, senha);
        esperarAte("o menu", () -> shadowOf(main).peekNextStartedActivity() != null);
        return proximaTela(main, PaginaMenu.class);
    }
}

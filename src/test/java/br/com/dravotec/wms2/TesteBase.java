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
        esquecerEstadoDoTesteAnterior();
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

    /** The server writes of this test that called this method or web path (the stand-in lives for the whole run). */
    protected static JsonArray gravacoes(String metodoOuCaminho) {
        JsonArray r = new JsonArray();
        JsonArray todas = servidor.writes();
        for (int i = inicioDoTeste; i < todas.size(); i++) {
            JsonElement e = todas.get(i);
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

    // issue 16

    /** Answers the open quantity dialog (AlertaQtdProduto; waits for it) with boxes and units, Confirmar. */
    protected static void informarQtd(double caixas, double unidades) {
        esperarAte("o diálogo de quantidade", () -> dialogoQtd() != null);
        Dialog d = dialogoQtd();
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText(String.valueOf(caixas));
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(String.valueOf(unidades));
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    private static Dialog dialogoQtd() {
        Dialog d = null;
        for (Dialog e : ShadowDialog.getShownDialogs())
            if (e.isShowing() && e.findViewById(R.id.alerta_quantidade_produto_btn_sim) != null) d = e;
        return d;
    }

    /** Presses the positive button of the dialog shown last (alert or confirmation). */
    protected static void confirmar() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) clicar(((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        else clicar(((androidx.appcompat.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    /** The stored-stock section list that `origem` opened (as a picker or not), with its sections shown. */
    protected br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes telaSecoes(Activity origem) {
        br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes secoes =
                proximaTela(origem, br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes.class);
        androidx.recyclerview.widget.RecyclerView rv = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        esperarAte("as seções", () -> {
            avancar(100);
            return rv.getAdapter() != null;
        });
        return secoes;
    }

    /** Lets the main looper's clock run on (the screens post delayed work: listeners, first loads). */
    protected static void avancar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Taps the section with that description in the section list. */
    protected static void tocarSecao(Activity secoes, String descricao) {
        androidx.recyclerview.widget.RecyclerView rv = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 8000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View item = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.tv_item_list_estoque_aereo_secoes_descricao)).getText().toString().contains(descricao)) {
                clicar(item.findViewById(R.id.rl_vendas_itens_list_raiz));
                return;
            }
        }
        fail("seção " + descricao + " não listada");
    }

    /** In the section picker that `origem` opened for a result: taps the section, Confirmar, and hands the result back. */
    protected void escolherSecao(Activity origem, String descricao) {
        esperar();
        Intent pedido = shadowOf(origem).peekNextStartedActivityForResult().intent;
        br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes secoes = telaSecoes(origem);
        tocarSecao(secoes, descricao);
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_confirmar);
        shadowOf(origem).receiveResult(pedido, shadowOf(secoes).getResultCode(), shadowOf(secoes).getResultIntent());
        esperar();
    }

    /**
     * Robolectric keeps one class loader for all the tests of a run, so the app's singletons would
     * carry the last test's database handle and login into the next: prepararDispositivo drops
     * them before each test, and gravacoes counts the writes from there.
     */
    protected static void esquecerEstadoDoTesteAnterior() throws Exception {
        // The last test's background tasks finish first: they still use those singletons.
        java.util.concurrent.ThreadPoolExecutor tarefas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long fim = System.currentTimeMillis() + 20000;
        while ((tarefas.getActiveCount() > 0 || !tarefas.getQueue().isEmpty()) && System.currentTimeMillis() < fim)
            Thread.sleep(20);
        for (String[] campo : new String[][]{{"br.com.dravotec.wms2.bd.BancoDeDados", "instancia"},
                {"br.com.dravotec.wms2.beans.Global", "global"}}) {
            java.lang.reflect.Field f = Class.forName(campo[0]).getDeclaredField(campo[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        inicioDoTeste = servidor.writes().size();
    }

    private static int inicioDoTeste;

    /** Closes the messages still open (the download's, the sync's), as the user does before scanning. */
    protected static void fecharMensagens() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        esperar();
    }
}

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

    // issue 14

    static {
        // Spinners select as on a device (the listener gets the row view laid out), not through
        // Robolectric's shortcut that hands the listener a null view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** From the start to the menu as logar(), with the company codEmp chosen on the login screen. */
    protected PaginaMenu logarNaEmpresa(int codEmp) {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        fecharDialogos();
        android.widget.Spinner sp = main.findViewById(R.id.sp_empresas);
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (((br.com.dravotec.wms2.beans.Empresa) sp.getAdapter().getItem(i)).getCOD_EMP() == codEmp) sp.setSelection(i);
        }
        esperar();
        entrar(main, "JOAO", "1234");
        esperarAte("o menu", () -> shadowOf(main).peekNextStartedActivity() != null);
        return proximaTela(main, PaginaMenu.class);
    }

    /** The arguments of the last call of this server method (the server keeps every write of the run). */
    protected static JsonArray ultimaGravacao(String metodo) {
        JsonArray g = gravacoes(metodo);
        assertNotNull(metodo, g.size() > 0 ? g : null);
        return g.get(g.size() - 1).getAsJsonObject().getAsJsonArray("params");
    }

    /** Taps the row at posicao of a list, as a finger would. */
    protected static void clicarLinha(androidx.recyclerview.widget.RecyclerView lista, int posicao) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        View linha = lista.findViewHolderForAdapterPosition(posicao).itemView;
        View raiz = linha.findViewById(R.id.rl_vendas_itens_list_raiz);
        clicar(raiz != null ? raiz : linha);
    }

    /** Number of rows a list shows (0 without an adapter). */
    protected static int linhas(androidx.recyclerview.widget.RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    /** Hands the result of a screen that `origem` started for result back to `origem`, as Android does on finish(). */
    protected static void devolverResultado(Activity origem, Activity tela) {
        esperar();
        org.robolectric.shadows.ShadowActivity s = shadowOf(tela);
        shadowOf(origem).receiveResult(tela.getIntent(), s.getResultCode(), s.getResultIntent());
        esperar();
    }

    /** Whether the open date or quantity dialog asks this question. */
    protected static boolean pergunta(String texto) {
        for (int id : new int[]{R.id.alerta_data_texto, R.id.alerta_quantidade_produto_texto}) {
            Dialog d = dialogoCom(id);
            if (d != null && ((TextView) d.findViewById(id)).getText().toString().contains(texto)) return true;
        }
        return false;
    }

    /** The last dialog still open that holds the view id, or null. */
    protected static Dialog dialogoCom(int id) {
        java.util.List<Dialog> abertos = ShadowDialog.getShownDialogs();
        for (int i = abertos.size() - 1; i >= 0; i--) {
            if (abertos.get(i).isShowing() && abertos.get(i).findViewById(id) != null) return abertos.get(i);
        }
        return null;
    }

    /** Answers the open date dialog (AlertaData) with dd/MM/yyyy. */
    protected static void informarData(String data) {
        Dialog d = dialogoCom(R.id.alerta_data_edit);
        ((EditText) d.findViewById(R.id.alerta_data_edit)).setText(data);
        clicar(d.findViewById(R.id.alerta_data_btn_sim));
    }

    /** Answers the open quantity dialog (AlertaQtdProduto) with a number of units. */
    protected static void informarQuantidade(String unidades) {
        Dialog d = dialogoCom(R.id.alerta_quantidade_produto_un_edit);
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText("0");
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(unidades);
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    /** Presses OK on every message still open, as the user does before going on. */
    protected static void fecharDialogos() {
        for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d instanceof android.app.AlertDialog) {
                clicar(((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            }
        }
    }

    /** Presses the negative button (Não, Cancelar, ...) of the latest AlertDialog. */
    protected static void recusarDialogo() {
        clicar(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
    }

    /** Presses the positive button (OK, Sim, ...) of the latest AlertDialog. */
    protected static void confirmarDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        clicar(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }
}

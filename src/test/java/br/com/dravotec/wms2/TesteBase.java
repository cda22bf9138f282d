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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.com.dravotec.wms2.bd.BancoDeDados;
import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Global;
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
        if (servidor != null) servidor.stop();
        servidor = StandInServer.start(0);   // each test starts with the seed and no writes
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DISPOSITIVO);
        // the user has granted what the app asks for
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Each test is a new process of the app: its static database handle and session don't carry over. */
    @After
    public void encerrarProcesso() throws Exception {
        Field campo = BancoDeDados.class.getDeclaredField("instancia");
        campo.setAccessible(true);
        if (campo.get(null) != null) ((BancoDeDados) campo.get(null)).close();
        campo.set(null, null);
        BancoDeDados.limparCache();
        Global.novaInstancia();
        campo = BluetoothScanner.class.getDeclaredField("instance");
        campo.setAccessible(true);
        campo.set(null, null);
        BluetoothSPP.setDispositivoPareado(null, null);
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
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(esperada.getName()))
            fail("abriu " + intent + " e não " + esperada.getName());
        T tela = Robolectric.buildActivity(esperada, intent).setup().get();
        esperar();
        return tela;
    }

    /** Runs the main looper until nothing is left for now. */
    protected static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (its delayed tasks run). */
    protected static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while the background tasks work, until the condition holds. */
    protected static void esperarAte(String oQue, BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
    protected JsonArray gravacoes(String metodoOuCaminho) {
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

    /** Types the login and password and presses Entrar. */
    protected void entrar(MainActivity main, String login, String senha) {
        digitar(main, R.id.et_login_login, login);
        digitar(main, R.id.et_login_senha, senha);
        clicar(main, R.id.bt_login_logar);
    }

    /** From the start to the menu: settings, download, log in as JOAO. */
    protected PaginaMenu logar() {
        return logar(baixarCadastros(configurarServidor(iniciarApp())));
    }

    /** Logs in as JOAO on a login screen with the downloaded users, to the menu. */
    protected PaginaMenu logar(MainActivity main) {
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

    // issue 9

    /** Like logar(), choosing the company (COD_EMP) in the login screen's list first. */
    protected PaginaMenu logarPelaEmpresa(int codEmp) {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        android.widget.Spinner empresas = main.findViewById(R.id.sp_empresas);
        for (int i = 0; i < empresas.getCount(); i++) {
            if (((br.com.dravotec.wms2.beans.Empresa) empresas.getItemAtPosition(i)).getCOD_EMP() == codEmp)
                empresas.setSelection(i);
        }
        esperar(300);
        return logar(main);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert shown last. */
    protected static void responderDialogo(int botao) {
        clicar(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao));
    }

    // issue 17

    /** Like logar(), and closes the notices left open on the way ("Download finalizado!"), as the user does. */
    protected PaginaMenu logarSemAvisos() {
        PaginaMenu menu = logar();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        esperar();
        return menu;
    }

    /** Answers the open quantity dialog (AlertaQtdProduto) with a number of units, Confirmar. */
    protected static void responderQuantidade(int unidades) {
        esperarAte("o diálogo de quantidade", () -> dialogoDeQuantidade() != null);
        Dialog d = dialogoDeQuantidade();
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText("0");
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(String.valueOf(unidades));
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    private static Dialog dialogoDeQuantidade() {
        java.util.List<Dialog> abertos = ShadowDialog.getShownDialogs();
        for (int i = abertos.size() - 1; i >= 0; i--) {
            Dialog d = abertos.get(i);
            if (d.isShowing() && d.findViewById(R.id.alerta_quantidade_produto_btn_sim) != null) return d;
        }
        return null;
    }

    /** Types into the text prompt shown last (f.exibeAlertaInput) and presses its confirm button. */
    protected static void responderTexto(String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        campoDeTexto(d.getWindow().getDecorView()).setText(texto);
        responderDialogo(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText campoDeTexto(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = campoDeTexto(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Taps row i of a RecyclerView list (its rl_vendas_itens_list_raiz when that listens, else the row). */
    protected static void tocarLinha(androidx.recyclerview.widget.RecyclerView lista, int i) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 10000);
        View linha = lista.findViewHolderForAdapterPosition(i).itemView;
        View raiz = linha.findViewById(R.id.rl_vendas_itens_list_raiz);
        clicar(raiz != null && raiz.hasOnClickListeners() ? raiz : linha);
    }

    /** Taps item i of the list of the dialog shown last (AlertDialog.Builder.setAdapter). */
    protected static void tocarItemDoDialogo(int i) {
        android.widget.ListView lista = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(lista).performItemClick(i);
        esperar();
    }
}

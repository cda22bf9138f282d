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

    // issue 12

    /** As logar(), choosing the company on the login screen's list first. */
    /** How many writes the stand-in (shared by the tests of a run) had when this test began. */
    private static int gravacoesAntes;

    /** The writes of this method made since the test logged in (logarNaEmpresa). */
    protected static JsonArray gravacoesDoTeste(String metodo) {
        JsonArray todas = servidor.writes();
        JsonArray r = new JsonArray();
        for (int i = gravacoesAntes; i < todas.size(); i++) {
            com.google.gson.JsonObject e = todas.get(i).getAsJsonObject();
            String m = e.has("method") ? e.get("method").getAsString() : e.get("path").getAsString();
            if (m.endsWith(metodo)) r.add(e);
        }
        return r;
    }

    protected PaginaMenu logarNaEmpresa(int codEmp) {
        gravacoesAntes = servidor.writes().size();
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        fecharAvisos();   // a dialog left open keeps the reader's reads away
        android.widget.Spinner empresas = main.findViewById(R.id.sp_empresas);
        for (int i = 0; i < empresas.getCount(); i++) {
            if (((br.com.dravotec.wms2.beans.Empresa) empresas.getItemAtPosition(i)).getCOD_EMP() == codEmp)
                empresas.setSelection(i, false);
        }
        // a layout pass, as on the screen, tells the list's listener which entry is chosen
        View raiz = main.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        entrar(main, "JOAO", "1234");
        esperarAte("o menu", () -> shadowOf(main).peekNextStartedActivity() != null);
        return proximaTela(main, PaginaMenu.class);
    }

    /**
     * Robolectric keeps a class's statics from one test to the next, where Android would start a new
     * process: the app's singletons (the open database, Global) are dropped as a new process would.
     */
    @Before
    public void novoProcesso() {
        try {
            java.lang.reflect.Field banco = br.com.dravotec.wms2.bd.BancoDeDados.class.getDeclaredField("instancia");
            banco.setAccessible(true);
            if (banco.get(null) != null) ((br.com.dravotec.wms2.bd.BancoDeDados) banco.get(null)).close();
            banco.set(null, null);
            java.lang.reflect.Field global = br.com.dravotec.wms2.beans.Global.class.getDeclaredField("global");
            global.setAccessible(true);
            global.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** After a test, the next one starts as on a new device: a new process and a fresh stand-in. */
    @org.junit.After
    public void fimDoTeste() {
        novoProcesso();
        if (servidor != null) servidor.stop();
        servidor = null;
    }

    /** Presses OK on every notice still open ("Informações gravadas com sucesso!", "Download finalizado!"). */
    protected static void fecharAvisos() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.AlertDialog) {
                android.widget.Button ok = ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE);
                if (ok != null && ok.getText().toString().equals("OK")) clicar(ok);
            }
        }
    }

    /** Presses the button with this text on the dialog shown last. */
    protected static void responder(String botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("nenhum diálogo", d);
        for (int b : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
            android.widget.Button x = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(b)
                    : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(b) : null;
            if (x != null && x.getVisibility() == View.VISIBLE && x.getText().toString().equals(botao)) {
                clicar(x);
                return;
            }
        }
        fail("o diálogo não tem o botão " + botao);
    }

    /** Waits for the quantity prompt (AlertaQtd, AlertaQtdProduto), types the value (null keeps it) and confirms. */
    protected static void informarQuantidade(String valor) {
        try {
            esperarAte("o pedido de quantidade", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.alerta_quantidade_produto_btn_sim) != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (última mensagem: " + mensagem() + ")");
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (valor != null) ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(valor);
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    /** Rows in a screen's list. */
    protected static int linhas(Activity a, int id) {
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(id);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Types into the text field of the dialog shown last (f.exibeAlertaInput and the like). */
    protected static void digitarNoDialogo(String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("nenhum diálogo", d);
        EditText campo = campoDeTexto(d.getWindow().getDecorView());
        assertNotNull("o diálogo não tem campo de texto", campo);
        campo.setText(texto);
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

    /** Waits for the dialog that holds this view (a component's own dialog) and returns the view. */
    protected static View naJanela(int id) {
        try {
            esperarAte("o diálogo com " + app().getResources().getResourceEntryName(id), () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(id) != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (última mensagem: " + mensagem() + ")");
        }
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps a row of a screen's list, as laid out on a 480x800 screen. */
    protected static void clicarLinha(Activity a, int lista, int posicao) {
        View raiz = a.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        androidx.recyclerview.widget.RecyclerView.ViewHolder linha =
                ((androidx.recyclerview.widget.RecyclerView) a.findViewById(lista)).findViewHolderForAdapterPosition(posicao);
        assertNotNull("a lista não mostra a linha " + posicao, linha);
        clicar(linha.itemView);
    }

    /** Waits until the stand-in has recorded n writes of this method. */
    protected static void esperarGravacoes(String metodo, int n) {
        try {
            esperarAte(n + " gravações de " + metodo, () -> gravacoesDoTeste(metodo).size() == n);
        } catch (AssertionError e) {
            StringBuilder abertos = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                TextView tv = d.findViewById(android.R.id.message);
                TextView pergunta = d.findViewById(R.id.alerta_quantidade_produto_texto);
                abertos.append(" [").append(d.getClass().getSimpleName()).append(": ")
                        .append(tv != null ? tv.getText() : pergunta != null ? pergunta.getText() : "").append("]");
            }
            throw new AssertionError(e.getMessage() + " (diálogos abertos:" + abertos + ")");
        }
    }

    /** A read of the Bluetooth reader, once the screen takes reads again (no dialog open, no search running). */
    protected static void ler(androidx.appcompat.app.AppCompatActivity tela, String codigo) {
        esperarAte("a tela pronta para ler " + codigo, () -> {
            if (br.com.dravotec.wms2.beans.Global.getGlobal().hasAlertaAtivo()) return false;
            for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
                if (f instanceof br.com.dravotec.wms2.paginas.fragments.PesquisaFragment
                        && !((br.com.dravotec.wms2.paginas.fragments.PesquisaFragment) f).canSearch()) return false;
            }
            return true;
        });
        ((br.com.dravotec.wms2.beans.IOnReadBarcode) tela).onRead(codigo);
        esperar();
    }
}

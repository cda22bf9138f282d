package br.com.dravotec.wms2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import br.com.dravotec.wms2.bd.BancoDeDados;
import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaConsultaProduto;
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
        // background tasks still running use the singletons: they finish first
        java.util.concurrent.ThreadPoolExecutor tarefas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long fim = System.currentTimeMillis() + 20000;
        while ((tarefas.getActiveCount() > 0 || !tarefas.getQueue().isEmpty()) && System.currentTimeMillis() < fim)
            Thread.sleep(20);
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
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

    /** The server writes of this test that called this method or web path. */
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
        pedirSincronizacao(main);
        esperarMensagem("Download finalizado!");
        return main;
    }

    /** Presses the login screen's ⋮, then "Sincronizar", and leaves the download to run. */
    protected static void pedirSincronizacao(Activity login) {
        clicar(login, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_sincron));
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

    /** From the start to the menu, logged in as this user of the seed. */
    protected PaginaMenu logarComo(String login, String senha) {
        return logar(baixarCadastros(configurarServidor(iniciarApp())), login, senha);
    }

    /** Logs in as JOAO on a login screen with the downloaded users, to the menu. */
    protected PaginaMenu logar(MainActivity main) {
        return logar(main, "JOAO", "1234");
    }

    /** Logs in on a login screen with the downloaded users (its messages read and closed), to the menu. */
    protected PaginaMenu logar(MainActivity main, String login, String senha) {
        fecharMensagens();
        entrar(main, login, senha);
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

    /** Runs what may restart the app (App.restartApp ends the process with System.exit) with the exit refused. */
    protected static void semEncerrarOProcesso(Runnable r) {
        SecurityManager anterior = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            r.run();
        } finally {
            System.setSecurityManager(anterior);
        }
    }

    /** Menu tile "Consulta produto": the lock check, then the product lookup. */
    protected PaginaConsultaProduto abrirConsulta(PaginaMenu menu) {
        clicar(menu, R.id.btn_consulta_produto);
        esperarAte("a tela de consulta", () -> shadowOf(menu).peekNextStartedActivity() != null);
        return proximaTela(menu, PaginaConsultaProduto.class);
    }

    /** Types in the lookup's search bar, presses 🔍 and waits for the answer. */
    protected static void pesquisar(PaginaConsultaProduto consulta, String texto) {
        digitar(consulta, R.id.et_fragment_pesquisa_digitada_pesquisa_produto, texto);
        clicar(consulta, R.id.btn_fragment_pesquisa_digitada_consulta_pesquisar);
        SwipeRefreshLayout srl = consulta.findViewById(R.id.srl_consulta_produto);
        esperarAte("a pesquisa de " + texto, () -> !srl.isRefreshing());
    }

    /** The row at this position of a list, laid out first if needed. */
    protected static View linha(RecyclerView lista, int posicao) {
        if (lista.findViewHolderForAdapterPosition(posicao) == null) {
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1080, 4000);
        }
        RecyclerView.ViewHolder vh = lista.findViewHolderForAdapterPosition(posicao);
        assertNotNull("a lista não tem a linha " + posicao, vh);
        return vh.itemView;
    }

    /** Presses a button of the dialog shown last: DialogInterface.BUTTON_POSITIVE, _NEGATIVE. */
    protected static void responder(int botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("nenhum diálogo aberto", d);
        clicar(d.findViewById(botao == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2));
    }

    /** Ticks the item with this text in the multi-choice dialog shown last. */
    protected static void marcar(String texto) {
        ListView lista = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).toString().equals(texto)) {
                lista.performItemClick(null, i, i);
                esperar();
                return;
            }
        }
        fail("a lista não tem " + texto);
    }

    /** A view of the dialog shown last. */
    protected static <V extends View> V noDialogo(int id) {
        V v = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** Waits until a dialog that holds this view is open (e.g. R.id.alerta_data_edit). */
    protected static void esperarDialogo(int id) {
        esperarAte("o diálogo com " + app().getResources().getResourceEntryName(id), () -> dialogoCom(id) != null);
    }

    /** The last dialog still open that holds the view id, or null. */
    protected static Dialog dialogoCom(int id) {
        java.util.List<Dialog> abertos = ShadowDialog.getShownDialogs();
        for (int i = abertos.size() - 1; i >= 0; i--) {
            if (abertos.get(i).isShowing() && abertos.get(i).findViewById(id) != null) return abertos.get(i);
        }
        return null;
    }

    /** The date dialog (AlertaData): types the date (dd/MM/yyyy) and confirms it, or "Indeterminado" when null. */
    protected static void informarData(String data) {
        esperarDialogo(R.id.alerta_data_edit);
        Dialog d = dialogoCom(R.id.alerta_data_edit);
        if (data == null) {
            clicar(d.findViewById(R.id.alerta_data_btn_ind));
            return;
        }
        ((EditText) d.findViewById(R.id.alerta_data_edit)).setText(data);
        clicar(d.findViewById(R.id.alerta_data_btn_sim));
    }

    /** The quantity dialog (AlertaQtd, AlertaQtdProduto): types the units (null keeps what it shows) and confirms. */
    protected static void informarQuantidade(String unidades) {
        esperarDialogo(R.id.alerta_quantidade_produto_btn_sim);
        Dialog d = dialogoCom(R.id.alerta_quantidade_produto_btn_sim);
        if (unidades != null) {
            ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText("0");
            ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(unidades);
        }
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    /** Whether the open date or quantity dialog asks this question. */
    protected static boolean pergunta(String texto) {
        for (int id : new int[]{R.id.alerta_data_texto, R.id.alerta_quantidade_produto_texto}) {
            Dialog d = dialogoCom(id);
            if (d != null && ((TextView) d.findViewById(id)).getText().toString().contains(texto)) return true;
        }
        return false;
    }

    /** Presses OK on every message still open (a user reads and closes each one). */
    protected static void fecharMensagens() {
        for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.findViewById(android.R.id.button1) != null) clicar(d.findViewById(android.R.id.button1));
        }
    }

    /** The row of a list whose view idTexto shows texto, bound as the list would show it. */
    protected static View linha(RecyclerView lista, int idTexto, String texto) {
        assertNotNull("lista sem itens", lista.getAdapter());
        View v = linhaQueMostra(lista, idTexto, texto);
        if (v == null) fail("nenhuma linha mostra " + texto);
        return v;
    }

    private static View linhaQueMostra(RecyclerView lista, int idTexto, String texto) {
        RecyclerView.Adapter adapter = lista.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = adapter.createViewHolder(lista, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            TextView tv = vh.itemView.findViewById(idTexto);
            if (tv != null && tv.getText().toString().equals(texto)) return vh.itemView;
        }
        return null;
    }

    /**
     * Reads a product, leaves the quantity dialog that asks pergunta with "Não" and presses a button
     * of the product panel: the short panel's when it is set up, else the full one's.
     */
    protected static void lerEPressionar(androidx.appcompat.app.AppCompatActivity tela, String codigo, String pergunta, int simplificado, int completo) {
        ler(tela, codigo);
        esperarAte("o diálogo de quantidade", () -> pergunta.equals(perguntaQuantidade()));
        clicar(ShadowDialog.getLatestDialog().findViewById(R.id.alerta_quantidade_produto_btn_nao));
        View b = tela.findViewById(simplificado);
        clicar(b.getTag() != null ? b : tela.findViewById(completo));
    }

    /**
     * Taps the row of a screen's list whose view idChave shows chave and presses a button of the
     * product panel (fragment painel): the full one's when shown, else the short one's.
     */
    protected static void tocarEPressionar(androidx.appcompat.app.AppCompatActivity tela, int lista, int idChave, String chave,
                                           int painel, int completo, int simplificado) {
        tocarLinha(tela.findViewById(lista), idChave, chave);
        View produto = tela.getSupportFragmentManager().findFragmentById(painel).getView();
        View b = produto.findViewById(completo);
        clicar(b.isShown() ? b : produto.findViewById(simplificado));
    }

    /** Removes units in the product panel's removal: the quantity, "Sim" to "Confirma remoção da …", then "… removida com sucesso!" closed. */
    protected static void removerUnidades(String unidades) {
        informarQuantidade(unidades);
        esperarMensagem("Confirma remoção da ");
        responder("Sim");
        esperarMensagem("removida com sucesso!");
        responder("OK");
    }

    /** In the list of who picked or checked the product: waits until it offers "Sim", presses it, then "… cancelada com sucesso!" closed. */
    protected static void cancelarNaLista() {
        esperarAte("o \"Sim\" da lista de quem separou ou conferiu", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE) != null
                    && "Sim".contentEquals(((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).getText());
        });
        responder("Sim");
        esperarMensagem("cancelada com sucesso!");
        responder("OK");
    }

    /** What the row of a screen's list whose view idChave shows chave shows in its view idTexto, or null without that row. */
    protected static String naLinha(Activity a, int lista, int idChave, String chave, int idTexto) {
        View v = linhaQueMostra(a.findViewById(lista), idChave, chave);
        return v == null ? null : ((TextView) v.findViewById(idTexto)).getText().toString();
    }

    /** Taps that row. */
    protected static void tocarLinha(RecyclerView lista, int idTexto, String texto) {
        View v = linha(lista, idTexto, texto);
        clicar(v.hasOnClickListeners() ? v : v.findViewById(R.id.rl_vendas_itens_list_raiz));
    }

    /** Taps the row at posicao of a list, as a finger would. */
    protected static void clicarLinha(RecyclerView lista, int posicao) {
        View linha = linha(lista, posicao);
        View raiz = linha.findViewById(R.id.rl_vendas_itens_list_raiz);
        clicar(raiz != null && raiz.hasOnClickListeners() ? raiz : linha);
    }

    /** Number of rows a list shows (0 without an adapter). */
    protected static int linhas(RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    /** Picks an entry of a drop-down field (AutoCompleteTextView). */
    protected static void escolher(AutoCompleteTextView campo, int posicao) {
        campo.setText(campo.getAdapter().getItem(posicao).toString(), false);
        campo.getOnItemClickListener().onItemClick(null, null, posicao, posicao);
        esperar();
    }

    /** Hands the result of a screen that `origem` started for result back to `origem`, as Android does on finish(). */
    protected static void devolverResultado(Activity origem, Activity tela) {
        esperar();
        org.robolectric.shadows.ShadowActivity s = shadowOf(tela);
        shadowOf(origem).receiveResult(tela.getIntent(), s.getResultCode(), s.getResultIntent());
        esperar();
    }

    /** The arguments of the last call of this server method. */
    protected static JsonArray ultimaGravacao(String metodo) {
        JsonArray g = gravacoes(metodo);
        assertNotNull(metodo, g.size() > 0 ? g : null);
        return g.get(g.size() - 1).getAsJsonObject().getAsJsonArray("params");
    }

    /** A key of the first (object) argument of a recorded write. */
    protected static JsonElement parametro(JsonElement gravacao, String chave) {
        return gravacao.getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject().get(chave);
    }

    /** Clicks the button with this text in the dialog shown last. */
    protected static void responder(String botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("nenhum diálogo aberto", d);
        android.widget.Button b = botaoComTexto(d.getWindow().getDecorView(), botao);
        assertNotNull("o diálogo não tem o botão " + botao, b);
        clicar(b);
    }

    private static android.widget.Button botaoComTexto(View v, String texto) {
        return (android.widget.Button) procurar(v, b -> b instanceof android.widget.Button && b.isShown()
                && ((android.widget.Button) b).getText().toString().equalsIgnoreCase(texto));
    }

    /** The first view under raiz, depth first, that the test accepts, or null. */
    private static View procurar(View raiz, Predicate<View> teste) {
        if (teste.test(raiz)) return raiz;
        if (raiz instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) raiz;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = procurar(g.getChildAt(i), teste);
                if (v != null) return v;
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

    /** Waits until no AsyncTask is left running and their results have reached the screens. */
    protected static void esperarTarefas() {
        java.util.concurrent.ThreadPoolExecutor tarefas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // a few rounds: a task's result may start the next one
        for (int vez = 0; vez < 3; vez++) {
            esperarAte("as tarefas em segundo plano", () -> tarefas.getActiveCount() == 0 && tarefas.getQueue().isEmpty());
        }
    }

    /** Types into the text prompt shown last (f.exibeAlertaInput) and presses its confirm button. */
    protected static void responderTexto(String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        campoDeTexto(d.getWindow().getDecorView()).setText(texto);
        responder(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText campoDeTexto(View v) {
        return (EditText) procurar(v, e -> e instanceof EditText);
    }

    /** Answers the open quantity dialog (AlertaQtdProduto; waits for it) with boxes and units, Confirmar. */
    protected static void informarQtd(double caixas, double unidades) {
        esperarDialogo(R.id.alerta_quantidade_produto_btn_sim);
        Dialog d = dialogoCom(R.id.alerta_quantidade_produto_btn_sim);
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText(String.valueOf(caixas));
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(String.valueOf(unidades));
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
    }

    /** The stored-stock section list that `origem` opened (as a picker or not), with its sections shown. */
    protected br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes telaSecoes(Activity origem) {
        br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes secoes =
                proximaTela(origem, br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes.class);
        androidx.recyclerview.widget.RecyclerView rv = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        esperarAte("as seções", () -> {
            esperar(100);
            return rv.getAdapter() != null;
        });
        return secoes;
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

    /** Rows in a screen's list (-1 without an adapter). */
    protected static int linhas(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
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

    /** Waits for the dialog that holds this view (a component's own dialog) and returns the view. */
    protected static View naJanela(int id) {
        esperarDialogo(id);
        return dialogoCom(id).findViewById(id);
    }

    /** Taps a row of a screen's list. */
    protected static void clicarLinha(Activity a, int lista, int posicao) {
        clicar(linha((RecyclerView) a.findViewById(lista), posicao));
    }

    /** Waits until the stand-in has recorded n writes of this method. */
    protected static void esperarGravacoes(String metodo, int n) {
        esperarAte(n + " gravações de " + metodo + " (última mensagem: " + mensagem() + ")", () -> gravacoes(metodo).size() == n);
    }

    /** A read of the Bluetooth reader, once the screen takes reads again (no dialog open, no search running). */
    protected static void ler(androidx.appcompat.app.AppCompatActivity tela, String codigo) {
        esperarAte("a tela pronta para ler " + codigo, () -> {
            if (Global.getGlobal().hasAlertaAtivo()) return false;
            for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
                if (f instanceof br.com.dravotec.wms2.paginas.fragments.PesquisaFragment
                        && !((br.com.dravotec.wms2.paginas.fragments.PesquisaFragment) f).canSearch()) return false;
            }
            return true;
        });
        ((br.com.dravotec.wms2.beans.IOnReadBarcode) tela).onRead(codigo);
        esperar();
    }

    /** The view under raiz that shows the text, or null. */
    protected static View comTexto(View raiz, String texto) {
        return procurar(raiz, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(texto));
    }

    /** Answers the quantity dialog (AlertaQtdProduto) with boxes and units. */
    protected static void informarQuantidade(int caixas, int unidades) {
        esperarDialogo(R.id.alerta_quantidade_produto_un_edit);
        Dialog d = dialogoCom(R.id.alerta_quantidade_produto_un_edit);
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_cx_edit)).setText(String.valueOf(caixas));
        ((EditText) d.findViewById(R.id.alerta_quantidade_produto_un_edit)).setText(String.valueOf(unidades));
        clicar(d.findViewById(R.id.alerta_quantidade_produto_btn_sim));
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

    /** Menu tile "Sincronizar", its master data sync (products, sections, reasons ...), messages closed, back to the menu. */
    protected PaginaMenu sincronizarCadastros(PaginaMenu menu) {
        clicar(menu, R.id.btn_sincronizar);
        br.com.dravotec.wms2.paginas.PaginaSincronizar sinc = proximaTela(menu, br.com.dravotec.wms2.paginas.PaginaSincronizar.class);
        clicar(sinc, R.id.btn_sincronizar_secoes);
        esperarMensagem("Sincronização realizada com sucesso!");
        fecharMensagens();
        sinc.finish();
        return menu;
    }

    /** The background tasks held by reterTarefas, in the order they were started. */
    private static final java.util.ArrayDeque<Runnable> retidas = new java.util.ArrayDeque<>();

    /** From now on the AsyncTasks that start wait, unrun, until rodarRetida or soltarTarefas: a test can press Cancelar first. */
    protected static void reterTarefas() {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(retidas::add);
    }

    /** Runs the oldest held task, then what its result does on the screen (which may start and hold the next). */
    protected static void rodarRetida() {
        esperarAte("uma tarefa retida", () -> !retidas.isEmpty());
        retidas.remove().run();
        esperar();
    }

    /** Once a task is held, presses Cancelar on the progress dialog shown last. */
    protected static void cancelarProgresso() {
        esperarAte("uma tarefa retida", () -> !retidas.isEmpty());
        ((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();
    }

    /** Stops holding tasks and runs the ones held. */
    protected static void soltarTarefas() {
        org.robolectric.shadows.ShadowPausedAsyncTask.reset();
        while (!retidas.isEmpty()) {
            retidas.remove().run();
            esperar();
        }
    }

    /** Whether the dialog shown last is an open pick list (AlertaList: pick with marcar). */
    protected static boolean listaAberta() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() && ((androidx.appcompat.app.AlertDialog) d).getListView() != null;
    }
}

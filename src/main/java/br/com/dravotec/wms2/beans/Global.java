/*
 * Keeps the app-wide session in one lazily created instance: configuration, logged company, user
 * and stock location, the set of open alerts and the camera flash state. verificaLogin rebuilds
 * the session from the login preferences and sends the user back to MainActivity when no user or
 * company can be restored. getConnection picks a responding server host by opening plain sockets,
 * caches it in the configuration as ULTIMO_IP, and builds a DSRESTConnection that identifies the
 * device by its ANDROID_ID. Callers must close each connection's session themselves.
 */
package br.com.dravotec.wms2.beans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.embarcadero.javaandroid.DSRESTConnection;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import br.com.dravotec.wms2.MainActivity;
import br.com.dravotec.wms2.bd.DBConfiguracao;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.validacoes.f;

/**
 * Sessão do aplicativo: configuração, empresa, usuário e local de estoque atuais, os alertas
 * abertos e a conexão com o servidor. Criada na primeira chamada de getGlobal(), antes mesmo do
 * login (BancoDeDados a usa ao abrir o banco); novaInstancia() começa uma sessão limpa.
 */
public final class Global {

    public static final String PREFERENCIAS_LOGIN = "INFORMACOES_LOGIN_AUTOMATICO";

    /** Tempo (ms) para testar se um host responde quando a chamada não informa um. */
    private static final int TIMEOUT_TESTE_HOST = 3000;

    /**
     * Replaced wholesale by novaInstancia; anyone holding the old reference keeps seeing the old
     * state.
     */
    private static Global global;

    private Configuracao configuracao;
    private Empresa empresa;
    private Usuario usuario;
    private LocalEstoque localEstoque;

    // Chaves dos alertas abertos (f.random()), registradas por quem abre e removidas no dismiss
    private final Set<String> alertas = Collections.synchronizedSet(new HashSet<String>());

    // Lanterna do scanner da câmera, compartilhada entre as telas
    public boolean flashAtivo;

    private Global() {
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot create two sessions.
     */
    public static synchronized Global getGlobal() {
        if (global == null) {
            global = new Global();
        }
        return global;
    }

    /**
     * Discards configuration, user, company, location and alerts at once; the configuration is
     * read again lazily on next use.
     */
    public static synchronized void novaInstancia() {
        global = new Global();
    }

    /** Sem efeito: marca a entrada dos métodos de banco e beans. */
    public static void incFunc() {
    }

    /**
     * Recarrega a sessão das preferências de login quando ela se perdeu (o processo pode ter
     * sido encerrado em segundo plano). Sem usuário ou empresa, volta para o login.
     */
    public static void verificaLogin(Activity activity) {
        Global g = getGlobal();
        // Reloads all three when any one is missing, since a killed process loses them together.
        if (g.getUsuario() == null || g.getEmpresa() == null || g.getLocalEstoque() == null) {
            g.carregarUsuario();
            g.carregarEmpresa();
            g.carregarLocalEstoque();
        }
        // Only user and company are required; a missing stock location alone does not force a new
        // login.
        if (g.getUsuario() == null || g.getEmpresa() == null) {
            Intent intent = new Intent(activity, MainActivity.class);
            // Clearing the task removes the current screens, so Back cannot return to a screen
            // without a session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private static SharedPreferences preferencias() {
        return App.getInstance().getApplicationContext().getSharedPreferences(PREFERENCIAS_LOGIN, Context.MODE_PRIVATE);
    }

    public Configuracao getConfiguracao() {
        // Read from the database once and cached, so later changes in the table are only seen
        // after setConfiguracao or novaInstancia.
        if (configuracao == null) {
            configuracao = DBConfiguracao.getConfiguracao();
        }
        return configuracao;
    }

    public void setConfiguracao(Configuracao configuracao) {
        this.configuracao = configuracao;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    /** Empresa gravada em "empresa" nas preferências de login; null quando não há nenhuma. */
    public void carregarEmpresa() {
        int codEmp = f.parseIntDef(preferencias().getString("empresa", null), 0);
        // A code of 0 or less skips the database and leaves the company null, which makes
        // verificaLogin go back to the login screen.
        empresa = codEmp > 0 ? DBEmpresa.getEmpresa(codEmp) : null;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /** Usuário gravado em "cod_func" nas preferências de login; null quando não há nenhum. */
    public void carregarUsuario() {
        String codFunc = preferencias().getString("cod_func", null);
        Usuario u = f.isNullOrEmpty(codFunc) ? null : DBUsuario.getUsuario(codFunc);
        // A user returned without COD_FUNC counts as not found.
        usuario = (u != null && u.getCOD_FUNC() != null) ? u : null;
    }

    public LocalEstoque getLocalEstoque() {
        return localEstoque;
    }

    /** Local gravado em "local_estoque"; sem nenhum gravado, o primeiro local do banco. */
    public void carregarLocalEstoque() {
        localEstoque = DBLocalEstoque.get(f.parseIntDef(preferencias().getString("local_estoque", null), 0));
    }

    public DSRESTConnection getConnection(Context context) {
        return getConnection(context, 0);
    }

    /**
     * Conexão com o servidor. Usa o último host que respondeu (ULTIMO_IP); sem ele, testa os hosts
     * configurados na ordem IP/HOST local, primário e secundário, e guarda o primeiro que aceitar
     * conexão na porta configurada. Se nenhum responder, a conexão aponta para o primeiro host
     * configurado e a chamada ao servidor é que falha. timeout (ms) maior que zero vale para o
     * teste dos hosts e para a conexão.
     */
    public DSRESTConnection getConnection(Context context, int timeout) {
        Configuracao conf = getConfiguracao();
        // Without a configured port, 8080 is used.
        int porta = f.parseIntDef(conf.getPORTA(), 8080);

        String host = conf.getULTIMO_IP();
        if (f.isNullOrEmpty(host)) {
            List<String> hosts = new ArrayList<>();
            // Blank entries are dropped and the rest trimmed, so with only HOST and IP_SECUNDARIO
            // set the order becomes HOST, then IP_SECUNDARIO.
            for (String h : new String[]{conf.getIP(), conf.getHOST(), conf.getIP_SECUNDARIO()}) {
                if (h != null && !h.trim().isEmpty()) {
                    hosts.add(h.trim());
                }
            }
            // Fallback when nothing answers: the first configured host, or an empty host when none
            // is configured.
            host = hosts.isEmpty() ? "" : hosts.get(0);
            for (String h : hosts) {
                // Hosts are tried one after another, so with timeout 0 and three unreachable hosts
                // this blocks for up to 3 s each, about 9 s; it must not run on the UI thread.
                if (respondendo(h, porta, timeout > 0 ? timeout : TIMEOUT_TESTE_HOST)) {
                    host = h;
                    // Cached so later connections skip the probe until resetaUltimoIp clears it.
                    conf.setULTIMO_IP(h);
                    break;
                }
            }
        }

        DSRESTConnection connection = new DSRESTConnection();
        connection.setHost(host);
        connection.setPort(porta);
        // With timeout 0 the library's default connection timeout is left in place.
        if (timeout > 0) {
            connection.setConnectionTimeout(timeout);
        }
        // The device is identified by its ANDROID_ID with an empty password.
        connection.setUserName(getIdDevice(context));
        connection.setPassword("");
        return connection;
    }

    private static boolean respondendo(String host, int porta, int timeout) {
        // Try-with-resources closes the probe socket; any failure (refused, timeout, unknown host)
        // counts as not responding.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, porta), timeout);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Esquece o último host que respondeu; a próxima conexão testa os hosts de novo. */
    public void resetaUltimoIp() {
        getConfiguracao().setULTIMO_IP(null);
    }

    public boolean hasAlertaAtivo() {
        return !alertas.isEmpty();
    }

    public void addAlerta(String id) {
        alertas.add(id);
    }

    public void removerAlerta(String id) {
        alertas.remove(id);
    }

    public boolean esconderBotoesAcao() {
        // Only a lowercase "s" hides the buttons.
        return getConfiguracao().getESCONDER_BOTOES_ACAO().equals("s");
    }

    /** Identificador do aparelho (Settings.Secure.ANDROID_ID), o mesmo que App.salvarErro grava. */
    public String getIdDevice(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** O aparelho sempre se identifica no servidor ao logar (GravaLoginDispositivo). */
    public boolean validaDispositivo() {
        return true;
    }

    public String getAppVersao() {
        try {
            Context ctx = App.getInstance().getApplicationContext();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Pasta dos arquivos anexados (cópia do banco para e-mail), criada quando falta. */
    public File getPastaAnexos() {
        Context ctx = App.getInstance().getApplicationContext();
        // getExternalFilesDir returns null when external storage is unavailable; the app's
        // internal files directory is then used instead.
        File base = ctx.getExternalFilesDir(null);
        File pasta = new File(base != null ? base : ctx.getFilesDir(), "anexos");
        if (!pasta.exists()) {
            pasta.mkdirs();
        }
        return pasta;
    }
}

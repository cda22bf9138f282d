/*
 * Robolectric tests of the server address settings, the employee permission check on a location
 * and the default uncaught exception handler. configurar opens the settings screen from the main
 * popup menu and saves an IP, a host and the test server's port. The tests then download
 * registrations or request a sync, and check which address was kept or that nothing was stored.
 * The last test calls the installed handler directly, then checks the stored error and a scheduled
 * alarm.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;

import br.com.dravotec.wms2.bd.DBErro;
import br.com.dravotec.wms2.beans.Erro;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** The server connection's host fallback, a location's employee check, and the uncaught-error handler. */
public class ConexaoTest extends TesteBase {

    private MainActivity configurar(String ip, String host) {
        MainActivity main = iniciarApp();
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_config));
        PaginaConfiguracao config = proximaTela(main, PaginaConfiguracao.class);
        digitar(config, R.id.et_configuracao_ip, ip);
        digitar(config, R.id.et_configuracao_host, host);
        digitar(config, R.id.et_configuracao_porta, String.valueOf(servidor.getPort()));
        clicar(config, R.id.btn_configuracao_salvar);
        return main;
    }

    @Test
    public void semRespostaDoPrimeiroHostUsaOProximo() {
        MainActivity main = baixarCadastros(configurar("127.0.0.2", "127.0.0.1"));
        assertEquals("127.0.0.1", Global.getGlobal().getConfiguracao().getULTIMO_IP());
        // LUCAS reaches the server but is refused on the chosen stock location.
        entrar(main, "LUCAS", "555");
        assertEquals("Você não tem permissão para logar no Local de estoque escolhido.", mensagem());
    }

    @Test
    public void nenhumHostRespondeNadaEBaixado() {
        MainActivity main = configurar("127.0.0.2", "127.0.0.3");
        pedirSincronizacao(main);
        esperarMensagem("Não foi possível conectar ao servidor. Por favor, verifique as suas configurações.");
        // With neither address answering, no users are saved locally.
        assertTrue(br.com.dravotec.wms2.bd.DBUsuario.getUsuarios().isEmpty());
    }

    @Test
    public void erroNaoTratadoFicaGravadoEOAppReinicia() {
        PaginaMenu menu = logar();
        RuntimeException erro = new RuntimeException("falha inesperada");
        // semEncerrarOProcesso lets the handler run without ending the test process.
        semEncerrarOProcesso(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), erro));
        Erro gravado = DBErro.getErrosNaoSincronizados().get(0);
        assertEquals("falha inesperada", gravado.getMENSAGEM());
        // The error is stored under the code of the employee who logged in, "001".
        assertEquals("001", gravado.getCOD_FUNC());
        AlarmManager alarmes = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
        // The restart shows up here as a pending alarm.
        assertNotNull(shadowOf(alarmes).getNextScheduledAlarm());
    }
}

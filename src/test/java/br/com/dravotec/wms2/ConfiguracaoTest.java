/*
 * Saves the server address, port and list size through the settings screen opened from the login
 * menu. It then checks the stored configuration and that reopening the screen shows the same
 * choice.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

import br.com.dravotec.wms2.beans.Configuracao;
import br.com.dravotec.wms2.bd.DBConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;

/** The settings screen, from the login screen's ⋮. */
public class ConfiguracaoTest extends TesteBase {

    @Test
    public void salvaServidorEPortaNaConfiguracao() {
        MainActivity main = iniciarApp();
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_config));
        PaginaConfiguracao config = proximaTela(main, PaginaConfiguracao.class);
        digitar(config, R.id.et_configuracao_ip, "127.0.0.1");
        digitar(config, R.id.et_configuracao_host, "127.0.0.1");
        // The port saved is the running test server's own, and it is read back unchanged as a
        // string.
        digitar(config, R.id.et_configuracao_porta, String.valueOf(servidor.getPort()));
        ((Spinner) config.findViewById(R.id.sp_configuracao_nr_itens_listagem)).setSelection(4);
        // The short pause lets the spinner's selection reach the screen before saving; position 4
        // holds "500", as asserted below.
        esperar(100);
        clicar(config, R.id.btn_configuracao_salvar);
        assertEquals("Informações gravadas com sucesso!", mensagem());
        Configuracao gravada = DBConfiguracao.getConfiguracao();
        assertEquals("127.0.0.1", gravada.getIP());
        assertEquals("127.0.0.1", gravada.getHOST());
        assertEquals(String.valueOf(servidor.getPort()), gravada.getPORTA());
        assertEquals("500", gravada.getNR_ITENS_LISTAGEM());
        // Saving returns to the login screen, whose login button is shown again.
        assertTrue(main.findViewById(R.id.bt_login_logar).isShown());
        // opened again, the screen shows what was saved
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_config));
        config = proximaTela(main, PaginaConfiguracao.class);
        // Reopened, the spinner is set from the saved value rather than showing its first entry.
        assertEquals("500", ((Spinner) config.findViewById(R.id.sp_configuracao_nr_itens_listagem)).getSelectedItem().toString());
    }
}

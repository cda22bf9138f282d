package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import br.com.dravotec.wms2.beans.Configuracao;
import br.com.dravotec.wms2.bd.DBConfiguracao;

/** Job 1: the settings screen, from the login screen's ⋮. */
public class ConfiguracaoTest extends TesteBase {

    @Test
    public void salvaServidorEPortaNaConfiguracao() {
        MainActivity main = iniciarApp();
        configurarServidor(main);
        assertEquals("Informações gravadas com sucesso!", mensagem());
        Configuracao gravada = DBConfiguracao.getConfiguracao();
        assertEquals("127.0.0.1", gravada.getIP());
        assertEquals("127.0.0.1", gravada.getHOST());
        assertEquals(String.valueOf(servidor.getPort()), gravada.getPORTA());
        assertTrue(main.findViewById(R.id.bt_login_logar).isShown());
    }
}

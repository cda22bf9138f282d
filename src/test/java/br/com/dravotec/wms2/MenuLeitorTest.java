/*
 * Drives the app from launch to the menu. The configuration screen is saved so it points at the
 * test server, cadastros are downloaded, and the login opens the menu. Right after login, the menu
 * asks for a reader through the library's DeviceList screen. Answering that request with the
 * paired address must end with the reader connected and that same address stored as the SCANNER
 * setting.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;
import br.com.dravotec.wms2.bd.DBConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** The menu connects the Bluetooth reader that the user picks in the device list. */
public class MenuLeitorTest extends TesteBase {

    @Test
    public void menuConectaOLeitorEscolhido() {
        // One address is used three times: for the pairing here, for the DeviceList answer and for
        // the stored setting. The three must change together or the final assertion fails.
        BluetoothSPP.setDispositivoPareado("Leitor 1", "00:11:22:33:44:55");
        MainActivity main = iniciarApp();
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_config));
        // The popup entry opens the configuration screen. The first entry of the Bluetooth
        // connection spinner is chosen there, and the address and port are typed so that the later
        // download and login reach the local server.
        PaginaConfiguracao config = proximaTela(main, PaginaConfiguracao.class);
        ((Spinner) config.findViewById(R.id.sp_configuracao_conexao_bluetooth)).setSelection(0);
        esperar(100);
        digitar(config, R.id.et_configuracao_ip, "127.0.0.1");
        digitar(config, R.id.et_configuracao_porta, String.valueOf(servidor.getPort()));
        clicar(config, R.id.btn_configuracao_salvar);

        PaginaMenu menu = logar(baixarCadastros(main));
        // The menu starts DeviceList for a result, so it is the next activity started for result.
        // Its intent is kept so the answer below goes back to that same request.
        Intent lista = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(DeviceList.class.getName(), lista.getComponent().getClassName());
        shadowOf(menu).receiveResult(lista, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
        esperarMensagem("Leitor conectado");
        assertEquals("00:11:22:33:44:55", DBConfiguracao.getConfiguracao().getSCANNER());
    }
}

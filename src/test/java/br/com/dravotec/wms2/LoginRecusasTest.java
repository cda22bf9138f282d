/*
 * Checks three refusals on the login side against the test server: a wrong password opens no menu
 * and records no device login, an unknown device id stops the download with an authorisation
 * message and leaves no users, and a wrong settings password closes the settings screen. Each test
 * starts the app fresh, configures the server and reads the shown message.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;

/** The checks that guard the login screen: wrong password, unknown device, settings password. */
public class LoginRecusasTest extends TesteBase {

    @Test
    public void senhaErradaNaoEntra() {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        entrar(main, "JOAO", "errada");
        assertEquals("Login e Senha inseridos não estão corretos.", mensagem());
        assertNull(shadowOf(main).getNextStartedActivity());
        // No GravaLoginDispositivo call: the refusal comes before the device login is recorded.
        assertEquals(0, gravacoes("GravaLoginDispositivo").size());
    }

    @Test
    public void dispositivoDesconhecidoPedeLiberacao() {
        // Set before the app starts, so every call of this run carries the unknown id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "outro-aparelho");
        MainActivity main = configurarServidor(iniciarApp());
        pedirSincronizacao(main);
        esperarMensagem("Seu dispositivo ainda não possui autorização");
        // The users table stays empty: nothing of the refused download was kept.
        assertTrue(DBUsuario.getUsuarios().isEmpty());
    }

    @Test
    public void senhaDeLiberacaoDaEmpresaGuardaConfiguracao() {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        Spinner empresas = main.findViewById(R.id.sp_empresas);
        for (int i = 0; i < empresas.getCount(); i++)
            if (((Empresa) empresas.getItemAtPosition(i)).getCOD_EMP() == 2) empresas.setSelection(i);
        // Gives the selection time to take effect before the menu is used.
        esperar(300);
        clicar(main, R.id.menu);
        clicar(popup().findViewById(R.id.tv_popup_window_config));
        PaginaConfiguracao config = proximaTela(main, PaginaConfiguracao.class);
        assertEquals("Digite a senha para acessar as configurações:", mensagem());
        AlertDialog senha = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) senha.findViewById(android.R.id.custom)).getChildAt(0)).setText("0000");
        senha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        // The settings screen finishes after 0000 is entered, and nothing else is started.
        assertTrue(config.isFinishing());
        assertFalse(shadowOf(main).getNextStartedActivity() != null);
    }
}

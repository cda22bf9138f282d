/*
 * Opens the second login activity by its class, runs the download from it and logs in as another
 * user, then checks that the menu shows that user and that four users were stored. Each step that
 * relies on background work waits first: after setup, for the download message, and for the menu
 * Intent, peeked so that proximaTela still finds it.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** The second login screen, which nothing starts: opened by its class, it downloads and logs in. */
public class MainActivity2Test extends TesteBase {

    @Test
    public void baixaELogaPelaSegundaTelaDeLogin() {
        configurarServidor(iniciarApp());
        MainActivity2 login = Robolectric.buildActivity(MainActivity2.class).setup().get();
        esperar();
        pedirSincronizacao(login);
        esperarMensagem("Download finalizado!");
        digitar(login, R.id.et_login_login, "MARIA");
        digitar(login, R.id.et_login_senha, "abc987");
        clicar(login, R.id.bt_login_logar);
        esperarAte("o menu", () -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        PaginaMenu menu = proximaTela(login, PaginaMenu.class);
        assertTrue(((TextView) menu.findViewById(R.id.tv_usuario)).getText().toString().contains("MARIA"));
        assertEquals(4, DBUsuario.getUsuarios().size());
    }
}

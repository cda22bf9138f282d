/*
 * Logs in through the shared logar path and checks two effects of success: the menu shows JOAO,
 * and exactly one device login was recorded for GravaLoginDispositivo.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Download users, companies and locations; log in to the menu. */
public class LoginTest extends TesteBase {

    @Test
    public void baixaCadastrosELogaNoMenu() {
        PaginaMenu menu = logar();
        assertTrue(((TextView) menu.findViewById(R.id.tv_usuario)).getText().toString().contains("JOAO"));
        assertEquals(1, gravacoes("GravaLoginDispositivo").size());
    }
}

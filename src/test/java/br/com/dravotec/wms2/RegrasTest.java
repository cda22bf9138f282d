/*
 * Checks the f helpers directly, with no screen: number parsing with a default, server date
 * parsing and the in membership test.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.dravotec.wms2.validacoes.f;

/** The parsing rules that the screens apply to what the server and the user send. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    @Test
    public void numerosDoServidorEDaTela() {
        // A comma decimal and surrounding spaces both parse to 2.5, and text that is not a number
        // returns the default.
        assertEquals(2.5, f.parseDoubleDef("2,5", 0), 0);
        assertEquals(2.5, f.parseDoubleDef(" 2.5 ", 0), 0);
        assertEquals(-1, f.parseDoubleDef("dois", -1), 0);
        assertEquals(12, f.parseIntDef("12", 0));
        // "3.0" is not accepted as an int, so the default 7 comes back; null returns the default
        // as well.
        assertEquals(7, f.parseIntDef("3.0", 7));
        assertEquals(0, f.parseIntDef(null, 0));
    }

    @Test
    public void datasDoServidor() {
        // Three server forms, day-first with a time, ISO with a time and ISO date only, give the
        // same day.
        assertEquals("25/12/2026", f.converterDateEmString(f.converterStringEmDate("25/12/2026 10:30:00")));
        assertEquals("25/12/2026", f.converterDateEmString(f.converterStringEmDate("2026-12-25T10:30:00")));
        assertEquals("25/12/2026", f.converterDateEmString(f.converterStringEmDate("2026-12-25")));
        // A day past the end of February gives null rather than rolling into March, and empty text
        // gives null too.
        assertNull(f.converterStringEmDate("31/02/2026"));
        assertNull(f.converterStringEmDate(""));
    }

    @Test
    public void formasDoIn() {
        // in is true when the first value equals any of the rest. Strings must match whole, so
        // "12" is not in "1" or "123".
        assertTrue(f.in(false, true));
        assertFalse(f.in(false, false));
        assertTrue(f.in("123", "1", "123"));
        assertFalse(f.in("12", "1", "123"));
        assertTrue(f.in(2, 1, 2));
    }
}

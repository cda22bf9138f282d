/*
 * Starts the numeric keypad directly with a label and the integer type, presses its keys, and
 * checks the text it returns to the caller under "resultado".
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.dravotec.wms2.paginas.PaginaTecladoNumerico;

/** The on-screen keypad the work screens open for a code or quantity: it returns "resultado". */
public class TecladoNumericoTest extends TesteBase {

    @Test
    public void digitaApagaEDevolveOResultado() {
        Intent pedido = new Intent(app(), PaginaTecladoNumerico.class)
                .putExtra("LABEL", "Quantidade").putExtra("TIPO", PaginaTecladoNumerico.TIPO_INTEGER);
        PaginaTecladoNumerico teclado = Robolectric.buildActivity(PaginaTecladoNumerico.class, pedido).setup().get();
        assertEquals("Quantidade", ((TextView) teclado.findViewById(R.id.tv_teclado_numerico_titulo)).getText().toString());

        clicar(teclado, R.id.btn_teclado_numerico_1);
        clicar(teclado, R.id.btn_teclado_numerico_2);
        // Keys 1, 2, delete, point, 3 give "1", "12", "1", "1", "13": delete drops the last digit
        // and the point is ignored in integer mode.
        clicar(teclado, R.id.btn_teclado_numerico_apagar);
        clicar(teclado, R.id.btn_teclado_numerico_ponto);   // whole numbers only: no point
        clicar(teclado, R.id.btn_teclado_numerico_3);
        clicar(teclado, R.id.btn_teclado_numerico_confirmar);

        // Confirming finishes the activity with RESULT_OK and the typed text as "resultado".
        assertTrue(teclado.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(teclado).getResultCode());
        assertEquals("13", shadowOf(teclado).getResultIntent().getStringExtra("resultado"));
    }
}

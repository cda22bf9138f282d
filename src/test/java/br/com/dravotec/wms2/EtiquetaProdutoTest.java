/*
 * Drives label printing end to end. After logging in, the menu button opens the product search,
 * and the chosen row comes back to the menu as an activity result. The menu then asks for a
 * quantity and an expiry date in dialogs before sending the print. Each dialog must refuse a bad
 * value before it accepts a good one, and the test ends by reading the payload gravacoes holds for
 * SetJSONImpressao.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.paginas.PaginaConsultaProduto;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** The menu's label button — pick a product, quantity, expiry date; the print request. */
public class EtiquetaProdutoTest extends TesteBase {

    @Test
    public void imprimeEtiquetaDoProdutoEscolhido() {
        PaginaMenu menu = logar();
        clicar(menu, R.id.btn_imprimir_etiqueta);
        PaginaConsultaProduto consulta = proximaTela(menu, PaginaConsultaProduto.class);
        pesquisar(consulta, "arroz");
        clicar(linha((RecyclerView) consulta.findViewById(R.id.lv_consulta_produtos), 0));
        clicar(consulta, R.id.btn_consulta_produto_confirmar);
        assertTrue(consulta.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consulta).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so the search
        // screen's result intent is handed to the menu here. Without it the quantity dialog would
        // never open.
        shadowOf(menu).receiveResult(consulta.getIntent(), Activity.RESULT_OK, shadowOf(consulta).getResultIntent());
        esperar();

        // Quantity, in units (the default display): zero is refused.
        Dialog quantidade = ShadowDialog.getLatestDialog();
        EditText unidades = quantidade.findViewById(R.id.alerta_quantidade_produto_un_edit);
        assertTrue(unidades.isShown());
        unidades.setText("0");
        clicar(quantidade.findViewById(R.id.alerta_quantidade_produto_btn_sim));
        assertEquals("Valor inválido", mensagem());
        unidades.setText("15");
        clicar(quantidade.findViewById(R.id.alerta_quantidade_produto_btn_sim));

        // Expiry date: a past date is refused.
        Dialog data = ShadowDialog.getLatestDialog();
        ((EditText) data.findViewById(R.id.alerta_data_edit)).setText("01012020");
        clicar(data.findViewById(R.id.alerta_data_btn_sim));
        assertEquals("A data não pode ser anterior ao dia atual!", mensagem());
        ((EditText) data.findViewById(R.id.alerta_data_edit)).setText("31122030");
        clicar(data.findViewById(R.id.alerta_data_btn_sim));

        esperarMensagem("Impressão enviada com sucesso!");
        // The first params entry names the label type. The second is the label object, whose
        // fields echo the first search row's product "00101", the accepted quantity 15 and the
        // accepted date.
        JsonArray params = gravacoes("SetJSONImpressao").get(0).getAsJsonObject().getAsJsonArray("params");
        assertEquals("ETIQUETA_PRODUTO", params.get(0).getAsString());
        JsonObject etiqueta = params.get(1).getAsJsonObject();
        assertEquals("00101", etiqueta.get("COD_PROD").getAsString());
        assertEquals(15.0, etiqueta.get("QTD").getAsDouble(), 0);
        // Only the year of the accepted date 31122030 is checked, and the message argument shows
        // the stored value if the check fails.
        assertTrue(etiqueta.get("DATA_VENCIMENTO").getAsString(), etiqueta.get("DATA_VENCIMENTO").getAsString().contains("2030"));
        // One print is sent even though no copy count was typed in either dialog.
        assertEquals(1, etiqueta.get("NR_IMPRESSOES").getAsInt());
    }
}

/*
 * Tests the re-addressing screen. A street, a block and a starting apartment are asked in chained
 * text dialogs, and each scanned product joins the local DBReenderecamentoItn list. Confirming
 * sends one ConfirmaReenderecamento whose header carries RUA, BLOCO and ITENS, and each item gets
 * the next apartment in scan order. On success the local list is emptied and the address fields
 * are cleared. A scanned section can set the start point instead, and a product read with no
 * address fills the fields from that product's own picking section.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.bd.DBReenderecamentoItn;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaReenderecamento;

/** The menu's "Reendereçamento": give products consecutive picking addresses. */
public class ReenderecamentoTest extends TesteBase {

    @Test
    public void reenderecaProdutosEmApartamentosSeguidos() {
        PaginaReenderecamento tela = abrirReenderecamento(logar());
        // Clicking the street field starts the chain. Each answer opens the next question, so the
        // responderTexto calls must follow the order street, block, apartment.
        clicar(tela, R.id.et_reenderecamento_rua);
        responderTexto("b");
        esperarMensagem("Digite o bloco:");
        responderTexto("3");
        esperarMensagem("Digite o apartamento inicial:");
        // 1000 is refused and the apartment question comes back; 7 is accepted.
        responderTexto("1000");
        assertEquals("Apartamento inválido!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Digite o apartamento inicial:");
        responderTexto("7");

        // Each add waits for the local list to grow by one. Adding 300 before 400 fixes their
        // order in ITENS.
        adicionar(tela, "300");
        adicionar(tela, "400");
        assertEquals(2, DBReenderecamentoItn.list().size());
        // A product already in the list is refused, and the list keeps its two rows.
        tela.onRead("300");
        esperarMensagem("O produto já adicionado!");
        responder(DialogInterface.BUTTON_POSITIVE);

        clicar(tela, R.id.btn_reenderecamento_confirmar);
        esperarMensagem("Produtos reendereçados com sucesso!");

        JsonArray envios = gravacoes("ConfirmaReenderecamento");
        assertEquals(1, envios.size());
        JsonObject cab = envios.get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        // The street typed as "b" is sent upper-cased, and the codes "300" and "400" go out padded
        // to five digits.
        assertEquals("B", cab.get("RUA").getAsString());
        assertEquals("3", cab.get("BLOCO").getAsString());
        JsonArray itens = cab.getAsJsonArray("ITENS");
        assertEquals(2, itens.size());
        assertEquals("00300", itens.get(0).getAsJsonObject().get("COD_PROD").getAsString());
        // Apartments follow scan order from the start of 7. 300 gets B.3.0.7 and 400 gets B.3.0.8,
        // each SECAO read as street.block.0.apartment.
        assertEquals("B.3.0.7", itens.get(0).getAsJsonObject().get("SECAO").getAsString());
        assertEquals("00400", itens.get(1).getAsJsonObject().get("COD_PROD").getAsString());
        assertEquals("B.3.0.8", itens.get(1).getAsJsonObject().get("SECAO").getAsString());
        assertEquals(8, itens.get(1).getAsJsonObject().get("APARTAMENTO").getAsInt());
        // The confirmed items are cleared from local storage.
        assertEquals(0, DBReenderecamentoItn.list().size());
    }

    /** The address must be complete; a refused confirmation can be repeated. */
    @Test
    public void validaEnderecoERepeteConfirmacao() {
        PaginaReenderecamento tela = abrirReenderecamento(logar());
        // With nothing filled in, the block message is the one shown.
        clicar(tela, R.id.btn_reenderecamento_confirmar);
        assertEquals("Bloco inválido!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        clicar(tela, R.id.et_reenderecamento_rua);
        responderTexto("b");
        responderTexto("3");
        // An empty apartment answer ends the chain with the apartment blank, so the next confirm
        // fails on it.
        responderTexto("");
        clicar(tela, R.id.btn_reenderecamento_confirmar);
        assertEquals("Apartamento inválido!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        // Clicking the apartment field asks for the apartment alone.
        clicar(tela, R.id.et_reenderecamento_apartamento);
        responderTexto("1");
        clicar(tela, R.id.btn_reenderecamento_confirmar);
        assertEquals("Nenhum produto informado!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        adicionar(tela, "300");
        // The next ConfirmaReenderecamento fails, so nothing is recorded for it and the screen
        // offers Repetir.
        servidor.falharProxima("ConfirmaReenderecamento");
        clicar(tela, R.id.btn_reenderecamento_confirmar);
        // Both conditions are needed: no recorded call, and the latest dialog being an AlertDialog
        // whose positive button reads Repetir. The null check on the button avoids an exception
        // while the dialog is not yet showing.
        esperarAte("a falha", () -> gravacoes("ConfirmaReenderecamento").size() == 0
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "Repetir".contentEquals(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        // Repetir resends the request, which now succeeds and is recorded once, and the local
        // items are cleared after it.
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Produtos reendereçados com sucesso!");
        assertEquals(1, gravacoes("ConfirmaReenderecamento").size());
        assertTrue(DBReenderecamentoItn.list().isEmpty());
    }

    /** Without an address the first product's own picking section is the start; a scanned section must be a picking one. */
    @Test
    public void comecaNaSecaoDoProdutoOuNaBipada() {
        // Unlike the two tests above, cadastros are synced here before the screen opens.
        PaginaMenu menu = sincronizarCadastros(logar());
        PaginaReenderecamento tela = abrirReenderecamento(menu);

        // Section 00201 is offered as the start point. Once accepted, it is refused as not
        // PICKING.
        tela.onRead("SEC00201");
        assertEquals("Uma seção foi bipada. Deseja informar a mesma como ponto inicial?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A seção bipada nao é do tipo PICKING. Favor verificar!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        // With no address set, this read adds nothing. It fills street B, block 1 and apartment 2
        // from the product's picking section, and the local list stays empty.
        tela.onRead("400");
        esperarAte("o endereço da seção do produto", () -> "B".equals(texto(tela, R.id.et_reenderecamento_rua)));
        assertEquals("1", texto(tela, R.id.et_reenderecamento_bloco));
        assertEquals("2", texto(tela, R.id.et_reenderecamento_apartamento));
        assertTrue(DBReenderecamentoItn.list().isEmpty());

        // Section 00101 is a picking one, and accepting it sets the apartment to 1.
        tela.onRead("SEC00101");
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", texto(tela, R.id.et_reenderecamento_apartamento));
        adicionar(tela, "400");
        adicionar(tela, "300");
        clicar(tela, R.id.btn_reenderecamento_confirmar);
        esperarMensagem("Produtos reendereçados com sucesso!");
        JsonArray itens = gravacoes("ConfirmaReenderecamento").get(0).getAsJsonObject().getAsJsonArray("params").get(0)
                .getAsJsonObject().getAsJsonArray("ITENS");
        // Numbered from apartment 1 in scan order: 400, read first, gets B.1.0.1 and 300 gets
        // B.1.0.2.
        assertEquals("B.1.0.1", itens.get(0).getAsJsonObject().get("SECAO").getAsString());
        assertEquals("B.1.0.2", itens.get(1).getAsJsonObject().get("SECAO").getAsString());

        // re-addressed, 400 now starts from its new picking section, B.01.00.01
        fecharMensagens();
        // The address fields are empty after success, so the next read again takes the product's
        // own section.
        assertEquals("", texto(tela, R.id.et_reenderecamento_rua));
        tela.onRead("400");
        esperarAte("o endereço da nova seção do produto", () -> "B".equals(texto(tela, R.id.et_reenderecamento_rua)));
        // 400 now starts at apartment 1, the section it was just given, not the 2 it had before.
        assertEquals("1", texto(tela, R.id.et_reenderecamento_apartamento));
    }

    private static String texto(PaginaReenderecamento tela, int id) {
        return ((android.widget.TextView) tela.findViewById(id)).getText().toString();
    }

    private PaginaReenderecamento abrirReenderecamento(PaginaMenu menu) {
        clicar(menu, R.id.btn_reenderecamento);
        return proximaTela(menu, PaginaReenderecamento.class);
    }

    /** Reads a product code as the scanner would and waits until it is in the list. */
    private void adicionar(PaginaReenderecamento tela, String codigo) {
        // The count is taken before the read, so the wait expects exactly one new row whatever the
        // list holds. A refused or duplicate read makes it time out.
        int antes = DBReenderecamentoItn.list().size();
        tela.onRead(codigo);
        esperarAte("o produto " + codigo + " na lista", () -> DBReenderecamentoItn.list().size() == antes + 1);
    }
}

/*
 * Robolectric tests that drive the resupply list and check what it sends to the test server. Each
 * test logs in, opens the list and waits for its two rows, then selects a row and presses Descer.
 * It picks a stored lot, types a quantity and answers the screen's dialogs in the order they
 * appear. At the end it reads the recorded DescerEstoqueAereo2 calls through gravacoes. The second
 * test sets a configuration flag on Global after login and before the list opens.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaListaRessuprimento;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** The menu's "Ressuprimento": take stored stock down to a picking position below its minimum. */
public class RessuprimentoTest extends TesteBase {

    @Test
    public void desceEstoqueArmazenadoParaOPicking() {
        PaginaListaRessuprimento tela = abrirRessuprimento(logar());
        RecyclerView lista = tela.findViewById(R.id.lv_list_ressuprimento);

        // the oil has nothing stored
        clicarLinha(lista, 1);
        clicar(tela, R.id.btn_list_ressuprimento_descer);
        // The message is read at once, with no wait, because the refusal comes before any lot
        // dialog; answering it clears the way to try row 0.
        assertEquals("Sem unidades no aéreo para descer!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        clicarLinha(lista, 0);
        clicar(tela, R.id.btn_list_ressuprimento_descer);
        // Index 1 is the second entry of a list sorted by earliest expiry, so the lot is not the
        // nearest one and the expiry warning below must come before the quantity prompt.
        escolherLote(1);
        // lot L2 is not the earliest expiry of the stored stock (L1 is): the screen asks first
        esperarMensagem("Existem produtos com vencimento mais próximo");
        responder(DialogInterface.BUTTON_POSITIVE);
        informarQuantidade(String.valueOf(10));
        esperarMensagem("Registro alterado com sucesso!");

        // Exactly one call is expected, so the refused attempt on row 1 must not have sent
        // anything.
        JsonArray descidas = gravacoes("DescerEstoqueAereo2");
        assertEquals(1, descidas.size());
        JsonArray params = descidas.get(0).getAsJsonObject().getAsJsonArray("params");
        // The params array is checked by position: an integer first, then the quantity 10 as a
        // double, then an object whose RESSUPRIMENTO field is S.
        assertEquals(502, params.get(0).getAsInt());
        assertEquals(10.0, params.get(1).getAsDouble(), 0);
        assertEquals("S", params.get(2).getAsJsonObject().get("RESSUPRIMENTO").getAsString());
        // read again: 10 more in the picking, 10 less stored and to resupply
        esperarAte("a sugestão lida de volta", () -> texto(lista, R.id.tv_item_list_ressuprimento_qtd_max).equals("Ress.: 2 UN"));
        assertEquals("Pick.: 14 UN", texto(lista, R.id.tv_item_list_ressuprimento_qtd));
        assertEquals("Arm.: 20 UN", texto(lista, R.id.tv_item_list_ressuprimento_qtd_aereo));
    }

    /** The text of view id in the list's first row. */
    private static String texto(RecyclerView lista, int id) {
        // Row 0 comes from linha, and the view under id must be a TextView in that row's layout.
        return ((android.widget.TextView) linha(lista, 0).findViewById(id)).getText().toString();
    }

    /** With RESSUP_BIPA_SECAO_DESTINO the destination section's label must be scanned; a failed send is retried. */
    @Test
    public void exigeBipagemDaSecaoDestinoETentaDeNovo() {
        PaginaMenu menu = logar();
        // The flag is set on the shared configuration between login and opening the screen, and
        // the value "s" turns on the label check.
        Global.getGlobal().getConfiguracao().setRESSUP_BIPA_SECAO_DESTINO("s");
        PaginaListaRessuprimento tela = abrirRessuprimento(menu);
        clicarLinha(tela.findViewById(R.id.lv_list_ressuprimento), 0);
        clicar(tela, R.id.btn_list_ressuprimento_descer);
        // Lot 0 has the earliest expiry, so no expiry warning comes up and the quantity prompt
        // follows straight away.
        escolherLote(0);
        informarQuantidade(String.valueOf(12));

        esperarMensagem("Bipe a seção B.01.00.01 para continuar");
        // A wrong label is refused with a message that echoes the scanned code in brackets. After
        // OK the same prompt comes back.
        responderTexto("1111100001029");   // the label of B.01.00.02
        assertEquals("A Seção B.01.00.01 não foi bipada. [1111100001029]", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Bipe a seção B.01.00.01 para continuar");
        // falharProxima makes the next DescerEstoqueAereo2 fail. The correct label then triggers a
        // send that fails, and the positive answer on the failure message sends it again, which
        // succeeds.
        servidor.falharProxima("DescerEstoqueAereo2");
        responderTexto("1111100001012");
        esperarMensagem("Falha ao cadastrar ressuprimento.");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Registro alterado com sucesso!");

        JsonArray descidas = gravacoes("DescerEstoqueAereo2");
        // Only one call is recorded even though two sends were tried, so the failed attempt does
        // not appear in gravacoes.
        assertEquals(1, descidas.size());
        JsonArray params = descidas.get(0).getAsJsonObject().getAsJsonArray("params");
        // With lot 0 chosen the first parameter is 501, against 502 when lot 1 was chosen in the
        // other test.
        assertEquals(501, params.get(0).getAsInt());
        assertEquals(12.0, params.get(1).getAsDouble(), 0);
    }

    /**
     * Opens the screen from the menu and waits until the adapter holds exactly two rows, the rows
     * both tests use. The 500 ms pauses before and after that wait let the screen settle around
     * the load.
     */
    private PaginaListaRessuprimento abrirRessuprimento(PaginaMenu menu) {
        clicar(menu, R.id.btn_estoque_ressuprimento);
        PaginaListaRessuprimento tela = proximaTela(menu, PaginaListaRessuprimento.class);
        RecyclerView lista = tela.findViewById(R.id.lv_list_ressuprimento);
        esperar(500);
        esperarAte("a lista de ressuprimento", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);
        esperar(500);
        return tela;
    }

    /** Picks a lot in the dialog of stored lots (earliest expiry first) and presses Selecionar. */
    private void escolherLote(int i) {
        // Waits until the newest dialog is an AlertDialog whose list has two entries, so escolher
        // acts on the lot list and not on a dialog shown earlier.
        esperarAte("os lotes armazenados", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 2);
        escolher(i);
        responder(DialogInterface.BUTTON_POSITIVE);
    }
}

/*
 * Runs conference 1301 against the test server. The test lists the conferences released for
 * counting and opens the count. It reads products, reports a shortage, cancels a count, adds an
 * item that is not on the invoice, and finishes. It then addresses and finishes the same
 * conference from the addressing list. Each step is checked both in the on-screen lists and, at
 * the end, in the server calls recorded in send order. The active conference in Global's company
 * is 1301 while the count is open and goes back to 0 on finishing. Two shorter tests open a count
 * by its number and filter the items by street.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import br.com.dravotec.wms2.bd.DBConferenciaNota2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaCadastroItemConferenciaNota2;
import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2;
import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2Contagem;
import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2Enderecamento;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaTecladoNumerico;

/** Receive an invoice — count its items, report a shortage, cancel a count, add an item, finish. */
public class ConferenciaNota2ContagemTest extends TesteBase {

    /**
     * Kept so that enderecarEFinalizar1301 can go back to the same menu.
     */
    private PaginaMenu menu;

    /** Menu tile "Conferir entrada": the list of conferences released for counting. */
    private PaginaConferenciaNota2 abrirLista() {
        menu = logar();
        fecharMensagens();   // the settings and download notices of the login screen
        clicar(menu, R.id.btn_conferir_entrada);
        PaginaConferenciaNota2 lista = proximaTela(menu, PaginaConferenciaNota2.class);
        RecyclerView notas = lista.findViewById(R.id.lv_conferencia_nota2_notas);
        // Exactly one conference is released for counting.
        esperarAte("a lista de conferências", () -> notas.getAdapter() != null && notas.getAdapter().getItemCount() == 1);
        return lista;
    }

    private PaginaConferenciaNota2Contagem abrirContagem(PaginaConferenciaNota2 lista) {
        // The count screen starts after asynchronous loading, so the test waits for the started
        // intent before taking it.
        esperarAte("a contagem", () -> shadowOf(lista).peekNextStartedActivity() != null);
        PaginaConferenciaNota2Contagem contagem = proximaTela(lista, PaginaConferenciaNota2Contagem.class);
        // The count opens with two pending items.
        esperarAte("os itens pendentes", () -> itens(contagem).getAdapter() != null && itens(contagem).getAdapter().getItemCount() == 2);
        return contagem;
    }

    private static RecyclerView itens(Activity contagem) {
        return contagem.findViewById(R.id.lv_conferencia_nota2_contagem_itens);
    }

    private static void esperarLista(PaginaConferenciaNota2Contagem contagem, int itens) {
        // Waits as well for the pull-to-refresh spinner to stop, so a list read in the middle of a
        // refresh is not taken as final.
        esperarAte(itens + " itens na lista", () -> itens(contagem).getAdapter() != null && itens(contagem).getAdapter().getItemCount() == itens
                && !((SwipeRefreshLayout) contagem.findViewById(R.id.srl_conferencia_nota2_contagem_produtos_lista)).isRefreshing());
    }

    @Test
    public void contaItensComFaltaCancelamentoEItemForaDaNotaEFinaliza() {
        PaginaConferenciaNota2 lista = abrirLista();
        tocarLinha(lista.findViewById(R.id.lv_conferencia_nota2_notas), R.id.tv_item_list_conferencia_nota2_id, "1301");
        clicar(lista, R.id.btn_conferencia_nota2_nota_contagem);
        PaginaConferenciaNota2Contagem contagem = abrirContagem(lista);
        // Opening a count records its number as the company's active conference.
        assertEquals(1301, Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());

        // a product that is not on the invoice is refused
        contagem.onRead("7890000013048");
        // This EAN belongs to 01304, which is not on the invoice. A scan refuses it, although the
        // add screen later accepts it.
        esperarMensagem("Produto não encontrado!");
        responder(DialogInterface.BUTTON_POSITIVE);

        // 7 units of 01301 by its EAN, expiring 30/06/2027
        contagem.onRead("7890000013017");
        informarData("30/06/2027");
        informarQuantidade("7");
        // Each count or shortage sends one ConfirmaItemConferenciaNota2Estoque, so the number of
        // recordings marks progress.
        esperarAte("a contagem enviada", () -> gravacoes("ConfirmaItemConferenciaNota2Estoque").size() == 1);
        esperarLista(contagem, 2);
        // The pending text starts with the quantity still to count. After 7 are counted, 5 remain.
        esperarAte("5 pendentes de 01301", () -> ((android.widget.TextView) linha(itens(contagem), R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod, "01301")
                .findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_pendente)).getText().toString().startsWith("5 "));

        // 4 units of 01303 missing: nothing of it is pending any more
        tocarLinha(itens(contagem), R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod, "01303");
        // The shortage button belongs to the product fragment loaded by the row tap. A shortage of
        // 4 leaves nothing of 01303 pending, so the list drops to one item.
        clicar(contagem.produtoFragment.getView().findViewById(R.id.btn_fragment_produto_falta_separacao_simplificado));
        informarQuantidade("4");
        esperarAte("a falta enviada", () -> gravacoes("ConfirmaItemConferenciaNota2Estoque").size() == 2);
        esperarLista(contagem, 1);

        // the count of 01302 made before is cancelled, from the counted items (01301 is counted too)
        escolher(contagem.findViewById(R.id.act_conferencia_nota2_contagem_filtro_situacao), 1);
        esperarLista(contagem, 2);
        tocarLinha(itens(contagem), R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod, "01302");
        clicar(contagem.produtoFragment.getView().findViewById(R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        // After the cancel only 01301 counts, so one row remains.
        esperarLista(contagem, 1);   // 01302 counts nothing any more: only 01301 is counted
        linha(itens(contagem), R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod, "01301");

        // 01304, not on the invoice, is added: 3 units expiring 15/08/2027
        clicar(contagem, R.id.btn_conferencia_nota2_contagem_produto_adicionar_itemr);
        PaginaCadastroItemConferenciaNota2 novo = proximaTela(contagem, PaginaCadastroItemConferenciaNota2.class);
        AutoCompleteTextView produto = novo.findViewById(R.id.act_cadastro_item_conferencia_nota2_produto);
        produto.setText("7890000013048");
        produto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        esperar(300);
        informarQuantidade("3");
        informarData("15/08/2027");
        clicar(novo, R.id.btn_cadastro_item_conferencia_nota2_confirmar);
        esperarMensagem("Confirma os dados inseridos?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Cadastrado realizado com sucesso!");
        assertTrue(novo.isFinishing());
        // The test hands the finished add screen's result code and intent back to the count screen
        // itself, by way of the intent the count screen started.
        ShadowActivity.IntentForResult pedido = shadowOf(contagem).getNextStartedActivityForResult();
        shadowOf(contagem).receiveResult(pedido.intent, shadowOf(novo).getResultCode(), shadowOf(novo).getResultIntent());
        esperarLista(contagem, 2);   // counted: 01301 and the new 3 of 01304
        // The new item shows its 3 units at the start of the row's quantity text.
        assertTrue(((android.widget.TextView) linha(itens(contagem), R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod, "01304")
                .findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_pendente)).getText().toString().startsWith("3 "));

        // finish
        clicar(contagem, R.id.btn_conferencia_nota2_contagem_produto_confirmar);
        esperarMensagem("Finalizar contagem?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Contagem confirmada com sucesso!");
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(contagem.isFinishing());
        // Finishing resets the active conference to 0 and removes the local conference row.
        assertEquals(0, Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());
        assertNull(DBConferenciaNota2.getConferenciaNota2(1301));
        // counted: off the count list, on to addressing
        RecyclerView notas = lista.findViewById(R.id.lv_conferencia_nota2_notas);
        clicar(lista, R.id.btn_conferencia_nota2_nota_atualizar);
        // After a refresh, the count list no longer includes 1301.
        esperarAte("a lista de contagem sem 1301", () -> linhas(notas) == 0);
        enderecarEFinalizar1301();

        JsonArray itens = gravacoes("ConfirmaItemConferenciaNota2Estoque");
        // Recordings are in send order: index 0 is the count of 7 for 01301, and index 1 is the
        // shortage of 4 for 01303.
        assertEquals("01301", parametro(itens.get(0), "COD_PROD").getAsString());
        assertEquals(7.0, parametro(itens.get(0), "QTD_CONTAGEM").getAsDouble(), 0);
        assertTrue(parametro(itens.get(0), "DATA_VENCIMENTO").getAsString().startsWith("30/06/2027"));
        assertEquals("01303", parametro(itens.get(1), "COD_PROD").getAsString());
        assertEquals(4.0, parametro(itens.get(1), "QTD_FALTA").getAsDouble(), 0);
        // The cancel refers to the counted line's id, 13012, not to the product code.
        assertEquals(13012, parametro(gravacoes("CancelaItemConferenciaNota2Estoque").get(0), "ID_CONF_ITN").getAsInt());
        JsonArray novos = gravacoes("SetJSONConfItn");
        assertEquals(1301, parametro(novos.get(0), "ID_CONF_CAB").getAsInt());
        assertEquals("01304", parametro(novos.get(0), "COD_PROD").getAsString());
        assertEquals(3.0, parametro(novos.get(0), "QTD_CONTAGEM").getAsDouble(), 0);
        assertTrue(parametro(novos.get(0), "DATA_VENCIMENTO").getAsString().startsWith("15/08/2027"));
        assertEquals(1301, parametro(gravacoes("ConfirmaConferenciaNota2Estoque").get(0), "ID_CONF_CAB").getAsInt());
    }

    /** Menu tile "Endereçar entrada": 1301 is listed, opens with its counted items, and leaves the list once finished. */
    private void enderecarEFinalizar1301() {
        clicar(menu, R.id.btn_enderecar_entrada);
        PaginaConferenciaNota2 lista = proximaTela(menu, PaginaConferenciaNota2.class);
        RecyclerView notas = lista.findViewById(R.id.lv_conferencia_nota2_notas);
        // The addressing list holds three conferences: 1301 along with 1302 and 71.
        esperarAte("1301 na lista de endereçamento", () -> linhas(notas) == 3);   // with 1302 and 71
        tocarLinha(notas, R.id.tv_item_list_conferencia_nota2_id, "1301");
        clicar(lista, R.id.btn_conferencia_nota2_nota_enderecamento);
        esperarAte("o endereçamento", () -> shadowOf(lista).peekNextStartedActivity() != null);
        PaginaConferenciaNota2Enderecamento enderecamento = proximaTela(lista, PaginaConferenciaNota2Enderecamento.class);
        RecyclerView itens = enderecamento.findViewById(R.id.lv_conferencia_nota2_enderecamento_itens);
        // Only counted items are offered for addressing: 01301 and 01304.
        esperarAte("os itens contados a endereçar", () -> linhas(itens) == 2);   // 01301 and 01304
        linha(itens, R.id.tv_item_list_conferencia_nota_itens2_enderecamento_cod_prod, "01304");
        clicar(enderecamento, R.id.btn_conferencia_nota2_enderecamento_produto_confirmar);
        esperarMensagem("Finalizar endereçamento?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("o fim do endereçamento", enderecamento::isFinishing);
        clicar(lista, R.id.btn_conferencia_nota2_nota_atualizar);
        // Finishing the addressing takes 1301 off the list, leaving two.
        esperarAte("a lista de endereçamento sem 1301", () -> linhas(notas) == 2);
    }

    @Test
    public void numeroDaConferenciaDigitadoNoTecladoAbreAContagemEUmDesconhecidoEAvisado() {
        PaginaConferenciaNota2 lista = abrirLista();

        // An unknown number raises a notice. Answering no leaves the active conference at 0.
        lista.pesquisaConferencia.getEdit().setText("9999");
        lista.pesquisaConferencia.pesquisar();
        esperarMensagem("Conferëncia não encontrada.");
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());

        // The fragment's button opens the numeric keyboard. Its answer, passed as the "resultado"
        // extra, opens the count as a typed number would.
        clicar(lista.pesquisaConferencia.getView().findViewById(R.id.btn_fragment_pesquisa_produto));
        ShadowActivity.IntentForResult teclado = shadowOf(lista).getNextStartedActivityForResult();
        assertEquals(PaginaTecladoNumerico.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        shadowOf(lista).receiveResult(teclado.intent, Activity.RESULT_OK, new Intent().putExtra("resultado", "1301"));
        abrirContagem(lista);
        assertEquals(1301, Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA());
    }

    @Test
    public void filtroDeRuaMostraSoOsItensDaRua() {
        PaginaConferenciaNota2 lista = abrirLista();
        lista.pesquisaConferencia.getEdit().setText("1301");
        lista.pesquisaConferencia.pesquisar();
        PaginaConferenciaNota2Contagem contagem = abrirContagem(lista);

        AutoCompleteTextView ruas = contagem.findViewById(R.id.act_conferencia_nota2_contagem_filtro_secao);
        // The street adapter has three entries. Choosing the third leaves only 01303.
        assertEquals(3, ruas.getAdapter().getCount());   // TODAS, E13, E14
        escolher(ruas, 2);
        esperarLista(contagem, 1);
        linha(itens(contagem), R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod, "01303");
    }
}

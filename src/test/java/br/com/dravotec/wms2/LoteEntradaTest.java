/*
 * Walks entry lots through their life on the lot-entry screen for company 19, after a register
 * sync. The first test opens lot 3003 by scanning its label, adds one item through the
 * aerial-sections list and one with sections ignored, cancels one and confirms the lot. The second
 * test creates a lot from a typed description and cancels it. Server effects are read from the
 * JSON recorded per service name, and screen changes are polled with esperarAte because they
 * appear only after a wait.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.bd.DBSelecaoProdCab;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaLoteEntradaEstoque;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Lot entry (PaginaLoteEntradaEstoque), lot 3003 of the seed. */
public class LoteEntradaTest extends TesteBase {

    @Test
    public void lancaItensComSecaoCancelaUmEConfirma() {
        PaginaLoteEntradaEstoque tela = abrir(sincronizarCadastros(logarPelaEmpresa(19)));
        RecyclerView cabs = tela.findViewById(R.id.lv_lote_entrada_cab);
        esperarAte("a lista de lotes", () -> linhas(cabs) >= 1);
        // With no lot chosen, the launch button is refused with a message, which is closed before
        // the scan.
        clicar(tela, R.id.btn_lote_entrada_cab_lancar);
        esperarMensagem("Selecione um item.");
        fecharMensagens();

        // the lot's label read by the scanner opens it
        tela.onRead("CAR03003");
        TextView desc = tela.findViewById(R.id.tv_lote_entrada_desc);
        esperarAte("o lote aberto", () -> desc.getText().toString().equals("3003 - ENTRADA DEVOLUCAO CLIENTE 3003"));
        // Opening the lot also makes it the company's active entry lot, the value that drops to 0
        // when the lot is confirmed or cancelled.
        assertEquals(3003, Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO());

        // with the aerial stock considered, the section is picked in the sections list
        ler(tela, "7893000030114");
        PaginaListaEstoqueAereoSecoes secoes = proximaTela(tela, PaginaListaEstoqueAereoSecoes.class);
        RecyclerView lista = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        esperarAte("as seções", () -> linhas(lista) > 0);
        tocarLinha(lista, R.id.tv_item_list_estoque_aereo_secoes_descricao, "L30-030-03");
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_confirmar);
        // The sections screen's result is fed back by hand before the quantity dialog can appear.
        devolverResultado(tela, secoes);
        informarQuantidade("10");
        esperarAte("o item lançado", () -> gravacoes("ConfirmaItemSelecaoProdEstoque").size() == 1);
        JsonObject item = ultimaGravacao("ConfirmaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals(3003, item.get("ID_SELECAO_PROD_CAB").getAsInt());
        assertEquals("03011", item.get("COD_PROD").getAsString());
        assertEquals("03003", item.get("COD_SEC").getAsString());
        assertEquals(3021, item.get("ID_SELECAO_PROD_MOTIVO").getAsInt());   // the only entry reason
        assertEquals(10.0, item.get("QTD").getAsDouble(), 0.001);

        // "Ignorar Aéreo": the product's own section; the quantity typed before the code
        clicar(tela, R.id.btn_lote_entrada_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_lote_entrada_ignorar_aereo));
        RecyclerView itens = tela.findViewById(R.id.lv_lote_entrada_itens);
        esperarAte("a lista de itens", () -> linhas(itens) == 1);
        // "4*03012" puts the quantity before the code, so no quantity dialog follows. The item is
        // saved with QTD 4 and with the product's own section "03002", because the aerial list is
        // off.
        tela.pesquisaProdutoFragment.getEdit().setText("4*03012");
        tela.pesquisaProdutoFragment.pesquisar();
        esperarAte("o segundo item", () -> gravacoes("ConfirmaItemSelecaoProdEstoque").size() == 2);
        item = ultimaGravacao("ConfirmaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals("03012", item.get("COD_PROD").getAsString());
        assertEquals("03002", item.get("COD_SEC").getAsString());
        assertEquals(4.0, item.get("QTD").getAsDouble(), 0.001);
        esperarAte("os dois itens", () -> linhas(itens) == 2);

        // The row of 03012 is tapped and given 500 ms before the fragment's cancel button is
        // pressed. The later lookup of 03011 checks that the first item is the one kept.
        clicar(linha(itens, R.id.tv_item_list_selecao_prod_itn_cod_prod, "03012"));
        esperar(500);
        clicar(tela.findViewById(R.id.btn_fragment_produto_cancelar_separacao));
        esperarMensagem("Item cancelado com sucesso!");
        assertEquals(3003, cancelado().get("ID_SELECAO_PROD_CAB").getAsInt());
        fecharMensagens();
        esperarAte("uma linha", () -> linhas(itens) == 1);
        linha(itens, R.id.tv_item_list_selecao_prod_itn_cod_prod, "03011");

        clicar(tela, R.id.btn_lote_entrada_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_lote_entrada_confirmar));
        esperarMensagem("Confirmar lote de entrada?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Lote de entrada confirmada com sucesso!");
        assertEquals(3003, ultimaGravacao("ConfirmaSelecaoProdEstoque").get(0).getAsJsonObject().get("ID_SELECAO_PROD_CAB").getAsInt());
        assertEquals(0, Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO());
        esperarAte("o lote finalizado fora da lista", () -> linhas(cabs) == 0);   // finished lots are left out
    }

    /** Creating asks a description (an empty one is refused); cancelling the lot drops it from the device. */
    @Test
    public void criaComDescricaoECancelaOLote() {
        PaginaLoteEntradaEstoque tela = abrir(sincronizarCadastros(logarPelaEmpresa(19)));
        RecyclerView cabs = tela.findViewById(R.id.lv_lote_entrada_cab);
        esperarAte("a lista de lotes", () -> linhas(cabs) >= 1);
        int listados = linhas(cabs);
        clicar(tela, R.id.btn_lote_entrada_cab_criar);
        // The refusal and a new prompt both show after an empty description. The check therefore
        // searches every shown dialog for a visible one with the message, rather than taking the
        // latest.
        responderTexto("");
        // the refusal, and the prompt again on top of it
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals("Descrição inválida!")));
        // The description comes back in upper case after the new lot's id and " - ", so only the
        // ending is compared.
        responderTexto("nf 30301 fornecedor");
        TextView desc = tela.findViewById(R.id.tv_lote_entrada_desc);
        esperarAte("o lote criado", () -> desc.getText().toString().endsWith(" - NF 30301 FORNECEDOR"));
        // A new lot is sent once through SetJSONSelecaoProd with TIPO "2", and its id becomes the
        // active entry lot.
        assertEquals(1, gravacoes("SetJSONSelecaoProd").size());
        JsonObject novo = ultimaGravacao("SetJSONSelecaoProd").get(0).getAsJsonObject();
        assertEquals("2", novo.get("TIPO").getAsString());
        int id = Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO();
        // The new lot joins the list only after a refresh, one row more than counted before it was
        // created.
        clicar(tela, R.id.btn_lote_entrada_cab_atualizar);
        esperarAte("o lote criado na lista", () -> linhas(cabs) == listados + 1);

        clicar(tela, R.id.btn_lote_entrada_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_lote_entrada_cancelar));
        esperarMensagem("Tem certeza que deseja cancelar o lote de entrada?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("o lote cancelado", () -> Global.getGlobal().getEmpresa().getLOTE_ENTRADA_ATIVO() == 0);
        assertEquals(id, ultimaGravacao("CancelaSelecaoProdEstoque").get(0).getAsJsonObject().get("ID_SELECAO_PROD_CAB").getAsInt());
        // Cancelling both sends CancelaSelecaoProdEstoque and removes the lot from
        // DBSelecaoProdCab, and the list returns to its earlier count.
        assertNull(DBSelecaoProdCab.get(id));
        esperarAte("o lote cancelado fora da lista", () -> linhas(cabs) == listados);
    }

    /**
     * First element of the last recorded CancelaItemSelecaoProdEstoque call.
     */
    private static JsonObject cancelado() {
        return ultimaGravacao("CancelaItemSelecaoProdEstoque").get(0).getAsJsonObject();
    }

    /**
     * Presses the menu's lot-entry button and returns the screen it starts.
     */
    private PaginaLoteEntradaEstoque abrir(PaginaMenu menu) {
        clicar(menu, R.id.btn_lote_entrada);
        return proximaTela(menu, PaginaLoteEntradaEstoque.class);
    }
}

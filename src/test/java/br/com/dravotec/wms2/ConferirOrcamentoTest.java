/*
 * Drives the order-check screen end to end against the test server: each test logs into a company,
 * opens the screen from the menu, scans codes or taps rows, and answers the dialogs. It then
 * asserts both what the screen lists and the params the server recorded for each call. Recordings
 * are read by method name and call index, so the index passed to parametros follows the order in
 * which the screen made those calls.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaConferirOrcamento;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Check an order, with volumes. */
public class ConferirOrcamentoTest extends TesteBase {

    /**
     * Logs into company 3, whose server lists one order to check; waiting for that row keeps later
     * scans from arriving before the list is filled.
     */
    private PaginaConferirOrcamento abrir() {
        PaginaMenu menu = logarPelaEmpresa(3);
        clicar(menu, R.id.btn_conferir_carga);
        PaginaConferirOrcamento tela = proximaTela(menu, PaginaConferirOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(tela, R.id.lv_conferir_orcamento_orcamentos) == 1);
        return tela;
    }

    /**
     * Returns the params array of the i-th recorded call to metodo, counting from 0, so index 1 is
     * the second call made.
     */
    private static JsonArray parametros(String metodo, int i) {
        return gravacoes(metodo).get(i).getAsJsonObject().getAsJsonArray("params");
    }

    @Test
    public void confereOsItensEFinalizaComVolumes() {
        PaginaConferirOrcamento tela = abrir();
        ler(tela, "ORC3.1203.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 2);

        // An unknown product code gets an error dialog, closed with OK so the next scan meets no
        // open dialog.
        ler(tela, "99999");
        esperarMensagem("Produto não encontrado nesta orcamento ('99999')!");
        responder("OK");

        ler(tela, "7891200000012");
        informarQuantidade("1");   // a outra unidade já foi conferida
        // The call count is the signal that the typed quantity was accepted and sent.
        esperarAte("a conferência enviada", () -> gravacoes("ConfirmaConferenciaOrcamentoEstoque2").size() == 1);
        esperarAte("o item conferido fora dos pendentes", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 1);
        ler(tela, "7891200000029");
        informarQuantidade("3");
        esperarAte("a segunda conferência", () -> gravacoes("ConfirmaConferenciaOrcamentoEstoque2").size() == 2);
        // In the second call the fifth param is an array of checked items; its first entry carries
        // product 12002 with the 3 typed above.
        JsonObject item = parametros("ConfirmaConferenciaOrcamentoEstoque2", 1).get(4).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("12002", item.get("COD_PROD").getAsString());
        assertEquals(3.0, item.get("QTD").getAsDouble(), 0);

        clicar(tela, R.id.btn_conferir_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_conferir_orcamento_confirmar));
        esperarMensagem("Confirmar conferência da orcamento?");
        responder("Sim");
        // The number typed after Sim is sent in the third call of the same method at index 5, next
        // to "S" at index 6, and the finished order then leaves the list.
        informarQuantidade("4");
        esperarMensagem("Conferência confirmada com sucesso!");
        JsonArray fim = parametros("ConfirmaConferenciaOrcamentoEstoque2", 2);
        assertEquals(4, fim.get(5).getAsInt());
        assertEquals("S", fim.get(6).getAsString());
        esperarAte("o pedido conferido fora da lista", () -> linhas(tela, R.id.lv_conferir_orcamento_orcamentos) == 0);
    }

    @Test
    public void pedidoDesconhecidoLidoPeloLeitor() {
        PaginaConferirOrcamento tela = abrir();
        // An order code the server does not know is answered with the not-found message, before
        // any product is scanned.
        ler(tela, "ORC3.9999.O");
        esperarMensagem("Orcamento não encontrado. Verifique os dados e tente novamente!");
    }

    @Test
    public void informaVolumesEEmbalador() {
        PaginaMenu menu = logarPelaEmpresa(4);   // a empresa só informa volumes na conferência
        // The menu already shows this company's mode in the button's label, before the screen is
        // opened.
        assertEquals("Informar Volumes", ((TextView) menu.findViewById(R.id.tv_conferir_carga_label)).getText().toString());
        clicar(menu, R.id.btn_conferir_carga);
        PaginaConferirOrcamento tela = proximaTela(menu, PaginaConferirOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(tela, R.id.lv_conferir_orcamento_orcamentos) == 1);
        clicarLinha(tela, R.id.lv_conferir_orcamento_orcamentos, 0);

        // Opening the order asks for a count of volumes; a blank answer repeats the question and
        // records nothing, since the first recording read below already carries 3.
        clicar(tela, R.id.btn_conferir_orcamento_orcamento_conferir);
        esperarMensagem("Digite o número de volumes:");
        digitarNoDialogo("");
        responder("Confirmar");   // sem número: pergunta outra vez
        esperarMensagem("Digite o número de volumes:");
        digitarNoDialogo("3");
        responder("Confirmar");
        esperarMensagem("Volumes registrados com sucesso!");
        JsonObject volumes = parametros("InformaVolumeConferenciaOrcamento", 0).get(0).getAsJsonObject();
        assertEquals(1203, volumes.get("COD_PED").getAsInt());
        assertEquals(3, volumes.get("QTD_VOLUMES").getAsInt());
        responder("OK");

        esperarAte("a lista de novo", () -> linhas(tela, R.id.lv_conferir_orcamento_orcamentos) == 1);
        clicarLinha(tela, R.id.lv_conferir_orcamento_orcamentos, 0);
        // The packer button uses the same server method, and its second call is told apart by
        // APENAS_EMBALADOR "S".
        clicar(tela, R.id.btn_conferir_orcamento_orcamento_informar_embalador);
        esperarMensagem("Embalador informado com sucesso!");
        assertEquals("S", parametros("InformaVolumeConferenciaOrcamento", 1).get(0).getAsJsonObject().get("APENAS_EMBALADOR").getAsString());
        responder("OK");
        // Once the list is read again, the row whose packer code is 001 shows the packer's name.
        esperarAte("JOAO embalador na lista", () -> "JOAO".equals(naLinha(tela, R.id.lv_conferir_orcamento_orcamentos,
                R.id.tv_item_list_orcamento_cod_embalador, "001", R.id.tv_item_list_orcamento_embalador)));
    }

    /** What the order's list shows for a product under the filter chosen, or null when it does not list it. */
    private static String item(PaginaConferirOrcamento tela, String codProd) {
        // The row is found by the text in its product code view, and the text returned is its
        // pending column, which under the checked filter holds the checked quantity such as "3
        // UN".
        return naLinha(tela, R.id.lv_conferir_orcamento_itens, R.id.tv_item_list_conferencia_orcamento_cod_prod, codProd,
                R.id.tv_item_list_conferencia_orcamento_pendente);
    }

    @Test
    public void removeECancelaAPropriaConferencia() {
        // JOAO checks the 3 of product 12002, removes 1 of them, then cancels his check.
        PaginaConferirOrcamento tela = abrir();
        ler(tela, "ORC3.1203.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 2);
        ler(tela, "7891200000029");
        informarQuantidade("3");
        // Under the default filter the product drops out of the rows once all 3 units are checked.
        esperarAte("o item conferido fora dos pendentes", () -> item(tela, "12002") == null);
        escolher(tela.findViewById(R.id.act_conferir_orcamento_filtro_situacao), 1);   // CONFERIDOS
        esperarAte("3 conferidos", () -> "3 UN".equals(item(tela, "12002")));

        // The row is long-pressed to open the product panel, and both the regular and the
        // simplified remove button ids are passed to the helper.
        tocarEPressionar(tela, R.id.lv_conferir_orcamento_itens, R.id.tv_item_list_conferencia_orcamento_cod_prod, "12002", R.id.f_conferir_orcamento_produto,
                R.id.btn_fragment_produto_remover_produto_carga, R.id.btn_fragment_produto_remover_produto_carga_simplificado);
        removerUnidades("1");
        esperarAte("2 conferidos", () -> "2 UN".equals(item(tela, "12002")));

        tocarEPressionar(tela, R.id.lv_conferir_orcamento_itens, R.id.tv_item_list_conferencia_orcamento_cod_prod, "12002", R.id.f_conferir_orcamento_produto,
                R.id.btn_fragment_produto_cancelar_separacao, R.id.btn_fragment_produto_cancelar_separacao_simplificado);
        cancelarNaLista();
        // The cancel call carries the product code as its fourth param.
        assertEquals("12002", parametros("CancelaConferenciaProdutoOrcamento", 0).get(3).getAsString());
        // After cancelling, 12002 leaves the checked filter while 12001 still shows the single
        // unit that was checked before the test began.
        esperarAte("o item fora dos conferidos", () -> item(tela, "12002") == null && "1 UN".equals(item(tela, "12001")));
    }
}

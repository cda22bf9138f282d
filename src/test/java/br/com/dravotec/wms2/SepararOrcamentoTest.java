package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSepararOrcamento;

/** Job 12: pick an order (company 3 works by order and picks section then product). */
public class SepararOrcamentoTest extends TesteBase {

    private PaginaSepararOrcamento abrir() {
        PaginaMenu menu = logarNaEmpresa(3);
        clicar(menu, R.id.btn_separar_carga);
        PaginaSepararOrcamento tela = proximaTela(menu, PaginaSepararOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(tela, R.id.lv_separar_orcamento_orcamentos) == 2);
        return tela;
    }

    private void finalizar(PaginaSepararOrcamento tela) {
        clicar(tela, R.id.btn_separar_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_separar_orcamento_confirmar));
        esperarMensagem("Confirmar separação da orcamento?");
        responder("Sim");
    }

    @Test
    public void separaPorSecaoEProdutoEFinaliza() {
        PaginaSepararOrcamento tela = abrir();
        tela.onRead("ORC3.1201.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_separar_orcamento_itens) == 2);

        tela.onRead("12001");   // o produto antes da seção
        esperarMensagem("Seção não encontrada!");
        responder("OK");

        tela.onRead("SEC12010");
        tela.onRead("12001");
        informarQuantidade(null);
        esperarAte("a separação enviada", () -> gravacoes("ConfirmaSeparacaoOrcamentoEstoque").size() == 1);
        JsonArray params = gravacoes("ConfirmaSeparacaoOrcamentoEstoque").get(0).getAsJsonObject().getAsJsonArray("params");
        assertEquals(1201, params.get(1).getAsInt());
        assertEquals("12001", params.get(4).getAsJsonArray().get(0).getAsJsonObject().get("COD_PROD").getAsString());

        finalizar(tela);
        esperarMensagem("Separação confirmada com sucesso!");
        assertEquals(1, gravacoes("VerificaSeparacaoFinalizadaOrcamento").size());
        assertEquals("FINALIZADA A SEPARACAO",
                gravacoes("GravaLogOrcamento").get(1).getAsJsonObject().getAsJsonArray("params").get(5).getAsString());
    }
}


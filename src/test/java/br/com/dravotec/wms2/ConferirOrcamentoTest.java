package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaConferirOrcamento;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Job 13: check an order, with volumes. */
public class ConferirOrcamentoTest extends TesteBase {

    private PaginaConferirOrcamento abrir() {
        PaginaMenu menu = logarPelaEmpresa(3);
        clicar(menu, R.id.btn_conferir_carga);
        PaginaConferirOrcamento tela = proximaTela(menu, PaginaConferirOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(tela, R.id.lv_conferir_orcamento_orcamentos) == 1);
        return tela;
    }

    private static JsonArray parametros(String metodo, int i) {
        return gravacoes(metodo).get(i).getAsJsonObject().getAsJsonArray("params");
    }

    @Test
    public void confereOsItensEFinalizaComVolumes() {
        PaginaConferirOrcamento tela = abrir();
        ler(tela, "ORC3.1203.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 2);

        ler(tela, "99999");
        esperarMensagem("Produto não encontrado nesta orcamento ('99999')!");
        responder("OK");

        ler(tela, "7891200000012");
        informarQuantidade("1");   // a outra unidade já foi conferida
        esperarAte("a conferência enviada", () -> gravacoes("ConfirmaConferenciaOrcamentoEstoque2").size() == 1);
        esperarAte("o item conferido fora dos pendentes", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 1);
        ler(tela, "7891200000029");
        informarQuantidade("3");
        esperarAte("a segunda conferência", () -> gravacoes("ConfirmaConferenciaOrcamentoEstoque2").size() == 2);
        JsonObject item = parametros("ConfirmaConferenciaOrcamentoEstoque2", 1).get(4).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("12002", item.get("COD_PROD").getAsString());
        assertEquals(3.0, item.get("QTD").getAsDouble(), 0);

        clicar(tela, R.id.btn_conferir_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_conferir_orcamento_confirmar));
        esperarMensagem("Confirmar conferência da orcamento?");
        responder("Sim");
        informarQuantidade("4");
        esperarMensagem("Conferência confirmada com sucesso!");
        JsonArray fim = parametros("ConfirmaConferenciaOrcamentoEstoque2", 2);
        assertEquals(4, fim.get(5).getAsInt());
        assertEquals("S", fim.get(6).getAsString());
    }

    @Test
    public void pedidoDesconhecidoLidoPeloLeitor() {
        PaginaConferirOrcamento tela = abrir();
        ler(tela, "ORC3.9999.O");
        esperarMensagem("Orcamento não encontrado. Verifique os dados e tente novamente!");
    }

    @Test
    public void informaVolumesEEmbalador() {
        PaginaMenu menu = logarPelaEmpresa(4);   // a empresa só informa volumes na conferência
        assertEquals("Informar Volumes", ((TextView) menu.findViewById(R.id.tv_conferir_carga_label)).getText().toString());
        clicar(menu, R.id.btn_conferir_carga);
        PaginaConferirOrcamento tela = proximaTela(menu, PaginaConferirOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(tela, R.id.lv_conferir_orcamento_orcamentos) == 1);
        clicarLinha(tela, R.id.lv_conferir_orcamento_orcamentos, 0);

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
        clicar(tela, R.id.btn_conferir_orcamento_orcamento_informar_embalador);
        esperarMensagem("Embalador informado com sucesso!");
        assertEquals("S", parametros("InformaVolumeConferenciaOrcamento", 1).get(0).getAsJsonObject().get("APENAS_EMBALADOR").getAsString());
    }

    @Test
    public void cancelaAPropriaConferencia() {
        PaginaConferirOrcamento tela = abrir();
        ler(tela, "ORC3.1203.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 2);
        android.widget.AutoCompleteTextView situacao = tela.findViewById(R.id.act_conferir_orcamento_filtro_situacao);
        situacao.setText(situacao.getAdapter().getItem(1).toString(), false);   // CONFERIDOS
        situacao.getOnItemClickListener().onItemClick(null, null, 1, 1);
        esperarAte("os itens conferidos", () -> linhas(tela, R.id.lv_conferir_orcamento_itens) == 1);
        clicarLinha(tela, R.id.lv_conferir_orcamento_itens, 0);

        android.view.View produto = tela.getSupportFragmentManager().findFragmentById(R.id.f_conferir_orcamento_produto).getView();
        android.view.View cancelar = produto.findViewById(R.id.btn_fragment_produto_cancelar_separacao);
        clicar(cancelar.isShown() ? cancelar : produto.findViewById(R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        esperarAte("a lista de quem conferiu", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing()
                    && ((android.app.AlertDialog) d).getButton(android.app.Dialog.BUTTON_POSITIVE) != null
                    && "Sim".contentEquals(((android.app.AlertDialog) d).getButton(android.app.Dialog.BUTTON_POSITIVE).getText());
        });
        responder("Sim");
        esperarMensagem("Conferência cancelada com sucesso!");
        assertEquals("12001", parametros("CancelaConferenciaProdutoOrcamento", 0).get(3).getAsString());
    }
}

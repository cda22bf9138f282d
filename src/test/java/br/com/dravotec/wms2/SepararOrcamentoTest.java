/*
 * Drives order picking for company 3 through the UI: log in with that company chosen, open the
 * picking screen and wait for its two orders. The tests pick by section then product and finalize,
 * record a shortage and see validation refused then repeated, filter orders by load, and remove
 * then cancel a picking. Two of them hold AsyncTasks so that Cancelar can be pressed on a progress
 * dialog before the work runs. Every check of the server reads back recorded calls and their
 * positional params.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSepararOrcamento;
import br.com.dravotec.wms2.paginas.PaginaTecladoNumerico;

/** Pick an order (company 3 works by order and picks section then product). */
public class SepararOrcamentoTest extends TesteBase {

    /**
     * Waits for exactly two orders; later checks rely on that count, e.g. a finalized order or a
     * load filter leaves one.
     */
    private PaginaSepararOrcamento abrir() {
        PaginaMenu menu = logarPelaEmpresa(3);
        clicar(menu, R.id.btn_separar_carga);
        PaginaSepararOrcamento tela = proximaTela(menu, PaginaSepararOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(tela, R.id.lv_separar_orcamento_orcamentos) == 2);
        return tela;
    }

    /**
     * Opens the options popup, confirms the finalize question and returns; the caller waits for
     * the success message or the validation dialog.
     */
    private void finalizar(PaginaSepararOrcamento tela) {
        clicar(tela, R.id.btn_separar_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_separar_orcamento_confirmar));
        esperarMensagem("Confirmar separação da orcamento?");
        responder("Sim");
    }

    @Test
    public void separaPorSecaoEProdutoEFinaliza() {
        PaginaSepararOrcamento tela = abrir();
        // The order read loads its two pending items; sections and products can only be read after
        // this.
        ler(tela, "ORC3.1201.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_separar_orcamento_itens) == 2);

        ler(tela, "12001");   // o produto antes da seção
        esperarMensagem("Seção não encontrada!");
        responder("OK");

        ler(tela, "SEC12010");
        ler(tela, "12001");
        // A null quantity keeps what the dialog shows, so the whole pending amount is picked with
        // one confirm call.
        informarQuantidade(null);
        esperarAte("a separação enviada", () -> gravacoes("ConfirmaSeparacaoOrcamentoEstoque").size() == 1);
        JsonArray params = gravacoes("ConfirmaSeparacaoOrcamentoEstoque").get(0).getAsJsonObject().getAsJsonArray("params");
        // In this call, param 1 is the order number and param 4 the array of picked items.
        assertEquals(1201, params.get(1).getAsInt());
        assertEquals("12001", params.get(4).getAsJsonArray().get(0).getAsJsonObject().get("COD_PROD").getAsString());
        // The picked item leaves the pending list, two rows becoming one.
        esperarAte("o item separado fora dos pendentes", () -> linhas(tela, R.id.lv_separar_orcamento_itens) == 1);

        // Cancelar enquanto a separação é validada: o pedido não é finalizado
        int logs = gravacoes("GravaLogOrcamento").size();
        reterTarefas();
        finalizar(tela);
        rodarRetida();   // os itens enviados; depois, a validação
        // Cancelar is pressed while the validation task is still held, before it runs.
        cancelarProgresso();
        soltarTarefas();
        // The refusal is recognized by the dialog title, read by titulo below, since mensagem
        // reads only the body text.
        esperarAte("a recusa", () -> "Separação não passou na validação.".equals(titulo()));
        responder("Cancelar");
        assertEquals(logs, gravacoes("GravaLogOrcamento").size());

        finalizar(tela);
        esperarMensagem("Separação confirmada com sucesso!");
        assertEquals(2, gravacoes("VerificaSeparacaoFinalizadaOrcamento").size());   // com a tentativa cancelada
        // The second log call, the one after the start log, carries the finish text in param 5.
        assertEquals("FINALIZADA A SEPARACAO",
                gravacoes("GravaLogOrcamento").get(1).getAsJsonObject().getAsJsonArray("params").get(5).getAsString());
        // The finalized order leaves the list, two rows becoming one.
        esperarAte("o pedido separado fora da lista", () -> linhas(tela, R.id.lv_separar_orcamento_orcamentos) == 1);
    }

    @Test
    public void faltaEValidacaoRecusadaComRepetir() {
        PaginaSepararOrcamento tela = abrir();
        // o número do pedido digitado no teclado da pesquisa
        View pesquisa = tela.getSupportFragmentManager().findFragmentById(R.id.f_separar_orcamento_pesquisa_orcamento).getView();
        clicar(pesquisa.findViewById(R.id.btn_fragment_pesquisa_produto));
        Intent teclado = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(PaginaTecladoNumerico.class.getName(), teclado.getComponent().getClassName());
        shadowOf(tela).receiveResult(teclado, Activity.RESULT_OK, new Intent().putExtra("resultado", "1202"));
        esperarAte("os itens do pedido 1202", () -> linhas(tela, R.id.lv_separar_orcamento_itens) == 2);

        ler(tela, "SEC12020");
        esperar();
        View produto = tela.getSupportFragmentManager().findFragmentById(R.id.f_separar_orcamento_produto).getView();
        View falta = produto.findViewById(R.id.btn_fragment_produto_falta_separacao);
        // Presses the shortage button of whichever product panel is shown, full or simplified.
        clicar(falta.isShown() ? falta : produto.findViewById(R.id.btn_fragment_produto_falta_separacao_simplificado));
        // The units text "1" with boxes reset to 0 is expected as QTD_FALTA 1.
        informarQuantidade("1");
        esperarMensagem("Falta confirmada com sucesso!");
        // The first confirm call is the shortage itself, sent before any finalize.
        JsonObject item = gravacoes("ConfirmaSeparacaoOrcamentoEstoque").get(0).getAsJsonObject()
                .getAsJsonArray("params").get(4).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("12003", item.get("COD_PROD").getAsString());
        assertEquals(1.0, item.get("QTD_FALTA").getAsDouble(), 0);
        responder("OK");

        finalizar(tela);
        esperarAte("a lista de erros", () -> "Separação não passou na validação.".equals(titulo()));
        responder("Repetir");
        // A third confirm call (shortage, first finalize, repeat) shows that Repetir sent the
        // picking again before being refused once more.
        esperarAte("a validação repetida", () -> gravacoes("ConfirmaSeparacaoOrcamentoEstoque").size() == 3);
        esperarAte("a lista de erros outra vez", () -> "Separação não passou na validação.".equals(titulo()));
        assertEquals(1, gravacoes("GravaLogOrcamento").size());   // só "INICIADA A SEPARACAO"
    }

    @Test
    public void escolherUmaCargaListaSoOsPedidosDela() {
        PaginaSepararOrcamento tela = abrir();
        clicar(tela, R.id.btn_separar_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_separar_orcamento_carga));
        // Waits for the load pick list to open; ticking an entry filters the orders to that load.
        esperarAte("as cargas", TesteBase::listaAberta);
        marcar("00101 - ROTA CENTRO");
        esperarAte("só o pedido da carga", () -> linhas(tela, R.id.lv_separar_orcamento_orcamentos) == 1);
    }

    /**
     * Title of the latest AlertDialog while it shows, else null, so a closed dialog never
     * satisfies a wait.
     */
    private static String titulo() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getTitle()) : null;
    }

    /** What the order's list shows for a product under the filter chosen, or null when it does not list it. */
    private static String item(PaginaSepararOrcamento tela, String codProd) {
        return naLinha(tela, R.id.lv_separar_orcamento_itens, R.id.tv_item_list_separacao_orcamento_cod_prod, codProd,
                R.id.tv_item_list_separacao_orcamento_pendente);
    }

    @Test
    public void removeECancelaAPropriaSeparacao() {
        // JOAO picks the 2 of product 12001, removes 1 of them, then cancels his picking.
        PaginaSepararOrcamento tela = abrir();
        ler(tela, "ORC3.1201.O");
        esperarAte("os itens do pedido", () -> linhas(tela, R.id.lv_separar_orcamento_itens) == 2);
        ler(tela, "SEC12010");
        ler(tela, "12001");
        informarQuantidade(null);
        // A fully picked item disappears from the default filter; naLinha returns null when no row
        // shows the code.
        esperarAte("o item separado fora dos pendentes", () -> item(tela, "12001") == null);
        escolher(tela.findViewById(R.id.act_separar_orcamento_filtro_situacao), 1);   // SEPARADO
        esperarAte("2 separados", () -> "2 UN".equals(item(tela, "12001")));

        // Taps the picked row and presses removal on the full panel when shown, else on the
        // simplified one.
        tocarEPressionar(tela, R.id.lv_separar_orcamento_itens, R.id.tv_item_list_separacao_orcamento_cod_prod, "12001", R.id.f_separar_orcamento_produto,
                R.id.btn_fragment_produto_remover_produto_carga, R.id.btn_fragment_produto_remover_produto_carga_simplificado);
        // Removing 1 of the 2 picked units must leave the row at "1 UN".
        removerUnidades("1");
        esperarAte("1 separado", () -> "1 UN".equals(item(tela, "12001")));

        tocarEPressionar(tela, R.id.lv_separar_orcamento_itens, R.id.tv_item_list_separacao_orcamento_cod_prod, "12001", R.id.f_separar_orcamento_produto,
                R.id.btn_fragment_produto_cancelar_separacao, R.id.btn_fragment_produto_cancelar_separacao_simplificado);
        cancelarNaLista();
        // Param 3 of the cancel call is the product code.
        assertEquals("12001", ultimaGravacao("CancelaSeparacaoProdutoOrcamento").get(3).getAsString());
        esperarAte("o item fora dos separados", () -> item(tela, "12001") == null && "1 UN".equals(item(tela, "12002")));
    }
}

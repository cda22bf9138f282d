/*
 * Runs the entry-lot flow for an exit lot on company 19, with two differences pinned down here. A
 * taken quantity may not exceed the stock stored for the product, and each item needs an exit
 * reason picked from a list. The first test opens lot 3004 from the list, takes 5 of 8 after a
 * refused 9, adds a second item with sections ignored, cancels one and confirms. The second test
 * makes the stock lookup fail and checks that no quantity dialog opens and nothing is saved.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaLoteSaidaEstoque;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Lot exit (PaginaLoteSaidaEstoque), lot 3004 of the seed; the quantity is capped by the stored stock. */
public class LoteSaidaTest extends TesteBase {

    @Test
    public void retiraItensAteOEstoqueCancelaUmEConfirma() {
        PaginaLoteSaidaEstoque tela = abrir(sincronizarCadastros(logarPelaEmpresa(19)));
        RecyclerView cabs = tela.findViewById(R.id.lv_lote_saida_cab);
        esperarAte("a lista de lotes", () -> linhas(cabs) >= 1);
        // Here the lot is opened by tapping its row and pressing launch, where the second test
        // scans "CAR03004" instead.
        tocarLinha(cabs, R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab, "3004");
        clicar(tela, R.id.btn_lote_saida_cab_lancar);
        TextView desc = tela.findViewById(R.id.tv_lote_saida_desc);
        esperarAte("o lote aberto", () -> desc.getText().toString().equals("3004 - SAIDA USO INTERNO 3004"));

        // section from the sections list; 8 stored: 9 is refused, 5 goes
        ler(tela, "7893000030114");
        PaginaListaEstoqueAereoSecoes secoes = proximaTela(tela, PaginaListaEstoqueAereoSecoes.class);
        RecyclerView lista = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        esperarAte("as seções", () -> linhas(lista) > 0);
        tocarLinha(lista, R.id.tv_item_list_estoque_aereo_secoes_descricao, "L30-030-01");
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_confirmar);
        devolverResultado(tela, secoes);
        // 9 is above the 8 stored at L30-030-01, so the warning shows and nothing is sent. Once it
        // is answered, 5 can be given.
        informarQuantidade("9");
        esperarMensagem("Valor excede o total de produtos disponíveis");
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, gravacoes("ConfirmaItemSelecaoProdEstoque").size());
        informarQuantidade("5");
        // Unlike an entry lot, an exit asks for a reason. SAIDA POR AVARIA is saved as
        // ID_SELECAO_PROD_MOTIVO 3012, with the chosen section saved as "03001".
        esperarAte("os motivos", TesteBase::listaAberta);
        marcar("SAIDA POR AVARIA");
        esperarAte("o item retirado", () -> gravacoes("ConfirmaItemSelecaoProdEstoque").size() == 1);
        JsonObject item = ultimaGravacao("ConfirmaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals(3004, item.get("ID_SELECAO_PROD_CAB").getAsInt());
        assertEquals("03011", item.get("COD_PROD").getAsString());
        assertEquals("03001", item.get("COD_SEC").getAsString());
        assertEquals(3012, item.get("ID_SELECAO_PROD_MOTIVO").getAsInt());
        assertEquals(5.0, item.get("QTD").getAsDouble(), 0.001);

        // "Ignorar Aéreo" turns the sections list off: the product's own section
        clicar(tela, R.id.btn_lote_saida_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_lote_saida_ignorar_aereo));
        RecyclerView itens = tela.findViewById(R.id.lv_lote_saida_itens);
        esperarAte("a lista de itens", () -> linhas(itens) == 1);
        tela.onRead("7893000030121");
        informarQuantidade("2");
        // With aerial stock ignored, no sections screen is started, so the reason list follows the
        // quantity directly.
        assertNull(shadowOf(tela).peekNextStartedActivity());
        esperarAte("os motivos", TesteBase::listaAberta);
        marcar("SAIDA PARA USO INTERNO");
        esperarAte("o segundo item", () -> gravacoes("ConfirmaItemSelecaoProdEstoque").size() == 2);
        item = ultimaGravacao("ConfirmaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals("03012", item.get("COD_PROD").getAsString());
        assertEquals("03002", item.get("COD_SEC").getAsString());
        assertEquals(2.0, item.get("QTD").getAsDouble(), 0.001);
        esperarAte("os dois itens", () -> linhas(itens) == 2);

        // This time the first item, 03011, is cancelled, and its cancellation carries the reason
        // id 3012 it was saved with.
        clicar(linha(itens, R.id.tv_item_list_selecao_prod_itn_cod_prod, "03011"));
        esperar(500);
        clicar(tela.findViewById(R.id.btn_fragment_produto_cancelar_separacao));
        esperarMensagem("Item cancelado com sucesso!");
        assertEquals(3012, ultimaGravacao("CancelaItemSelecaoProdEstoque").get(0).getAsJsonObject().get("ID_SELECAO_PROD_MOTIVO").getAsInt());
        fecharMensagens();
        esperarAte("uma linha", () -> linhas(itens) == 1);

        clicar(tela, R.id.btn_lote_saida_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_lote_saida_confirmar));
        esperarMensagem("Confirmar lote de saída?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Lote de saída confirmada com sucesso!");
        assertEquals(3004, ultimaGravacao("ConfirmaSelecaoProdEstoque").get(0).getAsJsonObject().get("ID_SELECAO_PROD_CAB").getAsInt());
        // Confirming clears the company's active exit lot, and the finished lot leaves the list.
        assertEquals(0, Global.getGlobal().getEmpresa().getLOTE_SAIDA_ATIVO());
        esperarAte("o lote finalizado fora da lista", () -> linhas(cabs) == 0);   // finished lots are left out
    }

    /** Without the stored stock (a failing server) the item can't be taken out. */
    @Test
    public void semEstoqueArmazenadoNaoRetira() {
        PaginaLoteSaidaEstoque tela = abrir(sincronizarCadastros(logarPelaEmpresa(19)));
        esperarAte("a lista de lotes", () -> linhas(tela.findViewById(R.id.lv_lote_saida_cab)) >= 1);
        tela.onRead("CAR03004");
        TextView desc = tela.findViewById(R.id.tv_lote_saida_desc);
        esperarAte("o lote aberto", () -> desc.getText().toString().equals("3004 - SAIDA USO INTERNO 3004"));
        clicar(tela, R.id.btn_lote_saida_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_lote_saida_ignorar_aereo));
        // Only the next GetJSONEstoqueArmazenadoProduto call fails, and it is set just before the
        // scan so the earlier lot and menu calls go through.
        servidor.falharProxima("GetJSONEstoqueArmazenadoProduto");
        tela.onRead("7893000030121");
        esperarMensagem("Falha ao buscar informações do produto! Favo verificar conexão.[2]");
        assertNull(dialogoCom(R.id.alerta_quantidade_produto_un_edit));
        assertEquals(0, gravacoes("ConfirmaItemSelecaoProdEstoque").size());
    }


    /**
     * Presses the menu's lot-exit button and returns the screen it starts.
     */
    private PaginaLoteSaidaEstoque abrir(PaginaMenu menu) {
        clicar(menu, R.id.btn_lote_saida);
        return proximaTela(menu, PaginaLoteSaidaEstoque.class);
    }
}

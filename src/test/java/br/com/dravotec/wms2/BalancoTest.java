package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import br.com.dravotec.wms2.bd.DBBalanco2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaBalanco2;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSincronizar;

/** Job 29: stock count — open a count, count its lines, cancel one, close it or drop it. */
public class BalancoTest extends TesteBase {

    private static final String EAN_AVEIA = "7892900029112";   // 02911, section 02901
    private static final String EAN_COCO = "7892900029129";    // 02912, section 02902

    /** Menu tile "Balanço": the list of counts of the stand-in. */
    private PaginaBalanco2 abrirBalanco() {
        PaginaMenu menu = logar();
        fecharMensagens();
        // the count's sections come to the device with the menu's "Sincronizar"
        clicar(menu, R.id.btn_sincronizar);
        clicar(proximaTela(menu, PaginaSincronizar.class), R.id.btn_sincronizar_secoes);
        esperarMensagem("Sincronização realizada com sucesso!");
        responder(DialogInterface.BUTTON_POSITIVE);
        clicar(menu, R.id.btn_balanco);
        PaginaBalanco2 balanco = proximaTela(menu, PaginaBalanco2.class);
        RecyclerView lista = balanco.findViewById(R.id.lv_balanco2_balancos);
        esperarAte("a lista de balanços", () -> linhas(lista) > 0);
        return balanco;
    }

    /** Picks count 2901 from the list and starts counting it. */
    private PaginaBalanco2 abrirContagem() {
        PaginaBalanco2 balanco = abrirBalanco();
        tocarLinha(balanco.findViewById(R.id.lv_balanco2_balancos), R.id.tv_item_list_balanco_id_balanco, "2901");
        clicar(balanco, R.id.btn_balanco2_balanco_contagem);
        esperarItens(balanco);
        return balanco;
    }

    private static RecyclerView itens(PaginaBalanco2 balanco) {
        return balanco.findViewById(R.id.lv_balanco2_itens);
    }

    private static void esperarItens(PaginaBalanco2 balanco) {
        SwipeRefreshLayout srl = balanco.findViewById(R.id.srl_balanco2_produtos_lista);
        esperarAte("os itens do balanço", () -> linhas(itens(balanco)) == 2 && !srl.isRefreshing());
    }

    /** Scans a product of the count, takes its only line from the chooser and types the quantity. */
    private static void contar(PaginaBalanco2 balanco, String ean, String quantidade) {
        balanco.onRead(ean);
        esperar();
        responder(DialogInterface.BUTTON_POSITIVE);
        informarQuantidade(quantidade);
    }

    @Test
    public void contaDuasLinhasCancelaUmaEConfirmaOBalanco() {
        PaginaBalanco2 balanco = abrirContagem();
        assertEquals("2901", Global.getGlobal().getEmpresa().getBALANCO_ATIVO());

        contar(balanco, EAN_AVEIA, "7");
        esperarAte("a contagem enviada", () -> gravacoes("ConfirmaItemBalancoEstoque2").size() == 1);
        esperarItens(balanco);

        // a slip: a code that is no product of the device
        balanco.onRead("7892900029198");
        esperarMensagem("Produto inválido!");
        responder(DialogInterface.BUTTON_POSITIVE);

        contar(balanco, EAN_COCO, "3");
        esperarAte("a segunda contagem enviada", () -> gravacoes("ConfirmaItemBalancoEstoque2").size() == 2);
        esperarItens(balanco);
        assertEquals(29111, parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(0), "ID_BALANCO_SEC").getAsInt());
        assertEquals(7.0, parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(0), "QTD").getAsDouble(), 0);
        assertEquals("02912", parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(1), "COD_PROD").getAsString());
        assertEquals(3.0, parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(1), "QTD").getAsDouble(), 0);

        // the count of 02911 is cancelled from its line
        tocarLinha(itens(balanco), R.id.tv_item_list_balanco_produto_cod_prod, "02911");
        clicar(balanco.produtoFragment.getView().findViewById(R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        esperarAte("o cancelamento enviado", () -> gravacoes("CancelaItemBalancoEstoque2").size() == 1);
        assertEquals(29111, parametro(gravacoes("CancelaItemBalancoEstoque2").get(0), "ID_BALANCO_SEC").getAsInt());
        esperar(500);
        esperarItens(balanco);

        // close it
        clicar(balanco, R.id.btn_balanco2_produto_confirmar);
        esperarMensagem("Confirmar balanço?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Balanço confirmado com sucesso!");
        assertEquals(2901, parametro(gravacoes("ConfirmaBalancoEstoque2").get(0), "ID_BALANCO_CAB").getAsInt());
        assertEquals("", Global.getGlobal().getEmpresa().getBALANCO_ATIVO());
        assertNull(DBBalanco2.getBalanco2(2901));
    }
}

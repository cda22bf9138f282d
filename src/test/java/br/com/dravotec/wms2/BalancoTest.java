package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBBalanco2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaBalanco2;
import br.com.dravotec.wms2.paginas.PaginaCadastroItemBalanco;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Stock count — open a count, count its lines, cancel one, close it or drop it. */
public class BalancoTest extends TesteBase {

    private static final String EAN_AVEIA = "7892900029112";   // 02911, section 02901
    private static final String EAN_COCO = "7892900029129";    // 02912, section 02902

    /** Menu tile "Balanço": the list of counts of the stand-in. */
    private PaginaBalanco2 abrirBalanco() {
        // the count's sections come to the device with the menu's "Sincronizar"
        return abrirBalanco(sincronizarCadastros(logar()));
    }

    private PaginaBalanco2 abrirBalanco(PaginaMenu menu) {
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
        esperarItens(balanco, 2);
        esperar(500);   // the panel of the count opens
        return balanco;
    }

    private static RecyclerView itens(PaginaBalanco2 balanco) {
        return balanco.findViewById(R.id.lv_balanco2_itens);
    }

    private static void esperarItens(PaginaBalanco2 balanco, int n) {
        SwipeRefreshLayout srl = balanco.findViewById(R.id.srl_balanco2_produtos_lista);
        esperarAte(n + " itens do balanço", () -> linhas(itens(balanco)) == n && !srl.isRefreshing());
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
        esperarItens(balanco, 1);   // counted, it leaves the pending lines

        // a slip: a code that is no product of the device
        balanco.onRead("7892900029198");
        esperarMensagem("Produto inválido!");
        responder(DialogInterface.BUTTON_POSITIVE);

        contar(balanco, EAN_COCO, "3");
        esperarAte("a segunda contagem enviada", () -> gravacoes("ConfirmaItemBalancoEstoque2").size() == 2);
        esperarItens(balanco, 0);
        assertEquals(29111, parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(0), "ID_BALANCO_SEC").getAsInt());
        assertEquals(7.0, parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(0), "QTD").getAsDouble(), 0);
        assertEquals("02912", parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(1), "COD_PROD").getAsString());
        assertEquals(3.0, parametro(gravacoes("ConfirmaItemBalancoEstoque2").get(1), "QTD").getAsDouble(), 0);

        // 02912 is also found in section 02901, which the count lacks: a new line of 4
        balanco.onRead(EAN_COCO);
        esperar();
        clicar(ShadowDialog.getLatestDialog().findViewById(android.R.id.button3));   // "Novo"
        ShadowActivity.IntentForResult secoes = shadowOf(balanco).getNextStartedActivityForResult();
        assertEquals(PaginaListaEstoqueAereoSecoes.class.getName(), secoes.intent.getComponent().getClassName());
        shadowOf(balanco).receiveResult(secoes.intent, Activity.RESULT_OK,
                new Intent().putExtra("cod_sec", "02901").putExtra("codigo_enviado", EAN_COCO));
        informarQuantidade("4");
        esperarAte("a linha nova enviada", () -> gravacoes("SetJSONBalancoSec").size() == 1);
        assertEquals("02901", parametro(gravacoes("SetJSONBalancoSec").get(0), "COD_SEC").getAsString());
        assertEquals("02912", parametro(gravacoes("SetJSONBalancoSec").get(0), "COD_PROD").getAsString());
        assertEquals(4.0, parametro(gravacoes("SetJSONBalancoSec").get(0), "QTD_CONTAGEM").getAsDouble(), 0);
        esperar(500);
        esperarItens(balanco, 0);

        // the count of 02911 is cancelled from its line among the counted ones: it is pending again
        escolher((AutoCompleteTextView) balanco.findViewById(R.id.act_balanco2_filtro_situacao), 1);
        esperarItens(balanco, 3);   // with the new line
        tocarLinha(itens(balanco), R.id.tv_item_list_balanco_produto_cod_prod, "02911");
        clicar(balanco.produtoFragment.getView().findViewById(R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        esperarAte("o cancelamento enviado", () -> gravacoes("CancelaItemBalancoEstoque2").size() == 1);
        assertEquals(29111, parametro(gravacoes("CancelaItemBalancoEstoque2").get(0), "ID_BALANCO_SEC").getAsInt());
        esperar(500);
        esperarItens(balanco, 2);

        // the new line, which the server keeps under the ids it answered, is cancelled the same way
        tocarLinha(itens(balanco), R.id.tv_item_list_balanco_produto_cod_sec, "02901");
        clicar(balanco.produtoFragment.getView().findViewById(R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        esperarAte("o segundo cancelamento", () -> gravacoes("CancelaItemBalancoEstoque2").size() == 2);
        esperar(500);
        esperarItens(balanco, 1);

        // close it
        clicar(balanco, R.id.btn_balanco2_produto_confirmar);
        esperarMensagem("Confirmar balanço?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Balanço confirmado com sucesso!");
        assertEquals(2901, parametro(gravacoes("ConfirmaBalancoEstoque2").get(0), "ID_BALANCO_CAB").getAsInt());
        assertEquals("", Global.getGlobal().getEmpresa().getBALANCO_ATIVO());
        assertNull(DBBalanco2.getBalanco2(2901));
    }

    /** A closed count shows counted and can be recounted: a recounted line keeps its own quantity. */
    @Test
    public void contaFechaERecontaOBalanco() {
        PaginaBalanco2 balanco = abrirContagem();
        contar(balanco, EAN_AVEIA, "7");
        esperarItens(balanco, 1);
        long antes = System.currentTimeMillis() / 1000 * 1000;
        fechar(balanco);
        long depois = System.currentTimeMillis();
        esperarAte("o balanço contado", () -> "Sim".equals(marca(balanco, R.id.tv_item_list_balanco_contagem)));

        tocarLinha(balanco.findViewById(R.id.lv_balanco2_balancos), R.id.tv_item_list_balanco_id_balanco, "2901");
        clicar(balanco, R.id.btn_balanco2_balanco_recontagem);
        esperarMensagem("Tem certeza que deseja recontar o Balanço selecionado?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarItens(balanco, 2);
        // the recount brings the time the count was closed, and the device keeps it
        long contado = DBBalanco2.getBalanco2(2901).getDATA_HORA_CONTADO().getTime();
        assertTrue(antes <= contado && contado <= depois);
        esperar(500);
        contar(balanco, EAN_AVEIA, "5");
        esperarAte("a recontagem enviada", () -> gravacoes("ConfirmaItemBalancoEstoque2").size() == 2);
        esperarItens(balanco, 1);   // recounted, it leaves the pending lines
        escolher((AutoCompleteTextView) balanco.findViewById(R.id.act_balanco2_filtro_situacao), 1);
        esperarItens(balanco, 1);
        linha(itens(balanco), R.id.tv_item_list_balanco_produto_cod_prod, "02911");
        fechar(balanco);
        esperarAte("o balanço recontado", () -> "Sim".equals(marca(balanco, R.id.tv_item_list_balanco_recontagem)));
    }

    @Test
    public void comASecaoLidaOEscolhedorMostraSoAsLinhasDela() {
        // company 19 reads the section before the product; count 1902 has oat in 02901 and 02902, by expiry
        PaginaBalanco2 balanco = abrirBalanco(sincronizarCadastros(logarPelaEmpresa(19)));
        tocarLinha(balanco.findViewById(R.id.lv_balanco2_balancos), R.id.tv_item_list_balanco_id_balanco, "1902");
        clicar(balanco, R.id.btn_balanco2_balanco_contagem);
        esperarItens(balanco, 2);
        esperar(500);
        balanco.onRead("02901");
        esperar();
        balanco.onRead(EAN_AVEIA);
        esperarAte("as linhas do produto", () -> dialogoLista() != null);
        assertEquals(1, dialogoLista().getAdapter().getCount());
    }

    private static void fechar(PaginaBalanco2 balanco) {
        clicar(balanco, R.id.btn_balanco2_produto_confirmar);
        esperarMensagem("Confirmar balanço?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Balanço confirmado com sucesso!");
        responder(DialogInterface.BUTTON_POSITIVE);
    }

    /** The text of count 2901's column idMarca in the list of counts. */
    private static String marca(PaginaBalanco2 balanco, int idMarca) {
        View linha = linha(balanco.findViewById(R.id.lv_balanco2_balancos), R.id.tv_item_list_balanco_id_balanco, "2901");
        return ((TextView) linha.findViewById(idMarca)).getText().toString();
    }

    /** The count is opened by its label: a number typed on the keypad, or the label read by the camera. */
    @Test
    public void abreOBalancoPeloTecladoEPelaCamera() {
        PaginaBalanco2 balanco = abrirBalanco();
        View pesquisa = balanco.pesquisaBalancoFragment.getView();

        // a number that is no count of the server
        clicar(pesquisa.findViewById(R.id.btn_fragment_pesquisa_produto));
        ShadowActivity.IntentForResult teclado = shadowOf(balanco).getNextStartedActivityForResult();
        shadowOf(balanco).receiveResult(teclado.intent, Activity.RESULT_OK, new Intent().putExtra("resultado", "2999"));
        esperarMensagem("Balanco não encontrado. Verifique os dados e tente novamente!");
        responder(DialogInterface.BUTTON_NEGATIVE);

        // the camera reads the whole label BAL02901
        clicar(pesquisa.findViewById(R.id.btn_fragment_pesquisa_produto_camera));
        ShadowActivity.IntentForResult camera = shadowOf(balanco).getNextStartedActivityForResult();
        shadowOf(balanco).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("resultado", "BAL02901"));
        esperarItens(balanco, 2);
        assertEquals("2901", Global.getGlobal().getEmpresa().getBALANCO_ATIVO());
    }

    /** Closing from the options menu; the server refuses it once, and "Repetir" sends it again. */
    @Test
    public void confirmaPeloMenuDeOpcoesERepeteAposRecusa() {
        PaginaBalanco2 balanco = abrirContagem();
        servidor.falharProxima("ConfirmaBalancoEstoque2");
        clicar(balanco, R.id.btn_balanco2_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_balanco_confirmar));
        esperarMensagem("Confirmar balanço?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("a recusa", () -> "Repetir".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString()));
        assertEquals("2901", Global.getGlobal().getEmpresa().getBALANCO_ATIVO());

        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Balanço confirmado com sucesso!");
        assertEquals(1, gravacoes("ConfirmaBalancoEstoque2").size());
        assertNull(DBBalanco2.getBalanco2(2901));
    }

    /** Dropping the count removes it from the device only; nothing is sent. */
    @Test
    public void descartaOBalancoSoNoDispositivo() {
        PaginaBalanco2 balanco = abrirContagem();
        clicar(balanco, R.id.btn_balanco2_produto_cancel);
        esperarMensagem("Tem certeza que deseja cancelar a balanço?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("a lista de balanços", () -> linhas(balanco.findViewById(R.id.lv_balanco2_balancos)) > 0);
        assertEquals("", Global.getGlobal().getEmpresa().getBALANCO_ATIVO());
        assertNull(DBBalanco2.getBalanco2(2901));
        assertEquals(0, gravacoes("ConfirmaBalancoEstoque2").size());
    }

    /** The options menu's street filter ("Rua - x") shows only the lines of that street. */
    @Test
    public void filtraOsItensPelaRua() {
        PaginaBalanco2 balanco = abrirContagem();
        clicar(balanco, R.id.btn_balanco2_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_balanco_rua));
        androidx.appcompat.app.AlertDialog ruas = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ruas.getListView().performItemClick(null, 2, 2);   // TODAS, B29, B30
        SwipeRefreshLayout srl = balanco.findViewById(R.id.srl_balanco2_produtos_lista);
        esperarAte("os itens da rua B30", () -> linhas(itens(balanco)) == 1 && !srl.isRefreshing());
        linha(itens(balanco), R.id.tv_item_list_balanco_produto_cod_prod, "02912");
    }

    /** "Adicionar item": a product of the count in another picking section is sent as a picking line. */
    @Test
    public void adicionaLinhaPelaTelaDeCadastro() {
        PaginaBalanco2 balanco = abrirContagem();
        clicar(balanco, R.id.btn_balanco2_produto_adicionar_itemr);
        PaginaCadastroItemBalanco novo = proximaTela(balanco, PaginaCadastroItemBalanco.class);
        AutoCompleteTextView produto = novo.findViewById(R.id.act_cadastro_item_balanco_produto);
        produto.setText(EAN_COCO);
        produto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        esperar(500);
        ShadowActivity.IntentForResult secoes = shadowOf(novo).getNextStartedActivityForResult();
        while (!secoes.intent.getComponent().getClassName().equals(PaginaListaEstoqueAereoSecoes.class.getName()))
            secoes = shadowOf(novo).getNextStartedActivityForResult();   // the screens started before it
        shadowOf(novo).receiveResult(secoes.intent, Activity.RESULT_OK, new Intent().putExtra("cod_sec", "02901")
                .putExtra("descricao", "B29-001-01").putExtra("id_local_estoque", "1"));
        informarQuantidade("6");
        clicar(novo, R.id.btn_cadastro_item_balanco_confirmar);
        esperarMensagem("Confirma os dados inseridos?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Cadastrado realizado com sucesso!");
        JsonElement linha = gravacoes("SetJSONBalancoSec").get(0);
        assertEquals("02912", parametro(linha, "COD_PROD").getAsString());
        assertEquals("02901", parametro(linha, "COD_SEC").getAsString());
        assertEquals(6.0, parametro(linha, "QTD_CONTAGEM").getAsDouble(), 0);
        assertEquals("P", parametro(linha, "TIPO").getAsString());
    }
}

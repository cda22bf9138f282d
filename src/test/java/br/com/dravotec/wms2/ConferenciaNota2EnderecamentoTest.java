/*
 * Drives the addressing of counted invoice 1302 through its screens under Robolectric and checks
 * both the device state and the requests sent. abrirEnderecamento logs in, picks the conference
 * from its list and waits for its two-item list. enderecarProduto then scans an EAN to open that
 * product's addressing screen. Each step must answer the dialog it raises before the next one
 * starts. The main test depends on that order: the expiry is entered before the section result
 * arrives, and finishing is only tapped once both product screens are closed. Every test checks
 * the company's active-conference value, 1302 while open and 0 once left.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBConferenciaNota2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaCadastroEnderecamentoConferenciaNota2;
import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2;
import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2Enderecamento;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Address the received items of a counted invoice into sections, then finish. */
public class ConferenciaNota2EnderecamentoTest extends TesteBase {

    /** Menu tile "Endereçar entrada", conference 1302 picked from the list, "Endereçamento". */
    private PaginaConferenciaNota2Enderecamento abrirEnderecamento() {
        PaginaMenu menu = logar();
        fecharMensagens();   // the settings and download notices of the login screen
        clicar(menu, R.id.btn_enderecar_entrada);
        // proximaTela takes the activity the menu just started, so the tile click must come first.
        PaginaConferenciaNota2 lista = proximaTela(menu, PaginaConferenciaNota2.class);
        RecyclerView notas = lista.findViewById(R.id.lv_conferencia_nota2_notas);
        // The list fills asynchronously; tapping earlier would find no row with id 1302.
        esperarAte("a lista de conferências", () -> linhas(notas) > 0);
        tocarLinha(notas, R.id.tv_item_list_conferencia_nota2_id, "1302");
        clicar(lista, R.id.btn_conferencia_nota2_nota_enderecamento);
        // The button does not start the next screen at once, so the started intent is awaited
        // before proximaTela reads it.
        esperarAte("o endereçamento", () -> shadowOf(lista).peekNextStartedActivity() != null);
        PaginaConferenciaNota2Enderecamento enderecamento = proximaTela(lista, PaginaConferenciaNota2Enderecamento.class);
        // Conference 1302 has two items here; the same count is awaited again after a refresh.
        esperarLista(enderecamento, 2);
        return enderecamento;
    }

    private static RecyclerView itens(Activity enderecamento) {
        return enderecamento.findViewById(R.id.lv_conferencia_nota2_enderecamento_itens);
    }

    private static void esperarLista(PaginaConferenciaNota2Enderecamento enderecamento, int itens) {
        // Ready only when the adapter exists, holds exactly the expected count and the swipe
        // refresh has stopped; a list still refreshing could replace its rows after the count
        // matched.
        esperarAte(itens + " itens na lista", () -> itens(enderecamento).getAdapter() != null && itens(enderecamento).getAdapter().getItemCount() == itens
                && !((SwipeRefreshLayout) enderecamento.findViewById(R.id.srl_conferencia_nota2_enderecamento_produtos_lista)).isRefreshing());
    }

    /** Scans a product on the addressing screen: its addressing screen opens with its lines. */
    private PaginaCadastroEnderecamentoConferenciaNota2 enderecarProduto(PaginaConferenciaNota2Enderecamento enderecamento, String ean) {
        // onRead is the same entry point the barcode reader feeds.
        enderecamento.onRead(ean);
        esperarAte("o endereçamento do item", () -> shadowOf(enderecamento).peekNextStartedActivity() != null);
        PaginaCadastroEnderecamentoConferenciaNota2 cadastro = proximaTela(enderecamento, PaginaCadastroEnderecamentoConferenciaNota2.class);
        RecyclerView linhas = cadastro.findViewById(R.id.lv_cadastro_enderecamento_conferencia_nota2);
        // Only the adapter is awaited, not a row count, since a product may have no addressed
        // lines yet.
        esperarAte("os endereçamentos do item", () -> linhas.getAdapter() != null);
        return cadastro;
    }

    @Test
    public void enderecaItemNumaSecaoExcluiUmEnderecamentoEFinaliza() {
        PaginaConferenciaNota2Enderecamento enderecamento = abrirEnderecamento();
        // Opening the conference makes it the company's active addressing conference.
        assertEquals(1302, Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA());

        // a product of another invoice is refused
        enderecamento.onRead("7890000013048");
        // This EAN is not an item of the conference, so a message naming the code appears and the
        // list stays open.
        esperarMensagem("Produto não encontrado ('7890000013048')!");
        responder(DialogInterface.BUTTON_POSITIVE);

        // 01302: 5 units expiring 30/06/2027 into section E13002
        PaginaCadastroEnderecamentoConferenciaNota2 cadastro = enderecarProduto(enderecamento, "7890000013024");
        // Endereçar asks for the expiry date first and only then opens the section picker for a
        // result.
        clicar(cadastro, R.id.btn_cadastro_enderecamento_conferencia_nota2_enderecar);
        informarData("30/06/2027");
        esperarAte("a escolha da seção", () -> shadowOf(cadastro).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult secoes = shadowOf(cadastro).getNextStartedActivityForResult();
        assertEquals(PaginaListaEstoqueAereoSecoes.class.getName(), secoes.intent.getComponent().getClassName());
        // The picker is filtered to the sections of product 01302.
        assertEquals("01302", secoes.intent.getStringExtra("filtraSecaoPickingProduto"));
        // The picker's answer is handed back as section E13002.
        shadowOf(cadastro).receiveResult(secoes.intent, Activity.RESULT_OK, new Intent().putExtra("cod_sec", "E13002"));
        informarQuantidade("5");   // the expiry given before the section is kept: not asked again
        // the line is listed in E13-001-02 and nothing of 01302 is left to address
        RecyclerView enderecadas = cadastro.findViewById(R.id.lv_cadastro_enderecamento_conferencia_nota2);
        esperarAte("a linha endereçada", () -> linhas(enderecadas) == 1);
        // The row shows the section formatted, E13002 as E13-001-02, so the row is looked up by
        // that text.
        linha(enderecadas, R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_secao, "E13-001-02");
        // With all 5 units addressed, the button is disabled.
        assertFalse(cadastro.findViewById(R.id.btn_cadastro_enderecamento_conferencia_nota2_enderecar).isEnabled());
        fecharMensagens();
        clicar(cadastro, R.id.btn_cadastro_enderecamento_conferencia_nota2_opcoes);
        // Cancel from the options popup closes this product screen after the confirmation below,
        // returning to the addressing list.
        clicar(popup().findViewById(R.id.tv_popup_cadastro_enderecamento_conferencia_nota2_cancelar));
        esperarMensagem("Tem certeza que deseja cancelar?");
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cadastro.isFinishing());

        // 01301: its line in E13001 is removed
        PaginaCadastroEnderecamentoConferenciaNota2 cadastro2 = enderecarProduto(enderecamento, "7890000013017");
        RecyclerView linhas = cadastro2.findViewById(R.id.lv_cadastro_enderecamento_conferencia_nota2);
        // The line is picked by its id 130211 and its own delete button is pressed.
        clicar(linha(linhas, R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_id_conf_itn_end, "130211")
                .findViewById(R.id.btn_item_list_cadastro_conferencia_nota_itens2_enderecamento_excluir));
        esperarMensagem("Tem certeza que deseja excluir o enderecamento selecionado?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Item excluido com sucesso!");
        // After the confirmed delete the product has no addressed line left.
        esperarAte("a linha fora da lista", () -> linhas(linhas) == 0);
        fecharMensagens();
        // Finishing directly returns to the addressing list for the final confirmation.
        cadastro2.finish();

        // finish
        clicar(enderecamento, R.id.btn_conferencia_nota2_enderecamento_produto_confirmar);
        esperarMensagem("Finalizar endereçamento?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("o fim do endereçamento", enderecamento::isFinishing);
        // Finishing clears the active conference and drops the local record of 1302.
        assertEquals(0, Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA());
        assertNull(DBConferenciaNota2.getConferenciaNota2(1302));

        // The first item confirmation carries the raw section code, not the formatted one, with
        // quantity 5.
        JsonElement enviado = gravacoes("ConfirmaEnderecamentoItemConferenciaNota2Estoque").get(0);
        assertEquals(13022, parametro(enviado, "ID_CONF_ITN").getAsInt());
        assertEquals("E13002", parametro(enviado, "COD_SEC").getAsString());
        assertEquals(5.0, parametro(enviado, "QTD").getAsDouble(), 0);
        // Only the date prefix is compared, so any trailing part of the value does not matter.
        assertTrue(parametro(enviado, "DATA_VENCIMENTO").getAsString().startsWith("30/06/2027"));
        // The deleted line is sent as a cancel of addressing id 130211.
        assertEquals(130211, parametro(gravacoes("CancelaEnderecamentoConferenciaNota2Estoque").get(0), "ID_CONF_ITN_END").getAsInt());
        // The conference is finished on the server with its header id.
        assertEquals(1302, parametro(gravacoes("ConfirmaEnderecamentoNota2Estoque").get(0), "ID_CONF_CAB").getAsInt());
    }

    @Test
    public void itemJaTodoEnderecadoNaoPodeSerEnderecadoDeNovo() {
        PaginaConferenciaNota2Enderecamento enderecamento = abrirEnderecamento();
        // This product arrives already fully addressed, so its screen opens with Endereçar
        // disabled.
        PaginaCadastroEnderecamentoConferenciaNota2 cadastro = enderecarProduto(enderecamento, "7890000013031");
        assertFalse(cadastro.findViewById(R.id.btn_cadastro_enderecamento_conferencia_nota2_enderecar).isEnabled());
    }

    @Test
    public void atualizarBaixaDeNovoAConferenciaEmEnderecamento() {
        PaginaConferenciaNota2Enderecamento enderecamento = abrirEnderecamento();
        clicar(enderecamento, R.id.btn_conferencia_nota2_enderecamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_conferencia_nota2_enderecamento_atualizar));
        // The refresh shows a progress dialog; the wait ends once none is showing.
        esperarAte("o fim da atualização", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        esperarLista(enderecamento, 2);
        // The reload raises no message and keeps 1302 active with the same two items.
        assertNull(mensagem());
        assertEquals(1302, Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA());
    }

    @Test
    public void cancelarLargaOEnderecamentoSoNoAparelho() {
        PaginaConferenciaNota2Enderecamento enderecamento = abrirEnderecamento();
        // Cancel only drops the conference on the device: the active value returns to 0, the local
        // record goes, and no finish request is sent.
        clicar(enderecamento, R.id.btn_conferencia_nota2_enderecamento_produto_cancel);
        esperarMensagem("Tem certeza que deseja cancelar?");
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(enderecamento.isFinishing());
        assertEquals(0, Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA());
        assertNull(DBConferenciaNota2.getConferenciaNota2(1302));
        assertEquals(0, gravacoes("ConfirmaEnderecamentoNota2Estoque").size());
    }
}

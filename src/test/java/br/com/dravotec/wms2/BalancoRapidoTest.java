/*
 * Runs the quick count screen against company 19's data: it lists counts, creates one, scans items
 * with a reason, cancels a line, confirms or cancels the whole count, and checks the menu rules
 * that guard the tile. Each step triggers a request, and the test asserts the recorded body
 * through gravacoes and ultimaGravacao. The active count kept on Global's company is checked as it
 * is set and cleared. The tests share abrir, which clicks the menu tile and returns the screen it
 * started.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaBalancoRapidoEstoque;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Quick count (PaginaBalancoRapidoEstoque), company 19 (TIPO_BALANCO, permission for JOAO). */
public class BalancoRapidoTest extends TesteBase {

    @Test
    public void criaContaCancelaLinhaEConfirma() {
        // Cadastros are synced before opening, because without the synced reasons the tile only
        // asks for a sync (see semMotivosPedeSincronizacao).
        PaginaBalancoRapidoEstoque tela = abrir(sincronizarCadastros(logarPelaEmpresa(19)));
        RecyclerView cabs = tela.findViewById(R.id.lv_balanco_rapido_cab);
        esperarAte("a lista de balanços", () -> linhas(cabs) >= 2);
        // The row count is kept so the test can later check that the new count adds exactly one
        // row once it is finished.
        int listados = linhas(cabs);

        // a count already processed can't be opened
        tocarLinha(cabs, R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab, "3002");
        // With count 3002 selected, launching it shows the already-processed message, which is
        // answered with the negative button before the next step.
        clicar(tela, R.id.btn_balanco_rapido_cab_lancar);
        esperarMensagem("Balanço Rápido já processado");
        responder(DialogInterface.BUTTON_NEGATIVE);

        clicar(tela, R.id.btn_balanco_rapido_cab_criar);
        // The description is typed in lowercase, and the header below ends with it in capitals.
        responderTexto("corredor l30 noite");
        TextView desc = tela.findViewById(R.id.tv_balanco_rapido_desc);
        esperarAte("o balanço criado", () -> desc.getText().toString().endsWith("BALANCO RAPIDO: CORREDOR L30 NOITE"));
        // The header request carries ID_SELECAO_PROD_CAB 0 for a new count. The id the app then
        // keeps as BALANCO_RAPIDO_ATIVO is what the header shows before " - ".
        assertEquals(0, ultimaGravacao("SetJSONSelecaoProd").get(0).getAsJsonObject().get("ID_SELECAO_PROD_CAB").getAsInt());   // a new one
        int novo = Global.getGlobal().getEmpresa().getBALANCO_RAPIDO_ATIVO();
        assertTrue(desc.getText().toString().startsWith(novo + " - "));

        // a scan with no quantity asks it, then the reason
        ler(tela, "7893000030114");
        // The read brings no quantity, so 6 is typed first and the reason list opens afterwards.
        // The item is sent only once a reason is picked.
        informarQuantidade("6");
        esperarAte("a lista de motivos", TesteBase::listaAberta);
        marcar("CONTAGEM DE AVARIADOS");
        esperarAte("o item confirmado", () -> gravacoes("ConfirmaItemSelecaoProdEstoque").size() == 1);
        JsonObject item = ultimaGravacao("ConfirmaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals(novo, item.get("ID_SELECAO_PROD_CAB").getAsInt());
        assertEquals("03011", item.get("COD_PROD").getAsString());
        assertEquals("03001", item.get("COD_SEC").getAsString());
        // The picked reason goes out as motivo id 3032, and the line is sent under the new count
        // with the 6 that was typed.
        assertEquals(3032, item.get("ID_SELECAO_PROD_MOTIVO").getAsInt());
        assertEquals(6.0, item.get("QTD").getAsDouble(), 0.001);

        // quantity typed before the code: no quantity dialog
        RecyclerView itens = tela.findViewById(R.id.lv_balanco_rapido_itens);
        esperarAte("a lista de itens", () -> linhas(itens) == 1);
        // In 3*03012 the quantity 3 comes before the asterisk and product 03012 after it, so only
        // the reason is asked and QTD is sent as 3.0.
        tela.pesquisaProdutoFragment.getEdit().setText("3*03012");
        tela.pesquisaProdutoFragment.pesquisar();
        esperarAte("a lista de motivos", TesteBase::listaAberta);
        marcar("CONTAGEM NORMAL");
        esperarAte("o segundo item", () -> gravacoes("ConfirmaItemSelecaoProdEstoque").size() == 2);
        item = ultimaGravacao("ConfirmaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals("03012", item.get("COD_PROD").getAsString());
        assertEquals(3.0, item.get("QTD").getAsDouble(), 0.001);
        esperarAte("os dois itens", () -> linhas(itens) == 2);

        // cancel the first line: tap it, Cancelar in the product panel
        clicar(linha(itens, R.id.tv_item_list_selecao_prod_itn_cod_prod, "03011"));
        // A short pause lets the product panel opened by the row tap appear before its cancel
        // button is clicked.
        esperar(500);
        clicar(tela.findViewById(R.id.btn_fragment_produto_cancelar_separacao));
        esperarMensagem("Item cancelado com sucesso!");
        JsonObject cancelado = ultimaGravacao("CancelaItemSelecaoProdEstoque").get(0).getAsJsonObject();
        assertEquals(novo, cancelado.get("ID_SELECAO_PROD_CAB").getAsInt());
        // The cancel request repeats the count id and the line's reason 3032, not only the
        // product.
        assertEquals(3032, cancelado.get("ID_SELECAO_PROD_MOTIVO").getAsInt());
        fecharMensagens();
        esperarAte("uma linha", () -> linhas(itens) == 1);

        clicar(tela, R.id.btn_balanco_rapido_opcoes);
        // Confirming goes through the options popup and then a yes/no question.
        clicar(popup().findViewById(R.id.tv_popup_balanco_rapido_confirmar));
        esperarMensagem("Confirmar Balanço Rápido?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Balanço Rápido confirmado com sucesso!");
        assertEquals(novo, ultimaGravacao("ConfirmaSelecaoProdEstoque").get(0).getAsJsonObject().get("ID_SELECAO_PROD_CAB").getAsInt());
        // After confirming, the active count is cleared to 0, and the list must grow by one row
        // with the new id marked FINALIZADO.
        assertEquals(0, Global.getGlobal().getEmpresa().getBALANCO_RAPIDO_ATIVO());
        esperarAte("o novo finalizado na lista", () -> linhas(cabs) == listados + 1 && "FINALIZADO".equals(((TextView) linha(cabs,
                R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab, String.valueOf(novo)).findViewById(R.id.tv_item_list_selecao_prod_cab_situacao)).getText().toString()));
    }

    /** A scanned label opens the count with its lines; an unknown product is refused; the open count comes back from the menu, and cancelled leaves the list. */
    @Test
    public void abrePelaEtiquetaRecusaProdutoDesconhecidoVoltaAbertoECancela() {
        PaginaMenu menu = sincronizarCadastros(logarPelaEmpresa(19));
        PaginaBalancoRapidoEstoque tela = abrir(menu);
        esperarAte("a lista de balanços", () -> linhas(tela.findViewById(R.id.lv_balanco_rapido_cab)) >= 2);
        int listados = linhas(tela.findViewById(R.id.lv_balanco_rapido_cab));
        // Reading the label opens count 3001 together with the line already counted in it, 03013.
        tela.onRead("CAR03001");
        TextView desc = tela.findViewById(R.id.tv_balanco_rapido_desc);
        esperarAte("o balanço aberto", () -> desc.getText().toString().equals("3001 - BALANCO RAPIDO: CORREDOR L30"));
        RecyclerView itens = tela.findViewById(R.id.lv_balanco_rapido_itens);
        esperarAte("a linha já contada", () -> linhas(itens) == 1);
        // The returned row is not used here; the call only looks up the row holding 03013.
        linha(itens, R.id.tv_item_list_selecao_prod_itn_cod_prod, "03013");

        tela.onRead("7893000039999");
        esperarMensagem("Produto não encontrado ('7893000039999')!");
        // The unknown code sends no item request.
        assertEquals(0, gravacoes("ConfirmaItemSelecaoProdEstoque").size());
        fecharMensagens();

        tela.finish();
        // Reopened from the same menu after the screen is finished, it shows 3001 again, so the
        // open count outlives the screen.
        PaginaBalancoRapidoEstoque deNovo = abrir(menu);
        TextView desc2 = deNovo.findViewById(R.id.tv_balanco_rapido_desc);
        esperarAte("o mesmo balanço", () -> desc2.getText().toString().equals("3001 - BALANCO RAPIDO: CORREDOR L30"));

        // cancelled, it leaves the list (open and finished counts are listed)
        RecyclerView cabs = deNovo.findViewById(R.id.lv_balanco_rapido_cab);
        clicar(deNovo, R.id.btn_balanco_rapido_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_balanco_rapido_cancelar));
        esperarMensagem("Tem certeza que deseja cancelar o Balanço Rápido?");
        // This confirmation is answered by its button text rather than by a DialogInterface button
        // constant.
        responder("Sim, tenho certeza");
        // Open and finished counts are listed but cancelled ones are not, so the rows drop to one
        // less than listados.
        esperarAte("o balanço cancelado fora da lista", () -> linhas(cabs) == listados - 1);
    }

    /** The tile needs the company's quick count type, the user's permission and the synced reasons. */
    @Test
    public void menuPedeTipoPermissaoEMotivos() {
        PaginaMenu menu = logar();
        // Plain logar, not company 19, leaves the tile invisible, and a click only shows the
        // permission toast and starts no activity.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.rl_menu_balanco_rapido).getVisibility());
        clicar(menu, R.id.btn_balanco_rapido);
        assertEquals("Você não tem permissão para executar esta ação!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).peekNextStartedActivity());
    }

    @Test
    public void semMotivosPedeSincronizacao() {
        PaginaMenu menu = logarPelaEmpresa(19);
        // Company 19 shows the tile, but without sincronizarCadastros both this tile and
        // btn_lote_saida answer with the sync message and start nothing.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_menu_balanco_rapido).getVisibility());
        clicar(menu, R.id.btn_balanco_rapido);
        esperarMensagem("Sincronização nescessária para utlização desta função");
        fecharMensagens();
        clicar(menu, R.id.btn_lote_saida);
        esperarMensagem("Sincronização nescessária para utlização desta função");
        assertNull(shadowOf(menu).peekNextStartedActivity());
    }


    private PaginaBalancoRapidoEstoque abrir(PaginaMenu menu) {
        clicar(menu, R.id.btn_balanco_rapido);
        // proximaTela takes the screen that the menu click started, typed as the quick count page.
        return proximaTela(menu, PaginaBalancoRapidoEstoque.class);
    }
}

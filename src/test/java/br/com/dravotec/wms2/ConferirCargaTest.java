/*
 * Checks a load from the menu through Conferir Carga, driving the screen as the barcode reader
 * would and inspecting the requests the app sends. abrirCarga opens the screen and reads CAR plus
 * the load code. It then waits until the company's active load is that code and its items are
 * listed. ler waits until product search accepts input and no alert is open, so a read is never
 * dropped while a dialog is showing. conferencia picks the n-th ConfirmaConferenciaCargaEstoque
 * request sent for a given load. The @After step waits for background tasks so none spill into the
 * next test.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBCarga;
import br.com.dravotec.wms2.bd.DBCargaItens;
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaConferirCarga;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Check a load (Conferir Carga), from the menu, against the stand-in's picked loads. */
public class ConferirCargaTest extends TesteBase {

    private static final String ARROZ_CAIXA = "17891000100100";   // 00010, 6 per box
    private static final String FEIJAO = "7891000200209";         // 00020
    private static final String REFRIGERANTE = "7891000300305";   // 00030

    @After
    public void terminar() {
        esperarTarefas();
    }

    /** Menu tile "Conferir Carga", then the load read as CAR#####, as the reader would. */
    private PaginaConferirCarga abrirCarga(PaginaMenu menu, String codBord) {
        fecharMensagens();
        clicar(menu, R.id.btn_conferir_carga);
        PaginaConferirCarga tela = proximaTela(menu, PaginaConferirCarga.class);
        RecyclerView cargas = tela.findViewById(R.id.lv_conferir_carga_cargas);
        esperarAte("a lista de cargas", () -> cargas.getAdapter() != null && cargas.getAdapter().getItemCount() > 0);
        // The screen only takes a load from a read prefixed with CAR, as the load label gives it.
        tela.onRead("CAR" + codBord);
        RecyclerView itens = tela.findViewById(R.id.lv_conferir_carga_itens);
        esperarAte("os itens da carga " + codBord,
                () -> codBord.equals(Global.getGlobal().getEmpresa().getCARGA_ATIVA())
                        && itens.getAdapter() != null && itens.getAdapter().getItemCount() > 0);
        return tela;
    }

    /** A read of the reader, once the screen takes one (no dialog open, the list not reloading). */
    private static void ler(PaginaConferirCarga tela, String codigo) {
        esperarAte("a pesquisa livre", () -> tela.pesquisaProdutoFragment.canSearch() && !Global.getGlobal().hasAlertaAtivo());
        tela.onRead(codigo);
    }

    private static void opcao(PaginaConferirCarga tela, int id) {
        clicar(tela, R.id.btn_conferir_carga_opcoes);
        clicar(popup().findViewById(id));
    }

    /** The items the app sent in its n-th ConfirmaConferenciaCargaEstoque for this load. */
    private static JsonArray conferencia(String codBord, int n) {
        // Only requests whose first parameter is this load are counted; the post-increment makes
        // the first match n = 0. The method gives null until the n-th one is sent, so callers poll
        // it with esperarAte.
        int i = 0;
        for (JsonElement e : gravacoes("ConfirmaConferenciaCargaEstoque")) {
            JsonArray p = e.getAsJsonObject().getAsJsonArray("params");
            // The third parameter holds the array of checked items.
            if (p.get(0).getAsString().equals(codBord) && i++ == n) return p.get(2).getAsJsonArray();
        }
        return null;
    }

    @Test
    public void confereCargaLendoOsItensEFinaliza() {
        PaginaConferirCarga tela = abrirCarga(logar(), "00201");
        // Opening the load logs its start with an empty second field.
        assertTrue(gravacoes("GravaLogCarga").toString().contains("\"00201\",\"\",\"INICIADA A CONFERENCIA\""));

        ler(tela, ARROZ_CAIXA);
        // Two boxes of 6 are checked, which is sent below as QTD 12.
        informarQuantidade("Quantidade à conferir:", 2, 0);
        esperarAte("a 1ª conferência", () -> conferencia("00201", 0) != null);

        ler(tela, REFRIGERANTE);
        // No boxes and 3 units are checked, which is sent as QTD 3.
        informarQuantidade("Quantidade à conferir:", 0, 3);
        esperarAte("a 2ª conferência", () -> conferencia("00201", 1) != null);

        ler(tela, "7890000000000");
        // A code outside the load is refused with a message naming it.
        esperarMensagem("Produto não encontrado nesta carga ('7890000000000')!");
        responder("OK");

        JsonObject arroz = conferencia("00201", 0).get(0).getAsJsonObject();
        assertEquals("00010", arroz.get("COD_PROD").getAsString());
        assertEquals(12.0, arroz.get("QTD").getAsDouble(), 0);
        JsonObject refrigerante = conferencia("00201", 1).get(0).getAsJsonObject();
        assertEquals("00030", refrigerante.get("COD_PROD").getAsString());
        assertEquals(3.0, refrigerante.get("QTD").getAsDouble(), 0);

        opcao(tela, R.id.tv_popup_conferir_carga_opcoes_imprimir_etiqueta);
        // The label request carries the load code in its JSON.
        esperarAte("a etiqueta", () -> gravacoes("SetJSONImpressao").toString().contains("\"COD_BORD\":\"00201\""));
        esperarMensagem("Impressão enviada com sucesso!");   // its message, read before the next option
        responder("OK");

        opcao(tela, R.id.tv_popup_conferir_carga_opcoes_confirmar);
        esperarMensagem("Confirmar conferência da carga?");
        responder("Sim");
        // Confirming logs the finish, clears the active load and takes the load off the list,
        // leaving 2.
        esperarMensagem("Conferência confirmada com sucesso!");
        assertTrue(gravacoes("GravaLogCarga").toString().contains("FINALIZADA A CONFERENCIA"));
        assertEquals("", Global.getGlobal().getEmpresa().getCARGA_ATIVA());
        esperarAte("a carga conferida fora da lista", () -> linhas(tela, R.id.lv_conferir_carga_cargas) == 2);
    }

    @Test
    public void faltaEnviadaUmaVezConferenciaNaoPassaDoSeparadoECargaLargada() {
        PaginaConferirCarga tela = abrirCarga(logar(), "00202");

        // Feijão: the count is left, and 2 of its 5 are reported missing from the product panel.
        ler(tela, FEIJAO);
        // No is answered to the count dialog, so nothing is counted and the product panel stays
        // open.
        esperarAte("o diálogo de quantidade", () -> "Quantidade à conferir:".equals(perguntaQuantidade()));
        clicar(ShadowDialog.getLatestDialog().findViewById(R.id.alerta_quantidade_produto_btn_nao));
        View falta = tela.findViewById(R.id.btn_fragment_produto_falta_separacao_simplificado);
        // The panel shows either its simplified or its full shortage button; the simplified one is
        // used when it carries a tag.
        clicar(falta.getTag() != null ? falta : tela.findViewById(R.id.btn_fragment_produto_falta_separacao));
        informarQuantidade("Quantidade faltando:", 0, 2);
        esperarMensagem("Falta confirmada com sucesso!");
        responder("OK");
        // The shortage is sent at once as the first confirmation, with QTD_FALTA_CONFERENCIA 2.
        JsonObject feijao = conferencia("00202", 0).get(0).getAsJsonObject();
        assertEquals("00020", feijao.get("COD_PROD").getAsString());
        assertEquals(2.0, feijao.get("QTD_FALTA_CONFERENCIA").getAsDouble(), 0);

        ler(tela, REFRIGERANTE);
        informarQuantidade("Quantidade à conferir:", 0, 3);
        esperarAte("a conferência", () -> conferencia("00202", 1) != null);
        // The next confirmation holds only the soft drink: the shortage already sent is not sent
        // again.
        JsonArray segunda = conferencia("00202", 1);
        assertEquals(1, segunda.size());
        assertEquals("00030", segunda.get(0).getAsJsonObject().get("COD_PROD").getAsString());

        // After sending, the local shortage of 00020 is back to 0, which keeps it from being
        // resent.
        CargaItem noAparelho = DBCargaItens.getCargaItens("00202", "00020", "N", "", "", "", "", "", false, false).get(0);
        assertEquals(0.0, noAparelho.getQTD_FALTA_CONFERENCIA_LOCAL(), 0);

        // All 3 soft drinks are already counted, so a further read is refused.
        ler(tela, REFRIGERANTE);
        esperarMensagem("Todas as unidades deste produto já foram conferidas!");
        responder("OK");

        // Dropping the check only forgets the load on this device.
        int gravadas = servidor.writes().size();
        opcao(tela, R.id.tv_popup_conferir_carga_opcoes_cancelar);
        esperarMensagem("Tem certeza que deseja cancelar a conferência da Carga?");
        responder("Sim, tenho certeza");
        assertEquals("", Global.getGlobal().getEmpresa().getCARGA_ATIVA());
        assertNull(DBCarga.getCarga("00202"));
        assertEquals(gravadas, servidor.writes().size());
    }

    /** What the load's list shows for product 00010 (pending, as the list opens). */
    private static String arroz(PaginaConferirCarga tela) {
        // naLinha reads the pending text of the row whose product code is 00010.
        return naLinha(tela, R.id.lv_conferir_carga_itens, R.id.tv_item_list_conferencia_cod_prod, "00010", R.id.tv_item_list_conferencia_pendente);
    }

    @Test
    public void cancelaERemoveAConferenciaDoOperador() {
        // JOAO checks a box (6) of the 12 picked of product 00010, removes 2 of them, then cancels his check.
        PaginaConferirCarga tela = abrirCarga(logar(), "00201");
        ler(tela, ARROZ_CAIXA);
        // One box of 6 is checked, so 12 picked minus 6 leaves 6 pending.
        informarQuantidade("Quantidade à conferir:", 1, 0);
        esperarAte("6 pendentes", () -> "6 UN".equals(arroz(tela)));

        // lerEPressionar reads the EAN, leaves the count dialog and presses the remove button,
        // simplified or full.
        lerEPressionar(tela, ARROZ_CAIXA, "Quantidade à conferir:", R.id.btn_fragment_produto_remover_produto_carga_simplificado, R.id.btn_fragment_produto_remover_produto_carga);
        // Removing 2 of the 6 checked raises the pending count from 6 to 8.
        removerUnidades("2");
        esperarAte("8 pendentes", () -> "8 UN".equals(arroz(tela)));

        lerEPressionar(tela, ARROZ_CAIXA, "Quantidade à conferir:", R.id.btn_fragment_produto_cancelar_separacao_simplificado, R.id.btn_fragment_produto_cancelar_separacao);
        // Cancelling the operator's check undoes the rest, so all 12 are pending again.
        cancelarNaLista();
        esperarAte("12 pendentes", () -> "12 UN".equals(arroz(tela)));
    }
}

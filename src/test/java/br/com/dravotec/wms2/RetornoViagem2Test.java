package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaRetornoViagem2;

/**
 * Job 21: trip return by return line (PaginaRetornoViagem2), company 3, which returns trips by
 * line (TIPO_RETORNO_VIAGEM OCORRENCIA) and has the box count, the surpluses and the auto-count.
 */
public class RetornoViagem2Test extends TesteBase {

    private PaginaRetornoViagem2 abrirViagem(String codViagem, String titulo) {
        PaginaMenu menu = logar(3);
        sincronizarProdutos(menu);
        fecharDialogos();
        clicar(menu, R.id.btn_retorno_viagem);
        PaginaRetornoViagem2 tela = proximaTela(menu, PaginaRetornoViagem2.class);
        tela.onRead("VIA" + codViagem);
        esperarAte("a viagem", () -> ((TextView) tela.findViewById(R.id.tv_retorno_viagem2_desc)).getText().toString().equals(titulo));
        esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem2_produto_confirmar).isEnabled());
        return tela;
    }

    private static int itens(PaginaRetornoViagem2 tela) {
        RecyclerView.Adapter<?> a = ((RecyclerView) tela.findViewById(R.id.lv_retorno_viagem2_itens)).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    private static JsonObject ultima(String metodo, int parametro) {
        JsonArray g = gravacoes(metodo);
        return g.get(g.size() - 1).getAsJsonObject().get("params").getAsJsonArray().get(parametro).getAsJsonObject();
    }

    private static void opcao(PaginaRetornoViagem2 tela, int id) {
        clicar(tela, R.id.btn_retorno_viagem2_opcoes);
        clicar(popup().findViewById(id));
    }

    @Test
    public void confereAsDevolucoesEConfirmaORetorno() {
        PaginaRetornoViagem2 tela = abrirViagem("00201", "00201 - PIRACICABA");
        assertEquals(3, itens(tela));

        // a mistake: a product with no return line on this trip
        tela.onRead("00153");
        esperarMensagem("Nenhuma devolução do produto selecionado foi encontrada ('00153')!");
        responder("OK");

        // two of product 151 on the second order's line, expiry picked from the dates it moved with
        int enviados = gravacoes("ConfirmaItemRetornoViagemEstoque").size();
        tela.onRead("2*00151");
        esperarAte("a escolha da linha", () -> dialogoLista() != null);
        escolherNaLista(R.id.tv_item_list_viagem2_retorno_id_devolucao_itn, "5002");
        responder("Confirmar");
        esperarAte("as datas", () -> dialogoLista() != null);
        escolherNaLista(R.id.tv_item_auto_complete_valor, "30/06/2027");
        esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 1);
        JsonObject item = ultima("ConfirmaItemRetornoViagemEstoque", 0);
        assertEquals(5002, item.get("ID_DEVOLUCAO_ITN").getAsInt());
        assertEquals(2.0, item.get("QTD").getAsDouble(), 0);
        assertEquals("30/06/2027 00:00:00", item.get("DATA_VENCIMENTO").getAsString());
        esperarAte("as pendências", () -> itens(tela) == 2);

        // lines still pending block the confirmation
        opcao(tela, R.id.tv_popup_retorno_viagem2_confirmar);
        responder("Sim");
        esperarMensagem("Existem itens pendentes. Favor verificar");
        responder("OK");

        // the return label of a line
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem2_itens), R.id.tv_item_list_viagem2_retorno_id_devolucao_itn, "5003");
        int impressoes = gravacoes("SetJSONImpressao").size();
        opcao(tela, R.id.tv_popup_retorno_viagem2_imprimir_rosto);
        esperarAte("a impressão", () -> gravacoes("SetJSONImpressao").size() == impressoes + 1);
        JsonArray impressao = gravacoes("SetJSONImpressao").get(impressoes).getAsJsonObject().get("params").getAsJsonArray();
        assertEquals("ROSTO_DEV", impressao.get(0).getAsString());
        assertEquals("5003", impressao.get(1).getAsJsonObject().get("ID_DEVOLUCAO_ITN").getAsString());

        // the rest is counted automatically from the server's pending expiry dates
        opcao(tela, R.id.tv_popup_retorno_viagem2_lancar_automaticamente);
        responder("Sim");
        esperarAte("o lançamento", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 3);
        assertEquals(5003, ultima("ConfirmaItemRetornoViagemEstoque", 0).get("ID_DEVOLUCAO_ITN").getAsInt());
        esperarAte("nada pendente", () -> itens(tela) == 0);

        // confirm with the box count; Cancel on the sending progress still lets the return go on
        opcao(tela, R.id.tv_popup_retorno_viagem2_confirmar);
        responder("Sim");
        esperarMensagem("Digite o número de caixas da viagem:");
        digitarNoDialogo("4");
        comTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirmar").performClick();
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) shadowOf(Looper.getMainLooper()).runOneTask();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperarMensagem("Retorno confirmado com sucesso!");
        assertEquals(4, ultima("SetNumeroCaixasViagem", 0).get("NR_CAIXAS").getAsInt());
        assertEquals("00201", ultima("ConfirmaRetornoViagemEstoque", 0).get("COD_VIAGEM").getAsString());
        assertNull(DBViagem2.get("00201"));
        assertEquals("", Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
    }
}

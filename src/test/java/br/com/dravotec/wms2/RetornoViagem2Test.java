/*
 * Exercises the trip return screen against the test server: helpers log in under a company code,
 * sync, open the trip list and read a trip by scanning VIA plus its code, then tests scan
 * products, answer dialogs and check positional parameters of recorded calls. abrirRetorno
 * defaults to company code 15 and abrirViagem chains it with lerViagem, so a test starts from a
 * loaded trip whose confirm button is enabled. Counts come from the adapters with -1 for no
 * adapter yet, so waits can tell an unset list from an empty one.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaConsultaProduto;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaRetornoViagem2;
import br.com.dravotec.wms2.paginas.PaginaRetornoViagem2Informacoes;
import br.com.dravotec.wms2.paginas.PaginaRetornoViagem2Sobras;

/**
 * Trip return by return line (PaginaRetornoViagem2), company 3, which returns trips by
 * line (TIPO_RETORNO_VIAGEM OCORRENCIA) and has the box count, the surpluses and the auto-count.
 */
public class RetornoViagem2Test extends TesteBase {

    private PaginaRetornoViagem2 abrirRetorno() {
        return abrirRetorno(15);
    }

    private PaginaRetornoViagem2 abrirRetorno(int codEmp) {
        PaginaMenu menu = logarPelaEmpresa(codEmp);
        sincronizarCadastros(menu);
        fecharMensagens();
        clicar(menu, R.id.btn_retorno_viagem);
        PaginaRetornoViagem2 tela = proximaTela(menu, PaginaRetornoViagem2.class);
        // Passes only once the adapter exists and holds at least one trip.
        esperarAte("a lista de viagens", () -> {
            RecyclerView.Adapter<?> a = ((RecyclerView) tela.findViewById(R.id.lv_retorno_viagem2_viagems)).getAdapter();
            return a != null && a.getItemCount() > 0;
        });
        return tela;
    }

    private PaginaRetornoViagem2 abrirViagem(String codViagem, String titulo) {
        return abrirViagem(15, codViagem, titulo);
    }

    private PaginaRetornoViagem2 abrirViagem(int codEmp, String codViagem, String titulo) {
        return lerViagem(abrirRetorno(codEmp), codViagem, titulo);
    }

    private static PaginaRetornoViagem2 lerViagem(PaginaRetornoViagem2 tela, String codViagem, String titulo) {
        // A trip is read like a scanned label: VIA followed by the trip code, e.g. VIA00201.
        tela.onRead("VIA" + codViagem);
        esperarAte("a viagem", () -> ((TextView) tela.findViewById(R.id.tv_retorno_viagem2_desc)).getText().toString().equals(titulo));
        // The title shows the trip is loaded; the enabled confirm button shows the item list is
        // ready for the next scan.
        esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem2_produto_confirmar).isEnabled());
        return tela;
    }

    private static int itens(PaginaRetornoViagem2 tela) {
        RecyclerView.Adapter<?> a = ((RecyclerView) tela.findViewById(R.id.lv_retorno_viagem2_itens)).getAdapter();
        // -1 marks a list with no adapter yet, unlike 0 for an empty one.
        return a == null ? -1 : a.getItemCount();
    }

    private static JsonObject ultima(String metodo, int parametro) {
        JsonArray g = gravacoes(metodo);
        // Expects at least one recorded call; with none, get(-1) throws.
        return g.get(g.size() - 1).getAsJsonObject().get("params").getAsJsonArray().get(parametro).getAsJsonObject();
    }

    private static void opcao(PaginaRetornoViagem2 tela, int id) {
        clicar(tela, R.id.btn_retorno_viagem2_opcoes);
        clicar(popup().findViewById(id));
    }

    @Test
    public void confereAsDevolucoesEConfirmaORetorno() {
        PaginaRetornoViagem2 tela = abrirViagem("00201", "00201 - PIRACICABA");
        // Trip 00201 starts with three pending return lines.
        assertEquals(3, itens(tela));
        RecyclerView viagens = tela.findViewById(R.id.lv_retorno_viagem2_viagems);
        // Trip rows are counted now so the end can check that exactly one trip left the list.
        int listadas = linhas(viagens);

        // a mistake: a product with no return line on this trip
        tela.onRead("00153");
        esperarMensagem("Nenhuma devolução do produto selecionado foi encontrada ('00153')!");
        responder("OK");

        // two of product 151 on the second order's line, one at a time, expiry picked from the dates it
        // moved with: the server adds the second to the first's row, and the line is done
        int enviados = gravacoes("ConfirmaItemRetornoViagemEstoque").size();
        for (int i = 1; i <= 2; i++) {
            esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem2_produto_confirmar).isEnabled());
            // Each pass scans one unit of product 00151, the 1 before the asterisk.
            tela.onRead("1*00151");
            esperarAte("a escolha da linha", () -> dialogoLista() != null);
            escolherNaLista(R.id.tv_item_list_viagem2_retorno_id_devolucao_itn, "5002");
            responder("Confirmar");
            int n = enviados + i;
            // the line's row without an expiry asks for it; the second time its row of 30/06/2027 may come first
            esperarAte("as datas ou o envio", () -> dialogoLista() != null || gravacoes("ConfirmaItemRetornoViagemEstoque").size() == n);
            if (dialogoLista() != null) escolherNaLista(R.id.tv_item_auto_complete_valor, "30/06/2027");
            esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == n);
            // Either way the expiry sent is the chosen date at midnight.
            assertEquals("30/06/2027 00:00:00", ultima("ConfirmaItemRetornoViagemEstoque", 0).get("DATA_VENCIMENTO").getAsString());
        }
        JsonObject item = ultima("ConfirmaItemRetornoViagemEstoque", 0);
        assertEquals(5002, item.get("ID_DEVOLUCAO_ITN").getAsInt());
        assertEquals(1.0, item.get("QTD").getAsDouble(), 0);
        esperarAte("as pendências", () -> itens(tela) == 2);

        // lines still pending block the confirmation
        opcao(tela, R.id.tv_popup_retorno_viagem2_confirmar);
        responder("Sim");
        // With two lines still pending, confirming is refused.
        esperarMensagem("Existem itens pendentes. Favor verificar");
        responder("OK");

        // the return label of a line
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem2_itens), R.id.tv_item_list_viagem2_retorno_id_devolucao_itn, "5003");
        // Baseline so the call this print adds is found at index impressoes.
        int impressoes = gravacoes("SetJSONImpressao").size();
        opcao(tela, R.id.tv_popup_retorno_viagem2_imprimir_rosto);
        esperarAte("a impressão", () -> gravacoes("SetJSONImpressao").size() == impressoes + 1);
        JsonArray impressao = gravacoes("SetJSONImpressao").get(impressoes).getAsJsonObject().get("params").getAsJsonArray();
        assertEquals("ROSTO_DEV", impressao.get(0).getAsString());
        assertEquals("5003", impressao.get(1).getAsJsonObject().get("ID_DEVOLUCAO_ITN").getAsString());
        esperarMensagem("Impressão enviada com sucesso!");   // its message, read before the next option
        responder("OK");

        // the rest is counted automatically from the server's pending expiry dates
        opcao(tela, R.id.tv_popup_retorno_viagem2_lancar_automaticamente);
        responder("Sim");
        esperarAte("o lançamento", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 4);
        assertEquals(5003, ultima("ConfirmaItemRetornoViagemEstoque", 0).get("ID_DEVOLUCAO_ITN").getAsInt());
        esperarAte("nada pendente", () -> itens(tela) == 0);

        // notes
        opcao(tela, R.id.tv_popup_retorno_viagem2_mais_info);
        PaginaRetornoViagem2Informacoes info = proximaTela(tela, PaginaRetornoViagem2Informacoes.class);
        digitar(info, R.id.et_retorno_viagem_informacoes_obs, "Duas caixas sem etiqueta");
        clicar(info, R.id.btn_retorno_viagem_informacoes_voltar);

        // confirm with the box count; Cancel on the sending progress still lets the return go on
        opcao(tela, R.id.tv_popup_retorno_viagem2_confirmar);
        responder("Sim");
        esperarMensagem("Digite o número de caixas da viagem:");
        digitarNoDialogo("4");
        // Four boxes are typed before Confirmar.
        comTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirmar").performClick();
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) shadowOf(Looper.getMainLooper()).runOneTask();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperarMensagem("Retorno confirmado com sucesso!");
        assertEquals(4, ultima("SetNumeroCaixasViagem", 0).get("NR_CAIXAS").getAsInt());
        assertEquals("00201", ultima("ConfirmaRetornoViagemEstoque", 0).get("COD_VIAGEM").getAsString());
        assertEquals("Duas caixas sem etiqueta", ultima("ConfirmaRetornoViagemEstoque", 0).get("OBS_RETORNO").getAsString());
        // The confirmed trip is removed from the local database and the company's active return is
        // cleared.
        assertNull(DBViagem2.get("00201"));
        assertEquals("", Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        // The trip list ends one row shorter than counted at the start.
        esperarAte("a viagem retornada fora da lista", () -> linhas(viagens) == listadas - 1);
    }

    @Test
    public void aQuantidadeVaiAteOPendenteDoProdutoEODescarteLimpaAViagem() {
        // Cancelar while trip 202 downloads: nothing is saved, the trip doesn't open
        PaginaRetornoViagem2 tela = abrirRetorno();
        // Holding tasks keeps the download progress up for Cancel; once released the read fails,
        // and answering Cancelar leaves no local trip.
        reterTarefas();
        tela.onRead("VIA00202");
        cancelarProgresso();
        soltarTarefas();
        esperarMensagem("Falha ao buscar Viagem. Verifique suas configurações e tente novamente!");
        responder("Cancelar");
        assertNull(DBViagem2.get("00202"));

        // trip 202: product 152 has line 5011 already counted (two expiry dates) and line 5012 pending
        lerViagem(tela, "00202", "00202 - LIMEIRA");
        int pendentes = itens(tela);
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem2_itens), R.id.tv_item_list_viagem2_retorno_id_devolucao_itn, "5012");
        clicar(tela, R.id.btn_fragment_produto_confirmar_separacao);
        esperarAte("a data", () -> dialogoCom(R.id.alerta_data_edit) != null);
        // null leaves the expiry date empty.
        informarData(null);
        esperarAte("a quantidade", () -> dialogoCom(R.id.alerta_quantidade_produto_un_edit) != null);
        informarQuantidade(0, 2);
        esperarMensagem("Valor excede o total de produtos disponíveis");
        responder("OK");
        // Baseline for the single accepted send.
        int enviados = gravacoes("ConfirmaItemRetornoViagemEstoque").size();
        informarQuantidade(0, 1);
        esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 1);
        assertEquals(5012, ultima("ConfirmaItemRetornoViagemEstoque", 0).get("ID_DEVOLUCAO_ITN").getAsInt());
        // the refresh after the send: line 5012 leaves the pending list
        esperarAte("a lista", () -> itens(tela) == pendentes - 1 && tela.findViewById(R.id.btn_retorno_viagem2_produto_confirmar).isEnabled());

        // dropped on this device only
        int confirmacoes = gravacoes("ConfirmaRetornoViagemEstoque").size();
        // Dropping the trip removes it locally and clears the active return, with no
        // ConfirmaRetornoViagemEstoque call, as the unchanged count shows.
        opcao(tela, R.id.tv_popup_retorno_viagem2_cancelar);
        responder("Sim, tenho certeza");
        assertNull(DBViagem2.get("00202"));
        assertEquals("", Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        assertEquals(confirmacoes, gravacoes("ConfirmaRetornoViagemEstoque").size());
    }

    @Test
    public void registraERemoveSobrasDaViagem() {
        PaginaRetornoViagem2 tela = abrirRetorno();
        // The trip row is selected first, since the surplus screen works on the selected trip.
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem2_viagems), R.id.tv_item_list_viagem_cod_viagem, "00201");
        opcao(tela, R.id.tv_popup_retorno_viagem2_informar_sobra);
        PaginaRetornoViagem2Sobras sobras = proximaTela(tela, PaginaRetornoViagem2Sobras.class);
        assertEquals("Sobras da Viagem: 00201", ((TextView) sobras.findViewById(R.id.textView2)).getText().toString());
        // Trip 00201 already has one surplus from the server.
        esperarAte("as sobras", () -> sobras(sobras) == 1);

        clicar(sobras, R.id.btn_retorno_viagem2_sobra_remover);
        // Removing with no row selected only asks for a selection.
        esperarMensagem("Selecione um item para continuar");
        responder("OK");

        // five units of product 153 found on the truck, picked in the product search
        clicar(sobras, R.id.btn_retorno_viagem2_sobra_cadastrar);
        Intent busca = shadowOf(sobras).getNextStartedActivity();
        assertEquals(PaginaConsultaProduto.class.getName(), busca.getComponent().getClassName());
        // The product lookup is not run; its result, product 00153 in extra result, is handed back
        // directly.
        shadowOf(sobras).receiveResult(busca, Activity.RESULT_OK, new Intent().putExtra("result", "00153"));
        esperarAte("a data", () -> dialogoCom(R.id.alerta_data_edit) != null);
        informarData("31/12/2027");
        esperarAte("a quantidade", () -> dialogoCom(R.id.alerta_quantidade_produto_un_edit) != null);
        informarQuantidade(0, 5);
        esperarMensagem("Sobra cadastrada com sucesso!");
        responder("OK");
        JsonObject sobra = ultima("SetJSONRetornoViagem2Sobra", 0);
        assertEquals("00201", sobra.get("COD_VIAGEM").getAsString());
        assertEquals("00153", sobra.get("COD_PROD").getAsString());
        assertEquals(5.0, sobra.get("QTD_SOBRA").getAsDouble(), 0);
        // The surplus goes out with the trip, product, quantity 5 and the typed date at midnight.
        assertEquals("31/12/2027 00:00:00", sobra.get("DATA_VENCIMENTO").getAsString());
        esperarAte("a nova sobra", () -> sobras(sobras) == 2);
        // Looks up the new row by its operator text.
        linha(sobras.findViewById(R.id.lv_retorno_viagem2_sobra), R.id.tv_item_list_retorno_viagem2_sobras_cad, "001 JOAO");

        // the other operator's surplus is removed
        tocarLinha(sobras.findViewById(R.id.lv_retorno_viagem2_sobra), R.id.tv_item_list_retorno_viagem2_sobras_uuid, "b7c1e2d0-0001-4a5b-9c3d-000000000201");
        clicar(sobras, R.id.btn_retorno_viagem2_sobra_remover);
        esperarMensagem("Sobra removida com sucesso!");
        responder("OK");
        // Removal is sent with the UUID of the selected row.
        assertEquals("b7c1e2d0-0001-4a5b-9c3d-000000000201", ultima("RemoveRetornoViagem2Sobra", 0).get("UUID").getAsString());
        esperarAte("a lista sem ela", () -> sobras(sobras) == 1);
    }

    private static int sobras(PaginaRetornoViagem2Sobras tela) {
        RecyclerView.Adapter<?> a = ((RecyclerView) tela.findViewById(R.id.lv_retorno_viagem2_sobra)).getAdapter();
        // Same -1 convention as itens.
        return a == null ? -1 : a.getItemCount();
    }

    @Test
    public void oLancamentoAutomaticoConfereSoOQueOServidorTemPendente() throws Exception {
        // company 4 counts automatically what is pending on the device, after refreshing the counts
        PaginaRetornoViagem2 tela = abrirViagem(16, "00203", "00203 - SUMARE");
        assertEquals(2, itens(tela));

        // meanwhile another operator counts line 5022 at the server
        DSRESTConnection outro = new DSRESTConnection();
        outro.setHost("127.0.0.1");
        outro.setPort(servidor.getPort());
        outro.setUserName(DISPOSITIVO);
        new DSProxy.TServerMethods1(outro).ConfirmaItemRetornoViagemEstoque(TJSONObject.Parse(
                "{\"COD_VIAGEM\":\"00203\",\"COD_PROD\":\"00152\",\"ID_DEVOLUCAO_ITN\":5022,\"QTD\":1.0,\"QTD_AVARIA\":0.0,"
                        + "\"QTD_FALTA\":0.0,\"QTD_SOBRA\":0.0,\"COD_FUNC\":\"002\",\"ID_LOCAL_ESTOQUE\":1,\"DATA_VENCIMENTO\":\"\"}"));
        int enviados = gravacoes("ConfirmaItemRetornoViagemEstoque").size();

        opcao(tela, R.id.tv_popup_retorno_viagem2_lancar_automaticamente);
        responder("Sim");
        esperarAte("nada pendente", () -> itens(tela) == 0);
        JsonArray depois = gravacoes("ConfirmaItemRetornoViagemEstoque");
        // Only one send is made: the refresh before counting drops 5022, and 5021 goes out with
        // quantity 2.
        assertEquals(enviados + 1, depois.size());
        JsonObject item = ultima("ConfirmaItemRetornoViagemEstoque", 0);
        assertEquals(5021, item.get("ID_DEVOLUCAO_ITN").getAsInt());
        assertEquals(2.0, item.get("QTD").getAsDouble(), 0);
    }
}


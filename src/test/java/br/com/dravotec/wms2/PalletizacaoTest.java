/*
 * Walks the inbound palletizing screen from a login by company. A conference is chosen in a list
 * screen, and a product is picked by EAN in the product query screen. Expiry and quantity are then
 * asked in dialogs, and the new volume is sent as SetJSONConfVolume. The test then removes a
 * volume and prints a label, checking each server call through ultimaGravacao. Every sub-screen is
 * opened with proximaTela and answered with devolverResultado, so each one must have finished or
 * set its result before it is handed back.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.joda.time.LocalDate;
import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2Palletizacao;
import br.com.dravotec.wms2.paginas.PaginaConsultaProduto;
import br.com.dravotec.wms2.paginas.PaginaListaConferenciaNota2;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Build pallet volumes of an inbound conference (company 3 has palletizing on). */
public class PalletizacaoTest extends TesteBase {

    /**
     * Two volumes, 501 and 502 as the later steps show, are listed before any conference is
     * chosen. Waiting for exactly two rows fixes the start that the later counts rely on: 3 after
     * adding, 2 after removing.
     */
    private PaginaConferenciaNota2Palletizacao abrirPalletizacao() {
        PaginaMenu menu = logarPelaEmpresa(14);
        clicar(menu, R.id.btn_palletizar_entrada);
        PaginaConferenciaNota2Palletizacao tela = proximaTela(menu, PaginaConferenciaNota2Palletizacao.class);
        RecyclerView volumes = tela.findViewById(R.id.lv_conferencia_nota2_palletizacao_volumes);
        esperarAte("os volumes", () -> linhas(volumes) == 2);
        return tela;
    }

    /**
     * Opens the conference list from the header button, taps the row whose id text is 71 and
     * confirms. The wait for at least one row comes first because tocarLinha searches rows that
     * must already be loaded.
     */
    private void escolherConferencia(PaginaConferenciaNota2Palletizacao tela) {
        clicar(tela, R.id.btn_conferencia_nota2_palletizacao_cab);
        PaginaListaConferenciaNota2 lista = proximaTela(tela, PaginaListaConferenciaNota2.class);
        RecyclerView conferencias = lista.findViewById(R.id.lv_list_conferencia_nota2);
        esperarAte("as conferências", () -> linhas(conferencias) > 0);
        tocarLinha(conferencias, R.id.tv_item_list_conferencia_nota2_id, "71");
        clicar(lista, R.id.btn_list_conferencia_nota2_confirmar);
        devolverResultado(tela, lista);
    }

    @Test
    public void criaVolumeDeUmProdutoDaConferenciaRemoveOutroEImprimeEtiqueta() {
        PaginaConferenciaNota2Palletizacao tela = abrirPalletizacao();
        // A product read before a conference is chosen.
        tela.onRead("7891000070105");
        // With no conference chosen the read is refused with a message, so the conference is
        // picked only after this refusal is answered.
        esperarMensagem("Selecione uma conferência.");
        responder(DialogInterface.BUTTON_POSITIVE);
        escolherConferencia(tela);
        // The header button then shows the conference id, its invoice number and the supplier,
        // joined by " - ".
        assertEquals("71 - NF 7100 - CEREALISTA MODELO",
                ((Button) tela.findViewById(R.id.btn_conferencia_nota2_palletizacao_cab)).getText().toString());

        // Palletizar: the product picker, searched by its EAN.
        clicar(tela, R.id.btn_conferencia_nota2_palletizacao_volume_palletizar);
        PaginaConsultaProduto consulta = proximaTela(tela, PaginaConsultaProduto.class);
        digitar(consulta, R.id.et_fragment_pesquisa_digitada_pesquisa_produto, "7891000070105");
        clicar(consulta, R.id.btn_fragment_pesquisa_digitada_consulta_pesquisar);
        // No row is tapped on the query screen; after the search it finishes by itself, so the
        // wait is on isFinishing before its result is passed back.
        esperarAte("o produto escolhido", consulta::isFinishing);
        devolverResultado(tela, consulta);

        esperarAte("a pergunta do vencimento", () -> pergunta("Informe a data de vencimento:"));
        // An expiry 10 days ahead, under the product's 30 days minimum: warned, and kept.
        String vencimento = new LocalDate().plusDays(10).toString("dd/MM/yyyy");
        informarData(vencimento);
        esperarMensagem("O produto 00701 vence em 10 dia(s), menos que o mínimo de 30 dias para recebimento.");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("a pergunta da quantidade", () -> pergunta("Informe a quantidade:"));
        informarQuantidade("15");
        esperarMensagem("Cadastrado realizado com sucesso.");

        // Element 0 of the last SetJSONConfVolume payload is the volume. It is bound to conference
        // 71 and its item 7101, with the 15 typed units, the chosen expiry and the logged user's
        // code.
        JsonObject volume = ultimaGravacao("SetJSONConfVolume").get(0).getAsJsonObject();
        assertEquals("00701", volume.get("COD_PROD").getAsString());
        assertEquals(15.0, volume.get("QTD").getAsDouble(), 0.001);
        assertEquals(71, volume.get("ID_CONF_CAB").getAsInt());
        assertEquals(7101, volume.get("ID_CONF_ITN").getAsInt());
        // startsWith lets any text, such as a time, follow the typed date.
        assertTrue(volume.get("DATA_VENCIMENTO").getAsString().startsWith(vencimento));
        assertEquals("001", volume.get("COD_FUNC").getAsString());

        // The new volume is listed after 501 and 502; the second one is removed.
        responder(DialogInterface.BUTTON_POSITIVE);
        RecyclerView volumes = tela.findViewById(R.id.lv_conferencia_nota2_palletizacao_volumes);
        esperarAte("o volume novo na lista", () -> linhas(volumes) == 3);
        linha(volumes, R.id.tv_item_list_conf_volume_vencimento, vencimento);
        // Row 1 is 502, which the removal payload below confirms; row 0 stays 501.
        clicarLinha(volumes, 1);
        clicar(tela, R.id.btn_conferencia_nota2_palletizacao_volume_remover);
        esperarMensagem("Tem certeza que deseja remover o volume selecionado?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Volume removido com sucesso!");
        assertEquals(502, ultimaGravacao("RemoveConferenciaNota2VolumeEstoque").get(0).getAsJsonObject()
                .get("ID_CONF_VOLUME").getAsInt());
        responder(DialogInterface.BUTTON_POSITIVE);

        // The label of the first volume (502 is gone).
        esperarAte("os volumes da conferência", () -> linhas(volumes) == 2);
        // After the reload the two rows are 501 and the new volume, so row 1 must no longer be
        // 502.
        assertNotEquals("502", ((TextView) linha(volumes, 1).findViewById(R.id.tv_item_list_conf_volume_id_conf_volume)).getText().toString());
        clicarLinha(volumes, 0);
        clicar(tela, R.id.btn_conferencia_nota2_palletizacao_volume_imprimir);
        esperarMensagem("Impressão enviada com sucesso!");
        // Element 1 of the print payload holds the label. Its barcode is the 22222 form that the
        // scan bar reads as a volume, here giving 501, the row printed.
        JsonObject etiqueta = ultimaGravacao("SetJSONImpressao").get(1).getAsJsonObject();
        assertEquals("2222200005010", etiqueta.get("CODIGO_BARRAS").getAsString());
        assertEquals("00701", etiqueta.get("COD_PROD").getAsString());
    }
}

/*
 * Exercises the addressing screen for pallet volumes. A volume label read by the scanner opens the
 * section picker for result. The picker's answer makes the screen either send
 * ConfirmaEnderecamentoConferenciaNota2VolumeEstoque or report an unknown volume. The options
 * popup then changes a volume's quantity and its expiry, each sent as a positional array of volume
 * id and new value. Volumes 501 and 502 start listed, and an addressed volume leaves the list, so
 * the later steps work on 502 alone.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaConferenciaNota2PalletizarVolume;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Address pallet volumes to a section; change a volume's quantity or expiry. */
public class PalletizarVolumeTest extends TesteBase {

    private PaginaConferenciaNota2PalletizarVolume abrirEnderecamento() {
        PaginaMenu menu = logarPelaEmpresa(14);
        clicar(menu, R.id.btn_enderecar_entrada);
        PaginaConferenciaNota2PalletizarVolume tela = proximaTela(menu, PaginaConferenciaNota2PalletizarVolume.class);
        // Both volumes must be listed before the first read, since the later waits count rows down
        // from 2.
        esperarAte("os volumes", () -> linhas(volumes(tela)) == 2);
        return tela;
    }

    private static RecyclerView volumes(Activity tela) {
        return tela.findViewById(R.id.lv_conferencia_nota2_palletizar_volume_volumes);
    }

    /**
     * The section picker (PaginaListaEstoqueAereoSecoes) that the screen opens for result, answered with a section as
     * that screen does: "result" is the section, "codigo_enviado" gives back the volume id.
     */
    private void escolherSecao(Activity tela, String volume, String secao) {
        // The pause lets the screen's pending work start the picker. getNextStartedActivity then
        // takes that intent off the queue, so each read needs exactly one call to this helper.
        esperar();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertNotNull("nenhuma tela foi aberta", aberta);
        assertEquals(PaginaListaEstoqueAereoSecoes.class.getName(), aberta.getComponent().getClassName());
        // The picker is asked in selection mode "s" and gets the volume id taken from the label
        // under "codigoEnviado". The reply returns that id under "codigo_enviado", a different
        // key, which is how the picker itself answers.
        assertEquals("s", aberta.getStringExtra("selecao"));
        assertEquals(volume, aberta.getStringExtra("codigoEnviado"));
        Intent escolha = new Intent().putExtra("result", secao).putExtra("codigo_enviado", aberta.getStringExtra("codigoEnviado"));
        shadowOf(tela).receiveResult(aberta, Activity.RESULT_OK, escolha);
        esperar();
    }

    @Test
    public void enderecaVolumeLidoEAlteraQuantidadeEVencimentoDeOutro() {
        PaginaConferenciaNota2PalletizarVolume tela = abrirEnderecamento();

        // A label of no volume on the server.
        tela.onRead("2222200009990");
        escolherSecao(tela, "999", "07001");
        esperarMensagem("Volume não encontrado!");
        responder(DialogInterface.BUTTON_POSITIVE);

        // The volume label of 501 read by the scanner, then its section.
        tela.onRead("2222200005010");
        escolherSecao(tela, "501", "07001");
        esperarMensagem("Endereçamento confirmado com sucesso!");
        JsonObject enderecamento = ultimaGravacao("ConfirmaEnderecamentoConferenciaNota2VolumeEstoque").get(0).getAsJsonObject();
        assertEquals(501, enderecamento.get("ID_CONF_VOLUME").getAsInt());
        assertEquals("07001", enderecamento.get("COD_SEC").getAsString());
        assertEquals("001", enderecamento.get("COD_FUNC").getAsString());
        responder(DialogInterface.BUTTON_POSITIVE);

        // Volume 502 (60 units), the only one left to address: a quantity above what it holds is refused, then 50 is sent.
        esperarAte("501 fora da lista", () -> linhas(volumes(tela)) == 1);
        linha(volumes(tela), R.id.tv_item_list_conf_volume_id_conf_volume, "502");
        clicarLinha(volumes(tela), 0);
        clicar(tela, R.id.btn_conferencia_nota2_palletizar_volume_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_alterar_quantidade));
        esperarAte("a pergunta da quantidade", () -> pergunta("Informe a nova quantidade:"));
        // 61 is one above the 60 units that 502 holds, so it is refused with a message. The next
        // quantity entered, 50, is accepted.
        informarQuantidade("61");
        esperarMensagem("Valor excede o total de produtos disponíveis");
        responder(DialogInterface.BUTTON_POSITIVE);
        informarQuantidade("50");
        esperarMensagem("Volume alterado com sucesso!");
        // AlteraQuantidadeVolumeEstoque is sent as an array of the volume id and then the new
        // quantity, not as an object, so its fields are read by index.
        JsonArray quantidade = ultimaGravacao("AlteraQuantidadeVolumeEstoque");
        assertEquals(502, quantidade.get(0).getAsInt());
        assertEquals(50.0, quantidade.get(1).getAsDouble(), 0.001);
        responder(DialogInterface.BUTTON_POSITIVE);

        // Its expiry.
        esperarAte("a quantidade nova", () -> linhas(volumes(tela)) == 1
                && ((TextView) linha(volumes(tela), 0).findViewById(R.id.tv_item_list_conf_volume_qtd)).getText().toString().startsWith("50 "));
        clicarLinha(volumes(tela), 0);
        clicar(tela, R.id.btn_conferencia_nota2_palletizar_volume_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_conferencia_nota2_palletizar_volume_alterar_vencimento));
        esperarAte("a pergunta do vencimento", () -> pergunta("Informe a nova data de vencimento:"));
        // The typed date is sent with a midnight time appended, as the assertion below expects.
        // The row then shows the date alone.
        informarData("15/08/2031");
        esperarMensagem("Volume alterado com sucesso!");
        JsonArray vencimento = ultimaGravacao("AlteraVencimentoVolumeEstoque");
        assertEquals(502, vencimento.get(0).getAsInt());
        assertEquals("15/08/2031 00:00:00", vencimento.get(1).getAsString());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("o vencimento novo", () -> linhas(volumes(tela)) == 1
                && ((TextView) linha(volumes(tela), 0).findViewById(R.id.tv_item_list_conf_volume_vencimento)).getText().toString().equals("15/08/2031"));
    }
}

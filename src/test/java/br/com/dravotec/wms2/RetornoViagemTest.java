/*
 * Drives the trip-return screens through the app's own UI, from login and master-data sync to the
 * trip list, and checks what the server recorded. The first test counts goods on one trip: an
 * unknown code, a normal read with expiry, a second read merged into the same row, a damaged read
 * and more damage, and a cancelled count. It then adds notes and a camera photo on the information
 * screen, confirms the return, and checks the recorded calls, the local database and the trip
 * list. The second test covers rejected trip codes, a download cancelled while held, and
 * discarding a trip on the device without any confirm call. Writes are compared against counts
 * taken before each action, so each assertion looks only at calls that action produced.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import br.com.dravotec.wms2.bd.DBViagem;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaRetornoViagem;
import br.com.dravotec.wms2.paginas.PaginaRetornoViagemInformacoes;

/** Trip return (PaginaRetornoViagem, PaginaRetornoViagemInformacoes), in the default company. */
public class RetornoViagemTest extends TesteBase {

    /**
     * Logs in, syncs master data and closes leftover messages before pressing the menu tile. It
     * returns only once the trip list's adapter holds at least one row, so callers can tap a trip
     * without racing its download.
     */
    private PaginaRetornoViagem abrirRetorno() {
        PaginaMenu menu = logar();
        sincronizarCadastros(menu);
        fecharMensagens();
        clicar(menu, R.id.btn_retorno_viagem);
        PaginaRetornoViagem tela = proximaTela(menu, PaginaRetornoViagem.class);
        esperarAte("a lista de viagens", () -> {
            RecyclerView.Adapter<?> a = ((RecyclerView) tela.findViewById(R.id.lv_retorno_viagem_viagems)).getAdapter();
            return a != null && a.getItemCount() > 0;
        });
        return tela;
    }

    /**
     * Returns -1 rather than 0 while the items list has no adapter, so a wait for a given count is
     * never met before the list is built.
     */
    private static int itens(PaginaRetornoViagem tela) {
        RecyclerView.Adapter<?> a = ((RecyclerView) tela.findViewById(R.id.lv_retorno_viagem_itens)).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /**
     * Reads the header, which the waits expect as code and city, e.g. "00101 - CAMPINAS".
     */
    private static String titulo(PaginaRetornoViagem tela) {
        return ((TextView) tela.findViewById(R.id.tv_retorno_viagem_desc)).getText().toString();
    }

    /**
     * Takes the most recent recorded call of the method and returns its first parameter as a JSON
     * object; callers only use it after a wait has seen that call recorded, since get(size - 1)
     * needs at least one entry.
     */
    private static JsonObject ultima(String metodo) {
        com.google.gson.JsonArray g = gravacoes(metodo);
        return g.get(g.size() - 1).getAsJsonObject().get("params").getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void contaAsMercadoriasEConfirmaORetorno() throws Exception {
        PaginaRetornoViagem tela = abrirRetorno();
        RecyclerView viagens = tela.findViewById(R.id.lv_retorno_viagem_viagems);
        // Kept so the final wait can check that the confirmed trip, and only it, left the list.
        int listadas = linhas(viagens);

        // picks trip 101 in the list
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem_viagems), R.id.tv_item_list_viagem_cod_viagem, "00101");
        clicar(tela, R.id.btn_retorno_viagem_viagem_retorno);
        esperarAte("a viagem carregada", () -> titulo(tela).equals("00101 - CAMPINAS"));
        // the screen locks its search until the trip's items are listed; a read before that is dropped
        esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem_produto_confirmar).isEnabled());
        // Drains the main looper once more after the button is enabled, so the first read below
        // reaches a settled screen.
        esperar();

        // a mistake: a code the server does not know
        tela.onRead("00999");
        esperarMensagem("Produto não encontrado!");
        responder("OK");

        // two of product 151 typed as quantity*code, with its expiry date
        int enviados = gravacoes("ConfirmaItemRetornoViagemEstoque").size();
        tela.onRead("2*00151");
        esperarAte("a data", () -> dialogoCom(R.id.alerta_data_edit) != null);
        informarData("30/06/2027");
        esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 1);
        JsonObject item = ultima("ConfirmaItemRetornoViagemEstoque");
        assertEquals("00151", item.get("COD_PROD").getAsString());
        // The quantity comes from the "2*" prefix of the read, not from a dialog.
        assertEquals(2.0, item.get("QTD").getAsDouble(), 0);
        // The date typed as dd/MM/yyyy reaches the server with a midnight time appended.
        assertEquals("30/06/2027 00:00:00", item.get("DATA_VENCIMENTO").getAsString());
        esperarAte("o contado na lista", () -> itens(tela) == 1);

        // one more of it with the same expiry joins the same line (a second row would stop the list)
        tela.onRead("1*00151");
        // informarData waits for the date dialog itself, so this read needs no separate wait as
        // the first one did.
        informarData("30/06/2027");
        esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 2);
        // Two units plus one with the same expiry must show as a single row whose pending text
        // starts with 3; only the prefix is checked, so whatever follows the number does not
        // matter.
        esperarAte("os três na lista", () -> ((TextView) linha(tela.findViewById(R.id.lv_retorno_viagem_itens),
                R.id.tv_item_list_viagem_retorno_cod_prod, "00151").findViewById(R.id.tv_item_list_viagem_retorno_pendente)).getText().toString().startsWith("3 "));

        // one damaged unit of product 152, read by its box barcode, no expiry date
        escolher((android.widget.AutoCompleteTextView) tela.findViewById(R.id.act_retorno_viagem_filtro_situacao), 2);
        esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem_produto_confirmar).isEnabled());
        tela.onRead("17891000015202");
        esperarAte("a data", () -> dialogoCom(R.id.alerta_data_edit) != null);
        // A null date presses the dialog's indeterminate button, which the assertion below expects
        // to arrive as an empty DATA_VENCIMENTO.
        informarData(null);
        esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 3);
        item = ultima("ConfirmaItemRetornoViagemEstoque");
        assertEquals("00152", item.get("COD_PROD").getAsString());
        assertEquals(1.0, item.get("QTD_AVARIA").getAsDouble(), 0);
        assertEquals("", item.get("DATA_VENCIMENTO").getAsString());
        esperarAte("o avariado na lista", () -> itens(tela) == 1);

        // the damaged list offers confirm, short and damage again; two more damaged units of it,
        // typed in the quantity dialog
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem_itens), R.id.tv_item_list_viagem_retorno_cod_prod, "00152");
        assertTrue(tela.findViewById(R.id.btn_fragment_produto_confirmar_separacao).isShown());
        assertTrue(tela.findViewById(R.id.btn_fragment_produto_falta_separacao).isShown());
        assertTrue(tela.findViewById(R.id.btn_fragment_produto_remover_produto_carga).isShown());
        // The damage button on a damaged row asks for a quantity; 0 boxes and 2 units are expected
        // as QTD_AVARIA 2 in a new confirm call.
        clicar(tela, R.id.btn_fragment_produto_remover_produto_carga);
        esperarAte("a quantidade", () -> dialogoCom(R.id.alerta_quantidade_produto_un_edit) != null);
        informarQuantidade(0, 2);
        esperarAte("o envio", () -> gravacoes("ConfirmaItemRetornoViagemEstoque").size() == enviados + 4);
        assertEquals(2.0, ultima("ConfirmaItemRetornoViagemEstoque").get("QTD_AVARIA").getAsDouble(), 0);
        esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem_produto_confirmar).isEnabled());

        // the count of product 151 is cancelled from the counted list
        escolher((android.widget.AutoCompleteTextView) tela.findViewById(R.id.act_retorno_viagem_filtro_situacao), 0);
        esperarAte("a lista", () -> tela.findViewById(R.id.btn_retorno_viagem_produto_confirmar).isEnabled());
        tocarLinha(tela.findViewById(R.id.lv_retorno_viagem_itens), R.id.tv_item_list_viagem_retorno_cod_prod, "00151");
        clicar(tela, R.id.btn_fragment_produto_cancelar_separacao);
        esperarMensagem("Deseja cancelar de");
        responder("Sim");
        esperarMensagem("Produtos cancelados com sucesso!");
        responder("OK");
        JsonObject cancelado = ultima("CancelaItemRetornoViagemEstoque");
        assertEquals("00151", cancelado.get("COD_PROD").getAsString());
        // The cancel carries the merged total of 3 (2 + 1) in one call.
        assertEquals(3.0, cancelado.get("QTD").getAsDouble(), 0);

        // notes and a photo
        clicar(tela, R.id.btn_retorno_viagem_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_retorno_viagem_mais_info));
        PaginaRetornoViagemInformacoes info = proximaTela(tela, PaginaRetornoViagemInformacoes.class);
        digitar(info, R.id.et_retorno_viagem_informacoes_obs, "Caixa do oleo amassada");

        // and a photo from the camera (the device's external storage holds the public Pictures)
        ShadowEnvironment.setExternalStorageDirectory(App.getDiretorioImagens().getParentFile().getParentFile().toPath());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registers a camera activity for the capture intent so it resolves under Robolectric's
        // package manager.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        clicar(info, R.id.btn_retorno_viagem_informacoes_adicionar_foto);
        responder("Tirar foto");
        // No camera runs: the test takes the started intent, writes a small JPEG at the
        // EXTRA_OUTPUT location itself and returns RESULT_OK with no data, as a camera that saved
        // to the given URI would.
        Intent foto = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri saida = foto.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File arquivo = new File(App.getDiretorioImagens(), saida.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(foto, Activity.RESULT_OK, null);
        esperarMensagem("Foto adicionada com sucesso!");
        responder("OK");
        clicar(info, R.id.btn_retorno_viagem_informacoes_voltar);
        // The trip row keeps the file name, not its path, together with the typed notes, once the
        // information screen is left.
        assertEquals(arquivo.getName(), DBViagem.getViagem("00101").getIMAGEM_RETORNO1());
        assertEquals("Caixa do oleo amassada", DBViagem.getViagem("00101").getOBS_RETORNO());

        // confirm: the return goes to the server and the trip leaves the device
        clicar(tela, R.id.btn_retorno_viagem_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_retorno_viagem_confirmar));
        responder("Sim");
        esperarMensagem("Retorno confirmado com sucesso!");
        JsonObject retorno = ultima("ConfirmaRetornoViagemEstoque");
        assertEquals("00101", retorno.get("COD_VIAGEM").getAsString());
        assertEquals("Caixa do oleo amassada", retorno.get("OBS_RETORNO").getAsString());
        assertEquals(arquivo.getName(), retorno.get("IMAGEM_RETORNO1").getAsString());
        // The second parameter of the last SetArquivo call must be the same file name as the one
        // on the trip.
        assertEquals(arquivo.getName(), gravacoes("SetArquivo").get(gravacoes("SetArquivo").size() - 1)
                .getAsJsonObject().get("params").getAsJsonArray().get(1).getAsString());
        assertNull(DBViagem.getViagem("00101"));
        // After the return is confirmed, the company's active return trip is reset to an empty
        // string.
        assertEquals("", Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        esperarAte("a viagem retornada fora da lista", () -> linhas(viagens) == listadas - 1);
    }

    @Test
    public void recusaViagemNaoFinalizadaOuDesconhecidaEDescartaNoAparelho() {
        PaginaRetornoViagem tela = abrirRetorno();
        // Reads prefixed with VIA are taken as trip codes by the same onRead used for products.
        tela.onRead("VIA00103");
        esperarMensagem("Viagem não finalizada. Verifique os dados e tente novamente!");
        responder("Cancelar");
        tela.onRead("VIA00999");
        esperarMensagem("Viagem não encontrada. Verifique os dados e tente novamente!");
        responder("Cancelar");

        // Cancelar while trip 102 downloads: nothing is saved, the trip doesn't open
        reterTarefas();
        tela.onRead("VIA00102");
        cancelarProgresso();
        soltarTarefas();
        esperarMensagem("Falha ao buscar Viagem. Verifique suas configurações e tente novamente!");
        responder("Cancelar");
        assertNull(DBViagem.getViagem("00102"));

        // trip 102 opens with what was already counted on it, and is dropped on this device only
        tela.onRead("VIA00102");
        esperarAte("a viagem", () -> titulo(tela).equals("00102 - SOROCABA"));
        // Trip 102 arrives with one item already counted, listed before anything is read on this
        // device.
        esperarAte("o contado", () -> itens(tela) == 1);
        // Baseline proving that discarding on the device sends no return confirmation.
        int confirmacoes = gravacoes("ConfirmaRetornoViagemEstoque").size();
        clicar(tela, R.id.btn_retorno_viagem_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_retorno_viagem_cancelar));
        responder("Sim, tenho certeza");
        assertNull(DBViagem.getViagem("00102"));
        assertEquals("", Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        assertEquals(confirmacoes, gravacoes("ConfirmaRetornoViagemEstoque").size());
    }
}


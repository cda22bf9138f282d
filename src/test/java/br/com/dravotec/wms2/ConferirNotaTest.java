/*
 * Robolectric tests of the invoice check screen, which is built from its class after a login with
 * a chosen company. abrirNota opens the one listed invoice after first trying an unknown key and
 * pressing Conferir with nothing selected. The tests then read product barcodes, type quantities,
 * add remarks and a photo on the information screen, and confirm. They check the
 * ConfirmaConferenciaNotaFiscalEstoque and SetArquivo calls recorded from the test server, and the
 * active invoice kept in the local company table. Native graphics mode gives real bitmap drawing
 * and JPEG compression for the photo helper.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaConferirNota;
import br.com.dravotec.wms2.paginas.PaginaNotaInformacoes;

/**
 * The older invoice check. Nothing in the app starts PaginaConferirNota: it is opened by
 * its class after the login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConferirNotaTest extends TesteBase {

    /**
     * Access key of the one listed invoice; it is the first value sent on confirmation and the key
     * read in the failed-import test.
     */
    private static final String CHAVE = "35261277888999000110550010000090011000090016";

    /** Company 2 (the login's first) checks openly; company 3 checks blind. */
    private PaginaConferirNota abrirNota(int empresa) {
        logarPelaEmpresa(empresa);
        PaginaConferirNota tela = Robolectric.buildActivity(PaginaConferirNota.class).setup().get();
        RecyclerView notas = tela.findViewById(R.id.lv_conferir_nota_notas);
        // The list must show exactly one invoice before the scanner is used.
        esperarAte("as notas", () -> linhas(notas) == 1);

        // A key of no invoice read by the scanner; then Conferir with no invoice tapped.
        tela.onRead("35261277888999000110550010000099991000099990");
        esperarMensagem("Nota Fiscal não encontrada. Verifique os dados e tente novamente!");
        responder(DialogInterface.BUTTON_NEGATIVE);
        clicar(tela, R.id.btn_conferir_nota_nota_conferir);
        assertEquals("Selecione um item.", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        // Row 0 is the only invoice; once it is open, its description reads "9001 - CEREALISTA
        // MODELO", and 9001 is what notaAtivaGravada returns while the check is open.
        clicarLinha(notas, 0);
        clicar(tela, R.id.btn_conferir_nota_nota_conferir);
        TextView nota = tela.findViewById(R.id.tv_conferir_nota_desc);
        esperarAte("a nota", () -> nota.getText().toString().equals("9001 - CEREALISTA MODELO"));
        return tela;
    }

    /** The active invoice as the local table keeps it for the next start. */
    private static int notaAtivaGravada() {
        // Reads the company back from DBEmpresa rather than from Global, so the assertion sees
        // what was saved; it returns 0 after a confirmation or a failed import.
        return DBEmpresa.getEmpresa(Global.getGlobal().getEmpresa().getCOD_EMP()).getNOTA_FISCAL_ATIVA();
    }

    /** A gallery photo: a small JPEG file, handed back as the picker would. */
    private static void escolherFoto(Activity tela) throws Exception {
        File foto = new File(app().getCacheDir(), "recebimento.jpg");
        // A 64 by 48 bitmap in a single colour is written as a JPEG at quality 90 to the cache
        // directory, so the returned URI points to a real file.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(foto)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        esperar();
        // The add-photo click started the gallery picker; its intent must be ACTION_PICK, and the
        // file URI goes back as the result's data.
        Intent galeria = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        shadowOf(tela).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        esperar();
    }

    @Test
    public void confereItensDaNotaComObservacaoEFotoEConfirma() throws Exception {
        PaginaConferirNota tela = abrirNota(2);
        assertEquals(2, linhas(tela.findViewById(R.id.lv_conferir_nota_itens)));
        assertEquals(9001, notaAtivaGravada());

        // A product that is not on the invoice, then both items.
        tela.onRead("7890000000000");
        // A code that is not on the invoice is echoed in the message, which is answered before the
        // real items are read.
        esperarMensagem("Produto não encontrado nesta nota ('7890000000000')!");
        responder(DialogInterface.BUTTON_POSITIVE);
        tela.onRead("7891000070105");
        // Each read product asks for a quantity: 10 for 7891000070105 and 6 for 7891000070204,
        // which the payload later shows under 00701 and 00702.
        esperarAte("a pergunta da quantidade", () -> pergunta("Confirmar conferência:"));
        informarQuantidade("10");
        tela.onRead("7891000070204");
        esperarAte("a pergunta da quantidade", () -> pergunta("Confirmar conferência:"));
        informarQuantidade("6");

        // Remarks and a photo.
        clicar(tela, R.id.btn_conferir_nota_produto_mais_info);
        PaginaNotaInformacoes info = proximaTela(tela, PaginaNotaInformacoes.class);
        digitar(info, R.id.et_nota_informacoes_obs, "Caixa do feijao amassada");
        clicar(info, R.id.btn_nota_informacoes_adicionar_foto);
        escolherFoto(info);
        esperarMensagem("Foto adicionada com sucesso!");
        responder(DialogInterface.BUTTON_POSITIVE);
        clicar(info, R.id.btn_nota_informacoes_voltar);

        clicar(tela, R.id.btn_conferir_nota_produto_confirmar);
        esperarMensagem("Confirmar conferência da Nota?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Conferência confirmada com sucesso!");
        // A checked invoice leaves the list, which here goes from one row to none.
        esperarAte("a nota conferida fora da lista", () -> linhas(tela.findViewById(R.id.lv_conferir_nota_notas)) == 0);

        // The confirmation parameters are positional: the key, the employee code, the item array
        // and the invoice object.
        JsonArray confirmacao = ultimaGravacao("ConfirmaConferenciaNotaFiscalEstoque");
        assertEquals(CHAVE, confirmacao.get(0).getAsString());
        assertEquals("001", confirmacao.get(1).getAsString());
        double arroz = 0, feijao = 0;
        // Items are found by product code, so their order in the array does not matter.
        for (JsonElement e : confirmacao.get(2).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("COD_PROD").getAsString().equals("00701")) arroz = item.get("QTD").getAsDouble();
            if (item.get("COD_PROD").getAsString().equals("00702")) feijao = item.get("QTD").getAsDouble();
        }
        assertEquals(10.0, arroz, 0.001);
        assertEquals(6.0, feijao, 0.001);
        JsonObject nota = confirmacao.get(3).getAsJsonObject();
        assertEquals("Caixa do feijao amassada", nota.get("OBS_CONFERENCIA").getAsString());
        assertTrue(nota.get("IMAGEM1").getAsString().endsWith(".jpg"));
        // The photo goes up through SetArquivo, and the file name it is sent under is the same
        // name that IMAGEM1 holds.
        assertEquals(nota.get("IMAGEM1").getAsString(), ultimaGravacao("SetArquivo").get(1).getAsString());
        assertEquals(0, notaAtivaGravada());
        // The screen stays open after the confirmation.
        assertFalse(tela.isFinishing());
    }

    @Test
    public void importacaoQueFalhaDeixaACargaAtiva() {
        logarPelaEmpresa(2);
        // A load is set and saved before the screen opens, so the test can show that the failed
        // import leaves it in place.
        Global.getGlobal().getEmpresa().setCARGA_ATIVA("00101");   // a load in progress on this device
        Global.getGlobal().getEmpresa().salvar();
        PaginaConferirNota tela = Robolectric.buildActivity(PaginaConferirNota.class).setup().get();
        esperarAte("as notas", () -> linhas(tela.findViewById(R.id.lv_conferir_nota_notas)) == 1);
        // The invoice import fails at GetJSONListaEmpresas, so neither the load nor the active
        // invoice changes.
        servidor.falharProxima("GetJSONListaEmpresas");
        tela.onRead(CHAVE);
        esperarMensagem("Falha ao buscar Nota. Verifique suas configurações e tente novamente!");
        assertEquals("00101", DBEmpresa.getEmpresa(2).getCARGA_ATIVA());
        assertEquals(0, notaAtivaGravada());
    }

    @Test
    public void codigoDeBarrasDoTecladoNumericoEhBuscadoComoDigitado() {
        PaginaConferirNota tela = abrirNota(2);
        clicar(tela.pesquisaProdutoFragment.getView().findViewById(R.id.btn_fragment_pesquisa_produto));
        Intent teclado = shadowOf(tela).getNextStartedActivity();
        // The numeric keypad opens with this label; the typed code comes back under "resultado"
        // and leads to the quantity question as it was typed.
        assertEquals("Cód. Barras Produto", teclado.getStringExtra("LABEL"));
        shadowOf(tela).receiveResult(teclado, Activity.RESULT_OK, new Intent().putExtra("resultado", "7891000070105"));
        // The wait description includes the last dialog text, to show where the lookup stopped.
        esperarAte("a pergunta da quantidade (última mensagem: " + mensagem() + ")", () -> pergunta("Confirmar conferência:"));
    }

    @Test
    public void conferenciaCegaMostraSoOsItensJaConferidos() {
        PaginaConferirNota tela = abrirNota(14);
        // Company 14 opens with the filter on CHECADOS, so no item is listed until one has been
        // checked.
        assertEquals("CHECADOS", ((TextView) tela.findViewById(R.id.act_conferir_nota_filtro_situacao)).getText().toString());
        tela.onRead("7891000070105");
        esperarAte("a pergunta da quantidade", () -> pergunta("Confirmar conferência:"));
        informarQuantidade("4");
        RecyclerView itens = tela.findViewById(R.id.lv_conferir_nota_itens);
        // After one read, the list holds only that checked item.
        assertEquals(1, linhas(itens));
    }
}

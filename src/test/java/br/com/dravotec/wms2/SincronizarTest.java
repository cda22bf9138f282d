/*
 * Tests the sync screen reached from the menu. Each test logs in, opens the screen and presses one
 * of its buttons. It then looks in the local database tables, the image folder or the server's
 * recorded writes to see what happened. Master data comes either through the server's method calls
 * or, for company 9, through the web API, and a failed step can be retried from its error dialog.
 * The device id in Settings.Secure decides whether the server accepts the sync at all. Backup and
 * export both take the app's database file.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.io.File;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBDoca;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBGrupo;
import br.com.dravotec.wms2.bd.DBMarca;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBSelecaoProdMotivo;
import br.com.dravotec.wms2.bd.DBSubgrupo;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSincronizar;

/** The menu's "Sincronizar" screen: master data, product images, backup and export. */
public class SincronizarTest extends TesteBase {

    @Test
    public void sincronizaCadastrosPeloServidor() {
        PaginaSincronizar sinc = abrirSincronizar(logar());
        // One press of the sections button syncs every master table, so the single success message
        // is followed by a lookup in each table by a key the seed holds.
        clicar(sinc, R.id.btn_sincronizar_secoes);
        esperarMensagem("Sincronização realizada com sucesso!");
        assertEquals("BOM SABOR", DBFornecedor.getFornecedor("10").getNOME_FAN());
        assertEquals("REFRIGERANTE COLA 2L", DBProduto.getProdutoPorCodigo("200").getDESCRICAO());
        assertEquals("BEBIDAS", DBGrupo.getGrupo("2").getDESCRICAO());
        assertEquals("DOCA 02", DBDoca.getDoca(2).getNOME_DOCA());
        assertEquals("GRAOS", DBSubgrupo.getSubgrupo("11").getDESCRICAO());
        assertEquals("A01-001-02", DBSecao.getSecao("A01002").getDESCRICAO());
        assertEquals("COLA FRESCA", DBMarca.getMarca("6").getDESCRICAO());
        // The barcode table maps a full barcode back to the product code.
        assertEquals("200", DBCodigoBarra.codProdFromCodBarra("27891000200203"));
        assertEquals("VENCIDO", DBSelecaoProdMotivo.get(2).getDESCRICAO());
    }

    /** A company that syncs by the web API; the sections call fails once and is retried. */
    @Test
    public void sincronizaPeloSiteETentaSecoesDeNovo() {
        PaginaSincronizar sinc = abrirSincronizar(logarPelaEmpresa(9));
        // A section that only the local table holds, written before the sync. It must be gone
        // afterwards, so the sync is expected to replace the sections rather than merge into them.
        Secao antiga = new Secao();
        antiga.setCOD_SEC("Z99001");
        antiga.setDESCRICAO("Z99-001-01");
        antiga.setID_LOCAL_ESTOQUE(1);
        DBSecao.gravarSecao(antiga);
        // Only the next sections call fails; the positive button of the failure dialog retries,
        // and the retry is expected to succeed.
        servidor.falharProxima("secoes");
        clicar(sinc, R.id.btn_sincronizar_secoes);
        esperarMensagem("Falha ao sincronizar Seções");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Sincronização realizada com sucesso!");
        assertEquals("A01-001-01", DBSecao.getSecao("A01001").getDESCRICAO());
        assertNull(DBSecao.getSecao("Z99001"));
        assertEquals("GELADAS", DBFornecedor.getFornecedor("20").getNOME_FAN());
        assertEquals("MACARRAO ESPAGUETE 500G", DBProduto.getProdutoPorCodigo("100").getDESCRICAO());
        assertEquals("100", DBCodigoBarra.codProdFromCodBarra("7891000100110"));
    }

    @Test
    public void aparelhoRecusadoNaoSincroniza() {
        PaginaSincronizar sinc = abrirSincronizar(logar());
        // Changing ANDROID_ID after login makes the server refuse the device; prepararDispositivo
        // sets DISPOSITIVO again before the next test.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "aparelho-desconhecido");
        clicar(sinc, R.id.btn_sincronizar_secoes);
        esperarMensagem("Falha ao sincronizar fornecedores.");
        // The test expects getFornecedor to return an object with a null code, not null, for a
        // supplier never stored.
        assertNull(DBFornecedor.getFornecedor("10").getCOD_FORN());
    }

    /** Images come from the products' IMG names: none before the products are synced. */
    @Test
    public void baixaImagensDosProdutos() {
        PaginaSincronizar sinc = abrirSincronizar(logar());
        // With no products synced yet the image download fails; the negative button closes the
        // dialog without retrying.
        clicar(sinc, R.id.btn_sincronizar_sicron_imagens);
        esperarMensagem("Falha ao sincronizar Imagens.");
        responder(DialogInterface.BUTTON_NEGATIVE);
        clicar(sinc, R.id.btn_sincronizar_secoes);
        esperarMensagem("Sincronização realizada com sucesso!");
        clicar(sinc, R.id.btn_sincronizar_sicron_imagens);
        esperarMensagem("Download das imagens feito com sucesso!");
        // Only products whose IMG names an image get a file: 100.png must have content and 200.png
        // must not exist.
        assertTrue(new File(App.getDiretorioImagens(), "100.png").length() > 0);
        assertFalse(new File(App.getDiretorioImagens(), "200.png").exists());
    }

    @Test
    public void enviaBackupEExportaBanco() {
        PaginaSincronizar sinc = abrirSincronizar(logar());
        clicar(sinc, R.id.btn_sincronizar_backup_banco_de_dados);
        // The SetArquivo write is checked right after the click, with no wait. Its params index 0
        // is an object carrying the size, and index 1 the file name.
        JsonArray backup = gravacoes("SetArquivo");
        assertEquals(1, backup.size());
        JsonArray params = backup.get(0).getAsJsonObject().getAsJsonArray("params");
        assertEquals("SGIWMS.db", params.get(1).getAsString());
        // The size sent must equal the length of the database file on disk.
        assertEquals(app().getDatabasePath(BancoDeDados.NOME_BANCO).length(),
                params.get(0).getAsJsonObject().get("size").getAsLong());

        clicar(sinc, R.id.btn_sincronizar_exportar_banco_de_dados);
        // Export copies the database into the attachments folder and starts a chooser that wraps
        // an ACTION_SEND intent.
        assertTrue(new File(Global.getGlobal().getPastaAnexos(), "SGIWMS.db").length() > 0);
        Intent escolha = shadowOf(sinc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    private PaginaSincronizar abrirSincronizar(PaginaMenu menu) {
        // The menu passed in must already be logged in; the sync screen is taken from the intent
        // the tile started.
        clicar(menu, R.id.btn_sincronizar);
        return proximaTela(menu, PaginaSincronizar.class);
    }
}

/*
 * Drives the local-database screen through the app's own UI: each test logs in and reaches the
 * screen from the menu through the settings screen, then checks the stored rows directly. The
 * clearing test first syncs sections so there is data to lose. It then refuses the confirmation
 * once and accepts it the second time, and checks that the tables are empty, that a single
 * unsynced error row records the clearing, and that the screen finishes. The import test sets a
 * copy of the database file aside and then writes a row. Importing the copy must drop that row.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBErro;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBGrupo;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.Erro;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.paginas.PaginaBancoDeDados;
import br.com.dravotec.wms2.paginas.PaginaConfiguracao;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSincronizar;

/** The local database screen (menu, settings, "limpar banco de dados"): clear and import. */
public class BancoDeDadosTest extends TesteBase {

    @Test
    public void limpaDadosLocaisEGuardaORegistro() {
        PaginaMenu menu = logar();
        clicar(menu, R.id.btn_sincronizar);
        PaginaSincronizar sinc = proximaTela(menu, PaginaSincronizar.class);
        clicar(sinc, R.id.btn_sincronizar_secoes);
        // Waiting for the success message ensures section rows exist before the clear, so the
        // later null check on section A01001 means something.
        esperarMensagem("Sincronização realizada com sucesso!");

        PaginaBancoDeDados banco = abrirBancoDeDados(menu);
        clicar(banco, R.id.btn_banco_de_dados_limpar);
        assertEquals("ESTA AÇÃO NÃO PODERÁ SER DESFEITA. Tem certeza que deseja fazer isto?", mensagem());
        responder(DialogInterface.BUTTON_NEGATIVE);
        // getFornecedor returns an object even for a missing supplier, as the check after the
        // clear shows, so presence is judged by its code rather than by the object.
        assertNotNull(DBFornecedor.getFornecedor("10").getCOD_FORN());

        clicar(banco, R.id.btn_banco_de_dados_limpar);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertNull(DBFornecedor.getFornecedor("10").getCOD_FORN());
        assertNull(DBGrupo.getGrupo("1"));
        assertNull(DBSecao.getSecao("A01001"));
        // The clear leaves exactly one unsynced error entry, written by the clear itself with the
        // logged-in employee 001 and this device.
        List<Erro> registro = DBErro.getErrosNaoSincronizados();
        assertEquals(1, registro.size());
        assertEquals("LIMPANDO DADOS", registro.get(0).getARQUIVOS());
        assertEquals(DISPOSITIVO, registro.get(0).getDISPOSITIVO());
        assertEquals("001", registro.get(0).getCOD_FUNC());
        // A confirmed clear ends the screen.
        assertEquals(true, banco.isFinishing());
    }

    /** The header tapped nine times offers the import; a file that is not there is refused. */
    @Test
    public void importaBancoDeArquivoEReinicia() throws Exception {
        PaginaMenu menu = logar();
        // The copy is taken before supplier 99 is written, so after a successful import that
        // supplier must be gone.
        File escolhido = new File(app().getCacheDir(), "copia.db");
        Files.copy(app().getDatabasePath(BancoDeDados.NOME_BANCO).toPath(), escolhido.toPath());
        Fornecedor depois = new Fornecedor();
        depois.setCOD_FORN("99");
        depois.setNOME_FAN("GRAVADO DEPOIS DA COPIA");
        DBFornecedor.gravarFornecedor(depois);

        PaginaBancoDeDados banco = abrirBancoDeDados(menu);
        // A path with no file behind it makes the copy fail with "Erro ao copiar banco", and the
        // live database stays in use for the next step.
        importar(banco, new File(app().getCacheDir(), "nao-existe.db"));
        assertEquals("Erro ao copiar banco", mensagem());

        // The good import is wrapped in semEncerrarOProcesso, as the uncaught-error handler is in
        // ConexaoTest, and a restart alarm must then be pending.
        semEncerrarOProcesso(() -> importar(banco, escolhido));
        assertNull(DBFornecedor.getFornecedor("99").getCOD_FORN());
        AlarmManager alarmes = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull("o app não agendou o reinício", shadowOf(alarmes).getNextScheduledAlarm());
    }

    private PaginaBancoDeDados abrirBancoDeDados(PaginaMenu menu) {
        // Menu, then settings, then the settings screen's clear button; each proximaTela takes the
        // activity that the previous screen started.
        clicar(menu, R.id.btn_configurar);
        PaginaConfiguracao config = proximaTela(menu, PaginaConfiguracao.class);
        clicar(config, R.id.btn_configuracao_limpar_banco_de_dados);
        return proximaTela(config, PaginaBancoDeDados.class);
    }

    private void importar(PaginaBancoDeDados banco, File arquivo) {
        // Nine taps on the header are what this helper uses to reveal the import question.
        for (int i = 0; i < 9; i++) clicar(banco, R.id.tv_header_banco_dados);
        assertEquals("Deseja importar um banco de dados?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts a chooser. The test answers it with RESULT_OK and the file's URI, the
        // same form in which a picked file arrives.
        Intent escolha = shadowOf(banco).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        shadowOf(banco).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
        esperar();
    }
}

package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Download users, companies and locations; log in to the menu. */
public class LoginTest extends TesteBase {

    @Test
    public void baixaCadastrosELogaNoMenu() {
        PaginaMenu menu = logar();
        assertTrue(((TextView) menu.findViewById(R.id.tv_usuario)).getText().toString().contains("JOAO"));
        assertEquals(1, gravacoes("GravaLoginDispositivo").size());
    }

    @Test
    public void downloadCanceladoOuQueFalhaGuardaOsCadastrosBaixados() {
        MainActivity main = baixarCadastros(configurarServidor(iniciarApp()));
        fecharMensagens();
        int usuarios = DBUsuario.getUsuarios().size(), empresas = DBEmpresa.getEmpresas(true).size(),
                locais = DBLocalEstoque.list(0, false).size();
        assertTrue(usuarios > 0 && empresas > 0 && locais > 0);

        // Cancelar while the users download
        reterTarefas();
        pedirSincronizacao(main);
        cancelarProgresso();
        soltarTarefas();
        assertEquals(usuarios, DBUsuario.getUsuarios().size());

        // Cancelar while the companies download, once the users are in
        reterTarefas();
        pedirSincronizacao(main);
        rodarRetida();
        cancelarProgresso();
        soltarTarefas();
        assertEquals(empresas, DBEmpresa.getEmpresas(true).size());

        // the server fails the stock locations, once the users and companies are in
        servidor.falharProxima("GetJSONLOCAL_ESTOQUE");
        reterTarefas();
        pedirSincronizacao(main);
        rodarRetida();
        rodarRetida();
        soltarTarefas();
        assertEquals(locais, DBLocalEstoque.list(0, false).size());
    }
}

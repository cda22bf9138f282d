package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBDoca;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBGrupo;
import br.com.dravotec.wms2.bd.DBMarca;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBSelecaoProdMotivo;
import br.com.dravotec.wms2.bd.DBSubgrupo;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSincronizar;

/** Job 6: the menu's "Sincronizar" screen: master data, product images, backup and export. */
public class SincronizarTest extends TesteBase {

    @Test
    public void sincronizaCadastrosPeloServidor() {
        PaginaSincronizar sinc = abrirSincronizar(logar());
        clicar(sinc, R.id.btn_sincronizar_secoes);
        esperarMensagem("Sincronização realizada com sucesso!");
        assertEquals("BOM SABOR", DBFornecedor.getFornecedor("10").getNOME_FAN());
        assertEquals("REFRIGERANTE COLA 2L", DBProduto.getProdutoPorCodigo("200").getDESCRICAO());
        assertEquals("BEBIDAS", DBGrupo.getGrupo("2").getDESCRICAO());
        assertEquals("DOCA 02", DBDoca.getDoca(2).getNOME_DOCA());
        assertEquals("GRAOS", DBSubgrupo.getSubgrupo("11").getDESCRICAO());
        assertEquals("A01-001-02", DBSecao.getSecao("A01002").getDESCRICAO());
        assertEquals("COLA FRESCA", DBMarca.getMarca("6").getDESCRICAO());
        assertEquals("200", DBCodigoBarra.codProdFromCodBarra("27891000200203"));
        assertEquals("VENCIDO", DBSelecaoProdMotivo.get(2).getDESCRICAO());
    }

    private PaginaSincronizar abrirSincronizar(PaginaMenu menu) {
        clicar(menu, R.id.btn_sincronizar);
        return proximaTela(menu, PaginaSincronizar.class);
    }
}

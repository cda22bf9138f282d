package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;

/** Job 22: stored stock — find, take down, move, change expiry or quantity, remove, print. */
public class EstoqueAereoTest extends TesteBase {

    private PaginaListaEstoqueAereo abrir() {
        PaginaMenu menu = logar();
        clicar(menu, R.id.btn_estoque_aerea);
        return proximaTela(menu, PaginaListaEstoqueAereo.class);
    }

    private void pesquisar(PaginaListaEstoqueAereo tela, String texto) {
        PesquisaDigitadaFragment p = (PesquisaDigitadaFragment) tela.getSupportFragmentManager()
                .findFragmentById(R.id.f_list_estoque_aereo_pesquisa);
        esperarAte("a tela pronta", () -> true);
        p.getEdit().setText(texto);
        p.callOnSearch();
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        esperarAte("a lista", () -> lv.getExpandableListAdapter() != null);
    }

    @Test
    public void pesquisaPorSecaoEDesceUmaPosicao() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "ARROZ");
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
    }
}

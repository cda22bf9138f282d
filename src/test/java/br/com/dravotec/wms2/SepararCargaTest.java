package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSepararCarga;

/** Job 10: pick a load (Separar Carga), from the menu, against the stand-in's loads. */
public class SepararCargaTest extends TesteBase {

    private PaginaSepararCarga abrirCarga(PaginaMenu menu, String codBord) {
        fecharDialogos();
        clicar(menu, R.id.btn_separar_carga);
        PaginaSepararCarga tela = proximaTela(menu, PaginaSepararCarga.class);
        RecyclerView cargas = tela.findViewById(R.id.lv_separar_carga_cargas);
        esperarAte("a lista de cargas", () -> cargas.getAdapter() != null && cargas.getAdapter().getItemCount() > 0);
        tela.onRead("CAR" + codBord);
        RecyclerView itens = tela.findViewById(R.id.lv_separar_carga_itens);
        System.out.println("DEBUG canSearch=" + tela.pesquisaCargaFragment.canSearch() + " alerta=" + Global.getGlobal().hasAlertaAtivo() + " txt=" + tela.pesquisaCargaFragment.getEdit().getText());
        esperarAte("os itens da carga " + codBord + " (" + mensagem() + " ativa=" + Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA() + " itens=" + (itens.getAdapter() == null ? -1 : itens.getAdapter().getItemCount()) + servidor.writes() + ")",
                () -> codBord.equals(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA())
                        && itens.getAdapter() != null && itens.getAdapter().getItemCount() > 0);
        return tela;
    }

    @Test
    public void separaCargaLendoOsItens() {
        PaginaSepararCarga tela = abrirCarga(logar(), "00101");

        tela.onRead("7891000100103");
        informarQuantidade("Quantidade à separar:", 2, 0);
        esperarAte("a 1ª separação", () -> gravacoes("ConfirmaSeparacaoCargaEstoque").size() >= 1);

        tela.onRead("7891000300305");
        informarQuantidade("Quantidade à separar:", 0, 3);
        esperarAte("a 2ª separação", () -> gravacoes("ConfirmaSeparacaoCargaEstoque").size() >= 2);

        tela.onRead("7890000000000");
        esperarMensagem("Produto não encontrado nesta carga ('7890000000000')!");
        responder("OK");

        JsonArray enviados = gravacoes("ConfirmaSeparacaoCargaEstoque");
        System.out.println(enviados);
    }
}

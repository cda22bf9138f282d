/*
 * Robolectric tests of section classification, with the screen built straight from its class once
 * the login is done. Each test searches section SEC101, answers the prompt with Editar or
 * Reclassificar, reads products through the product search fragment and confirms. It then checks
 * the local temporary tables in DBSecaoTemp2 and the SetJSONSecao calls that gravacoes recorded.
 * The helper pesquisar drives either search fragment by its container id, so sections and products
 * are searched the same way.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.dravotec.wms2.bd.DBSecaoTemp2;
import br.com.dravotec.wms2.paginas.PaginaClassificarSecao;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;

/** Classify a section (the screen no other screen starts, opened by its class after login). */
public class ClassificarSecaoTest extends TesteBase {

    @Test
    public void classificaSecaoComOsProdutosBipados() {
        // The screen is built from its class rather than reached from the menu, so this login is
        // the only setup it gets.
        logar();
        PaginaClassificarSecao tela = Robolectric.buildActivity(PaginaClassificarSecao.class).setup().get();
        esperar();
        // The section is searched as "SEC101" but kept locally under "00101", the key every later
        // DBSecaoTemp2 lookup uses.
        pesquisar(tela, R.id.f_classificar_secao_pesquisa_secao, "SEC101");
        esperarMensagem("O que deseja fazer com a seção?");
        responder(DialogInterface.BUTTON_NEGATIVE);   // Editar: starts from the section's products
        esperarAte("a seção carregada", () -> DBSecaoTemp2.getSecaoTemp("00101") != null);
        esperar();
        // Editar loads the section's existing products, so one is present before any read; the
        // PRODUTOS check below shows it is 00300.
        assertEquals(1, DBSecaoTemp2.getSecoesProdTemp("00101").size());

        // "999" matches no product: the message is answered and the product count stays at one.
        pesquisar(tela, R.id.f_classificar_secao_pesquisa_produto, "999");
        esperarMensagem("Produto não encontrado");
        responder(DialogInterface.BUTTON_POSITIVE);
        // "400" is typed short, and the PRODUTOS check shows it is sent as "00400".
        pesquisar(tela, R.id.f_classificar_secao_pesquisa_produto, "400");
        esperarAte("o produto na seção", () -> DBSecaoTemp2.getSecoesProdTemp("00101").size() == 2);

        clicar(tela, R.id.btn_classificar_secao_confirmar);
        esperarMensagem("Tem certeza que deseja confirmar a classificação da Seção?");
        responder(DialogInterface.BUTTON_POSITIVE);
        // Success is shown only as a toast, so the wait polls the latest toast text instead of a
        // dialog.
        esperarAte("a confirmação", () -> "Seção classificada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        // The section object is the first element of the request's "params" array, and its
        // PRODUTOS array holds one entry per product in the section.
        JsonArray envios = gravacoes("SetJSONSecao");
        assertEquals(1, envios.size());
        JsonObject secao = envios.get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("00101", secao.get("COD_SEC").getAsString());
        JsonArray produtos = secao.getAsJsonArray("PRODUTOS");
        assertEquals(2, produtos.size());
        assertEquals("00300", produtos.get(0).getAsJsonObject().get("COD_PROD").getAsString());
        assertEquals("00400", produtos.get(1).getAsJsonObject().get("COD_PROD").getAsString());
        // Once the classification is confirmed, the section's temporary row is gone from the local
        // table.
        assertNull(DBSecaoTemp2.getSecaoTemp("00101"));
    }

    /** Reclassificar (after a cancelled load) starts with no products; a product can be taken out again; a failed confirmation is repeated. */
    @Test
    public void reclassificaRemoveETentaDeNovo() {
        logar();
        PaginaClassificarSecao tela = Robolectric.buildActivity(PaginaClassificarSecao.class).setup().get();
        esperar();
        pesquisar(tela, R.id.f_classificar_secao_pesquisa_secao, "SEC101");
        esperarMensagem("O que deseja fazer com a seção?");
        // Reclassificar, with Cancelar while the section loads: nothing is kept, a retry is offered
        reterTarefas();
        responder(DialogInterface.BUTTON_POSITIVE);
        cancelarProgresso();
        soltarTarefas();
        esperarMensagem("Falha ao buscar Seção. Verifique suas configurações e tente novamente!");
        // The cancelled load leaves no temporary section behind.
        assertNull(DBSecaoTemp2.getSecaoTemp("00101"));
        // "Tentar novamente" repeats the load, and this time it completes.
        responder("Tentar novamente");
        esperarAte("a seção carregada", () -> DBSecaoTemp2.getSecaoTemp("00101") != null);
        esperar();
        // Reclassificar starts with no products, unlike Editar, which brought 00300 along.
        assertEquals(0, DBSecaoTemp2.getSecoesProdTemp("00101").size());

        pesquisar(tela, R.id.f_classificar_secao_pesquisa_produto, "300");
        esperarAte("o produto na seção", () -> DBSecaoTemp2.getSecoesProdTemp("00101").size() == 1);
        pesquisar(tela, R.id.f_classificar_secao_pesquisa_produto, "400");
        esperarAte("o produto na seção", () -> DBSecaoTemp2.getSecoesProdTemp("00101").size() == 2);
        // the list shows each product read; a row's tap loads it into the product panel, whose button removes it
        RecyclerView itens = tela.findViewById(R.id.lv_classificar_secao_itens);
        assertEquals(2, linhas(itens));
        tocarLinha(itens, R.id.tv_item_list_secao_itens_cod_prod, "00300");
        // The remove button is in the product panel that the row tap filled, so the tap must come
        // first; the table and the list both drop to one row with no wait.
        clicar(tela, R.id.btn_fragment_produto_remover_produto_secao);
        assertEquals(1, DBSecaoTemp2.getSecoesProdTemp("00101").size());
        assertEquals(1, linhas(itens));

        // The next SetJSONSecao is made to fail so that the repeat path runs.
        servidor.falharProxima("SetJSONSecao");
        clicar(tela, R.id.btn_classificar_secao_confirmar);
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Falha ao classificar Seção.");
        // The positive answer to the failure message sends the confirmation again, with no new
        // question.
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("a confirmação", () -> "Seção classificada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        // Only 00400 is sent, because 00300 was removed before the confirmation.
        JsonArray produtos = gravacoes("SetJSONSecao").get(0).getAsJsonObject().getAsJsonArray("params").get(0)
                .getAsJsonObject().getAsJsonArray("PRODUTOS");
        assertEquals(1, produtos.size());
        assertEquals("00400", produtos.get(0).getAsJsonObject().get("COD_PROD").getAsString());
    }

    /**
     * Finds the search fragment by its container id, puts the text in its field, runs its search
     * directly and then waits.
     */
    private void pesquisar(PaginaClassificarSecao tela, int fragmento, String texto) {
        PesquisaFragment pesquisa = (PesquisaFragment) tela.getSupportFragmentManager().findFragmentById(fragmento);
        pesquisa.getEdit().setText(texto);
        pesquisa.pesquisar();
        esperar();
    }
}

/*
 * Tests the stored-stock section screens: the list opened from the stock menu, and the edit screen
 * used both to create a section and to change one. abrir reaches the list, and a created or edited
 * section comes back to it through devolverResultado. The list is then checked by laying out its
 * RecyclerView. Every save or removal is checked against the params of the calls gravacoes
 * recorded for SetJSONEstoqueAereoSecao and RemoverEstoqueAereoSecao.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaCadastroEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** Stored-stock sections — listed, created, edited, removed (picking them: the move and new-entry tests). */
public class SecoesEstoqueAereoTest extends TesteBase {

    /** Menu, stored stock, ⋮ "Seções". */
    private PaginaListaEstoqueAereoSecoes abrir() {
        PaginaMenu menu = logar();
        clicar(menu, R.id.btn_estoque_aerea);
        PaginaListaEstoqueAereo estoque = proximaTela(menu, PaginaListaEstoqueAereo.class);
        clicar(estoque, R.id.btn_list_estoque_aereo_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_list_estoque_aereo_secoes));
        return telaSecoes(estoque);
    }

    /**
     * Fills the four address fields in order. The section's description joins them with dots in
     * upper case, so a, 01, 02, 01 becomes A.01.02.01.
     */
    private static void preencher(PaginaCadastroEstoqueAereoSecoes cadastro, String rua, String bloco, String andar, String apto) {
        digitar(cadastro, R.id.et_cadastro_estoque_aereo_secoes_rua, rua);
        digitar(cadastro, R.id.et_cadastro_estoque_aereo_secoes_bloco, bloco);
        digitar(cadastro, R.id.et_cadastro_estoque_aereo_secoes_andar, andar);
        digitar(cadastro, R.id.et_cadastro_estoque_aereo_secoes_apartamento, apto);
    }

    @Test
    public void criaUmaSecaoEAlteraOTipoDeOutra() {
        PaginaListaEstoqueAereoSecoes secoes = abrir();
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_novo);
        PaginaCadastroEstoqueAereoSecoes nova = proximaTela(secoes, PaginaCadastroEstoqueAereoSecoes.class);
        preencher(nova, "a", "01", "02", "01");
        clicar(nova, R.id.btn_cadastro_estoque_aereo_secoes_confirmar);
        // A.01.02.01 is already registered, so this first save is refused and the same screen is
        // filled again.
        esperarMensagem("Falha. A Seção 'A.01.02.01' ja está cadastrada.");
        preencher(nova, "c", "01", "02", "01");
        clicar(nova, R.id.btn_cadastro_estoque_aereo_secoes_confirmar);
        esperarMensagem("Confirma os dados inseridos?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Seção cadastrada com sucesso!");
        // Index 0 is the C section, so the refused duplicate recorded no SetJSONEstoqueAereoSecao
        // call. A new section goes out with type A and without COD_SEC.
        JsonObject criada = gravacoes("SetJSONEstoqueAereoSecao").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("C.01.02.01", criada.get("DESCRICAO").getAsString());
        assertEquals("A", criada.get("TIPO").getAsString());
        assertEquals(false, criada.has("COD_SEC"));
        devolverResultado(secoes, nova);
        esperarAte("a seção criada na lista", () -> listada(secoes, "C.01.02.01"));

        PaginaCadastroEstoqueAereoSecoes edicao = editar(secoes, "B.01.02.01");
        ((Spinner) edicao.findViewById(R.id.sp_cadastro_estoque_aereo_secoes_tipo)).setSelection(1);   // Picking
        clicar(edicao, R.id.btn_cadastro_estoque_aereo_secoes_confirmar);
        esperarMensagem("Confirma os dados inseridos?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Seção alterada com sucesso!");
        // The edit is the second call and, unlike the create, it carries the section's COD_SEC.
        // Spinner position 1 is sent as TIPO P.
        JsonObject alterada = gravacoes("SetJSONEstoqueAereoSecao").get(1).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("00031", alterada.get("COD_SEC").getAsString());
        assertEquals("B.01.02.01", alterada.get("DESCRICAO").getAsString());
        assertEquals("P", alterada.get("TIPO").getAsString());
        devolverResultado(secoes, edicao);   // opened again, the section reads back as Picking
        // editar waits for a fresh edit screen to load the section, so position 1 there shows the
        // change was kept.
        assertEquals(1, ((Spinner) editar(secoes, "B.01.02.01").findViewById(R.id.sp_cadastro_estoque_aereo_secoes_tipo)).getSelectedItemPosition());
    }

    /** Taps the section and Editar: the edit screen, once it has read the section. */
    private PaginaCadastroEstoqueAereoSecoes editar(PaginaListaEstoqueAereoSecoes secoes, String descricao) {
        tocarSecao(secoes, descricao);
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_editar);
        PaginaCadastroEstoqueAereoSecoes edicao = proximaTela(secoes, PaginaCadastroEstoqueAereoSecoes.class);
        // The street field stays empty until the screen has read the section, so a non-zero length
        // shows that loading has ended.
        esperarAte("a seção carregada", () -> edicao.<android.widget.EditText>findViewById(R.id.et_cadastro_estoque_aereo_secoes_rua).getText().length() > 0);
        return edicao;
    }

    /** Whether the section list shows this section (all its rows laid out). */
    private static boolean listada(PaginaListaEstoqueAereoSecoes secoes, String descricao) {
        RecyclerView rv = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        // Lays the list out 8000 pixels tall so every row is bound to a view. Rows beyond a
        // shorter height would not exist as views, and comTexto would miss them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 8000);
        return comTexto(rv, descricao) != null;
    }

    @Test
    public void removeSoSecaoSemEstoque() {
        PaginaListaEstoqueAereoSecoes secoes = abrir();
        tocarSecao(secoes, "A.01.02.02");
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_excluir);
        esperarMensagem("Deseja realmente remover a seção 'A.01.02.02'?");
        responder(DialogInterface.BUTTON_POSITIVE);
        // A.01.02.02 still holds products, so the removal is refused.
        esperarMensagem("Falha. Existem produtos cadatrados na seção escohida.");

        // The negative button closes the failure message before the reader is used.
        responder(DialogInterface.BUTTON_NEGATIVE);
        ler(secoes, "1111100032");   // the Bluetooth reader reads the section's label: it is searched
        // Reading the label filters the list down to the single matching section.
        esperarAte("a seção lida", () -> linhas(secoes, R.id.lv_list_estoque_aereo_secoes) == 1);
        tocarSecao(secoes, "B.01.02.02");
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_excluir);
        esperarMensagem("Deseja realmente remover a seção 'B.01.02.02'?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Seção removida com sucesso!");
        // get(1) is the second removal call, coming after the refused one, and its only param is
        // the section code 00032.
        assertEquals("[\"00032\"]", gravacoes("RemoverEstoqueAereoSecao").get(1).getAsJsonObject().get("params").toString());
        esperarAte("a seção removida fora da lista", () -> !listada(secoes, "B.01.02.02"));
    }
}

/*
 * Runs the stored-stock list screen against the test server. It finds positions by text or scan,
 * groups them by section, by product or not at all, and filters them by street. It acts on a
 * chosen position or section: taking it down, moving it, changing its expiry or quantity, removing
 * it and printing its label. Helpers reach into the ExpandableListView directly to locate a
 * section by description, expand and click a child, and draw a child view through the adapter to
 * read its text. Each action is asserted both on the params the server recorded and on what the
 * list shows once read again.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoPorProduto;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoPorSecao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterEstoqueAereoSemAgrupamento;
import br.com.dravotec.wms2.paginas.fragments.PesquisaDigitadaFragment;

/** Stored stock — find, take down, move, change expiry or quantity, remove, print. */
public class EstoqueAereoTest extends TesteBase {

    /**
     * Grouping by section is the default, so secao and QTD, which read section groups, apply
     * unless a test picks another grouping.
     */
    @Before
    public void filtrosIniciais() {
        // The screen keeps its filters in a process-wide singleton: each test starts from the defaults.
        PaginaListaEstoqueAereo.Filtros.getInstance().setAgrupamento(R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_secao);
        PaginaListaEstoqueAereo.Filtros.getInstance().setRua("");
        PaginaListaEstoqueAereo.Filtros.getInstance().setPesquisa("");
    }

    /**
     * Logs in and opens the stored-stock screen from the menu.
     */
    private PaginaListaEstoqueAereo abrir() {
        PaginaMenu menu = logar();
        clicar(menu, R.id.btn_estoque_aerea);
        return proximaTela(menu, PaginaListaEstoqueAereo.class);
    }

    private void pesquisar(PaginaListaEstoqueAereo tela, String texto) {
        // The search box is a fragment found by its container id; setting its edit text and
        // calling callOnSearch runs the search without typing.
        PesquisaDigitadaFragment p = (PesquisaDigitadaFragment) tela.getSupportFragmentManager()
                .findFragmentById(R.id.f_list_estoque_aereo_pesquisa);
        SwipeRefreshLayout lista = tela.findViewById(R.id.srl_list_estoque_aereo_lista);
        Spinner ruas = tela.findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_ruas);
        // The screen reloads its streets (and then the list) after each change: that ends first.
        esperarAte("as ruas", () -> {
            // Each poll first waits 100 ms, so the street spinner can get its listener and the
            // list can stop refreshing between checks.
            esperar(100);
            return ruas.getOnItemSelectedListener() != null && !lista.isRefreshing();
        });
        p.getEdit().setText(texto);
        p.callOnSearch();
        // The search is over when the list stops refreshing, and only then does the caller read
        // the groups.
        esperarAte("a lista", () -> !lista.isRefreshing());
    }

    /** The position of the group of the section with this description (other tests' sections may come first). */
    static int secao(PaginaListaEstoqueAereo tela, String descricao) {
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        // Sections are matched by description through the adapter's groups, and a miss fails with
        // the section's name instead of yielding a position such as -1.
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
            if (descricao.equals(((br.com.dravotec.wms2.beans.Secao) lv.getExpandableListAdapter().getGroup(g)).getDESCRICAO())) return g;
        }
        throw new AssertionError("seção " + descricao + " fora da lista");
    }

    /** Taps position c of group g (the group is opened first). */
    private void escolher(PaginaListaEstoqueAereo tela, int g, int c) {
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        // A child has a flat list position only while its group is expanded, so the group is
        // opened and the layout settled before the click.
        lv.expandGroup(g);
        esperar();
        // performItemClick with a null view and id 0 acts as a tap, and the screen then holds that
        // row as the selection its buttons act on.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        esperar();
    }

    /** The text of view id in position c of group g, drawn as the list draws it. */
    static String noItem(PaginaListaEstoqueAereo tela, int g, int c, int id) {
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        // The child view is made afresh with no view to reuse, so the text is what the adapter
        // would draw now, whether the row is on screen or not.
        return ((TextView) lv.getExpandableListAdapter().getChildView(g, c, false, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * The quantity view of a child row in the section grouping, whose text reads like "15.0".
     */
    static final int QTD = R.id.tv_list_item_estoque_aereo_por_secao_filho_qtd2;

    @Test
    public void pesquisaPorSecaoEDesceUmaPosicao() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "TRIGO");
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        // "TRIGO" matches positions in three sections.
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());

        escolher(tela, 0, 0);
        clicar(tela, R.id.btn_list_estoque_aereo_descer);
        // The take-down first warns that other stock expires sooner, and accepting leads on to the
        // usual confirmation.
        esperarMensagem("Existem produtos com vencimento mais próximo");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Tem certeza que deseja descer");
        responder(DialogInterface.BUTTON_POSITIVE);
        // This ends with 15.0 being sent: the recorded params are the stored-stock id 1651 and
        // that quantity, and the position drops from 30.0 to 30.0 - 15.0 = 15.0.
        informarQtd(1, 5);
        esperarMensagem("Registro alterado com sucesso!");
        assertEquals("[1651,15.0]", gravacoes("DescerEstoqueAereo").get(0).getAsJsonObject().get("params").toString());
        esperarAte("o que ficou na posição", () -> noItem(tela, 0, 0, QTD).equals("15.0"));
    }

    @Test
    public void moveUmaPosicaoParaOutraSecao() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "TRIGO");
        escolher(tela, 0, 0);
        clicar(tela, R.id.btn_list_estoque_aereo_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_list_estoque_aereo_mover));
        esperarMensagem("Tem certeza que deseja mover");
        responder(DialogInterface.BUTTON_POSITIVE);
        escolherSecao(tela, "B.01.02.01");
        informarQtd(2, 0);
        esperarMensagem("Registro alterado com sucesso!");
        // The move sends the id, the 20.0 moved and a third value from the chosen section; the
        // origin keeps 30.0 - 20.0 = 10.0, and B.01.02.01 shows 20.0 in its first row.
        assertEquals("[1651,20.0,\"00031\"]", gravacoes("MoverEstoqueAereo").get(0).getAsJsonObject().get("params").toString());
        esperarAte("o que ficou na origem", () -> noItem(tela, 0, 0, QTD).equals("10.0"));
        assertEquals("20.0", noItem(tela, secao(tela, "B.01.02.01"), 0, QTD));
    }

    /** Opens "Mais" and taps one of its items. */
    private void mais(PaginaListaEstoqueAereo tela, int item) {
        clicar(tela, R.id.btn_list_estoque_aereo_mais);
        clicar(popup().findViewById(item));
    }

    @Test
    public void alteraVencimentoEQuantidadeImprimeERemove() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "TRIGO");
        escolher(tela, 0, 0);
        mais(tela, R.id.tv_popup_list_estoque_aereo_mais_alterar_vencimento);
        esperarMensagem("Tem certeza que deseja a data de vencimento");
        responder(DialogInterface.BUTTON_POSITIVE);
        // The date dialog is the latest one shown; the date is typed into its field and confirmed
        // with the dialog's own button.
        Dialog data = ShadowDialog.getLatestDialog();
        ((EditText) data.findViewById(R.id.alerta_data_edit)).setText("30/06/2027");
        clicar(data.findViewById(R.id.alerta_data_btn_sim));
        esperarMensagem("Data de vencimento alterada com sucesso!");
        // The typed date reaches the server with a midnight time appended.
        assertEquals("[1651,\"30/06/2027 00:00:00\"]", gravacoes("AlteraDataVencimentoEstoqueAereo").get(0).getAsJsonObject().get("params").toString());

        // The list is searched again so the row shows the new date.
        pesquisar(tela, "TRIGO");
        assertEquals("Venc: 30/06/2027", noItem(tela, 0, 0, R.id.tv_list_item_estoque_aereo_por_secao_filho_data));
        escolher(tela, 0, 0);
        mais(tela, R.id.tv_popup_list_estoque_aereo_mais_alterar_quantidade);
        esperarMensagem("Tem certeza que deseja a alterar a quantidade");
        responder(DialogInterface.BUTTON_POSITIVE);
        informarQtd(9, 0);   // 90 > saldo 100 - 50 armazenados + 30 desta posição
        esperarMensagem("Valor excede o total de produtos disponíveis");
        // 80 equals the limit of 100 - 50 + 30, so it is accepted and sent as 80.0.
        informarQtd(8, 0);
        esperarMensagem("Quantidade alterada com sucesso!");
        assertEquals("[1651,80.0]", gravacoes("AlteraQuantidadeEstoqueAereo").get(0).getAsJsonObject().get("params").toString());

        pesquisar(tela, "TRIGO");
        assertEquals("80.0", noItem(tela, 0, 0, QTD));
        escolher(tela, 0, 0);
        mais(tela, R.id.tv_popup_list_estoque_aereo_mais_imprimir_etiqueta);
        esperarAte("a impressão", () -> gravacoes("SetJSONImpressao").size() == 1);
        // The print call's first param names the stored-stock label, and its second carries the
        // position's id 1651.
        assertEquals("ETIQUETA_AEREO", gravacoes("SetJSONImpressao").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsString());
        assertEquals(1651, gravacoes("SetJSONImpressao").get(0).getAsJsonObject().getAsJsonArray("params").get(1).getAsJsonObject().get("ID_ESTOQUE_AEREO").getAsInt());
        esperarMensagem("Impressão enviada com sucesso!");   // its message, read before the next option
        responder("OK");

        pesquisar(tela, "TRIGO");
        // Group 1 is a different section; removing its position 1652 takes that section out of the
        // list, so three groups become two.
        escolher(tela, 1, 0);
        mais(tela, R.id.tv_popup_list_estoque_aereo_mais_remover);
        esperarMensagem("Tem certeza que deseja remover o item selecionado?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Item removido com sucesso!");
        assertEquals("[1652]", gravacoes("RemoverCompletamenteEstoqueAereo").get(0).getAsJsonObject().get("params").toString());
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        esperarAte("a seção do item removido fora da lista", () -> lv.getExpandableListAdapter().getGroupCount() == 2);
    }

    /**
     * Switching grouping replaces the list's adapter, so the count is read only once the adapter
     * has the expected class, never from the previous grouping's adapter.
     */
    private static int grupos(PaginaListaEstoqueAereo tela, Class<?> adapter) {
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        esperarAte("a lista " + adapter.getSimpleName(), () -> adapter.isInstance(lv.getExpandableListAdapter()));
        return lv.getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void agrupaPorSecaoProdutoOuNadaEFiltraARua() {
        // Street A holds this test's stored stock only (other tests keep theirs in other streets).
        PaginaListaEstoqueAereo.Filtros.getInstance().setRua("A");
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "");
        // On street A the same positions form three sections, two products, or four ungrouped
        // rows.
        assertEquals(3, grupos(tela, ItemListAdapterEstoqueAereoPorSecao.class));
        clicar(tela, R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_produto);
        assertEquals(2, grupos(tela, ItemListAdapterEstoqueAereoPorProduto.class));
        clicar(tela, R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_sem);
        assertEquals(4, grupos(tela, ItemListAdapterEstoqueAereoSemAgrupamento.class));

        clicar(tela, R.id.btn_list_estoque_aereo_filtro);
        // The filter panel is opened and given 600 ms before the street spinner's listener is
        // used.
        esperar(600);
        Spinner ruas = tela.findViewById(R.id.sp_list_estoque_aereo_consulta_pesquisa_ruas);
        // rua B, vazia: the chosen row goes to the listener as a laid-out spinner hands it
        ruas.getOnItemSelectedListener().onItemSelected(ruas, ruas.getAdapter().getView(2, null, ruas), 2, 2);
        esperarMensagem("Nenhum resultado encontrado.");
        // The empty street leaves an ungrouped adapter with no groups, matching the last grouping
        // chosen.
        assertEquals(0, grupos(tela, ItemListAdapterEstoqueAereoSemAgrupamento.class));
    }

    /** A read of the Bluetooth reader (a product's EAN) goes into the search field and runs the search. */
    @Test
    public void leituraPesquisa() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "");
        // The EAN is read as the Bluetooth reader would deliver it, and a single section group
        // holds that product's stock.
        ler(tela, "7891000003009");
        SwipeRefreshLayout lista = tela.findViewById(R.id.srl_list_estoque_aereo_lista);
        esperarAte("a lista", () -> !lista.isRefreshing());
        assertEquals(1, grupos(tela, ItemListAdapterEstoqueAereoPorSecao.class));
    }

    /** Grouped by product, with the products downloaded: drawing a row leaves the group's rows in place. */
    @Test
    public void agrupaPorProdutoComOsProdutosBaixados() {
        // The grouping is set before the screen opens, so the first list already groups by
        // product; the products are downloaded first so that rows can look them up.
        PaginaListaEstoqueAereo.Filtros.getInstance().setAgrupamento(R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_produto);
        PaginaMenu menu = sincronizarCadastros(logar());
        clicar(menu, R.id.btn_estoque_aerea);
        PaginaListaEstoqueAereo tela = proximaTela(menu, PaginaListaEstoqueAereo.class);
        pesquisar(tela, "FEIJAO");
        assertEquals(1, grupos(tela, ItemListAdapterEstoqueAereoPorProduto.class));
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);   // the first row drawn looks its product up
        // Drawing the first child leaves the group's count at 2, and its second row is the
        // position whose label prints id 502.
        assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
        escolher(tela, 0, 1);
        mais(tela, R.id.tv_popup_list_estoque_aereo_mais_imprimir_etiqueta);
        esperarAte("a impressão", () -> gravacoes("SetJSONImpressao").size() == 1);
        assertEquals(502, gravacoes("SetJSONImpressao").get(0).getAsJsonObject().getAsJsonArray("params").get(1).getAsJsonObject().get("ID_ESTOQUE_AEREO").getAsInt());
    }

    @Test
    public void desceTodaUmaSecao() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "");
        ExpandableListView lv = tela.findViewById(R.id.lv_list_estoque_aereo);
        // The group count is taken first because other tests' sections share the list, so only the
        // emptied section is expected to go.
        int secoes = lv.getExpandableListAdapter().getGroupCount();
        // Clicking the group row instead of a child picks the whole section for the take-down.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(secao(tela, "A.01.02.01"))), 0);
        esperar();
        clicar(tela, R.id.btn_list_estoque_aereo_descer);
        esperarMensagem("Deseja realmente DESCER os itens da seção?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Itens descidos com sucesso!");
        // One take-down call is made per position, each with its full quantity: 1651 with 30.0 and
        // 1653 with 12.5.
        assertEquals("[1651,30.0]", gravacoes("DescerEstoqueAereo").get(0).getAsJsonObject().get("params").toString());
        assertEquals("[1653,12.5]", gravacoes("DescerEstoqueAereo").get(1).getAsJsonObject().get("params").toString());
        responder(DialogInterface.BUTTON_POSITIVE);   // the list is read again once the message is closed
        esperarAte("a seção esvaziada fora da lista", () -> lv.getExpandableListAdapter().getGroupCount() == secoes - 1);
    }

    @Test
    public void recusaSemItemBloqueadoPickingEMesmaSecao() {
        PaginaListaEstoqueAereo tela = abrir();
        pesquisar(tela, "");
        // Each refusal is a message, checked in turn: no selection, a locked position, a picking
        // section, and a move to the section already held.
        clicar(tela, R.id.btn_list_estoque_aereo_descer);
        esperarMensagem("Por favor, selecione um item!");
        // Position 1 of A.01.02.01 is blocked for stock changes.
        escolher(tela, secao(tela, "A.01.02.01"), 1);
        clicar(tela, R.id.btn_list_estoque_aereo_descer);
        esperarMensagem("Alterações no estoque do produto item selecionado estão bloqueadas no momento.");
        // A.01.01.01 is a picking section, and positions there cannot be taken down.
        escolher(tela, secao(tela, "A.01.01.01"), 0);
        clicar(tela, R.id.btn_list_estoque_aereo_descer);
        esperarMensagem("Não é possível descer produtos do picking");

        escolher(tela, secao(tela, "A.01.02.01"), 0);
        clicar(tela, R.id.btn_list_estoque_aereo_mover);
        esperarMensagem("Tem certeza que deseja mover");
        responder(DialogInterface.BUTTON_POSITIVE);
        // Choosing the position's own section as the destination is refused once the quantity is
        // given.
        escolherSecao(tela, "A.01.02.01");
        informarQtd(1, 0);
        esperarMensagem("A seção escolhida deve ser diferente da seção atual!");
        // Both counts together are 0, so none of the refused attempts reached the server.
        assertEquals(0, gravacoes("DescerEstoqueAereo").size() + gravacoes("MoverEstoqueAereo").size());
    }
}

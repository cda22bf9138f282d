/*
 * Tests PaginaReposicao across a restocking order's life: launch, then separation, then release.
 * Each stage ends with a ConfirmaReposicaoEstoque whose STATUS is "0", "1" and "2" in turn. The
 * open order's id is kept as REPOSICAO_CAB_ATIVO in Global's company and drops to 0 when the order
 * is confirmed or cancelled, which several waits use to know a step has ended. Helper screens for
 * suggestions, lots and sections are started for result; the tests open them with proximaTela, act
 * on them, and pass their result intents back with receiveResult. Orders 700, 800, 850 and 900
 * start on the server in set situations.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.bd.DBReposicaoCab;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaListaRessuprimento;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaReposicao;
import br.com.dravotec.wms2.paginas.PaginaSincronizar;

/** The menu's "Reposição": restocking orders (launch, separation, release). */
public class ReposicaoTest extends TesteBase {

    @Test
    public void criaLancaPelaSugestaoEConfirma() {
        PaginaMenu menu = sincronizarCadastros(logar());
        PaginaReposicao tela = abrirReposicao(menu);
        clicar(tela, R.id.btn_reposicao_opcoes);
        assertEquals(android.view.View.GONE, popup().findViewById(R.id.tv_popup_reposicao_remover).getVisibility());   // no REPOSICAO_DELETAR
        clicar(tela, R.id.btn_reposicao_opcoes);
        // Creating opens the new order 1001, whose label is the id followed by " - ." with an
        // empty note. One SetJSONReposicao is recorded.
        clicar(tela, R.id.btn_reposicao_cab_criar);
        esperarAte("a reposição criada aberta", () -> ((TextView) tela.findViewById(R.id.tv_reposicao_desc)).getText().toString().equals("1001 - ."));
        assertEquals(1, gravacoes("SetJSONReposicao").size());
        // An unknown code is refused, with the code quoted back in the message.
        tela.onRead("999");
        assertEquals("Produto não encontrado ('999')!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        // Suggestion rows 0 and 1 give 00300, in section 00101, and 00400. Each launch sends one
        // ConfirmaPedidoReposicaoEstoque with the typed quantity, 12 and then 20.
        lancarSugestao(tela, 0, 12);
        lancarSugestao(tela, 1, 20);
        esperarAte("as duas linhas na lista", () -> linhas((RecyclerView) tela.findViewById(R.id.lv_reposicao_itens)) == 2);
        JsonArray pedidos = gravacoes("ConfirmaPedidoReposicaoEstoque");
        assertEquals(2, pedidos.size());
        JsonObject primeiro = pedidos.get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(1001, primeiro.get("ID_REPOSICAO_CAB").getAsInt());
        assertEquals("00300", primeiro.get("COD_PROD").getAsString());
        assertEquals("00101", primeiro.get("COD_SEC").getAsString());
        assertEquals(12.0, primeiro.get("QTD").getAsDouble(), 0);
        JsonObject segundo = pedidos.get(1).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("00400", segundo.get("COD_PROD").getAsString());
        assertEquals(20.0, segundo.get("QTD").getAsDouble(), 0);

        clicar(tela, R.id.btn_reposicao_produto_confirmar);
        assertEquals("Confirmar pedido de reposição?", mensagem());
        // Confirming the launch sends STATUS "0" and closes the order, with REPOSICAO_CAB_ATIVO
        // back at 0, so it must be reopened for separation.
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Reposição confirmada com sucesso!");
        JsonObject confirmacao = gravacoes("ConfirmaReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(1001, confirmacao.get("ID_REPOSICAO_CAB").getAsInt());
        assertEquals("0", confirmacao.get("STATUS").getAsString());
        assertEquals(0, Global.getGlobal().getEmpresa().getREPOSICAO_CAB_ATIVO());

        // read back in separation: Separar opens it, a line's whole shortage leaves the pending lines
        RecyclerView itens = tela.findViewById(R.id.lv_reposicao_itens);
        RecyclerView cabs = tela.findViewById(R.id.lv_reposicao_cab);
        abrirPeloBotao(tela, 1001, "Em separação", R.id.btn_reposicao_cab_separar);
        esperarAte("as linhas a separar", () -> linhas(itens) == 2);
        // Row 1 is 00400 with 20 ordered. A shortage of the whole 20 removes it from the pending
        // rows and leaves 00300.
        clicarLinha(itens, 1);
        clicar(tela, R.id.btn_fragment_produto_falta_separacao);
        informarQuantidade(String.valueOf(20));
        esperarAte("a falta lida de volta", () -> linhas(itens) == 1);
        clicar(tela, R.id.btn_reposicao_produto_confirmar);
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Reposição confirmada com sucesso!");
        // then in release: Liberar opens it, and once confirmed it leaves the list
        abrirPeloBotao(tela, 1001, "Aguardando liberação do itens", R.id.btn_reposicao_cab_liberar);
        // liberar puts 00300 away. Its release is then cancelled, so the order is confirmed with
        // no line left under LIBERADO.
        liberar(tela);
        clicarLinha(itens, 0);   // its release cancelled, it leaves LIBERADO
        clicar(tela, R.id.btn_fragment_produto_cancelar_separacao);
        esperarAte("a liberação cancelada", () -> linhas(itens) == 0);
        clicar(tela, R.id.btn_reposicao_produto_confirmar);
        assertEquals("Confirmar liberação de reposição?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Reposição confirmada com sucesso!");
        // A released order leaves the header list, which then shows 4 rows.
        esperarAte("a reposição liberada fora da lista", () -> linhas(cabs) == 4);
    }

    /** Waits until the order is listed in that situation, reads its label, and its button (enabled by the STATUS) opens it. */
    private void abrirPeloBotao(PaginaReposicao tela, int id, String situacao, int botao) {
        RecyclerView cabs = tela.findViewById(R.id.lv_reposicao_cab);
        // The wait reads the situation text of the row whose note label is "<id> - .", so it
        // covers both the list reload and the status change.
        esperarAte("a reposição " + id + " " + situacao, () -> situacao.equals(((TextView) linha(cabs, R.id.tv_item_list_reposicao_cab_obs, id + " - .")
                .findViewById(R.id.tv_item_list_reposicao_cab_situacao)).getText().toString()));
        // Messages still open are closed first so the scan reaches the screen.
        fecharMensagens();
        // Scanning "CAR" plus the id selects that order, and the stage's button must then be
        // enabled for it.
        tela.onRead("CAR" + id);
        esperar();
        assertTrue(tela.findViewById(botao).isEnabled());
        clicar(tela, botao);
        // The click only starts the opening, so the wait ends when this order is the active one,
        // followed by a fixed pause.
        esperarAte("a reposição aberta", () -> Global.getGlobal().getEmpresa().getREPOSICAO_CAB_ATIVO() == id);
        esperar(500);
    }

    /** A product already in the order is refused again and left out of the product search; its line can be cancelled. */
    @Test
    public void produtoJaLancadoFicaDeFora() {
        PaginaReposicao tela = abrirReposicao(sincronizarCadastros(logar()));
        esperarAte("a lista de reposições", () -> ((RecyclerView) tela.findViewById(R.id.lv_reposicao_cab)).getAdapter() != null);
        // Selects order 900 by scan, and Lancar then opens it for launch.
        tela.onRead("CAR900");
        esperar();
        clicar(tela, R.id.btn_reposicao_cab_lancar);
        esperarAte("a reposição 900 aberta", () -> ((TextView) tela.findViewById(R.id.tv_reposicao_desc)).getText().toString().equals("900 - ."));
        // its launched line (00400) is loaded after the header: the products left out come from it
        RecyclerView itens = tela.findViewById(R.id.lv_reposicao_itens);
        esperarAte("a linha já lançada", () -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 1);
        esperar(500);

        clicar(tela, R.id.btn_reposicao_produto_sugestao);
        // Both pickers receive the products already in the order as code;stock location, here
        // 00400 at location 1, under different extra names. getNextStartedActivity takes each
        // intent off the queue, so the second check sees the search screen.
        assertEquals("00400;1", shadowOf(tela).getNextStartedActivity().getStringExtra("ignoraProdutoLocalEstoque"));
        clicar(tela, R.id.btn_reposicao_produto_busca_produto);
        assertEquals("00400;1", shadowOf(tela).getNextStartedActivity().getStringExtra("produtosIgnorados"));

        // A picker answer for the already launched 00400 at location 1, with 24 suggested.
        Intent escolha = new Intent().putExtra("cod_prod", "00400").putExtra("cod_sec", "00102")
                .putExtra("id_local_estoque", "1").putExtra("qtd_sugestao", "24.0");
        // A new intent to PaginaListaRessuprimento is enough to answer the suggestion request
        // started above.
        shadowOf(tela).receiveResult(new Intent(tela, PaginaListaRessuprimento.class), Activity.RESULT_OK, escolha);
        informarQuantidade(String.valueOf(6));
        // The duplicate is refused after the quantity is entered, and no
        // ConfirmaPedidoReposicaoEstoque is recorded.
        esperarMensagem("Produto já lançado! Favor verificar");
        assertEquals(0, gravacoes("ConfirmaPedidoReposicaoEstoque").size());
        responder(DialogInterface.BUTTON_POSITIVE);

        // the launched line is cancelled instead
        esperarAte("a linha lançada", () -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 1);
        clicarLinha(itens, 0);
        clicar(tela, R.id.btn_fragment_produto_cancelar_separacao);
        esperarAte("o cancelamento da linha", () -> gravacoes("CancelaPedidoReposicaoEstoque").size() == 1);
        JsonObject cancelamento = gravacoes("CancelaPedidoReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(900, cancelamento.get("ID_REPOSICAO_CAB").getAsInt());
        assertEquals(91, cancelamento.get("ID_REPOSICAO_PED").getAsInt());
        // the line leaves the order, and the product can be launched again
        esperarAte("a linha cancelada fora da lista", () -> linhas(itens) == 0);
        fecharMensagens();
        // With the line gone, the same answer and quantity now launch the product again.
        shadowOf(tela).receiveResult(new Intent(tela, PaginaListaRessuprimento.class), Activity.RESULT_OK, escolha);
        informarQuantidade(String.valueOf(6));
        esperarAte("a linha lançada de novo", () -> linhas(itens) == 1);
    }

    /** An order being launched is someone else's; one in separation is opened, cancelled, opened again and confirmed. */
    @Test
    public void abreSeparacaoCancelaEConfirma() {
        PaginaReposicao tela = abrirReposicao(logar());
        RecyclerView cabs = tela.findViewById(R.id.lv_reposicao_cab);
        esperarAte("a lista de reposições", () -> cabs.getAdapter() != null && cabs.getAdapter().getItemCount() == 4);
        clicarLinha(cabs, 3);   // 700, launched by MARIA
        // Lancar on an order another user started is refused with a message.
        clicar(tela, R.id.btn_reposicao_cab_lancar);
        esperarMensagem("A reposição esoclhida só pode ser alterada por quem inicou o lançamento!");
        responder(DialogInterface.BUTTON_POSITIVE);

        abrirSeparacao(tela);
        clicar(tela, R.id.btn_reposicao_opcoes);
        // Cancelling separation sends CancelaReposicaoEstoque and closes the order, leaving the
        // active id at 0. It also removes the local header, so DBReposicaoCab.get(800) is null.
        clicar(popup().findViewById(R.id.tv_popup_reposicao_cancelar));
        assertEquals("Tem certeza que deseja cancelar a separação de reposição?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("o cancelamento", () -> gravacoes("CancelaReposicaoEstoque").size() == 1);
        assertEquals("Cancelando Separação de Reposição...", ultimoProgresso());
        esperarAte("a reposição fechada", () -> Global.getGlobal().getEmpresa().getREPOSICAO_CAB_ATIVO() == 0);
        assertNull(DBReposicaoCab.get(800));

        // The list reloads with all four orders and 800 still in separation, so it can be opened
        // again.
        esperarAte("a lista de reposições", () -> cabs.getAdapter() != null && cabs.getAdapter().getItemCount() == 4);
        abrirSeparacao(tela);
        clicar(tela, R.id.btn_reposicao_produto_confirmar);
        assertEquals("Confirmar separação de reposição?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Reposição confirmada com sucesso!");
        assertEquals("Confirmando Separação de Reposição...", ultimoProgresso());
        JsonObject confirmacao = gravacoes("ConfirmaReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(800, confirmacao.get("ID_REPOSICAO_CAB").getAsInt());
        // Confirming separation sends STATUS "1" for order 800.
        assertEquals("1", confirmacao.get("STATUS").getAsString());
    }

    /** Separation: a line is taken from a stored lot chosen in the stock list; another's shortage is recorded. */
    @Test
    public void separaDeUmLoteEInformaFalta() {
        PaginaReposicao tela = abrirReposicao(sincronizarCadastros(logar()));
        esperarAte("a lista de reposições", () -> ((RecyclerView) tela.findViewById(R.id.lv_reposicao_cab)).getAdapter() != null);
        abrirSeparacao(tela);
        RecyclerView itens = tela.findViewById(R.id.lv_reposicao_itens);
        esperarAte("os itens da separação", () -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 2);

        // Scanning 300 during separation shows a list dialog of that product's lines. Picking row
        // 0 opens the lot list for result.
        tela.onRead("300");
        esperarAte("a linha do produto", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        escolher(0);
        // peek leaves the intent queued for proximaTela and keeps it to answer the request
        // afterwards.
        Intent pedido = shadowOf(tela).peekNextStartedActivityForResult().intent;
        PaginaListaEstoqueAereo lotes = proximaTela(tela, PaginaListaEstoqueAereo.class);
        android.widget.ExpandableListView lista = lotes.findViewById(R.id.lv_list_estoque_aereo);
        esperarAte("os lotes", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        // The list is sized and laid out so its rows exist as child views before the shadow's
        // performItemClick.
        lista.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 5000);
        shadowOf(lista).performItemClick(1);   // lot 502, 12 stored
        clicar(lotes, R.id.btn_list_estoque_aereo_confirmar);
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(lotes).getResultIntent());
        // 10 are taken from the 12 stored in lot 502.
        informarQuantidade(String.valueOf(10));
        esperarAte("a separação enviada", () -> gravacoes("ConfirmaSeparacaoReposicaoEstoque").size() == 1);
        JsonObject separacao = gravacoes("ConfirmaSeparacaoReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(81, separacao.get("ID_REPOSICAO_PED").getAsInt());
        assertEquals(502, separacao.get("ID_ESTOQUE_AEREO").getAsInt());
        assertEquals(10.0, separacao.get("QTD_SEP").getAsDouble(), 0);
        esperar(500);
        esperarAte("os itens da separação", () -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 2);

        clicarLinha(itens, 1);   // the oil, 20 ordered
        clicar(tela, R.id.btn_fragment_produto_falta_separacao);
        // 25 is above the 20 ordered, so it is refused; 5 is accepted next.
        informarQuantidade(String.valueOf(25));
        esperarMensagem("Valor excede o total de produtos disponíveis");
        responder(DialogInterface.BUTTON_POSITIVE);
        informarQuantidade(String.valueOf(5));
        esperarAte("a falta enviada", () -> gravacoes("ConfirmaSeparacaoReposicaoEstoque").size() == 2);
        JsonObject falta = gravacoes("ConfirmaSeparacaoReposicaoEstoque").get(1).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(800, falta.get("ID_REPOSICAO_CAB").getAsInt());
        assertEquals(82, falta.get("ID_REPOSICAO_PED").getAsInt());
        assertEquals("00400", falta.get("COD_PROD").getAsString());
        assertEquals(5.0, falta.get("QTD_FALTA").getAsDouble(), 0);
        assertEquals(0.0, falta.get("QTD_SEP").getAsDouble(), 0);

        // the separated line is read back under SEPARADO; its separation cancelled, it leaves it
        escolher((android.widget.AutoCompleteTextView) tela.findViewById(R.id.act_reposicao_filtro_situacao), 1);   // SEPARADO
        esperarAte("a linha separada", () -> linhas(itens) == 1);
        clicarLinha(itens, 0);
        clicar(tela, R.id.btn_fragment_produto_cancelar_separacao);
        esperarAte("a separação cancelada", () -> linhas(itens) == 0);
    }

    /** Release: the separated product is put away in a picking section chosen in the sections list, and the order confirmed. */
    @Test
    public void liberaEConfirma() {
        PaginaReposicao tela = abrirReposicao(sincronizarCadastros(logar()));
        RecyclerView cabs = tela.findViewById(R.id.lv_reposicao_cab);
        esperarAte("a lista de reposições", () -> cabs.getAdapter() != null && cabs.getAdapter().getItemCount() > 0);
        // Order 850 is already waiting for release, so the release button opens it at once.
        abrirPeloBotao(tela, 850, "Aguardando liberação do itens", R.id.btn_reposicao_cab_liberar);
        liberar(tela);
        JsonObject liberacao = gravacoes("ConfirmaLiberacaoReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(850, liberacao.get("ID_REPOSICAO_CAB").getAsInt());
        // The release payload names order 850 and the product put away, 00300.
        assertEquals("00300", liberacao.get("COD_PROD").getAsString());

        clicar(tela, R.id.btn_reposicao_produto_confirmar);
        assertEquals("Confirmar liberação de reposição?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Reposição confirmada com sucesso!");
        assertEquals("Confirmando Liberação de Reposição...", ultimoProgresso());
        // Confirming release sends STATUS "2", and the order then leaves the list, going from 4
        // rows to 3.
        assertEquals("2", gravacoes("ConfirmaReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0)
                .getAsJsonObject().get("STATUS").getAsString());
        esperarAte("a reposição liberada fora da lista", () -> linhas(cabs) == 3);
    }

    /** A company that gives JOAO REPOSICAO_DELETAR (the default one does not): an order is removed from the list. */
    @Test
    public void removeReposicaoComPermissao() {
        PaginaReposicao tela = abrirReposicao(logarPelaEmpresa(1));
        // Dialogs left showing when the screen opens are dismissed so the message read below
        // belongs to the removal.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        esperar();
        RecyclerView cabs = tela.findViewById(R.id.lv_reposicao_cab);
        esperarAte("a lista de reposições", () -> cabs.getAdapter() != null && cabs.getAdapter().getItemCount() == 4);
        // Order 900 is selected by scan. With this company the popup's remove entry is available.
        tela.onRead("CAR900");
        esperar();
        clicar(tela, R.id.btn_reposicao_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_reposicao_remover));
        assertEquals("Tem certeza que deseja remover a reposição selecionada?", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarAte("a remoção", () -> gravacoes("RemoveReposicaoEstoque").size() == 1);
        JsonObject remocao = gravacoes("RemoveReposicaoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(900, remocao.get("ID_REPOSICAO_CAB").getAsInt());
        // The removal names order 900 and the logged user's code 001.
        assertEquals("001", remocao.get("COD_FUNC").getAsString());
        esperarAte("a reposição removida fora da lista", () -> linhas(cabs) == 3);
    }

    private PaginaReposicao abrirReposicao(PaginaMenu menu) {
        clicar(menu, R.id.btn_reposicao);
        return proximaTela(menu, PaginaReposicao.class);
    }

    /** Order 800 (in separation), opened by Separar. */
    private void abrirSeparacao(PaginaReposicao tela) {
        abrirPeloBotao(tela, 800, "Em separação", R.id.btn_reposicao_cab_separar);
    }

    /** Release: the ervilha (00300) is put away in B.01.00.01, chosen in the sections list; LIBERADO then lists it. */
    private void liberar(PaginaReposicao tela) {
        // The product read waits until the order's confirm button is enabled.
        esperarAte("a pesquisa de produto liberada", () -> tela.findViewById(R.id.btn_reposicao_produto_confirmar).isEnabled());
        // Scanning 300 during release opens the sections list for result. peek keeps that request
        // to answer after proximaTela has taken the screen.
        tela.onRead("300");
        Intent pedido = shadowOf(tela).peekNextStartedActivityForResult().intent;
        PaginaListaEstoqueAereoSecoes secoes = proximaTela(tela, PaginaListaEstoqueAereoSecoes.class);
        RecyclerView lista = secoes.findViewById(R.id.lv_list_estoque_aereo_secoes);
        esperarAte("as seções", () -> linhas(lista) > 0);
        tocarLinha(lista, R.id.tv_item_list_estoque_aereo_secoes_descricao, "B.01.00.01");
        clicar(secoes, R.id.btn_list_estoque_aereo_secoes_confirmar);
        // Choosing B.01.00.01 returns section code 00101, the section 00300 was launched for.
        assertEquals("00101", shadowOf(secoes).getResultIntent().getStringExtra("cod_sec"));
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(secoes).getResultIntent());
        esperarAte("a liberação enviada", () -> gravacoes("ConfirmaLiberacaoReposicaoEstoque").size() == 1);
        esperar(500);
        escolher((android.widget.AutoCompleteTextView) tela.findViewById(R.id.act_reposicao_filtro_situacao), 1);   // LIBERADO
        esperarAte("a linha liberada", () -> linhas((RecyclerView) tela.findViewById(R.id.lv_reposicao_itens)) == 1);
    }

    /** "Sugestão": picks a row of the replenishment list, and launches it with the quantity. */
    private void lancarSugestao(PaginaReposicao tela, int linha, int qtd) {
        // The count is taken first, so the wait expects exactly one new request whatever was sent
        // before.
        int antes = gravacoes("ConfirmaPedidoReposicaoEstoque").size();
        clicar(tela, R.id.btn_reposicao_produto_sugestao);
        Intent pedido = shadowOf(tela).peekNextStartedActivityForResult().intent;
        PaginaListaRessuprimento sugestao = proximaTela(tela, PaginaListaRessuprimento.class);
        RecyclerView lista = sugestao.findViewById(R.id.lv_list_ressuprimento);
        // The pauses around the wait give the list time to settle before a row is clicked.
        esperar(500);
        esperarAte("as sugestões", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);
        esperar(500);
        clicarLinha(lista, linha);
        clicar(sugestao, R.id.btn_list_ressuprimento_confirmar);
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(sugestao).getResultIntent());
        informarQuantidade(String.valueOf(qtd));
        esperarAte("o item lançado", () -> gravacoes("ConfirmaPedidoReposicaoEstoque").size() == antes + 1);
        esperar(500);
    }

    /** The message of the last progress dialog shown. */
    private static String ultimoProgresso() {
        // Keeps the message of the last ProgressDialog among all dialogs shown, and null means
        // none was shown. A progress dialog with no message gives the text "null", since
        // String.valueOf turns a null object into that word.
        String texto = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) texto = String.valueOf(shadowOf((ProgressDialog) d).getMessage());
        }
        return texto;
    }
}

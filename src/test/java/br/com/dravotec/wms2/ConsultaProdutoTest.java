/*
 * Drives the product lookup screen against the test server: each test logs in or builds the screen
 * from an Intent, acts through its views, popup options and dialogs, then checks the shown text or
 * the JSON the server recorded for a method name. The three helpers share one pattern: read a
 * TextView by id, open the options popup and click one entry, and fetch an object parameter of the
 * latest recorded call. Data loads in background tasks, so every assert on loaded text or counts
 * comes after a wait on that same condition, or it could read the previous state.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.paginas.PaginaCadastroEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaConsultaProduto;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereoSecoes;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.SimpleScannerActivity;

/** Product lookup from the menu — search, details and live stock, edits, labels, lock. */
public class ConsultaProdutoTest extends TesteBase {

    private static String texto(Activity a, int id) {
        // The cast assumes the id names a TextView or subclass; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void opcao(PaginaConsultaProduto consulta, int id) {
        // The option views exist only while the popup is shown, so the options button is clicked
        // first and the entry is looked up in the popup, not in the activity.
        clicar(consulta, R.id.btn_consulta_produto_opcoes);
        clicar(popup().findViewById(id));
    }

    /** The object argument of the last call to a server method. */
    private static JsonObject ultimoParametro(String metodo, int posicao) {
        var g = gravacoes(metodo);
        // Gives a readable failure when the method was never called, instead of an index error on
        // get(-1).
        assertTrue("o servidor não recebeu " + metodo, g.size() > 0);
        // Recordings are in arrival order, so the last element is the latest call; its params
        // array holds the method arguments by position, and the chosen one must be a JSON object,
        // not a string.
        return g.get(g.size() - 1).getAsJsonObject().getAsJsonArray("params").get(posicao).getAsJsonObject();
    }

    /**
     * Text search for feijao lists two products; the first opens 00102, whose stock field shows
     * the placeholder "..." until the server answers, which is why the wait comes before the "40
     * UN" assert.
     */
    @Test
    public void pesquisaPorTextoEAbreOProdutoComEstoque() {
        PaginaConsultaProduto consulta = abrirConsulta(logar());
        pesquisar(consulta, "feijao");
        RecyclerView lista = consulta.findViewById(R.id.lv_consulta_produtos);
        assertEquals(2, lista.getAdapter().getItemCount());

        clicar(linha(lista, 0));
        assertTrue(texto(consulta, R.id.tv_fragment_produto_codigo).startsWith("00102"));
        esperarAte("o estoque real", () -> !texto(consulta, R.id.tv_fragment_produto_estoque_estoque_disponivel_detalhe).equals("..."));
        assertEquals("40 UN", texto(consulta, R.id.tv_fragment_produto_estoque_estoque_disponivel_detalhe));

        // 00103 has no stock at the server: its figures are zero
        clicar(linha(lista, 1));
        // Both checks sit in one wait because the code and the stock fields update separately;
        // checking right after the click could still see 00102's figures.
        esperarAte("o estoque zerado de 00103", () -> texto(consulta, R.id.tv_fragment_produto_codigo).startsWith("00103")
                && texto(consulta, R.id.tv_fragment_produto_estoque_estoque_disponivel_detalhe).equals("0 UN"));
    }

    @Test
    public void pesquisaPorCodigoDeBarrasCarregaOProduto() {
        PaginaConsultaProduto consulta = abrirConsulta(logar());
        pesquisar(consulta, "7891000100103");
        // A bar code search opens the product it belongs to directly, here 00101.
        assertTrue(texto(consulta, R.id.tv_fragment_produto_codigo).startsWith("00101"));
        // The search field is emptied once the bar code has been resolved.
        assertEquals("", texto(consulta, R.id.et_fragment_pesquisa_digitada_pesquisa_produto));
    }

    @Test
    public void mensagensDaPesquisa() {
        PaginaConsultaProduto consulta = abrirConsulta(logar());
        pesquisar(consulta, "chocolate");
        // A term with no match gives this message rather than a silent empty list.
        assertEquals("Nenhum produto encontrado.", mensagem());

        // A device the server does not serve: the call is refused.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "outro-aparelho");
        // The device id was changed just above, so this search carries an id the server does not
        // serve, and the screen shows the generic communication failure text.
        pesquisar(consulta, "arroz");
        assertEquals("Falha na comunicação com o servidor. Favor verificar sua configurações", mensagem());
    }

    @Test
    public void mudaSecaoPickingEditaImprimeEtiquetasEAbreEstoqueAereo() {
        PaginaConsultaProduto consulta = abrirConsulta(logar());
        pesquisar(consulta, "7891000100103");

        opcao(consulta, R.id.tv_popup_consulta_produto_mudar_secao);
        responder(DialogInterface.BUTTON_POSITIVE);
        // The section list screen is not run; the test takes its Intent and later hands back a
        // result itself.
        Intent escolha = shadowOf(consulta).getNextStartedActivity();
        assertEquals(PaginaListaEstoqueAereoSecoes.class.getName(), escolha.getComponent().getClassName());
        // The product code travels to the section list in extra codigoEnviado.
        assertEquals("00101", escolha.getStringExtra("codigoEnviado"));
        // Cancelar while the change is sent: nothing reaches the server, the failure offers a retry
        reterTarefas();
        // Returns section 00021 as if it had been picked on the list screen.
        shadowOf(consulta).receiveResult(escolha, Activity.RESULT_OK,
                new Intent().putExtra("result", "00021").putExtra("codigo_enviado", "00101"));
        cancelarProgresso();
        soltarTarefas();
        esperarMensagem("Falha ao mudar seção picking do produto.");
        assertEquals(0, gravacoes("MudarSecaoPickingProduto").size());
        // The retry does reach the server: params are positional, product code first and section
        // code second.
        responder("Tentar novamente");
        esperarMensagem("Produto alterado com sucesso!");
        var mudanca = gravacoes("MudarSecaoPickingProduto").get(0).getAsJsonObject().getAsJsonArray("params");
        assertEquals("00101", mudanca.get(0).getAsString());
        assertEquals("00021", mudanca.get(1).getAsString());

        esperarAte("o produto recarregado", () -> texto(consulta, R.id.tv_fragment_produto_codigo).startsWith("00101"));
        RecyclerView lista = consulta.findViewById(R.id.lv_consulta_produtos);
        // The row is found by product code rather than by position, and must show the new section
        // description.
        esperarAte("a nova seção de picking na lista", () -> ((TextView) linha(lista, R.id.tv_item_list_produto_cod_prod, "00101")
                .findViewById(R.id.tv_item_list_produto_secao_desc)).getText().toString().equals("A.01.02.01"));

        // Edit: days of validity, 30 and the + button.
        opcao(consulta, R.id.tv_popup_consulta_produto_editar_produto);
        // Picks the validity-days field; the + press that follows raises the value from 30 to the
        // 31 checked below.
        marcar("Dias de Validade");
        responder(DialogInterface.BUTTON_POSITIVE);
        clicar(noDialogo(R.id.btn_alerta_quantidade_produto_un_maisum));
        clicar(noDialogo(R.id.alerta_quantidade_produto_btn_sim));
        esperarMensagem("Produto alterado com sucesso!");
        // The edit is sent as an ITENS list of field and new value pairs; only its first item is
        // checked.
        JsonObject item = ultimoParametro("SetJSONAlteracaoProduto", 0).getAsJsonArray("ITENS").get(0).getAsJsonObject();
        assertEquals("DIAS_VALIDADE", item.get("CAMPO").getAsString());
        assertEquals(31, item.get("NOVO_VALOR").getAsInt());
        // The local database copy also gets 31, while its description stays as it was.
        Produto local = DBProduto.getProdutoPorCodigo("00101");
        assertEquals(31, local.getDIAS_VALIDADE());
        assertEquals("ARROZ TIPO 1 5KG", local.getDESCRICAO());
        SwipeRefreshLayout srl = consulta.findViewById(R.id.srl_consulta_produto);
        // Waits for the swipe refresh to end so the row tapped next holds the reloaded product.
        esperarAte("a lista lida de novo", () -> !srl.isRefreshing());
        tocarLinha(lista, R.id.tv_item_list_produto_cod_prod, "00101");   // the server's product, with the edit
        assertEquals("31", texto(consulta, R.id.tv_fragment_produto_dias_validade_detalhe));
        opcao(consulta, R.id.tv_popup_consulta_produto_imprimir_etiqueta_picking);
        opcao(consulta, R.id.tv_popup_consulta_produto_imprimir_etiqueta_3colunas);
        // The two print options run one after the other; waiting for two recordings keeps their
        // order fixed for the index checks.
        esperarAte("as duas impressões", () -> gravacoes("SetJSONImpressao").size() == 2);
        var impressoes = gravacoes("SetJSONImpressao");
        // The first parameter is the label layout name: the picking label first, then the
        // three-column one.
        assertEquals("ETIQUETA_PRODUTO_SEC", impressoes.get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsString());
        assertEquals("ETQ_BARRAS_3C", impressoes.get(1).getAsJsonObject().getAsJsonArray("params").get(0).getAsString());
        // The second parameter is an object naming the product printed.
        assertEquals("00101", ultimoParametro("SetJSONImpressao", 1).get("COD_PROD").getAsString());

        esperarTarefas();
        // Tasks are drained and messages closed so the next message awaited is the aerial stock
        // question, not a print confirmation.
        fecharMensagens();
        opcao(consulta, R.id.tv_popup_consulta_produto_estoque_aereo);
        esperarMensagem("Deseja informar estoque aéreo do produto");
        responder(DialogInterface.BUTTON_POSITIVE);
        // The registration screen may start after the answer is processed, so the wait peeks
        // without consuming the Intent read next.
        esperarAte("o cadastro do estoque aéreo", () -> shadowOf(consulta).peekNextStartedActivity() != null);
        Intent cadastro = shadowOf(consulta).getNextStartedActivity();
        assertEquals(PaginaCadastroEstoqueAereo.class.getName(), cadastro.getComponent().getClassName());
        // The product code goes to the registration screen in extra COD_PROD.
        assertEquals("00101", cadastro.getStringExtra("COD_PROD"));
    }

    @Test
    public void bloqueiaEDesbloqueiaATelaConferidaPeloMenu() {
        // A company whose server locks the lookup screen; JOAO may lock and unlock it.
        MainActivity main = configurarServidor(iniciarApp());
        app().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", android.content.Context.MODE_PRIVATE)
                .edit().putString("empresa", "10").commit();
        baixarCadastros(main);
        entrar(main, "JOAO", "1234");
        // Peeking leaves the menu Intent in place for proximaTela to consume on the next line.
        esperarAte("o menu", () -> shadowOf(main).peekNextStartedActivity() != null);
        PaginaMenu menu = proximaTela(main, PaginaMenu.class);

        PaginaConsultaProduto consulta = abrirConsulta(menu);
        // The menu hands the lock state to the lookup in extra tela_bloqueada, S or N.
        assertEquals("N", consulta.getIntent().getStringExtra("tela_bloqueada"));
        opcao(consulta, R.id.tv_popup_consulta_produto_bloquear_tela);
        esperarMensagem("Tela bloqueada com sucesso!");
        // The lock is sent as the first parameter, with BLOQUEADO S.
        assertEquals("S", ultimoParametro("SetJSONBloqueioTelaConsultaProduto", 0).get("BLOQUEADO").getAsString());

        // The menu asks the server again: locked, opened for a user who may unlock it.
        PaginaConsultaProduto bloqueada = abrirConsulta(menu);
        // Opening again from the same menu reads the state anew, so this instance gets S.
        assertEquals("S", bloqueada.getIntent().getStringExtra("tela_bloqueada"));
        opcao(bloqueada, R.id.tv_popup_consulta_produto_desbloquear_tela);
        esperarMensagem("Tela desbloqueada com sucesso!");
        assertEquals("N", ultimoParametro("SetJSONBloqueioTelaConsultaProduto", 0).get("BLOQUEADO").getAsString());
        // After unlocking, a third opening reads N again.
        assertEquals("N", abrirConsulta(menu).getIntent().getStringExtra("tela_bloqueada"));
    }

    @Test
    public void selecaoDaReposicaoDeixaDeForaOsJaPedidosEDevolveOEscolhido() {
        PaginaMenu menu = logar();
        // As the restock order screen opens it: picker mode, picking sections, products already asked for.
        Intent pedido = new Intent(menu, PaginaConsultaProduto.class).putExtra("selecao", "s")
                .putExtra("tipoSecao", "P").putExtra("ignoraProdutoLocalEstoque", "00102;1");
        // With 00102 at location 1 excluded, the feijao search that lists two products elsewhere
        // leaves one row.
        PaginaConsultaProduto consulta = Robolectric.buildActivity(PaginaConsultaProduto.class, pedido).setup().get();
        pesquisar(consulta, "feijao");
        RecyclerView lista = consulta.findViewById(R.id.lv_consulta_produtos);
        assertEquals(1, lista.getAdapter().getItemCount());

        // A bar code with one match returns it at once.
        pesquisar(consulta, "7891000300305");
        // In picker mode a single bar code match closes the screen with RESULT_OK and the code in
        // cod_prod.
        assertTrue(consulta.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consulta).getResultCode());
        assertEquals("00103", shadowOf(consulta).getResultIntent().getStringExtra("cod_prod"));
        // The picked product is also stored in the local database.
        assertEquals("FEIJAO PRETO 1KG", DBProduto.getProdutoPorCodigo("00103").getDESCRICAO());
    }

    @Test
    public void leituraPelaCameraEPeloLeitor() {
        PaginaConsultaProduto consulta = abrirConsulta(logar());
        opcao(consulta, R.id.tv_popup_consulta_produto_buscar_secao_produto_camera);
        SimpleScannerActivity camera = proximaTela(consulta, SimpleScannerActivity.class);
        // Feeding the scanner a decoded result makes it finish, with the format name in extra
        // type.
        camera.handleResult(new Result("7891000100103", null, null, BarcodeFormat.EAN_13));
        assertTrue(camera.isFinishing());
        Intent lido = shadowOf(camera).getResultIntent();
        assertEquals("EAN_13", lido.getStringExtra("type"));
        // The scanner's result is passed back to the lookup as its activity result, which starts
        // the search.
        shadowOf(consulta).receiveResult(camera.getIntent(), Activity.RESULT_OK, lido);
        SwipeRefreshLayout srl = consulta.findViewById(R.id.srl_consulta_produto);
        // The search runs under the swipe refresh, so its end is awaited before the product code
        // is read.
        esperarAte("a pesquisa", () -> !srl.isRefreshing());
        assertTrue(texto(consulta, R.id.tv_fragment_produto_codigo).startsWith("00101"));

        // The Bluetooth reader only fills the search field, once no message is left open.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
        // Drains the looper after the dismissals so nothing pending still holds a message over the
        // screen.
        esperar();
        // onRead is the reader callback; only the field's text is checked, not any search.
        consulta.onRead("7891000200209");
        assertEquals("7891000200209", texto(consulta, R.id.et_fragment_pesquisa_digitada_pesquisa_produto));
    }
}

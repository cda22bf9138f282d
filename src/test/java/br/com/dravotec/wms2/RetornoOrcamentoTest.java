/*
 * Robolectric tests for returning an order as company 3. They read product barcodes and answer the
 * expiry and quantity dialogs. They switch the situation filter between lists, cancel lines and
 * turn a missing line into damage. Then they check the JSON objects recorded by the test server
 * through gravacoes. Before the return screen opens, abrir goes through the picking screen,
 * because the product catalog only reaches the device there. The barcode reads later depend on
 * that catalog. Recorded calls are counted across the whole test, so each item index follows the
 * order of the sends.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaRetornoOrcamento;
import br.com.dravotec.wms2.paginas.PaginaRetornoOrcamentoInformacoes;
import br.com.dravotec.wms2.paginas.PaginaSepararOrcamento;

/** Order return, with returned and missing lines, a photo and a note. */
public class RetornoOrcamentoTest extends TesteBase {

    /**
     * Opens the picking screen, reads an order label and waits for both its items so the catalog
     * is in place. It then finishes that screen and opens the return screen from the same menu.
     */
    private PaginaRetornoOrcamento abrir() {
        PaginaMenu menu = logarPelaEmpresa(3);
        // o catálogo de produtos chega ao aparelho com o primeiro pedido aberto na separação
        clicar(menu, R.id.btn_separar_carga);
        PaginaSepararOrcamento separacao = proximaTela(menu, PaginaSepararOrcamento.class);
        esperarAte("a lista de pedidos", () -> linhas(separacao, R.id.lv_separar_orcamento_orcamentos) == 2);
        ler(separacao, "ORC3.1201.O");
        esperarAte("os itens do pedido", () -> linhas(separacao, R.id.lv_separar_orcamento_itens) == 2);
        // Finishing the picking screen puts the menu back on top, so the next click and
        // proximaTela work from the menu.
        separacao.finish();
        clicar(menu, R.id.btn_retorno_viagem);
        return proximaTela(menu, PaginaRetornoOrcamento.class);
    }

    /**
     * Waits until the title starts with "1204 - ". On a timeout it throws again with the last
     * dialog message added, so a failure shows what blocked the order from opening.
     */
    private static void esperarPedidoAberto(PaginaRetornoOrcamento tela) {
        try {
            esperarAte("o retorno do pedido 1204 aberto", () -> ((TextView) tela.findViewById(R.id.tv_retorno_orcamento_desc))
                    .getText().toString().startsWith("1204 - "));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (última mensagem: " + mensagem() + ")");
        }
    }

    /**
     * The first parameter object of the i-th recorded ConfirmaItemRetornoOrcamentoEstoque call. It
     * counts every call in the test, so item(1) is the second send.
     */
    private static JsonObject item(int i) {
        return gravacoes("ConfirmaItemRetornoOrcamentoEstoque").get(i).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
    }

    @Test
    public void retornaPedidoComFaltaFotoEObservacao() throws Exception {
        PaginaRetornoOrcamento tela = abrir();
        clicar(tela, R.id.btn_retorno_orcamento_orcamento_retorno);
        esperarMensagem("Digite o código do pedido.");
        // A code of 0 is refused as invalid and the code prompt comes back; typing 1204 then opens
        // the order.
        digitarNoDialogo("0");
        responder("Confirmar");
        esperarMensagem("Valor inválido!");
        responder("OK");
        esperarMensagem("Digite o código do pedido.");
        digitarNoDialogo("1204");
        responder("Confirmar");
        esperarPedidoAberto(tela);

        ler(tela, "7891200000012");
        // Answering the expiry dialog with its indeterminate button and a quantity of 2 gives one
        // send with COD_PROD 12001 and QTD 2.
        clicar(naJanela(R.id.alerta_data_btn_ind));   // vencimento indeterminado
        informarQuantidade("2");
        esperarGravacoes("ConfirmaItemRetornoOrcamentoEstoque", 1);
        assertEquals("12001", item(0).get("COD_PROD").getAsString());
        assertEquals(2.0, item(0).get("QTD").getAsDouble(), 0);

        // Position 1 of the situation list is FALTANDO. The test waits for 12003 in the first row,
        // because that shows the missing lines have replaced the previous list.
        escolherSituacao(tela, 1);   // FALTANDO
        esperarAte("as linhas em falta", () -> "12003".equals(primeiroProduto(tela)));
        ler(tela, "7891200000029");
        ((EditText) naJanela(R.id.alerta_data_edit)).setText("31122027");
        // The date is typed as bare digits, 31122027. The test only checks that the sent
        // DATA_VENCIMENTO contains 2027, not its exact format.
        clicar(naJanela(R.id.alerta_data_btn_sim));
        informarQuantidade("1");
        esperarGravacoes("ConfirmaItemRetornoOrcamentoEstoque", 2);
        assertEquals(1.0, item(1).get("QTD_FALTA").getAsDouble(), 0);
        assertTrue(item(1).get("DATA_VENCIMENTO").getAsString(), item(1).get("DATA_VENCIMENTO").getAsString().contains("2027"));

        // a falta de 30/06/2027 que o servidor já tinha é cancelada; a nova, de 31/12/2027, fica
        RecyclerView itens = tela.findViewById(R.id.lv_retorno_orcamento_itens);
        // The missing list holds two rows: the one the server already had and the one just sent.
        esperarAte("as duas faltas", () -> linhas(itens) == 2);
        // The row is chosen by the text of its expiry column. The cancel button is looked up
        // through botaoDoProduto because either the full or the compact button is the visible one.
        tocarLinha(itens, R.id.tv_item_list_orcamento_retorno_vencimento, "30/06/2027");
        clicar(botaoDoProduto(tela, R.id.btn_fragment_produto_cancelar_separacao, R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        // Only a fragment of the question is matched, so the product name in it does not matter.
        esperarMensagem("do produto?");
        responder("Sim");
        esperarMensagem("Produtos cancelados com sucesso!");
        responder("OK");
        esperarAte("a falta cancelada fora da lista", () -> linhas(itens) == 1);
        // linha looks the row up by the text of its expiry column, so only the 31/12/2027 line
        // must remain.
        linha(itens, R.id.tv_item_list_orcamento_retorno_vencimento, "31/12/2027");

        clicar(tela, R.id.btn_retorno_orcamento_opcoes);
        // The options button opens a popup, and its more-information entry opens the notes and
        // photo screen.
        clicar(popup().findViewById(R.id.tv_popup_retorno_orcamento_mais_info));
        PaginaRetornoOrcamentoInformacoes info = proximaTela(tela, PaginaRetornoOrcamentoInformacoes.class);
        digitar(info, R.id.et_retorno_orcamento_informacoes_obs, "Caixa amassada");
        clicar(info, R.id.btn_retorno_orcamento_informacoes_adicionar_foto);
        esperarMensagem("Deseja carregar foto da galeria ou tirar foto?");
        responder("Galeria");
        // The gallery request is taken from the activities the screen started for a result. A
        // 40x30 JPEG is written to the cache folder, and its file Uri is returned with RESULT_OK
        // as if it had been picked in the gallery.
        Intent galeria = shadowOf(info).getNextStartedActivityForResult().intent;
        File foto = new File(app().getCacheDir(), "avaria.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        esperarMensagem("Foto adicionada com sucesso!");
        responder("OK");
        // Going back returns to the return screen, which still has the note and photo for the
        // confirmation.
        clicar(info, R.id.btn_retorno_orcamento_informacoes_voltar);

        clicar(tela, R.id.btn_retorno_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_retorno_orcamento_confirmar));
        esperarMensagem("Confirmar retorno do pedido?");
        responder("Sim");
        esperarMensagem("Retorno confirmado com sucesso!");
        // Confirming records exactly one SetArquivo call. The return object carries COD_PED 1204,
        // the typed note and an IMAGEM1 key.
        assertEquals(1, gravacoes("SetArquivo").size());
        JsonObject retorno = gravacoes("ConfirmaRetornoOrcamentoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(1204, retorno.get("COD_PED").getAsInt());
        assertEquals("Caixa amassada", retorno.get("OBS").getAsString());
        assertTrue(retorno.has("IMAGEM1"));
    }

    /** Picks an entry of the situation list, as a tap on its dropdown does: the text, then the listener. */
    private static void escolherSituacao(PaginaRetornoOrcamento tela, int posicao) {
        // setText with filter false keeps the dropdown from filtering. The item listener is then
        // called directly with a null parent and view, so it must only use the position. Position
        // 1 is FALTANDO and position 2 is AVARIADOS.
        AutoCompleteTextView situacao = tela.findViewById(R.id.act_retorno_orcamento_filtro_situacao);
        situacao.setText(situacao.getAdapter().getItem(posicao).toString(), false);
        situacao.getOnItemClickListener().onItemClick(null, null, posicao, posicao);
        esperar();
    }

    /** The product of the list's first row, as laid out on a 480x800 screen. */
    private static String primeiroProduto(PaginaRetornoOrcamento tela) {
        // Measures and lays out the window at 480x800 so the RecyclerView binds its rows. Without
        // that layout pass, findViewHolderForAdapterPosition finds nothing. It returns null while
        // there is no row at position 0.
        View raiz = tela.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        androidx.recyclerview.widget.RecyclerView.ViewHolder linha =
                ((androidx.recyclerview.widget.RecyclerView) tela.findViewById(R.id.lv_retorno_orcamento_itens)).findViewHolderForAdapterPosition(0);
        return linha == null ? null : ((TextView) linha.itemView.findViewById(R.id.tv_item_list_orcamento_retorno_cod_prod)).getText().toString();
    }

    /** The return screen's product card: the visible one of a button and its compact twin. */
    private static View botaoDoProduto(PaginaRetornoOrcamento tela, int id, int simplificado) {
        // The product card is the view of the fragment in f_retorno_orcamento_produto. When the
        // full button is not shown, the compact twin is returned without checking that it is
        // shown.
        View produto = tela.getSupportFragmentManager().findFragmentById(R.id.f_retorno_orcamento_produto).getView();
        View b = produto.findViewById(id);
        return b.isShown() ? b : produto.findViewById(simplificado);
    }

    @Test
    public void pedidoLidoCancelamentoEAvaria() {
        PaginaRetornoOrcamento tela = abrir();
        // Reading the order label opens order 1204 directly, without the typed code prompt.
        ler(tela, "ORC1.1204.O");
        esperarPedidoAberto(tela);
        // The order starts with one returned line, the undated 12001.
        esperarAte("a linha devolvida", () -> linhas(tela, R.id.lv_retorno_orcamento_itens) == 1);

        // mais uma unidade de 12001, esta com vencimento: uma linha datada ao lado da sem data
        ler(tela, "7891200000012");
        ((EditText) naJanela(R.id.alerta_data_edit)).setText("31122027");
        // The second unit of 12001 gets a date, so it lands in a separate row from the undated
        // one.
        clicar(naJanela(R.id.alerta_data_btn_sim));
        informarQuantidade("1");
        esperarAte("as duas linhas devolvidas", () -> linhas(tela, R.id.lv_retorno_orcamento_itens) == 2);

        // CONFERIDOS: a linha devolvida só se cancela; cancelar a sem data deixa a datada
        tocarLinha(tela.findViewById(R.id.lv_retorno_orcamento_itens), R.id.tv_item_list_orcamento_retorno_vencimento, "Indeterminado");
        // On CONFERIDOS the missing button is GONE, so the only action on a returned line is to
        // cancel it.
        assertEquals(View.GONE, botaoDoProduto(tela, R.id.btn_fragment_produto_falta_separacao, R.id.btn_fragment_produto_falta_separacao_simplificado).getVisibility());
        clicar(botaoDoProduto(tela, R.id.btn_fragment_produto_cancelar_separacao, R.id.btn_fragment_produto_cancelar_separacao_simplificado));
        esperarMensagem("do produto?");
        responder("Sim");
        esperarMensagem("Produtos cancelados com sucesso!");
        // The first cancel call names COD_PROD 12001, and after OK only the dated row is left.
        JsonObject cancelado = gravacoes("CancelaItemRetornoOrcamentoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("12001", cancelado.get("COD_PROD").getAsString());
        responder("OK");
        esperarAte("a linha cancelada fora da lista", () -> linhas(tela, R.id.lv_retorno_orcamento_itens) == 1);
        linha(tela.findViewById(R.id.lv_retorno_orcamento_itens), R.id.tv_item_list_orcamento_retorno_vencimento, "31/12/2027");

        // FALTANDO: a linha em falta pode virar avaria pelo botão do produto
        escolherSituacao(tela, 1);
        esperarAte("a linha em falta", () -> "12003".equals(primeiroProduto(tela)));
        // Selecting row 0 fills the product card, and on the missing list the card shows the
        // damage button.
        clicarLinha(tela, R.id.lv_retorno_orcamento_itens, 0);
        View avaria = botaoDoProduto(tela, R.id.btn_fragment_produto_remover_produto_carga, R.id.btn_fragment_produto_remover_produto_carga_simplificado);
        assertEquals(View.VISIBLE, avaria.getVisibility());
        clicar(avaria);
        informarQuantidade("1");
        // The second confirm call is expected here, because the dated 12001 unit was the first. It
        // carries QTD_AVARIA 1 for 12003.
        esperarGravacoes("ConfirmaItemRetornoOrcamentoEstoque", 2);
        assertEquals(1.0, item(1).get("QTD_AVARIA").getAsDouble(), 0);
        assertEquals("12003", item(1).get("COD_PROD").getAsString());
        // Position 2 is AVARIADOS, and 12003 appears there once the list is read again from the
        // server.
        escolherSituacao(tela, 2);   // AVARIADOS: a linha gravada volta na leitura
        esperarAte("a linha avariada", () -> "12003".equals(primeiroProduto(tela)));
    }
}

/*
 * Creates a stored-stock entry through its registration screen and checks the JSON sent to
 * SetJSONEstoqueAereo. abrir resets the shared list filters, syncs the product data, and opens the
 * stored-stock list and its Novo button. It keeps the list in a field so that the first test can
 * hand the result back to it. Each test scans a product, then either gives an expiry date or marks
 * it as indeterminate, and enters the total. It then splits the total over sections until their
 * sum matches, and confirms.
 */
package br.com.dravotec.wms2;

import android.content.DialogInterface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.paginas.PaginaCadastroEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaListaEstoqueAereo;
import br.com.dravotec.wms2.paginas.PaginaMenu;

/** A new stored-stock entry, its quantity spread over sections. */
public class CadastroEstoqueAereoTest extends TesteBase {

    /**
     * Kept so that cadastraUmProdutoEmDuasSecoes can return the registration result to the list
     * and read the refreshed groups.
     */
    private PaginaListaEstoqueAereo estoque;

    /** From the menu: the data sync (products on the device), then stored stock (every section), Novo. */
    private PaginaCadastroEstoqueAereo abrir() {
        // The filters are a singleton, so values left by an earlier test would carry over.
        // Grouping by section with an empty street and search lists every section.
        PaginaListaEstoqueAereo.Filtros.getInstance().setAgrupamento(R.id.rb_list_estoque_aereo_consulta_pesquisa_agrupamento_secao);
        PaginaListaEstoqueAereo.Filtros.getInstance().setRua("");
        PaginaListaEstoqueAereo.Filtros.getInstance().setPesquisa("");
        PaginaMenu menu = sincronizarCadastros(logar());
        clicar(menu, R.id.btn_estoque_aerea);
        estoque = proximaTela(menu, PaginaListaEstoqueAereo.class);
        clicar(estoque, R.id.btn_list_estoque_aereo_novo);
        PaginaCadastroEstoqueAereo cadastro = proximaTela(estoque, PaginaCadastroEstoqueAereo.class);
        // A fixed pause after the screen opens, before the first scan.
        esperar(1100);
        return cadastro;
    }

    /** Scans a barcode into the product field and presses Enter, as the reader does. */
    private static void bipar(PaginaCadastroEstoqueAereo cadastro, String codigo) {
        cadastro.onRead(codigo);
        AutoCompleteTextView act = cadastro.findViewById(R.id.act_cadastro_estoque_aereo_produto);
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        esperar(300);
    }

    @Test
    public void cadastraUmProdutoEmDuasSecoes() {
        PaginaCadastroEstoqueAereo cadastro = abrir();
        bipar(cadastro, "7890000001012");
        informarData("31/10/2027");
        esperar(600);
        informarQtd(4, 0);   // 40 of the 50 not yet stored
        digitar(cadastro, R.id.et_cadastro_estoque_aereo_nr_lote, "L77");

        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_add_secao);
        escolherSecao(cadastro, "B.01.02.01");
        // The first section takes 25 of the 40, so the confirm that follows is refused because 15
        // units are left.
        informarQtd(2, 5);
        esperarMensagem("Item adicionado com sucesso!");
        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_confirmar);
        esperarMensagem("Ainda restam unidades a serem endereçadas!");

        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_add_secao);
        escolherSecao(cadastro, "B.01.02.02");
        // The second section takes the remaining 15. Since 25 + 15 equals the total of 40,
        // confirming now only asks for approval.
        informarQtd(1, 5);
        esperarMensagem("Item adicionado com sucesso!");
        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_confirmar);
        esperarMensagem("Confirma os dados inseridos?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Cadastrado realizado com sucesso!");

        // The entry is the first parameter of the first recorded call. The scanned EAN resolves to
        // product 01601 and a CODIGO is generated. The flag is N because a date was given.
        JsonObject enviado = gravacoes("SetJSONEstoqueAereo").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("01601", enviado.get("COD_PROD").getAsString());
        assertTrue(enviado.get("CODIGO").getAsString().length() > 0);
        assertEquals("L77", enviado.get("NR_LOTE").getAsString());
        assertEquals("N", enviado.get("VENC_INDETERMINADO").getAsString());
        // Sections go out by code in the order they were added, with their quantities as doubles
        // (25 becomes 25.0).
        assertEquals("[{\"COD_SEC\":\"00031\",\"QTD\":25.0},{\"COD_SEC\":\"00032\",\"QTD\":15.0}]", enviado.get("SECOES").toString());

        // back in the stored stock, the two new positions are listed in their sections
        devolverResultado(estoque, cadastro);
        ExpandableListView lista = estoque.findViewById(R.id.lv_list_estoque_aereo);
        // Six groups is what the list shows once the two new positions are in.
        esperarAte("as duas seções novas na lista", () -> lista.getExpandableListAdapter() != null && lista.getExpandableListAdapter().getGroupCount() == 6);
        // The EstoqueAereoTest helpers find a section's group and read the quantity text of its
        // first child.
        assertEquals("25.0", EstoqueAereoTest.noItem(estoque, EstoqueAereoTest.secao(estoque, "B.01.02.01"), 0, EstoqueAereoTest.QTD));
        assertEquals("15.0", EstoqueAereoTest.noItem(estoque, EstoqueAereoTest.secao(estoque, "B.01.02.02"), 0, EstoqueAereoTest.QTD));
    }

    @Test
    public void somaQuantidadesFracionadasSemVencimento() {
        PaginaCadastroEstoqueAereo cadastro = abrir();
        bipar(cadastro, "7890000001029");   // vendido em frações de KG
        // The indeterminate button on the date dialog skips the expiry, which is why
        // VENC_INDETERMINADO is sent as "S".
        clicar(dialogoCom(R.id.alerta_data_btn_ind).findViewById(R.id.alerta_data_btn_ind));
        esperar(600);
        // A fractional total of 1.5 is accepted. The sections then get 0.5 and 1.0, which add up
        // to exactly 1.5, so confirming goes straight to the question.
        informarQtd(0, 1.5);

        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_add_secao);
        escolherSecao(cadastro, "B.01.02.01");
        informarQtd(0, 0.5);
        esperarMensagem("Item adicionado com sucesso!");
        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_add_secao);
        escolherSecao(cadastro, "B.01.02.02");
        informarQtd(0, 1.0);
        esperarMensagem("Item adicionado com sucesso!");
        clicar(cadastro, R.id.btn_cadastro_estoque_aereo_confirmar);
        esperarMensagem("Confirma os dados inseridos?");
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarMensagem("Cadastrado realizado com sucesso!");

        JsonObject enviado = gravacoes("SetJSONEstoqueAereo").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("S", enviado.get("VENC_INDETERMINADO").getAsString());
        assertEquals("[{\"COD_SEC\":\"00031\",\"QTD\":0.5},{\"COD_SEC\":\"00032\",\"QTD\":1.0}]", enviado.get("SECOES").toString());
    }
}

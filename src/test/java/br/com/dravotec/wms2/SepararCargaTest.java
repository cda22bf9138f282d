/*
 * Tests load picking on PaginaSepararCarga, opened from the menu tile and then by reading a load
 * code. Each test logs in as an operator, opens a load with abrirCarga, reads product codes
 * through ler and answers the quantity and confirm dialogs. It then checks what the screen sent:
 * separacao picks out the item arrays of ConfirmaSeparacaoCargaEstoque calls for one load, and
 * enviados counts the calls that name a load. Some tests first change shared state that the screen
 * reads as it opens, such as the guided-picking setting, or make a server call of their own as
 * another operator would.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.PaginaConsultaProduto;
import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaSepararCarga;

/** Pick a load (Separar Carga), from the menu, against the stand-in's loads. */
public class SepararCargaTest extends TesteBase {

    private static final String ARROZ_CAIXA = "17891000100100";   // 00010, 6 per box, street A
    /**
     * Another code of product 00010, as operadorComFornecedorERuaPendentesNaoSeparaOutros asserts
     * after reading it.
     */
    private static final String ARROZ = "7891000100103";
    private static final String FEIJAO = "7891000200209";         // 00020, street B
    private static final String REFRIGERANTE = "7891000300305";   // 00030, street A, other supplier

    @After
    public void terminar() {
        // Waits on the tasks still pending when a test ends, so none is left running after it.
        esperarTarefas();
    }

    /** Menu tile "Separar Carga", then the load read as CAR#####, as the reader would. */
    private PaginaSepararCarga abrirCarga(PaginaMenu menu, String codBord) {
        fecharMensagens();
        clicar(menu, R.id.btn_separar_carga);
        PaginaSepararCarga tela = proximaTela(menu, PaginaSepararCarga.class);
        RecyclerView cargas = tela.findViewById(R.id.lv_separar_carga_cargas);
        esperarAte("a lista de cargas", () -> cargas.getAdapter() != null && cargas.getAdapter().getItemCount() > 0);
        // Loads are read with the CAR prefix. The wait then needs both the company's active load
        // set to this code and its items listed, so the read has taken effect in the stored state
        // and on the screen.
        tela.onRead("CAR" + codBord);
        RecyclerView itens = tela.findViewById(R.id.lv_separar_carga_itens);
        esperarAte("os itens da carga " + codBord,
                () -> codBord.equals(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA())
                        && itens.getAdapter() != null && itens.getAdapter().getItemCount() > 0);
        return tela;
    }

    /** A read of the reader, once the screen takes one (no dialog open, the list not reloading). */
    private static void ler(PaginaSepararCarga tela, String codigo) {
        esperarAte("a pesquisa livre", () -> tela.pesquisaProdutoFragment.canSearch() && !Global.getGlobal().hasAlertaAtivo());
        tela.onRead(codigo);
    }

    /**
     * Opens the options popup and taps the given entry; the id must belong to that popup.
     */
    private static void opcao(PaginaSepararCarga tela, int id) {
        clicar(tela, R.id.btn_separar_carga_opcoes);
        clicar(popup().findViewById(id));
    }

    /** The items the app sent in its n-th ConfirmaSeparacaoCargaEstoque for this load. */
    private static JsonArray separacao(String codBord, int n) {
        // Counts only matching calls, meaning those whose first param is the load code. The
        // post-increment compares the count before this match, so n = 0 returns the first match
        // and n = 1 the second. The third param holds the items. Null means there have been fewer
        // than n + 1 such calls so far, which is what the waits poll on.
        int i = 0;
        for (com.google.gson.JsonElement e : gravacoes("ConfirmaSeparacaoCargaEstoque")) {
            JsonArray p = e.getAsJsonObject().getAsJsonArray("params");
            if (p.get(0).getAsString().equals(codBord) && i++ == n) return p.get(2).getAsJsonArray();
        }
        return null;
    }

    private static int enviados(String metodo, String codBord) {
        int n = 0;
        for (com.google.gson.JsonElement e : gravacoes(metodo)) {
            // Matches the quoted code anywhere in the serialized call, so a call is counted once
            // whichever field or param holds the code.
            if (e.getAsJsonObject().toString().contains("\"" + codBord + "\"")) n++;
        }
        return n;
    }

    @Test
    public void separaCargaLendoOsItensEFinaliza() {
        PaginaSepararCarga tela = abrirCarga(logar(), "00101");
        // Opening the load already logs it once, and confirming below makes it two.
        assertEquals(1, enviados("GravaLogCarga", "00101"));

        ler(tela, ARROZ_CAIXA);
        // The first count is boxes and the second is units: 2 boxes of 6 give the QTD 12 asserted
        // below, with the box code kept as CODIGO_BIPADO.
        informarQuantidade("Quantidade à separar:", 2, 0);
        esperarAte("a 1ª separação", () -> separacao("00101", 0) != null);

        ler(tela, REFRIGERANTE);
        informarQuantidade("Quantidade à separar:", 0, 3);
        esperarAte("a 2ª separação", () -> separacao("00101", 1) != null);

        // A code that is not on the load is refused, and the message names the code read.
        ler(tela, "7890000000000");
        esperarMensagem("Produto não encontrado nesta carga ('7890000000000')!");
        responder("OK");

        JsonObject arroz = separacao("00101", 0).get(0).getAsJsonObject();
        assertEquals("00010", arroz.get("COD_PROD").getAsString());
        assertEquals(12.0, arroz.get("QTD").getAsDouble(), 0);
        assertEquals(ARROZ_CAIXA, arroz.get("CODIGO_BIPADO").getAsString());
        JsonObject refrigerante = separacao("00101", 1).get(0).getAsJsonObject();
        assertEquals("00030", refrigerante.get("COD_PROD").getAsString());
        assertEquals(3.0, refrigerante.get("QTD").getAsDouble(), 0);

        opcao(tela, R.id.tv_popup_separar_carga_opcoes_imprimir_etiqueta);
        esperarAte("a etiqueta", () -> enviados("SetJSONImpressao", "00101") == 1);
        esperarMensagem("Impressão enviada com sucesso!");   // its message, read before the next option
        responder("OK");

        opcao(tela, R.id.tv_popup_separar_carga_opcoes_informar_numero_caixas);
        // 0 boxes and 4 units gives NR_CAIXAS 4 in the SetNumeroCaixasCarga call.
        informarQuantidade("Digite o número de caixas:", 0, 4);
        esperarMensagem("Dados enviados com sucesso!");
        JsonObject caixas = gravacoes("SetNumeroCaixasCarga").get(gravacoes("SetNumeroCaixasCarga").size() - 1)
                .getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("00101", caixas.get("COD_BORD").getAsString());
        assertEquals(4, caixas.get("NR_CAIXAS").getAsInt());
        responder("OK");

        opcao(tela, R.id.tv_popup_separar_carga_opcoes_confirmar);
        esperarMensagem("Confirmar separação da carga?");
        responder("Sim");
        esperarMensagem("Separação confirmada com sucesso!");
        // Confirming writes a second log entry with the finished text, clears the active load and
        // takes the load off the load list, leaving four rows.
        assertEquals(2, enviados("GravaLogCarga", "00101"));
        assertTrue(gravacoes("GravaLogCarga").toString().contains("FINALIZADA A SEPARACAO"));
        assertEquals("", Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA());
        esperarAte("a carga separada fora da lista", () -> linhas(tela, R.id.lv_separar_carga_cargas) == 4);

        // the box count of a load of the list
        tocarLinha(tela.findViewById(R.id.lv_separar_carga_cargas), R.id.tv_item_list_carga_cod_bord, "00102");
        opcao(tela, R.id.tv_popup_separar_carga_opcoes_informar_numero_caixas);
        informarQuantidade("Digite o número de caixas:", 0, 3);
        esperarMensagem("Dados enviados com sucesso!");
        // The box count applies to the tapped row, and the load list shows it in that row once
        // reloaded.
        esperarAte("3 caixas na carga 00102", () -> "3".equals(naLinha(tela, R.id.lv_separar_carga_cargas,
                R.id.tv_item_list_carga_cod_bord, "00102", R.id.tv_item_list_carga_nr_caixas)));
    }

    @Test
    public void separacaoGuiadaSegueAOrdemPulaEInformaFalta() {
        PaginaMenu menu = logar();
        // The guided setting is saved before abrirCarga so the screen opens with it on; reading
        // FEIJAO first then breaks the order.
        Global.getGlobal().getConfiguracao().setCONFERENCIA_CARGA_GUIADA("s");
        Global.getGlobal().getConfiguracao().salvar();
        PaginaSepararCarga tela = abrirCarga(menu, "00102");

        // order: section RUA A - 01 (arroz, refrigerante), then RUA B - 01 (feijão)
        ler(tela, FEIJAO);
        esperarMensagem("Você deve seguir a sequência da listagem de produtos!");
        responder("OK");

        // Skipping the first product makes the next one current, so the shortage below applies to
        // product 00030.
        clicar(tela, R.id.btn_separar_carga_produto_pular);
        esperarMensagem("Tem certeza que deseja pular o produto?");
        responder("Pular");
        esperarAte("a lista recarregada", () -> tela.findViewById(R.id.btn_separar_carga_produto_falta).isEnabled());

        clicar(tela, R.id.btn_separar_carga_produto_falta);
        esperarMensagem("Tem certeza que deseja informar a falta  do produto?");
        responder("Sim");
        informarQuantidade("Quantidade faltando:", 0, 1);
        esperarMensagem("Falta confirmada com sucesso!");
        // A shortage is sent as a picking call with QTD 0 and the missing units in QTD_FALTA.
        JsonObject falta = separacao("00102", 0).get(0).getAsJsonObject();
        assertEquals("00030", falta.get("COD_PROD").getAsString());
        assertEquals(1.0, falta.get("QTD_FALTA").getAsDouble(), 0);
        assertEquals(0.0, falta.get("QTD").getAsDouble(), 0);
        responder("OK");

        ler(tela, REFRIGERANTE);
        informarQuantidade("Quantidade à separar:", 0, 2);
        esperarAte("a separação do resto", () -> separacao("00102", 1) != null);
        JsonArray resto = separacao("00102", 1);
        // The rest of 00030 goes as one item with QTD 2, and its shortage, already sent, is not
        // repeated.
        assertEquals(1, resto.size());
        assertEquals(2.0, resto.get(0).getAsJsonObject().get("QTD").getAsDouble(), 0);
        assertEquals(0.0, resto.get(0).getAsJsonObject().get("QTD_FALTA").getAsDouble(), 0);
    }

    @Test
    public void operadorComFornecedorERuaPendentesNaoSeparaOutros() {
        // PEDRO picks with the supplier and street checks on; on load 00103 he holds supplier 101
        // and street A.
        PaginaSepararCarga tela = abrirCarga(logarComo("PEDRO", "4321"), "00103");
        // With the supplier and street checks on, opening the load announces the street it
        // selected before any read.
        esperarMensagem("Rua A selecionada!");
        responder("OK");

        // The other supplier's product is refused first, then the street B product, each with a
        // message naming the rule it broke.
        ler(tela, REFRIGERANTE);
        esperarMensagem("Você deve separar produtos do fornecedor ALIMENTOS BOM SABOR LTDA.");
        responder("OK");

        ler(tela, FEIJAO);
        esperarMensagem("Você deve separar produtos da rua A.");
        responder("OK");

        ler(tela, ARROZ);
        informarQuantidade("Quantidade à separar:", 0, 5);
        // Five units leave part of the product pending, so the screen asks before sending;
        // answering Sim sends the picking.
        esperarMensagem("Ainda restam");
        responder("Sim");
        esperarAte("a separação", () -> separacao("00103", 0) != null);
        assertEquals("00010", separacao("00103", 0).get(0).getAsJsonObject().get("COD_PROD").getAsString());
    }

    @Test
    public void ruaTomadaPorOutroSeparadorDizQuemSepara() throws Exception {
        PaginaSepararCarga tela = abrirCarga(logarComo("PEDRO", "4321"), "00104");
        esperarMensagem("Rua A selecionada!");
        responder("OK");
        esperar();

        // Meanwhile MARIA picks on street A from her reader.
        TJSONObject item = new TJSONObject();
        item.addPairs("COD_PROD", "00030");
        item.addPairs("QTD", 1.0);
        item.addPairs("GELADO", "N");
        TJSONArray itens = new TJSONArray();
        itens.add(item);
        new DSProxy.TServerMethods1(Global.getGlobal().getConnection(tela)).ConfirmaSeparacaoCargaEstoque("00104", "002", itens);

        // Refreshing makes the screen check the street again and report it as taken by the other
        // operator.
        opcao(tela, R.id.tv_popup_separar_carga_opcoes_atualizar);
        esperarMensagem("A rua atual já está sendo separada por MARIA.");
    }

    @Test
    public void filtroLigaEDesligaAsValidacoesDaSeparacao() {
        PaginaSepararCarga tela = abrirCarga(logar(), "00102");

        clicar(tela, R.id.btn_separar_carga_filtro);
        clicar(popup().findViewById(R.id.tv_popup_separar_carga_filtros_ativa_desativa_valida_forn));
        esperarMensagem("Ação realizada com sucesso!");
        // The toggle call carries the load code and the company code.
        JsonObject carga = gravacoes("AtivaDesativaValidaFoornecedorCarga").get(0).getAsJsonObject()
                .getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("00102", carga.get("COD_BORD").getAsString());
        assertEquals(1, carga.get("COD_EMP").getAsInt());
        responder("OK");

        clicar(tela, R.id.btn_separar_carga_filtro);
        clicar(popup().findViewById(R.id.tv_popup_separar_carga_filtros_ativa_desativa_valida_forn_funcionario));
        esperarAte("a lista de funcionários", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        android.widget.ListView funcionarios = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Finds the operator's row by its text instead of by its position.
        for (int i = 0; i < funcionarios.getAdapter().getCount(); i++)   // PEDRO, supplier check on
            if (funcionarios.getAdapter().getItem(i).toString().contains("PEDRO")) funcionarios.performItemClick(null, i, i);
        esperarAte("a troca", () -> gravacoes("ativa-desativa-validacao-separacao-fornecedor-funcionario").size() == 1);
        assertTrue(gravacoes("ativa-desativa-validacao-separacao-fornecedor-funcionario").get(0).toString().contains("\"COD_FUNC\":\"003\""));
        // The screen reopens the list after the change. The check lista != funcionarios skips the
        // old dialog's list, so only the reloaded one can match.
        esperarAte("PEDRO relido sem a validação", () -> {   // the list opens again, read anew
            android.widget.ListView lista = dialogoLista();
            for (int i = 0; lista != null && lista != funcionarios && i < lista.getAdapter().getCount(); i++)
                if (comTexto(lista.getAdapter().getView(i, null, lista), "003 - PEDRO") != null) return true;
            return false;
        });
    }

    @Test
    public void informaErroDeSeparacao() {
        PaginaSepararCarga tela = abrirCarga(logar(), "00102");

        opcao(tela, R.id.tv_popup_separar_carga_opcoes_informar_erro);
        // The error type and the operator are chosen from two list dialogs in turn. Type index 1
        // is sent as TIPO 1 and the operator as COD_FUNC 003.
        escolher(1);   // ITENS FALTANDO
        escolher(0);   // 003 - PEDRO, the stock operator
        android.content.Intent consulta = shadowOf(tela).getNextStartedActivity();
        assertEquals(PaginaConsultaProduto.class.getName(), consulta.getComponent().getClassName());
        // The product search is answered with product 00020, and the dados_enviados extra is
        // handed back unchanged from the request.
        shadowOf(tela).receiveResult(consulta, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("result", "00020").putExtra("dados_enviados", consulta.getStringExtra("dados_enviados")));
        informarQuantidade("Informe a quantidade que deseja descer:", 0, 2);
        esperarMensagem("Dados enviados com sucesso!");

        JsonObject erro = gravacoes("InformarErroSeparacao").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals("00102", erro.get("COD_BORD").getAsString());
        assertEquals("1", erro.get("TIPO").getAsString());
        assertEquals("003", erro.get("COD_FUNC").getAsString());
        assertEquals("00020", erro.get("COD_PROD").getAsString());
        assertEquals(2.0, erro.get("QTD").getAsDouble(), 0);
    }

    /** What the load's list shows for product 00010 (pending, as the list opens). */
    private static String arroz(PaginaSepararCarga tela) {
        return naLinha(tela, R.id.lv_separar_carga_itens, R.id.tv_item_list_separacao_cod_prod, "00010", R.id.tv_item_list_separacao_pendente);
    }

    @Test
    public void cancelaERemoveASeparacaoDoOperador() {
        // JOAO picks a box (6) of the 12 of product 00010, removes 2 of them, then cancels his picking.
        PaginaSepararCarga tela = abrirCarga(logar(), "00101");
        ler(tela, ARROZ_CAIXA);
        // One box out of the 12 units leaves 6 pending, so the remaining prompt appears before the
        // send.
        informarQuantidade("Quantidade à separar:", 1, 0);
        esperarMensagem("Ainda restam");
        responder("Sim");
        esperarAte("6 pendentes", () -> "6 UN".equals(arroz(tela)));

        // Reading the same code again opens the quantity dialog, where the remove button is
        // pressed. Both the simplified and the full button ids are given to lerEPressionar.
        lerEPressionar(tela, ARROZ_CAIXA, "Quantidade à separar:", R.id.btn_fragment_produto_remover_produto_carga_simplificado, R.id.btn_fragment_produto_remover_produto_carga);
        removerUnidades("2");
        // Removing 2 of the 6 picked raises pending from 6 to 8.
        esperarAte("8 pendentes", () -> "8 UN".equals(arroz(tela)));

        lerEPressionar(tela, ARROZ_CAIXA, "Quantidade à separar:", R.id.btn_fragment_produto_cancelar_separacao_simplificado, R.id.btn_fragment_produto_cancelar_separacao);
        cancelarNaLista();
        // Cancelling the operator's picking returns all 12 to pending.
        esperarAte("12 pendentes", () -> "12 UN".equals(arroz(tela)));
    }
}

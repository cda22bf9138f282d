/*
 * Fetches the EstoqueAereo listing in the background and hands it to an OnResult callback on the
 * UI thread, grouped by section, by product, or not grouped. The constructor adds the chosen
 * grouping to the request parameters as AGRUPADO_POR and starts the task at once, so callers build
 * those parameters with convertParams beforehand. doInBackground sends the request either to the
 * site HTTP endpoint or to the DSProxy web service, depending on the company's sync setting. Each
 * path parses the returned array into the one result list that matches agrupamento. onPostExecute
 * checks agrupamento again to pick which list and callback to deliver, or calls onFail with the
 * error code.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

public class JsonListaEstoqueAereo extends AsyncTask<String, String, Boolean> {
    /**
     * The AGRUP_* values are compared with agrupamento in both parsers and in onPostExecute.
     * convertParams forwards ordenadoPor as ORDENADO_POR without checking it against the ORDEN_*
     * values.
     */
    public static final String AGRUP_PRODUTO = "PRODUTO";
    public static final String AGRUP_SECAO = "SECAO";
    public static final String AGRUP_NENHUM = "NENHUM";
    public static final String ORDEN_PRODUTO = "PRODUTO";
    public static final String ORDEN_VENC = "VENC";
    public static final String ORDEN_SECAO = "SECAO";
    private boolean isCancel = false;
    /**
     * Set to "" when the work starts, to "WS" on a DBXException and to "FALHA" on any other
     * exception, then passed to onFail.
     */
    public String erro;
    /**
     * Drives both the parsing branch and the callback choice. In doInBackground a null value makes
     * agrupamento.equals throw, which ends as "FALHA". onPostExecute treats null, AGRUP_NENHUM and
     * any unknown value as ungrouped.
     */
    public String agrupamento;
    public OnResult onResult;
    /**
     * Only the list matching agrupamento is filled. All three start empty, so a response with no
     * rows is delivered as an empty list rather than a failure.
     */
    public ArrayList<Secao> resultadoPorSecao;
    public ArrayList<Produto> resultadoPorProduto;
    public ArrayList<EstoqueAereo> resultadoSemAgrupamento;
    private Activity context;
    private TJSONObject params;


    /**
     * The caller's TJSONObject is stored by reference, so that same object receives the
     * AGRUPADO_POR pair. Because execute() runs here, creating the object starts the request.
     */
    public JsonListaEstoqueAereo(Activity _context, String _agrupamento, TJSONObject _params,
            OnResult _r) {
        resultadoPorSecao = new ArrayList<>();
        resultadoPorProduto = new ArrayList<>();
        resultadoSemAgrupamento = new ArrayList<>();
        params = new TJSONObject();
        context = _context;
        agrupamento = _agrupamento;
        params = _params;
        params.addPairs("AGRUPADO_POR", _agrupamento);
        onResult = _r;
        // Runs last so that every field is set before doInBackground reads it.
        execute();
    }

    /**
     * The varargs parameter shadows the field and is not read; the field params is what gets sent.
     * Returns true once parsing finishes, or false after any exception.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        erro = "";
        DSRESTConnection dsrestConnection = null;
        try {
            // Only the web-service branch opens a DSRESTConnection; the finally block closes its
            // session on success and on failure alike.
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                sincronizacaoSite();
            } else {
                dsrestConnection = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(dsrestConnection);
                sincronizacaoWS(sm);
            }
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (dsrestConnection != null) {
                dsrestConnection.CloseSession();
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread. If onResult is null the results are dropped without notice. A null
     * result counts as failure.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (onResult == null) {
            return;
        }

        if (result != null && result) {
            // The grouping is checked in the same order as in the parsers, so the list delivered
            // is the one that was filled.
            if (agrupamento != null && agrupamento.equals(AGRUP_PRODUTO)) {
                onResult.onResultPorProduto(resultadoPorProduto);
            } else if (agrupamento != null && agrupamento.equals(AGRUP_SECAO)) {
                onResult.onResultPorSecao(resultadoPorSecao);
            } else {
                onResult.onResultSemAgrupamento(resultadoSemAgrupamento);
            }
        } else {
            onResult.onFail(erro);
        }

    }

    /**
     * Builds the filter object for the constructor. pesquisa must be non-null because it is
     * trimmed and upper-cased; every other filter is optional and is added only when non-null and
     * non-empty.
     */
    public static TJSONObject convertParams(String modo_busca, String pesquisa,
            ArrayList<AutoCompleteItem> itemsVencimentos, String filtroRuaVazia,
            String filtroSoComOcupacao, String ordenadoPor, ArrayList<AutoCompleteItem> fornecedores,
            String filtroTipoSecao) {
        TJSONObject param = new TJSONObject();
        param.addPairs("PESQUISA", pesquisa.trim().toUpperCase());
        if (filtroRuaVazia != null && !filtroRuaVazia.isEmpty()) {
            param.addPairs("RUA", filtroRuaVazia);
        }
        if (filtroSoComOcupacao != null && !filtroSoComOcupacao.isEmpty()) {
            param.addPairs("OCUPADO", filtroSoComOcupacao);
        }
        if (ordenadoPor != null && !ordenadoPor.isEmpty()) {
            param.addPairs("ORDENADO_POR", ordenadoPor);
        }
        // TIPO_SECAO is sent only when filtroTipoSecao is non-null and passes the check against
        // "A" and "P"; any other value is left out of the request.
        if (filtroTipoSecao != null && f.in(filtroTipoSecao, "A", "P")) {
            param.addPairs("TIPO_SECAO", filtroTipoSecao);
        }
        if (itemsVencimentos != null && itemsVencimentos.size() > 0) {
            TJSONArray items = new TJSONArray();
            for (AutoCompleteItem a : itemsVencimentos) {
                TJSONObject item = new TJSONObject();
                // Each key must contain "-". Key "X-Y" gives DT_INI "X" and DT_FIM "Y", and any
                // further parts are ignored. A key with no "-" throws
                // ArrayIndexOutOfBoundsException.
                String[] datas = a.key.split("-");
                item.addPairs("DT_INI", datas[0]);
                item.addPairs("DT_FIM", datas[1]);
                items.add(item);
            }
            param.addPairs("VENCIMENTOS", items);
        }
        if (fornecedores != null && fornecedores.size() > 0) {
            TJSONArray items = new TJSONArray();
            for (AutoCompleteItem a : fornecedores) {
                TJSONObject item = new TJSONObject();
                // Each supplier item contributes only its key, as COD_FORN.
                item.addPairs("COD_FORN", a.key);
                items.add(item);
            }
            param.addPairs("FORNECEDORES", items);
        }
        return param;
    }

    /**
     * A null or empty response leaves every list empty and still counts as success. Each section
     * or product group must carry an ITENS array; getJSONArray reads it without a presence check.
     */
    private void sincronizacaoWS(DSProxy.TServerMethods1 sm) throws DBXException {
        TJSONArray arrayDados = sm.GetJSONListaEstoqueAereo(params);
        if (agrupamento.equals(AGRUP_SECAO)) {
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    TJSONObject jsonSecao = arrayDados.getAsJsonObject(i);
                    Secao secao = new Secao(jsonSecao);
                    // QTD_CX and QTD_UN are optional; when absent the listing counters keep their
                    // default values.
                    if (jsonSecao.has("QTD_CX")) {
                        secao.listagem_estoque_aereo_qtd_cx = jsonSecao.getInt("QTD_CX");
                    }
                    if (jsonSecao.has("QTD_UN")) {
                        secao.listagem_estoque_aereo_qtd_un = jsonSecao.getInt("QTD_UN");
                    }

                    // Processa array de itens de estoque aereo
                    TJSONArray jsonEstoqueArray = jsonSecao.getJSONArray("ITENS");
                    // Every ITENS entry becomes an EstoqueAereo parsed with the PADRAO layout and
                    // is attached to its group in response order.
                    for (int e = 0; e < jsonEstoqueArray.size(); e++) {
                        TJSONObject jsonEstoque = jsonEstoqueArray.getAsJsonObject(e);
                        secao.getEstoqueAereos().add(new EstoqueAereo(jsonEstoque, App.TIPO_JSON.PADRAO));
                    }
                    resultadoPorSecao.add(secao);
                }
            }
        } else if (agrupamento.equals(AGRUP_PRODUTO)) {
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    TJSONObject jsonProduto = arrayDados.getAsJsonObject(i);
                    // Each group is a Produto of its own, built from the response. The locally
                    // stored product is the cached object that DBProduto.getProdutoPorCodigo shares
                    // with every lookup, and each lookup empties its stock list.
                    Produto produto = new Produto();
                    // COD_PROD, COD_NO_FOR and DESCRICAO are read without a presence check.
                    produto.setCOD(jsonProduto.getString("COD_PROD"));
                    produto.setCOD_NO_FOR(jsonProduto.getString("COD_NO_FOR"));
                    produto.setDESCRICAO(jsonProduto.getString("DESCRICAO"));
                    if (jsonProduto.has("QTD_CX")) {
                        produto.listagem_estoque_aereo_qtd_cx = jsonProduto.getInt("QTD_CX");
                    }
                    if (jsonProduto.has("QTD_UN")) {
                        produto.listagem_estoque_aereo_qtd_un = jsonProduto.getInt("QTD_UN");
                    }

                    // Processa array de itens de estoque aereo
                    TJSONArray jsonEstoqueArray = jsonProduto.getJSONArray("ITENS");
                    for (int e = 0; e < jsonEstoqueArray.size(); e++) {
                        TJSONObject jsonEstoque = jsonEstoqueArray.getAsJsonObject(e);
                        produto.getEstoqueAereos().add(new EstoqueAereo(jsonEstoque, App.TIPO_JSON.PADRAO));
                    }
                    resultadoPorProduto.add(produto);
                }
            }
        } else {
            // With no grouping, each array element is a stock item itself rather than a group.
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    TJSONObject jsonEstoque = arrayDados.getAsJsonObject(i);
                    resultadoSemAgrupamento.add(new EstoqueAereo(jsonEstoque, App.TIPO_JSON.PADRAO));
                }
            }
        }
    }

    /**
     * The URL is built from the last saved IP. The response must be a JSON array; any other JSON
     * makes getAsJsonArray throw, and the task fails with "FALHA".
     */
    private void sincronizacaoSite() throws IOException {
        String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
        url += "/api/sincronizacao-ws/wms/armazenados";
        String retorno = f.postJSONWebservice(context, url, params);
        JsonArray arrayDados = JsonParser.parseString(retorno).getAsJsonArray();
        if (agrupamento.equals(AGRUP_SECAO)) {
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    JsonObject jsonSecao = arrayDados.get(i).getAsJsonObject();
                    Secao secao = new Secao(jsonSecao);
                    // This path checks both that the key exists and that it is not JSON null. The
                    // number is read as a float and truncated toward zero, so 12.7 becomes 12.
                    if (jsonSecao.has("QTD_CX") && !jsonSecao.get("QTD_CX").isJsonNull()) {
                        secao.listagem_estoque_aereo_qtd_cx = (int) jsonSecao.get("QTD_CX").getAsFloat();
                    }
                    if (jsonSecao.has("QTD_UN") && !jsonSecao.get("QTD_UN").isJsonNull()) {
                        secao.listagem_estoque_aereo_qtd_un = (int) jsonSecao.get("QTD_UN").getAsFloat();
                    }

                    // Processa array de itens de estoque aereo
                    JsonArray jsonEstoqueArray = jsonSecao.get("ITENS").getAsJsonArray();
                    // get("ITENS") above returns null when the key is missing, so the dereference
                    // throws and the whole task fails rather than skipping that section.
                    for (int e = 0; e < jsonEstoqueArray.size(); e++) {
                        JsonObject jsonEstoque = jsonEstoqueArray.get(e).getAsJsonObject();
                        // Here items are built with the Gson-based EstoqueAereo constructor, which
                        // takes no TIPO_JSON argument, unlike the web-service path.
                        secao.getEstoqueAereos().add(new EstoqueAereo(jsonEstoque));
                    }
                    resultadoPorSecao.add(secao);
                }
            }
        } else if (agrupamento.equals(AGRUP_PRODUTO)) {
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    JsonObject jsonProduto = arrayDados.get(i).getAsJsonObject();
                    // As in the WS path, the local product table is never consulted here. A null
                    // COD_PROD, COD_NO_FOR or DESCRICAO throws, because getAsString fails on
                    // JsonNull.
                    Produto produto = new Produto();
                    produto.setCOD(jsonProduto.get("COD_PROD").getAsString());
                    produto.setCOD_NO_FOR(jsonProduto.get("COD_NO_FOR").getAsString());
                    produto.setDESCRICAO(jsonProduto.get("DESCRICAO").getAsString());
                    if (jsonProduto.has("QTD_CX") && !jsonProduto.get("QTD_CX").isJsonNull()) {
                        produto.listagem_estoque_aereo_qtd_cx = (int) jsonProduto.get("QTD_CX").getAsFloat();
                    }
                    if (jsonProduto.has("QTD_UN") && !jsonProduto.get("QTD_UN").isJsonNull()) {
                        produto.listagem_estoque_aereo_qtd_un = (int) jsonProduto.get("QTD_UN").getAsFloat();
                    }

                    // Processa array de itens de estoque aereo
                    JsonArray jsonEstoqueArray = jsonProduto.get("ITENS").getAsJsonArray();
                    for (int e = 0; e < jsonEstoqueArray.size(); e++) {
                        JsonObject jsonEstoque = jsonEstoqueArray.get(e).getAsJsonObject();
                        // Items are added in response order, as in the section branch.
                        produto.getEstoqueAereos().add(new EstoqueAereo(jsonEstoque));
                    }

                    resultadoPorProduto.add(produto);
                }
            }
        } else {
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    JsonObject jsonEstoque = arrayDados.get(i).getAsJsonObject();
                    // Each element is parsed as a single stock item and added in response order.
                    resultadoSemAgrupamento.add(new EstoqueAereo(jsonEstoque));
                }
            }
        }

    }

    /**
     * onPostExecute calls at most one of these per run, on the UI thread. Which success method is
     * called depends on agrupamento; onFail receives "WS" or "FALHA".
     */
    public interface OnResult {
        void onResultPorSecao(ArrayList<Secao> result);

        void onResultPorProduto(ArrayList<Produto> result);

        void onResultSemAgrupamento(ArrayList<EstoqueAereo> result);

        void onFail(String erro);
    }

}

/*
 * Downloads the separated or checked quantities of one order's items from the server and writes
 * them into the local ORCAMENTO_ITN and FORNECEDORES tables. The constructor starts the task
 * itself. doInBackground picks one of two transports. When the company syncs through the site, it
 * posts to a web API and parses the reply with Gson. Otherwise it calls a DataSnap server method
 * through DSProxy. Both replies go to a matching writer: padrao_com_transacao2 handles the Gson
 * reply and padrao_com_transacao handles the TJSONObject reply. Each writer runs the same steps in
 * one database transaction. onPostExecute then reports the Boolean outcome through OnResult, with
 * erro as the failure text.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Json responsável por buscar e atualizar a quantidade de itens conferidos ou separados
 */
public class JsonOrcamentoQtdItens extends AsyncTask<String, String, Boolean> {

    /**
     * Callback invoked from onPostExecute, so both methods run on the UI thread after the
     * background work ends.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Failure text handed to onFail: "FALHA" for any error or rejected reply, "CANCELADO" when the
     * write loop stops on isCancel.
     */
    public String erro;
    /**
     * Read before each product row is written; when true, the writer returns false without marking
     * the transaction successful.
     */
    private boolean isCancel = false;
    private Activity context;
    private boolean isSeparacao = false;
    private int codEmp;
    private int codPed;
    private String digito;
    /**
     * Stays empty when the constructor without a product is used, so the whole order is requested
     * and reset.
     */
    private String codProd = "";
    public OnResult onResult;

    /**
     * Contrutor que irá atualizar a quantidade de itens por fornecedor
     *
     * @param context     Activity que vai chamar o processo
     * @param codEmp      Empresa do orçamento que vai ser buscado
     * @param codPed      Pedido do orçamento que vai ser buscado
     * @param digito      Digito do orçamento que vai ser buscado
     * @param isSeparacao Se essa quantidade é da separação ou da conferencia (True Separação, false Conferencia)
     * @param onResult    Resultado do processo
     */
    public JsonOrcamentoQtdItens(Activity context, int codEmp, int codPed, String digito, String codProd, boolean isSeparacao, OnResult onResult) {
        // Sets every field and then calls execute(), so the task is already running when the
        // constructor returns; as with any AsyncTask, it must be built on the UI thread and only
        // once per instance.
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        // A null product becomes "" before it is passed to f.lPad with width 5 and fill "0", so
        // codProd is never null here.
        this.codProd = f.lPad(codProd == null ? "" : codProd, 5, "0");
        this.isSeparacao = isSeparacao;
        this.onResult = onResult;
        execute();
    }

    /**
     * Contrutor que irá atualizar a quantidade de itens por fornecedor
     *
     * @param context     Activity que vai chamar o processo
     * @param codEmp      Empresa do orçamento que vai ser buscado
     * @param codPed      Pedido do orçamento que vai ser buscado
     * @param digito      Digito do orçamento que vai ser buscado
     * @param isSeparacao Se essa quantidade é da separação ou da conferencia (True Separação, false Conferencia)
     * @param onResult    Resultado do processo
     */
    public JsonOrcamentoQtdItens(Activity context, int codEmp, int codPed, String digito, boolean isSeparacao, OnResult onResult) {
        // Variant for the whole order: codProd keeps its empty default, so no product filter is
        // added when quantities are reset.
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.isSeparacao = isSeparacao;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;
        try {
            // The company setting picks the transport: the HTTP web API when
            // sincronizacaoViaSITE() is true, the DataSnap proxy otherwise.
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                TJSONObject params = new TJSONObject();
                params.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                params.addPairs("cod_ped", codPed);
                params.addPairs("cod_emp", codEmp);
                params.addPairs("digito", digito);
                params.addPairs("cod_prod", codProd);

                String site = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                // The URL is built from the last stored IP via f.urlSite. If the response is not a
                // JSON object, getAsJsonObject throws, and the generic catch turns that into
                // "FALHA".
                JsonObject json = JsonParser.parseString(f.postJSONWebservice(context, site + "/api/sincronizacao-ws/wms/orcamento-sep-conf/itens", params)).getAsJsonObject();
                // SUCESSO must be present, non-null and exactly "S"; for example "N" or a missing
                // key falls through to the "FALHA" result below.
                if (json != null && json.has("SUCESSO") && !json.get("SUCESSO").isJsonNull() && json.get("SUCESSO").getAsString().equals("S")) {
                    if (padrao_com_transacao2(json))
                        return true;
                }

            } else {
                // Only this branch opens a DataSnap connection, which the finally block closes; on
                // the site branch connection stays null.
                connection = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(connection);
                TJSONObject json = server.GetJSONListaItensOrcamentoEstoque2(codEmp, codPed, digito, codProd, Global.getGlobal().getUsuario().getCOD_FUNC());
                if (json != null) {
                    if (json.has("SUCESSO") && json.getString("SUCESSO").equals("S")) {
                        if (padrao_com_transacao(json))
                            return true;
                    }
                }
            }
            // Reached when the reply is null, not successful, or the writer returned false. On
            // cancel this overwrites the "CANCELADO" already set by the writer.
            erro = "FALHA";
            return false;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            return false;
        } finally {
            // Runs on success, failure and exceptions alike, so the DataSnap session is always
            // closed once opened.
            if (connection != null)
                connection.CloseSession();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (onResult != null) {
            if (!aBoolean) {
                onResult.onFail(erro);
            } else {
                onResult.onSuccess();
            }
        }
    }

    /**
     * Writes a DataSnap reply in a single transaction. First it zeroes the order's item
     * quantities, then it writes each product row. After that it copies each supplier's
     * SEP_FUNC_FORN and CONF_FUNC_FORN values to FORNECEDORES and to ORCAMENTO_ITN. Any exception
     * still ends the transaction in finally and propagates to doInBackground.
     */
    private Boolean padrao_com_transacao(TJSONObject json) {
        BancoDeDados.beginTransaction();
        try {
            TJSONArray jsonArrayItens = json.getJSONArray("PRODUTOS");
            TJSONArray jsonArrayForncedores = json.getJSONArray("FORNECEDORES");

            // The reset and the item writes run only when PRODUTOS has entries, so an empty
            // product list leaves the stored quantities untouched.
            if (jsonArrayItens != null && jsonArrayItens.size() > 0) {

                // Zera as quantidades dos itens antes de gravar as recebidas
                ContentValues valuesInit = new ContentValues();
                valuesInit.put("QTD", 0.0);
                valuesInit.put("QTD_CORTE", 0.0);
                valuesInit.put("QTD_CONFERIDO", 0.0);
                valuesInit.put("QTD_FALTA", 0.0);
                valuesInit.put("QTD_FALTA_CONFERENCIA", 0.0);
                valuesInit.put("QTD_CONFERIDO_LOCAL", 0.0);
                valuesInit.put("QTD_FALTA_LOCAL", 0.0);
                valuesInit.put("QTD_FALTA_CONFERENCIA_LOCAL", 0.0);

                // Embedded quotes in digito are doubled by textoSql before it is placed inside the
                // quoted SQL literal.
                String where = "COD_EMP=" + codEmp + " AND COD_PED=" + codPed + " AND DIGITO='" + textoSql(digito) + "' ";
                // The product filter applies only when f.parseIntDef reads codProd as a number
                // above 0. An empty codProd therefore resets every item of the order.
                if (codProd != null && f.parseIntDef(codProd, 0) > 0)
                    where += " AND COD_PROD='" + textoSql(codProd) + "'";

                // Runs before the per-product updates. Any item the server does not list keeps
                // zero, including the _LOCAL columns, which this loop never sets again.
                BancoDeDados.update("ORCAMENTO_ITN", valuesInit, where);


                TJSONObject jsonItem;
                for (int i = 0; i < jsonArrayItens.size(); i++) {
                    // Progress text counts from 1; for example, the third of ten products reports
                    // "Gravando Itens...(3/10)".
                    publishProgress("Gravando Itens...(" + (i + 1) + "/" + jsonArrayItens.size() + ")");
                    if (isCancel) {
                        erro = "CANCELADO";
                        return false;
                    }

                    jsonItem = (TJSONObject) jsonArrayItens.getAsJsonObject(i);

                    ContentValues values = new ContentValues();
                    // Separation mapping: TOTAL_ITENS becomes QTD, QTD_SEPARADO is stored in
                    // QTD_CONFERIDO, and the checking shortfall is forced to 0.
                    if (isSeparacao) {
                        values.put("COD_FORN", jsonItem.getString("COD_FORN"));
                        values.put("QTD", jsonItem.getDouble("TOTAL_ITENS"));
                        values.put("QTD_CONFERIDO", jsonItem.getDouble("QTD_SEPARADO"));
                        values.put("QTD_FALTA", jsonItem.getDouble("QTD_FALTA"));
                        values.put("QTD_FALTA_CONFERENCIA", 0.0);
                        // QTD_CORTE is optional in the reply; when it is absent, the row keeps the
                        // 0 written by the reset.
                        if (jsonItem.has("QTD_CORTE")) {
                            values.put("QTD_CORTE", jsonItem.getDouble("QTD_CORTE"));
                        }
                        //ITENS DA CONFERENCIA
                    } else {
                        values.put("COD_FORN", jsonItem.getString("COD_FORN"));
                        // Checking mapping: the expected quantity is what was separated plus what
                        // was missing. For example, QTD_SEPARADO 8 and QTD_FALTA 2 give QTD 10.
                        values.put("QTD", jsonItem.getDouble("QTD_SEPARADO") + jsonItem.getDouble("QTD_FALTA"));
                        values.put("QTD_CONFERIDO", jsonItem.getDouble("QTD_CONFERIDO"));
                        values.put("QTD_FALTA", jsonItem.getDouble("QTD_FALTA"));
                        values.put("QTD_FALTA_CONFERENCIA", jsonItem.getDouble("QTD_FALTA_CONFERENCIA"));
                        values.put("QTD_CORTE", 0.0);
                    }
                    // Each row is matched by order key plus the product code from the reply. A
                    // product with no local row updates nothing.
                    BancoDeDados.update("ORCAMENTO_ITN", values, "COD_EMP=" + codEmp + " AND COD_PED=" + codPed + " AND DIGITO='" + textoSql(digito) + "'  AND COD_PROD= '" + textoSql(jsonItem.getString("COD_PROD")) + "' ");
                }
            }
            // Supplier entries are applied even when PRODUTOS is empty.
            if (jsonArrayForncedores != null && jsonArrayForncedores.size() > 0) {
                TJSONObject jsonArrayFornecedores;
                String codForn, sepFuncForn, confFuncForn;
                for (int i = 0; i < jsonArrayForncedores.size(); i++) {
                    jsonArrayFornecedores = (TJSONObject) jsonArrayForncedores.getAsJsonObject(i);
                    codForn = jsonArrayFornecedores.getString("COD_FORN");
                    sepFuncForn = jsonArrayFornecedores.getString("SEP_FUNC_FORN");
                    confFuncForn = jsonArrayFornecedores.getString("CONF_FUNC_FORN");
                    ContentValues values = new ContentValues();
                    values.put("SEP_FUNC_FORN", sepFuncForn);
                    values.put("CONF_FUNC_FORN", confFuncForn);
                    BancoDeDados.update("FORNECEDORES", values, "COD_FORN='" + textoSql(codForn) + "'");

                    ContentValues valuesItem = new ContentValues();
                    valuesItem.put("SEP_FUNC_FORN", sepFuncForn);
                    valuesItem.put("CONF_FUNC_FORN", confFuncForn);
                    // This update filters only by COD_FORN, so it changes every ORCAMENTO_ITN row
                    // of that supplier, not only those of this order.
                    BancoDeDados.update("ORCAMENTO_ITN", valuesItem, "COD_FORN='" + textoSql(codForn) + "'");
                }
            }
            // Reached only when every step above completed; a cancel or an exception skips it
            // before endTransaction runs.
            BancoDeDados.setTransactionSuccessful();
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    /**
     * Gson counterpart of padrao_com_transacao with the same reset, mapping and supplier steps.
     * Here json.get on a missing key returns null, and getAsString or getAsDouble on a JSON null
     * throws. Either failure propagates to doInBackground as "FALHA".
     */
    private Boolean padrao_com_transacao2(JsonObject json) {
        BancoDeDados.beginTransaction();
        try {
            JsonArray jsonArrayItens = json.get("PRODUTOS").getAsJsonArray();
            JsonArray jsonArrayForncedores = json.get("FORNECEDORES").getAsJsonArray();

            if (jsonArrayItens != null && jsonArrayItens.size() > 0) {

                // Zera as quantidades dos itens antes de gravar as recebidas
                ContentValues valuesInit = new ContentValues();
                valuesInit.put("QTD", 0.0);
                valuesInit.put("QTD_CORTE", 0.0);
                valuesInit.put("QTD_CONFERIDO", 0.0);
                valuesInit.put("QTD_FALTA", 0.0);
                valuesInit.put("QTD_FALTA_CONFERENCIA", 0.0);
                valuesInit.put("QTD_CONFERIDO_LOCAL", 0.0);
                valuesInit.put("QTD_FALTA_LOCAL", 0.0);
                valuesInit.put("QTD_FALTA_CONFERENCIA_LOCAL", 0.0);

                String where = "COD_EMP=" + codEmp + " AND COD_PED=" + codPed + " AND DIGITO='" + textoSql(digito) + "' ";
                if (codProd != null && f.parseIntDef(codProd, 0) > 0)
                    where += " AND COD_PROD='" + textoSql(codProd) + "'";

                BancoDeDados.update("ORCAMENTO_ITN", valuesInit, where);


                JsonObject jsonItem;
                for (int i = 0; i < jsonArrayItens.size(); i++) {
                    publishProgress("Gravando Itens...(" + (i + 1) + "/" + jsonArrayItens.size() + ")");
                    if (isCancel) {
                        erro = "CANCELADO";
                        return false;
                    }

                    jsonItem = jsonArrayItens.get(i).getAsJsonObject();

                    ContentValues values = new ContentValues();
                    if (isSeparacao) {
                        values.put("COD_FORN", jsonItem.get("COD_FORN").getAsString());
                        values.put("QTD", jsonItem.get("TOTAL_ITENS").getAsDouble());
                        values.put("QTD_CONFERIDO", jsonItem.get("QTD_SEPARADO").getAsDouble());
                        values.put("QTD_FALTA", jsonItem.get("QTD_FALTA").getAsDouble());
                        values.put("QTD_FALTA_CONFERENCIA", 0.0);
                        if (jsonItem.has("QTD_CORTE")) {
                            values.put("QTD_CORTE", jsonItem.get("QTD_CORTE").getAsDouble());
                        }
                        //ITENS DA CONFERENCIA
                    } else {
                        values.put("COD_FORN", jsonItem.get("COD_FORN").getAsString());
                        values.put("QTD", jsonItem.get("QTD_SEPARADO").getAsDouble() + jsonItem.get("QTD_FALTA").getAsDouble());
                        values.put("QTD_CONFERIDO", jsonItem.get("QTD_CONFERIDO").getAsDouble());
                        values.put("QTD_FALTA", jsonItem.get("QTD_FALTA").getAsDouble());
                        values.put("QTD_FALTA_CONFERENCIA", jsonItem.get("QTD_FALTA_CONFERENCIA").getAsDouble());
                        values.put("QTD_CORTE", 0.0);
                    }
                    BancoDeDados.update("ORCAMENTO_ITN", values, "COD_EMP=" + codEmp + " AND COD_PED=" + codPed + " AND DIGITO='" + textoSql(digito) + "'  AND COD_PROD= '" + textoSql(jsonItem.get("COD_PROD").getAsString()) + "' ");
                }
            }
            if (jsonArrayForncedores != null && jsonArrayForncedores.size() > 0) {
                JsonObject jsonArrayFornecedores;
                String codForn, sepFuncForn, confFuncForn;
                for (int i = 0; i < jsonArrayForncedores.size(); i++) {
                    jsonArrayFornecedores = jsonArrayForncedores.get(i).getAsJsonObject();
                    codForn = jsonArrayFornecedores.get("COD_FORN").getAsString();
                    sepFuncForn = jsonArrayFornecedores.get("SEP_FUNC_FORN").getAsString();
                    confFuncForn = jsonArrayFornecedores.get("CONF_FUNC_FORN").getAsString();
                    ContentValues values = new ContentValues();
                    values.put("SEP_FUNC_FORN", sepFuncForn);
                    values.put("CONF_FUNC_FORN", confFuncForn);
                    BancoDeDados.update("FORNECEDORES", values, "COD_FORN='" + textoSql(codForn) + "'");

                    ContentValues valuesItem = new ContentValues();
                    valuesItem.put("SEP_FUNC_FORN", sepFuncForn);
                    valuesItem.put("CONF_FUNC_FORN", confFuncForn);
                    BancoDeDados.update("ORCAMENTO_ITN", valuesItem, "COD_FORN='" + textoSql(codForn) + "'");
                }
            }
            BancoDeDados.setTransactionSuccessful();
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    /**
     * Doubles single quotes for SQL string literals; for example, "D'A" becomes "D''A".
     * String.valueOf turns a null argument into the text "null".
     */
    private static String textoSql(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }
}

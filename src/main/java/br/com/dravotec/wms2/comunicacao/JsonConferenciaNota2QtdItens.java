/*
 * Loads the item lines of a receiving-note conference (CONF_ITN) in the background and, unless
 * told not to, replaces the local rows with them. Each constructor stores its arguments and starts
 * the task at once. doInBackground picks the source from a company setting. It either posts JSON
 * to the site endpoint and parses the reply with Gson, or calls the DataSnap proxy, which returns
 * a TJSONArray. Each result goes to its own transactional writer. onPostExecute then reports to
 * whichever callback was given, checking OnResult first.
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

import java.util.Date;

public class JsonConferenciaNota2QtdItens extends AsyncTask<String, String, Boolean> {
    /**
     * Checked on every row by both writers; when true the writer stops and sets erro to
     * "CANCELADO".
     */
    private boolean isCancel = false;
    private Activity context;
    /**
     * erro stays null on success and holds "FALHA" or "CANCELADO" on failure. codProd stays empty
     * in the first two constructors and is sent to the server as is.
     */
    public String erro, codProd = "";
    private int idConfCab;
    private int idConfItn;
    /**
     * Each constructor sets only one of the two callbacks.
     */
    public JsonConferenciaNota2QtdItens.OnResult onResult;
    public JsonConferenciaNota2QtdItens.OnResult2 onResult2;
    /**
     * Set by the proxy call, or on the site path only when onResult2 is set. It is what
     * OnResult2.onSuccess receives.
     */
    public TJSONArray array;
    public JsonArray array2;
    /**
     * When false, doInBackground only fetches, returns true and leaves CONF_ITN untouched.
     */
    public boolean gravarAutomaticamente = true;

    public JsonConferenciaNota2QtdItens(Activity context, int idConfCab, int idConfItn, JsonConferenciaNota2QtdItens.OnResult onResult) {
        this.context = context;
        this.idConfCab = idConfCab;
        this.idConfItn = idConfItn;
        this.onResult = onResult;
        // Because the constructor calls execute, callers must build this object on the UI thread,
        // as AsyncTask requires.
        execute();
    }

    public JsonConferenciaNota2QtdItens(Activity context, int idConfCab, JsonConferenciaNota2QtdItens.OnResult onResult) {
        this.context = context;
        this.idConfCab = idConfCab;
        // With idConfItn at zero, the writers' delete has no item filter and clears every CONF_ITN
        // row.
        this.idConfItn = 0;
        this.onResult = onResult;
        execute();
    }

    /**
     * idConfItn stays 0 and onResult stays null here, so a write clears all CONF_ITN rows and only
     * onResult2 is notified.
     */
    public JsonConferenciaNota2QtdItens(Activity context, int idConfCab, String codProd, boolean gravarAutomaticamente, JsonConferenciaNota2QtdItens.OnResult2 onResult2) {
        this.context = context;
        this.idConfCab = idConfCab;
        this.codProd = codProd;
        this.onResult2 = onResult2;
        this.gravarAutomaticamente = gravarAutomaticamente;

        execute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        DSRESTConnection conn = null;

        try {

            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {

                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

                TJSONObject obj = new TJSONObject();
                obj.addPairs("id_conf_cab", idConfCab);
                obj.addPairs("id_conf_itn", idConfItn);
                obj.addPairs("cod_prod", codProd);

                // The body carries id_conf_cab, id_conf_itn and cod_prod. The reply text must be a
                // JSON array, or parsing throws and the catch below sets erro to "FALHA".
                String string = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/entrada-nota/conferencia-itens", obj);

                array2 = JsonParser.parseString(string).getAsJsonArray();

                if (onResult2 != null) {
                    // Round-trips through text so that OnResult2 gets the same TJSONArray type as
                    // on the proxy path.
                    array = TJSONArray.Parse(array2.toString());
                }

                if (gravarAutomaticamente)
                    if (!(array2 == null && array2.size() <= 0)) {

                        if (padrao_com_transacao2(array2))
                            return true;
                        else return false;

                    }

                return true;

            } else {

                // Only this branch opens a connection, so conn stays null on the site path and the
                // finally has nothing to close.
                conn = Global.getGlobal().getConnection(context);

                DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);

                array = proxy.GetJSONListaItensContagemConferenciaNota2Estoque(idConfCab, idConfItn, codProd);

                if (gravarAutomaticamente)
                    if (!(array == null && array.size() <= 0)) {

                        if (padrao_com_transacao(array))
                            return true;
                        else return false;

                    }

                return true;

            }


        } catch (DBXException e) {

            e.printStackTrace();
            erro = "FALHA";

        } catch (Exception ex) {

            ex.printStackTrace();

            erro = "FALHA";

        } finally {

            if (conn != null) conn.CloseSession();

        }
        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // A false result passes erro, which the paths above set to "FALHA" or "CANCELADO".
        if (onResult != null)
            if (!result) onResult.onFail(erro);
            else onResult.onSuccess();

        else if (onResult2 != null)
            if (!result) onResult2.onFail(erro);
            else onResult2.onSuccess(array);

    }

    /**
     * The delete and all inserts become final only once setTransactionSuccessful runs. A cancel
     * returns before that point, so the finally ends the transaction without marking it
     * successful.
     */
    private Boolean padrao_com_transacao(TJSONArray array) {

        BancoDeDados.beginTransaction();
        try {

            String sqlDelete = " DELETE FROM CONF_ITN WHERE 1=1 ";

            // Example: idConfItn 7 gives " DELETE FROM CONF_ITN WHERE 1=1  AND ID_CONF_ITN=7";
            // with 0, WHERE 1=1 alone matches every row. idConfCab is never part of the filter.
            if (idConfItn > 0)
                sqlDelete += " AND ID_CONF_ITN=" + idConfItn;

            BancoDeDados.execSQL(sqlDelete);

            for (int i = 0; i < array.size(); i++) {

                // With 3 rows the first message is "Gravando Itens...(1/3)".
                publishProgress("Gravando Itens...(" + (i + 1) + "/" + array.size() + ")");

                if (isCancel) {
                    erro = "CANCELADO";
                    return false;
                }

                TJSONObject obj = array.getAsJsonObject(i);

                ContentValues values = new ContentValues();
                values.put("ID_CONF_CAB", obj.getInt("ID_CONF_CAB"));
                values.put("ID_CONF_ITN", obj.getInt("ID_CONF_ITN"));
                values.put("COD_PROD", obj.getString("COD_PROD"));
                values.put("TIPO", obj.getString("TIPO"));
                values.put("QTD", obj.getDouble("QTD"));
                values.put("QTD_CONTAGEM", obj.getDouble("QTD_CONTAGEM"));
                values.put("QTD_FALTA", obj.getDouble("QTD_FALTA"));
                values.put("QTD_ENDERECADA", obj.getDouble("QTD_ENDERECADA"));

                // The expiry date is written only when present and non-empty, parsed and then
                // reformatted into the database date format by the f helpers.
                if (obj.has("DATA_VENCIMENTO") && !f.isNullOrEmpty(obj.getString("DATA_VENCIMENTO"))) {

                    Date date = f.converterStringEmDate(obj.getString("DATA_VENCIMENTO"));
                    values.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(date));

                }

                BancoDeDados.insert("CONF_ITN", null, values);


            }

            BancoDeDados.setTransactionSuccessful();

        } finally {
            BancoDeDados.endTransaction();
        }

        return true;
    }

    /**
     * Works like padrao_com_transacao, doing the same delete and inserts in one transaction, but
     * reads Gson objects and does not write the TIPO column.
     */
    private Boolean padrao_com_transacao2(JsonArray array) {

        BancoDeDados.beginTransaction();
        try {

            String sqlDelete = " DELETE FROM CONF_ITN WHERE 1=1 ";

            if (idConfItn > 0)
                sqlDelete += " AND ID_CONF_ITN=" + idConfItn;

            BancoDeDados.execSQL(sqlDelete);

            for (int i = 0; i < array.size(); i++) {

                publishProgress("Gravando Itens...(" + (i + 1) + "/" + array.size() + ")");

                if (isCancel) {
                    erro = "CANCELADO";
                    return false;
                }

                JsonObject obj = array.get(i).getAsJsonObject();

                ContentValues values = new ContentValues();
                // get returns null for a missing key and getAsInt throws on JSON null, so either
                // case ends the loop with an exception. endTransaction still runs, and
                // doInBackground reports "FALHA".
                values.put("ID_CONF_CAB", obj.get("ID_CONF_CAB").getAsInt());
                values.put("ID_CONF_ITN", obj.get("ID_CONF_ITN").getAsInt());
                values.put("COD_PROD", obj.get("COD_PROD").getAsString());
                values.put("QTD", obj.get("QTD").getAsDouble());
                values.put("QTD_CONTAGEM", obj.get("QTD_CONTAGEM").getAsDouble());
                values.put("QTD_FALTA", obj.get("QTD_FALTA").getAsDouble());
                values.put("QTD_ENDERECADA", obj.get("QTD_ENDERECADA").getAsDouble());

                // A JSON null in DATA_VENCIMENTO is skipped, the same as a missing or empty
                // value.
                if (obj.has("DATA_VENCIMENTO") && !obj.get("DATA_VENCIMENTO").isJsonNull() && !obj.get("DATA_VENCIMENTO").getAsString().isEmpty()) {

                    Date date = f.converterStringEmDate(obj.get("DATA_VENCIMENTO").getAsString());
                    values.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(date));

                }

                BancoDeDados.insert("CONF_ITN", null, values);


            }

            BancoDeDados.setTransactionSuccessful();

        } finally {
            BancoDeDados.endTransaction();
        }

        return true;
    }

    /**
     * Callback for the first two constructors; onFail receives erro.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    /**
     * Callback for the codProd constructor; onSuccess receives array, which both fetch paths set
     * when this callback is in use.
     */
    public interface OnResult2 {
        void onSuccess(TJSONArray array);

        void onFail(String erro);
    }

}

/*
 * Fetches the counted quantities of an inventory count's items from a server and writes them into
 * the local BALANCO_SEC table on a background thread. Each constructor stores its arguments and
 * starts the task at once. doInBackground picks a source: a JSON post to the site API parsed with
 * Gson, or a server-method proxy call over a REST connection. Either array goes to a writer that
 * updates every row inside one database transaction. onPostExecute then reports success, or the
 * erro text, to the OnResult callback.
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

public class JsonBalancoQtdItens extends AsyncTask<String, String, Boolean> {
    /**
     * Set on every path where doInBackground returns false, to the text onFail receives.
     */
    public String erro;
    private boolean isCancel = false;
    private Activity context;
    private int idBalanco;
    private int idBalancoSec;
    private String codProd;
    /**
     * Chooses which columns each writer fills: the recount set or the first-count set.
     */
    private boolean recontagem;
    public OnResult onResult;

    /**
     * Calls execute() itself, so an instance runs once; calling execute() on it again makes
     * AsyncTask throw IllegalStateException.
     */
    public JsonBalancoQtdItens(Activity context, int idBalanco, int idBalancoSec,boolean recontagem, OnResult onResult) {
        this.context = context;
        this.idBalanco = idBalanco;
        this.idBalancoSec = idBalancoSec;
        this.recontagem = recontagem;
        this.onResult = onResult;
        this.execute();
    }

    /**
     * Same as the other constructor, but sends 0 as id_balanco_sec in both branches.
     */
    public JsonBalancoQtdItens(Activity context, int idBalanco, boolean recontagem, OnResult onResult) {
        this.context = context;
        this.idBalanco = idBalanco;
        this.idBalancoSec = 0;
        this.recontagem = recontagem;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... string) {
        DSRESTConnection conexao = null;
        try {
            // The company setting picks the transport; both branches write the same columns.
            if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE())
            {
                TJSONObject json=new TJSONObject();
                json.addPairs("id_balanco_cab",idBalanco);
                json.addPairs("id_balanco_sec",idBalancoSec);
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                // If the response body is not a JSON array, getAsJsonArray throws; the generic
                // catch turns that into a false result with erro set.
                JsonArray ja=JsonParser.parseString(f.postJSONWebservice(this.context,url + "/api/sincronizacao-ws/wms/balanco/itens",json)).getAsJsonArray();
                // An empty array skips writing and still ends in success.
                if (ja != null && ja.size() > 0) {
                    if (!padrao_com_transacao2(ja)) return false;
                }
            }
            else
            {
                conexao = Global.getGlobal().getConnection(context);
                TJSONArray ja = new DSProxy.TServerMethods1(conexao).GetJSONListaItensBalancoSec(idBalanco, idBalancoSec);
                if (ja != null && ja.size() > 0) {
                    if (!padrao_com_transacao(ja)) return false;
                }
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            return false;
        } finally {
            // Only the proxy branch opens a connection, so only that branch has a session to close
            // here.
            if (conexao != null) {
                conexao.CloseSession();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean execultadoComSucesso) {
        super.onPostExecute(execultadoComSucesso);

        if (onResult != null) {
            // The Boolean is unboxed safely because doInBackground only returns true or false
            // literals.
            if (!execultadoComSucesso) {
                onResult.onFail(erro);
            } else {
                onResult.onSuccess();
            }
        }
    }

    // Grava as quantidades contadas de cada item em BALANCO_SEC numa única transação
    private Boolean padrao_com_transacao(TJSONArray ja) {
        BancoDeDados.beginTransaction();
        try {
            for (int i = 0; i < ja.size(); i++) {
                // The progress text is 1-based, so the first of 5 items reads (1/5).
                publishProgress("Gravando Itens...(" + (i + 1) + "/" + ja.size() + ")");
                // A cancel return skips setTransactionSuccessful, while the finally block still
                // ends the transaction.
                if (isCancel) {
                    erro = "CANCELADO";
                    return false;
                }

                final TJSONObject item = ja.getAsJsonObject(i);
                final ContentValues values = new ContentValues();
                if(recontagem){
                    values.put("RECONTADO", item.getString("RECONTADO"));
                    values.put("COD_FUNC_CONTADO", item.getString("COD_FUNC_CONTADO"));
                    values.put("QTD_ATU_B", item.getDouble("QTD_ATU_B"));
                    // In a recount the server's QTD_CONTAGEM is stored as QTD_RECONTAGEM.
                    values.put("QTD_RECONTAGEM", item.getDouble("QTD_CONTAGEM"));
                    values.put("ESTOQUE_ZERADO", item.getString("ESTOQUE_ZERADO"));
                    if(item.getString("RECONTADO").equals("S")) {
                        values.put("QTD_CONTAGEM", item.getDouble("QTD_CONTAGEM"));
                    } else {
                        values.put("QTD_CONTAGEM", 0);
                    }
                } else {
                    values.put("CONTADO", item.getString("CONTADO"));
                    values.put("COD_FUNC_CONTADO", item.getString("COD_FUNC_CONTADO"));
                    values.put("QTD_CONTAGEM", item.getDouble("QTD_CONTAGEM"));
                    values.put("QTD_ATU_B", item.getDouble("QTD_ATU_B"));
                    values.put("ESTOQUE_ZERADO", item.getString("ESTOQUE_ZERADO"));
                }

                // The id is read with getInt, so the where clause is a plain numeric comparison.
                BancoDeDados.update("BALANCO_SEC", values, "ID_BALANCO_SEC=" + item.getInt("ID_BALANCO_SEC"));
            }
            // Reached only after every item is updated; an exception skips it and goes to the
            // finally block.
            BancoDeDados.setTransactionSuccessful();
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    // Mesma gravação, para o retorno em JSON da sincronização via site
    private Boolean padrao_com_transacao2(JsonArray ja) {
        BancoDeDados.beginTransaction();
        try {
            for (int i = 0; i < ja.size(); i++) {
                publishProgress("Gravando Itens...(" + (i + 1) + "/" + ja.size() + ")");
                if (isCancel) {
                    erro = "CANCELADO";
                    return false;
                }
                final JsonObject item = ja.get(i).getAsJsonObject();
                final ContentValues values = new ContentValues();
                if(recontagem){
                    values.put("RECONTADO", item.get("RECONTADO").getAsString());
                    values.put("COD_FUNC_CONTADO", item.get("COD_FUNC_CONTADO").getAsString());
                    values.put("QTD_ATU_B", item.get("QTD_ATU_B").getAsDouble());
                    // As in the proxy writer, the server's QTD_CONTAGEM fills QTD_RECONTAGEM.
                    values.put("QTD_RECONTAGEM", item.get("QTD_CONTAGEM").getAsDouble());
                    values.put("ESTOQUE_ZERADO", item.get("ESTOQUE_ZERADO").getAsString());
                    if(item.get("RECONTADO").getAsString().equals("S")) {
                        values.put("QTD_CONTAGEM", item.get("QTD_CONTAGEM").getAsDouble());
                    } else {
                        values.put("QTD_CONTAGEM", 0);
                    }
                } else {
                    values.put("CONTADO", item.get("CONTADO").getAsString());
                    values.put("COD_FUNC_CONTADO", item.get("COD_FUNC_CONTADO").getAsString());
                    values.put("QTD_CONTAGEM", item.get("QTD_CONTAGEM").getAsDouble());
                    values.put("QTD_ATU_B", item.get("QTD_ATU_B").getAsDouble());
                    values.put("ESTOQUE_ZERADO", item.get("ESTOQUE_ZERADO").getAsString());
                }

                // The id comes from getAsInt, so the where clause is numeric, as in the proxy
                // writer.
                BancoDeDados.update("BALANCO_SEC", values, "ID_BALANCO_SEC=" + item.get("ID_BALANCO_SEC").getAsInt());
            }
            BancoDeDados.setTransactionSuccessful();
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }


    /**
     * Its methods are called from onPostExecute, never from the background thread.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }
}

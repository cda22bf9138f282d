/*
 * Fetches the addressing entries of one conference item by its id and hands them to OnResult. The
 * constructor starts the task at once, and no dialog is shown. A company setting picks the source:
 * a JSON POST to the site API parsed with Gson, or the DSProxy server method. Both build
 * ConferenciaNotaItem2Enderecamento objects in the order received. An empty answer still succeeds
 * with an empty list, while any exception gives null and erro FALHA, which go to onFail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNotaItem2Enderecamento;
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

import java.util.ArrayList;

public class JsonConferenciaNota2QtdEnderecada extends AsyncTask<String, String , ArrayList<ConferenciaNotaItem2Enderecamento>> {
    private Activity context;
    private int idConfItn;
    private boolean isCancel = false;
    private boolean recontagem = false;
    public OnResult onResult;
    private String codProd;
    public String erro;

    /**
     * Calls execute() itself, so building the object starts the task, and it must be built on the
     * UI thread.
     */
    public JsonConferenciaNota2QtdEnderecada(Activity context, int idConfItn, OnResult onResult) {
        this.context = context;
        this.idConfItn = idConfItn;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected ArrayList<ConferenciaNotaItem2Enderecamento> doInBackground(String... args) {
        ArrayList<ConferenciaNotaItem2Enderecamento> itens = new ArrayList<>();
        DSRESTConnection connection = null;
        try {
            // The company setting decides whether the site API or the DSProxy connection is used.
            // Only the second path opens a connection.
            if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
                String urlWS = Global.getGlobal().getConfiguracao().getULTIMO_IP();
                String urlWsBD = f.urlSite(urlWS);
                String urlSync = urlWsBD + "/api/sincronizacao-ws/wms/entrada-nota/enderecamento-itens";
                TJSONObject jItemBusca = new TJSONObject();
                // The request body carries the single pair id_conf_itn.
                jItemBusca.addPairs("id_conf_itn", idConfItn);
                String responseSend = f.postJSONWebservice(context, urlSync, jItemBusca);
                // getAsJsonArray throws when the response is not a JSON array, which lands in the
                // catch below as FALHA.
                JsonArray produtos = JsonParser.parseString(responseSend).getAsJsonArray();
                if(produtos  != null && produtos.size() > 0) {
                    for (int i = 0; i < produtos.size(); i++) {
                        JsonObject jProduto = produtos.get(i).getAsJsonObject();
                        ConferenciaNotaItem2Enderecamento produto = new ConferenciaNotaItem2Enderecamento(jProduto);
                        itens.add(produto);
                    }
                }
            }else {
                connection = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 mDBRequest = new DSProxy.TServerMethods1(connection);
                TJSONArray produtos = mDBRequest.GetJSONListaItensEnderecamentoConferenciaNota2Estoque(idConfItn);
                if (produtos != null && produtos.size() > 0) {
                    for (int i = 0; i < produtos.size(); i++) {
                        TJSONObject jProduto = produtos.getAsJsonObject(i);
                        ConferenciaNotaItem2Enderecamento produto = new ConferenciaNotaItem2Enderecamento(jProduto);
                        itens.add(produto);
                    }
                }
            }
        }catch (DBXException e){
            e.printStackTrace();
            erro = "FALHA";
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            erro = "FALHA";
            return null;
        } finally {
            // connection stays null on the site path, so a session is closed only when one was
            // opened.
            if(connection != null) connection.CloseSession();
        }
        // A null or empty server array returns an empty list, which onPostExecute treats as
        // success, not failure.
        return itens;
    }

    @Override
    protected void onPostExecute(ArrayList<ConferenciaNotaItem2Enderecamento> itens) {
        super.onPostExecute(itens);
        if(onResult != null) {
            // null means only that an exception occurred, and erro is then always FALHA.
            if (itens == null) {
                onResult.onFail(erro);
            } else {
                onResult.onSuccess(itens);
            }
        }
    }

    public interface OnResult{
        void onSuccess(ArrayList<ConferenciaNotaItem2Enderecamento> itens);
        void onFail(String erro);
    }
}

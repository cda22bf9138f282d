/*
 * Posts the caller's parameters to the site's funcionarios endpoint in the background and hands
 * the raw Gson array to OnResult.onResult, or the code "FALHA" to onFail. The constructor stores
 * the parameter object and starts the task at once. doInBackground adds paging pairs to that same
 * object before sending it.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonListaFuncionarios extends AsyncTask<String, String, Boolean> {
    private boolean isCancel = false;
    public OnResult onResult;
    public String erro;
    public String codProd;
    public String gelado;
    public TJSONObject params;
    public JsonArray resultado;
    private Activity context;

    /**
     * Creating the object starts the request, so every field is set before execute().
     */
    public JsonListaFuncionarios(Activity context, TJSONObject p, OnResult onResult) {
        this.context = context;
        this.params = p;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        erro = "";
        try {
            // These pairs go into the caller's TJSONObject itself. A limit of 99999 with offset 0
            // asks for the whole list in one page.
            this.params.addPairs("limit", 99999);
            this.params.addPairs("offset", 0);

            String baseUrl = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
            String url = baseUrl + "/api/sincronizacao-ws/funcionarios";
            String retorno = f.postJSONWebservice(context, url, this.params);
            JsonElement jelement = JsonParser.parseString(retorno);
            // A response that is not a JSON array makes getAsJsonArray throw, which ends as
            // "FALHA".
            resultado = jelement.getAsJsonArray();
            if (resultado != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        }
        return false;
    }

    /**
     * Runs on the UI thread. If onResult is null nothing is reported.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (onResult == null) {
            return;
        }

        if (result != null && result) {
            onResult.onResult(resultado);
        } else {
            onResult.onFail(erro);
        }

    }

    public interface OnResult {
        void onResult(JsonArray result);

        void onFail(String erro);
    }

}

/*
 * Asks the web service for the pending due dates of one return trip and hands back the raw Gson
 * JsonArray. The constructor starts the task, onPreExecute shows a spinner dialog, and
 * doInBackground posts the trip, employee and stock-location codes as JSON to a fixed API path on
 * the last used IP. onPostExecute closes the dialog and calls the callback on the UI thread.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Busca no webservice os vencimentos pendentes de uma viagem de retorno
 */
public class JsonRetornoViagemVencimentosPendentes extends AsyncTask<String, String, JsonArray> {
    private boolean isCancel = false;
    private Activity context;
    private ProgressDialog mProgressDialog;

    private String codViagem;

    /**
     * Set to "FALHA" only when the request or the parsing throws. It stays null otherwise.
     */
    public String erro;
    public OnResult onResult;

    public JsonRetornoViagemVencimentosPendentes(Activity context, String cod_viagem, OnResult onResult) {
        this.context = context;
        this.codViagem = f.lPad(cod_viagem == null ? "" : cod_viagem, 5, "0");
        this.onResult = onResult;
        execute();
    }

    public interface OnResult {
        public void onSuccess(JsonArray result);

        public void onFail(String erro, JsonArray result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando informações...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back and outside taps do not close the dialog, so the Cancelar button is the only
        // control on it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the UI thread and only sets the flag.
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);

    }

    @Override
    protected JsonArray doInBackground(String... args) {
        JsonArray jsonArray = null;
        try {
            TJSONObject parametros = new TJSONObject();

            parametros.addPairs("cod_viagem", codViagem);
            parametros.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
            parametros.addPairs("id_local_estoque", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

            String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
            // A network error, a reply that is not JSON, or JSON that is not an array makes
            // getAsJsonArray or the parser throw, which leaves jsonArray null.
            jsonArray = JsonParser.parseString(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/viagem-retorno/vencimentos", parametros)).getAsJsonArray();

        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        }
        return jsonArray;
    }

    @Override
    protected void onPostExecute(JsonArray result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        if (onResult != null) {
            // Failure is detected only by a null array. An empty array is a success, and onFail
            // always receives null as its second argument.
            if (result == null) {
                onResult.onFail(erro, result);
            } else {
                onResult.onSuccess(result);
            }
        }
    }
}

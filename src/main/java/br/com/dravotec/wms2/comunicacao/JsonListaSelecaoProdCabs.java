/*
 * Fetches a list of selection headers from the server on a background thread and hands it to a
 * callback on the UI thread. The constructor stores the activity, request parameters and callback,
 * then starts the task at once, so creating the object is the whole call. doInBackground opens a
 * connection through Global, calls the proxy, turns each returned JSON object into a
 * SelecaoProdCab and closes the session. onPostExecute chooses onSuccess or onFail by whether the
 * list is null.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdCab;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaSelecaoProdCabs extends AsyncTask<String, String, ArrayList<SelecaoProdCab>> {

    /**
     * Reset to "" at the start of each run and set to "FALHA" when any exception is thrown; it is
     * what onFail receives.
     */
    public String erro;
    private boolean isCancel = false;
    private Activity context;
    public OnResult onResult;
    TJSONObject params;

    public interface OnResult {
        void onSuccess(ArrayList<SelecaoProdCab> array);
        void onFail(String erro, ArrayList<SelecaoProdCab> array);
    }


    public JsonListaSelecaoProdCabs(Activity context, TJSONObject params, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        this.params = params;
        // The task starts from the constructor, and an AsyncTask can be executed only once, so a
        // new instance is needed for every request.
        this.execute();
    }

    @Override
    protected ArrayList<SelecaoProdCab> doInBackground(String... strings) {
        ArrayList<SelecaoProdCab> result = null;
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
            params.addPairs("A", "A");
            TJSONArray array = proxy.GetJSONListaSelecaoProdEstoque(params);
            // The list is created only after the proxy call returns, so an empty or null response
            // still gives an empty list and onSuccess.
            result = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    TJSONObject object = array.getAsJsonObject(i);
                    SelecaoProdCab item = new SelecaoProdCab(object);
                    result.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            // Null is the failure signal that onPostExecute checks; a list partly filled before
            // the exception is discarded.
            result = null;
        } finally {
            // Runs on success and failure alike; the connection is null only when getConnection
            // itself threw.
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<SelecaoProdCab> result) {
        super.onPostExecute(result);
        if (onResult != null) {
            if (result == null) {
                onResult.onFail(erro, result);
            } else {
                onResult.onSuccess(result);
            }
        }
    }

}

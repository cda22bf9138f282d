/*
 * Loads the list of trips from the server in the background and delivers it to a callback on the
 * UI thread. The constructor saves the activity and callback and starts the task immediately.
 * doInBackground opens a connection through Global, calls the proxy with no arguments, and builds
 * a Viagem from each JSON object using App.TIPO_JSON.COM_TIPO. onPostExecute treats a null list as
 * failure and any other list, including an empty one, as success.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaViagens extends AsyncTask<String, String, ArrayList<Viagem>> {

    /**
     * "" after a successful run, "WS" for a DBXException and "FALHA" for any other exception.
     */
    public String erro;
    private boolean isCancel = false;
    private Activity context;
    public OnResult onResult;
    public String situacao;

    public interface OnResult {
        void onSuccess(ArrayList<Viagem> array);
        void onFail(String erro, ArrayList<Viagem> array);
    }


    public JsonListaViagens(Activity context, String situacao, OnResult onResult) {
        this.context = context;
        this.situacao = situacao;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected ArrayList<Viagem> doInBackground(String... strings) {
        ArrayList<Viagem> result = null;
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);

            TJSONArray array = proxy.GetJSONListaViagensEstoque();
            // The list is created only after the proxy call succeeds, so a null or empty array
            // still yields an empty list and onSuccess.
            result = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    TJSONObject object = array.getAsJsonObject(i);
                    Viagem item = new Viagem(object, App.TIPO_JSON.COM_TIPO);
                    result.add(item);
                }
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
            // Null marks failure for onPostExecute; items built before the error are dropped.
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            result = null;
        } finally {
            // The session is closed on every path where a connection was obtained.
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Viagem> result) {
        super.onPostExecute(result);
        if (onResult != null) {
            if (result == null) {
                // The array passed to onFail is always null on this branch.
                onResult.onFail(erro, result);
            } else {
                onResult.onSuccess(result);
            }
        }
    }
}

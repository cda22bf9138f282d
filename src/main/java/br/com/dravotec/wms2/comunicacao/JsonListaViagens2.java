/*
 * Does the same job as the Viagem loader, but builds Viagem2 objects. It runs in the background,
 * fetches the trip list through the server proxy and converts each JSON object with
 * App.TIPO_JSON.COM_TIPO. It then reports the list on the UI thread. The constructor starts the
 * task, so each instance serves one request. A null result, set in either catch block, triggers
 * onFail; a list of any size, empty included, triggers onSuccess.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaViagens2 extends AsyncTask<String, String, ArrayList<Viagem2>> {

    /**
     * Cleared at the start of each run; set to "WS" for a DBXException and to "FALHA" for any
     * other exception.
     */
    public String erro;
    private boolean isCancel = false;
    private Activity context;
    public OnResult onResult;
    public String situacao;

    public interface OnResult {
        void onSuccess(ArrayList<Viagem2> array);
        void onFail(String erro, ArrayList<Viagem2> array);
    }


    public JsonListaViagens2(Activity context, String situacao, OnResult onResult) {
        this.context = context;
        this.situacao = situacao;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected ArrayList<Viagem2> doInBackground(String... strings) {
        ArrayList<Viagem2> result = null;
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);

            TJSONArray array = proxy.GetJSONListaViagensEstoque();
            // Created only after the call returns, so an empty or null server array becomes an
            // empty list rather than a failure.
            result = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    TJSONObject object = array.getAsJsonObject(i);
                    Viagem2 item = new Viagem2(object, App.TIPO_JSON.COM_TIPO);
                    result.add(item);
                }
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            // Discards items already converted, so the caller never sees a partial list.
            result = null;
        } finally {
            // Closing in finally releases the session after both success and failure.
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Viagem2> result) {
        super.onPostExecute(result);
        if (onResult != null) {
            if (result == null) {
                // result is always null here, so the second argument carries no data.
                onResult.onFail(erro, result);
            } else {
                onResult.onSuccess(result);
            }
        }
    }
}

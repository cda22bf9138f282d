/*
 * Fetches balanco headers from the server through the DataSnap proxy on a background thread,
 * builds a Balanco2 from each JSON object, and reports the list through OnResult on the UI thread.
 * The constructor starts the task. A null result means failure, with erro holding "WS" or "FALHA",
 * while an empty list is a success.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaBalancos2 extends AsyncTask<String, String, ArrayList<Balanco2>> {

    private Activity context;

    private boolean isCancel = false;

    /**
     * Reset to an empty string at the start of each run. It becomes "WS" for a DataSnap exception
     * and "FALHA" for any other exception, and it is read only when the result is null.
     */
    public String erro;

    public OnResult onResult;

    public interface OnResult {
        void onSuccess(ArrayList<Balanco2> dados);

        void onFail(String erro, ArrayList<Balanco2> dados);
    }

    public JsonListaBalancos2(Activity context, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected ArrayList<Balanco2> doInBackground(String... aurl) {
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 tServerMethods1Client = new DSProxy.TServerMethods1(connection);
            TJSONArray jsa = tServerMethods1Client.GetJSONBALANCO_CAB("", 30);

            ArrayList<Balanco2> lista = new ArrayList<>();

            if (jsa != null && jsa.size() > 0) {
                for (int i = 0; i < jsa.size(); i++) {
                    TJSONObject jsonObject = jsa.getAsJsonObject(i);
                    lista.add(new Balanco2(jsonObject, App.TIPO_JSON.COM_TIPO));
                }
            }
            return lista;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null)
                connection.CloseSession();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Balanco2> dados) {
        super.onPostExecute(dados);
        if (onResult != null) {
            // onFail always receives null as its list argument, because that is the only case that
            // reaches it.
            if (dados == null)
                onResult.onFail(erro, dados);
            else
                onResult.onSuccess(dados);
        }
    }
}

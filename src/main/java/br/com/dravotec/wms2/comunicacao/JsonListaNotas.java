/*
 * Loads the NotaFiscal list from the DSProxy web service in the background and reports it through
 * OnResult. A null list is the failure signal, and onFail then receives the error code; an empty
 * list is a success. The constructor starts the task at once.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.NotaFiscal;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaNotas extends AsyncTask<String, String, ArrayList<NotaFiscal>> {
    private boolean isCancel = false;
    public OnResult onResult;
    public String erro;
    public String situacao;
    private Activity context;

    public JsonListaNotas(Activity context, String _situacao, OnResult _r) {
        this.context = context;
        situacao = _situacao;
        onResult = _r;
        execute();
    }

    @Override
    protected ArrayList<NotaFiscal> doInBackground(String... params) {
        erro = "";
        // The connection is opened inside the try, so the finally block closes its session only if
        // it was created, on success and on failure alike.
        DSRESTConnection dsrestConnection = null;
        try {
            dsrestConnection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(dsrestConnection);
            // The proxy call takes no arguments, so the request carries no filter.
            TJSONArray arrayDados = sm.GetJSONListaNotasFiscaisEstoque();
            ArrayList<NotaFiscal> result = new ArrayList<>();
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    TJSONObject jsonNota = arrayDados.getAsJsonObject(i);
                    // Each element is parsed with the PADRAO layout and added in response order.
                    result.add(new NotaFiscal(jsonNota, App.TIPO_JSON.PADRAO));
                }
            }
            return result;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (dsrestConnection != null) {
                dsrestConnection.CloseSession();
            }
        }
        // Reached only after an exception; null tells onPostExecute that the call failed.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<NotaFiscal> result) {
        super.onPostExecute(result);
        if (onResult == null) {
            return;
        }

        // In this branch result is null, so onFail's second argument is null here.
        if (result == null) {
            onResult.onFail(erro, result);
        } else {
            onResult.onSuccess(result);
        }

    }

    public interface OnResult {
        void onSuccess(ArrayList<NotaFiscal> result);

        void onFail(String erro, ArrayList<NotaFiscal> result);
    }

}

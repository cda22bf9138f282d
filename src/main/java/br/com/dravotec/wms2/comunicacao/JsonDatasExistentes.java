/*
 * Asks the DataSnap server in the background for the existing dates matching the caller's
 * parameters, and returns the VENCIMENTOS array through OnResult. The reply object is read by key:
 * VENCIMENTOS means success, and MSG carries a server message that becomes the error text.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonDatasExistentes extends AsyncTask<String, String, TJSONArray> {
    private Activity context;
    /**
     * Passed unchanged to GetJSONListaDatasExistentes; its content is chosen by the caller.
     */
    private TJSONObject params;
    private boolean isCancel = false;
    public OnResult onResult;
    public String erro;

    public JsonDatasExistentes(Activity context, TJSONObject params, OnResult onResult) {
        this.context = context;
        this.params = params;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected TJSONArray doInBackground(String... parametros) {
        DSRESTConnection conexao = null;
        TJSONArray resultado = null;
        try {
            conexao = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(conexao);
            TJSONObject resposta = servidor.GetJSONListaDatasExistentes(params);

            // If the reply has neither key, resultado and erro both stay null, so onFail receives
            // null; when both keys are present, VENCIMENTOS wins and MSG is ignored.
            if (resposta != null && resposta.has("VENCIMENTOS")) {
                resultado = resposta.getJSONArray("VENCIMENTOS");
            } else if (resposta != null && resposta.has("MSG")) {
                erro = resposta.getString("MSG");
            }

            return resultado;
        } catch (DBXException e) {
            e.printStackTrace();
            // Exceptions replace any server message with FALHA and leave the result null.
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The session is closed on every path once a connection was obtained, including after
            // the return inside the try.
            if (conexao != null)
                conexao.CloseSession();
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(TJSONArray result) {
        super.onPostExecute(result);

        if (onResult != null) {
            // Success depends only on a non-null array, so an empty VENCIMENTOS array still goes
            // to onSuccess.
            if (result != null) {
                onResult.onSuccess(result);
            } else {
                onResult.onFail(erro);
            }
        }
    }

    public interface OnResult {
        void onSuccess(TJSONArray datas);

        void onFail(String erro);
    }
}

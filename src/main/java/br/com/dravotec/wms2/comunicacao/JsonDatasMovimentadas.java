/*
 * Asks the DataSnap server in the background for the moved dates matching the caller's parameters,
 * while a blocking spinner dialog is shown. The reply's VENCIMENTOS array goes to onSuccess. A MSG
 * text, FALHA after an exception, or null when neither key is present goes to onFail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonDatasMovimentadas extends AsyncTask<String, String, TJSONArray> {
    private Activity context;
    private TJSONObject params;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both run on the UI thread around
     * the request.
     */
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public OnResult onResult;
    public String erro;

    public JsonDatasMovimentadas(Activity context, TJSONObject params, OnResult onResult) {
        this.context = context;
        this.params = params;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The spinner cannot be dismissed by the user; only onPostExecute closes it, so the screen
        // stays blocked until the request finishes or fails.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando datas movimentadas...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected TJSONArray doInBackground(String... parametros) {
        DSRESTConnection conexao = null;
        TJSONArray resultado = null;
        try {
            conexao = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(conexao);
            TJSONObject resposta = servidor.GetJSONListaDatasMovimentadas(params);

            // VENCIMENTOS is checked before MSG, so a reply carrying both is treated as success.
            if (resposta != null && resposta.has("VENCIMENTOS")) {
                resultado = resposta.getJSONArray("VENCIMENTOS");
            } else if (resposta != null && resposta.has("MSG")) {
                erro = resposta.getString("MSG");
            }

            return resultado;
        } catch (DBXException e) {
            e.printStackTrace();
            // Exceptions set FALHA and leave resultado null, which routes to onFail.
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (conexao != null)
                conexao.CloseSession();
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(TJSONArray result) {
        super.onPostExecute(result);
        // Dismissed before either callback runs, on success and on failure alike.
        mProgressDialog.dismiss();
        if (onResult != null) {
            // An empty VENCIMENTOS array is still non-null and counts as success.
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

/*
 * Fetches in the background the separations of one product within an order identified by codEmp,
 * codPed and digito, and passes the raw TJSONArray to a callback. The constructor stores the
 * arguments and starts the task at once. doInBackground calls the server proxy over a session
 * connection that is always closed in finally. onPostExecute reports the stored resultado through
 * onResult, or the error code through onFail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;

public class JsonListaSeparacoesPorFuncionarioOrcamento extends AsyncTask<String, String, Boolean> {

    public String erro;
    private boolean isCancel = false;
    private Activity context;
    public OnResult onResult;
    public TJSONArray resultado;
    public int codEmp;
    public int codPed;
    public String digito;
    public String codProd;

    public interface OnResult {
        void onResult(TJSONArray result);
        void onFail(String erro);
    }

    public JsonListaSeparacoesPorFuncionarioOrcamento (Activity context, int codEmp, int codPed, String digito,  String codProd, OnResult onResult) {
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.codProd = codProd;

        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
            // The final argument is sent as an empty string.
            resultado = proxy.GetJSONListaSeparacoesProdutoOrcamento(codEmp,codPed,digito,codProd,"");
            // A null response counts as failure, but erro stays "", so onFail can then receive an
            // empty string.
            return resultado != null;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (onResult == null) {
            return;
        }

        // The Boolean is checked for null before it is unboxed.
        if (result != null && result) {
            onResult.onResult(resultado);
        } else {
            onResult.onFail(erro);
        }
    }
}

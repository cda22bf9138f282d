/*
 * Changes a product's picking section for one stock location on the server, on a background thread
 * behind a spinner with a Cancelar button. Constructing the task starts it. The outcome goes to
 * OnResult on the UI thread.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class MudarPickingProduto extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    /**
     * volatile because the button writes this flag on the UI thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean isCancel = false;
    /**
     * Stays "" when the server rejects the change without an exception or when the task is
     * cancelled. Only exceptions set "FALHA", so onFail can receive an empty string.
     */
    public String erro = "";
    public OnResult onResult;

    private int idLocalEstoque;
    private String codProd;
    private String novoCodSec;

    public MudarPickingProduto(Context context, String codProd, String novoCodSec, int idLocalEstoque, OnResult onResult) {
        this.context = context;
        this.codProd = codProd;
        this.novoCodSec = novoCodSec;
        this.idLocalEstoque = idLocalEstoque;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Mudando seção picking do produto...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // Cancel sets isCancel, read once the connection is made: the change is not sent and
        // onResult hears of a failure.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... aParams) {
        DSRESTConnection connection = null;
        try {
            connection  = Global.getGlobal().getConnection(context);
            // The flag is read once, before the request. Pressing Cancelar after this point no
            // longer stops the change.
            if (isCancel)
                return false;
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);

            String result = sm.MudarSecaoPickingProduto(codProd, novoCodSec, idLocalEstoque);
            // Only the exact reply "OK" succeeds. Any other reply falls through to false with erro
            // unchanged.
            if (result != null && result.equals("OK")) {
                return true;
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        }
        catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The finally block also runs on the cancel return, so the session opened just before
            // is closed.
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        // With no listener the outcome is dropped once the dialog has been dismissed.
        if(onResult != null) {
            if (result) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro);
            }
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro);
    }
}

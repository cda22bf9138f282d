/*
 * Confirms a product-selection header with ConfirmaSelecaoProdEstoque on a background thread,
 * showing a spinner dialog until the reply arrives. The constructor starts the task.
 * doInBackground sends the header's own JSON and treats only SUCESSO "S" as success, keeping the
 * server's MSG on failure. onPostExecute dismisses the dialog and hands erro, msg and resValidacao
 * to onFail, or calls onSuccess.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdCab;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaSelecaoProdCab extends AsyncTask<String, String, Boolean> {
    private Context context;
    private SelecaoProdCab cab;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Set to "FALHA" only when an exception is caught. A refusal by the server leaves it "" and
     * puts the explanation in msg instead.
     */
    public String erro = "";
    public String msg = "";
    /**
     * Passed to onFail as it stands.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<ErroValidacao>();
    public OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, String msg, ArrayList<ErroValidacao> resValidacao);
    }

    /**
     * The task starts here, so the constructor must be called on the UI thread, and each instance
     * confirms one header once.
     */
    public ConfirmaSelecaoProdCab(Context context, SelecaoProdCab cab, OnResult onResult) {
        this.context = context;
        this.cab = cab;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSProxy.TServerMethods1 proxy;
        DSRESTConnection conn = null;
        TJSONObject jsonObject;
        try {
            conn = Global.getGlobal().getConnection(context);
            proxy = new DSProxy.TServerMethods1(conn);
            // The whole request body comes from cab.toJSON(). This class adds no fields of its
            // own.
            jsonObject = proxy.ConfirmaSelecaoProdEstoque(cab.toJSON());
            // A missing SUCESSO key short-circuits to the else branch. A SUCESSO of "N" also goes
            // there, and MSG is copied only if the server sent one, so msg can stay "".
            if (jsonObject.has("SUCESSO") && jsonObject.getString("SUCESSO").equals("S")) {
                return true;
            } else {
                if (jsonObject.has("MSG"))
                    msg = jsonObject.getString("MSG");
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e){
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The session is closed on every path once a connection was obtained.
            if (conn != null)
                conn.CloseSession();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean)
                onResult.onSuccess();
            else
                onResult.onFail(erro, msg, resValidacao);
        }
    }
}

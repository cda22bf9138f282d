/*
 * Sends a request to the server to remove one record, identified by a UUID, on a background thread
 * while a spinner dialog that cannot be dismissed covers the screen. The constructor stores its
 * inputs and starts the task at once. doInBackground builds a JSON parameter object from the UUID
 * and the logged-in employee's COD_FUNC, then calls the server method and reads the SUCESSO and
 * MSG fields of the reply. onPostExecute closes the dialog and reports the outcome through
 * OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class RemoveRetornoViagem2Sobra extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Message passed to onFail. doInBackground sets a default first, so an exception thrown before
     * any reply still leaves a readable message.
     */
    public String erro = "";

    private Context context;
    private String uuid;
    private boolean atualizacao;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Optional listener. When it is null, onPostExecute drops the outcome without telling anyone.
     */
    public OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail(String mensagem);
    }

    public RemoveRetornoViagem2Sobra(Context context, String uuid, OnResult onResult) {
        this.context = context;
        this.uuid = uuid;
        this.onResult = onResult;

        // AsyncTask can run only once and must be started from the UI thread, so each instance
        // does one call and must be built on the UI thread.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Removendo Reposição...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // Because setCancelable(false) blocks the back key, this button is the only way the user
        // can react. It only raises the isCancel flag.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        // Replaces the dialog text with the first progress string published.
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // This default remains the message whenever an exception skips the reply check below.
        erro = "Falha ao enviar sobra";
        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(connection);

            TJSONObject jsonParams = new TJSONObject();
            jsonParams.addPairs("UUID", this.uuid);
            // Any exception thrown while reading the global user, such as a NullPointerException,
            // ends in the catch blocks and gives a false result.
            jsonParams.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            final TJSONObject retorno = method.RemoveRetornoViagem2Sobra(jsonParams);
            // The call succeeds only when the reply has SUCESSO equal to "S". A missing key or any
            // other value takes the else branch, which uses MSG as the error text.
            if (retorno.has("SUCESSO") && retorno.getString("SUCESSO").equals("S")) {
                return true;
            } else {
                erro = retorno.getString("MSG");
                return false;
            }

        } catch(DBXException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                // The finally block runs on every path, including the returns inside try, so the
                // session is closed whether the call succeeds, fails or throws.
                connection.CloseSession();
            }
        }

        // Reached only after an exception, with erro still holding the default set above.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucesso) {
        super.onPostExecute(isSucesso);

        // The dialog is dismissed on both outcomes before the listener runs.
        mProgressDialog.dismiss();

        if (onResult != null) {
            if (isSucesso) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro);
            }
        }
    }
}

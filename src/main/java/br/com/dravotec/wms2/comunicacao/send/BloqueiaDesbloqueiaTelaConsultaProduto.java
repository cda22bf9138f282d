/*
 * Tells the server whether the product lookup screen should be blocked, sending a one-pair JSON
 * built from the bloquear flag to SetJSONBloqueioTelaConsultaProduto through the REST proxy. The
 * constructor starts the task, so it must be created on the UI thread and runs once. onPreExecute
 * shows a spinner whose text follows bloquear. doInBackground calls the server and always closes
 * the session in finally. onPostExecute dismisses the dialog and calls onSuccess or onFail.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class BloqueiaDesbloqueiaTelaConsultaProduto extends AsyncTask<String, String, Boolean> {
    /**
     * Variaveis publicas
     */
    public String erro = "";
    public OnResult onResult;

    /**
     * Variaveis privadas
     */
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Context context;
    /**
     * Drives both the dialog text and the value sent: true sends BLOQUEADO "S", false sends "N".
     */
    public boolean bloquear;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    public BloqueiaDesbloqueiaTelaConsultaProduto(Context context, boolean bloquear, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        this.bloquear = bloquear;

        // Começa a execução da thread
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        if (this.bloquear) {
            mProgressDialog.setMessage("Bloqueando tela de consulta de produtos...");
        } else {
            mProgressDialog.setMessage("Desbloqueando tela de consulta de produtos...");
        }
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // The dialog cannot be dismissed by the back key or outside touches; this button only sets
        // isCancel.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // values[0] is read, so each progress update must pass at least one string.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Kept outside try so finally can close it; stays null if getConnection throws.
        DSRESTConnection mDBConx = null;
        try {
            mDBConx = Global.getGlobal().getConnection(this.context);
            DSProxy.TServerMethods1 obj = new DSProxy.TServerMethods1(mDBConx);

            // The request body is built here rather than supplied by the caller, and BLOQUEADO is
            // its only pair.
            TJSONObject jsonResult = new TJSONObject();
            jsonResult.addPairs("BLOQUEADO", this.bloquear ? "S" : "N");

            TJSONObject retorno = obj.SetJSONBloqueioTelaConsultaProduto(jsonResult);
            // encerar se a variavel do retorno for nulo
            if (retorno == null) {
                return false;
            }

            // retorno sem sucesso
            if (!retorno.has("SUCESSO")) {
                return false;
            }
            // Only the exact string "S" counts as success; any other value returns false with
            // empty erro.
            if (!retorno.getString("SUCESSO").equals("S")) {
                return false;
            }

            // tudo certo volta verdadeiro
            return true;
        } catch (Exception ex) {
            // Any exception, including one from the proxy call, ends as onFail("FALHA").
            ex.printStackTrace();
            this.erro = "FALHA";
            return false;
        } finally {
            // Runs after every return above, so the session is closed on all paths.
            if (mDBConx != null) {
                mDBConx.CloseSession();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Closed before the callback and also when onResult is null.
        mProgressDialog.dismiss();
        if (onResult == null) {
            return;
        }
        if (result) {
            this.onResult.onSuccess();
        } else {
            this.onResult.onFail(this.erro);
        }
    }
}

/*
 * Asks the server to switch supplier separation validation on or off by calling
 * AtivaDesativaValidaFoornecedorCarga through the REST proxy with the caller's params, and reports
 * the result through OnResult. The constructor starts the AsyncTask at once, so the object must be
 * created on the UI thread and cannot be run again. A spinner covers the background call, and the
 * connection opened there is closed in finally. onPostExecute then dismisses the dialog and calls
 * onSuccess or onFail on the UI thread.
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
import com.embarcadero.javaandroid.TJSONObject;

public class AtivaDesativaValidacaoSeparacaoForn extends AsyncTask<String, String, Boolean> {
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
    private TJSONObject params;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    public AtivaDesativaValidacaoSeparacaoForn(Context context, TJSONObject params, OnResult onResult) {
        this.context = context;
        this.params = params;
        this.onResult = onResult;

        // Começa a execução da thread
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        // One message serves both directions because this class receives no flag saying which one
        // is requested.
        mProgressDialog.setMessage("Ativando/Desativando validação de separação do fornecedor...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // The dialog cannot be closed with the back key or by touching outside it; this button
        // only sets isCancel.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Uses values[0], so any progress update must carry at least one string.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Declared before try so finally can see it; if getConnection throws, it stays null and no
        // session is closed.
        DSRESTConnection mDBConx = null;
        try {
            mDBConx = Global.getGlobal().getConnection(this.context);
            DSProxy.TServerMethods1 m = new DSProxy.TServerMethods1(mDBConx);
            TJSONObject obj = m.AtivaDesativaValidaFoornecedorCarga(this.params);
            // encerar se a variavel do retorno for nulo
            if (obj == null) {
                return false;
            }

            // retorno sem sucesso
            if (!obj.has("SUCESSO")) {
                return false;
            }

            // has() is checked first, so getString only reads an existing key; any value other
            // than "S" is a rejection with empty erro.
            if (!obj.getString("SUCESSO").equals("S")) {
                return false;
            }

            // tudo certo volta verdadeiro
            return true;
        } catch (DBXException dx) {
            // Both catch blocks behave the same: print, set erro to "FALHA", return false; the
            // first one only names the proxy's own exception type.
            dx.printStackTrace();
            this.erro = "FALHA";
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.erro = "FALHA";
            return false;
        } finally {
            // finally runs after each return above as well, so the session is closed on success,
            // rejection and exception.
            if (mDBConx != null) {
                mDBConx.CloseSession();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog closes before the null check on onResult, so it never stays on screen.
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

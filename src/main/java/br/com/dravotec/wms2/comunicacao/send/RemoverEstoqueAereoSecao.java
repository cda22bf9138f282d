/*
 * Asks the server to remove one section from aerial stock, by section code, on a background thread
 * behind a spinner dialog that cannot be dismissed. The constructor stores the code and starts the
 * task at once. doInBackground calls RemoverEstoqueAereoSecao and reads one of three outcomes from
 * the reply. onPostExecute closes the dialog and reports through OnResult, using erro to tell the
 * failure cases apart.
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

public class RemoverEstoqueAereoSecao extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Ends up as "EXISTE", as "ERRO", or still empty for any other failed reply, which lets the
     * listener tell the cases apart.
     */
    public String erro = "";

    private Context context;
    private String codSec;
    private int idLocalEstoque;

    public OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail(String mensagem);
    }

    public RemoverEstoqueAereoSecao(Context context, String codSec, OnResult onResult) {
        this.context = context;
        this.codSec = codSec;
        this.idLocalEstoque = idLocalEstoque;

        this.onResult = onResult;

        // Runs right away. Each instance supports a single execution started on the UI thread.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Removendo Seção do Estoque Aéreo...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        // Shows the first progress string as the dialog text.
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(connection);

            final String retorno = method.RemoverEstoqueAereoSecao(codSec);

            // "EXISTE" fails with that same code as erro, and "OK" succeeds. A null reply or any
            // other text falls through to return false with erro left empty.
            if(retorno != null) {
                if (retorno.equals("EXISTE")) {
                    erro = "EXISTE";
                    return false;
                }else if (retorno.equals("OK")) {
                    return true;
                }
            }

        } catch(DBXException ex) {
            ex.printStackTrace();
            // Both exception types give "ERRO", which is distinct from the server's "EXISTE".
            erro = "ERRO";
        } catch (Exception ex) {
            ex.printStackTrace();
            erro = "ERRO";
        } finally {
            if (connection != null) {
                // The session is closed on every path, including the returns above.
                connection.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucesso) {
        super.onPostExecute(isSucesso);

        // Dismissed before the listener runs.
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

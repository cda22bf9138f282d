/*
 * Asks the server to delete one aerial stock entry entirely, by its id, on a background thread
 * behind a spinner dialog that cannot be dismissed. The entry can be given either as a plain id or
 * as an EstoqueAereo bean together with its position atual out of total. Both constructors start
 * the task at once. doInBackground counts only a reply of "OK" as success and passes any other
 * reply on as the error. onPostExecute closes the dialog and reports through OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class RemoverCompletamenteEstoqueAereo extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Holds the server's non-OK reply or "ERRO" after an exception.
     */
    public String erro = "";

    private Context context;
    private int idEstoqueAereo;
    private int atual;
    private int total;

    public OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail(String mensagem);
    }

    /**
     * Builds the task from the id alone, leaving atual and total at 0.
     */
    public RemoverCompletamenteEstoqueAereo(Context context, int idEstoqueAereo, OnResult onResult) {
        this.context = context;
        this.idEstoqueAereo = idEstoqueAereo;

        this.onResult = onResult;

        execute();
    }

    /**
     * The id is read from the bean here, so a null bean throws in the constructor, before the task
     * is started.
     */
    public RemoverCompletamenteEstoqueAereo(Context context, EstoqueAereo estoqueAereo, int atual, int total, OnResult onResult) {
        this.context = context;
        this.idEstoqueAereo = estoqueAereo.getID_ESTOQUE_AEREO();
        this.atual = atual;
        this.total = total;

        this.onResult = onResult;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Removendo Estoque Aéreo...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(connection);

            // The server method takes only the id. atual and total are not sent.
            final String retorno = method.RemoverCompletamenteEstoqueAereo(idEstoqueAereo);

            // Any reply other than "OK" becomes erro as it is, so a null reply reaches onFail as
            // null.
            if (retorno != null && retorno.equals("OK")) {
                return true;
            } else {
                erro = retorno;
                return false;
            }

        } catch(DBXException ex) {
            ex.printStackTrace();
            // Both exception types report the same "ERRO" message.
            erro = "ERRO";
        } catch (Exception ex) {
            ex.printStackTrace();
            erro = "ERRO";
        } finally {
            if (connection != null) {
                // Runs after the returns inside try, so the session is always closed.
                connection.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucesso) {
        super.onPostExecute(isSucesso);

        // Dismissed before the listener on both outcomes.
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

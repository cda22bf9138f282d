/*
 * Asks the server to undo the separation of one product in an order, identified by company, order
 * number and digit, for a given section and quantity, on a background thread behind a spinner
 * dialog that cannot be dismissed. The constructor stores the values as given and starts the task
 * immediately. doInBackground turns situacao into a status word, then calls
 * RemoveSeparacaoProdutoOrcamento with the logged-in employee's COD_FUNC. A reply of "OK" counts
 * as success, and any other text becomes the failure message. onPostExecute closes the dialog and
 * reports through OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class RemoveSeparacaoOrcamento extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Starts empty. It is later set to the server's reply text or to "FALHA" after an exception.
     */
    public String erro = "";

    private Context context;
    private int codEmp;
    private int codPed;
    private String digito;
    private String codSec;
    private String codProd;
    private Double qtd;
    private String situacao;

    public OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail(String mensagem);
    }

    public RemoveSeparacaoOrcamento(Context context, int codEmp, int codPed, String digito, String codProd, String codSec, Double qtd, String situacao, OnResult onResult) {
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.codProd = codProd;
        this.codSec = codSec;
        this.qtd = qtd;
        this.situacao = situacao;

        this.onResult = onResult;

        // One execution per instance, started from the constructor, so callers must build it on
        // the UI thread.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Removendo Separação...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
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

            String status;

            // "F" sends FALTA and every other value sends SEPARADO. A null situacao throws and is
            // reported as "FALHA".
            if(situacao.equals("F")){
                status = "FALTA";
            }else{
                status = "SEPARADO";
            }

            // Arguments follow the server method's order: company, order, digit, product, section,
            // employee, quantity, status.
            final String retorno = method.RemoveSeparacaoProdutoOrcamento(codEmp, codPed, digito, codProd, codSec, Global.getGlobal().getUsuario().getCOD_FUNC(), qtd, status);
            if (retorno != null && retorno.equals("OK")) {
                return true;
            } else if (retorno != null) {
                erro = retorno;
            }

        } catch(DBXException ex) {
            ex.printStackTrace();
            // Both exception types give the same "FALHA" message.
            erro = "FALHA";
        } catch (Exception ex) {
            ex.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null) {
                // Closes the session after the early return as well as after failure.
                connection.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucesso) {
        super.onPostExecute(isSucesso);

        // Dismissed before the listener runs, whichever way the call ended.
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

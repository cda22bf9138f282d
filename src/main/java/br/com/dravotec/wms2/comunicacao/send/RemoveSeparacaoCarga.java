/*
 * Asks the server to undo the separation of one product in a load, for a given section and
 * quantity, on a background thread behind a spinner dialog that cannot be dismissed. The
 * constructor normalises the load code and the gelado flag, stores the other values and starts the
 * task at once. doInBackground turns situacao into a status word, then calls
 * RemoveSeparacaoProduto with the logged-in employee's COD_FUNC, and treats only the reply "OK" as
 * success. onPostExecute closes the dialog and reports through OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class RemoveSeparacaoCarga extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Stays empty unless an exception occurs, so a plain non-OK reply reaches onFail as an empty
     * string.
     */
    public String erro = "";

    private Context context;
    private String codCarga, gelado;
    private String codSec;
    private String codProd;
    private Double qtd;
    private String situacao;

    public OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail(String mensagem);
    }

    public RemoveSeparacaoCarga(Context context, String codCarga, String codProd, String gelado, String codSec, Double qtd, String situacao, OnResult onResult) {
        this.context = context;
        // A null load code is replaced with an empty string before f.lPad is applied with width 5
        // and "0".
        this.codCarga = f.lPad(codCarga == null?"":codCarga, 5, "0");
        this.codProd = codProd;
        this.codSec = codSec;
        this.qtd = qtd;
        this.situacao = situacao;
        // gelado becomes "N" whenever f.isNullOrEmpty accepts it, so the server never receives a
        // null flag from here.
        this.gelado = f.isNullOrEmpty(gelado)?"N":gelado;

        this.onResult = onResult;

        // Starts right away. AsyncTask allows one execution per instance, from the UI thread.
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

            String status;

            // Only "F" maps to FALTA. Any other value, including an empty string, sends SEPARADO.
            // A null situacao throws here and ends with "FALHA".
            if(situacao.equals("F")){
                status = "FALTA";
            }else{
                status = "SEPARADO";
            }

            final String retorno = method.RemoveSeparacaoProduto(codCarga, codProd, codSec, Global.getGlobal().getUsuario().getCOD_FUNC(), qtd, status, gelado);
            // A null reply or any text other than "OK" falls through to the final return false
            // without changing erro.
            if (retorno != null && retorno.equals("OK")) {
                return true;
            }

        } catch(DBXException ex) {
            ex.printStackTrace();
            // Both exception types set the same "FALHA" message for onFail.
            erro = "FALHA";
        } catch (Exception ex) {
            ex.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null) {
                // Runs after the early return too, so the session is closed on every path.
                connection.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucesso) {
        super.onPostExecute(isSucesso);

        // Dismissed before the callback on both success and failure.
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

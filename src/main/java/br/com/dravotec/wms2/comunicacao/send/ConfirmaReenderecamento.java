/*
 * Confirms a re-addressing operation with the server as a self-starting AsyncTask. It takes no
 * item: doInBackground sends the JSON produced by DBReenderecamentoCab.get().toJSON(), while a
 * non-dismissable spinner shows. The server replies with a plain string, and only "OK" counts as
 * success. Any other reply adds one fixed error message to the list. onPostExecute closes the
 * dialog and reports to OnResult, using the erro string and list filled on the background thread.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBReenderecamentoCab;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

import java.util.ArrayList;

public class ConfirmaReenderecamento extends AsyncTask<String, String, Boolean> {

    public interface OnResult {
        void onSuccess();

        void onFail(String msg, ArrayList<ErroValidacao> listaErros);
    }

    public OnResult onResult;
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;


    /**
     * Takes only a context and callback, because the payload is read from DBReenderecamentoCab
     * when the task runs; execute() here starts it immediately.
     */
    public ConfirmaReenderecamento(Context context, OnResult onResult) {
        this.context = context;

        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // SHOW DIALOG
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Reendereçamento...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection conn = null;
        Boolean retorno = false;

        try {
            conn = Global.getGlobal().getConnection(context);

            DSProxy.TServerMethods1 Service = new DSProxy.TServerMethods1(conn);

            // The request body comes from DBReenderecamentoCab when doInBackground runs, and the
            // reply is a String rather than a JSON object.
            String s = Service.ConfirmaReenderecamento(DBReenderecamentoCab.get().toJSON());
            try {

                // The null check makes a null reply an ordinary refusal instead of an exception,
                // so erro stays empty in that case.
                if (s != null && s.equals("OK")) {
                    retorno = true;
                }
                else{

                            // Any reply other than "OK", including null, adds one entry with a
                            // fixed message; the server's own text is not passed on.
                            ErroValidacao erro = new ErroValidacao();

                            erro.cod = "";
                            erro.descricao = "";
                            erro.mensagem = "Falha ao confirmar reendereçamento.";

                            resValidacao.add(erro);

                }
            } catch (Exception ex) {
                // Reached only if building the error entry throws; erro becomes "FALHA".
                ex.printStackTrace();
                erro = "FALHA";
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Releases the session on every path once getConnection has returned.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return retorno;
    }


    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // The dialog is closed before the callback, and onFail receives the fixed entry on refusal
        // or "FALHA" after an exception.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (ok) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }
}

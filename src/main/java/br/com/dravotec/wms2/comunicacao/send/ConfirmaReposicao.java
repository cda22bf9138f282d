/*
 * Confirms a stock replenishment on the remote server as an AsyncTask that starts itself when
 * constructed. onPreExecute shows a modal spinner whose text depends on the header's STATUS.
 * doInBackground sends the employee, company, replenishment id and status, then reads the reply
 * into erro or msg. onPostExecute closes the dialog and reports through OnResult, and AsyncTask
 * runs it only after doInBackground has returned.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoCab;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaReposicao extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Context context;
    private ReposicaoCab cab;
    public String erro = "";
    public String msg = "";
    public OnResult onResult;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Calling execute here means building the object starts the task, so it must be created on the
     * UI thread as AsyncTask requires, and each instance runs only once.
     */
    public ConfirmaReposicao(Context context, ReposicaoCab cab, OnResult onResult) {
        this.context    = context;
        this.cab        = cab;
        this.onResult   = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);

        // STATUS "0" and "1" each get their own text, and any other value shows the release text;
        // a null STATUS would throw here, before any network work starts.
        if(cab.getSTATUS().equals("0")) {
            mProgressDialog.setMessage("Confirmando Pedido de Reposição...");
        } else if(cab.getSTATUS().equals("1")) {
            mProgressDialog.setMessage("Confirmando Separação de Reposição...");
        } else {
            mProgressDialog.setMessage("Confirmando Liberação de Reposição...");
        }

        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back-button and outside-touch dismissal are off, which leaves the Cancelar button as the
        // user's way to close the dialog; its handler sets isCancel.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... args) {
        super.onProgressUpdate(args);
        mProgressDialog.setMessage(args[0]);
    }

    @Override
    protected Boolean doInBackground(String... args) {

        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(connection);

            TJSONObject objSend = new TJSONObject();
            objSend.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            objSend.addPairs("COD_EMP", cab.getCOD_EMP());
            objSend.addPairs("ID_REPOSICAO_CAB", cab.getID_REPOSICAO_CAB());
            objSend.addPairs("STATUS", cab.getSTATUS());

            TJSONObject resposta = methods.ConfirmaReposicaoEstoque(objSend);

            // Success needs SUCESSO present and equal to exactly "S". Any other reply returns
            // false with erro still "", and msg holds MSG when the server sent one.
            if(resposta.has("SUCESSO") && resposta.getString("SUCESSO").equals("S")) {
                return true;
            } else if(resposta.has("MSG")) {
                msg = resposta.getString("MSG");
            }

        } catch (DBXException dbx) {
            dbx.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if(connection != null) {
                connection.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The dialog closes whatever the outcome, before any callback runs; with a null onResult
        // the result is dropped.
        mProgressDialog.dismiss();

        if(onResult != null) {
            if(result) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, msg, resValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, String msg, ArrayList<ErroValidacao> res);
    }

}

/*
 * Sends a cancellation request for one ReposicaoCab to the server as an Android AsyncTask that
 * starts itself from the constructor. onPreExecute shows a spinner whose text depends on the
 * header status. doInBackground sends the header id and the logged-in employee's COD_FUNC to
 * CancelaReposicaoEstoque as a JSON object. onPostExecute closes the spinner and reports to
 * OnResult. erro and resValidacao, filled in the background step and read in onPostExecute, tell a
 * server rejection apart from a thrown exception.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoCab;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaReposicaoCab extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private Context context;
    private boolean isCancel = false;
    /**
     * Stays empty when the server answers but rejects the request; set to FALHA only when the call
     * throws.
     */
    public String erro = "";
    private ReposicaoCab cab;
    private boolean atualizacao;
    /**
     * Gets one entry on a server rejection and none on success or on an exception.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<ErroValidacao>();

    /**
     * Creating the object runs the task, so build it on the UI thread, as AsyncTask requires, and
     * build a new instance for each request, since a task can execute only once.
     */
    public CancelaReposicaoCab(Context context, ReposicaoCab cab, OnResult onResult) {
        this.context = context;
        this.cab = cab;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        // getSTATUS() must not be null because equals is called on it; "0" picks the first
        // message, "1" the second, and any other value, such as "2", the third.
        if (cab.getSTATUS().equals("0")) {
            mProgressDialog.setMessage("Cancelando Pedido de Reposição...");
        } else if (cab.getSTATUS().equals("1")) {
            mProgressDialog.setMessage("Cancelando Separação de Reposição...");
        } else {
            mProgressDialog.setMessage("Cancelando Liberação de Reposição...");
        }
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cannot close the spinner while the request runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... valores) {
        super.onProgressUpdate(valores);
        // Only the first value is shown, so at least one must be passed.
        mProgressDialog.setMessage(valores[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try {
            // A fresh connection for this run, closed in the finally block.
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy1 = new DSProxy.TServerMethods1(con);
            TJSONObject jsOBJ = new TJSONObject();
            jsOBJ.addPairs("ID_REPOSICAO_CAB", cab.getID_REPOSICAO_CAB());
            jsOBJ.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            TJSONObject res = proxy1.CancelaReposicaoEstoque(jsOBJ);
            // Success needs SUCESSO present and exactly "S": a missing key, "N" or a lowercase "s"
            // all count as failure.
            if (!res.has("SUCESSO") || !res.getString("SUCESSO").equals("S")) {
                ErroValidacao err = new ErroValidacao();
                // The header id becomes a string by concatenation with an empty string, so id 42
                // gives "42".
                err.cod = "" + cab.getID_REPOSICAO_CAB();
                err.mensagem = res.getString("MSG");
                err.descricao = cab.getDESCRICAO();
                resValidacao.add(err);
                return false;
            } else {
                return true;
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // finally runs before either return above takes effect, so the session is closed on
            // success, on rejection and after an exception.
            if (con != null)
                con.CloseSession();
        }
        // Reached only when an exception was caught.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The spinner is closed before the callback, so the callback may open its own dialogs.
        mProgressDialog.dismiss();
        // With no callback the result is dropped.
        if (this.onResult != null) {
            if (aBoolean) {
                this.onResult.onSuccess();
            } else {
                this.onResult.onFail(erro, resValidacao);
            }
        }
    }

    public OnResult onResult;

    /**
     * onFail gets erro "" with one ErroValidacao on a rejection, and "FALHA" with an empty list
     * after an exception.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

}

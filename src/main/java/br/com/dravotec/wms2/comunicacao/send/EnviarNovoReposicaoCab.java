/*
 * Creates a replenishment header on the server from a ReposicaoCab and returns the id the server
 * assigned. Constructing the task starts it. doInBackground sends cab.toJSON() through
 * SetJSONReposicao, and either stores ID_REPOSICAO_CAB or builds an ErroValidacao from the reply's
 * MSG. After dismissing the spinner, onPostExecute passes the id or the error pair to OnResult.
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

public class EnviarNovoReposicaoCab extends AsyncTask<String, String, Boolean> {

    private Context context;

    private ProgressDialog mProgressDialog;
    public String erro = "";
    public ErroValidacao erroValidacao;

    public interface OnResult {
        public void onSuccess(int idReposicaoCab);

        public void onFail(String erro, ErroValidacao erroValidacao);
    }

    public OnResult onResult;

    private ReposicaoCab cab;
    /**
     * Set only on success and read in onPostExecute, which AsyncTask runs on the UI thread after
     * doInBackground has returned.
     */
    private int idReposicaoCab;

    public EnviarNovoReposicaoCab(Context context, ReposicaoCab reposicaoCab, OnResult onResult) {
        this.context = context;
        this.cab = reposicaoCab;
        this.onResult = onResult;
        this.execute();
    }

    private boolean isCancel = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando reposição...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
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
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);
            TJSONObject retorno = server.SetJSONReposicao(cab.toJSON());
            // Success needs SUCESSO equal to "S"; any other reply is treated as a server-side
            // rejection, and its MSG becomes the message handed to the caller.
            if (retorno.has("SUCESSO") && retorno.getString("SUCESSO").equals("S")) {
                this.idReposicaoCab = retorno.getInt("ID_REPOSICAO_CAB");
                return true;
            }
            // On this path erro stays empty and erroValidacao carries the server text. After an
            // exception it is the reverse: erro is "ERRO" and erroValidacao is null. This lets a
            // callback tell a rejection from a communication failure.
            this.erroValidacao = new ErroValidacao();
            this.erroValidacao.cod = "";
            this.erroValidacao.mensagem = retorno.getString("MSG");
            this.erroValidacao.descricao = "";
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } finally {
            // Closes the session whether the call succeeded, was rejected or threw.
            if (conn != null) {
                conn.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        if (onResult != null) {
            if (result) {
                // idReposicaoCab is meaningful only here, on the success branch; on failure it
                // keeps its default of zero.
                onResult.onSuccess(idReposicaoCab);
            } else {
                onResult.onFail(erro, erroValidacao);
            }
        }
    }
}

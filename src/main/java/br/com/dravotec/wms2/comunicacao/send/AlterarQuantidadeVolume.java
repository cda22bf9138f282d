/*
 * Sends a new quantity for a stock volume, identified by idConfVolume, to the server in the
 * background and reports the outcome through OnResult while a spinner dialog is shown. The reply
 * is a JSON object. SUCESSO equal to S means success; otherwise a non-empty MSG becomes the
 * failure text. Building the object starts the task, so it must happen on the UI thread, once per
 * request.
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

public class AlterarQuantidadeVolume extends AsyncTask<String, String, Boolean> {

    // progress dialog
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    /**
     * Failure text for onFail. It is empty when the reply has no usable MSG, holds the MSG text
     * otherwise, or is ERRO after an exception.
     */
    public String erro = "";

    // ref contexto
    private Context context;

    // ref objetos
    private int idConfVolume;
    private double qtd;

    // ref para o retorno de sucesso ou falha
    public OnResult onResult;

    public AlterarQuantidadeVolume(Context c, int idConfVolume, double qtd,  OnResult onResult) {

        context = c;

        this.idConfVolume = idConfVolume;
        this.qtd = qtd;

        this.onResult = onResult;

        // chamada padrao de execucao
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // iniciar progress dialog
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Alterando Volume...");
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

        DSRESTConnection conexao = null;

        try {
            // obter a conexao
            conexao = Global.getGlobal().getConnection(context);

            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conexao);

            // qtd is passed as a double, so this task accepts fractional amounts.
            TJSONObject object = proxy.AlteraQuantidadeVolumeEstoque(idConfVolume, qtd);

            // Example: a reply with SUCESSO N and a non-empty MSG sets erro to that text. With an
            // empty MSG, erro stays empty and onFail gets an empty string.
            if (object.has("SUCESSO") && object.getString("SUCESSO").equals("S")) {
                return true;
            }
            else if(object != null && object.has("MSG")) {
                if(!object.getString("MSG").isEmpty())
                    erro = object.getString("MSG");
            }

            // retornar false
            return false;

        } catch (DBXException e) {
            e.printStackTrace();
            // Any exception, including one raised while reading the reply, reports ERRO instead of
            // a server message.
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // Closes the session on every path that opened one.
            if (conexao != null) {
                conexao.CloseSession();
                conexao = null;
            }
        }

        // retornar false
        return false;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);

        mProgressDialog.dismiss();

        // The dialog is dismissed before this check, so it closes even when no listener is set.
        if (onResult == null)
            return;

        // sucesso
        if (retorno) {
            onResult.onSuccess();
        } else {
            onResult.onFail(erro);
        }
    }

    public interface OnResult {
        public void onSuccess();
        public void onFail(String mensagem);
    }

}

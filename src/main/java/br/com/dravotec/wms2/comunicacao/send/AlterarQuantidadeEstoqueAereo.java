/*
 * Sends a new quantity for an aerial stock record to the server in the background, shows a spinner
 * dialog meanwhile, and reports the outcome through OnResult. The server answers with a string.
 * Only the exact OK means success, and any other answer becomes the failure message. The
 * constructor calls execute, so the task must be created on the UI thread, and each instance
 * serves one request.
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

public class AlterarQuantidadeEstoqueAereo extends AsyncTask<String, String, Boolean> {

    // progress dialog
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    /**
     * Holds the server reply when it is not OK, or ERRO after an exception. A null reply leaves it
     * null, so onFail(null) is possible.
     */
    public String erro = "";

    // ref contexto
    private Context context;

    // ref objetos
    private int idEstoqueAereo;
    private double qtd;

    // ref para o retorno de sucesso ou falha
    public OnResult onResult;

    public AlterarQuantidadeEstoqueAereo(Context c, int idEstoqueAereo, double qtd,  OnResult onResult) {

        context = c;

        this.idEstoqueAereo = idEstoqueAereo;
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
        mProgressDialog.setMessage("Alterando Estoque Aéreo...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses and outside taps do not close the dialog; onPostExecute dismisses it.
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

            String retornoString = proxy.AlteraQuantidadeEstoqueAereo(idEstoqueAereo, qtd);

            // Example: a reply of ok in lower case fails, since equals is case sensitive, and is
            // passed to onFail as given.
            if (retornoString != null && retornoString.equals("OK"))
            {
                return true;
            } else {
                erro = retornoString;
            }

            // retornar false
            return false;

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the connection or the proxy call reports the fixed text ERRO.
            erro = "ERRO";
        } finally {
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

        // With no listener the dialog is still dismissed, but the result is dropped.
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

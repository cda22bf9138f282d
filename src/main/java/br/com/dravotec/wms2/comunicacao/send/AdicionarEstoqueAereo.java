/*
 * Adds a quantity to an aerial stock record on the server on a worker thread, shows a spinner
 * dialog meanwhile, and reports the outcome through OnResult. Building the object calls execute,
 * so it must be created on the UI thread, and each instance serves one request. onPreExecute shows
 * the dialog, doInBackground sets the result and leaves any failure text in erro, and
 * onPostExecute dismisses the dialog and calls onSuccess or onFail with erro.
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

public class AdicionarEstoqueAereo extends AsyncTask<String, String, Boolean> {

    // progress dialog
    private ProgressDialog mProgressDialog;
    /**
     * Set by the Cancel button and read once the connection is made, before the request.
     */
    private volatile boolean isCancel = false;

    /**
     * Failure text passed to onFail: empty after a cancel, the server reply when it is not OK, or
     * ERRO after an exception.
     */
    public String erro = "";

    // ref contexto
    private Context context;

    // ref objetos
    private int idEstoqueAereo;
    private double qtd;

    // ref para o retorno de sucesso ou falha
    public OnResult onResult;

    public AdicionarEstoqueAereo(Context c, int idEstoqueAereo, double qtd,  OnResult onResult) {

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
        mProgressDialog.setMessage("Adicionando Estoque Aéreo...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses and outside taps do not close the dialog, so onPostExecute is the normal
        // place where it is dismissed.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });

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
            // A cancel seen here returns false with erro still empty, so onFail receives an empty
            // string, and the finally block still closes the session.
            if (isCancel)
                return false;

            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conexao);

            String retornoString = proxy.AdicionarEstoqueAereo(idEstoqueAereo, qtd);

            // Only the exact reply OK is success, because equals is case sensitive. Any other
            // reply, including null, is copied to erro, so onFail can receive null.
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
            erro = "ERRO";
        } finally {
            // Runs on every path, including the cancel return and success, so each session this
            // task opens is closed once.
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

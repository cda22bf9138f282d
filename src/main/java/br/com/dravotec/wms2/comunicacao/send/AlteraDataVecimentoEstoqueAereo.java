/*
 * Sends a new expiry date for an aerial stock record to the server on a worker thread, shows a
 * spinner dialog meanwhile, and reports the result through OnResult. The constructor starts the
 * task, so it must run on the UI thread, and each instance runs once. doInBackground leaves either
 * idDestino or erro set for onPostExecute. onPostExecute dismisses the dialog and then calls
 * onSuccess with idDestino or onFail with erro.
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

import java.util.Date;

public class AlteraDataVecimentoEstoqueAereo extends AsyncTask<String, String, Boolean> {

    // progress dialog
    private ProgressDialog mProgressDialog;
    /**
     * The Cancelar button writes this flag on the UI thread and the worker thread reads it, hence
     * volatile. It is checked only once the connection exists.
     */
    private volatile boolean isCancel = false;

    public String erro = "";

    // ref contexto
    private Context context;

    // ref objetos
    private int idEstoqueAereo;
    /**
     * Stays 0 unless the reply yields a positive number, so a plain OK reply leads to
     * onSuccess(0).
     */
    private int idDestino;
    private Date data;

    // ref para o retorno de sucesso ou falha
    public OnResult onResult;

    public AlteraDataVecimentoEstoqueAereo(Context c, int idEstoqueAereo, Date data,  OnResult onResult) {

        context = c;

        this.idEstoqueAereo = idEstoqueAereo;
        this.data = data;

        this.onResult = onResult;

        // chamada padrao de execucao
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // iniciar progress dialog
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Alterando Data de Vencimento Estoque Aéreo...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
            // Cancelling here returns false with erro still empty. The finally block still closes
            // the session.
            if (isCancel)
                return false;

            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conexao);

            // The date is sent as the string that f.converterDateEmStringComHora builds from data.
            String retornoString = proxy.AlteraDataVencimentoEstoqueAereo(idEstoqueAereo, f.converterDateEmStringComHora(data));

            if (retornoString != null && retornoString.equals("OK"))
            {
                return true;
            }
            // retorno numerico positivo indica o id de destino
            else if(retornoString != null && f.parseIntDef(retornoString,0) > 0) {
                idDestino = f.parseIntDef(retornoString,0);
                return true;
            }
            else
            {
                // A null reply is copied as well, so onFail may receive null.
                erro = retornoString;
            }

            // retornar false
            return false;

        } catch (DBXException e) {
            e.printStackTrace();
            // Any exception from the connection, the proxy call or the reply check reports the
            // fixed text ERRO.
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // Closes the session on every path that opened one, including the early cancel return.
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

        if (onResult == null)
            return;

        // sucesso
        if (retorno) {
            onResult.onSuccess(idDestino);
        } else {
            onResult.onFail(erro);
        }
    }

    public interface OnResult {
        public void onSuccess(int idDestino);
        public void onFail(String mensagem);
    }

}

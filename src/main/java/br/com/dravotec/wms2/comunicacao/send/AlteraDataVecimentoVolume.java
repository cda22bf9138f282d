/*
 * Sends a new expiry date for a stock volume to the server in the background, shows a spinner
 * dialog meanwhile, and reports success or failure through OnResult. The server answers with a
 * JSON object. SUCESSO equal to S means success, and a non-empty MSG supplies the failure text.
 * The constructor launches the task, so it must be built on the UI thread, once per request.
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
import com.embarcadero.javaandroid.TJSONObject;

import java.util.Date;

public class AlteraDataVecimentoVolume extends AsyncTask<String, String, Boolean> {

    // progress dialog
    private ProgressDialog mProgressDialog;
    /**
     * volatile because the UI thread writes it from the Cancelar button and the worker thread
     * reads it after connecting.
     */
    private volatile boolean isCancel = false;

    public String erro = "";

    // ref contexto
    private Context context;

    // ref objetos
    private int idVolume;
    private int idDestino;
    private Date data;

    // ref para o retorno de sucesso ou falha
    public OnResult onResult;

    public AlteraDataVecimentoVolume(Context c, int idVolume, Date data,  OnResult onResult) {

        context = c;

        this.idVolume = idVolume;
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
        mProgressDialog.setMessage("Alterando Data de Vencimento Volume...");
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

            // A cancel seen here returns false with erro empty, and the session is still closed in
            // the finally block.
            if (isCancel) {
                return false;
            }

            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conexao);

            TJSONObject object = proxy.AlteraVencimentoVolumeEstoque(idVolume, f.converterDateEmStringComHora(data));

            // Success needs both the SUCESSO key and the exact value S. A lower-case s or a
            // missing key counts as failure.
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
            // Exceptions, including any raised while reading the reply, report the fixed text ERRO
            // instead of a server message.
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // Closes the session on every path that opened one, including the cancel return.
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

        // The dialog is dismissed before any callback, even when no listener is set.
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

/*
 * Confirms one conference volume, identified by idConfVolume, on the remote server on a background
 * thread under a modal spinner, then reports through an OnResult callback. The flow matches the
 * other tasks here: the constructor starts execution, doInBackground sends the request and fills
 * erro and resValidacao, and onPostExecute dismisses the dialog and calls onSuccess or onFail.
 * Failure is detected by the presence of an ERRO key in the reply; any reply without it counts as
 * success.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {

    private Context context;
    private boolean atualizacao;
    private boolean gravarlog;
    private int idConfVolume;

    private boolean isCancel = false;
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    private ProgressDialog mProgressDialog;

    /**
     * execute() is called at the end, so the task runs once per instance and must be built on the
     * UI thread with its callback already supplied.
     */
    public ConfirmaConferenciaNota2Volume(Context context, int idConfVolume, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.gravarlog = gravarlog;
        this.idConfVolume = idConfVolume;
        this.onResult = onResult;
        this.execute();
    }

    public interface OnResult {
        public void onSuccess();
        public void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

    public OnResult onResult;

    @Override
    protected void  onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Palletização...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only the code that runs after doInBackground closes the dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... text) {
        DSRESTConnection con = null;

        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 DSServerModule1Client = new DSProxy.TServerMethods1(con);

            TJSONObject par = new TJSONObject();
            // The request carries only ID_CONF_VOLUME.
            par.addPairs("ID_CONF_VOLUME", idConfVolume);

            TJSONObject ret = DSServerModule1Client.ConfirmaConferenciaNota2VolumeEstoque(par);
            // A reply counts as success whenever ERRO is absent, whatever else it holds; when ERRO
            // is present, its value is passed to onFail as erro.
            if (ret.has("ERRO")) {
                erro = ret.getString("ERRO");
                // Entries are copied straight from COD_PROD, DESCRICAO and MSG with no local
                // lookup; a missing or empty FALHA_VALIDACAO leaves the list empty, so the caller
                // has only erro to show.
                TJSONArray resValid = ret.getJSONArray("FALHA_VALIDACAO");
                if(resValid != null && resValid.size() > 0) {
                    for(int i = 0; i < resValid.size(); i++) {
                        ErroValidacao e = new ErroValidacao();
                        e.cod = resValid.getAsJsonObject(i).getString("COD_PROD");
                        e.descricao = resValid.getAsJsonObject(i).getString("DESCRICAO");
                        e.mensagem = resValid.getAsJsonObject(i).getString("MSG");
                        resValidacao.add(e);
                    }
                }
                return false;
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            // Any exception, including one raised while reading the reply, replaces erro with
            // "FALHA"; entries added before it remain in resValidacao.
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if(con != null) {
                // Runs on every exit, including the returns inside the try, so the session is
                // always closed when one was opened.
                con.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissed before dispatching, so the callback runs with no spinner on screen.
        mProgressDialog.dismiss();
        if(onResult != null) {
            if(result)
                onResult.onSuccess();
            else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }
}

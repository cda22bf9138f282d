/*
 * Sends a caller-built JSON parameter object to the server method
 * InformaVolumeConferenciaOrcamento on a background thread while a non-dismissable spinner covers
 * the screen, then reports the outcome on the UI thread. Building the object starts the task, so
 * callers only construct it. onPreExecute shows the dialog. doInBackground makes the call and may
 * replace msgErro with the server's own message. onPostExecute dismisses the dialog and then
 * either shows the error or runs the callback.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarQuantidadeVolumesOrcamento extends AsyncTask<String, Integer, Boolean> {
    private Activity context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * Default error text. doInBackground overwrites it only when the reply carries a non-empty
     * MSG, so exceptions and null replies keep this text.
     */
    public String msgErro = "Não foi possível executar ação";

    private SGIRunnable<String> runnable;

    private TJSONObject params;

    public static final String SEPARACAO = "1";
    public static final String EM_TRANSPORTE = "4";
    public static final String FINALIZADO = "5";

    public void mensagem() {
        f.exibeAlertaObrigatorio(this.context, this.msgErro);
    }

    public EnviarQuantidadeVolumesOrcamento(Activity activity, TJSONObject params, SGIRunnable<String> runnable) {
        this.context = activity;
        this.runnable = runnable;
        this.params = params;
        // Executing from the constructor runs the task as soon as it is built. AsyncTask expects
        // this on the UI thread, and an instance can execute only once.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(this.context);
        mProgressDialog.setMessage("Enviando...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // Cancelar only sets the flag. The request still finishes, and onPostExecute then skips
        // the success callback.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... aParams) {
        DSRESTConnection connection = Global.getGlobal().getConnection(this.context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        try {

            TJSONObject obj = sm.InformaVolumeConferenciaOrcamento(params);
            // Success needs SUCESSO to be exactly "S". For example, {"SUCESSO":"N","MSG":"x"}
            // falls through and sets msgErro to "x".
            if(obj != null && obj.has("SUCESSO") && obj.getString("SUCESSO").equals("S")) {
                return true;
            } else {
                if(obj != null && obj.has("MSG") && !obj.getString("MSG").isEmpty()) {
                    msgErro = obj.getString("MSG");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        // The error is shown even after Cancelar, because only the success branch checks isCancel.
        if(!result) {
            mensagem();
        }
        if (!isCancel && result) {
            if (this.runnable != null) {
                // On success the callback gets an empty string. Without a callback a generic
                // success alert appears instead.
                this.runnable.run("");
            } else {
                f.exibeAlerta(context, "Alteração feita com sucesso!");
            }
        }
    }

}

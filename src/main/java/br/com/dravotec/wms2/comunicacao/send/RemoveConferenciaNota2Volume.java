/*
 * Asks the server to remove the volume conference identified by idConfVolume and reports the
 * outcome through OnResult. Building the object starts the task, and a non-cancelable spinner
 * appears on the UI thread. The worker thread sends a JSON object holding ID_CONF_VOLUME to
 * RemoveConferenciaNota2VolumeEstoque, and onPostExecute then dismisses the spinner and calls
 * onSuccess or onFail with erro.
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

public class RemoveConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {

    private Context context;
    private int idConfVolume;


    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";

    public OnResult onResult;

    public interface OnResult{
        void onSuccess();
        void onFail(String erro);
    }


    /**
     * execute() runs inside the constructor, so the object must be built on the UI thread and
     * cannot be reused for a second removal.
     */
    public RemoveConferenciaNota2Volume(Context context, int idConfVolume, OnResult onResult) {
        this.context = context;
        this.idConfVolume = idConfVolume;
        this.onResult = onResult;


        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Removendo Conferência...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        // Shows the first string passed to publishProgress as the spinner text, so at least one
        // value must be given.
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection con = null;
        Boolean res;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serv = new DSProxy.TServerMethods1(con);

            TJSONObject json = new TJSONObject();
            json.addPairs("ID_CONF_VOLUME", idConfVolume);


            TJSONObject resposta = serv.RemoveConferenciaNota2VolumeEstoque(json);
            // Success requires a SUCESSO key equal to "S". A missing key, another value or a null
            // reply returns false with erro still "", whereas any exception sets erro to "FALHA".
            res = resposta != null && resposta.has("SUCESSO") && resposta.getString("SUCESSO").equals("S");

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            res = false;
        }catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            res = false;
        } finally {
            // Closing in finally releases the session whether the call succeeded, was refused or
            // threw.
            if(con != null)
                con.CloseSession();
        }
        return res;



    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();
        if(onResult != null){
            if(result)
                onResult.onSuccess();
            else
                onResult.onFail(erro);
        }
    }
}

/*
 * Shows a blocking spinner and reports a result through OnResult, following the same flow as the
 * other senders. The constructor starts the task, onPreExecute shows a non-cancelable spinner, and
 * onPostExecute dismisses it and calls the callback. The background step returns false without
 * making any request, so every run ends in onFail with erro still "".
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class RemoveContagemProdCab extends AsyncTask<String, String, Boolean> {


    private Context context;
    private int idContagemProdCab;

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";

    public OnResult onResult;

    public interface OnResult{
        void onSuccess();
        void onFail(String erro);
    }

    /**
     * execute() is called from the constructor, so creating the object starts the task and must
     * happen on the UI thread.
     */
    public RemoveContagemProdCab(Context context, int idContagemProdCab, OnResult onResult) {
        this.context = context;
        this.idContagemProdCab = idContagemProdCab;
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

        mProgressDialog.setMessage(progress[0]);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The spinner closes before the callback, and when onResult is null nothing is reported.
        mProgressDialog.dismiss();
        if(onResult != null){
            if (result)
                onResult.onSuccess();
            else{
                onResult.onFail(erro);
            }
        }

    }

}

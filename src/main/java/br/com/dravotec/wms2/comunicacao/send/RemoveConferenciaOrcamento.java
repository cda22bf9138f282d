/*
 * Asks the server, through RemoveConferenciaProdutoOrcamento, to remove a conference quantity of
 * one product identified by codEmp, codPed and digito, and reports the outcome through OnResult.
 * The constructor starts the task, and a non-cancelable spinner appears on the UI thread. The
 * worker thread makes the call and closes the session, and onPostExecute dismisses the spinner and
 * calls onSuccess or onFail. The erro field carries the failure text across threads.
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

public class RemoveConferenciaOrcamento extends AsyncTask<String, String, Boolean> {

    private Context context;
    private int codEmp;
    private int codPed;
    private String digito;
    private String codProd;
    private String codSec;
    private Double qtd;
    private String situacao;

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";

    public OnResult onResult;

    public interface OnResult{
        void onSuccess();
        void onFail(String erro);
    }

    /**
     * Because execute() is called here, build the object on the UI thread and use each instance
     * only once.
     */
    public RemoveConferenciaOrcamento(Context context, int codEmp, int codPed, String digito, String codProd, String codSec,
                                  Double qtd, String situacao, OnResult onResult) {
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.codProd = codProd;
        this.codSec = codSec;
        this.qtd = qtd;
        this.situacao = situacao;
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
        DSRESTConnection con = null;
        Boolean res;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serv = new DSProxy.TServerMethods1(con);

            // Only "F2" becomes "FALTA"; "F" or any other code becomes "CONFERIDO". A null
            // situacao throws here and is reported as "FALHA".
            String tipo = situacao.equals("F2") ? "FALTA" : "CONFERIDO";

            // The user code is read from Global when the request is sent, not passed in by the
            // caller.
            String resposta = serv.RemoveConferenciaProdutoOrcamento(codEmp, codPed, digito, codProd, codSec, Global.getGlobal().getUsuario().getCOD_FUNC(), qtd, tipo);
            // Only the exact reply "OK" counts as success. Anything else returns false without
            // touching erro, so onFail gets "" rather than "FALHA".
            res = resposta != null && resposta.equals("OK");

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            res = false;
        }catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            res = false;
        } finally {
            if(con != null)
                con.CloseSession();
        }
        return res;



    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The spinner is closed on both outcomes before the callback runs. result is never null,
        // since every path in doInBackground assigns res.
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

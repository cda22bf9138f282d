/*
 * Asks the server, through RemoveConferenciaProduto, to remove a conference quantity for one
 * product of load codCarga, and reports the outcome through OnResult. Creating an instance starts
 * the task at once. onPreExecute shows a blocking spinner on the UI thread, doInBackground makes
 * the call on a worker thread and closes the session, and onPostExecute dismisses the spinner and
 * calls onSuccess or onFail. The erro field carries the failure text from the worker thread to
 * onFail.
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

public class RemoveConferenciaCarga extends AsyncTask<String, String, Boolean> {

    private Context context;
    private String codCarga;
    private String codProd;
    private String gelado;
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
     * The constructor calls execute(), so the object must be built on the UI thread and each
     * instance runs only once; callers learn the result only through onResult.
     */
    public RemoveConferenciaCarga(Context context, String codCarga, String codProd, String gelado, String codSec,
                                  Double qtd, String situacao, OnResult onResult) {
        this.context = context;
        // A null codCarga is replaced with an empty string before it goes to f.lPad with 5 and
        // "0", and whatever f.lPad returns is what gets sent.
        this.codCarga = f.lPad(codCarga == null ? "" : codCarga, 5, "0");
        this.codProd = codProd;
        this.codSec = codSec;
        this.qtd = qtd;
        this.situacao = situacao;
        // When f.isNullOrEmpty accepts gelado, "N" is sent in its place.
        this.gelado = f.isNullOrEmpty(gelado) ? "N" : gelado;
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
        // setCancelable(false) stops the back key from closing the spinner; the Cancelar button
        // only records the request in isCancel.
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

            // Only the exact code "F2" maps to "FALTA"; any other value, for example "C", sends
            // "CONFERIDO". A null situacao throws here and ends as a "FALHA" failure.
            String tipo = situacao.equals("F2") ? "FALTA" : "CONFERIDO";

            String resposta = serv.RemoveConferenciaProduto(codCarga, codProd, codSec, Global.getGlobal().getUsuario().getCOD_FUNC(), qtd, tipo, gelado);
            // Success needs the reply to be exactly "OK". A null or different reply returns false
            // while erro stays "", so onFail then gets an empty string instead of the "FALHA" set
            // for exceptions.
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
            // The session is closed on every path, including after a caught exception.
            if(con != null)
                con.CloseSession();
        }
        return res;



    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The spinner closes before either callback runs. result is never null because every path
        // in doInBackground assigns res, so unboxing it here cannot fail.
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

/*
 * Sends a single leftover-quantity record (Viagem2Sobra) to SetJSONRetornoViagem2Sobra in the
 * background while a spinner dialog is shown. The constructor starts the task immediately.
 * doInBackground builds the request from the record's fields and reports true only on an explicit
 * success flag. onPostExecute dismisses the dialog and reports the outcome through OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Sobra;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaRetornoViagem2Sobra extends AsyncTask<String, String, Boolean> {
    private Context context;
    private Viagem2Sobra sobra;
    public OnResult onResult;
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    /**
     * "FALHA" after an exception. Any other failure leaves it "", so onFail can receive an empty
     * string.
     */
    public String erro = "";
    private ArrayList<ResValidacao> resValidacao = new ArrayList<ResValidacao>();

    public class ResValidacao{
        public String codProd;
        public String descricao;
        public String erro;
    }

    /**
     * onFail carries only the error string and no validation list.
     */
    public interface OnResult {
        void onSuccess();
        void onFail(String erro);
    }

    /**
     * The record is held by reference and read in doInBackground, so changes made to it before the
     * background thread reads it go into the request.
     */
    public ConfirmaRetornoViagem2Sobra(Context context, Viagem2Sobra sobra, OnResult onResult) {
        this.context = context;
        this.sobra = sobra;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Sobra...");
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
    protected Boolean doInBackground(String... strings) {
        DSProxy.TServerMethods1 proxy;
        DSRESTConnection conn = null;
        TJSONObject jsonObject;
        EnvioServidor envioServidor;
        try {
            envioServidor = new EnvioServidor();
            conn = Global.getGlobal().getConnection(context);
            proxy = new DSProxy.TServerMethods1(conn);
            jsonObject = new TJSONObject();
            jsonObject.addPairs("COD_VIAGEM", sobra.getCOD_VIAGEM());
            jsonObject.addPairs("COD_FUNC", sobra.getCOD_FUNC());
            jsonObject.addPairs("COD_PROD", sobra.getCOD_PROD());
            jsonObject.addPairs("UUID", sobra.getUUID());
            // The quantity is sent as a double through doubleValue. If getQTD_SOBRA returns null,
            // the NullPointerException ends in the catch as "FALHA".
            jsonObject.addPairs("QTD_SOBRA", sobra.getQTD_SOBRA().doubleValue());
            // With no due date the key is still sent, as an empty string. Otherwise it is
            // formatted by f.converterDateEmStringComHora from the converted date.
            if (sobra.getDATA_VENCIMENTO() != null)
                jsonObject.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(sobra.getDATA_VENCIMENTO().toDate()));
            else
                jsonObject.addPairs("DATA_VENCIMENTO", "");
            jsonObject = proxy.SetJSONRetornoViagem2Sobra(jsonObject);
            // Success needs a non-null reply whose SUCESSO equals "S". For example, a reply with
            // SUCESSO "N" or no SUCESSO key falls through to return false with erro still "". The
            // null checks come first so those cases never throw.
            if (jsonObject != null && jsonObject.has("SUCESSO") && jsonObject.getString("SUCESSO") != null && jsonObject.getString("SUCESSO").equals("S"))
                return true;
        } catch (Exception e){
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The session is closed whether the call succeeded, failed or threw.
            if (conn != null)
                conn.CloseSession();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean)
                onResult.onSuccess();
            else
                onResult.onFail(erro);
        }
    }
}

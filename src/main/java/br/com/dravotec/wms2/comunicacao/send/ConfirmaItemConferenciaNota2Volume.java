/*
 * Confirms one checked volume item with the server as an Android AsyncTask that starts itself as
 * soon as it is constructed. onPreExecute shows a spinner dialog that the back key cannot dismiss.
 * doInBackground then builds a JSON request from the item and the logged-in user, calls the server
 * and reads its reply. onPostExecute dismisses the dialog and reports to the OnResult callback.
 * The erro field is written in doInBackground and read in onPostExecute, which AsyncTask runs only
 * after doInBackground has returned.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaItemConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {

    /**
     * Caller-supplied callback: if it is non-null, exactly one of its methods runs on the UI
     * thread once the request ends.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String msg, ArrayList<ErroValidacao> listaErros);
    }

    public OnResult onResult;
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private ConferenciaNota2VolumeItem item;

    /**
     * The constructor calls execute() itself, so building the object starts the request; it must
     * therefore be constructed on the UI thread, and an instance runs only once.
     */
    public ConfirmaItemConferenciaNota2Volume(Context context, ConferenciaNota2VolumeItem item, OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // SHOW DIALOG
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Replaces the dialog text with the first string given to publishProgress.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection conn = null;
        // Starts false and becomes true only on a positive reply, so every exception path returns
        // false.
        Boolean retorno = false;

        try {
            conn = Global.getGlobal().getConnection(context);

            DSProxy.TServerMethods1 Service = new DSProxy.TServerMethods1(conn);

            TJSONObject json = new TJSONObject();

            json.addPairs("ID_CONF_VOLUME", item.getID_CONF_VOLUME());
            json.addPairs("COD_PROD", item.getCOD_PROD());
            json.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            // The quantity comes from QTD_LOCAL and is sent as a double.
            json.addPairs("QTD", item.getQTD_LOCAL().doubleValue());
            // A null due date is sent as an empty string, so the DATA_VENCIMENTO key is always
            // present in the request.
            if(item.getDATA_VENCIMENTO() != null){
                json.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            }else{
                json.addPairs("DATA_VENCIMENTO", "");
            }



            TJSONObject s = Service.ConfirmaItemConferenciaNota2VolumeEstoque(json);
            try {

                // Success requires the reply to carry SUCESSO equal to "S". A missing key or any
                // other value leaves retorno false without touching erro, so onFail receives an
                // empty message and an empty list.
                if (s.has("SUCESSO") && s.getString("SUCESSO").equals("S")) {
                    retorno = true;
                }

            } catch (Exception ex) {
                // A null reply makes s.has throw, which lands here and sets erro to "FALHA".
                ex.printStackTrace();
                erro = "FALHA";
            }

        } catch (DBXException e) {
            // Raised by the connection or the remote call; the outer catches also cover a failure
            // in getConnection or getUsuario.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The session is closed whether the call succeeded or threw; conn stays null only when
            // getConnection itself failed.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return retorno;
    }


    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // The dialog is closed before either callback runs, so the callback sees no spinner left
        // on screen.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (ok) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }
}

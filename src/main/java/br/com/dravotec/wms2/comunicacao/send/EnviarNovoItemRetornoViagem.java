/*
 * Sends one product line checked on a trip return to the server as a stock confirmation, as an
 * AsyncTask that starts itself when it is constructed. onPreExecute shows a spinner dialog on the
 * UI thread. doInBackground builds a JSON parameter object from the item plus the logged-in
 * employee and stock location held in Global, then calls ConfirmaItemRetornoViagemEstoque.
 * onPostExecute closes the dialog and reports to the OnResult callback. The Boolean result and the
 * erro and erroValidacao fields are the only state handed from the background step to the UI step.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ViagemItem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNovoItemRetornoViagem extends AsyncTask<String, String, Boolean> {

    private Context context;

    private ProgressDialog mProgressDialog;
    public String erro = "";
    public ErroValidacao erroValidacao;

    private ViagemItem item;

    /**
     * Callback run on the UI thread once the send ends; onFail gets erro, which is "ERRO" after an
     * exception and empty otherwise, plus erroValidacao, which this class never assigns, so it
     * arrives as null.
     */
    public interface OnResult {
        public void onSuccess();

        public void onFail(String error, ErroValidacao erroValidacao);
    }

    public OnResult onResult;

    /**
     * Calling execute() here means building the object starts the upload, so it must be
     * constructed on the UI thread, and each instance runs only once because AsyncTask allows a
     * single execute.
     */
    public EnviarNovoItemRetornoViagem(Context context, ViagemItem item, OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        this.execute();
    }

    private boolean isCancel = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Item...");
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
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);

            TJSONObject parametros = new TJSONObject();
            parametros.addPairs("COD_VIAGEM", item.getCOD_VIAGEM());
            parametros.addPairs("COD_PROD", item.getCOD_PROD());
            // This sender always passes zero as the return line id, whatever the item holds.
            parametros.addPairs("ID_DEVOLUCAO_ITN", 0);
            parametros.addPairs("QTD", item.getQTD_CONFERIDO().doubleValue());
            parametros.addPairs("QTD_AVARIA", item.getQTD_AVARIA().doubleValue());
            parametros.addPairs("QTD_FALTA", item.getQTD_FALTA().doubleValue());
            parametros.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            parametros.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

            // When f.isValidDate rejects the item's date, the DATA_VENCIMENTO key is still sent,
            // but with an empty string.
            if (f.isValidDate(this.item.getDATA_VENCIMENTO())) {
                parametros.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(this.item.getDATA_VENCIMENTO().toDate()));
            } else {
                parametros.addPairs("DATA_VENCIMENTO", "");
            }

            TJSONObject retorno = server.ConfirmaItemRetornoViagemEstoque(parametros);

            // Only a reply whose SUCESSO value is exactly "S" counts as success; a null reply, a
            // missing key or any other value falls through to the final return false with erro
            // still empty.
            if (retorno != null && retorno.has("SUCESSO")) {
                if (retorno.getString("SUCESSO").equals("S")) {
                    return true;
                }
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } finally {
            if (conn != null) {
                conn.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        if (onResult != null) {
            if (result) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, erroValidacao);
            }
        }
    }
}

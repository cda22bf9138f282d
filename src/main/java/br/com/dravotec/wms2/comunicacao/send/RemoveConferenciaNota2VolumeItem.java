/*
 * Asks the server to remove a quantity of one product from a volume conference and reports the
 * outcome through OnResult. The constructor starts the task, and onPreExecute shows a
 * non-cancelable spinner. doInBackground builds a JSON object from the ConferenciaNota2VolumeItem,
 * the user held by Global and qtd, then sends it to RemoveItemConferenciaNota2VolumeEstoque.
 * onPostExecute dismisses the spinner before calling onSuccess or onFail, and the erro field
 * carries the failure text from the worker thread.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class RemoveConferenciaNota2VolumeItem extends AsyncTask<String, String, Boolean> {

    private Context context;
    private ConferenciaNota2VolumeItem item;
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
     * execute() is called here, so the task starts as soon as it is built and construction must
     * happen on the UI thread. A null item makes the request throw, and the task then ends with
     * erro "FALHA".
     */
    public RemoveConferenciaNota2VolumeItem(Context context, ConferenciaNota2VolumeItem item, Double qtd, String situacao, OnResult onResult) {
        this.context = context;
        this.item = item;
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

            situacao.equals("C");
            TJSONObject json = new TJSONObject();
            json.addPairs("ID_CONF_VOLUME", item.getID_CONF_VOLUME());
            json.addPairs("COD_PROD", item.getCOD_PROD());
            // COD_FUNC is taken from the user held by Global, not from the item.
            json.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            // Without a due date the field is sent as an empty string; otherwise the date goes
            // through toDate() and is formatted by f.converterDateEmStringComHora.
            json.addPairs("DATA_VENCIMENTO", item.getDATA_VENCIMENTO() != null ?  f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()) : "");
            // qtd is unboxed to a double, so a null qtd throws and the task ends with erro
            // "FALHA".
            json.addPairs("QTD", qtd.doubleValue());

            TJSONObject resposta = serv.RemoveItemConferenciaNota2VolumeEstoque(json);
            // Only a SUCESSO value of "S" counts as success. Any other answer, a missing key or a
            // null reply gives false with erro left as "".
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
            if(con != null)
                con.CloseSession();
        }
        return res;



    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();
        // onFail receives "" when the server refused and "FALHA" when an exception was caught.
        if(onResult != null){
            if (result)
                onResult.onSuccess();
            else{
                onResult.onFail(erro);
            }
        }

    }

}

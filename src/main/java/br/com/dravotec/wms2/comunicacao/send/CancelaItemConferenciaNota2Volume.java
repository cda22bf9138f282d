/*
 * Cancels one ConferenciaNota2VolumeItem on the server through
 * CancelaItemConferenciaNota2VolumeEstoque and reports to an OnResult callback. The constructor
 * launches the task. Under a non-cancelable spinner, the background step sends the volume id,
 * product code, optional expiry date and employee code, then reads SUCESSO and MSG from the reply.
 * onPostExecute closes the spinner and calls onSuccess, or onFail with erro and the validation
 * list.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CancelaItemConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private ConferenciaNota2VolumeItem item;
    /**
     * Becomes "FALHA" only when the background step throws; a server rejection leaves it "".
     */
    public String erro = "";
    public OnResult onResult;
    private boolean atualizacao;
    /**
     * Filled with one entry on rejection, keyed by the product code.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Starting from the constructor means this must be created on the UI thread, once per
     * cancellation.
     */
    public CancelaItemConferenciaNota2Volume(Context context, ConferenciaNota2VolumeItem item, OnResult onResult) {

        this.context = context;
        this.item = item;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Cancelando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Only the first value is shown; a call with no values would throw.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... voids) {
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(conn);

            TJSONObject par = new TJSONObject();

            par.addPairs("ID_CONF_VOLUME", item.getID_CONF_VOLUME());

            par.addPairs("COD_PROD", item.getCOD_PROD());

            // With no date the key is omitted from the request.
            if (item.getDATA_VENCIMENTO() != null)
                par.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));

            par.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            TJSONObject param = sm.CancelaItemConferenciaNota2VolumeEstoque(par);

            // "S" under SUCESSO is the sole success value.
            if (param.has("SUCESSO") && param.getString("SUCESSO").equals("S"))
                return true;
            else {
                ErroValidacao resultadoValidacao = new ErroValidacao();
                // cod holds the product code as text, not the volume id.
                resultadoValidacao.cod = item.getCOD_PROD() + "";
                resultadoValidacao.mensagem = param.getString("MSG");
                // Requires getProduto to be non-null; otherwise the throw ends in the generic
                // catch with an empty list.
                resultadoValidacao.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();

                resValidacao.add(resultadoValidacao);

                return false;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The server session is closed on every exit path.
            if (conn != null)
                conn.CloseSession();
        }
        // Only the generic catch reaches this return.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // A null callback leaves the caller unaware of the outcome.
        if (onResult != null) {
            if (result)
                onResult.onSuccess();
            else
                onResult.onFail(erro, resValidacao);
        }
    }

    /**
     * Both methods are called on the UI thread from onPostExecute.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String mensagemErro, ArrayList<ErroValidacao> resValidcoes);
    }
}

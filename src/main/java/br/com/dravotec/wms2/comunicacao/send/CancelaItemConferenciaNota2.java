/*
 * Cancels one ConferenciaNotaItem2 on the server through CancelaItemConferenciaNota2Estoque and
 * reports back through OnResult. Creating the object shows a non-cancelable spinner and starts the
 * background call, which sends the header and item ids, the employee code and the expiry date. The
 * UI-thread post step closes the spinner and calls onSuccess, or onFail with erro and the
 * collected validation entries.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaItemConferenciaNota2 extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private ConferenciaNotaItem2 item;
    /**
     * "" after a server rejection, "FALHA" after any exception.
     */
    public String erro = "";
    public OnResult onResult;
    private boolean atualizacao;
    /**
     * One entry on rejection, carrying the item id, the server's MSG and the product code and
     * description.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Executes immediately, so create it on the UI thread and use each instance once.
     */
    public CancelaItemConferenciaNota2(Context context, ConferenciaNotaItem2 item, OnResult onResult) {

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
        // Not cancelable by Back; the Cancelar button sets isCancel instead.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... voids) {
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(conn);

            TJSONObject par = new TJSONObject();

            par.addPairs("ID_CONF_CAB", item.getID_CONF_CAB());

            par.addPairs("ID_CONF_ITN", item.getID_CONF_ITN());

            par.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            // When f.isValidDate rejects the date the key is still sent, holding an empty string,
            // so the request always carries DATA_VENCIMENTO.
            if (f.isValidDate(item.getDATA_VENCIMENTO()))
                par.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            else
                par.addPairs("DATA_VENCIMENTO", "");

            TJSONObject param = sm.CancelaItemConferenciaNota2Estoque(par);

            // Success needs SUCESSO present and equal to "S"; anything else takes the rejection
            // branch.
            if (param.has("SUCESSO") && param.getString("SUCESSO").equals("S"))
                return true;
            else {
                ErroValidacao resultadoValidacao = new ErroValidacao();
                // Appending "" turns the id into its text form.
                resultadoValidacao.cod = item.getID_CONF_ITN() + "";
                resultadoValidacao.mensagem = param.getString("MSG");
                // A null product here throws, so the entry is never added and onFail gets "FALHA"
                // with an empty list.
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
            // Runs for success, rejection and exceptions, closing the server session.
            if (conn != null)
                conn.CloseSession();
        }
        // Reached only after the generic catch.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissed on the UI thread before either callback runs.
        mProgressDialog.dismiss();

        // Without a callback the result is ignored.
        if (onResult != null) {
            if (result)
                onResult.onSuccess();
            else
                onResult.onFail(erro, resValidacao);
        }
    }

    public interface OnResult {
        void onSuccess();

        void onFail(String mensagemErro, ArrayList<ErroValidacao> resValidcoes);
    }
}

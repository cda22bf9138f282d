/*
 * Cancels one OrcamentoRetornoItem on the server through CancelaItemRetornoOrcamentoEstoque and
 * reports to an OnResult callback. The constructor starts the task under a non-cancelable spinner.
 * The background step sends the employee, stock location, order keys, product, quantities and
 * optional expiry date. The server answers with plain text rather than a JSON object, and only
 * "OK" counts as success. onPostExecute then closes the spinner and calls onSuccess or onFail.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoRetornoItem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaItemRetornoOrcamento extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private OrcamentoRetornoItem item;
    /**
     * "" when the server answers something other than "OK", "FALHA" when an exception is thrown.
     */
    public String erro = "";
    public OnResult onResult;
    private boolean atualizacao;
    /**
     * On a non-"OK" reply gets one entry whose message is the fixed "FALHA!", whatever text the
     * server returned.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Launches itself, so create it on the UI thread and do not execute the instance again.
     */
    public CancelaItemRetornoOrcamento(Context context, OrcamentoRetornoItem item, OnResult onResult) {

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
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... voids) {
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(conn);

            TJSONObject par = new TJSONObject();

            par.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            // The stock location comes from the shared Global, not from the item.
            par.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

            par.addPairs("COD_EMP", item.getCOD_EMP());

            par.addPairs("COD_PED", item.getCOD_PED());

            par.addPairs("DIGITO", item.getDIGITO());

            par.addPairs("COD_PROD", item.getCOD_PROD());

            // QTD, QTD_FALTA and QTD_AVARIA are sent as doubles; a null quantity throws and ends
            // in the generic catch.
            par.addPairs("QTD", item.getQTD_CONFERIDO().doubleValue());

            par.addPairs("QTD_FALTA", item.getQTD_FALTA().doubleValue());

            par.addPairs("QTD_AVARIA", item.getQTD_AVARIA().doubleValue());

            // DATA_VENCIMENTO is omitted when the item has no date.
            if (item.getDATA_VENCIMENTO() != null)
                par.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));

            String param = sm.CancelaItemRetornoOrcamentoEstoque(par);

            // A null reply or any text other than exactly "OK", e.g. "ok" or "OK ", is a
            // rejection.
            if (param != null && param.equals("OK"))
                return true;
            else {
                ErroValidacao resultadoValidacao = new ErroValidacao();
                resultadoValidacao.cod = item.getCOD_PROD() + "";
                resultadoValidacao.mensagem = "FALHA!";
                // A null product throws here, leaving the list empty and erro "FALHA".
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
            // Closes the server session on every path.
            if (conn != null)
                conn.CloseSession();
        }
        // Only the generic catch falls through to this return.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // With no callback the outcome is dropped.
        if (onResult != null) {
            if (result)
                onResult.onSuccess();
            else
                onResult.onFail(erro, resValidacao);
        }
    }

    /**
     * Implemented by the caller; onFail receives erro and the validation list.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String mensagemErro, ArrayList<ErroValidacao> resValidcoes);
    }
}

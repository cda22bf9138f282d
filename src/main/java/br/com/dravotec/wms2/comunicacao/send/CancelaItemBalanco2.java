/*
 * Cancels one BalancoItemSecaoVencimento item on the server through CancelaItemBalancoEstoque2 and
 * hands the outcome to a callback. The constructor starts the task. A non-cancelable spinner
 * covers the background call, which sends the ids, section, product, quantity and recount flag
 * with the employee code and checks the reply. On a rejection, a validation entry describing
 * product, section and expiry date is built for onFail; on an exception, only erro is set.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaItemBalanco2 extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private BalancoItemSecaoVencimento item;
    public String erro = "";
    public OnResult onResult;
    private boolean atualizacao;
    private boolean recontagem;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Starts the task from the constructor, so it must run on the UI thread and each object is
     * used once.
     */
    public CancelaItemBalanco2(Context context, BalancoItemSecaoVencimento item, boolean isRecontagem, OnResult onResult) {

        this.context = context;
        this.item = item;
        this.recontagem = isRecontagem;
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
        // The button only sets isCancel; the dialog itself stays non-cancelable by Back.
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

            par.addPairs("ID_BALANCO_CAB", item.getID_BALANCO_CAB());

            par.addPairs("ID_BALANCO_ITN", item.getID_BALANCO_ITN());

            par.addPairs("ID_BALANCO_SEC", item.getID_BALANCO_SEC());

            // DATA_VENCIMENTO is left out entirely when the item has no date, rather than sent
            // empty.
            if (item.getDATA_VENCIMENTO() != null)
                par.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));

            par.addPairs("VENC_INDETERMINADO", item.getVENC_INDETERMINADO());

            par.addPairs("COD_PROD", item.getCOD_PROD());

            par.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            par.addPairs("COD_SEC", item.getCOD_SEC());

            par.addPairs("ESTOQUE_ZERADO", item.getESTOQUE_ZERADO());

            par.addPairs("CODIGO_BIPADO", item.getCODIGO_BIPADO());

            // The count is converted with doubleValue, so a null quantity throws and ends in the
            // generic catch with erro "FALHA".
            par.addPairs("QTD", item.getQTD_CONTAGEM().doubleValue());

            // true gives "S", false gives "N".
            par.addPairs("RECONTAGEM", recontagem ? "S" : "N");

            TJSONObject param = sm.CancelaItemBalancoEstoque2(par);

            // Any reply without SUCESSO equal to "S" is treated as a rejection.
            if (param.has("SUCESSO") && param.getString("SUCESSO").equals("S"))
                return true;
            else {
                ErroValidacao resultadoValidacao = new ErroValidacao();
                resultadoValidacao.cod = item.getID_BALANCO_SEC() + "";
                resultadoValidacao.mensagem = param.getString("MSG");
                // Builds three lines: product code and description, then section, then expiry.
                // With no expiry date the last line reads "Dt Venc:  Indeterminado" with two
                // spaces; otherwise it shows the date without the time.
                resultadoValidacao.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO() + "\n" +
                        "Seção: " + item.getSECAO_DESC() + "\n" +
                        "Dt Venc: " + ((item.getDATA_VENCIMENTO() == null) ? " Indeterminado" : (item.getDATA_VENCIMENTO() != null) ? f.converterDateEmStringSemHora(item.getDATA_VENCIMENTO().toDate()) : "");

                // An exception while building the description, such as a null product, skips this
                // add and leaves the list empty.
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
            // The session is closed whatever the outcome.
            if (conn != null)
                conn.CloseSession();
        }
        // Only the generic catch falls through to here.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        if (onResult != null) {
            // The Boolean is not null here, since every path of doInBackground returns true or
            // false.
            if (result)
                onResult.onSuccess();
            else
                onResult.onFail(erro, resValidacao);
        }
    }

    /**
     * Implemented by the caller; both methods run on the UI thread.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String mensagemErro, ArrayList<ErroValidacao> resValidcoes);
    }
}

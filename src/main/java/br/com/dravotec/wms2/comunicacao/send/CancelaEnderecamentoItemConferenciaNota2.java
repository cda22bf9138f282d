/*
 * Cancels one addressing entry of a check item on the server through
 * CancelaEnderecamentoConferenciaNota2Estoque and reports the outcome to a callback. Building the
 * object starts the task. onPreExecute shows a spinner. doInBackground sends the ids with the
 * employee code and reads the reply. onPostExecute closes the spinner and calls onSuccess, or
 * onFail with the error text and validation list filled in the background.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNotaItem2Enderecamento;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaEnderecamentoItemConferenciaNota2 extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private ConferenciaNotaItem2Enderecamento item;
    /**
     * Stays empty on a server rejection and becomes "FALHA" only after an exception, which lets
     * onFail tell the two cases apart.
     */
    public String erro = "";
    public OnResult onResult;
    private boolean atualizacao;
    /**
     * Gets one entry on a server rejection and stays empty after an exception.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Runs execute() itself, so it must be built on the UI thread and never executed again;
     * AsyncTask throws on a second run.
     */
    public CancelaEnderecamentoItemConferenciaNota2(Context context, ConferenciaNotaItem2Enderecamento item, OnResult onResult) {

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
        // Back cannot close the dialog; only onPostExecute dismisses it.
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

            par.addPairs("ID_CONF_ITN", item.getId_conf_itn());
            // The key ID_CONF_ITN_END is filled from getId_conf_end.
            par.addPairs("ID_CONF_ITN_END", item.getId_conf_end());
            par.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            TJSONObject param = sm.CancelaEnderecamentoConferenciaNota2Estoque(par);

            // Only the exact value "S" under SUCESSO counts as success; a missing key or any other
            // value is a rejection.
            if (param.has("SUCESSO") && param.getString("SUCESSO").equals("S"))
                return true;
            else {
                ErroValidacao resultadoValidacao = new ErroValidacao();
                // Appending "" turns the id into text, e.g. 57 gives "57".
                resultadoValidacao.cod = item.getId_conf_end() + "";
                resultadoValidacao.mensagem = param.getString("MSG");
                resultadoValidacao.descricao = "";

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
            // Closes the session on success, rejection or exception alike.
            if (conn != null)
                conn.CloseSession();
        }
        // Reached only from the generic catch, which does not return itself.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // With a null callback the outcome is dropped.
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

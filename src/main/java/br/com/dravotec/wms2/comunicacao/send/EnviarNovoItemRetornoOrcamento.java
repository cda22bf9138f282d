/*
 * Sends one or more OrcamentoRetornoItem rows to the server method
 * ConfirmaItemRetornoOrcamentoEstoque, one call per item over a single connection, and reports
 * through OnResult how many were confirmed. Either constructor fills the list and countTotal and
 * starts the task immediately, so the object must be built on the UI thread. The worker loop
 * checks the cancel flag set by the dialog's Cancelar button before each item and stops at the
 * first refusal, cancel or exception. Items already sent are not resent or reverted by this class;
 * countSucesso tells how many had been confirmed. onPostExecute closes the dialog and passes both
 * counters to onSuccess or onFail.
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
import java.util.Iterator;

public class EnviarNovoItemRetornoOrcamento extends AsyncTask<String, String, Boolean> {
    /**
     * Volatile because the Cancelar click writes it on the UI thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private Context context;
    /**
     * The list constructor replaces this with the caller's own list, which is then iterated
     * directly rather than copied.
     */
    private ArrayList<OrcamentoRetornoItem> list = new ArrayList();
    public String erro = "";
    public ErroValidacao erroValidacao;
    public EnviarNovoItemRetornoOrcamento.OnResult onResult;
    /**
     * Incremented once per confirmed item, so after a stop it equals the number confirmed before
     * it.
     */
    private int countSucesso;
    /**
     * Fixed at the list size at construction; with an empty list both counters are 0 and the loop
     * is skipped, giving onSuccess(0, 0).
     */
    private int countTotal;

    /**
     * Wraps a single item in the default list, so countTotal is 1.
     */
    public EnviarNovoItemRetornoOrcamento(Context context, OrcamentoRetornoItem item, EnviarNovoItemRetornoOrcamento.OnResult onResult) {
        this.context = context;
        this.list.add(item);
        this.countTotal = this.list.size();
        this.onResult = onResult;
        execute(new String[0]);
    }

    /**
     * Changing this list while the task iterates it can make the ArrayList iterator throw, which
     * ends in the generic catch as "ERRO".
     */
    public EnviarNovoItemRetornoOrcamento(Context context, ArrayList<OrcamentoRetornoItem> list, EnviarNovoItemRetornoOrcamento.OnResult onResult) {
        this.context = context;
        this.list = list;
        this.countTotal = this.list.size();
        this.onResult = onResult;
        execute(new String[0]);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.mProgressDialog = new ProgressDialog(this.context);
        this.mProgressDialog.setMessage("Enviando Item...");
        this.mProgressDialog.setIndeterminate(false);
        this.mProgressDialog.setProgressStyle(0);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setButton(-2, "Cancelar", (dialog, which) -> {
            this.isCancel = true;
        });
        this.mProgressDialog.show();
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        this.mProgressDialog.setMessage(values[0]);
    }

    protected Boolean doInBackground(String... params) {
        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(this.context);
            DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(connection);

            Iterator<OrcamentoRetornoItem> iterator = this.list.iterator();

            // Stops at the first item the server does not confirm
            while(iterator.hasNext()) {
                // Checked only between items, so a click during a server call takes effect after
                // that call returns; a cancel returns false with erro still "".
                if (this.isCancel) {
                    return false;
                }
                OrcamentoRetornoItem item = iterator.next();
                TJSONObject jsonItem = new TJSONObject();
                jsonItem.addPairs("COD_PED", item.getCOD_PED());
                jsonItem.addPairs("COD_EMP", item.getCOD_EMP());
                jsonItem.addPairs("DIGITO", item.getDIGITO());
                jsonItem.addPairs("COD_PROD", item.getCOD_PROD());
                jsonItem.addPairs("QTD", item.getQTD_CONFERIDO().doubleValue());
                jsonItem.addPairs("QTD_AVARIA", item.getQTD_AVARIA().doubleValue());
                jsonItem.addPairs("QTD_FALTA", item.getQTD_FALTA().doubleValue());
                jsonItem.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                // COD_FUNC and ID_LOCAL_ESTOQUE come from the shared Global state and are read
                // again for each item.
                jsonItem.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
                // Any date rejected by f.isValidDate is sent as an empty string.
                if (f.isValidDate(item.getDATA_VENCIMENTO())) {
                    jsonItem.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
                } else {
                    jsonItem.addPairs("DATA_VENCIMENTO", "");
                }

                TJSONObject result = method.ConfirmaItemRetornoOrcamentoEstoque(jsonItem);
                // Unlike the single-item senders, a null result counts as a refusal here instead
                // of throwing.
                if (result != null && result.has("SUCESSO") && result.getString("SUCESSO").equals("S")) {
                    ++this.countSucesso;
                } else {
                    // Without MSG erro stays ""; with it erro becomes the server text, e.g. for
                    // three items with the second refused, onFail receives countSucesso 1,
                    // countTotal 3 and that MSG.
                    if (result == null || !result.has("MSG")) {
                        return false;
                    }

                    this.erro = result.getString("MSG");
                    return false;
                }
            }

            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            this.erro = "ERRO";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            this.erro = "ERRO";
            return false;
        } finally {
            if (connection != null) {
                connection.CloseSession();
            }

        }
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.mProgressDialog.dismiss();
        if (this.onResult != null) {
            if (result) {
                this.onResult.onSuccess(this.countSucesso, this.countTotal);
            } else {
                // This class never assigns erroValidacao, so onFail gets whatever the public field
                // holds, null unless a caller set it.
                this.onResult.onFail(this.countSucesso, this.countTotal, this.erro, this.erroValidacao);
            }
        }

    }

    /**
     * Both callbacks are invoked from onPostExecute on the UI thread and receive the confirmed and
     * total counts.
     */
    public interface OnResult {
        void onSuccess(int countSucesso, int countTotal);

        void onFail(int countSucesso, int countTotal, String erro, ErroValidacao erroValidacao);
    }
}

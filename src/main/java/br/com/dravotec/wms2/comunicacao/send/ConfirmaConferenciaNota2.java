/*
 * Sends a stock confirmation for one conference header, identified by idConfCab, to the remote
 * server on a background thread while a modal spinner is shown, then reports the outcome through
 * an OnResult callback. The constructor starts the task at once. onPreExecute shows the dialog,
 * doInBackground calls the server and fills erro or resValidacao, and onPostExecute dismisses the
 * dialog and picks the callback. erro and resValidacao are written on the worker thread and read
 * only in onPostExecute, after the work has finished.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaConferenciaNota2 extends AsyncTask<String, String, Boolean> {

    private Context context;
    private boolean atualizacao;
    private int idConfCab;

    private boolean isCancel = false;
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    private ProgressDialog mProgressDialog;

    /**
     * Calls execute() as its last step, so each instance runs once and must be created on the UI
     * thread, as AsyncTask requires; the callback has to be passed here because the task may
     * finish before a later assignment.
     */
    public ConfirmaConferenciaNota2 (Context context, int idConfCab, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.idConfCab = idConfCab;
        this.onResult = onResult;
        this.execute();
    }

    /**
     * onFail gets erro set to "FALHA" for a null reply or an exception and left empty otherwise,
     * so server-side problems arrive only as entries in resValidacao.
     */
    public interface OnResult {
        public void onSuccess();
        public void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

    public OnResult onResult;

    @Override
    protected void  onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando conferência...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key or a touch outside the dialog cannot dismiss the spinner
        // while the request runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... text) {

        DSRESTConnection con = null;
        try {
            // A connection is opened for each run and closed in the finally block on every exit
            // path, including the early returns.
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 DSServerModule1Client = new DSProxy.TServerMethods1(con);

            TJSONObject par = new TJSONObject();
            // The request body is a JSON object whose only key is ID_CONF_CAB.
            par.addPairs("ID_CONF_CAB", idConfCab);

            TJSONObject ret = DSServerModule1Client.ConfirmaConferenciaNota2Estoque(par);

            // A missing reply counts as a generic failure with an empty validation list.
            if(ret == null) {
                erro = "FALHA";
                return false;
            }
            else if (ret.has("SUCESSO") && ret.getString("SUCESSO").equals("S")) {
                return true;
            }
            else {
                // Each item error gives ERRO, MSG and ID_CONF_ITN, and the item id is looked up in
                // the local database to build the label; a product with code 123 and description
                // "PARAFUSO" gives "123 - PARAFUSO".
                TJSONArray resValid = ret.getJSONArray("ERROS_VALIDACAO");
                if(resValid != null && resValid.size() > 0) {
                    for(int i = 0; i < resValid.size(); i++) {
                        TJSONObject resV = resValid.getAsJsonObject(i);
                        ErroValidacao e = new ErroValidacao();
                        e.cod = resV.getString("ERRO");
                        e.mensagem = resV.getString("MSG");
                        ConferenciaNotaItem2 item = DBConferenciaNotaItens2.get(resV.getInt("ID_CONF_ITN"), "");
                        e.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
                        resValidacao.add(e);
                    }
                    return false;
                }

                // With no item errors, one entry is added with empty code and description and a
                // message chosen from ERRO: INEXISTENTE, STATUS or any other value; the method
                // then ends at the final return false.
                ErroValidacao e = new ErroValidacao();
                e.cod = "";
                e.descricao = "";
                if (ret.getString("ERRO").equals("INEXISTENTE"))
                    e.mensagem = "Conferência não encontrada.";
                else if (ret.getString("ERRO").equals("STATUS"))
                    e.mensagem = "Conferência não gerada ou já liberada.";
                else
                    e.mensagem = "Falha ao confirmar conferencia.";


                resValidacao.add(e);
            }
        } catch (DBXException e) {
            // Both handlers set erro to "FALHA"; any entries already added to resValidacao stay in
            // the list passed to onFail.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if(con != null) {
                con.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the callback runs, so the callback can open its own
        // dialogs.
        mProgressDialog.dismiss();
        if(onResult != null) {
            // result is true only when the server answered SUCESSO = "S".
            if(result)
                onResult.onSuccess();
            else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }
}

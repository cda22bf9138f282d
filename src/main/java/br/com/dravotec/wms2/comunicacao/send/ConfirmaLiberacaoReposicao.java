/*
 * Confirms the release of one replenishment line as a self-starting AsyncTask. A non-dismissable
 * spinner shows while doInBackground sends the user, replenishment header, product, stock location
 * and quantity as JSON. doInBackground then checks the reply's SUCESSO flag. A refusal with a
 * non-empty MSG becomes one ErroValidacao carrying the product description. onPostExecute closes
 * the dialog and reports to OnResult, using the erro string and error list filled in the
 * background.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaLiberacaoReposicao extends AsyncTask<String, String, Boolean> {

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
    private ReposicaoPed item;

    /**
     * Construction calls execute(), so the request starts immediately and the object must be
     * created on the UI thread.
     */
    public ConfirmaLiberacaoReposicao(Context context, ReposicaoPed item, OnResult onResult) {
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
        mProgressDialog.setMessage("Confirmando Liberação de Reposição...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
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
        Boolean retorno = false;

        try {
            conn = Global.getGlobal().getConnection(context);

            DSProxy.TServerMethods1 Service = new DSProxy.TServerMethods1(conn);

            TJSONObject json = new TJSONObject();
            // Five keys are sent, with no section and no due date; the quantity is converted to a
            // double.
            json.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            json.addPairs("ID_REPOSICAO_CAB", item.getID_REPOSICAO_CAB());
            json.addPairs("COD_PROD", item.getCOD_PROD());
            json.addPairs("ID_LOCAL_ESTOQUE", item.getID_LOCAL_ESTOQUE());
            json.addPairs("QTD", item.getQTD().doubleValue());

            // Uses the release-specific server method; the request and reply are both TJSONObject.
            TJSONObject s = Service.ConfirmaLiberacaoReposicaoEstoque(json);
            try {

                // Success only when SUCESSO is "S"; a missing flag counts as refusal.
                if (s.has("SUCESSO") && s.getString("SUCESSO").equals("S")) {
                    retorno = true;
                }
                else{
                    // With no usable MSG, onFail gets an empty message and an empty list.
                    if(s.has("MSG")){
                        if(s.getString("MSG") != null && !s.getString("MSG").isEmpty()){
                            // This local name hides the erro field, so the mensagem, cod and
                            // descricao assignments go to the new object.
                            ErroValidacao erro = new ErroValidacao();
                            erro.mensagem = s.getString("MSG");
                            erro.cod = "";
                            // Concatenating with "" turns a null product description into the text
                            // "null" rather than throwing; a null getProduto() still throws and is
                            // caught below.
                            erro.descricao =
                                    "" + item.getProduto().getDESCRICAO();

                            resValidacao.add(erro);
                        }

                    }
                }

            } catch (Exception ex) {
                // A null reply or a failure while building the entry ends here with erro set to
                // "FALHA" and nothing added to the list.
                ex.printStackTrace();
                erro = "FALHA";
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The session is released on success, refusal and exception alike.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return retorno;
    }


    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // The dialog is closed first, then exactly one callback runs if a callback was given.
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

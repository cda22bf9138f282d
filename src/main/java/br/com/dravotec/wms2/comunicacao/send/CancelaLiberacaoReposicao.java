/*
 * Cancels the liberação of a ReposicaoPed on the server in the background, behind a spinner that
 * the back key cannot close. The constructor starts the task at once. doInBackground sends
 * ID_REPOSICAO_CAB, ID_REPOSICAO_PED and the user code from Global to
 * CancelaLiberacaoReposicaoEstoque, and reads SUCESSO and MSG from the JSON reply. onPostExecute
 * closes the spinner and calls OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaLiberacaoReposicao extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public OnResult onResult;
    private Context context;
    private ReposicaoPed item;
    public String erro = "";

    private boolean atualizacao;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * execute() runs here, so constructing the object on the UI thread starts the request, and
     * each instance runs only once.
     */
    public CancelaLiberacaoReposicao(Context _context, ReposicaoPed _item, OnResult _onResult) {
        context = _context;
        item = _item;
        onResult = _onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Cancelando Liberação de Reposicao...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... strings) {
        super.onProgressUpdate(strings);

        // Only strings[0] is shown; a publishProgress call with no values would throw.
        mProgressDialog.setMessage(strings[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);

            TJSONObject parametros = new TJSONObject();
            // Only the two ids and the user code are sent; neither stock location nor expiry date
            // is part of this request.
            parametros.addPairs("ID_REPOSICAO_CAB", item.getID_REPOSICAO_CAB());
            parametros.addPairs("ID_REPOSICAO_PED", item.getID_REPOSICAO_PED());
            parametros.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            // A null reply makes the has() call below throw, which ends with erro set to "FALHA".
            TJSONObject retorno = proxy.CancelaLiberacaoReposicaoEstoque(parametros);

            // Success needs SUCESSO equal to "S"; a missing key or another value falls to the
            // failure branch.
            if(retorno.has("SUCESSO") && retorno.getString("SUCESSO").equals("S")){
                return true;
            }else{
                // A refused reply leaves erro empty and adds one entry with the server's MSG and
                // the product as "code - description".
                ErroValidacao erroValidacao = new ErroValidacao();
                erroValidacao.cod = item.getCOD_PROD() + "";
                erroValidacao.mensagem = retorno.getString("MSG");
                erroValidacao.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
                resValidacao.add(erroValidacao);

                return false;
            }

        } catch (DBXException e) {
            // Both catch blocks log and set erro, then fall through to return false with an empty
            // resValidacao.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null) {
                connection.CloseSession();
            }
        }

        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        if (onResult != null) {
            if (result) {
                onResult.onSuccess();
            } else {
                // The callback gets either erro "FALHA" with an empty list, or an empty erro with
                // one entry.
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }
}

/*
 * Cancels one product-selection item on the server in the background, behind a spinner dialog that
 * the back key cannot close. The constructor starts the task at once. doInBackground sends the
 * ID_SELECAO_PROD_CAB, ID_ESTOQUE_AEREO and ID_SELECAO_PROD_MOTIVO ids with the user code from
 * Global, and reads a JSON reply whose SUCESSO and MSG fields decide the outcome. onPostExecute
 * closes the dialog and calls OnResult, passing erro after an exception or resValidacao after a
 * refused reply.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdItem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaItemSelecaoProd extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public OnResult onResult;
    private Context context;
    private SelecaoProdItem item;
    public String erro = "";

    private boolean atualizacao;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Creating the object runs execute(), so it must be built on the UI thread, and each instance
     * sends only once.
     */
    public CancelaItemSelecaoProd(Context _context, SelecaoProdItem _item, OnResult _onResult) {
        context = _context;
        item = _item;
        onResult = _onResult;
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
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... strings) {
        super.onProgressUpdate(strings);

        // Shows the first value given to publishProgress; a call with no values would throw
        // ArrayIndexOutOfBoundsException.
        mProgressDialog.setMessage(strings[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;

        try {
            // The connection is opened inside try so the finally block can close the session
            // whether the call returns or throws.
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);

            TJSONObject parametros = new TJSONObject();
            parametros.addPairs("ID_SELECAO_PROD_CAB", item.getID_SELECAO_PROD_CAB());
            parametros.addPairs("ID_ESTOQUE_AEREO", item.getID_ESTOQUE_AEREO());
            parametros.addPairs("ID_SELECAO_PROD_MOTIVO", item.getID_SELECAO_PROD_MOTIVO());
            parametros.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            // DATA_VENCIMENTO is always sent: the expiry date formatted with time when present,
            // otherwise an empty string.
            if(item.getDATA_VENCIMENTO() != null){
                parametros.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            }else{
                parametros.addPairs("DATA_VENCIMENTO", "");
            }

            // A null reply throws at the has() call below and is reported as erro "FALHA".
            TJSONObject retorno = proxy.CancelaItemSelecaoProdEstoque(parametros);

            // Success needs SUCESSO equal to "S". A missing key or any other value, such as "N",
            // goes to the failure branch.
            if(retorno.has("SUCESSO") && retorno.getString("SUCESSO").equals("S")){
                return true;
            }else{
                ErroValidacao erroValidacao = new ErroValidacao();
                erroValidacao.cod = item.getCOD_PROD() + "";
                // The server's MSG text becomes the entry's message, which passes the server's
                // reason on to the caller.
                erroValidacao.mensagem = retorno.getString("MSG");
                erroValidacao.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
                resValidacao.add(erroValidacao);

                return false;
            }

        } catch (DBXException e) {
            // Both catch blocks log the trace and set erro, then fall through to return false with
            // resValidacao empty.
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
                // After an exception, erro is "FALHA" and the list is empty; after a refused
                // reply, erro is empty and the list holds one entry.
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }
}

/*
 * Cancels a trip-return item on the server in the background while a spinner dialog covers the
 * screen. The constructor stores the item, quantity and callback and starts the task at once.
 * doInBackground sends the item's trip and product codes, the given quantity, and the user and
 * stock location from Global through the server proxy. onPostExecute closes the dialog and calls
 * OnResult, and onFail receives the erro and resValidacao that doInBackground filled.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ViagemItem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaItemRetornoViagem extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public OnResult onResult;
    private Context context;
    private ViagemItem item;
    /**
     * Stays empty when the server answers with anything but "OK"; it becomes "FALHA" only when an
     * exception is thrown.
     */
    public String erro = "";
    private double qtd;

    private boolean atualizacao;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Because execute() runs here, creating the object starts the request, so it must be
     * constructed on the UI thread and each instance sends only once. A null _qtd throws
     * NullPointerException on unboxing before the task starts.
     */
    public CancelaItemRetornoViagem(Context _context, ViagemItem _item, Double _qtd, OnResult _onResult) {
        context = _context;
        item = _item;
        qtd = _qtd;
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

        // Shows the first value passed to publishProgress; a call with no values would throw
        // ArrayIndexOutOfBoundsException.
        mProgressDialog.setMessage(strings[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;

        try {
            // The connection is opened inside try so the finally block closes the session on every
            // path, including exceptions.
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);

            TJSONObject parametros = new TJSONObject();
            parametros.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            parametros.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            parametros.addPairs("COD_VIAGEM", item.getCOD_VIAGEM());
            parametros.addPairs("COD_PROD", item.getCOD_PROD());
            parametros.addPairs("QTD", qtd);

            // Without an expiry date, the DATA_VENCIMENTO key is left out of the request.
            if(item.getDATA_VENCIMENTO() != null){
                parametros.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            }

            String retorno = proxy.CancelaItemRetornoViagemEstoque(parametros);

            // Only the exact reply "OK" counts as success; null or any other text, such as "ok",
            // is a failure.
            if(retorno != null && retorno.equals("OK")){
                return true;
            }else{
                // The failure entry shows the product as "code - description" with the fixed
                // message "FALHA!", since the reply text is not kept.
                ErroValidacao erroValidacao = new ErroValidacao();
                erroValidacao.cod = item.getCOD_PROD() + "";
                erroValidacao.mensagem = "FALHA!";
                erroValidacao.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
                resValidacao.add(erroValidacao);

                return false;
            }

        } catch (DBXException e) {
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
                // Exactly one of the two is filled. After an exception, erro is "FALHA" and the
                // list is empty; after a non-"OK" reply, erro is empty and the list holds one
                // entry.
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }
}

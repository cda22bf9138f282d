/*
 * Cancels a return-trip line on the server in the background, sending the quantities recorded on
 * the item rather than a quantity chosen by the caller. The constructor starts the task at once,
 * and onPreExecute shows a spinner that the back key cannot close. doInBackground builds the
 * request from the item and from the user and stock location held by Global, then calls
 * CancelaItemRetornoViagemEstoque. onPostExecute closes the spinner and reports to OnResult, with
 * either erro or resValidacao filled.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CancelaItemRetornoViagem2 extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public OnResult onResult;
    private Context context;
    private Viagem2Item item;
    public String erro = "";
    private double qtd;
    private double qtdAvaria;
    private double qtdFalta;

    private boolean atualizacao;
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * The task starts as soon as the object is built, so it must be constructed on the UI thread,
     * and each instance runs only once.
     */
    public CancelaItemRetornoViagem2(Context _context, Viagem2Item _item, OnResult _onResult) {
        context = _context;
        item = _item;
        qtd = qtd;
        qtdAvaria = qtdAvaria;
        qtdFalta = qtdFalta;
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

        mProgressDialog.setMessage(strings[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = null;

        try {
            // The connection is opened inside try so the finally block can close its session on
            // every path.
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);

            TJSONObject parametros = new TJSONObject();
            parametros.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            parametros.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            parametros.addPairs("COD_VIAGEM", item.getCOD_VIAGEM());
            parametros.addPairs("COD_PROD", item.getCOD_PROD());
            // ID_DEVOLUCAO_ITN ties the request to one return line, and QTD_DEV is read through
            // the item's devolucao object.
            parametros.addPairs("ID_DEVOLUCAO_ITN", item.getID_DEVOLUCAO_ITN());
            // Each quantity is converted with doubleValue(), so a null devolucao or a null
            // quantity throws here. That ends in the catch block with erro set to "FALHA".
            parametros.addPairs("QTD_DEV", item.getDevolucao().getQTD_DEV().doubleValue());
            parametros.addPairs("QTD", item.getQTD_CONFERIDO().doubleValue());
            parametros.addPairs("QTD_FALTA", item.getQTD_FALTA().doubleValue());
            parametros.addPairs("QTD_AVARIA", item.getQTD_AVARIA().doubleValue());

            // DATA_VENCIMENTO is added only when the item has an expiry date.
            if(item.getDATA_VENCIMENTO() != null){
                parametros.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            }

            String retorno = proxy.CancelaItemRetornoViagemEstoque(parametros);

            // Success needs the exact reply "OK"; null or any other text is a failure.
            if(retorno != null && retorno.equals("OK")){
                return true;
            }else{
                // A non-"OK" reply leaves erro empty and adds one entry naming the product as
                // "code - description", with the fixed message "FALHA!".
                ErroValidacao erroValidacao = new ErroValidacao();
                erroValidacao.cod = item.getCOD_PROD() + "";
                erroValidacao.mensagem = "FALHA!";
                erroValidacao.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
                resValidacao.add(erroValidacao);

                return false;
            }

        } catch (DBXException e) {
            // Both catch blocks log the trace and set erro, then fall through to return false with
            // resValidacao still empty.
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

    /**
     * Runs on the UI thread with doInBackground's value. The spinner is dismissed before the
     * callback, and onFail is called whenever result is false.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        if (onResult != null) {
            if (result) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }
}

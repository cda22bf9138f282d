/*
 * Confirms the picking of one ReposicaoPed item on the server in the background, behind a blocking
 * spinner dialog. The constructor starts the task immediately. doInBackground packs the item's
 * identifiers and separated quantity into a JSON object, sends it, and treats only SUCESSO = "S"
 * as success. A server message on failure becomes an ErroValidacao entry, and onPostExecute passes
 * erro and those entries to OnResult.onFail, or calls onSuccess.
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

public class ConfirmaSeparacaoReposicao extends AsyncTask<String, String, Boolean> {

    public OnResult onResult;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Context context;
    private ReposicaoPed item;
    /**
     * Stays empty when the server rejects the request and becomes "FALHA" only when an exception
     * is caught; together with resValidacao it lets callers tell the two cases apart.
     */
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    public ConfirmaSeparacaoReposicao(Context context, ReposicaoPed item, OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Separacao Reposição...");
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
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection conn = null;
        // Starts false, so every path other than an explicit server success returns false,
        // including exceptions.
        boolean sucesso = false;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 tServerMethods1 = new DSProxy.TServerMethods1(conn);
            TJSONObject rUser = new TJSONObject();
            rUser.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            rUser.addPairs("ID_REPOSICAO_CAB", item.getID_REPOSICAO_CAB());
            rUser.addPairs("ID_REPOSICAO_PED", item.getID_REPOSICAO_PED());
            rUser.addPairs("COD_PROD", item.getCOD_PROD());
            rUser.addPairs("ID_LOCAL_ESTOQUE", item.getID_LOCAL_ESTOQUE());
            rUser.addPairs("ID_ESTOQUE_AEREO", item.getSEP_ID_AEREO());
            rUser.addPairs("QTD_SEP", item.getQTD_SEP());
            // The missing quantity is always sent as zero; only QTD_SEP carries the item's count.
            rUser.addPairs("QTD_FALTA", 0);
            TJSONObject retorno = tServerMethods1.ConfirmaSeparacaoReposicaoEstoque(rUser);
            // A missing SUCESSO key or any value other than "S" is treated as failure.
            if (retorno.has("SUCESSO") && retorno.getString("SUCESSO").equals("S")) {
                sucesso = true;
            } else {
                // A failure with an absent, null or empty MSG adds no entry, so onFail can receive
                // an empty list together with an empty erro.
                if (retorno.has("MSG") && retorno.getString("MSG") != null && !retorno.getString("MSG").isEmpty()) {
                    ErroValidacao erro = new ErroValidacao();
                    erro.mensagem = retorno.getString("MSG");
                    erro.cod = "";
                    // The description joins the product name and the section name on two lines.
                    erro.descricao = item.getProduto().getDESCRICAO() + "\n SEÇÃO:  "+item.getSecao().getDESCRICAO();
                    resValidacao.add(erro);
                }

            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Closes the session on success, failure and exception alike; conn stays null only if
            // getConnection threw.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return sucesso;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess();

        void onFail(String erro, ArrayList<ErroValidacao> resVal);
    }
}

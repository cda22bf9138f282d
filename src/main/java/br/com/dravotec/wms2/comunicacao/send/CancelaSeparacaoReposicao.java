/*
 * Cancels the separation of one ReposicaoPed line on the server through an AsyncTask started by
 * the constructor. A spinner is shown while doInBackground sends the header id, line id,
 * separation id and employee COD_FUNC as a JSON object to CancelaSeparacaoReposicaoEstoque.
 * onPostExecute closes the spinner and calls OnResult. erro and resValidacao let the callback tell
 * a server rejection from an exception.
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

public class CancelaSeparacaoReposicao extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private Context context;
    private boolean isCancel = false;
    /**
     * Left empty when the server rejects the request; set to FALHA only by an exception.
     */
    public String erro = "";
    private ReposicaoPed item;
    private boolean atualizacao;
    /**
     * One entry after a rejection, empty after success or an exception.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<ErroValidacao>();

    /**
     * Constructing runs the task, so do it on the UI thread and use a fresh instance per request.
     */
    public CancelaSeparacaoReposicao(Context context, ReposicaoPed item, OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Cancelando Separacao de Reposicao...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cannot dismiss the spinner while the request is in flight.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... valores) {
        super.onProgressUpdate(valores);
        // Uses only the first value, so callers must pass at least one.
        mProgressDialog.setMessage(valores[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy1 = new DSProxy.TServerMethods1(con);
            TJSONObject jsOBJ = new TJSONObject();
            jsOBJ.addPairs("ID_REPOSICAO_CAB", item.getID_REPOSICAO_CAB());
            jsOBJ.addPairs("ID_REPOSICAO_PED", item.getID_REPOSICAO_PED());
            // The separation id comes from getSEP_ID and is sent under the key ID_REPOSICAO_SEP.
            jsOBJ.addPairs("ID_REPOSICAO_SEP", item.getSEP_ID());
            jsOBJ.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            TJSONObject res = proxy1.CancelaSeparacaoReposicaoEstoque(jsOBJ);
            // Success requires SUCESSO to exist and equal "S" exactly; anything else is a
            // rejection.
            if (!res.has("SUCESSO") || !res.getString("SUCESSO").equals("S")) {
                ErroValidacao err = new ErroValidacao();
                // The product code becomes text by concatenation, so 1234 gives "1234".
                err.cod = "" + item.getCOD_PROD();
                err.mensagem = res.getString("MSG");
                // getProduto() must return a product, or building the description throws and the
                // run ends in the FALHA path with no entry added.
                err.descricao = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
                resValidacao.add(err);
                return false;
            } else {
                return true;
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Executes on every exit from the try, so an opened session is always closed.
            if (con != null)
                con.CloseSession();
        }
        // Reached only after an exception.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The spinner closes before the callback is invoked.
        mProgressDialog.dismiss();
        // A null callback silently drops the result.
        if (this.onResult != null) {
            if (aBoolean) {
                this.onResult.onSuccess();
            } else {
                this.onResult.onFail(erro, resValidacao);
            }
        }
    }

    public OnResult onResult;

    /**
     * onFail gets "" with one ErroValidacao for a rejection, or "FALHA" with an empty list for an
     * exception.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

}

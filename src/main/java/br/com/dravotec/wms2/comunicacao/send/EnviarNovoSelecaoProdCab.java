/*
 * Creates a product-selection header on the server from a SelecaoProdCab and returns the id the
 * server assigned to it. Constructing the task starts it. doInBackground posts cab.toJSON()
 * through SetJSONSelecaoProd, and either keeps the returned id or turns the reply's MSG into an
 * ErroValidacao. onPostExecute dismisses the spinner and delivers the id or the error pair to
 * OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdCab;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNovoSelecaoProdCab extends AsyncTask<String, String, Boolean> {

    private Context context;

    private ProgressDialog mProgressDialog;
    public String erro = "";
    public ErroValidacao erroValidacao;

    public interface OnResult {
        public void onSuccess(int idContagemProdCab);

        public void onFail(String erro, ErroValidacao erroValidacao);
    }

    public OnResult onResult;

    private SelecaoProdCab cab;
    /**
     * Holds the value of the reply's ID_SELECAO_PROD_CAB key; it is assigned only when the server
     * answers SUCESSO "S".
     */
    private int idContagemProdCab;

    public EnviarNovoSelecaoProdCab(Context context, SelecaoProdCab selecaoProdCab, OnResult onResult) {
        this.context = context;
        this.cab = selecaoProdCab;
        this.onResult = onResult;
        this.execute();
    }

    private boolean isCancel = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando contagem...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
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
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);
            TJSONObject retorno = server.SetJSONSelecaoProd(cab.toJSON());
            // Any reply other than SUCESSO "S" is handled as a rejection by the server, and its
            // MSG text is passed on as the validation message.
            if (retorno.has("SUCESSO") && retorno.getString("SUCESSO").equals("S")) {
                this.idContagemProdCab = retorno.getInt("ID_SELECAO_PROD_CAB");
                return true;
            }
            // A rejection leaves erro empty and fills erroValidacao, while an exception sets erro
            // to "ERRO" and leaves erroValidacao null, so onFail receives exactly one of the two.
            this.erroValidacao = new ErroValidacao();
            this.erroValidacao.cod = "";
            this.erroValidacao.mensagem = retorno.getString("MSG");
            this.erroValidacao.descricao = "";
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } finally {
            // The session is closed in finally so that both the success return and the catch
            // returns release it.
            if (conn != null) {
                conn.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        if (onResult != null) {
            if (result) {
                // The id goes to the callback only on success; on failure idContagemProdCab keeps
                // its default of zero.
                onResult.onSuccess(idContagemProdCab);
            } else {
                onResult.onFail(erro, erroValidacao);
            }
        }
    }
}

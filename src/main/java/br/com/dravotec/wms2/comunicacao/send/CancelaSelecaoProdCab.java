/*
 * Sends a cancellation request for one SelecaoProdCab as an Android AsyncTask that starts itself
 * from the constructor. A fixed spinner message is shown while doInBackground sends the header id
 * and the logged-in employee's COD_FUNC as JSON to CancelaSelecaoProdEstoque. onPostExecute closes
 * the spinner and calls OnResult. The erro field and the resValidacao list separate a server
 * rejection from an exception.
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

import java.util.ArrayList;

public class CancelaSelecaoProdCab extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private Context context;
    private boolean isCancel = false;
    /**
     * Empty after a server rejection; FALHA only when the call throws.
     */
    public String erro = "";
    private SelecaoProdCab cab;
    private boolean atualizacao;
    /**
     * Holds one entry after a rejection, none otherwise.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<ErroValidacao>();

    /**
     * The task starts here, so construct on the UI thread and use a new instance for every
     * request.
     */
    public CancelaSelecaoProdCab(Context context, SelecaoProdCab cab, OnResult onResult) {
        this.context = context;
        this.cab = cab;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Cancelando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Keeps the back key from dismissing the spinner during the call.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... valores) {
        super.onProgressUpdate(valores);
        // Shows only the first value, so at least one is required.
        mProgressDialog.setMessage(valores[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy1 = new DSProxy.TServerMethods1(con);
            TJSONObject jsOBJ = new TJSONObject();
            jsOBJ.addPairs("ID_SELECAO_PROD_CAB", cab.getID_SELECAO_PROD_CAB());
            jsOBJ.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            TJSONObject res = proxy1.CancelaSelecaoProdEstoque(jsOBJ);
            // Anything but a present SUCESSO equal to "S" is treated as rejection.
            if (!res.has("SUCESSO") || !res.getString("SUCESSO").equals("S")) {
                ErroValidacao err = new ErroValidacao();
                err.cod = "" + cab.getID_SELECAO_PROD_CAB();
                err.mensagem = res.getString("MSG");
                // The error description comes from the header's OBS value.
                err.descricao = cab.getOBS();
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
            // Runs on every path out of the try, including both returns, so the session always
            // closes once opened.
            if (con != null)
                con.CloseSession();
        }
        // Only reached after a caught exception.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Dismissed before the callback runs.
        mProgressDialog.dismiss();
        // A null callback means the outcome is not reported.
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
     * onFail receives "" plus one entry for a rejection, or "FALHA" plus an empty list for an
     * exception.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

}

/*
 * Records the number of boxes for a load identified by codBord, calling SetNumeroCaixasCarga with
 * the logged-in employee's code. The constructor starts the task. doInBackground returns true only
 * on SUCESSO "S"; otherwise it keeps the reply's ERRO and MSG texts, and onPostExecute fills in
 * defaults for whichever is missing before calling onFail. Pressing Cancel on the spinner does not
 * stop the request but suppresses every callback.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNumeroCaixasCarga extends AsyncTask<String, Integer, Boolean> {

    private Context context;

    private String codBord;
    /**
     * The int count from the constructor is held as a double, so addPairs receives a double, for
     * example 12 becomes 12.0.
     */
    private double nrCaixas;

    private ProgressDialog mProgressDialog;

    /**
     * erro and msg stay null unless the reply carries them, and null is what tells onPostExecute
     * to substitute its defaults.
     */
    private String erro;
    private String msg;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro, String msg);
    }

    private OnResult onResult;

    public EnviarNumeroCaixasCarga(Context context, String codBord, int nrCaixas, OnResult onResult) {
        this.context = context;
        this.codBord = codBord;
        this.nrCaixas = nrCaixas;
        this.onResult = onResult;

        execute();
    }

    private boolean isCancel = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando dados...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        new EnvioServidor();
        DSRESTConnection conn = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);

        try {
            TJSONObject parametro = new TJSONObject();
            parametro.addPairs("COD_BORD", this.codBord);
            parametro.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            parametro.addPairs("NR_CAIXAS", this.nrCaixas);

            TJSONObject retorno = server.SetNumeroCaixasCarga(parametro);

            // A reply whose SUCESSO is not "S" still has its ERRO and MSG read below, while a null
            // reply leaves both fields null.
            if (retorno != null && retorno.has("SUCESSO")) {
                if (retorno.getString("SUCESSO").equals("S")) {
                    return true;
                }
            }

            if (retorno != null && retorno.has("ERRO")) {
                this.erro = retorno.getString("ERRO");
            }

            if (retorno != null && retorno.has("MSG")) {
                this.msg = retorno.getString("MSG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        // Once Cancel was pressed no callback runs, not even onSuccess, although the server may
        // already have stored the count.
        if (!isCancel && onResult != null) {
            if (result) {
                onResult.onSuccess();
            } else {
                // Each field falls back on its own. Example: a reply carrying MSG but no ERRO
                // yields onFail("ERRO", that message).
                this.erro = this.erro != null ? this.erro : "ERRO";

                this.msg = this.msg != null ? this.msg : "Falha ao enviar informações";

                onResult.onFail(this.erro, this.msg);
            }
        }
    }
}

/*
 * Records the number of boxes for a trip identified by codViagem, calling SetNumeroCaixasViagem
 * with the logged-in employee's code. The constructor starts the task and onPreExecute shows a
 * spinner with a Cancel button. doInBackground returns true only on SUCESSO "S"; otherwise it
 * keeps the reply's ERRO and MSG texts. onPostExecute dismisses the spinner and reports to
 * OnResult, replacing any missing text with a default.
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

public class EnviarNumeroCaixasViagem extends AsyncTask<String, Integer, Boolean> {

    private Context context;

    private String codViagem;
    /**
     * Stored as a double from the int constructor argument, so a count of 7 is passed to addPairs
     * as 7.0.
     */
    private double nrCaixas;

    private ProgressDialog mProgressDialog;

    /**
     * Both stay null unless the server reply includes them; onPostExecute treats null as the
     * signal to use its default text.
     */
    private String erro;
    private String msg;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro, String msg);
    }

    private OnResult onResult;

    public EnviarNumeroCaixasViagem(Context context, String codViagem, int nrCaixas, OnResult onResult) {
        this.context = context;
        this.codViagem = codViagem;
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
            parametro.addPairs("COD_VIAGEM", this.codViagem);
            parametro.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            parametro.addPairs("NR_CAIXAS", this.nrCaixas);

            TJSONObject retorno = server.SetNumeroCaixasViagem(parametro);

            // Only SUCESSO equal to "S" succeeds; any other value, a missing key or a null reply
            // falls through to the ERRO and MSG checks.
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

        // The request runs to completion even when Cancel was pressed, so its result is
        // delivered either way.
        if (onResult != null) {
            if (result) {
                onResult.onSuccess();
            } else {
                // The two defaults are applied independently; for example a reply with ERRO but no
                // MSG gives onFail(that code, "Falha ao enviar informações").
                this.erro = this.erro != null ? this.erro : "ERRO";

                this.msg = this.msg != null ? this.msg : "Falha ao enviar informações";

                onResult.onFail(this.erro, this.msg);
            }
        }
    }
}

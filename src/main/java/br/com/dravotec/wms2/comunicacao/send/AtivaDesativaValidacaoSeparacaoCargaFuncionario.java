/*
 * Sends the caller's JSON parameters as a POST to the load employee separation-validation endpoint
 * and reports the outcome through OnResult. The constructor stores its arguments and calls
 * execute() itself, so creating the object is the whole call. As AsyncTask requires, it must be
 * created on the UI thread, and each instance runs only once. A spinner dialog is shown before the
 * background request and dismissed afterwards, then onSuccess or onFail is called on the UI
 * thread.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AtivaDesativaValidacaoSeparacaoCargaFuncionario extends AsyncTask<String, String, Boolean> {
    /**
     * Variaveis publicas
     */
    public String erro = "";
    public OnResult onResult;
    /**
     * Only chooses the dialog text; this class does not add it to the request, so the server sees
     * only what params carries.
     */
    public boolean ativando;

    /**
     * Variaveis privadas
     */
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    private Context context;
    private TJSONObject params;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    public AtivaDesativaValidacaoSeparacaoCargaFuncionario(Context context, TJSONObject params, boolean ativando, OnResult onResult) {
        this.context = context;
        this.params = params;
        this.onResult = onResult;
        this.ativando = ativando;

        // Começa a execução da thread
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        if (this.ativando) {
            mProgressDialog.setMessage("Ativando validação de separação do funcionário...");
        } else {
            mProgressDialog.setMessage("Desativando validação de separação do funcionário...");
        }
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // setCancelable(false) stops the back key and outside touches from closing the dialog;
        // this button is the only user action offered and it just sets isCancel.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Expects at least one value and shows the first one as the dialog text.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Builds the address from the configured last IP through f.urlSite, POSTs params and
        // parses the reply with Gson; malformed text or a reply that is not a JSON object throws,
        // and the catch turns that into false with erro "FALHA".
        try {
            // criar a chamada ao webservice
            String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP()) + "/api/sincronizacao-ws/wms/carga-sep-conf/ativa-desativa-validacao-separacao-carga-funcionario";

            // Fazer a chamada d emétodo POST
            JsonObject obj = JsonParser.parseString(f.postJSONWebservice(this.context, url, this.params)).getAsJsonObject();
            // encerar se a variavel do retorno for nulo
            if (obj == null) {
                return false;
            }

            // retorno sem sucesso
            if (!obj.has("SUCESSO") || obj.get("SUCESSO").isJsonNull() || !obj.get("SUCESSO").getAsString().equals("S")) {
                // Reached when SUCESSO is missing, JSON null or anything but "S", e.g.
                // {"SUCESSO":"N"}; erro stays empty here.
                return false;
            }

            // tudo certo volta verdadeiro
            return true;
        } catch (Exception ex) {
            // Any exception, from the network call or from parsing, ends here and the caller later
            // gets onFail("FALHA").
            ex.printStackTrace();
            this.erro = "FALHA";
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog is closed on every outcome, before the callback and even when onResult is
        // null.
        mProgressDialog.dismiss();
        if (onResult == null) {
            return;
        }
        if (result) {
            this.onResult.onSuccess();
        } else {
            this.onResult.onFail(this.erro);
        }
    }
}

/*
 * Sends the caller's parameters by POST to the street employee separation-validation endpoint and
 * reports through OnResult whether the server answered SUCESSO "S". The constructor triggers
 * execute(), so instantiation must happen on the UI thread and each instance runs only once. The
 * spinner shown in onPreExecute is dismissed in onPostExecute before onSuccess or onFail is called
 * on the UI thread.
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

public class AtivaDesativaValidacaoSeparacaoRuaFuncionario extends AsyncTask<String, String, Boolean> {
    /**
     * Variaveis publicas
     */
    public String erro = "";
    public OnResult onResult;
    /**
     * Selects between the two dialog messages only; it is not part of the request built here.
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

    public AtivaDesativaValidacaoSeparacaoRuaFuncionario(Context context, TJSONObject params, boolean ativando, OnResult onResult) {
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
        // With setCancelable(false) the dialog ignores the back key and outside touches; this
        // button only sets isCancel.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Needs at least one progress value; the first one replaces the dialog text.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Builds the address from the configured last IP with f.urlSite, then POSTs params; Gson
        // throws on malformed text or a non-object reply, and the catch maps that to "FALHA".
        try {
            // criar a chamada ao webservice
            String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP()) + "/api/sincronizacao-ws/wms/carga-sep-conf/ativa-desativa-validacao-separacao-rua-funcionario";

            // Fazer a chamada d emétodo POST
            JsonObject obj = JsonParser.parseString(f.postJSONWebservice(this.context, url, this.params)).getAsJsonObject();
            // encerar se a variavel do retorno for nulo
            if (obj == null) {
                return false;
            }

            // retorno sem sucesso
            if (!obj.has("SUCESSO") || obj.get("SUCESSO").isJsonNull() || !obj.get("SUCESSO").getAsString().equals("S")) {
                // Taken for a missing key, a JSON null or a value like "N"; erro remains empty.
                return false;
            }

            // tudo certo volta verdadeiro
            return true;
        } catch (Exception ex) {
            // Network and parsing exceptions both end here and reach the caller as
            // onFail("FALHA").
            ex.printStackTrace();
            this.erro = "FALHA";
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog is closed whatever the result, and before onResult is checked.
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

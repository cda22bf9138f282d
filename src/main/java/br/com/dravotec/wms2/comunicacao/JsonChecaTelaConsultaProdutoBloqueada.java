/*
 * Asks the site API whether the current user is blocked from the product consultation screen and
 * hands the answer to OnResult. When the company setting for this check is off, it returns false
 * without any network call; otherwise it posts the user's code and reads the BLOQUEADO field. A
 * true or false value goes to onSuccess, while a missing or null field, or any exception, leaves
 * the result null and calls onFail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonChecaTelaConsultaProdutoBloqueada extends AsyncTask<String, String, Boolean> {
    private Activity context;
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    public String erro;
    /**
     * Nothing is ever added to this list, so onFail always receives it empty.
     */
    private ArrayList<ErroValidacao> erros = new ArrayList<>();

    public OnResult onResult;

    public interface OnResult {
        void onSuccess(Boolean retorno);

        void onFail(String msg, ArrayList<ErroValidacao> erros);
    }


    public JsonChecaTelaConsultaProdutoBloqueada(Activity context, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        // The task starts from the constructor; onResult is assigned first because execute runs
        // onPreExecute right away.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando informações...");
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
    protected Boolean doInBackground(String... strings) {
        Boolean resultado = null;

        if(!Global.getGlobal().getEmpresa().checaBloqueioTelaConsultaProduto()){
            return false;
        }else{
            // The connection, opened with 7000 as its second argument, supplies the host for the
            // site URL and is closed in the finally block.
            DSRESTConnection conn = Global.getGlobal().getConnection(context, 7000);
            new DSProxy.TServerMethods1(conn);
            BancoDeDados.beginTransaction();

            try {
                TJSONObject jsonValidacao = new TJSONObject();
                jsonValidacao.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());

                String urlSite = f.urlSite(conn.getHost());

                String responseBloqueio = f.postJSONWebservice(context, urlSite +
                        "/api/sincronizacao-ws/wms/valida-bloqueio-tela-consulta-produto", jsonValidacao);
                JsonObject respostaValidacao = JsonParser.parseString(responseBloqueio).getAsJsonObject();

                // The transaction is marked successful only when BLOQUEADO is absent or null; a
                // readable value ends it without the mark.
                if(respostaValidacao.has("BLOQUEADO") && !respostaValidacao.get("BLOQUEADO").isJsonNull()){
                    resultado = respostaValidacao.get("BLOQUEADO").getAsBoolean();
                }else{
                    BancoDeDados.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // Exceptions are only printed, so erro stays null, the result stays null and
                // onFail is called.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.CloseSession();
                }
                BancoDeDados.endTransaction();

            }
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        if(onResult != null){
            if(result == null) {
                onResult.onFail(erro, erros);
            }else {
                onResult.onSuccess(result);
            }
        }
    }
}

/*
 * Asks the server, through RemoveReposicaoEstoque, to remove the record identified by
 * idReposicaoCab on behalf of the user held by Global, and reports the outcome through OnResult.
 * The constructor starts the task, and a non-cancelable spinner shows while the worker thread
 * sends the JSON request. A server refusal becomes an ErroValidacao in resValidacao, while an
 * exception sets erro. onPostExecute hands both values to onFail.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class RemoveReposicaoCab extends AsyncTask<String, String, Boolean> {

    private Context context;
    private int idReposicaoCab;
    private boolean atualizacao;

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    public String erro = "";
    /**
     * Collects server refusals. It holds at most one entry per run and stays empty when an
     * exception is caught.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    public OnResult onResult;


    public interface OnResult{
        void onSuccess();
        /**
         * onFail carries both the generic error text and the list of validation entries, which
         * holds the server's MSG on a refusal.
         */
        void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

    public RemoveReposicaoCab(Context context, int idReposicaoCab, OnResult onResult) {
        this.context = context;
        this.idReposicaoCab = idReposicaoCab;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Removendo Reposição...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serv = new DSProxy.TServerMethods1(con);

            TJSONObject json = new TJSONObject();
            json.addPairs("ID_REPOSICAO_CAB", idReposicaoCab);
            json.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            TJSONObject resposta = serv.RemoveReposicaoEstoque(json);

            // Success only when SUCESSO is "S". A missing key or any other value takes the refusal
            // branch, which reads MSG.
            if(resposta.has("SUCESSO") && resposta.getString("SUCESSO").equals("S")) {
                return true;
            }else{
                // This local shadows the erro field, so on a refusal the field stays "" and the
                // detail lives only in resValidacao. For example, id 42 refused with some MSG text
                // yields cod "42", that text as mensagem and an empty descricao.
                ErroValidacao erro = new ErroValidacao();
                erro.cod = "" + idReposicaoCab;
                erro.mensagem = resposta.getString("MSG");
                erro.descricao = "";

                resValidacao.add(erro);
                return false;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            return false;
        }catch (Exception e) {
            e.printStackTrace();

            erro = "FALHA";
            return false;
        } finally {
            // The returns inside try still pass through finally, so the session is closed on
            // success, refusal and exception alike.
            if(con != null)
                con.CloseSession();
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();
        if(onResult != null){
            if (result)
                onResult.onSuccess();
            else{
                // A refusal arrives as erro "" with one entry; an exception arrives as "FALHA"
                // with an empty list.
                onResult.onFail(erro, resValidacao);
            }
        }

    }

}

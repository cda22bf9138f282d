/*
 * Sends the confirmation for one conference volume to the remote server on a background thread
 * under a modal spinner, with the volume id, codSec, the current user and an optional new due date
 * and quantity, then reports through an OnResult callback. The constructor starts execution,
 * doInBackground builds the request and reads the reply into erro and resValidacao, and
 * onPostExecute dismisses the dialog and calls onSuccess or onFail. Success requires SUCESSO =
 * "S"; a reply with ERRO is parsed for validation entries.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaEnderecamentoConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {

    private Context context;
    private int idConfVolume;
    public double quantidade;
    public String codSec;
    public String dataVencimento;

    private boolean isCancel = false;
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    private ProgressDialog mProgressDialog;

    /**
     * execute() runs at the end, so quantidade, codSec and dataVencimento must come in through
     * this constructor; assigning the public fields afterwards races with the worker thread that
     * reads them.
     */
    public ConfirmaEnderecamentoConferenciaNota2Volume(Context context, int idConfVolume, String codSec, String dataVencimento, double quantidade, OnResult onResult) {
        this.context = context;
        this.idConfVolume = idConfVolume;
        this.codSec = codSec;
        this.dataVencimento = dataVencimento;
        this.quantidade = quantidade;
        this.onResult = onResult;
        this.execute();
    }

    public interface OnResult {
        public void onSuccess();
        public void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }

    public OnResult onResult;

    @Override
    protected void  onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando endereamento...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... text) {

        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 DSServerModule1Client = new DSProxy.TServerMethods1(con);

            TJSONObject par = new TJSONObject();
            par.addPairs("ID_CONF_VOLUME", idConfVolume);
            par.addPairs("COD_SEC", codSec);
            // COD_FUNC is taken from the logged-in user when the request is built.
            par.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            // NEW_DT_VENC is added only when a date is given, and the string is sent unchanged.
            if(dataVencimento != null)
                par.addPairs("NEW_DT_VENC", dataVencimento);
            // NEW_QTD is sent only for a positive quantity, so 0 or a negative value sends no new
            // quantity.
            if(quantidade > 0)
                par.addPairs("NEW_QTD", quantidade);

            TJSONObject ret = DSServerModule1Client.ConfirmaEnderecamentoConferenciaNota2VolumeEstoque(par);

            // SUCESSO is checked before ERRO, so a reply holding both counts as success.
            if (ret.has("SUCESSO") && ret.getString("SUCESSO").equals("S")) {
                return true;
            }
            else if(ret.has("ERRO")) {
                // The server's error code becomes erro, and FALHA_VALIDACAO entries map COD_PROD,
                // DESCRICAO and MSG straight into the list.
                erro = ret.getString("ERRO");
                TJSONArray resValid = ret.getJSONArray("FALHA_VALIDACAO");
                if(resValid != null && resValid.size() > 0) {
                    for(int i = 0; i < resValid.size(); i++) {
                        ErroValidacao e = new ErroValidacao();
                        e.cod = resValid.getAsJsonObject(i).getString("COD_PROD");
                        e.descricao = resValid.getAsJsonObject(i).getString("DESCRICAO");
                        e.mensagem = resValid.getAsJsonObject(i).getString("MSG");
                        resValidacao.add(e);
                    }
                }
                return false;
            }
        }
        catch (Exception e) {
            // Any exception sets erro to "FALHA"; entries already added remain in resValidacao.
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if(con != null) {
                // Closes the session on every path, including the returns inside the try.
                con.CloseSession();
            }
        }
        // Reached after an exception, or when the reply has neither SUCESSO = "S" nor ERRO; in
        // that second case erro stays empty and the list stays empty.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissed first, so the callback runs with the spinner already closed.
        mProgressDialog.dismiss();
        if(onResult != null) {
            if(result)
                onResult.onSuccess();
            else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }
}

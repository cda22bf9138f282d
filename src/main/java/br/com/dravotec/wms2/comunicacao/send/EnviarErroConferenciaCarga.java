/*
 * Sends one InformarErroConferencia request built from the constructor's codes, product and
 * quantity. The request runs in the background behind a blocking spinner dialog that the
 * constructor starts. When the reply is not a success, doInBackground records the server's ERRO
 * and MSG values. onPostExecute fills default texts for whichever of them is missing and calls
 * OnResult, but only when the dialog's Cancelar button was not pressed.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarErroConferenciaCarga extends AsyncTask<String, Integer, Boolean> {

    public static final String SEPARACAO = "1",
            EM_TRANSPORTE = "4",
            FINALIZADO = "5";

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    /**
     * erro and msg start as null, and onPostExecute relies on that to substitute its default
     * texts.
     */
    private String codBord, tipo, codFunc, gelado, erro, msg;
    private Produto produto;
    private Context context;
    private double qtd;
    private OnResult onResult;

    public EnviarErroConferenciaCarga(Context context, String codBord, String tipo, String codFunc, Produto produto, double qtd, String gelado, OnResult onResult) {
        this.context = context;
        this.codBord = codBord;
        this.tipo = tipo;
        this.codFunc = codFunc;
        this.produto = produto;
        this.qtd = qtd;
        this.gelado = gelado;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        EnvioServidor envioServidor = new EnvioServidor();
        DSRESTConnection conn = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 tServerMethods1 = new DSProxy.TServerMethods1(conn);

            try {
                TJSONObject rErr = new TJSONObject();
                rErr.addPairs("COD_BORD", codBord);
                rErr.addPairs("TIPO", tipo);
                rErr.addPairs("COD_FUNC", codFunc);
                rErr.addPairs("COD_PROD", produto.getCOD());
                rErr.addPairs("QTD", qtd);
                rErr.addPairs("GELADO", gelado);

                TJSONObject ret = tServerMethods1.InformarErroConferencia(rErr);
                // Success needs a non-null reply whose SUCESSO is exactly "S"; each later check
                // also guards against a null reply.
                if (ret != null && ret.has("SUCESSO") && ret.getString("SUCESSO").equals("S")) {
                    return true;
                }
                // ERRO and MSG are read independently, so either, both or neither may be set
                // before false is returned.
                if (ret != null && ret.has("ERRO")) {
                    erro = ret.getString("ERRO");
                }
                if (ret != null && ret.has("MSG")) {
                    msg = ret.getString("MSG");
                }

            } catch (Exception e) {
                // An exception leaves erro and msg as they were, so onPostExecute falls back to
                // both defaults.
                e.printStackTrace();
            }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {
        super.onPostExecute(sucesso);
        mProgressDialog.dismiss();
        // When the Cancelar button has set isCancel, no callback is made at all, whether the
        // request succeeded or not.
        if (!isCancel && onResult != null) {
            if (sucesso) {
                onResult.onSuccess();
            } else {
                // Example: a reply with ERRO but no MSG gives onFail the server's ERRO and the
                // default message text.
                erro = erro == null ? "ERRO" : erro;
                msg = msg == null ? "Falha ao enviar informações!" : msg;
                onResult.onFail(erro, msg);
            }
        }
    }

    public interface OnResult {
        public void onSuccess();

        public void onFail(String erro, String msg);
    }
}

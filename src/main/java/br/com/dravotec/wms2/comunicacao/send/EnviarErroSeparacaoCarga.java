/*
 * Reports a picking error for one product and quantity on a load to the server, with a spinner
 * dialog shown while the call runs on a background thread. The constructor stores its inputs and
 * starts the task at once, so AsyncTask then runs onPreExecute, doInBackground and onPostExecute
 * in that order. doInBackground fills erro and msg from the server reply, and onPostExecute reads
 * them on the main thread to choose onSuccess or onFail. The Cancel button only sets isCancel,
 * which suppresses the callback; the request itself still runs to the end.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarErroSeparacaoCarga extends AsyncTask<String, Integer, Boolean> {
    public static final String SEPARACAO = "1";
    public static final String EM_TRANSPORTE = "4";
    public static final String FINALIZADO = "5";

    private String codBord;
    private String tipo;
    private String codFunc;
    private Produto produto;
    private double qtd;
    private String gelado;

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    private Context context;
    private OnResult onResult;

    private String erro, msg;

    /**
     * Because execute() is called here, each instance sends exactly one request, and an AsyncTask
     * cannot be executed a second time, so a retry needs a new instance.
     */
    public EnviarErroSeparacaoCarga(Context context, String codBord, String tipo, String codFunc, Produto produto, double qtd, String gelado, OnResult onResult) {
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
        // Back and outside taps cannot dismiss the dialog, so the Cancel button is the only user
        // exit; it closes the dialog but leaves the background request running.
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        EnvioServidor envio = new EnvioServidor();
        DSRESTConnection con = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 dm = new DSProxy.TServerMethods1(con);

        try {
            TJSONObject jsonSend = new TJSONObject();
            jsonSend.addPairs("COD_BORD", codBord);
            jsonSend.addPairs("TIPO", tipo);
            jsonSend.addPairs("COD_FUNC", codFunc);
            jsonSend.addPairs("COD_PROD", produto.getCOD());
            jsonSend.addPairs("QTD", qtd);
            jsonSend.addPairs("GELADO", gelado);

            TJSONObject jsonRet = dm.InformarErroSeparacao(jsonSend);

            // Success needs the key SUCESSO with the exact value "S"; a null reply, a missing key
            // or any other value such as "N" counts as failure.
            if (jsonRet != null && jsonRet.has("SUCESSO") && jsonRet.getString("SUCESSO").equals("S")) {
                return true;
            } else {
                // ERRO and MSG are copied only when present, so absent fields stay null and get
                // defaults in onPostExecute.
                if (jsonRet != null && jsonRet.has("ERRO"))
                    erro = jsonRet.getString("ERRO");

                if (jsonRet != null && jsonRet.has("MSG"))
                    msg = jsonRet.getString("MSG");
            }
        } catch (Exception e) {
            // Any exception, for example a null produto or a connection failure, falls through to
            // return false with erro and msg unset, so the caller sees the defaults "ERRO" and
            // "Falha ao enviar informações".
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();

        // After Cancel, neither callback fires, so the caller gets no outcome at all; a null
        // onResult drops it the same way.
        if(!isCancel && onResult != null) {
            if(aBoolean){
                onResult.onSuccess();
            } else {
                erro = erro != null? erro: "ERRO";
                msg = msg != null? msg: "Falha ao enviar informações";
                onResult.onFail(erro, msg);
            }
        }
    }

    public interface OnResult{
        void onSuccess();
        void onFail(String erro, String msg);
    }
}

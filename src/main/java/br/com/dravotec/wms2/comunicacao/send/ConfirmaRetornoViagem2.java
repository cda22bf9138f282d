/*
 * Confirms a trip's return with the server off the UI thread while a spinner dialog is shown. The
 * constructor starts the task at once. doInBackground reads the trip from the local database,
 * uploads each named return image, then sends the trip, the current user and the stock location to
 * ConfirmaRetornoViagemEstoque. It fills erro or resValidacao from the reply or from any
 * exception, and onPostExecute then closes the dialog and calls onSuccess or onFail with those two
 * fields.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Exceptions;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.ArrayList;

public class ConfirmaRetornoViagem2 extends AsyncTask<String, String, Boolean> {
    private Context context;
    private String codViagem;
    public OnResult onResult;
    /**
     * Set to true by the dialog's Cancelar button.
     */
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    /**
     * Stays "" unless the server reply carries ERRO (its text is copied) or an exception is caught
     * ("FALHA"). A validation-only failure leaves it empty.
     */
    public String erro = "";
    /**
     * Filled only from the server's FALHA_VALIDACAO entries and passed to onFail. A non-empty list
     * means the server rejected the return.
     */
    private ArrayList<ResValidacao> resValidacao = new ArrayList<ResValidacao>();

    /**
     * One rejected product: its code, its description and the server's error text for it.
     */
    public class ResValidacao{
        public String codProd;
        public String descricao;
        public String erro;
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ResValidacao> resValidacao);
    }

    /**
     * Constructing the object runs the task, so it must happen on the UI thread. Under AsyncTask
     * rules each instance can run only once, so a retry needs a new object.
     */
    public ConfirmaRetornoViagem2(Context context, String codViagem, OnResult onResult) {
        this.context = context;
        // A null code becomes "" before it goes through f.lPad with 5 and "0". This is the key
        // used later for DBViagem2.get.
        this.codViagem = f.lPad(codViagem == null ? "" : codViagem, 5, "0");
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Retorno...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key and outside touches can't close the dialog. It stays up until onPostExecute
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Shows the first published value as the dialog text, so each update needs at least one
        // string.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSProxy.TServerMethods1 proxy;
        DSRESTConnection conn = null;
        TJSONObject jsonObject;
        EnvioServidor envioServidor;
        try {
            envioServidor = new EnvioServidor();
            conn = Global.getGlobal().getConnection(context);
            proxy = new DSProxy.TServerMethods1(conn);
            // If no trip record comes back and viagem is null, the NullPointerException on the
            // next access lands in the generic catch and ends as erro "FALHA".
            Viagem2 viagem = DBViagem2.get(codViagem);
            jsonObject = new TJSONObject();
            jsonObject.addPairs("COD_VIAGEM", viagem.getCOD_VIAGEM());
            jsonObject.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            jsonObject.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            // Observations are sent only when present and non-empty. Otherwise the key is left out
            // of the request entirely.
            if (viagem.getOBS_RETORNO() != null && !viagem.getOBS_RETORNO().isEmpty())
                jsonObject.addPairs("OBS_RETORNO", viagem.getOBS_RETORNO());
            //Enviar imagens primeiro
            if (viagem.getIMAGEM_RETORNO1() != null && !viagem.getIMAGEM_RETORNO1().isEmpty()) {
                // Each image goes up before the confirmation call, so the server already holds
                // every file the request names. Images go in order 1 to 4. If image 3 fails,
                // images 1 and 2 are already on the server but nothing is confirmed.
                jsonObject.addPairs("IMAGEM_RETORNO1", viagem.getIMAGEM_RETORNO1());
                if (!envioServidor.enviarArquivoImagem(
                        context,
                        new File(App.getDiretorioImagens(),
                                viagem.getIMAGEM_RETORNO1()))) {
                    // Caught by the generic catch below, so the caller only sees erro "FALHA" and
                    // never this message.
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if (viagem.getIMAGEM_RETORNO2() != null && !viagem.getIMAGEM_RETORNO2().isEmpty()) {
                jsonObject.addPairs("IMAGEM_RETORNO2", viagem.getIMAGEM_RETORNO2());
                if (!envioServidor.enviarArquivoImagem(
                        context,
                        new File(App.getDiretorioImagens(),
                                viagem.getIMAGEM_RETORNO2()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if (viagem.getIMAGEM_RETORNO3() != null && !viagem.getIMAGEM_RETORNO3().isEmpty()) {
                jsonObject.addPairs("IMAGEM_RETORNO3", viagem.getIMAGEM_RETORNO3());
                if (!envioServidor.enviarArquivoImagem(
                        context,
                        new File(App.getDiretorioImagens(),
                                viagem.getIMAGEM_RETORNO3()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if (viagem.getIMAGEM_RETORNO4() != null && !viagem.getIMAGEM_RETORNO4().isEmpty()) {
                jsonObject.addPairs("IMAGEM_RETORNO4", viagem.getIMAGEM_RETORNO4());
                if (!envioServidor.enviarArquivoImagem(
                        context,
                        new File(App.getDiretorioImagens(),
                                viagem.getIMAGEM_RETORNO4()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            // The reply replaces the request object. ERRO is checked first, so an ERRO reply is
            // never read for FALHA_VALIDACAO.
            jsonObject = proxy.ConfirmaRetornoViagemEstoque(jsonObject, new TJSONArray());
            if (jsonObject.has("ERRO")) {
                erro = jsonObject.getString("ERRO");
                return false;
            } else {
                TJSONArray jSONArray = jsonObject.getJSONArray("FALHA_VALIDACAO");
                // A missing or empty FALHA_VALIDACAO array with no ERRO counts as success.
                if (jSONArray != null && jSONArray.size() > 0) {
                    for (int i = 0; i < jSONArray.size(); i++) {
                        ResValidacao rv = new ResValidacao();
                        rv.codProd = jSONArray.getAsJsonObject(i).getString("COD_PROD");
                        rv.descricao = jSONArray.getAsJsonObject(i).getString("DESCRICAO");
                        rv.erro = jSONArray.getAsJsonObject(i).getString("ERRO");
                        resValidacao.add(rv);
                    }
                    return false;
                }
            }
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e){
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Runs on every path, success included, so the session is closed once per task. conn
            // is still null if getConnection threw.
            if (conn != null)
                conn.CloseSession();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The dialog is dismissed before the callbacks, so a callback can open its own dialog
        // without overlapping this one.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean)
                onResult.onSuccess();
            else
                onResult.onFail(erro, resValidacao);
        }
    }
}

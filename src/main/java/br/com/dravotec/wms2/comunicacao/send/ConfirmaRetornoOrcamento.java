/*
 * Confirms the return of an orcamento to stock. A background task reads the saved OrcamentoRetorno
 * from the local database, uploads its attached images and then calls the server's confirmation
 * method. Constructing the object starts the task. onPreExecute shows a modal spinner,
 * doInBackground does all the database and network work, and onPostExecute dismisses the dialog
 * and calls OnResult. The fields erro and resValidacao are filled on the background thread and
 * handed to onFail together. onFail therefore gets a server message, "FALHA", or a list of
 * per-product validation failures.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBOrcamentoRetorno;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Exceptions;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoRetorno;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.ArrayList;

public class ConfirmaRetornoOrcamento extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Context context;

    private int codEmp;
    private int codPed;
    private String digito;

    public String erro = "";

    public OnResult onResult;

    private ArrayList<ResValidacao> resValidacao = new ArrayList<>();

    /**
     * codEmp, codPed and digito are the key later passed to DBOrcamentoRetorno.get. execute runs
     * here, so the object must be built on the UI thread and can only run once.
     */
    public ConfirmaRetornoOrcamento(Context context, int codEmp, int codPed, String digito, OnResult onResult) {
        this.context    = context;
        this.codEmp     = codEmp;
        this.codPed     = codPed;
        this.digito     = digito;
        this.onResult   = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Retorno...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... args) {
        super.onProgressUpdate(args);
        mProgressDialog.setMessage(args[0]);
    }

    @Override
    protected Boolean doInBackground(String... args) {

        EnvioServidor env = new EnvioServidor();
        DSRESTConnection connection = null;

        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(connection);

            // If this returns null, or anything throws while the request is being built, control
            // ends in a catch block with erro set to "FALHA".
            OrcamentoRetorno orcPed = DBOrcamentoRetorno.get(codEmp, codPed, digito);

            TJSONObject objSend = new TJSONObject();
            objSend.addPairs("COD_EMP", orcPed.getCOD_EMP());
            objSend.addPairs("COD_PED", orcPed.getCOD_PED());
            objSend.addPairs("DIGITO", orcPed.getDIGITO());
            objSend.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            objSend.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

            // Optional values are sent only when non-null and non-empty, so a blank observation or
            // image name leaves its key out of the request entirely.
            if(orcPed.getOBS_RETORNO() != null && !orcPed.getOBS_RETORNO().isEmpty()) {
                objSend.addPairs("OBS", orcPed.getOBS_RETORNO());
            }
            // Each image name is added to the request, and its file under
            // App.getDiretorioImagens() is uploaded before the server call. Slots go in order 1 to
            // 4. If slot 2's upload fails, slot 1 is already on the server, the thrown
            // Exceptions.Imagem lands in a catch block, and the confirmation is never sent.
            if(orcPed.getIMAGEM_RETORNO1() != null && !orcPed.getIMAGEM_RETORNO1().isEmpty()) {
                objSend.addPairs("IMAGEM1", orcPed.getIMAGEM_RETORNO1());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), orcPed.getIMAGEM_RETORNO1()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if(orcPed.getIMAGEM_RETORNO2() != null && !orcPed.getIMAGEM_RETORNO2().isEmpty()) {
                objSend.addPairs("IMAGEM2", orcPed.getIMAGEM_RETORNO2());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), orcPed.getIMAGEM_RETORNO2()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if(orcPed.getIMAGEM_RETORNO3() != null && !orcPed.getIMAGEM_RETORNO3().isEmpty()) {
                objSend.addPairs("IMAGEM3", orcPed.getIMAGEM_RETORNO3());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), orcPed.getIMAGEM_RETORNO3()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if(orcPed.getIMAGEM_RETORNO4() != null && !orcPed.getIMAGEM_RETORNO4().isEmpty()) {
                objSend.addPairs("IMAGEM4", orcPed.getIMAGEM_RETORNO4());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), orcPed.getIMAGEM_RETORNO4()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }

            TJSONObject resposta = methods.ConfirmaRetornoOrcamentoEstoque(objSend);

            // An ERRO key takes precedence: its text becomes erro and FALHA_VALIDACAO is not read
            // at all.
            if(resposta.has("ERRO")) {
                erro = resposta.getString("ERRO");
                return false;
            } else {
                TJSONArray falha = resposta.getJSONArray("FALHA_VALIDACAO");
                // Each FALHA_VALIDACAO entry becomes one ResValidacao, and any entry at all means
                // failure with erro left "". For example, two rejected products give onFail("",
                // list of 2). A null or empty array falls through to success.
                if(falha != null && falha.size() > 0) {
                    for(int i = 0; i < falha.size(); i++) {
                        ResValidacao resVal = new ResValidacao();
                        resVal.codProd = falha.getAsJsonObject(i).getString("COD_PROD");
                        resVal.descricao = falha.getAsJsonObject(i).getString("DESCRICAO");
                        resVal.erro = falha.getAsJsonObject(i).getString("ERRO");
                        this.resValidacao.add(resVal);
                    }
                    return false;
                }
            }

            return true;

        } catch (DBXException dbx) {
            dbx.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // This runs on every exit, including both early returns and the return true, so an
            // opened session is always closed.
            if(connection != null) {
                connection.CloseSession();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        if(onResult != null) {
            if(result) {
                onResult.onSuccess();
            } else {
                // After an exception the list is empty unless the exception came partway through
                // the validation loop. In that case onFail gets "FALHA" together with the entries
                // read so far.
                onResult.onFail(erro, resValidacao);
            }
        }

    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ResValidacao> res);
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to the task that
     * created it. It carries the product code, description and server error text for one rejected
     * item.
     */
    public class ResValidacao {
        public String codProd;
        public String descricao;
        public String erro;
    }

}

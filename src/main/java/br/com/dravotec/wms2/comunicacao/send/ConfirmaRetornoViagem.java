/*
 * Confirms the return of a Viagem to stock. A background task loads the trip from the local
 * database and loads its items. It then uploads the attached return images and calls
 * ConfirmaRetornoViagemEstoque with the request object and an array argument. Constructing the
 * object starts the task. onPreExecute shows a modal spinner, doInBackground does the database and
 * network work, and onPostExecute dismisses the dialog and calls OnResult. erro and resValidacao
 * are filled on the background thread, and onFail receives both: a message, or the list of
 * products the server rejected.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBViagem;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Exceptions;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.ArrayList;

public class ConfirmaRetornoViagem extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Context context;
    private String codViagem;

    public String erro = "";
    public OnResult onResult;
    private boolean atualizacao;

    private ArrayList<ResValidacao> resValidacao = new ArrayList<>();

    public ConfirmaRetornoViagem(Context context, String codViagem, OnResult onResult) {
        this.context        = context;
        this.atualizacao    = atualizacao;
        // A null codViagem becomes "" before it is passed to f.lPad with 5 and "0"; the stored
        // result is the key later given to DBViagem.getViagem.
        this.codViagem      = f.lPad(codViagem == null ? "" : codViagem, 5, "0");
        this.onResult       = onResult;
        // execute runs inside the constructor, so the object must be created on the UI thread and
        // cannot be run twice.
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
        // Back-button and outside-touch dismissal are off, so this button is the user's way to
        // close the dialog; its listener sets isCancel.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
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

            // If no trip matches, or loading its items throws, control lands in a catch block and
            // erro becomes "FALHA".
            Viagem viagem = DBViagem.getViagem(codViagem);
            viagem.carregarItens();

            TJSONObject objSend = new TJSONObject();
            objSend.addPairs("COD_VIAGEM", viagem.getCOD_VIAGEM());
            objSend.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            objSend.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

            // This request uses the keys OBS_RETORNO and IMAGEM_RETORNO1 to 4, and each is added
            // only when its value is non-null and non-empty.
            if(viagem.getOBS_RETORNO() != null && !viagem.getOBS_RETORNO().isEmpty()) {
                objSend.addPairs("OBS_RETORNO", viagem.getOBS_RETORNO());
            }
            // Each image's file under App.getDiretorioImagens() is uploaded before the server
            // call, in slot order. If the upload for slot 3 fails, slots 1 and 2 are already sent,
            // the thrown Exceptions.Imagem ends in a catch block, and ConfirmaRetornoViagemEstoque
            // is never called.
            if(viagem.getIMAGEM_RETORNO1() != null && !viagem.getIMAGEM_RETORNO1().isEmpty()) {
                objSend.addPairs("IMAGEM_RETORNO1", viagem.getIMAGEM_RETORNO1());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), viagem.getIMAGEM_RETORNO1()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if(viagem.getIMAGEM_RETORNO2() != null && !viagem.getIMAGEM_RETORNO2().isEmpty()) {
                objSend.addPairs("IMAGEM_RETORNO2", viagem.getIMAGEM_RETORNO2());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), viagem.getIMAGEM_RETORNO2()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if(viagem.getIMAGEM_RETORNO3() != null && !viagem.getIMAGEM_RETORNO3().isEmpty()) {
                objSend.addPairs("IMAGEM_RETORNO3", viagem.getIMAGEM_RETORNO3());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), viagem.getIMAGEM_RETORNO3()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }
            if(viagem.getIMAGEM_RETORNO4() != null && !viagem.getIMAGEM_RETORNO4().isEmpty()) {
                objSend.addPairs("IMAGEM_RETORNO4", viagem.getIMAGEM_RETORNO4());
                if(!env.enviarArquivoImagem(this.context, new File(App.getDiretorioImagens(), viagem.getIMAGEM_RETORNO4()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }

            // arrItens is created here and passed as the second argument of the server call; this
            // method adds nothing to it.
            TJSONArray arrItens = new TJSONArray();

            TJSONObject resposta = methods.ConfirmaRetornoViagemEstoque(objSend, arrItens);

            // An ERRO key takes precedence over validation results: its text becomes erro and the
            // method returns false at once.
            if(resposta.has("ERRO")) {
                erro = resposta.getString("ERRO");
                return false;
            } else {
                TJSONArray falha = resposta.getJSONArray("FALHA_VALIDACAO");
                // Every FALHA_VALIDACAO entry becomes one ResValidacao, and one or more entries
                // mean failure with erro still "". For example, three rejected products give
                // onFail("", list of 3). A null or empty array means success.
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
            // This runs after every return and every caught exception, so a session that was
            // opened is always closed.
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

        // The dialog is already dismissed here. With a null onResult the outcome is dropped, and
        // with a listener exactly one of onSuccess or onFail runs.
        if(onResult != null) {
            if(result) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, resValidacao);
            }
        }

    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, ArrayList<ResValidacao> res);
    }

    /**
     * This is an inner, non-static class, so each instance keeps a reference to its enclosing
     * task. It holds the product code, description and server error text for one rejected item.
     */
    public class ResValidacao {
        public String codProd;
        public String descricao;
        public String erro;
    }

}

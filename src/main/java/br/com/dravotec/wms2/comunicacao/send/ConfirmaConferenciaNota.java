/*
 * Confirms the checking of an invoice (nota fiscal) on a background thread while a spinner dialog
 * is shown. It loads the invoice and its items from the local database. It uploads up to four
 * attached images and builds a JSON object with the key, observation and image names. It then
 * sends the key, employee code, items and that object to the server. The outcome reaches OnResult
 * as true or as an erro code, "IMAGEM", "FALHA", "ERRO", "SEM_ITENS" or the server's ERRO value,
 * plus any per-product failures.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBNotaFiscal;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Exceptions;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.NotaFiscal;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.ArrayList;

public class ConfirmaConferenciaNota extends AsyncTask<String, String, Boolean> {
    //recebe o contexto onde a tarefa foi chamada
    private Context context;
    private boolean atualizacao;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";
    /**
     * Filled only from the server's FALHA_VALIDACAO array; it stays empty for local, image and
     * connection failures.
     */
    private ArrayList<ResValidacao> resValidacao = new ArrayList<>();
    private int idNotaFiscal;
    //chama para informar o sucesso ou o erro
    public OnResult onResult;


    /**
     * Construction starts the task, so it must run on the main thread and each instance runs once.
     */
    public ConfirmaConferenciaNota(Context context, int idNotaFiscal, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.idNotaFiscal = idNotaFiscal;
        this.onResult = onResult;
        execute();
    }

    protected void onPreExecute() {
        //prepara a caixa de mensagem de progresso
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);

        mProgressDialog.setMessage("Confirmando Conferência...");

        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
        //informa o progresso para o usuário
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Used only to upload the image files below.
        EnvioServidor env = new EnvioServidor();
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);

            NotaFiscal nota = DBNotaFiscal.getNotaFiscal(this.idNotaFiscal);
            // Must run before JSONItens, which serializes the items it loads.
            nota.carregarItens("", "");

            TJSONObject res;

            TJSONObject notaFiscal = new TJSONObject();

            notaFiscal.addPairs("CHAVE_NFE", nota.getCHAVE());

            // The observation is sent only when non-empty; absent and empty are treated alike.
            if (nota.getOBS_CONFERENCIA() != null && !nota.getOBS_CONFERENCIA().isEmpty()) {
                notaFiscal.addPairs("OBS_CONFERENCIA", nota.getOBS_CONFERENCIA());
            }

            // Each image name is added to the JSON, and the file of that name in
            // App.getDiretorioImagens() is uploaded. A failed upload throws and stops before the
            // confirmation call, but images already uploaded stay on the server.
            if (nota.getIMAGEM1() != null && !nota.getIMAGEM1().isEmpty()) {
                notaFiscal.addPairs("IMAGEM1", nota.getIMAGEM1());
                if (!env.enviarArquivoImagem(context, new File(App.getDiretorioImagens(), nota.getIMAGEM1()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }

            if (nota.getIMAGEM2() != null && !nota.getIMAGEM2().isEmpty()) {
                notaFiscal.addPairs("IMAGEM2", nota.getIMAGEM2());
                if (!env.enviarArquivoImagem(context, new File(App.getDiretorioImagens(), nota.getIMAGEM2()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }

            if (nota.getIMAGEM3() != null && !nota.getIMAGEM3().isEmpty()) {
                notaFiscal.addPairs("IMAGEM3", nota.getIMAGEM3());
                if (!env.enviarArquivoImagem(context, new File(App.getDiretorioImagens(), nota.getIMAGEM3()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }

            if (nota.getIMAGEM4() != null && !nota.getIMAGEM4().isEmpty()) {
                notaFiscal.addPairs("IMAGEM4", nota.getIMAGEM4());
                if (!env.enviarArquivoImagem(context, new File(App.getDiretorioImagens(), nota.getIMAGEM4()))) {
                    throw new Exceptions.Imagem("FALHA AO ENVIAR IMAGEM");
                }
            }

            // Images are uploaded before this check, so an invoice with no items still uploads its
            // images before failing with SEM_ITENS.
            TJSONArray itens = nota.JSONItens();
            if (itens.size() == 0) {
                erro = "SEM_ITENS";
                return false;
            }

            // Sends the invoice key, the logged-in employee code, the item array and the JSON
            // object built above.
            res = server.ConfirmaConferenciaNotaFiscalEstoque(nota.getCHAVE(), Global.getGlobal().getUsuario().getCOD_FUNC(), itens, notaFiscal);

            // Any ERRO key means failure; unlike the cargo task, no MSG is read and entries carry
            // no GELADO.
            if (res.has("ERRO")) {
                this.erro = res.getString("ERRO");
                TJSONArray falhas = res.getJSONArray("FALHA_VALIDACAO");
                if (falhas != null && falhas.size() > 0) {
                    for (int i = 0; i < falhas.size(); i++) {
                        ResValidacao r = new ResValidacao();
                        r.codProd = falhas.getAsJsonObject(i).getString("COD_PROD");
                        r.descricao = falhas.getAsJsonObject(i).getString("DESCRICAO");
                        r.qtd = falhas.getAsJsonObject(i).getDouble("QTD");
                        r.qtdConferido = falhas.getAsJsonObject(i).getDouble("QTD_CONFERIDO");
                        r.qtdPendente = falhas.getAsJsonObject(i).getDouble("QTD_PENDENTE");
                        r.totalItens = falhas.getAsJsonObject(i).getDouble("TOTAL_ITENS");
                        r.erro = falhas.getAsJsonObject(i).getString("ERRO");
                        resValidacao.add(r);
                    }
                }
                return false;
            } else {
                return true;
            }

        } catch (Exceptions.Imagem e) {
            // Image failures map to "IMAGEM", proxy errors to "FALHA" and any other exception to
            // "ERRO". The specific handlers precede the general Exception one so they take effect.
            e.printStackTrace();
            erro = "IMAGEM";
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // Runs on every path, including the SEM_ITENS early return.
            if (conn != null) conn.CloseSession();
        }

        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        //conclui a tarefa, chamando o método da activity preenchido em OnResult
        if (onResult != null) {
            if (result == true) {
                onResult.onSuccess();
            } else {
                // erro may be "SEM_ITENS" with an empty list, which the caller must handle apart
                // from server validation failures.
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    public interface OnResult {
        public void onSuccess();

        public void onFail(String erro, ArrayList<ResValidacao> resValidacao);
    }

    /**
     * A separate type from the cargo task's ResValidacao, with no gelado field, so the two are not
     * interchangeable.
     */
    public class ResValidacao {
        public String codProd;
        public String descricao;
        public Double qtd;
        public Double qtdPendente;
        public Double qtdConferido;
        public Double totalItens;
        public String erro;
    }
}

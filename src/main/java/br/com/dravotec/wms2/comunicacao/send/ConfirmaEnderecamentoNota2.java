/*
 * Sends the confirmation of stock addressing for one note conference header to the server on a
 * background thread and reports the outcome through OnResult. The constructor stores the header id
 * and callback and calls execute() at once, so creating the object starts the work. onPreExecute
 * shows a spinner, doInBackground makes the remote call, and onPostExecute closes the dialog and
 * calls onSuccess or onFail. doInBackground fills erro and resValidacao, and onPostExecute passes
 * both to onFail: erro stays empty when the server rejected the request, and becomes "FALHA" when
 * there was no reply or an exception.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

/**
 * The AsyncTask type arguments are String params, which doInBackground ignores, String progress
 * messages for the dialog, and a Boolean result that tells onPostExecute which callback to call.
 */
public class ConfirmaEnderecamentoNota2 extends AsyncTask<String, String, Boolean> {
    //region 🔧 Atributos

    // contexto de execução
    private Context context;

    // callback resultado
    public OnResult onResult;

    // progress
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    // controle erro
    public String erro = "";
    /**
     * Only doInBackground fills this list, and it goes unchanged to onFail; it can be empty on
     * failure, for example when the server returned nothing.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    // dados entrada
    private int idConfCab;
    private boolean atualizacao;


    //endregion

    //region 🔁 Interface callback

    /**
     * interface de retorno da confirmação de endereçamento (nota 2)
     */
    public interface OnResult {

        /**
         * confirmação realizada com sucesso
         */
        void onSuccess();

        /**
         * falha ao confirmar endereçamento
         */
        void onFail(String codigoErro, ArrayList<ErroValidacao> erros);
    }

    //endregion

    //region 🚀 Construtor

    /**
     * construtor do comando de confirmação de endereçamento da nota (versão 2)
     */
    public ConfirmaEnderecamentoNota2(Context context,
                                      int idConfCab,
                                      OnResult onResult) {

        // inicializa contexto
        this.context = context;

        // parâmetros
        this.atualizacao = atualizacao;
        // This header id is the only value sent to the server, under the key ID_CONF_CAB.
        this.idConfCab = idConfCab;
        // This may be null; onPostExecute then closes the dialog and reports nothing.
        this.onResult = onResult;

        // executa async
        execute();
    }

    //endregion

    //region ⚙️ AsyncTask

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // cria progress
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando endereçamento...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A non-cancelable dialog cannot be closed with back or by tapping outside, so it stays up
        // until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);

        // botão cancelar
        mProgressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                "Cancelar",
                (dialog, which) -> isCancel = true
        );

        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is used, and it replaces the dialog message.
        super.onProgressUpdate(values);

        // atualiza mensagem progress
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // This is declared outside the try so that finally can close the session even when opening
        // or calling throws.
        DSRESTConnection conexao = null;

        try {

            // abre conexão
            conexao = Global.getGlobal().getConnection(context);

            // proxy remoto
            DSProxy.TServerMethods1 dsProxy =
                    new DSProxy.TServerMethods1(conexao);

            // monta json
            TJSONObject jsonInput = new TJSONObject();
            jsonInput.addPairs("ID_CONF_CAB", idConfCab);

            // chama server method
            TJSONObject resultado =
                    dsProxy.ConfirmaEnderecamentoNota2Estoque(jsonInput);

            // sem retorno do servidor
            if (resultado == null) {

                // A null reply is handled like a communication failure: erro is set to "FALHA" and
                // resValidacao stays empty.
                erro = "FALHA";

                return false;
            }

            // sucesso
            if (resultado.has("SUCESSO") &&
                    resultado.getString("SUCESSO").equals("S")) {

                // Success requires SUCESSO to be exactly "S". A missing key or any other value
                // falls through to the error handling below.
                return true;
            }

            // erros validação
            TJSONArray jsonArray =
                    resultado.getJSONArray("ERROS_VALIDACAO");

            // When ERROS_VALIDACAO has entries, they take priority, and the ERRO key of the reply
            // is not read at all.
            if (jsonArray != null && jsonArray.size() > 0) {

                for (int i = 0; i < jsonArray.size(); i++) {

                    TJSONObject objErro =
                            jsonArray.getAsJsonObject(i);

                    ErroValidacao erroVal =
                            new ErroValidacao();

                    // Each entry supplies ERRO as the code and MSG as the message, and its
                    // ID_CONF_ITN is looked up in the local conference items.
                    erroVal.cod =
                            objErro.getString("ERRO");

                    erroVal.mensagem =
                            objErro.getString("MSG");

                    // busca item
                    ConferenciaNotaItem2 item =
                            DBConferenciaNotaItens2.get(
                                    objErro.getInt("ID_CONF_ITN"),
                                    ""
                            );

                    // The label joins product code and description, for example code "123" and
                    // description "ARROZ 5KG" give "123 - ARROZ 5KG". If the local lookup yields
                    // no item, the NullPointerException is caught as "FALHA", and entries added so
                    // far stay in the list.
                    erroVal.descricao =
                            item.getProduto().getCOD()
                                    + " - "
                                    + item.getProduto().getDESCRICAO();

                    // adiciona
                    resValidacao.add(erroVal);
                }

                // Any validation entry makes the result a failure with erro left empty.
                return false;
            }

            // erro genérico
            ErroValidacao erroVal =
                    new ErroValidacao();

            // Without an item list, this generic error has no code or description, only a message
            // chosen from ERRO.
            erroVal.cod = "";
            erroVal.descricao = "";

            // erros específicos
            if (resultado.getString("ERRO").equals("INEXISTENTE")) {

                // ERRO "INEXISTENTE" means the conference was not found, and "STATUS" means it was
                // not generated or was already released.
                erroVal.mensagem =
                        "Conferência não encontrada.";

            } else if (resultado.getString("ERRO").equals("STATUS")) {

                erroVal.mensagem =
                        "Conferência não gerada ou já liberada.";

            } else {

                // Any other ERRO value gets this generic text.
                erroVal.mensagem =
                        "Falha ao confirmar endereçamento.";
            }

            // adiciona erro
            resValidacao.add(erroVal);

            // A reply without SUCESSO "S" and without validation entries ends here, with exactly
            // one entry in the list and erro empty.
            return false;

        } catch (DBXException e) {

            e.printStackTrace();
            // Both catch blocks print the trace and set erro to "FALHA", keeping whatever
            // resValidacao already holds.
            erro = "FALHA";

            return false;

        } catch (Exception e) {

            e.printStackTrace();
            erro = "FALHA";

            return false;

        } finally {

            // finally also runs after the early returns above, so the session is closed on every
            // path.
            if (conexao != null) {
                conexao.CloseSession();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // fecha progress
        mProgressDialog.dismiss();

        // callback
        if (onResult != null) {

            // doInBackground returns a non-null Boolean on every path, so unboxing here cannot
            // fail.
            if (result) {

                // sucesso
                onResult.onSuccess();

            } else {

                // falha
                onResult.onFail(
                        erro,
                        resValidacao
                );
            }
        }
    }

    //endregion
}

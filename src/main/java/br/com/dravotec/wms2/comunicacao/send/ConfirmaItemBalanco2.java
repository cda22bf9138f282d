/*
 * Confirms the counted quantity of one inventory (balanço) line, identified by header, item and
 * section, to the server in the background and reports back through OnResult. The constructor
 * stores the item, the recount and edit flags and the callback, then starts the task.
 * doInBackground builds the JSON from the item and the logged user and returns true only when
 * SUCESSO is "S". On a rejection it stores one validation entry labelled with product, section and
 * expiry date; on an exception it sets erro to "FALHA". onPostExecute dismisses the spinner and
 * then calls one of the callbacks.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaItemBalanco2 extends AsyncTask<String, String, Boolean> {
    //region 🔧 Atributos

    // contexto execução
    private Context context;

    // callback resultado
    public OnResult onResult;

    // progress
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    // controle erro
    public String erro = "";

    // lista validações
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    // dados entrada
    private BalancoItemSecaoVencimento item;

    /**
     * This flag is sent to the server as RECONTAGEM "S" or "N".
     */
    private boolean recontagem;
    /**
     * This flag is sent to the server as EDICAO "S" or "N".
     */
    private boolean edicao;
    private boolean atualizacao;

    //endregion

    //region 🔁 Interface callback

    /**
     * interface de retorno da confirmação de item de balanço (versão 2 + edição)
     */
    public interface OnResult {

        /**
         * confirmação realizada com sucesso
         */
        void onSuccess();

        /**
         * falha ao confirmar item de balanço
         */
        void onFail(String codigoErro, ArrayList<ErroValidacao> erros);
    }

    //endregion

    //region 🚀 Construtor

    /**
     * construtor do comando de confirmação do item de balanço (versão 2 + edição)
     */
    public ConfirmaItemBalanco2(Context context,
                                BalancoItemSecaoVencimento item,
                                boolean recontagem,
                                boolean edicao,
                                OnResult onResult) {

        // contexto
        this.context = context;

        // dados
        this.item = item;
        this.recontagem = recontagem;
        this.edicao = edicao;

        // callback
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
        mProgressDialog.setMessage("Confirmando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A non-cancelable dialog keeps the user on this screen until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                "Cancelar",
                (dialog, which) -> isCancel = true
        );

        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The first progress value becomes the spinner text.
        super.onProgressUpdate(values);

        // atualiza texto progress
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // This is held outside the try so that finally can close the session on every outcome.
        DSRESTConnection dsConnection = null;

        try {

            // abre conexão
            dsConnection = Global.getGlobal().getConnection(context);

            // proxy remoto
            DSProxy.TServerMethods1 dsProxy =
                    new DSProxy.TServerMethods1(dsConnection);

            // json entrada
            TJSONObject jsonInput = new TJSONObject();

            // The header, item and section ids together identify the counted line on the server.
            jsonInput.addPairs("ID_BALANCO_CAB", item.getID_BALANCO_CAB());
            jsonInput.addPairs("ID_BALANCO_ITN", item.getID_BALANCO_ITN());
            jsonInput.addPairs("ID_BALANCO_SEC", item.getID_BALANCO_SEC());

            // data vencimento
            if (item.getDATA_VENCIMENTO() != null) {

                // An expiry date is sent formatted with its time by
                // f.converterDateEmStringComHora; when there is none, the key is sent as an empty
                // string.
                jsonInput.addPairs(
                        "DATA_VENCIMENTO",
                        f.converterDateEmStringComHora(
                                item.getDATA_VENCIMENTO().toDate()
                        )
                );

            } else {

                jsonInput.addPairs("DATA_VENCIMENTO", "");
            }

            jsonInput.addPairs(
                    "DATA_VENCIMENTO",
                    item.getDATA_VENCIMENTO() != null
                            ? f.converterDateEmStringComHora(
                            item.getDATA_VENCIMENTO().toDate())
                            : ""
            );

            // VENC_INDETERMINADO is sent exactly as the item holds it, alongside the possibly
            // empty date.
            jsonInput.addPairs(
                    "VENC_INDETERMINADO",
                    item.getVENC_INDETERMINADO()
            );

            jsonInput.addPairs("COD_PROD", item.getCOD_PROD());

            // The employee code is read from the logged user, so Global must have a user before
            // confirming.
            jsonInput.addPairs(
                    "COD_FUNC",
                    Global.getGlobal().getUsuario().getCOD_FUNC()
            );

            jsonInput.addPairs("COD_SEC", item.getCOD_SEC());

            jsonInput.addPairs(
                    "ESTOQUE_ZERADO",
                    item.getESTOQUE_ZERADO()
            );

            jsonInput.addPairs(
                    "CODIGO_BIPADO",
                    item.getCODIGO_BIPADO()
            );

            // The counted quantity is converted with doubleValue, so a null count throws, and the
            // generic catch reports "FALHA".
            jsonInput.addPairs(
                    "QTD",
                    item.getQTD_CONTAGEM().doubleValue()
            );

            // These booleans become "S" or "N", for example a recount that is not an edit sends
            // RECONTAGEM "S" and EDICAO "N".
            jsonInput.addPairs(
                    "RECONTAGEM",
                    recontagem ? "S" : "N"
            );

            jsonInput.addPairs(
                    "EDICAO",
                    edicao ? "S" : "N"
            );

            // chamada remota
            TJSONObject resultado =
                    dsProxy.ConfirmaItemBalancoEstoque2(jsonInput);

            // sucesso
            if (resultado.has("SUCESSO") &&
                    resultado.getString("SUCESSO").equals("S")) {

                // Only SUCESSO equal to "S" counts as success.
                return true;

            } else {

                // monta erro
                ErroValidacao e =
                        new ErroValidacao();

                // The entry's code is the section id, not a server code; for example, section 7
                // gives cod "7".
                e.cod = "" + item.getID_BALANCO_SEC();

                // The server's MSG becomes the message shown for this line.
                e.mensagem =
                        resultado.getString("MSG");

                // descrição complementar
                String descricaoProduto =
                        item.getProduto().getDESCRICAO()
                                + "\nSeção: "
                                + item.getSECAO_DESC()
                                + "\nDt Venc: ";

                // vencimento
                if (item.getDATA_VENCIMENTO() == null) {

                    // With no date, the label ends in "Dt Venc:  Indeterminado", with two spaces,
                    // because the prefix already ends in one.
                    descricaoProduto += " Indeterminado";

                } else if (item.getDATA_VENCIMENTO() != null) {

                    // A dated item shows its expiry without the time, unlike the value sent in the
                    // request.
                    descricaoProduto +=
                            f.converterDateEmStringSemHora(
                                    item.getDATA_VENCIMENTO().toDate()
                            );
                }

                // The label has three lines: product description, section description and expiry.
                e.descricao = descricaoProduto;

                // adiciona lista
                resValidacao.add(e);
            }

        } catch (DBXException e) {

            e.printStackTrace();
            // Both catch blocks mark the failure as "FALHA" and leave the validation list as it
            // was.
            erro = "FALHA";

        } catch (Exception e) {

            e.printStackTrace();
            erro = "FALHA";

        } finally {

            if (dsConnection != null) {
                // The session is closed after success, rejection or exception.
                dsConnection.CloseSession();
            }
        }

        // Every path except the success return ends here with false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // fecha progress
        mProgressDialog.dismiss();

        // retorno usuário
        if (onResult != null) {

            // result is always non-null, because doInBackground returns only literal booleans.
            if (result) {

                onResult.onSuccess();

            } else {

                onResult.onFail(
                        erro,
                        resValidacao
                );
            }
        }
    }

    //endregion
}

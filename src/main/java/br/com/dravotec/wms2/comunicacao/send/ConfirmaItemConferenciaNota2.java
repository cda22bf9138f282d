/*
 * Confirms one counted item of a note conference to the server in the background and reports
 * through OnResult. The constructor stores the item and callback and starts the task.
 * doInBackground sends the item's ids, product, counted and missing quantities, expiry date and
 * type, together with the user, stock location and company held in Global. Unlike the other
 * confirmations here, it keeps the server reply in the resultado field, so onPostExecute can pass
 * the whole reply to onSuccess. On a rejection it adds one validation entry; on an exception it
 * sets erro to "FALHA". onFail receives both values.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaItemConferenciaNota2 extends AsyncTask<String, String, Boolean> {
    //region 🔧 Atributos

    // contexto execução
    private Context context;

    // progresso
    private ProgressDialog mProgressDialog;
    /**
     * The cancel button of the progress dialog sets this flag.
     */
    private boolean isCancel = false;

    // callback resultado
    public OnResult onResult;

    // controle erro
    public String erro = "";

    // lista validação
    private ArrayList<ErroValidacao> listaErroValidacao = new ArrayList<>();

    // dados entrada
    private ConferenciaNota2 conferencia;
    /**
     * This item supplies the ids, quantities, date and type sent to the server, and labels the
     * error entry.
     */
    private ConferenciaNotaItem2 item;

    // retorno JSON
    private TJSONObject resultado;


    //endregion

    //region 🔁 Interface callback

    /**
     * interface de retorno da confirmação de item da conferência de nota
     */
    public interface OnResult {

        /**
         * confirmação realizada com sucesso e json retornado
         */
        void onSuccess(TJSONObject retorno);

        /**
         * falha e lista de validação
         */
        void onFail(String codigoErro, ArrayList<ErroValidacao> erros);
    }

    //endregion

    //region 🚀 Construtor

    /**
     * construtor do comando de confirmação do item (conferência de nota)
     */
    public ConfirmaItemConferenciaNota2(Context context,
                                        ConferenciaNotaItem2 item,
                                        OnResult onResult) {

        // contexto
        this.context = context;

        // dados
        this.item = item;
        this.conferencia = conferencia;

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

        // progress
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog ignores back and outside taps, so it closes only in onPostExecute.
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
        // The first progress value replaces the dialog message.
        super.onProgressUpdate(values);

        // atualiza mensagem
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // This is declared outside the try so that finally can close the session whatever happens.
        DSRESTConnection dsConnection = null;

        try {

            // conexão servidor
            dsConnection = Global.getGlobal().getConnection(context);

            // proxy remoto
            DSProxy.TServerMethods1 dsProxy =
                    new DSProxy.TServerMethods1(dsConnection);

            // JSON entrada
            TJSONObject jsonInput = new TJSONObject();

            // The conference header id, item id and product identify the line being confirmed.
            jsonInput.addPairs("ID_CONF_CAB", item.getID_CONF_CAB());
            jsonInput.addPairs("ID_CONF_ITN", item.getID_CONF_ITN());
            jsonInput.addPairs("COD_PROD", item.getCOD_PROD());
            jsonInput.addPairs(
                    "COD_FUNC",
                    Global.getGlobal().getUsuario().getCOD_FUNC()
            );

            // Both quantities go through doubleValue, so a null count or shortage throws, and the
            // catch reports "FALHA".
            jsonInput.addPairs("QTD_CONTAGEM", item.getQTD_CONTAGEM().doubleValue());
            jsonInput.addPairs("QTD_FALTA", item.getQTD_FALTA().doubleValue());

            // Stock location and company come from the global session, not from the item, so both
            // must be set in Global before confirming.
            jsonInput.addPairs(
                    "ID_LOCAL_ESTOQUE",
                    Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()
            );

            jsonInput.addPairs(
                    "COD_EMP",
                    Global.getGlobal().getEmpresa().getCOD_EMP()
            );

            // data vencimento
            if (f.isValidDate(item.getDATA_VENCIMENTO())) {

                // Only dates accepted by f.isValidDate are converted with their time; any other
                // value is sent as an empty string.
                jsonInput.addPairs(
                        "DATA_VENCIMENTO",
                        f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate())
                );

            } else {

                jsonInput.addPairs("DATA_VENCIMENTO", "");
            }

            // TIPO is passed through exactly as the item holds it.
            jsonInput.addPairs("TIPO", item.getTIPO());

            // chamada servidor
            resultado = dsProxy.ConfirmaItemConferenciaNota2Estoque(jsonInput);

            // sucesso
            if (resultado.has("SUCESSO") &&
                    resultado.getString("SUCESSO").equals("S")) {

                // resultado was stored in the field before this check, so onPostExecute can hand
                // the whole reply to onSuccess.
                return true;

            } else {

                // erro validação
                ErroValidacao erroVal = new ErroValidacao();

                // The entry's code is the conference item id, for example item 42 gives cod "42".
                erroVal.cod = "" + item.getID_CONF_ITN();
                erroVal.mensagem = resultado.getString("MSG");

                // The label joins product code and description with " - ".
                erroVal.descricao =
                        item.getProduto().getCOD() +
                                " - " +
                                item.getProduto().getDESCRICAO();

                // At most one entry is added, because each task confirms a single item.
                listaErroValidacao.add(erroVal);
            }

        } catch (DBXException e) {

            e.printStackTrace();
            // Both catch blocks set erro to "FALHA"; a null reply also ends up here, as soon as
            // resultado.has is called.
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

        // Every path except the success return reaches this line, so both a rejection and an
        // exception give false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // fecha progresso
        mProgressDialog.dismiss();

        // callback
        if (onResult != null) {

            if (result) {

                // onSuccess receives the full server reply; on failure, only erro and the list are
                // passed, even when a rejected reply was received.
                onResult.onSuccess(resultado);

            } else {

                onResult.onFail(erro, listaErroValidacao);
            }
        }
    }

    //endregion
}

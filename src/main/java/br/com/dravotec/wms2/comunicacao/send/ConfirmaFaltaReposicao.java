/*
 * Reports a shortage for one replenishment order line to the server in the background and answers
 * through OnResult. The constructor starts the task at once. doInBackground sends the logged user,
 * the line's ids, product, stock location and QTD_FALTA to the separation confirmation method,
 * with ID_ESTOQUE_AEREO and QTD_SEP fixed at 0. It then returns true only when SUCESSO is "S". On
 * any other outcome it leaves at most one validation entry, built from the server's MSG, or sets
 * erro to "FALHA" on an exception. onPostExecute dismisses the spinner and calls onSuccess or
 * onFail with those values.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaFaltaReposicao extends AsyncTask<String, String, Boolean> {
    //region 🔧 Atributos

    private Context context;

    public OnResult onResult;

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    /**
     * This is set to "FALHA" only when an exception occurs; a server rejection leaves it empty.
     */
    public String erro = "";

    /**
     * It holds at most one entry, added only when the rejected reply carries a non-empty MSG.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();

    /**
     * Every value sent comes from this line, except COD_FUNC and the two fixed zeros; its product
     * and section also label the error.
     */
    private ReposicaoPed item;


    //endregion

    //region 🔁 Interface callback

    /**
     * interface de retorno da confirmação de falta reposição
     */
    public interface OnResult {

        /**
         * confirmação realizada com sucesso
         */
        void onSuccess();

        /**
         * falha ao confirmar falta da reposição
         */
        void onFail(String codigoErro, ArrayList<ErroValidacao> erros);
    }

    //endregion

    //region 🚀 Construtor

    public ConfirmaFaltaReposicao(
            Context context,
            ReposicaoPed item,
            OnResult onResult) {

        // contexto execução
        this.context = context;

        // parâmetros
        this.item = item;
        // A null callback means the result is silently dropped after the dialog closes.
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
        mProgressDialog.setMessage("Confirmando Falta Reposição...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be closed by back or by tapping outside, so it stays until
        // onPostExecute.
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
        // The first progress value replaces the dialog message.
        super.onProgressUpdate(values);

        // atualiza mensagem
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... voids) {

        // This is kept outside the try so that finally can close it after any outcome.
        DSRESTConnection dsConnection = null;

        try {

            // abre conexão com servidor
            dsConnection = Global.getGlobal()
                    .getConnection(context);

            // proxy remoto
            DSProxy.TServerMethods1 dsProxy =
                    new DSProxy.TServerMethods1(dsConnection);

            // monta JSON entrada
            TJSONObject jsonInput = new TJSONObject();

            // The employee code comes from the logged user in Global, so a user must be set before
            // this task runs.
            jsonInput.addPairs(
                    "COD_FUNC",
                    Global.getGlobal()
                            .getUsuario()
                            .getCOD_FUNC()
            );

            jsonInput.addPairs(
                    "ID_REPOSICAO_CAB",
                    item.getID_REPOSICAO_CAB()
            );

            jsonInput.addPairs(
                    "ID_REPOSICAO_PED",
                    item.getID_REPOSICAO_PED()
            );

            jsonInput.addPairs(
                    "COD_PROD",
                    item.getCOD_PROD()
            );

            jsonInput.addPairs(
                    "ID_LOCAL_ESTOQUE",
                    item.getID_LOCAL_ESTOQUE()
            );

            // The separation confirmation is sent with no aerial stock id and nothing separated,
            // so QTD_FALTA is the only quantity it carries.
            jsonInput.addPairs("ID_ESTOQUE_AEREO", 0);

            jsonInput.addPairs("QTD_SEP", 0);

            jsonInput.addPairs(
                    "QTD_FALTA",
                    item.getQTD_FALTA()
            );

            // chamada servidor
            TJSONObject resultado =
                    dsProxy.ConfirmaSeparacaoReposicaoEstoque(jsonInput);

            // verifica sucesso
            if (resultado.has("SUCESSO") &&
                    resultado.getString("SUCESSO").equals("S")) {

                // SUCESSO must be exactly "S"; anything else is treated as a rejection.
                return true;

            } else {

                // monta mensagem de erro
                if (resultado.has("MSG") &&
                        resultado.getString("MSG") != null &&
                        !resultado.getString("MSG").isEmpty()) {

                    // A rejection without MSG, or with an empty MSG, adds nothing, so onFail gets
                    // an empty erro and an empty list.
                    ErroValidacao erroVal =
                            new ErroValidacao();

                    erroVal.mensagem =
                            resultado.getString("MSG");

                    erroVal.cod = "";

                    // The label puts the product description, then the section on a new line, for
                    // example "LEITE 1L\n SEÇÃO:  FRIOS".
                    erroVal.descricao =
                            item.getProduto().getDESCRICAO()
                                    + "\n SEÇÃO:  "
                                    + item.getSecao().getDESCRICAO();

                    resValidacao.add(erroVal);
                }
            }

        } catch (DBXException e) {

            e.printStackTrace();
            // A remote-call exception and any other exception are handled the same way, by marking
            // the failure as "FALHA".
            erro = "FALHA";

        } catch (Exception e) {

            e.printStackTrace();
            // This also catches a null reply, which throws as soon as resultado.has is called.
            erro = "FALHA";

        } finally {

            // fecha sessão
            if (dsConnection != null) {
                // The session is closed after success, rejection or exception alike.
                dsConnection.CloseSession();
            }
        }

        // Every path except the success return reaches this line, so a rejection and an exception
        // both yield false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // fecha progress
        mProgressDialog.dismiss();

        // chama callback
        if (onResult != null) {

            // result is never null, because both returns in doInBackground are literal booleans.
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

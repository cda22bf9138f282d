/*
 * Sends a stock-count confirmation to the server on a background thread while a spinner dialog
 * stays on screen, then reports the outcome to the caller. The constructor stores the count id and
 * the recount and validation flags and starts the task at once. doInBackground builds one JSON
 * parameter object, calls the remote method, and turns the reply into either true or a list of
 * ErroValidacao entries plus the erro string. onPostExecute dismisses the dialog and passes that
 * state to OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

/**
 * The String params passed to doInBackground are never read. The String progress type only feeds
 * the dialog text, and the Boolean result selects onSuccess or onFail.
 */
public class ConfirmaBalanco2 extends AsyncTask<String, String, Boolean> {
    //recebe o contexto onde a tarefa foi chamada
    private Context context;
    private boolean atualizacao;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";
    /**
     * Filled only in doInBackground and read only in onPostExecute, which AsyncTask runs after
     * doInBackground finishes, so the list needs no locking.
     */
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();
    private int idBalanco;
    private boolean recontagem;
    private boolean validacao;
    //chama para informar o sucesso ou o erro
    public OnResult onResult;


    /**
     * Calling execute() here means constructing the object starts the task, so the constructor
     * must run on the main thread and each instance runs only once.
     */
    public ConfirmaBalanco2(Context context, int idBalanco, boolean recontagem, boolean validacao, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.idBalanco = idBalanco;
        this.recontagem = recontagem;
        this.validacao = validacao;
        this.onResult = onResult;
        execute();
    }

    protected void onPreExecute() {
        //prepara a caixa de mensagem de progresso
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);

        mProgressDialog.setMessage("Confirmando Balanço...");

        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses and outside touches do not close the dialog; only onPostExecute dismisses
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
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

        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);

            TJSONObject res;


            TJSONObject param = new TJSONObject();

            param.addPairs("ID_BALANCO_CAB", idBalanco);
            // The booleans become "S"/"N" flags, e.g. recontagem=true and validacao=false send
            // RECONTAGEM "S" and VALIDACAO_BALANCO "N".
            param.addPairs("RECONTAGEM", recontagem ? "S" : "N");
            param.addPairs("VALIDACAO_BALANCO", validacao ? "S" : "N");
            param.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

            res = server.ConfirmaBalancoEstoque2(param);

            // A null reply sets erro to "FALHA" and leaves the list empty.
            if (res == null) {
                erro = "FALHA";
                return false;
            }

            // Success requires SUCESSO to be present and exactly "S"; any other value falls
            // through to the error handling below.
            if (res.has("SUCESSO") && res.getString("SUCESSO").equals("S")) {
                return true;
            }

            // ERROS_VALIDACAO is read only when validation was requested; a missing or empty array
            // falls through to the single generic message below.
            if (this.validacao) {
                TJSONArray erros = res.getJSONArray("ERROS_VALIDACAO");

                if (erros != null && erros.size() > 0) {
                    for (int i = 0; i < erros.size(); i++) {
                        TJSONObject e = erros.getAsJsonObject(i);
                        ErroValidacao erroValidacao = new ErroValidacao();

                        erroValidacao.cod = e.getString("ERRO");
                        erroValidacao.mensagem = e.getString("MSG");
                        // For PROD_DESC "ARROZ" and SECAO_DESC "A1" this gives "ARROZ\nSeção: A1
                        // - Dt Venc: ", to which the date or " Indeterminado" is appended.
                        erroValidacao.descricao = e.getString("PROD_DESC") + "\nSeção: " + e.getString("SECAO_DESC") + "  - " + "Dt Venc: ";

                        if (e.getString("DATA_VENCIMENTO").isEmpty() || !f.isValidDate(e.getString("DATA_VENCIMENTO"))) {
                            erroValidacao.descricao += " Indeterminado";
                        } else {
                            // The date is parsed and reformatted without the time; only valid,
                            // non-empty strings reach this branch.
                            erroValidacao.descricao += f.converterDateEmStringSemHora(f.converterStringEmDate(e.getString("DATA_VENCIMENTO")));
                        }

                        resValidacao.add(erroValidacao);
                    }
                    // erro stays "" here, so the caller tells validation failures apart by the
                    // list contents.
                    return false;
                }
            }

            // One entry with empty cod and descricao; the message is chosen first by the ERRO
            // code, then by the flags, with validacao taking precedence over recontagem.
            ErroValidacao erroValidacao = new ErroValidacao();
            erroValidacao.cod = "";
            erroValidacao.descricao = "";

            if (res.getString("ERRO") != null && res.getString("ERRO").equals("INEXISTENTE")) {
                erroValidacao.mensagem = "Balanco não encontrado.";
            } else if (res.getString("ERRO") != null && res.getString("ERRO").equals("STATUS")) {
                erroValidacao.mensagem = "Balanco náo gerado ou já liberado.";
            } else {

                if (this.validacao) {
                    erroValidacao.mensagem = "Falha ao validar do Balanço.";
                } else if (recontagem) {
                    erroValidacao.mensagem = "Falha ao confirmar recontagem do Balanço.";
                } else {
                    erroValidacao.mensagem = "Falha ao confirmar contagem do Balanço.";
                }


            }

            resValidacao.add(erroValidacao);
            return false;


        } catch (DBXException e) {
            // Entries added to resValidacao before the exception stay in the list handed to
            // onFail.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (conn != null) conn.CloseSession();
        }

        // Reached only after one of the catch blocks.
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
                onResult.onFail(erro, resValidacao);
            }
        }
    }

    /**
     * onFail gets erro "FALHA" for a null reply or an exception and "" otherwise, together with
     * the collected entries.
     */
    public interface OnResult {
        public void onSuccess();

        public void onFail(String erro, ArrayList<ErroValidacao> resValidacao);
    }
}

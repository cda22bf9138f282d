/*
 * Confirms the picking of an Orcamento against the server in the background while a spinner dialog
 * blocks the screen. The constructor stores the order keys and starts the task at once, so it must
 * be built on the UI thread, and each instance runs only once. doInBackground first checks the
 * locally stored unsynced items, then sends them with the volume count to the server. Failures
 * from either stage fill erro, msg and resValidacao, which onPostExecute hands to OnResult.onFail;
 * a true result calls onSuccess instead.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBOrcamento;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.beans.OrcamentoItem;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaSeparacaoOrcamento extends AsyncTask<String, String, Boolean> {

    public OnResult onResult;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Context context;
    private boolean atualizacao;
    private boolean gravarLog;
    private int volumes;
    private int codEmp, codPed;
    private String digito;
    /**
     * Failure code and server message passed to onFail; both stay empty when the local quantity
     * check fails, so the caller must look at the resValidacao entries instead.
     */
    public String erro = "", msg = "";
    /**
     * Filled on the background thread and read in onPostExecute; it holds one entry for a local
     * quantity failure or one per server validation failure.
     */
    private ArrayList<ResValidacao> resValidacao = new ArrayList<>();

    public ConfirmaSeparacaoOrcamento(Context context, int codEmp, int codPed, String digito, boolean gravarLog, int volumes, OnResult onResult) {
        this.context = context;
        this.atualizacao = this.atualizacao;
        this.gravarLog = gravarLog;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.volumes = volumes;
        this.onResult = onResult;
        // The task starts as soon as the object is created, and AsyncTask allows only one execute
        // per instance, so a retry needs a new object.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Separacao...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back press and outside touches do not close the dialog, so the screen stays blocked
        // until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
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
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection conn = null;
        try {
            Orcamento orcamento = DBOrcamento.getOrcamento(codEmp, codPed, digito);
            // Loads the items not yet synchronized, which the loop below checks before any server
            // contact.
            orcamento.carregarItensNaoSincronizados(true);

            // A negative pending quantity blocks the confirmation locally
            for (OrcamentoItem item : orcamento.getItensNaoSincronizados()) {
                // Stops at the first item with a negative pending quantity, so at most one local
                // entry is reported. Example: QTD 10, QTD_CONFERIDO 6 and QTD_FALTA 2 give a
                // reported qtdPendente of 2, and 3 checked locally plus 1 missing locally give
                // qtdSeparado 4.
                if (item.getQtd_pendente() < 0) {
                    // This local variable named erro shadows the erro field, which keeps its empty
                    // value on this path.
                    ResValidacao erro = new ResValidacao();
                    erro.codProd = item.getCOD_PROD();
                    erro.descricao = item.getProduto().getDESCRICAO();
                    erro.qtd = item.getQTD_CONFERIDO_LOCAL();
                    erro.qtdPendente = item.getQTD() - item.getQTD_CONFERIDO() - item.getQTD_FALTA();
                    erro.qtdSeparado = item.getQTD_CONFERIDO_LOCAL() + item.getQTD_FALTA_LOCAL();
                    erro.qtdFalta = item.getQTD_FALTA() + item.getQTD_FALTA_LOCAL();
                    erro.totalItens = item.getQTD();
                    // The marker "QTD" tags this entry as coming from the local check rather than
                    // from the server.
                    erro.erro = "QTD";
                    resValidacao.add(erro);
                    return false;
                }
            }

            // Reached only when every unsynced item passed the check, so no server session is
            // opened for a local failure.
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 tServerMethods1 = new DSProxy.TServerMethods1(conn);

            TJSONObject retorno = tServerMethods1.ConfirmaSeparacaoOrcamentoEstoque(orcamento.getCOD_EMP(), orcamento.getCOD_PED(),
                    orcamento.getDIGITO(), Global.getGlobal().getUsuario().getCOD_FUNC(), orcamento.JSONItens(), volumes);

            // Any ERRO key means failure, even when FALHA_VALIDACAO is absent or empty; MSG is
            // optional and defaults to an empty string.
            if (retorno.has("ERRO")) {
                erro = retorno.getString("ERRO");
                msg = retorno.has("MSG") ? retorno.getString("MSG") : "";

                TJSONArray jArray = retorno.getJSONArray("FALHA_VALIDACAO");
                if (jArray != null && jArray.size() > 0) {
                    for (int i = 0; i < jArray.size(); i++) {
                        // Copies one server row into a ResValidacao for each array element,
                        // keeping the array order.
                        ResValidacao erro = new ResValidacao();
                        erro.codProd = jArray.getAsJsonObject(i).getString("COD_PROD");
                        erro.descricao = jArray.getAsJsonObject(i).getString("DESCRICAO");
                        erro.qtd = jArray.getAsJsonObject(i).getDouble("QTD");
                        erro.qtdSeparado = jArray.getAsJsonObject(i).getDouble("QTD_SEPARADO");
                        erro.qtdPendente = jArray.getAsJsonObject(i).getDouble("QTD_PENDENTE");
                        erro.qtdFalta = jArray.getAsJsonObject(i).getDouble("QTD_FALTA");
                        erro.totalItens = jArray.getAsJsonObject(i).getDouble("TOTAL_ITENS");
                        erro.erro = jArray.getAsJsonObject(i).getString("ERRO");
                        resValidacao.add(erro);
                    }
                }
                return false;
            }

            // Runs only after a successful confirmation, and only when logging was requested and
            // the company setting says the status advances only on finish. The return value of
            // this server call is not read, so it cannot turn the result into a failure.
            if (gravarLog && Global.getGlobal().getEmpresa().avancaStatusSeparacaoApenasQuandoFinaliza()) {
                tServerMethods1.VerificaSeparacaoFinalizadaOrcamento(Global.getGlobal().getUsuario().getCOD_FUNC(),
                        orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO());
            }

            return true;
        } catch (DBXException e) {
            // Both exception branches set the same generic code, so a connection or parsing
            // failure gives onFail "ERRO" with an empty msg and whatever resValidacao already
            // held.
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // conn is still null when the local check failed or getConnection threw; otherwise the
            // session is closed on every path, including the early returns.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the UI thread after doInBackground, and the dialog is dismissed before either
        // callback runs.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, msg, resValidacao);
            }
        }
    }

    /**
     * One item that failed validation, taken either from the local negative-pending check or from
     * a server FALHA_VALIDACAO row. It is an inner, non-static class, so each instance is tied to
     * a task instance.
     */
    public class ResValidacao {

        public String codProd;
        public String descricao;
        public Double qtd;
        public Double qtdSeparado;

        public Double qtdPendente;
        public Double qtdFalta;
        public Double totalItens;
        public String erro;
    }

    public interface OnResult {
        void onSuccess();

        void onFail(String erro, String msg, ArrayList<ResValidacao> resVal);
    }
}

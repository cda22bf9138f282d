/*
 * Confirms the count of one order, keyed by codEmp, codPed and digito, by sending its locally
 * counted items to the remote server on a background thread under a modal spinner. doInBackground
 * loads the order from the local database, stops at the first unsynced item whose pending quantity
 * is negative, and otherwise sends the items as JSON together with the volume count and a
 * finishing flag. If the reply has no ERRO, every ORCAMENTO_ITN row of the order is reset and
 * marked synced, and a server log entry may be written. erro, msg and the ResValidacao list are
 * filled on the worker thread and handed to onFail in onPostExecute.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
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

public class ConfirmaConferenciaOrcamento extends AsyncTask<String, String, Boolean> {

    private Context context;
    private boolean atualizacao;
    private boolean gravarlog;
    private int codEmp;
    private int codPed;
    private int volumes;
    private String digito;
    private boolean finalizando;

    private boolean isCancel = false;
    public String erro = "";
    public String msg = "";
    private ArrayList<ResValidacao> resValidacao = new ArrayList<>();

    private ProgressDialog mProgressDialog;

    /**
     * gravarlog asks for a server log entry after a successful confirmation, volumes is sent as
     * given, and finalizando becomes "S" or "N"; execute() runs at the end, so the task starts at
     * once and must be created on the UI thread.
     */
    public ConfirmaConferenciaOrcamento(Context context, int codEmp, int codPed, String digito, boolean gravarlog, int volumes, boolean finalizando, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.gravarlog = gravarlog;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.volumes = volumes;
        this.finalizando = finalizando;
        this.onResult = onResult;
        this.execute();
    }

    /**
     * onFail receives empty erro and msg with one "QTD" entry when the local check fails, the
     * server's ERRO and MSG when the server rejects the request, and "FALHA" after an exception.
     */
    public interface OnResult {
        public void onSuccess();
        public void onFail(String erro, String msg, ArrayList<ResValidacao> resValidacao);
    }


    /**
     * A non-static inner class, so each instance holds a reference to the task that created it and
     * can only be built from a task instance. The quantities are boxed Double values.
     */
    public class ResValidacao {
        public String codProd;
        public String descricao;
        public Double qtd;
        public Double qtdConferido;
        public Double qtdPendente;
        public Double totalItens;
        public String erro;
    }

    public OnResult onResult;

    @Override
    protected void  onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Conferência...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // The anonymous listener does what the lambdas in the other tasks do and only sets
        // isCancel.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... text) {

        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 DSServerModule1Client = new DSProxy.TServerMethods1(con);
            Orcamento orc = DBOrcamento.getOrcamento(codEmp, codPed, digito);

            // Loads the unsynced items that getItensNaoSincronizados returns in the loop below.
            orc.carregarItensNaoSincronizados(false);
            for(OrcamentoItem item : orc.getItensNaoSincronizados()) {

                // The local check stops at the first item with a negative pending quantity, before
                // any server call, and returns a single entry. For QTD 10, QTD_CONFERIDO 4 and
                // QTD_FALTA_CONFERENCIA 1, qtdPendente is 10 - 4 - 1 = 5, and qtdConferido adds
                // the local counted and local missing quantities, so 3 + 1 = 4.
                if(item.getQtd_pendente() < 0) {
                    ResValidacao erro = new ResValidacao();
                    erro.codProd = item.getCOD_PROD();
                    erro.descricao = item.getProduto().getDESCRICAO();
                    erro.qtd = item.getQTD_CONFERIDO_LOCAL();
                    erro.qtdPendente = item.getQTD() - item.getQTD_CONFERIDO() - item.getQTD_FALTA_CONFERENCIA();
                    erro.qtdConferido = item.getQTD_CONFERIDO_LOCAL() + item.getQTD_FALTA_CONFERENCIA_LOCAL();
                    erro.totalItens = item.getQTD();
                    erro.erro = "QTD";

                    resValidacao.add(erro);

                    // Returning here still runs the finally block, which closes the session opened
                    // above.
                    return false;
                }
            }

            // Sends the order key, the logged-in user's COD_FUNC, the items as JSON, the volume
            // count and the finishing flag.
            TJSONObject ret = DSServerModule1Client.ConfirmaConferenciaOrcamentoEstoque2(
                    orc.getCOD_EMP(),
                    orc.getCOD_PED(),
                    orc.getDIGITO(),
                    Global.getGlobal().getUsuario().getCOD_FUNC(),
                    orc.JSONItens(),
                    volumes,
                    finalizando ? "S" : "N");

            // Failure is signalled only by the presence of ERRO; a reply without it takes the
            // success branch.
            if (ret.has("ERRO")) {
                erro = ret.getString("ERRO");
                // MSG is optional, so msg is set to an empty string when the reply lacks it.
                if(ret.has("MSG"))
                    msg = ret.getString("MSG");
                else
                    msg = "";

                // Each entry carries its own product code, description, four quantities and an
                // ERRO code of its own; a missing or empty array leaves the list empty.
                TJSONArray resValid = ret.getJSONArray("FALHA_VALIDACAO");
                if(resValid != null && resValid.size() > 0) {
                    for(int i = 0; i < resValid.size(); i++) {
                        ResValidacao e = new ResValidacao();
                        e.codProd = resValid.getAsJsonObject(i).getString("COD_PROD");
                        e.descricao = resValid.getAsJsonObject(i).getString("DESCRICAO");
                        e.qtd = resValid.getAsJsonObject(i).getDouble("QTD");
                        e.qtdConferido = resValid.getAsJsonObject(i).getDouble("QTD_CONFERIDO");
                        e.qtdPendente =  resValid.getAsJsonObject(i).getDouble("QTD_PENDENTE");
                        e.totalItens =  resValid.getAsJsonObject(i).getDouble("TOTAL_ITENS");

                        e.erro = resValid.getAsJsonObject(i).getString("ERRO");

                        resValidacao.add(e);
                    }
                }
                return false;
            }
            else {

                // Clears local counts and marks this order's ORCAMENTO_ITN rows synced.
                ContentValues cv2 = new ContentValues();
                cv2.put("QTD_CONFERIDO_LOCAL", 0.0);
                cv2.put("QTD_FALTA_LOCAL", 0.0);
                cv2.put("SINCRONIZADO", "S");
                // The filter matches every item row of the order, not just the rows that were
                // sent, and the key values are passed as strings.
                BancoDeDados.update("ORCAMENTO_ITN", cv2, "COD_EMP = ? AND COD_PED = ? AND DIGITO = ?",
                        new String[]{String.valueOf(orc.getCOD_EMP()), String.valueOf(orc.getCOD_PED()), String.valueOf(orc.getDIGITO())});

                // This call runs after the local rows are already marked synced, so an exception
                // here still ends in onFail with "FALHA".
                if(gravarlog)
                    DSServerModule1Client.GravaLogOrcamento(
                            orc.getCOD_EMP(),
                            orc.getCOD_PED(),
                            orc.getDIGITO(),
                            Global.getGlobal().getUsuario().getCOD_FUNC(),
                            "",
                            "FINALIZADA A CONFERENCIA");

                return true;
            }
        } catch (DBXException e) {
            // Both handlers set erro to "FALHA" and leave msg as it was.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if(con != null) {
                con.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog is closed before either callback runs.
        mProgressDialog.dismiss();
        if(onResult != null) {
            if(result)
                onResult.onSuccess();
            else {
                onResult.onFail(erro, msg, resValidacao);
            }
        }
    }
}

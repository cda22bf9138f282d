/*
 * Confirms that a cargo's picking is finished. Before touching the network it first rejects the
 * cargo locally if any unsynchronized item has negative pending quantity. It then sends the
 * cargo's unsynchronized items to ConfirmaSeparacaoCargaEstoque and, on a reply without ERRO,
 * writes a "FINALIZADA A SEPARACAO" log entry when gravarLog is set. erro, msg and resValidacao
 * gather what went wrong from either check, and onPostExecute hands them to onFail or calls
 * onSuccess after closing the spinner dialog.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBCarga;
import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaSeparacaoCarga extends AsyncTask<String, String, Boolean> {
    private Context context;
    private boolean atualizacao;
    private boolean gravarLog;
    private String codCarga;
    public OnResult onResult;
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the server's ERRO text, or the literal "ERRO" after an exception. A local quantity
     * rejection leaves it "".
     */
    public String erro = "";
    public String msg = "";
    private ArrayList<ResValidacao> resValidacao = new ArrayList<ResValidacao>();

    /**
     * One problem item with its quantities. It is built from local data (erro "QTD") or from a
     * server FALHA_VALIDACAO entry. gelado defaults to "N" when the server omits it.
     */
    public class ResValidacao{
        public String codProd;
        public String descricao;
        public Double qtd;
        public Double qtdSeparado;
        public Double qtdPendente;
        public Double qtdFalta;
        public Double totalItens;
        public String gelado;
        public String erro;
    }

    public interface OnResult {
        void onSuccess();
        void onFail(String erro, String msg, ArrayList<ResValidacao> resValidacao);
    }

    /**
     * The code is null-safe and goes through f.lPad with 5 and "0" before DBCarga.getCarga uses
     * it. The constructor also starts the task.
     */
    public ConfirmaSeparacaoCarga(Context context, String codCarga, boolean gravarLog, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.gravarLog = gravarLog;
        this.codCarga = f.lPad(codCarga == null ? "" : codCarga, 5, "0");
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Separacao...");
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
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSProxy.TServerMethods1 proxy;
        DSRESTConnection conn = null;
        TJSONObject jsonObject;
        try {
            Carga c = DBCarga.getCarga(codCarga);
            // The items must be loaded before getItensNaoSincronizados is iterated. Only those
            // unsynchronized items are checked and later sent through JSONItens.
            c.carregarItensNaoSincronizados(true);
            // Validacao local: item com quantidade pendente negativa impede o envio
            for (CargaItem ci : c.getItensNaoSincronizados()) {
                if (ci.getQtd_pendente() < 0) {
                    // Only the first item with negative pending quantity is reported, because the
                    // method returns at once. No connection has been opened yet, so finally has
                    // nothing to close.
                    ResValidacao rv = new ResValidacao();
                    rv.codProd = ci.getCOD_PROD();
                    rv.descricao = ci.getProduto().getDESCRICAO();
                    rv.qtd = ci.getQTD_CONFERIDO_LOCAL();
                    // Pending quantity comes from the synced figures: QTD 10, QTD_CONFERIDO 6 and
                    // QTD_FALTA 1 give 3.
                    rv.qtdPendente = ci.getQTD() - ci.getQTD_CONFERIDO() - ci.getQTD_FALTA();
                    // Separated and missing quantities combine server and local counts. For
                    // example, local conferido 5 plus local falta 0 gives qtdSeparado 5, and falta
                    // 1 plus local falta 0 gives qtdFalta 1.
                    rv.qtdSeparado = ci.getQTD_CONFERIDO_LOCAL() + ci.getQTD_FALTA_LOCAL();
                    rv.qtdFalta = ci.getQTD_FALTA() + ci.getQTD_FALTA_LOCAL();
                    rv.totalItens = ci.getQTD();
                    rv.gelado = ci.getGELADO();
                    rv.erro = "QTD";
                    resValidacao.add(rv);
                    return false;
                }
            }
            conn = Global.getGlobal().getConnection(context);
            proxy = new DSProxy.TServerMethods1(conn);
            jsonObject = proxy.ConfirmaSeparacaoCargaEstoque(
                    c.getCOD_BORD(),
                    Global.getGlobal().getUsuario().getCOD_FUNC(),
                    c.JSONItens());
            // Any ERRO reply is a failure even when FALHA_VALIDACAO is absent or empty. In that
            // case onFail gets erro and msg with an empty list.
            if (jsonObject.has("ERRO")) {
                erro = jsonObject.getString("ERRO");
                msg = jsonObject.has("MSG") ? jsonObject.getString("MSG") : "";
                TJSONArray jSONArray = jsonObject.getJSONArray("FALHA_VALIDACAO");
                if (jSONArray != null && jSONArray.size() > 0) {
                    for (int i = 0; i < jSONArray.size(); i++) {
                        ResValidacao rv = new ResValidacao();
                        rv.codProd = jSONArray.getAsJsonObject(i).getString("COD_PROD");
                        rv.descricao = jSONArray.getAsJsonObject(i).getString("DESCRICAO");
                        rv.qtd = jSONArray.getAsJsonObject(i).getDouble("QTD");
                        rv.qtdSeparado = jSONArray.getAsJsonObject(i).getDouble("QTD_SEPARADO");
                        rv.qtdPendente = jSONArray.getAsJsonObject(i).getDouble("QTD_PENDENTE");
                        rv.qtdFalta = jSONArray.getAsJsonObject(i).getDouble("QTD_FALTA");
                        rv.totalItens = jSONArray.getAsJsonObject(i).getDouble("TOTAL_ITENS");
                        if (jSONArray.getAsJsonObject(i).has("GELADO"))
                            rv.gelado = jSONArray.getAsJsonObject(i).getString("GELADO");
                        else
                            rv.gelado = "N";
                        rv.erro = jSONArray.getAsJsonObject(i).getString("ERRO");
                        resValidacao.add(rv);
                    }
                }
                return false;
            }
            // The log is written only after the server accepted the items. If GravaLogCarga
            // throws, the catch turns the result into false with erro "ERRO", even though the
            // confirmation itself already succeeded.
            if (gravarLog)
                proxy.GravaLogCarga(Global.getGlobal().getEmpresa().getCOD_EMP(),
                        Global.getGlobal().getUsuario().getCOD_FUNC(),
                        c.getCOD_BORD(),
                        "",
                        "FINALIZADA A SEPARACAO");
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e){
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // A session is opened only after the local check passes, so conn is null on the
            // local-rejection path.
            if (conn != null)
                conn.CloseSession();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Dismissed on the UI thread before the callback, so the callback runs with the dialog
        // already closed.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean)
                onResult.onSuccess();
            else
                onResult.onFail(erro, msg, resValidacao);
        }
    }
}

/*
 * Confirms the checking of a cargo load against the server in the background, with a spinner
 * dialog shown meanwhile. It reads the locally stored load and its unsynchronized items and first
 * checks them locally. It then sends the items to the server. When the server accepts, it zeroes
 * the local counts, marks the rows synchronized and can also write a log entry. Failures reach
 * OnResult.onFail as erro, msg and a list of per-product ResValidacao entries.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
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

public class ConfirmaConferenciaCarga extends AsyncTask<String, String, Boolean> {
    //recebe o contexto onde a tarefa foi chamada
    private Context context;
    private boolean atualizacao;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";
    public String msg = "";
    /**
     * Filled either by the local pending-quantity check or from the server's FALHA_VALIDACAO
     * array, never both in one run.
     */
    private ArrayList<ResValidacao> resValidacao = new ArrayList<>();
    private String codCarga;
    private boolean gravarlog;
    //chama para informar o sucesso ou o erro
    public OnResult onResult;


    public ConfirmaConferenciaCarga(Context context, String codCarga, boolean gravarlog, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.gravarlog = gravarlog;
        // A null code becomes an empty string before f.lPad is applied. The result is the key
        // given to DBCarga.getCarga.
        this.codCarga = f.lPad(codCarga == null ? "" : codCarga, 5, "0");
        this.onResult = onResult;
        // Construction starts the task, so it must happen on the main thread and each instance
        // runs once.
        execute();
    }

    protected void onPreExecute() {
        //prepara a caixa de mensagem de progresso
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);

        mProgressDialog.setMessage("Confirmando Conferência...");

        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses do not close the dialog; onPostExecute dismisses it.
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

        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);

            Carga carga = DBCarga.getCarga(this.codCarga);
            // Must run before getItensNaoSincronizados and JSONItens, which read the items it
            // loads.
            carga.carregarItensNaoSincronizados(false);

            TJSONObject res;

            // This local check stops at the first item with a negative pending quantity and
            // returns before any server call, with erro left "". Its qtdPendente uses the
            // server-side fields: QTD 10, QTD_CONFERIDO 4 and QTD_FALTA_CONFERENCIA 1 give 5.
            // qtdConferido adds the local counts, so 7 + 1 gives 8.
            for (CargaItem i : carga.getItensNaoSincronizados()) {
                if (i.getQtd_pendente() < 0) {
                    ResValidacao r = new ResValidacao();
                    r.codProd = i.getCOD_PROD();
                    r.descricao = i.getProduto().getDESCRICAO();
                    r.qtd = i.getQTD_CONFERIDO_LOCAL();
                    r.qtdPendente = i.getQTD() - i.getQTD_CONFERIDO() - i.getQTD_FALTA_CONFERENCIA();
                    r.qtdConferido = i.getQTD_CONFERIDO_LOCAL() + i.getQTD_FALTA_CONFERENCIA_LOCAL();
                    r.totalItens = i.getQTD();
                    r.gelado = i.getGELADO();
                    r.erro = "QTD";
                    resValidacao.add(r);
                    return false;
                }
            }

            // Sends the load's COD_BORD, the logged-in employee code and the item JSON built from
            // the items loaded above.
            res = server.ConfirmaConferenciaCargaEstoque(
                    carga.getCOD_BORD(),
                    Global.getGlobal().getUsuario().getCOD_FUNC(),
                    carga.JSONItens());

            // The mere presence of ERRO marks failure, whatever its value; MSG is optional and
            // defaults to "".
            if (res.has("ERRO")) {
                this.erro = res.getString("ERRO");
                this.msg = res.has("MSG") ? res.getString("MSG") : "";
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
                        // GELADO is optional per entry and defaults to "N".
                        if (falhas.getAsJsonObject(i).has("GELADO")) {
                            r.gelado = falhas.getAsJsonObject(i).getString("GELADO");
                        } else {
                            r.gelado = "N";
                        }
                        resValidacao.add(r);
                    }
                }
                // Fails even when FALHA_VALIDACAO is absent or empty, leaving only erro and msg.
                return false;
            } else {
                // The local rows change only after the server accepted, so a rejected or failed
                // confirmation leaves the local counts untouched.
                ContentValues c = new ContentValues();
                c.put("QTD_CONFERIDO_LOCAL", 0.00);
                c.put("QTD_FALTA_LOCAL", 0.00);
                c.put("SINCRONIZADO", "S");
                // Resets the local counts and marks this load's CARGA_ITN rows synchronized.
                BancoDeDados.update("CARGA_ITN", c, "COD_BORD = ?", new String[]{carga.getCOD_BORD()});

                // The log entry is written only when requested, after the local update, with an
                // empty fourth argument.
                if (gravarlog) {
                    server.GravaLogCarga(
                            Global.getGlobal().getEmpresa().getCOD_EMP(),
                            Global.getGlobal().getUsuario().getCOD_FUNC(),
                            carga.getCOD_BORD(),
                            "",
                            "FINALIZADA A CONFERENCIA");
                }
                return true;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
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
                // Unlike the other confirmation tasks, msg is passed along with erro.
                onResult.onFail(erro, msg, resValidacao);
            }
        }
    }

    public interface OnResult {
        public void onSuccess();

        public void onFail(String erro, String msg, ArrayList<ResValidacao> resValidacao);
    }

    /**
     * A non-static inner class, so instances exist only alongside a task object; the quantities
     * are boxed Double values.
     */
    public class ResValidacao {
        public String codProd;
        public String descricao;
        public Double qtd;
        public Double qtdPendente;
        public Double qtdConferido;
        public Double totalItens;
        public String gelado;
        public String erro;
    }
}

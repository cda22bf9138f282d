/*
 * Fetches one return order from the DataSnap server, stores it locally and marks it as the
 * company's active return order. When atualizacao is false, the server first validates that the
 * return may start. The order list is then fetched and only its first entry is used. It is saved
 * with DBOrcamentoRetorno, up to four linked images are downloaded, and the company list is
 * refreshed. A progress dialog shows each stage, and its Cancel button sets isCancel, which the
 * background thread checks at two points. The result reaches OnResult from onPostExecute.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBOrcamentoRetorno;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoRetorno;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;

/**
 * Json responsável por buscar o orçamento de retorno
 */
public class JsonOrcamentoRetorno extends AsyncTask<String, String, OrcamentoRetorno> {

    /**
     * onFail always receives a null order, because it is called only when the background result is
     * null.
     */
    public interface OnResult {
        void onSuccess(OrcamentoRetorno orcamento);

        void onFail(String msg, OrcamentoRetorno orcamento);
    }

    private Activity context;
    /**
     * False starts a new return and runs the server-side validation first. True refreshes an order
     * already started, and a failure then leaves the active order setting unchanged.
     */
    private boolean atualizacao = false;
    public String erro;
    public OnResult onResult;
    private ProgressDialog mProgressDialog;
    /**
     * Volatile because the dialog button writes it on the UI thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean isCancel = false;

    private int codEmp;
    private int codPed;
    private String digito;

    /**
     * Contrutor que irá carregar as informações de um orçamento
     *
     * @param context     Activity que vai chamar o processo
     * @param atualizacao True - Caso seja para atualizar o orçamento
     * @param onResult    Resultado do processo
     */
    public JsonOrcamentoRetorno(Activity context, int codEmp, int codPed, String digito, boolean atualizacao, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Pedido...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back and outside touches do not close the dialog; the only exit is the Cancel button,
        // and that only sets the flag.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... strings) {
        super.onProgressUpdate(strings);
        mProgressDialog.setMessage(strings[0]);
    }

    @Override
    protected OrcamentoRetorno doInBackground(String... strings) {
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(connection);
            // The local cache is cleared before any server call, even if the call then fails.
            BancoDeDados.limparCache();
            if (!atualizacao) {
                TJSONObject param = new TJSONObject();
                param.addPairs("COD_EMP", codEmp);
                param.addPairs("COD_PED", codPed);
                param.addPairs("DIGITO", digito);
                param.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                param.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
                TJSONObject ret = server.ValidaInicioRetornoOrcamento(param);
                if (ret != null && ret.getString("SUCESSO").equals("N")) {
                    // The server's message is prefixed with "[SGI]" so callers can show it as is;
                    // the order is not fetched.
                    erro = "[SGI]" + ret.getString("MSG"); //mostra nossa mensagem
                    return null;
                }
            }

            // atualizacao is sent as "S" or "N"; the other flags are fixed for this call.
            TJSONArray json = server.GetJSONOrcamentoEstoque(codEmp, codPed, digito, Global.getGlobal().getUsuario().getCOD_FUNC(), "N", "N", atualizacao ? "S" : "N", "S");
            if (json != null && json.size() > 0) {
                TJSONObject jsonOrcamento = (TJSONObject) json.getAsJsonObject(0);
                OrcamentoRetorno orc = new OrcamentoRetorno(jsonOrcamento);

                // Checked before anything is written, so a cancel here leaves the local tables
                // unchanged.
                if (isCancel) {
                    erro = "FALHA";
                    return null;
                }

                publishProgress("Gravando Pedido...(1/1)");

                // The order is saved before the image downloads, so a failure while downloading
                // still leaves it stored, but with the active order cleared when atualizacao is
                // false.
                DBOrcamentoRetorno.gravar(orc);

                File fileImagem;
                // Each of the four image names is downloaded only when it is non-empty, into
                // App.getDiretorioImagens() under that name.
                if (orc.getIMAGEM_RETORNO1() != null && !orc.getIMAGEM_RETORNO1().isEmpty()) {
                    fileImagem = new File(App.getDiretorioImagens() + "/" + orc.getIMAGEM_RETORNO1());
                    f.downloadImagem(context, connection, server, fileImagem);
                }
                if (orc.getIMAGEM_RETORNO2() != null && !orc.getIMAGEM_RETORNO2().isEmpty()) {
                    fileImagem = new File(App.getDiretorioImagens() + "/" + orc.getIMAGEM_RETORNO2());
                    f.downloadImagem(context, connection, server, fileImagem);
                }
                if (orc.getIMAGEM_RETORNO3() != null && !orc.getIMAGEM_RETORNO3().isEmpty()) {
                    fileImagem = new File(App.getDiretorioImagens() + "/" + orc.getIMAGEM_RETORNO3());
                    f.downloadImagem(context, connection, server, fileImagem);
                }
                if (orc.getIMAGEM_RETORNO4() != null && !orc.getIMAGEM_RETORNO4().isEmpty()) {
                    fileImagem = new File(App.getDiretorioImagens() + "/" + orc.getIMAGEM_RETORNO4());
                    f.downloadImagem(context, connection, server, fileImagem);
                }

                json = server.GetJSONListaEmpresas();
                for (int i = 0; i < json.size(); i++) {
                    Empresa empr = new Empresa();
                    empr.carregarJSON(json.getAsJsonObject(i));
                    DBEmpresa.gravarEmpresas(empr);
                }

                // A cancel here happens after the order and companies were already saved, so it
                // only skips setting the active order.
                if (isCancel) {
                    erro = "FALHA";
                    return null;
                }

                // The company is reloaded before the active order is set and saved.
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setORCAMENTO_RETORNO_ATIVO(orc.getCODIGO_ORC_INTERNO());
                Global.getGlobal().getEmpresa().salvar();
                return orc;
            } else {
                // An empty or null order list sets erro to "NAO_ECONTRADO".
                erro = "NAO_ECONTRADO";
                return null;
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
            // When starting a new return fails, the active return order is cleared so no
            // half-loaded order stays selected.
            if (!atualizacao) {
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setORCAMENTO_RETORNO_ATIVO("");
                Global.getGlobal().getEmpresa().salvar();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            if (!atualizacao) {
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setORCAMENTO_RETORNO_ATIVO("");
                Global.getGlobal().getEmpresa().salvar();
            }
            return null;
        } finally {
            if (connection != null)
                connection.CloseSession();
        }
    }

    @Override
    protected void onPostExecute(OrcamentoRetorno o) {
        super.onPostExecute(o);
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (o == null) {
                onResult.onFail(erro, o);
            } else {
                onResult.onSuccess(o);
            }
        }
    }
}

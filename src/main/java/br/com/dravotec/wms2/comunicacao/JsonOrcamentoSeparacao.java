/*
 * Downloads a quote for stock separation from the remote server on a background task and stores it
 * locally, with its items, sections, suppliers, products and companies, inside one local
 * transaction. The constructor starts the task at once. onPreExecute shows a spinner whose
 * Cancelar button only raises a flag that the download loops poll. doInBackground does the work
 * and returns null with a code in erro whenever it stops early. onPostExecute closes the dialog
 * and passes the outcome to OnResult; on success the company's active separation quote becomes the
 * downloaded one.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBOrcamento;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonOrcamentoSeparacao extends AsyncTask<String, String, Orcamento> {
    /**
     * Called on the UI thread from onPostExecute. onFail always gets a null quote and the erro
     * code: a server message prefixed with "[SGI]", or one of STATUS, SITUACAO, CANCELADO,
     * NAO_ECONTRADO or FALHA.
     */
    public interface  OnResult{
        void onSuccess(Orcamento orcamento);
        void onFail(String s,Orcamento orcamento);
    }
    /**
     * Set by doInBackground before each null return and read by onPostExecute for onFail.
     */
    public String erro;
    private Activity context;
    private int codEmp,codPed;
    private String digito;
    private ProgressDialog mProgressDialog;
    public OnResult onResult;
    /**
     * Written by the Cancelar button on the UI thread and checked inside each download loop, so
     * cancelling only takes effect at the next check.
     */
    private boolean isCancel = false;
    /**
     * True refreshes a separation already under way: server validation and the start log are
     * skipped, local conference progress is copied onto each item, and a failure leaves the active
     * quote unchanged.
     */
    private boolean atualizacao;

    public JsonOrcamentoSeparacao(Activity context,int codEmp,int codPed,String digito, boolean isAtualizacao,OnResult onResult) {
        this.context = context;
        this.atualizacao = isAtualizacao;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.onResult = onResult;
        // execute() runs in the constructor, so creating the object starts the task; like any
        // AsyncTask it must be created on the UI thread and runs only once.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Pedido...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back and outside taps do not close the dialog; the negative button only sets isCancel.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Only the first published string is shown.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Orcamento doInBackground(String... strings) {
        //inicia uma transação nas tabelas locais
        BancoDeDados.beginTransaction();
        DSRESTConnection dsRestConnection = null;
        //indica que a busca terminou por exceção, para limpar o orçamento ativo da empresa
        boolean falhou = false;
        try {
            // The session opened here is closed in finally on every path, including early returns.
            dsRestConnection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serverMethods1 = new DSProxy.TServerMethods1(dsRestConnection);
            // Cleared before local reads so later lookups do not reuse earlier results.
            BancoDeDados.limparCache();
            TJSONObject jsonObject;
            Orcamento orcamento = null;
            // Only a new separation is checked by the server. The reply must carry SUCESSO "S",
            // otherwise its MSG is returned with an "[SGI]" prefix; a null reply counts as a pass.
            if (!atualizacao) {
                jsonObject = new TJSONObject();
                jsonObject.addPairs("TIPO", "SEPARACAO");
                jsonObject.addPairs("COD_EMP", codEmp);
                jsonObject.addPairs("COD_PED", codPed);
                jsonObject.addPairs("DIGITO", digito);
                jsonObject.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                TJSONObject json_validacao = serverMethods1.ValidaInicioSeparacaoConferenciaOrcamento(jsonObject);
                if (json_validacao != null)
                    if (!json_validacao.getString("SUCESSO").equals("S")) {
                        erro = "[SGI]" + json_validacao.getString("MSG");
                        return null;
                    }
            }
            // The seventh argument is "S" for a refresh and "N" for a new separation; only the
            // first element of the returned array is used.
            TJSONArray jsonOrcamentos = serverMethods1.GetJSONOrcamentoEstoque(codEmp, codPed, digito, Global.getGlobal().getUsuario().getCOD_FUNC(), "S", "N", (!atualizacao) ? "N" : "S", "N");
            if (jsonOrcamentos != null && jsonOrcamentos.size() > 0) {
                TJSONObject jorcamento = jsonOrcamentos.getAsJsonObject(0);
                orcamento = new Orcamento(jorcamento);
                String s = orcamento.getSTATUS();
                // STATUS must be exactly "1". A null ST_ESTOQUE passes, while any non-null value
                // other than "1" returns SITUACAO.
                if (s == null || !s.equals("1")) {
                    erro = "STATUS";
                    return null;
                }else{
                    s = orcamento.getST_ESTOQUE();
                    if(s!=null&&!orcamento.getST_ESTOQUE().equals("1")){
                        erro = "SITUACAO";
                        return null;
                    }else{
                        DBOrcamento.gravarOrcamento(orcamento);
                        publishProgress("Gravando Orcamento...(1/1)");
                        TJSONArray jitens = jorcamento.getJSONArray("ITENS_SEPARACAO");
                        for (int j = 0; j < jitens.size(); j++) {
                            publishProgress("Gravando Itens...(" + (j+1) + "/" + jitens.size() + ")");
                            if(isCancel){
                                erro = "CANCELADO";
                                return null;
                            }
                            OrcamentoItem orcamentoItem = new OrcamentoItem(jitens.getAsJsonObject(j));
                            // On a refresh, the last conference and locally conferred quantity
                            // come from the first stored item with the same internal quote code
                            // and product, so downloading again keeps counts made on the device.
                            if (atualizacao) {
                                ArrayList<OrcamentoItem> itensLocais = DBOrcamentoItens.getOrcamentoItens(orcamentoItem.getCODIGO_ORC_INTERNO(), orcamentoItem.getCOD_PROD(), "", "", "", false, false);
                                if (itensLocais.size() > 0) {
                                    OrcamentoItem oi_atual = itensLocais.get(0);
                                    orcamentoItem.setULTIMA_CONFERENCIA(oi_atual.getULTIMA_CONFERENCIA());
                                    orcamentoItem.setQTD_CONFERIDO_LOCAL(oi_atual.getQTD_CONFERIDO_LOCAL());
                                }
                            }
                            orcamento.getItens().add(orcamentoItem);
                            DBOrcamentoItens.gravarOrcamentoItem(orcamentoItem);
                        }
                        // Sections are fetched only when the local table is empty; it is cleared
                        // right before the new rows are written.
                        if (DBSecao.getNumeroSecoes() == 0) {
                            publishProgress("Gravando Seções...");
                            TJSONArray jsonSecoes = serverMethods1.GetJSONListaSecoes2("", "", "", "", 0);
                            DBSecao.apagarSecoes();
                            if (jsonSecoes != null) {
                                if (jsonSecoes.size() > 0) {
                                    for (int j = 0; j < jsonSecoes.size(); j++) {
                                        publishProgress("Gravando Seções...(" + (j+1) + "/" + jsonSecoes.size() + ")");
                                        if(isCancel){
                                            erro = "CANCELADO";
                                            return null;
                                        }
                                        TJSONObject jsonSecao = jsonSecoes.getAsJsonObject(j);
                                        DBSecao.gravarSecao(new Secao(jsonSecao));
                                    }
                                }
                            }
                        }

                        // Suppliers are fetched only when the autocomplete list holds exactly one
                        // entry; with zero or several, none are downloaded.
                        if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1) {
                            publishProgress("Gravando Fornecedores...");
                            TJSONArray jsonFornecedores = serverMethods1.GetJSONListaFornecedores();
                            if (jsonFornecedores != null) {
                                if (jsonFornecedores.size() > 0) {
                                    for (int j = 0; j < jsonFornecedores.size(); j++) {
                                        publishProgress("Gravando Fornecedores...(" + (j+1) + "/" + jsonFornecedores.size() + ")");
                                        if(isCancel){
                                            erro = "CANCELADO";
                                            return null;
                                        }
                                        TJSONObject jsonForn = jsonFornecedores.getAsJsonObject(j);
                                        DBFornecedor.gravarFornecedor(new Fornecedor(jsonForn));
                                    }
                                }
                            }
                        }

                        // If the quote carries a non-empty PRODUTOS array, only those products are
                        // stored; otherwise the whole catalog is paged from the server.
                        if (!(!jorcamento.has("PRODUTOS") || jorcamento.getJSONArray("PRODUTOS") == null || jorcamento.getJSONArray("PRODUTOS").size() <= 0)) {
                            TJSONArray jsonProdutos = jorcamento.getJSONArray("PRODUTOS");
                            for (int j1 = 0; j1 < jsonProdutos.size(); j1++) {
                                publishProgress("Gravando Produtos...(" + (j1+1) + "/" + jsonProdutos.size() + ")");
                                if(isCancel){
                                    erro = "CANCELADO";
                                    return null;
                                }
                                TJSONObject jsonProduto = jsonProdutos.getAsJsonObject(j1);
                                DBProduto.gravarProdutos2(new Produto(jsonProduto));
                            }
                        } else {
                            // Pages of 500 are requested at offset k, and paging goes on while a
                            // page comes back full. For 1200 products the pages hold 500, 500 and
                            // 200, and the third ends the loop with qtdProdutos at 1200. A cancel
                            // seen at the top of the loop only leaves the paging and carries on to
                            // companies, while one seen inside a page returns CANCELADO.
                            int page = 500;
                            int k = 0;
                            boolean gravar=true;
                            int r=0;
                            int qtdProdutos=0;
                            while (gravar){
                                if(isCancel){
                                    break;
                                }
                                publishProgress("Gravando Produtos...(" + r + "/" + qtdProdutos + ")");
                                TJSONArray jsonProdutos = serverMethods1.GetJSONListaProdutosPaginacao(page, k);
                                // The literal 500 must match page for the full-page test to hold.
                                gravar = jsonProdutos.size() == 500;
                                k += page;
                                qtdProdutos += jsonProdutos.size();

                                for (int j = 0; j < jsonProdutos.size(); j++) {
                                    if(isCancel){
                                        erro = "CANCELADO";
                                        return null;
                                    }
                                    r++;
                                    publishProgress("Gravando Produtos...(" + r + "/" + qtdProdutos + ")");
                                    TJSONObject jsonProduto = jsonProdutos.getAsJsonObject(j);
                                    DBProduto.gravarProdutos2(new Produto(jsonProduto));
                                }
                            }
                        }

                        // Every company returned by the server is written on each download.
                        TJSONArray jsonEmpresas = serverMethods1.GetJSONListaEmpresas();
                        for (int j1 = 0; j1 < jsonEmpresas.size(); j1++) {
                            Empresa empresa = new Empresa();
                            empresa.carregarJSON(jsonEmpresas.getAsJsonObject(j1));
                            DBEmpresa.gravarEmpresas(empresa);
                        }

                        // After the items are reloaded, each one must resolve to a product. The
                        // first without one aborts with its product code in the message, so
                        // setTransactionSuccessful is never reached.
                        orcamento.carregarItens();
                        for (OrcamentoItem itens : orcamento.getTodosItens()) {
                            Produto p = itens.getProduto();
                            if (p == null) {
                                erro = "[SGI]" + "Produto '" + itens.getCOD_PROD() + "' com problema no cadastro! Favor verificar.";
                                return null;
                            }
                        }
                        // Logs the start on the server only for a new separation.
                        if (!atualizacao)
                            serverMethods1.GravaLogOrcamento(codEmp, codPed, digito, Global.getGlobal().getUsuario().getCOD_FUNC(),"","INICIADA A SEPARACAO");
                    }
                }
            }else{
                erro = "NAO_ECONTRADO";
                return null;
            }
            // The company record is refreshed before this quote is marked active and saved.
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setORCAMENTO_SEPARACAO_ATIVO(orcamento.getCODIGO_ORC_INTERNO());
            Global.getGlobal().getEmpresa().salvar();
            // Reached only on the success path; every early return leaves the transaction unmarked
            // when finally ends it.
            BancoDeDados.setTransactionSuccessful();
            return orcamento;
        } catch (DBXException dbx) {
            dbx.printStackTrace();
            erro = "FALHA";
            falhou = true;
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            erro = "FALHA";
            falhou = true;
            return null;
        }finally {
            if(dsRestConnection!=null)dsRestConnection.CloseSession();
            BancoDeDados.endTransaction();
            // Only exceptions clear the active quote, not rejections such as STATUS or CANCELADO,
            // and only for a new separation.
            if (falhou && !atualizacao) {
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setORCAMENTO_SEPARACAO_ATIVO("");
                Global.getGlobal().getEmpresa().salvar();
            }
        }

    }

    @Override
    protected void onPostExecute(Orcamento orcamento) {
        super.onPostExecute(orcamento);
        mProgressDialog.dismiss();
        // With no callback set, the result is dropped after the dialog closes.
        if(onResult!=null){
            if(orcamento==null){
                onResult.onFail(erro,orcamento);
            }else{
                onResult.onSuccess(orcamento);
            }
        }
    }
}

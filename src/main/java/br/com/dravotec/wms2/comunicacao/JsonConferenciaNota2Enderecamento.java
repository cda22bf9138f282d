/*
 * Downloads one goods-receipt conference for addressing from the server and stores it locally in a
 * single database transaction, while a progress dialog shows each step. The constructor starts the
 * task at once. The background step rejects the header if the server lists problem items, then
 * writes the items. It fills the supplier, section and product tables only when they look empty,
 * and stores companies each time. After commit it reloads the items and flags any that have no
 * product, and onPostExecute passes either the header or erro and erros to OnResult.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConferenciaNota2;
import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonConferenciaNota2Enderecamento extends AsyncTask<String, String , ConferenciaNota2> {
    private ProgressDialog mProgressDialog;
    private Activity context;
    private int idConfCab;
    private boolean atualizacao;
    /**
     * Set by the dialog's Cancelar button on the UI thread and checked only inside the item,
     * supplier and product loops, so the section and company downloads run to the end once
     * started.
     */
    private boolean isCancel = false;
    public OnResult onResult;
    /**
     * Fail code that onPostExecute passes on: the server's ERRO value, or ITENS_COM_PROBLEMA,
     * CANCELADO or FALHA. It stays null when the only failures come from the product checks after
     * commit.
     */
    public String erro;
    /**
     * Set only when SUCESSO is not S. onPostExecute does not pass it on, so a caller must read
     * this field itself.
     */
    public String msgErro;
    /**
     * Validation errors handed to onFail, filled either from the server's problem list or from
     * items whose product is missing after the reload.
     */
    private ArrayList<ErroValidacao> erros = new ArrayList<>();

    /**
     * Calls execute() itself, so building the object starts the task, and it must be built on the
     * UI thread. With atualizacao true, local last counts are carried over and the active
     * conference is not reset on a server error or an exception.
     */
    public JsonConferenciaNota2Enderecamento(Activity context, int idConfCab, boolean atualizacao, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.idConfCab = idConfCab;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando endereçamento...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // setCancelable(false) blocks the back key, so this button is the only way to cancel. It
        // only raises the flag, and the task stops at its next check.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected ConferenciaNota2 doInBackground(String... args) {
        boolean rolledBack = false;
        // Every local write below shares this transaction. It is marked successful only after the
        // companies are stored, and every return before that leaves finally to end it without
        // success.
        BancoDeDados.beginTransaction();
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 mDBRequest = new DSProxy.TServerMethods1(connection);

            BancoDeDados.limparCache();//limpa a cache da base atual
            TJSONObject jsonObject = mDBRequest.GetJSONConferenciaNota2Estoque(idConfCab , Global.getGlobal().getUsuario().getCOD_FUNC());
            if (jsonObject.getString("SUCESSO").equals("S")){
                ConferenciaNota2 conferenciaGravar = new ConferenciaNota2(jsonObject, App.TIPO_JSON.PADRAO);
                // Any non-empty ITENS_COM_PROBLEMA list aborts before anything is written, adding
                // one ErroValidacao per entry. For example, two entries give two errors and erro
                // ITENS_COM_PROBLEMA.
                if(jsonObject.has("ITENS_COM_PROBLEMA")){
                    TJSONArray problemas = jsonObject.getJSONArray("ITENS_COM_PROBLEMA");
                    if(problemas != null && problemas.size() > 0) {
                        for (int i = 0; i < problemas.size(); i++) {
                            TJSONObject jProblema = problemas.getAsJsonObject(i);
                            erros.add(new ErroValidacao(jProblema.getString("COD_PROD"),jProblema.getString("DESCRICAO"), jProblema.getString("MSG")));
                        }
                        erro = "ITENS_COM_PROBLEMA";
                        return null;
                    }
                }
                DBConferenciaNota2.gravarConferenciaNota2(conferenciaGravar);
                publishProgress("Gravando...(1/1)");

                TJSONArray itens = jsonObject.getJSONArray("ITENS");
                for (int i = 0; i < itens.size(); i++) {
                    publishProgress("Gravando Itens...(" + (i + 1) + "/" + itens.size() + ")");
                    if(isCancel) {
                        erro = "CANCELADO";
                        return null;
                    }
                    TJSONObject jConfItn = itens.getAsJsonObject(i);
                    ConferenciaNotaItem2 confItn = new ConferenciaNotaItem2(jConfItn);

                    // On an update, the local ULTIMA_CONTAGEM of the row with the same header,
                    // item, product and type is copied into the new row before gravar writes it.
                    // With no local match, the row keeps whatever its constructor set.
                    if(atualizacao) {
                        ArrayList<ConferenciaNotaItem2> confItens = DBConferenciaNotaItens2.list(confItn.getID_CONF_CAB(), confItn.getID_CONF_ITN(), confItn.getCOD_PROD(), "", "", "", "", confItn.getTIPO(), "");
                        if(confItens.size() > 0) confItn.setULTIMA_CONTAGEM(confItens.get(0).getULTIMA_CONTAGEM());
                    }

                    conferenciaGravar.getItens().add(confItn);
                    DBConferenciaNotaItens2.gravar(confItn);
                }

                // A size of exactly 1 (the "TODOS" row alone) is read as an empty supplier table.
                // The product list below has no such row: empty is size 0.
                if(DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1){
                    publishProgress("Gravando Fornecedores...");
                    TJSONArray fornecedores = mDBRequest.GetJSONListaFornecedores();
                    if (fornecedores != null && fornecedores.size() > 0) {
                        for (int i = 0; i < fornecedores.size(); i++) {
                            publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" + fornecedores.size() + ")");
                            if(isCancel){
                                erro = "CANCELADO";
                                return null;
                            }
                            TJSONObject jFornecedor = fornecedores.getAsJsonObject(i);
                            Fornecedor f = new Fornecedor(jFornecedor);
                            DBFornecedor.gravarFornecedor(f);
                        }
                    }
                }

                // Sections are downloaded only when none are stored, in one request with no paging
                // and no cancel check.
                if(DBSecao.getNumeroSecoes() == 0) {
                    TJSONArray secoes = mDBRequest.GetJSONListaSecoes2("", "", "", "", 0);
                    for (int i = 0; i < secoes.size(); i++) {
                        publishProgress("Gravando Seções...(" + (i + 1) + "/" + secoes.size() + ")");
                        TJSONObject jSecao = secoes.getAsJsonObject(i);
                        Secao s = new Secao(jSecao);
                        DBSecao.gravarSecao(s);
                    }
                }

                if(DBProduto.getTodosProdutosAutoComplete(0).size() == 0) {
                    int qtdProdutos = 0;
                    int qtdTotalProdutos = 0;
                    int start = 0;
                    boolean proximoLote = true;
                    while (proximoLote) {
                        // A cancel here aborts like the item and supplier loops, so nothing is
                        // committed.
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }
                        publishProgress("Gravando Produtos...(" + qtdProdutos + "/" + qtdTotalProdutos + ")");
                        TJSONArray produtos = mDBRequest.GetJSONListaProdutosPaginacao(500, start);
                        // Pages are 500 rows, and a short page ends the loop. With 1200 products
                        // the pages hold 500, 500 and 200, so the third stops it. With exactly
                        // 1000, a third request returns 0 and stops it. The total shown in
                        // progress counts only the rows fetched so far.
                        if (produtos.size() == 500) {
                            proximoLote = true;
                        } else {
                            proximoLote = false;
                        }
                        start += 500;
                        qtdTotalProdutos += produtos.size();
                        for (int i = 0; i < produtos.size(); i++) {
                            if (isCancel) {
                                erro = "CANCELADO";
                                return null;
                            }
                            qtdProdutos++;
                            publishProgress("Gravando Produtos...(" + qtdProdutos + "/" + qtdTotalProdutos + ")");
                            TJSONObject jProduto = produtos.getAsJsonObject(i);
                            Produto p = new Produto(jProduto);
                            DBProduto.gravarProdutos2(p);
                        }
                    }
                }

                // Companies are fetched and written on every run, with no emptiness test.
                TJSONArray empresas = mDBRequest.GetJSONListaEmpresas();
                for(int i=0; i<empresas.size(); i++){
                    TJSONObject jEmpresa = empresas.getAsJsonObject(i);
                    Empresa empresa = new Empresa();
                    empresa.carregarJSON(jEmpresa);
                    DBEmpresa.gravarEmpresas(empresa);
                }

                // The flag set after commit stops finally from ending the transaction a second
                // time. The checks that follow read the committed data outside any transaction.
                BancoDeDados.setTransactionSuccessful();
                BancoDeDados.endTransaction();
                rolledBack = true;

                // Items are reloaded from the database, and each one whose product lookup gives
                // null becomes an error, with the product code used as both code and description.
                // Any such error returns null with erro still null, and the data stays committed.
                conferenciaGravar.carregarItens();
                for(ConferenciaNotaItem2 itn : conferenciaGravar.getTodosItens()){
                    if(itn.getProduto() == null){
                        erros.add(new ErroValidacao(itn.getCOD_PROD(),itn.getCOD_PROD(), "Produto com problema no cadastro! Favor verificar."));
                    }
                }
                if(erros.size() > 0) return null;

                // Only a full success marks this conference as the company's active addressing
                // conference.
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setCONFERENCIA_ENDERECAMENTO_ATIVA(conferenciaGravar.getID_CONF_CAB());
                Global.getGlobal().getEmpresa().salvar();

                return conferenciaGravar;

            }else{
                erro = jsonObject.getString("ERRO");
                msgErro = jsonObject.getString("MSG");
            }
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        }catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The server session is closed on every path, including the early returns.
            if(connection != null) connection.CloseSession();

            if (!rolledBack) {
                BancoDeDados.endTransaction();
            }
        }
        // Reached only after a server refusal or an exception, because the returns inside try skip
        // it. On a first load (atualizacao false) the active conference is reset to 0.
        if(!atualizacao){
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setCONFERENCIA_ENDERECAMENTO_ATIVA(0);
            Global.getGlobal().getEmpresa().salvar();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ConferenciaNota2 cabecalho) {
        super.onPostExecute(cabecalho);
        mProgressDialog.dismiss();

        if(onResult != null) {
            if (cabecalho == null) {
                // cabecalho is always null on this branch. A null erro with a non-empty erros
                // means only the product checks failed.
                onResult.onFail(erro, cabecalho, erros);
            } else {
                onResult.onSuccess(cabecalho);
            }
        }
    }

    public interface OnResult{
        void onSuccess(ConferenciaNota2 cabecalho);
        void onFail(String erro, ConferenciaNota2 cabecalho, ArrayList<ErroValidacao> errors);
    }
}

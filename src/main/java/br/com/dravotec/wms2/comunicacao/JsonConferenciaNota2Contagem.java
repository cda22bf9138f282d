/*
 * Fetches a goods-receipt conference by `idConfCab` for stock counting and validates the server's
 * answer. It stores the conference and its items locally, filling the supplier, section and
 * product tables only when they are empty, and refreshing companies on every run. All writes share
 * one transaction that is committed before the items are checked for missing products. If
 * everything passes, the conference id is saved on the company as the active counting conference.
 * The result reaches `OnResult` on the UI thread: either the conference, or an `erro` code
 * ("STATUS", "ITENS_COM_PROBLEMA", "CANCELADO", "FALHA" or the server's own code) with the
 * accumulated `ErroValidacao` list.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class JsonConferenciaNota2Contagem extends AsyncTask<String, String, ConferenciaNota2> {

    private ProgressDialog mProgressDialog;
    private Activity context;
    private boolean atualizacao;
    private boolean isCancel = false;
    private int idConfCab;
    /**
     * Set only when the server answers without "S". It is not passed to `OnResult`, so callers
     * read the public field.
     */
    public String msgErro;
    public String erro;
    /**
     * Holds both problems the server reports and products found missing after saving. It is handed
     * to `onFail`.
     */
    private ArrayList<ErroValidacao> erros = new ArrayList<>();
    public OnResult onResult;

    public JsonConferenciaNota2Contagem(Activity context, int idConfCab, boolean atualizacao, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.idConfCab = idConfCab;
        this.onResult = onResult;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando conferência...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        //Adicionando botão cancelar
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected ConferenciaNota2 doInBackground(String... params) {
        // Becomes true once the transaction has been ended inside `try`, so `finally` ends it only
        // when that did not happen.
        boolean sucesso = false;
        DSRESTConnection connection = null;
        BancoDeDados.beginTransaction();
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 servicos = new DSProxy.TServerMethods1(connection);

            //Limpar cache de objetos gravados
            BancoDeDados.limparCache();

            // Consulta SKU's por Nota
            TJSONObject retornoConferenciaNota = servicos.GetJSONConferenciaNota2Estoque(idConfCab, Global.getGlobal().getUsuario().getCOD_FUNC());

            // Any value other than "S" aborts before anything is written. The `finally` block then
            // ends the transaction without success.
            if (!retornoConferenciaNota.getString("SUCESSO").equals("S")) {
                erro = retornoConferenciaNota.getString("ERRO");
                msgErro = retornoConferenciaNota.getString("MSG");
                return null;
            }

            ConferenciaNota2 conferencia = new ConferenciaNota2(retornoConferenciaNota, App.TIPO_JSON.PADRAO);

            // A null status and any status other than "1" are both rejected.
            if (conferencia.getSTATUS() == null || !conferencia.getSTATUS().equals("1")) {
                erro = "STATUS";
                return null;
            }

            if (retornoConferenciaNota.has("ITENS_COM_PROBLEMA")) {// Validar produtos enviados pelo servidor com problema de cadastro
                TJSONArray jsonArr = retornoConferenciaNota.getJSONArray("ITENS_COM_PROBLEMA");

                // Even one problem item aborts the whole load, before anything is written.
                if (jsonArr != null && jsonArr.size() > 0) {
                    for (int i = 0; i < jsonArr.size(); i++) {
                        TJSONObject prodTemp = jsonArr.getAsJsonObject(i);

                        erros.add(new ErroValidacao(prodTemp.getString("COD_PROD"), prodTemp.getString("DESCRICAO"), prodTemp.getString("MSG")));
                    }

                    erro = "ITENS_COM_PROBLEMA";
                    return null;
                }
            }

            // Grava conferencia pai
            DBConferenciaNota2.gravarConferenciaNota2(conferencia);
            publishProgress("Gravando...(1/1)"); //fake

            // Grava os itens da conferência, que a checagem de produtos abaixo carrega
            TJSONArray itens = retornoConferenciaNota.getJSONArray("ITENS");
            for (int i = 0; i < itens.size(); i++) {
                DBConferenciaNotaItens2.gravar(new ConferenciaNotaItem2(itens.getAsJsonObject(i)));
            }

            // A result size of exactly 1 (the "TODOS" row alone) means the supplier table has not
            // been loaded yet; the product list has no such row, so an empty one has size 0.
            if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1) {
                publishProgress("Gravando Fornecedores...");
                TJSONArray jsonArr = servicos.GetJSONListaFornecedores();
                if (jsonArr != null && jsonArr.size() > 0) {
                    for (int i = 0; i < jsonArr.size(); i++) {
                        publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" + jsonArr.size() + ")");
                        // Cancelling during the supplier download discards the whole transaction,
                        // as in the product loop below.
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }
                        TJSONObject fornObj = jsonArr.getAsJsonObject(i);
                        Fornecedor forn = new Fornecedor(fornObj);
                        DBFornecedor.gravarFornecedor(forn);

                    }
                }
            }

            // Sections are downloaded only when the local table is empty, all in one call.
            if (DBSecao.getNumeroSecoes() == 0) {
                TJSONArray secArr = servicos.GetJSONListaSecoes2("", "", "", "", 0);
                for (int i = 0; i < secArr.size(); i++) {
                    publishProgress("Gravando Seções...(" + (i + 1) + "/" + secArr.size() + ")");
                    TJSONObject secObj = secArr.getAsJsonObject(i);
                    Secao secao = new Secao(secObj);
                    DBSecao.gravarSecao(secao);
                }
            }

            //produtos
            if (DBProduto.getTodosProdutosAutoComplete(0).size() == 0) {

                int contador = 0;
                int quantTotal = 0;
                boolean haMaisItens = true;
                int offset = 0;
                // Pages of 500. On cancel the loop stops and the whole transaction is discarded,
                // so no partial product table is saved.
                while (haMaisItens && !this.isCancel) {
                    publishProgress("Gravando Produtos...(" + contador + "/" + quantTotal + ")");
                    TJSONArray produtos = servicos.GetJSONListaProdutosPaginacao(500, offset);

                    // Pages of 500. For example, 1200 products arrive as 500, 500 and 200, and the
                    // 200-row page ends the loop.
                    haMaisItens = produtos.size() == 500;
                    offset += 500;
                    quantTotal += produtos.size();

                    for (int i = 0; i < produtos.size() && !this.isCancel; i++) {
                        contador++;
                        publishProgress("Gravando Produtos...("+contador+"/"+quantTotal+")");
                        TJSONObject objetoJsonPrateleira = produtos.getAsJsonObject(i);
                        Produto produto = new Produto(objetoJsonPrateleira);
                        DBProduto.gravarProdutos2(produto);
                    }
                }
                if (this.isCancel) {
                    erro = "CANCELADO";
                    return null;
                }
            }

            // Unlike the other tables, companies are downloaded and written on every run.
            TJSONArray empresas = servicos.GetJSONListaEmpresas();
            for (int i = 0; i < empresas.size(); i++) {
                Empresa empresa = new Empresa();
                empresa.carregarJSON(empresas.getAsJsonObject(i));
                DBEmpresa.gravarEmpresas(empresa);
            }

            // The commit and end happen here, so everything written so far stays saved even if the
            // item check below returns null.
            BancoDeDados.setTransactionSuccessful();
            BancoDeDados.endTransaction();
            sucesso = true;
            conferencia.carregarItens();

            for (ConferenciaNotaItem2 item : conferencia.getTodosItens()) {
                // Items whose product cannot be resolved are added as errors with a fixed message.
                if (item.getProduto() == null) { // Validar produtos buscados do banco com problema de cadastro
                    erros.add(new ErroValidacao(item.getCOD_PROD(), item.getCOD_PROD() + "[NÃO ENCONTRADO].", "Produto com problema no cadastro! Favor verificar."));
                }
            }

            // In this path `erro` is still null, so `onFail` receives a null code together with
            // the non-empty list.
            if (erros.size() > 0) {
                return null;
            }

            // The company is reloaded before the id is set and saved, so the save works on current
            // values.
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setCONFERENCIA_CONTAGEM_ATIVA(conferencia.getID_CONF_CAB());
            Global.getGlobal().getEmpresa().salvar();
            return conferencia;
        } catch (DBXException dbxe) {
            // Both exception types lead to the same code, "FALHA". Execution then falls through
            // past `finally` to the block below.
            erro = "FALHA";
            dbxe.printStackTrace();
        } catch (Exception e) {
            erro = "FALHA";
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.CloseSession();

            if (!sucesso) BancoDeDados.endTransaction();
        }
        // This is reached only after a caught exception, because every other path returns inside
        // `try`. When this is not an update, the active counting conference is reset to 0.
        if (!atualizacao) {
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setCONFERENCIA_CONTAGEM_ATIVA(0);
            Global.getGlobal().getEmpresa().salvar();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ConferenciaNota2 conferencia) {
        super.onPostExecute(conferencia);
        mProgressDialog.dismiss();

        // With no listener the result is dropped. On the failure branch `conferencia` is always
        // null.
        if (onResult != null) {
            if (conferencia == null) {
                onResult.onFail(erro, conferencia, erros);
            } else {
                onResult.onSuccess(conferencia);
            }
        }
    }

    /**
     * Callback invoked on the UI thread after the dialog is dismissed. `onFail`'s list is the
     * task's `erros`.
     */
    public interface OnResult {
        void onSuccess(ConferenciaNota2 conferencia);

        void onFail(String erro, ConferenciaNota2 conferencia, ArrayList<ErroValidacao> prodOuDescNull);
    }
}

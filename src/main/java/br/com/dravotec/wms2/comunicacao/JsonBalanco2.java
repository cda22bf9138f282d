/*
 * Downloads a Balanco2 record for one idBalanco from the remote server on a background thread,
 * stores it in the local database, and reports the outcome to an OnResult callback. The
 * constructor starts the task at once. onPreExecute shows a spinner dialog whose Cancelar button
 * sets a flag that the save loops poll, and doInBackground publishes progress text to that dialog.
 * doInBackground writes the header, items, suppliers, products and companies inside one local
 * transaction, then records the balanço id as BALANCO_ATIVO on the global company. onPostExecute
 * closes the dialog and calls onSuccess with the saved Balanco2, or onFail with the erro code and
 * any validation errors collected.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBBalanco2;
import br.com.dravotec.wms2.bd.DBBalancoItensSecoesVencimentos;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.ArrayList;

public class JsonBalanco2 extends AsyncTask<String, String, Balanco2> {

    private int idBalanco;
    private Activity context;
    private ProgressDialog mProgressDialog;
    /**
     * atualizacao makes each item keep ULTIMA_CONTAGEM from a matching local row, and stops
     * BALANCO_ATIVO from being cleared after a failure. recontagem is sent to the server as
     * "S"/"N" and is also passed to the balanço and to each item.
     */
    private boolean atualizacao, recontagem;
    /**
     * Set before every null result and read in onPostExecute: "ITENS_COM_PROBLEMA", "CANCELADO",
     * "STATUS", "NAO_ECONTRADO", "FALHA", or a full message naming a product.
     */
    public  String erro;
    public OnResult onResult;
    /**
     * Written on the UI thread by the dialog button and read by the background loops, so
     * cancelling takes effect only at the next loop check.
     */
    private boolean isCancel = false;
    /**
     * Filled only from the server's ITENS_COM_PROBLEMA list and handed to onFail.
     */
    private ArrayList<ErroValidacao> erros = new ArrayList<>();

    public JsonBalanco2 (Activity context, int idBalanco, boolean atualizacao, boolean recontagem, OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.recontagem = recontagem;
        this.idBalanco = idBalanco;
        this.onResult = onResult;
        // The task runs from inside the constructor, so callers must not call execute() again,
        // because an AsyncTask instance can run only once. Fields are assigned first so
        // doInBackground and onPostExecute see them.
        execute();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Balanco...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key and outside touches cannot close the dialog, so the Cancelar button is the
        // only way to request a stop.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Only the first string is shown. Each publishProgress call passes exactly one.
        mProgressDialog.setMessage(progress[0]);
    }

    @Override
    protected Balanco2 doInBackground(String... strings) {

        // The transaction opens before the try, so the finally block can end it on every exit path
        // that did not already end it.
        BancoDeDados.beginTransaction();
        DSRESTConnection connection = null;
        //Indica se a transacao ja foi encerrada antes de sair do bloco
        boolean transacaoFinalizada = false;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serverMethods1 = new DSProxy.TServerMethods1(connection);

            BancoDeDados.limparCache();

            TJSONObject jsonObject;

            //Carrega itens do balanço
            TJSONArray jsonArray = serverMethods1.GetJSONBalancoEstoque2(
                    idBalanco,
                    Global.getGlobal().getUsuario().getCOD_FUNC(),
                    recontagem ? "S" : "N"
            );
            // A null or empty response means the balanço was not found ("NAO_ECONTRADO"). Only the
            // first object of the array is used.
            if (jsonArray != null && jsonArray.size() > 0) {

                jsonObject = jsonArray.getAsJsonObject(0);

                Balanco2 balanco = new Balanco2(jsonObject, App.TIPO_JSON.PADRAO); //Padrao
                balanco.setRECONTAGEM(recontagem ? "S":"N");

                // Only STATUS "1" continues. Any other value, or null, returns with "STATUS"
                // before anything is written.
                if (balanco.getSTATUS() != null && balanco.getSTATUS().equals("1")) {

                    //Verificar se tem itens do balanco com problema no cadastro (Balanco2)
                    if (jsonObject.has("ITENS_COM_PROBLEMA")) {
                        TJSONArray jsonProdutosProblema = jsonObject.getJSONArray("ITENS_COM_PROBLEMA");
                        // Any problem entry aborts the whole load before the header is saved. For
                        // example, two entries give erros of size 2 and erro "ITENS_COM_PROBLEMA".
                        // The finally block then ends the transaction without marking it
                        // successful.
                        if (jsonProdutosProblema != null && jsonProdutosProblema.size() > 0) {
                            for (int i = 0; i < jsonProdutosProblema.size(); i++) {
                                TJSONObject jsonErro = jsonProdutosProblema.getAsJsonObject(i);
                                erros.add(new ErroValidacao(
                                        jsonErro.getString("COD_PROD"),
                                        jsonErro.getString("DESCRICAO"),
                                        jsonErro.getString("MSG")
                                ));
                            }
                            erro = "ITENS_COM_PROBLEMA";
                            return null;
                        }
                    }

                    //Gravar Balanco
                    DBBalanco2.gravarBalanco2(balanco);

                    publishProgress("Gravando Balanco...(1/1)");

                    TJSONArray jsonArrayItens = jsonObject.getJSONArray("ITENS");
                    for (int i = 0; i < jsonArrayItens.size(); i++) {

                        // For the first of 25 items this shows "Gravando Itens...(1/25)".
                        publishProgress("Gravando Itens...("+(i+1)+"/"+jsonArrayItens.size()+")");

                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject jsonItem = jsonArrayItens.getAsJsonObject(i);
                        BalancoItemSecaoVencimento balancoItemSecaoVencimento = new BalancoItemSecaoVencimento(jsonItem, recontagem);

                        // The local lookup is filtered by the item's balanço ids, product,
                        // section, TIPO and CODIGO, with the remaining filters blank or 0. If any
                        // rows match, the first row's ULTIMA_CONTAGEM is copied before the new row
                        // is written.
                        if (atualizacao) {
                            ArrayList<BalancoItemSecaoVencimento> listaItensAtualizacao = DBBalancoItensSecoesVencimentos.getBalancoItens(
                                balancoItemSecaoVencimento.getID_BALANCO_CAB(),
                                balancoItemSecaoVencimento.getID_BALANCO_ITN(),
                                balancoItemSecaoVencimento.getID_BALANCO_SEC(),
                                balancoItemSecaoVencimento.getCOD_PROD(),
                                balancoItemSecaoVencimento.getCOD_SEC(),
                                "", "", "",
                                balancoItemSecaoVencimento.getTIPO(),
                                balancoItemSecaoVencimento.getCODIGO(),
                                0,
                                "",
                                ""
                            );
                            if (listaItensAtualizacao.size() > 0) {
                                BalancoItemSecaoVencimento item = listaItensAtualizacao.get(0);
                                //Manter última contagem
                                balancoItemSecaoVencimento.setULTIMA_CONTAGEM(item.getULTIMA_CONTAGEM());
                            }
                        }

                        // Each item goes both into the in-memory list returned to the caller and
                        // into the local table.
                        balanco.getItensPorSecao().add(balancoItemSecaoVencimento);
                        DBBalancoItensSecoesVencimentos.gravarBalancoItemSecaoVencimento(balancoItemSecaoVencimento);
                    }
                } else {
                    erro = "STATUS";
                    return null;
                }

                //Atualizar tabela de fornecedores
                if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1) {
                    publishProgress("Gravando Fornecedores...");
                    TJSONArray jsonArrayFornecedores = serverMethods1.GetJSONListaFornecedores();
                    if (jsonArrayFornecedores != null && jsonArrayFornecedores.size() > 0) {
                        for (int i = 0; i < jsonArrayFornecedores.size(); i++) {
                            publishProgress("Gravando Fornecedores..." + "(" + (i + 1) + "/" + jsonArrayFornecedores.size() + ")");
                            if (isCancel) {
                                erro = "CANCELADO";
                                return null;
                            }
                            TJSONObject jsonFornecedor = jsonArrayFornecedores.getAsJsonObject(i);
                            Fornecedor fornecedor = new Fornecedor(jsonFornecedor);
                            DBFornecedor.gravarFornecedor(fornecedor);
                        }
                    }
                }

                //Salvar todos os produtos do balanco
                TJSONArray jsonArrayProdutos = jsonObject.getJSONArray("PRODUTOS");
                for (int i = 0; i < jsonArrayProdutos.size(); i++) {

                    publishProgress("Gravando Produtos..."+"("+(i+1)+"/"+jsonArrayProdutos.size()+")");

                    if (isCancel) {
                        erro = "CANCELADO";
                        return null;
                    }

                    TJSONObject jsonProduto = jsonArrayProdutos.getAsJsonObject(i);
                    Produto produto = new Produto(jsonProduto);
                    DBProduto.gravarProdutos2(produto);

                    //Baixar imagem
                    File file = new File(App.getDiretorioImagens(), produto.getIMAGEM());
                    f.downloadImagem(context, connection, serverMethods1, file);

                }

                //Carrega Empresas e salva tabela EMPRESAS
                jsonArray = serverMethods1.GetJSONListaEmpresas();
                // This loop has no isCancel check, so once the company list has arrived, Cancelar
                // no longer stops the task.
                for (int i = 0; i < jsonArray.size(); i++) {
                    TJSONObject jsonEmpresa = jsonArray.getAsJsonObject(i);
                    Empresa empresa = new Empresa();
                    empresa.carregarJSON(jsonEmpresa);
                    DBEmpresa.gravarEmpresas(empresa);
                }

                // The commit happens here, before the product check below, so a missing-product
                // failure still leaves the downloaded data saved. transacaoFinalizada keeps the
                // finally block from ending the transaction a second time.
                BancoDeDados.setTransactionSuccessful();
                BancoDeDados.endTransaction();
                transacaoFinalizada = true;

                //Carregar todos os itens por produto
                balanco.carregarItensPorProduto("", "", "", "", "", 0, "", "");
                //Verificar se o produto cadastrado existe
                for (BalancoItemSecaoVencimento b : balanco.getItensPorProduto()) {
                    Produto produto = b.getProduto();
                    if (produto == null) {
                        erro = "Produto '"+b.getCOD_PROD()+"' com problema no cadastro! Favor verificar.";
                        return null;
                    }
                }

                //Ativar balanco na empresa
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setBALANCO_ATIVO("" + balanco.getID_BALANCO_CAB());
                Global.getGlobal().getEmpresa().salvar();
                return balanco;
            } else {
                erro = "NAO_ECONTRADO";
                return null;
            }

        } catch (DBXException e) {
            // Both catch blocks report "FALHA". The connection and the transaction are handled in
            // the finally block.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Runs on every exit, including the early returns inside the try, so the server
            // session is always closed once a connection was obtained.
            if (connection != null) {
                connection.CloseSession();
            }
            if (!transacaoFinalizada) {
                BancoDeDados.endTransaction();
            }
        }

        // Reached only after a caught exception, since every other path returns inside the try.
        // For a first load (not atualizacao) this clears BALANCO_ATIVO on the global company.
        if (!atualizacao) {
            //Desativar balanco na empresa
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setBALANCO_ATIVO("");
            Global.getGlobal().getEmpresa().salvar();
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Balanco2 balanco) {
        super.onPostExecute(balanco);
        // Runs on the UI thread after doInBackground, so the dialog closes before either callback
        // runs.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (balanco != null) {
                onResult.onSuccess(balanco);
            } else {
                // erro may be a short code or a full message, and erros is empty unless the server
                // reported ITENS_COM_PROBLEMA.
                onResult.onFail(erro, balanco, erros);
            }
        }
    }

    /**
     * Callbacks are delivered on the UI thread from onPostExecute, and onResult may be null, in
     * which case nothing is reported.
     */
    public interface OnResult {
        void onSuccess(Balanco2 balanco);
        void onFail(String erro, final Balanco2 balanco, final ArrayList<ErroValidacao> erros);
    }
}

/*
 * Downloads a load ("carga") for separation in the background and writes it to the local database:
 * the load, its items, sections, suppliers and products. It then marks the load as the company's
 * active separation load. The constructor starts the task at once, and onPreExecute shows a
 * spinner whose Cancelar button sets a flag that each write loop polls. doInBackground picks the
 * site API or the DSProxy server methods by a company setting, and onPostExecute reports through
 * OnResult. The local writes of a run happen inside one BancoDeDados transaction, which is marked
 * successful only after every item has a product; a failure comes back as a null result with a
 * code left in erro.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBCarga;
import br.com.dravotec.wms2.bd.DBCargaItens;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

public class JsonCargaSeparacao extends AsyncTask<String,String, Carga> {

    /**
     * Error code or message read by onPostExecute when the result is null, such as "CANCELADO",
     * "STATUS", "SITUACAO", "NAO_ECONTRADO", "FALHA", a product message or a "[SGI]"-prefixed
     * server message; it stays null if no branch set it.
     */
    public String erro;
    private Activity context;
    private String codCarga;
    /**
     * Set on the UI thread by the dialog's Cancelar button and checked by the background loops
     * before each record they write.
     */
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    public JsonCargaSeparacao.OnResult onResult;
    /**
     * True when refreshing a load already being separated: the start validations, the busca_*
     * flags and the start log are skipped, each item keeps its local conference values, and the
     * active load is not cleared on failure.
     */
    private boolean atualizacao;

    /**
     * onFail always receives a null Carga, because it is only called when the result is null.
     */
    public interface OnResult {
        void onSuccess(Carga carga);
        void onFail(String msg, Carga carga);
    }

    public JsonCargaSeparacao(Activity context, String codCarga, boolean atualizacao,
            JsonCargaSeparacao.OnResult onResult) {
        this.context = context;
        this.atualizacao =atualizacao;
        // A null code becomes an empty string before it is passed to f.lPad with 5 and "0".
        this.codCarga = codCarga != null ? codCarga : "";
        this.codCarga = f.lPad(this.codCarga,5,"0");
        this.onResult = onResult;
        // The task starts from the constructor, so callers only construct it; onResult and the
        // other fields are assigned first because execute runs onPreExecute right away on the
        // calling thread.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Carga...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses and outside touches cannot dismiss the dialog; Cancelar only sets isCancel,
        // and the task keeps running until a loop notices it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialogInterface, int i) {
                                          isCancel = true;
                                      }
                                  });
        mProgressDialog.show();
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call carries one ready-made message, for example "Gravando
        // Itens...(3/10)" for the third of ten items.
        mProgressDialog.setMessage(values[0]);
    }
    @Override
    protected Carga doInBackground(String... strings){
        DSProxy.TServerMethods1 methods = null;
        DSRESTConnection conn = null;
        Carga resultado = null;
        boolean falha = false;
        // The transaction is opened before any network call, so the records written by either sync
        // method belong to this one transaction.
        BancoDeDados.beginTransaction();
        try{
            conn = Global.getGlobal().getConnection(context);
            methods = new DSProxy.TServerMethods1(conn);
            BancoDeDados.limparCache();

            // The company setting chooses the source: sincronizacaoSite posts JSON to the site's
            // HTTP API, while sincronizacaoWebservice calls the DSProxy methods; both return null
            // when the load is refused, missing or cancelled.
            if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
                resultado = sincronizacaoSite();
            }else{
                resultado = sincronizacaoWebservice(conn,methods);
            }
            if(resultado != null){
                // After carregarItens, every item must return a product; otherwise the run fails
                // with a message naming its COD_PROD, e.g. "Produto '123' com problema no
                // cadastro! Favor verificar.", and the transaction ends without the success mark.
                resultado.carregarItens();
                for(CargaItem cargaItem : resultado.getTodosItens()){
                    if(cargaItem.getProduto() == null){
                        erro = "Produto \'"+cargaItem.getCOD_PROD()+"\' com problema no cadastro! Favor verificar.";
                        // Returning here leaves falha false, so the finally block closes the
                        // session and ends the transaction but does not clear the active load.
                        return null;
                    }
                }
                // The start log is written on the server only for a new separation, with the
                // company, user and load codes; refreshes skip it.
                if(!atualizacao){
                    String log = "INICIADA A SEPARACAO";
                    methods.GravaLogCarga(Global.getGlobal().getEmpresa().getCOD_EMP(), Global.getGlobal()
                            .getUsuario().getCOD_FUNC(), resultado.getCOD_BORD(), "", log);
                }

                // atualizar is called before the active load is set to the load's COD_BORD and
                // salvar after it; the success mark is the last step, so only a run that gets this
                // far is marked.
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setCARGA_SEPARACAO_ATIVA(resultado.getCOD_BORD());
                Global.getGlobal().getEmpresa().salvar();
                BancoDeDados.setTransactionSuccessful();
            }
        }
        catch(DBXException e){
            e.printStackTrace();
            erro="FALHA";
            falha = true;
            return null;
        }catch (Exception e){
            e.printStackTrace();
            erro="FALHA";
            falha = true;
            return null;
        }finally {
            if(conn != null){
                // The session is closed whether the run succeeded, was refused or threw.
                conn.CloseSession();
            }
            // endTransaction runs before the active load is cleared, so that clearing is saved
            // after the unmarked transaction has ended.
            BancoDeDados.endTransaction();
            // after a failure the active load is cleared
            if(!atualizacao && falha){
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setCARGA_SEPARACAO_ATIVA("");
                Global.getGlobal().getEmpresa().salvar();
            }
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(Carga carga) {
        super.onPostExecute(carga);
        // The dialog is dismissed in every case before the callback runs.
        mProgressDialog.dismiss();

        if(onResult != null){
            // A null result means failure, and onFail gets erro together with the null load.
            if(carga == null) {
                onResult.onFail(erro, carga);
            }else {
                onResult.onSuccess(carga);
            }
        }
    }

    /**
     * Fetches the load with GetJSONCargaEstoque, passing the user and the flags "S","N","N", and
     * uses only the first object of the array. The load is accepted only when STATUS and SITUACAO
     * are both "1". It then writes the header, its ITENS_SEPARACAO, the sections and suppliers
     * when needed, and the PRODUTOS of the same response, in that order.
     */
    private Carga sincronizacaoWebservice(DSRESTConnection conn,DSProxy.TServerMethods1 methods) throws DBXException{
        // On refusal validaInicioSeparacao has already put its own message in erro.
        if(!validaInicioSeparacao(methods)){
            return null;
        }
        TJSONArray jsonCarga = methods.GetJSONCargaEstoque(codCarga,
                Global.getGlobal().getUsuario().getCOD_FUNC(),"S","N","N");

        if(jsonCarga != null && jsonCarga.size() > 0){
            TJSONObject jsonObj = jsonCarga.getAsJsonObject(0);
            Carga carga = new Carga(jsonObj, App.TIPO_JSON.PADRAO,true);

            // The checks are nested: a null STATUS or one other than "1" yields "STATUS" whatever
            // SITUACAO holds, and SITUACAO is only checked once STATUS passes.
            if(carga.getSTATUS() != null && carga.getSTATUS().equals("1")) {
                if (carga.getSITUACAO() != null && carga.getSITUACAO().equals("1")) {

                    // The header is written before the items, so a cancel partway leaves the
                    // header and some items written inside a transaction that then ends without
                    // the success mark.
                    DBCarga.gravarCarga(carga);

                    publishProgress("Gravando Carga...(1/1)");
                    TJSONArray jsonItensCarga = jsonObj.getJSONArray("ITENS_SEPARACAO");
                    for (int i = 0; i < jsonItensCarga.size(); i++) {
                        publishProgress("Gravando Itens...(" + (i + 1) + "/" + jsonItensCarga.size() + ")");
                        // Cancellation is checked after the progress message and before the record
                        // is built, so the dialog may already show the next count when the task
                        // stops.
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject jsonItem = jsonItensCarga.getAsJsonObject(i);
                        CargaItem cargaItem = new CargaItem(jsonItem, true);

                        // On a refresh the item from the server is written, but ULTIMA_CONFERENCIA
                        // and QTD_CONFERIDO_LOCAL are copied from the first local item with the
                        // same COD_BORD, COD_PROD and GELADO, so counts already made on the device
                        // are kept. An item with no local match keeps the server values.
                        if (atualizacao) {
                            ArrayList<CargaItem> filtroItens = DBCargaItens
                                    .getCargaItens(cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(),
                                                   cargaItem.getGELADO(), "", "",
                                                   "", "", "", false, false);
                            if (filtroItens.size() > 0) {
                                cargaItem.setULTIMA_CONFERENCIA(filtroItens
                                                                        .get(0)
                                                                        .getULTIMA_CONFERENCIA());
                                cargaItem.setQTD_CONFERIDO_LOCAL(filtroItens
                                                                         .get(0)
                                                                         .getQTD_CONFERIDO_LOCAL());
                            }
                        }
                        carga.getItens().add(cargaItem);

                        DBCargaItens.gravarCargaItem(cargaItem);
                    }

                    // Sections are downloaded only when the local table is empty; apagarSecoes
                    // runs before the loop, and if the server returns none the table stays empty,
                    // so the next run asks again.
                    if (DBSecao.getNumeroSecoes() == 0) {
                        publishProgress("Gravando Seções...");

                        TJSONArray jsonSecoes = methods.GetJSONListaSecoes2("", "", "",
                                                                            "", 0);

                        DBSecao.apagarSecoes();

                        if (jsonSecoes != null && jsonSecoes.size() > 0) {

                            for (int i = 0; i < jsonSecoes.size(); i++) {
                                publishProgress("Gravando Seções...(" + (i + 1) + "/" +
                                                        jsonSecoes.size() +
                                                        ")");

                                if (isCancel) {
                                    erro = "CANCELADO";
                                    return null;
                                }

                                TJSONObject jsonItem = jsonSecoes.getAsJsonObject(i);


                                Secao secao = new Secao(jsonItem);
                                DBSecao.gravarSecao(secao);
                            }
                        }
                    }

                    // Suppliers are downloaded only when getTodosFornecedoresAutoComplete returns
                    // exactly one entry; each supplier is written without the existing ones being
                    // deleted first.
                    if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1) {
                        publishProgress("Gravando Fornecedores...");

                        TJSONArray jsonFornecedores = methods.GetJSONListaFornecedores();

                        if (jsonFornecedores != null && jsonFornecedores.size() > 0) {

                            for (int i = 0; i < jsonFornecedores.size(); i++) {
                                publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" +
                                                        jsonFornecedores.size() +")");

                                if (isCancel) {
                                    erro = "CANCELADO";
                                    return null;
                                }

                                TJSONObject jsonItem = jsonFornecedores.getAsJsonObject(i);
                                Fornecedor fornecedor = new Fornecedor(jsonItem);
                                DBFornecedor.gravarFornecedor(fornecedor);
                            }
                        }
                    }

                    // Products come from the PRODUTOS array of the same load response, not from a
                    // separate call.
                    TJSONArray jsonProdutos = jsonObj.getJSONArray("PRODUTOS");
                    for (int i = 0; i < jsonProdutos.size(); i++) {
                        publishProgress("Gravando Produtos...(" + (i + 1) + "/" +
                                                jsonProdutos.size() +
                                                ")");
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject jsonProduto = jsonProdutos.getAsJsonObject(i);
                        Produto produto = new Produto(jsonProduto);
                        DBProduto.gravarProdutos2(produto);
                    }

                    return carga;
                } else {
                    erro = "SITUACAO";
                    return null;
                }
            } else {
                erro = "STATUS";
                return null;
            }
        }

        // Reached when the load array is null or empty.
        erro = "NAO_ECONTRADO";
        return null;
    }

    /**
     * Follows the same steps as sincronizacaoWebservice, but over the site's HTTP API. One JSON
     * body describes the request and an optional validation call runs first. The load, sections,
     * suppliers and products are then each fetched with their own POST and written in the same
     * order, under the same STATUS and SITUACAO rules.
     */
    private Carga sincronizacaoSite() throws IOException {
        // The base URL comes from the configuration's last IP, passed through f.urlSite.
        String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
        TJSONObject jsonCarga = new TJSONObject();
        jsonCarga.addPairs("separacao", "S");
        jsonCarga.addPairs("cod_bord", codCarga);
        jsonCarga.addPairs("cod_emp", Global.getGlobal().getEmpresa().getCOD_EMP());
        jsonCarga.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
        // atualizacao is sent as "S" or "N"; this same body goes to both the validation call and
        // the load call.
        jsonCarga.addPairs("atualizacao", atualizacao ? "S" : "N");
        jsonCarga.addPairs("offset", 0);


        // Each busca_* flag is added only on a new separation and only when the matching user
        // setting equals "S".
        if(!atualizacao) {
            if(Global.getGlobal().getUsuario().getVALIDA_RUA_SEP().equals("S")){
                jsonCarga.addPairs("busca_rua_indicada", "S");
            }
            if(Global.getGlobal().getUsuario().getVALIDA_RUA_BLOCO_SEP().equals("S")){
                jsonCarga.addPairs("busca_rua_bloco_indicado", "S");
            }
            if(Global.getGlobal().getUsuario().getVALIDA_FORN_SEP().equals("S")){
                jsonCarga.addPairs("busca_fornecedor_indicado", "S");
            }
        }

        // The validation POST runs only for the company type tested by Empresa.isCENTAURO_VC and
        // only on a new separation.
        if(Empresa.isCENTAURO_VC() && !atualizacao) {
            String responseValidacao = f.postJSONWebservice(context, urlSite +
                    "/api/sincronizacao-ws/wms/carga-sep-conf/valida", jsonCarga);
            JsonObject respostaValidacao = JsonParser.parseString(responseValidacao).getAsJsonObject();


            // Anything other than SUCESSO equal to "S" refuses the start. The message is
            // normalized to a single "[SGI]" prefix, so "Carga em uso" and "[SGI]Carga em uso"
            // both become "[SGI]Carga em uso"; without MSG, erro is left as it was.
            if (respostaValidacao == null ||
                    !respostaValidacao.has("SUCESSO") ||
                    respostaValidacao.get("SUCESSO").isJsonNull() ||
                    !respostaValidacao.get("SUCESSO").getAsString().equals("S")) {
                if (respostaValidacao != null && respostaValidacao.has("MSG")) {
                    erro = "[SGI]" + respostaValidacao.get("MSG").getAsString().replace("[SGI]","");
                }
                return null;
            }
        }

        String response = f.postJSONWebservice(context, urlSite +
                "/api/sincronizacao-ws/wms/carga-sep-conf/carga", jsonCarga);
        // getAsJsonArray throws when the response is not a JSON array, and doInBackground turns
        // that into "FALHA".
        JsonArray jsonCargaResposta = JsonParser.parseString(response).getAsJsonArray();

        if(jsonCargaResposta != null && jsonCargaResposta.size() > 0){
            JsonObject jsonObj = jsonCargaResposta.get(0).getAsJsonObject();
            Carga carga = new Carga(jsonObj, true);

            if(carga.getSTATUS() != null && carga.getSTATUS().equals("1")) {
                if (carga.getSITUACAO() != null && carga.getSITUACAO().equals("1")) {

                    DBCarga.gravarCarga(carga);

                    publishProgress("Gravando Carga...(1/1)");
                    JsonArray jsonItensCarga = jsonObj.get("ITENS_SEPARACAO").getAsJsonArray();
                    for (int i = 0; i < jsonItensCarga.size(); i++) {
                        publishProgress("Gravando Itens...(" + (i + 1) + "/" + jsonItensCarga.size() + ")");
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        JsonObject jsonItem = jsonItensCarga.get(i).getAsJsonObject();
                        CargaItem cargaItem = new CargaItem(jsonItem, true);

                        // As in the webservice path, a refresh keeps the local conference values
                        // of the first matching item.
                        if (atualizacao) {
                            ArrayList<CargaItem> filtroItens = DBCargaItens
                                    .getCargaItens(cargaItem.getCOD_BORD(), cargaItem.getCOD_PROD(),
                                                   cargaItem.getGELADO(), "", "",
                                                   "", "", "", false, false);
                            if (filtroItens.size() > 0) {
                                cargaItem.setULTIMA_CONFERENCIA(filtroItens
                                                                        .get(0)
                                                                        .getULTIMA_CONFERENCIA());
                                cargaItem.setQTD_CONFERIDO_LOCAL(filtroItens
                                                                         .get(0)
                                                                         .getQTD_CONFERIDO_LOCAL());
                            }
                        }
                        carga.getItens().add(cargaItem);

                        DBCargaItens.gravarCargaItem(cargaItem);
                    }

                    if (DBSecao.getNumeroSecoes() == 0) {
                        publishProgress("Gravando Seções...");

                        TJSONObject jsonPaginacao = new TJSONObject();
                        // A limit of 999999 with offset 0 asks for the whole list in one page; the
                        // same paging body is built again for suppliers and products.
                        jsonPaginacao.addPairs("limit", 999999);
                        jsonPaginacao.addPairs("offset", 0);

                        String responseSecoes = f.postJSONWebservice(context, urlSite +
                                "/api/sincronizacao-ws/secoes", jsonPaginacao);
                        JsonArray jsonSecoes = JsonParser.parseString(responseSecoes).getAsJsonArray();

                        DBSecao.apagarSecoes();

                        if (jsonSecoes != null && jsonSecoes.size() > 0) {

                            for (int i = 0; i < jsonSecoes.size(); i++) {
                                publishProgress("Gravando Seções...(" + (i + 1) + "/" + jsonSecoes.size() + ")");

                                if (isCancel) {
                                    erro = "CANCELADO";
                                    return null;
                                }

                                JsonObject jsonItem = jsonSecoes.get(i).getAsJsonObject();

                                Secao secao = new Secao(jsonItem);
                                DBSecao.gravarSecao(secao);
                            }
                        }
                    }

                    if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1) {
                        publishProgress("Gravando Fornecedores...");

                        TJSONObject jsonPaginacao = new TJSONObject();
                        jsonPaginacao.addPairs("limit", 999999);
                        jsonPaginacao.addPairs("offset", 0);

                        String responseFornecedores = f.postJSONWebservice(context, urlSite +
                                "/api/sincronizacao-ws/fornecedores", jsonPaginacao);
                        JsonArray jsonFornecedores = JsonParser.parseString(responseFornecedores).getAsJsonArray();

                        if (jsonFornecedores != null && jsonFornecedores.size() > 0) {

                            for (int i = 0; i < jsonFornecedores.size(); i++) {
                                publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" +
                                                        jsonFornecedores.size() + ")");

                                if (isCancel) {
                                    erro = "CANCELADO";
                                    return null;
                                }

                                JsonObject jsonItem = jsonFornecedores.get(i).getAsJsonObject();
                                Fornecedor fornecedor = new Fornecedor(jsonItem);
                                DBFornecedor.gravarFornecedor(fornecedor);
                            }
                        }
                    }


                    TJSONObject jsonPaginacao = new TJSONObject();
                    jsonPaginacao.addPairs("limit", 999999);
                    jsonPaginacao.addPairs("offset", 0);
                    // The products request also carries the load's COD_BORD under the key carga.
                    jsonPaginacao.addPairs("carga", carga.getCOD_BORD());

                    String responseProdutos = f.postJSONWebservice(context, urlSite +
                            "/api/sincronizacao-ws/produtos", jsonPaginacao);
                    JsonArray jsonProdutos = JsonParser.parseString(responseProdutos).getAsJsonArray();

                    // An empty products array writes nothing, and the load is still returned.
                    for (int i = 0; i < jsonProdutos.size(); i++) {
                        publishProgress("Gravando Produtos...(" + (i + 1) + "/" + jsonProdutos.size() + ")");
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        JsonObject jsonProduto = jsonProdutos.get(i).getAsJsonObject();
                        Produto produto = new Produto(jsonProduto);
                        DBProduto.gravarProdutos2(produto);
                    }

                    return carga;
                } else {
                    erro = "SITUACAO";
                    return null;
                }
            } else {
                erro = "STATUS";
                return null;
            }
        }

        // Reached when the load array is null or empty.
        erro = "NAO_ECONTRADO";
        return null;
    }

    // returns false when the server refuses to start the separation
    private boolean validaInicioSeparacao(DSProxy.TServerMethods1 methods) throws DBXException{

        // The server check runs only for the company type tested by Empresa.isSERGIO() and only on
        // a new separation. Any response containing MSG counts as a refusal, whatever else it
        // holds, and the message gets the same single "[SGI]" prefix. A null response, or one
        // without MSG, lets the separation start.
        if(Empresa.isSERGIO() && !atualizacao){
            TJSONObject json = new TJSONObject();
            json.addPairs("SEPARACAO","S");
            json.addPairs("COD_BORD",codCarga);
            json.addPairs("COD_EMP",Global.getGlobal().getEmpresa().getCOD_EMP());
            json.addPairs("COD_FUNC",Global.getGlobal().getUsuario().getCOD_FUNC());

            TJSONObject respostaJson = methods.ValidaInicioSeparacaoConferenciaCarga(json);


            if(respostaJson != null && respostaJson.has("MSG")){
                erro = "[SGI]" + respostaJson.getString("MSG").replace("[SGI]","");
                return false;
            }
        }

        return true;
    }
}

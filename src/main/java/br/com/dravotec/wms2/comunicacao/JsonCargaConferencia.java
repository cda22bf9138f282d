/*
 * Downloads one load (carga) for conferencing on a background AsyncTask and stores it in the local
 * database with its items, sections, suppliers and products, plus companies on one path. The
 * constructor starts the task. onPreExecute shows a spinner whose Cancelar button sets a flag that
 * every download loop polls, onProgressUpdate shows step messages in it, and onPostExecute passes
 * the outcome to an OnResult callback. doInBackground wraps the download in one BancoDeDados
 * transaction and picks between the DataSnap proxy and a JSON POST API read with Gson. A sync
 * method that rejects the load sets erro and returns null, which makes the whole task fail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBCarga;
import br.com.dravotec.wms2.bd.DBCargaItens;
import br.com.dravotec.wms2.bd.DBEmpresa;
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

public class JsonCargaConferencia extends AsyncTask<String, String, Carga>
{
    /**
     * Callback reporting the outcome on the UI thread; onFail always receives a null carga, since
     * it is only called when the result is null.
     */
    public interface OnResult
    {
        void onSuccess(Carga carga);
        void onFail(String codigoErro, Carga carga);
    }

    /**
     * Created in onPreExecute and reused by onProgressUpdate and onPostExecute, so it is only
     * valid once the task has started.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set on the UI thread by the dialog's Cancelar button and read between records by the
     * background loops, which then stop with erro "CANCELADO".
     */
    private boolean isCancel = false;
    private Activity context;
    private String codCarga;
    private boolean atualizacao;
    /**
     * Failure code read by onPostExecute: "FALHA", "STATUS", "SITUACAO", "CANCELADO",
     * "NAO_ECONTRADO", or a readable message naming a product code.
     */
    public String erro;

    /**
     * May be null, in which case the result is simply dropped after the dialog closes.
     */
    public OnResult onResult;

    public JsonCargaConferencia(Activity context, String codCarga, boolean atualizacao, OnResult onResult)
    {
        super();
        this.context = context;
        this.atualizacao = atualizacao;
        // A null code becomes an empty string before f.lPad is called with width 5 and "0", so
        // both sync paths send the same normalised code.
        this.codCarga = f.lPad(codCarga == null ? "" : codCarga, 5, "0");
        this.onResult = onResult;
        // The task starts itself, so callers must not call execute again; AsyncTask rejects a
        // second execution. Build it on the UI thread, as AsyncTask requires for execute.
        this.execute();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Carga...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by back or outside touch; the only way out is the
        // Cancelar button, which does not close it but raises isCancel.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                isCancel = true;
            }
        });

        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... message)
    {
        super.onProgressUpdate(message);
        // Each publishProgress call passes a single string, so only the first argument is used.
        mProgressDialog.setMessage(message[0]);
    }

    @Override
    protected Carga doInBackground(String... arg0)
    {
        try
        {
            DSRESTConnection con = null;
            // Every local write made by either sync method happens inside this transaction and is
            // only marked successful once the load is saved as active.
            BancoDeDados.beginTransaction();
            try
            {
                con = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(con);
                // The local cache is cleared before downloading, so lookups during the sync read
                // fresh data.
                BancoDeDados.limparCache();

                Carga carga;
                // The company setting decides the source: the JSON API at the configured site
                // address, or the DataSnap server methods over con.
                if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE())
                    carga = sincronizacaoSite();
                else
                    carga = sincronizacaoWebservice(con, sm);

                // The server start-of-conference log is written only on a first load, not on a
                // refresh. If a sync returned null, the next dereference of carga here or below
                // throws, and the generic catch keeps the erro already set.
                if(!atualizacao)
                    sm.GravaLogCarga(Global.getGlobal().getEmpresa().getCOD_EMP(), Global.getGlobal().getUsuario().getCOD_FUNC(), carga.getCOD_BORD(), "", "INICIADA A CONFERENCIA");

                Global.getGlobal().getEmpresa().atualizar();
                // The downloaded load's code becomes the company's active load; the company row is
                // re-read before the change so other fields are not saved stale.
                Global.getGlobal().getEmpresa().setCARGA_ATIVA(carga.getCOD_BORD());
                Global.getGlobal().getEmpresa().salvar();

                BancoDeDados.setTransactionSuccessful();
                return carga;
            }
            catch (DBXException e)
            {
                e.printStackTrace();
                // A DataSnap error always reports "FALHA", replacing any code set earlier by the
                // sync.
                erro = "FALHA";
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // keeps the error code already set by the synchronization
                if (erro == null)
                    erro = "FALHA";
            }
            finally
            {
                // con stays null if getConnection itself failed, so the session is only closed
                // when one was opened.
                if(con != null)
                    con.CloseSession();
                // Ends the transaction on success and failure alike; on the failure paths
                // setTransactionSuccessful was never reached.
                BancoDeDados.endTransaction();
            }

            // Failure path only: on a first load the active load is cleared again; this runs after
            // the transaction has ended, so it is saved on its own.
            if (!atualizacao)
            {
                Global.getGlobal().getEmpresa().atualizar();
                Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
                Global.getGlobal().getEmpresa().salvar();
            }
            return null;
        }
        catch (Throwable t)
        {
            // Anything escaping the block above, such as an Error or an exception from the finally
            // block or the active-load reset, is rethrown unchanged through rethrow.
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    @Override
    protected void onPostExecute(Carga carga)
    {
        super.onPostExecute(carga);
        mProgressDialog.dismiss();
        // A null carga means failure, so erro is passed on; otherwise the saved load is delivered.
        if (onResult != null)
        {
            if(carga == null)
                onResult.onFail(erro, carga);
            else
                onResult.onSuccess(carga);
        }
    }

    private Carga sincronizacaoWebservice(DSRESTConnection con, DSProxy.TServerMethods1 sm) throws DBXException
    {
        // Only the first element of the returned array is used as the load.
        TJSONArray jsn = sm.GetJSONCargaEstoque(codCarga, Global.getGlobal().getUsuario().getCOD_FUNC(), "N", "S", "N");

        if (jsn != null && jsn.size() > 0)
        {
            TJSONObject o = jsn.getAsJsonObject(0);
            Carga carga = new Carga(o, App.TIPO_JSON.PADRAO, false);

            // The load is accepted only if STATUS passes f.in with "1" and SITUACAO passes f.in
            // with "1" or "2"; otherwise nothing has been written yet.
            if (carga.getSTATUS() == null || !f.in(carga.getSTATUS(), "1"))
            {
                erro = "STATUS";
                return null;
            }
            if (carga.getSITUACAO() == null || !f.in(carga.getSITUACAO(), "1", "2"))
            {
                erro = "SITUACAO";
                return null;
            }

            DBCarga.gravarCarga(carga);

            // Messages count from one: the third of ten items shows "Gravando Itens...(3/10)".
            publishProgress("Gravando Carga...(1/1)");
            TJSONArray jsn_itens = o.getJSONArray("ITENS_CONFERENCIA");

            for (int i = 0; i < jsn_itens.size(); i++)
            {
                publishProgress("Gravando Itens...(" + (i + 1) + "/" + jsn_itens.size() + ")");
                if (isCancel)
                {
                    erro = "CANCELADO";
                    return null;
                }

                TJSONObject j_item = jsn_itens.getAsJsonObject(i);
                CargaItem item = new CargaItem(j_item, false);

                // On a refresh, the first local item with the same COD_BORD, COD_PROD and GELADO
                // gives its ULTIMA_CONFERENCIA and QTD_CONFERIDO_LOCAL to the downloaded item. The
                // lookup runs before gravarCargaItem writes the fresh item, so counting already
                // done on the device is carried over.
                if (atualizacao)
                {
                    ArrayList<CargaItem> itens_local = DBCargaItens.getCargaItens(item.getCOD_BORD(), item.getCOD_PROD(), item.getGELADO(), "", "", "", "", "", false, false);
                    if (itens_local.size() > 0)
                    {
                        CargaItem item_local = itens_local.get(0);
                        item.setULTIMA_CONFERENCIA(item_local.getULTIMA_CONFERENCIA());
                        item.setQTD_CONFERIDO_LOCAL(item_local.getQTD_CONFERIDO_LOCAL());
                    }
                }

                carga.getItens().add(item);
                DBCargaItens.gravarCargaItem(item);
            }

            // Sections are downloaded only when none exist locally; once any are stored, later
            // loads reuse them.
            if (DBSecao.getNumeroSecoes() == 0)
            {
                publishProgress("Gravando Seções...");
                TJSONArray jsn_secoes = sm.GetJSONListaSecoes2("", "", "", "", 0);

                DBSecao.apagarSecoes();
                if (jsn_secoes != null && jsn_secoes.size() > 0)
                {
                    for (int i = 0; i < jsn_secoes.size(); i++)
                    {
                        publishProgress("Gravando Secoes...(" + (i + 1) + "/" + jsn_secoes.size() + ")");
                        if (isCancel)
                        {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject j_secao = jsn_secoes.getAsJsonObject(i);
                        DBSecao.gravarSecao(new Secao(j_secao));
                    }
                }
            }

            // Suppliers are fetched only when the autocomplete list has exactly one entry; any
            // other count, including zero, skips the download, and nothing is deleted before
            // writing.
            if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1)
            {
                publishProgress("Gravando Fornecedores...");
                TJSONArray jsn_fornecedor = sm.GetJSONListaFornecedores();
                if (jsn_fornecedor != null && jsn_fornecedor.size() > 0)
                {
                    for (int i = 0; i < jsn_fornecedor.size(); i++)
                    {
                        publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" + jsn_fornecedor.size() + ")");
                        if (isCancel)
                        {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject j_forncedor = jsn_fornecedor.getAsJsonObject(i);
                        DBFornecedor.gravarFornecedor(new Fornecedor(j_forncedor));
                    }
                }
            }

            // Products come inside the load JSON itself under PRODUTOS; the site path fetches them
            // from a separate endpoint instead.
            TJSONArray jsn_produtos = o.getJSONArray("PRODUTOS");
            for (int i = 0; i < jsn_produtos.size(); i++)
            {
                publishProgress("Gravando Produtos...(" + (i + 1) + "/" + jsn_produtos.size() + ")");
                if (isCancel)
                {
                    erro = "CANCELADO";
                    return null;
                }

                TJSONObject j_produto = jsn_produtos.getAsJsonObject(i);
                DBProduto.gravarProdutos2(new Produto(j_produto));
            }

            // The company list is saved on every webservice load, with no cancel check between
            // records.
            TJSONArray jsn_empresas = sm.GetJSONListaEmpresas();
            for (int i = 0; i < jsn_empresas.size(); i++)
            {
                Empresa empresa = new Empresa();
                empresa.carregarJSON(jsn_empresas.getAsJsonObject(i));
                DBEmpresa.gravarEmpresas(empresa);
            }

            // Reloads the load's items so each carries its product, then rejects the whole load if
            // any item has no product, naming that product code in erro.
            carga.carregarItens();

            for(CargaItem item : carga.getTodosItens())
            {
                if(item.getProduto() == null)
                {
                    erro = "Produto '" + item.getCOD_PROD() + "' com problema no cadastro! Favor verificar.";
                    return null;
                }
            }
            return carga;
        }
        else
        {
            // An empty or null response means the code matched no load on the server.
            erro = "NAO_ECONTRADO";
            return null;
        }
    }

    private Carga sincronizacaoSite() throws IOException
    {
        // Every request below uses this base address, built from the last IP saved in the
        // configuration.
        String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

        TJSONObject jsonPARAM = new TJSONObject();
        jsonPARAM.addPairs("conferencia", "S");
        jsonPARAM.addPairs("cod_bord", codCarga);
        jsonPARAM.addPairs("cod_emp", Global.getGlobal().getEmpresa().getCOD_EMP());
        jsonPARAM.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
        jsonPARAM.addPairs("offset", 0);

        String result = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/carga-sep-conf/carga", jsonPARAM);

        // Any parse failure, or a body that is not a JSON array, throws here and ends in the
        // generic catch with erro "FALHA".
        JsonArray jsn = JsonParser.parseString(result).getAsJsonArray();
        if (jsn != null && jsn.size() > 0)
        {
            JsonObject o = jsn.get(0).getAsJsonObject();
            Carga carga = new Carga(o, false);

            if (carga.getSTATUS() == null || !f.in(carga.getSTATUS(), "1"))
            {
                erro = "STATUS";
                return null;
            }
            if (carga.getSITUACAO() == null || !f.in(carga.getSITUACAO(), "1", "2"))
            {
                erro = "SITUACAO";
                return null;
            }

            DBCarga.gravarCarga(carga);

            publishProgress("Gravando Carga...(1/1)");
            JsonArray jsn_itens = o.get("ITENS_CONFERENCIA").getAsJsonArray();

            for (int i = 0; i < jsn_itens.size(); i++)
            {
                publishProgress("Gravando Itens...(" + (i + 1) + "/" + jsn_itens.size() + ")");
                if (isCancel)
                {
                    erro = "CANCELADO";
                    return null;
                }

                JsonObject j_item = jsn_itens.get(i).getAsJsonObject();
                CargaItem item = new CargaItem(j_item, false);

                if (atualizacao)
                {
                    ArrayList<CargaItem> itens_local = DBCargaItens.getCargaItens(item.getCOD_BORD(), item.getCOD_PROD(), item.getGELADO(), "", "", "", "", "", false, false);
                    if (itens_local.size() > 0)
                    {
                        CargaItem item_local = itens_local.get(0);
                        item.setULTIMA_CONFERENCIA(item_local.getULTIMA_CONFERENCIA());
                        item.setQTD_CONFERIDO_LOCAL(item_local.getQTD_CONFERIDO_LOCAL());
                    }
                }

                carga.getItens().add(item);
                DBCargaItens.gravarCargaItem(item);
            }

            if (DBSecao.getNumeroSecoes() == 0)
            {
                publishProgress("Gravando Seções...");

                TJSONObject jsonPARAM_SECOES = new TJSONObject();
                // Each list is fetched in one request with offset 0 and limit 999999; there is no
                // paging loop, so only that first page is stored.
                jsonPARAM_SECOES.addPairs("limit", 999999);
                jsonPARAM_SECOES.addPairs("offset", 0);

                String urldestaca_estoque = url + "/api/sincronizacao-ws/secoes";

                String secoes = f.postJSONWebservice(context, urldestaca_estoque, jsonPARAM_SECOES);
                JsonArray jsn_secoes = JsonParser.parseString(secoes).getAsJsonArray();

                DBSecao.apagarSecoes();
                if (jsn_secoes != null && jsn_secoes.size() > 0)
                {
                    for (int i = 0; i < jsn_secoes.size(); i++)
                    {
                        publishProgress("Gravando Seções...(" + (i + 1) + "/" + jsn_secoes.size() + ")");
                        if (isCancel)
                        {
                            erro = "CANCELADO";
                            return null;
                        }

                        JsonObject j_secao = jsn_secoes.get(i).getAsJsonObject();
                        DBSecao.gravarSecao(new Secao(j_secao));
                    }
                }
            }

            if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1)
            {
                publishProgress("Gravando Fornecedores...");

                TJSONObject jsonPARAM_FORNECEDORES = new TJSONObject();
                jsonPARAM_FORNECEDORES.addPairs("limit", 999999);
                jsonPARAM_FORNECEDORES.addPairs("offset", 0);

                String urlfornecedores = url + "/api/sincronizacao-ws/fornecedores";

                String fornecedores = f.postJSONWebservice(context, urlfornecedores, jsonPARAM_FORNECEDORES);
                JsonArray jsn_fornecedor = JsonParser.parseString(fornecedores).getAsJsonArray();

                if (jsn_fornecedor != null && jsn_fornecedor.size() > 0)
                {
                    for (int i = 0; i < jsn_fornecedor.size(); i++)
                    {
                        publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" + jsn_fornecedor.size() + ")");
                        if (isCancel)
                        {
                            erro = "CANCELADO";
                            return null;
                        }

                        JsonObject j_forncedor = jsn_fornecedor.get(i).getAsJsonObject();
                        DBFornecedor.gravarFornecedor(new Fornecedor(j_forncedor));
                    }
                }
            }

            TJSONObject jsonPARAM_PRODUTOS = new TJSONObject();
            jsonPARAM_PRODUTOS.addPairs("limit", 999999);
            jsonPARAM_PRODUTOS.addPairs("offset", 0);
            // Products are requested for this load's COD_BORD. Unlike the webservice path, this
            // path saves no companies and runs no per-item product check before returning.
            jsonPARAM_PRODUTOS.addPairs("carga", carga.getCOD_BORD());

            String urlprodutos = url + "/api/sincronizacao-ws/produtos";

            String produtos = f.postJSONWebservice(context, urlprodutos, jsonPARAM_PRODUTOS);
            JsonArray jsn_produtos = JsonParser.parseString(produtos).getAsJsonArray();

            for (int i = 0; i < jsn_produtos.size(); i++)
            {
                publishProgress("Gravando Produtos...(" + (i + 1) + "/" + jsn_produtos.size() + ")");
                if (isCancel)
                {
                    erro = "CANCELADO";
                    return null;
                }

                JsonObject j_produto = jsn_produtos.get(i).getAsJsonObject();
                DBProduto.gravarProdutos2(new Produto(j_produto));
            }

            return carga;
        }
        else
        {
            erro = "NAO_ECONTRADO";
            return null;
        }
    }
}

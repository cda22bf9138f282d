/*
 * Downloads the conferred, damaged and missing quantities of a quote's items from the server and
 * mirrors them into the local ORCAMENTO_RETORNO_ITN table. Building an instance starts the task at
 * once. doInBackground calls the remote method on a worker thread. When the reply carries SUCESSO
 * = "S", it hands the reply to padrao_com_transacao, which replaces the stored rows inside one
 * database transaction. onPostExecute then reports through OnResult on the UI thread, with erro
 * holding the failure code.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoRetornoItem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonRetornoOrcamentoQtdItens extends AsyncTask<String, String, Boolean>
{
    /**
     * Checked before each item is written; when true the write loop stops and sets erro to
     * CANCELADO.
     */
    private boolean isCancel = false;
    private Activity context;
    private int codEmp;
    private int codPed;
    private String digito;
    private String codProd;

    public OnResult onResult;
    /**
     * Failure code read by onPostExecute. A CANCELADO set by the write loop is overwritten with
     * FALHA once padrao_com_transacao returns false, so callers see FALHA for that case too.
     */
    public String erro;

    /**
     * Calls execute() itself, so it must be called on the UI thread as AsyncTask requires, and
     * each instance runs once. This form leaves codProd empty, which makes the write step delete
     * every stored item before inserting.
     */
    public JsonRetornoOrcamentoQtdItens(Activity context, int codEmp, int codPed, String digito, OnResult onResult)
    {
        this.context = context;

        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.codProd = "";

        this.onResult = onResult;
        execute();
    }

    /**
     * Same as the other constructor, but a null codProd becomes an empty string before f.lPad with
     * width 5 and "0". The result is both sent to the server and used to filter the delete.
     */
    public JsonRetornoOrcamentoQtdItens(Activity context, int codEmp, int codPed, String digito, String codProd, OnResult onResult)
    {
        this.context = context;

        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        this.codProd = f.lPad(codProd == null ? "" : codProd, 5, "0");

        this.onResult = onResult;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        DSRESTConnection restConnection = null;
        try
        {
            restConnection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serverMethods1Client = new DSProxy.TServerMethods1(restConnection);

            // The logged-in employee code from Global is sent with the quote keys; a null reply
            // falls through to FALHA.
            TJSONObject ret = serverMethods1Client.GetJSONListaItensRetornoOrcamentoEstoque(this.codEmp, this.codPed, this.digito, this.codProd, Global.getGlobal().getUsuario().getCOD_FUNC());
            if(ret != null)
            {
                // All three checks must pass for success; a missing SUCESSO, any value other than
                // "S", or a write that returns false all end at the FALHA assignment below.
                if(ret.has("SUCESSO"))
                    if(ret.getString("SUCESSO").equals("S"))
                        if(padrao_com_transacao(ret))
                            return true;
            }

            this.erro = "FALHA";
            return false;
        }
        catch (DBXException e)
        {
            e.printStackTrace();
            this.erro = "FALHA";
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.erro = "FALHA";
            return false;
        }
        finally
        {
            // Runs on every path, including the early return true, so the REST session is closed
            // once per task.
            if(restConnection != null)
                restConnection.CloseSession();
        }
    }

    /**
     * Runs on the UI thread; doInBackground never returns null, so unboxing result is defined, and
     * with no OnResult the outcome is dropped.
     */
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if(onResult != null)
        {
            if(!result)
                this.onResult.onFail(this.erro);
            else
                this.onResult.onSuccess();
        }
    }

    //TRANSACAO
    private Boolean padrao_com_transacao(TJSONObject ret)
    {
        // setTransactionSuccessful is reached only when the loop completes, so the cancel return
        // and any thrown exception end the transaction without marking it successful.
        BancoDeDados.beginTransaction();
        try
        {
            //GRAVA ITENS
            TJSONArray produtos = ret.getJSONArray("PRODUTOS");
            // With no PRODUTOS array nothing is deleted or inserted, yet the method still returns
            // true.
            if(produtos != null)
            {
                String SQL = "DELETE FROM ORCAMENTO_RETORNO_ITN WHERE 1=1 ";
                // An empty codProd keeps the bare WHERE 1=1 and clears the whole table; otherwise
                // only that product's rows are removed. Doubling single quotes keeps the value
                // inside one SQL literal, so O'X is written as 'O''X'.
                if(!f.isNullOrEmpty(this.codProd))
                    SQL += " AND COD_PROD='" + this.codProd.replace("'", "''") + "'";
                BancoDeDados.execSQL(SQL);

                for (int i = 0; i < produtos.size(); i++)
                {
                    // For item index 2 of 10 the message reads Gravando Itens...(3/10).
                    publishProgress("Gravando Itens...(" + (i+1) + "/" + produtos.size() + ")");

                    if(this.isCancel)
                    {
                        this.erro = "CANCELADO";
                        return false;
                    }

                    OrcamentoRetornoItem  orcamentoItem = new OrcamentoRetornoItem(produtos.getAsJsonObject(i));
                    ContentValues values = new ContentValues();
                    values.put("CODIGO_ORC_INTERNO", orcamentoItem.getCODIGO_ORC_INTERNO());
                    values.put("COD_EMP", orcamentoItem.getCOD_EMP());
                    values.put("COD_PED", orcamentoItem.getCOD_PED());
                    values.put("DIGITO", orcamentoItem.getDIGITO());
                    values.put("COD_PROD", orcamentoItem.getCOD_PROD());
                    values.put("QTD_CONFERIDO", orcamentoItem.getQTD_CONFERIDO());
                    values.put("QTD_AVARIA", orcamentoItem.getQTD_AVARIA());
                    values.put("QTD_FALTA", orcamentoItem.getQTD_FALTA());
                    values.put("ULTIMA_CONFERENCIA", orcamentoItem.getULTIMA_CONFERENCIA());
                    values.put("COD_FUNC", orcamentoItem.getCOD_FUNC());
                    // When there is no expiry date the column is left out of the insert rather
                    // than written.
                    if(orcamentoItem.getDATA_VENCIMENTO() != null)
                        values.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(orcamentoItem.getDATA_VENCIMENTO().toDate()));

                    BancoDeDados.insert("ORCAMENTO_RETORNO_ITN", null, values);
                }
            }

            //TUDO OK
            BancoDeDados.setTransactionSuccessful();
        }
        finally
        {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    public interface OnResult
    {
        void onFail(String erro);
        void onSuccess();
    }
}

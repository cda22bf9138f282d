/*
 * Downloads the items of one return trip (all products, or a single product) through the DSProxy
 * server method and rewrites the VIAGEM2_ITN table from them. The constructor starts the AsyncTask
 * right away, so it must be called on the UI thread, and each instance runs only once.
 * doInBackground fetches the data on a worker thread, and padrao_com_transacao replaces the rows
 * inside one local transaction. onPostExecute then reports to OnResult on the UI thread, and the
 * outcome travels only through the Boolean result and the erro field.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

/**
 * Busca os itens de uma viagem por produto no webservice e armazena no banco de dados local
 */
public class JsonRetornoViagem2QtdItens extends AsyncTask<String, String, Boolean> {
    private boolean isCancel = false;
    private Activity context;

    private String codViagem;
    private String codProd;

    /**
     * Stays null on success. It holds "FALHA" after any failed run.
     */
    public String erro;
    public OnResult onResult;

    /*
     * Busca todos os itens da viagem
     * */
    public JsonRetornoViagem2QtdItens(Activity context, String cod_viagem, OnResult onResult) {
        this.context = context;
        // A null trip code is turned into "" before the f.lPad call, so f.lPad never receives null
        // from here.
        this.codViagem = f.lPad(cod_viagem == null ? "" : cod_viagem, 5, "0");
        // This empty codProd goes to f.isNullOrEmpty in padrao_com_transacao, which chooses
        // between deleting one product's rows and deleting every row.
        this.codProd = "";
        this.onResult = onResult;
        // execute() starts the task immediately, so every field must already be assigned above it.
        execute();
    }

    /*
     * Busca somente o produto informado da viagem
     * */
    public JsonRetornoViagem2QtdItens(Activity context, String cod_viagem, String cod_prod, OnResult onResult) {
        this.context = context;
        this.codViagem = f.lPad(cod_viagem == null ? "" : cod_viagem, 5, "0");
        // codProd goes both to the server call and to the delete filter, so both use the same
        // value.
        this.codProd = f.lPad(cod_prod == null ? "" : cod_prod, 5, "0");
        this.onResult = onResult;
        execute();
    }

    public interface OnResult {
        public void onSuccess();

        public void onFail(String erro);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // Starts false, so a null result, a missing SUCESSO key or any value other than "S" all
        // end as failure without an exception.
        boolean sucesso = false;
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);

            // Any exception here, including one from the Global lookups, is caught below and
            // reported as "FALHA".
            TJSONObject result = proxy.GetJSONListaItensRetornoViagemEstoque(codViagem, codProd, Global.getGlobal().getUsuario().getCOD_FUNC());

            //Verifica o retorno do JSON.
            if (result != null && result.has("SUCESSO")) {
                boolean acao_sucesso = result.getString("SUCESSO").equals("S");
                if (acao_sucesso) {
                    sucesso = padrao_com_transacao(result);
                }
            }
        } catch (DBXException dbxException) {
            dbxException.printStackTrace();
            erro = "FALHA";
            sucesso = false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
            sucesso = false;
        } finally {
            // conn is still null if getConnection threw, so there is no session to close in that
            // case.
            if (conn != null)
                conn.CloseSession();
        }
        // This overwrites any earlier value of erro, so every failure reports "FALHA", including a
        // "CANCELADO" set by padrao_com_transacao.
        if (!sucesso) {
            erro = "FALHA";
        }
        return sucesso;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        if (onResult != null) {
            // retorno is unboxed here. doInBackground always returns a boxed primitive, so it is
            // never null.
            if (!retorno) {
                onResult.onFail(erro);
            } else {
                onResult.onSuccess();
            }
        }
    }

    /**
     * Returns true unless the cancel flag is seen. Exceptions propagate to doInBackground after
     * the finally has ended the transaction without marking it successful.
     */
    private Boolean padrao_com_transacao(TJSONObject result) {
        //inicia a transacao no Banco
        BancoDeDados.beginTransaction();
        try {
            TJSONArray itens = result.getJSONArray("PRODUTOS");

            // A missing PRODUTOS array skips both the delete and the inserts, yet still commits
            // and returns true. An empty array deletes the rows and inserts nothing.
            if (itens != null) {
                if (!f.isNullOrEmpty(codProd)) {//verifica se foi solicitado um item especifico
                    // Quotes are doubled so that the SQL literal holds: a code 1'2 is written as
                    // '1''2'. The condition tests COD_PROD only, with no COD_VIAGEM term.
                    BancoDeDados.execSQL("DELETE FROM VIAGEM2_ITN WHERE 1=1 " +
                            " AND COD_PROD='" + codProd.replace("'", "''") + "'");//apaga somente o produto especificado na conferencia
                } else {
                    BancoDeDados.execSQL("DELETE FROM VIAGEM2_ITN WHERE 1=1 ");
                }
                for (int i = 0; i < itens.size(); i++) {
                    // The count starts at one: the third of 10 items shows "Gravando
                    // Itens...(3/10)".
                    publishProgress("Gravando Itens...(" + (i + 1) + "/" + itens.size() + ")");

                    // Returning here skips setTransactionSuccessful, so neither the delete nor the
                    // rows inserted so far are committed.
                    if (isCancel) {
                        erro = "CANCELADO";
                        return false;
                    }

                    //Preenche objeto java com JSON e salva no bd
                    TJSONObject json = itens.getAsJsonObject(i);
                    Viagem2Item item = new Viagem2Item(json);
                    ContentValues dados = new ContentValues();
                    dados.put("COD_VIAGEM", item.getCOD_VIAGEM());
                    dados.put("COD_PROD", item.getCOD_PROD());
                    dados.put("ID_DEVOLUCAO_ITN", item.getID_DEVOLUCAO_ITN());
                    dados.put("QTD_CONFERIDO", item.getQTD_CONFERIDO());
                    dados.put("QTD_AVARIA", item.getQTD_AVARIA());
                    dados.put("QTD_FALTA", item.getQTD_FALTA());
                    dados.put("QTD_SOBRA", item.getQTD_SOBRA());
                    dados.put("ULTIMA_CONFERENCIA", item.getULTIMA_CONFERENCIA());
                    dados.put("COD_FUNC", item.getCOD_FUNC());
                    // When the item has no due date the column is left out, so the row takes the
                    // column's default.
                    if (item.getDATA_VENCIMENTO() != null) {
                        dados.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(item.getDATA_VENCIMENTO().toDate()));
                    }

                    BancoDeDados.insert("VIAGEM2_ITN", null, dados);
                }
            }
            //informa ao Banco que a transacao foi finalizada com sucesso
            BancoDeDados.setTransactionSuccessful();
        } finally {
            //finaliza a transacao
            BancoDeDados.endTransaction();
        }
        return true;
    }
}

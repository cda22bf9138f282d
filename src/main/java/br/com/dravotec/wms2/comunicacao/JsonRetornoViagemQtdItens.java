/*
 * Downloads the items of one return trip (all products, or a single product) from the server
 * method GetJSONListaItensRetornoViagemEstoque and rewrites the VIAGEM_ITN table with them.
 * Creating the object calls execute(), so it has to happen on the UI thread, and each instance
 * runs once. The worker thread fetches and stores the data through padrao_com_transacao inside one
 * transaction, and onPostExecute calls onSuccess or onFail on the UI thread. Each item is parsed
 * with Viagem2Item, but only its trip, product, quantity, last-check, employee and due-date fields
 * are stored.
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
public class JsonRetornoViagemQtdItens extends AsyncTask<String, String, Boolean> {
    private boolean isCancel = false;
    private Activity context;

    private String codViagem;
    private String codProd;

    /**
     * Null after a successful run and "FALHA" after any failure.
     */
    public String erro;
    public OnResult onResult;

    /*
     * Busca todos os itens da viagem
     * */
    public JsonRetornoViagemQtdItens(Activity context, String cod_viagem, OnResult onResult) {
        this.context = context;
        // Null codes become "" before f.lPad is called. The same step is applied to codProd in the
        // other constructor.
        this.codViagem = f.lPad(cod_viagem == null ? "" : cod_viagem, 5, "0");
        // Left empty so that padrao_com_transacao, through f.isNullOrEmpty, takes the branch that
        // clears the whole table.
        this.codProd = "";
        this.onResult = onResult;
        execute();
    }

    /*
     * Busca somente o produto informado da viagem
     * */
    public JsonRetornoViagemQtdItens(Activity context, String cod_viagem, String cod_prod, OnResult onResult) {
        this.context = context;
        this.codViagem = f.lPad(cod_viagem == null ? "" : cod_viagem, 5, "0");
        this.codProd = f.lPad(cod_prod == null ? "" : cod_prod, 5, "0");
        this.onResult = onResult;
        // The task starts from inside the constructor, so the caller never calls execute() itself.
        execute();
    }

    public interface OnResult {
        public void onSuccess();

        public void onFail(String erro);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // A reply without SUCESSO, or one whose SUCESSO is not "S", leaves this false, so nothing
        // is written locally and the task fails.
        boolean sucesso = false;
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);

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
            // The session is closed on every path. If getConnection threw, conn is null and
            // nothing is closed.
            if (conn != null)
                conn.CloseSession();
        }
        // Runs after the catch blocks and overwrites erro, so callers only ever see "FALHA" on
        // failure, even after a cancel.
        if (!sucesso) {
            erro = "FALHA";
        }
        return sucesso;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        if (onResult != null) {
            // The Boolean comes from a boxed primitive, so unboxing it here cannot throw.
            if (!retorno) {
                onResult.onFail(erro);
            } else {
                onResult.onSuccess();
            }
        }
    }

    /**
     * The whole delete-and-insert happens in one transaction. An exception leaves through the
     * finally without setTransactionSuccessful, so the old rows are not removed.
     */
    private Boolean padrao_com_transacao(TJSONObject result) {
        //inicia a transacao no Banco
        BancoDeDados.beginTransaction();
        try {
            TJSONArray itens = result.getJSONArray("PRODUTOS");

            // A null PRODUTOS array still commits an empty transaction and counts as success. An
            // empty array clears the selected rows.
            if (itens != null) {
                if (!f.isNullOrEmpty(codProd)) {//verifica se foi solicitado um item especifico
                    // Quote doubling keeps the literal valid: 1'2 is sent as '1''2'. Only COD_PROD
                    // is tested; the trip code is not.
                    BancoDeDados.execSQL("DELETE FROM VIAGEM_ITN WHERE 1=1 " +
                            " AND COD_PROD='" + codProd.replace("'", "''") + "'");//apaga somente o produto especificado na conferencia
                } else {
                    BancoDeDados.execSQL("DELETE FROM VIAGEM_ITN WHERE 1=1 ");
                }
                for (int i = 0; i < itens.size(); i++) {
                    // Numbered from one, so item i of n shows (i+1)/n, e.g. "Gravando
                    // Itens...(1/4)" for the first of four.
                    publishProgress("Gravando Itens...(" + (i + 1) + "/" + itens.size() + ")");

                    if (isCancel) {
                        erro = "CANCELADO";
                        // The early return bypasses setTransactionSuccessful, so the partial
                        // delete and inserts are not committed.
                        return false;
                    }

                    //Preenche objeto java com JSON e salva no bd
                    TJSONObject json = itens.getAsJsonObject(i);
                    Viagem2Item item = new Viagem2Item(json);
                    ContentValues dados = new ContentValues();
                    dados.put("COD_VIAGEM", item.getCOD_VIAGEM());
                    dados.put("COD_PROD", item.getCOD_PROD());
                    dados.put("QTD_CONFERIDO",item.getQTD_CONFERIDO());
                    dados.put("QTD_AVARIA",item.getQTD_AVARIA());
                    dados.put("QTD_FALTA",item.getQTD_FALTA());
                    dados.put("ULTIMA_CONFERENCIA",item.getULTIMA_CONFERENCIA());
                    dados.put("COD_FUNC",item.getCOD_FUNC());
                    // Rows without a due date omit the column and get its default value.
                    if (item.getDATA_VENCIMENTO() != null) {
                        dados.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(item.getDATA_VENCIMENTO().toDate()));
                    }

                    BancoDeDados.insert("VIAGEM_ITN", null, dados);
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

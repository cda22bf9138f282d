/*
 * Loads a section from the server into the local temporary tables and makes it the company's
 * active section. doInBackground opens a transaction, fetches the full section list, and scans it
 * for the entry whose COD_SEC equals the padded code. For that entry it rewrites the temporary
 * section data. When edicao is set it also writes the section's product links and fetches any
 * product missing locally, and then it saves the section as SECAO_ATIVA. The progress dialog lets
 * the user cancel, and onPostExecute reports through OnResult on the UI thread.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecaoTemp2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoProd2;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonSecaoTemp extends AsyncTask<String, String, Secao>{
    /**
     * volatile because the Cancelar click sets it on the UI thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean isCancel = false;
    private Activity context;
    private ProgressDialog mProgressDialog;

    private String codSec;
    private boolean edicao; //Quando verdadeiro, grava tambem os produtos da secao

    public String erro;
	public OnResult onResult;
	
	public JsonSecaoTemp(Activity context,String codSec, boolean edicao,OnResult onResult) {
		this.context = context;
        this.edicao = edicao;
        // The padded code is compared with String.equals against each COD_SEC, so only an exact
        // textual match counts.
        this.codSec = f.lPad(codSec == null ? "" : codSec, 5, "0");

        this.onResult = onResult;
		execute();
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Seção...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

	/**
	 * The transaction begins before the try, so the finally ends it on every path. Only the
	 * matched-section path marks it successful.
	 */
	@Override
	protected Secao doInBackground(String... args) {

        //inicia a transacao no Banco
        BancoDeDados.beginTransaction();
		DSRESTConnection conn = null;
		try
        {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);

            TJSONArray result = proxy.GetJSONListaSecoes();
            // A null or empty list skips the scan and ends as "NAO_ECONTRADO".
            if (result != null && result.size() > 0) {

                TJSONObject json = null;
                Secao secao = null;
                for (int i = 0; i < result.size(); i++) {
                    json = result.getAsJsonObject(i);
                    // The first matching entry wins: the method returns inside this branch, so
                    // later entries with the same code are never read.
                    if (json.getString("COD_SEC").equals(codSec)) {

                        DBSecaoTemp2.apagarSecaoProd2Temp(codSec,"");

                        secao = new Secao(json);
                        DBSecaoTemp2.gravarSecaoTemp(secao);

                        // With edicao false only the section itself is written, with no product
                        // links or product fetches.
                        if (edicao) {
                            //Verifica se o secao possui PRODUTOS no proprio JSON
                            TJSONArray itens = json.getJSONArray("PRODUTOS");
                            if (itens != null && itens.size() > 0) {
                                SecaoProd2 secaoProd;
                                TJSONObject jsonProd;
                                for (int p = 0; p < itens.size(); p++) {
                                    jsonProd = itens.getAsJsonObject(p);

                                    secaoProd = new SecaoProd2();
                                    secaoProd.setCOD_SEC(codSec);
                                    secaoProd.setCOD_PROD(jsonProd.getString("COD_PROD"));

                                    DBSecaoTemp2.gravarSecaoProd2Temp(secaoProd);

                                    // Only products absent from the local table are fetched, one
                                    // server call each over the same session. An exception from
                                    // that call fails the whole load as "FALHA".
                                    if(DBProduto.getProdutoPorCodigo(secaoProd.getCOD_PROD()) == null) {
                                        TJSONObject jsonproduto = proxy.GetJSONProdutoEstoque(secaoProd.getCOD_PROD(),"");
                                        DBProduto.gravarProdutos2(new Produto(jsonproduto));
                                        // the lookup above cached "not found" for this product
                                        BancoDeDados.limparCache();
                                    }
                                }
                            }
                        }

                        // A Cancelar on the progress ends here: the transaction rolls back and
                        // the active section stays as it was.
                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        //Salva a secao escolhida como ativa
                        Global.getGlobal().getEmpresa().setSECAO_ATIVA(secao.getCOD_SEC());
                        // salvar runs before setTransactionSuccessful. If it throws, the catch
                        // reports "FALHA" and the transaction is not committed.
                        Global.getGlobal().getEmpresa().salvar();
                        //informa ao Banco que a transacao foi finalizada com sucesso
                        BancoDeDados.setTransactionSuccessful();
                        // The finally still runs after this return, closing the session and ending
                        // the committed transaction.
                        return secao;
                    }
                }
            }
            // Reached when the list is null or empty or no entry matched.
            erro = "NAO_ECONTRADO";
        }
        catch (DBXException dbxException)
        {
            dbxException.printStackTrace();
            erro = "FALHA";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            erro = "FALHA";
        }
        finally
        {
            if(conn != null)
                conn.CloseSession();
            //finaliza a transacao
            BancoDeDados.endTransaction();
        }
            // On every other failure the active section is cleared and saved, after the rollback has
            // already happened.
            Global.getGlobal().getEmpresa().setSECAO_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
            return null;
    }

    @Override
    protected void onPostExecute(Secao result) {
        super.onPostExecute(result);
        // The dialog is closed on every outcome, before either callback.
        mProgressDialog.dismiss();
        if (onResult != null) {
            // A null result is failure; erro is then "NAO_ECONTRADO", "FALHA" or "CANCELADO", and onFail always
            // gets null.
            if (result == null) {
                onResult.onFail(erro,result);
            } else {
                onResult.onSuccess(result);
            }
        }
    }

    public interface OnResult{
        public void onSuccess(Secao result);
        public void onFail(String erro, Secao result);
    }
}

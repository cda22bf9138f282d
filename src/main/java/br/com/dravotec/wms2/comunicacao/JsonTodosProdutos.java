/*
 * Downloads the product catalogue and writes each product into the local database inside one
 * transaction. The company's webservice version picks the source. From 803 on, pages of 500 are
 * requested until a short page arrives. Below 803, one call returns the list, with a separate
 * all-products call when Empresa.isSERGIO() is true. The constructor starts the task. A failure
 * offers a retry, and a successful, uncancelled run hands over to the callback or, without one,
 * starts JsonImagensProduto.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.KeyValue;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonTodosProdutos extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;
    private Activity context;
    private boolean isCancel = false;
    private boolean sincronizacaoTotal = false;
    private SGIRunnable<String> runnable;
    private ProgressBar pb;

    private Integer progresso;
    private Integer max;


    public JsonTodosProdutos(Activity context, SGIRunnable<String> runnable){
        this.context = context;
        this.runnable = runnable;
        this.pb = new ProgressBar(context);
        execute();
    }

    public void mensagem(){
        Runnable callback = () -> {
            new JsonTodosProdutos(context, runnable);
        };
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Produtos..", callback, null, "Tentar Novamente", "Cancelar");

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Create a new progress dialog
        mProgressDialog = new ProgressDialog(this.context);
        //Set the progress dialog to display a horizontal progress bar
        mProgressDialog.setMessage("Atualizando Produtos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //Set the progress dialog to not be cancelable
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection conn = Global.getGlobal().getConnection(this.context);
        DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
        BancoDeDados.beginTransaction();
        BancoDeDados.limparCache();
        try {
            // A version that parseIntDef cannot read yields the default 0, which selects the
            // single-call path.
            int versao = f.parseIntDef(Global.getGlobal().getEmpresa().getVERSAO_WEBSERVICE(), 0);
            // Se a versão for igual ou maior que a 803 faz a chamada no webservice para buscar com paginação
            if( versao >= 803){
                boolean proximoLote = true;
                int offSet = 0;
                int i = 0;
                int total = 0;
                // With 1200 products the pages hold 500, 500 and 200 at offsets 0, 500 and 1000.
                // The dialog maximum goes 500, 1000, 1200, and the short last page stops the loop.
                // A catalogue that is an exact multiple of 500 costs one extra request that
                // returns nothing.
                int limite = 500;
                while (proximoLote && !isCancel) {
                    publishProgress(new KeyValue("Buscando...",  i + ""));
                    TJSONArray array = tServerMethods.GetJSONListaTodosProdutosPaginacao(limite, offSet);
                    proximoLote = (array.size() == limite);
                    offSet = offSet + limite;
                    total = total + (int) array.size();
                    this.mProgressDialog.setMax(total);
                    for(int w = 0; w < array.size() && !isCancel; w++){
                        // Incremented before publishing, so the count shown is one-based and ends
                        // at the total, like the i+1 in the other path.
                        i++;
                        publishProgress(new KeyValue("Atualizando Produtos...", i + ""));
                        TJSONObject ps = array.getAsJsonObject(w);
                        Produto produto = new Produto(ps);
                        DBProduto.gravarProdutos(produto);
                    }
                }
            }else {
                TJSONArray array;
                if(Empresa.isSERGIO())
                    array = tServerMethods.GetJSONListaTODOSProdutos();
                else
                    array = tServerMethods.GetJSONListaProdutos();
                mProgressDialog.setMax((int)array.size());
                this.max = (int)array.size();
                for(int i=0; i < array.size() && !isCancel;i++){
                    publishProgress(new KeyValue("Atualizando Produtos...", (i+1) + ""));
                    TJSONObject ps = array.getAsJsonObject(i);
                    Produto produto = new Produto(ps);
                    DBProduto.gravarProdutos(produto);
                }
            }
            // Reached after a cancel as well, so the products already written are marked
            // successful.
            BancoDeDados.setTransactionSuccessful();
        }catch (DBXException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (conn != null)
                conn.CloseSession();
            BancoDeDados.endTransaction();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0].key);
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        // Returning here keeps a failed run away from the callback branch below.
        if (!aBoolean){
            mensagem();
            return;
        }
        // A cancel still returns true from doInBackground, so this flag stops both the callback
        // and the image download from running.
        if (!this.isCancel && aBoolean) {
            if (this.runnable != null){
                this.runnable.run("");
            }
            else {
                // This branch runs only when the callback is null, so JsonImagensProduto receives
                // null as its callback.
                new JsonImagensProduto(this.context, this.runnable);
            }
        }
    }
}

/*
 * Downloads the full product catalogue in pages of 500 and stores each product locally inside one
 * database transaction, while a horizontal progress dialog shows how many products have been
 * written. Creating the object starts the task at once. Pages come either from a site web service
 * by HTTP POST or from DataSnap server methods, depending on the company's synchronization
 * setting. The Cancelar button sets isCancel, which both the page loop and the per-row loop check.
 * On failure a retry dialog builds a fresh task; on success the task either runs the caller's
 * callback or chains into the product image download.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.KeyValue;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class JsonTodosProdutosPaginacao extends AsyncTask<String, KeyValue, Boolean> {
       /**
        * Set by the dialog's Cancelar button on the UI thread and polled by the background loops.
        * Once it is set no further rows or pages are written, but the rows already written still
        * reach setTransactionSuccessful.
        */
       public boolean isCancel = false;
       private boolean sincronizacaoTotal = false;
       public ProgressDialog mProgressDialog;
       private Activity context;
       private boolean apenasPromocao = false;
       private SGIRunnable<String> runnable;

       /**
        * The constructor calls execute() itself, so creating the object starts the download; an
        * AsyncTask runs only once, so calling execute() again on the same instance fails.
        */
       @SuppressWarnings("WeakerAccess")
       public JsonTodosProdutosPaginacao(Activity context, SGIRunnable<String> runnable) {
              this.context = context;
              this.runnable = runnable;
              execute();
       }

       /**
        * Offers a retry after a failed run. The retry builds a new task with the same Activity and
        * callback because a finished AsyncTask cannot be executed again; the Cancelar choice is
        * given no action.
        */
       public void mensagem() {
              f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Produtos..",
                      () -> new JsonTodosProdutosPaginacao(context, runnable),
                      null,
                      "Tentar Novamente",
                      "Cancelar");
       }

       @Override
       protected void onPreExecute() {
              super.onPreExecute();
              mProgressDialog = new ProgressDialog(context);
              mProgressDialog.setMessage("Atualizando Produtos");
              mProgressDialog.setIndeterminate(false);
              mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
              // Back press and outside touches do not close the dialog; the only way to stop from
              // it is Cancelar, which just raises the flag the background loops poll.
              mProgressDialog.setCancelable(false);

              mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
                     isCancel = true;
              });
              mProgressDialog.show();
       }

       @Override
       protected Boolean doInBackground(String... strings) {
              // Page size; a page shorter than this marks the last page. Example: pages of 500,
              // 500 and 120 rows use offsets 0, 500 and 1000, give total 1120, and the loop ends
              // after the third request; a full page followed by an empty one costs one extra
              // request that returns nothing.
              final int max = 500;
              int t = 0;
              int index = 0;
              int total = 0;
              int atualizados = 0;
              // The connection is opened before the try, and the DataSnap proxy is built even when
              // the site path is used; the finally block closes the session in both cases.
              DSRESTConnection conn = Global.getGlobal().getConnection(context, 7000);
              DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
              DBProduto dbProduto = new DBProduto();
              // One transaction wraps all pages; setTransactionSuccessful is reached only when
              // every page was processed without an exception, and endTransaction runs in finally
              // either way.
              BancoDeDados.beginTransaction();
              BancoDeDados.limparCache();
              try {
                     // busca páginas de "max" registros até vir uma página incompleta
                     boolean mais = true;
                     if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                            while (mais && !isCancel) {
                                   // The value carries the count written so far, so the bar does
                                   // not jump back while the next page is fetched.
                                   publishProgress(new KeyValue("Buscando...", "" + atualizados));
                                   TJSONObject json = new TJSONObject();
                                   json.addPairs("limit", max + "");
                                   json.addPairs("offset", t);
                                   json.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                                   // The site address is derived from the DataSnap connection's
                                   // host.
                                   String url = f.urlSite(conn.getHost());

                                   String response = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/produtos", json);
                                   // The response must parse as a JSON array; anything else
                                   // throws, which ends the run as a failure.
                                   JsonArray jsonArray = JsonParser.parseString(response).getAsJsonArray();
                                   // Decided before t advances; the offset t always moves by max,
                                   // however many rows came back.
                                   mais = jsonArray.size() == max;
                                   t += max;
                                   total += jsonArray.size();
                                   // The bar's maximum grows with each page because the final
                                   // count is unknown until a short page arrives; progress is the
                                   // running atualizados count.
                                   mProgressDialog.setMax(total);
                                   for (index = 0; index < jsonArray.size() && !isCancel; index++) {
                                          atualizados++;
                                          publishProgress(new KeyValue("Atualizando Produtos...", "" + atualizados));
                                          dbProduto.gravarProdutos(new Produto(jsonArray.get(index).getAsJsonObject()));
                                   }
                            }
                     } else {
                            while (mais && !isCancel) {
                                   publishProgress(new KeyValue("Buscando...", "" + atualizados));

                                   TJSONArray jsonArray;

                                   // Which server method lists the page depends on
                                   // Empresa.isCENTAURO_VC(); both take the page size and the
                                   // offset.
                                   if (Empresa.isCENTAURO_VC()){
                                          jsonArray = tServerMethods.GetJSONListaTodosProdutosPaginacao(max, t);
                                   }else{
                                          jsonArray = tServerMethods.GetJSONListaProdutosPaginacao(max, t);
                                   }
                                   mais = jsonArray.size() == max;
                                   t += max;
                                   total += jsonArray.size();
                                   mProgressDialog.setMax(total);
                                   for (index = 0; index < jsonArray.size() && !isCancel; index++) {
                                          atualizados++;
                                          publishProgress(new KeyValue("Atualizando Produtos...", "" + atualizados));
                                          dbProduto.gravarProdutos(new Produto(jsonArray.getAsJsonObject(index)));
                                   }
                            }
                     }
                     // Also reached after a cancel, so rows written before the flag was seen are
                     // kept and the task reports true.
                     BancoDeDados.setTransactionSuccessful();
                     return true;
              } catch (Exception e) {
                     e.printStackTrace();
              } finally {
                     if (conn != null)
                            conn.CloseSession();
                     BancoDeDados.endTransaction();
              }
              return false;
       }

       @Override
       protected void onProgressUpdate(KeyValue... values) {
              super.onProgressUpdate(values);
              // key is the status text and value the count, parsed to an int with 0 as the
              // fallback when it is not numeric.
              mProgressDialog.setMessage(values[0].key);
              mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
       }

       @Override
       protected void onPostExecute(Boolean result) {
              super.onPostExecute(result);
              mProgressDialog.dismiss();

              // A failed run only shows the retry dialog and stops here.
              if (!result) {
                     mensagem();
                     return;
              }
              // After a cancel nothing follows. Without a callback the task chains into
              // JsonImagensProduto, passing the null callback along; with one, it runs the
              // callback with an empty string instead of downloading images.
              if (!isCancel && result)
                     if (runnable == null)
                            new JsonImagensProduto(context, runnable);
                     else
                            runnable.run("");
       }
}

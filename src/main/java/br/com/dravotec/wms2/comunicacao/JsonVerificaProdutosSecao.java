/*
 * Checks with the server whether a section, given by its description, still holds products,
 * optionally ignoring one product that is being removed from it, and reports to an OnResult
 * callback. The request goes either to a site web service by HTTP POST or to a DataSnap server
 * method, chosen by the company's synchronization setting. The reply is tested in a fixed order,
 * and erro carries the text for the failure case.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonVerificaProdutosSecao extends AsyncTask<String, String, Boolean> {
       /**
        * Holds the server's MSG text, a local failure text or "FALHA" after an exception; it stays
        * null when the reply only has a SUCESSO value other than "S".
        */
       public String erro;
       public OnResult onResult;
       private boolean isCancel = false;
       private Activity context;
       private ProgressDialog mProgressDialog;
       private String descricao;
       private String produtoExcluido;

       /**
        * Starts at once; produtoExcluido may be null or empty, and then no product is ignored.
        */
       public JsonVerificaProdutosSecao(Activity context, String descricao, String produtoExcluido, OnResult onResult) {
              this.context = context;
              this.descricao = descricao;
              this.produtoExcluido = produtoExcluido;
              this.onResult = onResult;
              execute();
       }

       @Override
       protected void onPreExecute() {
              super.onPreExecute();
              mProgressDialog = new ProgressDialog(context);
              mProgressDialog.setMessage("Verificando existência de produtos na seção...");
              mProgressDialog.setIndeterminate(false);
              mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              mProgressDialog.setCancelable(false);

              mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
                     isCancel = true;
              });
              mProgressDialog.show();
       }

       @Override
       protected void onProgressUpdate(String... values) {
              super.onProgressUpdate(values);
              mProgressDialog.setMessage(values[0]);
       }

       @SuppressWarnings("TryFinallyCanBeTryWithResources")
       @Override
       protected Boolean doInBackground(String... strings) {
              DSRESTConnection conn = null;
              try {
                     // The DataSnap connection is opened on both paths and closed in finally,
                     // although the site path does not use the proxy.
                     conn = Global.getGlobal().getConnection(context);
                     DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
                     TJSONObject jObj = new TJSONObject();
                     jObj.addPairs("SECAO", descricao);
                     // PRODUTO_EXCLUIDO is sent only when a product is given, so otherwise the
                     // server receives only SECAO.
                     if (!f.isNullOrEmpty(produtoExcluido))
                            jObj.addPairs("PRODUTO_EXCLUIDO", produtoExcluido);

                     TJSONObject Verifica;
                     if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                            // On the site path the address comes from the configuration's last IP
                            // rather than from the connection.
                            String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                            Verifica = TJSONObject.Parse(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/reenderecamento/produtos-secao", jObj));
                     } else
                            Verifica = tServerMethods.GetJSONProdutosSecao(jObj);

                     if (Verifica == null) {
                            erro = "Falha ao verificar ocupação da seção!";
                            return false;
                     }

                     // a seção só contém o próprio produto que está sendo retirado
                     if (Verifica.has("COD_PROD")
                             && !f.isNullOrEmpty(produtoExcluido)
                             && Verifica.getString("COD_PROD") != null
                             && Verifica.getString("COD_PROD").equals(produtoExcluido)) {
                            // Checked before MSG, so a reply naming the excluded product succeeds
                            // even if it also carries a message. Example: produtoExcluido "123"
                            // with COD_PROD "123" returns true, while COD_PROD "456" falls through
                            // to the MSG check.
                            return true;
                     }

                     // Any non-null MSG means failure, and its text becomes erro.
                     if (Verifica.has("MSG") && Verifica.getString("MSG") != null) {
                            erro = Verifica.getString("MSG");
                            return false;
                     }

                     // With no MSG the outcome rests on SUCESSO being exactly "S".
                     if (!Verifica.getString("SUCESSO").equals("S"))
                            return false;
                     return true;
              } catch (DBXException e) {
                     e.printStackTrace();
                     erro = "FALHA";
              } catch (Exception e) {
                     e.printStackTrace();
                     erro = "FALHA";
              } finally {
                     if (conn != null)
                            conn.CloseSession();
              }
              return false;
       }

       @Override
       protected void onPostExecute(Boolean result) {
              super.onPostExecute(result);
              mProgressDialog.dismiss();
              // onFail always receives false and onSuccess always true, since the same value picks
              // the branch.
              if (onResult != null) {
                     if (!result) {
                            onResult.onFail(erro, result);
                     } else {
                            onResult.onSuccess(result);
                     }
              }
       }


       public interface OnResult {
              void onSuccess(Boolean result);

              void onFail(String mensagem, Boolean result);
       }
}

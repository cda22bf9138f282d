/*
 * Asks the server to validate the separation of one order, identified by company, order number and
 * digit, and reports the outcome to an OnResult callback on the UI thread. The background step
 * calls ValidaSeparacaoOrcamento for the logged-in user and turns any rejected items into
 * ErroValidacao entries. Only when the server accepts does it write a log entry marking the
 * separation finished. errosValidacao and erro are filled in the background and read by
 * onPostExecute, which passes them to onFail, or passes the identifiers to onSuccess.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonValidaSeparacaoOrcamento extends AsyncTask<String, String, Boolean> {
       /**
        * Set to "FALHA" only when an exception is caught; it stays null when the server rejects,
        * so onFail can receive a null message together with a filled or empty list.
        */
       public String erro;
       public String digito;
       public OnResult onResult;
       /**
        * Written by the Cancelar button on the UI thread and read by the background thread, hence
        * volatile; it is read once, after validation passes and before the log write.
        */
       private volatile boolean isCancel = false;
       private Activity context;
       private ProgressDialog mProgressDialog;
       private int codPed, codEmp;
       /**
        * Collects per-item errors, or one generic entry when the server returns nothing, and is
        * handed to onFail as is.
        */
       private ArrayList<ErroValidacao> errosValidacao = new ArrayList<>();

       public JsonValidaSeparacaoOrcamento(Activity context, int codPed, int codEmp, String digito, OnResult onResult) {
              this.context = context;
              this.codPed = codPed;
              this.codEmp = codEmp;
              this.digito = digito;
              this.onResult = onResult;
              // Starts immediately; each instance validates once.
              execute();
       }

       @Override
       protected void onPreExecute() {
              super.onPreExecute();
              mProgressDialog = new ProgressDialog(context);
              mProgressDialog.setMessage("Validando...");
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
                     conn = Global.getGlobal().getConnection(context);
                     DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
                     // The argument order here is user code, company, order, digit, which differs
                     // from the constructor's order of order then company.
                     TJSONObject jsonObject = tServerMethods.ValidaSeparacaoOrcamento(Global.getGlobal().getUsuario().getCOD_FUNC(), codEmp, codPed, digito);
                     // A null reply records one error with empty product code and description.
                     if (jsonObject == null) {
                            errosValidacao.add(new ErroValidacao("", "", "Falha ao validar separação!"));
                            return false;
                     }
                     TJSONArray jsonArray = jsonObject.getJSONArray("ITENS");
                     // Any returned item means rejection whatever SUCESSO says; each item becomes
                     // an error carrying its product code, description and message.
                     if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                   TJSONObject object = jsonArray.getAsJsonObject(i);
                                   errosValidacao.add(new ErroValidacao(object.getString("COD_PROD"), object.getString("DESCRICAO"), object.getString("MSG")));
                            }
                            return false;
                     }
                     // A reply with no items but SUCESSO other than "S" fails with an empty error
                     // list and a null erro.
                     if (!jsonObject.getString("SUCESSO").equals("S"))
                            return false;

                     // O log só é gravado depois de passar todas as verificações; uma falha aqui
                     // retorna false mesmo com a validação aceita. Um Cancelar no progresso
                     // também para aqui, sem gravar o log.
                     if (isCancel)
                            return false;
                     tServerMethods.GravaLogOrcamento(codEmp, codPed, digito, Global.getGlobal().getUsuario().getCOD_FUNC(),
                             "", "FINALIZADA A SEPARACAO");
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
              // Without a callback the result is dropped once the dialog closes.
              if (onResult != null) {
                     if (!result) {
                            onResult.onFail(erro, errosValidacao);
                     } else {
                            onResult.onSuccess(codPed, codEmp, digito);
                     }
              }
       }


       /**
        * onSuccess gets back the identifiers the task was created with; onFail gets erro and the
        * error list.
        */
       public interface OnResult {
              void onSuccess(int codPed, int codEmp, String digito);

              void onFail(String mensagem, ArrayList<ErroValidacao> errosValidacao);
       }
}

/*
 * Replaces the local user list with the one from the DataSnap server inside a single database
 * transaction, behind a spinner dialog that can be cancelled. Creating the object starts the task.
 * The background step asks for the conferentes list and falls back to the general user list, then
 * deletes the stored users and writes each received row. On failure the retry dialog builds a new
 * task with the same arguments; on success the follow-up depends on sincronizacaoTotal and on
 * whether a callback was given.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.Calendar;

public class JsonUsuario extends AsyncTask<String, Integer, Boolean> {
       /**
        * Raised by the Cancelar button and polled between rows; a cancelled run that hits no
        * exception returns true, but onPostExecute then skips every follow-up.
        */
       private boolean isCancel = false;
       private ProgressDialog mProgressDialog;
       private Activity context;
       private Integer max, progresso;
       private boolean sincronizacaoTotal;
       private SGIRunnable<String> runnable;
       private boolean gerarAlarme;

       /**
        * Starts the task immediately; the arguments are kept so a retry from mensagem can rebuild
        * an identical task, and gerarAlarme is only passed on to such retries.
        */
       public JsonUsuario(Activity context, boolean gerarAlarme, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
              this.gerarAlarme = gerarAlarme;
              this.context = context;
              this.sincronizacaoTotal = sincronizacaoTotal;
              this.runnable = runnable;
              execute();
       }

       public void mensagem() {

              Runnable positive = new Runnable() {
                     @Override
                     public void run() {
                            new JsonUsuario(context, gerarAlarme, sincronizacaoTotal, runnable);
                     }
              };
              Runnable negative = new Runnable() {
                     @Override
                     public void run() {
                     }
              };
              // The retry passes the same flags and callback to a new instance; the Cancelar
              // choice gets no action.
              f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Usuarios.", positive, null, "Tentar Novamente", "Cancelar");
       }

       @Override
       protected void onPreExecute() {
              super.onPreExecute();
              mProgressDialog = new ProgressDialog(context);
              mProgressDialog.setMessage("Atualizando Lista de Usuários");
              mProgressDialog.setIndeterminate(false);
              mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              mProgressDialog.setCancelable(false);

              mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                            isCancel = true;
                     }
              });
              mProgressDialog.show();
       }

       @Override
       protected Boolean doInBackground(String... strings) {
              int i = 0;

              DSRESTConnection conn = null;
              // The transaction begins before the connection is opened, so a connection failure
              // still ends it in finally without setTransactionSuccessful having been called.
              BancoDeDados.beginTransaction();
              try {
                     conn = Global.getGlobal().getConnection(context);
                     DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
                     TJSONArray jsonArray;

                     // Any exception from the conferentes call, not only a DBXException, switches
                     // to GetJSONListaUsuarios with the fixed argument "sgiwms"; an exception from
                     // that fallback call is not caught here.
                     try {
                            jsonArray = tServerMethods.GetJSONListaConferentes();
                     } catch (Exception e) {
                            jsonArray = tServerMethods.GetJSONListaUsuarios("sgiwms");
                     }

                     // Users are deleted only after a list has arrived, so a failed download never
                     // reaches this delete; the deletion belongs to the same transaction as the
                     // inserts that follow.
                     DBUsuario.apagarUsuarios();
                     max = (int) jsonArray.size();
                     mProgressDialog.setMax((int) jsonArray.size());
                     // Cancelar interrompe o laço e a transação não é confirmada, mantendo os
                     // usuários antigos.
                     for (i = 0; i < jsonArray.size() && !isCancel; i++) {
                            // Published before the row is written, so progress shows rows started,
                            // running from 0 to size minus 1.
                            publishProgress(i);
                            TJSONObject obj = jsonArray.getAsJsonObject(i);
                            // A return value above 0 counts as stored; either way only a log line
                            // is written and the loop goes on, so one failed row does not fail the
                            // run.
                            if (DBUsuario.gravarUsuario(new Usuario(obj)) > 0) {
                                   Log.i("UsuarioOK", obj.getString("APELIDO") + " CODIGO: " + obj.getString("COD_FUNC"));
                            } else {
                                   Log.i("Erro", obj.getString("APELIDO"));
                            }
                     }
                     if (!isCancel)
                            BancoDeDados.setTransactionSuccessful();
                     return true;
              } catch (DBXException e) {
                     e.printStackTrace();
              } finally {
                     if (conn != null)
                            conn.CloseSession();
                     BancoDeDados.endTransaction();
              }
              return false;
       }

       @Override
       protected void onProgressUpdate(Integer... values) {
              super.onProgressUpdate(values);
              mProgressDialog.setProgress(values[0]);
       }

       @Override
       protected void onPostExecute(Boolean result) {
              super.onPostExecute(result);
              mProgressDialog.dismiss();

              // When result is false the next check fails too, so only the retry dialog appears.
              if (!result) {
                     mensagem();
              }
              if (!isCancel && result) {
                     // When sincronizacaoTotal is set, neither the callback nor the completion
                     // alert runs.
                     if (sincronizacaoTotal) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.MONTH, -2);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                     } else if (runnable != null)
                            runnable.run();
                     else
                            f.exibeAlertaObrigatorio(context, "Download finalizado!");
              }
       }
}

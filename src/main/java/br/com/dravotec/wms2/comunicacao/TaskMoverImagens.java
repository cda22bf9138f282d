/*
 * Moves image files from the notas, cargas and produtos subdirectories into the base images
 * directory and reports success or failure to an OnResult callback. A spinner dialog shows a count
 * of the notas images moved. Creating the object starts the task. The three directories are
 * processed in that order, and the first file that cannot be moved stops the run with false,
 * leaving the files not yet processed where they were.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.validacoes.FileUtil;

import java.io.File;

public class TaskMoverImagens extends AsyncTask<String, Integer, Boolean> {
       private ProgressDialog mProgressDialog;
       private Activity context;
       private OnResult onResult;


       public TaskMoverImagens(Activity context, OnResult onResult) {
              this.context = context;
              this.onResult = onResult;
              execute();
       }

       @Override
       protected void onPreExecute() {
              super.onPreExecute();
              mProgressDialog = new ProgressDialog(context);
              mProgressDialog.setMessage("Atualizando diretório de imagens...");
              mProgressDialog.setIndeterminate(false);
              mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              mProgressDialog.show();
       }

       @Override
       protected Boolean doInBackground(String... strings) {

              File imagensNotas = App.getDiretorioImagens("notas");
              File imagensCargas = App.getDiretorioImagens("cargas");
              File imagensProdutos = App.getDiretorioImagens("produtos");

              int cont = 0;
              // A missing subdirectory is skipped and counts as success.
              if (imagensNotas.exists()) {
                     for (File img : imagensNotas.listFiles()) {
                            // cont counts only notas files; moves from cargas and produtos publish
                            // no progress, so the message keeps the last notas count.
                            cont++;
                            publishProgress(cont);
                            if (!mover(img, new File(App.getDiretorioImagens(), img.getName())))
                                   return false;
                     }
              }

              if (imagensCargas.exists()) {
                     for (File img : imagensCargas.listFiles()) {
                            if (!mover(img, new File(App.getDiretorioImagens(), img.getName())))
                                   return false;
                     }
              }

              if (imagensProdutos.exists()) {
                     for (File img : imagensProdutos.listFiles()) {
                            if (!mover(img, new File(App.getDiretorioImagens(), img.getName())))
                                   return false;
                     }
              }
              return true;
       }

       @Override
       protected void onProgressUpdate(Integer... values) {
              super.onProgressUpdate(values);
              mProgressDialog.setMessage("Atualizando diretório de imagens...(" + values[0] + ")");
       }

       @Override
       protected void onPostExecute(Boolean result) {
              super.onPostExecute(result);
              mProgressDialog.dismiss();
              // Receives true only when every file in the three directories was moved or already
              // had a same-named file in the destination.
              if (onResult != null)
                     onResult.OnResult(result);
       }

       /**
        * Copies, then deletes the source. If a file with the same name already exists in the
        * destination, the source stays in place and the move still counts as success, so repeated
        * runs never overwrite. The outcome of delete does not change the result.
        */
       private boolean mover(File origem, File destino) {
              if (destino.exists())
                     return true;
              if (FileUtil.copiarArquivo(origem, destino)) {
                     origem.delete();
                     return true;
              }
              return false;
       }

       public interface OnResult {
              void OnResult(boolean sucesso);
       }
}

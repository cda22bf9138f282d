/*
 * Downloads the image of every product the local database lists as having one into the app's image
 * directory, while a progress dialog shows the count and offers a Cancelar button. The constructor
 * starts the task. doInBackground reads the product ids and downloads each file over the DataSnap
 * connection through f.downloadImagem. On success, onPostExecute runs the callback, or shows an
 * alert when there is no callback; on failure it offers a retry.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class JsonImagensProduto extends AsyncTask<String, Integer, Boolean> {

    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private Activity context;
    private SGIRunnable<String> runnable;

    public void mensagem() {
        // A retry builds a new instance with the same activity and callback, because this task
        // cannot be executed a second time.
        Runnable runnableMsg = () -> new JsonImagensProduto(context, runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Imagens.",
                runnableMsg, null, "Tentar Novamente", "Cancelar");
    }

    public JsonImagensProduto(Activity context, SGIRunnable<String> runnable) {
        super();
        this.context = context;
        this.runnable = runnable;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Imagens");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isCancel = true;
            }
        });

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... aurl) {

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 tServerMethods1Client = new DSProxy.TServerMethods1(connection);

        BancoDeDados.limparCache();
        List<String> hash = DBProduto.getProdutosComImagem();
        int qtdeImg = hash.size();

        mProgressDialog.setMax(qtdeImg);

        try {

            // An empty list counts as a failure, so the user gets the retry prompt rather than a
            // success message. This return still passes through finally, which closes the session.
            if (qtdeImg <= 0) {
                return false;
            }

            // Cancelling only stops the loop. The method still returns true afterwards, so a
            // cancelled run is reported as a success.
            for (int i = 0; i < hash.size() && !isCancel; i++) {

                publishProgress(i);

                String id = hash.get(i);
                // Null or empty ids are skipped. The id is used directly as the file name under
                // the image directory.
                if (id != null && !id.isEmpty()) {

                    File file = new File(App.getDiretorioImagens() + "/" + id);
                    f.downloadImagem(context, connection, tServerMethods1Client, file);
                }
            }

            return true;

        } catch (DBXException e) {
            e.printStackTrace();
            Log.e("Erro", String.valueOf(e.getMessage()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Erro", String.valueOf(e.getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Erro", String.valueOf(e.getMessage()));
        } catch (RuntimeException e){
            e.printStackTrace();
            Log.e("Erro", String.valueOf(e.getMessage()));
        } finally {
            if (connection != null)
                connection.CloseSession();
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        mProgressDialog.dismiss();
        if (!success) {
            mensagem();
        } else {

            // When a callback is given, it replaces the success alert and receives an empty
            // string.
            if(runnable!=null){
                runnable.run("");
            }else{
                f.exibeAlerta(context, "Imagens sincronizadas com sucesso!");
            }
        }
    }
}

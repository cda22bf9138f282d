/*
 * Runs one background download of a product image file through a fresh server connection. The task
 * checks the name and the target file first and downloads only when the file is missing. The
 * result is whether the file exists afterwards.
 */
package br.com.dravotec.wms2.comunicacao;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

import java.io.File;

/**
 * Fetches a product image into destino when it is not there yet; the constructor starts it.
 * onPostExecute gets true when the file exists at the end (already there or downloaded).
 */
public class DownloadImagemTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private File destino;
    private String nomeImagem;

    public DownloadImagemTask(Context context, File destino, String nomeImagem) {
        this.context = context;
        this.destino = destino;
        this.nomeImagem = nomeImagem;
        // Construction starts the task, and an AsyncTask runs only once, so each download needs a
        // new instance.
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A product without an image has nothing to show.
        if (f.isNullOrEmpty(nomeImagem))
            return false;
        // An existing file is never downloaded again, whatever its age.
        if (destino.exists())
            return true;
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            // Failures are only printed; the existence check below decides the result.
            f.downloadImagem(context, connection, new DSProxy.TServerMethods1(connection), destino);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The session is closed on success and on failure alike.
            if (connection != null)
                connection.CloseSession();
        }
        return destino.exists();
    }
}

/*
 * Looks up, on a worker thread, the section code that the server method GetCodSecFromDescricao
 * returns for a description and stock location. The constructor starts it at once. The value only
 * reaches onPostExecute, which passes it to the superclass.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.SGIRunnable;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class JsonSecaoCodSecFromDescricao extends AsyncTask<String, Integer, String> {

    private Activity context;
    private String descricao;
    private int idLocalEstoque;
    private SGIRunnable<String> runnable;

    public JsonSecaoCodSecFromDescricao(Activity context, String descricao,int idLocalEstoque) {
        this.context = context;
        this.descricao = descricao;
        this.idLocalEstoque = idLocalEstoque;
        this.runnable = runnable;
        execute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // getConnection sits outside the try, so if it throws, the finally does not run and no
        // session is closed.
        DSRESTConnection conn = Global.getGlobal().getConnection(context);

        DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);
        try {
            return proxy.GetCodSecFromDescricao(this.descricao,this.idLocalEstoque);
        } catch (DBXException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.CloseSession();
        }
        // Reached only after a DBXException, which makes "" the failure value.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}

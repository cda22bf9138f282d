/*
 * Asks the server to print the report named relatorio with the given params, showing no progress
 * dialog, and then shows the outcome. The constructor starts the task. doInBackground calls
 * SetJSONImpressao and closes the session in finally, and onPostExecute passes a success or
 * failure message to f.exibeAlerta.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarImpressao extends AsyncTask<String, String, Boolean> {

    private boolean isCancel = false;

    private Context context;
    private String relatorio;
    private TJSONObject params;

    public EnviarImpressao(Context context, String relatorio, TJSONObject params) {
        this.context = context;
        this.relatorio = relatorio;
        this.params = params;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 dm = new DSProxy.TServerMethods1(con);
            String retorno = dm.SetJSONImpressao(relatorio, params);

            // Only the exact reply "OK" counts as success, so "ok", "OK - 1" or null give false,
            // as does any exception caught below.
            return retorno != null && retorno.equals("OK");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null)
                con.CloseSession();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        f.exibeAlerta(context, aBoolean? "Impressão enviada com sucesso!": "Falha ao enviar impressão!");
    }


}

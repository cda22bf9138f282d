/*
 * Posts a JSON parameter object to the web service route that saves the user's street, in the
 * background and without a dialog. It starts as soon as it is constructed, and it reports no
 * result to the caller.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

public class SalvaRuaUsuario extends AsyncTask<String, Integer, String> {

    private Context context;

    private TJSONObject params;

    public SalvaRuaUsuario(Context context, TJSONObject params){
        this.context = context;

        this.params = params;

        execute();
    }

    @Override
    protected String doInBackground(String... strings) {

        try{

            // The base URL comes from f.urlSite applied to the last IP stored in the global
            // configuration.
            String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

            f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/carga-sep-conf/usuario-salva-rua", this.params);

        } catch (Exception e){
            e.printStackTrace();
            Log.d("Erro: ", " "+e.getMessage());
        }

        // Returns "OK" whether or not the post succeeded. Exceptions are only printed and logged.
        return "OK";
    }

}

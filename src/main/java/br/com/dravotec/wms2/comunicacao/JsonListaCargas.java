/*
 * Loads the list of cargas for a given situacao on a background thread and hands it to OnResult on
 * the UI thread. When the empresa synchronizes via the site, one JSON POST goes to the site
 * webservice; otherwise a DataSnap proxy call filtered by the current stock location is used.
 * Either way, each JSON object becomes a Carga. A null result means failure, with erro set to "WS"
 * or "FALHA".
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonListaCargas extends AsyncTask<String, String, ArrayList<Carga>> {
    private Activity context;

    private boolean isCancel = false;

    public String erro;
    //Situação
    public String situacao;

    /**
     * Sent as "S" or "N" on the site path only; the four-argument constructor leaves it false.
     */
    public boolean ignoraSepConf;
    public String doca;

    public OnResult onResult;

    public interface OnResult {
        void onSuccess(ArrayList<Carga> dados);

        void onFail(String erro, ArrayList<Carga> dados);
    }

    public JsonListaCargas(Activity context, String situacao,String doca, OnResult onResult) {
        inicializa(context, situacao,doca,false, onResult);
    }

    public JsonListaCargas(Activity context, String situacao,String doca, boolean ignoraSepConf, OnResult onResult) {
        inicializa(context, situacao,doca,ignoraSepConf, onResult);
    }

    /**
     * Shared by both constructors. execute comes last so that every field is set before the
     * background work reads it.
     */
    private void inicializa(Activity context, String situacao,String doca, boolean ignoraSepConf , OnResult onResult) {
        this.context = context;
        this.situacao = situacao;
        this.doca = doca;
        this.onResult = onResult;
        this.ignoraSepConf = ignoraSepConf;
        execute();
    }

    @Override
    protected ArrayList<Carga> doInBackground(String... aurl) {
        erro = "";
        DSRESTConnection connection = null;
        try {

            ArrayList<Carga> lista = new ArrayList<>();

            if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){

                // The site path builds its URL from the last IP in the configuration and opens no
                // DSRESTConnection, so connection stays null and finally has nothing to close.
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

                TJSONObject jsonParam = new TJSONObject();
                jsonParam.addPairs("situacao",situacao);
                jsonParam.addPairs("id_local_estoque", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
                jsonParam.addPairs("cod_func",Global.getGlobal().getUsuario().getCOD_FUNC());
                // The offset is always 0 and only one request is made, so this path does not page.
                jsonParam.addPairs("offset",0);
                jsonParam.addPairs("ignora_sep_conf",ignoraSepConf?"S":"N");
                // id_doca is sent only when doca parses to a positive number; for example, "3"
                // adds it, while "0" or null leaves it out.
                if (this.doca != null && f.parseIntDef(this.doca,0) > 0){
                    jsonParam.addPairs("id_doca", this.doca);
                }
                // When Empresa.isMONGOIOS() is true, the extra apenas_com_doca flag is sent as
                // "S".
                if(Empresa.isMONGOIOS()){
                    jsonParam.addPairs("apenas_com_doca", "S");
                }

                String result = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/carga-sep-conf/cargas", jsonParam);
                JsonArray jsonArray = JsonParser.parseString(result).getAsJsonArray();

                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        // The second argument is true only when situacao is "1". A null situacao
                        // throws here, and the exception is caught as "FALHA".
                        lista.add(new Carga(jsonObject, situacao.equals("1")));
                    }
                }
            }else {
                connection = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 tServerMethods1Client = new DSProxy.TServerMethods1(connection);
                TJSONArray jsa = tServerMethods1Client.GetJSONListaCargasEstoque(situacao, Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

                if (jsa != null && jsa.size() > 0) {
                    for (int i = 0; i < jsa.size(); i++) {
                        TJSONObject jsonObject = jsa.getAsJsonObject(i);
                        lista.add(new Carga(jsonObject, App.TIPO_JSON.PADRAO, situacao.equals("1")));
                    }
                }
            }

            return lista;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null)
                connection.CloseSession();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Carga> dados) {
        super.onPostExecute(dados);
        if (onResult != null) {
            // A null result always comes from one of the catch blocks, which is why erro is
            // meaningful only in onFail.
            if (dados == null)
                onResult.onFail(erro, dados);
            else
                onResult.onSuccess(dados);
        }
    }
}

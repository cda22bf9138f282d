/*
 * Fetches the street list for the current stock location as SecaoRua items, from the site web API
 * or from the server-method proxy, depending on sincronizacaoViaSITE. The task is started from the
 * constructor and returns its list from doInBackground. No onPostExecute is overridden, so the
 * list is available only as the task's result, and erro tells whether that list is complete.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SecaoRua;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonListaSecoesRuas extends AsyncTask<String, String, ArrayList<SecaoRua>> {
  //ação
  private Activity context;
  private boolean isCancel = false;

  //resultado
  public String erro;

  public JsonListaSecoesRuas(Activity context) {
    this.context = context; //contexto
    execute();
  }

  @Override
  protected ArrayList<SecaoRua> doInBackground(String... strings) {
    // The list is created before the try, so a failure still returns a list, empty or partly
    // filled, with erro set to "WS" or "FALHA". An empty erro means the run succeeded.
    ArrayList<SecaoRua> resultado = new ArrayList<>();
    this.erro = "";
    DSRESTConnection conexao = null;
    try {
      if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
        TJSONObject argumentos = new TJSONObject(); //argumentos/parametros
        // The site route sends the location under the lowercase key id_local_estoque, while the
        // proxy route passes the id as a direct argument.
        argumentos.addPairs("id_local_estoque", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

        String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
        String JsonResult = f.postJSONWebservice(this.context, urlSite + "/api/sincronizacao-ws/wms/ruas", argumentos);

        JsonElement elementPrinc = JsonParser.parseString(JsonResult);
        JsonArray RET_arr = elementPrinc.getAsJsonArray();
        JsonObject RET_obj;

        // A null or empty array leaves the result empty without setting erro.
        if(RET_arr != null && RET_arr.size() > 0) {
          for (int i = 0; i < RET_arr.size(); i++) {
            RET_obj = RET_arr.get(i).getAsJsonObject();

            SecaoRua item = new SecaoRua(RET_obj);
            resultado.add(item);
          }
        }
      }else{
        // Only this route opens a session, which finally closes.
        conexao = Global.getGlobal().getConnection(context); //cliente/conexao

        DSProxy.TServerMethods1 cliente = new DSProxy.TServerMethods1(conexao); //cliente/conexao

        TJSONArray resultObj = cliente.GetJSONListaEstoqueAereoRuas(Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

        if(resultObj != null && resultObj.size() > 0) {
          for (int i = 0; i < resultObj.size(); i++) {
            TJSONObject RET_obj = resultObj.getAsJsonObject(i);

            SecaoRua item = new SecaoRua(RET_obj);
            resultado.add(item);
          }
        }
      }
    } catch (DBXException dbxException) {
      dbxException.printStackTrace();
      this.erro = "WS";
    } catch (Exception ex) {
      ex.printStackTrace();
      this.erro = "FALHA";
    } finally {
      if (conexao != null) {
        conexao.CloseSession();
      }
    }

    return resultado;
  }
}

/*
 * Fetches restocking items with the caller's params, either from the site web API or from the
 * server-method proxy, depending on the company's sincronizacaoViaSITE setting. Each returned
 * element becomes one Ressuprimento. The task is started from the constructor, results accumulate
 * in resultado, and onPostExecute reports either that list or the erro code through OnResult.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Ressuprimento;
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

public class JsonListaRessuprimento extends AsyncTask<String, String, Boolean> {
  //ação
  private Activity context;
  private boolean isCancel = false;

  //resultado
  public String erro;
  /**
   * Items are appended during the run; a failure midway leaves the earlier items in the list, but
   * onFail receives only erro.
   */
  public ArrayList<Ressuprimento> resultado = new ArrayList<>();

  //parametros
  public OnResult onResult; //acao pós-tarefa
  public TJSONObject params;

  public JsonListaRessuprimento(Activity context, TJSONObject params, OnResult onResult) {
    this.context = context; //contexto
    this.params = params; //parametros
    this.onResult = onResult; //acao pós-tarefa
    execute();
  }

  @Override
  protected Boolean doInBackground(String... params) {
    erro = "";
    DSRESTConnection conexao = null;
    try {
      // The site route opens no session, so conexao stays null and finally has nothing to close.
      if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
        String urlAPI = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
        // The reply must be a bare JSON array, otherwise getAsJsonArray throws and the run ends as
        // "FALHA".
        String JsonResult = f.postJSONWebservice(this.context, urlAPI + "/api/sincronizacao-ws/wms/ressuprimento/itens", this.params);

        JsonArray itens = JsonParser.parseString(JsonResult).getAsJsonArray();

        if(itens != null && itens.size() > 0) {
          for (int i = 0; i < itens.size(); i++) {
            JsonObject iTens = itens.get(i).getAsJsonObject();
            Ressuprimento ped = new Ressuprimento(iTens);
            this.resultado.add(ped);
          }
        }
      }else{
        // Only this route opens a session, which finally closes.
        conexao = Global.getGlobal().getConnection(context); //cliente/conexao

        DSProxy.TServerMethods1 cliente = new DSProxy.TServerMethods1(conexao); //cliente/conexao
        TJSONArray array = cliente.GetJSONListaRessuprimento(this.params);

        if(array != null && array.size() > 0) {
          for (int i = 0; i < array.size(); i++) {
            TJSONObject jsonObject = array.getAsJsonObject(i);
            Ressuprimento ped = new Ressuprimento(jsonObject);
            this.resultado.add(ped);
          }
        }
      }
      return true;
    } catch (DBXException dbxException) {
      dbxException.printStackTrace();
      erro = "WS";
    } catch (Exception ex) {
      ex.printStackTrace();
      erro = "FALHA";
    } finally {
      if (conexao != null) {
        conexao.CloseSession();
      }
    }
    // Reached only after one of the catch blocks.
    return false;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if (onResult == null)
      return;

    if (result == null || !result) {
      onResult.onFail(erro);
    } else {
      onResult.onResult(resultado);
    }
  }

  public interface OnResult {
    void onResult(ArrayList<Ressuprimento> resultado);
    void onFail(String erro);
  }
}

/*
 * Loads the leftover items of a trip return through the server-method proxy and turns each
 * returned element into a Viagem2Sobra. The task starts from the constructor and returns its list
 * from doInBackground. onPostExecute treats a null list as failure and any other list as success.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Sobra;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaRetornoViagem2Sobras extends AsyncTask<String, String, ArrayList<Viagem2Sobra>> {
  //ação
  private Activity context;
  private TJSONObject params;
  private boolean isCancel = false;

  //resultado
  public String erro;
  public OnResult onResult; //acao pós-tarefa

  public JsonListaRetornoViagem2Sobras(Activity context, TJSONObject params, OnResult onResult) {
    this.context = context;
    this.params = params;
    this.onResult = onResult;
    execute();
  }

  @Override
  protected ArrayList<Viagem2Sobra> doInBackground(String... astrings) {
    ArrayList<Viagem2Sobra> pedidos;
    DSRESTConnection conexao = null;
    try {
      conexao = Global.getGlobal().getConnection(context);

      TJSONArray resultObj = new DSProxy.TServerMethods1(conexao).GetJSONListaRetornoViagemSobras(params);

      pedidos = new ArrayList<>();

      // isCancel is checked before each element, so a true value stops the loop and returns the
      // items built so far as a success. A null reply throws here and ends as "FALHA".
      for(int i = 0; i < resultObj.size(); i++) {
        if(this.isCancel){
          break;
        }else{
          TJSONObject pedWms= resultObj.getAsJsonObject(i);
          Viagem2Sobra ped = new Viagem2Sobra(pedWms);
          pedidos.add(ped); //Adiciona o Pedido à lista de pedidos
        }
      }
      return pedidos;
    }catch (DBXException dbxException) {
      dbxException.printStackTrace();
      this.erro = "FALHA";
    }catch (Exception ex) {
      ex.printStackTrace();
      this.erro = "FALHA";
    }finally {
      if (conexao != null) {
        conexao.CloseSession();
      }
    }
    // Reached only from a catch. erro is not reset at the start of the run, so it is null until a
    // failure sets it.
    return null;
  }

  @Override
  protected void onPostExecute(ArrayList<Viagem2Sobra> resultado) {
    super.onPostExecute(resultado);

    if (onResult == null)
      return;

    if (resultado == null) {
      onResult.onFail(erro);
    } else {
      onResult.onSuccess(resultado);
    }
  }

  public interface OnResult {
    void onSuccess(ArrayList<Viagem2Sobra> resultado);
    void onFail(String erro);
  }
}

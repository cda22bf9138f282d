/*
 * Fetches stock-replenishment headers through the server-method proxy in the background and turns
 * each element of the reply into a ReposicaoCab. The task starts from the constructor and sends
 * the caller's params object after adding one more pair to it. The returned list itself signals
 * the outcome: null means failure and goes to onFail, while any list, even an empty one, goes to
 * onSuccess.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoCab;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaReposicaoCabs extends AsyncTask<String, String, ArrayList<ReposicaoCab>> {
  //ação
  private Activity context;
  private boolean isCancel = false;

  //resultado
  public String erro;
  public OnResult onResult; //acao pós-tarefa
  TJSONObject params;

  public JsonListaReposicaoCabs(Activity context, TJSONObject params, OnResult onResult) {
    this.context = context;
    this.onResult = onResult;
    this.params = params;
    execute();
  }

  @Override
  protected ArrayList<ReposicaoCab> doInBackground(String... astrings) {
    ArrayList<ReposicaoCab> pedidos;
    erro = "";
    DSRESTConnection conexao = null;
    try {
      conexao = Global.getGlobal().getConnection(context);

      DSProxy.TServerMethods1 cliente = new DSProxy.TServerMethods1(conexao);
      // This adds the pair to the caller's own params object, which the caller can observe after
      // the task runs.
      params.addPairs("A", "A");
      TJSONArray resultObj = cliente.GetJSONListaReposicaoEstoque(params);

      pedidos = new ArrayList<>();

      // A null or empty reply yields an empty list, which still counts as success.
      if(resultObj != null && resultObj.size() > 0) {
        for (int i = 0; i < resultObj.size(); i++) {
          TJSONObject pedWms = resultObj.getAsJsonObject(i);

          ReposicaoCab ped = new ReposicaoCab(pedWms);
          pedidos.add(ped); //Adiciona o Pedido à lista de pedidos
        }
      }

      return pedidos;

    } catch (Exception ex) {
      ex.printStackTrace();
      erro = "FALHA";
      return null;
    } finally {
      if (conexao != null) {
        conexao.CloseSession();
      }
    }
  }

  @Override
  protected void onPostExecute(ArrayList<ReposicaoCab> resultado) {
    super.onPostExecute(resultado);

    if (onResult == null)
      return;

    if (resultado == null) {
      // resultado is always null on this branch.
      onResult.onFail(erro, resultado);
    } else {
      onResult.onSuccess(resultado);
    }
  }

  public interface OnResult {
    void onSuccess(ArrayList<ReposicaoCab> resultado);
    void onFail(String erro, ArrayList<ReposicaoCab> resultado);
  }
}

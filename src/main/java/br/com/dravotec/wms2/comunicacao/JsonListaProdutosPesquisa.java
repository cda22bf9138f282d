/*
 * Runs a product search against the server as soon as it is constructed. The constructor stores
 * the filters and starts the AsyncTask, and doInBackground builds a TJSONObject of arguments on a
 * worker thread and fills resultado. onPostExecute then hands either resultado or the erro code to
 * the OnResult callback on the UI thread. The request goes either to the site web API or to the
 * server-method proxy, depending on the company's sincronizacaoViaSITE setting. Both routes build
 * one Produto per returned array element, and failures are never thrown to the caller but reduced
 * to the codes "WS" or "FALHA".
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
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

public class JsonListaProdutosPesquisa extends AsyncTask<String, String, Boolean> {
  //ação
  private Activity context;
  private boolean isCancel = false;
  public static final String AGRUP_NENHUM = "NENHUM";
  public static final String AGRUP_SECAO = "SECAO";
  public static final String AGRUP_PRODUTO = "PRODUTO";
  /**
   * The value a caller passes as ordenacao is sent unchanged as ORDENADO_POR, so it has to be one
   * the server accepts.
   */
  public static final String ORDEN_SECAO = "SECAO";
  public static final String ORDEN_PRODUTO = "PRODUTO";
  public static final String ORDEN_FORN = "FORN";

  //resultado
  public ArrayList<br.com.dravotec.wms2.beans.Produto> resultado = new ArrayList<br.com.dravotec.wms2.beans.Produto>();
  /**
   * Empty while the task runs; it becomes "WS" for a DBXException and "FALHA" for any other
   * exception, and is passed to onFail.
   */
  public String erro;

  //parametros
  public OnResult onResult; //acao pós-tarefa
  public String pesquisa;
  public String ordenacao;
  public String situacao;
  public ArrayList<AutoCompleteItem> ruas;
  public ArrayList<AutoCompleteItem> blocos;
  public String tipoSecao;
  public String apenasControlaEstoque;
  public String ignoraProdutoLocalEstoque;

  /**
   * execute() is called at the end, so the request starts as soon as the object is built and this
   * instance cannot be executed a second time. pesquisa must not be null because doInBackground
   * trims it.
   */
  public JsonListaProdutosPesquisa(Activity context, String pesquisa, String ordenacaoporProduto, String situacao, ArrayList<AutoCompleteItem> ruas, ArrayList<AutoCompleteItem> blocos, String tipoSecao, String apenasControlaEstoque, String ignoraProdutoLocalEstoque, OnResult onResult) {
    this.context = context;
    this.onResult = onResult;

    this.pesquisa = pesquisa;
    this.ordenacao = ordenacaoporProduto;
    this.situacao = situacao;
    this.ruas = ruas;
    this.blocos = blocos;
    this.tipoSecao = tipoSecao;
    this.apenasControlaEstoque = apenasControlaEstoque;
    this.ignoraProdutoLocalEstoque = ignoraProdutoLocalEstoque;

    execute();
  }

  @Override
  protected Boolean doInBackground(String... params) {
    erro = "";
    DSRESTConnection conexao = null;
    try {
      // The session is opened before the route is chosen and closed in finally, whichever route
      // runs.
      conexao = Global.getGlobal().getConnection(context);

      DSProxy.TServerMethods1 cliente = new DSProxy.TServerMethods1(conexao); //cliente/conexao
      TJSONObject argumentos = new TJSONObject(); //argumentos/parametros

      // Every search is scoped to the current stock location.
      argumentos.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
      // Trimmed and upper-cased, so " parafuso " is sent as "PARAFUSO"; a null pesquisa throws
      // here and ends as "FALHA".
      argumentos.addPairs("PESQUISA", pesquisa.trim().toUpperCase());

      // Ordering and situation are optional keys, sent only when they are non-empty.
      if(ordenacao != null && !ordenacao.isEmpty())
        argumentos.addPairs("ORDENADO_POR", ordenacao);
      if(situacao != null && !situacao.isEmpty())
        argumentos.addPairs("SITUACAO", situacao);

      //filtro de ruas
      if(ruas != null && ruas.size() > 0){
        ArrayList<String> auxRuas = new ArrayList<>();
        for(AutoCompleteItem rua : ruas){
          auxRuas.add(rua.key);
        }

        //não envia o filtro se a seleção se refere a todas as ruas ou ao ignorar
        if(!auxRuas.contains("") && !auxRuas.contains("ignorar")){
          TJSONArray listaSecoes = new TJSONArray();
          for (String COD_SECAO : auxRuas){
            TJSONObject secaoItem = new TJSONObject();
            secaoItem.addPairs("RUA", COD_SECAO);

            listaSecoes.add(secaoItem);
          }

          argumentos.addPairs("RUAS", listaSecoes);
        }
      }

      //filtro de blocos
      if(blocos != null && blocos.size() > 0){
        ArrayList<String> auxBlocos = new ArrayList<>();
        for(AutoCompleteItem bloco : blocos){
          auxBlocos.add(bloco.key);
        }

        //não envia o filtro se a seleção se refere a todos os blocos ou ao ignorar
        if(!auxBlocos.contains("") && !auxBlocos.contains("ignorar")){
          TJSONArray listaBlocos = new TJSONArray();
          for (String COD_BLOCO : auxBlocos){
            TJSONObject blocoItem = new TJSONObject();
            blocoItem.addPairs("BLOCO", COD_BLOCO);

            listaBlocos.add(blocoItem);
          }

          argumentos.addPairs("BLOCOS", listaBlocos);
        }
      }

      // Each of the three optional flags is added only when this check passes, so an absent value
      // leaves its key out of the request.
      if(!f.isNullOrEmpty(this.tipoSecao)){
        argumentos.addPairs("TIPO_SECAO", this.tipoSecao);
      }

      if(!f.isNullOrEmpty(this.apenasControlaEstoque)){
        argumentos.addPairs("APENAS_CONTROLA_ESTOQUE", this.apenasControlaEstoque);
      }

      if(!f.isNullOrEmpty(this.ignoraProdutoLocalEstoque)){
        argumentos.addPairs("IGNORA_PRODUTO_LOCAL_ESTOQUE", this.ignoraProdutoLocalEstoque);
      }

      // On the site route the same arguments are posted to the products endpoint and the reply
      // must be a bare JSON array; getAsJsonArray throws on anything else, which ends as "FALHA".
      if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
        String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

        String JsonResult = f.postJSONWebservice(this.context, urlSite + "/api/sincronizacao-ws/wms/produtos", argumentos);

        JsonElement elementPrinc = JsonParser.parseString(JsonResult);
        JsonArray RET_Prod = elementPrinc.getAsJsonArray();
        JsonObject RET_ProdObj;

        for(int i = 0; i < RET_Prod.size(); i++) {
          RET_ProdObj = RET_Prod.get(i).getAsJsonObject();
          br.com.dravotec.wms2.beans.Produto produto = new br.com.dravotec.wms2.beans.Produto(RET_ProdObj); //instanciando produto a partir do JSON
          resultado.add(produto); //Adiciona o produto à lista
        }
      }else{
        // On the proxy route a DBXException raised by this call is reported as "WS".
        TJSONArray resultObj = cliente.GetJSONListaProdutosPesquisa(argumentos);

        for(int i = 0; i < resultObj.size(); i++) {
          TJSONObject Prod= resultObj.getAsJsonObject(i);

          br.com.dravotec.wms2.beans.Produto produto = new br.com.dravotec.wms2.beans.Produto(Prod); //instanciando produto a partir do JSON
          resultado.add(produto); //Adiciona o produto à lista
        }
      }
      return true;
    } catch (DBXException dbxException) {
      dbxException.printStackTrace();
      erro = "WS";
      return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      erro = "FALHA";
      return false;
    } finally {
      if (conexao != null) {
        conexao.CloseSession();
      }
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if (onResult == null)
      return;

    // A null result is treated the same as false.
    if (result == null || !result) {
      onResult.onFail(erro);
    } else {
      onResult.onResult(resultado);
    }
  }


  /**
   * Receives the outcome on the UI thread: one of the two methods per run, and neither when
   * onResult is null.
   */
  public interface OnResult {
    void onResult(ArrayList<br.com.dravotec.wms2.beans.Produto> resultado);
    void onFail(String erro);
  }
}

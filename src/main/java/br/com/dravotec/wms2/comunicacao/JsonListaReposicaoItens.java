/*
 * Loads the items of one replenishment from the site web API and, in the same pass, gathers the
 * distinct supplier codes, sections and streets of those items, plus the weight totals. The
 * constructor builds the request from its arguments and starts the task. doInBackground fills the
 * item list and the three distinct lists. onPostExecute passes all of them together to onSuccess,
 * or erro to onFail. This request always uses the site URL; there is no proxy route here.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonListaReposicaoItens extends AsyncTask<String, String, Boolean> {
  //ação
  private Activity context;
  private boolean isCancel = false;

  //resultado
  private ArrayList<ReposicaoPed> itens = new ArrayList<>();
  private String erro;
  private ArrayList<String> fornecedores = new ArrayList<>();
  private ArrayList<String> arrFornecedores = new ArrayList<>();
  private ArrayList<String> arrSecoes = new ArrayList<>();
  private ArrayList<String> arrRuas = new ArrayList<>();
  /**
   * Both stay 0.0 when the reply has no TOTAIS or TOTAIS is JSON null.
   */
  private Double pedPeso = 0.0, sepPeso = 0.0;

  //parametros
  private OnResult onResult; //acao pós-tarefa
  private TJSONObject params;

  /**
   * ID_ORDEM_COMPRA is sent under the key ID_REPOSICAO_CAB. Each boolean flag adds its key with
   * "S" only when true and adds nothing when false.
   */
  public JsonListaReposicaoItens(Activity context, int ID_ORDEM_COMPRA, String filtroProduto, boolean exibirCorSeparacoes, boolean exibirSeparados, OnResult onResult) {
    this.context = context;
    this.onResult = onResult;

    this.params = new TJSONObject();
    this.params.addPairs("ID_REPOSICAO_CAB", ID_ORDEM_COMPRA);
    this.params.addPairs("COD_PROD", filtroProduto);
    this.params.addPairs("EXIBIR_PESO", "S");

    if(exibirCorSeparacoes){
      this.params.addPairs("EXIBIR_POR_SEPARACAO", "S");
    }

    if(exibirSeparados){
      this.params.addPairs("EXIBIR_APENAS_SEPARADOS", "S");
    }

    execute();
  }

  @Override
  protected Boolean doInBackground(String... params) {
    erro = "";

    this.params.addPairs("A", "A");

    try {
      String urlAPI = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP()) + "/api/sincronizacao-ws/wms/reposicao/itens";
      // The reply must be a JSON object with a DADOS array; if DADOS is missing, get returns null
      // and the next call throws, which ends as "FALHA".
      JsonObject jsonResult = JsonParser.parseString(f.postJSONWebservice(this.context, urlAPI, this.params)).getAsJsonObject();

      JsonArray RET_Itens = jsonResult.get("DADOS").getAsJsonArray();
      JsonObject RET_ItensObj;

      if(RET_Itens != null && RET_Itens.size() > 0) {
        for (int i = 0; i < RET_Itens.size(); i++) {
          RET_ItensObj = RET_Itens.get(i).getAsJsonObject();

          ReposicaoPed ped = new ReposicaoPed(RET_ItensObj);
          itens.add(ped);

          // The contains checks keep first-seen order without duplicates, so items from suppliers
          // 10, 7, 10 yield [10, 7]. The same rule applies to sections and streets.
          if(!this.arrFornecedores.contains(ped.getCOD_FORN())){
            this.arrFornecedores.add(ped.getCOD_FORN());
          }

          if(!this.arrSecoes.contains(ped.getCOD_SEC())){
            this.arrSecoes.add(ped.getCOD_SEC());
          }

          if(!this.arrRuas.contains(ped.getRUA())){
            this.arrRuas.add(ped.getRUA());
          }
        }
      }

      if(jsonResult.has("TOTAIS") && !jsonResult.get("TOTAIS").isJsonNull()){
        JsonObject totais = jsonResult.get("TOTAIS").getAsJsonObject();

        // Once TOTAIS is present, both fields must exist and be numeric, otherwise the whole call
        // fails even though the items were already read.
        pedPeso = totais.get("PED_PESO").getAsDouble();
        sepPeso = totais.get("SEP_PESO").getAsDouble();
      }
      return true;

    }catch (Exception ex){
      ex.printStackTrace();
      erro = "FALHA";
    }

    // Reached only after an exception.
    return false;
  }

  @Override
  protected void onPostExecute(Boolean isOK) {
    super.onPostExecute(isOK);

    if (onResult != null){
      if(isOK){
        onResult.onSuccess(itens, arrFornecedores, arrSecoes, arrRuas, pedPeso, sepPeso);
      }else{
        onResult.onFail(erro);
      }
    }
  }

  public interface OnResult {
    void onSuccess(ArrayList<ReposicaoPed> itens, ArrayList<String> arrFornecedores, ArrayList<String> arrSecoes, ArrayList<String> arrRuas, Double pedPeso, Double sepPeso);
    void onFail(String codMensagem);
  }

}

/*
 * Finds one product by code or barcode, first in the local database and then through the web
 * service, on a background task that the constructor starts. A product found online is saved
 * locally along with up to two sections described in the same response, then returned. Failures
 * return null and leave msgErro and codErro set in the public fields for the caller.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.google.gson.JsonObject;

public class JsonProduto extends AsyncTask<String,Integer,Produto>{
    public String msgErro;
    public int codErro;
    public Activity context;
    public ProgressDialog mProgressDialog;
    public String codProd,codBarra;
    public boolean isConsulta,apenasOnline,apenasQueControlamEstoque;

    public JsonProduto(Activity context,String codProd,String codBarra,boolean isConsulta,boolean apenasOnline,boolean apenasQueControlamEstoque) {
        this.context = context;
        // A null code becomes "" before going through f.lPad with width 5 and "0"; a null barcode
        // becomes "".
        this.codProd = f.lPad(codProd==null?"":codProd,5,"0");
        this.codBarra = codBarra==null?"":codBarra;
        this.isConsulta = isConsulta;
        this.apenasOnline = apenasOnline;
        this.apenasQueControlamEstoque= apenasQueControlamEstoque;
        // Starts the task from the constructor, so it must be built on the UI thread.
        execute();
    }
    @Override
    protected Produto doInBackground(String... strings) {
        try {
            Produto produto = null;
            boolean modoconsulta = isConsulta;
            BancoDeDados.limparCache();
            // Unless apenasOnline is set, the code is tried before the barcode and the first local
            // hit is returned; an empty string skips its lookup.
            if(!apenasOnline) {
                if(!codProd.isEmpty()){
                    produto = DBProduto.getProdutoPorCodigo(codProd, modoconsulta);
                    if (produto != null) return produto;
                }

                if(!codBarra.isEmpty()) {
                    produto = DBProduto.getProdutoPorCodBarra(codBarra, modoconsulta,apenasQueControlamEstoque);
                    if (produto != null) return produto;
                }
            }
            // Reached when the local search was skipped or found nothing; both code and barcode
            // are sent.
            WebService webService = WebService.getInstance();
            JsonObject jsonProduto = webService.GetJSONProdutoEstoque(context,codProd,codBarra);
            // An "erro" key marks a server-side failure; cod_erro is parsed as an integer and the
            // method then returns null.
            if(jsonProduto.has("erro")){
               msgErro = jsonProduto.get("erro").getAsString();
               codErro = Integer.valueOf(jsonProduto.get("cod_erro").getAsString());
            }else if (jsonProduto != null) {
                produto = new Produto(jsonProduto);
                DBProduto.gravarProdutos2(produto);
                // the lookups above cached "not found" for this product
                BancoDeDados.limparCache();

                // Section 1 is saved only when the product has a section code that passes the f
                // checks against "00000" and "99991" and the response holds NOME_SECAO1 and
                // SECAO_LOCAL1; the type, street and side keys are then read without further
                // checks.
                if(produto.getCOD_SEC()!=null&&!f.isNullOrEmpty(produto.getCOD_SEC())&&!f.in(produto.getCOD_SEC(),"00000","99991")&&jsonProduto.has("NOME_SECAO1")&&jsonProduto.has("SECAO_LOCAL1")){
                    Secao s1 = new Secao();
                    s1.setCOD_SEC(produto.getCOD_SEC());
                    s1.setDESCRICAO(jsonProduto.get("NOME_SECAO1").getAsString());
                    s1.setID_LOCAL_ESTOQUE(jsonProduto.get("SECAO_LOCAL1").getAsInt());
                    s1.setTIPO(jsonProduto.get("SECAO_TIPO1").getAsString());
                    s1.setRUA(jsonProduto.get("SECAO_RUA1").getAsString());
                    s1.setLADO(jsonProduto.get("SECAO_LADO1").getAsString());
                    DBSecao.gravarSecao2(s1);
                }
                // Same rule for the second section, using the "2" keys and "99992".
                if(produto.getCOD_SEC2()!=null&&!f.isNullOrEmpty(produto.getCOD_SEC2())&&!f.in(produto.getCOD_SEC2(),"00000","99992")&&jsonProduto.has("NOME_SECAO2")&&jsonProduto.has("SECAO_LOCAL2")){
                    Secao s = new Secao();
                    s.setCOD_SEC(produto.getCOD_SEC2());
                    s.setDESCRICAO(jsonProduto.get("NOME_SECAO2").getAsString());
                    s.setID_LOCAL_ESTOQUE(jsonProduto.get("SECAO_LOCAL2").getAsInt());
                    s.setTIPO(jsonProduto.get("SECAO_TIPO2").getAsString());
                    s.setRUA(jsonProduto.get("SECAO_RUA2").getAsString());
                    s.setLADO(jsonProduto.get("SECAO_LADO2").getAsString());
                    DBSecao.gravarSecao2(s);
                }
                return produto;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            msgErro = "Falha ao buscar produto!";
            codErro = 500;
        }
        return null;
    }
}

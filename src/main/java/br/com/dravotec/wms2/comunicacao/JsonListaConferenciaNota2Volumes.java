/*
 * Loads the volume-conference list for note entry in the background and reports it through
 * OnResult. Each constructor fills the filter object and starts the task at once. doInBackground
 * sends the filters either to the site web service or to the server proxy, depending on the
 * company's sync mode, and builds one ConferenciaNota2Volume per returned element. onPostExecute
 * then gathers product codes and distinct conference headers, loads suppliers from the local
 * database and calls onSuccess, or calls onFail when the list is null.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

public class JsonListaConferenciaNota2Volumes extends AsyncTask<String, String, ArrayList<ConferenciaNota2Volume>> {
    private boolean isCancel = false;
    private Activity context;
    public OnResult onResult;
    public String erro;
    TJSONObject params;
    /**
     * onSuccess gets the volumes, the suppliers for their products and the distinct conference
     * headers; onFail gets the error code and a null list.
     */
    public interface OnResult {
        void onSuccess(ArrayList<ConferenciaNota2Volume> result, ArrayList<Fornecedor> listaFornecedores, ArrayList<AutoCompleteItem> listaConfGravar);
        void onFail(String mensagem, ArrayList<ConferenciaNota2Volume> result);
    }
    /**
     * STATUS is always sent. A non-empty ENDERECO, after Mascara.retiraLetras, goes as COD_BARRA
     * when f.isCodigoBarra accepts it; otherwise it goes as COD_PROD, through f.lPad to 5 with
     * "0", only when f.parseIntDef yields more than 0.
     */
    public JsonListaConferenciaNota2Volumes(Activity context, String STATUS, String ENDERECO, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        params = new TJSONObject();
        params.addPairs("STATUS",STATUS);
        if (ENDERECO!=null  && !ENDERECO.isEmpty()){
            final String codBarras = Mascara.retiraLetras(ENDERECO);
            if (f.isCodigoBarra(codBarras)){
                params.addPairs("COD_BARRA",codBarras);
            } else {
                int cod = f.parseIntDef(codBarras, 0);
                if (cod > 0) {
                    params.addPairs("COD_PROD", f.lPad(codBarras, 5, "0"));
                }
            }
        }
        // AsyncTask allows one execute per instance, so every query needs a new object.
        this.execute();
    }
    /**
     * Keeps the caller's object itself, so the proxy path adds its fixed pair to that same object.
     */
    public JsonListaConferenciaNota2Volumes(Activity context, TJSONObject params, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        this.params = params;
        this.execute();
    }

    @Override
    protected ArrayList<ConferenciaNota2Volume> doInBackground(String... strings) {
        erro="";
        ArrayList<ConferenciaNota2Volume> lista = new ArrayList<>();
        DSRESTConnection conn = null;
        try {
            // The site path parses the answer with Gson; the proxy path reads TJSON objects with
            // the PADRAO type.
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                String json = f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/wms/entrada-nota/volumes", params);
                JsonArray jsonElements = JsonParser.parseString(json).getAsJsonArray();
                // An empty answer leaves an empty, non-null list, which still ends in onSuccess.
                if (jsonElements != null && jsonElements.size() > 0) {
                    for (int i = 0; i < jsonElements.size(); i++) {
                        JsonObject elemento = jsonElements.get(i).getAsJsonObject();
                        ConferenciaNota2Volume c = new ConferenciaNota2Volume(elemento);
                        lista.add(c);
                    }
                }
            } else {
                conn = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 wms = new DSProxy.TServerMethods1(conn);

                params.addPairs("A","A"); // par fixo enviado junto com os filtros

                TJSONArray array = wms.GetJSONListaConferenciaNota2VolumesEstoque(params);
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        TJSONObject elemento = array.getAsJsonObject(i);
                        ConferenciaNota2Volume c = new ConferenciaNota2Volume(elemento, App.TIPO_JSON.PADRAO);
                        lista.add(c);
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
            erro = "FALHA";
            lista = null;

        } finally {
            // conn is only set on the proxy path, so only that path closes a session, on success
            // or failure.
            if (conn != null) conn.CloseSession();
        }
        return lista;
    }

    @Override
    protected void onPostExecute(ArrayList<ConferenciaNota2Volume> lista) {
        super.onPostExecute(lista);
        if (this.onResult != null) {
            if (lista == null) {
                this.onResult.onFail(erro,lista);
                return;
            }
            ArrayList<String> listaProdutos = new ArrayList<>();
            ArrayList<Integer> buscaIdConfis = new ArrayList<>();
            ArrayList<AutoCompleteItem> listaConfGravar = new ArrayList<>();
            for (ConferenciaNota2Volume obj:lista) {
                listaProdutos.add(obj.getProduto_cod());
                // Keeps ids above 0, each once, so volumes sharing a header give one
                // AutoCompleteItem keyed by the id text.
                if (obj.getId_conf_cab() > 0 && !buscaIdConfis.contains(obj.getId_conf_cab())) {
                    buscaIdConfis.add(obj.getId_conf_cab());
                    listaConfGravar.add(new AutoCompleteItem(""+obj.getId_conf_cab(),obj.getConf_desc()));
                }
            }
            ArrayList<Fornecedor> listaFornecedores = DBFornecedor.getFornecedoresProdutos(listaProdutos);
            // Keys are parsed back to integers and ordered highest first, e.g. 3, 12, 7 become 12,
            // 7, 3.
            Collections.sort(listaConfGravar, (o1, o2) -> (Integer.parseInt(o2.key) - Integer.parseInt(o1.key)));

            this.onResult.onSuccess(lista, listaFornecedores, listaConfGravar);
        }
    }
}

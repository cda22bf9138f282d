/*
 * Loads the item rows of one selection for one product in the background and, while reading them,
 * builds distinct lists of supplier, section and street codes. The constructor packs
 * ID_SELECAO_PROD_CAB and COD_PROD into a new TJSONObject and starts the task immediately.
 * doInBackground fills the instance lists and returns only a Boolean. onPostExecute then passes
 * those same lists to onSuccess, or the error text to onFail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdItem;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaSelecaoProdItens extends AsyncTask<String, String, Boolean> {

    private boolean isCancel = false;
    private Activity context;
    private OnResult onResult;
    private TJSONObject params;

    /**
     * These lists are instance fields because the task result is only a Boolean; doInBackground
     * fills them and onPostExecute reads them after the background work has finished.
     */
    private ArrayList<SelecaoProdItem> itens = new ArrayList<>();
    private ArrayList<String> fornecedores = new ArrayList<>();
    private ArrayList<String> arrFornecedores = new ArrayList<>();
    private ArrayList<String> arrSecoes = new ArrayList<>();
    private ArrayList<String> arrRuas = new ArrayList<>();

    private String erro;

    public interface OnResult {
        void onSuccess(ArrayList<SelecaoProdItem> itens, ArrayList<String> fornecedores, ArrayList<String> arrSecoes, ArrayList<String> arrRuas);
        void onFail(String erro);
    }

    public JsonListaSelecaoProdItens(Activity context, int ID_SELECAO_PROD_CAB, String COD_PROD, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        this.params = new TJSONObject();
        this.params.addPairs("ID_SELECAO_PROD_CAB", ID_SELECAO_PROD_CAB);
        this.params.addPairs("COD_PROD", COD_PROD);
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
            this.params.addPairs("A", "A");
            TJSONArray array = proxy.GetJSONListaQtdItensSelecaoProdEstoque(this.params);
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    TJSONObject object = array.getAsJsonObject(i);
                    SelecaoProdItem item = new SelecaoProdItem(object);
                    itens.add(item);

                    // contains is a linear scan, so the cost grows with the square of the row
                    // count; rows with supplier codes 10, 20, 10 give [10, 20], kept in first-seen
                    // order.
                    if (!arrFornecedores.contains(item.getCOD_FORN())) {
                        arrFornecedores.add(item.getCOD_FORN());
                    }
                    if (!arrSecoes.contains(item.getCOD_SEC())) {
                        arrSecoes.add(item.getCOD_SEC());
                    }
                    if (!arrRuas.contains(item.getRUA())) {
                        arrRuas.add(item.getRUA());
                    }
                }
            }
            // Returns true even when the array is null or empty, in which case onSuccess receives
            // empty lists.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Rows added before the exception stay in the lists, but onFail receives only erro.
            erro = "FALHA";
        } finally {
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (onResult != null) {
            if (result) {
                // The second argument is arrFornecedores, the deduplicated supplier codes gathered
                // in the loop.
                this.onResult.onSuccess(itens, arrFornecedores, arrSecoes, arrRuas);
            } else {
                this.onResult.onFail(erro);
            }
        }
    }
}

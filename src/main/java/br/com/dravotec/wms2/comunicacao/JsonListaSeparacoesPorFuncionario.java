/*
 * Fetches the separations matching codBord, codProd and gelado in the background and passes the
 * raw TJSONArray to a callback. The source depends on a company setting. With site synchronization
 * it POSTs JSON to an endpoint built from the last stored IP; otherwise it calls the server proxy
 * over a session connection. The array is kept in the public resultado field, and onPostExecute
 * calls onResult or onFail according to the Boolean from doInBackground.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonListaSeparacoesPorFuncionario extends AsyncTask<String, String, Boolean> {

    public String erro;
    private boolean isCancel = false;
    private Activity context;
    public OnResult onResult;
    public TJSONArray resultado;
    public String codBord;
    public String codProd;
    public String gelado;

    public interface OnResult {
        void onResult(TJSONArray result);
        void onFail(String erro);
    }

    public JsonListaSeparacoesPorFuncionario (Activity context, String codBord, String codProd, String gelado, OnResult onResult) {
        this.context = context;
        this.codBord = codBord;
        this.codProd = codProd;
        this.gelado = gelado;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        erro = "";
        DSRESTConnection connection = null;
        try {
            // Only the proxy branch opens a connection, so the finally block closes a session only
            // in that branch.
            if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                String urlSync = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                String urlServer = "/api/sincronizacao-ws/wms/carga-sep-conf/separacoes-produto";
                TJSONObject params = new TJSONObject();
                params.addPairs("cod_bord",codBord);
                params.addPairs("cod_prod",codProd);
                // The section code is sent empty, as is the matching third argument of the proxy
                // call below.
                params.addPairs("cod_sec","");
                params.addPairs("gelado",gelado);
                // Network or parse errors here are not DBXException, so they fall to the generic
                // catch and produce "FALHA".
                resultado = TJSONArray.Parse(f.postJSONWebservice(context, urlSync + urlServer, params));
            }else{
                connection = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
                resultado = proxy.GetJSONListaSeparacoesProduto(codBord,codProd,"",gelado);
            }
            // A null array counts as failure but leaves erro as "", so onFail can receive an empty
            // string.
            return resultado != null;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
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

        if (onResult == null) {
            return;
        }

        // The null check guards the unboxing of the Boolean before it is tested.
        if (result != null && result) {
            onResult.onResult(resultado);
        } else {
            onResult.onFail(erro);
        }
    }
}

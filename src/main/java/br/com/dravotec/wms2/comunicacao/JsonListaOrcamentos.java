/*
 * Loads the Orcamento list for the current stock location from the DSProxy web service in the
 * background and reports it through OnResult. Both constructors go through inicializar, which
 * stores the arguments and starts the task. doInBackground picks between two proxy calls based on
 * the company's web-service version, and only the newer call carries COD_BORD. A null list signals
 * failure and an empty list counts as success.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonListaOrcamentos extends AsyncTask<String, String, ArrayList<Orcamento>> {
    private boolean isCancel = false;
    public OnResult onResult;
    public String erro;
    public String situacao;
    public String codBord;
    private Activity context;

    /**
     * Without a COD_BORD argument, codBord is set to an empty string.
     */
    public JsonListaOrcamentos(Activity context, String _situacao, OnResult _r) {
        inicializar(context, _situacao, "", _r);
    }

    public JsonListaOrcamentos(Activity context, String _situacao, String _codBord, OnResult _r) {
        inicializar(context, _situacao, _codBord, _r);
    }

    /**
     * Shared by both constructors. execute() runs last, so every field is set before the
     * background work reads it.
     */
    private void inicializar(Activity _context, String _situacao, String _codBord, OnResult _r) {
        this.context = _context;
        situacao = _situacao;
        codBord = _codBord;
        onResult = _r;
        execute();
    }

    @Override
    protected ArrayList<Orcamento> doInBackground(String... params) {
        erro = "";
        DSRESTConnection dsrestConnection = null;
        try {
            dsrestConnection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(dsrestConnection);
            TJSONArray arrayDados;

            // verifica se a versao do servidor eh suficiente para usar o metodo novo, caso nao seja, faz o
            // sync pelo metodo antigo, sem enviar o COD_BORD
            String versaoWebservice = Global.getGlobal().getEmpresa().getVERSAO_WEBSERVICE();
            // Example: a result of 941 takes the GetJSONListaOrcamentosEstoque2 branch, while 940,
            // or 0 when the version cannot be read, takes the two-argument call.
            int intVersaoWebservice = f.parseIntDef(versaoWebservice, 0);
            if (intVersaoWebservice > 940) {
                TJSONObject param = new TJSONObject();
                param.addPairs("SITUACAO", situacao);
                // Both branches send the ID_LOCAL_ESTOQUE of the current global stock location
                // together with situacao.
                param.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
                // Sent even when empty, which is the case when the three-argument constructor was
                // used.
                param.addPairs("COD_BORD", codBord);
                arrayDados = sm.GetJSONListaOrcamentosEstoque2(param);
            } else {
                arrayDados = sm.GetJSONListaOrcamentosEstoque(situacao, Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
            }
            ArrayList<Orcamento> result = new ArrayList<>();
            if (arrayDados != null && arrayDados.size() > 0) {
                for (int i = 0; i < arrayDados.size(); i++) {
                    TJSONObject jsonItem = arrayDados.getAsJsonObject(i);

                    // Items are added in response order; a null or empty response gives an empty
                    // list and still counts as success.
                    result.add(new Orcamento(jsonItem));
                }
            }
            return result;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (dsrestConnection != null) {
                dsrestConnection.CloseSession();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Orcamento> result) {
        super.onPostExecute(result);
        if (onResult == null) {
            return;
        }

        // A null result here means an exception occurred, so onFail's second argument is null in
        // this branch.
        if (result == null) {
            onResult.onFail(erro, result);
        } else {
            onResult.onSuccess(result);
        }

    }

    public interface OnResult {
        void onSuccess(ArrayList<Orcamento> result);

        void onFail(String erro, ArrayList<Orcamento> result);
    }

}

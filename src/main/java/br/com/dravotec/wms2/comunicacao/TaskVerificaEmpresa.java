/*
 * Checks in the background whether the logged company is blocked and returns the answer to the
 * caller on the UI thread. It fetches the server's company list, finds the logged company's row
 * and stores the block or release flag for all local companies. It then reads the stored flag
 * back, so the result reflects either the new answer or the previous one. The callback is
 * optional.
 */
package br.com.dravotec.wms2.comunicacao;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

/**
 * The company block check run after a login, in the background with no dialog; the constructor
 * starts it. The company list of the server (the same call as the company sync) says in the
 * logged company's row, key PREC_LT, whether the companies are blocked ("S") or free (any other
 * value, or no key): the answer is applied to every local company with DBEmpresa.bloqueiaEmpresas
 * or liberaEmpresas. Without an answer (no server, no row for the company) the stored flag stays.
 * onResult gets true while the companies are blocked: the app then goes back to the login.
 */
public class TaskVerificaEmpresa extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private OnResult onResult;

    public interface OnResult {
        void onResult(boolean bloqueada);
    }

    public TaskVerificaEmpresa(Context context, OnResult onResult) {
        this.context = context;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Without a logged company the server is not contacted and the result is "not blocked".
        Empresa empresaLogada = Global.getGlobal().getEmpresa();
        if (empresaLogada == null) {
            return false;
        }
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(connection);

            // Same choice of list as JsonEmpresa: company 1's webservice version 853 or higher
            // uses the WMS list.
            TJSONArray empresas;
            Empresa empresa1 = DBEmpresa.getEmpresa(1);
            // For example, a stored version "852" uses GetJSONListaEmpresas and "853" uses
            // GetJSONListaEmpresasWMS; a missing or non-numeric version on company 1 takes the
            // older list.
            if (empresa1 != null && f.parseIntDef(empresa1.getVERSAO_WEBSERVICE(), 0) >= 853) {
                empresas = servidor.GetJSONListaEmpresasWMS();
            } else {
                empresas = servidor.GetJSONListaEmpresas();
            }

            // A null list is treated like an empty one: no row matches and the stored flag stays.
            for (int i = 0; empresas != null && i < empresas.size(); i++) {
                TJSONObject empresa = empresas.getAsJsonObject(i);
                // Only the first row with the logged COD_EMP is applied; the loop stops there.
                if (empresa.getInt("COD_EMP") == empresaLogada.getCOD_EMP()) {
                    // Only an exact "S" blocks; a missing PREC_LT key or any other value releases.
                    if (empresa.has("PREC_LT") && "S".equals(empresa.getString("PREC_LT"))) {
                        DBEmpresa.bloqueiaEmpresas();
                    } else {
                        DBEmpresa.liberaEmpresas();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // No answer: the flag stored by the last check stays in force.
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.CloseSession();
        }
        // Reading back from the database makes the result the same whether the flag was just
        // written or kept after a failure.
        Empresa gravada = DBEmpresa.getEmpresa(empresaLogada.getCOD_EMP());
        return gravada != null && "S".equals(gravada.getPREC_LT());
    }

    @Override
    protected void onPostExecute(Boolean bloqueada) {
        // onPostExecute runs on the main thread, so the callback may start activities directly.
        super.onPostExecute(bloqueada);
        if (onResult != null)
            onResult.onResult(bloqueada);
    }
}

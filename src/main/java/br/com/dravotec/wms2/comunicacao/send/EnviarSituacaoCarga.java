/*
 * Updates a load's status on the server through EnvioServidor.enviarSituacaoCarga on a background
 * thread, behind a spinner that the back button cannot dismiss. Constructing the task starts it.
 * On the UI thread, a failure shows a toast, and a success runs the callback or shows an alert,
 * unless Cancelar was pressed.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

public class EnviarSituacaoCarga extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    private SGIRunnable<String> runnable;

    private String codBord;
    private String situacao;

    public static final String SEPARACAO = "1";
    public static final String EM_TRANSPORTE = "4";
    public static final String FINALIZADO = "5";

    public void mensagem() {
        Toast.makeText(this.context, "Nao foi possivel realizar a operacao. Por favor, verifique as suas configuracoes.", Toast.LENGTH_LONG).show();
    }

    public EnviarSituacaoCarga(Context context, String codBord, String situacao, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        this.codBord = codBord;
        this.situacao = situacao;
        // The task starts inside the constructor, so it must be built on the UI thread and cannot
        // be reused.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Situação da Carga..");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only this flag changes when Cancelar is pressed. The server update still runs to
                // completion.
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... aParams) {
        EnvioServidor envioServidor = new EnvioServidor();
        try {
            // A false return and any exception both end as false, so the toast cannot say which
            // one happened.
            if(envioServidor.enviarSituacaoCarga(context, codBord, situacao)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        // The failure toast ignores isCancel. Only the success branch below is suppressed by
        // cancelling.
        if (!result) {
            mensagem();
        }
        if (!isCancel && result) {
            if (this.runnable != null) {
                // The callback is run with no argument here, and the fallback alert is shown only
                // when no callback was given.
                this.runnable.run();
            } else {
                f.exibeAlerta(context, "Atualizada com sucesso!");
            }
        }
    }

}

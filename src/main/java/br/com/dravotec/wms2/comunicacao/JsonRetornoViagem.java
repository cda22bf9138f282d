/*
 * Fetches one trip by code from the server and accepts it only in situation 2 or 3. It stores the
 * trip locally, downloads up to four return images, refreshes the stored company list and marks
 * the trip as the current company's active return trip. Building an instance starts the task.
 * onPreExecute shows a spinner dialog, doInBackground does the network and database work,
 * onProgressUpdate relays messages to the dialog, and onPostExecute dismisses it and reports the
 * trip or an error code through OnResult. isCancel is the one piece of state shared between the
 * dialog button on the UI thread and the worker thread.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBViagem;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.io.IOException;

public class JsonRetornoViagem extends AsyncTask<String,String,Viagem>
{
    private ProgressDialog mProgressDialog;
    /**
     * volatile because the UI thread writes it from the Cancelar button while the worker thread
     * reads it.
     */
    private volatile boolean isCancel = false;
    private Activity context;
    /**
     * When true, a failure that reaches the end of doInBackground keeps the company's active
     * return trip instead of clearing it.
     */
    private boolean atualizacao;
    private String codViagem;

    public String erro;
    public OnResult onResult;

    /**
     * Calls execute() itself, so it must run on the UI thread and each instance runs once. A null
     * code becomes an empty string before f.lPad with width 5 and "0".
     */
    public JsonRetornoViagem(Activity context, String codViagem, boolean atualizacao, OnResult onResult)
    {
        this.context = context;
        this.atualizacao = atualizacao;
        this.codViagem = f.lPad(codViagem == null ? "" : codViagem, 5, "0");
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Viagem...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cannot dismiss the dialog. The Cancelar button sets isCancel, which
        // doInBackground reads before writing the trip, and then reports CANCELADO.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);

        // Only the first value of each publishProgress call is shown in the dialog.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Viagem doInBackground(String... params)
    {
        DSRESTConnection restConnection = null;
        try
        {
            //BUSCA VIAGEM
            restConnection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serverMethods1Client = new DSProxy.TServerMethods1(restConnection);
            BancoDeDados.limparCache();

            // Only the first element of the reply is used; a null or empty array returns with
            // NAO_ECONTRADO and writes nothing.
            TJSONArray viagens = serverMethods1Client.GetJSONViagemEstoque(codViagem);
            if(viagens != null  &&  viagens.size() > 0)
            {
                TJSONObject json = viagens.getAsJsonObject(0);

                Viagem v = new Viagem(json, App.TIPO_JSON.PADRAO);
                // A null situation or any value other than "2" or "3" returns with SITUACAO before
                // anything is stored.
                if(v.getSITUACAO() != null && f.in(v.getSITUACAO(), "2", "3"))
                {
                    // This is the only read of isCancel, so pressing Cancelar after this point
                    // does not stop the write, the downloads or the company update.
                    if(isCancel)
                    {
                        erro = "CANCELADO";
                        return null;
                    }

                    //GRAVA A VIAGEM
                    publishProgress("Gravando Viagem...(" + 1 + "/" + 1 + ")");
                    DBViagem.gravarViagem(v);

                    //DOWNLOAD DAS IMAGENS
                    if(v.getIMAGEM_RETORNO1() != null && !v.getIMAGEM_RETORNO1().isEmpty())
                    {
                        // The image name comes from the server and is appended to the image
                        // directory. The download happens only if the resolved path stays inside
                        // that directory; otherwise that image is skipped without an error.
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO1());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    if(v.getIMAGEM_RETORNO2() != null && !v.getIMAGEM_RETORNO2().isEmpty())
                    {
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO2());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    if(v.getIMAGEM_RETORNO3() != null && !v.getIMAGEM_RETORNO3().isEmpty())
                    {
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO3());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    if(v.getIMAGEM_RETORNO4() != null && !v.getIMAGEM_RETORNO4().isEmpty())
                    {
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO4());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    //ATUALIZA LISTA DE EMPRESAS
                    TJSONArray jsonEmpresas = serverMethods1Client.GetJSONListaEmpresas();
                    // Each company in the reply is written through its own
                    // DBEmpresa.gravarEmpresas call.
                    for (int i = 0; i < jsonEmpresas.size(); i++)
                    {
                        Empresa e = new Empresa();
                        e.carregarJSON(jsonEmpresas.getAsJsonObject(i));
                        DBEmpresa.gravarEmpresas(e);
                    }

                    //ATUALIZA VIAGEM NA EMPRESA
                    Global.getGlobal().getEmpresa().atualizar();
                    // atualizar is called on the current company before the active trip code is
                    // set and salvar after it, the same order the clearing block below uses.
                    Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA(v.getCOD_VIAGEM());
                    Global.getGlobal().getEmpresa().salvar();

                    return v;
                }
                else
                {
                    erro = "SITUACAO";
                    return null;
                }
            }
            else
            {
                this.erro = "NAO_ECONTRADO";
                return null;
            }
        }
        catch (DBXException e)
        {
            e.printStackTrace();
            erro = "FALHA";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            erro = "FALHA";
        }
        finally
        {
            // Closes the session on every path, before the clearing block below runs.
            if(restConnection != null)
                restConnection.CloseSession();
        }

        //EM CASO DE FALHA LIMPA A VIAGEM ATIVA
        if(!atualizacao)
        {
            // Reached only after an exception, because every other path returns from inside the
            // try. CANCELADO, SITUACAO and NAO_ECONTRADO therefore leave the active trip as it
            // was, while FALHA clears it unless atualizacao is true.
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Viagem result)
    {
        super.onPostExecute(result);

        // The dialog is dismissed before the callback runs; onFail always receives null as its
        // trip, since that branch is taken only when result is null.
        mProgressDialog.dismiss();

        if(onResult != null)
        {
            if(result == null)
                this.onResult.onFail(erro, result);
            else
                this.onResult.onSuccess(result);
        }
    }

    private static boolean dentroDoDiretorioImagens(File arquivo) throws IOException
    {
        // Both paths are canonicalised, so .. segments and symbolic links are resolved before
        // comparing. The added separator stops a sibling such as /a/img2/x.jpg from matching a
        // base of /a/img, and a name like ../x.jpg resolves outside /a/img/ and returns false.
        // getCanonicalPath may throw IOException, which the catch in doInBackground turns into
        // FALHA.
        String base = new File(App.getDiretorioImagens() + "/").getCanonicalPath();
        if(!base.endsWith(File.separator))
            base += File.separator;
        return arquivo.getCanonicalPath().startsWith(base);
    }

    public interface OnResult
    {
        void onSuccess(Viagem viagem);
        void onFail(String erro, Viagem viagem);
    }
}

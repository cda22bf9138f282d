/*
 * Screen for maintaining the local database: wiping it, exporting it, and a hidden import.
 * onCreate binds the views, attaches the listeners, and shows the export button only when a
 * logged-in user has an employee code. Wiping needs confirmation, then clears the database,
 * records the action as an Erro entry, and closes the screen. Tapping the header repeatedly opens
 * an import prompt. The chosen file comes back through onActivityResult, which imports it and
 * restarts the app.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBErro;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Erro;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.FileUtil;
import br.com.dravotec.wms2.validacoes.f;

import java.util.Date;

public class PaginaBancoDeDados extends Activity {

    private Button btLimparDados;
    private Button btExportarDados;
    private TextView tvHeader;
    /**
     * Request code for the file picker. onActivityResult matches it to tell the picker's result
     * apart from other results.
     */
    private final int SELECIONAR_ARQUIVO = 1;
    /**
     * Counts header taps toward the hidden import prompt. Both confirm and cancel set it back to
     * zero.
     */
    private int quantidadeDeCliques = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_banco_de_dados);
        new DefaultActivityExceptionHandler(this);
        // Lifts the StrictMode thread checks, so disk and network work started from this screen's
        // UI thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        instanciarObjetos();
        eventoBotoes();
        eventoTextView();

        // Export needs a user whose COD_FUNC is non-null and non-empty. Otherwise the button is
        // GONE and takes no layout space.
        if (Global.getGlobal().getUsuario() != null && Global.getGlobal().getUsuario().getCOD_FUNC() != null && !Global.getGlobal().getUsuario().getCOD_FUNC().isEmpty()) {
            btExportarDados.setVisibility(View.VISIBLE);
        } else {
            btExportarDados.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Associa os objetos id_do layout com os objetos
    public void instanciarObjetos() {
        btLimparDados = findViewById(R.id.btn_banco_de_dados_limpar);
        btExportarDados = findViewById(R.id.btn_banco_de_dados_exportar);
        tvHeader = findViewById(R.id.tv_header_banco_dados);
    }

    // Metodo para adicionar evento de clique em todos os botões
    public void eventoBotoes() {

        btLimparDados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Runnable acaoConfirmar = new Runnable() {
                    @Override
                    public void run() {
                        // Removendo o Banco de dados
                        BancoDeDados.getInstancia().limparBancoDeDados();
                        Toast.makeText(getApplicationContext(), "Operação concluida!", Toast.LENGTH_LONG).show();
                        Erro erro = new Erro();
                        // Records the moment of the wipe as a timestamp formatted by the f helper.
                        erro.setMENSAGEM("Usuario limpou dados dados " + f.converterDateEmStringComHoraFormatoBanco(new Date()));
                        erro.setARQUIVOS("LIMPANDO DADOS");
                        erro.setANDROID(Build.VERSION.SDK_INT);
                        // If the package lookup fails, APP and VERSAO_APP stay unset and logging
                        // still continues.
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            erro.setAPP(packageInfo.packageName);
                            erro.setVERSAO_APP(packageInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                        erro.setDISPOSITIVO(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        // Reopens the freshly cleared database in writable mode to record its
                        // schema version.
                        erro.setBANCO(BancoDeDados.getInstancia().getWritableDatabase().getVersion());
                        if (Global.getGlobal().getUsuario() != null && Global.getGlobal().getUsuario().getCOD_FUNC() != null) {
                            erro.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
                        }
                        // COD_EMP is only copied when it is positive, so a zero code is never
                        // stored.
                        if (Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCOD_EMP() > 0) {
                            erro.setCOD_EMP(Global.getGlobal().getEmpresa().getCOD_EMP());
                        }
                        erro.setDATA_HORA(new Date());

                        // The entry is saved with the SINCRONIZADO flag set to "N".
                        erro.setSINCRONIZADO("N");
                        DBErro.gravarErro(erro);
                        // Closes this screen once the wipe is logged, so the user leaves the
                        // cleared state at once.
                        finish();
                    }
                };

                // Passes null as the cancel action, so "Voltar" runs no extra code of its own.
                f.exibeAlertaConfirmacao(PaginaBancoDeDados.this, "ESTA AÇÃO NÃO PODERÁ SER DESFEITA. Tem certeza que deseja fazer isto?",
                        acaoConfirmar, null, "Sim, tenho certeza", "Voltar");
            }
        });

        btExportarDados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export is called before the email call, both on the UI thread, in this order.
                BancoDeDados.getInstancia().exportarBancoDeDados(PaginaBancoDeDados.this);
                f.enviarBancoDeDadosPorEmail(PaginaBancoDeDados.this);
            }
        });
    }

    private void selecionarArquivo() {
        // Asks any app that can return openable content of any MIME type for a file.
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // The chooser is wrapped in try because startActivityForResult throws
            // ActivityNotFoundException when no installed app can handle the intent.
            startActivityForResult(
                    Intent.createChooser(target, "Selecione o arquivo..."),
                    SELECIONAR_ARQUIVO);
        } catch (ActivityNotFoundException e) {
            f.exibeAlerta(this, "Por favor instale um gerenciador de arquivos!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK for the picker request are ignored, including a cancelled
        // pick.
        if (requestCode == SELECIONAR_ARQUIVO && resultCode == PaginaBancoDeDados.RESULT_OK) {
            Uri uri = data.getData();
            try {
                // FileUtil turns the content Uri into a file path for importDatabase. A true
                // result restarts the app, false shows an error, and an exception shows a
                // different message.
                if(BancoDeDados.getInstancia().importDatabase(FileUtil.getRealPath(this, uri))) {
                    App.restartApp(this);
                } else {
                    f.exibeAlerta(this, "Erro ao copiar banco");
                }
            } catch (Exception e) {
                e.printStackTrace();
                f.exibeAlerta(this, "Falha ao copiar banco");
            }
        }
    }

    private void eventoTextView() {
        tvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter starts at 0 and rises by one per tap while it is 7 or less. Eight
                // taps bring it to 8, so the ninth tap is the first that opens the prompt.
                if(quantidadeDeCliques > 7) {
                    Runnable acaoConfirmar =  new Runnable() {
                        @Override
                        public void run() {
                            selecionarArquivo();
                            // Resetting after the picker is launched means another nine taps are
                            // needed before the next prompt.
                            quantidadeDeCliques = 0;
                        }
                    };

                    Runnable acaoCancelar =  new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling also resets the count, so the prompt does not reappear on
                            // the very next tap.
                            quantidadeDeCliques = 0;
                        }
                    };

                    f.exibeAlertaConfirmacao(PaginaBancoDeDados.this, "Deseja importar um banco de dados?", acaoConfirmar, acaoCancelar, "Importar", "Cancelar");
                } else {
                    quantidadeDeCliques++;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent pagina = new Intent(PaginaBancoDeDados.this, PaginaMenu.class);
        // NEW_TASK with CLEAR_TASK discards the current back stack, leaving PaginaMenu as the only
        // screen in the task.
        pagina.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(pagina);
        finish();
    }
}

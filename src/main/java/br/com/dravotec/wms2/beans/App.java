/*
 * Application subclass that stores itself in a static field when created, so that static helpers
 * can reach an application context without one being passed in. It also holds app-wide utilities:
 * showing and hiding the keyboard, recording a caught error in the local database through DBErro,
 * building a JSON summary of the app for server calls, restarting the process, locating the image
 * folder, and playing short feedback sounds. The beep methods and getInstance depend on onCreate
 * having already run. salvarErro also reads the logged-in user and company from Global.
 */
package br.com.dravotec.wms2.beans;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBErro;
import br.com.dravotec.wms2.paginas.DefaultExceptionHandler;

import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.Date;

public class App extends Application {
  public static final boolean DEBUG = false;
  public static final int PORTA_SERVIDOR = 8081;
  public static final String ENDERECO_SERVIDOR = "servidor.wms.example";

  /**
   * Stays null until onCreate runs, so any static helper that goes through getInstance before then
   * gets null.
   */
  public static App instance;

  /**
   * Chooses the JSON key style that model constructors such as Balanco2's read: COM_TIPO keys
   * carry type suffixes like _TP_INT or _TP_STR, while PADRAO keys are plain column names.
   */
  public enum TIPO_JSON { PADRAO, COM_TIPO };

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // The handler object is not kept in any field, so whatever it does has to happen inside its
    // constructor.
    new DefaultExceptionHandler(App.this);
  }

  public static void mostrarTeclado(Context context, EditText editText) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, 0);
  }

  public static void esconderTeclado(Context context, EditText editText) {
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  @Override
  public Context getApplicationContext() {
    return super.getApplicationContext();
  }

  public static Application getInstance() {
    return instance;
  }

  /**
   * Fills an Erro record with the message, a short stack summary, SDK level, package and version,
   * device ID, database version, user and company codes when known, a timestamp and an unsynced
   * flag "N". It then saves the record unless DBErro reports it as already present. The outer
   * catch swallows every failure, so logging an error never throws back into the caller.
   */
  public static void salvarErro(Context ctx, Throwable ex) {
    try {
      Erro erro = new Erro();
      Global global = Global.getGlobal();

      erro.setMENSAGEM(ex.getMessage());

      // Resumo das primeiras posições da pilha de chamadas
      String arquivos = "";
      int i = 0;
      try {
        // Walks stack frames 0 to 3. With a shorter trace, indexing past the end throws, and the
        // inner catch appends a note after the frames already added. For example, a two-frame
        // trace gives "0:A.m():10|1:B.n():20| Falha ao buscar arquivos".
        for (i = 0; i <= 3; i++) {
          String classe = ex.getStackTrace()[i].getClassName();
          // Drops the package prefix, so "x.y.Foo" becomes "Foo". With no dot, lastIndexOf returns
          // -1, the +1 makes it 0, and the whole name is kept.
          classe = classe.substring(classe.lastIndexOf(".") + 1);
          String metodo = ex.getStackTrace()[i].getMethodName();
          int linha = ex.getStackTrace()[i].getLineNumber();
          arquivos += Integer.toString(i) + ":" + classe + "." + metodo + "():" + linha + "|";
        }
      } catch (Exception e) {
        arquivos += " Falha ao buscar arquivos";
      }
      // Caps the summary at 240 characters.
      erro.setARQUIVOS((arquivos.length() >= 240) ? arquivos.substring(0, 240) : arquivos);

      erro.setANDROID(Build.VERSION.SDK_INT);

      PackageInfo pInfo = null;
      // If the package lookup fails, APP and VERSAO_APP stay unset on the record.
      try {
        pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        erro.setAPP(pInfo.packageName);
        erro.setVERSAO_APP(pInfo.versionName);
      } catch (PackageManager.NameNotFoundException e) {
      }

      erro.setDISPOSITIVO(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));

      // Opens the writable database only to read its schema version.
      SQLiteDatabase db = BancoDeDados.getInstancia().getWritableDatabase();
      erro.setBANCO(db.getVersion());

      Log.d("CATCH_ERRO_MESSAGEM", String.valueOf(erro.getMENSAGEM()));
      Log.d("CATCH_ERRO_ARQUIVOS", erro.getARQUIVOS());
      Log.d("CATCH_ERRO_ANDROID", Integer.toString(erro.getANDROID()));
      Log.d("CATCH_ERRO_APP", erro.getAPP());
      Log.d("CATCH_ERRO_VERSAO", erro.getVERSAO_APP());
      Log.d("CATCH_ERRO_DISPOSITIVO", erro.getDISPOSITIVO());
      Log.d("CATCH_ERRO_BANCO", Integer.toString(erro.getBANCO()));

      // The user code is copied only when both the user and the code are non-null. The company
      // code is copied only when it is positive.
      if ((global.getUsuario() != null) && (global.getUsuario().getCOD_FUNC() != null)) {
        erro.setCOD_FUNC(global.getUsuario().getCOD_FUNC());
        Log.d("CATCH_ERRO_COD_FUNC", erro.getCOD_FUNC());
      }
      if ((global.getEmpresa() != null) && (global.getEmpresa().getCOD_EMP() > 0)) {
        erro.setCOD_EMP(global.getEmpresa().getCOD_EMP());
        Log.d("CATCH_ERRO_COD_EMP", Integer.toString(erro.getCOD_EMP()));
      }
      erro.setDATA_HORA(new Date());
      erro.setSINCRONIZADO("N");

      if (!DBErro.erroJaExiste(erro, true))
        DBErro.gravarErro(erro);
    } catch (Exception exception) {
    }
  }

  /**
   * EMPRESA is added only for a loaded company with a positive code. VERSAO_APP holds the integer
   * versionCode, not the versionName that salvarErro records, and it is omitted if the package
   * lookup fails.
   */
  public static TJSONObject appInfo(Context ctx) {
    TJSONObject json = new TJSONObject();
    if ((Global.getGlobal().getEmpresa() != null) && (Global.getGlobal().getEmpresa().getCOD_EMP() > 0))
      json.addPairs("EMPRESA", Global.getGlobal().getEmpresa().getCOD_EMP());
    json.addPairs("APP", "sgiwms");
    json.addPairs("VERSAO_ANDROID", Build.VERSION.SDK_INT);
    PackageInfo pInfo = null;
    try {
      pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      json.addPairs("VERSAO_APP", pInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
    }
    return json;
  }

  /**
   * Schedules the app's launch intent to fire 100 ms from now, then kills the process. The alarm
   * is held by the system, so it survives the exit and starts the app again. If the context,
   * package manager or launch intent is null, the method logs the problem and returns without
   * exiting.
   */
  public static void restartApp(Context ctx) {
    try {
      if (ctx != null) {
        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
          Intent mStartActivity = pm.getLaunchIntentForPackage(ctx.getPackageName());
          if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int mPendingIntentId = 223344;
            // FLAG_CANCEL_CURRENT replaces any pending intent left under the same request code.
            // Recent Android versions require a mutability flag to be set explicitly.
            PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            AlarmManager mgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            // Must come after mgr.set, or nothing would be scheduled to relaunch the app.
            System.exit(0); // Finaliza a aplicação atual!
          } else {
            Log.e("RESTART_SGI", "Was not able to restart application, mStartActivity null");
          }
        } else {
          Log.e("RESTART_SGI", "Was not able to restart application, PM null");
        }
      } else {
        Log.e("RESTART_SGI", "Was not able to restart application, Context null");
      }
    } catch (Exception ex) {
      Log.e("RESTART_SGI", "Was not able to restart application");
    }
  }

  public static File getDiretorioImagens() {
    return getDiretorioImagens("");
  }

  /**
   * Builds the public Pictures path plus "/sgiwms/" plus folderName; an empty name gives the base
   * folder. The result of mkdirs is ignored, so the returned File may still not exist.
   */
  public static File getDiretorioImagens(String folderName) {
    File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                      + "/sgiwms/" + folderName);
    if (!f.exists()) {
      f.mkdirs();
    }
    return f;
  }

  /** Releases a beep's player once its sound has played. */
  private static final MediaPlayer.OnCompletionListener LIBERAR_AO_TERMINAR = MediaPlayer::release;

  /**
   * Each beep creates a new player from the application context. If create fails it returns null,
   * and the NullPointerException that follows is caught and printed. The listener frees the player
   * once playback finishes.
   */
  public static void beepSucesso1() {
    try {
      MediaPlayer p = MediaPlayer.create(App.getInstance().getApplicationContext(), R.raw.sucesso);
      p.setOnCompletionListener(LIBERAR_AO_TERMINAR);
      p.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void beepSucesso2() {
    try {
      MediaPlayer p = MediaPlayer.create(App.getInstance().getApplicationContext(), R.raw.sucesso2);
      p.setOnCompletionListener(LIBERAR_AO_TERMINAR);
      p.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void beepSucesso3() {
    try {
      MediaPlayer p = MediaPlayer.create(App.getInstance().getApplicationContext(), R.raw.sucesso3);
      p.setOnCompletionListener(LIBERAR_AO_TERMINAR);
      p.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void beepErro() {
    try {
      MediaPlayer p = MediaPlayer.create(App.getInstance().getApplicationContext(), R.raw.erro);
      p.setOnCompletionListener(LIBERAR_AO_TERMINAR);
      p.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}

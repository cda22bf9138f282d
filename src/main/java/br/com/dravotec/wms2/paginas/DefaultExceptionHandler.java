/*
 * Catches every uncaught exception of the process, stores it as an error through App.salvarErro
 * and restarts the app through App.restartApp.
 */
package br.com.dravotec.wms2.paginas;

import android.content.Context;

import br.com.dravotec.wms2.beans.App;

/**
 * Installs itself as the process's default handler for uncaught exceptions. An exception that
 * reaches it is stored as an error (App.salvarErro, uploaded later) and the app is started again
 * (App.restartApp).
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public DefaultExceptionHandler(Context context) {
        this.context = context;
        // Each new instance replaces the process-wide handler, so the last one constructed is the
        // one used.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The error is saved before the restart so it is not lost with the dying process.
        App.salvarErro(context, ex);
        App.restartApp(context);
    }
}

/*
 * Subclasses the default handler only to take an Activity as its context; it adds no behavior.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;

/**
 * The handler of DefaultExceptionHandler installed by a screen, with that screen as the context
 * that stores the error and restarts the app.
 */
public class DefaultActivityExceptionHandler extends DefaultExceptionHandler {

    public DefaultActivityExceptionHandler(Activity activity) {
        super(activity);
    }
}

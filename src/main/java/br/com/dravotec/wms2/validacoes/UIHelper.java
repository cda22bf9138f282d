/*
 * Thin wrappers over ContextCompat that turn a colour or drawable resource id into its value; an
 * id that does not exist makes ContextCompat throw.
 */
package br.com.dravotec.wms2.validacoes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads colours and drawables from the resources, with the theme of the given context.
 */
public class UIHelper {

    public static int loadColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable loadDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}

/*
 * Boots the app as a user would, points it at the server on the printed port, and reports the
 * first screen it reaches. It prints the screen's class name and the text of every visible
 * TextView, found by walking the view tree, and writes the whole window as a PNG. The native
 * graphics mode lets raiz.draw paint real pixels into the bitmap.
 */
package br.com.dravotec.wms2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the stand-in server, runs the app from the manifest's launcher
 * in Robolectric, points its settings at the stand-in through the settings screen, then prints the
 * screen it reached and saves a picture of it as target/inicio.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends TesteBase {

    @Test
    public void iniciar() throws Exception {
        System.out.println("Servidor substituto em 127.0.0.1:" + servidor.getPort());
        Activity tela = configurarServidor(iniciarApp());
        System.out.println("Tela: " + tela.getClass().getName());
        imprimirTextos(tela.getWindow().getDecorView());
        View raiz = tela.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a window that was never measured
        // would give zero and createBitmap would throw.
        Bitmap b = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/inicio.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Imagem: target/inicio.png");
    }

    /**
     * Walks depth-first in layout order. A hidden view prunes its whole subtree and empty texts
     * are skipped, so only what shows on screen is printed.
     */
    private static void imprimirTextos(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimirTextos(((ViewGroup) v).getChildAt(i));
    }
}

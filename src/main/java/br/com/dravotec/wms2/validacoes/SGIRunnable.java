/*
 * Lets one callback type carry a result, or nothing through run(), which passes null.
 */
package br.com.dravotec.wms2.validacoes;

/**
 * A callback that receives a value. Screens pass it to tasks and dialogs as an anonymous class
 * overriding run(T).
 */
public abstract class SGIRunnable<T> {

    public abstract void run(T valor);

    /**
     * For callbacks with nothing to pass: runs run(T) with null.
     */
    public void run() {
        run(null);
    }
}

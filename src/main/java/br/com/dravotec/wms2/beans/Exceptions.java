/*
 * Groups two checked exception types as static nested classes; each only passes its message to
 * Exception, so callers must declare or catch them.
 */
package br.com.dravotec.wms2.beans;

@SuppressWarnings("ALL")
public class Exceptions {

    public static class ConexaoWS extends Exception {
        public ConexaoWS(String message) {
            super(message);
        }
    }

    public static class Imagem extends Exception {
        public Imagem(String message) {
            super(message);
        }
    }

}

/*
 * Text cleaners for typed input: retiraLetras is the single filter behind semMascara and
 * Verificador, and removerMascaraSemCifrao reads money-like text into a Double without ever
 * throwing.
 */
package br.com.dravotec.wms2.validacoes;

/**
 * Removes input masks (CNPJ, codes, quantities typed with separators).
 */
public class Mascara {

    /**
     * Keeps the digits, and the "*" of a quantity typed before a code ("3*789..."): "12.345-6/AB"
     * gives "123456". Null gives "".
     */
    public static String retiraLetras(String texto) {
        if (texto == null)
            return "";
        return texto.replaceAll("[^0-9*]", "");
    }

    /**
     * The digits of a masked value, e.g. a CNPJ "12.345.678/0001-95" gives "12345678000195".
     */
    public static String semMascara(String texto) {
        return retiraLetras(texto);
    }

    /**
     * Reads a number written with or without the Brazilian mask and no "R$": "1.234,56" and
     * "1234.56" both give 1234.56. An empty or unreadable text gives 0.
     */
    public static Double removerMascaraSemCifrao(String valor) {
        if (valor == null)
            return 0.0;
        String texto = valor.replace("R$", "").replace(" ", "").trim();
        // A comma marks the Brazilian mask, so dots are thousands and are dropped: "R$ 1.234,56"
        // gives 1234.56. Without a comma a dot is decimal, so "1.234" gives 1.234.
        if (texto.contains(",")) {
            texto = texto.replace(".", "").replace(",", ".");
        }
        try {
            return Double.valueOf(texto);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}

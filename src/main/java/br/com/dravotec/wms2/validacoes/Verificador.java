/*
 * validadorCNPJ cleans the input with Mascara.retiraLetras and checks each check digit with
 * digitoCNPJ over the digits before it.
 */
package br.com.dravotec.wms2.validacoes;

/**
 * Check-digit validation of documents.
 */
public class Verificador {

    /**
     * True when the CNPJ has 14 digits (mask allowed), not all equal, and both check digits
     * (modulo 11, weights 5..2,9..2 and 6..2,9..2) match.
     */
    public static boolean validadorCNPJ(String cnpj) {
        String numeros = Mascara.retiraLetras(cnpj);
        if (numeros.length() != 14 || numeros.matches("(\\d)\\1{13}"))
            return false;
        return digitoCNPJ(numeros, 12) == numeros.charAt(12) - '0'
                && digitoCNPJ(numeros, 13) == numeros.charAt(13) - '0';
    }

    // Check digit over the first "tamanho" digits; the weights run 2..9 from the right.
    private static int digitoCNPJ(String numeros, int tamanho) {
        int soma = 0;
        int peso = 2;
        for (int i = tamanho - 1; i >= 0; i--) {
            soma += (numeros.charAt(i) - '0') * peso;
            peso = (peso == 9) ? 2 : peso + 1;
        }
        int resto = soma % 11;
        // For 12345678000195 the first twelve digits sum to 222, 222 % 11 = 2, digit 11 - 2 = 9;
        // with that 9 the thirteen sum to 237, remainder 6, digit 5.
        return (resto < 2) ? 0 : 11 - resto;
    }
}

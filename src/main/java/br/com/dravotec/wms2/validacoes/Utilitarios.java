package br.com.dravotec.wms2.validacoes;

/**
 * Mesmas funções de f, chamadas por este nome.
 */
public class Utilitarios extends f {
}

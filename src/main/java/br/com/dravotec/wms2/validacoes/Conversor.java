package br.com.dravotec.wms2.validacoes;

/**
 * Mesmas funções de f (conversões de data), chamadas por este nome.
 */
public class Conversor extends f {
}

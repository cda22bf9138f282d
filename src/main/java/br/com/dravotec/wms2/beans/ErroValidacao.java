/*
 * Simple holder of three public String fields; the three-argument constructor stores its codigo
 * argument into cod.
 */
package br.com.dravotec.wms2.beans;

@SuppressWarnings("ALL")
public class ErroValidacao {
    
    public String cod, descricao, mensagem;


    public ErroValidacao() {
    }

    public ErroValidacao(String codigo, String descricao, String mensagem) {
        this.cod = codigo;
        this.descricao = descricao;
        this.mensagem = mensagem;
    }
}

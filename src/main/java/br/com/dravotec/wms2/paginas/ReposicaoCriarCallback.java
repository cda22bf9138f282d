package br.com.dravotec.wms2.paginas;

import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

/**
 * Handles a description typed for a new replenishment, passing it with the header id to
 * criarClick.
 */
class ReposicaoCriarCallback extends SGIRunnable<String> {

    final PaginaReposicao paginaReposicao;
    final int idReposicaoCab;

    ReposicaoCriarCallback(PaginaReposicao paginaReposicao, int idReposicaoCab) {
        this.paginaReposicao = paginaReposicao;
        this.idReposicaoCab = idReposicaoCab;
    }

    @Override
    public void run(String descricao) {
        // A null or empty description shows an alert and calls criarClick with an empty text and
        // id 0.
        if (f.isNullOrEmpty(descricao)) {
            f.exibeAlerta(paginaReposicao, "Descrição inválida!");
            paginaReposicao.criarClick("", 0);
            return;
        }

        // Valid text is upper-cased, so "box a" is passed as "BOX A".
        paginaReposicao.criarClick(descricao.toUpperCase(), idReposicaoCab);
    }
}

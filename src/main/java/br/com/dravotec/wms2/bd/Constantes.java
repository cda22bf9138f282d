/*
 * Defines, as string constants, the table and column names of a local SQL database, plus one
 * CREATE TABLE IF NOT EXISTS string per table, a seed INSERT for the settings table, four
 * whole-table DELETE strings and five character masks. Each group of column constants follows its
 * TBL_ constant. Every CRIAR_TABELA_ string is concatenated from those constants, so changing a
 * value renames the column both in queries built from the constant and in the generated DDL. No
 * statement declares a foreign key. Tables relate only through repeated column names such as
 * COD_PROD or ID_LOCAL_ESTOQUE, and the database never checks those links.
 */
package br.com.dravotec.wms2.bd;

/**
 * Holds no state beyond its constant fields. Every field except CRIAR_TABELA_USARIO is static
 * final with a constant-expression initializer, so the Java compiler copies its text into each
 * class that reads it. After editing a value, recompile every class that uses it, or those classes
 * keep the old string.
 */
public final class Constantes {
    /**
     * Names the product table. The PRODUTO_ constants below are in alphabetical order of constant
     * name, while CRIAR_TABELA_PRODUTOS lays the same 40 columns out in a different order.
     * Anything that reads product columns by index must follow the CREATE order, not this list.
     */
    public static final String TBL_PRODUTOS = "PRODUTOS";
    public static final String PRODUTO_ALTURA_CX = "ALTURA_CX";
    public static final String PRODUTO_BLOQUEAR_ESTOQUE = "BLOQUEAR_ESTOQUE";
    /**
     * The constant name and its value differ: the column is COD_PROD, the TEXT primary key of
     * PRODUTOS. The same string names the product column in CARGA_ITN, NOTA_FISCAL_ITN,
     * ORCAMENTO_ITN, BALANCO_SEC and several other tables. A query joining any of them to PRODUTOS
     * must qualify COD_PROD with a table name or alias, or SQLite reports an ambiguous column
     * name.
     */
    public static final String PRODUTO_COD = "COD_PROD";
    /**
     * COD_EMP is INTEGER here, matching the INTEGER primary key of EMPRESA. CARGA, BALANCO_CAB,
     * NOTA_FISCAL, CONF_CAB, ERRO and ORCAMENTO_CAB also declare it INTEGER, while ORCAMENTO_ITN
     * declares it TEXT.
     */
    public static final String PRODUTO_COD_EMP = "COD_EMP";
    /**
     * Holds COD_FORN, the same value as FORNECEDOR_COD, the TEXT primary key of FORNECEDORES.
     * CARGA_ITN, ORCAMENTO_ITN, NOTA_FISCAL and CONF_VOLUME_ITN also carry a column of that name.
     */
    public static final String PRODUTO_COD_FORN = "COD_FORN";
    /**
     * COD_GRUP, COD_MARCA and COD_SGRUP reuse the exact values of GRUPO_PRODUTOS_COD, MARCAS_COD
     * and SUBGRUPO_PRODUTOS_COD, and all of them are TEXT on both sides. A product row therefore
     * matches its GRUPOS, MARCAS or SUBGRUPOS row by plain string equality, and a NATURAL JOIN
     * would pair them by name.
     */
    public static final String PRODUTO_COD_GRUP = "COD_GRUP";
    public static final String PRODUTO_COD_MARCA = "COD_MARCA";
    public static final String PRODUTO_COD_NO_FOR = "COD_NO_FOR";
    /**
     * COD_SEC and COD_SEC2 are separate TEXT columns. Only the first shares its name with the
     * SECAO primary key, so a NATURAL JOIN or USING clause pairs only COD_SEC; matching COD_SEC2
     * against SECAO needs an explicit ON condition.
     */
    public static final String PRODUTO_COD_SEC = "COD_SEC";
    public static final String PRODUTO_COD_SEC2 = "COD_SEC2";
    public static final String PRODUTO_COD_SGRUP = "COD_SGRUP";
    public static final String PRODUTO_COMPRIMENTO_CX = "COMPRIMENTO_CX";
    public static final String PRODUTO_CONTROLA_ESTOQUE = "CONTROLA_ESTOQUE";
    public static final String PRODUTO_DESCRICAO = "DESCRICAO";
    public static final String PRODUTO_DIAS_MIN_RECEBIMENTO = "DIAS_MIN_RECEBIMENTO";
    public static final String PRODUTO_DIAS_VALIDADE = "DIAS_VALIDADE";
    /**
     * DUN14 and EAN are TEXT columns, so a code bound as a Java String keeps any leading zeros. A
     * code bound as a number is stored as that number's text: binding the long 789 stores '789',
     * so a code written with a leading zero has to be bound as the string "0789".
     */
    public static final String PRODUTO_DUN14 = "DUN14";
    public static final String PRODUTO_EAN = "EAN";
    public static final String PRODUTO_EXTINTO = "EXTINTO";
    public static final String PRODUTO_IMAGEM = "IMAGEM";
    public static final String PRODUTO_LARGURA_CX = "LARGURA_CX";
    public static final String PRODUTO_MULTIPLO_VENDA = "MULTIPLO_VENDA";
    public static final String PRODUTO_NCM = "NCM";
    public static final String PRODUTO_NORMA = "NORMA";
    public static final String PRODUTO_PALLET = "PALLET";
    /**
     * From PESO through QTD_CONV, the number-typed columns are REAL in CRIAR_TABELA_PRODUTOS,
     * except UN_PDV, DIAS_VALIDADE and DIAS_MIN_RECEBIMENTO, which are INTEGER; REFERENCIA is
     * TEXT. SQLite keeps a fractional value such as 2.5 as REAL even in an INTEGER-affinity
     * column, because converting it would lose data.
     */
    public static final String PRODUTO_PESO = "PESO";
    public static final String PRODUTO_PREC_V_01 = "PREC_V_01";
    public static final String PRODUTO_PREC_V_02 = "PREC_V_02";
    public static final String PRODUTO_QTD_ATU_B = "QTD_ATU_B";
    public static final String PRODUTO_QTD_CONV = "QTD_CONV";
    public static final String PRODUTO_QTD_MAX_B = "QTD_MAX_B";
    public static final String PRODUTO_QTD_MAX_D = "QTD_MAX_D";
    public static final String PRODUTO_QTD_MIN_B = "QTD_MIN_B";
    public static final String PRODUTO_QTD_MIN_D = "QTD_MIN_D";
    public static final String PRODUTO_REFERENCIA = "REFERENCIA";
    /**
     * SITUACAO, like EXTINTO and BLOQUEAR_ESTOQUE, is TEXT in PRODUTOS. The name SITUACAO also
     * appears in EMPRESA, CARGA, ORCAMENTO_CAB, VIAGEM and SELECAO_PROD_CAB, each a TEXT column of
     * its own table with no schema link between them.
     */
    public static final String PRODUTO_SITUACAO = "SITUACAO";
    public static final String PRODUTO_UNIDADE = "UNIDADE";
    public static final String PRODUTO_UNID_CONV = "UNID_CONV";
    public static final String PRODUTO_UN_PDV = "UN_PDV";
    public static final String PRODUTO_VEND_FRACAO = "VEND_FRACAO";
    /**
     * GRUPOS, MARCAS and SUBGRUPOS each have just two columns: a TEXT code key and DESCRICAO.
     * DESCRICAO also names columns of PRODUTOS, LOCAL_ESTOQUE, REPOSICAO_CAB, CONF_CAB, SECAO,
     * SECAO_TEMP and SELECAO_PROD_MOTIVO, so any join among these tables needs qualified DESCRICAO
     * references.
     */
    public static final String TBL_GRUPOS_PRODUTOS = "GRUPOS";
    public static final String GRUPO_PRODUTOS_COD = "COD_GRUP";
    public static final String GRUPO_PRODUTOS_DESCRICAO = "DESCRICAO";
    public static final String TBL_MARCAS = "MARCAS";
    public static final String MARCAS_COD = "COD_MARCA";
    public static final String MARCAS_DESCRICAO = "DESCRICAO";
    public static final String TBL_SUBGRUPOS_PRODUTOS = "SUBGRUPOS";
    public static final String SUBGRUPO_PRODUTOS_COD = "COD_SGRUP";
    public static final String SUBGRUPO_PRODUTOS_DESCRICAO = "DESCRICAO";
    /**
     * Names the FORNECEDORES table, keyed by COD_FORN. Its SEP_FUNC_FORN and CONF_FUNC_FORN column
     * names recur in CARGA_ITN and ORCAMENTO_ITN, and END_FUNC_FORN recurs in CONF_VOLUME_ITN. In
     * a join the same name can be read from either the item row or the FORNECEDORES row, so
     * qualify it to pick one.
     */
    public static final String TBL_FORNECEDORES = "FORNECEDORES";
    public static final String FORNECEDOR_COD = "COD_FORN";
    /**
     * The constant is FORNECEDOR_FANTASIA but the column it names is NOME_FAN. SQL text has to use
     * the value, so build queries from the constant rather than from its name.
     */
    public static final String FORNECEDOR_FANTASIA = "NOME_FAN";
    public static final String FORNECEDOR_CORREDOR = "CORREDOR";
    /**
     * BLOQ_VENDEDOR and BLOQ_CIDADE are TEXT columns of FORNECEDORES. EMPRESA has its own
     * BLOQ_FORN_VEND and BLOQ_FORN_CID columns whose names differ from these, so the two pairs
     * never line up by name.
     */
    public static final String FORNECEDOR_BLOQ_VENDEDOR = "BLOQ_VENDEDOR";
    public static final String FORNECEDOR_BLOQ_CIDADE = "BLOQ_CIDADE";
    public static final String FORNECEDOR_SEP_FUNC_FORN = "SEP_FUNC_FORN";
    public static final String FORNECEDOR_CONF_FUNC_FORN = "CONF_FUNC_FORN";
    public static final String FORNECEDOR_END_FUNC_FORN = "END_FUNC_FORN";
    public static final String FORNECEDOR_RAZAO_SOC = "RAZAO_SOC";
    /**
     * The constant is plural but the table is named CONFIGURACAO. INSERT_TABELA_CONFIGURACAOS
     * writes the row with ID_CONFIGURACAO 1, an INTEGER PRIMARY KEY, so running that insert while
     * the row exists raises a constraint error. Running APAGAR_TABELA_CONFIGURACAOS first removes
     * the row, after which the insert succeeds again.
     */
    public static final String TBL_CONFIGURACOES = "CONFIGURACAO";
    public static final String CONFIGURACAO_ID = "ID_CONFIGURACAO";
    public static final String CONFIGURACAO_LIMPA_PESQUISA_AUTO = "LIMPA_PESQUISA_AUTO";
    public static final String CONFIGURACAO_TIPO_MAPA = "TIPO_MAPA";
    public static final String CONFIGURACAO_TIPO_LISTA = "TIPO_LISTA";
    public static final String CONFIGURACAO_TIPO_DESCONTO = "TIPO_DESCONTO";
    public static final String CONFIGURACAO_TIPO_TECLADO = "TIPO_TECLADO";
    /**
     * Name and value differ by one letter: the constant ends in ADC_PROD but the column is
     * CHAVE_PES_ADD_PROD. INSERT_TABELA_CONFIGURACAOS hard-codes that same spelling.
     */
    public static final String CONFIGURACAO_CHAVE_PES_ADC_PROD = "CHAVE_PES_ADD_PROD";
    public static final String CONFIGURACAO_EMAIL = "EMAIL";
    public static final String CONFIGURACAO_SENHA = "SENHA";
    public static final String CONFIGURACAO_HOST = "HOST";
    public static final String CONFIGURACAO_FOTO = "FOTO";
    /**
     * DATA_SINCRO is TEXT, and the seed stores '00/00/00 00:00:00' in it. Values in this column
     * compare and sort as strings, character by character, not as points in time.
     */
    public static final String CONFIGURACAO_DATA_SINCRO = "DATA_SINCRO";
    public static final String CONFIGURACAO_TABELA = "TABELA";
    /**
     * NR_REGISTROS and PORTA are the INTEGER columns that INSERT_TABELA_CONFIGURACAOS seeds with
     * 500 and 8080.
     */
    public static final String CONFIGURACAO_NR_REGISTROS = "NR_REGISTROS";
    public static final String CONFIGURACAO_PORTA = "PORTA";
    public static final String CONFIGURACAO_IMAGEM_CUPOM = "IMAGEM_CUPOM";
    public static final String CONFIGURACAO_IP_SECUNDARIO = "IP_SECUNDARIO";
    public static final String CONFIGURACAO_IP_SGI = "IP_SGI";
    public static final String CONFIGURACAO_ULTIMO_IP = "ULTIMO_IP";
    public static final String CONFIGURACAO_EXIBIR_INFO_CARGA_LIST_PRODUTO = "EXIBIR_INFO_CARGA_LIST_PRODUTO";
    public static final String CONFIGURACAO_SCANNER = "SCANNER";
    public static final String CONFIGURACAO_ABRIR_SCANNER_AUTO = "ABRIR_SCANNER_AUTO";
    public static final String CONFIGURACAO_ESCONDER_BOTOES_ACAO = "ESCONDER_BOTOES_ACAO";
    public static final String CONFIGURACAO_CONEXAO_BLUETOOTH = "CONEXAO_BLUETOOTH";
    public static final String CONFIGURACAO_TIPO_FILTRO_PRODUTO = "TIPO_FILTRO_PRODUTO";
    public static final String CONFIGURACAO_EXIBIR_TECLADO = "EXIBIR_TECLADO";
    public static final String CONFIGURACAO_EXIBIR_PRODUTO_ALERTA = "EXIBIR_PRODUTO_ALERTA";
    public static final String CONFIGURACAO_TIPO_USO = "TIPO_USO";
    public static final String CONFIGURACAO_CONFERENCIA_CARGA_GUIADA = "CONFERENCIA_CARGA_GUIADA";
    public static final String CONFIGURACAO_CONFERENCIA_CARGA_ITEM_POR_ITEM = "CONFERENCIA_CARGA_ITEM_POR_ITEM";
    public static final String CONFIGURACAO_DIFF_EAN13_DUN14 = "DIFF_EAN13_DUN14";
    /**
     * TIPO_EXIBICAO_QTD, TIPO_PESQUISA_SECAO, TAMANHO_SCANNER, TEMPO_SCANNER, TELA_BALANCO,
     * TELA_CONFERENCIA_NOTA and TIPO_ALERTA_DATA are INTEGER in CRIAR_TABELA_CONFIGURACOES. All
     * other settings except the ID, NR_REGISTROS, PORTA and ULTIMA_VERIF_LOGIN are TEXT, so read
     * each one as its declared type.
     */
    public static final String CONFIGURACAO_TIPO_EXIBICAO_QTD = "TIPO_EXIBICAO_QTD";
    public static final String CONFIGURACAO_TIPO_PESQUISA_SECAO = "TIPO_PESQUISA_SECAO";
    public static final String CONFIGURACAO_TAMANHO_SCANNER = "TAMANHO_SCANNER";
    public static final String CONFIGURACAO_TEMPO_SCANNER = "TEMPO_SCANNER";
    public static final String CONFIGURACAO_TELA_BALANCO = "TELA_BALANCO";
    public static final String CONFIGURACAO_TELA_CONFERENCIA_NOTA = "TELA_CONFERENCIA_NOTA";
    public static final String CONFIGURACAO_OPERADOR_UNICO_FORN = "OPERADOR_UNICO_FORN";
    public static final String CONFIGURACAO_CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO = "CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO";
    public static final String CONFIGURACAO_IMPRESSAO = "IMPRESSAO";
    public static final String CONFIGURACAO_TIPO_IMPRESSAO = "TIPO_IMPRESSAO";
    public static final String CONFIGURACAO_TIPO_ALERTA_DATA = "TIPO_ALERTA_DATA";
    /**
     * ULTIMA_VERIF_LOGIN is declared TIMESTAMP, which SQLite maps to NUMERIC affinity. A value
     * bound as a number stays a number, while a formatted date string that is not a well-formed
     * number stays text. Every writer of this column has to use one representation, or comparisons
     * mix numbers and text.
     */
    public static final String CONFIGURACAO_ULTIMA_VERIF_LOGIN = "ULTIMA_VERIF_LOGIN";
    public static final String CONFIGURACAO_EXIBE_BTN_CONFIRMAR = "EXIBE_BTN_CONFIRMAR";
    public static final String CONFIGURACAO_DESCE_PICK_VALDDE_MENOR_AER = "DESCE_PICK_VALDDE_MENOR_AER";
    /**
     * NR_ITENS_LISTAGEM is TEXT, unlike NR_REGISTROS. In SQL, a comparison against a bare number
     * applies TEXT affinity to the number. For example, NR_ITENS_LISTAGEM > 5 compares '10' with
     * '5' as strings, and '10' sorts first, so the row does not match unless the column is cast.
     */
    public static final String CONFIGURACAO_NR_ITENS_LISTAGEM = "NR_ITENS_LISTAGEM";
    public static final String CONFIGURACAO_CRG_SEP_PRI_ITEM = "CRG_SEP_PRI_ITEM";
    public static final String CONFIGURACAO_RESSUP_BIPA_SECAO_DESTINO = "RESSUP_BIPA_SECAO_DESTINO";
    public static final String CONFIGURACAO_NGROK_ATIVO = "NGROK_ATIVO";
    public static final String CONFIGURACAO_NGROK_URL_BI = "NGROK_URL_BI";
    public static final String CONFIGURACAO_NGROK_URL_WS = "NGROK_URL_WS";
    /**
     * The constant is CONFIGURACAO_IP but the column is IP_SERVIDOR. It is the last column of
     * CRIAR_TABELA_CONFIGURACOES, and the seed insert sets it to 'NT'.
     */
    public static final String CONFIGURACAO_IP = "IP_SERVIDOR";

    /**
     * Names the EMPRESA table, one row per INTEGER COD_EMP. Most of its columns are TEXT. The
     * numeric ones are DESC_MAX (REAL) and LIMITE_ATRASO, LIMITE_AGENDA, NUMERO_TABELAS_PRECO and
     * MINUTOS_NOTIFICACAO (INTEGER), plus the INTEGER flags listed at NOTA_FISCAL_ATIVA.
     */
    public static final String TBL_EMPRESA = "EMPRESA";
    /**
     * Same value as PRODUTO_COD_EMP and the other COD_EMP columns. Here it is the primary key, so
     * two EMPRESA rows cannot share a code, and in SQLite it aliases the rowid.
     */
    public static final String EMPRESA_COD_EMP = "COD_EMP";
    /**
     * Holds the value RAZAO_SOC, the same as FORNECEDOR_RAZAO_SOC, even though this constant's
     * name ends in RAZAO_SOCIAL. Use the constant, not its spelled-out name, when building SQL.
     */
    public static final String EMPRESA_RAZAO_SOCIAL = "RAZAO_SOC";
    public static final String EMPRESA_FANTASIA = "FANTASIA";
    public static final String EMPRESA_CNPJ = "CNPJ";
    public static final String EMPRESA_ENDERECO = "ENDERECO";
    public static final String EMPRESA_BAIRRO = "BAIRRO";
    public static final String EMPRESA_NUMERO = "NUMERO";
    public static final String EMPRESA_CIDADE = "CIDADE";
    public static final String EMPRESA_UF = "UF";
    public static final String EMPRESA_EMAIL = "EMAIL";
    public static final String EMPRESA_SITE = "SITE";
    public static final String EMPRESA_CADASTRA_CLIENTE = "CADASTRA_CLIENTE";
    public static final String EMPRESA_ALTERA_CLIENTE = "ALTERA_CLIENTE";
    public static final String EMPRESA_DESC_ITN = "DESC_ITN";
    public static final String EMPRESA_FILTRAR_PRODUTO = "FILTRAR_PRODUTO";
    /**
     * TIPO_DESCONTO is also a column of CONFIGURACAO, where the seed sets it to 'percentual'. The
     * two columns live in different tables, and nothing keeps them in step.
     */
    public static final String EMPRESA_TIPO_DESCONTO = "TIPO_DESCONTO";
    public static final String EMPRESA_ALTERA_FP = "ALTERA_FP";
    public static final String EMPRESA_CLIENTE = "CLIENTE";
    public static final String EMPRESA_BLOQ_FORN_CID = "BLOQ_FORN_CID";
    public static final String EMPRESA_BLOQ_FORN_VEND = "BLOQ_FORN_VEND";
    public static final String EMPRESA_PROMOCAO = "PROMOCAO";
    public static final String EMPRESA_BLOQ_LIMITE = "BLOQ_LIMITE";
    public static final String EMPRESA_TELEFONE = "TELEFONE";
    public static final String EMPRESA_DESC_MAX = "DESC_MAX";
    public static final String EMPRESA_LIMITE_ATRASO = "LIMITE_ATRASO";
    public static final String EMPRESA_VALIDA_CAMPOS_CLIENTE = "VALIDA_CAMPOS_CLIENTE";
    public static final String EMPRESA_META_SITE = "META_SITE";
    /**
     * CARGA_ATIVA, CARGA_SEPARACAO_ATIVA, VIAGEM_RETORNO_ATIVA and SECAO_ATIVA are TEXT columns,
     * so in SQL their values compare as text, character by character.
     */
    public static final String EMPRESA_CARGA_ATIVA = "CARGA_ATIVA";
    public static final String EMPRESA_CARGA_SEPARACAO_ATIVA = "CARGA_SEPARACAO_ATIVA";
    public static final String EMPRESA_VIAGEM_RETORNO_ATIVA = "VIAGEM_RETORNO_ATIVA";
    public static final String EMPRESA_SECAO_ATIVA = "SECAO_ATIVA";
    public static final String EMPRESA_VENDA_VOLANTE = "VENDA_VOLANTE";
    public static final String EMPRESA_RECEBIMENTOS = "RECEBIMENTOS";
    public static final String EMPRESA_BLOQ_TIPO_PAG = "BLOQ_TIPO_PAG";
    public static final String EMPRESA_BLOQ_FORM_PAG = "BLOQ_FORM_PAG";
    public static final String EMPRESA_BLOQ_VENDA_SEM_AGENDA = "BLOQ_VENDA_SEM_AGENDA";
    public static final String EMPRESA_BONIFICACAO = "BONIFICACAO";
    public static final String EMPRESA_TROCA = "TROCA";
    public static final String EMPRESA_FILTRA_BONIFICACAO = "FILTRA_BONIFICACAO";
    public static final String EMPRESA_VALIDA_BONIFICACAO = "VALIDA_BONIFICACAO";
    public static final String EMPRESA_CONFERENCIA_CEGA = "CONFERENCIA_CEGA";
    public static final String EMPRESA_CONFERENCIA_CARGA_CEGA = "CONFERENCIA_CARGA_CEGA";
    public static final String EMPRESA_BALANCO_ATIVO = "BALANCO_ATIVO";
    public static final String EMPRESA_PASTA_IMAGENS = "PASTA_IMAGENS";
    public static final String EMPRESA_RECONTAGEM = "RECONTAGEM";
    /**
     * Same string as CONFIGURACAO_CONFERENCIA_CARGA_GUIADA: both EMPRESA and CONFIGURACAO have a
     * TEXT column with this name. A value set in one table does not change the other.
     */
    public static final String EMPRESA_CONFERENCIA_CARGA_GUIADA = "CONFERENCIA_CARGA_GUIADA";
    /**
     * The value LOCAL_ESTOQUE names a TEXT column here and is also the name of the LOCAL_ESTOQUE
     * table. SQL tells them apart by position, so EMPRESA.LOCAL_ESTOQUE reads this column, not the
     * other table.
     */
    public static final String EMPRESA_LOCAL_ESTOQUE = "LOCAL_ESTOQUE";
    /**
     * LIMITE_AGENDA is INTEGER DEFAULT 0, so an EMPRESA insert that leaves it out stores 0.
     * MINUTOS_NOTIFICACAO, at the end of the list, defaults to 30 in the same way. An explicit
     * NULL in either column is stored as NULL, not the default.
     */
    public static final String EMPRESA_LIMITE_AGENDA = "LIMITE_AGENDA";
    /**
     * NOTA_FISCAL_ATIVA is INTEGER, unlike most flags here. CONFERENCIA_CONTAGEM_ATIVA,
     * CONFERENCIA_ENDERECAMENTO_ATIVA, CONFERENCIA_VOLUME_ATIVO, LANCAMENTO_AVARIA_ATIVO,
     * BAIXA_ESTOQUE_ATIVA, LOTE_SAIDA_ATIVO, LOTE_ENTRADA_ATIVO, BALANCO_RAPIDO_ATIVO and
     * REPOSICAO_CAB_ATIVO are INTEGER too. ORCAMENTO_SEPARACAO_ATIVO, ORCAMENTO_CONFERENCIA_ATIVO,
     * CONTAGEM_PROD_ATIVO and ORCAMENTO_RETORNO_ATIVO are TEXT. Code reading these flags has to
     * follow the declared type of each one.
     */
    public static final String EMPRESA_NOTA_FISCAL_ATIVA = "NOTA_FISCAL_ATIVA";
    public static final String EMPRESA_NUMERO_TABELAS_PRECO = "NUMERO_TABELAS_PRECO";
    public static final String EMPRESA_CONFERENCIA_CONTAGEM_ATIVA = "CONFERENCIA_CONTAGEM_ATIVA";
    public static final String EMPRESA_CONFERENCIA_ENDERECAMENTO_ATIVA = "CONFERENCIA_ENDERECAMENTO_ATIVA";
    public static final String EMPRESA_CONFERENCIA_VOLUME_ATIVO = "CONFERENCIA_VOLUME_ATIVO";
    public static final String EMPRESA_ORCAMENTO_SEPARACAO_ATIVO = "ORCAMENTO_SEPARACAO_ATIVO";
    public static final String EMPRESA_ORCAMENTO_CONFERENCIA_ATIVO = "ORCAMENTO_CONFERENCIA_ATIVO";
    public static final String EMPRESA_CONTAGEM_PROD_ATIVO = "CONTAGEM_PROD_ATIVO";
    public static final String EMPRESA_LANCAMENTO_AVARIA_ATIVO = "LANCAMENTO_AVARIA_ATIVO";
    public static final String EMPRESA_BAIXA_ESTOQUE_ATIVA = "BAIXA_ESTOQUE_ATIVA";
    public static final String EMPRESA_LOTE_SAIDA_ATIVO = "LOTE_SAIDA_ATIVO";
    public static final String EMPRESA_LOTE_ENTRADA_ATIVO = "LOTE_ENTRADA_ATIVO";
    public static final String EMPRESA_BALANCO_RAPIDO_ATIVO = "BALANCO_RAPIDO_ATIVO";
    public static final String EMPRESA_ORCAMENTO_RETORNO_ATIVO = "ORCAMENTO_RETORNO_ATIVO";
    public static final String EMPRESA_REPOSICAO_CAB_ATIVO = "REPOSICAO_CAB_ATIVO";
    public static final String EMPRESA_TIPO_SEPARACAO = "TIPO_SEPARACAO";
    public static final String EMPRESA_PALLETIZACAO = "PALLETIZACAO";
    public static final String EMPRESA_TIPO_RETORNO_VIAGEM = "TIPO_RETORNO_VIAGEM";
    public static final String EMPRESA_SITUACAO = "SITUACAO";
    public static final String EMPRESA_PALLETIZACAO_GERA_VOLUME_AUTO = "PALLETIZACAO_GERA_VOLUME_AUTO";
    public static final String EMPRESA_CONFERENCIA_ENTRADA_MOVIMENTA = "CONFERENCIA_ENTRADA_MOVIMENTA";
    public static final String EMPRESA_SINCRONIZA_SITE_WMS = "SINCRONIZA_SITE_WMS";
    public static final String EMPRESA_TIPO_BALANCO = "TIPO_BALANCO";
    /**
     * The PM_ columns from here through PM_EST_ARM_BTN_IMPRIMIR, and PM_CONSULTA_PROD_BLOQUEAR
     * further down, are all declared TEXT in CRIAR_TABELA_EMPRESA.
     */
    public static final String EMPRESA_PM_MUDAR_PICKING = "PM_MUDAR_PICKING";
    public static final String EMPRESA_PM_MUDAR_PICKING_CONSULTA_PRODUTO = "PM_MUDAR_PICKING_CONSULTA_PRODUTO";
    public static final String EMPRESA_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO = "PM_EDITAR_PRODUTO_CONSULTA_PRODUTO";
    public static final String EMPRESA_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA = "PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA";
    public static final String EMPRESA_PM_ESTOQUE_ARMAZENADO = "PM_ESTOQUE_ARMAZENADO";
    public static final String EMPRESA_PM_REENDERECAMENTO = "PM_REENDERECAMENTO";
    public static final String EMPRESA_PM_LOTE_ENTRADA = "PM_LOTE_ENTRADA";
    public static final String EMPRESA_PM_LOTE_SAIDA = "PM_LOTE_SAIDA";
    public static final String EMPRESA_PM_BALANCO_RAPIDO = "PM_BALANCO_RAPIDO";
    public static final String EMPRESA_PM_RESSUPRIMENTO = "PM_RESSUPRIMENTO";
    public static final String EMPRESA_PM_ENDERECAMENTO = "PM_ENDERECAMENTO";
    public static final String EMPRESA_PM_REPOSICAO = "PM_REPOSICAO";
    public static final String EMPRESA_PM_REPOSICAO_DELETAR = "PM_REPOSICAO_DELETAR";
    public static final String EMPRESA_PM_INFORMAR_ERRO = "PM_INFORMAR_ERRO";
    public static final String EMPRESA_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN = "PM_ATIVAR_DESATIVAR_VALIDACAO_FORN";
    public static final String EMPRESA_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC = "PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC";
    public static final String EMPRESA_PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC = "PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC";
    public static final String EMPRESA_PM_SEPARACAO_FALTA = "PM_SEPARACAO_FALTA";
    public static final String EMPRESA_PM_PALLETIZACAO_ALTERA_QTD = "PM_PALLETIZACAO_ALTERA_QTD";
    public static final String EMPRESA_PM_PALLETIZACAO_ALTERA_VENC = "PM_PALLETIZACAO_ALTERA_VENC";
    public static final String EMPRESA_PM_EST_ARM_BTN_NOVO = "PM_EST_ARM_BTN_NOVO";
    public static final String EMPRESA_PM_EST_ARM_BTN_MOVER = "PM_EST_ARM_BTN_MOVER";
    public static final String EMPRESA_PM_EST_ARM_BTN_DESCER = "PM_EST_ARM_BTN_DESCER";
    public static final String EMPRESA_PM_EST_ARM_BTN_ALT = "PM_EST_ARM_BTN_ALT";
    public static final String EMPRESA_PM_EST_ARM_BTN_ALT_QTD = "PM_EST_ARM_BTN_ALT_QTD";
    public static final String EMPRESA_PM_EST_ARM_BTN_ALT_VENC = "PM_EST_ARM_BTN_ALT_VENC";
    public static final String EMPRESA_PM_EST_ARM_BTN_REMOVER = "PM_EST_ARM_BTN_REMOVER";
    public static final String EMPRESA_PM_EST_ARM_BTN_IMPRIMIR = "PM_EST_ARM_BTN_IMPRIMIR";
    public static final String EMPRESA_LAYOUT_SEPARACAO = "LAYOUT_SEPARACAO";
    public static final String EMPRESA_SEPARACAO_INFORMA_VOLUME = "SEPARACAO_INFORMA_VOLUME";
    public static final String EMPRESA_CONFERENCIA_INFORMA_VOLUME = "CONFERENCIA_INFORMA_VOLUME";
    public static final String EMPRESA_TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME = "TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME";
    public static final String EMPRESA_EXIBE_LOCAIS = "EXIBE_LOCAIS";
    public static final String EMPRESA_EXIBE_EMPRESA = "EXIBE_EMPRESA";
    /**
     * Both the constant and the value are spelled CONFENCIA_ENTRADA_INFORMA_VENCIMENTO, and SQL
     * has to use exactly that spelling.
     */
    public static final String EMPRESA_CONFENCIA_ENTRADA_INFORMA_VENCIMENTO = "CONFENCIA_ENTRADA_INFORMA_VENCIMENTO";
    public static final String EMPRESA_IGNORAR_VENCIMENTOS = "IGNORAR_VENCIMENTOS";
    public static final String EMPRESA_SEPARACAO_BIPA_SECAO_E_PRODUTO = "SEPARACAO_BIPA_SECAO_E_PRODUTO";
    public static final String EMPRESA_SEPARACAO_OPERADOR_UNICO_PRODUTO = "SEPARACAO_OPERADOR_UNICO_PRODUTO";
    public static final String EMPRESA_EXIBE_SECAO_ITENS_SEPARACAO = "EXIBE_SECAO_ITENS_SEPARACAO";
    public static final String EMPRESA_EXIBE_SECAO_ITENS_CONFERENCIA = "EXIBE_SECAO_ITENS_CONFERENCIA";
    public static final String EMPRESA_RETORNO_POR_PEDIDO = "RETORNO_POR_PEDIDO";
    public static final String EMPRESA_SEGUE_PADRAO_SECOES = "SEGUE_PADRAO_SECOES";
    public static final String EMPRESA_OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO = "OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO";
    public static final String EMPRESA_OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA = "OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA";
    public static final String EMPRESA_OBRIGA_USAR_CODIGO_BARRAS_BALANCO = "OBRIGA_USAR_CODIGO_BARRAS_BALANCO";
    public static final String EMPRESA_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO = "ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO";
    public static final String EMPRESA_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE = "ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE";
    public static final String EMPRESA_ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA = "ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA";
    public static final String EMPRESA_AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA = "AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA";
    public static final String EMPRESA_PICKING_POR_EMPRESA = "PICKING_POR_EMPRESA";
    public static final String EMPRESA_SUPERMERCADO = "SUPERMERCADO";
    public static final String EMPRESA_CONFERENCIA_ENTRADA_BIPA1A1 = "CONFERENCIA_ENTRADA_BIPA1A1";
    public static final String EMPRESA_LIB = "LIB";
    public static final String EMPRESA_SEPARACAO_FALTA_CORTA_AUTO = "SEPARACAO_FALTA_CORTA_AUTO";
    public static final String EMPRESA_BALANCO_TRAVA_TELA_CONSULTA = "BALANCO_TRAVA_TELA_CONSULTA";
    public static final String EMPRESA_CONF_ENTRADA_BLOQUEIA_QTD_ACIMA = "CONF_ENTRADA_BLOQUEIA_QTD_ACIMA";
    public static final String EMPRESA_BLOQ_VENCIDO = "BLOQ_VENCIDO";
    public static final String EMPRESA_BALANCO_BIPA_SECAO_E_PRODUTO = "BALANCO_BIPA_SECAO_E_PRODUTO";
    public static final String EMPRESA_SEQUENCIA_RUAS = "SEQUENCIA_RUAS";
    public static final String EMPRESA_SEPARACAO_ITEM_POR_ITEM = "SEPARACAO_ITEM_POR_ITEM";
    public static final String EMPRESA_PM_CONSULTA_PROD_BLOQUEAR = "PM_CONSULTA_PROD_BLOQUEAR";
    public static final String EMPRESA_BLOQ_BALANCO_EDICAO_CONTAGEM = "BLOQ_BALANCO_EDICAO_CONTAGEM";
    public static final String EMPRESA_PREC_LT = "PREC_LT";
    public static final String EMPRESA_VERSAO_WEBSERVICE = "VERSAO_WEBSERVICE";
    /**
     * MINUTOS_NOTIFICACAO is the last column in CRIAR_TABELA_EMPRESA, and the only piece there
     * with no trailing comma. A column added after it needs a comma appended to this piece first.
     */
    public static final String EMPRESA_MINUTOS_NOTIFICACAO = "MINUTOS_NOTIFICACAO";

    /**
     * LOCAL_ESTOQUE has an INTEGER primary key, ID_LOCAL_ESTOQUE. SECAO, ESTOQUE_AEREO,
     * BALANCO_SEC, SELECAO_PROD_CAB, REENDERECAMENTO_CAB and LOCAL_ESTOQUE_FUNC use the same
     * column name as INTEGER. ORCAMENTO_CAB and ORCAMENTO_RETORNO_CAB declare it TEXT.
     */
    public static final String TBL_LOCAL_ESTOQUE = "LOCAL_ESTOQUE";
    public static final String LOCAL_ESTOQUE_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String LOCAL_ESTOQUE_DESCRICAO = "DESCRICAO";
    public static final String LOCAL_ESTOQUE_BLOQ_FUNC = "BLOQ_FUNC";

    /**
     * Pairs an ID_LOCAL_ESTOQUE with a COD_FUNC. The composite primary key allows each pair once,
     * so inserting the same COD_FUNC for the same ID_LOCAL_ESTOQUE twice raises a constraint error
     * unless the insert uses OR IGNORE or OR REPLACE.
     */
    public static final String TBL_LOCAL_ESTOQUE_FUNC = "LOCAL_ESTOQUE_FUNC";
    public static final String LOCAL_ESTOQUE_FUNC_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    /**
     * COD_FUNC is TEXT both here and in USARIOS, where it is the primary key, so the two sides
     * compare as strings.
     */
    public static final String LOCAL_ESTOQUE_FUNC_COD_FUNC = "COD_FUNC";

    /**
     * The constant and table are spelled USARIO and USARIOS, while the column constants use the
     * USUARIO_ prefix. SQL has to use the value USARIOS.
     */
    public static final String TBL_USARIO = "USARIOS";
    public static final String USUARIO_COD_FUNC = "COD_FUNC";
    public static final String USUARIO_NOME_FUNC = "NOME_FUNC";
    public static final String USUARIO_APELIDO = "APELIDO";
    public static final String USUARIO_SENHA = "SENHA";
    public static final String USUARIO_TIPO = "TIPO";
    public static final String USUARIO_BON_TRO_VENDA = "BON_TRO_VENDA";
    public static final String USUARIO_VALIDA_FORN_SEP = "VALIDA_FORN_SEP";
    public static final String USUARIO_VALIDA_RUA_SEP = "VALIDA_RUA_SEP";
    public static final String USUARIO_VALIDA_RUA_BLOCO_SEP = "VALIDA_RUA_BLOCO_SEP";
    public static final String USUARIO_VALIDA_CARGA_SEP = "VALIDA_CARGA_SEP";
    /**
     * ID_SUPERVISOR is INTEGER, while COD_FUNC, this table's key, is TEXT. Comparing the two in
     * SQL applies numeric affinity to the TEXT side, so a COD_FUNC of '0012' equals an
     * ID_SUPERVISOR of 12.
     */
    public static final String USUARIO_ID_SUPERVISOR = "ID_SUPERVISOR";

    /**
     * Names the CARGA table. CRIAR_TABELA_CARGA gives it no primary key, so SQLite keeps an
     * implicit rowid and accepts several rows with the same COD_BORD. A lookup by COD_BORD can
     * therefore return more than one row.
     */
    public static final String TBL_CARGA = "CARGA";
    /**
     * COD_BORD is TEXT in CARGA, CARGA_ITN and VIAGEM2_DEV alike, so matching between them is
     * string equality.
     */
    public static final String CARGA_COD_BORD = "COD_BORD";
    public static final String CARGA_COD_EMP = "COD_EMP";
    /**
     * Same name as DOCA_ID, the INTEGER primary key of DOCA, and INTEGER here as well.
     */
    public static final String CARGA_ID_DOCA = "ID_DOCA";
    public static final String CARGA_NR_CAIXAS = "NR_CAIXAS";
    public static final String CARGA_NOME_RESP = "NOME_RESP";
    /**
     * DATA is TIMESTAMP, which SQLite gives NUMERIC affinity. NOTA_FISCAL and NOTA_FISCAL_ITN also
     * have a column named DATA.
     */
    public static final String CARGA_DATA = "DATA";
    public static final String CARGA_OBS1 = "OBS1";
    public static final String CARGA_OBS2 = "OBS2";
    public static final String CARGA_OBS3 = "OBS3";
    public static final String CARGA_TIPO = "TIPO";
    /**
     * STATUS and SITUACAO are separate TEXT columns in CARGA. ORCAMENTO_CAB and
     * ORCAMENTO_RETORNO_CAB also carry both names.
     */
    public static final String CARGA_STATUS = "STATUS";
    public static final String CARGA_SITUACAO = "SITUACAO";
    public static final String CARGA_SEPARADO = "SEPARADO";
    public static final String CARGA_CONFERIDO = "CONFERIDO";
    /**
     * ULTIMO_PRODUTO is TEXT here and in ORCAMENTO_CAB, ORCAMENTO_RETORNO_CAB and CONF_VOLUME.
     */
    public static final String CARGA_ULTIMO_PRODUTO = "ULTIMO_PRODUTO";
    public static final String CARGA_COD_CONFERENTE = "COD_CONFERENTE";
    public static final String CARGA_EM_SEPARACAO = "EM_SEPARACAO";
    public static final String CARGA_COD_VEND = "COD_VEND";

    /**
     * Names CARGA_ITN. Its primary key is CODIGO_INTERNO alone, not COD_BORD plus COD_PROD, so one
     * COD_BORD may list the same product on several rows as long as each row has its own
     * CODIGO_INTERNO.
     */
    public static final String TBL_CARGA_ITN = "CARGA_ITN";
    public static final String CARGA_ITN_COD_BORD = "COD_BORD";
    public static final String CARGA_ITN_CODIGO_INTERNO = "CODIGO_INTERNO";
    public static final String CARGA_ITN_COD_FORN = "COD_FORN";
    public static final String CARGA_ITN_COD_PROD = "COD_PROD";
    public static final String CARGA_ITN_COD_SEC = "COD_SEC";
    /**
     * RUA, BLOCO and RUA_BLOCO, and the SEP_FUNC_ and CONF_FUNC_ columns for RUA and RUA_BLOCO,
     * repeat column names of SECAO. The schema does not keep the CARGA_ITN copies equal to SECAO;
     * each item holds whatever was written with it.
     */
    public static final String CARGA_ITN_RUA = "RUA";
    public static final String CARGA_ITN_BLOCO = "BLOCO";
    public static final String CARGA_ITN_RUA_BLOCO = "RUA_BLOCO";
    public static final String CARGA_ITN_SEP_FUNC_FORN = "SEP_FUNC_FORN";
    public static final String CARGA_ITN_CONF_FUNC_FORN = "CONF_FUNC_FORN";
    public static final String CARGA_ITN_SEP_FUNC_RUA = "SEP_FUNC_RUA";
    public static final String CARGA_ITN_CONF_FUNC_RUA = "CONF_FUNC_RUA";
    public static final String CARGA_ITN_SEP_FUNC_RUA_BLOCO = "SEP_FUNC_RUA_BLOCO";
    public static final String CARGA_ITN_CONF_FUNC_RUA_BLOCO = "CONF_FUNC_RUA_BLOCO";
    /**
     * SINCRONIZADO is a TEXT column here and in NOTA_FISCAL_ITN, ORCAMENTO_ITN, VIAGEM_ITN,
     * CONF_VOLUME_ITN and ERRO.
     */
    public static final String CARGA_ITN_SINCRONIZADO = "SINCRONIZADO";
    public static final String CARGA_ITN_CODIGO_BIPADO = "CODIGO_BIPADO";
    /**
     * ULTIMA_CONFERENCIA is INTEGER. It is INTEGER under the same name in NOTA_FISCAL_ITN,
     * ORCAMENTO_ITN, ORCAMENTO_RETORNO_ITN, VIAGEM_ITN, VIAGEM2_ITN and CONF_VOLUME_ITN.
     */
    public static final String CARGA_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";
    /**
     * Each of these quantities has a _LOCAL twin: QTD_CONFERIDO, QTD_FALTA and
     * QTD_FALTA_CONFERENCIA. All six are REAL DEFAULT 0, so a new item row that omits them reads
     * 0.0 rather than NULL.
     */
    public static final String CARGA_ITN_QTD_CONFERIDO = "QTD_CONFERIDO";
    public static final String CARGA_ITN_QTD_CONFERIDO_LOCAL = "QTD_CONFERIDO_LOCAL";
    public static final String CARGA_ITN_QTD_FALTA = "QTD_FALTA";
    public static final String CARGA_ITN_QTD_FALTA_LOCAL = "QTD_FALTA_LOCAL";
    public static final String CARGA_ITN_QTD_FALTA_CONFERENCIA = "QTD_FALTA_CONFERENCIA";
    public static final String CARGA_ITN_QTD_FALTA_CONFERENCIA_LOCAL = "QTD_FALTA_CONFERENCIA_LOCAL";
    public static final String CARGA_ITN_QTD = "QTD";
    /**
     * QTD and QTD_CORTE are REAL DEFAULT 0, as in ORCAMENTO_ITN. GELADO, SEP_FUNC and CONF_FUNC
     * after them are TEXT. ORDEM is INTEGER with no default, so an insert that omits ORDEM leaves
     * it NULL.
     */
    public static final String CARGA_ITN_QTD_CORTE = "QTD_CORTE";
    public static final String CARGA_ITN_GELADO = "GELADO";
    public static final String CARGA_ITN_SEP_FUNC = "SEP_FUNC";
    public static final String CARGA_ITN_CONF_FUNC = "CONF_FUNC";
    public static final String CARGA_ITN_ORDEM = "ORDEM";

    /**
     * TBL_BALANCO names the table BALANCO_CAB, and the BALANCO_ constants are its columns.
     * BALANCO_SEC rows point back through ID_BALANCO_CAB, which is NOT NULL there but is not
     * checked against this table.
     */
    public static final String TBL_BALANCO = "BALANCO_CAB";
    /**
     * INTEGER PRIMARY KEY, so in SQLite it is the rowid. Inserting NULL or leaving it out assigns
     * one above the largest id present, and an id freed by deleting the newest row can be handed
     * out again.
     */
    public static final String BALANCO_ID_BALANCO_CAB = "ID_BALANCO_CAB";
    public static final String BALANCO_COD_EMP = "COD_EMP";
    public static final String BALANCO_OBS = "OBS";
    public static final String BALANCO_CONTADO = "CONTADO";
    public static final String BALANCO_RECONTADO = "RECONTADO";
    public static final String BALANCO_NOME_EMP = "NOME_EMP";
    /**
     * DATA_HORA_CONTADO, DATA_HORA_RECONTADO and DATA_GERACAO are TIMESTAMP, while CONTADO,
     * RECONTADO and RECONTAGEM stay TEXT.
     */
    public static final String BALANCO_DATA_HORA_CONTADO = "DATA_HORA_CONTADO";
    public static final String BALANCO_DATA_HORA_RECONTADO = "DATA_HORA_RECONTADO";
    public static final String BALANCO_COD_FUNC_CONTADO = "COD_FUNC_CONTADO";
    public static final String BALANCO_COD_FUNC_RECONTADO = "COD_FUNC_RECONTADO";
    public static final String BALANCO_RECONTAGEM = "RECONTAGEM";
    public static final String BALANCO_DATA_GERACAO = "DATA_GERACAO";
    public static final String BALANCO_CONSIDERA_VALIDADE = "CONSIDERA_VALIDADE";
    public static final String BALANCO_STATUS = "STATUS";

    /**
     * Names BALANCO_SEC. Its rows carry ID_BALANCO_ITN and ID_BALANCO_CAB, both INTEGER NOT NULL
     * with no default, so every insert has to supply both or SQLite rejects the row.
     */
    public static final String TBL_BALANCO_SEC = "BALANCO_SEC";
    public static final String BALANCO_SEC_ID_BALANCO_SEC = "ID_BALANCO_SEC";
    public static final String BALANCO_SEC_ID_BALANCO_ITN = "ID_BALANCO_ITN";
    public static final String BALANCO_SEC_ID_BALANCO_CAB = "ID_BALANCO_CAB";
    public static final String BALANCO_SEC_CODIGO = "CODIGO";
    public static final String BALANCO_SEC_COD_PROD = "COD_PROD";
    public static final String BALANCO_SEC_COD_SEC = "COD_SEC";
    public static final String BALANCO_SEC_SECAO_RUA = "SECAO_RUA";
    public static final String BALANCO_SEC_SECAO_DESC = "SECAO_DESC";
    public static final String BALANCO_SEC_SECAO_LADO = "SECAO_LADO";
    /**
     * Two location columns exist side by side: SECAO_ID_LOCAL_ESTOQUE, declared after SECAO_LADO,
     * and ID_LOCAL_ESTOQUE near the end of the CREATE. Both are INTEGER, and the schema does not
     * require them to agree.
     */
    public static final String BALANCO_SEC_SECAO_ID_LOCAL_ESTOQUE = "SECAO_ID_LOCAL_ESTOQUE";
    public static final String BALANCO_SEC_ID_ESTOQUE_AEREO = "ID_ESTOQUE_AEREO";
    /**
     * DATA_VENCIMENTO is DATE (NUMERIC affinity), and VENC_INDETERMINADO and NR_LOTE are TEXT, the
     * same three columns and types as in ESTOQUE_AEREO.
     */
    public static final String BALANCO_SEC_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    public static final String BALANCO_SEC_VENC_INDETERMINADO = "VENC_INDETERMINADO";
    public static final String BALANCO_SEC_NR_LOTE = "NR_LOTE";
    /**
     * QTD_ATU_B, QTD_CONTAGEM and QTD_RECONTAGEM are REAL DEFAULT 0, while ULTIMA_CONTAGEM after
     * them is INTEGER with no default.
     */
    public static final String BALANCO_SEC_QTD_ATU_B = "QTD_ATU_B";
    public static final String BALANCO_SEC_QTD_CONTAGEM = "QTD_CONTAGEM";
    public static final String BALANCO_SEC_QTD_RECONTAGEM = "QTD_RECONTAGEM";
    public static final String BALANCO_SEC_ULTIMA_CONTAGEM = "ULTIMA_CONTAGEM";
    public static final String BALANCO_SEC_ESTOQUE_ZERADO = "ESTOQUE_ZERADO";
    public static final String BALANCO_SEC_CONTADO = "CONTADO";
    public static final String BALANCO_SEC_RECONTADO = "RECONTADO";
    public static final String BALANCO_SEC_COD_FUNC_CONTADO = "COD_FUNC_CONTADO";
    public static final String BALANCO_SEC_TIPO = "TIPO";
    public static final String BALANCO_SEC_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";

    /**
     * NOTA_FISCAL has ID_NOTA_FISCAL as its INTEGER PRIMARY KEY. NOTA_FISCAL_ITN reuses that
     * column name as the first part of its composite key.
     */
    public static final String TBL_NOTA_FISCAL = "NOTA_FISCAL";
    public static final String NOTA_FISCAL_ID = "ID_NOTA_FISCAL";
    /**
     * CHAVE and NR_DOC are TEXT, so digit strings keep their leading zeros as long as they are
     * bound as strings.
     */
    public static final String NOTA_FISCAL_CHAVE = "CHAVE";
    public static final String NOTA_FISCAL_NR_DOC = "NR_DOC";
    public static final String NOTA_FISCAL_OBS = "OBS";
    public static final String NOTA_FISCAL_COD_EMP = "COD_EMP";
    public static final String NOTA_FISCAL_DIGITO = "DIGITO";
    public static final String NOTA_FISCAL_DATA = "DATA";
    public static final String NOTA_FISCAL_COD_FORN = "COD_FORN";
    public static final String NOTA_FISCAL_NOME_FORN = "NOME_FORN";
    public static final String NOTA_FISCAL_CONFERIDO = "CONFERIDO";
    /**
     * IMAGEM1 to IMAGEM4 are four TEXT slots. ORCAMENTO_RETORNO_CAB, VIAGEM and VIAGEM2 follow the
     * same four-slot layout with IMAGEM_RETORNO1 to IMAGEM_RETORNO4.
     */
    public static final String NOTA_FISCAL_IMAGEM1 = "IMAGEM1";
    public static final String NOTA_FISCAL_IMAGEM2 = "IMAGEM2";
    public static final String NOTA_FISCAL_IMAGEM3 = "IMAGEM3";
    public static final String NOTA_FISCAL_IMAGEM4 = "IMAGEM4";
    public static final String NOTA_FISCAL_OBS_CONFERENCIA = "OBS_CONFERENCIA";
    public static final String NOTA_FISCAL_TOTAL_ITENS = "TOTAL_ITENS";

    /**
     * Item rows are keyed by ID_NOTA_FISCAL plus COD_PROD, so a product appears at most once per
     * ID_NOTA_FISCAL. A second insert for the same pair fails unless it is an update or INSERT OR
     * REPLACE.
     */
    public static final String TBL_NOTA_FISCAL_ITN = "NOTA_FISCAL_ITN";
    public static final String NOTA_FISCAL_ITN_ID_NOTA_FISCAL = "ID_NOTA_FISCAL";
    public static final String NOTA_FISCAL_ITN_COD_PROD = "COD_PROD";
    public static final String NOTA_FISCAL_ITN_SINCRONIZADO = "SINCRONIZADO";
    public static final String NOTA_FISCAL_ITN_DATA = "DATA";
    public static final String NOTA_FISCAL_ITN_QTD = "QTD";
    /**
     * QTD_CONFERIDO and QTD_CONFERIDO_LOCAL, like QTD, are REAL DEFAULT 0.
     */
    public static final String NOTA_FISCAL_ITN_QTD_CONFERIDO = "QTD_CONFERIDO";
    public static final String NOTA_FISCAL_ITN_QTD_CONFERIDO_LOCAL = "QTD_CONFERIDO_LOCAL";
    public static final String NOTA_FISCAL_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";

    /**
     * Header rows are keyed by the TEXT CODIGO_ORC_INTERNO. COD_EMP, COD_PED and DIGITO are NOT
     * NULL alongside it, so an insert must supply all four. ORCAMENTO_ITN, ORCAMENTO_RETORNO_CAB
     * and ORCAMENTO_RETORNO_ITN reuse these four column names.
     */
    public static final String TBL_ORCAMENTO_CAB = "ORCAMENTO_CAB";
    public static final String ORCAMENTO_CAB_CODIGO_ORC_INTERNO = "CODIGO_ORC_INTERNO";
    public static final String ORCAMENTO_CAB_COD_EMP = "COD_EMP";
    public static final String ORCAMENTO_CAB_COD_PED = "COD_PED";
    public static final String ORCAMENTO_CAB_DIGITO = "DIGITO";
    public static final String ORCAMENTO_CAB_DT_PEDIDO = "DT_PEDIDO";
    public static final String ORCAMENTO_CAB_DT_CADASTRO = "DT_CADASTRO";
    public static final String ORCAMENTO_CAB_DT_RECEPCAO = "DT_RECEPCAO";
    public static final String ORCAMENTO_CAB_COD_CLI = "COD_CLI";
    public static final String ORCAMENTO_CAB_COD_VEN = "COD_VEN";
    /**
     * ID_LOCAL_ESTOQUE is TEXT in this table, whereas the LOCAL_ESTOQUE key of the same name is
     * INTEGER. When the two are compared in SQL, numeric affinity is applied to this side, so '3'
     * matches 3.
     */
    public static final String ORCAMENTO_CAB_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String ORCAMENTO_CAB_OBS = "OBS";
    public static final String ORCAMENTO_CAB_NOME_CLI = "NOME_CLI";
    public static final String ORCAMENTO_CAB_FANT_CLI = "FANT_CLI";
    public static final String ORCAMENTO_CAB_NOME_FUNC = "NOME_FUNC";
    public static final String ORCAMENTO_CAB_APELIDO = "APELIDO";
    public static final String ORCAMENTO_CAB_STATUS = "STATUS";
    public static final String ORCAMENTO_CAB_SITUACAO = "SITUACAO";
    public static final String ORCAMENTO_CAB_ST_ESTOQUE = "ST_ESTOQUE";
    /**
     * TOTAL_LIQUIDO is the header's one REAL column, stored as an 8-byte floating-point number.
     */
    public static final String ORCAMENTO_CAB_TOTAL_LIQUIDO = "TOTAL_LIQUIDO";
    public static final String ORCAMENTO_CAB_TIPO_FAT = "TIPO_FAT";
    public static final String ORCAMENTO_CAB_GRUPO = "GRUPO";
    public static final String ORCAMENTO_CAB_GRUPO_DESC = "GRUPO_DESC";
    public static final String ORCAMENTO_CAB_COD_TRANSP = "COD_TRANSP";
    public static final String ORCAMENTO_CAB_NOME_TRANSP = "NOME_TRANSP";
    public static final String ORCAMENTO_CAB_FANT_TRANSP = "FANT_TRANSP";
    public static final String ORCAMENTO_CAB_NOM_SEPARADOR = "NOM_SEPARADOR";
    public static final String ORCAMENTO_CAB_ULTIMO_PRODUTO = "ULTIMO_PRODUTO";

    /**
     * Items are keyed by CODIGO_ORC_INTERNO plus COD_PROD, so each product appears once per
     * CODIGO_ORC_INTERNO. Unlike ORCAMENTO_RETORNO_ITN, the key has no DATA_VENCIMENTO.
     */
    public static final String TBL_ORCAMENTO_ITN = "ORCAMENTO_ITN";
    public static final String ORCAMENTO_ITN_CODIGO_ORC_INTERNO = "CODIGO_ORC_INTERNO";
    /**
     * COD_EMP, COD_PED and DIGITO are TEXT NOT NULL here, while ORCAMENTO_CAB declares COD_EMP and
     * COD_PED INTEGER. In a comparison between the two tables, numeric affinity converts these
     * text values, so '12' here matches 12 there.
     */
    public static final String ORCAMENTO_ITN_COD_EMP = "COD_EMP";
    public static final String ORCAMENTO_ITN_COD_PED = "COD_PED";
    public static final String ORCAMENTO_ITN_DIGITO = "DIGITO";
    public static final String ORCAMENTO_ITN_COD_PROD = "COD_PROD";
    public static final String ORCAMENTO_ITN_COD_FORN = "COD_FORN";
    public static final String ORCAMENTO_ITN_SEP_FUNC_FORN = "SEP_FUNC_FORN";
    public static final String ORCAMENTO_ITN_CONF_FUNC_FORN = "CONF_FUNC_FORN";
    public static final String ORCAMENTO_ITN_SINCRONIZADO = "SINCRONIZADO";
    public static final String ORCAMENTO_ITN_QTD_CONFERIDO = "QTD_CONFERIDO";
    public static final String ORCAMENTO_ITN_QTD_CONFERIDO_LOCAL = "QTD_CONFERIDO_LOCAL";
    public static final String ORCAMENTO_ITN_QTD_FALTA = "QTD_FALTA";
    public static final String ORCAMENTO_ITN_QTD_FALTA_LOCAL = "QTD_FALTA_LOCAL";
    public static final String ORCAMENTO_ITN_QTD_FALTA_CONFERENCIA = "QTD_FALTA_CONFERENCIA";
    public static final String ORCAMENTO_ITN_QTD_FALTA_CONFERENCIA_LOCAL = "QTD_FALTA_CONFERENCIA_LOCAL";
    public static final String ORCAMENTO_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";
    public static final String ORCAMENTO_ITN_ORDEM = "ORDEM";
    public static final String ORCAMENTO_ITN_QTD = "QTD";
    public static final String ORCAMENTO_ITN_QTD_CORTE = "QTD_CORTE";
    /**
     * CODIGO_BIPADO is TEXT here, as in CARGA_ITN and CONF_VOLUME_ITN.
     */
    public static final String ORCAMENTO_ITN_CODIGO_BIPADO = "CODIGO_BIPADO";

    /**
     * Has every column of ORCAMENTO_CAB, with the same names and types, plus OBS_RETORNO, the four
     * IMAGEM_RETORNO slots and ID_DEVOLUCAO_ARM_CAB. A column added to one of these header tables
     * does not appear in the other unless it is added there too.
     */
    public static final String TBL_ORCAMENTO_RETORNO_CAB = "ORCAMENTO_RETORNO_CAB";
    public static final String ORCAMENTO_RETORNO_CAB_CODIGO_ORC_INTERNO = "CODIGO_ORC_INTERNO";
    public static final String ORCAMENTO_RETORNO_CAB_COD_EMP = "COD_EMP";
    public static final String ORCAMENTO_RETORNO_CAB_COD_PED = "COD_PED";
    public static final String ORCAMENTO_RETORNO_CAB_DIGITO = "DIGITO";
    public static final String ORCAMENTO_RETORNO_CAB_DT_PEDIDO = "DT_PEDIDO";
    public static final String ORCAMENTO_RETORNO_CAB_DT_CADASTRO = "DT_CADASTRO";
    public static final String ORCAMENTO_RETORNO_CAB_DT_RECEPCAO = "DT_RECEPCAO";
    public static final String ORCAMENTO_RETORNO_CAB_COD_CLI = "COD_CLI";
    public static final String ORCAMENTO_RETORNO_CAB_COD_VEN = "COD_VEN";
    public static final String ORCAMENTO_RETORNO_CAB_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String ORCAMENTO_RETORNO_CAB_OBS = "OBS";
    public static final String ORCAMENTO_RETORNO_CAB_NOME_CLI = "NOME_CLI";
    public static final String ORCAMENTO_RETORNO_CAB_FANT_CLI = "FANT_CLI";
    public static final String ORCAMENTO_RETORNO_CAB_NOME_FUNC = "NOME_FUNC";
    public static final String ORCAMENTO_RETORNO_CAB_APELIDO = "APELIDO";
    public static final String ORCAMENTO_RETORNO_CAB_STATUS = "STATUS";
    public static final String ORCAMENTO_RETORNO_CAB_SITUACAO = "SITUACAO";
    public static final String ORCAMENTO_RETORNO_CAB_ST_ESTOQUE = "ST_ESTOQUE";
    public static final String ORCAMENTO_RETORNO_CAB_TOTAL_LIQUIDO = "TOTAL_LIQUIDO";
    public static final String ORCAMENTO_RETORNO_CAB_TIPO_FAT = "TIPO_FAT";
    public static final String ORCAMENTO_RETORNO_CAB_GRUPO = "GRUPO";
    public static final String ORCAMENTO_RETORNO_CAB_GRUPO_DESC = "GRUPO_DESC";
    public static final String ORCAMENTO_RETORNO_CAB_COD_TRANSP = "COD_TRANSP";
    public static final String ORCAMENTO_RETORNO_CAB_NOME_TRANSP = "NOME_TRANSP";
    public static final String ORCAMENTO_RETORNO_CAB_FANT_TRANSP = "FANT_TRANSP";
    public static final String ORCAMENTO_RETORNO_CAB_NOM_SEPARADOR = "NOM_SEPARADOR";
    public static final String ORCAMENTO_RETORNO_CAB_OBS_RETORNO = "OBS_RETORNO";
    public static final String ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO1 = "IMAGEM_RETORNO1";
    public static final String ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO2 = "IMAGEM_RETORNO2";
    public static final String ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO3 = "IMAGEM_RETORNO3";
    public static final String ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO4 = "IMAGEM_RETORNO4";
    public static final String ORCAMENTO_RETORNO_CAB_ID_DEVOLUCAO_ARM_CAB = "ID_DEVOLUCAO_ARM_CAB";
    public static final String ORCAMENTO_RETORNO_CAB_ULTIMO_PRODUTO = "ULTIMO_PRODUTO";

    /**
     * Items are keyed by CODIGO_ORC_INTERNO, COD_PROD and DATA_VENCIMENTO, so one product can
     * occur once per distinct date within a CODIGO_ORC_INTERNO. For example, rows for one product
     * dated A and B are both kept, while a third row dated A collides with the first.
     */
    public static final String TBL_ORCAMENTO_RETORNO_ITN = "ORCAMENTO_RETORNO_ITN";
    public static final String ORCAMENTO_RETORNO_ITN_CODIGO_ORC_INTERNO = "CODIGO_ORC_INTERNO";
    public static final String ORCAMENTO_RETORNO_ITN_COD_EMP = "COD_EMP";
    public static final String ORCAMENTO_RETORNO_ITN_COD_PED = "COD_PED";
    public static final String ORCAMENTO_RETORNO_ITN_DIGITO = "DIGITO";
    public static final String ORCAMENTO_RETORNO_ITN_COD_PROD = "COD_PROD";
    public static final String ORCAMENTO_RETORNO_ITN_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    public static final String ORCAMENTO_RETORNO_ITN_COD_FUNC = "COD_FUNC";
    public static final String ORCAMENTO_RETORNO_ITN_QTD_CONFERIDO = "QTD_CONFERIDO";
    /**
     * QTD_CONFERIDO, QTD_AVARIA and QTD_FALTA are REAL DEFAULT 0, so item rows inserted without
     * them read zero.
     */
    public static final String ORCAMENTO_RETORNO_ITN_QTD_AVARIA = "QTD_AVARIA";
    public static final String ORCAMENTO_RETORNO_ITN_QTD_FALTA = "QTD_FALTA";
    public static final String ORCAMENTO_RETORNO_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";

    /**
     * VIAGEM has a TEXT COD_VIAGEM primary key, and VIAGEM_ITN items refer to it by the same
     * column name. VIAGEM2 repeats this table's column list exactly under VIAGEM2_ constants.
     */
    public static final String TBL_VIAGEM = "VIAGEM";
    public static final String VIAGEM_COD_VIAGEM = "COD_VIAGEM";
    public static final String VIAGEM_COD_VEI = "COD_VEI";
    public static final String VIAGEM_DT_SAIDA = "DT_SAIDA";
    public static final String VIAGEM_DT_CHEGADA = "DT_CHEGADA";
    public static final String VIAGEM_ORIGEM = "ORIGEM";
    public static final String VIAGEM_DESTINO = "DESTINO";
    /**
     * KM_SAIDA and KM_CHEGADA are INTEGER, so a fractional value written to them stays REAL under
     * SQLite affinity rules.
     */
    public static final String VIAGEM_KM_SAIDA = "KM_SAIDA";
    public static final String VIAGEM_KM_CHEGADA = "KM_CHEGADA";
    public static final String VIAGEM_COD_MOTORISTA = "COD_MOTORISTA";
    public static final String VIAGEM_REDE_INI = "REDE_INI";
    /**
     * REDE_ and GPS_ are TEXT, while PRECISAO_, LATITUDE_ and LONGITUDE_ are REAL, in matching
     * _INI and _FIM sets.
     */
    public static final String VIAGEM_GPS_INI = "GPS_INI";
    public static final String VIAGEM_PRECISAO_INI = "PRECISAO_INI";
    public static final String VIAGEM_LATITUDE_INI = "LATITUDE_INI";
    public static final String VIAGEM_LONGITUDE_INI = "LONGITUDE_INI";
    public static final String VIAGEM_REDE_FIM = "REDE_FIM";
    public static final String VIAGEM_GPS_FIM = "GPS_FIM";
    public static final String VIAGEM_PRECISAO_FIM = "PRECISAO_FIM";
    public static final String VIAGEM_LATITUDE_FIM = "LATITUDE_FIM";
    public static final String VIAGEM_LONGITUDE_FIM = "LONGITUDE_FIM";
    public static final String VIAGEM_ID_ANDROID = "ID_ANDROID";
    public static final String VIAGEM_SITUACAO = "SITUACAO";
    public static final String VIAGEM_OBS_RETORNO = "OBS_RETORNO";
    public static final String VIAGEM_IMAGEM_RETORNO1 = "IMAGEM_RETORNO1";
    public static final String VIAGEM_IMAGEM_RETORNO2 = "IMAGEM_RETORNO2";
    public static final String VIAGEM_IMAGEM_RETORNO3 = "IMAGEM_RETORNO3";
    public static final String VIAGEM_IMAGEM_RETORNO4 = "IMAGEM_RETORNO4";
    public static final String VIAGEM_OBS = "OBS";

    /**
     * CODIGO and SINCRONIZADO exist only in this item table, not in VIAGEM2_ITN, which carries
     * ID_DEVOLUCAO_ITN instead. Both item tables share the four quantity columns.
     */
    public static final String TBL_VIAGEM_ITN = "VIAGEM_ITN";
    public static final String VIAGEM_ITN_COD_VIAGEM = "COD_VIAGEM";
    public static final String VIAGEM_ITN_CODIGO = "CODIGO";
    public static final String VIAGEM_ITN_SINCRONIZADO = "SINCRONIZADO";
    public static final String VIAGEM_ITN_COD_PROD = "COD_PROD";
    public static final String VIAGEM_ITN_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    public static final String VIAGEM_ITN_COD_FUNC = "COD_FUNC";
    public static final String VIAGEM_ITN_QTD_CONFERIDO = "QTD_CONFERIDO";
    public static final String VIAGEM_ITN_QTD_AVARIA = "QTD_AVARIA";
    public static final String VIAGEM_ITN_QTD_FALTA = "QTD_FALTA";
    public static final String VIAGEM_ITN_QTD_SOBRA = "QTD_SOBRA";
    public static final String VIAGEM_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";

    /**
     * Mirrors VIAGEM column for column: same names, same types, same TEXT primary key COD_VIAGEM.
     * A change made to one table's column list is not carried to the other.
     */
    public static final String TBL_VIAGEM2 = "VIAGEM2";
    public static final String VIAGEM2_COD_VIAGEM = "COD_VIAGEM";
    public static final String VIAGEM2_COD_VEI = "COD_VEI";
    public static final String VIAGEM2_DT_SAIDA = "DT_SAIDA";
    public static final String VIAGEM2_DT_CHEGADA = "DT_CHEGADA";
    public static final String VIAGEM2_ORIGEM = "ORIGEM";
    public static final String VIAGEM2_DESTINO = "DESTINO";
    public static final String VIAGEM2_KM_SAIDA = "KM_SAIDA";
    public static final String VIAGEM2_KM_CHEGADA = "KM_CHEGADA";
    public static final String VIAGEM2_COD_MOTORISTA = "COD_MOTORISTA";
    public static final String VIAGEM2_REDE_INI = "REDE_INI";
    public static final String VIAGEM2_GPS_INI = "GPS_INI";
    public static final String VIAGEM2_PRECISAO_INI = "PRECISAO_INI";
    public static final String VIAGEM2_LATITUDE_INI = "LATITUDE_INI";
    public static final String VIAGEM2_LONGITUDE_INI = "LONGITUDE_INI";
    public static final String VIAGEM2_REDE_FIM = "REDE_FIM";
    public static final String VIAGEM2_GPS_FIM = "GPS_FIM";
    public static final String VIAGEM2_PRECISAO_FIM = "PRECISAO_FIM";
    public static final String VIAGEM2_LATITUDE_FIM = "LATITUDE_FIM";
    public static final String VIAGEM2_LONGITUDE_FIM = "LONGITUDE_FIM";
    public static final String VIAGEM2_ID_ANDROID = "ID_ANDROID";
    public static final String VIAGEM2_SITUACAO = "SITUACAO";
    public static final String VIAGEM2_OBS_RETORNO = "OBS_RETORNO";
    public static final String VIAGEM2_IMAGEM_RETORNO1 = "IMAGEM_RETORNO1";
    public static final String VIAGEM2_IMAGEM_RETORNO2 = "IMAGEM_RETORNO2";
    public static final String VIAGEM2_IMAGEM_RETORNO3 = "IMAGEM_RETORNO3";
    public static final String VIAGEM2_IMAGEM_RETORNO4 = "IMAGEM_RETORNO4";
    public static final String VIAGEM2_OBS = "OBS";

    /**
     * VIAGEM2_ITN relates each item to a VIAGEM2_DEV row through the shared column name
     * ID_DEVOLUCAO_ITN, which is also part of its primary key.
     */
    public static final String TBL_VIAGEM2_ITN = "VIAGEM2_ITN";
    public static final String VIAGEM2_ITN_COD_VIAGEM = "COD_VIAGEM";
    public static final String VIAGEM2_ITN_ID_DEVOLUCAO_ITN = "ID_DEVOLUCAO_ITN";
    public static final String VIAGEM2_ITN_COD_PROD = "COD_PROD";
    public static final String VIAGEM2_ITN_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    public static final String VIAGEM2_ITN_COD_FUNC = "COD_FUNC";
    public static final String VIAGEM2_ITN_QTD_CONFERIDO = "QTD_CONFERIDO";
    public static final String VIAGEM2_ITN_QTD_AVARIA = "QTD_AVARIA";
    public static final String VIAGEM2_ITN_QTD_SOBRA = "QTD_SOBRA";
    public static final String VIAGEM2_ITN_QTD_FALTA = "QTD_FALTA";
    public static final String VIAGEM2_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";

    /**
     * One row per ID_DEVOLUCAO_ITN, an INTEGER PRIMARY KEY and so the rowid. The row also carries
     * COD_VIAGEM, COD_BORD and the COD_EMP, COD_PED and DIGITO trio used by ORCAMENTO_CAB, so it
     * can be matched to those tables by value.
     */
    public static final String TBL_VIAGEM2_DEV = "VIAGEM2_DEV";
    public static final String VIAGEM2_DEV_ID_DEVOLUCAO_ITN = "ID_DEVOLUCAO_ITN";
    public static final String VIAGEM2_DEV_COD_VIAGEM = "COD_VIAGEM";
    public static final String VIAGEM2_DEV_COD_PROD = "COD_PROD";
    public static final String VIAGEM2_DEV_COD_BORD = "COD_BORD";
    public static final String VIAGEM2_DEV_COD_PED = "COD_PED";
    public static final String VIAGEM2_DEV_COD_EMP = "COD_EMP";
    public static final String VIAGEM2_DEV_DIGITO = "DIGITO";
    public static final String VIAGEM2_DEV_COD_CLI = "COD_CLI";
    public static final String VIAGEM2_DEV_TIPO_FAT = "TIPO_FAT";
    public static final String VIAGEM2_DEV_COD_FORM = "COD_FORM";
    public static final String VIAGEM2_DEV_ID_DEVOLUCAO = "ID_DEVOLUCAO";
    public static final String VIAGEM2_DEV_TIPO_DEV = "TIPO_DEV";
    public static final String VIAGEM2_DEV_COD_MOTIVO = "COD_MOTIVO";
    public static final String VIAGEM2_DEV_COD_RESP = "COD_RESP";
    public static final String VIAGEM2_DEV_OBS = "OBS";
    /**
     * DATA_DEVOLUCAO is declared TEXT rather than TIMESTAMP, so its values are stored as text and
     * sort character by character.
     */
    public static final String VIAGEM2_DEV_DATA_DEVOLUCAO = "DATA_DEVOLUCAO";
    public static final String VIAGEM2_DEV_APELIDO = "APELIDO";
    public static final String VIAGEM2_DEV_FANT_CLI = "FANT_CLI";
    public static final String VIAGEM2_DEV_MOTIVO_DESCRICAO = "MOTIVO_DESCRICAO";
    /**
     * QTD_DEV is the one column here with a default, REAL 0.
     */
    public static final String VIAGEM2_DEV_QTD_DEV = "QTD_DEV";


    /**
     * Keyed by CODIGO_BARRA (TEXT NOT NULL), so one code string maps to at most one row and
     * therefore one COD_PROD, while a product may own many codes. UNIDADE and QTD_ITENS belong to
     * the code row, not to PRODUTOS.
     */
    public static final String TBL_CODIGOS_BARRA = "CODIGOS_BARRA";
    public static final String CODIGOS_BARRA_CODIGO_BARRA = "CODIGO_BARRA";
    public static final String CODIGOS_BARRA_COD_PROD = "COD_PROD";
    public static final String CODIGOS_BARRA_UNIDADE = "UNIDADE";
    public static final String CODIGOS_BARRA_QTD_ITENS = "QTD_ITENS";
    public static final String CODIGOS_BARRA_EXCLUIDO = "EXCLUIDO";

    /**
     * CONF_CAB has an INTEGER PRIMARY KEY ID_CONF_CAB. Its CONFERENCIA_CEGA column shares its name
     * with an EMPRESA column but holds a separate value per CONF_CAB row.
     */
    public static final String TBL_CONF_CAB = "CONF_CAB";
    public static final String CONF_CAB_ID_CONF_CAB = "ID_CONF_CAB";
    public static final String CONF_CAB_DESCRICAO = "DESCRICAO";
    public static final String CONF_CAB_STATUS = "STATUS";
    public static final String CONF_CAB_ENDERECA_AUTO = "ENDERECA_AUTO";
    public static final String CONF_CAB_COD_EMP = "COD_EMP";
    public static final String CONF_CAB_DT_CADASTRO = "DT_CADASTRO";
    public static final String CONF_CAB_CONFERENCIA_CEGA = "CONFERENCIA_CEGA";

    /**
     * Keyed by ID_CONF_ITN plus DATA_VENCIMENTO rather than ID_CONF_ITN alone, so one ID_CONF_ITN
     * may have several rows, one per DATA_VENCIMENTO. ID_CONF_CAB relates a row to CONF_CAB by
     * name only.
     */
    public static final String TBL_CONF_ITN = "CONF_ITN";
    public static final String CONF_ITN_ID_CONF_ITN = "ID_CONF_ITN";
    public static final String CONF_ITN_ID_CONF_CAB = "ID_CONF_CAB";
    public static final String CONF_ITN_COD_PROD = "COD_PROD";
    public static final String CONF_ITN_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    public static final String CONF_ITN_QTD = "QTD";
    public static final String CONF_ITN_QTD_CONTAGEM = "QTD_CONTAGEM";
    public static final String CONF_ITN_QTD_FALTA = "QTD_FALTA";
    public static final String CONF_ITN_QTD_RECONTAGEM = "QTD_RECONTAGEM";
    public static final String CONF_ITN_QTD_ENDERECADA = "QTD_ENDERECADA";
    public static final String CONF_ITN_ULTIMA_CONTAGEM = "ULTIMA_CONTAGEM";
    public static final String CONF_ITN_TIPO = "TIPO";

    /**
     * CONF_VOLUME rows use an INTEGER PRIMARY KEY, ID_CONF_VOLUME. STATUS and SIT_ATUAL are
     * separate TEXT columns, and DATA_CADASTRO is TIMESTAMP.
     */
    public static final String TBL_CONF_VOLUME = "CONF_VOLUME";
    public static final String CONF_VOLUME_ID_CONF_VOLUME = "ID_CONF_VOLUME";
    public static final String CONF_VOLUME_STATUS = "STATUS";
    public static final String CONF_VOLUME_DATA_CADASTRO = "DATA_CADASTRO";
    public static final String CONF_VOLUME_SIT_ATUAL = "SIT_ATUAL";
    public static final String CONF_VOLUME_COD_FUNC = "COD_FUNC";
    public static final String CONF_VOLUME_ULTIMO_PRODUTO = "ULTIMO_PRODUTO";

    /**
     * Each row has its own AUTOINCREMENT ID, so SQLite does not reuse an ID even after deletes and
     * keeps the highest one issued in its sqlite_sequence table. ID_CONF_VOLUME relates a row to
     * CONF_VOLUME without a constraint.
     */
    public static final String TBL_CONF_VOLUME_ITN = "CONF_VOLUME_ITN";
    public static final String CONF_VOLUME_ITN_ID = "ID";
    public static final String CONF_VOLUME_ITN_ID_CONF_VOLUME = "ID_CONF_VOLUME";
    public static final String CONF_VOLUME_ITN_COD_PROD = "COD_PROD";
    public static final String CONF_VOLUME_ITN_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    public static final String CONF_VOLUME_ITN_COD_FUNC = "COD_FUNC";
    public static final String CONF_VOLUME_ITN_COD_FORN = "COD_FORN";
    /**
     * CONT_FUNC_FORN differs in name from the CONF_FUNC_FORN column of FORNECEDORES, while
     * END_FUNC_FORN matches FORNECEDOR_END_FUNC_FORN exactly.
     */
    public static final String CONF_VOLUME_ITN_CONT_FUNC_FORN = "CONT_FUNC_FORN";
    public static final String CONF_VOLUME_ITN_END_FUNC_FORN = "END_FUNC_FORN";
    public static final String CONF_VOLUME_ITN_CODIGO_BIPADO = "CODIGO_BIPADO";
    /**
     * QTD_ENDERECADA and QTD each have a _LOCAL twin, and all four are REAL DEFAULT 0.
     */
    public static final String CONF_VOLUME_ITN_QTD_ENDERECADA = "QTD_ENDERECADA";
    public static final String CONF_VOLUME_ITN_QTD_ENDERECADA_LOCAL = "QTD_ENDERECADA_LOCAL";
    public static final String CONF_VOLUME_ITN_ORDEM = "ORDEM";
    public static final String CONF_VOLUME_ITN_ULTIMA_CONFERENCIA = "ULTIMA_CONFERENCIA";
    public static final String CONF_VOLUME_ITN_SINCRONIZADO = "SINCRONIZADO";
    public static final String CONF_VOLUME_ITN_QTD = "QTD";
    public static final String CONF_VOLUME_ITN_QTD_LOCAL = "QTD_LOCAL";

    /**
     * DOCA is a two-column lookup: an INTEGER primary key ID_DOCA, also the name of the CARGA
     * column, and NOME_DOCA.
     */
    public static final String TBL_DOCA = "DOCA";
    public static final String DOCA_ID = "ID_DOCA";
    public static final String DOCA_NOME_DOCA = "NOME_DOCA";

    /**
     * ERRO rows get an AUTOINCREMENT ID_ERRO. SINCRONIZADO is TEXT as in the item tables, ANDROID
     * and BANCO are INTEGER, and VERSAO_APP and DISPOSITIVO are TEXT.
     */
    public static final String TBL_ERRO = "ERRO";
    public static final String ERRO_ID = "ID_ERRO";
    public static final String ERRO_CODIGO = "CODIGO";
    public static final String ERRO_ANDROID = "ANDROID";
    public static final String ERRO_ARQUIVOS = "ARQUIVOS";
    public static final String ERRO_MENSAGEM = "MENSAGEM";
    public static final String ERRO_APP = "APP";
    public static final String ERRO_VERSAO_APP = "VERSAO_APP";
    public static final String ERRO_BANCO = "BANCO";
    public static final String ERRO_DATA_HORA = "DATA_HORA";
    public static final String ERRO_SINCRONIZADO = "SINCRONIZADO";
    public static final String ERRO_DISPOSITIVO = "DISPOSITIVO";
    public static final String ERRO_COD_FUNC = "COD_FUNC";
    public static final String ERRO_COD_EMP = "COD_EMP";

    /**
     * SECAO is keyed by the TEXT COD_SEC. ID_LOCAL_ESTOQUE and DESCRICAO are NOT NULL, so a SECAO
     * insert missing either one fails.
     */
    public static final String TBL_SECAO = "SECAO";
    public static final String SECAO_COD_SEC = "COD_SEC";
    public static final String SECAO_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String SECAO_DESCRICAO = "DESCRICAO";
    public static final String SECAO_RUA = "RUA";
    public static final String SECAO_OCUPADO = "OCUPADO";
    /**
     * ID_ESTOQUE_AEREO_SECAO is TEXT, while the ESTOQUE_AEREO key ID_ESTOQUE_AEREO is INTEGER, and
     * the names differ, so any pairing of the two has to be written out explicitly.
     */
    public static final String SECAO_ID_ESTOQUE_AEREO_SECAO = "ID_ESTOQUE_AEREO_SECAO";
    /**
     * TABELA is also a column name in CONFIGURACAO, seeded with 's' there.
     */
    public static final String SECAO_TABELA = "TABELA";
    public static final String SECAO_LADO = "LADO";
    public static final String SECAO_BLOCO = "BLOCO";
    public static final String SECAO_RUA_BLOCO = "RUA_BLOCO";
    public static final String SECAO_SEP_FUNC_RUA = "SEP_FUNC_RUA";
    public static final String SECAO_CONF_FUNC_RUA = "CONF_FUNC_RUA";
    public static final String SECAO_SEP_FUNC_RUA_BLOCO = "SEP_FUNC_RUA_BLOCO";
    public static final String SECAO_CONF_FUNC_RUA_BLOCO = "CONF_FUNC_RUA_BLOCO";
    public static final String SECAO_NIVEL = "NIVEL";
    public static final String SECAO_APARTAMENTO = "APARTAMENTO";
    public static final String SECAO_SETA = "SETA";
    /**
     * CODIGO_BARRA here has the same name as the CODIGOS_BARRA key, but in SECAO it is an ordinary
     * TEXT column with no uniqueness rule.
     */
    public static final String SECAO_CODIGO_BARRA = "CODIGO_BARRA";
    public static final String SECAO_DESCRICAO2 = "DESCRICAO2";
    public static final String SECAO_TIPO = "TIPO";

    /**
     * ESTOQUE_AEREO is keyed by the INTEGER ID_ESTOQUE_AEREO. Its PROD_ columns repeat PRODUTOS
     * column names with a prefix (DESCRICAO, COD_NO_FOR, BLOQUEAR_ESTOQUE, QTD_CONV, UNIDADE,
     * UNID_CONV), but the schema ties them to nothing, so they hold whatever was written with the
     * row.
     */
    public static final String TBL_ESTOQUE_AEREO = "ESTOQUE_AEREO";
    public static final String ESTOQUE_AEREO_ID_ESTOQUE_AEREO = "ID_ESTOQUE_AEREO";
    public static final String ESTOQUE_AEREO_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String ESTOQUE_AEREO_CODIGO = "CODIGO";
    public static final String ESTOQUE_AEREO_COD_SEC = "COD_SEC";
    public static final String ESTOQUE_AEREO_COD_PROD = "COD_PROD";
    public static final String ESTOQUE_AEREO_NR_LOTE = "NR_LOTE";
    public static final String ESTOQUE_AEREO_VENC_INDETERMINADO = "VENC_INDETERMINADO";
    public static final String ESTOQUE_AEREO_TIPO = "TIPO";
    public static final String ESTOQUE_AEREO_SECAO_DESC = "SECAO_DESC";
    public static final String ESTOQUE_AEREO_PROD_DESC = "PROD_DESC";
    public static final String ESTOQUE_AEREO_PROD_COD_NO_FOR = "PROD_COD_NO_FOR";
    public static final String ESTOQUE_AEREO_PROD_BLOQUEAR_ESTOQUE = "PROD_BLOQUEAR_ESTOQUE";
    public static final String ESTOQUE_AEREO_PROD_QTD_CONV = "PROD_QTD_CONV";
    public static final String ESTOQUE_AEREO_PROD_UNIDADE = "PROD_UNIDADE";
    public static final String ESTOQUE_AEREO_PROD_UNID_CONV = "PROD_UNID_CONV";
    public static final String ESTOQUE_AEREO_DATA_VENCIMENTO = "DATA_VENCIMENTO";
    /**
     * QTD is REAL with no default, so an insert that omits it stores NULL, not zero.
     */
    public static final String ESTOQUE_AEREO_QTD = "QTD";

    /**
     * Header rows get an AUTOINCREMENT ID_CAB. RUA, BLOCO, ID_LOCAL_ESTOQUE and APART_INI are all
     * NOT NULL, so each insert must supply all four.
     */
    public static final String TBL_REENDERECAMENTO_CAB = "REENDERECAMENTO_CAB";
    public static final String REENDERECAMENTO_CAB_ID_CAB = "ID_CAB";
    public static final String REENDERECAMENTO_CAB_RUA = "RUA";
    public static final String REENDERECAMENTO_CAB_BLOCO = "BLOCO";
    public static final String REENDERECAMENTO_CAB_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String REENDERECAMENTO_CAB_APART_INI = "APART_INI";

    /**
     * Item rows have their own AUTOINCREMENT ID_ITN and a NOT NULL ID_CAB that shares its name
     * with the header key. COD_PROD is NOT NULL as well.
     */
    public static final String TBL_REENDERECAMENTO_ITN = "REENDERECAMENTO_ITN";
    public static final String REENDERECAMENTO_ITN_ID_ITN = "ID_ITN";
    public static final String REENDERECAMENTO_ITN_ID_CAB = "ID_CAB";
    public static final String REENDERECAMENTO_ITN_COD_PROD = "COD_PROD";

    /**
     * Every column except the INTEGER primary key and PESO_TOTAL is NOT NULL. PESO_TOTAL defaults
     * to 0.0 when an insert omits it.
     */
    public static final String TBL_REPOSICAO_CAB = "REPOSICAO_CAB";
    public static final String REPOSICAO_CAB_ID_REPOSICAO_CAB = "ID_REPOSICAO_CAB";
    public static final String REPOSICAO_CAB_COD_FUNC_CADASTRO = "COD_FUNC_CADASTRO";
    public static final String REPOSICAO_CAB_STATUS = "STATUS";
    public static final String REPOSICAO_CAB_DESCRICAO = "DESCRICAO";
    public static final String REPOSICAO_CAB_NOME_FUNC = "NOME_FUNC";
    public static final String REPOSICAO_CAB_PESO_TOTAL = "PESO_TOTAL";
    public static final String REPOSICAO_CAB_DATA_CADASTRO = "DATA_CADASTRO";

    /**
     * COD_FUNC, TIPO, SITUACAO, OBS, NOME_FUNC and DATA_CADASTRO are NOT NULL, so inserts must
     * supply each of them. ID_LOCAL_ESTOQUE and COD_EMP may be left NULL.
     */
    public static final String TBL_SELECAO_PROD_CAB = "SELECAO_PROD_CAB";
    public static final String SELECAO_PROD_CAB_ID = "ID";
    public static final String SELECAO_PROD_CAB_COD_FUNC = "COD_FUNC";
    public static final String SELECAO_PROD_CAB_TIPO = "TIPO";
    public static final String SELECAO_PROD_CAB_SITUACAO = "SITUACAO";
    public static final String SELECAO_PROD_CAB_OBS = "OBS";
    public static final String SELECAO_PROD_CAB_NOME_FUNC = "NOME_FUNC";
    public static final String SELECAO_PROD_CAB_ID_LOCAL_ESTOQUE = "ID_LOCAL_ESTOQUE";
    public static final String SELECAO_PROD_CAB_COD_EMP = "COD_EMP";
    public static final String SELECAO_PROD_CAB_DATA_CADASTRO = "DATA_CADASTRO";

    /**
     * Links COD_SEC to COD_PROD with a composite key, so each pair is stored once. One COD_SEC can
     * list many COD_PROD values, and one COD_PROD can appear under many COD_SEC values.
     */
    public static final String TBL_SECAO_PROD = "SECAO_PROD";
    public static final String SECAO_PROD_COD_SEC = "COD_SEC";
    public static final String SECAO_PROD_COD_PROD = "COD_PROD";

    /**
     * SECAO_TEMP keeps only the COD_SEC key and DESCRICAO of SECAO, with the same names and types.
     * DESCRICAO here has no NOT NULL rule, unlike in SECAO.
     */
    public static final String TBL_SECAO_TEMP = "SECAO_TEMP";
    public static final String SECAO_TEMP_COD_SEC = "COD_SEC";
    public static final String SECAO_TEMP_DESCRICAO = "DESCRICAO";

    /**
     * SECAO_PROD_TEMP has exactly the columns and composite key of SECAO_PROD under a different
     * table name.
     */
    public static final String TBL_SECAO_PROD_TEMP = "SECAO_PROD_TEMP";
    public static final String SECAO_PROD_TEMP_COD_SEC = "COD_SEC";
    public static final String SECAO_PROD_TEMP_COD_PROD = "COD_PROD";

    /**
     * Keyed by ID plus TIPO, so the same ID may repeat under different TIPO values. For example,
     * (1, A) and (1, B) coexist, while a second (1, A) is rejected.
     */
    public static final String TBL_SELECAO_PROD_MOTIVO = "SELECAO_PROD_MOTIVO";
    public static final String SELECAO_PROD_MOTIVO_ID = "ID";
    public static final String SELECAO_PROD_MOTIVO_DESCRICAO = "DESCRICAO";
    public static final String SELECAO_PROD_MOTIVO_TIPO = "TIPO";

    /**
     * Concatenation yields: CREATE TABLE IF NOT EXISTS GRUPOS(COD_GRUP TEXT PRIMARY KEY ,DESCRICAO
     * TEXT ). IF NOT EXISTS makes a repeat run a no-op, and it does not compare columns, so
     * changing this string leaves an existing table unchanged; a new column needs a separate ALTER
     * TABLE.
     */
    public static final String CRIAR_TABELA_GRUPOS_PRODUTOS =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_GRUPOS_PRODUTOS + "(" +
                    GRUPO_PRODUTOS_COD + " TEXT PRIMARY KEY ," +
                    GRUPO_PRODUTOS_DESCRICAO + " TEXT " +
                    ")";

    /**
     * Builds the 40 product columns in this order, each piece ending in a comma except QTD_CONV,
     * which is followed directly by the closing parenthesis. A column added after QTD_CONV needs a
     * comma added to that piece. The only key is COD_PROD, so re-inserting a product code
     * conflicts.
     */
    public static final String CRIAR_TABELA_PRODUTOS =
            "CREATE TABLE IF NOT EXISTS " + TBL_PRODUTOS + "(" +
                    PRODUTO_COD + " TEXT PRIMARY KEY ," +
                    PRODUTO_COD_EMP + " INTEGER, " +
                    PRODUTO_DESCRICAO + " TEXT, " +
                    PRODUTO_UNIDADE + " TEXT, " +
                    PRODUTO_UNID_CONV + " TEXT, " +
                    PRODUTO_IMAGEM + " TEXT, " +
                    PRODUTO_EAN + " TEXT, " +
                    PRODUTO_DUN14 + " TEXT, " +
                    PRODUTO_COD_FORN + " TEXT, " +
                    PRODUTO_COD_NO_FOR + " TEXT, " +
                    PRODUTO_COD_GRUP + " TEXT, " +
                    PRODUTO_COD_SGRUP + " TEXT, " +
                    PRODUTO_COD_MARCA + " TEXT, " +
                    PRODUTO_NCM + " TEXT, " +
                    PRODUTO_EXTINTO + " TEXT, " +
                    PRODUTO_SITUACAO + " TEXT, " +
                    PRODUTO_BLOQUEAR_ESTOQUE + " TEXT, " +
                    PRODUTO_COD_SEC + " TEXT, " +
                    PRODUTO_COD_SEC2 + " TEXT, " +
                    PRODUTO_CONTROLA_ESTOQUE + " TEXT, " +
                    PRODUTO_VEND_FRACAO + " TEXT, " +
                    PRODUTO_PESO + " REAL, " +
                    PRODUTO_UN_PDV + " INTEGER, " +
                    PRODUTO_DIAS_VALIDADE + " INTEGER, " +
                    PRODUTO_PREC_V_01 + " REAL, " +
                    PRODUTO_PREC_V_02 + " REAL, " +
                    PRODUTO_MULTIPLO_VENDA + " REAL, " +
                    PRODUTO_QTD_ATU_B + " REAL, " +
                    PRODUTO_NORMA + " REAL, " +
                    PRODUTO_PALLET + " REAL, " +
                    PRODUTO_QTD_MIN_B + " REAL, " +
                    PRODUTO_QTD_MAX_B + " REAL, " +
                    PRODUTO_QTD_MIN_D + " REAL, " +
                    PRODUTO_QTD_MAX_D + " REAL, " +
                    PRODUTO_ALTURA_CX + " REAL, " +
                    PRODUTO_LARGURA_CX + " REAL, " +
                    PRODUTO_COMPRIMENTO_CX + " REAL, " +
                    PRODUTO_REFERENCIA + " TEXT, " +
                    PRODUTO_DIAS_MIN_RECEBIMENTO + " INTEGER, " +
                    PRODUTO_QTD_CONV + " REAL" +
                    ") ";

    /**
     * Same two-column shape as GRUPOS: a TEXT code key, COD_MARCA, and DESCRICAO.
     */
    public static final String CRIAR_TABELA_MARCAS =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_MARCAS + "(" +
                    MARCAS_COD + " TEXT PRIMARY KEY ," +
                    MARCAS_DESCRICAO + " TEXT " +
                    ")";

    /**
     * Same two-column shape again, keyed by the TEXT COD_SGRUP.
     */
    public static final String CRIAR_TABELA_SUBGRUPOS_PRODUTOS =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_SUBGRUPOS_PRODUTOS + "(" +
                    SUBGRUPO_PRODUTOS_COD + " TEXT PRIMARY KEY ," +
                    SUBGRUPO_PRODUTOS_DESCRICAO + " TEXT " +
                    ")";

    /**
     * Creates nine TEXT columns keyed by COD_FORN. Because every column is TEXT, numeric codes
     * bound from Java are stored as their text form.
     */
    public static final String CRIAR_TABELA_FORNECEDORES =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_FORNECEDORES + "(" +
                    FORNECEDOR_COD + " TEXT PRIMARY KEY ," +
                    FORNECEDOR_FANTASIA + " TEXT, " +
                    FORNECEDOR_CORREDOR + " TEXT, " +
                    FORNECEDOR_BLOQ_VENDEDOR + " TEXT, " +
                    FORNECEDOR_BLOQ_CIDADE + " TEXT, " +
                    FORNECEDOR_SEP_FUNC_FORN + " TEXT, " +
                    FORNECEDOR_CONF_FUNC_FORN + " TEXT, " +
                    FORNECEDOR_END_FUNC_FORN + " TEXT, " +
                    FORNECEDOR_RAZAO_SOC + " TEXT " +
                    ")";

    /**
     * The column order differs from the constant order above. TIPO_IMPRESSAO follows TIPO_TECLADO,
     * and IP_SERVIDOR comes last. Only ID_CONFIGURACAO is a key, an INTEGER PRIMARY KEY.
     */
    public static final String CRIAR_TABELA_CONFIGURACOES =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CONFIGURACOES + "(" +
                    CONFIGURACAO_ID + " INTEGER PRIMARY KEY ," +
                    CONFIGURACAO_TIPO_MAPA + " TEXT ," +
                    CONFIGURACAO_TIPO_LISTA + " TEXT ," +
                    CONFIGURACAO_TIPO_DESCONTO + " TEXT ," +
                    CONFIGURACAO_TIPO_TECLADO + " TEXT ," +
                    CONFIGURACAO_TIPO_IMPRESSAO + " TEXT ," +
                    CONFIGURACAO_CHAVE_PES_ADC_PROD + " TEXT ," +
                    CONFIGURACAO_EMAIL + " TEXT ," +
                    CONFIGURACAO_SENHA + " TEXT ," +
                    CONFIGURACAO_HOST + " TEXT ," +
                    CONFIGURACAO_FOTO + " TEXT ," +
                    CONFIGURACAO_DATA_SINCRO + " TEXT ," +
                    CONFIGURACAO_TABELA + " TEXT ," +
                    CONFIGURACAO_NR_REGISTROS + " INTEGER ," +
                    CONFIGURACAO_PORTA + " INTEGER ," +
                    CONFIGURACAO_IMAGEM_CUPOM + " TEXT ," +
                    CONFIGURACAO_IP_SECUNDARIO + " TEXT ," +
                    CONFIGURACAO_IP_SGI + " TEXT ," +
                    CONFIGURACAO_EXIBIR_INFO_CARGA_LIST_PRODUTO + " TEXT ," +
                    CONFIGURACAO_SCANNER + " TEXT ," +
                    CONFIGURACAO_ESCONDER_BOTOES_ACAO + " TEXT ," +
                    CONFIGURACAO_TIPO_FILTRO_PRODUTO + " TEXT ," +
                    CONFIGURACAO_LIMPA_PESQUISA_AUTO + " TEXT ," +
                    CONFIGURACAO_CONEXAO_BLUETOOTH + " TEXT ," +
                    CONFIGURACAO_EXIBIR_TECLADO + " TEXT ," +
                    CONFIGURACAO_EXIBIR_PRODUTO_ALERTA + " TEXT ," +
                    CONFIGURACAO_TIPO_USO + " TEXT ," +
                    CONFIGURACAO_CONFERENCIA_CARGA_GUIADA + " TEXT ," +
                    CONFIGURACAO_DIFF_EAN13_DUN14 + " TEXT ," +
                    CONFIGURACAO_CONFERENCIA_CARGA_ITEM_POR_ITEM + " TEXT ," +
                    CONFIGURACAO_TIPO_EXIBICAO_QTD + " INTEGER ," +
                    CONFIGURACAO_TIPO_PESQUISA_SECAO + " INTEGER ," +
                    CONFIGURACAO_TAMANHO_SCANNER + " INTEGER," +
                    CONFIGURACAO_TEMPO_SCANNER + " INTEGER," +
                    CONFIGURACAO_TELA_BALANCO + " INTEGER," +
                    CONFIGURACAO_TELA_CONFERENCIA_NOTA + " INTEGER," +
                    CONFIGURACAO_OPERADOR_UNICO_FORN + " TEXT ," +
                    CONFIGURACAO_CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO + " TEXT ," +
                    CONFIGURACAO_IMPRESSAO + " TEXT ," +
                    CONFIGURACAO_TIPO_ALERTA_DATA + " INTEGER ," +
                    CONFIGURACAO_ULTIMA_VERIF_LOGIN + " TIMESTAMP ," +
                    CONFIGURACAO_EXIBE_BTN_CONFIRMAR + " TEXT ," +
                    CONFIGURACAO_DESCE_PICK_VALDDE_MENOR_AER + " TEXT ," +
                    CONFIGURACAO_NR_ITENS_LISTAGEM + " TEXT ," +
                    CONFIGURACAO_CRG_SEP_PRI_ITEM + " TEXT ," +
                    CONFIGURACAO_RESSUP_BIPA_SECAO_DESTINO + " TEXT ," +
                    CONFIGURACAO_NGROK_ATIVO + " TEXT ," +
                    CONFIGURACAO_NGROK_URL_BI + " TEXT ," +
                    CONFIGURACAO_NGROK_URL_WS + " TEXT ," +
                    CONFIGURACAO_IP + " TEXT " +
                    ")";

    /**
     * Column names here are literal strings, not the constants above, so renaming a CONFIGURACAO_
     * value means editing this text too. The sixteen values pair with the sixteen listed columns
     * in order: ID 1, TIPO_MAPA 'normal', TIPO_LISTA 'lista', TIPO_DESCONTO 'percentual',
     * TIPO_TECLADO 'aplicacao', CHAVE_PES_ADD_PROD 'descricao', then EMAIL, SENHA and HOST, FOTO
     * 's', DATA_SINCRO, TABELA 's', NR_REGISTROS 500, PORTA 8080, IMAGEM_CUPOM 's' and IP_SERVIDOR
     * 'NT'. Every other column starts NULL.
     */
    public static final String INSERT_TABELA_CONFIGURACAOS =
            "INSERT INTO " + TBL_CONFIGURACOES + "(" +
                    "ID_CONFIGURACAO," +
                    "'TIPO_MAPA'," +
                    "'TIPO_LISTA'," +
                    "'TIPO_DESCONTO'," +
                    "'TIPO_TECLADO'," +
                    "'CHAVE_PES_ADD_PROD'," +
                    "'EMAIL'," +
                    "'SENHA'," +
                    "'HOST'," +
                    "'FOTO'," +
                    "'DATA_SINCRO'," +
                    "'TABELA'," +
                    "'NR_REGISTROS'," +
                    "'PORTA'," +
                    "'IMAGEM_CUPOM'," +
                    "'IP_SERVIDOR'" +
                    ")" +
                    "VALUES " +
                    "(" +
                    "1," +
                    "'normal'," +
                    "'lista'," +
                    "'percentual'," +
                    "'aplicacao'," +
                    "'descricao'," +
                    "'','','','s'," +
                    "'00/00/00 00:00:00'," +
                    "'s'," +
                    "500," +
                    "8080," +
                    "'s'," +
                    "'NT'" +
                    ")";

    /**
     * Separators vary between " ," and ", ", and SQL accepts both. As with every statement here,
     * IF NOT EXISTS means a database that already has EMPRESA keeps its old column set; a column
     * appended to this string reaches such a database only through ALTER TABLE ADD COLUMN.
     */
    public static final String CRIAR_TABELA_EMPRESA = "CREATE TABLE IF NOT EXISTS " + TBL_EMPRESA + "(" +
            EMPRESA_COD_EMP + " INTEGER PRIMARY KEY ," +
            EMPRESA_RAZAO_SOCIAL + " TEXT ," +
            EMPRESA_FANTASIA + " TEXT ," +
            EMPRESA_CNPJ + " TEXT ," +
            EMPRESA_ENDERECO + " TEXT ," +
            EMPRESA_NUMERO + " TEXT ," +
            EMPRESA_BAIRRO + " TEXT ," +
            EMPRESA_CIDADE + " TEXT ," +
            EMPRESA_UF + " TEXT ," +
            EMPRESA_EMAIL + " TEXT ," +
            EMPRESA_SITE + " TEXT ," +
            EMPRESA_CADASTRA_CLIENTE + " TEXT ," +
            EMPRESA_ALTERA_CLIENTE + " TEXT ," +
            EMPRESA_DESC_ITN + " TEXT ," +
            EMPRESA_FILTRAR_PRODUTO + " TEXT ," +
            EMPRESA_TIPO_DESCONTO + " TEXT ," +
            EMPRESA_ALTERA_FP + " TEXT ," +
            EMPRESA_CLIENTE + " TEXT ," +
            EMPRESA_BLOQ_FORN_CID + " TEXT ," +
            EMPRESA_BLOQ_FORN_VEND + " TEXT ," +
            EMPRESA_PROMOCAO + " TEXT ," +
            EMPRESA_BLOQ_LIMITE + " TEXT ," +
            EMPRESA_TELEFONE + " TEXT ," +
            EMPRESA_DESC_MAX + " REAL ," +
            EMPRESA_LIMITE_ATRASO + " INTEGER ," +
            EMPRESA_VALIDA_CAMPOS_CLIENTE + " TEXT ," +
            EMPRESA_META_SITE + " TEXT ," +
            EMPRESA_CARGA_ATIVA + " TEXT ," +
            EMPRESA_CARGA_SEPARACAO_ATIVA + " TEXT ," +
            EMPRESA_VIAGEM_RETORNO_ATIVA + " TEXT ," +
            EMPRESA_SECAO_ATIVA + " TEXT ," +
            EMPRESA_NOTA_FISCAL_ATIVA + " INTEGER ," +
            EMPRESA_VENDA_VOLANTE + " TEXT ," +
            EMPRESA_RECEBIMENTOS + " TEXT ," +
            EMPRESA_BLOQ_TIPO_PAG + " TEXT ," +
            EMPRESA_BLOQ_FORM_PAG + " TEXT ," +
            EMPRESA_BLOQ_VENDA_SEM_AGENDA + " TEXT ," +
            EMPRESA_BONIFICACAO + " TEXT ," +
            EMPRESA_TROCA + " TEXT ," +
            EMPRESA_FILTRA_BONIFICACAO + " TEXT ," +
            EMPRESA_VALIDA_BONIFICACAO + " TEXT ," +
            EMPRESA_CONFERENCIA_CEGA + " TEXT ," +
            EMPRESA_CONFERENCIA_CARGA_CEGA + " TEXT ," +
            EMPRESA_BALANCO_ATIVO + " TEXT ," +
            EMPRESA_PASTA_IMAGENS + " TEXT ," +
            EMPRESA_RECONTAGEM + " TEXT ," +
            EMPRESA_CONFERENCIA_CARGA_GUIADA + " TEXT ," +
            EMPRESA_LOCAL_ESTOQUE + " TEXT ," +
            EMPRESA_LIMITE_AGENDA + " INTEGER DEFAULT 0 ," +
            EMPRESA_NUMERO_TABELAS_PRECO + " INTEGER ," +
            EMPRESA_CONFERENCIA_CONTAGEM_ATIVA + " INTEGER ," +
            EMPRESA_CONFERENCIA_ENDERECAMENTO_ATIVA + " INTEGER ," +
            EMPRESA_CONFERENCIA_VOLUME_ATIVO + " INTEGER ," +
            EMPRESA_ORCAMENTO_SEPARACAO_ATIVO + " TEXT ," +
            EMPRESA_ORCAMENTO_CONFERENCIA_ATIVO + " TEXT ," +
            EMPRESA_CONTAGEM_PROD_ATIVO + " TEXT ," +
            EMPRESA_LANCAMENTO_AVARIA_ATIVO + " INTEGER ," +
            EMPRESA_BAIXA_ESTOQUE_ATIVA + " INTEGER ," +
            EMPRESA_LOTE_SAIDA_ATIVO + " INTEGER ," +
            EMPRESA_LOTE_ENTRADA_ATIVO + " INTEGER ," +
            EMPRESA_BALANCO_RAPIDO_ATIVO + " INTEGER ," +
            EMPRESA_ORCAMENTO_RETORNO_ATIVO + " TEXT ," +
            EMPRESA_REPOSICAO_CAB_ATIVO + " INTEGER ," +
            EMPRESA_TIPO_SEPARACAO + " TEXT ," +
            EMPRESA_PALLETIZACAO + " TEXT ," +
            EMPRESA_TIPO_RETORNO_VIAGEM + " TEXT ," +
            EMPRESA_SITUACAO + " TEXT ," +
            EMPRESA_PALLETIZACAO_GERA_VOLUME_AUTO + " TEXT ," +
            EMPRESA_CONFERENCIA_ENTRADA_MOVIMENTA + " TEXT ," +
            EMPRESA_SINCRONIZA_SITE_WMS + " TEXT ," +
            EMPRESA_TIPO_BALANCO + " TEXT ," +
            EMPRESA_PM_MUDAR_PICKING + " TEXT, " +
            EMPRESA_PM_MUDAR_PICKING_CONSULTA_PRODUTO + " TEXT, " +
            EMPRESA_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO + " TEXT, " +
            EMPRESA_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA + " TEXT, " +
            EMPRESA_PM_ESTOQUE_ARMAZENADO + " TEXT, " +
            EMPRESA_PM_REENDERECAMENTO + " TEXT, " +
            EMPRESA_PM_LOTE_ENTRADA + " TEXT, " +
            EMPRESA_PM_LOTE_SAIDA + " TEXT, " +
            EMPRESA_PM_BALANCO_RAPIDO + " TEXT, " +
            EMPRESA_PM_RESSUPRIMENTO + " TEXT, " +
            EMPRESA_PM_ENDERECAMENTO + " TEXT, " +
            EMPRESA_PM_REPOSICAO + " TEXT, " +
            EMPRESA_PM_REPOSICAO_DELETAR + " TEXT, " +
            EMPRESA_PM_INFORMAR_ERRO + " TEXT, " +
            EMPRESA_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN + " TEXT, " +
            EMPRESA_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC + " TEXT, " +
            EMPRESA_PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC + " TEXT, " +
            EMPRESA_PM_SEPARACAO_FALTA + " TEXT, " +
            EMPRESA_PM_PALLETIZACAO_ALTERA_QTD + " TEXT, " +
            EMPRESA_PM_PALLETIZACAO_ALTERA_VENC + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_NOVO + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_MOVER + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_DESCER + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_ALT + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_ALT_QTD + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_ALT_VENC + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_REMOVER + " TEXT, " +
            EMPRESA_PM_EST_ARM_BTN_IMPRIMIR + " TEXT, " +
            EMPRESA_LAYOUT_SEPARACAO + " TEXT, " +
            EMPRESA_SEPARACAO_INFORMA_VOLUME + " TEXT, " +
            EMPRESA_CONFERENCIA_INFORMA_VOLUME + " TEXT, " +
            EMPRESA_TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME + " TEXT, " +
            EMPRESA_EXIBE_LOCAIS + " TEXT, " +
            EMPRESA_EXIBE_EMPRESA + " TEXT, " +
            EMPRESA_CONFENCIA_ENTRADA_INFORMA_VENCIMENTO + " TEXT, " +
            EMPRESA_IGNORAR_VENCIMENTOS + " TEXT, " +
            EMPRESA_SEPARACAO_BIPA_SECAO_E_PRODUTO + " TEXT, " +
            EMPRESA_SEPARACAO_OPERADOR_UNICO_PRODUTO + " TEXT, " +
            EMPRESA_EXIBE_SECAO_ITENS_SEPARACAO + " TEXT, " +
            EMPRESA_EXIBE_SECAO_ITENS_CONFERENCIA + " TEXT, " +
            EMPRESA_RETORNO_POR_PEDIDO + " TEXT, " +
            EMPRESA_SEGUE_PADRAO_SECOES + " TEXT, " +
            EMPRESA_OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO + " TEXT, " +
            EMPRESA_OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA + " TEXT, " +
            EMPRESA_OBRIGA_USAR_CODIGO_BARRAS_BALANCO + " TEXT, " +
            EMPRESA_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO + " TEXT, " +
            EMPRESA_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE + " TEXT, " +
            EMPRESA_ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA + " TEXT, " +
            EMPRESA_AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA + " TEXT, " +
            EMPRESA_PICKING_POR_EMPRESA + " TEXT, " +
            EMPRESA_SUPERMERCADO + " TEXT, " +
            EMPRESA_CONFERENCIA_ENTRADA_BIPA1A1 + " TEXT, " +
            EMPRESA_LIB + " TEXT, " +
            EMPRESA_SEPARACAO_FALTA_CORTA_AUTO + " TEXT, " +
            EMPRESA_BALANCO_TRAVA_TELA_CONSULTA + " TEXT ," +
            EMPRESA_CONF_ENTRADA_BLOQUEIA_QTD_ACIMA + " TEXT ," +
            EMPRESA_BLOQ_VENCIDO + " TEXT ," +
            EMPRESA_BALANCO_BIPA_SECAO_E_PRODUTO + " TEXT ," +
            EMPRESA_SEQUENCIA_RUAS + " TEXT ," +
            EMPRESA_SEPARACAO_ITEM_POR_ITEM + " TEXT ," +
            EMPRESA_PM_CONSULTA_PROD_BLOQUEAR + " TEXT ," +
            EMPRESA_BLOQ_BALANCO_EDICAO_CONTAGEM + " TEXT ," +
            EMPRESA_PREC_LT + " TEXT ," +
            EMPRESA_VERSAO_WEBSERVICE + " TEXT ," +
            EMPRESA_MINUTOS_NOTIFICACAO + " INTEGER DEFAULT 30" +
            ")";

    /**
     * Declared without final, so unlike the other strings it is not a compile-time constant. It is
     * assembled when the class initializes, and callers read the field at run time instead of
     * having its text copied in. The resulting table is keyed by the TEXT COD_FUNC.
     */
    public static String CRIAR_TABELA_USARIO =
            "CREATE TABLE IF NOT EXISTS " + TBL_USARIO + "(" +
                    USUARIO_COD_FUNC + " TEXT PRIMARY KEY, " +
                    USUARIO_NOME_FUNC + " TEXT, " +
                    USUARIO_APELIDO + " TEXT, " +
                    USUARIO_SENHA + " TEXT, " +
                    USUARIO_TIPO + " TEXT, " +
                    USUARIO_BON_TRO_VENDA + " TEXT, " +
                    USUARIO_VALIDA_FORN_SEP + " TEXT, " +
                    USUARIO_VALIDA_RUA_SEP + " TEXT, " +
                    USUARIO_VALIDA_RUA_BLOCO_SEP + " TEXT, " +
                    USUARIO_VALIDA_CARGA_SEP + " TEXT, " +
                    USUARIO_ID_SUPERVISOR + " INTEGER" +
                    ") ";

    /**
     * Yields: CREATE TABLE IF NOT EXISTS LOCAL_ESTOQUE(ID_LOCAL_ESTOQUE INTEGER PRIMARY
     * KEY,DESCRICAO TEXT ,BLOQ_FUNC TEXT ). The key is the rowid alias.
     */
    public static final String CRIAR_TABELA_LOCAL_ESTOQUE =
            "CREATE TABLE IF NOT EXISTS " + TBL_LOCAL_ESTOQUE +
                    "(" + LOCAL_ESTOQUE_ID_LOCAL_ESTOQUE + " INTEGER PRIMARY KEY," +
                    LOCAL_ESTOQUE_DESCRICAO + " TEXT ," +
                    LOCAL_ESTOQUE_BLOQ_FUNC + " TEXT " +
                    ")";

    /**
     * Yields a table with ID_LOCAL_ESTOQUE INTEGER and COD_FUNC TEXT followed by a table-level
     * PRIMARY KEY(ID_LOCAL_ESTOQUE, COD_FUNC). The extra spaces the concatenation inserts are
     * harmless to the SQL parser.
     */
    public static final String CRIAR_TABELA_LOCAL_ESTOQUE_FUNC = "CREATE TABLE IF NOT EXISTS " + TBL_LOCAL_ESTOQUE_FUNC + " ( " +
            LOCAL_ESTOQUE_FUNC_ID_LOCAL_ESTOQUE + " INTEGER," +
            LOCAL_ESTOQUE_FUNC_COD_FUNC + " TEXT, " +
            " PRIMARY KEY(" + LOCAL_ESTOQUE_FUNC_ID_LOCAL_ESTOQUE + ", " + LOCAL_ESTOQUE_FUNC_COD_FUNC + ") " +
            " )";

    /**
     * Builds all 18 CARGA columns. Because COD_BORD carries no PRIMARY KEY or UNIQUE clause,
     * inserting a COD_BORD already present adds a second row, and INSERT OR REPLACE finds no
     * conflict to act on.
     */
    public static final String CRIAR_TABELA_CARGA =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CARGA + "(" +
                    CARGA_COD_BORD + " TEXT ," +
                    CARGA_COD_EMP + " INTEGER ," +
                    CARGA_ID_DOCA + " INTEGER ," +
                    CARGA_NR_CAIXAS + " INTEGER ," +
                    CARGA_NOME_RESP + " TEXT ," +
                    CARGA_DATA + " TIMESTAMP ," +
                    CARGA_OBS1 + " TEXT ," +
                    CARGA_OBS2 + " TEXT ," +
                    CARGA_OBS3 + " TEXT ," +
                    CARGA_TIPO + " TEXT ," +
                    CARGA_STATUS + " TEXT ," +
                    CARGA_SITUACAO + " TEXT ," +
                    CARGA_SEPARADO + " TEXT ," +
                    CARGA_CONFERIDO + " TEXT ," +
                    CARGA_ULTIMO_PRODUTO + " TEXT ," +
                    CARGA_COD_CONFERENTE + " TEXT ," +
                    CARGA_EM_SEPARACAO + " TEXT ," +
                    CARGA_COD_VEND + " TEXT " +
                    ")";

    /**
     * COD_VIAGEM is the TEXT primary key. DT_SAIDA and DT_CHEGADA are TIMESTAMP, KM_ values are
     * INTEGER, and the location readings are REAL.
     */
    public static final String CRIAR_TABELA_VIAGEM =
            "CREATE TABLE IF NOT EXISTS " + TBL_VIAGEM + "(" +
                    VIAGEM_COD_VIAGEM + " TEXT PRIMARY KEY," +
                    VIAGEM_COD_VEI + " TEXT," +
                    VIAGEM_DT_SAIDA + " TIMESTAMP," +
                    VIAGEM_DT_CHEGADA + " TIMESTAMP," +
                    VIAGEM_ORIGEM + " TEXT," +
                    VIAGEM_DESTINO + " TEXT," +
                    VIAGEM_KM_SAIDA + " INTEGER," +
                    VIAGEM_KM_CHEGADA + " INTEGER," +
                    VIAGEM_COD_MOTORISTA + " TEXT," +
                    VIAGEM_REDE_INI + " TEXT," +
                    VIAGEM_GPS_INI + " TEXT," +
                    VIAGEM_PRECISAO_INI + " REAL," +
                    VIAGEM_LATITUDE_INI + " REAL," +
                    VIAGEM_LONGITUDE_INI + " REAL," +
                    VIAGEM_REDE_FIM + " TEXT," +
                    VIAGEM_GPS_FIM + " TEXT," +
                    VIAGEM_PRECISAO_FIM + " REAL," +
                    VIAGEM_LATITUDE_FIM + " REAL," +
                    VIAGEM_LONGITUDE_FIM + " REAL," +
                    VIAGEM_ID_ANDROID + " TEXT," +
                    VIAGEM_SITUACAO + " TEXT," +
                    VIAGEM_OBS_RETORNO + " TEXT," +
                    VIAGEM_IMAGEM_RETORNO1 + " TEXT," +
                    VIAGEM_IMAGEM_RETORNO2 + " TEXT," +
                    VIAGEM_IMAGEM_RETORNO3 + " TEXT," +
                    VIAGEM_IMAGEM_RETORNO4 + " TEXT," +
                    VIAGEM_OBS + " TEXT" +
                    ") ";

    /**
     * The table-level key (COD_VIAGEM, COD_PROD, DATA_VENCIMENTO) lets one product appear on a
     * trip once per date. Rows for the same product dated A and B coexist, and a second row dated
     * A is rejected.
     */
    public static final String CRIAR_TABELA_VIAGEM_ITN =
            "CREATE TABLE IF NOT EXISTS " + TBL_VIAGEM_ITN + "(" +
                    VIAGEM_ITN_COD_VIAGEM + " TEXT ," +
                    VIAGEM_ITN_COD_PROD + " TEXT ," +
                    VIAGEM_ITN_DATA_VENCIMENTO + " DATE ," +
                    VIAGEM_ITN_COD_FUNC + " TEXT ," +
                    VIAGEM_ITN_CODIGO + " TEXT ," +
                    VIAGEM_ITN_SINCRONIZADO + " TEXT ," +
                    VIAGEM_ITN_QTD_CONFERIDO + " REAL DEFAULT 0 ," +
                    VIAGEM_ITN_QTD_AVARIA + " REAL DEFAULT 0 ," +
                    VIAGEM_ITN_QTD_FALTA + " REAL DEFAULT 0 ," +
                    VIAGEM_ITN_QTD_SOBRA + " REAL DEFAULT 0 ," +
                    VIAGEM_ITN_ULTIMA_CONFERENCIA + " INTEGER ," +

                    " PRIMARY KEY(" + VIAGEM_ITN_COD_VIAGEM + "," + VIAGEM_ITN_COD_PROD + "," + VIAGEM_ITN_DATA_VENCIMENTO + ") " +

                    ")";

    /**
     * Column for column the same text as CRIAR_TABELA_VIAGEM, except for the table name and the
     * VIAGEM2_ constants.
     */
    public static final String CRIAR_TABELA_VIAGEM2 =
            "CREATE TABLE IF NOT EXISTS " + TBL_VIAGEM2 + "(" +
                    VIAGEM2_COD_VIAGEM + " TEXT PRIMARY KEY," +
                    VIAGEM2_COD_VEI + " TEXT," +
                    VIAGEM2_DT_SAIDA + " TIMESTAMP," +
                    VIAGEM2_DT_CHEGADA + " TIMESTAMP," +
                    VIAGEM2_ORIGEM + " TEXT," +
                    VIAGEM2_DESTINO + " TEXT," +
                    VIAGEM2_KM_SAIDA + " INTEGER," +
                    VIAGEM2_KM_CHEGADA + " INTEGER," +
                    VIAGEM2_COD_MOTORISTA + " TEXT," +
                    VIAGEM2_REDE_INI + " TEXT," +
                    VIAGEM2_GPS_INI + " TEXT," +
                    VIAGEM2_PRECISAO_INI + " REAL," +
                    VIAGEM2_LATITUDE_INI + " REAL," +
                    VIAGEM2_LONGITUDE_INI + " REAL," +
                    VIAGEM2_REDE_FIM + " TEXT," +
                    VIAGEM2_GPS_FIM + " TEXT," +
                    VIAGEM2_PRECISAO_FIM + " REAL," +
                    VIAGEM2_LATITUDE_FIM + " REAL," +
                    VIAGEM2_LONGITUDE_FIM + " REAL," +
                    VIAGEM2_ID_ANDROID + " TEXT," +
                    VIAGEM2_SITUACAO + " TEXT," +
                    VIAGEM2_OBS_RETORNO + " TEXT," +
                    VIAGEM2_IMAGEM_RETORNO1 + " TEXT," +
                    VIAGEM2_IMAGEM_RETORNO2 + " TEXT," +
                    VIAGEM2_IMAGEM_RETORNO3 + " TEXT," +
                    VIAGEM2_IMAGEM_RETORNO4 + " TEXT," +
                    VIAGEM2_OBS + " TEXT" +
                    ") ";

    /**
     * The four-part key adds ID_DEVOLUCAO_ITN to COD_VIAGEM, COD_PROD and DATA_VENCIMENTO. The
     * same product and date can therefore appear once for each ID_DEVOLUCAO_ITN.
     */
    public static final String CRIAR_TABELA_VIAGEM2_ITN =
            "CREATE TABLE IF NOT EXISTS " + TBL_VIAGEM2_ITN + "(" +
                    VIAGEM2_ITN_COD_VIAGEM + " TEXT ," +
                    VIAGEM2_ITN_COD_PROD + " TEXT ," +
                    VIAGEM2_ITN_DATA_VENCIMENTO + " DATE ," +
                    VIAGEM2_ITN_ID_DEVOLUCAO_ITN + " INTEGER ," +
                    VIAGEM2_ITN_COD_FUNC + " TEXT ," +
                    VIAGEM2_ITN_QTD_CONFERIDO + " REAL DEFAULT 0 ," +
                    VIAGEM2_ITN_QTD_AVARIA + " REAL DEFAULT 0 ," +
                    VIAGEM2_ITN_QTD_SOBRA + " REAL DEFAULT 0 ," +
                    VIAGEM2_ITN_QTD_FALTA + " REAL DEFAULT 0 ," +
                    VIAGEM2_ITN_ULTIMA_CONFERENCIA + " INTEGER ," +

                    " PRIMARY KEY(" + VIAGEM2_ITN_COD_VIAGEM + "," + VIAGEM2_ITN_COD_PROD + "," + VIAGEM2_ITN_DATA_VENCIMENTO + "," + VIAGEM2_ITN_ID_DEVOLUCAO_ITN + ") " +

                    ")";

    /**
     * ID_DEVOLUCAO_ITN is the INTEGER PRIMARY KEY. COD_PED and COD_EMP are INTEGER as in
     * ORCAMENTO_CAB, DATA_DEVOLUCAO is TEXT, and QTD_DEV alone has DEFAULT 0.
     */
    public static final String CRIAR_TABELA_VIAGEM2_DEV =
            "CREATE TABLE IF NOT EXISTS " + TBL_VIAGEM2_DEV + "(" +
                    VIAGEM2_DEV_ID_DEVOLUCAO_ITN + " INTEGER PRIMARY KEY," +
                    VIAGEM2_DEV_COD_VIAGEM + " TEXT ," +
                    VIAGEM2_DEV_COD_PROD + " TEXT ," +
                    VIAGEM2_DEV_COD_BORD + " TEXT ," +
                    VIAGEM2_DEV_COD_PED + " INTEGER ," +
                    VIAGEM2_DEV_COD_EMP + " INTEGER ," +
                    VIAGEM2_DEV_DIGITO + " TEXT ," +
                    VIAGEM2_DEV_COD_CLI + " TEXT ," +
                    VIAGEM2_DEV_TIPO_FAT + " TEXT ," +
                    VIAGEM2_DEV_COD_FORM + " TEXT ," +
                    VIAGEM2_DEV_ID_DEVOLUCAO + " INTEGER ," +
                    VIAGEM2_DEV_TIPO_DEV + " TEXT ," +
                    VIAGEM2_DEV_COD_MOTIVO + " TEXT ," +
                    VIAGEM2_DEV_COD_RESP + " TEXT ," +
                    VIAGEM2_DEV_OBS + " TEXT ," +
                    VIAGEM2_DEV_DATA_DEVOLUCAO + " TEXT ," +
                    VIAGEM2_DEV_APELIDO + " TEXT ," +
                    VIAGEM2_DEV_FANT_CLI + " TEXT ," +
                    VIAGEM2_DEV_MOTIVO_DESCRICAO + " TEXT ," +
                    VIAGEM2_DEV_QTD_DEV + " REAL DEFAULT 0 " +
                    " )";


    /**
     * CODIGO_INTERNO is the sole key. Every quantity column is REAL DEFAULT 0, while
     * ULTIMA_CONFERENCIA and ORDEM are INTEGER without defaults.
     */
    public static final String CRIAR_TABELA_CARGA_ITN =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CARGA_ITN + "(" +
                    CARGA_ITN_CODIGO_INTERNO + " TEXT NULL PRIMARY KEY ," +
                    CARGA_ITN_COD_BORD + " TEXT ," +
                    CARGA_ITN_COD_PROD + " TEXT ," +
                    CARGA_ITN_COD_FORN + " TEXT ," +
                    CARGA_ITN_COD_SEC + " TEXT ," +
                    CARGA_ITN_RUA + " TEXT ," +
                    CARGA_ITN_BLOCO + " TEXT ," +
                    CARGA_ITN_RUA_BLOCO + " TEXT ," +
                    CARGA_ITN_SEP_FUNC_FORN + " TEXT ," +
                    CARGA_ITN_CONF_FUNC_FORN + " TEXT ," +
                    CARGA_ITN_SEP_FUNC_RUA + " TEXT ," +
                    CARGA_ITN_CONF_FUNC_RUA + " TEXT ," +
                    CARGA_ITN_SEP_FUNC_RUA_BLOCO + " TEXT ," +
                    CARGA_ITN_CONF_FUNC_RUA_BLOCO + " TEXT ," +
                    CARGA_ITN_SINCRONIZADO + " TEXT ," +
                    CARGA_ITN_CODIGO_BIPADO + " TEXT, " +
                    CARGA_ITN_ULTIMA_CONFERENCIA + " INTEGER ," +
                    CARGA_ITN_QTD_CONFERIDO + " REAL DEFAULT 0 ," +
                    CARGA_ITN_QTD_CONFERIDO_LOCAL + " REAL DEFAULT 0," +
                    CARGA_ITN_QTD_FALTA + " REAL DEFAULT 0 ," +
                    CARGA_ITN_QTD_FALTA_LOCAL + " REAL DEFAULT 0," +
                    CARGA_ITN_QTD_FALTA_CONFERENCIA + " REAL DEFAULT 0," +
                    CARGA_ITN_QTD_FALTA_CONFERENCIA_LOCAL + " REAL DEFAULT 0," +
                    CARGA_ITN_QTD + " REAL DEFAULT 0, " +
                    CARGA_ITN_QTD_CORTE + " REAL DEFAULT 0, " +
                    CARGA_ITN_GELADO + " TEXT, " +
                    CARGA_ITN_SEP_FUNC + " TEXT, " +
                    CARGA_ITN_CONF_FUNC + " TEXT, " +
                    CARGA_ITN_ORDEM + " INTEGER " +
                    ")";

    /**
     * ID_BALANCO_CAB is the INTEGER PRIMARY KEY. The three date columns are TIMESTAMP, and every
     * other column except COD_EMP is TEXT.
     */
    public static final String CRIAR_TABELA_BALANCO =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_BALANCO + "(" +
                    BALANCO_ID_BALANCO_CAB + " INTEGER PRIMARY KEY," +
                    BALANCO_COD_EMP + " INTEGER ," +
                    BALANCO_OBS + " TEXT ," +
                    BALANCO_CONTADO + " TEXT ," +
                    BALANCO_RECONTADO + " TEXT ," +
                    BALANCO_NOME_EMP + " TEXT ," +
                    BALANCO_DATA_HORA_CONTADO + " TIMESTAMP," +
                    BALANCO_DATA_HORA_RECONTADO + " TIMESTAMP," +
                    BALANCO_COD_FUNC_CONTADO + " TEXT ," +
                    BALANCO_COD_FUNC_RECONTADO + " TEXT ," +
                    BALANCO_RECONTAGEM + " TEXT ," +
                    BALANCO_DATA_GERACAO + " TIMESTAMP," +
                    BALANCO_CONSIDERA_VALIDADE + " TEXT ," +
                    BALANCO_STATUS + " TEXT" +
                    ")";

    /**
     * ID_BALANCO_SEC is the rowid alias. The two NOT NULL reference columns come right after it,
     * and the three quantity columns default to 0.
     */
    public static final String CRIAR_TABELA_BALANCO_SEC =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_BALANCO_SEC + "(" +
                    BALANCO_SEC_ID_BALANCO_SEC + " INTEGER PRIMARY KEY," +
                    BALANCO_SEC_ID_BALANCO_ITN + " INTEGER NOT NULL," +
                    BALANCO_SEC_ID_BALANCO_CAB + " INTEGER NOT NULL," +
                    BALANCO_SEC_CODIGO + " TEXT ," +
                    BALANCO_SEC_COD_PROD + " TEXT ," +
                    BALANCO_SEC_COD_SEC + " TEXT ," +
                    BALANCO_SEC_SECAO_RUA + " TEXT ," +
                    BALANCO_SEC_SECAO_DESC + " TEXT ," +
                    BALANCO_SEC_SECAO_LADO + " TEXT ," +
                    BALANCO_SEC_SECAO_ID_LOCAL_ESTOQUE + " INTEGER ," +
                    BALANCO_SEC_ID_ESTOQUE_AEREO + " INTEGER ," +
                    BALANCO_SEC_DATA_VENCIMENTO + " DATE ," +
                    BALANCO_SEC_VENC_INDETERMINADO + " TEXT ," +
                    BALANCO_SEC_NR_LOTE + " TEXT ," +
                    BALANCO_SEC_QTD_ATU_B + " REAL DEFAULT 0 ," +
                    BALANCO_SEC_QTD_CONTAGEM + " REAL DEFAULT 0 ," +
                    BALANCO_SEC_QTD_RECONTAGEM + " REAL DEFAULT 0 ," +
                    BALANCO_SEC_ULTIMA_CONTAGEM + " INTEGER ," +
                    BALANCO_SEC_ESTOQUE_ZERADO + " TEXT ," +
                    BALANCO_SEC_CONTADO + " TEXT ," +
                    BALANCO_SEC_RECONTADO + " TEXT ," +
                    BALANCO_SEC_COD_FUNC_CONTADO + " TEXT ," +
                    BALANCO_SEC_ID_LOCAL_ESTOQUE + " INTEGER ," +
                    BALANCO_SEC_TIPO + " TEXT " +
                    ")";

    /**
     * DELETE FROM with no WHERE clause removes every row but keeps the table and its columns. Only
     * PRODUTOS, FORNECEDORES, CONFIGURACAO and EMPRESA have such a string here.
     */
    public static final String APAGAR_TABELA_PRODUTOS = "DELETE FROM " + TBL_PRODUTOS;
    public static final String APAGAR_TABELA_FORNECEDORES = "DELETE FROM " + TBL_FORNECEDORES;
    public static final String APAGAR_TABELA_CONFIGURACAOS = "DELETE FROM " + TBL_CONFIGURACOES;
    public static final String APAGAR_TABELA_EMPRESA = "DELETE FROM " + TBL_EMPRESA;

    /**
     * Each # marks one character slot, so this mask holds 11 characters among its dots and dash.
     */
    public static final String MSK_CPF = "###.###.###-##";
    /**
     * Counts 14 # slots, split by dots, a slash and a dash.
     */
    public static final String MSK_CNPJ = "##.###.###/####-##";
    /**
     * Counts 10 # slots: two inside the parentheses, then four and four around the dash.
     */
    public static final String MSK_TELEFONE = "(##)####-####";
    /**
     * Counts 11 # slots: the same shape as MSK_TELEFONE with five characters before the dash.
     */
    public static final String MSK_CELULAR = "(##)#####-####";
    /**
     * Counts 8 # slots, split as two, three and three.
     */
    public static final String MSK_CEP = "##.###-###";

    /**
     * ID_NOTA_FISCAL is the INTEGER PRIMARY KEY. COD_EMP and TOTAL_ITENS are INTEGER, DATA is
     * TIMESTAMP, and the rest are TEXT.
     */
    public static final String CRIAR_TABELA_NOTA_FISCAL =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_NOTA_FISCAL + "(" +
                    NOTA_FISCAL_ID + " INTEGER PRIMARY KEY," +
                    NOTA_FISCAL_CHAVE + " TEXT ," +
                    NOTA_FISCAL_NR_DOC + " TEXT ," +
                    NOTA_FISCAL_OBS + " TEXT ," +
                    NOTA_FISCAL_COD_EMP + " INTEGER ," +
                    NOTA_FISCAL_DIGITO + " TEXT ," +
                    NOTA_FISCAL_DATA + " TIMESTAMP ," +
                    NOTA_FISCAL_COD_FORN + " TEXT ," +
                    NOTA_FISCAL_NOME_FORN + " TEXT ," +
                    NOTA_FISCAL_CONFERIDO + " TEXT ," +
                    NOTA_FISCAL_IMAGEM1 + " TEXT ," +
                    NOTA_FISCAL_IMAGEM2 + " TEXT ," +
                    NOTA_FISCAL_IMAGEM3 + " TEXT ," +
                    NOTA_FISCAL_IMAGEM4 + " TEXT ," +
                    NOTA_FISCAL_OBS_CONFERENCIA + " TEXT ," +
                    NOTA_FISCAL_TOTAL_ITENS + " INTEGER " +
                    ")";

    /**
     * PRIMARY KEY(ID_NOTA_FISCAL,COD_PROD) enforces one row per product per ID_NOTA_FISCAL. The
     * three quantity columns default to 0.
     */
    public static final String CRIAR_TABELA_NOTA_FISCAL_ITN =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_NOTA_FISCAL_ITN + "(" +
                    NOTA_FISCAL_ITN_ID_NOTA_FISCAL + " INTEGER ," +
                    NOTA_FISCAL_ITN_COD_PROD + " TEXT ," +
                    NOTA_FISCAL_ITN_SINCRONIZADO + " TEXT ," +
                    NOTA_FISCAL_ITN_DATA + " TIMESTAMP ," +
                    NOTA_FISCAL_ITN_QTD + " REAL DEFAULT 0," +
                    NOTA_FISCAL_ITN_QTD_CONFERIDO + " REAL DEFAULT 0," +
                    NOTA_FISCAL_ITN_QTD_CONFERIDO_LOCAL + " REAL DEFAULT 0," +
                    NOTA_FISCAL_ITN_ULTIMA_CONFERENCIA + " INTEGER," +

                    "PRIMARY KEY(" + NOTA_FISCAL_ITN_ID_NOTA_FISCAL +
                    "," + NOTA_FISCAL_ITN_COD_PROD + ") " +

                    ") ";

    /**
     * Four NOT NULL columns lead the table: the TEXT key CODIGO_ORC_INTERNO, the INTEGER COD_EMP
     * and COD_PED, and the TEXT DIGITO. TOTAL_LIQUIDO is REAL, and the date columns are TIMESTAMP.
     */
    public static final String CRIAR_TABELA_ORCAMENTO_CAB =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_ORCAMENTO_CAB + "(" +
                    ORCAMENTO_CAB_CODIGO_ORC_INTERNO + " TEXT NOT NULL PRIMARY KEY," +
                    ORCAMENTO_CAB_COD_EMP + " INTEGER NOT NULL ," +
                    ORCAMENTO_CAB_COD_PED + " INTEGER NOT NULL ," +
                    ORCAMENTO_CAB_DIGITO + " TEXT NOT NULL ," +
                    ORCAMENTO_CAB_DT_PEDIDO + " TIMESTAMP ," +
                    ORCAMENTO_CAB_DT_CADASTRO + " TIMESTAMP ," +
                    ORCAMENTO_CAB_DT_RECEPCAO + " TIMESTAMP ," +
                    ORCAMENTO_CAB_COD_CLI + " TEXT ," +
                    ORCAMENTO_CAB_COD_VEN + " TEXT ," +
                    ORCAMENTO_CAB_ID_LOCAL_ESTOQUE + " TEXT ," +
                    ORCAMENTO_CAB_OBS + " TEXT ," +
                    ORCAMENTO_CAB_NOME_CLI + " TEXT ," +
                    ORCAMENTO_CAB_FANT_CLI + " TEXT ," +
                    ORCAMENTO_CAB_NOME_FUNC + " TEXT ," +
                    ORCAMENTO_CAB_APELIDO + " TEXT ," +
                    ORCAMENTO_CAB_STATUS + " TEXT ," +
                    ORCAMENTO_CAB_SITUACAO + " TEXT ," +
                    ORCAMENTO_CAB_ST_ESTOQUE + " TEXT ," +
                    ORCAMENTO_CAB_TOTAL_LIQUIDO + " REAL ," +
                    ORCAMENTO_CAB_TIPO_FAT + " TEXT ," +
                    ORCAMENTO_CAB_GRUPO + " TEXT ," +
                    ORCAMENTO_CAB_GRUPO_DESC + " TEXT ," +
                    ORCAMENTO_CAB_COD_TRANSP + " TEXT ," +
                    ORCAMENTO_CAB_NOME_TRANSP + " TEXT ," +
                    ORCAMENTO_CAB_FANT_TRANSP + " TEXT ," +
                    ORCAMENTO_CAB_NOM_SEPARADOR + " TEXT ," +
                    ORCAMENTO_CAB_ULTIMO_PRODUTO + " TEXT " +
                    ")";

    /**
     * All five leading columns, including COD_EMP and COD_PED, are TEXT NOT NULL. The key is
     * (CODIGO_ORC_INTERNO, COD_PROD), and the eight quantity columns default to 0.
     */
    public static final String CRIAR_TABELA_ORCAMENTO_ITN =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_ORCAMENTO_ITN + "(" +
                    ORCAMENTO_ITN_CODIGO_ORC_INTERNO + " TEXT NOT NULL," +
                    ORCAMENTO_ITN_COD_EMP + " TEXT NOT NULL ," +
                    ORCAMENTO_ITN_COD_PED + " TEXT NOT NULL ," +
                    ORCAMENTO_ITN_DIGITO + " TEXT NOT NULL ," +
                    ORCAMENTO_ITN_COD_PROD + " TEXT NOT NULL ," +
                    ORCAMENTO_ITN_COD_FORN + " TEXT ," +
                    ORCAMENTO_ITN_SEP_FUNC_FORN + " TEXT ," +
                    ORCAMENTO_ITN_CONF_FUNC_FORN + " TEXT ," +
                    ORCAMENTO_ITN_SINCRONIZADO + " TEXT ," +
                    ORCAMENTO_ITN_QTD_CONFERIDO + " REAL DEFAULT 0 ," +
                    ORCAMENTO_ITN_QTD_CONFERIDO_LOCAL + " REAL DEFAULT 0," +
                    ORCAMENTO_ITN_QTD_FALTA + " REAL DEFAULT 0 ," +
                    ORCAMENTO_ITN_QTD_FALTA_LOCAL + " REAL DEFAULT 0," +
                    ORCAMENTO_ITN_QTD_FALTA_CONFERENCIA + " REAL DEFAULT 0," +
                    ORCAMENTO_ITN_QTD_FALTA_CONFERENCIA_LOCAL + " REAL DEFAULT 0," +
                    ORCAMENTO_ITN_ULTIMA_CONFERENCIA + " INTEGER," +
                    ORCAMENTO_ITN_ORDEM + " INTEGER," +
                    ORCAMENTO_ITN_QTD + " REAL DEFAULT 0, " +
                    ORCAMENTO_ITN_QTD_CORTE + " REAL DEFAULT 0, " +
                    ORCAMENTO_ITN_CODIGO_BIPADO + " TEXT, " +

                    " PRIMARY KEY(" + ORCAMENTO_ITN_CODIGO_ORC_INTERNO + "," + ORCAMENTO_ITN_COD_PROD + ") " +

                    ")";

    /**
     * Keeps the four NOT NULL leading columns of ORCAMENTO_CAB with the same types, and appends
     * the return-specific columns before ULTIMO_PRODUTO.
     */
    public static final String CRIAR_TABELA_ORCAMENTO_RETORNO_CAB =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_ORCAMENTO_RETORNO_CAB + "(" +
                    ORCAMENTO_RETORNO_CAB_CODIGO_ORC_INTERNO + " TEXT NOT NULL PRIMARY KEY," +
                    ORCAMENTO_RETORNO_CAB_COD_EMP + " INTEGER NOT NULL ," +
                    ORCAMENTO_RETORNO_CAB_COD_PED + " INTEGER NOT NULL ," +
                    ORCAMENTO_RETORNO_CAB_DIGITO + " TEXT NOT NULL ," +
                    ORCAMENTO_RETORNO_CAB_DT_PEDIDO + " TIMESTAMP ," +
                    ORCAMENTO_RETORNO_CAB_DT_CADASTRO + " TIMESTAMP ," +
                    ORCAMENTO_RETORNO_CAB_DT_RECEPCAO + " TIMESTAMP ," +
                    ORCAMENTO_RETORNO_CAB_COD_CLI + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_COD_VEN + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_ID_LOCAL_ESTOQUE + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_OBS + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_NOME_CLI + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_FANT_CLI + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_NOME_FUNC + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_APELIDO + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_STATUS + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_SITUACAO + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_ST_ESTOQUE + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_TOTAL_LIQUIDO + " REAL ," +
                    ORCAMENTO_RETORNO_CAB_TIPO_FAT + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_GRUPO + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_GRUPO_DESC + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_COD_TRANSP + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_NOME_TRANSP + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_FANT_TRANSP + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_NOM_SEPARADOR + " TEXT ," +
                    ORCAMENTO_RETORNO_CAB_OBS_RETORNO + " TEXT," +
                    ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO1 + " TEXT," +
                    ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO2 + " TEXT," +
                    ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO3 + " TEXT," +
                    ORCAMENTO_RETORNO_CAB_IMAGEM_RETORNO4 + " TEXT," +
                    ORCAMENTO_RETORNO_CAB_ID_DEVOLUCAO_ARM_CAB + " INTEGER," +
                    ORCAMENTO_RETORNO_CAB_ULTIMO_PRODUTO + " TEXT " +
                    ")";

    /**
     * COD_EMP and COD_PED are INTEGER NOT NULL here, unlike ORCAMENTO_ITN. The key includes
     * DATA_VENCIMENTO, declared DATE.
     */
    public static final String CRIAR_TABELA_ORCAMENTO_RETORNO_ITN =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_ORCAMENTO_RETORNO_ITN + "(" +
                    ORCAMENTO_RETORNO_ITN_CODIGO_ORC_INTERNO + " TEXT NOT NULL ," +
                    ORCAMENTO_RETORNO_ITN_COD_EMP + " INTEGER NOT NULL ," +
                    ORCAMENTO_RETORNO_ITN_COD_PED + " INTEGER NOT NULL ," +
                    ORCAMENTO_RETORNO_ITN_DIGITO + " TEXT NOT NULL ," +
                    ORCAMENTO_RETORNO_ITN_COD_PROD + " TEXT ," +
                    ORCAMENTO_RETORNO_ITN_DATA_VENCIMENTO + " DATE ," +
                    ORCAMENTO_RETORNO_ITN_COD_FUNC + " TEXT ," +
                    ORCAMENTO_RETORNO_ITN_QTD_CONFERIDO + " REAL DEFAULT 0 ," +
                    ORCAMENTO_RETORNO_ITN_QTD_AVARIA + " REAL DEFAULT 0 ," +
                    ORCAMENTO_RETORNO_ITN_QTD_FALTA + " REAL DEFAULT 0 ," +
                    ORCAMENTO_RETORNO_ITN_ULTIMA_CONFERENCIA + " INTEGER ," +

                    " PRIMARY KEY(" + ORCAMENTO_RETORNO_ITN_CODIGO_ORC_INTERNO + "," + ORCAMENTO_RETORNO_ITN_COD_PROD + "," + ORCAMENTO_RETORNO_ITN_DATA_VENCIMENTO + ") " +

                    ")";

    /**
     * CODIGO_BARRA is TEXT NOT NULL PRIMARY KEY. QTD_ITENS is REAL, so it can hold fractional
     * counts.
     */
    public static final String CRIAR_TABELA_CODIGOS_BARRA =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CODIGOS_BARRA + "(" +
                    CODIGOS_BARRA_CODIGO_BARRA + " TEXT NOT NULL PRIMARY KEY, " +
                    CODIGOS_BARRA_COD_PROD + " TEXT, " +
                    CODIGOS_BARRA_UNIDADE + " TEXT, " +
                    CODIGOS_BARRA_QTD_ITENS + " REAL, " +
                    CODIGOS_BARRA_EXCLUIDO + " TEXT" +
                    ") ";

    /**
     * ID_CONF_CAB is the INTEGER PRIMARY KEY. COD_EMP is INTEGER, DT_CADASTRO is TIMESTAMP, and
     * the other columns are TEXT.
     */
    public static final String CRIAR_TABELA_CONF_CAB =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CONF_CAB + "(" +
                    CONF_CAB_ID_CONF_CAB + " INTEGER PRIMARY KEY, " +
                    CONF_CAB_DESCRICAO + " TEXT, " +
                    CONF_CAB_STATUS + " TEXT, " +
                    CONF_CAB_ENDERECA_AUTO + " TEXT, " +
                    CONF_CAB_COD_EMP + " INTEGER, " +
                    CONF_CAB_DT_CADASTRO + " TIMESTAMP, " +
                    CONF_CAB_CONFERENCIA_CEGA + " TEXT " +
                    ")";

    /**
     * ID_CONF_ITN is INTEGER NOT NULL but not the whole key, since the table-level key pairs it
     * with the TIMESTAMP DATA_VENCIMENTO. The quantity columns are REAL with no defaults, so
     * omitted ones stay NULL.
     */
    public static final String CRIAR_TABELA_CONF_ITN =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CONF_ITN + "(" +
                    CONF_ITN_ID_CONF_ITN + " INTEGER NOT NULL," +
                    CONF_ITN_DATA_VENCIMENTO + " TIMESTAMP," +
                    CONF_ITN_ID_CONF_CAB + " INTEGER  ," +
                    CONF_ITN_COD_PROD + " TEXT  ," +
                    CONF_ITN_TIPO + " TEXT  ," +
                    CONF_ITN_QTD + " REAL  ," +
                    CONF_ITN_QTD_CONTAGEM + " REAL  ," +
                    CONF_ITN_QTD_FALTA + " REAL  ," +
                    CONF_ITN_QTD_RECONTAGEM + " REAL  ," +
                    CONF_ITN_QTD_ENDERECADA + " REAL  ," +
                    CONF_ITN_ULTIMA_CONTAGEM + " INTEGER," +

                    " PRIMARY KEY(" + CONF_ITN_ID_CONF_ITN + ", " + CONF_ITN_DATA_VENCIMENTO + ") " +

                    ")";

    /**
     * ID_CONF_VOLUME is the INTEGER PRIMARY KEY. The remaining five columns are TEXT, except
     * DATA_CADASTRO, which is TIMESTAMP.
     */
    public static final String CRIAR_TABELA_CONF_VOLUME =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CONF_VOLUME + "(" +
                    CONF_VOLUME_ID_CONF_VOLUME + " INTEGER PRIMARY KEY ," +
                    CONF_VOLUME_STATUS + " TEXT ," +
                    CONF_VOLUME_DATA_CADASTRO + " TIMESTAMP ," +
                    CONF_VOLUME_SIT_ATUAL + " TEXT ," +
                    CONF_VOLUME_ULTIMO_PRODUTO + " TEXT ," +
                    CONF_VOLUME_COD_FUNC + " TEXT " +
                    ")";

    /**
     * ID is INTEGER PRIMARY KEY AUTOINCREMENT. The four quantity columns default to 0, and ORDEM
     * and ULTIMA_CONFERENCIA are INTEGER without defaults.
     */
    public static final String CRIAR_TABELA_CONF_VOLUME_ITN =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_CONF_VOLUME_ITN + "(" +
                    CONF_VOLUME_ITN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    CONF_VOLUME_ITN_ID_CONF_VOLUME + " INTEGER ," +
                    CONF_VOLUME_ITN_COD_PROD + " TEXT ," +
                    CONF_VOLUME_ITN_DATA_VENCIMENTO + " TIMESTAMP ," +
                    CONF_VOLUME_ITN_COD_FUNC + " TEXT ," +
                    CONF_VOLUME_ITN_COD_FORN + " TEXT ," +
                    CONF_VOLUME_ITN_CONT_FUNC_FORN + " TEXT ," +
                    CONF_VOLUME_ITN_END_FUNC_FORN + " TEXT ," +
                    CONF_VOLUME_ITN_SINCRONIZADO + " TEXT ," +
                    CONF_VOLUME_ITN_CODIGO_BIPADO + " TEXT ," +
                    CONF_VOLUME_ITN_QTD_ENDERECADA + " REAL DEFAULT 0 ," +
                    CONF_VOLUME_ITN_QTD_ENDERECADA_LOCAL + " REAL DEFAULT 0," +
                    CONF_VOLUME_ITN_ULTIMA_CONFERENCIA + " INTEGER ," +
                    CONF_VOLUME_ITN_ORDEM + " INTEGER ," +
                    CONF_VOLUME_ITN_QTD + " REAL DEFAULT 0 ," +
                    CONF_VOLUME_ITN_QTD_LOCAL + " REAL DEFAULT 0 " +

                    ")";

    /**
     * Yields: CREATE TABLE IF NOT EXISTS DOCA(ID_DOCA INTEGER PRIMARY KEY ,NOME_DOCA TEXT ).
     */
    public static final String CRIAR_TABELA_DOCA =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_DOCA + "(" +
                    DOCA_ID + " INTEGER PRIMARY KEY ," +
                    DOCA_NOME_DOCA + " TEXT " +
                    ")";

    /**
     * ID_ERRO is INTEGER PRIMARY KEY AUTOINCREMENT. DATA_HORA is TIMESTAMP, and ANDROID, BANCO and
     * COD_EMP are INTEGER.
     */
    public static final String CRIAR_TABELA_ERRO =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_ERRO + "(" +
                    ERRO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ERRO_CODIGO + " TEXT ," +
                    ERRO_ANDROID + " INTEGER ," +
                    ERRO_ARQUIVOS + " TEXT ," +
                    ERRO_MENSAGEM + " TEXT ," +
                    ERRO_APP + " TEXT ," +
                    ERRO_VERSAO_APP + " TEXT ," +
                    ERRO_BANCO + " INTEGER ," +
                    ERRO_DATA_HORA + " TIMESTAMP ," +
                    ERRO_SINCRONIZADO + " TEXT ," +
                    ERRO_DISPOSITIVO + " TEXT ," +
                    ERRO_COD_FUNC + " TEXT ," +
                    ERRO_COD_EMP + " INTEGER " +
                    ")";

    /**
     * COD_SEC is the TEXT PRIMARY KEY. ID_LOCAL_ESTOQUE and DESCRICAO are NOT NULL, and every
     * later column is nullable TEXT.
     */
    public static final String CRIAR_TABELA_SECAO =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_SECAO + "(" +
                    SECAO_COD_SEC + " TEXT PRIMARY KEY," +
                    SECAO_ID_LOCAL_ESTOQUE + " INTEGER NOT NULL ," +
                    SECAO_DESCRICAO + " TEXT NOT NULL ," +
                    SECAO_RUA + " TEXT ," +
                    SECAO_OCUPADO + " TEXT ," +
                    SECAO_ID_ESTOQUE_AEREO_SECAO + " TEXT ," +
                    SECAO_TABELA + " TEXT  ," +

                    SECAO_LADO + " TEXT  ," +
                    SECAO_BLOCO + " TEXT  ," +
                    SECAO_RUA_BLOCO + " TEXT  ," +
                    SECAO_SEP_FUNC_RUA + " TEXT  ," +
                    SECAO_CONF_FUNC_RUA + " TEXT  ," +
                    SECAO_SEP_FUNC_RUA_BLOCO + " TEXT  ," +
                    SECAO_CONF_FUNC_RUA_BLOCO + " TEXT  ," +
                    SECAO_NIVEL + " TEXT, " +
                    SECAO_APARTAMENTO + " TEXT, " +
                    SECAO_SETA + " TEXT, " +
                    SECAO_CODIGO_BARRA + " TEXT, " +
                    SECAO_DESCRICAO2 + " TEXT, " +
                    SECAO_TIPO + " TEXT " +

                    ")";

    /**
     * ID_ESTOQUE_AEREO is the INTEGER PRIMARY KEY. PROD_QTD_CONV and QTD are REAL, DATA_VENCIMENTO
     * is DATE, and the rest are TEXT except ID_LOCAL_ESTOQUE.
     */
    public static final String CRIAR_TABELA_ESTOQUE_AEREO =
            "CREATE TABLE IF NOT EXISTS " + TBL_ESTOQUE_AEREO + "(" +
                    ESTOQUE_AEREO_ID_ESTOQUE_AEREO + " INTEGER PRIMARY KEY," +
                    ESTOQUE_AEREO_ID_LOCAL_ESTOQUE + " INTEGER," +
                    ESTOQUE_AEREO_CODIGO + " TEXT  ," +
                    ESTOQUE_AEREO_COD_SEC + " TEXT  ," +
                    ESTOQUE_AEREO_COD_PROD + " TEXT  ," +
                    ESTOQUE_AEREO_NR_LOTE + " TEXT  ," +
                    ESTOQUE_AEREO_VENC_INDETERMINADO + " TEXT  ," +
                    ESTOQUE_AEREO_TIPO + " TEXT  ," +
                    ESTOQUE_AEREO_SECAO_DESC + " TEXT  ," +
                    ESTOQUE_AEREO_PROD_DESC + " TEXT  ," +
                    ESTOQUE_AEREO_PROD_COD_NO_FOR + " TEXT  ," +
                    ESTOQUE_AEREO_PROD_BLOQUEAR_ESTOQUE + " TEXT  ," +
                    ESTOQUE_AEREO_PROD_QTD_CONV + " REAL  ," +
                    ESTOQUE_AEREO_PROD_UNIDADE + " TEXT  ," +
                    ESTOQUE_AEREO_PROD_UNID_CONV + " TEXT  ," +
                    ESTOQUE_AEREO_DATA_VENCIMENTO + " DATE  ," +
                    ESTOQUE_AEREO_QTD + " REAL  " +
                    ")";

    /**
     * ID_CAB is INTEGER PRIMARY KEY AUTOINCREMENT, and the four other columns are all NOT NULL.
     */
    public static final String CRIAR_TABELA_REENDERECAMENTO_CAB =
            "CREATE TABLE IF NOT EXISTS " + TBL_REENDERECAMENTO_CAB + "(" +
                    REENDERECAMENTO_CAB_ID_CAB + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    REENDERECAMENTO_CAB_RUA + " TEXT NOT NULL, " +
                    REENDERECAMENTO_CAB_BLOCO + " TEXT NOT NULL, " +
                    REENDERECAMENTO_CAB_ID_LOCAL_ESTOQUE + " INTEGER NOT NULL, " +
                    REENDERECAMENTO_CAB_APART_INI + " TEXT NOT NULL " +
                    ") ";

    /**
     * ID_ITN is INTEGER PRIMARY KEY AUTOINCREMENT, with ID_CAB and COD_PROD both NOT NULL.
     */
    public static final String CRIAR_TABELA_REENDERECAMENTO_ITN =
            "CREATE TABLE IF NOT EXISTS " + TBL_REENDERECAMENTO_ITN + "(" +
                    REENDERECAMENTO_ITN_ID_ITN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    REENDERECAMENTO_ITN_ID_CAB + " INTEGER NOT NULL, " +
                    REENDERECAMENTO_ITN_COD_PROD + " TEXT NOT NULL " +
                    ") ";

    /**
     * ID_REPOSICAO_CAB is the INTEGER PRIMARY KEY. PESO_TOTAL is REAL DEFAULT 0.0, and the
     * remaining five columns are NOT NULL.
     */
    public static final String CRIAR_TABELA_REPOSICAO_CAB =
            "CREATE TABLE IF NOT EXISTS " + TBL_REPOSICAO_CAB + "(" +
                    REPOSICAO_CAB_ID_REPOSICAO_CAB + " INTEGER PRIMARY KEY, " +
                    REPOSICAO_CAB_COD_FUNC_CADASTRO + " TEXT NOT NULL, " +
                    REPOSICAO_CAB_STATUS + " TEXT NOT NULL, " +
                    REPOSICAO_CAB_DESCRICAO + " TEXT NOT NULL, " +
                    REPOSICAO_CAB_NOME_FUNC + " TEXT NOT NULL, " +
                    REPOSICAO_CAB_PESO_TOTAL + " REAL DEFAULT 0.0, " +
                    REPOSICAO_CAB_DATA_CADASTRO + " TIMESTAMP NOT NULL " +
                    ") ";

    /**
     * ID is the INTEGER PRIMARY KEY. Six columns are NOT NULL, while ID_LOCAL_ESTOQUE and COD_EMP
     * are nullable INTEGER.
     */
    public static final String CRIAR_TABELA_SELECAO_PROD_CAB =
            "CREATE TABLE IF NOT EXISTS " + TBL_SELECAO_PROD_CAB + "(" +
                    SELECAO_PROD_CAB_ID + " INTEGER PRIMARY KEY, " +
                    SELECAO_PROD_CAB_COD_FUNC + " TEXT NOT NULL, " +
                    SELECAO_PROD_CAB_TIPO + " TEXT NOT NULL, " +
                    SELECAO_PROD_CAB_SITUACAO + " TEXT NOT NULL, " +
                    SELECAO_PROD_CAB_OBS + " TEXT NOT NULL, " +
                    SELECAO_PROD_CAB_NOME_FUNC + " TEXT NOT NULL, " +
                    SELECAO_PROD_CAB_ID_LOCAL_ESTOQUE + " INTEGER, " +
                    SELECAO_PROD_CAB_COD_EMP + " INTEGER, " +
                    SELECAO_PROD_CAB_DATA_CADASTRO + " TIMESTAMP NOT NULL " +
                    ") ";

    /**
     * Two TEXT columns with a table-level PRIMARY KEY(COD_SEC,COD_PROD), so duplicate pairs are
     * rejected.
     */
    public static final String CRIAR_TABELA_SECAO_PROD =
            "CREATE TABLE IF NOT EXISTS " + TBL_SECAO_PROD + "(" +
                    SECAO_PROD_COD_SEC + " TEXT," +
                    SECAO_PROD_COD_PROD + " TEXT," +
                    " PRIMARY KEY(" + SECAO_PROD_COD_SEC + "," + SECAO_PROD_COD_PROD + ") " +
                    ")";

    /**
     * ID, DESCRICAO and TIPO are all NOT NULL, and the key is (ID, TIPO).
     */
    public static final String CRIAR_TABELA_SELECAO_PROD_MOTIVO =
            "CREATE TABLE IF NOT EXISTS " + TBL_SELECAO_PROD_MOTIVO + "(" +
                    SELECAO_PROD_MOTIVO_ID + " INTEGER NOT NULL, " +
                    SELECAO_PROD_MOTIVO_DESCRICAO + " TEXT NOT NULL, " +
                    SELECAO_PROD_MOTIVO_TIPO + " TEXT NOT NULL," +
                    " PRIMARY KEY(" + SELECAO_PROD_MOTIVO_ID + ", " + SELECAO_PROD_MOTIVO_TIPO + ") " +
                    ") ";

    /**
     * COD_SEC is the TEXT PRIMARY KEY, and DESCRICAO is the only other column.
     */
    public static final String CRIAR_TABELA_SECAO_TEMP =
            "CREATE TABLE IF NOT EXISTS " +
                    TBL_SECAO_TEMP + "(" +
                    SECAO_TEMP_COD_SEC + " TEXT PRIMARY KEY," +
                    SECAO_TEMP_DESCRICAO + " TEXT " +
                    " )";

    /**
     * Same text as CRIAR_TABELA_SECAO_PROD apart from the table name and constants: two TEXT
     * columns under a composite key.
     */
    public static final String CRIAR_TABELA_SECAO_PROD_TEMP =
            "CREATE TABLE IF NOT EXISTS " + TBL_SECAO_PROD_TEMP + "(" +
                    SECAO_PROD_TEMP_COD_SEC + " TEXT," +
                    SECAO_PROD_TEMP_COD_PROD + " TEXT," +
                    " PRIMARY KEY(" + SECAO_PROD_TEMP_COD_SEC + "," + SECAO_PROD_TEMP_COD_PROD + ") " +
                    ")";

}

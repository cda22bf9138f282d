/*
 * Binds a list of SelecaoProdItem records to RecyclerView rows for a counting screen. Each row
 * shows the item's codes, description, section, expiry and a formatted quantity. A company setting
 * read through Global picks one of two row layouts. The section strip and the row background are
 * coloured from item fields and from tipoContagem. The highlighted row is chosen by an identifier
 * string set from outside, and it changes on screen only when rows are bound again. The click
 * listener given to the constructor is attached to every row view when its ViewHolder is built.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdCab;
import br.com.dravotec.wms2.beans.SelecaoProdItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterContagemProdItens extends RecyclerView.Adapter<ItemListAdapterContagemProdItens.ViewHolder> {
    private Context context;
    private List<SelecaoProdItem> itens;
    ViewHolder holder;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    /**
     * Compared with each item's getIdentificador() during binding; null means no row is
     * highlighted.
     */
    private String identificadorItemSelecionado = null;
    private String situacaoExibicao;
    /**
     * Compared with SelecaoProdCab.TP_BALANCO_RAPIDO on every bind, so it must not be null or
     * equals() throws.
     */
    private String tipoContagem;

    public ItemListAdapterContagemProdItens(Context context,
                                            List<SelecaoProdItem> itens,
                                            String situacaoExibicao,
                                            String tipoContagem,
                                            View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.tipoContagem = tipoContagem;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // A layoutSeparacao() value of 1 inflates the "bkp" row layout, and any other value
        // inflates the standard one. Both layouts must contain every id looked up in ViewHolder,
        // or the setText calls in binding fail on a null view.
        if (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_selecao_prod_itnbkp, parent, false);
            return new ViewHolder(view, onClickListener);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_selecao_prod_itn, parent, false);
            return new ViewHolder(view, onClickListener);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SelecaoProdItem item = itens.get(position);
        if (itens != null) {
            holder.id_estoque_aereo.setText(item.getID_ESTOQUE_AEREO() + "");
            holder.cod_prod.setText(item.getCOD_PROD());
            holder.descricao.setText(item.getProduto().getDescProd());

            holder.codigo.setText(item.getCOD_PROD());
            holder.secao_desc.setText(item.getSecao().getDESCRICAO());

            // A null expiry date shows "INDETERMINADO". Outside the quick-balance-without-expiry
            // case, the same text is written again further down.
            holder.vencimento.setText("Venc: " + (item.getDATA_VENCIMENTO() == null ? "INDETERMINADO" : f.converterDateEmString(item.getDATA_VENCIMENTO().toDate())));
            holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
            // The (int) cast drops any fractional part of the conversion factor, so a factor of 12
            // shows as "x12".
            holder.dun14.setText(item.getProduto().getDUN14() + " x" + (int) item.getProduto().getQTD_CONV());
            // Passing BufferType.SPANNABLE makes the TextView store the formatted quantity as a
            // Spannable.
            holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD(), Double.valueOf(item.getProduto().getQTD_CONV()), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);

            // A section type of "A" gets the grey strip and any other type gets dark green. A null
            // type would throw here.
            if (item.getSecao().getTIPO().equals("A"))
                holder.layout_secao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_battleship_grey3));
            else
                holder.layout_secao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_green_dark));


            // Expiry is hidden only in quick-balance mode when the company does not consider
            // expiry. The else branch sets both views back to VISIBLE because a recycled holder
            // may have been hidden by an earlier bind.
            if (tipoContagem.equals(SelecaoProdCab.TP_BALANCO_RAPIDO) && !Global.getGlobal().getEmpresa().balancoRapidoConsideraVencimento()) {
                holder.vencimento.setVisibility(View.GONE);
                holder.label_vencimento.setVisibility(View.GONE);
            } else {
                holder.vencimento.setText("Venc: " + (item.getDATA_VENCIMENTO() != null ? f.converterDateEmString(item.getDATA_VENCIMENTO().toDate()) : "INDETERMINADO"));
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.label_vencimento.setVisibility(View.VISIBLE);

            }

            int resID;

            //muda a cor do fundo do layout
            boolean selecionado = false;
            if (getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador())) {
                selecionado = true;
            }

            // In quick-balance mode the background is always transparent, and the selected row
            // only adds a black border.
            if (tipoContagem.equals(SelecaoProdCab.TP_BALANCO_RAPIDO)) {
                resID = selecionado ? R.drawable.background_transparent_com_borda_preta : R.drawable.background_transparent;
                holder.layout.setBackground(UIHelper.loadDrawable(context, resID));
            } else {
                // cor conforme o motivo da seleção do item
                if (item.getID_SELECAO_PROD_MOTIVO() == 1) {
                    resID = selecionado ? R.drawable.background_vermelho_muito_claro_com_borda_preta : R.drawable.background_vermelho_muito_claro;
                    holder.layout.setBackground(UIHelper.loadDrawable(context, resID));
                } else if (item.getID_SELECAO_PROD_MOTIVO() == 2) {
                    resID = selecionado ? R.drawable.background_battleship_grey_com_borda_preta : R.drawable.background_battleship_grey;
                    holder.layout.setBackground(UIHelper.loadDrawable(context, resID));
                } else if (item.getID_SELECAO_PROD_MOTIVO() == 3) {
                    resID = selecionado ? R.drawable.background_orangered_muito_claro_com_borda_preta : R.drawable.background_orangered_muito_claro;
                    holder.layout.setBackground(UIHelper.loadDrawable(context, resID));
                } else if (item.getID_SELECAO_PROD_MOTIVO() == 4) {
                    resID = selecionado ? R.drawable.background_roxo_muito_claro_com_borda_preta : R.drawable.background_roxo_muito_claro;
                    holder.layout.setBackground(UIHelper.loadDrawable(context, resID));

                } else if (item.getID_SELECAO_PROD_MOTIVO() == 5) {
                    resID = selecionado ? R.drawable.background_verde_escuro_3_com_borda_preta : R.drawable.background_verde_escuro_3;
                    holder.layout.setBackground(UIHelper.loadDrawable(context, resID));
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        // The count is taken straight from the list, which must be non-null.
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items move.
        return position;
    }

    /**
     * Looks up every row view once per inflated layout, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView id_estoque_aereo;
        TextView cod_prod;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd;
        RelativeLayout layout;
        TextView secao_desc;
        RelativeLayout layout_secao;
        TextView vencimento;
        TextView label_vencimento;


        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            layout_secao = itemView.findViewById(R.id.ll_item_list_selecao_prod_itn_secao);
            id_estoque_aereo = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_id_estoque_aereo);
            cod_prod = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_cod_prod);
            descricao = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_descricao);
            ean13 = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_ean13);
            dun14 = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_dun14);
            codigo = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_codigo);

            qtd = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_qtd);
            secao_desc = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_secao_desc);
            vencimento = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_vencimento);
            label_vencimento = itemView.findViewById(R.id.tv_item_list_selecao_prod_itn_vencimento_label);


            itemView.setOnClickListener(onClickListener);
            // The long-click handler is read from the adapter field at holder creation and
            // attached only when it is non-null at that moment.
            if (onLongClickListener != null)
                itemView.setOnLongClickListener(onLongClickListener);


        }
    }
}

/*
 * Binds a list of ViagemItem rows into the item_list_viagem_retorno layout for a RecyclerView.
 * Each row shows product codes, description, section, EAN with unit, DUN14 with conversion factor,
 * expiry date, and one quantity picked by the display mode given at construction. The selection is
 * kept only as an item identifier string set from outside, and each bind compares it with the
 * row's item to choose a bordered background. Every row forwards its clicks to the single listener
 * passed in, so the caller must work out which row was tapped.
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
import br.com.dravotec.wms2.beans.ViagemItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterRetornoViagemItens extends RecyclerView.Adapter<ItemListAdapterRetornoViagemItens.ViewHolder> {
    private Context context;
    private List<ViagemItem> itens;
    /**
     * Fixed for the adapter's lifetime; chooses which quantity goes into qtd_pendente and must be
     * non-null, since equals is called on it.
     */
    private String situacaoExibicao;
    private View.OnClickListener onClickListener;

    /**
     * Null means no row is highlighted; otherwise holds the getIdentificador() value of the
     * highlighted item.
     */
    private String identificadorItemSelecionado = null;

    public ItemListAdapterRetornoViagemItens(Context context, List<ViagemItem> itens, String situacaoExibicao, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }



    public String getIdentificadorItemSelecionado(){
        return identificadorItemSelecionado;
    }

    /**
     * Only stores the value; rows already on screen keep their background until they are bound
     * again, for example after the caller notifies the adapter of a change.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado){
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_viagem_retorno, parent, false);

        // Every holder gets the same listener, attached to the whole row.
        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViagemItem item = itens.get(position);

        if( itens != null ) {
            holder.cod_prod.setText(item.getCOD_PROD());
            holder.cod_viagem.setText(item.getCOD_VIAGEM());
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            // A product without a section gets an empty text, so a recycled row never keeps the
            // previous item's section.
            holder.secao_desc.setText(item.getProduto().getSecao() != null ? item.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
            // The int cast drops the fraction of QTD_CONV: 12.0 shows as "x12", 2.5 as "x2".
            holder.dun14.setText(item.getProduto().getDUN14() + " x" + (int) item.getProduto().getQTD_CONV());

            // Without an expiry date the row reads "Indeterminado"; both branches set text, so a
            // recycled holder never keeps an old date.
            if (item.getDATA_VENCIMENTO() != null) {
                holder.vencimento.setText(f.converterDateEmString(item.getDATA_VENCIMENTO().toDate()));
            } else {
                holder.vencimento.setText("Indeterminado");
            }

            // Each mode passes a different quantity with the same conversion factor and units: "C"
            // passes QTD_CONFERIDO in the confirmado color, "A" QTD_AVARIA in falta, and "F"
            // QTD_FALTA in pendente, with the text set as SPANNABLE.
            if (situacaoExibicao.equals("C")){
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONFERIDO(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
            } else if( situacaoExibicao.equals("A") ) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_AVARIA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.falta));
            } else if( situacaoExibicao.equals("F") ) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_FALTA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            } else {
                // Any other mode shows a literal "0" in the pendente color.
                holder.qtd_pendente.setText("0");
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            }

            // Matching by identifier rather than position keeps the highlight on the same item if
            // its position changes; the else branch resets recycled holders that were highlighted
            // before.
            if( getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador()) ){
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
            }
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed before them.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView cod_prod, cod_viagem, descricao, ean13, dun14, codigo, qtd_pendente, qtd_conferido, vencimento, secao_desc;

        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod  = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_cod_prod);
            cod_viagem = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_cod_viagem);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_descricao);
            ean13 = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_ean13);
            dun14 = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_dun14);
            codigo = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_codigo);
            vencimento = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_vencimento);
            qtd_pendente = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_pendente);
            secao_desc = (TextView) itemView.findViewById(R.id.tv_item_list_viagem_retorno_secao_desc);

            // Taps anywhere on the row reach the shared listener.
            itemView.setOnClickListener(onClickListener);
        }
    }
}

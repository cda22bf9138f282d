/*
 * Binds the items of one conference volume into RecyclerView rows, taking the item list from the
 * volume when the adapter is built. Each row shows the product's codes, description, section, EAN
 * and DUN text, expiry and one quantity, picked by the display mode fixed at construction. The row
 * whose item identifier equals the stored selected identifier gets a black-bordered background;
 * all other rows get the plain one. One click listener from the caller is attached to every row in
 * its ViewHolder. Setting the selected identifier only stores it, so the highlight moves once the
 * rows are bound again.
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
import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaNota2VolumeItens extends RecyclerView.Adapter<ItemListAdapterConferenciaNota2VolumeItens.ViewHolder> {

    /**
     * The list returned by getItens() at construction; the count and every bind read this same
     * reference.
     */
    private List<ConferenciaNota2VolumeItem> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * "EP", "C" or "E" choose which quantity fills qtd_pendente; with any other value that view is
     * left untouched on bind.
     */
    private String situacaoExibicao;
    /**
     * Null means no row is highlighted; otherwise it is compared with each item's
     * getIdentificador().
     */
    private String identificadorItemSelecionado = null;
    ViewHolder holder;


    public ItemListAdapterConferenciaNota2VolumeItens(Context c, ConferenciaNota2Volume conferenciaNota2Volume, String situacaoExibicao, View.OnClickListener onClickListener){
        this.context = c;
        this.itens = conferenciaNota2Volume.getItens();
        this.situacaoExibicao = situacaoExibicao;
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
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the row root are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferencia_nota_itens2_volume_contagem

                , parent, false);

        return new ViewHolder(view, this.onClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ConferenciaNota2VolumeItem item = this.itens.get(position);

        if (this.itens != null) {
            holder.cod_prod.setText(item.getCOD_PROD());

            // The int ID is turned into a String because setText(int) would treat the number as a
            // string resource id.
            holder.id_conf_volume.setText(Integer.toString(item.getID_CONF_VOLUME()));
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            // Items without an expiry get an empty string, so a recycled row never keeps the
            // previous item's date.
            holder.vencimento.setText(item.getDATA_VENCIMENTO() != null ? f.converterDateEmStringSemHora(item.getDATA_VENCIMENTO().toDate()) : "");
            holder.secao_desc.setText(item.getProduto().getSecao() != null ? item.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
            // QTD_CONV is cast to int, which truncates: 12.0 shows as "x12" and 2.5 would show as
            // "x2".
            holder.dun14.setText(item.getProduto().getDUN14() + " x" + (int)item.getProduto().getQTD_CONV());


            // The pending mode passes getQtd_pendente() directly and uses the pending color; "C"
            // and "E" unbox QTD and QTD_ENDERECADA with doubleValue and both use the confirmed
            // color.
            if (this.situacaoExibicao.equals("EP")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQtd_pendente(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.pendente));
            }
            else if (this.situacaoExibicao.equals("C")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD().doubleValue(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.confirmado));
            }
            else if (this.situacaoExibicao.equals("E")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_ENDERECADA().doubleValue(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.confirmado));
            }


            // The null check comes first so equals is never called on a null identifier; both
            // branches set a background so a recycled row drops an old border.
            if (this.getIdentificadorItemSelecionado() != null && this.getIdentificadorItemSelecionado().equals(item.getIdentificador()))
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_gray_light2_com_borda_preta));
            else{
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_gray_light2));
            }



        }

    }


    @Override
    public int getItemCount() {
        // No cap: every item in the volume's list gets a row.
        return this.itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they follow the row rather than the item if the list changes
        // order.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView cod_prod;
        TextView id_conf_volume;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        TextView vencimento;


        /**
         * Views are looked up once per inflated row so binding only sets values.
         */
        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_cod_prod);
            id_conf_volume = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_id_conf_volume);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_descricao);
            ean13 = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_ean13);
            dun14 = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_dun14);
            codigo = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_codigo);
            qtd_pendente = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_pendente);
            secao_desc = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_secao_desc);
            vencimento = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_volume_contagem_vencimento);


            // The listener gets only the clicked row view, so which item was clicked has to be
            // worked out from that view.
            itemView.setOnClickListener(onClickListener);

        }

    }


}

/*
 * Lists CargaItem entries in a RecyclerView, one row per item. Each row shows the product and load
 * codes, description, section, EAN with unit, DUN14 with conversion factor, and the pending and
 * missing quantities. Apart from the two codes and the quantities, every value is read from the
 * item's nested Produto, so each item needs a non-null Produto. Tapping a row goes to the single
 * listener given to the constructor.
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
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterCargaItens extends RecyclerView.Adapter<ItemListAdapterCargaItens.ViewHolder> {


    private Context context;
    /**
     * The caller's list, read live. Changes show up only after the adapter is notified.
     */
    private List<CargaItem> itens;

    private View.OnClickListener onClickListener;


    public ItemListAdapterCargaItens(Context context, List<CargaItem> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    ViewHolder holder;

    @Override
    public ItemListAdapterCargaItens.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_carga_itens, parent, false);

        return new ItemListAdapterCargaItens.ViewHolder(view,onClickListener);
    }

    @Override
    public void onBindViewHolder(ItemListAdapterCargaItens.ViewHolder holder, final int position) {
        final CargaItem item = itens.get(position);

        if(itens!=null){
            // The product code fills both cod_prod and codigo.
            holder.cod_prod.setText(item.getCOD_PROD());
            holder.cod_bord.setText(item.getCOD_BORD());
            // getProduto() is dereferenced with no check, which makes a non-null Produto a
            // precondition for binding.
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            // A product without a section shows an empty string instead of a description.
            holder.secao_desc.setText(item.getProduto().getSecao() != null?item.getProduto().getSecao().getDESCRICAO():"");
            holder.ean13.setText(item.getProduto().getEAN()+" "+item.getProduto().getUNIDADE());
            // The cast drops the fractional part of the conversion factor. A factor of 12.0 shows
            // as "x12", and 2.5 would show as "x2".
            holder.dun14.setText(item.getProduto().getDUN14()+" x"+(int)item.getProduto().getQTD_CONV());
            // SPANNABLE stores the text as a Spannable so spans can be applied to it after it is
            // set.
            holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQtd_pendente(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);

            // The missing quantity is the sum of four shortfall fields. For example, 2 + 0 + 1 +
            // 0.5 gives 3.5, which is then written with the product's conversion factor and units.
            holder.qtd_falta.setText(f.formataTextoQtdProduto(item.getQTD_FALTA()
                            + item.getQTD_FALTA_LOCAL()
                            + item.getQTD_FALTA_CONFERENCIA()
                            + item.getQTD_FALTA_CONFERENCIA_LOCAL(),
                    item.getProduto().getQTD_CONV(),item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
        }

    }


    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * The id is the position, so it does not follow an item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once at creation, so binding only fills them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView cod_prod;
        TextView cod_bord;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView qtd_falta;
        TextView secao_desc;


        public ViewHolder(View view,View.OnClickListener listener) {
            super(view);

            layout      = view.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod    = view.findViewById(R.id.tv_item_list_carga_itens_cod_prod);
            cod_bord    = view.findViewById(R.id.tv_item_list_carga_itens_cod_bord);
            descricao   = view.findViewById(R.id.tv_item_list_carga_itens_descricao);
            ean13       = view.findViewById(R.id.tv_item_list_carga_itens_ean13);
            dun14       = view.findViewById(R.id.tv_item_list_carga_itens_dun14);
            codigo      = view.findViewById(R.id.tv_item_list_carga_itens_codigo);
            qtd_pendente = view.findViewById(R.id.tv_item_list_carga_itens_pendente);
            qtd_falta       = view.findViewById(R.id.tv_item_list_carga_itens_falta);
            secao_desc       = view.findViewById(R.id.tv_item_list_carga_itens_secao_desc);


            // Every row gets the same listener, which receives the tapped view rather than a
            // position.
            view.setOnClickListener(listener);
        }
    }
}

/*
 * Lists ReenderecamentoItn entries in item_list_reenderecamento rows and works out each row's
 * section text from the header ReenderecamentoCab and the row position. Each row's delete button
 * stores its position as the selected index and redraws the list. It then reports the item's
 * ID_ITN through the OnExcluirClick callback, if one was set with setOnExcluirClick.
 * getIndexSelected lets the owner read the last tapped position, which is -1 until a button is
 * pressed.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.ReenderecamentoCab;
import br.com.dravotec.wms2.beans.ReenderecamentoItn;

import java.util.ArrayList;

public class ItemListAdapterReenderecamentoItens extends RecyclerView.Adapter<ItemListAdapterReenderecamentoItens.ViewHolder> {

    private OnExcluirClick onExcluirClick;
    /**
     * -1 means no delete button has been tapped yet; only the delete button handler changes it.
     */
    private int index = -1;
    private Context context;
    private ArrayList<ReenderecamentoItn> itens;
    private ReenderecamentoCab cab;
    ViewHolder holder;

    public ItemListAdapterReenderecamentoItens(Context context, ReenderecamentoCab cab, ArrayList<ReenderecamentoItn> itens){
        this.context = context;
        this.cab = cab;
        this.itens = itens;
    }

    public void setOnExcluirClick(OnExcluirClick onExcluirClick){
        this.onExcluirClick = onExcluirClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_reenderecamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ReenderecamentoItn item = itens.get(position);
        if(itens != null) {
            String cod_prod = item.getCOD_PROD();
            // Without an attached Produto, the row shows the product code in place of a
            // description.
            String descricao = item.getProduto() != null ? item.getProduto().getDescProd() : cod_prod;

            // Concatenating with "" turns the int into text; passing an int straight to setText
            // would be read as a string resource id.
            holder.id_itn.setText(""+item.getID_ITN());
            holder.descricao.setText(descricao);
            // The section text depends on the header's RUA, BLOCO and APART_INI and on the row
            // position, so rows after a removed item must be rebound to show updated sections.
            holder.secao.setText(item.getSecao(cab.getRUA(), cab.getBLOCO(), cab.getAPART_INI(), position));
            // Shows the zero-based adapter position, for example 0 for the first row.
            holder.posicao.setText(""+position);
            // The lambda captures this bind's position and item, and each new bind replaces it, so
            // a recycled row reports its current entry.
            holder.btn.setOnClickListener(v->{
                index = position;
                notifyDataSetChanged();
                if(this.onExcluirClick != null){
                    this.onExcluirClick.excluir(item.getID_ITN());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.itens.size();
    }

    public int getIndexSelected(){
        return this.index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView id_itn, descricao, secao, posicao;
        RelativeLayout layout;
        ImageButton btn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            id_itn = itemView.findViewById(R.id.tv_item_list_reenderecamento_id_itn);
            secao = itemView.findViewById(R.id.tv_item_list_reenderecamento_secao);
            posicao = itemView.findViewById(R.id.tv_item_list_reenderecamento_posicao);
            descricao = itemView.findViewById(R.id.tv_item_list_reenderecamento_descricao);
            btn = itemView.findViewById(R.id.btn_item_list_reenderecamento_excluir);
        }
    }

    /**
     * Receives the item's ID_ITN rather than its position; the position is available from
     * getIndexSelected.
     */
    public interface OnExcluirClick{
        void excluir(int id_itn);
    }
}

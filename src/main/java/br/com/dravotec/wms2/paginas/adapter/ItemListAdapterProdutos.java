/*
 * Shows a list of Produto objects in RecyclerView rows inflated from item_list_produto, one row
 * per list entry. onCreateViewHolder inflates a row and passes the click listener given to the
 * constructor on to the ViewHolder, which attaches it to the whole row. As a result every row
 * shares one listener, and the caller must work out which row was tapped. onBindViewHolder fills
 * the row's text views from the Produto at that position and shows either a sale price or a box
 * line, depending on the Empresa checks. It also tints the section strip by the product's picking
 * flag.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterProdutos extends RecyclerView.Adapter<ItemListAdapterProdutos.ViewHolder> {

    private Context context;
    /**
     * Stored by reference, not copied, so changes the owner makes to this list appear only after
     * the adapter is notified; it must not be null, since getItemCount calls size() on it.
     */
    private List<Produto> itens;
    private View.OnClickListener onClickListener;
    ViewHolder holder;

    public ItemListAdapterProdutos(Context context, List<Produto> itens, View.OnClickListener onClickListener){
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's XML layout params resolve against
        // the RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_produto, parent, false);
        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Produto item = itens.get(position);
        if(itens != null) {
            holder.cod_prod.setText(item.getCOD());
            holder.descricao.setText(item.getDescProd());
            // A null supplier code becomes an empty string, so product 123 without one shows "123
            // / " instead of "123 / null".
            String codigo_no_forn = item.getCOD_NO_FOR() != null ? item.getCOD_NO_FOR() : "";
            holder.codigo.setText(item.getCOD() + " / " + codigo_no_forn);
            String secao_desc = item.getSecaoDesc() != null ? item.getSecaoDesc() : "";
            holder.secao_desc.setText(secao_desc);
            holder.ean13.setText(item.getEAN()+" "+item.getUNIDADE());
            // Rows show a "Preço Venda:" label and a formatted PREC_V_01 when f.in over the two
            // Empresa checks is true; otherwise they show "CX:" with DUN14 and the conversion
            // factor.
            if(f.in(Empresa.isSUSSUARANA(), Empresa.isMIXMORAIS())){
                holder.dun14_label.setText("Preço Venda:");
                holder.dun14.setText(f.formatoMoeda(item.getPREC_V_01()));
            } else {
                holder.dun14_label.setText("CX:");
                // The cast truncates QTD_CONV, so 12.0 and 12.7 both display as "x12".
                holder.dun14.setText(item.getDUN14()+" x"+(int)item.getQTD_CONV());
            }
            holder.qtd.setText(f.formataTextoQtdProduto(item.getQtdSecao(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV()));
            // Both colours are set on every bind, so a recycled row never keeps the previous
            // product's picking tint.
            holder.rlSecao.setBackgroundColor(UIHelper.loadColor(this.context,item.isPicking()?R.color.green_dark:R.color.battleship_grey3));
        }
    }

    @Override
    public int getItemCount() {
        return this.itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an id names a slot in the list, not a particular
        // Produto.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView cod_prod, descricao, ean13, dun14, dun14_label, codigo, secao_desc, qtd;
        RelativeLayout layout, rlSecao;

        public ViewHolder(@NonNull View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            rlSecao = itemView.findViewById(R.id.ll_item_list_produto_secao);
            cod_prod = itemView.findViewById(R.id.tv_item_list_produto_cod_prod);

            descricao = itemView.findViewById(R.id.tv_item_list_produto_descricao);
            ean13 = itemView.findViewById(R.id.tv_item_list_produto_ean13);
            dun14 = itemView.findViewById(R.id.tv_item_list_produto_dun14);
            dun14_label = itemView.findViewById(R.id.tv_item_list_produto_dun14_label);
            codigo = itemView.findViewById(R.id.tv_item_list_produto_codigo);
            secao_desc = itemView.findViewById(R.id.tv_item_list_produto_secao_desc);
            qtd = itemView.findViewById(R.id.tv_item_list_produto_qtd);

            // The clicked row View is what the shared listener receives.
            itemView.setOnClickListener(onClickListener);
        }
    }
}

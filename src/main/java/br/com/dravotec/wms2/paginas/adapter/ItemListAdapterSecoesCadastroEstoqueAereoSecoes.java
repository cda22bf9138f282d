/*
 * Lists Secao entries in the item_list_estoque_aereo_secoes_secoes layout, each row showing the
 * section ID, description, quantity and zero-based position, plus an ImageButton. One conversion
 * factor and one pair of units, given at construction, are used to format every row's quantity. A
 * button tap stores that row's position, rebinds all rows and then forwards the click, so the
 * caller's listener learns which row was tapped through getIndexSelected.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapterSecoesCadastroEstoqueAereoSecoes extends RecyclerView.Adapter<ItemListAdapterSecoesCadastroEstoqueAereoSecoes.ViewHolder> {
    ViewHolder holder;
    private Context context;
    private List<Secao> itens;
    /**
     * Shared by all rows: qtdConv and the two units are passed along with each section's own
     * quantity.
     */
    private double qtdConv;
    private String unidade, unidConv;
    private View.OnClickListener onClickListener;

    private List<RelativeLayout> relativeLayoutList = new ArrayList<>();

    /**
     * Position of the row whose button was last tapped; -1 until any tap.
     */
    private int index = -1;

    public ItemListAdapterSecoesCadastroEstoqueAereoSecoes(Context context, double qtdConv, String unidade, String unidConv, List<Secao> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.qtdConv = qtdConv;
        this.unidade = unidade;
        this.unidConv = unidConv;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_estoque_aereo_secoes_secoes, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Secao secao = itens.get(position);

        if (itens != null) {
            // Concatenating with "" hands setText text rather than a number.
            holder.id_secao.setText(secao.getID_ESTOQUE_AEREO_SECAO() + "");
            holder.descricao.setText(secao.getDESCRICAO());
            // The section's public qtdCadastroEstoqueAereoSecoes field is boxed together with the
            // shared conversion factor before the call.
            holder.qtd.setText(f.formataTextoQtdProduto(Double.valueOf(secao.qtdCadastroEstoqueAereoSecoes), Double.valueOf(qtdConv), unidade, unidConv));
            // Zero-based adapter position: the first row shows "0".
            holder.posicao.setText("" + position);

            // The lambda keeps the position from this bind; notifyDataSetChanged rebinds every
            // visible row, so their lambdas get current positions.
            holder.btn.setOnClickListener(x -> {
                // index is set before the callback, so the listener sees this row through
                // getIndexSelected.
                this.index = position;
                notifyDataSetChanged();
                onClickListener.onClick(x);
            });
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    public int getIndexSelected() {
        return index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView id_secao, posicao, qtd, descricao;
        ImageButton btn;

        /**
         * The row itself gets no click listener; only btn does, in onBindViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            id_secao = (TextView) itemView.findViewById(R.id.tv_item_list_estoque_aereo_secoes_secoes_id_secao);
            posicao = (TextView) itemView.findViewById(R.id.tv_item_list_estoque_aereo_secoes_secoes_posicao);
            qtd = (TextView) itemView.findViewById(R.id.tv_item_list_estoque_aereo_secoes_secoes_qtd);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_estoque_aereo_secoes_secoes_descricao);
            btn = (ImageButton) itemView.findViewById(R.id.btn_item_list_estoque_aereo_secoes_secoes_excluir);

        }
    }
}

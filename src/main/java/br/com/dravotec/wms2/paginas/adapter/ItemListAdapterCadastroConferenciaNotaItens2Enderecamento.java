/*
 * Shows each ConferenciaNotaItem2Enderecamento in the given list as a RecyclerView row with its
 * id, section, lot, quantity and due date. The adapter keeps the caller's list and reads it live,
 * so positions map straight onto it. Tapping a row goes to the shared listener passed to the
 * constructor. The delete button reports the row position through OnExcluirClick, which does
 * nothing until setOnExcluirClick has been called.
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
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2Enderecamento;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterCadastroConferenciaNotaItens2Enderecamento
        extends RecyclerView.Adapter<ItemListAdapterCadastroConferenciaNotaItens2Enderecamento.ViewHolder> {


    private Context context;
    /**
     * The same list object the caller passed. Changes the caller makes appear only after the
     * adapter is notified.
     */
    private ArrayList<ConferenciaNotaItem2Enderecamento> itens;

    private View.OnClickListener onClickListener;
    /**
     * Stays null until setOnExcluirClick is called, and while it is null the delete button ignores
     * taps.
     */
    private OnExcluirClick onExcluirClick;

    public void setOnExcluirClick(OnExcluirClick onExcluirClick) {
        this.onExcluirClick = onExcluirClick;
    }

    /**
     * Receives the position that was bound to the row whose delete button was pressed.
     */
    public interface OnExcluirClick {
        void excluir(int position);
    }

    public ItemListAdapterCadastroConferenciaNotaItens2Enderecamento(Context context, ArrayList<ConferenciaNotaItem2Enderecamento> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    ViewHolder holder;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_cadastro_conferencia_nota_itens2_enderecamento, parent, false);

        return new ViewHolder(view,onClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ConferenciaNotaItem2Enderecamento item = itens.get(position);

        if(itens!=null){
            // Concatenating with an empty string turns the id value into text before it reaches
            // setText.
            holder.id_conf_itn_end.setText(item.getId_conf_end()+"");
            holder.secao.setText(item.getNome_secao());
            holder.lote.setText(item.getNr_lote());
            holder.qtd.setText(f.formataTextoQtdProduto(
                    item.getQtd(),
                    item.getQtd_conv(),
                    item.getUnidade(),
                    item.getUnid_conv()
            ));
            holder.vencimento.setText(item.getData_vencimento_formatada());

            // The listener is set again on every bind because holders are reused. It captures the
            // position at bind time, so after removing an item the caller must notify the adapter
            // so rows rebind with current positions.
            holder.btnExcluir.setOnClickListener(v->{
                if(onExcluirClick != null){
                    onExcluirClick.excluir(position);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items shift and does not identify an
        // item across updates.
        return position;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView id_conf_itn_end;
        TextView secao;
        TextView vencimento;
        TextView lote;
        TextView qtd;
        ImageButton btnExcluir;

        public ViewHolder(View view,View.OnClickListener listener) {
            super(view);

            layout      = view.findViewById(R.id.rl_vendas_itens_list_raiz);

            id_conf_itn_end = view.findViewById(R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_id_conf_itn_end);
            secao = view.findViewById(R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_secao);
            vencimento = view.findViewById(R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_venc);
            lote = view.findViewById(R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_lote);
            qtd = view.findViewById(R.id.tv_item_list_cadastro_conferencia_nota_itens2_enderecamento_qtd);
            btnExcluir =view.findViewById(R.id.btn_item_list_cadastro_conferencia_nota_itens2_enderecamento_excluir);

            // The whole row shares one listener, which receives the clicked view and not a
            // position.
            view.setOnClickListener(listener);
        }
    }
}

/*
 * Displays NotaFiscalItem records in a RecyclerView. Each row shows product code, note number,
 * description, section, EAN with unit, DUN14 with conversion factor, and a formatted quantity. The
 * quantity shown depends on the company's conferenciaCega() setting and on situacaoExibicao. The
 * row whose getIdentificador() matches identificadorItemSelecionado gets a black-bordered
 * background. Every row view forwards taps to the listener passed to the constructor, attached
 * once when its ViewHolder is created.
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
import br.com.dravotec.wms2.beans.NotaFiscalItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterNotaItens extends RecyclerView.Adapter<ItemListAdapterNotaItens.ViewHolder> {
    ViewHolder holder;
    private Context context;
    private List<NotaFiscalItem> itens;
    private View.OnClickListener onClickListener;
    private String situacaoExibicao;
    /**
     * Identifier of the highlighted item, compared with getIdentificador() during binding. Null
     * highlights no row.
     */
    private String identificadorItemSelecionado = null;

    public ItemListAdapterNotaItens(Context context, List<NotaFiscalItem> itens,String situacaoExibicao, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    /**
     * Only stores the value. Rows show the new highlight after they are rebound, for example by
     * notifyDataSetChanged.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ItemListAdapterNotaItens.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_list_nota_itens, viewGroup, false);

        // Passing the listener to the ViewHolder attaches it once per created row view instead of
        // on every bind.
        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(ItemListAdapterNotaItens.ViewHolder holder, int i) {
        NotaFiscalItem jnota = itens.get(i);
        if (itens != null) {
            holder.cod_prod.setText(jnota.getCOD_PROD());
            holder.nota_fiscal.setText(Integer.toString(jnota.getID_NOTA_FISCAL()));
            holder.descricao.setText(jnota.getProduto().getDescProd());
            holder.codigo.setText(jnota.getCOD_PROD());
            // The section is optional, and a product without one shows an empty string.
            holder.secao_desc.setText((jnota.getProduto().getSecao() != null)?jnota.getProduto().getSecao().getDESCRICAO():"");
            holder.ean13.setText(jnota.getProduto().getEAN() + " " + jnota.getProduto().getUNIDADE());
            // The (int) cast shows the conversion factor as a whole number, so a factor of 12
            // reads "x12".
            holder.dun14.setText(jnota.getProduto().getDUN14() + " x" + ((int) jnota.getProduto().getQTD_CONV()));

            // When the company's conferenciaCega() is true, the locally counted quantity is shown
            // in the pendente color, whatever situacaoExibicao holds.
            if (Global.getGlobal().getEmpresa().conferenciaCega()) {
                // The text is set with BufferType.SPANNABLE, so the TextView holds it in a form
                // that can carry spans.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(jnota.getQTD_CONFERIDO_LOCAL(),jnota.getProduto().getQTD_CONV(),jnota.getProduto().getUNIDADE(),jnota.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            } else {
                // "P" shows the pending quantity in the pendente color. "S" shows the stored plus
                // the local counted quantity in the confirmado color, so 10 and 2 pass 12 to the
                // formatter.
                if (situacaoExibicao.equals("P")) {
                    holder.qtd_pendente.setText(f.formataTextoQtdProduto(jnota.getQtd_pendente(),jnota.getProduto().getQTD_CONV(),jnota.getProduto().getUNIDADE(),jnota.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
                } else if (situacaoExibicao.equals("S")) {
                    holder.qtd_pendente.setText(f.formataTextoQtdProduto((jnota.getQTD_CONFERIDO() + jnota.getQTD_CONFERIDO_LOCAL()),jnota.getProduto().getQTD_CONV(),jnota.getProduto().getUNIDADE(),jnota.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
                }
            }

            // Both branches set a background, so a recycled row loses a border it showed at
            // another position.
            if (getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(jnota.getIdentificador())) {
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
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches one row's child views by id and attaches the adapter's click listener to the row
     * view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView cod_prod;
        TextView nota_fiscal;
        TextView descricao;
        TextView codigo;
        TextView secao_desc;
        TextView ean13;
        TextView dun14;
        TextView qtd_pendente;

        public ViewHolder(View view, View.OnClickListener onClickListener) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_cod_prod);
            nota_fiscal = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_nota_fiscal);
            descricao = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_descricao);
            ean13 = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_ean13);
            dun14 = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_dun14);
            codigo = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_codigo);
            qtd_pendente = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_pendente);
            secao_desc = (TextView) view.findViewById(R.id.tv_item_list_nota_itens_secao_desc);
            // Putting the listener on the whole row view makes that row view the argument the
            // listener receives on a tap.
            view.setOnClickListener(onClickListener);
        }
    }
}

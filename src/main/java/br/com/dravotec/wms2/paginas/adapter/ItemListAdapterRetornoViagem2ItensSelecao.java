/*
 * Fills a plain list widget with the items of one Viagem2, taken from getItensPorProduto, using
 * the same row layout and field formatting as the RecyclerView item adapter. getCount, getItem and
 * getView each read that list from the Viagem2 on every call, so they follow its current contents.
 * The display mode and the highlighted identifier are fixed at construction and have no setter, so
 * showing a different selection needs a new adapter. Rows are recycled through convertView: each
 * row's ViewHolder is stored as the row's tag, so field lookups run only when a row is first
 * inflated.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Viagem2;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

public class ItemListAdapterRetornoViagem2ItensSelecao extends BaseAdapter {

    private Context context;
    /**
     * Source of every row; it must not be null, since every count and lookup goes through
     * viagem.getItensPorProduto().
     */
    private Viagem2 viagem;
    /**
     * Uses the same codes as the RecyclerView adapter: P, C, A, F or S choose the quantity shown,
     * and anything else shows 0; it must not be null.
     */
    private String situacaoExibicao;
    /**
     * Compared by equals with each item's identifier; null highlights nothing.
     */
    private String identificadorItemSelecionado;

    public ItemListAdapterRetornoViagem2ItensSelecao(Context context, Viagem2 viagem, String situacaoExibicao, String identificadorItemSelecionado)
    {
        this.context = context;
        this.viagem = viagem;
        this.situacaoExibicao = situacaoExibicao;
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    /**
     * Reassigned on every getView call to the holder of the row being bound, so it only reflects
     * the most recent row.
     */
    ViewHolder holder;

    @Override
    public int getCount() {
        return viagem.getItensPorProduto().size();
    }

    @Override
    public Viagem2Item getItem(int i) {
        // The cast assumes every element of getItensPorProduto is a Viagem2Item; any other element
        // throws ClassCastException.
        return (Viagem2Item) viagem.getItensPorProduto().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in getItensPorProduto.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with a null root, so no parent's layout parameters are applied; the new
            // holder is stored as the view's tag for later reuse.
            convertView = inflater.inflate(R.layout.item_list_viagem2_retorno, null);
            convertView.setTag( holder = new ViewHolder(convertView) );
        } else {
            // A recycled row already carries its holder, so only the data is rebound.
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the element directly rather than through getItem; a null element skips binding,
        // and the recycled view is returned with its earlier contents.
        Viagem2Item item = (Viagem2Item) viagem.getItensPorProduto().get(position);

        if (item != null) {
            holder.cod_prod.setText( item.getCOD_PROD() );
            // Converted to text by concatenation before setText.
            holder.id_devolucao_itn.setText( "" + item.getID_DEVOLUCAO_ITN() );
            holder.cod_viagem.setText( item.getCOD_VIAGEM() );
            // Requires getDevolucao and getProduto to be non-null; of the nested lookups, only the
            // section is checked below.
            holder.cod_carga.setText( "Car: " + item.getDevolucao().getCOD_BORD() );
            holder.cod_ped.setText( "Ped: " + item.getDevolucao().getCOD_PED() );
            String desc = item.getProduto().getDescProd();
            holder.descricao.setText(desc);
            holder.codigo.setText( item.getCOD_PROD() );
            holder.secao_desc.setText( item.getProduto().getSecao() != null ? item.getProduto().getSecao().getDESCRICAO() : "" );
            String ean13 = item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE();
            holder.ean13.setText( ean13 );
            // A conversion factor of 24.0 gives the DUN-14 code followed by " x24"; the int cast
            // drops any fraction.
            String dun14 = item.getProduto().getDUN14() + " x" + ((int) item.getProduto().getQTD_CONV());
            holder.dun14.setText(dun14);
            holder.motivo_desc.setText(item.getDevolucao().getMOTIVO_DESCRICAO());

            //vencimento.
            if (item.getDATA_VENCIMENTO() != null)
                holder.vencimento.setText( f.converterDateEmString(item.getDATA_VENCIMENTO().toDate()) );
            else
                holder.vencimento.setText("Indeterminado");

            //qtd_pendente.
            if (situacaoExibicao.equals("P")){
                // Mode P shows the pending quantity; like every mode branch, it passes the
                // conversion factor and both unit names and sets the result as a Spannable buffer.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQtdPendente(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.pendente) );
            } else if (situacaoExibicao.equals("C")){
                // Mode C shows the conferred quantity in the confirmado colour.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_CONFERIDO(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.confirmado) );
            } else if (situacaoExibicao.equals("A")){
                // Mode A shows the damaged quantity; in this adapter A uses the falta colour,
                // while F and S use confirmado.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_AVARIA(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.falta) );
            } else if (situacaoExibicao.equals("F")){
                // Mode F shows the shortage quantity.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_FALTA(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.confirmado) );
            } else if (situacaoExibicao.equals("S")){
                // Mode S shows the surplus quantity.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_SOBRA(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.confirmado) );
            } else {
                // Any other mode writes 0, which also replaces a recycled row's previous quantity.
                holder.qtd_pendente.setText("0");
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.pendente) );
            }

            // Item selecionado recebe fundo com borda.
            if (identificadorItemSelecionado != null && identificadorItemSelecionado.equals(item.getIdentificador())) {
                // Both branches set a background so a recycled row never keeps another item's
                // highlight.
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
            }

        }

        // Returns the newly inflated or recycled row, filled for this position when its item is
        // not null.
        return convertView;
    }

    /**
     * Uses RecyclerView.ViewHolder only as a container for the looked-up views; this adapter keeps
     * each holder in the row's tag instead of handing it to a RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView cod_prod;
        TextView id_devolucao_itn;
        TextView cod_viagem;
        TextView cod_carga;
        TextView cod_ped;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView vencimento;
        TextView qtd_pendente;
        TextView qtd_conferido;
        TextView secao_desc;
        TextView motivo_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_cod_prod);
            id_devolucao_itn = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_id_devolucao_itn);
            cod_viagem = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_cod_viagem);
            cod_carga = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_carga);
            cod_ped = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_pedido);
            descricao = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_descricao);
            ean13 = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_ean13);
            dun14 = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_dun14);
            codigo = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_codigo);
            vencimento = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_vencimento);
            qtd_pendente = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_pendente);
            secao_desc = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_secao_desc);
            motivo_desc = itemView.findViewById(R.id.tv_item_list_viagem2_retorno_motivo);
        }
    }
}

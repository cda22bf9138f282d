/*
 * Binds a list of Viagem2Item records to RecyclerView rows built from item_list_viagem2_retorno.
 * Each row shows product, order, load, expiry and reason text, plus one quantity chosen by a
 * single-letter display mode. The mode and the click listener are fixed at construction, while the
 * highlighted row is tracked by an identifier string that callers read and set through the getter
 * and setter. onCreateViewHolder inflates a row and looks up its views once in ViewHolder, and
 * onBindViewHolder fills those views for each position. Binding resets every field so recycled
 * rows carry nothing over from earlier items.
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
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterRetornoViagem2Itens extends RecyclerView.Adapter<ItemListAdapterRetornoViagem2Itens.ViewHolder> {

    /**
     * Used only to load the colours and drawables applied while binding rows.
     */
    private Context context;
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so it must not be
     * null, and changes made through another reference show only after the caller notifies the
     * adapter.
     */
    private List<Viagem2Item> itens;
    /**
     * One of "P", "C", "A", "F" or "S" chooses which quantity each row shows, and any other value
     * shows "0"; it must not be null because equals is called on it in every bind.
     */
    private String situacaoExibicao;
    /**
     * Shared by all rows: ViewHolder attaches the same listener to each row's root view.
     */
    private View.OnClickListener onClickListener;

    /**
     * Compared by equals with each item's getIdentificador; null means no row is highlighted.
     */
    private String identificadorItemSelecionado = null;

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    /**
     * Only stores the value: rows already on screen keep their old background until the caller
     * notifies the adapter so they are bound again.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    public ItemListAdapterRetornoViagem2Itens(
            Context context, List<Viagem2Item> itens, String situacaoExibicao, View.OnClickListener onClickListener)
    {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    ViewHolder holder;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        // Inflating with the parent but attachToRoot false applies the row's layout parameters for
        // the RecyclerView and leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_viagem2_retorno, parent, false);

        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        Viagem2Item item = itens.get(i);

        if (itens != null) {
            holder.cod_prod.setText( item.getCOD_PROD() );
            // Concatenating with an empty string turns the value into text before it reaches
            // setText.
            holder.id_devolucao_itn.setText( "" + item.getID_DEVOLUCAO_ITN() );
            holder.cod_viagem.setText( item.getCOD_VIAGEM() );
            // getDevolucao and getProduto are dereferenced without checks, so each item needs both
            // set; only the section lookup below tolerates a null.
            holder.cod_carga.setText( "Car: " + item.getDevolucao().getCOD_BORD() );
            holder.cod_ped.setText( "Ped: " + item.getDevolucao().getCOD_PED() );
            String desc = item.getProduto().getDescProd();
            holder.descricao.setText(desc);
            // The product code is written to two views, cod_prod above and codigo here.
            holder.codigo.setText( item.getCOD_PROD() );
            holder.secao_desc.setText( item.getProduto().getSecao() != null ? item.getProduto().getSecao().getDESCRICAO() : "" );
            // Shows the EAN and then the base unit, separated by a space.
            String ean13 = item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE();
            holder.ean13.setText( ean13 );
            // The conversion factor is cast to int, so a factor of 12.0 shows as the DUN-14 code
            // followed by " x12", and any fractional part is dropped.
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
                // Mode P shows the pending quantity; every mode branch passes the product's
                // conversion factor and both unit names along with its quantity and stores the
                // result as a Spannable buffer.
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
                // Mode A shows the damaged quantity, coloured like the pending mode.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_AVARIA(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.pendente) );
            } else if (situacaoExibicao.equals("F")){
                // Mode F shows the shortage quantity in the falta colour.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_FALTA(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.falta) );
            } else if (situacaoExibicao.equals("S")){
                // Mode S shows the surplus quantity, also in the falta colour.
                holder.qtd_pendente.setText( f.formataTextoQtdProduto(
                        item.getQTD_SOBRA(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.falta) );
            } else {
                // Any other mode writes a literal 0, so a recycled row never keeps a previous
                // item's quantity.
                holder.qtd_pendente.setText("0");
                holder.qtd_pendente.setTextColor( UIHelper.loadColor(context, R.color.pendente) );
            }

            // Item selecionado recebe fundo com borda.
            if (getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador())) {
                // The background is set in both branches because rows are recycled; without the
                // else branch, a reused view would keep the bordered background of a previously
                // selected item.
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
            }

        }
    }

    @Override
    public int getItemCount() {
        // The list is counted directly, so it must be non-null whenever the RecyclerView asks for
        // the size.
        return itens.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so an item's id changes whenever items are inserted or removed
        // before it.
        return i;
    }

    /**
     * Holds a row's views, looked up once when the row is inflated so that each later bind only
     * sets their contents.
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

        public ViewHolder(@NonNull View itemView, View.OnClickListener onClickListener) {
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

            // The listener goes on the whole row; a null listener is skipped and the row gets no
            // click handler.
            if (onClickListener != null)
                itemView.setOnClickListener(onClickListener);

        }
    }
}

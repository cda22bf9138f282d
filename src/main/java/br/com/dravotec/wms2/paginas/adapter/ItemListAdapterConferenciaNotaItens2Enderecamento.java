/*
 * Turns a received note's items into list rows for the addressing step, filling product codes,
 * description, section, barcodes and expiry date in each row. The constructor takes the item list
 * and an auto-addressing flag from the note, and `situacaoExibicao` picks one of three quantities
 * (pending addressing, addressed, shortage) with a matching color. The caller marks one row by
 * setting `identificadorItemSelecionado`. The setter does not redraw, so the caller must notify
 * the adapter before the bordered background moves. One click listener from the caller is attached
 * to every row's root view, so the caller gets the clicked row view itself.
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
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaNotaItens2Enderecamento extends RecyclerView.Adapter<ItemListAdapterConferenciaNotaItens2Enderecamento.ViewHolder> {

    ViewHolder holder;
    /**
     * Taken once from the note in the constructor; the row count and every bind read this list, so
     * it must be non-null before the adapter is used.
     */
    private List<ConferenciaNotaItem2> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Compared with each item's getIdentificador() during binding; null means no row gets the
     * bordered background.
     */
    private String identificadorItemSelecionado = null;
    /**
     * Must be non-null, since onBindViewHolder calls equals on it; the match is exact and
     * case-sensitive, and any other value leaves the quantity text and color as the layout or an
     * earlier bind left them.
     */
    private String situacaoExibicao; // EP = Pendente de endereçamento, E = Endereçado, F = Falta
    /**
     * True only when the note's ENDERECA_AUTO is exactly "S"; it is used only to decide whether
     * the expiry date is shown.
     */
    private boolean enderecaAuto;

    public ItemListAdapterConferenciaNotaItens2Enderecamento(Context context, ConferenciaNota2 nota, String situacaoExibicao, View.OnClickListener onClickListener){

        this.context = context;
        this.itens = nota.getItens();
        // getENDERECA_AUTO() must return non-null here or the constructor throws; lowercase "s"
        // counts as false.
        this.enderecaAuto = nota.getENDERECA_AUTO().equals("S");
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {return identificadorItemSelecionado;}
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {this.identificadorItemSelecionado = identificadorItemSelecionado;}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_conferencia_nota_itens2_enderecamento, parent, false);
        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ConferenciaNotaItem2 conferenciaNotaItem2 = itens.get(position);
        if (itens != null) {

            holder.cod_prod.setText(conferenciaNotaItem2.getCOD_PROD());
            // ID_CONF_ITN is an int, so it is turned into text before being shown.
            holder.id_conf_itn.setText(Integer.toString(conferenciaNotaItem2.getID_CONF_ITN()));
            holder.descricao.setText(conferenciaNotaItem2.getProduto().getDescProd());
            holder.codigo.setText(conferenciaNotaItem2.getCOD_PROD());
            // A product without a section shows an empty text instead of failing on
            // getDESCRICAO().
            holder.secao_desc.setText(conferenciaNotaItem2.getProduto().getSecao() != null ? conferenciaNotaItem2.getProduto().getSecao().getDESCRICAO() : "");
            // Joins EAN and unit with a space, for example EAN "123" and unit "UN" give "123 UN".
            holder.ean13.setText(conferenciaNotaItem2.getProduto().getEAN() + " " + conferenciaNotaItem2.getProduto().getUNIDADE());
            // The cast drops the fraction of the conversion factor: DUN14 "D" with QTD_CONV 12.0
            // gives "D x12", and 2.5 gives "D x2".
            holder.dun14.setText(conferenciaNotaItem2.getProduto().getDUN14() + " x" + (int)conferenciaNotaItem2.getProduto().getQTD_CONV());
            // A missing expiry date is shown as "Indeterminado"; otherwise the date is formatted
            // without the time.
            holder.vencimento.setText(conferenciaNotaItem2.getDATA_VENCIMENTO() != null ?
                                      f.converterDateEmStringSemHora(conferenciaNotaItem2.getDATA_VENCIMENTO().toDate()) : "Indeterminado");

            // The three company and note checks are tried in order and all lead to the same
            // result, so the expiry date is visible if any one is true and hidden (GONE, taking no
            // space) only when all are false; the company settings are read again on every bind.
            if (Global.getGlobal().getEmpresa().conferenciaEntradaCriaVolumeAutomaticamente()) {
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.vencimento_label.setVisibility(View.VISIBLE);
            }
            else if (Global.getGlobal().getEmpresa().conferenciaEntradaMovimentaAutomaticamente(null)) {
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.vencimento_label.setVisibility(View.VISIBLE);
            }
            else if (enderecaAuto) {
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.vencimento_label.setVisibility(View.VISIBLE);
            }
            else {
                holder.vencimento.setVisibility(View.GONE);
                holder.vencimento_label.setVisibility(View.GONE);
            }

            // Each mode reads a different quantity, formats it with the product's conversion
            // factor and units, and sets its own color. E and F call doubleValue() on
            // QTD_ENDERECADA and QTD_FALTA, so those must be non-null in those modes.
            if (situacaoExibicao.equals("EP")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(conferenciaNotaItem2.getQtd_pendente_enderecamento(), conferenciaNotaItem2.getProduto().getQTD_CONV(), conferenciaNotaItem2.getProduto().getUNIDADE(), conferenciaNotaItem2.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            }
            else if (situacaoExibicao.equals("E")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(conferenciaNotaItem2.getQTD_ENDERECADA().doubleValue(), conferenciaNotaItem2.getProduto().getQTD_CONV(), conferenciaNotaItem2.getProduto().getUNIDADE(), conferenciaNotaItem2.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
            }
            else if (situacaoExibicao.equals("F")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(conferenciaNotaItem2.getQTD_FALTA().doubleValue(), conferenciaNotaItem2.getProduto().getQTD_CONV(), conferenciaNotaItem2.getProduto().getUNIDADE(), conferenciaNotaItem2.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.vermelho_logo));
            }

            // Both branches set a background, so a recycled row never keeps the border of the item
            // it showed before.
            if ((getIdentificadorItemSelecionado() != null) && (getIdentificadorItemSelecionado().equals(conferenciaNotaItem2.getIdentificador())))
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            else
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so a list changed outside the adapter needs
        // a notify call before it is shown.
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    /**
     * Looks up every child view once when the row is created, so binding only sets text, colors
     * and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView descricao;
        TextView cod_prod;
        TextView id_conf_itn;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        TextView vencimento;
        TextView vencimento_label;

        public ViewHolder(@NonNull View itemView, View.OnClickListener onClickListener) {
            super(itemView);

            // The root RelativeLayout whose background marks the selected row.
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_cod_prod);
            id_conf_itn = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_id_conf_itn);
            descricao = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_descricao);
            ean13 = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_ean13);
            dun14 = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_dun14);
            codigo = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_codigo);
            qtd_pendente = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_pendente);
            secao_desc = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_secao_desc);
            vencimento = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_vencimento);
            vencimento_label = itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_enderecamento_vencimento_label);

            // The whole row is clickable, not just one child view.
            itemView.setOnClickListener(onClickListener);
        }
    }

}

/*
 * Supplies an ExpandableListView with sections (Secao) as groups and each section's EstoqueAereo
 * records as children. Every group has at least one child row: when a section has no records, a
 * placeholder record taken from the section fills that row. getChildView picks that placeholder by
 * OCUPADO. Group rows are tinted by whether they match secaoSelecionada and otherwise by TIPO, and
 * each group is forced open as it is drawn. Row views are reused through the tag, so each bind
 * must reset every field and visibility it changes.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterEstoqueAereoPorSecao extends BaseExpandableListAdapter {

    private Context contexto;
    /**
     * Kept by reference from the constructor; the adapter reads it live on every count and bind.
     */
    private ArrayList<Secao> secoes;

    public int selecionado = -1;
    /**
     * Set by the caller; compared by COD_SEC in getGroupView, and a match is drawn orangered with
     * white text.
     */
    public Secao secaoSelecionada;

    public ItemListAdapterEstoqueAereoPorSecao(Context contexto, ArrayList<Secao> secoes){
        this.secoes = secoes;
        this.contexto = contexto;
    }

    @Override
    public int getGroupCount() {
        return secoes.size();
    }

    @Override
    public int getChildrenCount(int i) {
        int cnt = 0;
        cnt = secoes.get(i).getEstoqueAereos().size();

        if(cnt > 0)
            return cnt;
        else
            return 1;
    }

    @Override
    public Object getGroup(int i) {
        return this.secoes.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // With no records, the section's unoccupied placeholder is returned whatever i1 is, since
        // getChildrenCount reports a single row for that case.
        if(secoes.get(i).getEstoqueAereos().size() > 0){
            return secoes.get(i).getEstoqueAereos().get(i1);
        }else{
            return secoes.get(i).getEstoqueAereoSecaoDesocupada();
        }
    }

    @Override
    public long getGroupId(int i) {
        // Group and child ids are plain positions, which matches hasStableIds returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reassigned on every getGroupView call from the recycled view's tag, so it only refers to the
     * row being bound right now.
     */
    ViewHolder holder;

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // A holder is built only for a freshly inflated row; recycled rows get theirs back
            // from the tag.
            view = inflater.inflate(R.layout.item_listview_estoque_aereo_por_secao, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        Secao secao = (Secao) this.secoes.get(i);

        if(secoes != null) {

            boolean itemSelecionado = false;
            if (secaoSelecionada != null && secaoSelecionada.getCOD_SEC() != null && secao.getCOD_SEC().equals(secaoSelecionada.getCOD_SEC())) {
                itemSelecionado = true;
            }

            holder.cod.setText(secao.getDESCRICAO());
            holder.descricao.setText(secao.getDESCRICAO());
            holder.rua.setText(secao.getRUA());
            // Joins the section's box count, the text "Cx" and its unit count, so 3 and 5 give
            // "3Cx5".
            holder.qtd.setText(secao.listagem_estoque_aereo_qtd_cx + "Cx" + secao.listagem_estoque_aereo_qtd_un);

            // The selected section must have a non-null COD_SEC, and this section's own COD_SEC
            // must be non-null too, because equals is called on it.
            if(secaoSelecionada != null && secaoSelecionada.getCOD_SEC() != null && secao.getCOD_SEC().equals(secaoSelecionada.getCOD_SEC())){
                holder.base.setBackground(ContextCompat.getDrawable(contexto, R.color.orangered));
                holder.descricao.setTextColor(UIHelper.loadColor(contexto, R.color.white));
                holder.qtd.setTextColor(UIHelper.loadColor(contexto, R.color.white));
            } else{
                // Only unselected rows reach here; TIPO must be non-null. "P" gives green_dark3
                // and any other value gives battleship_grey2, both with black text.
                if(secao.getTIPO().equals("P")){
                    holder.base.setBackground(ContextCompat.getDrawable(contexto, R.color.green_dark3));
                    holder.descricao.setTextColor(UIHelper.loadColor(contexto, R.color.black));
                    holder.qtd.setTextColor(UIHelper.loadColor(contexto, R.color.black));
                }
                else {
                    holder.base.setBackground(ContextCompat.getDrawable(contexto, R.color.battleship_grey2));
                    holder.descricao.setTextColor(UIHelper.loadColor(contexto, R.color.black));
                    holder.qtd.setTextColor(UIHelper.loadColor(contexto, R.color.black));
                }
            }

            // Expanding each group as it is drawn keeps every section open; a collapse by the user
            // is undone on the next redraw.
            ExpandableListView eLV = (ExpandableListView) viewGroup;
            eLV.expandGroup(i);
        }

        return view;
    }

    ViewHolderItem holderItem;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflating against the parent without attaching lets the child row keep its layout
            // params.
            view = inflater.inflate(R.layout.item_listview_estoque_aereo_por_secao_filho, viewGroup, false);
            holderItem = new ViewHolderItem(view);
            view.setTag(holderItem);
        }else{
            holderItem = (ViewHolderItem) view.getTag();
        }

        EstoqueAereo estoqueAereo = null;
        // Any exception in the lookup leaves estoqueAereo null, and the reused view is then
        // returned without being rebound.
        try {
            if (secoes.get(groupPosition).getEstoqueAereos().size() > 0) {
                estoqueAereo = (EstoqueAereo) secoes.get(groupPosition).getEstoqueAereos().get(childPosition);
            } else{
                // A section with no records is told apart by OCUPADO: "S" gets the nothing-found
                // placeholder and any other value gets the unoccupied one.
                if (secoes.get(groupPosition).getOCUPADO().equals("S")) {
                    estoqueAereo = secoes.get(groupPosition).getEstoqueAereoSecaoNadaEncontrado();
                } else {
                    estoqueAereo = secoes.get(groupPosition).getEstoqueAereoSecaoDesocupada();
                }
            }
        }catch (Exception e){}

        if(estoqueAereo != null){
            // Placeholders are recognised only by the CODIGO values "DESOCUPADO" and
            // "NAO_ENCONTRADO". Their branches hide the code, date, quantity and lot, so the
            // record branch below must set those back to VISIBLE on reused rows.
            if(estoqueAereo.getCODIGO().equals("DESOCUPADO")){
                holderItem.idEstoqueAereo.setText("");
                holderItem.descProd.setText("SEÇÃO DESOCUPADA");
                holderItem.descProd.setTextColor(UIHelper.loadColor(contexto, R.color.vermelho_escuro));
                holderItem.codProd.setVisibility(View.GONE);
                holderItem.data.setVisibility(View.GONE);
                holderItem.qtd.setVisibility(View.GONE);
                holderItem.lote.setVisibility(View.GONE);
                holderItem.bloqueado.setVisibility((estoqueAereo.getPROD_BLOQUEAR_ESTOQUE().equals("S")? View.VISIBLE : View.GONE));
                // A placeholder is the only child, so it is both first and last and its divider is
                // always hidden.
                holderItem.divisor.setVisibility((isLastChild || childPosition == 0) ? View.GONE : View.VISIBLE);
            }
            else if(estoqueAereo.getCODIGO().equals("NAO_ENCONTRADO")){
                holderItem.idEstoqueAereo.setText("");
                holderItem.descProd.setText("NADA ENCONTRADO");
                holderItem.descProd.setTextColor(UIHelper.loadColor(contexto, R.color.gray_dark));
                holderItem.codProd.setVisibility(View.GONE);
                holderItem.data.setVisibility(View.GONE);
                holderItem.qtd.setVisibility(View.GONE);
                holderItem.lote.setVisibility(View.GONE);
                holderItem.bloqueado.setVisibility((estoqueAereo.getPROD_BLOQUEAR_ESTOQUE().equals("S")? View.VISIBLE : View.GONE));
                holderItem.divisor.setVisibility((isLastChild || childPosition == 0) ? View.GONE : View.VISIBLE);
            }
            else {
                holderItem.idEstoqueAereo.setText(estoqueAereo.getID_ESTOQUE_AEREO() + "");
                holderItem.codProd.setText("Cod: " + estoqueAereo.getCOD_PROD() + " / " + estoqueAereo.getCodNoFor());
                holderItem.descProd.setText(estoqueAereo.getDescricao());
                holderItem.data.setText("Venc: " + estoqueAereo.getDataVencimento());
                holderItem.qtd.setText(f.formataTextoQtdProduto(estoqueAereo.getQTD(), estoqueAereo.getPROD_QTD_CONV(), estoqueAereo.getPROD_UNIDADE(), estoqueAereo.getPROD_UNID_CONV()));
                // qtd2 gets the raw QTD number; qtd holds the text built by f from the quantity
                // and the product's conversion and unit fields.
                holderItem.qtd2.setText(estoqueAereo.getQTD() + "");
                holderItem.lote.setText("Lote: " + estoqueAereo.getNR_LOTE());

                holderItem.descProd.setTextColor(UIHelper.loadColor(contexto, R.color.gray_dark));
                holderItem.codProd.setVisibility(View.VISIBLE);
                holderItem.data.setVisibility(View.VISIBLE);
                holderItem.qtd.setVisibility(View.VISIBLE);
                holderItem.lote.setVisibility(View.VISIBLE);
                holderItem.bloqueado.setVisibility((estoqueAereo.getPROD_BLOQUEAR_ESTOQUE().equals("S")? View.VISIBLE : View.GONE));
                // For real records only the first row hides its divider, so each later row is set
                // off from the one above it.
                holderItem.divisor.setVisibility((childPosition == 0) ? View.GONE : View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child row, placeholders included, reports itself as selectable.
        return true;
    }

    //group - items principais
    public class ViewHolder {
        /**
         * Looked up once per inflated group row; the casts in the constructor require the layout's
         * views to be of these types.
         */
        FrameLayout base;
        TextView cod;
        TextView descricao;
        TextView rua;
        TextView qtd;

        public ViewHolder(View v) {
            this.base = (FrameLayout) v.findViewById(R.id.rl_list_item_estoque_aereo_por_secao_base);
            this.descricao = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_descricao);
            this.cod = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_cod);
            this.rua = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_rua);
            this.qtd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_qtd);
        }
    }

    //child - itens
    public class ViewHolderItem {
        LinearLayout base;

        LinearLayout divisor;
        TextView idEstoqueAereo;
        TextView codProd;
        TextView descProd;
        TextView data;
        TextView qtd;
        TextView qtd2;
        TextView lote;
        ImageView bloqueado;

        /**
         * Each view is found once here so binds avoid repeated findViewById calls.
         */
        public ViewHolderItem(View v){
            this.base = (LinearLayout) v.findViewById(R.id.rl_list_item_estoque_aereo_por_secao_filho_base);

            this.divisor = (LinearLayout) v.findViewById(R.id.ll_list_item_estoque_aereo_por_secao_filho_divisor);
            this.idEstoqueAereo = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_id_estoque_aereo);
            this.codProd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_cod_prod);
            this.descProd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_descricao);
            this.data = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_data);
            this.qtd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_qtd);
            this.qtd2 = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_qtd2);
            this.lote = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_por_secao_filho_lote);
            this.bloqueado = (ImageView) v.findViewById (R.id.iv_list_item_estoque_aereo_por_secao_filho_bloqueado);
        }
    }
}

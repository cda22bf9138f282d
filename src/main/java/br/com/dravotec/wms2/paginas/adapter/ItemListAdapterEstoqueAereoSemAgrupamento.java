/*
 * Uses an ExpandableListView as a flat list: each EstoqueAereo is a group with zero children, so
 * only group rows are ever shown. Each row shows the record's id, product codes, description, due
 * date, section, formatted and raw quantity, lot and a blocked icon. The section text is coloured
 * by TIPO. Each group is collapsed as it is drawn, and the child methods return only an empty row
 * or null.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterEstoqueAereoSemAgrupamento extends BaseExpandableListAdapter {

    /**
     * Kept by reference from the constructor and read on every count and bind.
     */
    private ArrayList<EstoqueAereo> estoqueAereos;
    private Context contexto;

    public int selecionado = -1;

    public ItemListAdapterEstoqueAereoSemAgrupamento(Context contexto, ArrayList<EstoqueAereo> estoqueAereos){
        this.estoqueAereos = estoqueAereos;
        this.contexto = contexto;
    }

    @Override
    public int getGroupCount() {
        return estoqueAereos.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // With zero children no group can open, so getChild and getChildView are not reached by
        // the list.
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        return this.estoqueAereos.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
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
     * Reassigned on each getGroupView call from the reused view's tag, so it is valid only for the
     * row being bound.
     */
    ViewHolder holder;

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // A holder is created only for a new row; reused rows get theirs back from the tag.
            view = inflater.inflate(R.layout.item_listview_estoque_aereo_sem_agrupamento, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        EstoqueAereo estoqueAereo = (EstoqueAereo) this.estoqueAereos.get(i);

        if(estoqueAereos != null) {
            holder.idEstoqueAereo.setText(estoqueAereo.getID_ESTOQUE_AEREO()+"");
            holder.codProd.setText("Cod: " + estoqueAereo.getCOD_PROD() + " / " + estoqueAereo.getCodNoFor());
            holder.descProd.setText(estoqueAereo.getDescricao());
            holder.data.setText("Venc: " + estoqueAereo.getDataVencimento());
            // SECAO_DESC must be non-null; an empty value yields "Seção: " with nothing after it.
            holder.secao.setText("Seção: " + (estoqueAereo.getSECAO_DESC().isEmpty() ? "" : estoqueAereo.getSECAO_DESC()));
            holder.qtd.setText(f.formataTextoQtdProduto(estoqueAereo.getQTD(), estoqueAereo.getPROD_QTD_CONV(), estoqueAereo.getPROD_UNIDADE(), estoqueAereo.getPROD_UNID_CONV()));
            holder.qtd2.setText(estoqueAereo.getQTD()+"");
            holder.lote.setText("Lote: " + estoqueAereo.getNR_LOTE());
            // PROD_BLOQUEAR_ESTOQUE must be non-null; only "S" shows the blocked icon, and any
            // other value hides it, which also resets reused rows.
            holder.bloqueado.setVisibility((estoqueAereo.getPROD_BLOQUEAR_ESTOQUE().equals("S")? View.VISIBLE : View.GONE));
            // TIPO must be non-null; "P" colours the section green_dark and any other value
            // battleship_grey4.
            holder.secao.setTextColor(UIHelper.loadColor(contexto, (estoqueAereo.getTIPO().equals("P") ? R.color.green_dark : R.color.battleship_grey4)));

            ExpandableListView eLV = (ExpandableListView) viewGroup;
            // Collapsing on every draw keeps the rows flat even when the user taps a group.
            eLV.collapseGroup(i);
        }

        return view;
    }

    ViewHolderItem holderItem;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Inflates the child layout and attaches a holder, but binds no data.
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.item_listview_estoque_aereo_sem_agrupamento_filho, viewGroup, false);
            holderItem = new ViewHolderItem(view);
            view.setTag(holderItem);
        }else{
            holderItem = (ViewHolderItem) view.getTag();
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are reported as not selectable, which agrees with there being none.
        return false;
    }

    public class ViewHolder {

        TextView idEstoqueAereo;
        TextView codProd;
        TextView descProd;
        TextView data;
        TextView qtd;
        TextView qtd2;
        TextView secao;
        TextView lote;
        ImageView bloqueado;

        public ViewHolder(View v) {
            // No cast is needed here because the generic findViewById infers TextView from the
            // field type.
            this.idEstoqueAereo = v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_id_estoque_aereo);
            this.codProd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_cod_prod);
            this.descProd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_desc_prod);
            this.data = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_data);
            this.qtd = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_qtd);
            this.qtd2 = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_qtd2);
            this.secao = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_secao);
            this.lote = (TextView) v.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_lote);
            this.bloqueado = (ImageView) v.findViewById (R.id.iv_list_item_estoque_aereo_sem_agrupamento_bloqueado);
        }
    }

    public class ViewHolderItem{

        /**
         * Holds no views; it only marks an inflated child row through its tag.
         */
        public ViewHolderItem(View v){
        }
    }
}

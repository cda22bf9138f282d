/*
 * Adapts a list of LocalEstoque objects to rows of the item_list_spinner layout, showing each
 * one's DESCRICAO as the label and its ID_LOCAL_ESTOQUE as the code. getView reuses a recycled row
 * and its tagged ViewHolder when one is passed in. Otherwise it inflates a fresh row and caches
 * its two text views.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.LocalEstoque;

import java.util.List;

public class ItemListAdapterLocalEstoque extends BaseAdapter {

    private Context mContext;
    private List<LocalEstoque> locais;

    public ItemListAdapterLocalEstoque(Context mContext, List<LocalEstoque> locais) {
        this.mContext = mContext;
        // Stores the caller's list reference, so later edits to it change the count and the rows.
        this.locais = locais;
    }

    @Override
    public int getCount() {
        return locais.size();
    }

    @Override
    public LocalEstoque getItem(int i) {
        return locais.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions, not records.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null view means there is no row to reuse. The new row's text views are looked up once
        // and kept in its tag.
        if(view == null) {
            view = inflate.inflate(R.layout.item_list_spinner, null);

            holder = new ViewHolder();
            holder.descricao = (TextView) view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        LocalEstoque local = locais.get(i);

        if (locais != null) {
            holder.descricao.setText(local.getDESCRICAO());
            // Concatenating with "" turns the id into a string before it reaches setText.
            holder.codigo.setText("" + local.getID_LOCAL_ESTOQUE());
        }

        return view;
    }

    ViewHolder holder;

    public class ViewHolder{
        TextView descricao;
        TextView codigo;
    }
}

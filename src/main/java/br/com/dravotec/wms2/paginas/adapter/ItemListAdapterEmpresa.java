/*
 * Feeds Empresa entries to an AdapterView such as a spinner, showing each entry's trade name and
 * code in an item_list_spinner row. Inflated rows are reused, and the ViewHolder kept in the view
 * tag avoids repeated findViewById calls.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Empresa;

import java.util.List;

public class ItemListAdapterEmpresa extends BaseAdapter {


    private List<Empresa> empresas;
    private Context mContext;

    /**
     * Reassigned on every getView call, so it only ever holds the holder of the row being bound.
     */
    ViewHolder holder;


    //Construtor
    public ItemListAdapterEmpresa(Context mContext, List<Empresa> empresas) {
        this.mContext = mContext;
        this.empresas = empresas;
    }

    @Override
    public int getCount() {
        return empresas.size();
    }

    @Override
    public Empresa getItem(int i) {
        return empresas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public class ViewHolder {
        TextView codigo;
        TextView fantasia;


    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated only when no recycled view is passed in. Otherwise the holder
        // stored in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_spinner, null);
            holder = new ViewHolder();
            holder.fantasia = (TextView) view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Empresa empresa = empresas.get(i);

        if (empresas != null) {
            holder.fantasia.setText(empresa.getFANTASIA());
            // Concatenating with "" turns the code into a String so setText shows it as text. An
            // int passed directly would be read as a string resource id.
            holder.codigo.setText(empresa.getCOD_EMP() + "");
        }


        return view;
    }


}

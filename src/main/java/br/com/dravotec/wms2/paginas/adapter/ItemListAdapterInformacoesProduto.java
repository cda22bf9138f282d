/*
 * Lists label/value pairs from a TJSONArray, each row showing the DESCRICAO string, the igual view
 * and the VALOR_STR string. The row whose position equals ix gets battleship_grey2 behind the
 * label and igual views and blue_babe behind the value. Every other row uses the lighter pair of
 * backgrounds. Rows are recycled through a ViewHolder stored in the view tag, which looks up its
 * child views once per inflated row.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.wms2.R;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class ItemListAdapterInformacoesProduto extends BaseAdapter {

    private Context contexto;
    /**
     * Position of the highlighted row. Only the constructor sets it, so a value outside the list
     * highlights nothing.
     */
    private int ix;
    private TJSONArray list;

    public ItemListAdapterInformacoesProduto(Context contexto, TJSONArray list, int ix) {
        this.contexto = contexto;
        this.list = list;
        this.ix = ix;
    }

    @Override
    public int getCount() {
        // The (int) cast fits the array's size into BaseAdapter's int count.
        return (int) list.size();
    }

    @Override
    public TJSONObject getItem(int i) {
        return list.getAsJsonObject(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflate = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated only when nothing is recycled. Its ViewHolder goes into the tag so
        // reused rows skip the id lookups.
        if (view == null){
            view = inflate.inflate(R.layout.item_list_informacoes_produto, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        com.embarcadero.javaandroid.TJSONObject jsonObject = list.getAsJsonObject(position);

        if (jsonObject != null) {
            holder.campo.setText(jsonObject.getString("DESCRICAO"));
            holder.valor.setText(jsonObject.getString("VALOR_STR"));

            // All three backgrounds are set in both branches, so recycling never carries a
            // highlight to another row. With ix 2, only the third row gets the darker label and
            // the blue_babe value.
            if (ix == position) {
                holder.campo.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_battleship_grey2));
                holder.igual.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_battleship_grey2));
                holder.valor.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_blue_babe));
            } else {
                holder.campo.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_battleship_grey));
                holder.igual.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_battleship_grey));
                holder.valor.setBackground(ContextCompat.getDrawable(contexto, R.drawable.background_gray_light2));
            }
        }

        return view;
    }

    ViewHolder holder;

    public class ViewHolder {
        RelativeLayout ll;
        TextView campo;
        TextView igual;
        TextView valor;

        public ViewHolder(View view) {
            ll = (RelativeLayout) view.findViewById(R.id.ll_list_informacoes_produto);
            campo = (TextView) view.findViewById(R.id.tv_list_informacoes_produto_campo);
            valor = (TextView) view.findViewById(R.id.tv_list_informacoes_produto_valor);
            igual = (TextView) view.findViewById(R.id.tv_list_informacoes_produto_igual);
        }
    }
}

/*
 * Key/value adapter for auto-complete dropdowns that filters like the list adapter, but always
 * shows the key and has no block icon. The constructors delegate to inicializaValores, which keeps
 * the caller's list as itens and a copy as tempItems. performFiltering builds suggestions from
 * tempItems. publishResults then rewrites the adapter list, which is itens itself, so getView
 * renders the filtered rows.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class AutoCompleteProdutoAdapter extends ArrayAdapter<AutoCompleteItem> {
    private ArrayList<AutoCompleteItem> itens;
    /**
     * Snapshot of the original items that every filtering pass searches. Filtering rewrites itens
     * but never this list.
     */
    private ArrayList<AutoCompleteItem> tempItems;
    /**
     * Replaced by a new list on each pass, or pointed at tempItems itself in spinner mode.
     */
    private ArrayList<AutoCompleteItem> suggestions;
    private Context contexto;
    private int layout;
    ViewHolder holder;
    /**
     * Cap on collected matches. It is 9999999 when the constructor doesn't give one.
     */
    private int limite;
    private boolean asSpinner;
    // CLASSE VIEWHOLDER
    public class ViewHolder {
        TextView tvKey, tvValor;
        ImageView ivChecked;

        public ViewHolder(View view) {
            tvKey = view.findViewById(R.id.tv_item_auto_complete_id);
            tvValor = view.findViewById(R.id.tv_item_auto_complete_valor);
            ivChecked = view.findViewById(R.id.iv_item_auto_complete_checked);
        }
    }

    public AutoCompleteProdutoAdapter(Context context, ArrayList<AutoCompleteItem> objects) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, false, 9999999, R.layout.item_auto_complete);
    }

    public AutoCompleteProdutoAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, spinner, 9999999, R.layout.item_auto_complete);
    }

    public AutoCompleteProdutoAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, spinner, limite, R.layout.item_auto_complete);
    }


    /**
     * Unlike the other constructors, this one also passes the custom layout to the superclass.
     */
    public AutoCompleteProdutoAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite, int layout) {
        super(context, layout, objects);
        inicializaValores(context, objects, spinner, limite, layout);
    }

    private void inicializaValores(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite, int layout) {
        this.contexto = context;
        this.itens = objects;
        this.limite = limite;

        tempItems = new ArrayList<>(this.itens);
        suggestions = new ArrayList<>();
        this.layout = layout;
        this.asSpinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row inflates the layout and stores its holder in the tag. Recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AutoCompleteItem autoCompleteItem = itens.get(position);
        if (autoCompleteItem != null) {
            holder.tvKey.setText(autoCompleteItem.key);
            holder.tvValor.setText(autoCompleteItem.valor);

            // Gray is set when the item has no colour, so recycled rows don't keep an earlier
            // item's colour.
            if (autoCompleteItem.cor != null) {
                holder.tvKey.setTextColor(UIHelper.loadColor(contexto, autoCompleteItem.cor));
                holder.tvValor.setTextColor(UIHelper.loadColor(contexto, autoCompleteItem.cor));
            } else {
                holder.tvKey.setTextColor(UIHelper.loadColor(contexto, R.color.gray));
                holder.tvValor.setTextColor(UIHelper.loadColor(contexto, R.color.gray));
            }

            holder.ivChecked.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Picking a suggestion fills the field with the upper-cased value.
            return ((AutoCompleteItem) resultValue).valor.toUpperCase();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions = new ArrayList<>();

                String c = f.retiraAcentos(constraint.toString().toUpperCase());

                if(asSpinner){
                    // Spinner mode returns tempItems itself, so every item is shown whatever the
                    // text.
                    suggestions = tempItems;
                } else{
                    // Stops at limite matches in tempItems order. With limite 2 and five matches,
                    // only the first two are kept.
                    for (int i = 0; i < tempItems.size() && suggestions.size() < limite; i++) {
                        if(checkSearch(c, tempItems.get(i))){
                            suggestions.add(tempItems.get(i));
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives count 0, so publishResults leaves the current rows in
                // place.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<AutoCompleteItem> filterList = (ArrayList<AutoCompleteItem>) results.values;
            // When nothing matches, the previous rows stay visible.
            if (results != null && results.count > 0) {
                clear();
                for (AutoCompleteItem autoCompleteItem : filterList) {
                    add(autoCompleteItem);
                    notifyDataSetChanged();
                }
            }
        }
    };

    public boolean checkSearch(String c, AutoCompleteItem autoCompleteItem){
        // Key and value go through the same upper-casing and f.retiraAcentos as the query. A
        // substring hit in either one counts as a match.
        String key = f.retiraAcentos(autoCompleteItem.key.toUpperCase());
        String valor = f.retiraAcentos(autoCompleteItem.valor.toUpperCase());

        if (key.contains(c) || valor.contains(c)) {
            return true;
        }
        else{
            return false;
        }
    }
}

/*
 * Adapts a list of AutoCompleteItem key/value pairs for auto-complete and spinner-style dropdowns,
 * with a case-insensitive filter. Every constructor feeds inicializaValores, which keeps the
 * caller's list as itens and a snapshot copy as tempItems. Filtering always searches tempItems,
 * then publishResults clears and refills the adapter's own list. That list is the same object as
 * itens, so getView draws the filtered rows. The key column and its separator can be hidden
 * through showKey.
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

public class AutoCompleteListaAdapter extends ArrayAdapter<AutoCompleteItem> {
    private ArrayList<AutoCompleteItem> itens;
    /**
     * Copy taken at construction and used as the full search source. It is unaffected when
     * filtering clears and refills itens.
     */
    private ArrayList<AutoCompleteItem> tempItems;
    /**
     * Matches from the most recent filtering pass, exposed through getSuggestions.
     */
    private ArrayList<AutoCompleteItem> suggestions;
    private Context contexto;
    private int layout;
    /**
     * Holder of the row most recently bound. It is only used inside getView.
     */
    ViewHolder holder;
    /**
     * Maximum number of matches one filtering pass collects. Constructors that don't take it use
     * 99999999.
     */
    private int limite;
    /**
     * When true, any non-null constraint yields every item instead of only the matches.
     */
    private boolean asSpinner;
    // CLASSE VIEWHOLDER
    public class ViewHolder {
        TextView tvKey, tvValor, tvTraco;
        ImageView ivChecked, ivBlocked;

        public ViewHolder(View view) {
            tvKey = (TextView) view.findViewById(R.id.tv_item_auto_complete_id);
            tvValor = (TextView) view.findViewById(R.id.tv_item_auto_complete_valor);
            tvTraco = (TextView) view.findViewById(R.id.tv_item_auto_complete_traco);
            ivChecked = (ImageView) view.findViewById(R.id.iv_item_auto_complete_checked);
            ivBlocked = (ImageView) view.findViewById(R.id.iv_item_auto_complete_block);
        }
    }

    private boolean showKey = true;

    public AutoCompleteListaAdapter(Context context, ArrayList<AutoCompleteItem> objects) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, false, 99999999, R.layout.item_auto_complete, true);
    }

    public AutoCompleteListaAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, spinner, 99999999, R.layout.item_auto_complete, true);
    }

    public AutoCompleteListaAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, spinner, limite, R.layout.item_auto_complete, true);
    }


    public AutoCompleteListaAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite, int layout) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, spinner, limite, layout, true);
    }

    public AutoCompleteListaAdapter(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite, int layout, boolean key) {
        super(context, R.layout.item_auto_complete, objects);

        inicializaValores(context, objects, spinner, limite, layout, key);
    }

    /**
     * Shared by every constructor. The layout given here is the one getView inflates, while the
     * superclass always receives item_auto_complete.
     */
    private void inicializaValores(Context context, ArrayList<AutoCompleteItem> objects, boolean spinner, int limite, int layout, boolean key) {
        this.contexto = context;
        this.itens = objects;
        this.limite = limite;

        tempItems = new ArrayList<>(this.itens);
        suggestions = new ArrayList<>();
        this.layout = layout;
        this.asSpinner = spinner;
        this.showKey = key;
    }


    public boolean isShowKey() {
        return showKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and gets a holder stored in its tag. A recycled row reuses the
        // holder from its tag.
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

            // Colour falls back to gray whenever the item has none, so a recycled row never keeps
            // an earlier item's colour.
            if (autoCompleteItem.cor != null) {
                holder.tvKey.setTextColor(UIHelper.loadColor(contexto, autoCompleteItem.cor));
                holder.tvValor.setTextColor(UIHelper.loadColor(contexto, autoCompleteItem.cor));
            } else {
                holder.tvKey.setTextColor(UIHelper.loadColor(contexto, R.color.gray));
                holder.tvValor.setTextColor(UIHelper.loadColor(contexto, R.color.gray));
            }

            if(autoCompleteItem.showBlockIcon){
                holder.ivBlocked.setVisibility(View.VISIBLE);
            } else{
                holder.ivBlocked.setVisibility(View.GONE);
            }

            if(isShowKey()){
                holder.tvKey.setVisibility(View.VISIBLE);
                holder.tvTraco.setVisibility(View.VISIBLE);
            } else{
                holder.tvKey.setVisibility(View.GONE);
                holder.tvTraco.setVisibility(View.GONE);
            }

            // The check mark is always hidden in this adapter.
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
            // Picking a suggestion puts the upper-cased value into the field, not the key.
            return ((AutoCompleteItem) resultValue).valor.toUpperCase();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Clears before the spinner branch, so in spinner mode suggestions ends up holding
                // every item of tempItems.
                suggestions.clear();

                // The query goes through the same upper-casing and f.retiraAcentos that
                // checkSearch applies to each item, so both sides are compared in the same form.
                String c = f.retiraAcentos(constraint.toString().toUpperCase());

                if(asSpinner){
                    suggestions.addAll(tempItems);
                } else{
                    // Stops once limite matches are collected, keeping tempItems order. With
                    // limite 3 and ten matching items, only the first three are offered.
                    for (int i = 0; i < tempItems.size() && suggestions.size() < limite; i++) {
                        if(checkSearch(c, tempItems.get(i))){
                            suggestions.add(tempItems.get(i));
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                // A copy is published so that later changes to suggestions don't alter the list
                // being shown.
                filterResults.values = new ArrayList<>(suggestions);
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields an empty result with count 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<AutoCompleteItem> filterList = (ArrayList<AutoCompleteItem>) results.values;
            // With no matches, the adapter keeps its previous rows instead of going empty.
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
        // A match on either key or value is enough. The query "12" matches key "A12" as well as
        // value "CAIXA 12".
        String key = f.retiraAcentos(autoCompleteItem.key.toUpperCase());
        String valor = f.retiraAcentos(autoCompleteItem.valor.toUpperCase());

        if (key.contains(c) || valor.contains(c)) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns the live list, which the next filtering pass clears and refills.
     */
    public ArrayList<AutoCompleteItem> getSuggestions(){
        return this.suggestions;
    }



    /**
     * Affects only rows bound afterwards. Rows already on screen change only when they are
     * redrawn.
     */
    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }
}

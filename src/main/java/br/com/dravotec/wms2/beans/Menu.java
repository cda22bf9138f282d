/*
 * Plain holder pairing a menu code and label with the TextView, Button and click listener that
 * show it.
 */
package br.com.dravotec.wms2.beans;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Menu {

    public String codigo;
    public String label;
    public TextView textView;
    public Button button;

    public View.OnClickListener onClick;

}

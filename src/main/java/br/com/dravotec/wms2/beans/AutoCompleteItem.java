/*
 * Entry for autocomplete and selection lists: a key with its display text valor, up to three extra
 * keys, a checked flag, a color resource and a flag for a block icon. toString returns valor, or
 * "" when it is null, so list views that render toString show the text.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.R;

public class AutoCompleteItem {
  public String key;

  public String valor;

  public String key2;
  public String key3;
  public String key4;

  public boolean checked;

  public Integer cor;

  public boolean showBlockIcon;
  
  /**
   * Leaves cor null, while the two-string constructors default it to gray.
   */
  public AutoCompleteItem() {

  }

  public AutoCompleteItem(String key, String valor) {
    this.key = key;
    this.valor = valor;
    this.checked = false;
    this.cor = R.color.gray;
  }

  public AutoCompleteItem(String key, String valor, boolean checked) {
    this.key = key;
    this.valor = valor;
    this.cor = R.color.gray;
    this.checked = checked;
  }

  /**
   * checked keeps its default of false.
   */
  public AutoCompleteItem(String key, String valor, Integer cor) {
    this.key = key;
    this.valor = valor;
    this.cor = cor;
  }

  public void setAdicionalKeys(String key2) {
    this.key2 = key2;
  }

  public void setAdicionalKeys(String key2, String key3) {
    this.key2 = key2;
    this.key3 = key3;
  }

  public void setAdicionalKeys(String key2, String key3, String key4) {
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
  }

  public void setShowBlockIcon(boolean showBlockIcon) {
    this.showBlockIcon = showBlockIcon;
  }

  @Override
  public String toString() {
    return (this.valor == null ? "" : this.valor);
  }
}

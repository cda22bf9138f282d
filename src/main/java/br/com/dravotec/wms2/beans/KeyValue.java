/*
 * Pairs two strings; the holder carries no logic and both fields are set directly.
 */
package br.com.dravotec.wms2.beans;

/**
 * A key and a value as text. The download tasks send it as their progress value: the key is the
 * message and the value the counter.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

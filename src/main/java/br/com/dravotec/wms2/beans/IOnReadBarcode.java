/*
 * Callback contract for delivering each scanned code as text.
 */
package br.com.dravotec.wms2.beans;

/**
 * Implemented by the screens that take a scanned code: the scanner (BluetoothScanner) and the
 * search fragment (PesquisaFragment) hand each read to the host activity through onRead.
 */
public interface IOnReadBarcode {
    void onRead(String codigo);
}

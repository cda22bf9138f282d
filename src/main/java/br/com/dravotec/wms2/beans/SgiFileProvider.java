/*
 * Empty subclass of androidx FileProvider that adds no behaviour.
 */
package br.com.dravotec.wms2.beans;

import androidx.core.content.FileProvider;

public class SgiFileProvider extends FileProvider {
}

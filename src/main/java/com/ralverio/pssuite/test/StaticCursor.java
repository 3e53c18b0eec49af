/*
 * MatrixCursor whose getBlob always returns null for every column, including icon.
 */
package com.ralverio.pssuite.test;

import android.database.MatrixCursor;

public class StaticCursor extends MatrixCursor {

  public StaticCursor(String[] columnNames, int initialCapacity) {
    super(columnNames, initialCapacity);
  }

  public StaticCursor(String[] columnNames) {
    super(columnNames);
  }

  @Override
  public byte[] getBlob(int column) {
    return null;
  }

}

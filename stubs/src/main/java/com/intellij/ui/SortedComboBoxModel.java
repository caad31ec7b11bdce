// Stand-in for the host IDE's platform: a combo box model that keeps its items sorted.
package com.intellij.ui;

import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel<T> extends DefaultComboBoxModel<T> {
  private final Comparator<? super T> myComparator;

  public SortedComboBoxModel(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  public void add(T item) {
    int i = 0;
    while (i < getSize() && myComparator.compare(getElementAt(i), item) <= 0) i++;
    insertElementAt(item, i);
  }
}

// Stand-in for the host IDE's platform: a combo box's model over a list of items (null may be one of them).
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final List<T> myItems = new ArrayList<>();
  private Object mySelected;

  public CollectionComboBoxModel() {
  }

  /**
   * Starts with no selection here; the platform selects the first item.
   */
  public CollectionComboBoxModel(List<? extends T> items) {
    myItems.addAll(items);
  }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(List<? extends T> items) {
    for (T item : items) add(item);
  }

  public void removeAll() {
    int size = myItems.size();
    myItems.clear();
    mySelected = null;
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  public List<T> getItems() {
    return new ArrayList<>(myItems);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  @Override
  public void setSelectedItem(Object item) {
    mySelected = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public Object getSelectedItem() {
    return mySelected;
  }
}

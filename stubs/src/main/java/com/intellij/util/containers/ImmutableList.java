// Stand-in for the host IDE's platform: a list that cannot be changed.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.List;

public final class ImmutableList<E> extends AbstractList<E> {
  private final List<E> myItems;

  ImmutableList(List<E> items) {
    myItems = items;
  }

  @Override
  public E get(int index) { return myItems.get(index); }

  @Override
  public int size() { return myItems.size(); }
}

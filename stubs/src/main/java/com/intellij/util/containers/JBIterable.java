// Stand-in for the host IDE's platform: a chainable iterable, with only the members the parts call.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JBIterable<E> implements Iterable<E> {
  private final Iterable<? extends E> myItems;

  protected JBIterable(Iterable<? extends E> items) {
    myItems = items;
  }

  public static <E> JBIterable<E> from(Iterable<? extends E> items) {
    return new JBIterable<>(items);
  }

  /** The items that are instances of the class, cast to it. */
  public <T> JBIterable<T> filter(Class<T> type) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) {
      if (type.isInstance(item)) result.add(type.cast(item));
    }
    return new JBIterable<>(result);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<E> iterator() {
    return (Iterator<E>)myItems.iterator();
  }
}

// Stand-in for the host IDE's platform: collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

public final class ContainerUtilRt {
  private ContainerUtilRt() { }

  /** The first item that meets the condition, or null. */
  public static <T> T find(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T item : items) if (condition.value(item)) return item;
    return null;
  }
}

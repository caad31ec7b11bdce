package com.intellij.database.dbimport;

import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Imports of data into tables; while one runs into an element, the element is busy and not to be changed otherwise.
 */
public final class DataImporter {
  private static final Set<DbElement> ourBusy = ConcurrentHashMap.newKeySet();

  private DataImporter() {
  }

  /**
   * Whether data is being imported into the element or into one of its parents.
   */
  public static boolean isBusy(@Nullable DbElement element) {
    // When nothing is busy, the walk up the parents is skipped.
    if (ourBusy.isEmpty()) return false;
    // The walk ends at the first parent that is not a DbElement, including null.
    for (Object e = element; e instanceof DbElement; e = ((DbElement)e).getParent()) {
      if (ourBusy.contains(e)) return true;
    }
    return false;
  }

  static void setBusy(@NotNull DbElement element, boolean busy) {
    // Marks are not counted: marking an element twice and clearing it once leaves it free.
    if (busy) ourBusy.add(element);
    else ourBusy.remove(element);
  }
}

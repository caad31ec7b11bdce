package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;

public interface ModNamingFamily<E extends BasicModElement> extends ModFamily<E>, NamingFamily<E> {
  /**
   * The element with that name, created (with the name) at the end when there is none yet.
   */
  default @NotNull E createOrGet(@NotNull String name) {
    // An element found here is confirmed, so removeSyncPendingChildren keeps it.
    E e = get(name);
    if (e != null) {
      e.resetSyncPending();
      return e;
    }
    E created = createNewOne();
    // Only a BasicModNamedElement takes the name; other elements come back as created.
    if (created instanceof BasicModNamedElement) ((BasicModNamedElement)created).setName(name);
    return created;
  }
}

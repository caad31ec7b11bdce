package com.intellij.database.model.families;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModPositioningNamingFamily<E extends BasicModElement> extends ModNamingFamily<E>, PositioningNamingFamily<E> {

  /**
   * The element at the position (confirmed), else a new one put there.
   */
  default @NotNull E createOrGetAt(short position) {
    // The short widens to the int lookup, which matches the position property, not the index in
    // the list.
    E e = getByNaturalPosition(position);
    if (e != null) {
      e.resetSyncPending();
      return e;
    }
    E created = createNewOne();
    // Only a BasicModArrangedElement takes the position; createNewOne still adds it at the end,
    // whatever the position.
    if (created instanceof BasicModArrangedElement) ((BasicModArrangedElement)created).setPosition(position);
    return created;
  }

  /**
   * The element at the position, confirmed and named so (a null name leaves no name), else a new one.
   */
  default @NotNull E renewAt(short position, @Nullable String name) {
    E e = createOrGetAt(position);
    // A null name replaces any earlier name with NO_NAME.
    if (e instanceof BasicModNamedElement) ((BasicModNamedElement)e).setName(name != null ? name : ModelConsts.NO_NAME);
    return e;
  }
}

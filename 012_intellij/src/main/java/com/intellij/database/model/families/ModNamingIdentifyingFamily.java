package com.intellij.database.model.families;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModNamingIdentifyingFamily<E extends BasicModElement> extends ModNamingFamily<E>, NamingIdentifyingFamily<E>, ModIdentifyingFamily<E> {
  /**
   * The element of the object id (confirmed and renamed to the name), else the element of the name that has no id
   * yet, else a new one; it gets the id.
   */
  default @NotNull E renew(long objectId, @Nullable String name) {
    // A null name is looked up and stored as NO_NAME, so both steps use one value.
    String n = name != null ? name : ModelConsts.NO_NAME;
    E e = getByObjectId(objectId);
    if (e == null) {
      E named = get(n);
      // An element of the name that already has another id is left as it is, and a new element is
      // created for this id.
      if (named instanceof BasicIdentifiedElement && ((BasicIdentifiedElement)named).getObjectId() == BasicIdentifiedElement.NO_ID) e = named;
    }
    if (e == null) e = createNewOne();
    e.resetSyncPending();
    if (e instanceof BasicModNamedElement) ((BasicModNamedElement)e).setName(n);
    // The id is set last, after the name, on every path.
    if (e instanceof BasicModIdentifiedElement) ((BasicModIdentifiedElement)e).setObjectId(objectId);
    return e;
  }
}

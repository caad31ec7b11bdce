/*
 * Base for operations built from several child operations, with a helper that flattens composites
 * of one kind when collecting children into a single list.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class JSCompositeOperation extends JSCacheableTypeOperation {
  @NotNull
  abstract Collection<JSTypeOperation> getOperations();

  /**
   * Adds currentOp's children when it is an instance of compositeClass (one level only), skips
   * NO_OPERATION, and otherwise adds currentOp itself.
   */
  public static <T extends JSCompositeOperation> void addFlat(Collection<JSTypeOperation> results, JSTypeOperation currentOp, Class<T> compositeClass) {
    if (compositeClass.isInstance(currentOp)) {
      results.addAll(((JSCompositeOperation)currentOp).getOperations());
    }
    else if (currentOp != JSEmptyOperation.NO_OPERATION) {
      results.add(currentOp);
    }
  }

  @Override
  public String toString() {
    return getName() + "(" + StringUtil.join(getOperations(), ", ") + ")";
  }
}

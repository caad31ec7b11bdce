/*
 * Builds the database view's tree for the generic dialect by handing each query straight back to
 * the element. Children come from the element's getDasChildren for the given kind, and family
 * kinds and parent come from its own accessors. No state is kept, so the calls need no particular
 * order.
 */
package com.intellij.database.dialects.generic;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.view.DatabaseStructure;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericDatabaseViewStructureProvider implements DatabaseStructure.Provider {
  @Override
  @NotNull
  public JBIterable<? extends BasicElement> getChildren(@NotNull BasicElement element, @Nullable ObjectKind kind) {
    return element.getDasChildren(kind);
  }

  @Override
  @NotNull
  public List<ObjectKind> getFamilyKinds(@NotNull BasicElement element) {
    return element.getFamilyKinds();
  }

  @Override
  @Nullable
  public BasicElement getParent(@NotNull BasicElement element) {
    return element.getParent();
  }
}

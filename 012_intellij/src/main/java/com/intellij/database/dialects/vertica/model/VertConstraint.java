/*
 * Common base for Vertica constraints, combining the constraint, schema-object, id and naming
 * contracts. It defaults the comment to null and the column names to an empty list, so callers can
 * iterate them without a null check.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertConstraint extends BasicConstraint, BasicSchemaObject, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.<String>emptyList();
  }
}

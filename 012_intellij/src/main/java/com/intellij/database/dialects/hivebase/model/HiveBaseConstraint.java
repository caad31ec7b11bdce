/*
 * Base read-only shape of a Hive constraint as a named schema object. By default it reports no
 * comment and no column names.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseConstraint extends BasicConstraint,
                                            BasicSchemaObject,
                                            BasicNamedElement {
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    // Collections.emptyList is an immutable shared list, so callers must not try to add to the
    // result.
    return Collections.emptyList();
  }
}

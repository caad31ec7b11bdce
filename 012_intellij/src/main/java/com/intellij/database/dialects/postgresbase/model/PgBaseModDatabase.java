/*
 * Describes a writable database node under the root that holds the schema family. It narrows the
 * parent, parent-family and schema-family accessors to writable types and redeclares the setters
 * for comment, owner and the faceless, current and visible flags. The root is read from the
 * parent.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMateDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModDatabase extends PgBaseDatabase, BasicModMateDatabase, PgBaseModObjectWithOwner, BasicModIdentifiedElement, BasicModNamedElement {
  @NotNull @Override PgBaseModRoot getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModDatabase> getParentFamily();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModSchema> getSchemas();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  /**
   * The root and the parent are the same object, so an implementation needs to provide only the
   * parent.
   */
  @NotNull
  @Override
  default PgBaseModRoot getRoot() {
    return getParent();
  }
}

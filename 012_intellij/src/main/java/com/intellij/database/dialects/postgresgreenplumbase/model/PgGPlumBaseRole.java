/*
 * Describes a role as a named, identified leaf whose parent is the model root. Every attribute has
 * a default: all flags are false, the connection limit and comment are 0 and null, the validity
 * string is null, and the config is empty. A bare implementation therefore needs only getParent.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseRole extends BasicNamedElement, BasicIdentifiedElement, BasicLeaf {

  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ROLE;
  }

  @Nullable
  @Override
  PgGPlumBaseRoot getParent();

  /**
   * This is just another name for getParent, so it is null whenever the role has no parent.
   */
  @Nullable
  default PgGPlumBaseRoot getRoot() {
    return getParent();
  }

  @Nullable
  @Override
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRole> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  default boolean isSuperRole() {
    return false;
  }

  default boolean isInherit() {
    return false;
  }

  default boolean isCreateRole() {
    return false;
  }

  default boolean isCreateDb() {
    return false;
  }

  default boolean isCanLogin() {
    return false;
  }

  /**
   * 0 is only the default here; this code gives it no special meaning.
   */
  default long getConnectionLimit() {
    return 0;
  }

  @Nullable
  default String getValidUntil() {
    return null;
  }


  /**
   * Collections.emptyList is immutable, so callers must not add to the default config.
   */
  @NotNull
  default List<String> getConfig() {
    return Collections.emptyList();
  }
}

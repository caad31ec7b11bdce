package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRole kinds share.
 */
public interface PgGPlumBaseModRole extends PgGPlumBaseRole, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull PgGPlumBaseModRoot getParent();

  /**
   * Roles belong directly to the root, not to a database, so getRoot returns the parent.
   */
  @Override
  default @NotNull PgGPlumBaseModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModRole> getParentFamily();

  void setComment(@Nullable String comment);

  void setSuperRole(boolean superRole);

  void setInherit(boolean inherit);

  void setCreateRole(boolean createRole);

  void setCreateDb(boolean createDb);

  void setCanLogin(boolean canLogin);

  void setConnectionLimit(long connectionLimit);

  void setValidUntil(@Nullable String validUntil);

  void setConfig(@NotNull List<String> config);

  /**
   * Varargs overload: Arrays.asList gives a fixed-size list backed by the passed array, so later
   * writes to the array show through.
   */
  default void setConfig(String... config) {
    setConfig(Arrays.asList(config));
  }
}

/*
 * Lets callers edit a GPlum model by passing only a modifier; the root class is fixed to
 * GPlumModRoot when this delegates to the general modify.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

public interface GPlumModModel extends GPlumModel, PgGPlumBaseModModel {
  default void modify(@NotNull ModelModifier<? super GPlumModRoot> modifier) {
    modify(GPlumModRoot.class, modifier);
  }
}

/*
 * Narrows the Greenplum model's root to the Greenplum-specific root type.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModel;

import org.jetbrains.annotations.NotNull;

public interface GPlumModel extends PgGPlumBaseModel {
  @Override
  @NotNull
  GPlumRoot getRoot();

}

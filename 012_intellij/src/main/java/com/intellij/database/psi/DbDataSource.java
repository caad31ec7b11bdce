package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source as an element: its model's objects are its descendants.
 */
public interface DbDataSource extends DbElement, DasDataSource {
  @Override
  @NotNull DasDataSource getDelegate();

  @NotNull DasModel getModel();

  @NotNull String getUniqueId();

  @Nullable Version getVersion();

  @Nullable RawConnectionConfig getConnectionConfig();

  @NotNull Dbms getDbms();

  /**
   * The element of the model object (the same one each time), or null for none.
   */
  @Nullable DbElement findElement(@Nullable DasObject object);
}

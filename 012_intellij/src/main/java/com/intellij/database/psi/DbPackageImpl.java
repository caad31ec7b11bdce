package com.intellij.database.psi;

import com.intellij.database.model.DasObject;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a package (routines grouped under one name) of a data source's model.
 */
public class DbPackageImpl extends DbElementImpl<DasObject, DbElement> implements DbPackage {
  /**
   * The delegate is a plain model object, because no package-specific model type is used.
   */
  public DbPackageImpl(@NotNull DbElement parent, @NotNull DasObject delegate) {
    super(parent, delegate);
  }
}

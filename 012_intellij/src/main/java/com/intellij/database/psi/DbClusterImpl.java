package com.intellij.database.psi;

import com.intellij.database.model.DasCluster;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a cluster (tables stored together) of a data source's model.
 */
public class DbClusterImpl extends DbElementImpl<DasCluster, DbElement> {
  public DbClusterImpl(@NotNull DbElement parent, @NotNull DasCluster delegate) {
    // Adds nothing to the base element beyond its types.
    super(parent, delegate);
  }
}

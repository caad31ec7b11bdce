package com.intellij.sql.dialects.cassandra.psi;

import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.sql.psi.SqlTableKeyDefinition;

import org.jetbrains.annotations.NotNull;

/**
 * PRIMARY KEY ((partition columns), clustering columns) of a CQL table or materialized view: its columns
 * ({@link #getColumnsRef()}) are the partition key's, the clustering columns come apart.
 */
public interface CassSqlPrimaryKeyDefinition extends SqlTableKeyDefinition {
  /**
   * The columns of the partition key, in order.
   */
  @Override
  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

  /**
   * The clustering columns, in order (none when the key is the partition key alone).
   */
  @NotNull MultiRef<? extends DasTypedObject> getClusteringColumnsRef();
}

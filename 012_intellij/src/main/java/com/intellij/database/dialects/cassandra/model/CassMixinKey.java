package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.properties.CassKeyColumn;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a Cassandra table or materialized view: its primary key, whose columns come with their clustering order.
 */
public interface CassMixinKey extends BasicKey {
  @NotNull List<CassKeyColumn> getColumns();

  @Override
  default boolean isPrimary() {
    // Every key in this model reports itself as primary.
    return true;
  }

  @Override
  default @NotNull List<String> getColNames() {
    // Names keep key order. Clustering order is dropped.
    return ContainerUtil.map(getColumns(), CassKeyColumn::getName);
  }
}

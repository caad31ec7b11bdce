package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.properties.CassIndexColumn;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A Cassandra index, whose columns come with the part of a collection they index.
 */
public interface CassMixinIndex extends BasicIndex {
  @NotNull List<CassIndexColumn> getColumns();

  @Override
  default @NotNull List<String> getColNames() {
    // Names keep column order. The collection part of each column is dropped.
    return ContainerUtil.map(getColumns(), CassIndexColumn::getName);
  }
}

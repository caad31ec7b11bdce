/*
 * Prepares data import statements for SQL Server versions other than 2008, as isSuitable decides.
 * For fast mode it takes the base queries and appends one ALTER INDEX statement per index of the
 * target table: DISABLE when fast mode turns on, REBUILD when it turns off.
 */
package com.intellij.database.dialects.mssql;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ImportManager;
import com.intellij.database.dbimport.TypeMerger;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Version;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Ms05ImportManager extends ImportManager {
  public Ms05ImportManager(Dbms dbms) {
    // Passes the type names TEXT, INT and FLOAT to the base class; the last two are wrapped in
    // integer and double type mergers.
    super(dbms, "TEXT", 1, true, true, false, true, new TypeMerger.IntegerMerger("INT"), new TypeMerger.DoubleMerger("FLOAT"));
  }

  @Override
  public @NotNull List<String> getFastModeOnQueries(@NotNull ImportInfo info) {
    // Copies the base queries into a new mutable list so the index statements can be appended
    // after them.
    List<String> result = ContainerUtil.newArrayList(getQueries(info, true));
    alterIndices(info, result, false);
    return result;
  }

  @Override
  public @NotNull List<String> getFastModeOffQueries(@NotNull ImportInfo info) {
    List<String> result = ContainerUtil.newArrayList(getQueries(info, false));
    alterIndices(info, result, true);
    return result;
  }

  private void alterIndices(@NotNull ImportInfo info, @NotNull List<String> result, boolean enable) {
    // Walks the INDEX children of the cached basic table, so a table without indexes adds nothing.
    DasTable table = info.cache().getBasicTable();
    for (DasIndex index : table.getDasChildren(ObjectKind.INDEX).filter(DasIndex.class)) {
      result.add(alterIndex(info, index, enable));
    }
  }

  private String alterIndex(@NotNull ImportInfo info, @NotNull DasIndex index, boolean enable) {
    // Builds ALTER INDEX for the index, then ON and the qualified table, then DISABLE or REBUILD;
    // requireNonNull throws if the index has no table.
    return alter(createBuilder(info.getContext()), "INDEX", index)
      .space()
      .keyword("ON")
      .space()
      .qualifiedRef(Objects.requireNonNull(index.getTable()))
      .space()
      .keyword(enable ? "REBUILD" : "DISABLE")
      .getStatement();
  }

  @Override
  public boolean isSuitable(@Nullable Version version) {
    // A null version counts as suitable; only versions that isMsSql2008 accepts are excluded.
    return version == null || !DataSourceUiUtil.isMsSql2008(version);
  }
}

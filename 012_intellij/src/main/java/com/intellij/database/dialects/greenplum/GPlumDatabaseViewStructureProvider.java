/*
 * Shapes the navigation tree for Greenplum partitions so that they nest by their partition
 * hierarchy instead of appearing flat under their table. For a local table, getChildren keeps only
 * root partitions; for a partition, it builds the children from the table's partition tree.
 * getParent walks back up the same tree to the parent partition or, at a root, to the partition's
 * own parent element. getFamilyKinds gives partitions a single PARTITION family, so the nested
 * children have a kind to be listed under.
 */
package com.intellij.database.dialects.greenplum;

import com.intellij.database.dialects.greenplum.model.GPlumLocalTable;
import com.intellij.database.dialects.greenplum.model.GPlumPartition;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.database.view.DatabaseStructure;
import com.intellij.openapi.util.Condition;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPlumDatabaseViewStructureProvider implements DatabaseStructure.Provider {
  @Override
  public @NotNull JBIterable<? extends BasicElement> getChildren(@NotNull BasicElement element, @Nullable ObjectKind childrenKind) {
    if (element instanceof GPlumPartition) {
      return getPartitionChildren((GPlumPartition)element);
    }
    JBIterable<? extends BasicElement> children = element.getDasChildren(childrenKind);
    return element instanceof GPlumLocalTable
           ? children.filter(new RootPartitionsFilter((GPlumLocalTable)element))
           : children;
  }

  @Override
  public @NotNull List<ObjectKind> getFamilyKinds(@NotNull BasicElement element) {
    return element instanceof GPlumPartition ? ContainerUtil.list(ObjectKind.PARTITION) : element.getFamilyKinds();
  }

  @Override
  public @Nullable BasicElement getParent(@NotNull BasicElement element) {
    if (element instanceof GPlumPartition) {
      GPlumPartition partition = (GPlumPartition)element;
      GPlumPartition parent = partition.getParentPartition();
      return parent == null ? partition.getParent() : parent;
    }
    return element.getParent();
  }

  /**
   * Looks up the child object ids in the table's partition tree and resolves each one through the
   * table's partition family. Ids that resolve to null are dropped, and the rest are collected
   * eagerly into a list. When the table or tree is missing, the id array is empty, so the lambda
   * that dereferences localTable never runs.
   */
  private static @NotNull JBIterable<? extends BasicElement> getPartitionChildren(@NotNull GPlumPartition partition) {
    GPlumLocalTable localTable = partition.getLocalTable();
    GPlumPartitionTree tree = localTable == null ? null : localTable.getPartitionsTree();
    long[] children = tree == null ? ArrayUtil.EMPTY_LONG_ARRAY : tree.getChildrenAsArray(partition.getObjectId());
    return JBIterable.from(
      LongStream.of(children).mapToObj(oid -> (GPlumPartition)localTable.getPartitions().getByObjectId(oid))
        .filter(Objects::nonNull)
        .collect(Collectors.toList()));
  }

  private static class RootPartitionsFilter implements Condition<BasicElement> {
    private final GPlumLocalTable myTable;

    RootPartitionsFilter(@NotNull GPlumLocalTable table) {
      myTable = table;
    }

    /**
     * Non-partition children pass untouched. A partition is kept only when there is no tree or its
     * tree parent is 0. Example: with partition 5 whose parent is 0 and partition 7 whose parent
     * is 5, only 5 stays under the table, while 7 appears under 5 through getPartitionChildren.
     */
    @Override
    public boolean value(@NotNull BasicElement element) {
      if (!(element instanceof GPlumPartition)) return true;
      GPlumPartition partition = (GPlumPartition)element;
      GPlumPartitionTree tree = myTable.getPartitionsTree();
      return tree == null || tree.getParent(partition.getObjectId()) == 0;
    }
  }
}

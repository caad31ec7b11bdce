/*
 * Shared partition behavior: it finds the parent partition through the owning table's partition
 * tree, builds a display order keyed by level and then by each ancestor's order down to its own,
 * and forms a dotted identity path. Every method casts this to GPlumPartition, so only
 * GPlumPartition may mix it in.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumMixinPartition extends BasicElement {

  @Override
  default @NotNull String calculateDisplayOrder() {
    GPlumPartition partition = (GPlumPartition)this;
    List<Integer> lineHierarchy = ContainerUtil.newArrayList();
    lineHierarchy.add(partition.getOrder());
    // Collects the partition's own order, then each ancestor's order going upward, then its level.
    // For example, order 2 under a parent of order 1 at level 1 gives [2, 1, 1], which reverses to
    // [1, 1, 2].
    GPlumPartition current = getParentPartition();
    while (current != null) {
      lineHierarchy.add(current.getOrder());
      current = current.getParentPartition();
    }
    lineHierarchy.add(partition.getLevel());

    String prefix = GPlumModelUtil.toComparableString(ContainerUtil.reverse(lineHierarchy), 5);
    return prefix + BasicElement.super.calculateDisplayOrder();
  }

  default @Nullable GPlumPartition getParentPartition() {
    GPlumPartition partition = (GPlumPartition)this;
    GPlumLocalTable localTable = partition.getLocalTable();
    GPlumPartitionTree tree = localTable == null ? null : localTable.getPartitionsTree();
    // A missing table or tree, or a 0 from the tree, yields no parent.
    long parentId = tree == null ? 0 : tree.getParent(partition.getObjectId());
    return parentId == 0 ? null : localTable.getPartitions().getByObjectId(parentId);
  }

  @Override
  default @NotNull String identity(boolean includingSurrogate) {
    GPlumPartition partitionLine = (GPlumPartition)this;
    GPlumLocalTable parent = partitionLine.getLocalTable();
    if (parent == null) {
      return partitionLine.getName();
    }

    StringBuilder sb = new StringBuilder();
    sb.append(GPlumModelUtil.handleEmptyName(partitionLine));
    GPlumPartition current = partitionLine.getParentPartition();
    while (current != null) {
      // Prepends each ancestor's name with a dot, giving for example root.child.leaf.
      sb.insert(0, GPlumModelUtil.handleEmptyName(current) + ".");
      current = current.getParentPartition();
    }
    return sb.toString();
  }
}

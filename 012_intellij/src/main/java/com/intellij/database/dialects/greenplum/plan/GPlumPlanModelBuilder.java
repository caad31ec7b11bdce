/*
 * Reads Greenplum plan output by reusing the Redshift plan parser and adding node names that only
 * Greenplum produces. mapNode checks the extra table first and falls back to the inherited
 * mapping. parsePrefix takes a node's prefix length straight from its recorded indent.
 */
package com.intellij.database.dialects.greenplum.plan;

import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.redshift.plan.RedshiftPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GPlumPlanModelBuilder extends RedshiftPlanModelBuilder {

  /**
   * Filled once in the static initializer and only read afterwards, so all builders share it
   * without further setup.
   */
  private static final Map<String, PlanModel.NodeType> TYPE_MAPPING_EXT = ContainerUtil.newHashMap();

  static {
    // Scan nodes map to ACCESS, the three Motion nodes, which move rows between segments, map to
    // NETWORK, and GroupAggregate maps to AGGREGATE.
    TYPE_MAPPING_EXT.put("Table Scan", PlanModel.NodeType.ACCESS);
    TYPE_MAPPING_EXT.put("Shared Scan", PlanModel.NodeType.ACCESS);
    TYPE_MAPPING_EXT.put("Sequence", PlanModel.NodeType.ACCESS);
    TYPE_MAPPING_EXT.put("Gather Motion", PlanModel.NodeType.NETWORK);
    TYPE_MAPPING_EXT.put("Broadcast Motion", PlanModel.NodeType.NETWORK);
    TYPE_MAPPING_EXT.put("Redistribute Motion", PlanModel.NodeType.NETWORK);
    TYPE_MAPPING_EXT.put("GroupAggregate", PlanModel.NodeType.AGGREGATE);
  }

  public GPlumPlanModelBuilder(@NotNull DataRequest.OwnerEx splitOwner, @NotNull Consumer<PlanModel> onSuccess, @NotNull String sql) {
    super(splitOwner, onSuccess, sql);
  }

  @Override
  protected PlanModel.NodeType mapNode(String type) {
    PlanModel.NodeType res = TYPE_MAPPING_EXT.get(type);
    // The lookup uses the exact, case-sensitive node name: "Gather Motion" yields NETWORK, while a
    // name such as "Hash Join" is not in this table and is resolved by the superclass.
    return res == null ? super.mapNode(type) : res;
  }

  @Override
  protected int parsePrefix(@NotNull MetaNode state) {
    // The prefix length is the node's indent field as is, with no further parsing of the line.
    return state.indent;
  }
}

package com.intellij.database.dialects.oracle.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a plan tree from Oracle's plan table: EXPLAIN PLAN stores the steps of the statement under a statement id of its
 * own (id, parent_id, operation, options, object, cost, cardinality, predicates), which are read back and removed.
 */
public class OraclePlanModelBuilder extends AbstractPlanModelBuilder<OraclePlanModelBuilder.Step> {
  private final String myStatement;
  private final String myPlanTable;
  private final List<Step> mySteps = new ArrayList<>();

  public OraclePlanModelBuilder(@NotNull DataRequest.OwnerEx owner,
                                @NotNull Consumer<PlanModel> consumer,
                                @NotNull String statement,
                                @NotNull String planTable) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
    myPlanTable = planTable;
  }

  @Override
  public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
    // EXPLAIN PLAN takes the statement id as a literal only; it is made here, not given by the user
    String id = UUID.randomUUID().toString().substring(0, 30);
    // The list lives in the builder and is reused by each call; clearing it keeps the steps of an
    // earlier plan out of this tree.
    mySteps.clear();
    // The plan must be written before the select below, which reads back only the rows under this
    // id.
    useStatementWithPreserved(connection, statement -> statement.barren().execute(
      "EXPLAIN PLAN SET STATEMENT_ID = '" + id + "' INTO " + myPlanTable + " FOR " + myStatement));
    try (PreparedStatement select = connection.getJdbcConnection().prepareStatement(
      "SELECT id, parent_id, operation, options, object_owner, object_name, cost, cardinality, access_predicates, filter_predicates " +
      "FROM " + myPlanTable + " WHERE statement_id = ? ORDER BY id")) {
      select.setString(1, id);
      try (ResultSet rs = select.executeQuery()) {
        while (rs.next()) {
          // A null parent_id marks a top step and becomes -1. JDBC's getInt returns 0 for SQL
          // NULL, which would make the step a child of step 0.
          mySteps.add(new Step(rs.getInt(1), rs.getObject(2) == null ? -1 : rs.getInt(2), StringUtil.notNullize(rs.getString(3)),
                               rs.getString(4), rs.getString(5), rs.getString(6), rs.getBigDecimal(7), rs.getBigDecimal(8),
                               rs.getString(9), rs.getString(10)));
        }
      }
    }
    finally {
      // This runs in finally, so this id's rows are deleted even when the select fails.
      try (PreparedStatement delete = connection.getJdbcConnection().prepareStatement(
        "DELETE FROM " + myPlanTable + " WHERE statement_id = ?")) {
        delete.setString(1, id);
        delete.executeUpdate();
      }
    }
    // No rows means EXPLAIN PLAN stored nothing under this id.
    if (mySteps.isEmpty()) failWithEmptyResultSetError();
    showRaw();
    // Every top step (parent < 0) goes under one ROOT node, opened here and closed after the loop.
    openNode();
    for (Step step : mySteps) {
      if (step.parent < 0) parseStatement(step);
    }
    closeNode(new GenericNode(NodeType.ROOT, null));
    modelReady();
  }

  @Override
  protected @NotNull String dump() {
    StringBuilder text = new StringBuilder();
    for (Step step : mySteps) {
      // One line per step: id, parent id (empty for a top step), name, relation, cost and rows,
      // e.g. "2 1 TABLE ACCESS FULL S.T cost=3 rows=14".
      text.append(step.id).append(' ').append(step.parent < 0 ? "" : String.valueOf(step.parent)).append(' ').append(step.name());
      if (step.objectName != null) text.append(' ').append(parseAccessRelation(step));
      if (step.cost != null) text.append(" cost=").append(step.cost);
      if (step.cardinality != null) text.append(" rows=").append(step.cardinality);
      text.append('\n');
    }
    return text.toString();
  }

  @Override
  protected void parseStatement(@NotNull Step statement) {
    parsePlan(statement);
  }

  @Override
  protected void parsePlan(@NotNull Step step) {
    openNode();
    // The children are built while this node is open, before closeNode, so they end up under it.
    parseSubPlans(step);
    closeNode(createNode(step, nodeType(step), step.name()));
  }

  @Override
  protected void parseSubPlans(@NotNull Step step) {
    // All steps are scanned for each node. Children come in the id order of the select.
    for (Step child : mySteps) {
      if (child.parent == step.id) parsePlan(child);
    }
  }

  private static @NotNull NodeType nodeType(@NotNull Step step) {
    String operation = step.operation;
    String options = StringUtil.notNullize(step.options);
    // Top rows such as "SELECT STATEMENT" or "UPDATE STATEMENT" all map to SELECT.
    if (operation.endsWith(" STATEMENT")) return NodeType.SELECT;
    if (operation.equals("TABLE ACCESS") || operation.equals("MAT_VIEW ACCESS")) {
      // Table access through an index, e.g. options "BY INDEX ROWID", counts as an index scan;
      // "FULL" stays ACCESS.
      return options.startsWith("BY ") && options.contains("INDEX") ? NodeType.INDEX_SCAN : NodeType.ACCESS;
    }
    if (operation.equals("INDEX") || operation.startsWith("BITMAP")) return NodeType.INDEX_SCAN;
    if (operation.equals("HASH JOIN")) return NodeType.HASH_JOIN;
    if (operation.equals("NESTED LOOPS") || operation.equals("MERGE JOIN")) return NodeType.JOIN;
    if (operation.equals("UNION-ALL")) return NodeType.UNION_ALL;
    if (operation.equals("SORT") || operation.equals("HASH")) {
      // AGGREGATE is checked before GROUP BY. SORT UNIQUE maps to UNION, while HASH UNIQUE falls
      // through to SORT.
      if (options.equals("AGGREGATE")) return NodeType.AGGREGATE;
      if (options.contains("GROUP BY")) return NodeType.GROUP_BY;
      if (options.equals("UNIQUE") && operation.equals("SORT")) return NodeType.UNION;
      return NodeType.SORT;
    }
    if (operation.startsWith("PX ")) return NodeType.NETWORK;
    if (operation.equals("VIEW") || operation.equals("FILTER") || operation.equals("COUNT")) return NodeType.TRANSFORM;
    return NodeType.UNKNOWN;
  }

  @Override
  protected @NotNull String parseRawDescription(@NotNull Step step) {
    StringBuilder text = new StringBuilder(step.name());
    if (step.accessPredicates != null) text.append("\naccess: ").append(step.accessPredicates);
    if (step.filterPredicates != null) text.append("\nfilter: ").append(step.filterPredicates);
    return text.toString();
  }

  @Override
  protected @Nullable String parseAccessRelation(@NotNull Step step) {
    // An INDEX step names an index, not a relation; parseAccessIndex reports it instead.
    if (step.objectName == null || step.operation.equals("INDEX")) return null;
    return step.objectOwner != null ? step.objectOwner + "." + step.objectName : step.objectName;
  }

  @Override
  protected @Nullable String parseAccessIndex(@NotNull Step step) {
    if (step.objectName == null || !step.operation.equals("INDEX")) return null;
    return step.objectOwner != null ? step.objectOwner + "." + step.objectName : step.objectName;
  }

  @Override
  protected @Nullable BigDecimal parsePlanNumRows(@NotNull Step step) {
    return step.cardinality;
  }

  @Override
  protected @Nullable Double parseTotalCost(@NotNull Step step) {
    return step.cost == null ? null : step.cost.doubleValue();
  }

  @Override
  protected @Nullable Double parseStartupCost(@NotNull Step step) {
    // No startup cost is read from the plan table.
    return null;
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull Step step) {
    return false;
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull Step step) {
    return false;
  }

  /**
   * One row of the plan table. parent is -1 for a top step. operation is never null; the other
   * text and number fields are null when their column is null.
   */
  public static final class Step {
    final int id;
    final int parent;
    final String operation;
    final String options;
    final String objectOwner;
    final String objectName;
    final BigDecimal cost;
    final BigDecimal cardinality;
    final String accessPredicates;
    final String filterPredicates;

    Step(int id, int parent, @NotNull String operation, @Nullable String options, @Nullable String objectOwner, @Nullable String objectName,
         @Nullable BigDecimal cost, @Nullable BigDecimal cardinality, @Nullable String accessPredicates, @Nullable String filterPredicates) {
      this.id = id;
      this.parent = parent;
      this.operation = operation;
      this.options = options;
      this.objectOwner = objectOwner;
      this.objectName = objectName;
      this.cost = cost;
      this.cardinality = cardinality;
      this.accessPredicates = accessPredicates;
      this.filterPredicates = filterPredicates;
    }

    @NotNull String name() {
      // For example, "TABLE ACCESS" with options "FULL" gives "TABLE ACCESS FULL".
      return options == null ? operation : operation + " " + options;
    }
  }
}

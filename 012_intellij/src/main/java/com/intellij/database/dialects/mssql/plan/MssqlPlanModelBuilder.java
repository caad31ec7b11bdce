package com.intellij.database.dialects.mssql.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a plan tree from the rows SQL Server gives with
 * SHOWPLAN_ALL on: a row per statement (Type SELECT, INSERT...) and a row per operator (Type PLAN_ROW) with its node id,
 * its parent's node id, physical and logical operator, argument, estimated rows and subtree cost.
 */
public class MssqlPlanModelBuilder extends AbstractPlanModelBuilder<MssqlPlanModelBuilder.Row> {
  /**
   * Group 1: the object an operator reads, e.g. "OBJECT:([shop].[dbo].[orders].[PK_orders])" gives the table and the index.
   */
  private static final Pattern OBJECT_PATTERN = Pattern.compile("OBJECT:\\((\\[[^()]*?\\])(?: AS \\[[^()]*?\\])?\\)");

  private final String myStatement;
  private final List<Row> myRows = new ArrayList<>();

  public MssqlPlanModelBuilder(@NotNull DataRequest.OwnerEx owner, @NotNull Consumer<PlanModel> consumer, @NotNull String statement) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
  }

  @Override
  public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
    myRows.clear();
    useStatementWithPreserved(connection, statement -> statement.barren().execute("SET SHOWPLAN_ALL ON"));
    try (Statement statement = connection.getJdbcConnection().createStatement()) {
      boolean results = statement.execute(myStatement);
      while (true) {
        if (results) {
          try (ResultSet rs = statement.getResultSet()) {
            while (rs.next()) {
              myRows.add(new Row(rs.getString("StmtText"), rs.getInt("StmtId"), rs.getInt("NodeId"), rs.getInt("Parent"),
                                 rs.getString("PhysicalOp"), rs.getString("LogicalOp"), rs.getString("Argument"),
                                 rs.getBigDecimal("EstimateRows"), rs.getBigDecimal("TotalSubtreeCost"), rs.getString("Type")));
            }
          }
        }
        else if (statement.getUpdateCount() == -1) {
          break;
        }
        results = statement.getMoreResults();
      }
    }
    finally {
      useStatementWithPreserved(connection, statement -> statement.barren().quiet().execute("SET SHOWPLAN_ALL OFF"));
    }
    if (myRows.isEmpty()) failWithEmptyResultSetError();
    showRaw();
    openNode();
    for (Row row : myRows) {
      if (!row.isOperator()) parseStatement(row);
    }
    closeNode(new GenericNode(NodeType.ROOT, null));
    modelReady();
  }

  @Override
  protected @NotNull String dump() {
    StringBuilder text = new StringBuilder();
    for (Row row : myRows) text.append(StringUtil.notNullize(row.text)).append('\n');
    return text.toString();
  }

  /**
   * A statement: its operators whose parent is no operator of the statement.
   */
  @Override
  protected void parseStatement(@NotNull Row statement) {
    openNode();
    for (Row row : myRows) {
      if (row.isOperator() && row.statementId == statement.statementId && findOperator(row.statementId, row.parent) == null) {
        parsePlan(row);
      }
    }
    closeNode(new GenericNode(NodeType.SELECT, statement.type));
  }

  @Override
  protected void parsePlan(@NotNull Row row) {
    openNode();
    parseSubPlans(row);
    closeNode(createNode(row, nodeType(row), row.physicalOp));
  }

  @Override
  protected void parseSubPlans(@NotNull Row row) {
    for (Row child : myRows) {
      if (child.isOperator() && child.statementId == row.statementId && child.parent == row.nodeId && child != row) parsePlan(child);
    }
  }

  private @Nullable Row findOperator(int statementId, int nodeId) {
    for (Row row : myRows) {
      if (row.isOperator() && row.statementId == statementId && row.nodeId == nodeId) return row;
    }
    return null;
  }

  private static @NotNull NodeType nodeType(@NotNull Row row) {
    String physical = StringUtil.notNullize(row.physicalOp);
    String logical = StringUtil.notNullize(row.logicalOp);
    if (physical.equals("Table Scan") || physical.equals("Clustered Index Scan") || physical.equals("RID Lookup") ||
        physical.equals("Key Lookup")) {
      return NodeType.ACCESS;
    }
    if (physical.contains("Index Seek") || physical.contains("Index Scan")) return NodeType.INDEX_SCAN;
    if (physical.equals("Hash Match")) {
      if (logical.contains("Join") || logical.contains("Semi") || logical.contains("Anti")) return NodeType.HASH_JOIN;
      if (logical.contains("Aggregate")) return NodeType.AGGREGATE;
      if (logical.equals("Union")) return NodeType.UNION;
      return NodeType.TRANSFORM;
    }
    if (physical.equals("Nested Loops") || physical.equals("Merge Join") || physical.equals("Adaptive Join")) return NodeType.JOIN;
    if (physical.equals("Concatenation")) return NodeType.UNION_ALL;
    if (physical.contains("Sort")) return NodeType.SORT;
    if (physical.equals("Stream Aggregate")) return logical.equals("Aggregate") ? NodeType.GROUP_BY : NodeType.AGGREGATE;
    if (physical.equals("Parallelism")) return NodeType.NETWORK;
    if (physical.equals("Compute Scalar") || physical.equals("Filter") || physical.equals("Top") || physical.contains("Spool")) {
      return NodeType.TRANSFORM;
    }
    return NodeType.UNKNOWN;
  }

  /**
   * The parts of the object the operator reads: [database].[schema].[table](.[index]).
   */
  private static @Nullable List<String> objectParts(@NotNull Row row) {
    Matcher matcher = OBJECT_PATTERN.matcher(StringUtil.notNullize(row.argument));
    if (!matcher.find()) return null;
    List<String> parts = new ArrayList<>();
    for (String part : matcher.group(1).split("\\]\\.\\[")) parts.add(StringUtil.trimEnd(StringUtil.trimStart(part, "["), "]"));
    return parts;
  }

  @Override
  protected @NotNull String parseRawDescription(@NotNull Row row) {
    return StringUtil.notNullize(row.text).trim();
  }

  @Override
  protected @Nullable String parseAccessRelation(@NotNull Row row) {
    List<String> parts = objectParts(row);
    if (parts == null || parts.size() < 3) return null;
    return parts.get(1) + "." + parts.get(2);
  }

  @Override
  protected @Nullable String parseAccessIndex(@NotNull Row row) {
    List<String> parts = objectParts(row);
    return parts == null || parts.size() < 4 ? null : parts.get(3);
  }

  @Override
  protected @Nullable BigDecimal parsePlanNumRows(@NotNull Row row) {
    return row.estimateRows;
  }

  @Override
  protected @Nullable Double parseTotalCost(@NotNull Row row) {
    return row.totalCost == null ? null : row.totalCost.doubleValue();
  }

  @Override
  protected @Nullable Double parseStartupCost(@NotNull Row row) {
    return null;
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull Row row) {
    return StringUtil.notNullize(row.argument).contains("OUTER REFERENCES");
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull Row row) {
    return false;
  }

  public static final class Row {
    final String text;
    final int statementId;
    final int nodeId;
    final int parent;
    final String physicalOp;
    final String logicalOp;
    final String argument;
    final BigDecimal estimateRows;
    final BigDecimal totalCost;
    final String type;

    Row(@Nullable String text, int statementId, int nodeId, int parent, @Nullable String physicalOp, @Nullable String logicalOp,
        @Nullable String argument, @Nullable BigDecimal estimateRows, @Nullable BigDecimal totalCost, @Nullable String type) {
      this.text = text;
      this.statementId = statementId;
      this.nodeId = nodeId;
      this.parent = parent;
      this.physicalOp = physicalOp;
      this.logicalOp = logicalOp;
      this.argument = argument;
      this.estimateRows = estimateRows;
      this.totalCost = totalCost;
      this.type = type;
    }

    boolean isOperator() {
      return "PLAN_ROW".equals(type);
    }
  }
}

package com.intellij.database.dialects.db2.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.dialects.db2.Db2Dialect;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.database.plan.PlanRetrievalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a plan tree from DB2's explain tables: EXPLAIN PLAN FOR stores the plan, and the script db2.explain_last.sql reads
 * the operators of the user's last explain back (operator id, the operator its output streams into, its type, the table or
 * index it reads, the rows it gives, its costs). The operator without a parent (RETURN) is the statement.
 */
public class Db2PlanModelBuilder extends AbstractPlanModelBuilder<Db2PlanModelBuilder.Operator> {
  private final String myStatement;
  private final List<Operator> myOperators = new ArrayList<>();

  public Db2PlanModelBuilder(@NotNull DataRequest.OwnerEx owner, @NotNull Consumer<PlanModel> consumer, @NotNull String statement) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
  }

  /**
   * The path is resolved relative to Db2Dialect's package. A missing resource and a read failure
   * both surface as PlanRetrievalException.
   */
  private static @NotNull String loadScript() {
    try (InputStream stream = Db2Dialect.class.getResourceAsStream("plan/db2.explain_last.sql")) {
      if (stream == null) throw new PlanRetrievalException("explain_last script not found");
      return new String(FileUtil.adaptiveLoadText(new InputStreamReader(stream, CharsetToolkit.UTF8_CHARSET)));
    }
    catch (IOException e) {
      throw new PlanRetrievalException("explain_last script not found", e);
    }
  }

  @Override
  public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
    String script = loadScript();
    // Clears operators left from an earlier run, so a rerun does not duplicate them in the tree
    // and in the dump.
    myOperators.clear();
    useStatementWithPreserved(connection, statement -> {
      // Must run before the script, which reads back the last explain. The statement text is
      // appended as is.
      statement.barren().execute("EXPLAIN PLAN FOR " + myStatement);
      statement.noisy().execute(script, processing(rs -> {
        while (rs.next()) {
          // A NULL parent becomes -1, which marks a root. The type is trimmed, so the exact
          // matches in nodeType still hit if it comes back padded. The costs check getObject first
          // because getDouble returns 0 for SQL NULL, and a missing cost must stay null.
          myOperators.add(new Operator(rs.getInt(1), rs.getObject(2) == null ? -1 : rs.getInt(2), StringUtil.notNullize(rs.getString(3)).trim(),
                                       rs.getString(4), rs.getBigDecimal(5), rs.getObject(6) == null ? null : rs.getDouble(6),
                                       rs.getObject(7) == null ? null : rs.getDouble(7)));
        }
        // An empty explain result is reported as an error instead of yielding an empty plan.
        if (myOperators.isEmpty()) failWithEmptyResultSetError();
      }));
    });
    showRaw();
    openNode();
    // Every parentless operator becomes a top-level statement under one ROOT node.
    for (Operator operator : myOperators) {
      if (operator.parent < 0) parseStatement(operator);
    }
    closeNode(new GenericNode(NodeType.ROOT, null));
    modelReady();
  }

  @Override
  protected @NotNull String dump() {
    StringBuilder text = new StringBuilder();
    for (Operator operator : myOperators) {
      // Root rows leave the parent field blank, so they show two spaces between id and type.
      text.append(operator.id).append(' ').append(operator.parent < 0 ? "" : String.valueOf(operator.parent)).append(' ').append(operator.type);
      if (operator.object != null) text.append(' ').append(operator.object);
      if (operator.rows != null) text.append(" rows=").append(operator.rows);
      if (operator.totalCost != null) text.append(" cost=").append(operator.totalCost);
      text.append('\n');
    }
    return text.toString();
  }

  @Override
  protected void parseStatement(@NotNull Operator statement) {
    parsePlan(statement);
  }

  @Override
  protected void parsePlan(@NotNull Operator operator) {
    openNode();
    parseSubPlans(operator);
    // The node is closed only after its children are parsed, so it wraps them.
    closeNode(createNode(operator, nodeType(operator.type), operator.type));
  }

  @Override
  protected void parseSubPlans(@NotNull Operator operator) {
    // Scans the whole list for each node, and children keep the order of the result set. Parent
    // links must form a tree, or the recursion through parsePlan does not end.
    for (Operator child : myOperators) {
      if (child.parent == operator.id) parsePlan(child);
    }
  }

  /**
   * Matches are exact and case-sensitive. Any type not listed maps to UNKNOWN.
   */
  private static @NotNull NodeType nodeType(@NotNull String type) {
    switch (type) {
      case "RETURN": return NodeType.SELECT;
      case "TBSCAN": case "FETCH": case "GENROW": return NodeType.ACCESS;
      case "IXSCAN": case "EISCAN": case "RIDSCN": case "IXAND": return NodeType.INDEX_SCAN;
      case "HSJOIN": return NodeType.HASH_JOIN;
      case "NLJOIN": case "MSJOIN": case "ZZJOIN": return NodeType.JOIN;
      case "UNION": return NodeType.UNION_ALL;
      case "SORT": return NodeType.SORT;
      case "GRPBY": return NodeType.GROUP_BY;
      case "TQ": return NodeType.NETWORK;
      case "TEMP": case "FILTER": case "UNIQUE": return NodeType.TRANSFORM;
      default: return NodeType.UNKNOWN;
    }
  }

  /**
   * Only these two types report an index as their object. RIDSCN and IXAND are classed as index
   * scans in nodeType, yet their object is still reported as a relation.
   */
  private static boolean readsIndex(@NotNull Operator operator) {
    return operator.type.equals("IXSCAN") || operator.type.equals("EISCAN");
  }

  @Override
  protected @NotNull String parseRawDescription(@NotNull Operator operator) {
    return operator.object == null ? operator.type : operator.type + " " + operator.object;
  }

  @Override
  protected @Nullable String parseAccessRelation(@NotNull Operator operator) {
    return readsIndex(operator) ? null : operator.object;
  }

  @Override
  protected @Nullable String parseAccessIndex(@NotNull Operator operator) {
    return readsIndex(operator) ? operator.object : null;
  }

  @Override
  protected @Nullable BigDecimal parsePlanNumRows(@NotNull Operator operator) {
    return operator.rows;
  }

  @Override
  protected @Nullable Double parseTotalCost(@NotNull Operator operator) {
    return operator.totalCost;
  }

  @Override
  protected @Nullable Double parseStartupCost(@NotNull Operator operator) {
    return operator.firstRowCost;
  }

  /**
   * Always false, so no node is marked correlated or scalar.
   */
  @Override
  protected boolean parseSubqueryCorrelated(@NotNull Operator operator) {
    return false;
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull Operator operator) {
    return false;
  }

  public static final class Operator {
    final int id;
    final int parent;
    final String type;
    final String object;
    final BigDecimal rows;
    final Double totalCost;
    final Double firstRowCost;

    Operator(int id, int parent, @NotNull String type, @Nullable String object, @Nullable BigDecimal rows, @Nullable Double totalCost,
             @Nullable Double firstRowCost) {
      this.id = id;
      this.parent = parent;
      this.type = type;
      this.object = object;
      this.rows = rows;
      this.totalCost = totalCost;
      this.firstRowCost = firstRowCost;
    }
  }
}

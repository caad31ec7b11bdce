package com.intellij.database.dialects.sqlite.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.database.plan.PlanRetrievalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a plan tree from SQLite's EXPLAIN QUERY PLAN: each row is a step (id, parent id, detail text such as
 * "SEARCH orders USING INDEX orders_by_customer (customer_id=?)"), the steps whose parent is 0 are the statement's own.
 */
public class SqlitePlanModelBuilder extends AbstractPlanModelBuilder<SqlitePlanModelBuilder.Step> {
  /**
   * Groups: 1 the table (older servers write "TABLE" before it), 2 the index it is read through.
   */
  private static final Pattern ACCESS_PATTERN =
    Pattern.compile("^(?:SCAN|SEARCH)(?: TABLE)? (\\S+)(?: AS \\S+)?(?: USING (?:AUTOMATIC )?(?:PARTIAL )?(?:COVERING )?INDEX (\\S+))?");

  private final String myStatement;
  private final List<Step> mySteps = new ArrayList<>();

  public SqlitePlanModelBuilder(@NotNull DataRequest.OwnerEx owner, @NotNull Consumer<PlanModel> consumer, @NotNull String statement) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
  }

  @Override
  public void processRaw(DataRequest.Context context, DatabaseConnection connection) {
    // A second run starts from no steps; without this the rows of an earlier run would be parsed
    // again beside the new ones.
    mySteps.clear();
    useStatementWithPreserved(connection, statement -> statement.noisy().execute("EXPLAIN QUERY PLAN " + myStatement, processing(rs -> {
      // Columns 1, 2 and 4 are read below, so a result with fewer than four columns is rejected
      // before any row is read.
      if (rs.getMetaData().getColumnCount() < 4) throw new PlanRetrievalException("Database returned data in unknown format");
      while (rs.next()) {
        // Column 3 is not read. A null detail becomes "", so nodeType and ACCESS_PATTERN never get
        // null.
        mySteps.add(new Step(rs.getInt(1), rs.getInt(2), StringUtil.notNullize(rs.getString(4))));
      }
      // A plan with no rows fails here, so the tree below is never built from no steps.
      if (mySteps.isEmpty()) failWithEmptyResultSetError();
    })));
    // The open and close calls come in pairs: ROOT around the statement's SELECT, which holds the
    // top-level steps.
    showRaw();
    openNode();
    // This step is not in mySteps. Its id 0 picks the rows whose parent is 0 as the statement's
    // own.
    parseStatement(new Step(0, -1, ""));
    closeNode(new GenericNode(NodeType.ROOT, null));
    modelReady();
  }

  @Override
  protected @NotNull String dump() {
    StringBuilder text = new StringBuilder();
    for (Step step : mySteps) {
      // One line per row, as "id parent detail", e.g. "3 0 SCAN t".
      text.append(step.id).append(' ').append(step.parent).append(' ').append(step.detail).append('\n');
    }
    return text.toString();
  }

  @Override
  protected void parseStatement(@NotNull Step statement) {
    openNode();
    parseSubPlans(statement);
    closeNode(new GenericNode(NodeType.SELECT, null));
  }

  @Override
  protected void parsePlan(@NotNull Step step) {
    openNode();
    parseSubPlans(step);
    closeNode(createNode(step, nodeType(step.detail), step.detail));
  }

  @Override
  protected void parseSubPlans(@NotNull Step step) {
    // Children come in the order the rows were read. Each call scans every step, so n steps cost
    // about n² comparisons in all.
    for (Step child : mySteps) {
      if (child.parent == step.id) parsePlan(child);
    }
  }

  /**
   * The order of the tests matters; the first that holds decides.
   */
  private static @NotNull NodeType nodeType(@NotNull String detail) {
    // "SCAN t USING COVERING INDEX i" counts as INDEX_SCAN, and a bare "SCAN t" counts as ACCESS.
    if (detail.startsWith("SCAN ")) return detail.contains(" INDEX ") ? NodeType.INDEX_SCAN : NodeType.ACCESS;
    if (detail.startsWith("SEARCH ") || detail.startsWith("MULTI-INDEX OR") || detail.startsWith("INDEX ")) return NodeType.INDEX_SCAN;
    // "USE TEMP B-TREE FOR GROUP BY" gives GROUP_BY; "FOR ORDER BY" or "FOR DISTINCT" gives SORT.
    if (detail.startsWith("USE TEMP B-TREE FOR ")) return detail.endsWith("GROUP BY") ? NodeType.GROUP_BY : NodeType.SORT;
    // This must come before the "UNION " test, which "UNION ALL" also passes.
    if (detail.startsWith("UNION ALL")) return NodeType.UNION_ALL;
    if (detail.startsWith("COMPOUND QUERY") || detail.startsWith("UNION ") || detail.startsWith("EXCEPT ") || detail.startsWith("INTERSECT ")) {
      return NodeType.UNION;
    }
    // "CORRELATED SCALAR SUBQUERY 2" lands here, since it starts with none of the prefixes above.
    if (detail.contains("SUBQUERY")) return NodeType.SELECT;
    if (detail.startsWith("CO-ROUTINE ") || detail.startsWith("MATERIALIZE ")) return NodeType.TRANSFORM;
    return NodeType.UNKNOWN;
  }

  @Override
  protected @NotNull String parseRawDescription(@NotNull Step step) {
    return step.detail;
  }

  @Override
  protected @Nullable String parseAccessRelation(@NotNull Step step) {
    // The match is anchored at the start. "SEARCH TABLE orders AS o USING INDEX ix (a=?)" gives
    // "orders": the table, not its alias.
    Matcher matcher = ACCESS_PATTERN.matcher(step.detail);
    return matcher.find() ? matcher.group(1) : null;
  }

  @Override
  protected @Nullable String parseAccessIndex(@NotNull Step step) {
    Matcher matcher = ACCESS_PATTERN.matcher(step.detail);
    // This is null where no "USING ... INDEX" follows, e.g. "SCAN t" or "SEARCH t USING INTEGER
    // PRIMARY KEY (rowid=?)".
    return matcher.find() ? matcher.group(2) : null;
  }

  @Override
  protected @Nullable BigDecimal parsePlanNumRows(@NotNull Step step) {
    // The rows read here carry only ids and text, so there are no counts or costs to give.
    return null;
  }

  @Override
  protected @Nullable Double parseTotalCost(@NotNull Step step) {
    return null;
  }

  @Override
  protected @Nullable Double parseStartupCost(@NotNull Step step) {
    return null;
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull Step step) {
    return step.detail.startsWith("CORRELATED ");
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull Step step) {
    return step.detail.contains("SCALAR SUBQUERY");
  }

  /**
   * One row of the plan: id from column 1, parent from column 2, detail from column 4.
   */
  public static final class Step {
    final int id;
    final int parent;
    final String detail;

    Step(int id, int parent, @NotNull String detail) {
      this.id = id;
      this.parent = parent;
      this.detail = detail;
    }
  }
}

package com.intellij.database.dialects.sybase.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.math.BigDecimal;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a plan tree from the text Sybase ASE prints as messages with showplan on (and noexec on, so the statement is only
 * compiled): "QUERY PLAN FOR STATEMENT n", its query type, then the operators drawn as a tree, each line of an operator
 * "|ROOT:EMIT Operator (VA = 4)" prefixed by one "|   " per level above it, its details on the lines below it.
 */
public class SybasePlanModelBuilder extends AbstractPlanModelBuilder<SybasePlanModelBuilder.Operator> {
  /**
   * Groups: 1 the levels above ("|   " each), 2 the operator's name, 3 the rest of the line.
   */
  private static final Pattern OPERATOR_PATTERN = Pattern.compile("^((?:\\|\\s{3})*)\\|(?:ROOT:)?(.+?) Operator \\(VA = \\d+\\)(.*)$");
  private static final Pattern STATEMENT_PATTERN = Pattern.compile("^QUERY PLAN FOR STATEMENT \\d+");
  private static final Pattern QUERY_TYPE_PATTERN = Pattern.compile("The type of query is (\\S+?)\\.?$");
  private static final Pattern INDEX_PATTERN = Pattern.compile("^Index : (\\S+)");

  private final String myStatement;
  private final List<String> myLines = new ArrayList<>();

  public SybasePlanModelBuilder(@NotNull DataRequest.OwnerEx owner, @NotNull Consumer<PlanModel> consumer, @NotNull String statement) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
  }

  @Override
  public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
    // Cleared so a second run does not append to the previous plan's text.
    myLines.clear();
    useStatementWithPreserved(connection, statement -> {
      // Showplan is set before noexec, and noexec is cleared first in the finally block. That way
      // each of these set statements runs while noexec is off.
      statement.barren().execute("set showplan on");
      statement.barren().execute("set noexec on");
    });
    // A statement of its own, so its warnings hold only this statement's messages.
    try (Statement statement = connection.getJdbcConnection().createStatement()) {
      // Cleared first, so the connection's warnings read below are only those this statement
      // raised.
      connection.getJdbcConnection().clearWarnings();
      statement.execute(myStatement);
      // The plan text arrives as warning messages, both on the statement and on the connection,
      // and both chains are read.
      readMessages(statement.getWarnings());
      readMessages(connection.getJdbcConnection().getWarnings());
    }
    finally {
      // This is in finally, so the session leaves noexec and showplan even when the statement
      // fails.
      useStatementWithPreserved(connection, statement -> {
        statement.barren().quiet().execute("set noexec off");
        statement.barren().quiet().execute("set showplan off");
      });
    }
    // No messages means there is no plan text to build from.
    if (myLines.isEmpty()) failWithEmptyResultSetError();
    showRaw();
    // One root node holds a child for each statement.
    openNode();
    for (Operator statement : statements()) parseStatement(statement);
    closeNode(new GenericNode(NodeType.ROOT, null));
    modelReady();
  }

  private void readMessages(@Nullable SQLWarning warning) {
    for (; warning != null; warning = warning.getNextWarning()) {
      // Only trailing blanks are cut, because the leading "|   " prefixes give an operator's
      // depth.
      for (String line : StringUtil.splitByLines(StringUtil.notNullize(warning.getMessage()))) myLines.add(StringUtil.trimTrailing(line));
    }
  }

  /**
   * The statements of the text, each with its operators as the tree the text draws.
   */
  @NotNull List<Operator> statements() {
    List<Operator> statements = new ArrayList<>();
    List<Operator> open = new ArrayList<>();
    Operator current = null;
    for (String line : myLines) {
      String trimmed = line.trim();
      if (STATEMENT_PATTERN.matcher(trimmed).find()) {
        // A statement is not put on the open stack, and its depth of -1 is below every operator.
        current = new Operator("STATEMENT", -1);
        statements.add(current);
        open.clear();
        continue;
      }
      // Lines before the first statement header are ignored.
      if (current == null) continue;
      Matcher type = QUERY_TYPE_PATTERN.matcher(trimmed);
      // The query type is taken only before the statement's first operator, so a later line that
      // matches does not rename it.
      if (open.isEmpty() && type.find()) {
        current.name = type.group(1);
        continue;
      }
      Matcher operator = OPERATOR_PATTERN.matcher(line);
      if (operator.matches()) {
        // Each level is "|" plus three spaces, 4 characters. A prefix of "|   |   " is 8 long,
        // giving depth 2.
        int depth = operator.group(1).length() / 4;
        // Open entries at this depth or deeper are popped first. The step then goes under the
        // nearest shallower operator, or under the statement when none is left, and is pushed
        // itself.
        Operator step = new Operator(operator.group(2).trim(), depth);
        if (!operator.group(3).isBlank()) step.details.add(operator.group(3).trim());
        while (!open.isEmpty() && open.get(open.size() - 1).depth >= depth) open.remove(open.size() - 1);
        (open.isEmpty() ? current : open.get(open.size() - 1)).children.add(step);
        open.add(step);
        continue;
      }
      // A detail line belongs to the last opened operator. With bars turned to spaces, "|   |
      // FROM TABLE" gives "FROM TABLE".
      if (!open.isEmpty() && line.startsWith("|")) {
        String detail = line.replace('|', ' ').trim();
        if (!detail.isEmpty()) open.get(open.size() - 1).details.add(detail);
      }
    }
    return statements;
  }

  @Override
  protected @NotNull String dump() {
    return StringUtil.join(myLines, "\n");
  }

  @Override
  protected void parseStatement(@NotNull Operator statement) {
    openNode();
    parseSubPlans(statement);
    closeNode(new GenericNode(NodeType.SELECT, statement.name));
  }

  @Override
  protected void parsePlan(@NotNull Operator operator) {
    openNode();
    parseSubPlans(operator);
    closeNode(createNode(operator, nodeType(operator), operator.name));
  }

  @Override
  protected void parseSubPlans(@NotNull Operator operator) {
    for (Operator child : operator.children) parsePlan(child);
  }

  private static @NotNull NodeType nodeType(@NotNull Operator operator) {
    String name = operator.name;
    // Order matters. HASH JOIN is tested before the JOIN suffix, UNION ALL before the UNION
    // suffix, and SCALAR AGGREGATE before VECTOR AGGREGATE.
    if (name.equals("EMIT")) return NodeType.SELECT;
    // A scan with an "Index :" detail is an index scan; otherwise it is a plain access.
    if (name.endsWith("SCAN")) return operator.index() != null ? NodeType.INDEX_SCAN : NodeType.ACCESS;
    if (name.equals("HASH JOIN")) return NodeType.HASH_JOIN;
    if (name.endsWith("JOIN")) return NodeType.JOIN;
    if (name.equals("UNION ALL")) return NodeType.UNION_ALL;
    if (name.endsWith("UNION")) return NodeType.UNION;
    if (name.equals("SCALAR AGGREGATE")) return NodeType.AGGREGATE;
    if (name.startsWith("GROUP") || name.endsWith("VECTOR AGGREGATE")) return NodeType.GROUP_BY;
    if (name.contains("SORT")) return NodeType.SORT;
    if (name.contains("EXCHANGE")) return NodeType.NETWORK;
    if (name.equals("RESTRICT") || name.equals("STORE") || name.equals("SEQUENCER") || name.equals("DISTINCT")) return NodeType.TRANSFORM;
    return NodeType.UNKNOWN;
  }

  @Override
  protected @NotNull String parseRawDescription(@NotNull Operator operator) {
    return StringUtil.join(operator.details, "\n").trim();
  }

  @Override
  protected @Nullable String parseAccessRelation(@NotNull Operator operator) {
    // The relation is the detail line right after an exact "FROM TABLE". The result is null when
    // that line is missing or comes last.
    int from = operator.details.indexOf("FROM TABLE");
    return from >= 0 && from + 1 < operator.details.size() ? operator.details.get(from + 1) : null;
  }

  @Override
  protected @Nullable String parseAccessIndex(@NotNull Operator operator) {
    return operator.index();
  }

  @Override
  protected @Nullable BigDecimal parsePlanNumRows(@NotNull Operator operator) {
    // The text gives no row counts or costs, so these three stay null.
    return null;
  }

  @Override
  protected @Nullable Double parseTotalCost(@NotNull Operator operator) {
    return null;
  }

  @Override
  protected @Nullable Double parseStartupCost(@NotNull Operator operator) {
    return null;
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull Operator operator) {
    return operator.details.stream().anyMatch(detail -> detail.contains("Correlated Subquery"));
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull Operator operator) {
    return operator.details.stream().anyMatch(detail -> detail.contains("Expression Subquery"));
  }

  /**
   * A statement or an operator of the showplan text, with its detail lines and the operators under it.
   */
  public static final class Operator {
    String name;
    final int depth;
    final List<String> details = new ArrayList<>();
    final List<Operator> children = new ArrayList<>();

    Operator(@NotNull String name, int depth) {
      this.name = name;
      this.depth = depth;
    }

    /**
     * The first detail that starts with "Index :" gives the index name.
     */
    @Nullable String index() {
      for (String detail : details) {
        Matcher matcher = INDEX_PATTERN.matcher(detail);
        if (matcher.find()) return matcher.group(1);
      }
      return null;
    }
  }
}

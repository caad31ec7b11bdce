package com.intellij.database.dialects.mysqlbase.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a plan tree from the rows of MySQL's (and MariaDB's) tabular EXPLAIN: each row is a table read
 * (id, select_type, table, type, possible_keys, key, key_len, ref, rows, [filtered,] Extra). The rows of one id make a
 * SELECT whose tables are joined in row order; a table {@code <derivedN>} or {@code <subqueryN>} reads the select N,
 * a {@code <unionA,B>} row (UNION RESULT) unites the selects it names, other subqueries belong to the select before them.
 */
public class MysqlBasePlanModelBuilder extends AbstractPlanModelBuilder<MysqlBasePlanModelBuilder.Row> {
  /**
   * Group 1 is the kind and group 2 the select ids; "<union1,2>" gives "union" and "1,2", and
   * "<derived2>" gives "derived" and "2".
   */
  private static final Pattern REFERENCE_PATTERN = Pattern.compile("^<(derived|subquery|union)([\\d,]+)>$");

  private final String myStatement;
  private final List<Row> myRows = new ArrayList<>();
  private final List<String> myColumns = new ArrayList<>();
  /**
   * Rows already placed in the tree, so a select reached both by a table reference and as a
   * subquery appears only once.
   */
  private final Set<Row> myUsed = new HashSet<>();

  public MysqlBasePlanModelBuilder(@NotNull DataRequest.OwnerEx owner, @NotNull Consumer<PlanModel> consumer, @NotNull String statement) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
  }

  /**
   * Whether plain EXPLAIN of that server already gives what EXPLAIN EXTENDED adds (the filtered column): MySQL from 5.7 on,
   * where EXTENDED is deprecated (and gone in 8.0).
   */
  public static boolean alreadyExtended(@NotNull Dbms dbms, @Nullable Version version) {
    return dbms == Dbms.MYSQL && version != null && version.isOrGreater(5, 7);
  }

  @Override
  public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
    DatabaseMetaData metaData = connection.getMetaData();
    // Any product name without "MariaDB" is taken as MySQL.
    Dbms dbms = StringUtil.containsIgnoreCase(metaData.getDatabaseProductName(), "MariaDB") ? Dbms.MARIADB : Dbms.MYSQL;
    // Only major and minor are compared, so 5.7.x counts as 5.7.
    Version version = Version.of(metaData.getDatabaseMajorVersion(), metaData.getDatabaseMinorVersion());
    // MariaDB and MySQL before 5.7 need EXTENDED to get the filtered column.
    String explain = alreadyExtended(dbms, version) ? "EXPLAIN " : "EXPLAIN EXTENDED ";
    // Cleared so that a second run does not mix its rows with those of the last one.
    myRows.clear();
    myColumns.clear();
    myUsed.clear();
    useStatementWithPreserved(connection, statement -> statement.noisy().execute(explain + myStatement, processing(rs -> {
      ResultSetMetaData columns = rs.getMetaData();
      for (int i = 1; i <= columns.getColumnCount(); i++) myColumns.add(columns.getColumnLabel(i));
      while (rs.next()) myRows.add(new Row(rs, myColumns));
      if (myRows.isEmpty()) failWithEmptyResultSetError();
    })));
    showRaw();
    openNode();
    // The first row begins the outermost statement.
    parseStatement(myRows.get(0));
    closeNode(new GenericNode(NodeType.ROOT, null));
    modelReady();
  }

  @Override
  protected @NotNull String dump() {
    // Tab-separated text with a header line; SQL NULLs are written as "NULL".
    StringBuilder text = new StringBuilder(StringUtil.join(myColumns, "\t")).append('\n');
    for (Row row : myRows) {
      text.append(StringUtil.join(row.values, value -> StringUtil.notNullize(value, "NULL"), "\t")).append('\n');
    }
    return text.toString();
  }

  /**
   * The statement of the select whose first row is given: the union that the select begins, else the select.
   */
  @Override
  protected void parseStatement(@NotNull Row first) {
    // A null id cannot begin a union; a union is found through its first member, so "<union1,2>"
    // is taken up when select 1 is reached.
    Row union = first.id == null ? null : findUnionResult(first.id);
    if (union == null) {
      parseSelect(first);
      return;
    }
    // Marked before its members are parsed, so findUnionResult never matches the same row twice.
    myUsed.add(union);
    List<Row> members = new ArrayList<>();
    for (String id : references(union)) {
      Row member = findFirstRow(id);
      if (member != null) members.add(member);
    }
    myUsed.addAll(members);
    openNode();
    for (Row member : members) parseSelect(member);
    closeNode(new GenericNode(NodeType.UNION, union.selectType()));
  }

  /**
   * A select: its tables joined in row order, then the subqueries that belong to it.
   */
  private void parseSelect(@NotNull Row first) {
    List<Row> tables = new ArrayList<>();
    for (Row row : myRows) {
      // Takes every row of this id wherever it stands, but never the UNION RESULT row.
      if (row.id != null && row.id.equals(first.id) && !row.isUnionResult()) {
        tables.add(row);
        myUsed.add(row);
      }
    }
    openNode();
    String extra = first.extra();
    // Only the first table's Extra is checked for filesort and temporary.
    boolean sorted = extra.contains("Using filesort");
    boolean temporary = extra.contains("Using temporary");
    // Opened sort first and closed last, so the sort wraps the temporary table, which wraps the
    // join.
    if (sorted) openNode();
    if (temporary) openNode();
    // A single table is not wrapped in a join node.
    if (tables.size() == 1) {
      parsePlan(tables.get(0));
    }
    else {
      openNode();
      boolean hash = false;
      for (Row table : tables) {
        parsePlan(table);
        // One hashed table makes the whole join a hash join; BNLH and BKAH are MariaDB's hashed
        // join buffers.
        hash |= table.extra().contains("hash join") || table.extra().contains("BNLH") || table.extra().contains("BKAH");
      }
      closeNode(hash ? new GenericNode(NodeType.HASH_JOIN, "hash join") : new GenericNode(NodeType.JOIN, "nested loop"));
    }
    if (temporary) closeNode(new GenericNode(NodeType.TRANSFORM, "temporary table"));
    if (sorted) closeNode(new GenericNode(NodeType.SORT, "filesort"));
    // Parsed after the join is closed, so the subqueries become children of the select beside the
    // join.
    parseSubPlans(first);
    GenericNode select = new GenericNode(NodeType.SELECT, first.selectType());
    select.setSubqueryCorrelated(parseSubqueryCorrelated(first));
    select.setSubqueryScalar(parseSubqueryScalar(first));
    closeNode(select);
  }

  /**
   * One table read; a derived table or materialized subquery has the select it reads inside.
   */
  @Override
  protected void parsePlan(@NotNull Row row) {
    openNode();
    Matcher matcher = REFERENCE_PATTERN.matcher(StringUtil.notNullize(row.table()));
    // A union reference is not followed here; unions are begun from their first member.
    if (matcher.matches() && !matcher.group(1).equals("union")) {
      Row select = findFirstRow(matcher.group(2));
      // A select that is already placed is not placed a second time.
      if (select != null && !myUsed.contains(select)) parseStatement(select);
    }
    String type = row.value("type");
    // Rows without an access type are labelled by their Extra.
    closeNode(createNode(row, nodeType(type), type != null ? type : row.extra()));
  }

  /**
   * The subqueries nothing else reads whose select is the one of the row: the nearest select before them with a lower id.
   */
  @Override
  protected void parseSubPlans(@NotNull Row first) {
    if (first.id == null) return;
    // Only rows after the select's first row can belong to it.
    for (int i = myRows.indexOf(first) + 1; i < myRows.size(); i++) {
      Row row = myRows.get(i);
      if (row.id == null || myUsed.contains(row)) continue;
      Integer owner = null;
      // The owner is the nearest earlier row with a lower id: with ids 1, 1, 2, 3, the row of id 3
      // belongs to select 2, not to select 1.
      for (int j = i - 1; j >= 0 && owner == null; j--) {
        Integer id = myRows.get(j).id;
        if (id != null && id < row.id) owner = id;
      }
      if (first.id.equals(owner)) parseStatement(row);
    }
  }

  private @Nullable Row findUnionResult(int id) {
    for (Row row : myRows) {
      if (row.isUnionResult() && !myUsed.contains(row)) {
        List<String> members = references(row);
        // A union belongs to the select named first: "<union1,2>" goes with id 1.
        if (!members.isEmpty() && members.get(0).equals(String.valueOf(id))) return row;
      }
    }
    return null;
  }

  private @Nullable Row findFirstRow(@NotNull String id) {
    for (Row row : myRows) {
      if (row.id != null && String.valueOf(row.id).equals(id) && !row.isUnionResult()) return row;
    }
    return null;
  }

  private static @NotNull List<String> references(@NotNull Row row) {
    Matcher matcher = REFERENCE_PATTERN.matcher(StringUtil.notNullize(row.table()));
    // "1,2" gives ["1", "2"]; a table that is not a reference gives an empty list.
    return matcher.matches() ? StringUtil.split(matcher.group(2), ",") : new ArrayList<>();
  }

  private static @NotNull NodeType nodeType(@Nullable String accessType) {
    // ALL, system and const count as plain reads; every other access type (ref, range, index, ...)
    // as an index scan.
    if (accessType == null) return NodeType.UNKNOWN;
    switch (accessType) {
      case "ALL":
      case "system":
      case "const":
        return NodeType.ACCESS;
      default:
        return NodeType.INDEX_SCAN;
    }
  }

  @Override
  protected @NotNull String parseRawDescription(@NotNull Row row) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < myColumns.size(); i++) {
      // Null and empty values are skipped, e.g. "id: 1, select_type: SIMPLE, table: t".
      if (row.values.get(i) == null || row.values.get(i).isEmpty()) continue;
      if (text.length() > 0) text.append(", ");
      text.append(myColumns.get(i)).append(": ").append(row.values.get(i));
    }
    return text.toString();
  }

  @Override
  protected @Nullable String parseAccessRelation(@NotNull Row row) {
    String table = row.table();
    // Reference tables name selects, not relations.
    return table == null || REFERENCE_PATTERN.matcher(table).matches() ? null : table;
  }

  @Override
  protected @Nullable String parseAccessIndex(@NotNull Row row) {
    return row.value("key");
  }

  @Override
  protected @Nullable BigDecimal parsePlanNumRows(@NotNull Row row) {
    String rows = row.value("rows");
    try {
      // Surrounding spaces are trimmed; a value that is not a number gives null rather than an
      // error.
      return rows == null ? null : new BigDecimal(rows.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  protected @Nullable Double parseTotalCost(@NotNull Row row) {
    // Tabular EXPLAIN has no cost columns.
    return null;
  }

  @Override
  protected @Nullable Double parseStartupCost(@NotNull Row row) {
    return null;
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull Row row) {
    // DEPENDENT and UNCACHEABLE select types are run once per outer row, hence correlated.
    return row.selectType().startsWith("DEPENDENT") || row.selectType().startsWith("UNCACHEABLE");
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull Row row) {
    return false;
  }

  /**
   * One row of EXPLAIN: its values by the result's columns.
   */
  public static final class Row {
    final Integer id;
    final List<String> values = new ArrayList<>();
    private final List<String> myColumns;

    /**
     * Values are kept by position and share the builder's column list for lookup by name.
     */
    Row(@NotNull ResultSet rs, @NotNull List<String> columns) throws java.sql.SQLException {
      myColumns = columns;
      for (int i = 1; i <= columns.size(); i++) values.add(rs.getString(i));
      String id = value("id");
      // A NULL id, as on UNION RESULT rows, stays null; an id that is not a number throws
      // NumberFormatException.
      this.id = id == null ? null : Integer.valueOf(id.trim());
    }

    @Nullable String value(@NotNull String column) {
      for (int i = 0; i < myColumns.size(); i++) {
        // Column names match ignoring case; a column the result lacks gives null, e.g. "filtered"
        // on a plain EXPLAIN of an older server.
        if (myColumns.get(i).equalsIgnoreCase(column)) return values.get(i);
      }
      return null;
    }

    @NotNull String selectType() {
      return StringUtil.notNullize(value("select_type"));
    }

    @Nullable String table() {
      return value("table");
    }

    @NotNull String extra() {
      return StringUtil.notNullize(value("Extra"));
    }

    boolean isUnionResult() {
      return selectType().equals("UNION RESULT");
    }
  }
}

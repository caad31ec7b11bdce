/*
 * Describes SQL Server for the database tooling. It declares fixed capability flags, fetches view
 * and procedure text through sp_helptext, and decides when a reference carries the catalog name.
 * It also reads table statistics through sp_spaceused and lists user databases. The longest path,
 * tryToLoadTableDefinition, rebuilds a CREATE TABLE script from catalog queries run in a fixed
 * order on one SmartStatements wrapper. It runs the primary key query first, then the columns,
 * then the composite key, the foreign keys and finally the non-key indexes, all appended to one
 * shared DdlBuilder.
 */
package com.intellij.database.dialects.mssql;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.ClosableResultsProducer;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.Version;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MssqlDialect extends AbstractTsqlDialect implements DatabaseDialect {
  /**
   * Shared instance; the class holds no per-call state, so one object can serve every caller.
   */
  public static final MssqlDialect INSTANCE = new MssqlDialect();

  public MssqlDialect() {
    // Both casing arguments are Case.MIXED, and type naming is delegated to the SQL Server type
    // helper.
    super(new TypeHelper.MssqlTypeHelper(), Casing.create(Case.MIXED, Case.MIXED));
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MSSQL;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "SQL Server";
  }

  @Override
  public boolean supportsInsertDefaultValues() {
    return true;
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    String sqlType = dataType.getSpecification();
    // The match is exact and case-sensitive, so "money" is returned unchanged while "MONEY" or any
    // other specification goes to the superclass.
    if ("money".equals(sqlType)) {
      return "money";
    }
    return super.getTypeName(dataType);
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // The script first switches to the object's catalog with USE, because sp_helptext resolves the
    // qualified name in the current database, then prints the view source.
    return Pair.create("use [" + DasUtil.getCatalog(element) + "]\n" +
                       "exec sp_helptext '" + QNameUtil.getQualifiedName(element, this) + '\'', DbImplUtil.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Same two-statement script as for views, applied to a routine.
    return Pair.create("use [" + DasUtil.getCatalog(element) + "]\n" +
                       "exec sp_helptext '" + QNameUtil.getQualifiedName(element, this) + '\'', DbImplUtil.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder,
                                                 @NotNull String identifier,
                                                 @Nullable DasObject object,
                                                 @NotNull DasObject qualifier) {
    // The schema is always passed; the catalog name and object are passed only when qualify
    // accepts the qualifier, otherwise both are null.
    boolean needQualify = qualify(qualifier);
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    DasObject catalog = DasUtil.getCatalogObject(qualifier);
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), needQualify ? catalog : null, needQualify ? DasUtil.getName(catalog) : null, null, null);
  }

  public boolean qualify(DasObject qualifier) {
    // Only a DasTable whose kind is exactly TABLE counts; any other qualifier, including non-table
    // objects, yields false.
    if (!(qualifier instanceof DasTable)) return false;
    ObjectKind kind = qualifier.getKind();
    return kind == ObjectKind.TABLE;
  }

  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    // The builder is configured for the element so qualifiedRef renders the name as that element
    // would; escapeStr then makes it fit inside the quoted sp_spaceused argument.
    DdlBuilder builder = new DdlBuilder().configureFor(element);
    //noinspection unchecked
    return DbImplUtil.resultRowAsMap(connection,
                                     String.format("EXEC sp_spaceused '%s'", DbImplUtil.escapeStr(builder.qualifiedRef(element).getStatement())), //NON-NLS
                                     "rows", "rows");
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection)
    throws Exception {
    // Joins INFORMATION_SCHEMA.TABLES to COLUMNS on name, schema and catalog, limited to this
    // table. Single quotes are doubled, so O'Brien becomes N'O''Brien' as a Unicode literal.
    final String columns =
      String.format("SELECT * FROM %s AS T INNER JOIN     %s AS C ON \n" +
                    "                                    T.TABLE_NAME = C.TABLE_NAME" +
                    "                                    AND T.TABLE_SCHEMA = C.TABLE_SCHEMA" +
                    "                                    AND T.TABLE_CATALOG = C.TABLE_CATALOG" +
                    "  WHERE " +
                    "     T.TABLE_NAME = N'%s' " +
                    " AND T.TABLE_SCHEMA = N'%s' " +
                    " AND T.TABLE_CATALOG = N'%s'",
                    "INFORMATION_SCHEMA.TABLES", "INFORMATION_SCHEMA.COLUMNS",
                    table.getName().replace("'", "''"),
                    DasUtil.getSchema(table).replace("'", "''"),
                    DasUtil.getCatalog(table).replace("'", "''"));

    // Selects the columns of this table's PRIMARY KEY constraint by joining constraint rows to
    // their column usage.
    final String pkColumnsQuery =
      String.format("SELECT U.COLUMN_NAME FROM " +
                    " %s AS C " +
                    " INNER JOIN " +
                    " %s AS U ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME " +
                    " WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY' " +
                    " AND C.TABLE_NAME = N'%s' " +
                    " AND C.TABLE_SCHEMA = N'%s' " +
                    " AND C.TABLE_CATALOG = N'%s'",
                    "INFORMATION_SCHEMA.TABLE_CONSTRAINTS",
                    "INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE",
                    table.getName().replace("'", "''"),
                    DasUtil.getSchema(table).replace("'", "''"),
                    DasUtil.getCatalog(table).replace("'", "''"));

    SmartStatements statements = SmartStatements.poweredBy(connection);
    // The key columns are loaded before the column loop because that loop needs to know whether
    // the key has exactly one column.
    final List<String> pkColumns = statements.simple().noisy().execute(pkColumnsQuery,
                                                                       StandardExecutionMode.QUERY,
                                                                       StandardResultsProcessors.listOfStrings("column_name"));
    // A single-column key is written inline on its column; a key with two or more columns becomes
    // a separate table constraint below.
    final boolean isSinglePk = pkColumns.size() == 1;
    final int spaces = 2;
    // Elements from the PSI tree get a builder from the dialogs helper; other tables get a plain
    // builder bound to this dialect.
    DdlBuilder ddl = table instanceof DbElement ? DatabaseDialogsHelper.createDdlBuilder((DbElement)table, false) : new DdlBuilder().withDialect(this);
    ddl.keywords("create", "table").space().qualifiedRef(table).space().symbol("(");


    statements.simple().noisy().execute(columns, StandardExecutionMode.QUERY, StandardResultsProcessors.results(rs -> {
      boolean first = true;
      while (rs.next()) {
        // A comma goes before every column except the first, so the list never ends with a stray
        // separator.
        if (first) first = false;
        else ddl.symbol(",");
        final String name = JdbcUtil.getStringSafe(rs, "column_name", null);
        final String defaults = JdbcUtil.getStringSafe(rs, "column_default", null);
        final String type = JdbcUtil.getStringSafe(rs, "data_type", null);
        String length = JdbcUtil.getStringSafe(rs, "character_maximum_length", null);
        final String precision = JdbcUtil.getStringSafe(rs, "numeric_precision", null);
        final String scale = JdbcUtil.getStringSafe(rs, "numeric_scale", null);


        final String isNullableStr = JdbcUtil.getStringSafe(rs, "is_nullable", null);

        boolean isNotNull = "NO".equals(isNullableStr);
        // INFORMATION_SCHEMA reports -1 as the length of (max) types. An nvarchar column with
        // length -1 becomes Integer.MAX_VALUE, but xml, image, text and ntext keep -1.
        length = isMax(type, length) ? String.valueOf(Integer.MAX_VALUE) : length;
        // Null or non-numeric length, precision and scale parse to -1; a missing type name is
        // replaced by the placeholder "<type>".
        String substitution = getTypeWithSubstitution(type != null ? type : "<type>", StringUtil.parseInt(length, -1), StringUtil.parseInt(precision, -1), StringUtil.parseInt(scale, -1));
        ddl.newLine().space(spaces).columnRef(name != null ? name : "<name>").space().type(substitution);
        // pkColumns has exactly one entry here, so its first element is the key column.
        if (isSinglePk && pkColumns.iterator().next().equals(name)) {
          ddl.space().keywords("primary", "key");
        }
        if (defaults != null) {
          // The stored default expression is written as a literal, exactly as the catalog returned
          // it.
          ddl.space().keywords("default").space().literal(defaults);
        }

        if (isNotNull) {
          ddl.space().keywords("not", "null");
        }
      }
    }));

    // Appended after the last column with its own leading comma; key columns appear in the order
    // the query returned them.
    if (pkColumns.size() > 1) {
      ddl.symbol(",").newLine().space(spaces).keywords("primary", "key").space().symbol("(");
      boolean f = true;
      for (String pk : pkColumns) {
        if (f) f = false;
        else {
          ddl.symbol(",").space();
        }
        ddl.identifier(pk);
      }
      ddl.symbol(")");
    }

    // Collects the names of every FOREIGN KEY constraint on this table.
    String fkQuery =
      String.format("SELECT C.CONSTRAINT_NAME FROM " +
                    "%s AS C " +
                    "WHERE " +
                    "     C.CONSTRAINT_TYPE = 'FOREIGN KEY' " +
                    " AND C.TABLE_NAME = N'%s' " +
                    " AND C.TABLE_SCHEMA = N'%s' " +
                    " AND C.TABLE_CATALOG = N'%s'",
                    "INFORMATION_SCHEMA.TABLE_CONSTRAINTS",
                    table.getName().replace("'", "''"),
                    DasUtil.getSchema(table).replace("'", "''"),
                    DasUtil.getCatalog(table).replace("'", "''"));


    // Each row contributes its constraint_name; ContainerUtil.emptyList() is passed to the
    // transformer along with the row reader.
    List<String> fkNames = statements.simple().noisy().execute(fkQuery, StandardExecutionMode.QUERY, StandardResultsProcessors.throwableResultsTransformer(resultSet -> {
      ResultSet rs = resultSet;
      List<String> result = ContainerUtil.newSmartList();
      while (rs.next()) {
        result.add(rs.getString("constraint_name"));
      }
      return result;
    }, ContainerUtil.emptyList()));

    for (String fkName : fkNames) {
      // For one constraint, it pairs each local column with the columns of the referenced unique
      // constraint and that constraint's table.
      final String fkCols = String.format(
        "SELECT\n" +
        "    U.COLUMN_NAME AS FROM_COL," +
        "    K.TABLE_NAME," +
        "    K.COLUMN_NAME" +
        "  FROM %s AS C " +
        "  INNER JOIN %s AS U ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME" +
        "  INNER JOIN %s R ON R.CONSTRAINT_NAME = C.CONSTRAINT_NAME" +
        "  INNER JOIN %s K ON K.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME" +
        "  WHERE C.CONSTRAINT_NAME = '%s'",
        "INFORMATION_SCHEMA.TABLE_CONSTRAINTS", "INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE", "INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS", "INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        fkName.replace("'", "''"));
      // Both joins match on the constraint name, so a two-column key yields 2 × 2 = 4 rows. The
      // linked sets collapse them to two columns each and keep first-seen order.
      Set<String> fromCols = ContainerUtil.newLinkedHashSet(), toCols = ContainerUtil.newLinkedHashSet();
      // Stays a placeholder when no row comes back; otherwise the last row's table name is used.
      String refTableName = "<ref_table>";
      // try-with-resources closes the producer even if reading fails; advance reports whether a
      // result set is present.
      try (ClosableResultsProducer producer = statements.simple().noisy().execute(fkCols, StandardExecutionMode.QUERY)) {
        ResultSet rs = producer.advance() ? producer.processCurrent(StandardResultsProcessors.RESULT_SET) : null;
        if (rs != null) {
          while (rs.next()) {
            refTableName = rs.getString("table_name");
            ContainerUtil.addIfNotNull(fromCols, rs.getString("from_col"));
            ContainerUtil.addIfNotNull(toCols, rs.getString("column_name"));
          }
        }
      }
      // Each foreign key is appended as a table constraint after the columns and any composite
      // primary key.
      ddl.symbol(",").newLine().space(spaces).keywords("foreign", "key").space().symbol("(");
      DialectUtils.appendStringList(ddl, fromCols);
      ddl.symbol(")");
      ddl.space().keyword("references").space().identifier(refTableName).space().symbol("(");
      DialectUtils.appendStringList(ddl, toCols);
      ddl.symbol(")");
    }
    // Closes the CREATE TABLE statement; indexes follow as separate statements in the same
    // returned text.
    ddl.newLine().symbol(")").symbol(";");

    // Reads non-primary-key indexes with their columns from the sys catalog, skipping
    // system-shipped tables; the filter uses the table name only.
    final String indices = String.format("select " +
                                         " ind.name as index_name," +
                                         "  t.name as table_name," +
                                         "  col.name as col_name," +
                                         "  ind.is_unique" +
                                         " from sys.indexes ind" +
                                         "  inner join sys.index_columns ic on ind.object_id = ic.object_id and ind.index_id = ic.index_id" +
                                         "  inner join sys.columns col on ic.object_id = col.object_id and ic.column_id = col.column_id" +
                                         "  inner join sys.tables t on ind.object_id = t.object_id" +
                                         " where ind.is_primary_key = 0" +
                                         " and t.is_ms_shipped = 0" +
                                         "  and t.name = N'%s'", table.getName().replace("'", "''"));

    // indexColumns gathers each index's columns in row order, and indexUnique keeps the flag from
    // that index's last row.
    MultiMap<String, String> indexColumns = new MultiMap<>();
    Map<String, Boolean> indexUnique = new HashMap<>();

    try (ClosableResultsProducer producer = statements.simple().noisy().execute(indices, StandardExecutionMode.QUERY)) {
      ResultSet rs = producer.advance() ? producer.processCurrent(StandardResultsProcessors.RESULT_SET) : null;
      if (rs != null) {
        while (rs.next()) {
          final String indexName = rs.getString("index_name");
          final String columnName = rs.getString("col_name");
          final boolean isUnique = rs.getBoolean("is_unique");
          indexColumns.putValue(indexName, columnName);
          indexUnique.put(indexName, isUnique);
        }
      }
    }

    // Every key in indexColumns was also put into indexUnique in the same loop, so the lookup
    // below always finds a value to unbox.
    for (String i : indexColumns.keySet()) {
      final Collection<String> colNames = indexColumns.get(i);
      final Boolean isUnique = indexUnique.get(i);
      ddl.newLine().keywords("create").space();
      if (isUnique) {
        ddl.keyword("unique").space();
      }
      // The table is written by its plain name, not by a schema-qualified reference.
      ddl.keyword("index").space().identifier(i).space().keyword("on").space().identifier(table.getName()).space().symbol("(");
      boolean first = true;
      for (String col : colNames) {
        if (first) first = false;
        else {
          ddl.symbol(",").space();
        }
        ddl.identifier(col);
      }
      ddl.symbol(")").symbol(";");
    }


    // Returns the whole script: the table statement followed by one CREATE INDEX per index.
    return ddl.getStatement();
  }


  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsAlterAutoIncrement() {
    return false;
  }

  @Override
  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    //language=TSQL
    @SuppressWarnings("unchecked")
    final List<String> list = DbImplUtil
      .executeAndGetResult(connection, "SELECT [name] FROM sys.databases d WHERE d.database_id > 4", DbImplUtil.RS_AS_STRING_LIST);
    return list;
  }

  private static boolean isMax(@Nullable String type, @Nullable String length) {
    // True only when both values are present, length is exactly "-1", and type is not a large
    // type.
    return type != null && length != null && StringUtil.equals("-1", length) && !isLargeType(type);
  }

  private static boolean isLargeType(@Nullable String type) {
    // The type matches, ignoring case, one of the listed names.
    return StringUtil.findIgnoreCase(type, "xml", "image", "text", "ntext");
  }

  @Override
  public boolean hasRowId(@Nullable DasDataSource system) {
    // Without a data source there is no version to check, so row ids are reported as unsupported.
    if (system == null) return false;
    Version productVersion = system.getVersion();
    return DataSourceUiUtil.isMsSql2008(productVersion);
  }


  @Override
  protected @NotNull DdlBuilder appendRowId(@NotNull DdlBuilder builder, @Nullable DasDataSource system) {
    // Adds the %%physloc%% pseudo-column after the select list, aliased under the same quoted name
    // so the result column can be found by that label.
    return builder.symbol(",").space().literal("%%physloc%% as \"%%physloc%%\"");
  }
}

/*
 * Static helpers shared by the database tooling. They compare and hash grid cell values, build
 * SELECT, COUNT and WHERE text through DdlBuilder and dialects, and load object definitions
 * (views, routines, packages, sequences, tables, synonyms) over a ConnectionProvider. They also
 * resolve data sources, dialects, DBMS kinds and drivers from elements, files and connection
 * configs, and store short strings as virtual-file attributes. Each definition loader checks
 * dialect support, acquires the provider, runs the dialect's query through concatStringResults,
 * patches the text per DBMS and releases the provider in a finally block. The only shared state is
 * static constants and the string enumerator that backs the VFS attributes.
 */
package com.intellij.database.util;

import com.google.common.collect.Iterables;
import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.access.ConnectionProvider;
import com.intellij.database.console.DbConsoleRootType;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.JdbcEngine;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorage;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.dbimport.DataImporter;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.DisplayHtmlValuesExtractor;
import com.intellij.database.extractors.ExtractorsUtil;
import com.intellij.database.extractors.HtmlValuesExtractor;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPackage;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbRoutine;
import com.intellij.database.psi.DbTable;
import com.intellij.database.remote.jdbc.ColumnInfo;
import com.intellij.database.remote.jdbc.JdbcInjection;
import com.intellij.database.remote.jdbc.LobInfo;
import com.intellij.database.remote.jdbc.RemotePreparedStatement;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.remote.jdbc.helpers.JdbcHelper;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.remote.jdbc.helpers.PgBaseJdbcHelper;
import com.intellij.database.remote.jdbc.helpers.PgJdbcHelper;
import com.intellij.database.remote.jdbc.impl.BitString;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.execution.rmi.RemoteUtil;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.TransactionId;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.openapi.vfs.newvfs.persistent.VfsDependentEnum;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlCreateViewStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlResultSetExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectOption;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.SqlWithQueryExpression;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.ThrowableConvertor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;

import gnu.trove.TIntArrayList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.rmi.ConnectException;
import java.rmi.UnmarshalException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

public class DbImplUtil {
  private static final Logger LOG = Logger.getInstance(DbImplUtil.class);

  /**
   * Format text whose %s receives the Dbms; both tryToSetReadOnly overloads log it with the thrown
   * error instead of propagating it.
   */
  private static final String READ_ONLY_WARNING = "Read-only mode is not supported. Dbms: %s";

  /**
   * Predicate form of canConnectTo(DbElement); getDataSourcesForExec filters candidate data
   * sources with it.
   */
  public static final Condition<DbElement> CAN_CONNECT_TO = DbImplUtil::canConnectTo;
  /**
   * Extension point resolved per DBMS; getJdbcHelper reads from it, and the WHERE builders use the
   * helper for LIKE support, escaping and comparability checks.
   */
  private static final DbmsExtension<JdbcHelper> JDBC_HELPER_EP = new DbmsExtension<>("com.intellij.database.jdbcHelper");

  /**
   * Reads column 1 of every remaining row as a string, in result-set order; an empty result gives
   * an empty list and SQL NULL gives a null entry.
   */
  public static final ThrowableConvertor<ResultSet, List<String>, SQLException> RS_AS_STRING_LIST = rs -> {
    List<String> res = ContainerUtil.newArrayList();
    while (rs.next()) {
      res.add(rs.getString(1));
    }
    return res;
  };

  /**
   * Sentinel page size; isPageSizeUnlimited treats anything below 1 as unlimited, so both this
   * value and 0 mean no row limit.
   */
  private static final int UNLIMITED_PAGE_SIZE = -1;

  /**
   * Only static members; no instances are made.
   */
  private DbImplUtil() {
  }

  /**
   * Equality for grid cell values, looser than equals(): numbers of different boxed types,
   * byte/char arrays by content and CLOB holders against strings can match. Each check answers
   * YES, NO or UNSURE, and later checks run only while the answer is UNSURE. The first definite
   * answer wins, and if every check stays UNSURE the values are unequal.
   */
  public static boolean valuesEqual(Object v1, Object v2) {
    // The grid's NULL marker is turned into a real null so that it equals null and another NULL
    // marker.
    if (v1 == ReservedCellValue.NULL) {
      v1 = null;
    }
    if (v2 == ReservedCellValue.NULL) {
      v2 = null;
    }
    // Order matters: plain equals runs first, so identical objects and equal strings never reach
    // the costlier numeric, array and CLOB checks.
    ThreeState result = simpleEquals(v1, v2);
    if (result == ThreeState.UNSURE) {
      result = numberEquals(v1, v2);
    }
    if (result == ThreeState.UNSURE) {
      result = arrayEquals(v1, v2);
    }
    if (result == ThreeState.UNSURE) {
      result = clobEquals(v1, v2);
    }
    if (result == ThreeState.UNSURE) {
      result = ThreeState.NO;
    }
    return result.toBoolean();
  }

  /**
   * Hash consistent with valuesEqual. Values that valuesEqual matches across types, such as
   * Integer 1 and Long 1, or a CLOB holder and its text, must land in the same bucket.
   */
  public static int valueHashCode(Object v) {
    if (v == ReservedCellValue.NULL) {
      v = null;
    }
    if (v instanceof Number) {
      Number n = (Number)v;
      // Mixes the long and double views of the number. Example: Integer 1 and Long 1 both give
      // longValue 1 and doubleValue 1.0, so they hash alike, matching numberEquals.
      return Long.valueOf(n.longValue()).hashCode() * 31 + Double.valueOf(n.doubleValue()).hashCode();
    }
    if (v instanceof byte[]) {
      return Arrays.hashCode((byte[])v);
    }
    if (v instanceof char[]) {
      return Arrays.hashCode((char[])v);
    }
    // Hashes only the held text, so a CLOB holder hashes like a String with the same content.
    if (v instanceof LobInfo.ClobInfo) {
      return Comparing.hashcode(((LobInfo.ClobInfo)v).data);
    }
    return Comparing.hashcode(v);
  }

  /**
   * A failed equals() gives UNSURE rather than NO, so the type-aware checks still get a chance.
   */
  private static ThreeState simpleEquals(Object v1, Object v2) {
    return Comparing.equal(v1, v2) ? ThreeState.YES : ThreeState.UNSURE;
  }

  /**
   * Answers only when both values are Numbers; otherwise UNSURE lets the array and CLOB checks
   * run.
   */
  private static ThreeState numberEquals(Object v1, Object v2) {
    Number n1 = ObjectUtils.tryCast(v1, Number.class);
    Number n2 = ObjectUtils.tryCast(v2, Number.class);
    if (n1 != null && n2 != null) {
      long l1 = n1.longValue();
      long l2 = n2.longValue();
      double d1 = n1.doubleValue();
      double d2 = n2.doubleValue();
      // Both the long and double views must agree. Example: 1 and 1.5 share longValue 1 but differ
      // as doubles, so the answer is NO. Two NaNs count as equal even though NaN == NaN is false.
      return ThreeState.fromBoolean(l1 == l2 && (d1 == d2 || Double.isNaN(d1) && Double.isNaN(d2)));
    }
    return ThreeState.UNSURE;
  }

  /**
   * Only byte[] and char[] of the same class are compared by content; any other pair stays UNSURE
   * and ends as unequal.
   */
  private static ThreeState arrayEquals(Object v1, Object v2) {
    if (v1 != null && v2 != null && v1.getClass() == v2.getClass() && v1.getClass().isArray()) {
      if (v1 instanceof byte[]) {
        return ThreeState.fromBoolean(Arrays.equals((byte[])v1, (byte[])v2));
      }
      if (v1 instanceof char[]) {
        return ThreeState.fromBoolean(Arrays.equals((char[])v1, (char[])v2));
      }
    }
    return ThreeState.UNSURE;
  }

  /**
   * Two CLOB holders match only when neither is truncated and the texts are equal. A holder also
   * matches a String with the same text, on either side. A truncated holder never matches, since
   * its text is only a prefix.
   */
  private static ThreeState clobEquals(Object v1, Object v2) {
    LobInfo.ClobInfo info1 = ObjectUtils.tryCast(v1, LobInfo.ClobInfo.class);
    LobInfo.ClobInfo info2 = ObjectUtils.tryCast(v2, LobInfo.ClobInfo.class);
    if (info1 != null && info2 != null) {
      return ThreeState.fromBoolean(!info2.isTruncated() && clobStringEquals(info1, info2.data));
    }
    else if (info1 != null && v2 instanceof String) {
      return ThreeState.fromBoolean(clobStringEquals(info1, (String)v2));
    }
    else if (info2 != null && v1 instanceof String) {
      return ThreeState.fromBoolean(clobStringEquals(info2, (String)v1));
    }
    return ThreeState.UNSURE;
  }

  /**
   * A truncated CLOB holds only part of its value, so it is never reported equal to a string.
   */
  private static boolean clobStringEquals(@NotNull LobInfo.ClobInfo lob, @Nullable String s) {
    return !lob.isTruncated() && Comparing.equal(lob.data, s);
  }

  @Nullable
  public static DbElement findElement(@Nullable DbDataSource dataSource, @Nullable DasObject object) {
    if (dataSource != null && object != null) {
      return ((DbDataSourceImpl)dataSource).findElement(object);
    }
    return null;
  }

  /**
   * Builder for statements that are executed, with references qualified and identifiers quoted.
   */
  public static DdlBuilder createBuilderForExec(@NotNull DatabaseDialectEx dialect) {
    return new DdlBuilder().withDialect(dialect).qualifyReferences(true).quoteIdentifiers(true);
  }

  /**
   * Same as createBuilderForExec but leaves identifiers unquoted. When the object sits under a
   * DbDataSource, that data source's casing rules are applied.
   */
  public static DdlBuilder createBuilderForUIExec(@NotNull DatabaseDialectEx dialect, @Nullable DasObject object) {
    DdlBuilder builder = createBuilderForExec(dialect).quoteIdentifiers(false);
    DbElement element = getDbElement(object);
    return element != null ? builder.withCasingFor(element) : builder;
  }

  /**
   * Unfiltered SELECT of all rows, no row-id column, page size unlimited.
   */
  public static DdlBuilder createSelectAllQuery(@NotNull DasTable databaseTable, @NotNull Dbms dbms, @Nullable DasDataSource system) {
    return createSelectAllQuery(databaseTable, dbms, system, false, UNLIMITED_PAGE_SIZE);
  }

  /**
   * Unfiltered SELECT limited to the given row count.
   */
  public static DdlBuilder createSelectAllQuery(@NotNull DasTable databaseTable, @NotNull Dbms dbms, @Nullable DasDataSource system, int rows) {
    return createSelectAllQuery(databaseTable, dbms, system, false, rows);
  }

  /**
   * No WHERE clause; appendRowId asks the dialect to add a row-id column.
   */
  public static DdlBuilder createSelectAllQuery(@NotNull DasTable databaseTable,
                                                @NotNull Dbms dbms,
                                                @Nullable DasDataSource system,
                                                boolean appendRowId,
                                                int rows) {
    return createSelectAllQuery(databaseTable, dbms, system, appendRowId, rows, Collections.emptyList(), Collections.emptyList());
  }

  /**
   * SELECT filtered by column = value pairs; names and values are paired by position.
   */
  public static DdlBuilder createSelectAllQuery(@NotNull DasTable databaseTable,
                                                @NotNull Dbms dbms,
                                                @Nullable DasDataSource system,
                                                int rows,
                                                @NotNull Iterable<String> columnNames,
                                                @NotNull Iterable<?> values) {
    return createSelectAllQuery(databaseTable, dbms, system, false, rows, columnNames, values);
  }

  /**
   * When no column names are given the WHERE callback stays null, so the dialect emits no WHERE
   * clause. Otherwise the dialect calls it with the table alias it chose, and
   * composeWhereCondition writes the conditions qualified with that alias.
   */
  private static DdlBuilder createSelectAllQuery(@NotNull DasTable databaseTable,
                                                 @NotNull Dbms dbms,
                                                 @Nullable DasDataSource system,
                                                 boolean appendRowId,
                                                 int rows,
                                                 @NotNull Iterable<String> columnNames,
                                                 @NotNull Iterable<?> values) {
    DatabaseDialectEx dialect = getDatabaseDialect(dbms);
    DdlBuilder builder = createBuilderForUIExec(dialect, databaseTable);
    BiConsumer<String, DdlBuilder> appendWhereClause = Iterables.isEmpty(columnNames) ? null : (tableNameAlias, ddlBuilder) -> {
      ddlBuilder.space().keyword("WHERE").space();
      composeWhereCondition(ddlBuilder, columnNames, values, tableNameAlias, dbms);
    };
    return createSelectAllQuery(builder, databaseTable, dialect, system, appendWhereClause, appendRowId, rows);
  }

  @Nullable
  private static DbElement getDbElement(@Nullable DasObject object) {
    // Nearest DbDataSource at or above the object, whose casing createBuilderForUIExec applies;
    // null when there is none.
    return DasUtil.getParentOfClass(object, DbDataSource.class, false);
  }

  @NotNull
  public static List<ColumnQueryData> createSelectAllQueryWithParameters(@NotNull DdlBuilder builder,
                                                                         @NotNull DasTable table,
                                                                         @NotNull Dbms dbms,
                                                                         @Nullable DasDataSource system,
                                                                         @NotNull List<ColumnQueryData> datas,
                                                                         int rows) {
    // No filter means no placeholders, hence the empty immutable list.
    if (datas.isEmpty()) {
      createSelectAllQuery(builder, table, getDatabaseDialect(dbms), system, null, false, rows);
      return ContainerUtil.immutableList();
    }
    else {
      List<ColumnQueryData> newData = ContainerUtil.newArrayList();
      // newData is filled only while the dialect runs this callback inside sqlSelectAll; read it
      // after that call returns.
      BiConsumer<String, DdlBuilder> appendWhereClauseFunction = (tableNameAlias, ddlBuilder) -> {
        ddlBuilder.space().keyword("WHERE").space();
        newData.addAll(composeWhereConditionWithParameters(ddlBuilder, datas, tableNameAlias, dbms));
      };
      createSelectAllQuery(builder, table, getDatabaseDialect(dbms), system, appendWhereClauseFunction, false, rows);
      return newData;
    }
  }

  @NotNull
  private static DdlBuilder createSelectAllQuery(@NotNull DdlBuilder builder,
                                                 @NotNull DasTable dasTable,
                                                 @NotNull DatabaseDialectEx dialect,
                                                 @Nullable DasDataSource system,
                                                 @Nullable BiConsumer<String, DdlBuilder> appendWhereClause,
                                                 boolean appendRowId,
                                                 int rows) {
    // The dialect owns the statement's shape: it picks the alias, row limit and row-id handling
    // and decides where the WHERE callback goes.
    return dialect.sqlSelectAll(builder, dasTable, system, appendWhereClause, null, appendRowId, rows);
  }

  @NotNull
  public static String findFreeAlias(@NotNull Project project, @NotNull Dbms dbms, @NotNull String query, @NotNull String alias) {
    SqlResultSetExpression expression = DbSqlUtil.parseQuery(project, DbSqlUtil.getSqlDialect(dbms), query, null);
    if (expression == null) return alias;

    Set<String> names = SyntaxTraverser.psiTraverser(expression)
      .filter(SqlIdentifier.class).transform(identifier -> ((SqlNameElement)identifier).getName()).toSet();
    String result = alias;
    // Appends 1, 2, ... until the name is unused. Example: alias "t" with identifiers t and t1 in
    // the query yields "t2".
    for (int i = 1; names.contains(result); ++i) {
      result = alias + i;
    }
    return result;
  }

  @Nullable
  public static String createSelectCountQuery(@NotNull Project project,
                                              @NotNull Dbms dbms,
                                              @Nullable String queryText,
                                              @Nullable DbDataSource dataSource) {
    Pair<String, Integer> pair = createSelectCountQueryWithOffset(project, dbms, queryText, dataSource);
    return Pair.getFirst(pair);
  }

  @Nullable
  public static String createSelectCountQuery(@NotNull Project project,
                                              @NotNull Dbms dbms,
                                              @Nullable String queryText,
                                              @Nullable DbDataSource dataSource,
                                              @NotNull String alias) {
    Pair<String, Integer> result = createSelectCountQueryWithOffset(project, dbms, queryText, dataSource, alias);
    return Pair.getFirst(result);
  }

  /**
   * @return Pair(statement,queryOffset)
   */
  @Nullable
  public static Pair<String, Integer> createSelectCountQueryWithOffset(@NotNull Project project,
                                                                       @NotNull Dbms dbms,
                                                                       @Nullable String queryText,
                                                                       @Nullable DbDataSource dataSource) {
    // Uses "t" as the subquery alias when wrapping is needed.
    return createSelectCountQueryWithOffset(project, dbms, queryText, dataSource, "t");
  }

  /**
   * @return Pair(statement,queryOffset)
   */
  @Nullable
  public static Pair<String, Integer> createSelectCountQueryWithOffset(@NotNull Project project,
                                                                       @NotNull Dbms dbms,
                                                                       @Nullable String queryText,
                                                                       @Nullable DbDataSource dataSource,
                                                                       @NotNull String alias) {
    // Returns the COUNT statement paired with how far the original query text is shifted inside
    // it, so positions in the original can be mapped into the new statement. A trailing ";" is
    // removed so the text can sit inside a subquery, and null text becomes empty.
    queryText = queryText != null ? StringUtil.trimEnd(queryText, ";") : "";
    SqlResultSetExpression e = DbSqlUtil.parseQuery(project, DbSqlUtil.getSqlDialect(dbms), queryText, null);
    if (e == null) return null;
    // For a WITH query the inner query expression is used for the in-place rewrite. A result-set
    // expression of any other kind leaves query null and goes straight to wrapping.
    SqlQueryExpression query = e instanceof SqlWithQueryExpression ? ObjectUtils.tryCast(((SqlWithQueryExpression)e).getExpression(), SqlQueryExpression.class) :
                               e instanceof SqlQueryExpression ? (SqlQueryExpression)e : null;
    DdlBuilder builder = createBuilderForUIExec(getDatabaseDialect(dbms), dataSource);
    OptionalInt offset;
    // The in-place rewrite is tried first and, on success, has already cleared and filled the
    // builder. Only when it declines is the query wrapped as SELECT COUNT(*) FROM (query) alias.
    if (query == null || !(offset = buildOptimizedCountQuery(builder, query, queryText)).isPresent()) {
      DdlBuilder head = countQueryHead(builder).symbol("(");
      int currentHeadLength = head.length();
      // The shift is the head's length plus the characters of any column names that
      // appendWrappedQueryTail inserted. Example: a head "SELECT COUNT(*) FROM (" of 22 characters
      // with no inserted names gives 22.
      offset = OptionalInt.of(currentHeadLength + appendWrappedQueryTail(head, e, queryText, alias).second);
    }
    return Pair.create(builder.getStatement(), offset.orElse(0));
  }

  @Nullable
  public static DdlBuilder wrapSelectQuery(@NotNull Project project, @NotNull Dbms dbms, @NotNull String query, @NotNull String alias) {
    SqlResultSetExpression expression = DbSqlUtil.parseQuery(project, DbSqlUtil.getSqlDialect(dbms), query, null);
    if (expression == null) return null;

    DdlBuilder builder = createBuilderForExec(getDatabaseDialect(dbms));
    builder.keyword("SELECT").space().symbol("*").space().keyword("FROM").space().symbol("(");
    return appendWrappedQueryTail(builder, expression, query, alias).first;
  }

  /**
   * @return Pair(resultBuilder,placeholdersOffset)
   */
  @NotNull
  private static Pair<DdlBuilder, Integer> appendWrappedQueryTail(@NotNull DdlBuilder head,
                                                                  @NotNull SqlResultSetExpression e,
                                                                  @NotNull String query,
                                                                  @NotNull String alias) {
    // Appends the query, a closing parenthesis and the alias to head, and returns the builder with
    // the count of characters in the generated column names. Only for Microsoft dialects, select
    // items that are neither AS expressions nor plain references get names, since a derived table
    // there needs named columns.
    boolean subqueryIsBuilt = false;
    boolean needSelectTargetAliases = head.getDialect().getDbms().isMicrosoft();
    int placeholdersOffset = 0;
    if (needSelectTargetAliases) {
      TIntArrayList endOffsets = new TIntArrayList();
      // Walks every SELECT clause in the tree, nested ones included, and records where each
      // unnamed item ends.
      for (SqlSelectClause selectClause : SyntaxTraverser.psiTraverser(e).filter(SqlSelectClause.class)) {
        for (SqlExpression expression : selectClause.getExpressions()) {
          if (!(expression instanceof SqlAsExpression) &&
              !(expression instanceof SqlReferenceExpression)) {
            endOffsets.add(expression.getTextRange().getEndOffset());
          }
        }
      }
      // Sorting lets the text be copied in one left-to-right pass, even when items from nested
      // selects are interleaved.
      endOffsets.sort();
      int prevIdx = 0;
      for (int i = 0, len = endOffsets.size(); i < len; ++i) {
        int offset = endOffsets.get(i);
        String name = "_" + (i + 1);
        // Copies text up to the item's end, then adds a generated name. Example: "SELECT a+1, b
        // FROM x" becomes "SELECT a+1 _1, b FROM x"; b is a reference and gets no name.
        head.plain(query.substring(prevIdx, offset)).space().columnRef(name);
        prevIdx = offset;
        // Adds only the generated name's length, not the separating space or any quoting the
        // builder adds.
        placeholdersOffset += name.length();
      }
      // The remainder is taken from the query string, like the earlier pieces, so all cuts share
      // the same offsets.
      head.plain(query.substring(prevIdx));
      subqueryIsBuilt = true;
    }
    // Without generated names the query text is copied unchanged.
    if (!subqueryIsBuilt) {
      head.plain(query);
    }
    return Pair.create(head.symbol(")").space().alias(alias), placeholdersOffset);
  }

  @NotNull
  private static DdlBuilder countQueryHead(@NotNull DdlBuilder builder) {
    return builder.keyword("SELECT").space().keyword("COUNT").symbol("(").symbol("*").symbol(")").space().keyword("FROM").space();
  }

  @NotNull
  private static OptionalInt buildOptimizedCountQuery(@NotNull DdlBuilder builder, @NotNull SqlQueryExpression query, @NotNull String queryText) {
    SqlSelectClause selectClause = query.getSelectClause();
    if (selectClause == null) {
      return OptionalInt.empty();
    }
    for (SqlSelectOption option : selectClause.getOptions()) {
      // DISTINCT is matched by prefix ignoring case; any option that carries its own clause also
      // disables the rewrite.
      if (StringUtil.startsWithIgnoreCase(option.getOptionName(), "DISTINCT") || option.getClause() != null) {
        return OptionalInt.empty();
      }
    }
    SqlTableExpression tableExp = query.getTableExpression();
    if (tableExp == null || tableExp.getHavingClause() != null || tableExp.getGroupByClause() != null) {
      return OptionalInt.empty();
    }
    List<SqlExpression> expressions = selectClause.getExpressions();
    for (SqlExpression e : expressions) {
      // Any function call disables the rewrite, because replacing an aggregate item with COUNT(*)
      // would change the number of rows returned.
      if (!SyntaxTraverser.psiTraverser().withRoot(e).preOrderDfsTraversal().filter(SqlFunctionCallExpression.class).isEmpty()) {
        return OptionalInt.empty();
      }
    }
    SqlExpression firstExpression = ContainerUtil.getFirstItem(expressions);
    SqlExpression lastExpression = ContainerUtil.getLastItem(expressions);
    if (firstExpression == null || lastExpression == null) {
      return OptionalInt.empty();
    }
    int expressionsStartOffset = firstExpression.getTextRange().getStartOffset();
    int expressionsEndOffset = lastExpression.getTextRange().getEndOffset();
    // Example: "SELECT a, b FROM t" has items spanning 7 to 11, giving "SELECT COUNT(*) FROM t".
    builder.clear()
           .plain(queryText.substring(0, expressionsStartOffset))
           .keyword("COUNT").symbol("(").symbol("*").symbol(")")
           .plain(queryText.substring(expressionsEndOffset));
    // The shift of the text after the select list. In the example the new text is 22 characters
    // against 18 in the original, so the offset is 4; it is negative when the select list was
    // longer than "COUNT(*)".
    return OptionalInt.of(builder.length() - queryText.length());
  }

  /**
   * Reads up to size rows from a remote result set, capping LOB values at the configured maximum
   * length. It writes the title, formatted with the row count, then the rows rendered by the
   * extractor. An empty result writes nothing, not even the title.
   */
  public static void resultSetToString(String title,
                                       ResultSet rs,
                                       int size,
                                       Dbms dbms,
                                       DataExtractor extractor,
                                       CharOut out) throws Exception {
    DataConsumer.Column[] columns = JdbcEngine.getColumnDescriptors(rs, dbms);
    RemoteResultSet remoteResultSet = RemoteUtil.castToRemoteNotNull(rs, RemoteResultSet.class);
    int maxLobLength = DatabaseSettings.getSettings().getMaxLobLength();
    RemoteResultSet.DataRetrievingOptions options = new RemoteResultSet.DataRetrievingOptions(size, maxLobLength, false);
    List<Object[]> objects = remoteResultSet.getObjects(options);
    // Values come back through the remote layer and are converted with the extractor before use.
    List<Object[]> data = RemoteUtil.handleRemoteResult(objects, List.class, extractor);
    List<DataConsumer.Row> rows = new ArrayList<>(data.size());
    if (data.isEmpty()) {
      return;
    }
    for (int i = 0; i < data.size(); i++) {
      // Row numbers given to the extractor start at 1.
      rows.add(DataConsumer.Row.create(i + 1, data.get(i)));
    }

    out.append(String.format(title, data.size()));

    ExtractorsUtil.extract(out, dbms, false, Arrays.asList(columns), extractor, rows);
  }

  @Nullable
  public static DbDataSource getDbDataSource(@NotNull Project project, @NotNull DasDataSource database) {
    return database instanceof DbDataSource ? (DbDataSource)database : DbPsiFacade.getInstance(project).findDataSource(database.getUniqueId());
  }

  /**
   * True only when the element's delegate is a LocalDataSource with at least one active
   * configuration in the project's driver manager.
   */
  public static boolean isConnected(@NotNull DbElement element) {
    Object delegate = element.getDelegate();
    Project project = element.getProject();
    return delegate instanceof LocalDataSource && isConnected(project, (LocalDataSource)delegate);
  }

  public static boolean isConnected(@NotNull Project project, @NotNull LocalDataSource delegate) {
    return !JdbcDriverManager.getDriverManager(project).getActiveConfigurations(delegate).isEmpty();
  }

  /**
   * Counts active connections whose connection point refers to this exact data source instance;
   * identity is compared, not equality.
   */
  public static int getActiveConnectionCount(@NotNull LocalDataSource delegate) {
    int result = 0;
    for (DatabaseConnection connection : DatabaseConnectionManager.getInstance().getActiveConnections()) {
      if (delegate == connection.getConnectionPoint().getDataSource()) result++;
    }
    return result;
  }

  /**
   * False for null elements and for data sources whose delegate is not a LocalDataSource.
   */
  public static boolean canConnectTo(@Nullable DbElement element) {
    Object ds = element == null ? null : element.getDataSource().getDelegate();
    return ds instanceof LocalDataSource && canConnectTo((LocalDataSource)ds);
  }

  /**
   * Checks only the delegate's type; whether a connection is possible is not tested.
   */
  public static boolean isInLocalDataSource(@Nullable DbElement element) {
    Object ds = element == null ? null : element.getDataSource().getDelegate();
    return ds instanceof LocalDataSource;
  }

  /**
   * A data source with its own classpath entries counts as having driver files without further
   * checks. Otherwise the configured driver class must be loadable here. A blank class name, a
   * missing class or a linkage failure all give false.
   */
  public static boolean hasDriverFiles(@NotNull LocalDataSource dataSource) {
    if (!dataSource.getClasspathElements().isEmpty()) return true;
    // a driver without files of its own loads from the application's classpath (as JdbcConsoleRunContext loads it)
    String driverClass = dataSource.getDriverClass();
    if (StringUtil.isEmptyOrSpaces(driverClass)) return false;
    try {
      // The second argument false loads the class without running its static initializers.
      Class.forName(driverClass, false, DbImplUtil.class.getClassLoader());
      return true;
    }
    catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }

  /**
   * Needs a non-blank URL, driver files as hasDriverFiles judges them, and a non-blank driver
   * class name.
   */
  public static boolean canConnectTo(@NotNull LocalDataSource dataSource) {
    if (StringUtil.isEmptyOrSpaces(dataSource.getUrl()) || !hasDriverFiles(dataSource)) {
      return false;
    }
    String driverClass = dataSource.getDriverClass();
    return !StringUtil.isEmptyOrSpaces(driverClass);
  }

  /**
   * Also requires the element to be writable and no data import to be running on it.
   */
  public static boolean canConnectToAndModify(@Nullable DbElement element) {
    return element != null && element.isWritable() && canConnectTo(element) && !DataImporter.isBusy(element);
  }

  /**
   * Same as canConnectToAndModify without requiring a connectable data source.
   */
  public static boolean canModify(@Nullable DbElement element) {
    return element != null && element.isWritable() && !DataImporter.isBusy(element);
  }

  @Deprecated
  @Nullable
  public static Connection getConnection(@NotNull DbElement element) throws Exception {
    GuardedRef<DatabaseConnection> connection = getDatabaseConnection(element);
    // Returns the raw JDBC connection behind the guarded reference, or null for data sources that
    // are not local.
    return connection == null ? null : connection.get().getJdbcConnection();
  }

  @Deprecated
  @Nullable
  public static GuardedRef<DatabaseConnection> getDatabaseConnection(@NotNull DbElement element) throws Exception {
    // Connects on behalf of the UNKNOWN department.
    return getDatabaseConnection(element, DGDepartment.UNKNOWN);
  }

  @Nullable
  public static GuardedRef<DatabaseConnection> getDatabaseConnection(@NotNull DbElement element,
                                                                     @NotNull DatabaseDepartment department) throws Exception {
    // Only local data sources can connect; any other kind yields null.
    Object ds = element.getDataSource().getDelegate();
    if (!(ds instanceof LocalDataSource)) return null;

    // The search path is set to the element's namespace, so unqualified names resolve as they do
    // in the element's schema.
    SearchPath path = SearchPath.of(ObjectPaths.of(DasUtil.getNamespace(element)));
    Project project = element.getProject();
    GuardedRef<DatabaseConnection> connection =
      DatabaseSessionManager.facade(project, (LocalDataSource)ds, null, path, null, department).connect();
    // The catalog is set after connecting, through JdbcUtil.setCatalogSafe.
    JdbcUtil.setCatalogSafe(connection.get().getJdbcConnection(), DasUtil.getCatalog(element));
    return connection;
  }

  /**
   * True when the cause chain holds a ConnectException, or an UnmarshalException caused directly
   * by an EOFException. Both show the remote side went away, not that the query failed.
   */
  public static boolean isRemoteProcessDown(@NotNull Throwable e) {
    if (ExceptionUtil.findCause(e, ConnectException.class) != null) return true;
    UnmarshalException unmarshal = ExceptionUtil.findCause(e, UnmarshalException.class);
    return unmarshal != null && unmarshal.getCause() instanceof EOFException;
  }

  /**
   * Converts the value with prepareValue, then binds it at idx on the remote statement. The
   * column's Java class, type name and JDBC type travel with it so the remote side can choose the
   * setter.
   */
  public static void setStatementParameter(@NotNull PreparedStatement statement,
                                           @NotNull ColumnDescriptor column,
                                           @Nullable Object value,
                                           @NotNull Dbms dbms,
                                           boolean needsEscaping,
                                           int idx) throws Exception {
    RemotePreparedStatement remoteStatement = RemoteUtil.castToRemoteNotNull(statement, RemotePreparedStatement.class);
    ColumnInfo info = new ColumnInfo(column.getJavaClassName(), column.getTypeName(), column.getType(), idx);
    remoteStatement.setObject(prepareValue(dbms, value), info, needsEscaping, idx);
  }

  @NotNull
  public static MetaModel getMetaModel(@NotNull Dbms dbms) {
    return ModelFacade.forDbms(dbms).getMetaModel();
  }

  @NotNull
  public static JdbcHelper getJdbcHelper(@NotNull Dbms dbms) {
    return JDBC_HELPER_EP.forDbms(dbms);
  }

  /**
   * A detached element without a model reports UNKNOWN rather than failing.
   */
  @NotNull
  public static Dbms getDbms(@NotNull BasicElement element) {
    BasicModel model = element.getModel();
    Dbms dbms = model == null ? Dbms.UNKNOWN : model.getDbms();

    return dbms;
  }

  @NotNull
  public static ModelHelper getModelHelper(@NotNull BasicElement element) {
    // The helper is chosen by the element's DBMS, so an element without a model gets the UNKNOWN
    // helper.
    ModelHelper modelHelper = getModelHelper(getDbms(element));

    return modelHelper;
  }

  @NotNull
  public static ModelHelper getModelHelper(@NotNull Dbms dbms) {
    return ModelFacade.forDbms(dbms).getModelHelper();
  }

  /**
   * Maps foreign-key rule actions one to one; null or any unlisted action falls back to no_action.
   */
  public static CascadeRule asCascadeRule(DasForeignKey.RuleAction ac) {
    if (ac == DasForeignKey.RuleAction.CASCADE) {
      return CascadeRule.cascade;
    }
    else if (ac == DasForeignKey.RuleAction.NO_ACTION) {
      return CascadeRule.no_action;
    }
    else if (ac == DasForeignKey.RuleAction.RESTRICT) {
      return CascadeRule.restrict;
    }
    else if (ac == DasForeignKey.RuleAction.SET_DEFAULT) {
      return CascadeRule.set_default;
    }
    else if (ac == DasForeignKey.RuleAction.SET_NULL) {
      return CascadeRule.set_null;
    }
    return CascadeRule.no_action;
  }

  @SuppressWarnings("unchecked")
  public static <T extends BasicModNamedElement> ModNamingFamily<T> familyOf(@Nullable BasicModElement element, @NotNull ObjectKind kind) {
    Object res = element == null ? null : element.familyOf(kind);
    return res instanceof ModNamingFamily ? (ModNamingFamily<T>)res : null;
  }

  /**
   * Sets the foreign key's referenced key name to the first key on the referenced table whose
   * column names equal refColNames in the same order. With no columns, no referenced table or no
   * match, the name is cleared to null.
   */
  public static void resolveKey(@NotNull BasicModForeignKey fkey, @NotNull List<String> refColNames) {
    if (!refColNames.isEmpty()) {
      BasicTableOrView table = fkey.getRefTable();
      if (table != null) {
        for (BasicKey key : JBIterable.from(table.familyOf(ObjectKind.KEY)).filter(BasicKey.class)) {
          // List equality makes order matter: (a, b) does not match a key on (b, a).
          if (refColNames.equals(key.getColNames())) {
            fkey.setRefKeyName(key.getName());
            return;
          }
        }
      }
    }
    fkey.setRefKeyName(null);
  }

  public static boolean isSchemaDbMode(BasicModModel model, Dbms family) {
    // MySQL models with no DATABASE family at the root are treated as schema-only.
    return model.getRoot().familyOf(ObjectKind.DATABASE) == null && family.isMysql();
  }

  /**
   * Reads the eight JDBC identifier-storage flags, builds one Case for unquoted and one for quoted
   * identifiers, and combines them into a Casing.
   */
  public static Casing getCasing(@NotNull Dbms dbms, @NotNull DatabaseMetaData metaData) throws SQLException {
    boolean supportsMixedCase = metaData.supportsMixedCaseIdentifiers();
    boolean storesUpperCase = metaData.storesUpperCaseIdentifiers();
    boolean storesLowerCase = metaData.storesLowerCaseIdentifiers();
    boolean storesMixedCase = metaData.storesMixedCaseIdentifiers();
    boolean supportsMixedCaseQuoted = metaData.supportsMixedCaseQuotedIdentifiers();
    boolean storesUpperCaseQuoted = metaData.storesUpperCaseQuotedIdentifiers();
    boolean storesLowerCaseQuoted = metaData.storesLowerCaseQuotedIdentifiers();
    boolean storesMixedCaseQuoted = metaData.storesMixedCaseQuotedIdentifiers();

    Case plain = getCaseMode(dbms, supportsMixedCase, storesLowerCase, storesUpperCase, storesMixedCase);
    Case quoted = getCaseMode(dbms, supportsMixedCaseQuoted, storesLowerCaseQuoted, storesUpperCaseQuoted, storesMixedCaseQuoted);

    return Casing.create(plain, quoted);
  }

  /**
   * Picks the case mode from the JDBC flags. Sensitive together with as-is gives EXACT, except
   * MIXED for SQLite and Microsoft. Otherwise sensitive, or as-is on Sybase, gives EXACT. Next
   * lower-only gives LOWER, and upper-only gives UPPER except on MySQL. Everything else gives
   * MIXED. Example: not sensitive with stores-upper on a non-MySQL DBMS gives UPPER.
   */
  private static Case getCaseMode(@NotNull Dbms dbms, boolean sensitive, boolean forceLower, boolean forceUpper, boolean asIs) {
    if (sensitive && asIs) {
      return !dbms.isSqlite() && !dbms.isMicrosoft() ? Case.EXACT : Case.MIXED;
    }
    return asIs && dbms.isSybase() || sensitive ? Case.EXACT
                                                : forceLower ? Case.LOWER
                                                             : forceUpper && !dbms.isMysql() ? Case.UPPER
                                                                                             : Case.MIXED;
  }

  @Nullable
  public static Object prepareValue(@NotNull Dbms family, @Nullable Object value) {
    return value == null || value == ReservedCellValue.NULL
           ? null
           : value instanceof JdbcInjectable ? ((JdbcInjectable)value).injection(family)
                                             : value instanceof ObjectFormatter.ImageInfo ? ((ObjectFormatter.ImageInfo)value).bytes
                                                                                          : value instanceof ObjectFormatter.TextInfo
                                                                                            ? ((ObjectFormatter.TextInfo)value).bytes
                                                                                            : value instanceof BitString
                                                                                              ? ((BitString)value).getBytes()
                                                                                              : value instanceof Date
                                                                                                ? prepareDate((Date)value)
                                                                                                : value;
  }

  @NotNull
  private static Object prepareDate(@NotNull Date value) {
    // Timestamp and Time are kept as is; any other Date is wrapped as a DateInjection around a SQL
    // date, so it binds as a date.
    Object o = value instanceof Timestamp || value instanceof Time ? value : new JdbcInjection.DateInjection(JdbcNativeUtil.createSqlDate(value));
    return o;
  }

  public static boolean canInsertBlob(@NotNull DataConsumer.Column column) {
    // Uses the JDBC type guessed for the column and accepts BLOB and the binary types listed.
    int type = ExtractorsUtil.guessJdbcType(column);
    return type == -2 || type == Types.BLOB || type == Types.LONGVARBINARY || type == Types.VARBINARY;
  }

  public static boolean canInsertClob(@NotNull DataConsumer.Column  column) {
    // Accepts the character-type family, CLOB/NCLOB and SQLXML, all of which can take text read
    // from a file.
    int type = ExtractorsUtil.guessJdbcType(column);
    return type == Types.CLOB || type == Types.NCLOB || type == Types.LONGVARCHAR || type == Types.LONGNVARCHAR || type == Types.CHAR || type==Types.NCHAR
           || type == Types.VARCHAR || type == Types.NVARCHAR || type == Types.SQLXML;
  }

  public static LobInfo.FileClobInfo clobFromFile(@NotNull VirtualFile virtualFile) {
    // Uses the file's detected encoding name, or null when none is known.
    Charset encoding = EncodingManager.getInstance().getEncoding(virtualFile, true);
    String charset = encoding != null ? encoding.name() : null;
    File file = new File(virtualFile.getPath());
    return new LobInfo.FileClobInfo(file, charset);
  }

  @NotNull
  public static LobInfo.FileBlobInfo blobFromFile(@NotNull VirtualFile virtualFile) {
    // Refers to the file by its path; reading is deferred to whoever consumes the holder.
    return new LobInfo.FileBlobInfo(new File(virtualFile.getPath()));
  }

  public static void tryLoadFirstNRows(DatabaseConnection connection, String query, final StringBuilder sb, final int rows) {
    // Renders no title, and on any failure appends an HTML error message to sb instead of
    // throwing.
    try {
      tryLoadFirstNRows("", connection, query, CharOut.Util.newSink(sb), rows);
    }
    catch (Exception e) {
      exceptionToHtml(e, "Unable to load table data", sb);
    }
  }

  /**
   * Escape character for LIKE patterns; it is named in the ESCAPE clause only when the helper
   * reports support for it.
   */
  private static final char ESCAPE_CHAR = '#';

  public static void tryLoadFirstNRows(String title, DatabaseConnection connection, String query, final CharOut sb, final int rows) throws Exception {
    // A null connection leaves the output untouched.
    if (connection == null) return;
    String value = query;
    // Runs the query once through a simple statement, reading up to rows rows and rendering them
    // as HTML into sb.
    SmartStatements.poweredBy(connection).simple().noisy()
      .execute(value, StandardExecutionMode.QUERY,
               StandardResultsProcessors.results(rs -> {
                 // image contents are dropped, only their description is shown
                 ObjectFormatter converter = new ObjectFormatter() {
                   @Override
                   @Nullable
                   public String objectToString(@Nullable Object o, DataConsumer.Column column, Dbms dbms, boolean forDisplay) {
                     // Converts with Dbms.UNKNOWN; for images only the description is kept and the
                     // bytes are replaced with null.
                     Object o1 = super.objectToObject(o, column, Dbms.UNKNOWN);
                     if (o1 instanceof ObjectFormatter.ImageInfo) {
                       ObjectFormatter.ImageInfo info = (ObjectFormatter.ImageInfo)o1;
                       o1 = new ObjectFormatter.ImageInfo(info.format, info.width, info.height, info.size, null);
                     }
                     return super.objectToString(o1, column, dbms, forDisplay);
                   }
                 };

                 HtmlValuesExtractor extractor = new DisplayHtmlValuesExtractor(DocumentationComponent.COLOR_KEY.getDefaultColor(), converter) {
                   @Override
                   protected String getValueAsString(@NotNull DataConsumer.Row row, @NotNull DataConsumer.Column column, @NotNull Dbms dbms, boolean forDisplay) {
                     // Reads the value through the original row and column, then escapes it.
                     String unescaped = super.getValueAsString(getOriginalRow(row, column), getOriginalColumn(row, column), dbms, forDisplay, false);
                     // Values longer than 50 characters are cut. Example: a 60-character value
                     // shows its first 50 characters followed by "...".
                     return escapeChars(unescaped != null && unescaped.length() > 50 ? unescaped.substring(0, 50) + "..." : unescaped);
                   }
                 };

                 resultSetToString(title, rs, rows, connection.getDbms(), extractor, sb);
               }));
  }

  public static StringBuilder exceptionToHtml(Exception e, String str, StringBuilder sb) {
    // Writes the message, a line break, then the exception's toString() in a code block.
    sb.append(str).append(":<br>");
    sb.append("<code>").append(e).append("</code><br>");
    return sb;
  }


  /**
   * Appends the view's definition to sb when the dialect supports loading it and the provider can
   * be acquired. The text is then patched per DBMS so that it can be run again. The provider is
   * always released, even when acquire failed.
   */
  public static void tryLoadViewDefinition(ConnectionProvider provider, @NotNull DbTable element, StringBuilder sb) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);
    if (!dialect.supportsViewDefinition()) {
      return;
    }

    try {
      if (!provider.acquire()) {
        return;
      }

      Dbms dbms = element.getDataSource().getDbms();
      Pair<String, ConcatenationProps> query = dialect.sqlViewDefinition(element);
      // Remembering the starting length lets the patches edit only the newly loaded text, leaving
      // earlier content in sb alone.
      int initialLength = sb.length();
      concatStringResults(provider.getConnection(), dbms, 0, query.first, sb, query.second);
      // Nothing loaded means nothing to patch.
      if (sb.length() > initialLength) {
        if (dbms.isMysql() || dbms.isPostgres() || dbms.isOracle()) {
          DdlBuilder builder = DatabaseDialogsHelper.createDdlBuilder(element, false);

          // For MySQL, PostgreSQL and Oracle the loaded text is only the view body, so it is
          // replaced by a full CREATE VIEW statement built around it.
          String fullDefinition = dialect.sqlCreateView(builder, element, sb.substring(initialLength)).getStatement();
          sb.setLength(initialLength);
          sb.append(fullDefinition);
        }
        else if (dbms.isDerby()) {
          DdlBuilder builder = DatabaseDialogsHelper.createDdlBuilder(element, false);
          // Derby: a DROP VIEW statement ending in ";" is placed before the definition.
          sb.insert(initialLength, dialect.sqlDropView(builder, element, true).getStatement() + ";\n");
        }
        else if (dbms.isMicrosoft()) {
          // Microsoft: the first CREATE keyword of the CREATE VIEW statement is turned into ALTER,
          // keeping its letter case.
          replaceTokenInDefinition(element, sb, dbms, SqlCreateViewStatement.class, SqlCommonKeywords.SQL_CREATE, SqlCommonKeywords.SQL_ALTER);
        }
        else if (dbms.isSybase()) {
          DdlBuilder builder = DatabaseDialogsHelper.createDdlBuilder(element, false);
          // Sybase: DROP VIEW followed by GO is placed before the definition.
          sb.insert(initialLength, dialect.sqlDropView(builder, element, true).newLine().keyword("GO").getStatement() + "\n");
        }
        else if (dbms.isH2()) {
          // H2: the text is assumed to start with "CREATE ", and "OR REPLACE " is inserted right
          // after those 7 characters.
          sb.insert(initialLength + "CREATE ".length(), "OR REPLACE ");
        }
      }
    }
    finally {
      provider.release();
    }
  }

  public static DasNamespace getSearchPathObjectForSwitch(@NotNull DbDataSource dataSource, @Nullable DasObject dasObject) {
    // Resolves the local data source and dialect from the DbDataSource and delegates.
    return getSearchPathObjectForSwitch(DbImplUtil.getMaybeLocalDataSource(dataSource), getDatabaseDialect(dataSource), dasObject);
  }

  public static DasNamespace getSearchPathObjectForSwitch(@Nullable LocalDataSource dataSource,
                                                          @NotNull DatabaseDialectEx dialect,
                                                          @Nullable DasObject dasObject) {
    // Picks the namespace to switch the session to for the object. Under AUTOMATIC schema control,
    // including when no local data source is known, this is the dialect's search-path object.
    // Under other controls only PostgreSQL gets a namespace: the object itself when it is a
    // database, or the database owning the schema search-path object. Other DBMS kinds get null.
    if (dasObject == null) return null;

    DatabaseDriver.SchemaControl control = dataSource == null ? DatabaseDriver.SchemaControl.AUTOMATIC : dataSource.getSchemaControl();
    if (control != DatabaseDriver.SchemaControl.AUTOMATIC) {
      if (dialect.getDbms().isPostgres()) {
        DasNamespace object = getSearchPathObject(dialect, dasObject);
        if (dasObject.getKind() == ObjectKind.DATABASE) {
          return ObjectUtils.tryCast(dasObject, DasNamespace.class);
        }
        else if (object != null && object.getKind() == ObjectKind.SCHEMA) {
          // When the search-path object is a schema, its parent is returned, so only the database
          // is switched.
          return ObjectUtils.tryCast(object.getDasParent(), DasNamespace.class);
        }
        return object;
      }
      return null;
    }
    return getSearchPathObject(dialect, dasObject);
  }

  public static DasNamespace getSearchPathObjectForSwitch(@Nullable DbElement element) {
    // Null element gives null; otherwise uses the element's own data source.
    return element == null ? null : getSearchPathObjectForSwitch(element.getDataSource(), element);
  }

  @Nullable
  public static DasNamespace getSearchPathObject(@NotNull DatabaseDialectEx dialect, @Nullable DasObject dasObject) {
    // SQLite uses the object's schema directly. Other DBMS kinds take the dialect's search-path
    // kind and the first path from that kind up to the root. The result is the first ancestor
    // namespace of the object whose kind lies on that path. A dialect without a search-path kind
    // yields null.
    Dbms dbms = dialect.getDbms();
    if (dbms.isSqlite()) {
      return ObjectUtils.tryCast(DasUtil.getSchemaObject(dasObject), DasNamespace.class);
    }
    ObjectKind kind = dialect.getSearchPathObjectKind();
    List<ObjectKind> path = kind == null ? null : dialect.getMetaModel().getPathsToRoot(kind).first();
    // With no path to the root, the search-path kind alone is matched.
    List<ObjectKind> pathsToRoot = path == null ? Collections.singletonList(kind) : path;
    return kind == null ? null : DasUtil.dasParents(dasObject).filter(DasNamespace.class).find(namespace -> pathsToRoot.contains(namespace.getKind()));
  }

  @Nullable
  public static DasNamespace getSearchPathObject(@Nullable DbElement element) {
    // Null element gives null; otherwise uses the element's dialect.
    return element == null ? null : getSearchPathObject(getDatabaseDialect(element), element);
  }

  public static DdlBuilder endStatement(@NotNull DdlBuilder builder) {
    // Transact-SQL dialects separate batches with GO on its own line; others just start a new
    // statement.
    if (builder.getDialect().getDbms().isTransactSql()) {
      builder.newLine().keyword("go").newStatement();
    }
    else {
      builder.newStatement();
    }
    return builder;
  }

  /**
   * Appends a routine's definition to sb. The dialect's own loader is tried first, and a non-empty
   * result is used as is. Otherwise, if the dialect supports the generic query, the concatenated
   * query result is prefixed with a per-DBMS statement head, trimmed and terminated. The provider
   * is always released in finally.
   */
  public static void tryLoadProcedureDefinition(@NotNull ConnectionProvider provider, @NotNull DbRoutine element, @NotNull StringBuilder sb) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);

    try {
      if (!provider.acquire()) {
        return;
      }
      try {
        String fromDialect = dialect.tryToLoadProcedureDefinition(element, provider.getConnection());
        if (StringUtil.isNotEmpty(fromDialect)) {
          sb.append(fromDialect);
          return;
        }
      }
      catch (Exception e) {
        // Loader failures are ignored when the generic query is available as a fallback; otherwise
        // they propagate.
        if (!dialect.supportsProcedureDefinition()) {
          throw e;
        }
      }
      if (!dialect.supportsProcedureDefinition()) {
        return;
      }

      Dbms dbms = getDbms(element);
      Pair<String, ConcatenationProps> query = dialect.sqlProcedureDefinition(element);
      // Uses the overload with the query before the column index; column 0 concatenates all
      // columns.
      StringBuilder definition = concatStringResults(provider.getConnection(), dbms, query.first, 0, new StringBuilder(), query.second);
      if (!StringUtil.isEmptyOrSpaces(definition.toString())) {
        DdlBuilder builder = DatabaseDialogsHelper.createDdlBuilder(element, false);
        if (dbms.isOracle()) {
          // Oracle returns the routine without its CREATE, so "create or replace " is added in
          // front.
          definition.insert(0, builder.keywords("create", "or", "replace").space().getStatement());
        }
        else if (dbms.isH2()) {
          // H2: the text is wrapped as CREATE ALIAS name AS $$...$$.
          definition
            .insert(0, builder.keywords("create", "alias").space().qualifiedRef(element).space().keyword("as").space().symbol("$$").getStatement())
            .append("$$");
        }
        else if (dbms.isDb2()) {
          // DB2: a drop statement ending in ";" is placed in front.
          definition.insert(0, dialect.sqlDropProcedure(builder, element).getStatement() + ";\n");
        }
        else if (dbms.isMicrosoft()) {
          // Microsoft: the first CREATE of the CREATE statement becomes ALTER.
          replaceTokenInDefinition(element, definition, dbms, SqlCreateStatement.class, SqlCommonKeywords.SQL_CREATE, SqlCommonKeywords.SQL_ALTER);
        }
        else if (dbms.isSybase()) {
          builder.keyword("drop").space();
          // Sybase: the drop names function or procedure depending on whether the text starts with
          // "create function", ignoring case; GO follows.
          builder.keyword(StringUtil.startsWithIgnoreCase(definition.toString().trim(), "create function") ? "function" : "procedure").space();
          dialect.qualifiedIdentifier(builder, element.getName(), element, element);
          builder.newLine();
          builder.keyword("go").newLine();
          definition.insert(0, builder.getStatement());
        }

        // Transact-SQL output ends with a GO line; others get a ";" unless the trimmed text
        // already ends with one.
        String trim = definition.toString().trim();
        sb.append(trim);
        if (dbms.isTransactSql()) {
          sb.append(DatabaseDialogsHelper.createDdlBuilder(element, false).clear().newLine().keyword("go").getStatement());
        }
        else if (!trim.endsWith(";")) {
          sb.append(";");
        }
      }
    }
    finally {
      provider.release();
    }
  }

  /**
   * Parses sb as SQL of the given DBMS, finds the first fromToken at or after the first element of
   * type defClazz, and replaces it with toToken. The replacement keeps the original word's case.
   * Example: "create view v as ..." becomes "alter view v as ...". With no such token sb is left
   * unchanged.
   */
  private static void replaceTokenInDefinition(@NotNull DbElement element,
                                               @NotNull StringBuilder sb,
                                               @NotNull Dbms dbms,
                                               @NotNull Class<? extends PsiElement> defClazz,
                                               @NotNull SqlTokenType fromToken,
                                               @NotNull SqlTokenType toToken) {
    SqlFile psi = SqlPsiFacade.getInstance(element.getProject()).createROFile(DbSqlUtil.getSqlDialect(dbms), sb.toString());
    SyntaxTraverser<PsiElement> st = SyntaxTraverser.psiTraverser(psi);
    // Tokens before the first definition statement, such as leading comments or SET lines, are
    // skipped.
    PsiElement keyword = st.traverse()
      .skipWhile(Conditions.notInstanceOf(defClazz))
      .filter(Conditions.compose(st.api.TO_TYPE, Conditions.equalTo(fromToken)))
      .first();
    if (keyword != null) {
      TextRange r = st.api.rangeOf(keyword);
      int i0 = r.getStartOffset();
      int i1 = r.getEndOffset();
      // Case.forString reads the case of the found word; when it is not recognized, EXACT keeps
      // the target token's own spelling.
      String replacement = ObjectUtils.notNull(Case.forString(sb.substring(i0, i1)), Case.EXACT).apply(toToken.toString());
      sb.replace(i0, i1, replacement);
    }
  }

  public static boolean isDataTable(@Nullable DasTable info) {
    // Null table gives false.
    if (info == null) return false;

    return isDataTable(info.getKind());
  }

  public static boolean isDataTable(@Nullable ObjectKind kind) {
    // Tables, foreign and virtual tables, views and materialized views all hold rows that can be
    // read as data.
    return ArrayUtil.contains(kind, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.VIRTUAL_TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW);
  }

  public static boolean isEditableTable(@NotNull Dbms dbms, @Nullable ObjectKind kind) {
    // By operator precedence, TABLE and VIRTUAL_TABLE are always editable, and FOREIGN_TABLE only
    // when the DBMS is not Redshift; views are never editable here.
    return (kind == ObjectKind.TABLE) ||
           (kind == ObjectKind.VIRTUAL_TABLE) ||
           (kind == ObjectKind.FOREIGN_TABLE) && !dbms.isRedshift();
  }

  @NotNull
  public static MetaModel getMetaModel(@NotNull DbElement element) {
    DbDataSource dataSource = element.getDataSource();
    return getMetaModel(dataSource);
  }

  @NotNull
  public static MetaModel getMetaModel(@NotNull DbDataSource dataSource) {
    return getMetaModel((DasDataSource)dataSource);
  }

  @NotNull
  public static MetaModel getMetaModel(@NotNull DasDataSource dataSource) {
    // A data source with a BaseModel uses that model's metamodel; otherwise the default for its
    // DBMS is used.
    BaseModel model = ObjectUtils.tryCast(dataSource.getModel(), BaseModel.class);
    if (model != null) {
      return model.getMetaModel();
    }
    return getMetaModel(dataSource.getDbms());
  }

  @NotNull
  public static DatabaseDialectEx getDatabaseDialect(@NotNull DbElement element) {
    DbDataSource dataSource = element.getDataSource();
    // Only DbDataSourceImpl carries a dialect; any other data source gets the generic dialect.
    return dataSource instanceof DbDataSourceImpl ? ((DbDataSourceImpl)dataSource).getDatabaseDialect() : DatabaseDialects.getGenericDialect();
  }

  @NotNull
  public static Dbms getDbms(@NotNull DbElement element) {
    return element.getDataSource().getDbms();
  }

  @NotNull
  public static Dbms getDbms(@NotNull JdbcConsole console) {
    return console.getDataSource().getDbms();
  }

  @NotNull
  public static DatabaseDialectEx getDatabaseDialect(@NotNull JdbcConsole console) {
    return getDatabaseDialect(console.getDataSource());
  }

  @NotNull
  public static DatabaseDialectEx getDatabaseDialect(@NotNull RawConnectionConfig connectionInfo) {
    // The generic dialect stands in when the DBMS cannot be told.
    return ObjectUtils.notNull(guessDatabaseDialect(connectionInfo), DatabaseDialects.getGenericDialect());
  }

  @Nullable
  public static DatabaseDialectEx guessDatabaseDialect(@Nullable RawConnectionConfig connectionInfo) {
    // The dialect follows from the DBMS guessed for the config.
    Dbms dbms = guessDbms(connectionInfo);
    return guessDatabaseDialect(dbms);
  }

  @NotNull
  public static Dbms guessDbms(@Nullable RawConnectionConfig connectionInfo) {
    // A DasDataSource reports its own DBMS; other configs are matched by Dbms.forConnection.
    return connectionInfo instanceof DasDataSource ? ((DasDataSource)connectionInfo).getDbms() : Dbms.forConnection(connectionInfo);
  }

  @NotNull
  public static Dbms guessDbms(@Nullable DatabaseDriver driver) {
    // Tries the driver id first and falls back to its driver class name when the id maps to
    // UNKNOWN.
    if (driver == null) return Dbms.UNKNOWN;
    Dbms dbms = Dbms.fromString(driver.getId());
    if (dbms == Dbms.UNKNOWN) {
      dbms = Dbms.fromString(driver.getDriverClass());
    }
    return dbms;
  }

  @NotNull
  public static DatabaseDialectEx getDatabaseDialect(@Nullable Dbms dbms) {
    // Never null: UNKNOWN or null DBMS falls back to the generic dialect.
    return ObjectUtils.chooseNotNull(guessDatabaseDialect(dbms), DatabaseDialects.getGenericDialect());
  }

  @Nullable
  public static DatabaseDialectEx guessDatabaseDialect(@Nullable Dbms dbms) {
    // Null and UNKNOWN give no dialect.
    return dbms != Dbms.UNKNOWN && dbms != null ? DatabaseDialects.forDbms(dbms) : null;
  }

  @Nullable
  public static DatabaseDialect guessDatabaseDialect(@Nullable DasObject object) {
    // Null when no DBMS can be guessed for the object.
    return guessDatabaseDialect(guessDbms(object));
  }

  @Nullable
  public static Dbms guessDbms(@Nullable DasObject object) {
    // DbElement wrappers are unwrapped one level. Model elements report their model's DBMS, and
    // SQL PSI elements their file's SQL dialect. Everything else, including a model element
    // without a model, gives null.
    Object o = object instanceof DbElement ? ((DbElement)object).getDelegate() : object;
    Dbms dbms;
    if (o instanceof BasicElement) {
      BasicModel model = ((BasicElement)o).getModel();
      dbms = model == null ? null : model.getDbms();
    }
    else if (o instanceof SqlElement) {
      Language language = ((SqlElement)o).getContainingFile().getLanguage();
      dbms = language instanceof SqlLanguageDialect ? ((SqlLanguageDialect)language).getDbms() : null;
    }
    else {
      dbms = null;
    }
    return dbms;
  }

  public static boolean supportsDynamicSchemaSwitching(@NotNull LocalDataSource dataSource) {
    DatabaseDialectEx dialect = guessDatabaseDialect(dataSource);
    // Switching counts as unsupported only for a read-only MySQL data source with a known dialect.
    return dialect == null || !dataSource.getDbms().isMysql() || !dataSource.isReadOnly();
  }

  /**
   * Appends a package's spec (spec true) or body definition. A definition starting with "package"
   * or "PACKAGE" gets "CREATE OR REPLACE " in front, in the case of its first 7 characters. The
   * provider is released in finally.
   */
  public static void tryLoadPackageDefinition(ConnectionProvider provider, @NotNull DbPackage element, boolean spec, StringBuilder sb) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);
    if (!dialect.supportsPackageDefinition()) {
      return;
    }

    Dbms dbms =DbImplUtil.getDbms(element);

    try {
      if (!provider.acquire()) {
        return;
      }
      Pair<String, ConcatenationProps> query = spec ? dialect.sqlPackageDefinition(element) : dialect.sqlPackageBodyDefinition(element);
      StringBuilder def = concatStringResults(provider.getConnection(), dbms, query.first, 0, new StringBuilder(), query.second);
      // Example: text starting "package p" reads as lower case, so "create or replace " is
      // inserted.
      Case caseMode = ObjectUtils.notNull(Case.forString(def.substring(0, Math.min(def.length(), 7))), Case.EXACT);
      if (StringUtil.startsWith(def, "package") || StringUtil.startsWith(def, "PACKAGE")) {
        def.insert(0, caseMode.apply("CREATE OR REPLACE "));
      }
      sb.append(def);
    }
    finally {
      provider.release();
    }
  }

  /**
   * Appends a DROP SEQUENCE statement followed by the sequence definition. Both are built in a
   * separate buffer and written to sb only after the query succeeds, so a failed acquire or query
   * leaves sb unchanged.
   */
  public static void tryLoadSequenceDefinition(ConnectionProvider provider, DbTable element, StringBuilder sb) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);
    if (!dialect.supportsSequenceDefinition()) {
      return;
    }

    Dbms dbms =DbImplUtil.getDbms(element);
    StringBuilder builder = new StringBuilder();
    String drop = dialect.sqlDropSequence(DatabaseDialogsHelper.createDdlBuilder(element, false), element, false).getStatement() + ";\n";
    builder.append(drop);

    try {
      if (!provider.acquire()) {
        return;
      }
      Pair<String, ConcatenationProps> query = dialect.sqlSequenceDefinition(element);
      concatStringResults(provider.getConnection(), dbms, query.first, 0, builder, query.second);
      sb.append(builder);
    }
    finally {
      provider.release();
    }
  }

  /**
   * Appends the dialect's table definition when supported and non-blank; the provider is released
   * in finally.
   */
  public static void tryLoadTableDefinition(ConnectionProvider provider, DbTable element, StringBuilder sb) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);
    if (!dialect.supportsTableDefinition()) {
      return;
    }

    try {
      if (!provider.acquire()) {
        return;
      }
      String sql = dialect.tryToLoadTableDefinition(element, provider.getConnection());
      if (!StringUtil.isEmptyOrSpaces(sql)) {
        sb.append(sql);
      }
    }
    finally {
      provider.release();
    }
  }

  /**
   * Returns the dialect's table properties, or an empty map when unsupported or when the provider
   * cannot be acquired.
   */
  public static Map<String, Object> tryLoadTableInfo(ConnectionProvider provider, DbTable element) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);
    if (!dialect.supportsTableInfo()) {
      return Collections.emptyMap();
    }

    try {
      if (!provider.acquire()) {
        return Collections.emptyMap();
      }
      return dialect.tryToLoadTableInfo(element, provider.getConnection());
    }
    finally {
      provider.release();
    }
  }

  /**
   * Gated by supportsTableDefinition; appends the synonym text only when it is non-empty.
   */
  public static void tryLoadSynonymDefinition(ConnectionProvider provider, DbTable element, StringBuilder sb) throws Exception {
    DatabaseDialectEx dialect = getDatabaseDialect(element);
    if (!dialect.supportsTableDefinition()) return;

    try {
      if (!provider.acquire()) {
        return;
      }
      String sql = dialect.tryToLoadSynonymDefinition(element, provider.getConnection());
      if (!StringUtil.isEmpty(sql)) {
        sb.append(sql);
      }
    }
    finally {
      provider.release();
    }
  }

  @Nullable
  public static String getCustomTypeShortDescription(@Nullable Object delegate) {
    if (delegate instanceof DasTypedObject) {
      DataType type = ((DasTypedObject)delegate).getDataType();
      if (type != DataType.UNKNOWN) {
        return DbPresentation.arrow() + " " + type.toString();
      }
    }
    else if (delegate instanceof DasTable) {
      JBIterable<String> names = DasUtil.getColumns((DasTable)delegate).transform(DasUtil.TO_NAME);
      if (!names.isEmpty()) {
        return '(' + StringUtil.join(names, ", ") + ')';
      }
    }
    return null;
  }

  public static boolean isDatabaseVirtualFile(@Nullable VirtualFile file) {
    if (file == null) return false;
    // Covers both source-storage files and database element files.
    return DbSrcUtils.isDbSrcFile(file) || file instanceof DatabaseElementVirtualFileImpl;
  }

  @Nullable
  public static DbDataSource findDataSource(@NotNull Project project, @Nullable VirtualFile file) {
    if (DbSrcUtils.isDbSrcFile(file)) {
      return DbPsiFacade.getInstance(project).findDataSource(DbSrcUtils.getDataSource(file));
    }
    else if (file instanceof DatabaseElementVirtualFileImpl) {
      DatabaseElementVirtualFileImpl dbFile = (DatabaseElementVirtualFileImpl)file;
      return dbFile.findDataSource(project);
    }
    return null;
  }

  @Nullable
  public static DbElement findElement(@NotNull Project project, @Nullable VirtualFile file) {
    if (DbSrcUtils.isDbSrcFile(file)) {
      return DbSrcUtils.findDbElement(project, file.getPath(), DbElement.class);
    }
    else if (file instanceof DatabaseElementVirtualFileImpl) {
      return ((DatabaseElementVirtualFileImpl)file).findElement(project);
    }
    return null;
  }

  @Nullable
  public static ObjectKind getKind(@NotNull VirtualFile file) {
    if (DbSrcUtils.isDbSrcFile(file)) {
      return DbSrcUtils.getKind(file.getPath());
    }
    else if (file instanceof DatabaseElementVirtualFileImpl) {
      return ((DatabaseElementVirtualFileImpl)file).getObjectKind();
    }
    return null;
  }

  @Nullable
  public static VirtualFile findSourceVirtualFile(@NotNull DbElement o, boolean refresh) {
    ObjectKind kind = o.getKind();
    VirtualFile file = findVirtualFileInSourceStorage(o, false, refresh);
    if (file != null) return file;

    if (kind == ObjectKind.NONE || kind == ObjectKind.DATABASE || kind == ObjectKind.SCHEMA) {
      return null;
    }
    else if (isDataTable(kind)) {
      return DatabaseElementVirtualFileImpl.findFile(o, true);
    }
    else {
      return o.getVirtualFile();
    }
  }

  @Nullable
  public static VirtualFile findVirtualFileInSourceStorage(@Nullable DbElement o, boolean original, boolean refresh) {
    Object delegate = o == null ? null : o.getDelegate();
    if (delegate instanceof BasicSourceAware) {
      VirtualFile vf = DbSrcUtils.findDbSrcFile(o.getDataSource(), o, refresh);
      if (vf != null) {
        return original ? DbSrcFileSystem.getInstance().getBaseFile(vf, false) : vf;
      }
    }
    return null;
  }

  @Nullable
  public static String loadDefinitionFromStorage(@Nullable DbElement o) {
    VirtualFile file = findVirtualFileInSourceStorage(o, true, false);
    if (file == null) return null;
    try {
      return VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      return null;
    }
  }

  public static boolean canSwitchTo(@NotNull SearchPath to, @NotNull DatabaseDialectEx dialect) {
    // Switching is possible when the dialect can produce a set-search-path statement for the
    // target.
    return dialect.sqlSetSearchPath(to) != null;
  }

  @Nullable
  public static String getSearchPathSql(@NotNull SearchPath to, @NotNull LocalDataSource dataSource, @NotNull DatabaseDialectEx dialect) {
    if (dataSource.getSchemaControl() == DatabaseDriver.SchemaControl.FORBID) return null;

    // try to init using one sql
    String setSchemaSql = dialect.sqlSetSearchPath(to);
    if (setSchemaSql != null) {
      return setSchemaSql;
    }

    // init database + schema instead
    ObjectPath current = to.getCurrent();
    ObjectPath db = current.kind != ObjectKind.SCHEMA ? null : current.findParent(ObjectKind.DATABASE, true);

    return db == null ? null : dialect.sqlSetSearchPath(SearchPath.of(db));
  }

  public static boolean switchSchemaThroughJdbc(@NotNull SearchPath path,
                                                @NotNull DatabaseConnection connection,
                                                @NotNull LocalDataSource dataSource) throws SQLException {

    // Only ClickHouse is switched through JDBC, by setting the catalog to the schema name. FORBID
    // and all other DBMS kinds return false, meaning nothing was done.
    if (dataSource.getSchemaControl() == DatabaseDriver.SchemaControl.FORBID) return false;

    if (dataSource.getDbms().isClickHouse()) {
      ObjectPath schema = path.getCurrent().findParent(ObjectKind.SCHEMA, false);
      if (schema == null) return false;

      String name = schema.name;
      connection.getJdbcConnection().setCatalog(name);
      return true;
    }
    return false;
  }

  @NotNull
  public static <T extends ColumnDescriptor> List<T> getWhereClauseColumns(@Nullable DasTable table,
                                                                           @NotNull List<T> descriptors,
                                                                           @NotNull Dbms dbms) {
    DasTableKey primaryKey = table == null ? null : DasUtil.getPrimaryKey(table);

    List<T> result = ContainerUtil.newArrayListWithCapacity(descriptors.size());

    if (primaryKey != null) {
      // Case-insensitive matching lets key names from metadata match descriptor names that differ
      // only in case.
      Set<String> set = ContainerUtil.newTroveSet(CaseInsensitiveStringHashingStrategy.INSTANCE);
      ContainerUtil.addAll(set, primaryKey.getColumnsRef().names());
      result.addAll(ContainerUtil.filter(descriptors, descriptor -> set.contains(descriptor.getName())));
    }
    if (!result.isEmpty()) {
      return result;
    }

    result.addAll(ContainerUtil.filter(descriptors, descriptor -> isSuitable(descriptor, dbms)));

    return result;
  }

  private static boolean isSuitable(@NotNull ColumnDescriptor descriptor, @NotNull Dbms dbms) {
    // Rejects columns that cannot be compared with "=" reliably: BLOB, CLOB and NCLOB everywhere,
    // xml-named types on Microsoft, SQLXML on PostgreSQL and Oracle, and PostgreSQL types the
    // helper reports as not comparable.
    int type = descriptor.getType();
    String typeName = descriptor.getTypeName();

    return type != Types.BLOB &&
           type != Types.CLOB &&
           type != Types.NCLOB &&
           !(StringUtil.equalsIgnoreCase(typeName, "xml") && dbms.isMicrosoft()) &&
           !(type == Types.SQLXML && (dbms.isPostgres() || dbms.isOracle())) &&
           !(dbms.isPostgres() && !PgBaseJdbcHelper.canCompare(typeName));
  }

  public static boolean supportsDomainAuth(@Nullable DatabaseDriver driver) {
    // Only on Windows, and only for the listed SQL Server driver ids or driver classes.
    return SystemInfo.isWindows && driver != null &&
           ("sqlserver.ms".equals(driver.getId()) ||
            "sqlserver.jtds".equals(driver.getId()) ||
            "com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driver.getDriverClass()) ||
            "net.sourceforge.jtds.jdbc.Driver".equals(driver.getDriverClass())
           );
  }

  public static boolean isSchema(@NotNull DasObject object) {
    return isSchema(object.getKind());
  }

  public static boolean isSchema(@NotNull ObjectKind kind) {
    // External schemas count as schemas too.
    return kind == ObjectKind.SCHEMA || kind == ObjectKind.EXTERNAL_SCHEMA;
  }

  public static boolean isRoutine(@NotNull ObjectKind kind) {
    // Aggregates count as routines.
    return kind == ObjectKind.ROUTINE || kind == ObjectKind.AGGREGATE;
  }

  @Nullable
  public static DasNamespace getTopSingleNamespace(@Nullable DasObject object) {
    ObjectKind kind = object == null ? null : object.getKind();
    if (kind != ObjectKind.ROOT && kind != ObjectKind.DATABASE) {
      return DasUtil.dasParents(object).filter(DasNamespace.class).first();
    }
    // descend only through the root and databases
    JBIterable<DasObject> ns = DasUtil.dasTraverser().withRoot(object)
      .expand(Conditions.compose(DasUtil.TO_KIND, k -> k == ObjectKind.ROOT || k == ObjectKind.DATABASE)).traverse();
    DasObject result = ns.filter(DasUtil.byKind(ObjectKind.SCHEMA)).single();
    if (result == null) result = ns.filter(DasUtil.byKind(ObjectKind.DATABASE)).single();
    return result instanceof DasNamespace ? (DasNamespace)result : null;
  }

  public static boolean supportsReadOnlyChangeOnTheFly(@NotNull Dbms dbms) {
    // SQLite, Hive and Snowflake are excluded.
    return !dbms.isSqlite() && !dbms.isHive() && dbms != Dbms.SNOWFLAKE;
  }

  public static void tryToSetReadOnly(@NotNull DatabaseConnection connection, boolean isReadOnly) {
    // Failures are logged as warnings and not rethrown, so callers continue without read-only
    // mode.
    try {
      connection.setReadOnly(isReadOnly);
    }
    catch (Throwable t) {
      LOG.warn(String.format(READ_ONLY_WARNING, connection.getDbms()), t);
    }
  }

  public static void tryToSetReadOnly(@NotNull Connection connection, boolean isReadOnly, Dbms dbms) {
    try {
      connection.setReadOnly(isReadOnly);
    }
    catch (Throwable t) {
      LOG.warn(String.format(READ_ONLY_WARNING, dbms), t);
    }
  }

  public static boolean supportsReadOnlyChangeDuringTx(@NotNull Dbms family) {
    // Only MySQL is listed as allowing the change inside a transaction.
    return family == Dbms.MYSQL;
  }

  @Nullable
  public static DbDataSource findDataSourceByFile(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;
    for (DbDataSource dataSource : DbPsiFacade.getInstance(project).getDataSources()) {
      LocalDataSource d = getMaybeLocalDataSource(dataSource);
      JdbcUrlParser parsed = JdbcUrlParserUtil.parsed(d);
      String path = parsed == null ? null : parsed.getParameter("file");
      if (path == null) continue;
      String adjusted = FileUtil.toSystemIndependentName(PathManager.getAbsolutePath(path));
      if (Comparing.equal(adjusted, file.getPath())) return dataSource;
    }
    return null;
  }

  public static String concatStringResults(DatabaseConnection connection, Dbms dbms, String query, final int forcedColumn, ConcatenationProps props) throws SQLException {
    // Concatenates into a fresh buffer and returns it trimmed at both ends.
    return concatStringResults(connection, dbms, query, forcedColumn, new StringBuilder(), props).toString().trim();
  }

  public static StringBuilder concatStringResults(DatabaseConnection connection,
                                                  Dbms dbms,
                                                  int forcedColumn,
                                                  String query,
                                                  StringBuilder sb,
                                                  ConcatenationProps props) throws SQLException {
    // Same as the next overload with the index and query swapped, so both argument orders compile.
    return concatStringResults(connection, dbms, query, forcedColumn, sb, props);
  }

  public static StringBuilder concatStringResults(DatabaseConnection connection,
                                                  Dbms dbms,
                                                  String query,
                                                  final int forcedColumn,
                                                  StringBuilder sb,
                                                  final ConcatenationProps props) throws SQLException {
    // Every result set the query produces is appended to sb in turn.
    SmartStatements.poweredBy(connection).simple().noisy()
      .execute(query, StandardExecutionMode.QUERY,
               StandardResultsProcessors.allResults(rs -> concatStringResults(rs, dbms, forcedColumn, sb, props)));
    return sb;
  }

  /**
   * Appends each row's string values to sb. Rows are separated by rowSep (not before the first new
   * row) and values within a row by colSep. A positive forcedColumn reads only that 1-based
   * column; otherwise all columns are read. Values that are neither strings nor CLOBs, including
   * SQL NULL, are skipped with no separator. Example with LINES: rows (a, b) and (c, NULL) give "a
   * b\nc".
   */
  protected static void concatStringResults(ResultSet rs, Dbms dbms, int forcedColumn, StringBuilder sb, ConcatenationProps props) throws SQLException {
    DataConsumer.Column[] columns = JdbcEngine.getColumnDescriptors(rs, dbms);
    int columnCount = columns.length;
    int start = sb.length();
    while (rs.next()) {
      // Separators start only once this call has added text, so prior content in sb gets no
      // separator.
      if (start != sb.length()) sb.append(props.rowSep);
      int rowStart = sb.length();
      for (int i = forcedColumn > 0 ? forcedColumn : 1; i <= (forcedColumn > 0 ? forcedColumn : columnCount); i++) {
        CharSequence s = extractString(rs.getObject(i));
        if (s != null) {
          if (props.lTrim) s = StringUtil.trimLeading(s);
          if (props.rTrim) s = StringUtil.trimTrailing(s);
          // The column separator goes in only after something has been written for this row, so
          // skipped values leave no stray separators.
          if (rowStart != sb.length()) sb.append(props.colSep);
          sb.append(s);
        }
      }
    }
    // Trailing spaces are removed from the end of the whole buffer; earlier content is touched too
    // when nothing was appended.
    int trimmedLen = sb.length();
    while (trimmedLen != 0 && sb.charAt(trimmedLen - 1) == ' ') {
      trimmedLen--;
    }
    sb.setLength(trimmedLen);
  }

  @Nullable
  private static CharSequence extractString(@Nullable Object object) throws SQLException {
    if (object instanceof CharSequence) {
      return (CharSequence)object;
    }

    if (object instanceof Clob) {
      Clob clob = (Clob)object;
      // JDBC CLOB positions start at 1, and the length is cast to int.
      return clob.getSubString(1, (int)clob.length());
    }
    return null;
  }

  /**
   * Separator and trimming settings for concatStringResults; lTrim and rTrim trim each value
   * before it is joined.
   */
  public static class ConcatenationProps {
    public String rowSep;
    public String colSep;
    public boolean lTrim;
    public boolean rTrim;

    public ConcatenationProps(String rowSep, String colSep, boolean lTrim, boolean rTrim) {
      this.rowSep = rowSep;
      this.colSep = colSep;
      this.lTrim = lTrim;
      this.rTrim = rTrim;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("ConcatenationProps{");
      sb.append("rowSep='").append(rowSep).append('\'');
      sb.append(", colSep='").append(colSep).append('\'');
      sb.append(", lTrim=").append(lTrim);
      sb.append(", rTrim=").append(rTrim);
      sb.append('}');
      return sb.toString();
    }

    /**
     * LINES puts rows on separate lines with columns joined by a space; TIGHT joins everything
     * with no separators; NO_CONCAT is the same object as LINES.
     */
    public static final ConcatenationProps LINES = new ConcatenationProps("\n", " ", false, false);
    public static final ConcatenationProps TIGHT = new ConcatenationProps("", "", false, false);
    public static final ConcatenationProps NO_CONCAT = LINES;
  }

  public static <T> T executeAndGetResult(DatabaseConnection connection, String query, ThrowableConvertor<ResultSet, T, SQLException> result)
    throws SQLException {
    // Runs the query once and passes its result set to the converter, returning what the converter
    // returns.
    return SmartStatements.poweredBy(connection).simple().noisy().execute(query, StandardExecutionMode.QUERY, StandardResultsProcessors
      .<T, SQLException>throwableResultsTransformer(result));
  }

  /**
   * Reads the first column of the first row as a long. An empty result or a null result from the
   * executor raises AssertionError.
   */
  public static long getCount(@NotNull final DatabaseConnection connection, @NotNull String query) throws SQLException {
    Runnable exception = () -> {
      throw new AssertionError("Incorrect count query!");
    };
    Long result = executeAndGetResult(connection, query, resultSet -> {
      if (!resultSet.next()) exception.run();
      return resultSet.getLong(1);
    });
    if (result == null) exception.run();
    return result;
  }

  public static Map<String, Object> resultRowAsMap(DatabaseConnection connection, String query, final String... columnSelection) throws SQLException {
    // Returns the first row as a map, or an empty map when there are no rows. columnSelection
    // lists pairs of source column and target key. When pairs are given, only those columns are
    // kept, under the new keys, and null values are dropped. Example: ("relname", "name") puts the
    // relname value under "name".
    return SmartStatements.poweredBy(connection)
      .simple()
      .noisy().execute(query, StandardResultsProcessors.<Map<String, Object>, SQLException>throwableResultsTransformer(
                               rs -> {
                                 if (!rs.next()) return Collections.emptyMap();
                                 Map<String, Object> result = JdbcUtil.resultSetRowToMapSafe(rs);
                                 if (columnSelection.length > 0 && !result.isEmpty()) {
                                   // Pairs are expected, so an odd count fails when assertions are
                                   // enabled.
                                   assert columnSelection.length % 2 == 0;
                                   LinkedHashMap<String, Object> map = ContainerUtil.newLinkedHashMap();
                                   for (int i = 0; i < columnSelection.length; i += 2) {
                                     Object o = result.get(columnSelection[i]);
                                     if (o != null) map.put(columnSelection[i + 1], o);
                                   }
                                   result = map;
                                 }
                                 return result;
                               }, Collections.emptyMap()));
  }

  @Nullable
  public static DbDataSource getForcedDataSource(@Nullable PsiFile psiFile) {
    VirtualFile virtualFile = psiFile == null ? null : psiFile.getViewProvider().getVirtualFile();
    if (virtualFile instanceof VirtualFileWindow ) {
      virtualFile = PsiUtilCore.getVirtualFile(InjectedLanguageManager.getInstance(psiFile.getProject()).getTopLevelFile(psiFile));
    }
    VirtualFileSystem fileSystem = virtualFile == null ? null : virtualFile.getFileSystem();
    DbDataSource element;
    if (virtualFile == null) {
      element = null;
    }
    else if (virtualFile instanceof DatabaseElementVirtualFileImpl) {
      element = ((DatabaseElementVirtualFileImpl)virtualFile).findDataSource(psiFile.getProject());
    }
    else if (DbConsoleRootType.isConsoleFile(virtualFile)) {
      element = DbConsoleRootType.getDataSource(psiFile.getProject(), virtualFile);
    }
    else if (fileSystem instanceof DbSrcFileSystem) {
      String dataSourceId = DbSrcUtils.getDataSource(virtualFile);
      element = dataSourceId == null ? null : DbPsiFacade.getInstance(psiFile.getProject()).findDataSource(dataSourceId);
    }
    else {
      JdbcConsole console = JdbcConsoleProvider.getAttachedConsole(psiFile.getProject(), virtualFile);
      element =
        console == null ? DatabaseDataKeys.DATA_SOURCE_KEY.get(psiFile) : DbImplUtil.getDbDataSource(console.getProject(), console.getDataSource());
      // In unit-test mode, a data source stored on the virtual file is also accepted and returned
      // without the validity check.
      if (element == null && ApplicationManager.getApplication().isUnitTestMode()) {
        return DatabaseDataKeys.DATA_SOURCE_KEY.get(virtualFile);
      }
    }
    return element == null || !element.isValid() ? null : element;
  }

  public static @NotNull JBIterable<DbDataSource> getDataSourcesForExec(@NotNull PsiFile file, boolean ignoreForced, boolean matchingOnly) {
    // A forced data source, unless ignored, replaces the computed candidates. Either way, only
    // data sources that can be connected are kept.
    DbDataSource forced = ignoreForced ? null : getForcedDataSource(file);
    JBIterable<DbDataSource> result = forced != null ? JBIterable.of(forced) : DbSqlUtil.getAppropriateDataSources(file, false, matchingOnly);
    return result.filter(CAN_CONNECT_TO);
  }

  /**
   * Joins one condition per column with AND, pairing each column with the value at the same index;
   * values must have at least as many entries as columns.
   */
  public static DdlBuilder composeWhereCondition(@NotNull DdlBuilder builder,
                                                 @NotNull List<DataConsumer.Column> columns,
                                                 @NotNull List<Object> values,
                                                 @NotNull Dbms dbms,
                                                 @Nullable String tableAlias) {
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) builder.space().keyword("AND").space();
      DataConsumer.Column column = columns.get(i);
      // Only columns whose Java class is String are matched with LIKE.
      boolean useLike = "java.lang.String".equals(column.clazz);
      composeWhereItem(builder, column.name, values.get(i), useLike, tableAlias, dbms);
    }
    return builder;
  }

  /**
   * Pairs names with values by position and stops at the shorter sequence. Every string value is
   * matched with LIKE where the helper supports it.
   */
  public static DdlBuilder composeWhereCondition(DdlBuilder builder,
                                                 Iterable<String> names,
                                                 Iterable<?> values,
                                                 String alias,
                                                 Dbms dbms) {
    boolean first = true;
    Iterator<String> it1 = names.iterator();
    Iterator<?> it2 = values.iterator();
    for (; it1.hasNext() && it2.hasNext(); ) {
      if (first) {
        first = false;
      }
      else {
        builder.space().keyword("AND").space();
      }
      composeWhereItem(builder, it1.next(), it2.next(), true, alias, dbms);
    }
    return builder;
  }

  /**
   * Writes alias.column followed by IS NULL for a null value, or by LIKE or "=" and a literal
   * otherwise. LIKE is used only for strings, when asked for and supported. String literals are
   * escaped by the helper, then single quotes are doubled. Example: O'Brien becomes 'O''Brien'.
   * Other values are written with toString().
   */
  public static DdlBuilder composeWhereItem(@NotNull DdlBuilder builder,
                                            @NotNull String columnName,
                                            Object value,
                                            boolean useLike,
                                            String alias,
                                            @NotNull Dbms dbms) {
    if (alias != null) {
      builder.alias(alias).symbol(".");
    }
    builder.identifier(columnName).space();
    if (value == null) {
      builder.keywords("IS", "NULL");
    }
    else {
      JdbcHelper helper = DbImplUtil.getJdbcHelper(dbms);
      boolean isString = value instanceof String;
      useLike = useLike && isString && helper.supportsLike();
      if (useLike) {
        builder.keyword("LIKE");
      }
      else {
        builder.symbol("=");
      }
      String literal = isString ? (String)helper.escapeSql((String)value, useLike) : value.toString();
      builder.space().literal(isString ? "'" + literal.replace("'", "''") + "'" : literal);
      // ESCAPE '#' is added only when the escaped literal actually contains '#' and the helper
      // supports ESCAPE.
      if (useLike && literal.indexOf(ESCAPE_CHAR) > -1 && helper.supportsEscape()) {
        builder.space().keyword("ESCAPE").space().plain("'" + ESCAPE_CHAR + "'");
      }
    }
    return builder;
  }

  @NotNull
  public static List<ColumnQueryData> composeWhereConditionWithParameters(@NotNull DdlBuilder builder,
                                                                   @NotNull Iterable<ColumnQueryData> datas,
                                                                   @Nullable String alias,
                                                                   @NotNull Dbms dbms) {
    List<ColumnQueryData> parameters = ContainerUtil.newArrayList();
    boolean first = true;
    for (ColumnQueryData data : datas) {
      if (first) {
        first = false;
      }
      else {
        builder.space().keyword("AND").space();
      }

      ThreeState nullability = data.getObject() == null ? ThreeState.YES : ThreeState.NO;
      int placeholdersAdded = composeWhereItemWithParameters(builder, data.getColumn(), nullability, alias, dbms);
      // Example: items (a = 5, b = null) give "a = ? AND b IS NULL" and the list [a].
      parameters.addAll(Collections.nCopies(placeholdersAdded, data));
    }
    return parameters;
  }

  /**
   * @return number of placeholders ({@link DdlBuilder#placeholder()}) nested in created expression
   */
  public static int composeWhereItemWithParameters(@NotNull DdlBuilder builder,
                                                    @NotNull DataConsumer.Column column,
                                                    @NotNull ThreeState nullability,
                                                    @Nullable String alias,
                                                    @NotNull Dbms dbms) {
    // Writes a condition for one column and returns how many placeholders it added. YES gives "col
    // IS NULL" (0). NO gives "col = ?", "col LIKE ?" or "col ~= ?" (1). UNSURE gives "(col = ? OR
    // (col IS NULL AND ? IS NULL))" (2), so one value bound to both placeholders also matches
    // NULL.
    if (nullability == ThreeState.UNSURE) {
      builder.symbol("(");
    }
    // Row-id columns are written as plain text, without alias or identifier quoting.
    if (isRowId(column)) {
      builder.plain(column.name);
    }
    else {
      if (alias != null) {
        builder.alias(alias).symbol(".");
      }
      builder.identifier(column.name);
    }
    builder.space();
    if (nullability == ThreeState.YES) {
      builder.keywords("IS", "NULL");
      return 0;
    }
    JdbcHelper helper = getJdbcHelper(dbms);
    // LIKE is used for String columns when supported, and ESCAPE '#' is then always added, since
    // the bound value is not visible here.
    boolean useLike = helper.supportsLike() && "java.lang.String".equals(column.clazz);

    if (useLike) {
      builder.keyword("LIKE");
    }
    else if (dbms.isPostgres() && PgJdbcHelper.isCustomOperatorType(column.getTypeName())) {
      builder.symbol("~=");
    }
    else {
      builder.symbol("=");
    }

    builder.space().placeholder();
    if (useLike && helper.supportsEscape()) {
      builder.space().keyword("ESCAPE").space().plain("'" + ESCAPE_CHAR + "'");
    }
    if (nullability == ThreeState.UNSURE) {
      builder.space().keyword("OR").space().symbol("(");
      if (alias != null) {
        builder.alias(alias).symbol(".");
      }
      builder.identifier(column.name).space().keywords("IS", "NULL", "AND").space().placeholder().space().keywords("IS", "NULL");
      builder.symbol(")");
      builder.symbol(")");
      return 2;
    }
    return 1;
  }

  public static String escapeStr(String value) {
    // Null becomes empty, and single quotes are doubled for use inside a SQL string literal.
    return StringUtil.notNullize(value).replace("'", "''");
  }

  public static <T> T escapeSql(T value, boolean needsEscaping, @NotNull Dbms dbms) {
    // Delegates to the DBMS helper; the result is cast back to T without a check.
    return (T)getJdbcHelper(dbms).escapeSql(value, needsEscaping);
  }

  public static boolean isRowId(DataConsumer.Column column) {
    // Compared by reference: makeRowId stores this very ROW_ID instance in the table fields, so
    // only columns it made match.
    return ROW_ID == column.table;
  }

  public static DataConsumer.Column makeRowId(DataConsumer.Column column) {
    // Copies the column with its table fields set to ROW_ID and the two size fields set to -1.
    return new DataConsumer.Column(column.columnNum, column.name, column.type, column.typeName, column.clazz, -1, -1, ROW_ID, ROW_ID, ROW_ID);
  }

  public static boolean isPageSizeUnlimited(int pageSize) {
    // Any value below 1, including 0 and UNLIMITED_PAGE_SIZE, means unlimited.
    return pageSize < 1;
  }

  public static int getPageSize() {
    DatabaseSettings settings = DatabaseSettings.getSettings();
    // When page limiting is off in the settings, the unlimited sentinel is returned.
    return settings.isLimitPageSize() ? settings.getPageSize() : UNLIMITED_PAGE_SIZE;
  }

  private static final String ROW_ID = "ROW_ID";

  /**
   * Returns false for files without an id, when nothing changed, or when writing fails; failures
   * are logged, not thrown.
   */
  public static boolean writeVFSAttributeSafe(@NotNull VirtualFile file, @NotNull FileAttribute attribute, @Nullable String value) {
    if (!(file instanceof VirtualFileWithId)) return false;
    try {
      return writeVFSAttribute(file, attribute, value);
    }
    catch (IOException ex) {
      DataSourceUiUtil.LOG.warn(ex);
    }
    return false;
  }

  @Nullable
  public static String readVFSAttributeSafe(@NotNull VirtualFile file, @NotNull FileAttribute attribute) {
    if (!(file instanceof VirtualFileWithId)) return null;
    try {
      return readVFSAttribute(file, attribute);
    }
    catch (IOException ex) {
      return null;
    }
  }

  /**
   * Stores the value as an int id from the shared enumerator, with null stored as the empty
   * string. When the stored value already equals the new one, nothing is written and false is
   * returned.
   */
  public static boolean writeVFSAttribute(@NotNull VirtualFile fileOrDir, @NotNull FileAttribute attribute, @Nullable String value)
    throws IOException {
    String oldValue = readVFSAttribute(fileOrDir, attribute);
    if (Comparing.equal(oldValue, value)) return false;
    try (DataOutputStream oStream = attribute.writeAttribute(fileOrDir)) {
      DataInputOutputUtil.writeINT(oStream, myDialectAndDataSourcesEnumerator.getId(StringUtil.notNullize(value)));
      return true;
    }
  }

  /**
   * Maps attribute strings to ints; the stored attribute holds only the id, so the enumerator is
   * needed to read it back.
   */
  private static final VfsDependentEnum<String> myDialectAndDataSourcesEnumerator =
    new VfsDependentEnum<>("sql_dialects_and_data_sources", EnumeratorStringDescriptor.INSTANCE, 1);

  @Nullable
  public static String readVFSAttribute(VirtualFile fileOrDir, FileAttribute attribute) throws IOException {
    try (DataInputStream iStream = attribute.readAttribute(fileOrDir)) {
      if (iStream != null) {
        return StringUtil.nullize(myDialectAndDataSourcesEnumerator.getById(DataInputOutputUtil.readINT(iStream)));
      }
    }
    return null;
  }


  public static boolean isAuthRequired(@NotNull LocalDataSource info) {
    return info.isAuthRequired();
  }

  /**
   * Fills the combo box with the top-level SQL dialects, plus a leading null entry shown as
   * "<default>" when allowed. Entries are shown with the dialect's icon, or the icon of the
   * language's file type, and the display name.
   */
  public static void initLanguageComboBox(final JComboBox comboBox, boolean allowNull) {
    ArrayList<Language> languages = new ArrayList<>();
    if (allowNull) {
      languages.add(null);
    }
    languages.addAll(SqlDialects.getTopLevelSqlDialects());
    comboBox.setModel(new CollectionComboBoxModel<>(languages));
    comboBox.setEditable(false);

    comboBox.setRenderer(new ListCellRendererWrapper<Language>() {
      @Override
      public void customize(JList list, Language language, int index, boolean selected, boolean hasFocus) {
        if (language == null) {
          setText("<default>");
          setIcon(null);
        }
        else {
          if (language instanceof SqlLanguageDialect) {
            setIcon(((SqlLanguageDialect)language).getIcon());
          }
          else {
            FileType fileType = language.getAssociatedFileType();
            setIcon(fileType == null ? null : fileType.getIcon());
          }
          setText(language.getDisplayName());
        }
      }
    });
  }

  @Nullable
  public static DatabaseDriver guessDatabaseDriver(@NotNull Dbms dbms) {
    return dbms == Dbms.UNKNOWN ? null :
           JBIterable.from(DatabaseDriverManager.getInstance().getDrivers())
             .filter(driver -> getDbms(driver) == dbms)
             .sort((o1, o2) -> o1.isPredefined() ? o2.isPredefined() ? 0 : -1 : o2.isPredefined() ? 1 : 0)
             .first();
  }

  @NotNull
  public static Dbms getDbms(@NotNull DatabaseDriver o) {
    return Dbms.fromString(o.isPredefined() ? o.getId() : o.getDriverClass());
  }

  @Nullable
  public static DatabaseDriver guessDatabaseDriver(@NotNull RawConnectionConfig info) {
    return guessDatabaseDriver(DatabaseDriverManager.getInstance().getDrivers(), info);
  }

  @Nullable
  public static DatabaseDriver guessDatabaseDriver(@NotNull Collection<? extends DatabaseDriver> allDrivers, @NotNull RawConnectionConfig info) {
    List<DatabaseDriver> matchedDrivers = ContainerUtil.newSmartList();
    if (info.getDriverClass() == null) {
      matchedDrivers.addAll(allDrivers);
    }
    else {
      for (DatabaseDriver driver: allDrivers) {
        if (Comparing.equal(info.getDriverClass(), driver.getDriverClass())) {
          matchedDrivers.add(driver);
        }
      }
    }

    if (matchedDrivers.isEmpty()) return null;
    if (matchedDrivers.size() == 1) return matchedDrivers.get(0);

    // A null URL is treated as empty before matching.
    final String url = StringUtil.notNullize(info.getUrl());

    List<DatabaseDriver> filteredDrivers = ContainerUtil.newArrayListWithCapacity(matchedDrivers.size());

    for (DatabaseDriver driver: matchedDrivers) {
      if (driver.matchesUrl(url)) {
        filteredDrivers.add(driver);
      }
    }

    if (filteredDrivers.isEmpty()) return matchedDrivers.get(0);
    if (filteredDrivers.size() == 1) return filteredDrivers.get(0);

    return disambiguate(url, JBIterable.from(filteredDrivers));
  }

  @Nullable
  public static DatabaseDriver disambiguate(@NotNull String url, @NotNull JBIterable<DatabaseDriver> drivers) {
    if (StringUtil.containsIgnoreCase(url, "database.windows.net")) {
      return drivers.filter(driver -> likelyAzureDriver(driver)).append(drivers).first();
    }
    else if (StringUtil.containsIgnoreCase(url, "redshift.amazonaws.com")) {
      return drivers.filter(driver -> likelyRedshiftDriver(driver)).append(drivers).first();
    }
    else {
      return drivers.filter(driver -> !likelyAzureDriver(driver) &&
                                      !likelyRedshiftDriver(driver))
        .append(drivers)
        .first();
    }
  }

  /**
   * Judged by "redshift" in the driver id or name, ignoring case.
   */
  private static boolean likelyRedshiftDriver(DatabaseDriver driver) {
    return StringUtil.containsIgnoreCase(driver.getId(), "redshift") ||
           StringUtil.containsIgnoreCase(driver.getName(), "redshift");
  }

  /**
   * Judged by "azure" in the driver id or name, ignoring case.
   */
  private static boolean likelyAzureDriver(DatabaseDriver driver) {
    return StringUtil.containsIgnoreCase(driver.getId(), "azure") ||
           StringUtil.containsIgnoreCase(driver.getName(), "azure");
  }

  @Nullable
  public static BasicElement getMaybeBasicElement(@Nullable DasObject o) {
    // Unwraps DbElement wrappers fully and returns the model element found, or null.
    Object delegate = unwrap(o);
    return delegate instanceof BasicElement ? (BasicElement)delegate : null;
  }

  @Nullable
  public static LocalDataSource getMaybeLocalDataSource(@Nullable DasDataSource info) {
    // Null when the data source is not local, such as a SQL data source.
    DasDataSource dataSource = unwrapDS(info);
    return dataSource instanceof LocalDataSource ? (LocalDataSource)dataSource : null;
  }

  @NotNull
  public static LocalDataSource getLocalDataSource(@Nullable DasDataSource info) {
    // Like getMaybeLocalDataSource but raises AssertionError when the data source is not local.
    DasDataSource dataSource = unwrapDS(info);
    if (dataSource instanceof LocalDataSource) return (LocalDataSource)dataSource;
    throw new AssertionError(info);
  }

  public static void setActionCallbackDone(@Nullable final AsyncPromise<Void> callback, final boolean done, @Nullable final String reason) {
    // Does nothing for a null callback. The result is set through DbUIUtil.invokeLaterIfNeeded. A
    // failure with a blank reason reports "not done".
    if (callback == null) return;
    DbUIUtil.invokeLaterIfNeeded(() -> {
      if (done) {
        callback.setResult(null);
      }
      else {
        callback.setError(StringUtil.isEmptyOrSpaces(reason) ? "not done" : reason);
      }
    });
  }

  public static void setActionCallbackDone(@Nullable final AsyncPromise<Void> callback, final boolean done) {
    setActionCallbackDone(callback, done, null);
  }

  @NotNull
  public static EnumSet<ReservedCellValue> getSpecialValues(@Nullable DasColumn databaseColumn) {
    if (databaseColumn == null) return EnumSet.of(ReservedCellValue.NULL);
    EnumSet<ReservedCellValue> result = EnumSet.noneOf(ReservedCellValue.class);
    if (DasUtil.isAutoGenerated(databaseColumn)) {
      result.add(ReservedCellValue.GENERATED);
    }

    if (DasUtil.isComputed(databaseColumn)) {
      result.add(ReservedCellValue.COMPUTED);
    }

    if (!databaseColumn.isNotNull()) {
      result.add(ReservedCellValue.NULL);
    }

    if (databaseColumn.getDefault() != null) {
      result.add(ReservedCellValue.DEFAULT);
    }
    return result;
  }

  public static boolean isZonedTimestampColumn(@NotNull ColumnDescriptor column, @NotNull Dbms dbms) {
    // Decided by the DBMS helper from the type name and JDBC type.
    return getJdbcHelper(dbms).isZonedTimestampColumn(column.getTypeName(), column.getType());
  }

  public static boolean isZonedTimeColumn(@NotNull ColumnDescriptor column, @NotNull Dbms dbms) {
    // Decided by the DBMS helper from the type name alone.
    return getJdbcHelper(dbms).isZonedTimeColumn(column.getTypeName());
  }

  @Nullable
  public static DasDataSource unwrapDS(@Nullable DasDataSource database) {
    // Unwraps one DbDataSource level. The result must be null, a LocalDataSource or a
    // SqlDataSource; anything else raises AssertionError.
    DasDataSource o = database instanceof DbDataSource ? ((DbDataSource)database).getDelegate() : database;
    if (o == null || o instanceof LocalDataSource || o instanceof SqlDataSource) return o;
    throw new AssertionError(database);
  }

  @Contract("null -> null")
  public static Object unwrap(@Nullable DasObject object) {
    // Follows getDelegate through nested DbElements until a non-DbElement is reached. If a
    // delegate is null, the object passed in is returned.
    for (Object o = object; o != null; o = ((DbElement)o).getDelegate()) {
      if (!(o instanceof DbElement)) return o;
    }
    return object;
  }

  @Nullable
  public static SearchPath getAutoSwitchPath(@Nullable LocalDataSource dataSource, @Nullable SearchPath path) {
    if (path == null) return null;

    DatabaseDriver.SchemaControl control = dataSource == null ? DatabaseDriver.SchemaControl.AUTOMATIC : dataSource.getSchemaControl();
    if (control == DatabaseDriver.SchemaControl.AUTOMATIC) return path;
    return getDatabaseToSwitch(dataSource, path);
  }

  @Nullable
  public static SearchPath getDatabaseToSwitch(@Nullable LocalDataSource dataSource, @Nullable SearchPath path) {
    // The database at or above the current path. A current path with no database parent yields
    // whatever SearchPath.of makes of null.
    return path == null ? null : SearchPath.of(path.getCurrent().findParent(ObjectKind.DATABASE, false));
  }

  public static void performSrcOperation(@Nullable Project project,
                                         @Nullable DasModel model,
                                         @Nullable TransactionId transactionId,
                                         boolean asyncRefresh,
                                         @NotNull Runnable runnable) {
    // For models whose text is kept in source storage, the runnable runs inside a write session.
    // The session is closed by try-with-resources even when the runnable throws. Other models run
    // it directly.
    BasicModModel basicModel = ObjectUtils.tryCast(model, BasicModModel.class);
    DbSrcModelStorage storage = basicModel == null ? null : ObjectUtils.tryCast(basicModel.getTextStorage(), DbSrcModelStorage.class);
    if (storage == null) {
      runnable.run();
    }
    else try(GuardedRef ignored = storage.startWriteSession(project, basicModel, transactionId, asyncRefresh)) {
      runnable.run();
    }
  }

  public static boolean isTypeKind(@Nullable ObjectKind kind) {
    // Object, collection, alias and table types are the type kinds.
    return kind == ObjectKind.OBJECT_TYPE ||
           kind == ObjectKind.COLLECTION_TYPE ||
           kind == ObjectKind.ALIAS_TYPE ||
           kind == ObjectKind.TABLE_TYPE;
  }

  @Nullable
  public static Version getDatabaseVersion(@Nullable DasDataSource dataSource) {
    // Null data source gives null.
    return dataSource == null ? null : dataSource.getVersion();
  }

  @Nullable
  public static Project getAnyProject() {
    // First open project that is not the default project, or null.
    return ContainerUtil.find(ProjectManager.getInstance().getOpenProjects(), project -> !project.isDefault());
  }

  @NotNull
  @Deprecated
  public static Project getNotNullProject() {
    // Falls back to the default project when no other project is open.
    Project project = DbImplUtil.getAnyProject();
    if (project != null) {
      return project;
    }
    return ProjectManager.getInstance().getDefaultProject();
  }
}

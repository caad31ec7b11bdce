package com.intellij.database.util;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlDialectMappings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiMiscUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers between the database model and SQL text.
 */
public final class DbSqlUtil {
  private DbSqlUtil() {
  }

  /**
   * The SQL element that defines the element in code (an element of a data source read from SQL files), else null.
   */
  public static @Nullable SqlElement getSqlElement(@NotNull DbElement element) {
    // Only a delegate that is a SQL element counts, so elements loaded from a database give null
    // here.
    Object delegate = DbImplUtil.unwrap(element);
    return delegate instanceof SqlElement ? (SqlElement)delegate : null;
  }

  /**
   * The SQL element that defines the data source's object in code, else null.
   */
  public static @Nullable SqlElement getSqlElement(@Nullable DbDataSource dataSource, @NotNull DasObject object) {
    // An object that is already a SQL element needs no data source lookup, even when the data
    // source is null.
    if (object instanceof SqlElement) return (SqlElement)object;
    DbElement element = dataSource == null ? null : dataSource.findElement(object);
    return element == null ? null : getSqlElement(element);
  }

  /**
   * The SQL dialect registered for the DBMS (the default one for a DBMS without its own, as callers read its keywords), or null
   * for no DBMS.
   */
  public static @Nullable SqlLanguageDialect getSqlDialect(@Nullable Dbms dbms) {
    if (dbms == null) return null;
    // A DBMS without its own registered dialect gets the default one, so null comes back only for
    // a null DBMS.
    SqlLanguageDialect dialect = SqlLanguageDialect.EP.forDbms(dbms);
    return dialect != null ? dialect : SqlDialectMappings.getDefaultSqlDialect();
  }

  /**
   * The statements of the script as written, split as the dialect (else the default SQL dialect) reads it.
   */
  public static @NotNull List<String> getQueries(@NotNull String script, @NotNull Project project, @Nullable SqlLanguageDialect dialect) {
    // A null dialect falls back to the default SQL dialect, so the script is still split.
    SqlLanguageDialect language = dialect == null ? SqlDialectMappings.getDefaultSqlDialect() : dialect;
    SqlPsiFacade facade = SqlPsiFacade.getInstance(project);
    // The statements are read from a read-only file, in script order, each as its own text.
    return facade.createScriptModel(facade.createROFile(language, script)).statements().transform(ScriptModelUtil.TO_TEXT).toList();
  }

  /**
   * The SQL dialect the driver names, else that of its DBMS (the default SQL dialect for an unknown one).
   */
  public static @NotNull SqlLanguageDialect getSqlDialect(@NotNull DatabaseDriver driver) {
    // The driver's own dialect id wins only when it names a language that is a SQL dialect. Any
    // other id falls through to the DBMS.
    Language language = Language.findLanguageByID(driver.getSqlDialect());
    if (language instanceof SqlLanguageDialect) return (SqlLanguageDialect)language;
    SqlLanguageDialect dialect = getSqlDialect(DbImplUtil.getDbms(driver));
    // The default covers a driver whose DBMS is unknown, so this overload never returns null.
    return dialect != null ? dialect : SqlDialectMappings.getDefaultSqlDialect();
  }

  /**
   * The SQL dialect of the data source's DBMS, or null.
   */
  public static @Nullable SqlLanguageDialect getSqlDialect(@Nullable LocalDataSource dataSource) {
    return dataSource == null ? null : getSqlDialect(dataSource.getDbms());
  }

  /**
   * The SQL dialect of the element: its file's language when that is a dialect, else the dialect of
   * the DBMS of the data source it belongs to, or null.
   */
  public static @Nullable SqlLanguageDialect getSqlDialect(@Nullable PsiElement element) {
    if (element == null) return null;
    // Database elements take the dialect of their data source's DBMS, not of any file.
    if (element instanceof DbElement) {
      DbDataSource dataSource = ((DbElement)element).getDataSource();
      return getSqlDialect(dataSource.getModel().getDbms());
    }
    // An invalid element is not asked for its file; its own language is used instead.
    PsiFile file = element.isValid() ? element.getContainingFile() : null;
    Language language = file == null ? element.getLanguage() : file.getLanguage();
    // A file in a language that is no SQL dialect gives null, not the default dialect.
    return language instanceof SqlLanguageDialect ? (SqlLanguageDialect)language : null;
  }

  /**
   * The type of what the text's first statement gives (a table type for a query), parsed in the dialect with the data source
   * and search path for its names; null without a dialect or for a statement that gives no value.
   */
  public static @Nullable SqlType parseQueryType(@NotNull Project project,
                                                 @Nullable SqlLanguageDialect dialect,
                                                 @Nullable DbDataSource dataSource,
                                                 @Nullable SearchPath searchPath,
                                                 @NotNull String text) {
    if (dialect == null) return null;
    // Building the file and resolving the type need read access; the value computed under it is
    // returned.
    return ReadAction.compute(() -> {
      SqlFile file = SqlPsiFacade.getInstance(project).createROFile(dialect, text);
      // Set on the fresh file before anything resolves, so names in the text resolve against this
      // data source and search path.
      DatabaseDataKeys.DATA_SOURCE_KEY.set(file, dataSource);
      DatabaseDataKeys.SEARCH_PATH_KEY.set(file, searchPath);
      // Only the first statement anywhere in the file is read; later ones are ignored.
      SqlStatement statement = PsiTreeUtil.findChildOfType(file, SqlStatement.class);
      // Only a direct child expression counts, so a statement without one (DDL, for instance)
      // gives null.
      SqlExpression expression = statement == null ? null : PsiTreeUtil.getChildOfType(statement, SqlExpression.class);
      return expression == null ? null : expression.getSqlType();
    });
  }

  /**
   * Whether the name element is written quoted.
   */
  public static boolean isQuoted(@Nullable SqlNameElement element) {
    return element != null && !element.isPlainIdentifier();
  }

  /**
   * Whether the object's name must be quoted to be written as it is (it is no plain identifier, or
   * the DBMS would fold its case).
   */
  public static boolean isQuoted(@Nullable DasObject object) {
    if (object == null) return false;
    if (object instanceof SqlElement) {
      // Only a SQL definition has a name element; other SQL elements count as unquoted.
      PsiElement name = object instanceof com.intellij.sql.psi.SqlDefinition ? ((com.intellij.sql.psi.SqlDefinition)object).getNameElement() : null;
      return name instanceof SqlNameElement && isQuoted((SqlNameElement)name);
    }
    // Objects read from a database are judged by their name alone.
    return !SqlPsiMiscUtil.isPlainName(object.getName());
  }

  /**
   * The element an object stands for in SQL text: the element itself for a SQL definition, else
   * null.
   */
  public static @Nullable PsiElement getPsiDelegate(@Nullable Object object) {
    return object instanceof SqlElement ? (PsiElement)object : null;
  }

  /**
   * Whether the object was defined in SQL text (not read from a database).
   */
  public static boolean isSqlObject(@Nullable Object object) {
    return object instanceof SqlElement;
  }

  /**
   * The objects of the data source's model at the path (by names, case aside, and kinds), from
   * the outermost parent down; none without a data source.
   */
  public static @NotNull com.intellij.util.containers.JBIterable<com.intellij.database.model.DasObject> findObjects(
    @Nullable com.intellij.database.psi.DbDataSource dataSource, @NotNull ObjectPath path) {
    // Gives an empty iterable, never null.
    if (dataSource == null) return com.intellij.util.containers.JBIterable.empty();
    com.intellij.util.containers.JBIterable<com.intellij.database.model.DasObject> level =
      com.intellij.util.containers.JBIterable.from(dataSource.getModel().getModelRoots());
    // Parents are resolved first, recursively, so the search walks from the model roots down. The
    // roots are searched only at the top level.
    if (path.parent != null) {
      level = findObjects(dataSource, path.parent).flatten(o -> o.getDasChildren(path.kind));
    }
    // Names compare ignoring case, so "users" matches "USERS"; several matching objects can come
    // back.
    return level.filter(o -> o.getKind() == path.kind && path.name.equalsIgnoreCase(o.getName()));
  }

  /**
   * The query the text holds, parsed in the SQL dialect (the first result set expression of the text); null without a
   * dialect or a query.
   */
  public static @Nullable com.intellij.sql.psi.SqlResultSetExpression parseQuery(@NotNull com.intellij.openapi.project.Project project,
                                                                                @Nullable SqlLanguageDialect dialect,
                                                                                @NotNull String text,
                                                                                @Nullable PsiElement context) {
    if (dialect == null) return null;
    // The file is built with events off and is not marked as a copy. The name "query.sql" only
    // names it.
    PsiFile file = com.intellij.psi.PsiFileFactory.getInstance(project).createFileFromText("query.sql", dialect, text, false, false);
    // The first result set expression in tree order, which can sit nested inside another
    // statement.
    return com.intellij.psi.util.PsiTreeUtil.findChildOfType(file, com.intellij.sql.psi.SqlResultSetExpression.class);
  }

  /**
   * The data sources a statement of the file may run against: those the file is mapped to (unless the mappings are
   * ignored), else the project's data sources — only those whose DBMS speaks the file's SQL dialect when matchingOnly.
   */
  public static @NotNull com.intellij.util.containers.JBIterable<DbDataSource> getAppropriateDataSources(@NotNull PsiFile file,
                                                                                                      boolean ignoreMappings,
                                                                                                      boolean matchingOnly) {
    com.intellij.openapi.project.Project project = file.getProject();
    // Mapped data sources win and are returned unfiltered, even when matchingOnly is set.
    if (!ignoreMappings) {
      java.util.List<DbDataSource> mapped = com.intellij.sql.dialects.SqlDataSourceMappings.getInstance(project).getDataSources(file);
      if (!mapped.isEmpty()) return com.intellij.util.containers.JBIterable.from(mapped);
    }
    SqlLanguageDialect dialect = getSqlDialect(file);
    // With matchingOnly, a file whose language is no SQL dialect gets no data sources, since a
    // null dialect matches none.
    return com.intellij.util.containers.JBIterable.from(com.intellij.database.psi.DbPsiFacade.getInstance(project).getDataSources())
      .filter(ds -> !matchingOnly || dialect != null && dialect == getSqlDialect(ds.getDbms()));
  }

  /**
   * The statement delimiter in force at the offset of the file: the one the last DELIMITER statement before it sets (MySQL's
   * client), else ";".
   */
  public static @NotNull String getDelimiterAt(@NotNull PsiFile file, int offset) {
    String delimiter = ";";
    // The walk is in tree order, so start offsets never go down and the first node at or past the
    // offset ends it.
    for (com.intellij.lang.ASTNode node : com.intellij.psi.SyntaxTraverser.astTraverser(file.getNode())) {
      if (node.getStartOffset() >= offset) break;
      // A blank DELIMITER value keeps the delimiter before it; a value is trimmed, so " $$ " sets
      // "$$".
      if (node.getElementType() == com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DELIMITER_VALUE && !node.getText().isBlank()) {
        delimiter = node.getText().trim();
      }
    }
    return delimiter;
  }

  /**
   * Whether the delimiter would run into a word written before it (it begins with a character of names), so a blank goes first.
   */
  public static boolean delimiterNeedsSpacing(@NotNull String delimiter) {
    if (delimiter.isEmpty()) return false;
    char first = delimiter.charAt(0);
    // "$$" and "end" need a blank before them, as "x$$" would read as one name; "//" does not.
    return Character.isLetterOrDigit(first) || first == '_' || first == '$';
  }
}

/*
 * Describes the Vertica SQL dialect: mixed-case identifiers, search-path support, schema-qualified
 * references and a set of capability flags. tryToLoadSearchPath reads the current database and
 * schemas in one query and builds database/schema paths. sqlSetSearchPath and sqlResetSearchPath
 * produce the matching set statements. View and procedure definition are reported as unsupported,
 * and calling their SQL methods throws. Leading-underscore identifiers are never treated as plain.
 */
package com.intellij.database.dialects.vertica;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.JBIterable;

import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VerticaDialect extends AbstractDatabaseDialect {
  /**
   * A shared instance; the public constructor still allows other instances to be created.
   */
  public final static VerticaDialect INSTANCE = new VerticaDialect();

  public VerticaDialect() {
    super(new TypeHelper.VerticaTypeHelper(), Casing.create(Case.MIXED, Case.MIXED));
  }

  @Override
  public boolean supportsSearchPath() {
    return true;
  }

  @Override
  public @Nullable SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // Expects a single row, with the database under alias a and the schema list under alias b.
    Map<String, Object> result = DbImplUtil.resultRowAsMap(connection, "select current_database() as a, current_schemas(false) as b");
    String database = String.valueOf(result.get("a"));
    // The schema list is split on commas. For example, "s1,s2" gives two entries, each appended
    // below the database path as a schema.
    Object[] schemas = String.valueOf(result.get("b")).split(",");
    if (StringUtil.isEmpty(database) || schemas.length == 0) return null;
    ObjectPath databasePath = ObjectPath.create(database, ObjectKind.DATABASE);
    // filter(String.class) narrows the Object array back to strings. The order of the split is
    // kept as the search-path order.
    return SearchPath.of(JBIterable.of(schemas).filter(String.class).transform(s -> databasePath.append(s, ObjectKind.SCHEMA)).toList());
  }

  @Override
  public @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
    // Only a path whose current element is a schema can be set. Any other kind yields null,
    // meaning no statement.
    if (path.getCurrent().kind != ObjectKind.SCHEMA) {
      return null;
    }
    // Identifier quoting is switched on before any names are added.
    DdlBuilder builder = new DdlBuilder().plain("set search_path = ").quoteIdentifiers(true);
    boolean isFirst = true;
    // For elements s1 and s2 the statement is "set search_path = " followed by s1, then ", ", then
    // s2. Only element names are used, not their database part.
    for (ObjectPath e : path.elements) {
      if (!isFirst) builder.plain(", ");
      isFirst = false;
      builder.identifier(e.getName());
    }
    return builder.getStatement();
  }

  @Override
  public @Nullable String sqlResetSearchPath() {
    return "set search_path to default";
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.VERTICA;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Vertica";
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder dml, @NotNull String identifier, @Nullable DasObject inside, @NotNull DasObject ownerOf) {
    // The owner is narrowed to its schema object first, and that schema's name is the only
    // qualifier passed in.
    ownerOf = DasUtil.getSchemaObject(ownerOf);
    return dml.qualifiedRef(inside, identifier, ownerOf, DasUtil.getName(ownerOf), null, null, null, null);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder dml, @NotNull DasObject sequence, boolean ifExists) {
    // Delegates to the shared drop-sequence helper, passing null as its third argument.
    return DialectUtils.getDropSequenceSQL(dml, sequence, null);
  }

  @Override
  public boolean supportsViewDefinition() {
    return false;
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Matches supportsViewDefinition returning false; calling this always throws with the dialect
    // name in the message.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.view.definition", getDisplayName()));
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Matches supportsProcedureDefinition returning false and always throws.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.procedure.definition", getDisplayName()));
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // A leading underscore rejects the name before the base check runs. For example, "_tmp" is
    // never plain, while "tmp" is left to the inherited rule.
    return !identifier.startsWith("_") && super.isValidPlainIdentifier(identifier);
  }
}

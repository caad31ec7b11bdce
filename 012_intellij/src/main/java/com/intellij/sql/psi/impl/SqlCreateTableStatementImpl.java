/*
 * PSI element for a CREATE TABLE statement that exposes its columns, keys, foreign keys, checks
 * and indices as database-model children, read from a stub when one exists and from the parsed
 * tree otherwise. Columns are the declared column definitions, then subclass-supplied additional
 * columns, then columns derived from an AS query's table type, which a column alias list can
 * rename. Keys, foreign keys and checks are gathered from both inline column constraints and
 * table-level definitions, and each list is cached per element. The resolve hooks hide the table's
 * own columns from its AS query but offer the query and additional columns to other places.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.PsiTable;
import com.intellij.database.util.DasUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlIndexDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableKeyDefinition;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlStubElementType;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTableStub;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlCreateTableStatementImpl extends SqlStubbedDefinitionImpl<SqlTableStub> implements SqlCreateTableStatement {
  public SqlCreateTableStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCreateTableStatementImpl(SqlTableStub stub) {
    super(stub, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT);
  }

  @Override
  public SqlReferenceExpression getNameElement() {
    return (SqlReferenceExpression)super.getNameElement();
  }

  @Override
  public SqlExpression getQueryExpression() {
    // With a stub, the query is read from it without loading the tree; otherwise it is the
    // expression child of the AS query clause.
    SqlTableStub stub = getStub();
    if (stub != null) {
      return stub.getQueryExpression();
    }
    else {
      return PsiTreeUtil.getChildOfType(findChildByType(SqlCompositeElementTypes.SQL_AS_QUERY_CLAUSE), SqlExpression.class);
    }
  }

  @Override
  public void accept(SqlVisitor sqlVisitor) {
    sqlVisitor.visitSqlCreateTableStatement(this);
  }

  @Override
  public DasDataSource getDataSource() {
    return null;
  }

  @NotNull
  @Override
  public JBIterable<PsiObject> getDasChildren(@Nullable ObjectKind kind) {
    JBIterable<PsiObject> result = JBIterable.empty();
    // A null or NONE kind selects every kind, in a fixed order: columns, keys, foreign keys,
    // indices, checks. KEY alone yields just getDeclaredKeys().
    boolean all = kind == null || kind == ObjectKind.NONE;
    if (kind == ObjectKind.COLUMN || all) result = result.append(getColumns());
    if (kind == ObjectKind.KEY || all) result = result.append(getDeclaredKeys());
    if (kind == ObjectKind.FOREIGN_KEY || all) result = result.append(getDeclaredForeignKeys());
    if (kind == ObjectKind.INDEX || all) result = result.append(getDeclaredIndices());
    if (kind == ObjectKind.CHECK || all) result = result.append(getDeclaredChecks());
    return result;
  }

  @Override
  public @NotNull List<PsiColumn> getColumns() {
    // guarded against re-entrance while the columns are being computed; a recursive call yields an empty list
    List<PsiColumn> cached = SqlReferenceImpl.ourGuard.doPreventingRecursion(this, false, () -> CachedValuesManager.getCachedValue(
      this, () ->
        CachedValueProvider.Result.create(calcColumns(), PsiModificationTracker.MODIFICATION_COUNT)));
    // The guard gives null on re-entrance, and null becomes an empty list here, so callers never
    // see null.
    return ObjectUtils.notNull(cached, Collections.emptyList());
  }

  protected @NotNull List<PsiColumn> calcColumns() {
    // The order is declared, then additional, then query columns. For example, two declared
    // columns plus an AS query with three columns give five, with the declared ones first. The
    // query columns are computed directly here, not through the cached getQueryColumns().
    return ContainerUtil.concat(getDeclaredColumns(), getAdditionalColumns(), calcQueryColumns());
  }

  @Override
  public @NotNull List<SqlColumnDefinition> getDeclaredColumns() {
    // Definitions come from stub or PSI children of the column-definition type, in source order.
    return Arrays.asList(getStubOrPsiChildren(SqlCompositeElementTypes.SQL_COLUMN_DEFINITION, SqlColumnDefinition.ARRAY_FACTORY));
  }

  @Override
  public @NotNull List<SqlTableKeyDefinition> getDeclaredKeys() {
    // The cache depends on this element, so it is recomputed when the statement changes, unlike
    // the column caches, which depend on the global modification count.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcDeclaredKeys(), this));
  }

  public @NotNull List<SqlConstraintDefinition> getDeclaredChecks() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcDeclaredChecks(), this));
  }

  @Override
  public @NotNull List<SqlForeignKeyDefinition> getDeclaredForeignKeys() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcDeclaredForeignKeys(), this));
  }

  /**
   * Inline foreign keys from column definitions come first, followed by table-level foreign key
   * definitions.
   */
  private @NotNull List<SqlForeignKeyDefinition> calcDeclaredForeignKeys() {
    List<SqlForeignKeyDefinition> result = ContainerUtil.newArrayList();
    for (SqlColumnDefinition column : getDeclaredColumns()) {
      ContainerUtil.addIfNotNull(result, column.getForeignKey());
    }
    ContainerUtil.addAll(result,
                         getStubOrPsiChildren(SqlCompositeElementTypes.SQL_FOREIGN_KEY_DEFINITION, SqlForeignKeyDefinition.ARRAY_FACTORY));
    return result;
  }

  /**
   * The order is inline primary keys, table-level primary keys, inline unique keys, then
   * table-level unique constraints. getColumnAttrs tells these apart through isPrimary().
   */
  private @NotNull List<SqlTableKeyDefinition> calcDeclaredKeys() {
    List<SqlTableKeyDefinition> result = ContainerUtil.newArrayList();
    for (SqlColumnDefinition column : getDeclaredColumns()) {
      ContainerUtil.addIfNotNull(result, column.getPrimaryKey());
    }

    SqlStubElementType pkType = SqlCompositeElementTypes.SQL_PRIMARY_KEY_DEFINITION;
    ContainerUtil.addAll(result, getStubOrPsiChildren(pkType, SqlTableKeyDefinition.ARRAY_FACTORY));

    for (SqlColumnDefinition column : getDeclaredColumns()) {
      ContainerUtil.addIfNotNull(result, column.getUniqueKey());
    }
    SqlStubElementType ukType = SqlCompositeElementTypes.SQL_UNIQUE_CONSTRAINT_DEFINITION;
    Collections.addAll(result, getStubOrPsiChildren(ukType, SqlTableKeyDefinition.ARRAY_FACTORY));
    return result;
  }

  private @NotNull List<SqlConstraintDefinition> calcDeclaredChecks() {
    List<SqlConstraintDefinition> result = ContainerUtil.newArrayList();
    // Inline CHECK constraints of each column are collected before table-level ones.
    for (SqlColumnDefinition column : getDeclaredColumns()) {
      for (SqlConstraintDefinition definition : column.getConstraints()) {
        if (definition.getConstraintType() == SqlConstraintDefinition.Type.CHECK) result.add(definition);
      }
    }

    // Only direct children of the statement are scanned here, keeping only constraints whose type
    // is CHECK.
    SqlImplUtil.childrenIt(this).filter(SqlConstraintDefinition.class).filter(c -> c.getConstraintType() == SqlConstraintDefinition.Type.CHECK)
      .addAllTo(result);
    return result;
  }

  @Override
  public @NotNull List<SqlIndexDefinition> getDeclaredIndices() {
    SqlStubElementType idxType = SqlCompositeElementTypes.SQL_INDEX_DEFINITION;
    return Arrays.asList(getStubOrPsiChildren(idxType, SqlIndexDefinition.ARRAY_FACTORY));
  }

  /**
   * Hook for subclasses. The base has none; any columns returned are added to getColumns() and
   * offered during implicit declaration processing.
   */
  protected @NotNull List<PsiColumn> getAdditionalColumns() {
    return ContainerUtil.emptyList();
  }

  protected @NotNull List<PsiColumn> getQueryColumns() {
    // Cached against the global modification count because the query's table type can depend on
    // objects outside this statement.
    return CachedValuesManager.getCachedValue(
      this, () -> CachedValueProvider.Result.create(calcQueryColumns(), PsiModificationTracker.MODIFICATION_COUNT));
  }

  protected @NotNull List<PsiColumn> calcQueryColumns() {
    // There is no query column when there is no AS query or its type is not a table type; both
    // cases give an empty list.
    SqlExpression expression = getQueryExpression();
    SqlType type = expression == null ? null : expression.getSqlType();
    SqlTableType tableType;
    if (type instanceof SqlTableType) {
      tableType = (SqlTableType)type;
    }
    else {
      return Collections.emptyList();
    }

    SqlColumnAliasDefinition[] aliases = getColumnAliases();
    // When an alias list is present, the alias definitions are applied to the query's table type
    // through aliasByDefs before the columns are built.
    if (aliases.length != 0) {
      tableType = tableType.aliasByDefs(null, this, Arrays.asList(aliases));
    }

    return SqlImplUtil.createColumnInfos(this, tableType);
  }

  public SqlColumnAliasDefinition @NotNull [] getColumnAliases() {
    // The stub path reads alias definitions from stub children. The tree path looks in the alias
    // list child and returns an empty array when no definitions are found, never null.
    SqlTableStub stub = getStub();
    if (stub != null) {
      return stub
        .getChildrenByType(SqlCompositeElementTypes.SQL_COLUMN_ALIAS_DEFINITION, SqlColumnAliasDefinition.ARRAY_FACTORY);
    }
    else {
      SqlColumnAliasListImpl list = findChildByClass(SqlColumnAliasListImpl.class);
      SqlColumnAliasDefinition[] definitions = PsiTreeUtil.getChildrenOfType(list, SqlColumnAliasDefinition.class);
      return definitions == null ? SqlColumnAliasDefinition.EMPTY_ARRAY : definitions;
    }
  }

  @Override
  public boolean isSystem() {
    return false;
  }

  @Override
  public boolean isTemporary() {
    // A table is temporary exactly when a TEMPORARY keyword is a child of the statement.
    return findChildByType(SqlCommonKeywords.SQL_TEMPORARY) != null;
  }

  @Override
  public @NotNull Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn c) {
    // A null column has no attributes. Otherwise attributes are found by matching the column's
    // name against each declared key, foreign key and index.
    if (c == null) return DasUtil.NO_ATTRS;
    String name = c.getName();
    EnumSet<DasColumn.Attribute> set = EnumSet.noneOf(DasColumn.Attribute.class);

    if (SqlImplUtil.getSqlDialectSafe(this).isAutoIncrementColumn(c)) {
      set.add(DasColumn.Attribute.AUTO_GENERATED);
    }

    // There is no early exit, because a column can collect both PRIMARY_KEY and CANDIDATE_KEY. For
    // example, id under both PRIMARY KEY (id) and UNIQUE (id) gets both attributes.
    for (SqlTableKeyDefinition o : getDeclaredKeys()) {
      if (DasUtil.containsName(name, o.getColumnsRef())) {
        set.add(o.isPrimary() ? DasColumn.Attribute.PRIMARY_KEY : DasColumn.Attribute.CANDIDATE_KEY);
      }
    }
    // A single match is enough, since FOREIGN_KEY is one flag, so the loop stops at the first
    // foreign key naming the column.
    for (DasForeignKey o : getDeclaredForeignKeys()) {
      if (DasUtil.containsName(name, o.getColumnsRef())) {
        set.add(DasColumn.Attribute.FOREIGN_KEY);
        break;
      }
    }
    // As with foreign keys, the first index covering the column settles the INDEX flag.
    for (DasIndex o : getDeclaredIndices()) {
      if (DasUtil.containsName(name, o.getColumnsRef())) {
        set.add(DasColumn.Attribute.INDEX);
        break;
      }
    }

    return set;
  }

  protected boolean isColumnsCaseSensitive() {
    // Column case sensitivity follows the dialect's casing rule for columns in this statement's
    // context.
    return DasUtil.isCaseSensitive(SqlImplUtil.getSqlDialectSafe(this).getCasing(ObjectKind.COLUMN, this));
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // the AS query must not see the columns of the table it defines
    if (lastParent != null && PsiTreeUtil.isContextAncestor(getQueryExpression(), place, true)) return true;
    return super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public boolean processImplicitContextDeclarations(@NotNull PsiScopeProcessor processor,
                                                    @NotNull ResolveState state,
                                                    PsiElement lastParent,
                                                    PsiElement place) {
    // Returning true lets resolution continue past this table when the processor is not collecting
    // children of this table's kind.
    if (!SqlImplUtil.isProcessingChildOf(processor, getKind())) return true;

    // The check is non-strict, so the query expression itself and everything inside it are refused
    // the query columns. This matches processDeclarations, which hides the table's columns from
    // its own AS query.
    if (!PsiTreeUtil.isContextAncestor(getQueryExpression(), place, false)) {
      for (PsiColumn column : getQueryColumns()) {
        // A false result from the processor means it is done, so processing stops and false
        // propagates.
        if (!processor.execute(column, state)) return false;
      }
    }

    // Additional columns are offered to every place, including inside the AS query.
    for (PsiColumn column : getAdditionalColumns()) if (!processor.execute(column, state)) return false;

    return super.processImplicitContextDeclarations(processor, state, lastParent, place);
  }

  protected @NotNull List<PsiColumn> extractColumns(PsiTable element) {
    // Builds the table type for an external table and keeps only its entries that are PsiColumn
    // instances.
    SqlTableType tableType = SqlTableTypeBase.createType(element, this);
    return ContainerUtil.findAll(((TableBasedSqlTableTypeImpl)tableType).getColumns(), PsiColumn.class);
  }
}

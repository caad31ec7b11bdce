package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.stubs.SqlConstraintStub;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A constraint of a table or of a column (CHECK, NOT NULL, DEFAULT, and the base of keys, indices
 * and foreign keys): its kind comes from its element type, its columns from its column list or
 * from the column it is written on.
 */
public class SqlConstraintStubbedDefinitionImpl<S extends SqlNamedElementStub<?>> extends SqlStubbedDefinitionImpl<S>
  implements SqlConstraintDefinition {
  public SqlConstraintStubbedDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlConstraintStubbedDefinitionImpl(@NotNull S stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull Type getConstraintType() {
    // The kind comes from the element type's name, so renaming an element type changes its kind; a
    // name with no matching suffix gives OTHER. English locale keeps upper-casing the same under
    // any default locale.
    String name = getSqlElementType().toString().toUpperCase(Locale.ENGLISH);
    if (name.endsWith("PRIMARY_KEY_DEFINITION")) return Type.PRIMARY_KEY;
    if (name.endsWith("UNIQUE_CONSTRAINT_DEFINITION")) return Type.UNIQUE;
    if (name.endsWith("FOREIGN_KEY_DEFINITION")) return Type.FOREIGN_KEY;
    if (name.endsWith("CHECK_CONSTRAINT_DEFINITION")) return Type.CHECK;
    if (name.endsWith("NOT_NULL_CONSTRAINT_DEFINITION")) return Type.NOT_NULL;
    if (name.endsWith("NULLABLE_CONSTRAINT_DEFINITION")) return Type.NULL;
    if (name.endsWith("DEFAULT_CONSTRAINT_DEFINITION")) return Type.DEFAULT;
    if (name.endsWith("INDEX_DEFINITION")) return Type.INDEX;
    return Type.OTHER;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends PsiElement> @Nullable T getConstraintParameter(@NotNull Key<T> key) {
    // Only the expression is supported; any other key gives null.
    if (key != EXPRESSION) return null;
    S stub = getStub();
    if (stub instanceof SqlConstraintStub) {
      // The stub keeps only the expression's text, so each call builds a fresh expression from it
      // in this dialect; no text gives null.
      String text = ((SqlConstraintStub)stub).getExpressionText();
      return text == null ? null : (T)SqlPsiElementFactory.createExpressionFromText(text, SqlImplUtil.getSqlDialectSafe(this), getProject(), this);
    }
    // Without a stub, the first expression anywhere below the constraint.
    return (T)PsiTreeUtil.findChildOfType(this, SqlExpression.class);
  }

  /**
   * The column the constraint is written on ("a int PRIMARY KEY"), or null for a table constraint.
   */
  public @Nullable SqlColumnDefinition getOwnerColumn() {
    // The search stops at the table definition, so a constraint in the table's own list gets null.
    return PsiTreeUtil.getParentOfType(this, SqlColumnDefinition.class, true, SqlTableDefinition.class);
  }

  @Override
  public @Nullable DasTable getTable() {
    // The nearest table definition, for table and column constraints alike.
    return PsiTreeUtil.getParentOfType(this, SqlTableDefinition.class);
  }

  /**
   * The references to the columns in the constraint's own column list.
   */
  public @NotNull List<SqlReferenceExpression> getColumnReferences() {
    SqlTableColumnsList list = PsiTreeUtil.getChildOfType(this, SqlTableColumnsList.class);
    // The constraint's own column list first, else its reference list.
    if (list != null) return SqlImplUtil.getReferenceList(list);
    return SqlImplUtil.getReferenceList(PsiTreeUtil.getChildOfType(this, com.intellij.sql.psi.SqlReferenceList.class));
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    SqlColumnDefinition owner = getOwnerColumn();
    List<String> names = new ArrayList<>();
    // A column constraint names only its column: "a int UNIQUE" gives [a].
    if (owner != null) {
      names.add(owner.getName());
    }
    else {
      // A table constraint names its listed columns, and references without a name are skipped:
      // "PRIMARY KEY (a, b)" gives [a, b].
      for (SqlReferenceExpression ref : getColumnReferences()) {
        String name = ref.getName();
        if (name != null) names.add(name);
      }
    }
    DasTable table = getTable();
    // The table is taken once; each name is looked up in it by findColumn.
    return MultiRef.of(names, name -> findColumn(table, name));
  }

  protected static @Nullable DasTypedObject findColumn(@Nullable DasTable table, @NotNull String name) {
    // No table, so no column.
    if (table == null) return null;
    for (DasObject column : table.getDasChildren(com.intellij.database.model.ObjectKind.COLUMN)) {
      // Case-insensitive, and the first match wins; children that are not typed objects are
      // skipped.
      if (column instanceof DasTypedObject && name.equalsIgnoreCase(column.getName())) return (DasTypedObject)column;
    }
    return null;
  }
}

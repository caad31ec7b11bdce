package com.intellij.sql.psi.impl;

import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data type as written ("varchar(10)", "numeric(10, 2)", "my_type", "int[]"): a reference to a
 * user-defined type is typed by what it resolves to, a built-in type by its name.
 */
public class SqlTypeElementImpl extends SqlCompositeElementImpl implements SqlTypeElement {
  public SqlTypeElementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull String getDisplayName() {
    return getText().replaceAll("\\s+", " ");
  }

  @Override
  public @NotNull SqlType getSqlType() {
    SqlType type = findSqlType();
    return type == null ? SqlType.UNKNOWN : type;
  }

  @Override
  public @Nullable SqlType findSqlType() {
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(this);
    SqlReferenceExpression ref = PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
    if (ref != null && !getText().trim().endsWith("]")) {
      PsiElement target = ref.resolve();
      if (target != null) {
        SqlType type = ref.getSqlType();
        if (type != SqlType.UNKNOWN) return type;
      }
    }
    String text = getDisplayName();
    if (text.isEmpty()) return null;
    return SqlTypeFactory.of(DataTypeFactory.of(text), dialect);
  }
}

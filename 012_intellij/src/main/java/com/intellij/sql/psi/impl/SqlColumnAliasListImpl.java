package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column names after an alias: "AS t (a, b)", or with types "AS t (a int, b text)".
 */
public class SqlColumnAliasListImpl extends SqlCompositeElementImpl {
  public SqlColumnAliasListImpl(@NotNull IElementType type) {
    super(type);
  }

  public @NotNull List<SqlColumnAliasDefinition> getColumnAliasList() {
    // In source order; the position of an entry is the index of the column it renames.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlColumnAliasDefinition.class);
  }

  /**
   * The type an alias of the list gives its column (the written one, unknown when none).
   */
  public @NotNull SqlType getAliasedSqlType(@NotNull SqlDefinition alias) {
    // An alias written without a type gives its column an unknown type.
    return alias instanceof SqlTypedDefinition ? ((SqlTypedDefinition)alias).getSqlType() : SqlType.UNKNOWN;
  }
}

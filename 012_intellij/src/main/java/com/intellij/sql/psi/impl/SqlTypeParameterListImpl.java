package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The parameters of a data type in parentheses or angle brackets ("(10, 2)", Hive's "<string, int>").
 */
public class SqlTypeParameterListImpl extends SqlCompositeElementImpl {
  public SqlTypeParameterListImpl(@NotNull IElementType type) {
    super(type);
  }
}

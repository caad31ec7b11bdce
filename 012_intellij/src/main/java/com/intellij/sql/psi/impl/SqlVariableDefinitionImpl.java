/*
 * Models one SQL variable definition as a PSI element that reads its name from the stub when there
 * is one and from the syntax tree otherwise. Type and initializer lookups fall back to the
 * enclosing declare statement when the definition itself lacks them. `getSqlType` and
 * `getDataType` prefer the declared type and use the initializer's type only when the declared one
 * is unknown. Searches for uses are limited to the surrounding block or statement, or to the whole
 * file.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DataType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlBatchBlock;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDeclareStatement;
import com.intellij.sql.psi.SqlDeclareVariableStatement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlLocalDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlVariableDefinition;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTypedDefinitionStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlVariableDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlTypedDefinitionStub<? extends SqlVariableDefinition>> implements SqlVariableDefinition, SqlLocalDefinition {
  public SqlVariableDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlVariableDefinitionImpl(@NotNull SqlTypedDefinitionStub<SqlVariableDefinition> stub) {
    super(stub, stub.getStubType());
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlVariableDefinition(this);
  }

  @Override
  public SqlNameElement getNameElement() {
    SqlTypedDefinitionStub<?> stub = getStub();
    // A stub-backed element answers from the stub, so the syntax tree does not have to be loaded
    // just to read the name.
    if (stub != null) return stub.getNameReference(SqlCompositeElementTypes.SQL_REFERENCE);
    return findChildByClass(SqlNameElement.class);
  }

  @Nullable
  @Override
  public PsiElement getDefinitionScope() {
    // The strict lookup skips this element itself and finds the statement that contains the
    // definition. The scope is then the batch block or statement around that statement, or null if
    // there is none.
    SqlStatement statement = PsiTreeUtil.getContextOfType(this, SqlStatement.class, true);
    return statement == null ? null : PsiTreeUtil.getContextOfType(statement, SqlBatchBlock.class, SqlStatement.class);
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    PsiElement scope = getDefinitionScope();
    // With no definition scope, uses are searched across the entire containing file.
    return new LocalSearchScope(scope == null ? getContainingFile() : scope);
  }

  @Nullable
  @Override
  public SqlTypeElement getTypeElement() {
    SqlTypeElement element = super.getTypeElement();
    // Covers a type written once on the declare statement rather than inside this definition. It
    // walks the tree, so it runs only when the element is not stub-backed.
    if (element == null && getStub() == null && getParent() instanceof SqlDeclareStatement) {
      return PsiTreeUtil.findChildOfType(getParent(), SqlTypeElement.class);
    }
    return element;
  }

  @Nullable
  @Override
  public SqlExpression getInitializer() {
    SqlNameElement name = getNameElement();
    // The initializer is the first expression after the name element, or after the first child
    // when there is no name.
    SqlExpression directInitializer = PsiTreeUtil.getNextSiblingOfType(name == null ? getFirstChild() : name, SqlExpression.class);
    if (directInitializer != null) {
      return directInitializer;
    }

    PsiElement parent = getParent();
    // Otherwise a declare-variable statement may hold one initializer for its variables; any other
    // parent yields no initializer.
    return parent instanceof SqlDeclareVariableStatement
           ? ((SqlDeclareVariableStatement)parent).getInitializer()
           : null;
  }

  @NotNull
  @Override
  public SqlType getSqlType() {
    SqlType declaredType = super.getSqlType();
    // For example, a variable declared without a type has `UNKNOWN` here, so it takes the type of
    // an initializer such as a string literal instead.
    if (declaredType != SqlType.UNKNOWN) {
      return declaredType;
    }
    SqlExpression initializer = getInitializer();
    return initializer != null ? initializer.getSqlType() : declaredType;
  }

  @NotNull
  @Override
  public DataType getDataType() {
    DataType declaredType = super.getDataType();
    if (declaredType != DataType.UNKNOWN) {
      return declaredType;
    }
    SqlExpression initializer = getInitializer();
    // The initializer only offers an `SqlType`, so its `DataType` is read from that.
    return initializer != null ? initializer.getSqlType().getDataType() : declaredType;
  }

  @Nullable
  @Override
  public String getDefault() {
    SqlExpression initializer = getInitializer();
    // The default value is the initializer's raw source text, not an evaluated value.
    return initializer == null ? null : initializer.getText();
  }
}

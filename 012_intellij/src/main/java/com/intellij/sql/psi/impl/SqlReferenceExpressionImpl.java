package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to an object by name: its qualifier (a reference before a dot, if any) and its
 * identifier; it has a reference of its own.
 */
public class SqlReferenceExpressionImpl extends SqlExpressionImpl implements SqlReferenceExpression {
  /**
   * Made on first use. Two threads may each make one and the last write wins. Any of them serves,
   * since a reference holds only this element.
   */
  private volatile SqlReferenceImpl myReference;

  public SqlReferenceExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlReferenceExpression(this);
  }

  @Override
  public @NotNull SqlReferenceImpl getReference() {
    SqlReferenceImpl reference = myReference;
    // The read goes through a local, so the volatile field is read once per call and null is never
    // returned.
    if (reference == null) myReference = reference = new SqlReferenceImpl(this);
    return reference;
  }

  @Override
  public @Nullable SqlExpression getQualifierExpression() {
    // The qualifier is the part before the dot; null for a bare name.
    return PsiTreeUtil.getChildOfType(this, SqlExpression.class);
  }

  @Override
  public @NotNull SqlReferenceElementType getReferenceElementType() {
    IElementType type = getElementType();
    // Element types that are not reference types count as the generic SQL reference.
    return type instanceof SqlReferenceElementType ? (SqlReferenceElementType)type : SqlCompositeElementTypes.SQL_REFERENCE;
  }

  @Override
  public @Nullable SqlIdentifier getIdentifier() {
    SqlIdentifier last = null;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The last direct identifier is the name. Identifiers inside the qualifier are not direct
      // children, so they are never taken.
      if (child instanceof SqlIdentifier) last = (SqlIdentifier)child;
    }
    return last;
  }

  @Override
  public String getName() {
    // Unquoted, "*" for a star, or null while no name is typed.
    return getReference().getReferenceName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    SqlIdentifier identifier = getIdentifier();
    if (identifier == null) throw new IncorrectOperationException("No name to change in " + getText());
    identifier.setName(name);
    return this;
  }

  @Override
  public boolean isPlainIdentifier() {
    SqlIdentifier identifier = getIdentifier();
    // A reference with no identifier yet (a star, or a name still being typed) counts as plain but
    // not as quoted.
    return identifier == null || identifier.isPlainIdentifier();
  }

  @Override
  public boolean isQuotedIdentifier() {
    SqlIdentifier identifier = getIdentifier();
    return identifier != null && identifier.isQuotedIdentifier();
  }

  @Override
  public @Nullable PsiElement resolve() {
    return getReference().resolve();
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return getReference().multiResolve(incompleteCode);
  }

  @Override
  public @NotNull SqlType getSqlType() {
    return getReference().getSqlType();
  }

  @Override
  public PsiReference[] getReferences() {
    return new PsiReference[]{getReference()};
  }
}

/*
 * Represents a synonym definition and finds the object it aliases. The synonym's name and its
 * target reference come from the stub when one exists. Without a stub the name is the last name
 * element, and the target is the first one if it is a reference. Failing that, the target is taken
 * from the enclosing ALTER or definition statement. The target reference then drives the icon,
 * resolution to a database object and the dotted name path.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.util.DasUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlSynonymStub;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlSynonymDefinitionImpl extends SqlStubbedDefinitionImpl<SqlSynonymStub<?>> implements SqlSynonymDefinition {
  public SqlSynonymDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlSynonymDefinitionImpl(SqlSynonymStub<?> stub) {
    // The stub carries its own element type, so one class serves every synonym stub type.
    super(stub, stub.getStubType());
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlSynonymDefinition(this);
  }

  @Override
  public SqlNameElement getNameElement() {
    SqlSynonymStub<?> stub = getStub();
    if (stub != null) return stub.getNameReference();
    SqlNameElement[] nameReferences = findChildrenByClass(SqlNameElement.class);
    // In source order the synonym's own name comes last, so the final name element is taken; with
    // none the result is null.
    return nameReferences.length > 0 ? nameReferences[nameReferences.length - 1] : null;
  }

  @Override
  public SqlReferenceExpression getTargetReference() {
    SqlSynonymStub<?> stub = getStub();
    if (stub != null) return stub.getTargetReference();

    SqlNameElement[] localRefs = findChildrenByClass(SqlNameElement.class);
    // Two or more name elements mean the first one names the target, as long as it is a reference
    // expression.
    if (localRefs.length > 1 && localRefs[0] instanceof SqlReferenceExpression) return (SqlReferenceExpression)localRefs[0];

    // With no local target, the nearest enclosing statement (the true flag skips this element
    // itself) supplies it. An ALTER statement gives its altered object, and a definition statement
    // gives its name if that name is a reference.
    SqlStatement statement = PsiTreeUtil.getParentOfType(this, SqlStatement.class, true);
    if (statement instanceof SqlAlterStatement) {
      return ((SqlAlterStatement)statement).getAlterTargetReference();
    }
    if (statement instanceof SqlDefinition) {
      SqlNameElement name = ((SqlDefinition)statement).getNameElement();
      if (name instanceof SqlReferenceExpression) return (SqlReferenceExpression)name;
    }
    return null;
  }

  @Nullable
  @Override
  public Icon getIcon(int flags) {
    // A stub-backed element computes its icon from the target without the flags. Otherwise the
    // inherited flag-aware icon is used.
    if (getStub() != null) return getIcon();
    return getIconSuper(flags);
  }

  @Override
  public Icon getIcon() {
    SqlReferenceExpression targetReference = getTargetReference();
    // The icon follows the kind of object the target reference points to, falling back to the
    // inherited icon when there is no target or no icon for that kind.
    Icon icon = targetReference == null ? null : DbPresentation.getIcon(targetReference.getReferenceElementType().getTargetKind());
    return icon == null ? super.getIcon() : icon;
  }

  @Nullable
  public DasObject resolveTarget() {
    SqlReferenceExpression ref = getTargetReference();
    // Resolution that yields something other than a database-model object is reported as null.
    return ref == null ? null : ObjectUtils.tryCast(ref.resolve(), DasObject.class);
  }

  @NotNull
  public Iterable<String> getTargetPath() {
    SqlReferenceExpression ref = getTargetReference();
    // Walks the target reference in reverse child order, descending only through nested reference
    // expressions, and maps each identifier met to its name. A missing target gives an empty path.
    return ref == null ? JBIterable.empty()
                       : SyntaxTraverser.revPsiTraverser()
                           .withRoot(ref)
                           .expand(DasUtil.byClass(SqlReferenceExpression.class))
                           .filter(SqlIdentifier.class)
                           .transform(SqlImplUtil.IDENT_TO_NAME);
  }
}

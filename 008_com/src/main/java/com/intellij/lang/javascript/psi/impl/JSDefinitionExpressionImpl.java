package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The assigned side "a.b" of "a.b = value".
 */
public class JSDefinitionExpressionImpl extends JSExpressionImpl implements JSDefinitionExpression {
  /** The type of a doc comment before the assignment's statement ("/** @type {Foo} *\/ a.b = ..."). */
  @Override
  public com.intellij.lang.javascript.psi.JSType getTypeFromComment() {
    // The doc comment belongs to the statement two levels up (definition, then assignment, then
    // statement), not to the assignment; with no grandparent there is nothing to read.
    PsiElement statement = getParent() != null ? getParent().getParent() : null;
    com.intellij.lang.javascript.psi.jsdoc.JSDocComment comment = statement == null ? null
      : com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.findDocComment(statement);
    String type = comment != null ? comment.getType() : null;
    return type != null ? com.intellij.lang.javascript.psi.JSTypeUtils.createType(
      type, com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(this, true)) : null;
  }

  /** The assigned expression's node ("a.b" of "a.b = ..."). */
  @Nullable
  public static ASTNode getExpressionNode(@NotNull ASTNode definition) {
    // Returns the first child whose element is an expression, skipping whitespace and other
    // tokens; null when the definition holds none.
    for (ASTNode child = definition.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getPsi() instanceof JSExpression) return child;
    }
    return null;
  }

  public JSDefinitionExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSDefinitionExpression(this);
  }

  /** The assigned reference's text without "this." ("a.b.c" of "a.b.c = ..."), or null when it is no reference chain. */
  @Nullable
  @Override
  public String getQualifiedName() {
    JSExpression expression = findChildByClass(JSExpression.class);
    if (!(expression instanceof JSReferenceExpression)) return null;
    // Whitespace is dropped so that "a . b" and a chain split over lines both give "a.b".
    String text = expression.getText().replaceAll("\\s", "");
    // Only one leading "this." is stripped: "this.this.x" keeps "this.x", which then fails the
    // pattern below.
    if (text.startsWith("this.")) text = text.substring("this.".length());
    // Accepts only dotted identifier chains: "a.b.c" passes, while "a[0].b" or "f().x" give null.
    return text.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*") ? text : null;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    JSExpression expression = findChildByClass(JSExpression.class);
    return expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getReferenceNameElement() : null;
  }

  /** The value assigned ("1" of "a = 1"), or null. */
  @Nullable
  @Override
  public JSExpression getInitializer() {
    PsiElement parent = getParent();
    // There is an initializer only when the direct parent is an assignment.
    return parent instanceof JSAssignmentExpression ? ((JSAssignmentExpression)parent).getROperand() : null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecmal4.JSAttributeList getAttributeList() {
    return null;
  }

  /** The namespace of "a.b.c" is "a.b"; that of "A.prototype.m" is the instances of A. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSQualifiedName getNamespace() {
    com.intellij.lang.javascript.psi.JSQualifiedName namespace = JSDeclarationImplUtil.getNamespace(this);
    // For "A.prototype.m" the namespace is "A.prototype", whose own name is "prototype", so its
    // parent "A" is returned.
    if (namespace != null && "prototype".equals(namespace.getName())) return namespace.getParent();
    return namespace;
  }

  /** "this.x = ..." and "A.prototype.x = ..." define a member of the instances, the other definitions one of the static side. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.types.JSContext getJSContext() {
    JSExpression expression = findChildByClass(JSExpression.class);
    // "this.x" is checked before the namespace, since its qualifier is "this" rather than a named
    // chain.
    if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() instanceof JSThisExpression) {
      return com.intellij.lang.javascript.psi.types.JSContext.INSTANCE;
    }
    com.intellij.lang.javascript.psi.JSQualifiedName namespace = JSDeclarationImplUtil.getNamespace(this);
    // A namespace ending in "prototype" also means an instance member; every other case is static.
    return namespace != null && "prototype".equals(namespace.getName()) ? com.intellij.lang.javascript.psi.types.JSContext.INSTANCE
                                                                          : com.intellij.lang.javascript.psi.types.JSContext.STATIC;
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    return JSDeclarationImplUtil.getJSNamespace(this);
  }

  @Override
  public boolean hasJSDoc() {
    PsiElement statement = getParent() != null ? getParent().getParent() : null;
    // Only a comment that is the statement's own counts.
    return statement != null && com.intellij.lang.javascript.documentation.JSDocumentationUtils.findOwnDocComment(statement) != null;
  }

  /** The name the assigned reference names ("b" of "a.b = ..."). */
  @Override
  public String getName() {
    JSExpression expression = findChildByClass(JSExpression.class);
    return expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getReferenceName() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSExpression expression = findChildByClass(JSExpression.class);
    // Only a reference built by this implementation can be renamed; other targets such as "a[0]"
    // throw.
    if (!(expression instanceof JSReferenceExpressionImpl)) throw new IncorrectOperationException("Cannot rename " + getText());
    ((JSReferenceExpressionImpl)expression).setReferenceName(name);
    return this;
  }
}

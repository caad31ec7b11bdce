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
 * A function's parameter.
 */
public class JSParameterImpl extends JSElementImpl implements JSParameter {
  public JSParameterImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSParameter(this);
  }

  /** The written type, else the doc comment's "@type". */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getTypeElement();
    // A written type annotation wins, and the doc comment is read only when there is none.
    if (typeElement != null) return typeElement.getJSType();
    return JSDeclarationImplUtil.getDocType(this, com.intellij.lang.javascript.documentation.JSDocumentationProcessor.MetaDocType.TYPE);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getTypeElement() {
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getSimpleType() {
    return getJSType();
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSParameterTypeDecorator getTypeDecorator() {
    // The last argument records whether the type was written, as opposed to taken from the doc
    // comment.
    return new com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl(getName(), getJSType(), isOptional(), isRest(),
                                                                                     getTypeElement() != null);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSQualifiedName getNamespace() {
    return JSDeclarationImplUtil.getNamespace(this);
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    return JSDeclarationImplUtil.getJSNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return JSDeclarationImplUtil.isNamespaceExplicitlyDeclared(this);
  }

  @Override
  public boolean hasJSDoc() {
    return JSDeclarationImplUtil.hasJSDoc(this);
  }

  @Override
  public String getName() {
    return JSPsiImplUtils.getName(getNode());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }

  @Nullable
  @Override
  public String getQualifiedName() {
    // A parameter is local, so its qualified name is its plain name.
    return getName();
  }

  @Nullable
  @Override
  public JSExpression getInitializer() {
    // The first expression child is the default value, so "x = 1" gives 1.
    return findChildByClass(JSExpression.class);
  }

  @Override
  public boolean isConst() {
    return false;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public boolean isRest() {
    // A "..." token among the children makes the parameter a rest parameter, as in "...args".
    return findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  @Override
  public boolean isOptional() {
    // Both "x?" and a default value such as "x = 1" make the parameter optional.
    return findChildByType(JSTokenTypes.QUEST) != null || getInitializer() != null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecmal4.JSAttributeList getAttributeList() {
    return JSPsiImplUtils.findAttributeList(this);
  }

  @Override
  public int getTextOffset() {
    PsiElement identifier = getNameIdentifier();
    // The offset points at the name. A destructuring parameter has no name token and falls back to
    // the element's own offset.
    return identifier != null ? identifier.getTextRange().getStartOffset() : super.getTextOffset();
  }

  /** The parameter goes with a comma next to it. */
  @Override
  public void delete() {
    // The comma next to the parameter is removed with it, so deleting a from "a, b" leaves "b".
    JSChangeUtil.removeRangeWithRemovalOfCommas(getNode(), getNode().getTreeParent());
  }

  /** The name token of a parameter's node (none for a destructuring pattern). */
  @org.jetbrains.annotations.Nullable
  public static ASTNode findParameterNameIdentifier(@NotNull ASTNode parameter) {
    return JSPsiImplUtils.findNameIdentifier(parameter);
  }
}

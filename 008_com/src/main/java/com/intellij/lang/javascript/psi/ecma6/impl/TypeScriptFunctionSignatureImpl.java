package com.intellij.lang.javascript.psi.ecma6.impl;
import com.intellij.lang.javascript.psi.JSParameterListElement;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method or call signature of an object type or interface ("name(a: T): R", "(a: T): R", "new (): R"),
 * and Flow's "declare function f(): R".
 */
public class TypeScriptFunctionSignatureImpl extends JSElementImpl implements JSFunctionSignature {
  public TypeScriptFunctionSignatureImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptFunctionSignature(this);
  }

  @NotNull
  @Override
  public JSParameterListElement[] getParameters() {
    JSParameterList list = getParameterList();
    // A missing parameter list yields an empty array, never null.
    return list != null ? list.getParameters() : new JSParameterListElement[0];
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSBlockStatement getBlock() {
    // A signature never has a body.
    return null;
  }

  /** The type declaration after the parameter list. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getReturnTypeElement() {
    boolean afterParameters = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only a type declaration after the parameter list is the return type; any type element
      // before the list is passed over. In "m(a: T): R" this returns R.
      if (child instanceof JSParameterList) afterParameters = true;
      else if (afterParameters && child instanceof com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration) {
        return (com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration)child;
      }
    }
    // Null when there is no parameter list or no type declaration follows it.
    return null;
  }

  /** The declared type: the annotation's, else the doc comment's "@return". */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getReturnType() {
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getReturnTypeElement();
    if (typeElement != null) return typeElement.getJSType();
    // Without an annotation, the return type comes from the doc comment's "@return".
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.getDocReturnType(this);
  }

  @Override
  public boolean isConstructor() {
    // Even "new (): R" is not a constructor here. Use isConstructSignature to tell construct
    // signatures apart.
    return false;
  }

  @Nullable
  @Override
  public com.intellij.psi.stubs.StubElement<?> getStub() {
    // Signatures are never stub-based, so everything here is read from the tree.
    return null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSQualifiedName getNamespace() {
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.getNamespace(this);
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.getJSNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.isNamespaceExplicitlyDeclared(this);
  }

  @Override
  public boolean hasJSDoc() {
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.hasJSDoc(this);
  }

  @Override
  public String getName() {
    return JSPsiImplUtils.getName(this);
  }

  @Nullable
  @Override
  public String getQualifiedName() {
    return JSPsiImplUtils.getQualifiedName(this);
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSPsiImplUtils.setName(this, name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(this);
    return identifier == null ? null : identifier.getPsi();
  }

  @Nullable
  @Override
  public JSAttributeList getAttributeList() {
    return JSPsiImplUtils.findAttributeList(this);
  }

  @Nullable
  @Override
  public JSParameterList getParameterList() {
    // The parameter list is a child of one of the PARAMETER_LISTS element types.
    return JSPsiImplUtils.findChild(this, JSElementTypes.PARAMETER_LISTS, JSParameterList.class);
  }

  @Override
  public boolean isGetProperty() {
    // Signatures are never accessors, generators, async or arrow functions. These flags are fixed
    // to false here and in the next methods.
    return false;
  }

  @Override
  public boolean isSetProperty() {
    return false;
  }

  @Override
  public boolean isGenerator() {
    return false;
  }

  @Override
  public boolean isAsync() {
    return false;
  }

  @Override
  public boolean isArrowFunction() {
    return false;
  }

  /** Whether it is a construct signature "new (...): R". */
  public boolean isConstructSignature() {
    // Detected by a direct "new" token child, not by the name.
    return JSPsiImplUtils.hasChildToken(this, JSTokenTypes.NEW_KEYWORD);
  }
}

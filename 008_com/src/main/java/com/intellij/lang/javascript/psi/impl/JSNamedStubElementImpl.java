package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the declarations with stubs: the name (from the stub, else from the name token), the
 * qualified name, the attribute list.
 */
public abstract class JSNamedStubElementImpl<T extends JSQualifiedStub<?>> extends JSStubElementImpl<T> implements JSQualifiedNamedElement {
  protected JSNamedStubElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  protected JSNamedStubElementImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public String getName() {
    return doGetName();
  }

  /** The name, from the stub where the element was made from one. */
  protected String doGetName() {
    // While a stub is held, the name comes from it and the tree is not loaded. Otherwise it is
    // read from the name token, and both must give the same name.
    T stub = getGreenStub();
    return stub != null ? stub.getName() : JSPsiImplUtils.getName(getNode());
  }

  @Nullable
  @Override
  public String getQualifiedName() {
    T stub = getGreenStub();
    // The qualified name has the same rule: the stub's value while a stub is held, otherwise it is
    // computed from the tree.
    return stub != null ? stub.getQualifiedName() : JSPsiImplUtils.getQualifiedName(this);
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Only the tree is changed. An element without a name token gets an
    // IncorrectOperationException.
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }

  @Override
  public int getTextOffset() {
    PsiElement identifier = getNameIdentifier();
    // The offset points at the name, so navigation lands on it. An element without a name falls
    // back to the element's own offset.
    return identifier != null ? identifier.getTextRange().getStartOffset() : super.getTextOffset();
  }

  @Nullable
  public JSAttributeList getAttributeList() {
    return JSPsiImplUtils.findAttributeList(getNode());
  }

  /** Whether the attribute list holds the modifier token. */  @Nullable
  public com.intellij.lang.javascript.psi.JSQualifiedName getNamespace() {
    return JSDeclarationImplUtil.getNamespace(this);
  }

  @NotNull
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    return JSDeclarationImplUtil.getJSNamespace(this);
  }

  public boolean isNamespaceExplicitlyDeclared() {
    return JSDeclarationImplUtil.isNamespaceExplicitlyDeclared(this);
  }

  public boolean hasJSDoc() {
    return JSDeclarationImplUtil.hasJSDoc(this);
  }


  public boolean hasModifier(@NotNull com.intellij.psi.tree.IElementType modifier) {
    JSAttributeList list = getAttributeList();
    // Only direct children of the attribute list node are checked. No attribute list means no
    // modifier.
    return list != null && list.getNode().findChildByType(modifier) != null;
  }
}

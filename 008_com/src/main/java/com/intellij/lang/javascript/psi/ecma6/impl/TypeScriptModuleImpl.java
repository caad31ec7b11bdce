package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSNamedStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubImpl;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A namespace or module "namespace A.B { ... }", "module "m" { ... }", "global { ... }".
 */
public class TypeScriptModuleImpl extends JSNamedStubElementImpl<JSQualifiedObjectStubImpl<TypeScriptModule>> implements TypeScriptModule {
  /** The name token of the node, or null. */
  @org.jetbrains.annotations.Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode node) {
    // Null when the node holds no name token.
    return com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.findNameIdentifier(node);
  }

  public TypeScriptModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public TypeScriptModuleImpl(@NotNull JSQualifiedObjectStubImpl stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  /** An external module ("declare module 'm'") is named by its quoted module name ("\"m\""), as its imports look it up. */
  @Override
  public String getName() {
    // The written module text is read only when no stub is attached. With a stub, or when that
    // text is null, the inherited name is returned instead.
    String external = getGreenStub() == null ? getExternalModuleText() : null;
    return external != null ? external : super.getName();
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptModule(this);
  }
}

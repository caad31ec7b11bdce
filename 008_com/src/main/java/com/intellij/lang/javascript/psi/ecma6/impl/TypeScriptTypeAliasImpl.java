package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSNamedStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubImpl;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A type alias "type A<T> = type".
 */
public class TypeScriptTypeAliasImpl extends JSNamedStubElementImpl<JSQualifiedObjectStubImpl<TypeScriptTypeAlias>> implements TypeScriptTypeAlias {
  /** The alias's own named type (resolved to what it stands for when used). */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // The qualified name is preferred, so aliases of one name in different namespaces stay apart.
    // The type refers to the alias by name and is not expanded here.
    String name = getQualifiedName() != null ? getQualifiedName() : String.valueOf(getName());
    return com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createType(
      name, com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(this, true), com.intellij.lang.javascript.psi.types.JSContext.INSTANCE);
  }

  public TypeScriptTypeAliasImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public TypeScriptTypeAliasImpl(@NotNull JSQualifiedObjectStubImpl stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptTypeAlias(this);
  }
}

package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class of TypeScript: what a class declaration (TypeScriptClassImpl) and a class expression (TypeScriptClassExpressionImpl) share.
 */
public class TypeScriptClassBase<T extends JSQualifiedStub<?>> extends JSClassBase<T> implements TypeScriptClass {
  public TypeScriptClassBase(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public TypeScriptClassBase(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptClass(this);
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction[] getConstructors() {
    // Constructors are the functions found under the name "constructor".
    return findFunctionsByNameAndKind("constructor", null);
  }

  /** The constructors of the class expression or mixin the first extends member names, when it is no class. */
  @NotNull
  @Override
  public java.util.Collection<com.intellij.lang.javascript.psi.JSFunction> getIndirectSuperConstructors() {
    com.intellij.lang.javascript.psi.ecmal4.JSReferenceList list = getExtendsList();
    com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember first = list != null ? com.intellij.util.ArrayUtil.getFirstElement(list.getMembers()) : null;
    // No extends clause, or an empty one, means no indirect constructors.
    if (first == null) return java.util.Collections.emptyList();
    ES6ReferenceListImpl.ClassExpressionResolve resolve = ES6ReferenceListImpl.resolveReferenceListMember(first);
    // Only the first extends member is looked at. If any direct match is not an interface, or
    // resolving failed, the result is empty; constructors are gathered only when every direct
    // match is an interface.
    if (resolve.directClassesAndInterfaces.stream().anyMatch(c -> !c.isInterface()) || resolve.hasError()) return java.util.Collections.emptyList();
    java.util.List<com.intellij.lang.javascript.psi.JSFunction> result = new java.util.ArrayList<>();
    for (com.intellij.lang.javascript.psi.JSFunctionType type : resolve.constructorFunctions) {
      // Constructor types whose source element is not a function are skipped, so the result can be
      // shorter than constructorFunctions.
      if (type.getSource().getSourceElement() instanceof com.intellij.lang.javascript.psi.JSFunction) {
        result.add((com.intellij.lang.javascript.psi.JSFunction)type.getSource().getSourceElement());
      }
    }
    return result;
  }
}

/*
 * Represents a TypeScript type joined with | or & and builds the matching composite type. The kind
 * comes from the stub flag when a stub is present, otherwise from an OR or AND token among the
 * node's children. getJSType converts member types in order, moves undefined, null and generic
 * parameters to the end of a union, and builds an intersection through a factory method. A node of
 * neither kind raises an error.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptUnionOrIntersectionTypeStub;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntHashSet;

import java.util.List;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;

public class TypeScriptUnionOrIntersectionTypeImpl extends JSStubElementImpl<TypeScriptUnionOrIntersectionTypeStub>
  implements TypeScriptUnionOrIntersectionType {

  public TypeScriptUnionOrIntersectionTypeImpl(final ASTNode node) {
    super(node);
  }

  public TypeScriptUnionOrIntersectionTypeImpl(final TypeScriptUnionOrIntersectionTypeStub stub, final IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptUnionOrIntersectionType(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public TypeScriptType[] getTypes() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElements(this);
  }

  @Override
  public boolean isUnionType() {
    TypeScriptUnionOrIntersectionTypeStub stub = getGreenStub();
    if (stub != null) return stub.isUnion();
    // Without a stub, a direct OR token child decides; only immediate children are checked, so
    // operators inside nested member types do not count.
    return getNode().findChildByType(JSTokenTypes.OR) != null;
  }

  @Override
  public boolean isIntersectionType() {
    TypeScriptUnionOrIntersectionTypeStub stub = getGreenStub();
    // With a stub the two kinds are exclusive: anything not flagged as a union counts as an
    // intersection.
    if (stub != null) return !stub.isUnion();
    return getNode().findChildByType(JSTokenTypes.AND) != null;
  }

  @Override
  @NotNull
  public JSType getJSType() {
    List<JSType> types = ContainerUtil.newArrayList();
    for (TypeScriptType tsType : getTypes()) {
         types.add(tsType.getJSType());
       }
    // Union is tested first, so a tree node holding both tokens is treated as a union.
    if (isUnionType()) {
      fixUnionOrder(types);
      return new JSCompositeTypeImpl(JSTypeSourceFactory.createTypeSource(this, true), types);
    }
    else if (isIntersectionType()) {
      return JSIntersectionTypeImpl.getIntersectionType(types, JSTypeSourceFactory.createTypeSource(this, true));
    }
    else {
      throw new NotImplementedError("Should be either union or intersection, but is of some unknown kind");
    }
  }

  /**
   * Reorders the list in place by appending each undefined, null or generic-parameter type,
   * recording its original index, then removing those originals. For [undefined, string, T,
   * number] the list grows to [undefined, string, T, number, undefined, T]; removing indexes 2 and
   * then 0 leaves [string, number, undefined, T], so relative order is kept within both groups.
   */
  private static void fixUnionOrder(@NotNull List<JSType> types) {
    // The size is taken before anything is appended, so the loop visits only the original entries
    // and never the copies it adds.
    int length = types.size();
    TIntHashSet toDrop = new TIntHashSet(length);
    for (int i = 0; i < length; i++) {
      JSType type = types.get(i);
      if (type instanceof JSUndefinedType || type instanceof JSNullType || type instanceof JSGenericParameterImpl) {
        // move undefined, null and generic parameters to the end
        types.add(type);
        toDrop.add(i);
      }
    }
    // remove from the highest index down so earlier removals don't shift later ones
    for (int i = length - 1; i >= 0; i--) {
      if (toDrop.contains(i)) {
        types.remove(i);
      }
    }
  }
}

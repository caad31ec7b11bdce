/*
 * Represents a TypeScript tuple type node and turns it into a tuple type for type evaluation.
 * Element types come from the stub when one is present, otherwise from the tree. getJSType
 * converts each element, takes the index of the first optional element from getOptionalStart, and
 * reads the readonly modifier from the attached attribute list.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleTypeStub;
import com.intellij.lang.javascript.psi.types.JSTupleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTupleTypeImpl extends JSStubElementImpl<TypeScriptTupleTypeStub> implements TypeScriptTupleType,
                                                                                                   StubBasedPsiElement<TypeScriptTupleTypeStub> {

  public TypeScriptTupleTypeImpl(final ASTNode node) {
    super(node);
  }

  public TypeScriptTupleTypeImpl(final TypeScriptTupleTypeStub stub, final IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptTupleType(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  @Override
  public TypeScriptType[] getElements() {
    // Returns the child type nodes in source order. They are read from stub children when a stub
    // is loaded and from the tree otherwise, and an empty tuple gives an empty array.
    return getStubOrPsiChildren(TypeScriptElementTypes.TYPESCRIPT_TYPES, TypeScriptType.ARRAY_FACTORY);
  }

  @Override
  public int getOptionalStart() {
    // A stub already records the optional start, so the question-mark scan below is needed only
    // when working from the tree.
    TypeScriptTupleTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.getOptionalStart();
    }
    else {
      TypeScriptType[] elements = getElements();
      // Scans elements in order and stops at the first one whose next sibling, skipping whitespace
      // and comments, is a question-mark token; for [string, number?, boolean?] this returns 1.
      for (int i = 0; i < elements.length; i++) {
        TypeScriptType element = elements[i];
        PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(element);
        if (next instanceof LeafPsiElement && ((LeafPsiElement)next).getElementType() == JSTokenTypes.QUEST) {
          return i;
        }
      }
      // When no element is followed by a question mark the result is -1.
      return -1;
    }
  }

  @NotNull
  @Override
  public JSType getJSType() {
    List<JSType> types = ContainerUtil.newArrayList();
    for (TypeScriptType tsType : getElements()) {
      types.add(tsType.getJSType());
    }
    JSAttributeList list = getAttributeList();
    // Element types keep the order of getElements, so their positions line up with the optional
    // start index; readonly is true only when an attribute list exists and carries the readonly
    // modifier.
    return new JSTupleTypeImpl(JSTypeSourceFactory.createTypeSource(this, true), types, true, getOptionalStart(),
                               list != null && list.hasModifier(JSAttributeList.ModifierType.READONLY));
  }


  @Nullable
  @Override
  public JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }
}

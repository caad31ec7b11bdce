/*
 * PSI element for a TypeScript class declaration, readable from either its stub or its syntax
 * tree. Member listing flattens the class body: variable statements expand into their variables,
 * and constructor parameters that count as field parameters are listed as members as well.
 * Super-constructor lookup reads only the first entry of the extends list. It returns constructor
 * functions only when that entry resolves without error and none of its direct targets is a class.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.types.TypeScriptClassElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TypeScriptClassImpl extends TypeScriptClassBase<TypeScriptClassStub> implements TypeScriptClass, com.intellij.lang.javascript.psi.JSSourceElement {
  /**
   * Element types treated as class members: the shared source-element set plus index signatures,
   * so an index signature also shows up in getMembers.
   */
  public static final TokenSet MEMBERS =
    TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS, TokenSet.create(TypeScriptElementTypes.INDEX_SIGNATURE));

  public TypeScriptClassImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptClassImpl(TypeScriptClassStub stub,
                             TypeScriptClassElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptClass(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean isInterface() {
    // Fixed to false, since this element models class declarations.
    return false;
  }

  @NotNull
  @Override
  public Iterable<? extends JSElement> getMembers() {
    // Children come from the stub when one is available, so listing members need not parse the
    // file.
    JSElement[] children = getStubOrPsiChildren(MEMBERS, JSElement.ARRAY_FACTORY);
    List<JSElement> members = new ArrayList<>(children.length);
    for (JSElement member : children) {
      // Parameters that TypeScriptPsiUtil flags as field parameters are added before the
      // constructor itself. The constructor still reaches the else branch below and is added too.
      if (JSResolveUtil.isConstructorFunction(member)) {
        for (JSParameter parameter : ((JSFunction)member).getParameterVariables()) {
          if (TypeScriptPsiUtil.isFieldParameter(parameter)) {
            members.add(parameter);
          }
        }
      }
      // A variable statement is replaced by its individual variables, e.g. 'let x = 1, y = 2'
      // yields two members. The statement itself is not added.
      if (member instanceof JSVarStatement) {
        members.addAll(Arrays.asList(((JSVarStatement)member).getStubSafeVariables()));
      }
      else {
        members.add(member);
      }
    }
    return members;
  }

  @Override
  public ES6ReferenceList getExtendsList() {
    return getStubOrPsiChild(JSStubElementTypes.ES6_EXTENDS_LIST);
  }

  @NotNull
  @Override
  public Collection<JSFunction> getIndirectSuperConstructors() {
    ES6ReferenceList es6ReferenceList = getExtendsList();
    // Without an extends clause there are no inherited constructors to report.
    if (es6ReferenceList == null) {
      return ContainerUtil.emptyList();
    }
    JSReferenceListMember[] extendsRefs = es6ReferenceList.getMembers();
    // Only the first extends entry is considered; any further entries are ignored.
    JSReferenceListMember first = ArrayUtil.getFirstElement(extendsRefs);
    if (first != null) {
      ES6ReferenceListImpl.ClassExpressionResolve expressionResolve = ES6ReferenceListImpl.resolveReferenceListMember(first);
      // If any directly resolved target is not an interface, the result is empty. Constructors are
      // reported only when every direct target is an interface.
      if (expressionResolve.directClassesAndInterfaces.stream().anyMatch(c -> !c.isInterface())) {
        return ContainerUtil.emptyList();
      }
      // A resolution error, or no constructor function types at all, also gives an empty result.
      if (!expressionResolve.hasError() && expressionResolve.constructorFunctions.size() > 0) {
        List<JSFunction> result = ContainerUtil.newSmartList();
        for (JSFunctionType f : expressionResolve.constructorFunctions) {
          PsiElement sourceElement = f.getSource().getSourceElement();
          // Only function types whose source element is a JSFunction are kept.
          if (sourceElement instanceof JSFunction) {
            result.add((JSFunction)sourceElement);
          }
        }
        return result;
      }
    }
    return ContainerUtil.emptyList();
  }

  @NotNull
  @Override
  public TypeScriptFunction[] getConstructors() {
    // Constructors are found by the fixed name 'constructor', with a null kind passed to
    // findFunctionsByNameAndKind.
    return findFunctionsByNameAndKind("constructor", null);
  }
}

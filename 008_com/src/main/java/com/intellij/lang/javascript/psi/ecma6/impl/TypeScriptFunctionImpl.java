/*
 * Implements a TypeScript function declaration as a PSI element that answers each query from its
 * green stub when one is loaded, and otherwise from the syntax tree. Overload relations come from
 * neighbouring siblings. A body-less function whose next source element is a same-named TypeScript
 * function is an overload declaration, and the run of same-named overload declarations before it
 * gives its earlier overloads. Both checks are folded into one cached State value that
 * isOverloadDeclaration, isOverloadImplementation and hasOverloadDeclarations read. Naming,
 * namespace, constructor and type queries go to shared TypeScript and JavaScript PSI helpers.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionImpl extends TypeScriptFunctionBaseImpl<TypeScriptFunctionStub, TypeScriptFunction> implements TypeScriptFunction,
                                                                                                                              PropertySignatureCommonImpl,
                                                                                                                              JSComputedPropertyNameOwner,
                                                                                                                              JSSuppressionHolder,
                                                                                                                              JSFunctionDeclaration {
  /**
   * Overload role of a function among its same-named neighbours, set by calcOverloadState. For
   * f(a: string); f(a: number); f(a) {} the three functions get IS_OVERLOAD,
   * IS_OVERLOAD_AND_HAS_OVERLOADS and IS_OVERLOAD_IMPLEMENTATION in that order.
   */
  enum State {
    IS_NOT_OVERLOAD,
    IS_OVERLOAD,
    IS_OVERLOAD_AND_HAS_OVERLOADS,
    IS_OVERLOAD_IMPLEMENTATION,
    /**
     * A body-less function with earlier overloads but no following one, so the chain ends without
     * an implementation.
     */
    HAS_OVERLOADS
  }

  public TypeScriptFunctionImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionImpl(TypeScriptFunctionStub stub, IStubElementType signature) {
    super(stub, signature);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that know JavaScript PSI treat this element as a function declaration, and any
    // other visitor gets the generic element callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean isOverloadDeclaration() {
    // The stub answer avoids loading the syntax tree, and the sibling scan runs only when there is
    // no stub.
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      return stub.isOverloadDeclaration();
    }
    State state = calcOverloadState();
    return state == State.IS_OVERLOAD || state == State.IS_OVERLOAD_AND_HAS_OVERLOADS;
  }

  private State calcOverloadState() {
    // The state is cached with this element as its dependency, so the sibling scans run once until
    // the cache is dropped. The forward check wins: a function followed by a same-named one is an
    // overload whether or not earlier overloads exist.
    return CachedValuesManager.getCachedValue(this, () -> {
      boolean isOverload = hasNextOverloadDeclaration(this);
      boolean hasOverloads = hasPrevOverloadDeclaration();

      if (isOverload) {
        return CachedValueProvider.Result.create(hasOverloads ? State.IS_OVERLOAD_AND_HAS_OVERLOADS : State.IS_OVERLOAD, this);
      }
      // Reached only when no overload follows. A body plus earlier overloads marks the
      // implementation that closes the chain.
      if (getBlock() != null && hasOverloads) {
        return CachedValueProvider.Result.create(State.IS_OVERLOAD_IMPLEMENTATION, this);
      }
      if (hasOverloads) {
        return CachedValueProvider.Result.create(State.HAS_OVERLOADS, this);
      }
      return CachedValueProvider.Result.create(State.IS_NOT_OVERLOAD, this);
    });
  }

  /**
   * True when the given function has no body and the next source element is a same-named
   * TypeScript function.
   */
  public static boolean hasNextOverloadDeclaration(@NotNull JSFunction function) {
    return getNextOverloadFunction(function) != null;
  }

  private boolean hasPrevOverloadDeclaration() {
    // Asks only for the nearest earlier overload, which is enough for a yes or no answer.
    return !getOverloadDeclarationsImpl(true).isEmpty();
  }

  @Nullable
  private static ASTNode getNextOverloadFunction(@NotNull JSFunction function) {
    // A function with a body closes any overload chain, so it never points to a next overload.
    if (function.getBlock() != null) return null;
    ASTNode functionNode = function.getNode();
    // Skips nodes outside the source-element token set to reach the next sibling statement or
    // member.
    ASTNode nextSourceElement = TreeUtil.findSibling(functionNode.getTreeNext(), JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS);
    if (nextSourceElement != null && nextSourceElement.getElementType() == JSStubElementTypes.TYPESCRIPT_FUNCTION) {
      ASTNode nameIdentifier = JSPsiImplUtils.findNameIdentifierOfFunction(functionNode);
      ASTNode nextNameIdentifier = JSPsiImplUtils.findNameIdentifierOfFunction(nextSourceElement);
      // Both names must be found and must be equal, so a function without a readable name never
      // links to a neighbour.
      if (nameIdentifier != null && nextNameIdentifier != null &&
          StringUtil.equals(TypeScriptPsiUtil.getNameFromIdentifier(nameIdentifier), TypeScriptPsiUtil.getNameFromIdentifier(nextNameIdentifier))) {
        return nextSourceElement;
      }
    }
    return null;
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    return JSUseScopeProvider.findUseScope(this);
  }

  @NotNull
  @Override
  public List<TypeScriptFunction> getOverloadDeclarations() {
    // Only elements that have earlier overloads walk their siblings, and all others return an
    // empty list at once.
    if (hasOverloadDeclarations()) {
      return getOverloadDeclarationsImpl(false);
    }
    else {
      return ContainerUtil.emptyList();
    }
  }

  /**
   * Walks backward over stub-or-PSI siblings, skipping non-source elements and stopping at the
   * first source element that is not a same-named overload declaration. Matches are inserted at
   * the front, so the list stays in source order, and with firstOnly the nearest match is returned
   * alone. Each candidate's isOverloadDeclaration may in turn work out that sibling's own state.
   */
  private List<TypeScriptFunction> getOverloadDeclarationsImpl(boolean firstOnly) {
    PsiElement prevSibling = JSStubBasedPsiTreeUtil.getPrevSibling(this);
    String name = getName();
    // A function without a name gets no overloads.
    if (name == null) {
      return ContainerUtil.emptyList();
    }
    if (prevSibling != null) {
      List<TypeScriptFunction> result = new SmartList<>();
      while (prevSibling != null) {
        if (!(prevSibling instanceof JSSourceElement)) {
          prevSibling = JSStubBasedPsiTreeUtil.getPrevSibling(prevSibling);
        }
        else if (!(prevSibling instanceof TypeScriptFunction) ||
                 !name.equals(((TypeScriptFunction)prevSibling).getName()) ||
                 !((TypeScriptFunction)prevSibling).isOverloadDeclaration()) {
          break;
        }
        else {
          result.add(0, (TypeScriptFunction)prevSibling);
          if (firstOnly) return result;
          prevSibling = JSStubBasedPsiTreeUtil.getPrevSibling(prevSibling);
        }
      }
      return result;
    }
    else {
      return ContainerUtil.emptyList();
    }
  }

  @Override
  public boolean isOptional() {
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      return stub.isOptional();
    }
    return isOptionalImpl();
  }

  @Nullable
  @Override
  public JSQualifiedName getNamespace() {
    JSFunctionStubBase jsFunctionStub = getGreenStub();
    if (jsFunctionStub != null) {
      return jsFunctionStub.getNamespace();
    }
    return JSPsiImplUtils.getNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      return stub.isNamespaceExplicitlyDeclared();
    }
    // Without a stub, the namespace counts as explicit when the nearest enclosing container is a
    // top-level one.
    PsiElement parent = JSResolveUtil.findParent(this);
    return TypeScriptPsiUtil.isTopLevelContainer(parent);
  }

  @Override
  public boolean isConstructor() {
    JSFunctionStubBase stub = getGreenStub();
    if (stub != null) {
      return stub.isConstructor();
    }

    PsiElement parent = JSResolveUtil.findParent(this);
    // Inside a class, only a member named exactly constructor, compared case-sensitively, is a
    // constructor. Elsewhere the inherited rule applies.
    if (parent instanceof JSClass) {
      return Comparing.equal("constructor", getName(), true);
    }
    return super.isConstructor();
  }

  @Nullable
  @Override
  public Icon getIcon(int flags) {
    return JSFunctionImpl.getFunctionIcon(this, flags);
  }


  @Override
  protected String doGetName() {
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      return stub.getName();
    }
    return TypeScriptPsiUtil.getNameFromIdentifierOwner(this);
  }

  @NotNull
  @Override
  public JSAttributeList.AccessType getAccessType() {
    JSAttributeList list = getAttributeList();
    // A function with no attribute list is reported as PACKAGE_LOCAL.
    return list != null ? list.getAccessType() : JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  @Override
  public boolean isOverloadImplementation() {
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      return stub.isOverloadImplementation();
    }
    return calcOverloadState() == State.IS_OVERLOAD_IMPLEMENTATION;
  }

  @Nullable
  @Override
  public ES6ComputedName getComputedPropertyName() {
    return (ES6ComputedName)getStubOrPsiChild(ES6ElementTypes.COMPUTED_NAME);
  }

  @Override
  public boolean hasOverloadDeclarations() {
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      return stub.hasOverloadDeclarations();
    }
    State state = calcOverloadState();
    return state == State.IS_OVERLOAD_IMPLEMENTATION
           || state == State.HAS_OVERLOADS
           || state == State.IS_OVERLOAD_AND_HAS_OVERLOADS;
  }

  @Override
  public ASTNode findNameIdentifier() {
    if (getNode().findChildByType(JSTokenTypes.LBRACKET) != null) {
      // a bracketed (computed) name has no plain name identifier
      return null;
    }
    else {
      return super.findNameIdentifier();
    }
  }

  @Override
  @Nullable
  public TypeScriptFunction getNextOverloadOrImplementation() {
    // Only overload declarations have a successor, so implementations and plain functions return
    // null.
    if (!isOverloadDeclaration()) return null;
    TypeScriptFunctionStub stub = getGreenStub();
    if (stub != null) {
      // With a stub, the next stub sibling is checked by name first. If it does not match, the
      // syntax-tree search below still runs.
      StubElement sibling = StubTreeUtil.getNextSibling(stub);
      if (sibling instanceof TypeScriptFunctionStub &&
          Objects.equals(getName(), ((TypeScriptFunctionStub)sibling).getName())) {
        return ((TypeScriptFunctionStub)sibling).getPsi();
      }
    }

    ASTNode functionNode = getNextOverloadFunction(this);
    return functionNode != null ? functionNode.getPsi(TypeScriptFunction.class) : null;
  }

  @NotNull
  @Override
  public JSRecordType.MemberSource getMemberSource() {
    return JSRecordMemberSourceFactory.createSource(this);
  }

  @NotNull
  @Override
  public String getMemberName() {
    return TypeScriptPsiUtil.getMemberName(this);
  }

  @Nullable
  @Override
  public JSType getJSType() {
    // The type is built from this declaration on every call by the class-member type builder, and
    // this method keeps no cache.
    return TypeScriptTypeParser.buildTypeFromClassMember(this);
  }
}

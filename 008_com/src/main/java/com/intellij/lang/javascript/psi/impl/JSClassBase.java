package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of classes: the functions declared in the body.
 */
public class JSClassBase<T extends JSQualifiedStub<?>> extends JSNamedStubElementImpl<T> implements JSClass {
  /** The name token of the node, or null. */
  @org.jetbrains.annotations.Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode node) {
    return JSPsiImplUtils.findNameIdentifier(node);
  }

  public JSClassBase(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSClassBase(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSClass(this);
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  /** The classes the extends list's members resolve to. */
  @NotNull
  @Override
  public JSClass[] getSuperClasses() {
    // Order follows the extends list; a class reached through two members appears once.
    return resolveMembers(getExtendsList());
  }

  @NotNull
  @Override
  public JSClass[] getImplementedInterfaces() {
    return resolveMembers(getImplementsList());
  }

  @NotNull
  protected static JSClass[] resolveMembers(@Nullable com.intellij.lang.javascript.psi.ecmal4.JSReferenceList list) {
    // A class without the list has no such classes, so the result is empty rather than null.
    if (list == null) return JSClass.EMPTY_ARRAY;
    // LinkedHashSet keeps first-seen order and drops a class that several members resolve to.
    java.util.Set<JSClass> result = new java.util.LinkedHashSet<>();
    for (com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember member : list.getMembers()) result.addAll(member.getClasses());
    return result.toArray(JSClass.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecmal4.JSReferenceList getExtendsList() {
    // Same set and element type as getImplementsList; only the flag differs, so this takes the
    // first list in the set that is not the implements list.
    return findList(com.intellij.lang.javascript.JSElementTypes.EXTENDS_IMPLEMENTS_LISTS, com.intellij.lang.javascript.JSStubElementTypes.IMPLEMENTS_LIST, false);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecmal4.JSReferenceList getImplementsList() {
    return findList(com.intellij.lang.javascript.JSElementTypes.EXTENDS_IMPLEMENTS_LISTS, com.intellij.lang.javascript.JSStubElementTypes.IMPLEMENTS_LIST, true);
  }

  @Nullable
  private com.intellij.lang.javascript.psi.ecmal4.JSReferenceList findList(@NotNull com.intellij.psi.tree.TokenSet lists,
                                                                            @NotNull com.intellij.psi.tree.IElementType implementsList,
                                                                            boolean implementsWanted) {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // A child counts when it is in the set and its type equals implementsList exactly when
      // implementsWanted is true. With implementsWanted false, any other list type in the set
      // matches. The first match wins.
      if (lists.contains(child.getElementType()) && (child.getElementType() == implementsList) == implementsWanted) {
        return (com.intellij.lang.javascript.psi.ecmal4.JSReferenceList)child.getPsi();
      }
    }
    return null;
  }

  /** The element holding the members: the class itself. */
  @NotNull
  protected PsiElement getMembersHolder() {
    // Subclasses may return another element; getMembers and getFunctions scan only its direct
    // children.
    return this;
  }

  @NotNull
  @Override
  public Iterable<? extends com.intellij.lang.javascript.psi.JSElement> getMembers() {
    // Members are collected in source order, from direct children of the members holder only.
    List<com.intellij.lang.javascript.psi.JSElement> result = new ArrayList<>();
    for (PsiElement child = getMembersHolder().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.javascript.psi.JSVarStatement) {
        // One var statement can declare several variables; each one becomes a separate member.
        result.addAll(java.util.Arrays.asList(((com.intellij.lang.javascript.psi.JSVarStatement)child).getVariables()));
      }
      else if (child instanceof JSFunction) {
        if (((JSFunction)child).isConstructor()) {
          for (com.intellij.lang.javascript.psi.JSParameter parameter : ((JSFunction)child).getParameterVariables()) {
            // A constructor parameter that isFieldParameter accepts also counts as a member. It is
            // added just before the constructor itself.
            if (com.intellij.lang.typescript.psi.TypeScriptPsiUtil.isFieldParameter(parameter)) result.add(parameter);
          }
        }
        result.add((JSFunction)child);
      }
      else if (child instanceof com.intellij.lang.javascript.psi.JSVariable || child instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember) {
        result.add((com.intellij.lang.javascript.psi.JSElement)child);
      }
    }
    return result;
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSField[] getFields() {
    // Built from getMembers, so it includes any collected member that is a JSField, constructor
    // field parameters among them.
    List<com.intellij.lang.javascript.psi.JSField> result = new ArrayList<>();
    for (com.intellij.lang.javascript.psi.JSElement member : getMembers()) {
      if (member instanceof com.intellij.lang.javascript.psi.JSField) result.add((com.intellij.lang.javascript.psi.JSField)member);
    }
    return result.toArray(new com.intellij.lang.javascript.psi.JSField[0]);
  }

  /** The functions of the name and kind (every kind when null), overloads included. */
  @NotNull
  public com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction[] findFunctionsByNameAndKind(@Nullable String name, @Nullable JSFunction.FunctionKind kind) {
    List<com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction> result = new ArrayList<>();
    for (JSFunction function : getFunctions()) {
      // Objects.equals lets a null name match only functions whose name is null. Functions that
      // are not TypeScriptFunction are skipped, whatever their name.
      if (function instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction && java.util.Objects.equals(name, function.getName()) &&
          (kind == null || function.getKind() == kind)) {
        result.add((com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction)function);
      }
    }
    return result.toArray(new com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction[0]);
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    return classType(com.intellij.lang.javascript.psi.types.JSContext.INSTANCE);
  }

  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSType getStaticJSType() {
    return classType(com.intellij.lang.javascript.psi.types.JSContext.STATIC);
  }

  @NotNull
  private com.intellij.lang.javascript.psi.JSType classType(@NotNull com.intellij.lang.javascript.psi.types.JSContext context) {
    // Prefers the qualified name, then the plain name, then "", so a class with no name still gets
    // a type.
    String name = getQualifiedName();
    if (name == null) name = getName();
    com.intellij.lang.javascript.psi.types.JSTypeSource source = com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(this, true);
    return com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createType(name != null ? name : "", source, context);
  }

  @NotNull
  @Override
  public JSFunction[] getFunctions() {
    List<JSFunction> result = new ArrayList<>();
    // Only direct children of the members holder; functions nested deeper are not returned.
    for (PsiElement child = getMembersHolder().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunction) result.add((JSFunction)child);
    }
    return result.toArray(JSFunction.EMPTY_ARRAY);
  }
}

package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member of an extends or implements list: a class expression and its type arguments ("a.B<T>").
 */
public class JSReferenceListMemberImpl extends JSElementImpl implements JSReferenceListMember {
  public JSReferenceListMemberImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public JSExpression getExpression() {
    // The first expression child, or null while the member is incomplete.
    return findChildByClass(JSExpression.class);
  }

  @NotNull
  @Override
  public JSTypeDeclaration[] getTypeArguments() {
    TypeScriptTypeArgumentList list = findChildByClass(TypeScriptTypeArgumentList.class);
    // A member with no type argument list, such as a plain "B", gives the shared empty array,
    // never null.
    return list != null ? list.getTypeArguments() : JSTypeDeclaration.EMPTY_ARRAY;
  }

  @NotNull
  @Override
  public List<JSType> getTypeArgumentsAsTypes() {
    List<JSType> result = new ArrayList<>();
    // One type per argument, in written order. The list is new on each call.
    for (JSTypeDeclaration argument : getTypeArguments()) result.add(argument.getJSType());
    return result;
  }

  /** The classes (and interfaces) the expression resolves to. */
  @NotNull
  @Override
  public Collection<JSClass> getClasses() {
    // A LinkedHashSet keeps resolve order and drops a class reached through more than one resolve
    // result.
    Collection<JSClass> result = new LinkedHashSet<>();
    JSExpression expression = getExpression();
    if (expression instanceof JSReferenceExpression) {
      // Resolved with incompleteCode false, and only results that are classes are kept.
      for (ResolveResult resolveResult : ((JSReferenceExpression)expression).multiResolve(false)) {
        PsiElement element = resolveResult.getElement();
        if (element instanceof JSClass) result.add((JSClass)element);
      }
    }
    // a value a constructor makes the instances of ("extends Error", an ErrorConstructor): the classes of the instances it makes
    if (result.isEmpty() && getParent() instanceof ES6ReferenceListImpl) {
      for (JSElementWithSubstitutor<JSClass> made : ((ES6ReferenceListImpl)getParent()).resolveMemberClasses(this)) {
        // Static-context results stand for the constructor value itself, not for its instances, so
        // they are left out.
        if (!made.isStaticContext()) result.add(made.getElement());
      }
    }
    return result;
  }
}

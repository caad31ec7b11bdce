package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The generic parameters of the project's types by the type's name.
 */
public final class JSGenericsIndex {
  private JSGenericsIndex() { }

  /** The names of the generic parameters of the type of the name seen from the scope; null when it has none. */
  @Nullable
  public static List<String> findGenericParameters(@NotNull String typeName, @NotNull PsiElement scope) {
    // Resolves the name as seen from the scope. An unresolved name, or a type without a type
    // parameter list, gives null.
    PsiElement element = JSClassResolver.getInstance().findClassByQName(typeName, scope);
    if (!(element instanceof TypeScriptTypeParameterListOwner)) return null;
    TypeScriptTypeParameter[] parameters = ((TypeScriptTypeParameterListOwner)element).getTypeParameters();
    // An empty parameter list also gives null, never an empty list, so callers test only for null.
    if (parameters.length == 0) return null;
    List<String> result = new ArrayList<>();
    // The list follows the declaration order, so Map<K, V> gives [K, V].
    for (TypeScriptTypeParameter parameter : parameters) result.add(parameter.getName());
    return result;
  }
}

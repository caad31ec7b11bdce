package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.util.Query;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the functions that override a class's function or implement an interface's.
 */
public final class JSFunctionsSearch {
  private JSFunctionsSearch() { }

  /** The functions of the same name and kind in the classes that extend the function's class (with checkDeep, theirs too). */
  @NotNull
  public static Query<JSFunction> searchOverridingFunctions(@NotNull JSFunction function, boolean checkDeep) {
    // The owner is looked up each time the query runs, not when it is made.
    return processor -> {
      JSClass<?> owner = ownerClass(function);
      // A function outside a class, or one declared in an interface, gives no results. The query
      // still returns true, which does not mean it was stopped.
      if (owner == null || owner.isInterface()) return true;
      return JSClassSearch.searchClassInheritors(owner, checkDeep).forEach(aClass -> {
        JSFunction found = aClass.findFunctionByNameAndKind(function.getName(), function.getKind());
        // Classes without a function of the same name and kind are skipped without ending the
        // search.
        return found == null || processor.process(found);
      });
    };
  }

  /** The functions of the same name and kind in the classes that implement the function's interface. */
  @NotNull
  public static Query<JSFunction> searchImplementingFunctions(@NotNull JSFunction function, boolean checkDeep) {
    return processor -> {
      JSClass<?> owner = ownerClass(function);
      // Only functions declared in interfaces have implementations here.
      if (owner == null || !owner.isInterface()) return true;
      return JSClassSearch.searchInterfaceImplementations(owner, checkDeep).forEach(aClass -> {
        JSFunction found = aClass.findFunctionByNameAndKind(function.getName(), function.getKind());
        return found == null || processor.process(found);
      });
    };
  }

  /**
   * Finds the nearest enclosing class. A function nested in another function has no owner, even
   * where the outer function lies in a class.
   */
  private static JSClass<?> ownerClass(@NotNull JSFunction function) {
    for (PsiElement parent = function.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSClass) return (JSClass<?>)parent;
      if (parent instanceof JSFunction) return null;
    }
    return null;
  }
}

package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSHierarchyProcessor;
import com.intellij.psi.PsiElement;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks type hierarchies found through the class index.
 */
public final class JSTypeEvaluateManager {
  private JSTypeEvaluateManager() { }

  /** The parents of the named type (its super classes and interfaces, transitively), without the type itself. */
  public static void iterateTypeHierarchy(@Nullable String typeName, @NotNull JSHierarchyProcessor processor, @NotNull PsiElement context) {
    iterateTypeHierarchy(typeName, processor, context, false, false, true);
  }

  /**
   * Gives the processor the classes of the named type's hierarchy, nearest first, each once, until it returns false.
   *
   * @param includeSelf       the class of the name itself comes first
   * @param onlyDirectParents only the direct parents, not theirs
   * @param includeInterfaces implemented interfaces too, not only super classes
   */
  public static void iterateTypeHierarchy(@Nullable String typeName,
                                          @NotNull JSHierarchyProcessor processor,
                                          @NotNull PsiElement context,
                                          boolean includeSelf,
                                          boolean onlyDirectParents,
                                          boolean includeInterfaces) {
    if (typeName == null) return;
    PsiElement element = JSClassResolver.getInstance().findClassByQName(typeName, context);
    if (!(element instanceof JSClass)) return;
    JSClass<?> start = (JSClass<?>)element;
    Set<JSClass<?>> visited = new HashSet<>();
    visited.add(start);
    if (includeSelf && !processor.processClass(start)) return;
    iterateParents(start, processor, visited, !onlyDirectParents, includeInterfaces);
  }

  private static boolean iterateParents(@NotNull JSClass<?> aClass, @NotNull JSHierarchyProcessor processor, @NotNull Set<JSClass<?>> visited,
                                        boolean deep, boolean includeInterfaces) {
    for (JSClass<?> parent : aClass.getSuperClasses()) {
      if (!visit(parent, processor, visited, deep, includeInterfaces)) return false;
    }
    if (includeInterfaces) {
      for (JSClass<?> parent : aClass.getImplementedInterfaces()) {
        if (!visit(parent, processor, visited, deep, includeInterfaces)) return false;
      }
    }
    return true;
  }

  private static boolean visit(@NotNull JSClass<?> parent, @NotNull JSHierarchyProcessor processor, @NotNull Set<JSClass<?>> visited,
                               boolean deep, boolean includeInterfaces) {
    if (!visited.add(parent)) return true;
    if (!processor.processClass(parent)) return false;
    return !deep || iterateParents(parent, processor, visited, true, includeInterfaces);
  }

  /**
   * The type a JSDoc typedef of the name stands for, seen from the scope; null when the name is no typedef. Typedefs
   * are not indexed in this build, so no name is one.
   */
  @Nullable
  public static JSType expandTypedefs(@Nullable PsiElement scope, @Nullable String typeText) {
    return null;
  }
}

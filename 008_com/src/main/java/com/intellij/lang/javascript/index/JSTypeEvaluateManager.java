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
    // The parents only: the named class itself is left out, every level is walked, and interfaces
    // are included.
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
    // With a null name, or a name that resolves to no JSClass, the processor gets nothing.
    if (typeName == null) return;
    PsiElement element = JSClassResolver.getInstance().findClassByQName(typeName, context);
    if (!(element instanceof JSClass)) return;
    JSClass<?> start = (JSClass<?>)element;
    Set<JSClass<?>> visited = new HashSet<>();
    // The start is marked before anything is processed, so a hierarchy that leads back to it never
    // reports it again as a parent.
    visited.add(start);
    if (includeSelf && !processor.processClass(start)) return;
    // With onlyDirectParents the walk stops after the start's own parents.
    iterateParents(start, processor, visited, !onlyDirectParents, includeInterfaces);
  }

  /**
   * Depth first: a parent's own parents come before its next sibling, and super classes come
   * before interfaces. Returns false as soon as the processor does, which ends the whole walk.
   */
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
    // A class reached twice, through a diamond or a cycle, is skipped, but the walk goes on.
    if (!visited.add(parent)) return true;
    if (!processor.processClass(parent)) return false;
    // Below the first level, deep is passed on as true. It can only be false at the first level.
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

  /** Takes the qualified names of classes (with their files) until it returns false. */
  public interface NamespaceProcessor {
    boolean process(String qName, com.intellij.openapi.vfs.VirtualFile file);
  }

  /** Gives the processor every class of the project that extends or implements the named class, directly or not. */
  public static void iterateSubclasses(@NotNull PsiElement context, @Nullable String className, @NotNull NamespaceProcessor processor) {
    // Scans every key of the class index over the whole project, so the cost grows with the number
    // of classes in the project, each with its own hierarchy walk.
    if (className == null) return;
    com.intellij.openapi.project.Project project = context.getProject();
    com.intellij.psi.search.GlobalSearchScope scope = com.intellij.psi.search.GlobalSearchScope.allScope(project);
    com.intellij.psi.stubs.StubIndex index = com.intellij.psi.stubs.StubIndex.getInstance();
    for (String name : index.getAllKeys(com.intellij.lang.javascript.psi.stubs.JSClassIndex.KEY, project)) {
      for (com.intellij.lang.javascript.psi.JSElement element : com.intellij.psi.stubs.StubIndex.getElements(
             com.intellij.lang.javascript.psi.stubs.JSClassIndex.KEY, name, project, scope, com.intellij.lang.javascript.psi.JSElement.class)) {
        // Elements that are not classes, and the named class itself, are never reported.
        if (!(element instanceof JSClass) || className.equals(((JSClass<?>)element).getQualifiedName())) continue;
        // An array, so that the anonymous processor can set it.
        boolean[] found = {false};
        iterateTypeHierarchy(((JSClass<?>)element).getQualifiedName(), new com.intellij.lang.javascript.psi.resolve.JSHierarchyProcessor() {
          @Override
          public boolean processNamespace(String serializedType, com.intellij.openapi.vfs.VirtualFile scope) {
            // Namespaces and object literals do not decide anything; the walk goes on past them.
            return true;
          }

          @Override
          public boolean processObjectLiteral(com.intellij.lang.javascript.psi.JSObjectLiteralExpression literal) {
            return true;
          }

          @Override
          public boolean processClass(JSClass aClass) {
            // Stops the walk at the first parent with the name, so found stays true once it is
            // set.
            found[0] = className.equals(aClass.getQualifiedName());
            return !found[0];
          }
        }, context);
        // A false from the processor ends the scan over all remaining classes.
        if (found[0] && !processor.process(((JSClass<?>)element).getQualifiedName(), element.getContainingFile().getVirtualFile())) return;
      }
    }
  }
}

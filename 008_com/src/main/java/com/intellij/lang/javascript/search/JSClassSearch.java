package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the classes that extend a class or implement an interface, among the classes of the class index.
 */
public final class JSClassSearch {
  private JSClassSearch() { }

  /** The classes (and interfaces) that extend the class; with checkDeep, theirs too. */
  @NotNull
  public static Query<JSClass> searchClassInheritors(@NotNull JSClass<?> jsClass, boolean checkDeep) {
    return processor -> search(jsClass, checkDeep, false, processor);
  }

  /** The classes that implement the interface (directly, or with checkDeep through other interfaces and classes). */
  @NotNull
  public static Query<JSClass> searchInterfaceImplementations(@NotNull JSClass<?> anInterface, boolean checkDeep) {
    return processor -> search(anInterface, checkDeep, true, processor);
  }

  /**
   * Breadth-first walk from the base class. Each class is reported at most once, and the base
   * itself is never reported, even where a cycle leads back to it. The walk returns false as soon
   * as the processor asks to stop.
   */
  private static boolean search(@NotNull JSClass<?> base, boolean checkDeep, boolean implementations, @NotNull Processor<? super JSClass> processor) {
    // Every indexed class in the base's resolve scope, gathered once per search. Each queued class
    // scans this whole list, so the cost grows with the index size times the number of classes
    // reached.
    List<JSClass<?>> all = allClasses(base);
    Set<JSClass<?>> found = new HashSet<>();
    Deque<JSClass<?>> queue = new ArrayDeque<>();
    queue.add(base);
    while (!queue.isEmpty()) {
      JSClass<?> current = queue.poll();
      for (JSClass<?> candidate : all) {
        // The found set keeps a class reached by two paths (say, one implementing two reached
        // interfaces) from being reported twice, and it also ends cycles.
        if (found.contains(candidate) || candidate.isEquivalentTo(base)) continue;
        // A direct match is a superclass or implemented interface that is equivalent to the
        // current class, not the same object.
        boolean direct = contains(candidate.getSuperClasses(), current) || contains(candidate.getImplementedInterfaces(), current);
        if (!direct) continue;
        found.add(candidate);
        // Interfaces that extend the interface are walked through even without checkDeep, but
        // never reported. So a class implementing a sub-interface still counts as an
        // implementation.
        if (implementations && candidate.isInterface()) {
          queue.add(candidate);
          continue;
        }
        if (!processor.process(candidate)) return false;
        if (checkDeep) queue.add(candidate);
      }
    }
    return true;
  }

  private static boolean contains(@NotNull JSClass<?>[] classes, @NotNull JSClass<?> aClass) {
    for (JSClass<?> c : classes) {
      if (c.isEquivalentTo(aClass)) return true;
    }
    return false;
  }

  @NotNull
  private static List<JSClass<?>> allClasses(@NotNull JSClass<?> context) {
    Project project = context.getProject();
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(context);
    List<JSClass<?>> result = new ArrayList<>();
    for (String key : StubIndex.getInstance().getAllKeys(JSClassIndex.KEY, project)) {
      for (JSElement element : StubIndex.getElements(JSClassIndex.KEY, key, project, scope, JSElement.class)) {
        // The same class can come under several keys; the contains check keeps one copy.
        if (element instanceof JSClass && !result.contains(element)) result.add((JSClass<?>)element);
      }
    }
    return result;
  }
}

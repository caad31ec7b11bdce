package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

/** Accepts the classes that are (or, unless strict, inherit from) the base class of the qualified name. */
public class PublicInheritorFilter implements Condition<JSClass> {
  @NotNull private final String myBaseClassFqn;
  private final boolean myStrict;

  /**
   * The project and scope are not kept; only the name and the strict flag decide the result.
   */
  public PublicInheritorFilter(@NotNull Project project, @NotNull String baseClassFqn, @NotNull GlobalSearchScope scope, boolean strict) {
    myBaseClassFqn = baseClassFqn;
    myStrict = strict;
  }

  @Override
  public boolean value(JSClass aClass) {
    // The base class itself passes only when not strict.
    if (myBaseClassFqn.equals(aClass.getQualifiedName())) return !myStrict;
    boolean[] found = {false};
    // The walk tests ancestors against the base name and stops as soon as one matches.
    JSClassUtils.processClassesInHierarchy(aClass, false, (com.intellij.lang.javascript.ecmascript6.TypeScriptUtil.JSClassHierarchyProcessor)(parent, substitutor, fromImplements) -> {
      if (myBaseClassFqn.equals(parent.getQualifiedName())) found[0] = true;
      // Returning false stops the walk once the base is found.
      return !found[0];
    });
    return found[0];
  }
}

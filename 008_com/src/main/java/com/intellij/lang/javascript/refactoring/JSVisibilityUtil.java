package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visibility of members: who may use what by its access modifier and where it is used from.
 */
public final class JSVisibilityUtil {
  private JSVisibilityUtil() { }

  /** Whether the name reads as private by convention ("_name") or is an ECMAScript private name ("#name"). */
  public static boolean seemsToBePrivateSymbol(@Nullable String name) {
    return name != null && name.length() > 1 && (name.charAt(0) == '_' || name.charAt(0) == '#');
  }

  /**
   * The qualified names of the declarations around the context, innermost first (a method's class, the class's
   * namespace, ...).
   */
  @NotNull
  public static List<JSQualifiedName> calculateContextNames(@Nullable PsiElement context) {
    List<JSQualifiedName> result = new ArrayList<>();
    for (PsiElement e = context; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof JSQualifiedNamedElement) {
        String name = ((JSQualifiedNamedElement)e).getQualifiedName();
        if (name != null && !name.isEmpty()) result.add(JSQualifiedNameImpl.fromQualifiedName(name));
      }
    }
    return result;
  }

  /**
   * Whether a member with the access type can be used from a place: private only from its own declaration (the
   * nearest level), protected from within it or what inherits it, package-local from the same file's package, public
   * from anywhere.
   */
  public static boolean isAccessible(@NotNull JSPsiElementBase element, @NotNull JSAttributeList.AccessType accessType, boolean sameLevel,
                                     boolean withinScope, boolean sameFile) {
    switch (accessType) {
      case PRIVATE:
        return sameLevel && withinScope;
      case PROTECTED:
        return withinScope;
      case PACKAGE_LOCAL:
        return sameFile || withinScope;
      default:
        return true;
    }
  }
}

package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;

/**
 * Conflicts that a refactoring meets when it moves code to another place.
 */
public final class JSRefactoringConflictsUtil {
  private JSRefactoringConflictsUtil() { }

  /** A class member that the place cannot use with the member's access gives a conflict at the place. */
  public static void checkClassMemberAccessibilityConflicts(@NotNull PsiElement place, @NotNull JSAttributeListOwner member,
                                                            @NotNull JSVisibilityUtil.Options options,
                                                            @NotNull MultiMap<PsiElement, String> conflicts) {
    JSAttributeList attributeList = member.getAttributeList();
    // A member with no attribute list is taken as public.
    JSAttributeList.AccessType current = attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
    JSAttributeList.AccessType needed = JSVisibilityUtil.getEscalatedVisibility(member, place, null, options);
    // This reports only when the place needs more access than the member has. For example, needing
    // PROTECTED (2) on a PRIVATE (0) member conflicts, while PUBLIC on PROTECTED does not.
    if (openness(needed) > openness(current)) {
      String name = member instanceof PsiNamedElement ? ((PsiNamedElement)member).getName() : member.getText();
      // The access type's name is made readable, e.g. PACKAGE_LOCAL becomes "package local".
      conflicts.putValue(place, name + " is " + current.name().toLowerCase().replace('_', ' ') + " and will not be accessible from here");
    }
  }

  /**
   * A member of the class with the name (and, for a function, the kind) of the member given gives a conflict at that member: the
   * class already contains it.
   */
  public static void checkMemberExist(@NotNull JSAttributeListOwner member, @NotNull com.intellij.lang.javascript.psi.ecmal4.JSClass targetClass,
                                      @NotNull MultiMap<PsiElement, String> conflicts) {
    String name = member instanceof PsiNamedElement ? ((PsiNamedElement)member).getName() : null;
    // An unnamed member cannot clash by name, so nothing is reported.
    if (name == null) return;
    // Functions are matched by name and kind, so a getter and a setter of the same name do not
    // clash. Anything else is matched as a field by name.
    PsiElement existing = member instanceof com.intellij.lang.javascript.psi.JSFunction
                          ? targetClass.findFunctionByNameAndKind(name, ((com.intellij.lang.javascript.psi.JSFunction)member).getKind())
                          : targetClass.findFieldByName(name);
    if (existing != null) {
      // The conflict is keyed on the member already in the class, not on the moved one.
      conflicts.putValue(existing, com.intellij.openapi.util.text.StringUtil.capitalize(
        com.intellij.refactoring.util.RefactoringUIUtil.getDescription(targetClass, false) + " already contains " +
        com.intellij.refactoring.util.RefactoringUIUtil.getDescription(existing, false)));
    }
  }

  /**
   * A place that cannot use the member once its access is the new visibility (an access type's name) gives a conflict at the
   * place; the member is named with its parent where withParent is set.
   */
  public static void checkAccessibility(@NotNull JSAttributeListOwner member, @org.jetbrains.annotations.Nullable com.intellij.lang.javascript.psi.ecmal4.JSClass targetClass,
                                        @NotNull String newVisibility, @NotNull PsiElement place,
                                        @NotNull MultiMap<PsiElement, String> conflicts, boolean withParent,
                                        @NotNull JSVisibilityUtil.Options options) {
    // newVisibility must be the name of an AccessType constant, such as "PACKAGE_LOCAL". Any other
    // string makes valueOf throw IllegalArgumentException.
    JSAttributeList.AccessType visibility = JSAttributeList.AccessType.valueOf(newVisibility);
    // When a target class is given, the required access is worked out for that class, not for the
    // member.
    PsiElement owner = targetClass != null ? targetClass : member;
    JSAttributeList.AccessType needed = JSVisibilityUtil.getEscalatedVisibility(owner, place, null, options);
    if (openness(needed) > openness(visibility)) {
      conflicts.putValue(place, com.intellij.openapi.util.text.StringUtil.capitalize(
        com.intellij.refactoring.util.RefactoringUIUtil.getDescription(member, withParent) + " with " +
        newVisibility.toLowerCase().replace('_', ' ') + " visibility will not be accessible from here"));
    }
  }

  private static int openness(@NotNull JSAttributeList.AccessType accessType) {
    // Positions rank access from closed to open: PRIVATE 0, PACKAGE_LOCAL 1, PROTECTED 2, PUBLIC
    // 3. Any other type gives -1, below private.
    return java.util.Arrays.asList(JSAttributeList.AccessType.PRIVATE, JSAttributeList.AccessType.PACKAGE_LOCAL,
                                   JSAttributeList.AccessType.PROTECTED, JSAttributeList.AccessType.PUBLIC).indexOf(accessType);
  }
}

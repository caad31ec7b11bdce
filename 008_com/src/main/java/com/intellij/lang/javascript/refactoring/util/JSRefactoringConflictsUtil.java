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
    JSAttributeList.AccessType current = attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
    JSAttributeList.AccessType needed = JSVisibilityUtil.getEscalatedVisibility(member, place, null, options);
    if (openness(needed) > openness(current)) {
      String name = member instanceof PsiNamedElement ? ((PsiNamedElement)member).getName() : member.getText();
      conflicts.putValue(place, name + " is " + current.name().toLowerCase().replace('_', ' ') + " and will not be accessible from here");
    }
  }

  private static int openness(@NotNull JSAttributeList.AccessType accessType) {
    return java.util.Arrays.asList(JSAttributeList.AccessType.PRIVATE, JSAttributeList.AccessType.PACKAGE_LOCAL,
                                   JSAttributeList.AccessType.PROTECTED, JSAttributeList.AccessType.PUBLIC).indexOf(accessType);
  }
}

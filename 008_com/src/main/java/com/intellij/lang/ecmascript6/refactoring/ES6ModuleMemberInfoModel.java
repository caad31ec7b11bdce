package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoModel;

import org.jetbrains.annotations.NotNull;

/**
 * The members of a module offered for moving: each may be checked on its own (module members have no abstract state).
 */
public class ES6ModuleMemberInfoModel implements MemberInfoModel<JSQualifiedNamedElement, ES6ModuleMemberInfo> {
  @NotNull private final PsiElement mySourceModuleOrFile;

  public ES6ModuleMemberInfoModel(@NotNull PsiElement sourceModuleOrFile) {
    mySourceModuleOrFile = sourceModuleOrFile;
  }

  @Override
  public boolean isMemberEnabled(ES6ModuleMemberInfo member) {
    // A member whose element or source module went invalid, say after an edit, cannot be checked.
    return member.getMember().isValid() && mySourceModuleOrFile.isValid();
  }

  @Override
  public boolean isCheckedWhenDisabled(ES6ModuleMemberInfo member) {
    // Disabled members are never shown as checked.
    return false;
  }

  @Override
  public boolean isAbstractEnabled(ES6ModuleMemberInfo member) {
    // Module members have no abstract form, so the abstract checkbox is always off.
    return false;
  }

  @Override
  public boolean isAbstractWhenDisabled(ES6ModuleMemberInfo member) {
    return false;
  }

  @Override
  public int checkForProblems(@NotNull ES6ModuleMemberInfo member) {
    // No member is ever flagged, since moving one does not depend on the others.
    return OK;
  }

  @Override
  public String getTooltipText(ES6ModuleMemberInfo member) {
    return null;
  }

  /**
   * Checking one member changes nothing for the others, so there is nothing to update.
   */
  @Override
  public void memberInfoChanged(@NotNull MemberInfoChange<JSQualifiedNamedElement, ES6ModuleMemberInfo> event) {
  }
}

// Stand-in for the host IDE's platform: which members of a member table may be checked, and why one may be a problem.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> extends MemberInfoChangeListener<T, M> {
  int OK = 0;
  int WARNING = 1;
  int ERROR = 2;

  boolean isMemberEnabled(M member);

  boolean isCheckedWhenDisabled(M member);

  boolean isAbstractEnabled(M member);

  boolean isAbstractWhenDisabled(M member);

  /** OK, WARNING or ERROR for the member as the members stand. */
  int checkForProblems(M member);

  String getTooltipText(M member);
}

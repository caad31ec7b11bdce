// Stand-in for the host IDE's platform: told when members of a member table change (checked, unchecked).
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoChangeListener<T extends PsiElement, M extends MemberInfoBase<T>> {
  void memberInfoChanged(MemberInfoChange<T, M> event);
}

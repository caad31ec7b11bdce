// Stand-in for the host IDE's platform: a member offered in a refactoring's table of members: the member, its shown name, whether
// it is checked.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public abstract class MemberInfoBase<T extends PsiElement> {
  protected final T myMember;
  protected String displayName;
  private boolean isChecked;

  protected MemberInfoBase(T member) {
    myMember = member;
  }

  public T getMember() { return myMember; }

  public String getDisplayName() { return displayName; }

  public boolean isChecked() { return isChecked; }

  public void setChecked(boolean checked) { isChecked = checked; }

  @Override
  public String toString() { return displayName; }
}

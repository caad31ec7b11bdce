/*
 * Shows module members as a checkable table for the selection refactoring. The visibility,
 * override and abstract columns have no meaning for module members, so they stay blank or fixed.
 */
package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.refactoring.ui.AbstractMemberSelectionTable;
import com.intellij.ui.RowIcon;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class ES6ModuleMemberSelectionTable extends AbstractMemberSelectionTable<JSQualifiedNamedElement, ES6ModuleMemberInfo> {
  public ES6ModuleMemberSelectionTable(Collection<ES6ModuleMemberInfo> memberInfos, @Nullable MemberInfoModel<JSQualifiedNamedElement, ES6ModuleMemberInfo> memberInfoModel) {
    super(memberInfos, memberInfoModel, null);
  }

  @Override
  protected void setVisibilityIcon(ES6ModuleMemberInfo member, RowIcon icon) {
  }

  @Override
  protected Icon getOverrideIcon(ES6ModuleMemberInfo member) {
    return null;
  }

  @Nullable
  @Override
  protected Object getAbstractColumnValue(ES6ModuleMemberInfo memberInfo) {
    // Every row reports not abstract, and the next method keeps that cell read-only for any row.
    return Boolean.FALSE;
  }

  @Override
  protected boolean isAbstractColumnEditable(int rowIndex) {
    return false;
  }
}

// Stand-in for the host IDE's platform: the table of members a refactoring offers: a check box and the member's name a row (the
// abstract column where shown); checking a row tells the listeners.
package com.intellij.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.ui.RowIcon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractMemberSelectionTable<T extends PsiElement, M extends MemberInfoBase<T>> extends JTable {
  protected final List<M> myMemberInfos;
  protected final MemberInfoModel<T, M> myMemberInfoModel;
  protected final String myAbstractColumnHeader;
  private final List<MemberInfoChangeListener<T, M>> myListeners = new ArrayList<>();
  private boolean myShowColumns = true;

  protected AbstractMemberSelectionTable(Collection<M> memberInfos, MemberInfoModel<T, M> memberInfoModel, String abstractColumnHeader) {
    myMemberInfos = new ArrayList<>(memberInfos);
    myMemberInfoModel = memberInfoModel;
    myAbstractColumnHeader = abstractColumnHeader;
    setModel(new AbstractTableModel() {
      @Override
      public int getRowCount() { return myMemberInfos.size(); }

      @Override
      public int getColumnCount() { return myShowColumns && myAbstractColumnHeader != null ? 3 : 2; }

      @Override
      public String getColumnName(int column) { return column == 0 ? "" : column == 1 ? "Member" : myAbstractColumnHeader; }

      @Override
      public Class<?> getColumnClass(int column) { return column == 1 ? String.class : Boolean.class; }

      @Override
      public Object getValueAt(int row, int column) {
        M member = myMemberInfos.get(row);
        return column == 0 ? member.isChecked() : column == 1 ? member.getDisplayName() : getAbstractColumnValue(member);
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 0 ? myMemberInfoModel == null || myMemberInfoModel.isMemberEnabled(myMemberInfos.get(row))
                           : column == 2 && isAbstractColumnEditable(row);
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
        if (column != 0) return;
        M member = myMemberInfos.get(row);
        member.setChecked(Boolean.TRUE.equals(value));
        MemberInfoChange<T, M> change = new MemberInfoChange<>(List.of(member));
        for (MemberInfoChangeListener<T, M> listener : myListeners) listener.memberInfoChanged(change);
        fireTableDataChanged();
      }
    });
  }

  public void setShowColumns(boolean showColumns) {
    myShowColumns = showColumns;
    ((AbstractTableModel)getModel()).fireTableStructureChanged();
  }

  public void addMemberInfoChangeListener(MemberInfoChangeListener<T, M> listener) {
    myListeners.add(listener);
  }

  /** The checked members. */
  public Collection<M> getSelectedMemberInfos() {
    List<M> result = new ArrayList<>();
    for (M member : myMemberInfos) if (member.isChecked()) result.add(member);
    return result;
  }

  protected abstract Object getAbstractColumnValue(M memberInfo);

  protected abstract boolean isAbstractColumnEditable(int rowIndex);

  /**
   * Never called in this stub, so rows show no icons; the platform's table draws visibility and
   * override icons beside the member.
   */
  protected abstract void setVisibilityIcon(M memberInfo, RowIcon icon);

  protected abstract Icon getOverrideIcon(M memberInfo);
}

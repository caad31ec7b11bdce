// Stand-in for the host IDE's platform: the Delete action: deletes the selection through the delete provider of the data context.
package com.intellij.ide.actions;

import com.intellij.ide.DeleteProvider;
import com.intellij.ide.TitledHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

public class DeleteAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
    if (provider instanceof TitledHandler) e.getPresentation().setText(((TitledHandler)provider).getActionTitle());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
    if (provider != null) provider.deleteElement(e.getDataContext());
  }
}

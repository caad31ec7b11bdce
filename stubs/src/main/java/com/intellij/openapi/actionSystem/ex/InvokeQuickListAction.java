// Stand-in for the host IDE's platform: shows a quick list as a popup of its actions (the registered actions of its ids); the
// chosen one is performed with the event's data context.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;

import java.util.ArrayList;
import java.util.List;

public class InvokeQuickListAction extends AnAction {
  private final QuickList myQuickList;

  public InvokeQuickListAction(QuickList quickList) {
    super(quickList.getName(), quickList.getDescription(), null);
    myQuickList = quickList;
  }

  public QuickList getQuickList() { return myQuickList; }

  @Override
  public void actionPerformed(AnActionEvent e) {
    List<AnAction> actions = new ArrayList<>();
    for (String id : myQuickList.getActionIds()) {
      AnAction action = QuickList.SEPARATOR_ID.equals(id) ? null : ActionManager.getInstance().getAction(id);
      if (action != null) actions.add(action);
    }
    BaseListPopupStep<AnAction> step = new BaseListPopupStep<AnAction>(myQuickList.getName(), actions) {
      @Override
      public String getTextFor(AnAction value) { return value.getTemplatePresentation().getText(); }

      @Override
      public PopupStep onChosen(AnAction selectedValue, boolean finalChoice) {
        return doFinalStep(() -> ActionUtil.performActionDumbAwareWithCallbacks(
          selectedValue, AnActionEvent.createFromDataContext(ActionPlaces.EDITOR_POPUP, null, e.getDataContext())));
      }
    };
    JBPopupFactory.getInstance().createListPopup(step).showInBestPositionFor(e.getDataContext());
  }
}

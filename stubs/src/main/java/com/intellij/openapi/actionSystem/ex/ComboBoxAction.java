// Stand-in for the host IDE's platform: a toolbar action shown as a combo box button; clicking it pops up the actions of a group,
// and the one chosen is performed. With no window here the popup is a choice asked of the user (Messages' choose dialog).
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.ui.Messages;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class ComboBoxAction extends AnAction {
  protected abstract DefaultActionGroup createPopupActionGroup(JComponent button);

  protected DefaultActionGroup createPopupActionGroup(JComponent button, DataContext dataContext) {
    return createPopupActionGroup(button);
  }

  /** The button the toolbar shows for the action. */
  public JComponent createCustomComponent(Presentation presentation) {
    return new ComboBoxButton(this, presentation);
  }

  /** Shows the popup: the actions of the group (separators left out) to choose from; performs the chosen one with the event's data. */
  @Override
  public void actionPerformed(AnActionEvent e) {
    DefaultActionGroup group = createPopupActionGroup(new ComboBoxButton(this, e.getPresentation()), e.getDataContext());
    List<AnAction> actions = new ArrayList<>();
    for (AnAction action : group.getChildren(e)) if (!(action instanceof Separator)) actions.add(action);
    String title = e.getPresentation().getText() == null ? "" : e.getPresentation().getText();
    String[] texts = new String[actions.size()];
    StringBuilder message = new StringBuilder(title);
    for (int i = 0; i < texts.length; i++) {
      texts[i] = actions.get(i).getTemplatePresentation().getText();
      message.append(i == 0 ? ": " : ", ").append(i).append(" ").append(texts[i]);
    }
    int chosen = Messages.showChooseDialog(message.toString(), title, texts, texts.length == 0 ? null : texts[0], null);
    if (chosen < 0) return;
    ActionUtil.performActionDumbAware(actions.get(chosen), AnActionEvent.createFromDataContext(e.getPlace(), null, e.getDataContext()));
  }

  /** The combo box button: its text is the presentation's; a click shows the popup. */
  public static class ComboBoxButton extends JButton {
    private final ComboBoxAction myAction;
    private final Presentation myPresentation;

    public ComboBoxButton(ComboBoxAction action, Presentation presentation) {
      super(presentation.getText(), presentation.getIcon());
      myAction = action;
      myPresentation = presentation;
    }

    /** Whether the button shows the arrow of a combo box. */
    protected boolean isArrowVisible(Presentation presentation) { return true; }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
      super.fireActionPerformed(event);
      myAction.actionPerformed(AnActionEvent.createFromDataContext("Toolbar", myPresentation, DataManager.getInstance().getDataContext(this)));
    }
  }
}

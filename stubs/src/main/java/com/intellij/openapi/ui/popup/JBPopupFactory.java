// Stand-in for the host IDE's platform: makes popups. A list popup has no window here: the test dialog (Messages) chooses among its values' texts,
// as for any list to choose from (asked with the title and the numbered texts); the choice goes to the step (its final work runs once the popup closed).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.Messages;

import java.awt.Dimension;
import java.util.List;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** A popup to choose an item of the list. */
  public <T> PopupChooserBuilder<T> createListPopupBuilder(javax.swing.JList<T> list) { return new PopupChooserBuilder<>(list); }

  public BalloonBuilder createBalloonBuilder(javax.swing.JComponent content) { return new BalloonBuilder(content); }

  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferableFocusComponent) {
    // The focus component is ignored in this stub; the platform focuses it when the popup opens.
    return new ComponentPopupBuilder(content);
  }

  /** Where a popup for the data context goes: by its component (or nowhere in particular). */
  public com.intellij.ui.awt.RelativePoint guessBestPopupLocation(DataContext dataContext) {
    java.awt.Component component = com.intellij.openapi.actionSystem.PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    return new com.intellij.ui.awt.RelativePoint(component, new java.awt.Point(0, 0));
  }

  public ListPopup createListPopup(PopupStep<?> step) {
    return new ListPopup() {
      @Override
      public PopupStep<?> getListStep() {
        return step;
      }

      @Override
      public void showInBestPositionFor(DataContext dataContext) {
        choose(step);
      }

      @Override
      public void setSize(Dimension size) {
      }
    };
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void choose(PopupStep step) {
    List<Object> values = step.getValues();
    String[] texts = new String[values.size()];
    for (int i = 0; i < texts.length; i++) texts[i] = step.getTextFor(values.get(i));
    StringBuilder message = new StringBuilder(step.getTitle());
    for (int i = 0; i < texts.length; i++) message.append(i == 0 ? ": " : ", ").append(i).append(" ").append(texts[i]);
    int chosen = Messages.showChooseDialog(message.toString(), step.getTitle(), texts, texts.length == 0 ? null : texts[0], null);
    if (chosen < 0) return;
    PopupStep next = step.onChosen(values.get(chosen), true);
    if (next != PopupStep.FINAL_CHOICE) choose(next);
    else if (step.getFinalRunnable() != null) step.getFinalRunnable().run();
  }
}

// Stand-in for the host IDE's platform: a table with a toolbar of add, edit and remove buttons above it (each button enabled as its updater says).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class ToolbarDecorator {
  private final JTable myTable;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myEditAction;
  private AnActionButtonRunnable myRemoveAction;
  private AnActionButtonUpdater myEditUpdater;
  private AnActionButtonUpdater myRemoveUpdater;

  private ToolbarDecorator(JTable table) {
    myTable = table;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
    myEditAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    myRemoveAction = action;
    return this;
  }

  public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
    myEditUpdater = updater;
    return this;
  }

  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
    myRemoveUpdater = updater;
    return this;
  }

  private final java.util.List<AnActionButton> myExtraActions = new java.util.ArrayList<>();

  /** A button of its own after the others: enabled as its update says (when the table's selection or data change), clicked it
   *  performs the action with the click as the event's input event. */
  public ToolbarDecorator addExtraAction(AnActionButton action) {
    myExtraActions.add(action);
    return this;
  }

  /** Leaves out the move up and move down buttons (this toolbar has none). */
  public ToolbarDecorator disableUpDownActions() { return this; }

  public JPanel createPanel() {
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    addButton(toolbar, "Add", myAddAction, null);
    addButton(toolbar, "Edit", myEditAction, myEditUpdater);
    addButton(toolbar, "Remove", myRemoveAction, myRemoveUpdater);
    for (AnActionButton action : myExtraActions) addExtraButton(toolbar, action);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }

  private void addExtraButton(JToolBar toolbar, AnActionButton action) {
    JButton button = new JButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
    Runnable update = () -> {
      AnActionEvent event = AnActionEvent.createFromDataContext("ToolbarDecorator", null, DataContext.EMPTY_CONTEXT);
      button.setEnabled(ActionUtil.lastUpdateAndCheckDumb(action, event, false));
    };
    myTable.getSelectionModel().addListSelectionListener(e -> update.run());
    myTable.getModel().addTableModelListener(e -> update.run());
    update.run();
    button.addActionListener(e -> {
      java.awt.event.MouseEvent click = new java.awt.event.MouseEvent(button, java.awt.event.MouseEvent.MOUSE_CLICKED, e.getWhen(), e.getModifiers(), 0, 0, 1, false);
      ActionUtil.performActionDumbAware(action, AnActionEvent.createFromInputEvent(click, "ToolbarDecorator", null, DataContext.EMPTY_CONTEXT));
    });
    toolbar.add(button);
  }

  private void addButton(JToolBar toolbar, String text, AnActionButtonRunnable action, AnActionButtonUpdater updater) {
    if (action == null) return;
    AnActionButton actionButton = new AnActionButton(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        action.run(this);
      }
    };
    JButton button = new JButton(text);
    button.addActionListener(e -> action.run(actionButton));
    // Without an updater the button is always enabled here; the platform also disables edit and
    // remove while nothing is selected.
    if (updater != null) {
      // Checked only on selection changes, so the button starts enabled; the platform's toolbar
      // updates its buttons on its own.
      myTable.getSelectionModel().addListSelectionListener(e -> button.setEnabled(
        updater.isEnabled(AnActionEvent.createFromDataContext("ToolbarDecorator", null, DataContext.EMPTY_CONTEXT))));
    }
    toolbar.add(button);
  }
}

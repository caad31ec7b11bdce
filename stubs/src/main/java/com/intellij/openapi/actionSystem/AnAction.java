// Stand-in for the host IDE's platform: an action a user can run: its template presentation (text, description, icon), update
// (fills the presentation of an event) and actionPerformed.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() { }

  public AnAction(String text) { this(text, null, null); }

  public AnAction(Icon icon) { this(null, null, icon); }

  public AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() { return myTemplatePresentation; }

  /** Fills the event's presentation (enabled, visible, text) for the event's data context. */
  public void update(AnActionEvent e) { }

  public abstract void actionPerformed(AnActionEvent e);

  /** Takes the source's text, icon and shortcuts (nothing when there is no source). */
  public final void copyFrom(AnAction source) {
    if (source == null) return;
    myTemplatePresentation.copyFrom(source.getTemplatePresentation());
    myShortcutSet = source.myShortcutSet;
  }

  /**
   * Only stores the set: no key binding is made on the component, and the other overload and
   * unregisterCustomShortcutSet do nothing, unlike the platform.
   */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) { myShortcutSet = shortcutSet; }

  /** Removes the action's shortcuts from the component. */
  public final void unregisterCustomShortcutSet(JComponent component) { }

  public final ShortcutSet getShortcutSet() { return myShortcutSet; }

  /** Registers the action's own shortcuts on the component (for the life of the parent). */
  public final void registerCustomShortcutSet(JComponent component, com.intellij.openapi.Disposable parentDisposable) { }

  @Override
  public String toString() { return String.valueOf(myTemplatePresentation.getText()); }
}

// Stand-in for the host IDE's platform: the bar shown above an editor: a text and a row of links or buttons.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditorNotificationPanel extends JPanel {
  protected final JLabel myLabel = new JLabel();
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public EditorNotificationPanel() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
  }

  public void setText(String text) { myLabel.setText(text); }

  public String getText() { return myLabel.getText(); }

  /** Adds a link that runs the action when followed. */
  public HyperlinkLabel createActionLabel(String text, Runnable action) {
    HyperlinkLabel label = new HyperlinkLabel(text, action);
    myLinksPanel.add(label);
    return label;
  }

  /** The background of the host's toolbars, which the bar takes. */
  public static Color getToolbarBackground() { return new Color(0xF2F2F2); }

  /** A link of the bar: a label that runs its action when followed. */
  public static class HyperlinkLabel extends JLabel {
    private final Runnable myAction;

    public HyperlinkLabel(String text, Runnable action) {
      super(text);
      myAction = action;
    }

    public void doClick() { myAction.run(); }
  }
}

package com.intellij.lang.javascript.refactoring.ui;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nullable;

/**
 * The visibility a refactoring gives what it changes: one radio button a choice, "escalate" (as visible as its usages need),
 * "as is" and the modifiers; configureOptions says which are offered.
 */
public class JSVisibilityPanel extends JPanel {
  /**
   * VISIBILITIES and TEXTS are parallel: the same length and order, index for index.
   * configureOptions's parameter order depends on that order too.
   */
  private static final String[] VISIBILITIES = {"escalate", "as is", "public", "protected", "internal", "private"};
  private static final String[] TEXTS = {"Escalate", "As is", "Public", "Protected", "Internal", "Private"};

  /**
   * Insertion order is kept, so getVisibility scans the buttons in the order shown.
   */
  private final Map<String, JRadioButton> myButtons = new LinkedHashMap<>();

  public JSVisibilityPanel() {
    super(new GridLayout(0, 1));
    setBorder(BorderFactory.createTitledBorder("Visibility"));
    // The group allows at most one selected button, so getVisibility has one answer at most.
    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < VISIBILITIES.length; i++) {
      JRadioButton button = new JRadioButton(TEXTS[i]);
      group.add(button);
      add(button);
      myButtons.put(VISIBILITIES[i], button);
    }
  }

  /** Which choices are offered, in the order escalate, as is, public, protected, internal, private. */
  public void configureOptions(boolean escalate, boolean asIs, boolean isPublic, boolean isProtected, boolean isInternal, boolean isPrivate) {
    boolean[] shown = {escalate, asIs, isPublic, isProtected, isInternal, isPrivate};
    // Hidden buttons keep any selection they had. Only their visibility changes here.
    for (int i = 0; i < VISIBILITIES.length; i++) myButtons.get(VISIBILITIES[i]).setVisible(shown[i]);
  }

  public void setVisibility(@Nullable String visibility) {
    JRadioButton button = visibility == null ? null : myButtons.get(visibility);
    // An unknown or null visibility changes nothing, and the previous selection stays.
    if (button != null) button.setSelected(true);
  }

  /** The chosen visibility, or null when none is. */
  @Nullable
  public String getVisibility() {
    for (Map.Entry<String, JRadioButton> entry : myButtons.entrySet()) {
      if (entry.getValue().isSelected()) return entry.getKey();
    }
    return null;
  }
}

// Stand-in for the host IDE's platform: a settings component of one named object (a detail of a master-details page): its name
// and its options panel.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class NamedConfigurable<T> implements Configurable {
  private final boolean myNameEditable;
  private final Runnable myUpdateTree;
  private JPanel myWholePanel;

  protected NamedConfigurable() { this(false, null); }

  protected NamedConfigurable(boolean isNameEditable, Runnable updateTree) {
    myNameEditable = isNameEditable;
    myUpdateTree = updateTree;
  }

  public boolean isNameEditable() { return myNameEditable; }

  public abstract void setDisplayName(String name);

  public abstract T getEditableObject();

  public abstract String getBannerSlogan();

  public abstract JComponent createOptionsPanel();

  /** Tells the master's tree that the name or state shown changed. */
  protected void updateTree() {
    if (myUpdateTree != null) myUpdateTree.run();
  }

  @Override
  public JComponent createComponent() {
    if (myWholePanel == null) {
      myWholePanel = new JPanel(new BorderLayout());
      myWholePanel.add(new JLabel(getBannerSlogan()), BorderLayout.NORTH);
      JComponent options = createOptionsPanel();
      if (options != null) myWholePanel.add(options, BorderLayout.CENTER);
    }
    return myWholePanel;
  }

  @Override
  public void disposeUIResources() { myWholePanel = null; }

  @Override
  public String toString() { return getDisplayName(); }
}

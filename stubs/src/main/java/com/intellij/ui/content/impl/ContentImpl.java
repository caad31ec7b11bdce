// Stand-in for the host IDE's platform: a tab: component, name, whether it can be closed, its toolbar's actions and data.
package com.intellij.ui.content.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.content.Content;

import javax.swing.JComponent;

public class ContentImpl extends UserDataHolderBase implements Content {
  private JComponent myComponent;
  private final String myDisplayName;
  private boolean myCloseable = true;
  private ActionGroup myActions;
  private com.intellij.ui.content.ContentManager myManager;

  public ContentImpl(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  /**
   * isLockable is ignored in this stub; the platform's content keeps it.
   */
  public ContentImpl(JComponent component, String displayName, boolean isLockable) {
    this(component, displayName);
  }

  @Override
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void setComponent(JComponent component) {
    myComponent = component;
  }

  @Override
  public com.intellij.ui.content.ContentManager getManager() {
    return myManager;
  }

  @Override
  public void setManager(com.intellij.ui.content.ContentManager manager) {
    myManager = manager;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public boolean isCloseable() {
    return myCloseable;
  }

  @Override
  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }

  /**
   * Ignored in this stub; the platform's content keeps the computable to focus when the tab is
   * selected.
   */
  @Override
  public void setPreferredFocusedComponent(Computable<JComponent> computable) {
  }

  @Override
  public void setActions(ActionGroup actions, String place, JComponent contextComponent) {
    myActions = actions;
  }

  @Override
  public ActionGroup getActions() {
    return myActions;
  }

  private boolean myShouldDisposeContent;
  private boolean myDisposed;

  @Override
  public void setShouldDisposeContent(boolean value) {
    myShouldDisposeContent = value;
  }

  @Override
  public void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    if (myShouldDisposeContent && myComponent instanceof com.intellij.openapi.Disposable) {
      com.intellij.openapi.util.Disposer.dispose((com.intellij.openapi.Disposable)myComponent);
    }
  }

  @Override
  public String toString() {
    return myDisplayName;
  }
}

// Stand-in for the host IDE's platform: a tool window: its tabs (in a tabbed pane) and whether it is available, shown and has a stripe button.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.TabbedPaneContentUI;
import com.intellij.ui.content.impl.ContentManagerImpl;

import javax.swing.SwingConstants;

public class ToolWindowImpl implements ToolWindow {
  private final String myId;
  private final ContentManager myContentManager;
  private volatile boolean myAvailable = true;
  private volatile boolean myVisible;
  private volatile boolean myShowStripeButton = true;
  private volatile javax.swing.Icon myIcon;

  public ToolWindowImpl(String id, boolean canCloseContent) {
    myId = id;
    myContentManager = new ContentManagerImpl(new TabbedPaneContentUI(SwingConstants.TOP), canCloseContent, null);
  }

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public ContentManager getContentManager() {
    return myContentManager;
  }

  @Override
  public void setIcon(javax.swing.Icon icon) {
    myIcon = icon;
  }

  public javax.swing.Icon getIcon() {
    return myIcon;
  }

  @Override
  public boolean isAvailable() {
    return myAvailable;
  }

  @Override
  public void setAvailable(boolean available) {
    myAvailable = available;
  }

  @Override
  public boolean isVisible() {
    return myVisible;
  }

  @Override
  public void show(Runnable runnable) {
    myVisible = true;
    myShowStripeButton = true;
    if (runnable != null) runnable.run();
  }

  @Override
  public void hide(Runnable runnable) {
    myVisible = false;
    if (runnable != null) runnable.run();
  }

  @Override
  public boolean isShowStripeButton() {
    return myShowStripeButton;
  }

  @Override
  public void setShowStripeButton(boolean show) {
    myShowStripeButton = show;
  }
}

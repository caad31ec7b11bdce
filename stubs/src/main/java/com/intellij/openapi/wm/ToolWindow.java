// Stand-in for the host IDE's platform: a tool window of a project: its tabs, whether it is available, shown, and has a stripe button.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public interface ToolWindow {
  String getId();

  ContentManager getContentManager();

  void setIcon(javax.swing.Icon icon);

  boolean isAvailable();

  void setAvailable(boolean available);

  boolean isVisible();

  /** Shows the window, then runs the runnable (when not null). */
  void show(Runnable runnable);

  void hide(Runnable runnable);

  boolean isShowStripeButton();

  void setShowStripeButton(boolean show);
}

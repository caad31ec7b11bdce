/*
 * Manages the project's "Docker" tool window, showing or hiding it as availability changes. Before
 * the inherited listeners are set up, it schedules a check that creates the window if it is
 * missing and hides it when the contribution cannot contribute to the project. That check is
 * skipped when the "ide.service.view" registry key is on. Hiding both closes the window and
 * removes its stripe button.
 */
package com.intellij.docker.view;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowFactory;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowManager;

import icons.DockerIcons;

import org.jetbrains.annotations.NotNull;

public class DockerToolWindowManager extends ServersToolWindowManager {
  public static final String WINDOW_ID = "Docker";

  public DockerToolWindowManager(Project project) {
    super(project, WINDOW_ID, DockerIcons.Docker_toolwin);
  }

  @NotNull
  @Override
  protected ServersToolWindowFactory getFactory() {
    // A fresh factory, and with it a fresh DockerViewContribution, is built on each call.
    return new DockerToolWindowFactory();
  }

  @Override
  public void setupListeners() {
    setupInitialAvailability();
    super.setupListeners();
  }

  private void setupInitialAvailability() {
    if (Registry.is("ide.service.view")) {
      return;
    }

    ToolWindowManagerEx manager = getToolWindowManagerEx();
    // The check runs later through the tool window manager, so the project may already be disposed
    // by then; that is why it is checked first.
    manager.invokeLater(() -> {
      if (getProject().isDisposed()) {
        return;
      }
      ToolWindow toolWindow = manager.getToolWindow(WINDOW_ID);
      if (toolWindow == null) {
        toolWindow = createToolWindow(getProject(), manager, true);
      }
      if (!getFactory().getContribution().canContribute(getProject())) {
        hideToolWindow(toolWindow);
      }
    });
  }

  @Override
  protected void doUpdateWindowAvailable(@NotNull ToolWindow toolWindow, boolean showIfAvailable, boolean available) {
    // Unavailable always hides the window; available shows it only when showIfAvailable is true,
    // and otherwise leaves it as it is.
    if (available) {
      if (showIfAvailable) {
        showToolWindow(toolWindow);
      }
    }
    else {
      hideToolWindow(toolWindow);
    }
  }

  protected void showToolWindow(@NotNull ToolWindow toolWindow) {
    // show(null) is skipped only when the window is available and its stripe button is visible.
    // After hideToolWindow, for example, the stripe button is off, so the window is shown again.
    boolean isShowing = toolWindow.isAvailable() && toolWindow.isShowStripeButton();
    if (!isShowing) {
      toolWindow.show(null);
    }
  }

  protected void hideToolWindow(@NotNull ToolWindow toolWindow) {
    // The window is hidden through the manager by WINDOW_ID, then its stripe button is switched
    // off so it also disappears from the side bar.
    getToolWindowManagerEx().hideToolWindow(WINDOW_ID, true);
    toolWindow.setShowStripeButton(false);
  }

  private ToolWindowManagerEx getToolWindowManagerEx() {
    return ToolWindowManagerEx.getInstanceEx(getProject());
  }
}

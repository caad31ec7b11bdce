// Stand-in for the host IDE's platform: the run layout with a grid of tabs, its own left toolbar and the actions shown there.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.actionSystem.AnAction;

import java.util.List;

public interface RunnerLayoutUiImpl extends RunnerLayoutUi {
  void setLeftToolbarVisible(boolean value);

  void setContentToolbarBefore(boolean value);

  /** The actions of the layout's left toolbar. */
  List<AnAction> getActions();
}

// Stand-in for the host IDE's platform: a Run Anything provider whose values are actions: running one performs it.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import javax.swing.Icon;

public abstract class RunAnythingAnActionProvider<V extends AnAction> implements RunAnythingProvider<V> {
  @Override
  public void execute(DataContext dataContext, V value) {
    value.actionPerformed(AnActionEvent.createFromDataContext("RunAnything", null, dataContext));
  }

  @Override
  public Icon getIcon(V value) { return value.getTemplatePresentation().getIcon(); }

  @Override
  public RunAnythingHelpItem getHelpItem(DataContext dataContext) { return null; }
}

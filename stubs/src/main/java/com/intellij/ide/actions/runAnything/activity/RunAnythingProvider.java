// Stand-in for the host IDE's platform: a provider of the Run Anything popup (extension point runAnything.executionProvider): the values
// it offers for a typed pattern, the one matching a command, and what running one does.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Collection;

import javax.swing.Icon;

public interface RunAnythingProvider<V> {
  ExtensionPointName<RunAnythingProvider> EP_NAME = ExtensionPointName.create("com.intellij.runAnything.executionProvider");

  /** The value a typed command runs, or null. */
  V findMatchingValue(DataContext dataContext, String pattern);

  Collection<V> getValues(DataContext dataContext, String pattern);

  void execute(DataContext dataContext, V value);

  String getCommand(V value);

  Icon getIcon(V value);

  String getCompletionGroupTitle();

  RunAnythingHelpItem getHelpItem(DataContext dataContext);

  /** The description the help item shows (none by default). */
  default String getHelpDescription() { return null; }
}

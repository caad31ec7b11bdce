/*
 * Lists the npm scripts provider under an "npm" title in the Run Anything help.
 */
package com.intellij.lang.javascript.buildTools.runAnywhere;

import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider;
import com.intellij.ide.actions.runAnything.groups.RunAnythingHelpGroup;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Help group for the npm scripts provider in the Run Anything popup.
 */
public class NpmScriptsRunAnythingHelpGroup extends RunAnythingHelpGroup {
  @NotNull
  public Collection getProviders() {
    // Holds the registered NpmRunAnythingProvider extension, or is empty when no such extension is
    // registered.
    return ContainerUtil.createMaybeSingletonList(RunAnythingProvider.EP_NAME.findExtension(NpmRunAnythingProvider.class));
  }

  @NotNull
  public String getTitle() {
    return "npm";
  }
}

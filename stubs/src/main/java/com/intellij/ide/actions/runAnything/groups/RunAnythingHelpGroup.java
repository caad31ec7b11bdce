// Stand-in for the host IDE's platform: a group of the Run Anything help (extension point runAnything.helpGroup): its title and providers.
package com.intellij.ide.actions.runAnything.groups;

import java.util.Collection;

public abstract class RunAnythingHelpGroup {
  public abstract String getTitle();

  public abstract Collection getProviders();
}

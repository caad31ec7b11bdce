// Stand-in for the host IDE's platform: a usage view descriptor with the usual text for the references found.
package com.intellij.refactoring.ui;

import com.intellij.usageView.UsageViewDescriptor;

public abstract class UsageViewDescriptorAdapter implements UsageViewDescriptor {
  @Override
  public String getCodeReferencesText(int usagesCount, int filesCount) {
    return "References to be changed (" + usagesCount + " usage" + (usagesCount == 1 ? "" : "s") + " in " + filesCount + " file" + (filesCount == 1 ? "" : "s") + ")";
  }
}

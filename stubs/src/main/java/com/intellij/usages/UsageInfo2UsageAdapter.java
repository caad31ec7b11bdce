// Stand-in for the host IDE's platform: a usage over its usage info.
package com.intellij.usages;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

public class UsageInfo2UsageAdapter implements Usage {
  private final UsageInfo myUsageInfo;

  public UsageInfo2UsageAdapter(UsageInfo usageInfo) { myUsageInfo = usageInfo; }

  public PsiElement getElement() { return myUsageInfo.getElement(); }
}

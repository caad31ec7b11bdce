// Stand-in for the host IDE's platform: the bean of an intention (intentionAction with child elements className and category):
// the action offered at the caret wherever its isAvailable says so.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;

public class IntentionActionBean extends AbstractExtensionPointBean {
  public static final com.intellij.openapi.extensions.ExtensionPointName<IntentionActionBean> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.intentionAction");

  public String className;
  public String category;
  private IntentionAction myInstance;

  public synchronized IntentionAction getInstance() {
    if (myInstance == null) myInstance = instantiateClass(className);
    return myInstance;
  }
}

// Stand-in for the IDE's IntelliLang plug-in: an injection the user asked for: the language, the text put before and after the
// host's text, for the support of a language. Its places (patterns of hosts) are not modelled: it accepts no host by place.
package org.intellij.plugins.intelliLang.inject.config;

import com.intellij.psi.PsiElement;

public class BaseInjection {
  private final String mySupportId;
  private String myDisplayName = "";
  private String myInjectedLanguageId = "";
  private String myPrefix = "";
  private String mySuffix = "";

  public BaseInjection(String id) { mySupportId = id; }

  public String getSupportId() { return mySupportId; }
  public String getDisplayName() { return myDisplayName; }
  public void setDisplayName(String displayName) { myDisplayName = displayName; }
  public String getInjectedLanguageId() { return myInjectedLanguageId; }
  public void setInjectedLanguageId(String injectedLanguageId) { myInjectedLanguageId = injectedLanguageId; }
  public String getPrefix() { return myPrefix; }
  public void setPrefix(String prefix) { myPrefix = prefix; }
  public String getSuffix() { return mySuffix; }
  public void setSuffix(String suffix) { mySuffix = suffix; }

  /** Whether a place of the injection takes the element (no places are modelled: none does). */
  public boolean acceptsPsiElement(PsiElement element) { return false; }

  public BaseInjection copy() { return new BaseInjection(mySupportId).copyFrom(this); }

  public BaseInjection copyFrom(BaseInjection other) {
    myDisplayName = other.getDisplayName();
    myInjectedLanguageId = other.getInjectedLanguageId();
    myPrefix = other.getPrefix();
    mySuffix = other.getSuffix();
    return this;
  }
}

// Stand-in for the host IDE's platform: the bean of a local inspection (localInspection language="ID" shortName="..."
// implementationClass="..."): the language it checks (with its dialects; every language when none is given), the name it is
// known by (else the inspection's own) and whether it runs unless a profile turns it on.
package com.intellij.codeInspection;

import com.intellij.lang.LanguageExtensionPoint;

public class LocalInspectionEP extends LanguageExtensionPoint<LocalInspectionTool> {
  public String shortName;
  /**
   * True here, unlike IntelliJ, where it is false.
   */
  public boolean enabledByDefault = true;
}

// Stand-in for the host IDE's platform: the parameter info handlers of the languages (codeInsight.parameterInfo).
package com.intellij.lang;

import com.intellij.lang.parameterInfo.ParameterInfoHandler;

public final class LanguageParameterInfo extends LanguageExtension<ParameterInfoHandler> {
  public static final LanguageParameterInfo INSTANCE = new LanguageParameterInfo();

  private LanguageParameterInfo() { super("com.intellij.codeInsight.parameterInfo"); }
}

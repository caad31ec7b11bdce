// Stand-in for the host IDE's platform: the parameter hints providers by language.
package com.intellij.codeInsight.hints;

import com.intellij.lang.LanguageExtension;

public final class InlayParameterHintsExtension extends LanguageExtension<InlayParameterHintsProvider> {
  public static final InlayParameterHintsExtension INSTANCE = new InlayParameterHintsExtension();

  private InlayParameterHintsExtension() {
    super("com.intellij.codeInsight.parameterNameHints");
  }
}

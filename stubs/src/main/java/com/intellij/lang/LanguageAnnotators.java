// Stand-in for the host IDE's platform: the registry of annotators (extension point annotator).
package com.intellij.lang;

import com.intellij.lang.annotation.Annotator;

public final class LanguageAnnotators extends LanguageExtension<Annotator> {
  public static final LanguageAnnotators INSTANCE = new LanguageAnnotators();

  private LanguageAnnotators() { super("com.intellij.annotator"); }
}

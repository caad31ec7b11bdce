// Stand-in for the host's spellchecker plug-in: the registry of spellchecking strategies (extension point spellchecker.support).
package com.intellij.spellchecker.tokenizer;

import com.intellij.lang.LanguageExtension;

public final class LanguageSpellchecking extends LanguageExtension<SpellcheckingStrategy> {
  public static final LanguageSpellchecking INSTANCE = new LanguageSpellchecking();

  private LanguageSpellchecking() { super("com.intellij.spellchecker.support"); }
}

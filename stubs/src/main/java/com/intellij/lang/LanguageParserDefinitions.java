// Stand-in for the host IDE's platform: the registry of parser definitions (extension point lang.parserDefinition).
package com.intellij.lang;

public final class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private LanguageParserDefinitions() { super("com.intellij.lang.parserDefinition"); }
}

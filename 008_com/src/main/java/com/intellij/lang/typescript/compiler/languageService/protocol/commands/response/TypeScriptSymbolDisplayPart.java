package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

/**
 * A piece of the text the service shows for a symbol (its signature, its type), with the kind of the piece ("keyword",
 * "parameterName", "punctuation", ...).
 */
public class TypeScriptSymbolDisplayPart {
  public String text;
  /**
   * The kind lets a part be coloured alone; the texts joined give the whole.
   */
  public String kind;
}

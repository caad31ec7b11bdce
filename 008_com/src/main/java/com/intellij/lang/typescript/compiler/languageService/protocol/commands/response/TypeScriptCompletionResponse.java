package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;

/**
 * The service's completion entries.
 */
public class TypeScriptCompletionResponse implements JSLanguageServiceResponse {
  public CompletionEntryDetail[] body;

  /** An entry: its name, its kind ("function", "method", "var", ...) and the kind's modifiers, and the parts of its signature. */
  public static class CompletionEntryDetail {
    public String name;
    public String kind;
    /**
     * A comma-separated list such as "export,declare", empty where there are none.
     */
    public String kindModifiers;
    /**
     * The parts' texts joined in order give the text shown.
     */
    public TypeScriptSymbolDisplayPart[] displayParts;
  }
}

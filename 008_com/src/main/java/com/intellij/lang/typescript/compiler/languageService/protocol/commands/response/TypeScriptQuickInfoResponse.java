package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;

/**
 * The service's quick info of a symbol: its declaration and type as one plain text ("(property) Box<T>.value: T").
 */
public class TypeScriptQuickInfoResponse implements JSLanguageServiceResponse {
  /**
   * One plain string; the kind and the type are not given apart.
   */
  public String displayString;
}

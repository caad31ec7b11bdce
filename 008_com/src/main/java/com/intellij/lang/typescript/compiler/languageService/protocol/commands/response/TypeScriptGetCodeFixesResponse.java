package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;

/**
 * The fixes the service offers for errors.
 */
public class TypeScriptGetCodeFixesResponse implements JSLanguageServiceResponse {
  /**
   * One entry a fix; each can edit several files.
   */
  public TypeScriptCodeActionInfo[] body;
}

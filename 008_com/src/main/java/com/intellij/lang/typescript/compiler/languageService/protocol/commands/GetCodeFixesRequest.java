package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/**
 * The error codes the service has fixes for ("getSupportedCodeFixes").
 */
public class GetCodeFixesRequest extends TypeScriptCommandWithArguments<Object> {
  public GetCodeFixesRequest() {
    // No arguments, so the arguments field stays null.
    super("getSupportedCodeFixes");
  }
}

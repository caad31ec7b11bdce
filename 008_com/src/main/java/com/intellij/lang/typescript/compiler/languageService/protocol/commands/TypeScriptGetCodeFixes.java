package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;

import org.jetbrains.annotations.NotNull;

/**
 * The fixes of errors at a range of a file ("getCodeFixes"), kept while the file stays as it is.
 */
public class TypeScriptGetCodeFixes extends TypeScriptCommandWithArguments<TypeScriptGetCodeFixesRequestArgs> implements JSLanguageServiceCacheableCommand {
  /**
   * Being cacheable, the command is matched to earlier answers by its arguments, which is why
   * those define equals and hashCode by value.
   */
  public TypeScriptGetCodeFixes(@NotNull TypeScriptGetCodeFixesRequestArgs args) {
    super("getCodeFixes", args);
  }
}

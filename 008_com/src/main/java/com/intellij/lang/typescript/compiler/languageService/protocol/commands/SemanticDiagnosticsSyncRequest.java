package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The semantic errors of a file ("semanticDiagnosticsSync"), answered at once.
 */
public class SemanticDiagnosticsSyncRequest extends TypeScriptCommandWithArguments<TypeScriptFileObject> implements JSLanguageServiceCacheableCommand {
  /**
   * Cacheable, so the queue may answer it from kept results until a command that is not cacheable
   * is sent.
   */
  public SemanticDiagnosticsSyncRequest(@NotNull String path, @Nullable String projectFileName) {
    super("semanticDiagnosticsSync", TypeScriptFileObject.create(path, projectFileName));
  }
}

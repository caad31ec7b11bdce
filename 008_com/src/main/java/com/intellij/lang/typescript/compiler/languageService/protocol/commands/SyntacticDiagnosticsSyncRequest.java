package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The syntactic errors of a file ("syntacticDiagnosticsSync"), answered at once.
 */
public class SyntacticDiagnosticsSyncRequest extends TypeScriptCommandWithArguments<TypeScriptFileObject> implements JSLanguageServiceCacheableCommand {
  public SyntacticDiagnosticsSyncRequest(@NotNull String path, @Nullable String projectFileName) {
    // Cacheable like the other diagnostics requests: answered from kept results until a command
    // that is not cacheable is sent.
    super("syntacticDiagnosticsSync", TypeScriptFileObject.create(path, projectFileName));
  }
}

package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The suggestion errors of a file ("suggestionDiagnosticsSync"), answered at once.
 */
public class SuggestionDiagnosticsSyncRequest extends TypeScriptCommandWithArguments<TypeScriptFileObject> implements JSLanguageServiceCacheableCommand {
  public SuggestionDiagnosticsSyncRequest(@NotNull String path, @Nullable String projectFileName) {
    // A null config stays null. Equal path and config texts give equal commands, because the
    // argument's equality goes by those texts.
    super("suggestionDiagnosticsSync", TypeScriptFileObject.create(path, projectFileName));
  }
}

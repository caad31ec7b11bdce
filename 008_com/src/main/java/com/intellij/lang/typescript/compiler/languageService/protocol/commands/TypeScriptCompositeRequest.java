package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The requests of a composite command sent as one ("composite").
 */
public class TypeScriptCompositeRequest extends TypeScriptCommandWithArguments<List<JSLanguageServiceRequest>> {
  public TypeScriptCompositeRequest(@NotNull List<JSLanguageServiceRequest> requests) {
    // The requests go out as the arguments in list order, and equality follows the list's own
    // equals.
    super("composite", requests);
  }
}

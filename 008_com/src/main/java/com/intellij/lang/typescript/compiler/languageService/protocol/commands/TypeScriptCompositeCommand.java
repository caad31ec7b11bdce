package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Several commands that go to the service together, each turned into what it sends as if alone.
 */
public class TypeScriptCompositeCommand implements JSLanguageServiceCommand {
  @NotNull private final JSLanguageServiceCommand[] myNestedCommands;

  public TypeScriptCompositeCommand(@NotNull JSLanguageServiceCommand... nestedCommands) {
    // The array is held as passed, not copied, and getNestedCommands returns that same array, so
    // changes made to it show here.
    myNestedCommands = nestedCommands;
  }

  @NotNull
  public JSLanguageServiceCommand[] getNestedCommands() {
    return myNestedCommands;
  }
}

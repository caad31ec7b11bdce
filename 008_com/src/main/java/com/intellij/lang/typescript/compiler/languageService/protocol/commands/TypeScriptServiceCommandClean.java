package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.Nullable;

/**
 * What a "clean" of the compiled output asks of the services: to read again the config of the id given, or all configs.
 */
public class TypeScriptServiceCommandClean {
  /**
   * Null stands for every config.
   */
  @Nullable private final String myCompilerId;

  /** Every config (the flag only tells this constructor apart). */
  public TypeScriptServiceCommandClean(boolean all) {
    myCompilerId = null;
  }

  public TypeScriptServiceCommandClean(@Nullable String compilerId) {
    // A null id here also means every config, as the boolean constructor does.
    myCompilerId = compilerId;
  }

  /** The config's id, or null for every config. */
  @Nullable
  public String getCompilerId() {
    return myCompilerId;
  }
}

package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

/**
 * The parts the TypeScript service's answers share.
 */
public final class TypeScriptResponseCommon {
  /**
   * Holder of nested types only, never instantiated.
   */
  private TypeScriptResponseCommon() {
  }

  /** A place in a file: one-based line and offset in that line. */
  public static class Location {
    public int line;
    /**
     * One-based: the first character of a line is offset 1, not 0.
     */
    public int offset;
  }
}

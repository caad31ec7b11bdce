package com.intellij.lang.javascript.modules;

/** Makes the fixes that bring a module's name into a file. */
public final class ModuleFixCreator {
  private ModuleFixCreator() { }

  /** How a module is brought in: an ES6 import declaration, or a CommonJS require call. */
  public enum ModuleType {
    /**
     * The lower-case constant names stand as they are. Renaming them changes name() and valueOf().
     */
    es6, commonJS
  }
}

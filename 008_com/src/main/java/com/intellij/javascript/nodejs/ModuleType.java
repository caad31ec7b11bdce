package com.intellij.javascript.nodejs;

/** Where a module was found. */
public enum ModuleType {
  /**
   * These constants appear by name in the toString of CompletionModuleInfo and ResolvedModuleInfo.
   */
  NODE_MODULES_DIR,
  GLOBAL_FOLDER,
  GLOBALLY_INSTALLED,
  RESOURCE_ROOT,
  EXACT_PATH
}

package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import org.jetbrains.annotations.NotNull;

/**
 * Resolves type and namespace names of TypeScript: the declarations visible at the place, with ES6 and
 * "import x = require()" imports, then the global ones.
 */
public class TypeScriptImportHandler extends JSImportHandler {
  private static final TypeScriptImportHandler INSTANCE = new TypeScriptImportHandler();

  /**
   * The constructor is protected so subclasses can exist; other code shares the single instance
   * through getInstance.
   */
  protected TypeScriptImportHandler() {
  }

  @NotNull
  public static TypeScriptImportHandler getInstance() {
    // This is always the same instance, never a subclass.
    return INSTANCE;
  }
}

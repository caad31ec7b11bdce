package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which side of a named type is meant: the class or function itself (STATIC), its instances (INSTANCE), its prototype
 * object (PROTOTYPE), or not known (UNKNOWN). Member lookup knows only static and instance (JSContext): the prototype
 * side is looked up as instances.
 */
public enum JSTypeContext {
  STATIC, INSTANCE, PROTOTYPE, UNKNOWN;

  @NotNull
  public static JSTypeContext fromJSContext(@Nullable JSContext context) {
    // Null means not known.
    if (context == null) return UNKNOWN;
    switch (context) {
      case STATIC: return STATIC;
      case INSTANCE: return INSTANCE;
      // Any other JSContext value maps to UNKNOWN.
      default: return UNKNOWN;
    }
  }

  @NotNull
  public JSContext toJSContext() {
    switch (this) {
      case STATIC: return JSContext.STATIC;
      case INSTANCE:
      // The prototype side is looked up as instances, so PROTOTYPE comes back from fromJSContext
      // as INSTANCE.
      case PROTOTYPE: return JSContext.INSTANCE;
      default: return JSContext.UNKNOWN;
    }
  }
}

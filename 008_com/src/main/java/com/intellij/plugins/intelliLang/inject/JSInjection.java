/*
 * Holds the settings of one JavaScript injection: the inherited injection data plus a single flag
 * saying whether the injected code may be reformatted. copy and copyFrom carry the flag across.
 */
package com.intellij.plugins.intelliLang.inject;

import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.jetbrains.annotations.NotNull;

public class JSInjection extends BaseInjection {
  private boolean myIsFormattable;

  public JSInjection(@NotNull String supportId) {
    super(supportId);
  }

  public boolean canReformat() {
    return myIsFormattable;
  }

  public void setCanReformat(boolean canReformat) {
    myIsFormattable = canReformat;
  }

  @Override
  public JSInjection copy() {
    return new JSInjection(getSupportId()).copyFrom(this);
  }

  @Override
  public JSInjection copyFrom(@NotNull BaseInjection other) {
    super.copyFrom(other);
    // The flag is copied only from another JSInjection; for any other source it keeps its current
    // value, which is false on a fresh instance.
    JSInjection injection = other instanceof JSInjection ? (JSInjection)other : null;
    if (injection != null) {
      myIsFormattable = injection.canReformat();
    }
    return this;
  }
}

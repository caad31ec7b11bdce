// Stand-in for the host IDE's platform: one condition of a pattern, named for debugging.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  public PatternCondition(String debugMethodName) { myDebugMethodName = debugMethodName; }

  public abstract boolean accepts(T t, ProcessingContext context);

  @Override
  public String toString() { return myDebugMethodName; }
}

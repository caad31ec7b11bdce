package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A scope processor for one name (or every name, when null), written as a single execute.
 */
public abstract class JSResolveProcessorBase implements JSResolveProcessor {
  /**
   * Null means every name. This class only reports the name; it does not filter by it.
   */
  @Nullable private final String myName;

  protected JSResolveProcessorBase(@Nullable String name) {
    myName = name;
  }

  /**
   * A processor for the name the other processor looks for.
   */
  protected JSResolveProcessorBase(@NotNull JSResolveProcessor processor) {
    this(processor.getName());
  }

  /**
   * A processor for the name the other processor looks for (every name, when it is no resolve processor).
   */
  protected JSResolveProcessorBase(@NotNull com.intellij.psi.scope.PsiScopeProcessor processor) {
    // A plain scope processor carries no name, so the new processor is for every name rather than
    // failing the cast.
    this(processor instanceof JSResolveProcessor ? ((JSResolveProcessor)processor).getName() : null);
  }

  @Nullable
  @Override
  public String getName() {
    return myName;
  }
}

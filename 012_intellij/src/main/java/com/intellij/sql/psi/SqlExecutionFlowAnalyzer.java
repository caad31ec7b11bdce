package com.intellij.sql.psi;

import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells what running a statement does: whether it is pure (reads only), and if not, the kind of its effect.
 */
public interface SqlExecutionFlowAnalyzer<E> {
  /**
   * Whether the element is one the analyzer looks at as a whole (a statement).
   */
  boolean isAcceptable(@NotNull E element);

  /**
   * The flow of an acceptable element, null when there is nothing to tell.
   */
  @Nullable Flow analyze(@NotNull E element);

  /**
   * Call analyze only on elements that isAcceptable accepts; it may still return null.
   */
  interface Flow {
    /**
     * YES: it only reads; NO: it changes something; UNSURE: it may.
     */
    @NotNull ThreeState isPure();

    /**
     * The transformer's value for the kind of the effect.
     */
    <T> T transform(@NotNull FlowTransformer<T> transformer);
  }

  /**
   * One method per kind of effect; transform calls the one that matches the flow and returns its
   * value.
   */
  interface FlowTransformer<T> {
    T common();

    T dml();

    T ddl();

    T routine();
  }
}

// Stand-in for the host IDE's platform: an action a hint offers (run when the user accepts it).
package com.intellij.codeInsight.hint;

public interface QuestionAction {
  /** Runs the action; whether it did something. */
  boolean execute();
}

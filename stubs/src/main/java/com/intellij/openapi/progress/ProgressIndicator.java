// Stand-in for the host IDE's platform: the progress of a task: its texts and fraction, and its cancellation.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void cancel();
  boolean isCanceled();
  /** Throws ProcessCanceledException when the task was cancelled. */
  void checkCanceled();
  void setText(String text);
  String getText();
  void setText2(String text);
  void setFraction(double fraction);
  void setIndeterminate(boolean indeterminate);

  /** Keeps the texts, for popState to bring back (nothing is kept here). */
  default void pushState() { }

  default void popState() { }

  /** Starts showing the progress (nothing is shown here). */
  default void start() { }

  default void stop() { }

  /** Whether it blocks the user behind a modal dialog (never here). */
  default boolean isModal() { return false; }

  default boolean isIndeterminate() { return false; }
}

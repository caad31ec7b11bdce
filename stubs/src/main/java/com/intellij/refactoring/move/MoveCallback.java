// Stand-in for the host IDE's platform: told when a move refactoring is done.
package com.intellij.refactoring.move;

public interface MoveCallback {
  void refactoringCompleted();
}

// Stand-in for the host IDE's platform: what a toolbar decorator's button does.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}

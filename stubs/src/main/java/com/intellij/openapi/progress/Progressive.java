// Stand-in for the host IDE's platform: work that reports its progress to an indicator.
package com.intellij.openapi.progress;

@FunctionalInterface
public interface Progressive {
  void run(ProgressIndicator indicator);
}

// Stand-in for the host IDE's platform: something an element may stand for that is no element itself (a built-in function).
package com.intellij.pom;

public interface PomTarget extends Navigatable {
  boolean isValid();
}

// Stand-in for the host IDE's platform: one of the two sides of a two-sided diff.
package com.intellij.diff.util;

public enum Side {
  LEFT, RIGHT
}

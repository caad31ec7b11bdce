// Stand-in for the host IDE's platform: where a tab of a run's layout is placed in its grid.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  left, center, right, bottom
}

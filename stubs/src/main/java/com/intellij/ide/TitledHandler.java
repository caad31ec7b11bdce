// Stand-in for the host IDE's platform: a handler that names the action it performs.
package com.intellij.ide;

public interface TitledHandler {
  String getActionTitle();
}

// Stand-in for the host IDE's platform: an action shown as on or off (its presentation's SELECTED_PROPERTY).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

public interface Toggleable {
  Key<Boolean> SELECTED_PROPERTY = Key.create("selected");
}

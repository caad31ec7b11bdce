// Stand-in for the host IDE's platform: kept on an item of the completion list: whether it is offered while the user types (ALWAYS)
// or only on explicit completion.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.Key;

public enum LookupElementInteractivity {
  ALWAYS, EXPLICIT_ONLY;

  public static final Key<LookupElementInteractivity> KEY = Key.create("LookupElementInteractivity");
}

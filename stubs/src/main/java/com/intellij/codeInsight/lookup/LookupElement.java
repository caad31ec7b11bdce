// Stand-in for the host IDE's platform: an item of the completion list: the string it inserts and the object it stands for.
package com.intellij.codeInsight.lookup;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement {
  public abstract String getLookupString();

  /** Every string the item matches by (the lookup string among them). */
  public Set<String> getAllLookupStrings() { return Collections.singleton(getLookupString()); }

  public Object getObject() { return this; }

  @Override
  public String toString() { return getLookupString(); }
}

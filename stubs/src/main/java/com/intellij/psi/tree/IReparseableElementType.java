// Stand-in for the host IDE's platform: a lazy-parseable type whose node the IDE may parse again on its own after an edit inside it.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

/**
 * Has no isParsable check, which the platform consults before reparsing a node in place.
 */
public class IReparseableElementType extends ILazyParseableElementType {
  public IReparseableElementType(String debugName, Language language) { super(debugName, language); }
}

/*
 * Rebuilds an include directive by parsing the new text as a whole statement in the old
 * directive's context; the text must parse to an include directive for the cast to hold.
 */
package com.intellij.lang.javascript.psi.manipulators;

import com.intellij.lang.javascript.psi.ecmal4.impl.JSIncludeDirectiveImpl;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;

public class JSIncludeDirectiveManipulator extends JSAbstractElementManipulator<JSIncludeDirectiveImpl> {
  @Override
  protected JSIncludeDirectiveImpl createTree(String newText, JSIncludeDirectiveImpl property) {
    return (JSIncludeDirectiveImpl)JSChangeUtil.createStatementFromTextWithContext(newText, property).getPsi();
  }
}

package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSDocComment extends JSElement {
  /**
   * The browser a doc comment says its code is for; the constants come with the callers that name them.
   */
  enum BrowserFamily {
  }
}

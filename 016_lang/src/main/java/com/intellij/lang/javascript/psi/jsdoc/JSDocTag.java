package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A tag of a doc comment: its name ("@param"), its type in braces, its value or name-path, then its text.
 */
public interface JSDocTag extends JSElement {
  /** The word after the tag (and its type), where the tag takes no name-path ("x" of "@param {T} x text"). */
  JSDocTagValue getValue();

  /** The name-path after a tag that names something ("Point" of "@typedef {Object} Point"). */
  JSDocTagNamepath getNamepath();
}

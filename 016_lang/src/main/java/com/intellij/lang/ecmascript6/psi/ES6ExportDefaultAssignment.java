package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An {@code export default ...} statement.
 */
public interface ES6ExportDefaultAssignment extends JSElement {
}

package com.intellij.lang.ecmascript6.psi;

/**
 * A part of an import or export declaration (a specifier, a binding, a namespace import).
 */
public interface ES6ImportExportDeclarationPart extends com.intellij.lang.javascript.psi.JSElement {
}

package com.intellij.lang.ecmascript6.psi;

/**
 * The default binding an export declaration re-exports ("export x from \"m\"").
 */
public interface ES6ExportedDefaultBinding extends com.intellij.lang.javascript.psi.JSNamedElement, ES6ImportExportDeclarationPart {
}

package com.intellij.lang.ecmascript6.psi;

/**
 * The default binding of "export x from \"m\"" (an import that re-exports its default).
 */
public interface ES6ImportedExportedDefaultBinding extends ES6ImportedBinding, ES6ExportedDefaultBinding {
}

package com.intellij.lang.ecmascript6.psi;

/**
 * The alias of a named import ("b" in "import {a as b}").
 */
public interface ES6ImportSpecifierAlias extends ES6ImportExportSpecifierAlias {
}

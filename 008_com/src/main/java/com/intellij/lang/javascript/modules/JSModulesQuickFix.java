package com.intellij.lang.javascript.modules;

/**
 * A quick fix that installs or records npm modules (the npm-module inspection's fixes).
 */
public interface JSModulesQuickFix {
}

package com.intellij.lang.javascript.linter;

import com.intellij.codeInspection.LocalInspectionTool;

/**
 * The inspection of a JavaScript linter (ESLint, JSHint, StandardJS, ...): the file-level notifications of a linter are kept per
 * inspection class.
 */
public abstract class JSLinterInspection extends LocalInspectionTool {
}

package com.intellij.lang.javascript.frameworks.webpack;

import com.intellij.codeInspection.LocalInspectionTool;

/**
 * The inspection that stands for the webpack config's schema support: the schema providers of webpack configs answer only where
 * it is on in the profile and not suppressed.
 */
public class WebpackConfigHighlightingInspection extends LocalInspectionTool {
}

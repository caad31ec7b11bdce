package com.intellij.lang.javascript.psi;

/**
 * The test framework a file is written for; the constants come with the callers that name them.
 */
public enum JSTestFileType {
}

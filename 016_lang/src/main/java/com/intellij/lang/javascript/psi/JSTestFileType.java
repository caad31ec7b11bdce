package com.intellij.lang.javascript.psi;

/**
 * The test framework a file is written for; the constants come with the callers that name them.
 */
public enum JSTestFileType {
  /** Suites and specs as describe/it/test calls (Jasmine, Jest, Mocha's BDD interface). */
  JASMINE
}

package com.intellij.javascript.jest.scope;

/** What a Jest run covers: all tests of the config, one test file, a suite or a test of a file. */
public enum JestScopeKind {
  /**
   * Saved configurations store these constants by name(), so renaming a constant stops them from
   * being read.
   */
  ALL, TEST_FILE, SUITE, TEST
}

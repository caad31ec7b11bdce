package com.intellij.lang.javascript.index;

import com.intellij.util.indexing.ID;

/**
 * ActionScript's packages: the package names that files declare, each to what the file declares in it.
 */
public final class JSPackageIndex {
  /**
   * Keys are package names.
   */
  public static final ID<String, Object> INDEX_ID = ID.create("js.package.index");

  private JSPackageIndex() { }
}

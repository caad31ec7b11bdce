package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVariable;

/**
 * The stub of a variable (also of a field).
 */
public interface JSVariableStub<T extends JSVariable> extends JSQualifiedStub<T> {
  /**
   * Kept in the stub so it can be read without parsing the file.
   */
  boolean isConst();

  boolean isLocal();
}

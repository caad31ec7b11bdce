/*
 * Kinds of expected type, each answering isContextual: EXPECTED returns false, and each of the
 * other four constants returns true.
 */
package com.intellij.lang.javascript.psi;

public enum JSExpectedTypeKind {
  EXPECTED {
    public boolean isContextual() {
      return false;
    }
  },
  CONTEXTUAL {
    public boolean isContextual() {
      return true;
    }
  },
  WIDENING {
    @Override
    public boolean isContextual() {
      return true;
    }
  },
  CONTEXTUAL_FOR_INFERENCE {
    @Override
    public boolean isContextual() {
      return true;
    }
  },
  CONTEXTUAL_WITH_OVERLOADS {
    @Override
    public boolean isContextual() {
      return true;
    }
  } ;

  /**
   * Abstract, so every constant must define its own answer.
   */
  public abstract boolean isContextual();
}

package com.intellij.lang.javascript.psi.ecma6;

/**
 * The "extends" or "implements" list of a class or an interface.
 */
public interface ES6ReferenceList extends com.intellij.lang.javascript.psi.ecmal4.JSReferenceList {
  /**
   * What is wrong with the constructor a class expression in the list gives.
   */
  enum Errors {
    /**
     * NO_ERROR means the constructor is usable; each other constant names what failed.
     */
    NO_ERROR, NO_CONSTRUCTOR, CIRCLE, NO_COUNT_TYPE_ARGUMENTS, MANY_CONSTRUCTORS_WITH_DIFF_TYPES
  }
}

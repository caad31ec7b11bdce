package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Visits the members of a type hierarchy: the classes, the base types known only by their serialized name, and the
 * object literals that stand for a type. Each method returns false to stop the walk.
 */
public interface JSHierarchyProcessor {
  /**
   * The base type arrives as a string rather than an element, so a processor that needs the
   * declaration resolves it itself.
   */
  boolean processNamespace(String serializedType, VirtualFile scope);

  boolean processClass(JSClass clazz);

  boolean processObjectLiteral(JSObjectLiteralExpression objectLiteral);
}

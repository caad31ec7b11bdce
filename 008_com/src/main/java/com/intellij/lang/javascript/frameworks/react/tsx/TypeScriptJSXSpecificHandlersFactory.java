/*
 * Supplies TypeScript handlers for TSX by swapping in an expected-type evaluator that understands
 * JSX embedded content, while everything else is inherited from the TypeScript factory.
 */
package com.intellij.lang.javascript.frameworks.react.tsx;

import com.intellij.lang.javascript.frameworks.react.JSXSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.TypeScriptExpectedTypeEvaluator;
import com.intellij.lang.typescript.TypeScriptSpecificHandlersFactory;

import org.jetbrains.annotations.NotNull;

public class TypeScriptJSXSpecificHandlersFactory extends TypeScriptSpecificHandlersFactory {

  static private class TypeScriptJSXExpectedTypeEvaluator extends TypeScriptExpectedTypeEvaluator {

    TypeScriptJSXExpectedTypeEvaluator(JSExpression parent, JSExpectedTypeKind expectedTypeKind) {
      super(parent, expectedTypeKind);
    }

    @Override
    public void visitJSEmbeddedContent(final JSEmbeddedContent embeddedContent) {
      // A type derived from the JSX embedded content is stored as the result first. The superclass
      // visit still runs afterwards, and when nothing is derived, only the inherited handling
      // applies.
      JSType expectedType = JSXSpecificHandlersFactory.computeExpectedTypeFromEmbeddedContent(embeddedContent);
      if (expectedType != null) myResult = expectedType;
      super.visitJSEmbeddedContent(embeddedContent);
    }
  }


  @NotNull
  @Override
  public ExpectedTypeEvaluator newExpectedTypeEvaluator(JSExpression parent, JSExpectedTypeKind expectedTypeKind) {
    // Every evaluator this factory hands out is the JSX-aware subclass, whatever the expected-type
    // kind.
    return new TypeScriptJSXExpectedTypeEvaluator(parent, expectedTypeKind);
  }
}

/*
 * Supplies expected types for React and JSX code by plugging its own expected-type evaluator into
 * the ES6 handler factory. For a property of an object literal passed to a StyleSheet.create call,
 * the evaluator yields a composite of the Image, ScrollView and Text style types under both the
 * __React and React names. For JS embedded in an XML attribute value, it takes the type from the
 * attribute's descriptor through ReactXmlExtension. Any other node is handled by the inherited
 * evaluator logic.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.ecmascript6.ES6SpecificHandlersFactory;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.xml.XmlAttributeDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXSpecificHandlersFactory extends ES6SpecificHandlersFactory {
  @Override
  @NotNull
  public ExpectedTypeEvaluator newExpectedTypeEvaluator(JSExpression parent, JSExpectedTypeKind expectedTypeKind) {
    // Each request gets a fresh evaluator bound to the given parent expression and expectation
    // kind.
    return new JSXExpectedTypeEvaluator(parent, expectedTypeKind);
  }

  private static class JSXExpectedTypeEvaluator extends ExpectedTypeEvaluator {
    /**
     * Each name becomes two named types in visitJSProperty, so the composite always holds six
     * members.
     */
    private static final String[] STYLES = {"Image", "ScrollView", "Text"};

    JSXExpectedTypeEvaluator(JSExpression parent, JSExpectedTypeKind expectedTypeKind) {
      super(parent, expectedTypeKind);
    }

    @Override
    public void visitJSProperty(JSProperty node) {
      if (myParent instanceof JSObjectLiteralExpression) {
        // Searches strictly above the grandparent and stops at an execution scope, so an object
        // literal inside a function body that is itself passed to the call does not match.
        JSCallExpression call = PsiTreeUtil.getParentOfType(myGrandParent, JSCallExpression.class, true, JSExecutionScope.class);
        if (isStyleSheetCreate(call)) {
          final JSTypeSource source = JSTypeSourceFactory.createTypeSource(myParent, true);
          List<JSType> styles = new ArrayList<>(STYLES.length);
          for (String style : STYLES) {
            // Example: "Text" produces the named types __React.TextStyle and React.TextStyle, both
            // sourced from the object literal.
            styles.add(JSNamedTypeFactory.createType("__React." + style + "Style", source, JSContext.INSTANCE));
            styles.add(JSNamedTypeFactory.createType("React." + style + "Style", source, JSContext.INSTANCE));
          }
          // Returning here skips the inherited property handling, so the style composite is the
          // final result for this node.
          myResult = new JSCompositeTypeImpl(source, styles);
          return;
        }
      }
      super.visitJSProperty(node);
    }

    private static boolean isStyleSheetCreate(@Nullable JSCallExpression call) {
      // The callee must be a plain reference whose name matches StyleSheet.create; a call through
      // a computed or call-result callee is rejected, as is a null call.
      return call != null && call.getMethodExpression() instanceof JSReferenceExpression &&
             JSSymbolUtil.isAccurateReferenceExpressionName((JSReferenceExpression)call.getMethodExpression(), "StyleSheet", "create");
    }

    @Override
    public void visitJSEmbeddedContent(JSEmbeddedContent embeddedContent) {
      JSType expectedType = computeExpectedTypeFromEmbeddedContent(embeddedContent);
      // A null type leaves any earlier result untouched, and the base visitor still runs
      // afterwards either way.
      if (expectedType != null) {
        myResult = expectedType;
      }
      super.visitJSEmbeddedContent(embeddedContent);
    }
  }

  @Nullable
  public static JSType computeExpectedTypeFromEmbeddedContent(@NotNull JSEmbeddedContent embeddedContent) {
    // Expects JS content nested inside another embedded content block whose parent is an attribute
    // value, as in an attribute written with a braced expression; any other shape gives null.
    PsiElement parent = embeddedContent.getParent();
    if (parent instanceof JSEmbeddedContent) {
      PsiElement attrValueCandidate = parent.getParent();
      if (attrValueCandidate instanceof XmlAttributeValue) {
        final XmlAttribute attribute = PsiTreeUtil.getParentOfType(attrValueCandidate, XmlAttribute.class);
        if (attribute != null) {
          final XmlAttributeDescriptor descriptor = attribute.getDescriptor();
          return ReactXmlExtension.getType(descriptor);
        }
      }
    }
    return null;
  }
}

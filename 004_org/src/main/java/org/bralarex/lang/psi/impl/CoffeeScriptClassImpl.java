package org.bralarex.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.impl.ES6ClassExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A CoffeeScript class ("class A extends B" with its members indented below); it is an expression, the last of a body is returned. */
public class CoffeeScriptClassImpl extends ES6ClassExpressionImpl {
  public CoffeeScriptClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  public CoffeeScriptClassImpl(@NotNull JSClassStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  /** The properties of the body (its methods), the @-parameters of its methods and the fields they assign ("@name = ..."). */
  @NotNull
  @Override
  public Iterable<? extends JSElement> getMembers() {
    List<JSElement> result = new ArrayList<>();
    // Only direct children of the class are looked at; a property nested deeper is not a member.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof JSProperty)) continue;
      JSProperty property = (JSProperty)child;
      result.add(property);
      // A property whose value is not a function adds only itself.
      if (!(property.getValue() instanceof JSFunction)) continue;
      JSFunction method = (JSFunction)property.getValue();
      for (JSParameter parameter : method.getParameterVariables()) {
        // An @-parameter is told by its text alone: "(@size) ->" adds the parameter, "(size) ->"
        // does not.
        if (parameter.getText().startsWith("@")) result.add(parameter);
      }
      // findChildrenOfType searches every descendant, so "@x = 1" inside a nested function or
      // block also counts, and each assignment adds its own entry: two "@x = ..." give two
      // members.
      for (JSAssignmentExpression assignment : PsiTreeUtil.findChildrenOfType(method, JSAssignmentExpression.class)) {
        JSDefinitionExpression field = assignment.getDefinitionExpression();
        // Only targets qualified by a this expression are fields; a plain "x = 1" is a variable of
        // the method, not a member.
        if (field != null && field.getExpression() instanceof JSReferenceExpression &&
            ((JSReferenceExpression)field.getExpression()).getQualifier() instanceof JSThisExpression) result.add(field);
      }
    }
    return result;
  }
}

package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * A visitor of the JavaScript tree: each kind of element has its visit method, which by default
 * goes to the method of the more general kind, up to visitJSElement and visitElement.
 */
public class JSElementVisitor extends PsiElementVisitor {
  /**
   * Every visit method falls through to a more general one. Overriding a general method catches
   * all the kinds below it that are not overridden.
   */
  public void visitJSElement(JSElement node) {
    visitElement(node);
  }

  public void visitJSFile(JSFile node) {
    visitJSElement(node);
  }

  public void visitJSStatement(JSStatement node) {
    visitJSElement(node);
  }

  public void visitJSExpression(JSExpression node) {
    visitJSElement(node);
  }

  public void visitJSSourceElement(JSElement node) {
    visitJSElement(node);
  }

  public void visitJSBlock(JSBlockStatement node) {
    visitJSStatement(node);
  }

  public void visitJSVarStatement(JSVarStatement node) {
    visitJSStatement(node);
  }

  public void visitJSVariable(JSVariable node) {
    visitJSElement(node);
  }

  public void visitJSParameter(JSParameter node) {
    // A parameter reaches visitJSVariable before visitJSElement.
    visitJSVariable(node);
  }

  public void visitJSParameterList(JSParameterList node) {
    visitJSElement(node);
  }

  public void visitJSExpressionStatement(JSExpressionStatement node) {
    visitJSStatement(node);
  }

  public void visitJSIfStatement(JSIfStatement node) {
    visitJSStatement(node);
  }

  public void visitJSLoopStatement(JSLoopStatement node) {
    visitJSStatement(node);
  }

  public void visitJSForStatement(JSForStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSForInStatement(JSForInStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSWhileStatement(JSWhileStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSDoWhileStatement(JSDoWhileStatement node) {
    visitJSLoopStatement(node);
  }

  public void visitJSReturnStatement(JSReturnStatement node) {
    visitJSStatement(node);
  }

  public void visitJSThrowStatement(JSThrowStatement node) {
    visitJSStatement(node);
  }

  public void visitJSTryStatement(JSTryStatement node) {
    visitJSStatement(node);
  }

  public void visitJSBreakStatement(JSBreakStatement node) {
    visitJSStatement(node);
  }

  public void visitJSContinueStatement(JSContinueStatement node) {
    visitJSStatement(node);
  }

  public void visitJSLabeledStatement(JSLabeledStatement node) {
    visitJSStatement(node);
  }

  public void visitJSSwitchStatement(JSSwitchStatement node) {
    visitJSStatement(node);
  }

  public void visitJSCaseClause(JSCaseClause node) {
    visitJSElement(node);
  }

  public void visitJSFunctionDeclaration(JSFunction node) {
    visitJSElement(node);
  }

  public void visitJSFunctionExpression(JSFunctionExpression node) {
    // A function expression goes to visitJSExpression, not to visitJSFunctionDeclaration.
    visitJSExpression(node);
  }

  public void visitJSFunctionProperty(JSFunction node) {
    // A function property also reaches visitJSFunctionDeclaration.
    visitJSFunctionDeclaration(node);
  }

  public void visitJSClass(com.intellij.lang.javascript.psi.ecmal4.JSClass node) {
    visitJSElement(node);
  }

  public void visitJSAttributeList(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList node) {
    visitJSElement(node);
  }

  public void visitJSReferenceExpression(JSReferenceExpression node) {
    visitJSExpression(node);
  }

  public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
    visitJSExpression(node);
  }

  public void visitJSCallExpression(JSCallExpression node) {
    visitJSExpression(node);
  }

  public void visitJSNewExpression(JSNewExpression node) {
    // A new expression also reaches visitJSCallExpression, so call visitors see it unless it is
    // overridden.
    visitJSCallExpression(node);
  }

  public void visitJSArgumentList(JSArgumentList node) {
    visitJSElement(node);
  }

  public void visitJSLiteralExpression(JSLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSStringTemplateExpression(com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression node) {
    visitJSExpression(node);
  }

  public void visitES6TaggedTemplateExpression(com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression node) {
    visitJSExpression(node);
  }

  public void visitJSArrayLiteralExpression(JSArrayLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSObjectLiteralExpression(JSObjectLiteralExpression node) {
    visitJSExpression(node);
  }

  public void visitJSProperty(JSProperty node) {
    visitJSElement(node);
  }

  public void visitJSParenthesizedExpression(JSParenthesizedExpression node) {
    visitJSExpression(node);
  }

  public void visitJSBinaryExpression(JSBinaryExpression node) {
    visitJSExpression(node);
  }

  public void visitJSAssignmentExpression(JSAssignmentExpression node) {
    // An assignment also reaches visitJSBinaryExpression.
    visitJSBinaryExpression(node);
  }

  public void visitJSDefinitionExpression(JSDefinitionExpression node) {
    visitJSExpression(node);
  }

  public void visitJSConditionalExpression(JSConditionalExpression node) {
    visitJSExpression(node);
  }

  public void visitJSPrefixExpression(JSPrefixExpression node) {
    visitJSExpression(node);
  }

  public void visitJSPostfixExpression(JSPostfixExpression node) {
    visitJSExpression(node);
  }

  public void visitJSThisExpression(JSThisExpression node) {
    visitJSExpression(node);
  }

  public void visitJSSuperExpression(com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression node) {
    visitJSExpression(node);
  }

  public void visitJSYieldExpression(JSYieldExpression node) {
    visitJSExpression(node);
  }

  public void visitJSSpreadExpression(JSSpreadExpression node) {
    visitJSExpression(node);
  }

  public void visitJSEmbeddedContent(JSEmbeddedContent node) {
    visitJSElement(node);
  }

  public void visitJSDestructuringElement(JSDestructuringElement node) {
    // A destructuring element goes to visitJSStatement, not to visitJSVariable.
    visitJSStatement(node);
  }

  public void visitJSDestructuringObject(JSDestructuringObject node) {
    visitJSElement(node);
  }

  public void visitJSDestructuringArray(JSDestructuringArray node) {
    visitJSElement(node);
  }

  public void visitJSDocComment(com.intellij.lang.javascript.psi.jsdoc.JSDocComment node) {
    visitJSElement(node);
  }

  public void visitES6ImportDeclaration(com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration node) {
    visitJSStatement(node);
  }

  public void visitES6ExportDeclaration(com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration node) {
    visitJSStatement(node);
  }

  public void visitES6ExportDefaultAssignment(com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment node) {
    // An export default assignment goes to visitJSElement, not to visitJSStatement, unlike the
    // export declaration.
    visitJSElement(node);
  }

  public void visitES6NamedImports(com.intellij.lang.ecmascript6.psi.ES6NamedImports node) {
    visitJSElement(node);
  }

  public void visitTypeScriptClass(com.intellij.lang.javascript.psi.ecma6.TypeScriptClass node) {
    // A TypeScript class, interface and enum all reach visitJSClass.
    visitJSClass(node);
  }

  public void visitTypeScriptInterface(com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface node) {
    visitJSClass(node);
  }

  public void visitTypeScriptEnum(com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum node) {
    visitJSClass(node);
  }

  public void visitTypeScriptModule(com.intellij.lang.javascript.psi.ecma6.TypeScriptModule node) {
    visitJSElement(node);
  }

  public void visitTypeScriptTypeAlias(com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias node) {
    visitJSElement(node);
  }

  public void visitTypeScriptType(com.intellij.lang.javascript.psi.ecma6.TypeScriptType node) {
    visitJSElement(node);
  }

  public void visitTypeScriptEntityName(com.intellij.lang.typescript.psi.TypeScriptEntityName node) {
    visitJSElement(node);
  }

  public void visitTypeScriptConditionalType(com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptImportStatement(com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement node) {
    visitJSStatement(node);
  }

  public void visitTypeScriptParenthesizedType(com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptMappedTypeParameter(com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter node) {
    // This goes straight to visitElement, skipping visitJSElement.
    visitElement(node);
  }

  public void visitTypeScriptSingleType(com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptExportAssignment(com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment node) {
    visitJSStatement(node);
  }

  public void visitTypeScriptTypePredicate(com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptTupleType(com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptUnionOrIntersectionType(com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType node) {
    visitTypeScriptType(node);
  }

  public void visitTypeScriptTypeArgumentList(com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList node) {
    visitJSElement(node);
  }

  public void visitTypeScriptTypeParameterList(com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList node) {
    visitJSElement(node);
  }

  public void visitTypeScriptTypeParameter(com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter node) {
    visitJSElement(node);
  }

  public void visitTypeScriptPropertySignature(com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature node) {
    visitJSElement(node);
  }

  public void visitTypeScriptIndexSignature(com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature node) {
    visitJSElement(node);
  }

  public void visitTypeScriptFunctionSignature(com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature node) {
    // A function signature reaches visitJSFunctionDeclaration.
    visitJSFunctionDeclaration(node);
  }

  public void visitJSThrowExpression(com.intellij.lang.javascript.psi.JSThrowExpression node) {
    // A throw expression goes to visitJSExpression, not to visitJSThrowStatement.
    visitJSExpression(node);
  }

  public void visitTypeScriptCastExpression(com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression node) {
    visitJSExpression(node);
  }
}

/*
 * Builds replacement JavaScript and TypeScript functions for refactorings: getters, setters,
 * function expressions and declarations, object-literal methods, class members and arrow
 * functions. Each builder parses a small text template in the source function's context, then
 * moves the source's parameters, body, modifiers, return type and type parameters into the parsed
 * node. copyContent holds the shared copy order, and the arrow-function path uses its own steps.
 * AccessorsGenerator is a fluent builder that produces the brace-enclosed body text of a getter or
 * setter that reads or writes a qualified name.
 */
package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.generation.JSGetterSetterGenerationMode;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFunctionsRefactoringUtil {

  private JSFunctionsRefactoringUtil() {}

  /**
   * Builds an empty getter with the given name, then swaps its `{}` block for the source's body.
   * No parameters are copied, because a getter takes none.
   */
  public static JSFunction createGetter(@NotNull Project project, @NotNull JSFunction sourceFunction, @NotNull String name, boolean isStatic) {
    final JSFunction function = createAccessorInClassFromText(project, JSGetterSetterGenerationMode.Getter, name, isStatic, null, false);
    copyFunctionBody(sourceFunction, function);
    return function;
  }

  /**
   * Accessor syntax only parses as a class member, so the accessor is wrapped in a dummy class
   * `d`. Example: Setter, name "x", static, innerText null, withParameter true gives "class
   * d{static set x(value){}}". A non-null innerText replaces "{}" entirely, so it must carry its
   * own braces. The first JSFunction child of the parsed class is returned.
   */
  @NotNull
  public static JSFunction createAccessorInClassFromText(@NotNull Project project,
                                                         @NotNull JSGetterSetterGenerationMode generationMode,
                                                         @NotNull String name,
                                                         boolean isStatic, @Nullable String innerText, boolean withParameter) {
    // Only Getter and Setter are accepted; any other mode would otherwise fall through to the "set
    // " branch below.
    assert JSGetterSetterGenerationMode.Getter.equals(generationMode) || JSGetterSetterGenerationMode.Setter.equals(generationMode);

    // withParameter only matters for setters; a getter always gets an empty parameter list.
    final String paramText = JSGetterSetterGenerationMode.Setter.equals(generationMode) && withParameter ? "value" : "";

    String functionText =
      "class d{" + (isStatic ? "static " : "") + (JSGetterSetterGenerationMode.Getter.equals(generationMode) ? "get ":"set ") + name + "(" + paramText + ")" +(
        innerText == null ? "{}" : innerText) + "}";

    // The snippet is parsed as an expression, so the class is a class expression; the asserts fail
    // if parsing yields no class member function.
    final ASTNode ast = JSChangeUtil.createExpressionFromText(project, functionText);
    assert ast != null;
    final ES6Class aClass = ast.getPsi(ES6Class.class);
    final JSFunction function = PsiTreeUtil.getChildOfType(aClass, JSFunction.class);
    assert function != null;

    return function;
  }

  /**
   * The template is built without the "value" parameter, so copyParameters can fill the list from
   * the source.
   */
  public static JSFunction createSetter(@NotNull Project project, @NotNull JSFunction sourceFunction, @NotNull String name, boolean isStatic) {
    final JSFunction function = createAccessorInClassFromText(project, JSGetterSetterGenerationMode.Setter, name, isStatic, null, false);
    copyParameters(sourceFunction, function);
    copyFunctionBody(sourceFunction, function);
    return function;
  }

  @NotNull
  public static JSFunctionExpression createAnonymousFunctionExpression(@NotNull JSFunction function) {
    // An empty name gives the template "function (){}", or "function *(){}" for generators.
    return createFunctionExpression(function, "");
  }

  @NotNull
  public static ES6FunctionProperty createFunctionProperty(@NotNull JSFunctionExpression sourceFunction, @NotNull String name) {
    // Produces a shorthand method inside an object literal, e.g. "{* gen (){}}" for a generator.
    // The cast assumes the literal's first property parses as a method property.
    String text = String.format("{%s %s (){}}", sourceFunction.isGenerator() ? "*": "", name);
    JSObjectLiteralExpression result = JSChangeUtil.createExpressionPsiWithContext(text, sourceFunction, JSObjectLiteralExpression.class);
    ES6FunctionProperty property = result != null ? (ES6FunctionProperty) result.getFirstProperty() : null;
    assert property != null;
    copyContent(sourceFunction, property);
    return property;
  }
  @NotNull
  public static JSFunction createFunctionDeclaration(@NotNull JSFunctionExpression functionExpression, @NotNull String functionName) {
    // Parsed as a statement, so the result is a declaration rather than an expression.
    String text = "function " + (functionExpression.isGenerator() ? "*" : "") + functionName + "(){}";
    JSFunction function = JSChangeUtil.createStatementPsiFromTextWithContext(text, functionExpression, JSFunction.class);
    assert function != null;
    copyContent(functionExpression, function);
    return function;
  }

  @NotNull
  public static JSFunctionExpression createFunctionExpression(@NotNull JSFunction sourceFunction, @NotNull String name) {
    String text = "function " + (sourceFunction.isGenerator() ? "*" : "") + name + "(){}";
    JSFunctionExpression function = JSChangeUtil.createExpressionPsiWithContext(text, sourceFunction, JSFunctionExpression.class);
    assert function != null;
    copyContent(sourceFunction, function);
    return function;
  }

  @NotNull
  public static JSFunction createClassMember(@NotNull JSFunction sourceFunction, @NotNull String name) {
    // ActionScript members need the "function" keyword. The generator star precedes the name here,
    // as in the class-member template.
    String text = (sourceFunction.isGenerator() ? "*" : "") + JSClassUtils.createClassFunctionName(name, sourceFunction) + "(){}";
    // Parsing with the source function as context keeps the class-member template in the right
    // dialect.
    JSFunction function = JSChangeUtil.createClassMemberPsiFromTextWithContext(text, sourceFunction, JSFunction.class);
    assert function != null;
    copyContent(sourceFunction, function);
    return function;
  }


  /**
   * Parameters go first, because copyGenericTypeParameters inserts the type parameter list before
   * the destination's parameter list and needs the final list in place.
   */
  private static void copyContent(@NotNull JSFunction source, @NotNull JSFunction destination) {
    copyParameters(source, destination);
    copyFunctionBody(source, destination);
    copyModifiers(source, destination);
    copyFunctionReturnType(source, destination);
    copyGenericTypeParameters(source, destination);
  }


  /**
   * If the source has no parameters, nothing happens and the template's own list stays. A bare
   * single parameter, as in `x => ...`, cannot replace a parenthesized list wholesale, so it is
   * moved on its own. Every other list, with its parentheses and annotations, replaces the target
   * list as a copy.
   */
  public static void copyParameters(@NotNull JSFunction source, @NotNull JSFunction target) {
    if (source.getParameters().length > 0) {
      JSParameterList sourceParameterList = source.getParameterList();
      assert sourceParameterList != null;
      assert target.getParameterList() != null;

      if (noBracesAroundSingleParameter(sourceParameterList)
          && sourceParameterList.getParameters().length == 1) {
        if (noBracesAroundSingleParameter(target.getParameterList())) {
          // Both lists are bare: every child of the target list is cleared, then the copied
          // parameter is added.
          target.getParameterList().deleteChildRange(target.getParameterList().getFirstChild(), target.getParameterList().getLastChild());
          target.getParameterList().add(sourceParameterList.getParameters()[0].copy());
        } else {
          // The target's first child is its "(" token, so the parameter lands inside the
          // parentheses. Example: source `x => x*2` into `function (){}` gives `function (x){}`.
          target.getParameterList().addAfter(sourceParameterList.getParameters()[0].copy(), target.getParameterList().getFirstChild());
        }
      } else {
        JSChangeUtil.replaceElement(target.getParameterList(), (JSElement)sourceParameterList.copy());
      }
    }
  }

  /**
   * True only when the list's first child is the first parameter itself, i.e. there is no "("
   * token. An empty list yields false.
   */
  private static boolean noBracesAroundSingleParameter(JSParameterList sourceParameterList) {
    return sourceParameterList.getParameters().length > 0
           && sourceParameterList.getFirstChild() == sourceParameterList.getParameters()[0];
  }


  /**
   * A target without a block is left untouched.
   */
  public static void copyFunctionBody(@NotNull JSFunction source, @NotNull JSFunction target) {
    final JSBlockStatement targetBlock = target.getBlock();
    if (targetBlock == null) {
      return;
    }
    copyFunctionBody(source, targetBlock);
  }

  /**
   * Returns the block that ends up in the target. With a source block, that is the replacement
   * copy. For an arrow function with an expression body, a return statement is built instead.
   * Example: `x => (a + b)` is unwrapped to "return a + b;", using the file's semicolon style. If
   * the source has neither, the target block is returned unchanged.
   */
  public static JSBlockStatement copyFunctionBody(@NotNull JSFunction source, @NotNull JSBlockStatement targetBlock) {
    JSBlockStatement sourceBlock = source.getBlock();
    if (sourceBlock != null) {
      return JSChangeUtil.replaceStatement(targetBlock, (JSBlockStatement)sourceBlock.copy());
    }
    else { //arrow function
      JSExpression body = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(source);
      if (body != null) {
        body = JSUtils.unparenthesize(body);
        String returnText = "return " + body.getText() + JSCodeStyleSettings.getSemicolon(source);
        JSReturnStatement statement = JSChangeUtil.createStatementPsiFromTextWithContext(returnText, source, JSReturnStatement.class);
        assert statement != null;
        // The return statement goes right after the block's first child, its "{" token.
        targetBlock.addAfter(statement, targetBlock.getFirstChild());
      }
      return targetBlock;
    }
  }

  /**
   * If the source body is a single return with an expression, that expression becomes a concise
   * arrow body. Otherwise an arrow with "{}" is built and its block is replaced by the source
   * block. A source with no block takes the else branch and keeps the empty "{}" body.
   */
  @NotNull
  public static JSFunctionExpression createArrowFunction(@NotNull JSFunction sourceFunction) {
    final JSBlockStatement functionExpressionBody = sourceFunction.getBlock();
    final String expressionBodyText = functionExpressionBody != null ? getExpressionBodyText(functionExpressionBody) : null;
    if (expressionBodyText != null) {
      return createArrowFunctionWithSameParameters(sourceFunction, expressionBodyText);
    }
    else {
      final JSFunctionExpression arrowFunction = createArrowFunctionWithSameParameters(sourceFunction, "{}");
      final JSBlockStatement arrowFunctionBody = arrowFunction.getBlock();
      if (arrowFunctionBody != null && functionExpressionBody != null) {
        JSChangeUtil.replaceStatement(arrowFunctionBody, functionExpressionBody);
      }
      return arrowFunction;
    }
  }

  @Nullable
  private static String getExpressionBodyText(@NotNull JSBlockStatement block) {
    // Comments are counted as children, so a block holding a comment next to its return is not
    // collapsed and the comment is kept.
    final List<PsiElement> children = PsiTreeUtil.getChildrenOfAnyType(block, JSSourceElement.class, PsiComment.class);
    if (children.size() == 1 && children.get(0) instanceof JSReturnStatement) {
      final JSReturnStatement returnStatement = (JSReturnStatement)children.get(0);
      final JSExpression expression = returnStatement.getExpression();
      // Parentheses are added when the helper says the bare expression would not parse as an arrow
      // body. A bare `return;` has no expression and yields null.
      if (JSPsiImplUtils.parensAroundArrowFunctionBodyRequired(expression)) {
        return "(" + expression.getText() + ")";
      }
      else if (expression != null) {
        return expression.getText();
      }
    }
    return null;
  }

  @NotNull
  private static JSFunctionExpression createArrowFunctionWithSameParameters(@NotNull JSFunction sourceFunction, @NotNull String bodyText) {
    JSParameterList parameterList = sourceFunction.getParameterList();
    boolean shortParameterSyntax = parameterList != null && !JSPsiImplUtils.parensAroundArrowFunctionParametersRequired(parameterList, sourceFunction);
    final String text = String.format("%s => %s", shortParameterSyntax ? parameterList.getParameters()[0].getText() : parameterList.getText(),
                                      bodyText);
    final JSFunctionExpression arrowFunction =
      JSChangeUtil.createExpressionPsiWithContext(text, sourceFunction, JSFunctionExpression.class);
    assert arrowFunction != null;
    assert arrowFunction.getParameterList() != null;
    copyModifiers(sourceFunction, arrowFunction);
    copyFunctionReturnType(sourceFunction, arrowFunction);
    if (sourceFunction instanceof TypeScriptTypeParameterListOwner) {
      TypeScriptTypeParameter[] typeParameters = ((TypeScriptTypeParameterListOwner)sourceFunction).getTypeParameters();
      DialectOptionHolder dialect = DialectDetector.dialectOfElement(sourceFunction);
      // In TSX a lone unconstrained `<T>` before an arrow would read as a JSX tag, so it is
      // rewritten as `T extends any`. Any default is kept, e.g. `<T = string>` becomes "T extends
      // any =string".
      if (typeParameters.length == 1 && typeParameters[0].getTypeConstraint() == null && dialect != null && dialect.isTSX) {
        TypeScriptTypeParameter typeParameter = typeParameters[0];
        String typeParameterReplacement =
          typeParameter.getName() + " extends any" + (typeParameter.getDefault() != null ? " =" + typeParameter.getDefault().getText() : "");

        TypeScriptTypeParameter functionTypeParameter = createTypeParameterFromText(typeParameterReplacement, typeParameter);
        // This replaces the type parameter in the source function itself, before
        // copyGenericTypeParameters copies the list.
        typeParameter.replace(functionTypeParameter);
      }
    }
    copyGenericTypeParameters(sourceFunction, arrowFunction);

    // With short syntax the parameter text is already in the template. Otherwise the parsed list
    // is replaced by the source's own parameter list element, keeping its annotations.
    if (!shortParameterSyntax) {
      JSChangeUtil.replaceElement(arrowFunction.getParameterList(), parameterList);
    }
    return arrowFunction;
  }

  @NotNull
  private static TypeScriptTypeParameter createTypeParameterFromText(String typeParameterReplacement, PsiElement context) {
    // Type parameters only parse inside a declaration, so a throwaway generic function is parsed
    // and its first type parameter is taken.
    String genericTypeText =
      "function foo<" + typeParameterReplacement + ">(){}";
    TypeScriptFunction genericFunction =
      JSChangeUtil.createStatementPsiFromTextWithContext(genericTypeText, context, TypeScriptFunction.class);
    assert genericFunction != null;
    TypeScriptTypeParameter[] genericFunctionTypeParameters = genericFunction.getTypeParameters();
    assert genericFunctionTypeParameters.length > 0;
    return genericFunctionTypeParameters[0];
  }


  private static void copyFunctionReturnType(@NotNull JSFunction source, @NotNull JSFunction destination) {
    PsiElement returnTypeElement = source.getReturnTypeElement();
    String returnTypeText = returnTypeElement != null ? returnTypeElement.getText() : null;
    // A missing or empty return-type element leaves the destination's return type alone.
    if (StringUtil.isNotEmpty(returnTypeText)) {
      JSRefactoringUtil.setFunctionReturnType(destination, returnTypeText);
    }
  }


  private static void copyGenericTypeParameters(@NotNull JSFunction source, @NotNull JSFunction destination) {
    // Copies only when both sides can own type parameters. The copied list is placed as a sibling
    // directly before the destination's parameter list, so that list must already be final.
    if (source instanceof TypeScriptTypeParameterListOwner && destination instanceof TypeScriptTypeParameterListOwner) {
      TypeScriptTypeParameterList typeParameterList = ((TypeScriptTypeParameterListOwner)source).getTypeParameterList();
      JSParameterList destinationParameterList = destination.getParameterList();
      if (typeParameterList != null && destinationParameterList != null) {
        destinationParameterList.getParent().addBefore(typeParameterList.copy(), destinationParameterList);
      }
    }
  }

  private static void copyModifiers(@NotNull JSFunction source, @NotNull JSFunction target) {
    // Function expressions and object-literal methods take only the async flag from the source.
    if (target instanceof JSFunctionExpression || target instanceof JSFunctionProperty) {
      copyAsyncModifier(source, target); //modifiers is not applicable for expressions
    }
    else if (source instanceof JSFunctionExpression) {
      // For a source expression, the attributes come from the named element it is assigned to,
      // when that element has an attribute list. The async flag is then taken from the expression
      // itself.
      final JSQualifiedNamedElement parent = ((JSFunctionExpression)source).getElementAssignedTo();
      if (parent instanceof JSAttributeListOwner) {
        copyAllAttributes((JSAttributeListOwner)parent, target);
      }
      copyAsyncModifier(source, target);
    }
    else {
      copyAllAttributes(source, target);
    }
  }
  /**
   * The wrapper reads the source's attribute list and writes it onto the target.
   */
  private static void copyAllAttributes(@NotNull JSAttributeListOwner source, @NotNull JSAttributeListOwner target) {
    final JSAttributeListWrapper sourceWrapper = new JSAttributeListWrapper(source);
    sourceWrapper.applyTo(target);
  }

  private static void copyAsyncModifier(@NotNull JSFunction source, @NotNull JSFunction target) {
    final JSAttributeListWrapper targetWrapper = new JSAttributeListWrapper(target);
    // The flag is set to match the source, so an async target loses async when the source lacks
    // it.
    targetWrapper.overrideModifier(JSAttributeList.ModifierType.ASYNC, JSPsiImplUtils.hasModifier(source, JSAttributeList.ModifierType.ASYNC));
    targetWrapper.applyTo(target);
  }

  /**
   * Applies all of the source's attributes to the target, except that async is switched off when
   * the target is not a function.
   */
  public static void moveNonFunctionAttributes(@NotNull JSFunction source, @NotNull JSAttributeListOwner target) {
    final JSAttributeListWrapper wrapper = new JSAttributeListWrapper(source);
    if (!(target instanceof JSFunction)) {
      wrapper.overrideModifier(JSAttributeList.ModifierType.ASYNC, false);
    }
    wrapper.applyTo(target);
  }

  /**
   * Each setter returns this, so calls chain before generate. The accessor defaults to a getter.
   * Example: qualifier "this", name "_x", getter, semicolon ";" gives "{\nreturn this._x;\n}". A
   * setter gives "this._x=value;".
   */
  public static class AccessorsGenerator {
    @NotNull private final PsiElement myBaseElement;
    @NotNull private final String myName;
    private boolean myIsGetter = true;
    private String myQualifier;
    private String myBeforeText;
    private String myAfterText;
    private JSNamedElement myNamedElement;

    public AccessorsGenerator(@NotNull PsiElement baseElement, @NotNull String name) {
      myBaseElement = baseElement;
      myName = name;
    }

    public String generate() {
      // This rewrites myQualifier in place: "this" becomes "this.", or "this.#" when the named
      // element is a private # member. A null qualifier becomes the empty string. setNamedElement
      // must therefore be called before generate for the # case.
      myQualifier = myQualifier != null ? myQualifier + (JSUtils.isPrivateSharpItem(myNamedElement) ? ".#" : ".") : "";
      final String semicolon = JSCodeStyleSettings.getSemicolon(myBaseElement.getContainingFile());
      // The before and after texts are spliced in verbatim around the single return or assignment
      // statement.
      @org.intellij.lang.annotations.Language("ECMAScript 6") final StringBuilder stringBuilder = new StringBuilder("{\n");
      if (myBeforeText != null) stringBuilder.append(myBeforeText);
      if (myIsGetter) {
        stringBuilder.append("return ");
        qualifiedName(stringBuilder).append(semicolon);
      } else {
        qualifiedName(stringBuilder).append("=").append("value").append(semicolon);
      }
      if (myAfterText != null) stringBuilder.append(myAfterText);
      stringBuilder.append("\n}");
      return stringBuilder.toString();
    }

    @NotNull
    private StringBuilder qualifiedName(StringBuilder stringBuilder) {
      // For an indexed-access definition, the qualifier's last character (the dot) is dropped and
      // the name appended directly, e.g. "this." with "[key]" gives "this[key]".
      if (myNamedElement instanceof JSDefinitionExpression &&
          ((JSDefinitionExpression)myNamedElement).getExpression() instanceof JSIndexedPropertyAccessExpression) {
        return stringBuilder.append(myQualifier, 0, myQualifier.length() - 1).append(myName);
      }

      if (myQualifier.length() > 0) {
        // A computed name "[k]" becomes "this[k]". A quoted name such as "'a-b'" is wrapped in
        // brackets, giving "this['a-b']".
        if (myName.startsWith("[")) {
          return stringBuilder.append(myQualifier, 0, myQualifier.length() - 1).append(myName);
        }
        if (myName.startsWith("\"") || myName.startsWith("'")) {
          return stringBuilder.append(myQualifier, 0, myQualifier.length() - 1).append("[").append(myName).append("]");
        }
      }
      // Plain names, and every name when there is no qualifier, are appended after the qualifier
      // as they are.
      return stringBuilder.append(myQualifier).append(myName);
    }

    public AccessorsGenerator setter() {
      myIsGetter = false;
      return this;
    }

    public AccessorsGenerator getter() {
      myIsGetter = true;
      return this;
    }

    public AccessorsGenerator setQualifier(String qualifier) {
      myQualifier = qualifier;
      return this;
    }

    public AccessorsGenerator setBeforeText(String before) {
      myBeforeText = before;
      return this;
    }

    public AccessorsGenerator setAfterText(String after) {
      myAfterText = after;
      return this;
    }

    public AccessorsGenerator setNamedElement(JSNamedElement namedElement) {
      myNamedElement = namedElement;
      return this;
    }
  }
}

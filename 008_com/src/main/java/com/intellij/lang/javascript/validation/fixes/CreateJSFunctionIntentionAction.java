/*
 * Generates a new JavaScript, TypeScript or ActionScript function or method for an unresolved
 * reference, building an editor live template from the call site. A qualified reference whose
 * qualifier resolves to a scope goes straight to doApplyFix. Otherwise the extract-function
 * handler lists the possible introduction scopes, filters them and lets a popup, or a doc comment
 * in unit-test mode, pick one; the chosen scope then fixes the insertion anchor. The overridden
 * base-class hooks (writeFunctionAndName, addParameters, addReturnType, addBody, buildTemplate)
 * each write one part of the declaration. The form they produce depends on myIsMethod and
 * myIsModuleScope, which are fixed at construction.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.JSInsertThisFix;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.extractMethod.JSExtractFunctionHandler;
import com.intellij.lang.javascript.refactoring.extractMethod.JSScopeSelectionPopup;
import com.intellij.lang.javascript.refactoring.extractMethod.JSScopeSelectionUI;
import com.intellij.lang.javascript.refactoring.extractMethod.JSSignatureContext;
import com.intellij.lang.typescript.refactoring.extractMethod.TypeScriptExtractFunctionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateJSFunctionIntentionAction extends CreateJSFunctionIntentionActionBase {
  private final boolean myIsMethod;
  private final boolean myIsModuleScope;
  private final String myFunctionName;
  /**
   * Code template looked up through FileTemplateManager to produce non-TypeScript bodies in
   * getImplementedFunctionBodyText.
   */
  private static final String ourJSImplementedMethodBodyTemplate = "JavaScript Implemented Method Body.js";
  /**
   * These three keys are template properties, each set to "true" or "false" so the body template
   * can branch on how the call result is used.
   */
  private static final String ATTRIBUTE_IS_ASSIGNMENT_TARGET = "IS_ASSIGNMENT_TARGET";
  private static final String ATTRIBUTE_IS_NEW_CALL = "IS_NEW_CALL";
  private static final String ATTRIBUTE_HAS_EXPECTED_TYPE = "HAS_EXPECTED_TYPE";

  public CreateJSFunctionIntentionAction(String name, boolean isMethod, boolean isModuleScope) {
    // The "method" wording is used only for a method outside module scope, so isMethod=true with
    // isModuleScope=true is still offered as creating a function.
    super(name, (isMethod && !isModuleScope) ? "javascript.create.method.intention.name" : "javascript.create.function.intention.name");
    myFunctionName = name;
    myIsMethod = isMethod;
    myIsModuleScope = isModuleScope;
  }

  @Override
  @NotNull
  public String getName() {
    // myIsProperty is inherited state; when it is set, the property-specific message with the
    // function name replaces the base name.
    String res =
      myIsProperty ? JSBundle.message("javascript.create.function.property.intention.name", myFunctionName):super.getName();

    return res;
  }

  @Override
  protected void applyFix(final Project project, final PsiElement psiElement, PsiFile file, Editor editor) {
    // In unit-test mode no popup is shown: the lambda hands the scope picked by
    // chooseIntroductionScopeForTest directly to the pass callback.
    applyFixWithScopeSelection(project, psiElement, file, editor, ApplicationManager.getApplication().isUnitTestMode() ?
       (defaultSuggestedScope, scopeList, pass) -> pass.pass(chooseIntroductionScopeForTest(psiElement, scopeList)) :
       new JSScopeSelectionPopup(editor));
  }

  public void applyFixWithScopeSelection(final Project project,
                                         final PsiElement psiElement,
                                         PsiFile file,
                                         final Editor editor,
                                         JSScopeSelectionUI scopeSelectionUi) {
    if (psiElement == null) {
      return;
    }

    JSExtractFunctionHandler extractFunctionHandler =
      DialectDetector.isTypeScript(psiElement) ? new TypeScriptExtractFunctionHandler() : new JSExtractFunctionHandler();
    // The first anchor is the unresolved reference being completed; it may be null, which every
    // use below tolerates.
    JSReferenceExpression incompleteRef = calculateAnchors(psiElement).first;
    // A qualified reference whose qualifier yields a scope already tells where the function goes,
    // so scope selection is skipped and the default anchoring in doApplyFix is used.
    if (getScopeFromReferenceExpression(incompleteRef) != null) {
      doApplyFix(project, psiElement, file, editor);
      return;
    }

    DialectOptionHolder dialect = DialectDetector.dialectOfElement(incompleteRef);
    List<JSExtractFunctionHandler.IntroductionScope> scopes = extractFunctionHandler.findBases(psiElement);

    // Only unqualified references are filtered: scopes inside object literals are dropped, and for
    // ES6-class dialects a method keeps only class scopes while a function keeps only non-class
    // ones.
    if (incompleteRef != null && incompleteRef.getQualifier() == null) {
      final boolean isEs6Class = JSClassUtils.isES6ClassImplementation(dialect);
      scopes = ContainerUtil.filter(scopes, scope -> {
        if (scope.getParent() instanceof JSObjectLiteralExpression) {
          return false;
        }
        if (isEs6Class) {
          return scope.isClassContext() == myIsMethod;
        }
        else {
          return true;
        }
      });
    }
    // Effectively final copy, needed because the anonymous JSSignatureContext below captures it.
    List<JSExtractFunctionHandler.IntroductionScope> finalScopes = scopes;

    final boolean isActionScript = dialect != null && dialect.isECMA4;

    // Fixed signature context for the chooser: never async, unknown JS context, with the usage
    // element as context and the filtered scopes as candidates.
    JSSignatureContext context = new JSSignatureContext() {
      @Override
      public boolean isActionScript() {
        return isActionScript;
      }

      @Override
      public boolean isAsync() {
        return false;
      }

      @Override
      @NotNull
      public JSContext getJSContext() {
        return JSContext.UNKNOWN;
      }

      @Override
      public PsiElement getContextElement() {
        return psiElement;
      }

      @Override
      @NotNull
      public List<JSExtractFunctionHandler.IntroductionScope> getIntroductionScopes() {
        return finalScopes;
      }
    };
    // A class scope needs no explicit anchor; for any other scope the anchor is found inside that
    // scope, at its start when the code style places local declarations there.
    Consumer<JSExtractFunctionHandler.IntroductionScope> callback = scope -> {
      if (scope.isClassContext()) {
        doApplyFix(project, psiElement, file, editor);
      }
      else {
        final boolean shouldHoist = JSCodeStyleSettings.isLocalDeclarationsAtScopeStart(psiElement);
        PsiElement anchorElement = JSUtils.findFunctionAnchor(scope.getParent(), psiElement, shouldHoist);

        // Widening the anchor to its leading comment makes the new function go above that comment
        // rather than between it and the anchored code.
        anchorElement = JSPsiImplUtils.findLeadingCommentOrSelf(anchorElement);
        doApplyFix(project, psiElement, file, editor, anchorElement, scope.getParent());
      }
    };
    extractFunctionHandler.chooseIntroductionScope(context, callback, scopeSelectionUi, myFunctionName);
  }

  private static JSExtractFunctionHandler.IntroductionScope chooseIntroductionScopeForTest(@NotNull PsiElement usageElement,
                                                                                           @NotNull List<? extends JSScopeSelectionUI.ScopePresentation> presentations) {
    final List<JSExtractFunctionHandler.IntroductionScope> scopes = ContainerUtil.map(presentations, presentation -> presentation.getScope());
    if (scopes.isEmpty()) {
      throw new RuntimeException("No available scopes");
    }
    if (scopes.size() == 1) {
      return scopes.get(0);
    }
    final JSStatement statement = PsiTreeUtil.getParentOfType(usageElement, JSStatement.class, false);
    if (statement == null) {
      throw new RuntimeException("Could not find statement from usage");
    }

    final PsiElement docComment = JSDocumentationUtils.findDocComment(statement);
    if (!(docComment instanceof JSDocComment)) {
      return scopes.get(scopes.size() - 1);
    }

    final String text = docComment.getText().substring(3, docComment.getTextLength() - 2).trim();
    for (JSExtractFunctionHandler.IntroductionScope scope : scopes) {
      if (text.equals(scope.toString())) {
        return scope;
      }
    }
    throw new RuntimeException("Scope with name " + text + " not found");
  }

  /**
   * Returns null both for a missing reference and for an unqualified one, so only qualified
   * references can bypass scope selection.
   */
  @Nullable
  private static PsiElement getScopeFromReferenceExpression(@Nullable JSReferenceExpression expr) {
    if (expr == null) {
      return null;
    }

    JSExpression qualifier = expr.getQualifier();
    return qualifier != null ? getScope(qualifier, expr.getContainingFile()) : null;
  }

  /**
   * Writes the declaration head in one of four forms: object-literal property, class member,
   * assigned or exported function expression, or plain function declaration.
   */
  @Override
  protected void writeFunctionAndName(Template template,
                                      String createdMethodName,
                                      @NotNull PsiElement anchorParent,
                                      @Nullable PsiElement clazz,
                                      JSReferenceExpression incompleteReference) {
    // In an object literal only the last name segment is used, so "a.b.foo" becomes "foo"; without
    // method shorthands it becomes "foo: function " before the parameters.
    if (anchorParent instanceof JSObjectLiteralExpression && !myIsModuleScope) {
      createdMethodName = createdMethodName.substring(createdMethodName.lastIndexOf(".") + 1);
      template.addTextSegment(createdMethodName);

      if (!DialectDetector.hasFeature(anchorParent, JSLanguageFeature.METHOD_DEFINITION_SHORTHANDS)) {
        template.addTextSegment(": function ");
      }
    }
    else if (clazz != null) {
      // Class members also drop any qualifier, keeping the text after the last dot.
      if (createdMethodName.indexOf('.') != -1) {
        createdMethodName = createdMethodName.substring(createdMethodName.lastIndexOf(".") + 1);
      }
      template.addTextSegment(JSClassUtils.createClassFunctionName(createdMethodName, anchorParent));
    }
    else if (myIsMethod && !isExportWithoutFrom() && !DialectDetector.isActionScript(anchorParent) && (!DialectDetector.isTypeScript(anchorParent) || incompleteReference == null || incompleteReference.getQualifier() != null)) {
      int index = createdMethodName.lastIndexOf('.');

      // An export is written when there is no reference, or when the name has a qualifier (dot
      // past position 0) and the reference lives in another file or module scope; "mod.foo" from
      // another file gives "export function foo".
      if (incompleteReference == null ||
          (index > 0 && (incompleteReference.getContainingFile() != anchorParent.getContainingFile() || myIsModuleScope))
      ) {
        template.addTextSegment(isExportDefault() ? "export default function ":"export function ");
        template.addTextSegment(createdMethodName.substring(index + 1));
      } else {
        // An unqualified name gets the declaration prefix from getVariablePrefix, while a
        // qualified one such as "a.foo" becomes "a.foo = function " assigning into the existing
        // object.
        if (index == -1) {
          template.addTextSegment(JSChangeUtil.getVariablePrefix(anchorParent) + " ");
        }
        template.addTextSegment(createdMethodName);
        template.addTextSegment(" = function ");
      }
    } else {
      // Plain declarations keep only the last segment, so "x.foo" still yields "function foo".
      template.addTextSegment("function ");
      template.addTextSegment(createdMethodName.substring(createdMethodName.lastIndexOf('.') + 1));
    }
  }

  /**
   * Calls contribute their arguments; tagged templates get a leading "strings" parameter followed
   * by the interpolated expressions; any other parent yields no parameters.
   */
  @Override
  protected void addParameters(Template template, JSReferenceExpression methodExpression, @NotNull PsiElement anchorParent) {
    final PsiElement parent = methodExpression.getParent();
    if (parent instanceof JSCallExpression) {
      addParameters(template, ((JSCallExpression)parent).getArguments(), methodExpression, anchorParent);
    } else if (parent instanceof ES6TaggedTemplateExpression) {
      JSStringTemplateExpression exp = ((ES6TaggedTemplateExpression)parent).getTemplateExpression();
      JSExpression[] args = exp != null ? exp.getArguments() : JSExpression.EMPTY_ARRAY;
      // In TypeScript the strings parameter is typed TemplateStringsArray; elsewhere it stays
      // untyped.
      addParameter(template, "strings", DialectDetector.isTypeScript(methodExpression) ? "TemplateStringsArray" : null, methodExpression);
      if (args.length > 0) {
         template.addTextSegment(", ");
         addParameters(template, args, methodExpression, anchorParent);
      }
    }
  }

  /**
   * Each argument becomes one template parameter, named after the referenced variable or a name
   * suggested from the expression.
   */
  public static void addParameters(@NotNull Template template, @NotNull JSExpression[] expressions,
                                   @NotNull PsiElement callExpressionContext, PsiElement anchorParent) {
    int count = expressions.length;
    final Set<String> parameters = new THashSet<>();
    for (int i = 0; i < count; i++) {
      if (i != 0) {
        template.addTextSegment(", ");
      }
      final JSExpression expr = expressions[i];
      String parameterName;
      if (expr instanceof JSReferenceExpression) {
        parameterName = ((JSReferenceExpression)expr).getReferenceName();
      }
      else {
        parameterName = JSNameSuggestionsUtil.generateVariableNameFromExpression(expr, callExpressionContext);
      }
      if (parameterName == null || parameterName.length() == 0) {
        // Positional fallback: the first unnamed argument becomes "param", the third becomes
        // "param3".
        parameterName = "param" + (i != 0 ? Integer.toString(i + 1) : "");
      }
      else {
        final String uniqueName = parameterName;
        // Duplicate names get numeric suffixes from 2, so arguments (x, x, x) become x, x2, x3.
        for (int j = 2; parameters.contains(parameterName); parameterName = uniqueName + j, j++) ;
        parameters.add(parameterName);
      }
      String typeString = null;
      final DialectOptionHolder dialect = DialectDetector.dialectOfElement(anchorParent);
      // Types are written only for TypeScript and ActionScript targets; in TypeScript a missing
      // type or one rendered as "null" leaves the parameter untyped.
      if (dialect != null && (dialect.isTypeScript || dialect.isECMA4)) {
        final JSType type = JSResolveUtil.getExpressionJSType(expr);
        typeString = type == null ? null : getTypeText(type, anchorParent);
        if (dialect.isTypeScript && (typeString == null || "null".equals(typeString))) {
          typeString = null;
        }
      }
      addParameter(template, parameterName, typeString, callExpressionContext);
    }
  }

  private static void addParameter(@NotNull Template template,
                                   @NotNull String parameterName,
                                   @Nullable String typeString,
                                   @NotNull PsiElement context) {
    // The same expression serves as value and default, so each parameter name is an editable
    // template stop with its name prefilled.
    Expression expression = new MyExpression(parameterName);

    template.addVariable(parameterName, expression, expression, true);
    if (typeString != null) {
      template.addTextSegment(":");
      // The type follows the colon as its own template variable so the user can edit it too.
      addTypeVariable(template, parameterName, context, typeString);
    }
  }

  @Override
  protected void addReturnType(Template template, JSReferenceExpression methodExpression, @NotNull PsiElement anchorParent) {
    // Return type is guessed from how the call result is used and added as a template variable.
    guessTypeAndAddTemplateVariable(template, methodExpression, anchorParent, true);
  }

  @Override
  protected JSReferenceExpression beforeStartTemplateAction(JSReferenceExpression methodExpression,
                                                            Editor editor,
                                                            @NotNull PsiElement anchor,
                                                            boolean isStaticContext) {
    // A null result from the base aborts template creation and is passed on to the caller.
    methodExpression = super.beforeStartTemplateAction(methodExpression, editor, anchor, isStaticContext);
    if (methodExpression == null) {
      return null;
    }
    // An unqualified reference inside a class member gets "this" inserted, or the class name in a
    // static context when the class is named, so the call targets the new member.
    if (shouldInsertQualifier(anchor, methodExpression)) {
      final JSClass clazz = JSUtils.getMemberContainingClass(anchor);
      String qualifier = "this";
      if (clazz != null && isStaticContext) {
        final String name = clazz.getName();
        if (name != null) qualifier = name;
      }
      return (JSReferenceExpression)JSInsertThisFix.insertQualifier(methodExpression, editor, qualifier);
    }
    return methodExpression;
  }

  /**
   * Qualifier insertion never happens in ActionScript or for already-qualified references, and
   * needs the anchor to sit inside a class member.
   */
  private static boolean shouldInsertQualifier(@Nullable final PsiElement anchor, final JSReferenceExpression superRefExpression) {
    return
      !DialectDetector.isActionScript(superRefExpression) &&
      superRefExpression.getQualifier() == null &&
      anchor != null &&
      null != JSUtils.getMemberContainingClass(anchor);
  }

  @Override
  protected void addBody(Template template, JSReferenceExpression refExpr, @NotNull PsiElement anchorParent) {
    // Selection markers surround the generated body so it is selected after expansion; the end
    // variable leaves the caret inside it.
    template.addTextSegment("\n");
    template.addSelectionStartVariable();

    appendFunctionBody(template, refExpr, anchorParent);

    template.addSelectionEndVariable();
    template.addEndVariable();
    template.addTextSegment("\n");
  }

  protected void appendFunctionBody(Template template, JSReferenceExpression refExpr, PsiElement anchorParent) {
    final PsiElement parent = refExpr.getParent();
    // An expected type is computed only when the reference is the callee of a call expression;
    // otherwise it stays null.
    JSType expectedType = parent instanceof JSCallExpression
                          ? JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)parent)
                          :null;

    assert refExpr.getReferenceName() != null;
    String methodName = refExpr.getReferenceName();

    // TypeScript bodies come from TypeScriptImplementMemberUtil; other dialects use the code
    // template, told whether this is a new-call and whether the result is used.
    if (DialectDetector.isTypeScript(anchorParent)) {
      StringBuilder buffer = new StringBuilder();
      TypeScriptImplementMemberUtil.appendDefaultMethodBody(refExpr, expectedType, buffer, methodName);
      template.addTextSegment(buffer.toString());
    } else {
      buildImplementedFunctionBody(
        template,
        refExpr.getParent() instanceof JSNewExpression,
        anchorParent.getProject(),
        isAssignmentTarget(parent,expectedType),
        expectedType,
        methodName
      );
    }
  }

  private static void buildImplementedFunctionBody(@NotNull Template template,
                                                   boolean isNewCall, @NotNull Project project,
                                                   boolean isAssignmentTarget,
                                                   @Nullable JSType expectedType, @NotNull String methodName) {
    template.addTextSegment(getImplementedFunctionBodyText(
      isNewCall, project, isAssignmentTarget, expectedType, methodName
    ));
  }

  @NotNull
  public static String getImplementedFunctionBodyText(boolean isNewCall, @NotNull Project project, boolean isAssignmentTarget, @Nullable JSType expectedType, @NotNull String methodName) {
    FileTemplateManager templateManager = FileTemplateManager.getInstance(project);
    FileTemplate template = templateManager.getCodeTemplate(ourJSImplementedMethodBodyTemplate);
    Properties templateProperties = templateManager.getDefaultProperties();
    // HAS_EXPECTED_TYPE is "true" only for a known non-void type, so a void expected type gives a
    // body without a return value.
    templateProperties.setProperty(ATTRIBUTE_HAS_EXPECTED_TYPE, String.valueOf(expectedType != null && !(expectedType instanceof JSVoidType)));
    templateProperties.setProperty(ATTRIBUTE_IS_NEW_CALL, String.valueOf(isNewCall));
    templateProperties.setProperty(ATTRIBUTE_IS_ASSIGNMENT_TARGET, String.valueOf(isAssignmentTarget));
    // DEFAULT_RETURN_VALUE is computed even when no expected type is known; the template decides
    // whether to use it.
    templateProperties.setProperty("DEFAULT_RETURN_VALUE", JSTypeUtils.defaultValueOfType(expectedType));
    templateProperties.setProperty("METHOD_NAME", methodName);
    return TypeScriptImplementMemberUtil.getBodyTextFromTemplate(template, templateProperties);
  }

  /**
   * The result counts as used when an expected type exists, or when the call is the right operand
   * of an assignment, a variable initializer, a returned value or an argument; for "x = foo()" the
   * call's parent is the assignment with the call as right operand, giving true.
   */
  private static boolean isAssignmentTarget(PsiElement parent, JSType expectedType) {
    PsiElement parentParent = parent == null ? null : parent.getParent();
    return expectedType != null || (
      parentParent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parentParent).getROperand() == parent ||
      parentParent instanceof JSVariable && ((JSVariable)parentParent).getInitializer() == parent ||
      parentParent instanceof JSReturnStatement || parentParent instanceof JSArgumentList);
  }

  @Override
  protected void buildTemplate(Template template, JSReferenceExpression ref, boolean isStaticContext, @NotNull PsiElement anchorParent) {
    super.buildTemplate(template, ref, isStaticContext, anchorParent);
    // Methods emitted as expression statements, outside class-capable scopes and object literals,
    // need a trailing semicolon after forms like "a.foo = function () {}".
    if (myIsMethod && !JSClassUtils.canHaveClasses(anchorParent) && !(anchorParent instanceof JSObjectLiteralExpression)) {
      addSemicolonSegment(template, anchorParent);
    }
  }
}

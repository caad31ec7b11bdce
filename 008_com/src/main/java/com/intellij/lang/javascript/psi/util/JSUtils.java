/*
 * Static helpers for the JavaScript PSI tree, with no instance state. They find anchors where new
 * statements or functions can be inserted, including inside script tags of HTML/XML files, and
 * decide whether replacing one expression with another needs parentheses, using a numeric
 * precedence table. They also collect equivalent occurrences of an expression in a subtree, work
 * out a member's containing class and a declaration's implicit access level, and classify
 * statements by whether they take a trailing semicolon. Several helpers chain: findStatementAnchor
 * calls findSourceAnchor, which relies on isMember and getMemberContainingClass, and
 * findExpressionOccurrences strips parentheses with unparenthesize before a recursive walk.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.index.JSPackageIndex;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSEmptyStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExitPoint;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.FileBasedIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSUtils {
  /**
   * Returns the `*` token of a generator function, or null for non-generators or when no star is
   * found. The attribute list is searched first, because the star can sit among the modifiers;
   * otherwise the function node's own direct children are searched.
   */
  @Nullable
  public static ASTNode getStarFromGenerator(@NotNull JSFunction function) {
    if (!function.isGenerator()) {
      return null;
    }

    JSAttributeList list = function.getAttributeList();
    if (list != null) {
      final ASTNode mult = list.getNode().findChildByType(JSTokenTypes.MULT);
      if (mult != null) {
        return mult;
      }
    }
    return function.getNode().findChildByType(JSTokenTypes.MULT);
  }

  @Deprecated
  @Nullable
  public static JSLanguageDialect getDialect(@Nullable final PsiFile file) {
    // A null file gives null. The file's own language is returned when it is already a dialect;
    // otherwise the dialect is detected from the file.
    if (file == null) return null;
    final Language language = file.getLanguage();
    return (language instanceof JSLanguageDialect) ? (JSLanguageDialect)language : DialectDetector.languageDialectOfElement(file);
  }

  public static boolean isJavaScriptFile(VirtualFile file) {
    // Null-safe: a null file is never a JavaScript file; otherwise the file type must be one of
    // the detector's JavaScript file types.
    return file != null && DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType());
  }

  public static boolean isJavaScriptFile(PsiFile file) {
    return file != null && (DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType()));
  }

  public static boolean isNeedParenthesis(@NotNull JSExpression oldExpr, @NotNull JSExpression newExpr) {
    // Decides whether newExpr, placed where oldExpr is now, must be wrapped in parentheses. Higher
    // precedence numbers bind tighter. Example: replacing b in `a * b` (parent 11) with `c + d`
    // (10) gives 10 < 11, so parentheses are needed.
    final int priority = getExpressionPrecedence(newExpr);
    final PsiElement parent = oldExpr.getParent();
    // Parentheses are never needed when the parent is not an expression (e.g. a statement), is a
    // function expression, or already is a parenthesized expression.
    if (!(parent instanceof JSExpression) || parent instanceof JSFunctionExpression) return false;
    if (parent instanceof JSParenthesizedExpression) return false;
    final int parentPriority = getExpressionPrecedence((JSExpression)parent);

    if (priority < parentPriority) return true;
    // At equal precedence, a function expression used as a callee or qualifier still gets
    // parentheses, so `(function(){})()` keeps its grouping.
    if (priority == parentPriority && newExpr instanceof JSFunctionExpression &&
        (parent instanceof JSCallExpression || parent instanceof JSReferenceExpression)) return true;

    if (priority == parentPriority && parent instanceof JSBinaryExpression) {
      final IElementType operationSign = ((JSBinaryExpression)parent).getOperationSign();

      // Only the right operand can need grouping at equal precedence, because these operators
      // group left to right: `(a - b) - c` equals `a - b - c`.
      if (oldExpr != ((JSBinaryExpression)parent).getROperand()) return false;
      // A non-associative operator at the same level needs parentheses on the right, e.g. `a - (b
      // - c)`. For an associative one such as `+`, they are needed only when newExpr's operator
      // differs from the parent's.
      if (!JSTokenTypes.ASSOC_OPERATIONS.contains(operationSign)) return true;

      return ((JSBinaryExpression) newExpr).getOperationSign() != operationSign;
    }
    return false;
  }

  /**
   * Maps an expression to a precedence level, from 0 for assignment up to 14 for anything not
   * listed (primary expressions such as references and literals). A binary operator not in any
   * listed set falls back to 8, the same level as relational operators and `as` type expressions.
   */
  private static int getExpressionPrecedence(@NotNull JSExpression expr) {
    final IElementType type = expr.getNode().getElementType();

    if (type == JSStubElementTypes.ASSIGNMENT_EXPRESSION) return 0;
    if (type == JSElementTypes.CONDITIONAL_EXPRESSION) return 1;
    if (type == JSElementTypes.TYPE_AS_EXPRESSION) return 8;

    if (type == JSElementTypes.BINARY_EXPRESSION) {
      final IElementType opType = ((JSBinaryExpression)expr).getOperationSign();

      if (opType == JSTokenTypes.OROR || opType == JSTokenTypes.QUEST_QUEST) return 2;
      if (opType == JSTokenTypes.ANDAND) return 3;
      if (opType == JSTokenTypes.OR) return 4;
      if (opType == JSTokenTypes.XOR) return 5;
      if (opType == JSTokenTypes.AND) return 6;
      if (JSTokenTypes.EQUALITY_OPERATIONS.contains(opType)) return 7;
      if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(opType)) return 8;
      if (JSTokenTypes.SHIFT_OPERATIONS.contains(opType)) return 9;
      if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(opType)) return 10;
      if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(opType)) return 11;
      return 8;
    }

    if (type == JSElementTypes.PREFIX_EXPRESSION || type == JSElementTypes.THROW_EXPRESSION) return 12;
    if (type == JSElementTypes.POSTFIX_EXPRESSION) return 13;

    return 14;
  }

  /**
   * Finds the element before which a new function can be inserted in functionContext. It first
   * climbs from added to the ancestor that is a direct child of functionContext; if none exists,
   * added becomes null and null is returned unless the body scan below yields an element.
   */
  @Nullable
  public static PsiElement findFunctionAnchor(@Nullable final PsiElement functionContext,
                                              @Nullable PsiElement added, final boolean skipUseStatement) {
    if (functionContext == null || added == null) return null;

    while (added != null && added.getParent() != functionContext) added = added.getParent();

    // A property's doc comment is part of what it precedes, so the anchor moves up to the comment
    // to keep insertion from splitting the two.
    if (added instanceof JSProperty) {
      final PsiElement docCommentElement = JSDocumentationUtils.findDocComment(added);
      if (docCommentElement != null) added = docCommentElement;
    }

    final PsiElement elementParent = functionContext.getParent();
    // When the context is a function body and skipUseStatement is set, the anchor becomes the
    // first body statement after leading declarations, so inserted code follows them. If the scan
    // runs off the end, the climbed element is used instead.
    if (elementParent instanceof JSFunction && skipUseStatement) {
      // skip leading var statements, whitespace and comments of the function body
      PsiElement var = JSPsiImplUtils.findFirstFunctionStatement((JSFunction)elementParent);
      // Skips leading var statements that do not contain the added element, plus whitespace and
      // comments. The && binds tighter than ||, so the ancestor check applies only to var
      // statements.
      while (var instanceof JSVarStatement && !PsiTreeUtil.isAncestor(var, added, false) || var instanceof PsiWhiteSpace || var instanceof PsiComment) {
        var = var.getNextSibling();
      }

      if (var != null) return var;
    }

    return added;
  }

  @Nullable
  public static PsiElement findStatementAnchor(PsiElement element, final PsiFile file) {
    // Same as the three-argument form with skipUseStatement false, i.e. anchored at the nearest
    // enclosing statement.
    return findStatementAnchor(element, file, false);
  }

  @Nullable
  public static PsiElement findStatementAnchor(PsiElement element, final PsiFile file, boolean skipUseStatement) {
    // With skipUseStatement, findSourceAnchor picks the anchor and applies its member rules,
    // passing whether the element is in ActionScript; otherwise the nearest strict JSStatement
    // ancestor is used.
    PsiElement added = skipUseStatement ? findSourceAnchor(element, DialectDetector.isActionScript(element)) : PsiTreeUtil.getParentOfType(element, JSStatement.class);

    if (added != null) {
      // Nothing may be inserted directly at package-statement level, so no anchor is returned.
      if (added instanceof JSPackageStatement) return null;

      final PsiElement elementParent = added.getParent();
      // A statement that is the direct child of an if or try (e.g. an unbraced then-branch) is not
      // a valid insertion point, so the anchor climbs to the next enclosing statement.
      if (elementParent instanceof JSIfStatement || elementParent instanceof JSTryStatement) {
        added = PsiTreeUtil.getParentOfType(added, JSStatement.class);
      }
    }

    // Code inside an XML attribute value (such as an inline event handler) gets its new statements
    // in the page's script content instead, when such content exists; otherwise the statement
    // anchor is kept.
    if (file instanceof XmlFile && PsiTreeUtil.getParentOfType(element, XmlAttributeValue.class) != null) {
      PsiElement scriptTag = findScriptTagContent((XmlFile)file);
      if (scriptTag != null) {
        return scriptTag;
      }
    }

    return added;
  }

  @Nullable
  public static JSEmbeddedContent findScriptTagContent(@NotNull final XmlFile file) {
    // Search order: <head> script tags, then direct <script> children of an <html> root, then
    // top-level <script> tags of the document. The first script with embedded JS content wins.
    // Template-language files are searched in their template-data XML tree.
    final XmlFile rootXmlFile = getRootXmlFile(file);

    // A document with no root tag has nowhere to look, so null is returned.
    final XmlTag rootTag = rootXmlFile.getRootTag();
    if (rootTag == null) {
      return null;
    }

    final XmlTag[] heads = rootTag.findSubTags("head");

    for (final XmlTag headTag : heads) {
      final JSEmbeddedContent result = findScriptTagWithEmbeddedContent(headTag);
      if (result != null) {
        return result;
      }
    }

    if (heads.length > 0) {
      // a <head> exists but contains no script with embedded content
      return null;
    }

    if ("html".equals(rootTag.getName())) {
      final JSEmbeddedContent result = findScriptTagWithEmbeddedContent(rootTag);
      if (result != null) {
        return result;
      }
    }

    // Falls back to script tags at the document's top level, for markup without an html/head
    // structure.
    final XmlDocument document = rootXmlFile.getDocument();
    if (document == null) return null;
    final XmlTag[] tags = PsiTreeUtil.getChildrenOfType(document, XmlTag.class);
    if (tags != null) {
      for (XmlTag tag : tags) {
        if ("script".equals(tag.getLocalName())) {
          JSEmbeddedContent content = PsiTreeUtil.getChildOfType(tag, JSEmbeddedContent.class);
          if (content != null) return content;
        }
      }
    }
    return null;
  }

  @NotNull
  private static XmlFile getRootXmlFile(@NotNull final XmlFile file) {
    XmlFile candidate = file;
    final FileViewProvider viewProvider = candidate.getViewProvider();
    if (viewProvider instanceof TemplateLanguageFileViewProvider) {
      final PsiFile templateDataFile = ((TemplateLanguageFileViewProvider)viewProvider).getPsi(((TemplateLanguageFileViewProvider)viewProvider).getTemplateDataLanguage());
      if (templateDataFile instanceof XmlFile) {
        candidate = (XmlFile)templateDataFile;
      }
    }
    return candidate;
  }

  @Nullable
  private static JSEmbeddedContent findScriptTagWithEmbeddedContent(@NotNull final XmlTag context) {
    for (XmlTag tag : context.findSubTags("script")) {
      final JSEmbeddedContent childOfType = PsiTreeUtil.getChildOfType(tag, JSEmbeddedContent.class);
      if (childOfType != null) return childOfType;
    }
    return null;
  }


  @Nullable
  public static JSSourceElement findSourceAnchor(PsiElement element, final boolean checkActionScript) {
    JSSourceElement added = PsiTreeUtil.getParentOfType(element, JSSourceElement.class, true);
    if (added != null && (!(added instanceof JSStatement) || (!checkActionScript && isMember(added)))) {
      if (!(added instanceof JSExpression) && (checkActionScript || !isMember(added))) return added;
      return findSourceAnchor(added, checkActionScript);
    }
    return added;
  }

  @NotNull
  public static JSAttributeList.AccessType getImplicitAccessType(@NotNull final PsiElement forElement) {
    final PsiElement jsContext = forElement.getContext();
    if (jsContext == null) {
      return JSAttributeList.AccessType.PACKAGE_LOCAL;
    }

    // Members of an interface are always public.
    if (jsContext instanceof JSClass && ((JSClass)jsContext).isInterface()) {
      return JSAttributeList.AccessType.PUBLIC;
    }

    DialectOptionHolder optionHolder = DialectDetector.dialectOfElement(forElement);
    final boolean isTypeScript = optionHolder != null && optionHolder.isTypeScript;
    if (isTypeScript) {
      // In TypeScript, declarations whose context exports them implicitly are public: a file that
      // is not a CommonJS module, or a container for which implicit export of declarations holds.
      if (TypeScriptModule.isImplicitExportAvailable(forElement)) {
        if (jsContext instanceof JSFile && !((JSFile)jsContext).isCommonJSModule()) {
          return JSAttributeList.AccessType.PUBLIC;
        } else if (TypeScriptPsiUtil.hasImplicitExportForDeclarations(jsContext)) {
          return JSAttributeList.AccessType.PUBLIC;
        }
      }
      // The search includes jsContext itself. A declaration whose nearest attribute-list owner is
      // a TypeScript module (and that is not implicitly exported) is private to it.
      JSAttributeListOwner firstAttributeListParent = PsiTreeUtil.<JSAttributeListOwner>getContextOfType(jsContext, JSAttributeListOwner.class, false);
      if (firstAttributeListParent instanceof TypeScriptModule) {
        return JSAttributeList.AccessType.PRIVATE;
      }
    }

    // Fallback: package-local for the ECMA4 dialect, public for every other dialect or when no
    // dialect is known.
    return optionHolder != null && optionHolder.isECMA4 ? JSAttributeList.AccessType.PACKAGE_LOCAL : JSAttributeList.AccessType.PUBLIC;
  }

  public static boolean packageExists(String packageText, GlobalSearchScope scope) {
    // An empty or null package name is the default package and always counts as existing. Any
    // other name exists when the package index has at least one value for it in scope.
    if (StringUtil.isEmpty(packageText)) return true;
    final List<?> list = FileBasedIndex.getInstance().getValues(JSPackageIndex.INDEX_ID, packageText, scope);
    return !list.isEmpty();
  }

  @Contract("null->false")
  public static boolean isMember(@Nullable PsiElement methodOrField) {
    return getMemberContainingClass(methodOrField) != null;
  }

  @Contract("null->null")
  public static JSClass getMemberContainingClass(@Nullable PsiElement methodOrField) {
    PsiElement candidate = null;
    if (methodOrField instanceof JSFunction) {
      candidate = methodOrField.getContext();
      if (candidate instanceof JSExpressionCodeFragment) {
        // A function parsed inside an expression code fragment has the fragment as context, so one
        // more step up is needed to reach the class.
        candidate = candidate.getContext(); // e.g. function code fragment
      }
    } else if (methodOrField instanceof JSParameter) {
      if (TypeScriptPsiUtil.isFieldParameter((JSParameter)methodOrField)) {
        JSFunction function = ((JSParameter)methodOrField).getDeclaringFunction();
        if (function instanceof TypeScriptFunction && function.isConstructor()) {
          candidate = function.getContext();
        }
      }
    } else if (methodOrField instanceof JSVariable) {
      // A variable's context is its var statement, and the class is the context of that statement; an enum's member has no
      // statement: the enum is its context.
      candidate = methodOrField.getContext();
      if (candidate instanceof JSVarStatement) candidate = candidate.getContext();
    } else if (methodOrField instanceof JSVarStatement) {
      candidate = methodOrField.getContext();
    } else if (methodOrField instanceof JSField) {
      candidate = ((JSField)methodOrField).getContext();
    }

    // A member whose context is a whole JS file may belong to a class backed by an XML file; that
    // class is used when it exists.
    if (candidate instanceof JSFile) {
      candidate = JSResolveUtil.getXmlBackedClass((JSFile)candidate);
    }

    // A member inside an object type literal is attributed to the element that holds the literal,
    // which counts only if that element is a class.
    if (candidate instanceof TypeScriptObjectType) {
      candidate = candidate.getContext();
    }

    return candidate instanceof JSClass ? (JSClass)candidate : null;
  }

  @Nullable
  public static JSReferenceExpression getMethodNameIfInsideCall(PsiElement element) {
    if (element instanceof JSArgumentList) {
      PsiElement parent = element.getParent();
      if (parent instanceof JSCallExpression) {
        JSExpression reference = ((JSCallExpression)parent).getMethodExpression();
        if (reference instanceof JSReferenceExpression) {
          return (JSReferenceExpression)reference;
        }
      }
    }
    return null;
  }

  @Nullable
  public static JSCallExpression findCallExprByArg(@Nullable PsiElement element) {
    // Returns the call whose argument list directly holds element. Null when element is null, is
    // not a direct argument, or the argument list's parent is not a JSCallExpression.
    PsiElement parent = element == null ? null : element.getParent();
    if (parent instanceof JSArgumentList) return ObjectUtils.tryCast(parent.getParent(), JSCallExpression.class);
    return null;
  }

  public static int findParameterIndex(JSFunction function, JSParameter parameter) {
    JSParameter[] list = function.getParameterVariables();
    for (int i = 0; i < list.length; i++) {
      // Matches by identity, not equality; -1 means the parameter is not declared by this
      // function.
      if (list[i] == parameter) return i;
    }
    return -1;
  }

  /**
   * Follows qualifiers through call results to the first reference in a call chain. Example for
   * `a.b().c().d` starting at `d`: qualifier `a.b().c()` leads to `a.b().c`, whose qualifier
   * `a.b()` leads to `a.b`. Its qualifier `a` is not a call, so `a.b` is returned.
   */
  public static JSReferenceExpression findRefExprThatStartCallChaining(JSReferenceExpression referenceExpression) {
    while (true) {
      JSExpression qualifier = referenceExpression.getQualifier();
      if (qualifier instanceof JSCallExpression) {
        JSExpression methodExpression = ((JSCallExpression)qualifier).getMethodExpression();
        if (methodExpression instanceof JSReferenceExpression) {
          referenceExpression = (JSReferenceExpression)methodExpression;
          continue;
        }
      }
      return referenceExpression;
    }
  }

  @Nullable
  @Contract("!null->!null")
  public static JSExpression unparenthesize(@Nullable JSExpression expression) {
    // Strips any number of nested parentheses, e.g. `((x))` becomes `x`.
    while (expression instanceof JSParenthesizedExpression) {
      expression = ((JSParenthesizedExpression)expression).getInnerExpression();
    }
    return expression;
  }

  @Nullable
  public static PsiElement getParentSkipParentheses(@Nullable PsiElement element) {
    // Returns the nearest ancestor of element that is not a parenthesized expression.
    return PsiTreeUtil.skipParentsOfType(element, JSParenthesizedExpression.class);
  }

  public static JSExpression[] findExpressionOccurrences(JSElement body, Pair<JSExpression, TextRange> result, boolean includeFunctionExpressions) {
    // When a text range comes with the expression, only that single expression is returned and
    // body is not searched.
    if (result.second != null) {
      return new JSExpression[]{result.first};
    }

    List<JSExpression> array = new ArrayList<JSExpression>();
    // The searched-for expression is unparenthesized first, so `(a + b)` and `a + b` match the
    // same occurrences.
    addExpressionOccurrences(unparenthesize(result.first), array, body, includeFunctionExpressions);
    return array.toArray(JSExpression.EMPTY_ARRAY);
  }

  /**
   * Recursively collects, into array, the expressions under body that are equivalent to result. A
   * child that matches is added and not searched further, so occurrences nested inside a match are
   * not reported. Non-matching children are searched in turn.
   */
  private static void addExpressionOccurrences(JSExpression result, List<JSExpression> array, PsiElement body, boolean includeFunctionExpressions) {
    final PsiElement[] children = body.getChildren();
    for (PsiElement child : children) {
      if (child instanceof JSExpression) {
        child = unparenthesize((JSExpression)child);
      }
      if (child != null) {
        if (child instanceof JSExpression) {
          boolean doAdd = PsiEquivalenceUtil.areElementsEquivalent(
            child,
            result,
            null,
            (element1, element2) -> {
              assert element1 != null;
              assert element2 != null;
              if (element1.textMatches(element2)) {
                return 0;
              }
              final ASTNode firstNode = element1.getNode();
              IElementType first = firstNode.getElementType();
              final ASTNode secondNode = element2.getNode();
              IElementType second = secondNode.getElementType();
              if (first == JSTokenTypes.STRING_LITERAL &&
                  second == JSTokenTypes.STRING_LITERAL
                  ) {
                final String firstText = element1.getText();
                final String secondText = element2.getText();
                if (StringUtil.equals(JSStringUtil.unquoteAndUnescapeStringLiteralValue(firstText), JSStringUtil.unquoteAndUnescapeStringLiteralValue(secondText))) {
                  return 0;
                }
              }
              return 1;
            });
          // The searched expression itself is always kept. Other matches must not be
          // self-references in body and must be read-only uses, e.g. the `x` in `x = 1` is
          // dropped, unless result is itself a self-reference.
          if (doAdd && child != result) {
            doAdd = !JSResolveUtil.isSelfReference(body, child);
            doAdd &= (JSReadWriteAccessDetector.ourInstance.getExpressionAccess(child) == ReadWriteAccessDetector.Access.Read) ||
                     JSResolveUtil.isSelfReference(result);
          }

          // The operand of `delete` is never reported, since `delete` needs the original
          // reference, not a copy of its value.
          doAdd &= !(body instanceof JSPrefixExpression) ||
                   ((JSPrefixExpression)body).getOperationSign() != JSTokenTypes.DELETE_KEYWORD;
          if (doAdd && child instanceof JSParenthesizedExpression &&
              ((body instanceof JSPrefixExpression && (
                ((JSPrefixExpression)body).getOperationSign() == JSTokenTypes.DELETE_KEYWORD ||
                ((JSPrefixExpression)body).getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD)
              ) ||
               body instanceof JSNewExpression ||
               body instanceof JSCaseClause ||
               body instanceof JSReturnStatement ||
               body instanceof JSBinaryExpression &&
               ((JSBinaryExpression)body).getOperationSign() == JSTokenTypes.INSTANCEOF_KEYWORD)
            ) {
            doAdd = false;
          }
          if (doAdd) {
            array.add((JSExpression)child);
            continue;
          }
        }
        // Function expressions are searched only when includeFunctionExpressions is set or they
        // are shorthand arrow functions.
        if (includeFunctionExpressions || !(child instanceof JSFunctionExpression) || ((JSFunctionExpression)child).isShorthandArrowFunction()) {
          addExpressionOccurrences(result, array, child, includeFunctionExpressions);
        }
      }
    }
  }

  @NotNull
  public static String getConfigJavaScriptDirPath() {
    // The JavaScript settings directory: the IDE config path plus "javascript".
    return PathManager.getConfigPath() + File.separatorChar + "javascript";
  }

  @NotNull
  public static String getExtLibsDirPath() {
    // External libraries live in an "extLibs" subdirectory of the JavaScript config directory.
    return getConfigJavaScriptDirPath() + File.separatorChar + "extLibs";
  }

  public static boolean isScopeOwner(@NotNull PsiElement elt) {
    // Elements that open their own declaration scope: functions, classes, TypeScript modules,
    // package statements and packages.
    return elt instanceof JSFunction ||
           elt instanceof JSClass ||
           elt instanceof TypeScriptModule ||
           elt instanceof JSPackageStatement ||
           elt instanceof JSPackage;
  }

  @Nullable
  public static PsiElement getChildExcludingTypes(@NotNull PsiElement parent, @NotNull Class<?>... psiClassesToSkip) {
    PsiElement candidate = parent.getFirstChild();
    childLoop:
    while (candidate != null) {
      for (Class<?> cl : psiClassesToSkip) {
        if (cl.isInstance(candidate)) {
          candidate = candidate.getNextSibling();
          // The labeled continue moves on to the next sibling as soon as one skipped class
          // matches, without testing the rest.
          continue childLoop;
        }
      }
      return candidate;
    }
    return null;
  }

  public static boolean isLineBreakWhiteSpace(PsiElement element) {
    // True only for whitespace elements whose text holds a line break.
    return element instanceof PsiWhiteSpace && StringUtil.containsLineBreak(element.getText());
  }

  /**
   * The token set lives in a nested class so it is built only when getAttributeList first reads
   * it, by normal JVM class initialization.
   */
  private static class Holder {
    /**
     * Stops the attribute-list lookup at source elements or an opening brace.
     */
    private static final TokenSet ATTRIBUTE_LIST_STOP_AT = TokenSet.orSet(
      JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS,
      TokenSet.create(JSTokenTypes.LBRACE)
    );
  }

  @Nullable
  public static JSAttributeList getAttributeList(@NotNull StubBasedPsiElementBase<?> elementBase) {
    // Finds an attribute list child of the element, using stubs when available, with the holder's
    // token set passed as the stop set.
    return (JSAttributeList)JSStubBasedPsiTreeUtil.getStubOrPsiChild(elementBase, JSStubElementTypes.ATTRIBUTE_LISTS, Holder.ATTRIBUTE_LIST_STOP_AT);
  }

  public static boolean statementRequiresSemicolon(@NotNull JSStatement node) {
    // A var statement that heads a for or for-in loop or sits in a TypeScript enum takes no
    // semicolon; any other var statement does.
    if (node instanceof JSVarStatement) {
      return !varStatementForbidsSemicolon(node);
    }
    // A statement type in neither this list nor statementNeverRequiresSemicolon's makes both
    // methods return false.
    return node instanceof JSExpressionStatement ||
           node instanceof JSBreakStatement ||
           node instanceof JSContinueStatement ||
           node instanceof JSFunctionExitPoint ||
           node instanceof JSDoWhileStatement ||
           node instanceof JSEmptyStatement ||
           node instanceof TypeScriptImportStatement;
  }

  public static boolean statementNeverRequiresSemicolon(@NotNull JSStatement node) {
    // Compound statements end with a block or nested statement, so they never take a semicolon of
    // their own.
    return node instanceof JSIfStatement ||
           node instanceof JSSwitchStatement ||
           node instanceof JSBlockStatement ||
           node instanceof JSPackageStatement ||
           node instanceof JSLoopStatement ||
           varStatementForbidsSemicolon(node);
  }

  private static boolean varStatementForbidsSemicolon(@NotNull JSStatement statement) {
    PsiElement parent = statement.getParent();
    // Var statements in for/for-in headers and enum members are separated by other syntax, not
    // terminated by semicolons.
    return parent instanceof TypeScriptEnum || parent instanceof JSForInStatement || parent instanceof JSForStatement;
  }

  @NotNull
  public static JSParameterItem[] getOverloadParameterList(@NotNull JSCallLikeExpression callLikeExpression,
                                                           @NotNull List<? extends JSFunctionItem> overloadedFunctions) {
    // Picks the overload that best fits the call's arguments; when none can be chosen the result
    // is an empty parameter array, never null.
    JSFunctionItem resolvedFunction = TypeScriptSignatureChooser.resolveOverloads(callLikeExpression, overloadedFunctions);
    if (resolvedFunction == null) {
      return JSParameterListElement.EMPTY_ARRAY;
    }
    return resolvedFunction.getParameters();
  }

  @Contract("null -> false")
  public static boolean isPrivateSharpItem(@Nullable PsiElement element) {
    // True only in dialects that support `#` private names and only for an element whose attribute
    // list marks it private.
    if (!(element instanceof JSAttributeListOwner)) {
      return false;
    }
    final DialectOptionHolder dialect = DialectDetector.dialectOfElement(element);
    if (dialect != null && dialect.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX)) {
      JSAttributeList list = ((JSAttributeListOwner)element).getAttributeList();
      return list != null && list.getAccessType() == JSAttributeList.AccessType.PRIVATE;
    }
    return false;
  }

  @Contract("null -> false")
  public static boolean isPrivateFieldSharpAccessContext(@Nullable PsiElement place) {
    // heuristic: a "this#" qualifier or a ".#" access marks a private sharp access
    if (place instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)place).getQualifier();
      if (qualifier instanceof JSThisExpression) {
        PsiElement firstChild = qualifier.getFirstChild();
        if (firstChild instanceof LeafPsiElement && ((LeafPsiElement)firstChild).getElementType() == JSTokenTypes.SHARP)
          return true;
      }

      for (PsiElement element : place.getChildren()) {
        if (PsiUtilCore.getElementType(element) == JSElementTypes.DOT_SHARP)
          return true;
      }
    }
    return false;
  }

  @Contract("null -> false")
  public static boolean isAbstractClassOrInterface(@Nullable JSClass jsClass) {
    // Interfaces count as abstract; for classes the attribute list must carry the abstract
    // modifier.
    if (jsClass == null) return false;
    if (jsClass.isInterface()) return true;
    JSAttributeList attributeList = jsClass.getAttributeList();
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.ABSTRACT);
  }

  /**
   * Reads an int system property. A missing value, text that is not an integer (e.g. "abc", or "12
   * " with a space) or any thrown error yields defaultValue; "12" yields 12.
   */
  public static int getSystemPropertySafely(@NotNull String propertyName, int defaultValue) {
    try {
      String propertyValue =  System.getProperty(propertyName);
      if (propertyValue == null) return defaultValue;
      return Integer.parseInt(propertyValue);
    } catch (Throwable t) {
      return defaultValue;
    }
  }

  /**
   * Only a missing property or a thrown error yields defaultValue. Any present value is parsed
   * with Boolean.valueOf, so "TRUE" gives true and "yes" gives false, not the default.
   */
  public static boolean getSystemPropertySafely(@NotNull String propertyName, boolean defaultValue) {
    try {
      String propertyValue =  System.getProperty(propertyName);
      if (propertyValue == null) return defaultValue;
      return Boolean.valueOf(propertyValue).booleanValue();
    } catch (Throwable t) {
      return defaultValue;
    }
  }
}

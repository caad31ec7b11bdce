/*
 * Offers JavaScript keyword completions that fit the PSI position around the caret. addCompletions
 * either takes top-level variants from an expression code fragment or calls
 * getDefaultKeywordVariants. getDefaultKeywordVariants walks the caret's parent and grandparent
 * through a chain of context checks, and each branch appends (name, priority, trailing-space)
 * triples to one shared list. A dialect-specific JSCompletionKeywordsContributor can cut the
 * analysis short or add keywords through a consumer that writes into that same list.
 * createKeywordItems then merges duplicate names and builds bold lookup elements, each with an
 * insert handler chosen per keyword.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.AddSpaceInsertHandler;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementInteractivity;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as a completion provider; every helper is static, so the class keeps no state between
 * completion calls.
 */
public class JSKeywordsCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Literal keywords offered in expression contexts; public so other completion code can reuse
   * them.
   */
  public static final String[] TYPE_LITERAL_VALUES = {"true", "false", "null"};
  /**
   * Default keywords that are always added without a trailing space, whatever the code style says.
   */
  private static final String[] KEYWORDS_FOLLOWED_NOT_ONLY_BY_SPACE = {"true", "false", "null", "debugger"};
  /**
   * Default keywords that always get a trailing space on insertion, unlike the style-dependent
   * ones added in appendDefaultKeywords.
   */
  private static final String[] DEFAULT_KEYWORDS_WITH_WHITESPACE = {"const", "delete", "new", "throw", "typeof", "var", "void"};


  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    // The original file is used because the completion position lives in a copy; only the original
    // is checked for being an expression code fragment.
    final PsiFile file = parameters.getPosition().getContainingFile().getOriginalFile();
    final List<?> variants;

    // Expression code fragments supply their own variants, so none of the keyword context analysis
    // below runs for them.
    if (file instanceof JSExpressionCodeFragment) {
      variants = ((JSExpressionCodeFragment)file).getTopLevelVariants(parameters.getPosition());
    }
    else {
      variants = Arrays.asList(getDefaultKeywordVariants(parameters.getPosition()));
    }

    // Each variant is converted one by one with toBoldLookupElement, and all of them are handed to
    // the result in a single call.
    final List<LookupElement> lookupElements = new ArrayList<>(variants.size());
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, variantsSize = variants.size(); i < variantsSize; i++) {
      Object variant = variants.get(i);
      lookupElements.add(JSLookupUtilImpl.toBoldLookupElement(variant));
    }

    result.addAllElements(lookupElements);
  }

  @NotNull
  public static LookupElement[] getDefaultKeywordVariants(@NotNull PsiElement context) {
    // Shared accumulator for every branch below; it may hold duplicate names, which
    // createKeywordItems merges later.
    List<Trinity<String, JSLookupPriority, Boolean>> keywords = new ArrayList<>();
    final JSCompletionKeywordsContributor completionKeywordsContributor = JSHandlersFactory.forElement(context).newCompletionKeywordsContributor();
    KeywordCompletionConsumer consumer = createKeywordConsumer(keywords);
    // A false return from the contributor stops the generic analysis, and whatever it fed through
    // the consumer so far becomes the result.
    if (!completionKeywordsContributor.process(consumer, context)) {
      return createKeywordItems(keywords, completionKeywordsContributor);
    }

    final PsiElement parent = context.getParent();
    // For meta properties only the property name is offered: "new." gives "target" and "import."
    // gives "meta"; any other prefix falls through to the general checks.
    if (parent instanceof Es6MetaProperty) {
      String parentText = parent.getText();
      if (parentText.startsWith("new.")) {
        appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, false, "target");
        return createKeywordItems(keywords, completionKeywordsContributor);
      } else if (parentText.startsWith("import.")) {
        appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, false, "meta");
        return createKeywordItems(keywords, completionKeywordsContributor);
      }
    }

    // Positions such as names being declared, literals, strings, comments and attributes get no
    // keywords at all.
    if (isNoKeywordsContext(context, parent)) {
      return LookupElement.EMPTY_ARRAY;
    }

    // At the head of a case clause only "case" and "default" make sense, so nothing else is
    // collected.
    if (isCaseClauseContext(context, parent)) {
      appendCaseKeywords(keywords);
      return createKeywordItems(keywords, completionKeywordsContributor);
    }

    final CommonCodeStyleSettings commonSettings = JSCodeStyleSettings.getCommonSettings(context);
    // The grandparent drives most decisions below, because the caret identifier usually sits
    // inside a reference expression.
    final PsiElement grandParent = parent.getParent();

    if (parent instanceof JSReferenceExpression) {
      // Qualified or dotted references such as "a.fo" or text with a colon are member accesses,
      // not keyword positions, so nothing is offered.
      if (((JSReferenceExpression)parent).getQualifier() != null || parent.textContains('.') || parent.textContains(':')) {
        return LookupElement.EMPTY_ARRAY;
      }

      // Right after "new" only "function" is proposed, with a trailing space only if the
      // function-parenthesis style asks for one.
      if (grandParent instanceof JSNewExpression) {
        boolean spaces = JSCodeStyleSettings.getSettings(context).SPACE_BEFORE_FUNCTION_LEFT_PARENTH;
        appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, spaces, "function");
        return createKeywordItems(keywords, completionKeywordsContributor); // new (here)
      }
      else if (grandParent instanceof JSDoWhileStatement) {
        boolean spaces = commonSettings.SPACE_BEFORE_WHILE_PARENTHESES;
        appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, spaces, "while");
        return createKeywordItems(keywords, completionKeywordsContributor);
      }
      else if (grandParent instanceof JSStatement) {

        // The nearest earlier statement sibling decides the follow-up keywords: "else" after an
        // if, "catch" and "finally" after a try. These branches do not return, so the general
        // keywords below are still added.
        final PsiElement prevStatement = PsiTreeUtil.getPrevSiblingOfType(grandParent, JSStatement.class);
        if (prevStatement instanceof JSIfStatement) {
          boolean spaces = commonSettings.SPACE_BEFORE_ELSE_LBRACE;
          appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, spaces, "else");
        } else if (prevStatement instanceof JSTryStatement) {
          boolean spaces = commonSettings.SPACE_BEFORE_CATCH_PARENTHESES;
          appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, spaces, "catch");

          spaces = commonSettings.SPACE_BEFORE_FINALLY_LBRACE;
          appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, spaces, "finally");
        }

        // Inside an expression statement that directly follows an "else" token, "if" is added so
        // "else if" can be completed.
        if (grandParent instanceof JSExpressionStatement) {
          PsiElement prevSibling = JSPsiImplUtils.getPrevSiblingIgnoreWhitespace(grandParent);
          if (prevSibling != null && prevSibling.getNode().getElementType() == JSTokenTypes.ELSE_KEYWORD) {
            boolean spaces = commonSettings.SPACE_BEFORE_IF_PARENTHESES;
            appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, spaces, "if");
          }

          final PsiElement grandParentParent = grandParent.getParent();
          if (grandParentParent instanceof JSCaseClause) {
            appendCaseKeywords(keywords);
          }
          // In a for header that follows a var statement, as in "for (var x |", only "of" and "in"
          // are returned. An error element in between is skipped first so that incomplete headers
          // still match.
          if (grandParentParent instanceof JSForStatement) {
            if (prevSibling instanceof PsiErrorElement) prevSibling = JSPsiImplUtils.getPrevSiblingIgnoreWhitespace(prevSibling);
            if (prevSibling instanceof JSVarStatement) {
              appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "of", "in");

              return createKeywordItems(keywords, completionKeywordsContributor);
            }
          } else {
            // Outside for statements, an unfinished preceding statement suggests a binary operator
            // may follow, so "in" and "instanceof" are added at low priority.
            if (isContextForOperation(prevSibling)) {
              appendKeywords(keywords, JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, "in");
              appendKeywords(keywords, JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, "instanceof");
            }
          }
        }
      }
      else {
        // In a shorthand property like "{ foo }" the reference is also the property name, so
        // keywords would be wrong there.
        if (isES6ShortHandedProperty(parent, grandParent)) {
          return LookupElement.EMPTY_ARRAY;
        }
        // Comparison and assignment decide which keywords can start an operand. For "x == |" only
        // literals, "this" and "typeof" are kept. For "x = |" or a call argument, "function",
        // "new", "void" and "delete" are added too.
        boolean isComparison = isComparisonContext(grandParent);
        boolean isAssignment = isAssignmentContext(grandParent);

        JSLookupPriority keywordPriority = JSLookupPriority.KEYWORDS_PRIORITY;
        appendKeywords(keywords, keywordPriority, false, TYPE_LITERAL_VALUES);
        appendKeywords(keywords, keywordPriority, false, "this");

        if (isAssignment || !isComparison) {
          boolean spaces = commonSettings.SPACE_BEFORE_METHOD_PARENTHESES;
          appendKeywords(keywords, keywordPriority, spaces, "function");
        }

        appendKeywords(keywords, keywordPriority, true, "typeof");
        if (isAssignment || !isComparison) appendKeywords(keywords, keywordPriority, true, "new");
        if (isAssignment || !isComparison) {
          appendKeywords(keywords, JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, "void", "delete");
        }
        // Dialect-specific expression keywords are appended through the same consumer and merged
        // with the ones above; this branch always returns.
        completionKeywordsContributor.appendExpressionContextKeywords(consumer);

        return createKeywordItems(keywords, completionKeywordsContributor);
      }
    }

    // Embedded expressions get only the literal values plus "int" and "uint", and then return.
    if (isEmbeddedContentExpression(grandParent)) {
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, TYPE_LITERAL_VALUES);
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, "int", "uint");

      return createKeywordItems(keywords, completionKeywordsContributor);
    }
    // From here on the position is a statement. "continue" needs an enclosing loop, while "break"
    // also fits inside a case clause.
    boolean isLoop = isLoopContext(grandParent);
    if (isLoop) {
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, "continue");
    }
    if (isLoop || isCaseClauseBodyContext(grandParent)) {
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, "break");
    }
    if (isFunctionContext(grandParent)) {
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, "return");
    }
    if (isThisOwnerContext(grandParent)) {
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, "this");
    }
    // The previous visible leaf before the parent identifies the "for" or "for (" prefix without
    // having to inspect the for statement's structure.
    final PsiElement sibling = PsiTreeUtil.prevVisibleLeaf(parent);
    if (sibling != null && sibling.getNode().getElementType() == JSTokenTypes.FOR_KEYWORD) {
      // Directly after the "for" keyword, "each" is offered, spaced according to the
      // for-parenthesis style.
      appendKeywords(keywords, JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, commonSettings.SPACE_BEFORE_FOR_PARENTHESES, "each");
    }
    // Just after the opening parenthesis of a for statement, the declaration keywords are offered
    // without a trailing space.
    if (sibling != null && sibling.getNode().getElementType() == JSTokenTypes.LPAR && grandParent instanceof JSForStatement) {
      appendKeywords(keywords, JSLookupPriority.KEYWORDS_PRIORITY, false, "var", "let", "const");
    }
    // The default statement keywords are always added last here, so any name already added by a
    // context branch is merged by priority in createKeywordItems.
    appendDefaultKeywords(keywords, context, commonSettings);
    completionKeywordsContributor.appendSpecificKeywords(consumer);
    return createKeywordItems(keywords, completionKeywordsContributor);
  }

  /**
   * True when the preceding sibling looks unfinished: an error element, a return statement not
   * ending in a semicolon, or a var statement with no children or no closing semicolon. For
   * example, "var a = b" followed by the caret qualifies, so an operator may continue it.
   */
  private static boolean isContextForOperation(@Nullable PsiElement prevSibling) {
    if (prevSibling instanceof PsiErrorElement) {
      return true;
    }

    if (prevSibling instanceof JSReturnStatement) {
      return PsiUtilCore.getElementType(prevSibling.getLastChild()) != JSTokenTypes.SEMICOLON;
    }
    else if (prevSibling instanceof JSVarStatement) {

      final JSVarStatement prev = ((JSVarStatement)prevSibling);

      final PsiElement child = prev.getLastChild();
      return child == null || child.getNode().getElementType() != JSTokenTypes.SEMICOLON;
    }
    return false;
  }

  @NotNull
  private static KeywordCompletionConsumer createKeywordConsumer(final List<Trinity<String, JSLookupPriority, Boolean>> keywords) {
    return new KeywordCompletionConsumer() {
      @Override
      public void consume(JSLookupPriority priority, boolean followedByTabOrSpace, String... names) {
        appendKeywords(keywords, priority, followedByTabOrSpace, names);
      }
    };
  }

  /**
   * Only equality operators count here; relational operators leave isComparison false.
   */
  private static boolean isComparisonContext(@Nullable PsiElement grandParent) {
    return grandParent instanceof JSBinaryExpression &&
           JSTokenTypes.EQUALITY_OPERATIONS.contains(((JSBinaryExpression)grandParent).getOperationSign());
  }

  /**
   * Call arguments are treated like the right side of a plain "=" so that value-producing keywords
   * such as "new" are offered there.
   */
  private static boolean isAssignmentContext(@Nullable PsiElement grandParent) {
    return grandParent instanceof JSArgumentList ||
           grandParent instanceof JSBinaryExpression && ((JSBinaryExpression)grandParent).getOperationSign() == JSTokenTypes.EQ;
  }

  /**
   * Adds the general statement keywords. "with" always gets lowest priority and a trailing space.
   * Each of while, do, for, function, if, try and switch goes into the spaced or unspaced group
   * according to its own code style flag. Both groups are then appended at non-context priority.
   */
  private static void appendDefaultKeywords(@NotNull List<Trinity<String, JSLookupPriority, Boolean>> keywords,
                                            @NotNull PsiElement context,
                                            @NotNull CommonCodeStyleSettings commonSettings) {

    final ArrayList<String> keywordsWithoutSpace = new ArrayList<>(30);
    ContainerUtil.addAll(keywordsWithoutSpace, KEYWORDS_FOLLOWED_NOT_ONLY_BY_SPACE);
    final ArrayList<String> keywordsWithSpace = new ArrayList<>(20);
    ContainerUtil.addAll(keywordsWithSpace, DEFAULT_KEYWORDS_WITH_WHITESPACE);

    keywords.add(Trinity.create("with", JSLookupPriority.LOWEST_PRIORITY, true));
    (commonSettings.SPACE_BEFORE_WHILE_PARENTHESES ? keywordsWithSpace : keywordsWithoutSpace).add("while");
    (commonSettings.SPACE_BEFORE_DO_LBRACE ? keywordsWithSpace : keywordsWithoutSpace).add("do");
    (commonSettings.SPACE_BEFORE_FOR_PARENTHESES ? keywordsWithSpace : keywordsWithoutSpace).add("for");
    (JSCodeStyleSettings.getSettings(context).SPACE_BEFORE_FUNCTION_LEFT_PARENTH ? keywordsWithSpace : keywordsWithoutSpace).add("function");
    (commonSettings.SPACE_BEFORE_IF_PARENTHESES ? keywordsWithSpace : keywordsWithoutSpace).add("if");
    (commonSettings.SPACE_BEFORE_TRY_LBRACE ? keywordsWithSpace : keywordsWithoutSpace).add("try");
    (commonSettings.SPACE_BEFORE_SWITCH_PARENTHESES ? keywordsWithSpace : keywordsWithoutSpace).add("switch");

    appendKeywords(keywords, JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, false, ArrayUtil.toStringArray(keywordsWithoutSpace));
    appendKeywords(keywords, JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, ArrayUtil.toStringArray(keywordsWithSpace));
  }

  private static boolean isCaseClauseContext(@NotNull PsiElement context, @Nullable PsiElement parent) {
    // True only when the caret element is exactly the child returned by
    // JSUtils.getChildExcludingTypes for the case clause, with error and whitespace elements
    // excluded.
    return parent instanceof JSCaseClause && JSUtils.getChildExcludingTypes(parent, PsiErrorElement.class, PsiWhiteSpace.class) == context;
  }

  private static boolean isCaseClauseBodyContext(@Nullable PsiElement context) {
    // getParentOfType is strict, so the element passed in is not itself checked, and a null
    // argument yields false.
    return PsiTreeUtil.getParentOfType(context, JSCaseClause.class) != null;
  }

  private static boolean isLoopContext(@Nullable PsiElement context) {
    return PsiTreeUtil.getParentOfType(context, JSLoopStatement.class) != null;
  }

  private static boolean isFunctionContext(@Nullable PsiElement parent) {
    return PsiTreeUtil.getParentOfType(parent, JSFunction.class) != null;
  }

  private static boolean isThisOwnerContext(@Nullable PsiElement parent) {
    // Searches upward for an enum but stops at the nearest function, module, class or object
    // literal. An enum found first means "this" is not offered.
    if (PsiTreeUtil.getParentOfType(parent, TypeScriptEnum.class, true, TypeScriptFunction.class, TypeScriptModule.class, TypeScriptClass.class,
                                    JSObjectLiteralExpression.class) != null) {
      return false;
    }
    // Outside any TypeScript module "this" is always allowed. Inside one, for example "namespace N
    // { | }", it is allowed only below a function (looking through lambdas) or a field.
    if (PsiTreeUtil.getParentOfType(parent, TypeScriptModule.class) == null) {
      return true;
    }
    JSPsiElementBase parentFunction = JSPsiImplUtils.getParentFunctionThroughLambdas(parent);
    if (parentFunction == null) {
      parentFunction = (JSPsiElementBase)PsiTreeUtil.getParentOfType(parent, JSField.class);
    }
    return parentFunction != null;
  }

  private static boolean isNoKeywordsContext(@NotNull PsiElement context, PsiElement parent) {
    // The caret is a declared name, label, literal, property key, XML attribute, string token,
    // comment or attribute, or a self reference; in all of these cases keywords would not fit.
    return parent instanceof JSBreakStatement ||
           parent instanceof JSContinueStatement ||
           parent instanceof JSLiteralExpression ||
           parent instanceof JSProperty ||
           parent instanceof JSVariable ||
           parent instanceof XmlAttribute ||
           parent instanceof XmlAttributeValue ||
           parent instanceof JSFunction && ((JSFunction)parent).getNameIdentifier() == context ||
           parent instanceof TypeScriptModule && ((TypeScriptModule)parent).getNameIdentifier() == context ||
           JSTokenTypes.STRING_LITERALS.contains(context.getNode().getElementType()) ||
           PsiTreeUtil.getNonStrictParentOfType(context, PsiComment.class) != null ||
           PsiTreeUtil.getNonStrictParentOfType(context, JSAttribute.class) != null ||
           parent instanceof JSReferenceExpression && JSResolveUtil.isSelfReference(parent);
  }

  private static boolean isES6ShortHandedProperty(PsiElement parent, PsiElement grandParent) {
    // True when the reference is itself the name of its property, which is the shape of an ES6
    // shorthand property.
    return grandParent instanceof JSProperty && ((JSProperty)grandParent).getNameIdentifier() == parent;
  }

  private static boolean isEmbeddedContentExpression(PsiElement grandParent) {
    if (grandParent instanceof JSEmbeddedContent) {
      // The node can be null, so it is checked before comparing the element type.
      final ASTNode grandParentNode = grandParent.getNode();
      return grandParentNode != null && grandParentNode.getElementType() == JSElementTypes.EMBEDDED_EXPRESSION;
    }
    return false;
  }

  private static void appendCaseKeywords(List<? super Trinity<String, JSLookupPriority, Boolean>> keywords) {
    // "case" takes a trailing space for its operand, and "default" is added without one.
    appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "case");
    appendKeywords(keywords, JSLookupPriority.SMART_KEYWORDS_PRIORITY, false, "default");
  }

  /**
   * Appends one triple per name with the same priority and space flag. No duplicate check happens
   * here, so the caller's list may hold repeated names.
   */
  public static void appendKeywords(List<? super Trinity<String, JSLookupPriority, Boolean>> keywords,
                                    @NotNull JSLookupPriority priority,
                                    boolean withFollowingSpace,
                                    String... keywordsToAdd) {
    for (String name : keywordsToAdd) {
      keywords.add(Trinity.create(name, priority, withFollowingSpace));
    }
  }

  private static LookupElement[] createKeywordItems(List<Trinity<String, JSLookupPriority, Boolean>> keywords,
                                           JSCompletionKeywordsContributor completionKeywordsContributor) {
    // Merges duplicates by name and keeps the entry whose priority compares greater; on a tie the
    // first one added stays. For example, if "function" arrives first at KEYWORDS_PRIORITY and
    // later at a priority that compares greater, the later priority and its space flag win.
    Map<String, Pair<JSLookupPriority, Boolean>> keywordsMap = new THashMap<>();
    for (Trinity<String, JSLookupPriority, Boolean> keyword : keywords) {
      Pair<JSLookupPriority, Boolean> oldKeywordValue = keywordsMap.get(keyword.first);
      if (oldKeywordValue == null || oldKeywordValue.first.compareTo(keyword.second) < 0) {
        keywordsMap.put(keyword.first, Pair.create(keyword.second, keyword.third));
      }
    }

    // The array is sized by distinct names. Its order follows the hash map's iteration, not the
    // order in which keywords were appended.
    LookupElement[] result = new LookupElement[keywordsMap.size()];
    int i = 0;

    for (Map.Entry<String, Pair<JSLookupPriority, Boolean>> entry : keywordsMap.entrySet()) {
      String option = entry.getKey();
      final InsertHandler<LookupElement> insertHandler = getInsertHandler(entry, option, completionKeywordsContributor);
      LookupElementBuilder item = LookupElementBuilder.create(option).withBoldness(true).withInsertHandler(insertHandler);
      final LookupElement lookupElement = JSCompletionUtil.withJSLookupPriority(item, entry.getValue().first);
      // Keywords that use the dialect's JSKeywordInsertHandlerBase are marked as always
      // interactive in the lookup.
      if (insertHandler instanceof JSKeywordInsertHandlerBase) {
        lookupElement.putUserData(LookupElementInteractivity.KEY, LookupElementInteractivity.ALWAYS);
      }
      result[i++] = lookupElement;
    }

    return result;
  }

  @NotNull
  private static InsertHandler<LookupElement> getInsertHandler(Map.Entry<String, Pair<JSLookupPriority, Boolean>> entry, String option,
                                                               JSCompletionKeywordsContributor completionKeywordsContributor) {
    // A contributor-supplied handler takes precedence. Otherwise the merged space flag picks
    // between adding a space and the default JS insert handler.
    final InsertHandler<LookupElement> customKeywordInsertHandler = completionKeywordsContributor.createInsertHandlerForKeyword(option);
    if (customKeywordInsertHandler != null) return customKeywordInsertHandler;
    return entry.getValue().second ? AddSpaceInsertHandler.INSTANCE : JSInsertHandler.DEFAULT;
  }
}

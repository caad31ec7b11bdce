/*
 * Offers ES6 keywords in code completion, chosen from the shape of the PSI tree around the caret,
 * on top of the base JavaScript keyword contributor. `process` first tries three position checks:
 * `from`/`as` after an import or export, `extends`/`implements` after an unfinished class header,
 * and `class`/`function` after `export default`. When one matches, it returns false without
 * reaching `super.process`. Otherwise it adds context keywords such as `await`, `yield`, `return`,
 * `import`/`export`, `constructor`/`static` and `super`, then delegates to the base class. The
 * public static checks accept a null consumer, so callers can use them purely as position tests.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6CompletionKeywordsContributor extends JSCompletionKeywordsContributor {
  /**
   * Used to tell whether an import or export declaration already names its module: if neither a
   * from clause nor a string literal child exists, `from` is still missing and gets suggested.
   */
  private static final TokenSet FILE_REFERENCES = TokenSet.create(ES6ElementTypes.FROM_CLAUSE, JSTokenTypes.STRING_LITERAL);

  @Override
  public boolean process(final KeywordCompletionConsumer consumer, final PsiElement context) {
    // Most decisions look at the caret element's parent and its ancestors; a lone typed identifier
    // usually appears as a reference expression wrapped in an expression statement.
    PsiElement parent = context.getParent();
    // Each helper consumes keywords only when its position matched and then returns true, so the
    // first match ends processing and nothing else is offered.
    if (addFromOrAsKeyword(consumer, parent)) return false;
    if (addExtendsImplements(consumer, parent)) return false;
    if (addAfterExportDefault(consumer, parent)) return false;
    // Inside import/export specifiers and imported bindings no keywords are offered; the only
    // exception, `as`, was already handled by `addFromOrAsKeyword`.
    if (parent instanceof ES6ImportExportSpecifier || parent instanceof ES6ImportedBinding) return false;
    // Nearest enclosing function, or null at top level; it is reused for the `await`, `yield` and
    // `return` decisions.
    JSFunction function = PsiTreeUtil.getParentOfType(context, JSFunction.class);

    if (ES6PsiUtil.isAsyncContext(function)) {
      consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "await");
    }

    if (function != null && function.isGenerator()) {
      consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "yield");
    }

    PsiElement grandParent = parent != null ? parent.getParent() : null;

    PsiElement grandParentParent = grandParent != null ? grandParent.getParent() : null;

    // `return` is offered only when the typed reference is a whole statement inside some function,
    // for example a bare `ret` line in a function body.
    if (function != null && (grandParent instanceof JSExpressionStatement)) {
      consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, false, "return");
    }
    boolean isModuleContext = false;
    // Statement position directly in a file, TypeScript module or embedded content, where
    // module-level keywords are valid.
    if (parent instanceof JSReferenceExpression && grandParent instanceof JSExpressionStatement &&
        (grandParentParent instanceof JSFile || grandParentParent instanceof TypeScriptModule || grandParentParent instanceof JSEmbeddedContent)
       ) {
      final PsiElement prevSibling = JSPsiImplUtils.findPrevCodeElement(grandParent);

      // A dangling `export` makes the parser report an "expected declaration" error. If the code
      // before that error is an attribute list carrying the export modifier, the caret sits right
      // after `export `, so only declaration keywords are offered.
      if (prevSibling instanceof PsiErrorElement &&
          JSBundle.message("javascript.parser.message.expected.declaration").equals(((PsiErrorElement)prevSibling).getErrorDescription())) {
        PsiElement prevPrevSibling = JSPsiImplUtils.findPrevCodeElement(prevSibling);

        if (prevPrevSibling instanceof JSAttributeList &&
            ((JSAttributeList)prevPrevSibling).hasModifier(JSAttributeList.ModifierType.EXPORT)) {
          appendKeywordsAfterExport(consumer);
          return false;
        }
      }
      // Remembered so that the dynamic `import()` form is not offered next to the plain `import`
      // statement keyword.
      isModuleContext = true;
      consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, "import", "export");
    }
    // `import()` is added only for ES6 dialects and not when the parent is a meta property.
    if (!isModuleContext && DialectDetector.isES6(context) && !(parent instanceof Es6MetaProperty)) {
      consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, false, "import()");
    }

    // An identifier typed in a class body is parsed as a variable in a var statement whose parent
    // is the class, so only member keywords are offered. The flag passed with `constructor`
    // follows the space-before-method-parentheses code style setting.
    if (parent instanceof JSVariable && grandParent instanceof JSVarStatement && grandParent.getParent() instanceof ES6Class) {
      consumer.consume(
        JSLookupPriority.SMART_PRIORITY,
        JSCodeStyleSettings.getCommonSettings(context).SPACE_BEFORE_METHOD_PARENTHESES,
        "constructor"
      );
      consumer.consume(JSLookupPriority.SMART_PRIORITY, true, "static");
      return false;
    }

    // Looks through lambdas so arrow functions inside a method still count as that method; it
    // falls back to an enclosing field so that field initializers are covered as well.
    JSPsiElementBase parentFunction = JSPsiImplUtils.getParentFunctionThroughLambdas(parent);
    if (parentFunction == null) parentFunction = PsiTreeUtil.getParentOfType(parent, JSField.class);

    JSClass<?> containingClass = JSUtils.getMemberContainingClass(parentFunction);
    // `super` is offered only in non-static members of a non-interface class that has an extends
    // list, and not when the reference sits inside an ES6 property.
    if (containingClass != null && parentFunction.getJSContext() != JSContext.STATIC &&
        !containingClass.isInterface() && containingClass.getExtendsList() != null && !(grandParent instanceof ES6Property)
       ) {
      consumer.consume(JSLookupPriority.SMART_PRIORITY, false, "super");
    }


    // No ES6-specific position matched exclusively, so the base contributor adds its keywords as
    // well.
    return super.process(consumer, context);
  }

  /**
   * Recognizes `export default <caret>`. It walks backward past whitespace and comments and
   * requires the `default` token and then the `export` token as leaves; a comment between them is
   * skipped, but any other node breaks the match.
   */
  @Contract("_, null -> false")
  private static boolean addAfterExportDefault(@NotNull KeywordCompletionConsumer consumer, @Nullable PsiElement parent) {
    if (!(parent instanceof JSReferenceExpression)) return false;

    PsiElement prev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(parent);
    if (!(prev instanceof LeafPsiElement)) return false;
    if (((LeafPsiElement)prev).getElementType() != JSTokenTypes.DEFAULT_KEYWORD) return false;

    prev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(prev);
    if (!(prev instanceof LeafPsiElement)) return false;
    if (((LeafPsiElement)prev).getElementType() != JSTokenTypes.EXPORT_KEYWORD) return false;

    consumer.consume(JSLookupPriority.SMART_PRIORITY, true, "class", "function");
    return true;
  }

  /**
   * Recognizes a word typed after an incomplete class-like header whose node ends in a parse
   * error; what precedes that error picks the keywords. `class Foo ex<caret>` yields `extends` and
   * `implements`, `interface Foo` yields only `extends`, and `enum Foo` yields nothing but still
   * returns true so no other keywords appear. After an existing reference list only `implements`
   * is offered, and after a type parameter only `extends`.
   */
  @Contract("_, null -> false")
  public static boolean addExtendsImplements(@Nullable KeywordCompletionConsumer consumer, @Nullable PsiElement parent) {
    if (!(parent instanceof JSReferenceExpression)) return false;

    // reference typed right after an unfinished class or interface header
    PsiElement grandParent = parent.getParent();
    if (!(grandParent instanceof JSExpressionStatement)) return false;

    PsiElement prevSibling = grandParent.getPrevSibling();
    // The statement must be separated from the class node by whitespace; text glued directly to
    // the header does not match.
    if (!(prevSibling instanceof PsiWhiteSpace)) return false;

    PsiElement prevSiblingPrevSibling = PsiTreeUtil.skipWhitespacesAndCommentsBackward(grandParent);
    if (!(prevSiblingPrevSibling instanceof JSClass)) return false;

    PsiElement l = prevSiblingPrevSibling.getLastChild();
    if (!(l instanceof PsiErrorElement)) return false;

    PsiElement prev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(l);
    if (prev instanceof JSReferenceExpression) {
      PsiElement prevPrev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(prev);
      if (!(prevPrev instanceof LeafPsiElement)) return false;
      IElementType t = ((LeafPsiElement)prevPrev).getElementType();
      if (t == JSTokenTypes.CLASS_KEYWORD) {
        if (consumer != null) {
          consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "extends", "implements");
        }
        return true;
      }
      else if (t == JSTokenTypes.INTERFACE_KEYWORD) {
        if (consumer != null) {
          consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "extends");
        }
        return true;
      }
      else if (t == JSTokenTypes.ENUM_KEYWORD){
        return true;
      }
    }
    else if (prev instanceof JSReferenceList) {
      // The element following the class node's first child must be the `class` keyword; for an
      // interface this fails and the method returns false.
      PsiElement possibleClassKeyword = PsiTreeUtil.skipWhitespacesAndCommentsForward(prevSiblingPrevSibling.getFirstChild());
      if (possibleClassKeyword instanceof LeafPsiElement) {
        IElementType t = ((LeafPsiElement)possibleClassKeyword).getElementType();
        if (t == JSTokenTypes.CLASS_KEYWORD) {
          if (consumer != null) {
            consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "implements");
          }
          return true;
        }
      }
    }
    else if (prev instanceof TypeScriptTypeParameter) {
      if (consumer != null) {
        consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "extends");
      }
      return true;
    }
    return false;
  }

  /**
   * Recognizes a statement typed right after an import or export declaration. If the declaration's
   * last child ends in an error preceded by `*`, `import * <caret>` gets `as` and `export *
   * <caret>` gets `from`. Otherwise, if no module reference exists yet, as in `import { a }
   * <caret>`, it gets `from`. A parent that is not a reference is handed to the specifier check.
   */
  @Contract("_, null -> false")
  public static boolean addFromOrAsKeyword(@Nullable KeywordCompletionConsumer consumer, @Nullable PsiElement parent) {
    if (!(parent instanceof JSReferenceExpression)) {
      return addAsKeywordForImportExportSpecifier(consumer, parent);
    }

    PsiElement grandParent = parent.getParent();
    if (!(grandParent instanceof JSExpressionStatement)) return false;

    PsiElement prevSibling = grandParent.getPrevSibling();
    if (!(prevSibling instanceof PsiWhiteSpace)) return false;

    PsiElement prevSiblingPrevSibling = PsiTreeUtil.skipWhitespacesAndCommentsBackward(grandParent);

    boolean isImport = prevSiblingPrevSibling instanceof ES6ImportDeclaration;
    boolean isExport = prevSiblingPrevSibling instanceof ES6ExportDeclaration;
    if (isImport || isExport) {

      // suggest 'as' after import * and 'from' after export *
      PsiElement last = prevSiblingPrevSibling.getLastChild();
      if (last != null) {
        PsiElement lastLast = last.getLastChild();
        if (lastLast instanceof PsiErrorElement) {
          PsiElement prev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(lastLast);
          // The token before the error must be `*`, the namespace form, which is the only case
          // where `as` or `from` is immediately required.
          if (prev != null && prev.getNode().getElementType() == JSTokenTypes.MULT) {
            if (consumer != null) {
              consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, isImport ? "as" : "from");
            }
            return true;
          }
        }
      }

      // suggest 'from' for import/export without a module reference
      if (prevSiblingPrevSibling.getNode().findChildByType(FILE_REFERENCES) ==  null) {
        if (consumer != null) {
          consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "from");
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Matches a typed word that was parsed as a second specifier right after another one, with only
   * a parse error between them, for example `import { foo a<caret> }`, where `as` is the likely
   * continuation.
   */
  @Contract("_, null -> false")
  private static boolean addAsKeywordForImportExportSpecifier(@Nullable KeywordCompletionConsumer consumer, @Nullable PsiElement parent) {
    if (!(parent instanceof ES6ImportExportSpecifier)) return false;
    PsiElement prevNode = PsiTreeUtil.skipWhitespacesAndCommentsBackward(parent);
    if (!(prevNode instanceof PsiErrorElement)) return false;
    prevNode = PsiTreeUtil.skipWhitespacesAndCommentsBackward(prevNode);
    if (!(prevNode instanceof ES6ImportExportSpecifier)) return false;
    if (consumer != null) {
      consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "as");
    }
    return true;
  }

  /**
   * Adds the ES6 keywords that are valid regardless of context at low priority; `constructor` is
   * passed a false flag, unlike the others.
   */
  @Override
  public void appendSpecificKeywords(@NotNull final KeywordCompletionConsumer consumer) {
    super.appendSpecificKeywords(consumer);
    consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true,
                     "class", "extends",
                     "private", "public",
                     "static",

                     "yield",
                     "async", "await",
                     "of"
    );
    consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, false, "constructor");
  }

  /**
   * In expression context, `yield`, `async` and `await` get normal keyword priority, while `class`
   * is ranked lower as a non-context keyword.
   */
  @Override
  public void appendExpressionContextKeywords(@NotNull KeywordCompletionConsumer consumer) {
    super.appendExpressionContextKeywords(consumer);
    consumer.consume(JSLookupPriority.KEYWORDS_PRIORITY, true, "yield", "async", "await");
    consumer.consume(JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY, true, "class");
  }

  /**
   * Declaration keywords valid right after a dangling `export`; `process` calls this and then
   * stops. It is protected, so subclasses can override it to add dialect-specific declarations.
   */
  protected void appendKeywordsAfterExport(final KeywordCompletionConsumer consumer) {
    consumer.consume(JSLookupPriority.SMART_KEYWORDS_PRIORITY, true, "class", "var", "const", "let", "function", "default");
  }

  /**
   * `class` gets a dedicated insert handler; every other keyword uses whatever the base
   * contributor provides, which may be null.
   */
  @Override
  @Nullable
  public InsertHandler<LookupElement> createInsertHandlerForKeyword(final String keyword) {
    if ("class".equals(keyword)) {
      return JSKeywordInsertHandlers.CLASS_KEYWORD_INSERT_HANDLER;
    }
    return super.createInsertHandlerForKeyword(keyword);
  }
}

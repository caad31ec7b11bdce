/*
 * Supplies TypeScript keyword completions by looking at the PSI around the caret (the context
 * element, its parent and grandparent) and feeding keyword groups with priorities to a
 * KeywordCompletionConsumer. process runs its checks in a fixed order: interface property
 * signatures, then the inherited ES6 rules, then type positions, constructor parameters,
 * statement-level positions and class members. It returns false as soon as a position-specific set
 * has been emitted, and true otherwise. addPredefinedTypesInTypeContext is public and static so
 * that other code can reuse the type-position check. Separately, createInsertHandlerForKeyword
 * attaches special insert handlers to a few keywords.
 */
package com.intellij.lang.typescript.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.completion.ES6CompletionKeywordsContributor;
import com.intellij.lang.javascript.completion.KeywordCompletionConsumer;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClassExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.JSStubElementTypes.ATTRIBUTE_LIST;
import static com.intellij.lang.javascript.JSTokenTypes.COMMA;
import static com.intellij.lang.javascript.JSTokenTypes.LPAR;
import static com.intellij.lang.javascript.JSTokenTypes.PRIVATE_KEYWORD;
import static com.intellij.lang.javascript.JSTokenTypes.PROTECTED_KEYWORD;
import static com.intellij.lang.javascript.JSTokenTypes.PUBLIC_KEYWORD;
import static com.intellij.lang.javascript.completion.JSKeywordInsertHandlers.ENUM_KEYWORD_INSERT_HANDLER;
import static com.intellij.lang.javascript.completion.JSKeywordInsertHandlers.INTERFACE_KEYWORD_INSERT_HANDLER;
import static com.intellij.lang.javascript.completion.JSKeywordInsertHandlers.TS_REQUIRE_INSERT_HANDLER;
import static com.intellij.lang.javascript.completion.JSLookupPriority.KEYWORDS_PRIORITY;
import static com.intellij.lang.javascript.completion.JSLookupPriority.NON_CONTEXT_KEYWORDS_PRIORITY;
import static com.intellij.lang.javascript.completion.JSLookupPriority.SMART_KEYWORDS_PRIORITY;

public class TypeScriptCompletionKeywordsContributor extends ES6CompletionKeywordsContributor {


  /**
   * Offered in type positions, where these names go to the consumer's types argument and
   * TYPE_PREFIXES go to its typesWithSpaces argument.
   */
  public final static String[] PRIMITIVE_TYPES = {"string", "boolean", "number", "bigint", "void", "never", "symbol",
    "undefined", "null", "object", "any", "unknown"};
  public final static String[] TYPE_PREFIXES = {"typeof", "keyof"};

  /**
   * Inside an indexer signature only these two names are offered, and the empty prefix array means
   * no typeof or keyof is passed.
   */
  private static final String[] PRIMITIVE_TYPES_FOR_INDEXER = {"string", "number"};
  private static final String[] TYPE_PREFIXES_FOR_INDEXER = new String[0];

  /**
   * True when prev is itself a private, public or protected token, or when it is an attribute list
   * whose last child is one of those tokens, as in `constructor(public |`.
   */
  private static boolean isPrecededByAccessModifier(ASTNode prev, IElementType elementType) {
    if (isPrivatePublicProtected(elementType)) {
      return true;
    }
    if (elementType != ATTRIBUTE_LIST) return false;
    final ASTNode lastChildNode = prev.getLastChildNode();
    if (lastChildNode == null) return false;

    return isPrivatePublicProtected(lastChildNode.getElementType());
  }

  private static boolean isPrivatePublicProtected(IElementType elementType) {
    return elementType == PRIVATE_KEYWORD || elementType == PROTECTED_KEYWORD || elementType == PUBLIC_KEYWORD;
  }

  @Override
  public boolean process(KeywordCompletionConsumer consumer, PsiElement context) {
    final PsiElement parent = context.getParent();

    // In an interface property signature only readonly (unless it is already present) and new are
    // offered, and processing stops before the ES6 rules run.
    if (parent instanceof TypeScriptPropertySignature) {
      final JSClass classOfContext = JSResolveUtil.getClassOfContext(parent);
      if (classOfContext != null && classOfContext.isInterface()) {
        final JSAttributeList list = PsiTreeUtil.getChildOfType(parent, JSAttributeList.class);
        if (list == null || !list.hasModifier(JSAttributeList.ModifierType.READONLY)) {
          consumer.consume(SMART_KEYWORDS_PRIORITY, true, "readonly", "new");
        }
        return false;
      }
    }
    // If the inherited ES6 rules stop processing, TypeScript adds nothing more.
    if (!super.process(consumer, context)) return false;

    // A strict type position, or a parent that is an import statement, ends processing here
    // whether or not any types were added.
    boolean isTsIndexer = TypeScriptPsiUtil.isTsIndexerType(parent);
    if (addPredefinedTypesInTypeContext(parent, consumer,
                                        isTsIndexer ? PRIMITIVE_TYPES_FOR_INDEXER : PRIMITIVE_TYPES,
                                        isTsIndexer ? TYPE_PREFIXES_FOR_INDEXER : TYPE_PREFIXES) ||
        parent instanceof TypeScriptImportStatement) {
      return false;
    }

    if (parent instanceof JSParameter) {
      final JSFunction function = PsiTreeUtil.getParentOfType(parent, JSFunction.class);
      if (function != null && function.isConstructor()) {
        // Finds the code leaf before the caret by skipping comments and whitespace; if skipping
        // runs past the start and yields null, it falls back to the raw previous leaf.
        ASTNode currentNode = context.getNode();

        ASTNode prev = TreeUtil.prevLeaf(currentNode);
        if (prev != null) {
          if (JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(prev.getElementType())) {
            prev = TreeUtil.skipElementsBack(prev, JSTokenTypes.COMMENTS_AND_WHITESPACES);
            if (prev == null) {
              prev = TreeUtil.prevLeaf(currentNode);
            }
          }
          final IElementType type = prev.getElementType();
          // Right after `(` or `,` a new parameter starts, so parameter-property modifiers are
          // offered; after an access modifier only readonly still fits.
          if (type == COMMA || type == LPAR) {
            consumer.consume(SMART_KEYWORDS_PRIORITY, true, "private", "public", "protected", "readonly");
            return false;
          }
          if (isPrecededByAccessModifier(prev, type)) {
            consumer.consume(SMART_KEYWORDS_PRIORITY, true, "readonly");
            return false;
          }
        }
      }
    }

    PsiElement grandParent = parent.getParent();
    boolean grandParentParentIsModule = false;
    // Statement-level positions: a bare expression statement, or a dangling attribute list such as
    // modifiers typed before a name.
    if (grandParent instanceof JSExpressionStatement || grandParent instanceof JSAttributeList) {
      if (grandParent instanceof JSExpressionStatement) {
        final PsiElement grandParentParent = grandParent.getParent();
        // At the top of a file or module, declaration keywords are offered, and the flag set here
        // later keeps access modifiers out.
        if (grandParentParent instanceof PsiFile ||
            grandParentParent instanceof TypeScriptModule) {
          grandParentParentIsModule = true;
          consumer.consume(KEYWORDS_PRIORITY, true, "class", "enum", "interface", "declare", "abstract", "async", "export", "type", "module", "namespace", "import");
        }

        // A preceding class with no `{`, or an interface with no body, means its header is still
        // being typed, e.g. `class A |` yields extends and implements and nothing else.
        PsiElement prev = JSPsiImplUtils.findPrevCodeElement(grandParent);

        if (prev instanceof TypeScriptClass && prev.getNode().findChildByType(JSTokenTypes.LBRACE) == null ||
            prev instanceof TypeScriptInterface && ((TypeScriptInterface)prev).getBody() == null) {
          consumer.consume(SMART_KEYWORDS_PRIORITY, true, "extends");
          if (prev instanceof TypeScriptClass) consumer.consume(SMART_KEYWORDS_PRIORITY, true, "implements");
          return false;
        }

        // When the preceding code ends in a TypeScript type, extends is offered as well, alongside
        // the other statement keywords.
        if (findPossiblePrecedingType(prev, TypeScriptType.class) != null) {
          consumer.consume(SMART_KEYWORDS_PRIORITY, true, "extends");
        }

        TypeScriptClassExpression classExpression = findPossiblePrecedingType(prev, TypeScriptClassExpression.class);

        // A class expression that ends in an error element is unfinished, so its heritage keywords
        // are offered.
        if (classExpression != null && classExpression.getLastChild() instanceof PsiErrorElement) {
          consumer.consume(SMART_KEYWORDS_PRIORITY, true, "extends");
          consumer.consume(SMART_KEYWORDS_PRIORITY, true, "implements");
        }
      }

      // Access modifiers make sense only inside a class body, so they are left out at the top
      // level.
      if (grandParentParentIsModule) {
        consumer.consume(KEYWORDS_PRIORITY, true, "function", "let", "const", "var");
      } else {
        consumer.consume(KEYWORDS_PRIORITY, true, "public", "private", "protected", "function", "let", "const", "var");
      }

      // Processing continues unless the element holding the statement is an ambient declaration.
      return !TypeScriptPsiUtil.isAmbientDeclaration(grandParent.getParent());
    }
    else if (grandParent instanceof TypeScriptImportStatement &&
             parent instanceof JSReferenceExpression &&
             ((JSReferenceExpression)parent).getQualifier() == null) {
      // `import x = |` with an unqualified name gets only require, which is not auto-spaced.
      consumer.consume(SMART_KEYWORDS_PRIORITY, false,"require");
      return false;
    }
    else if (grandParent instanceof JSVarStatement) {
      final PsiElement grandParentParent = grandParent.getParent();
      // A var statement directly inside a class body is a class member being typed.
      if (grandParentParent instanceof TypeScriptClass) {
        // `foo<T |` in a class can parse as a broken method followed by a var statement, so only
        // extends is offered there.
        if (isIncompleteTypeParameter(grandParent)) {
          consumer.consume(SMART_KEYWORDS_PRIORITY, false, "extends");
          return false;
        }

        // Member keywords end processing, so statement keywords such as let and var are not added.
        appendKeywordsForClassMember(consumer, (JSVarStatement)grandParent, (TypeScriptClass)grandParentParent);
        return false;
      }
      else if (parent instanceof JSReferenceExpression && grandParent instanceof ES6Property) {
        // object literals
        // if we have identifier before '{' and complete just after '{' before right '}'
        // let's assume it's object literal => no keywords needed
        return false;
      }
      else if (grandParent instanceof JSBinaryExpression || grandParent instanceof TypeScriptTypeParameterList) {
        consumer.consume(NON_CONTEXT_KEYWORDS_PRIORITY, false, "extends");
      }
    }
    else {
      if (parent instanceof JSReferenceExpression && grandParent instanceof ES6Property) {
        // object literals
        // if we have identifier before '{' and complete just after '{' before right '}'
        // let's assume it's object literal => no keywords needed
        return false;
      }
      else if (grandParent instanceof JSBinaryExpression || grandParent instanceof TypeScriptTypeParameterList) {
        // A binary expression or type-parameter-list grandparent may be a half-typed constraint,
        // so extends is offered at the lowest priority.
        consumer.consume(NON_CONTEXT_KEYWORDS_PRIORITY, false, "extends");
      }
    }

    return true;
  }

  /**
   * True when pos follows a TypeScript function whose last child is an error element, and that
   * error element comes directly after a type parameter (whitespace aside).
   */
  private static boolean isIncompleteTypeParameter(PsiElement pos) {
    PsiElement prevSibling = PsiTreeUtil.skipWhitespacesBackward(pos);
    if (!(prevSibling instanceof TypeScriptFunction)) return false;

    PsiElement prevLast = prevSibling.getLastChild();
    if (!(prevLast instanceof PsiErrorElement)) return false;

    PsiElement backward = PsiTreeUtil.skipWhitespacesBackward(prevLast);
    return backward instanceof TypeScriptTypeParameter;
  }

  @Nullable
  private static <T> T findPossiblePrecedingType(@Nullable PsiElement prev, Class<T> clazz) {
    // Re-anchors on prev through its next sibling, skipping whitespace and comments backward; a
    // null prev yields null throughout.
    prev = prev == null ? null : PsiTreeUtil.skipWhitespacesAndCommentsBackward(prev.getNextSibling());

    PsiElement lastChild = prev == null ? null : skipIfErrorElement(prev.getLastChild());

    // descend through last children until an element of the requested type is found
    while (lastChild != null && !clazz.isInstance(lastChild)) {
      // Error elements at the end are stepped over to their previous sibling, so an unfinished
      // construct still exposes its last real child.
      lastChild = skipIfErrorElement(lastChild.getLastChild());
    }

    // An interface's own body object type is not treated as a preceding type, so a finished
    // `interface I {}` does not trigger extends.
    if (lastChild instanceof TypeScriptObjectType &&
        lastChild.getParent() instanceof TypeScriptInterface) {
      return null;
    }

    return ObjectUtils.tryCast(lastChild, clazz);
  }

  @Nullable
  private static PsiElement skipIfErrorElement(@Nullable PsiElement lastChild) {
    if (lastChild instanceof PsiErrorElement) {
      return lastChild.getPrevSibling();
    }
    else {
      return lastChild;
    }
  }

  private static void appendKeywordsForClassMember(
    @NotNull KeywordCompletionConsumer consumer,
    @NotNull JSVarStatement grandParent,
    @NotNull TypeScriptClass grandParentParent) {
    // readonly, async, get and set are always offered; static and constructor only when static is
    // absent; access modifiers only when none is explicit; abstract only in an abstract class.
    consumer.consume(SMART_KEYWORDS_PRIORITY, true, "readonly", "async", "get", "set");

    final JSAttributeList attributeList = PsiTreeUtil.getChildOfType(grandParent, JSAttributeList.class);

    if (!JSPsiImplUtils.hasModifier(attributeList, JSAttributeList.ModifierType.STATIC)) {
      consumer.consume(SMART_KEYWORDS_PRIORITY, true, "static");
      consumer.consume(SMART_KEYWORDS_PRIORITY, false, "constructor");
    }

    // A missing attribute list counts as having no explicit access type, so all three access
    // modifiers are offered.
    final JSAttributeList.AccessType accessType = attributeList == null ? null : attributeList.getExplicitAccessType();
    if (accessType == null) {
      consumer.consume(SMART_KEYWORDS_PRIORITY, true, "public", "private", "protected");
    }

    if (JSPsiImplUtils.hasModifier(grandParentParent, JSAttributeList.ModifierType.ABSTRACT)) {
      consumer.consume(SMART_KEYWORDS_PRIORITY, true, "abstract");
    }
  }

  public static boolean addPredefinedTypesInTypeContext(PsiElement parent, KeywordCompletionConsumer consumer,
                                                        @NotNull String[] types,
                                                        @NotNull String[] typesWithSpaces) {
    // In a strict type position, types are offered only for an unqualified reference that is
    // outside a reference list or in a TypeScript file. The method still returns true for a
    // qualified one such as `ns.|`, so the caller stops without adding anything.
    if (parent instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)parent)) {
      if ((PsiTreeUtil.getParentOfType(parent, JSReferenceList.class) == null ||
           DialectDetector.isTypeScript(parent)) &&
          ((JSReferenceExpression)parent).getQualifier() == null) {
        consumer.consume(SMART_KEYWORDS_PRIORITY, false, types);
        consumer.consume(SMART_KEYWORDS_PRIORITY, true, typesWithSpaces);
        consumer.consume(KEYWORDS_PRIORITY, true, "readonly");
      }
      return true;
    }
    return false;
  }

  /**
   * Convenience overload that passes no prefix keywords.
   */
  public static boolean addPredefinedTypesInTypeContext(PsiElement parent, KeywordCompletionConsumer consumer, String... types) {
    return addPredefinedTypesInTypeContext(parent, consumer, types, ArrayUtil.EMPTY_STRING_ARRAY);
  }

  @Override
  public void appendSpecificKeywords(@NotNull KeywordCompletionConsumer consumer) {}

  @Override
  protected void appendKeywordsAfterExport(KeywordCompletionConsumer consumer) {
    super.appendKeywordsAfterExport(consumer);
    // After export, TypeScript declaration keywords are added to those from the ES6 rules.
    consumer.consume(SMART_KEYWORDS_PRIORITY, true, "namespace", "module", "enum", "type", "interface");
  }

  @Override
  @Nullable
  public InsertHandler<LookupElement> createInsertHandlerForKeyword(String keyword) {
    // require, interface and enum get TypeScript-specific insert handlers; every other keyword
    // falls back to the inherited handler.
    switch (keyword) {
      case "require":
        return TS_REQUIRE_INSERT_HANDLER;
      case "interface":
        return INTERFACE_KEYWORD_INSERT_HANDLER;
      case "enum":
        return ENUM_KEYWORD_INSERT_HANDLER;
    }
    return super.createInsertHandlerForKeyword(keyword);
  }
}

/*
 * Suggests names for JavaScript and TypeScript code elements: variables, parameters and types
 * derived from expressions or inferred types, and file names matched to element names.
 * Expression-based suggestion goes through processCandidates, which gathers raw names from the
 * expression itself, its parent context and its inferred JSType, and feeds them to a Processor.
 * That Processor splits each raw name into camel-case word suffixes with
 * generateNamesFromQualifiedName and makes each unique with ensureUniqueVariableName, which asks
 * findExistingInScopeAndUp whether the name is already declared or referenced. The file-name
 * helpers convert between element names and file names according to the FILE_NAME_STYLE code style
 * setting, detecting a style from the current file name when it is RELAXED. The methods keep no
 * state between calls other than the logger, and only read the PSI tree.
 */
package com.intellij.lang.javascript.names;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.JSFileNameStyle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSGenericSignature;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for generation/suggestion names for js entities
 *
 */
@SuppressWarnings({"UnusedDeclaration"})
public class JSNameSuggestionsUtil {
  // Used in this class to warn when ensureUniqueVariableName reaches its attempt limit without
  // finding a free name.
  public static final Logger LOG = Logger.getInstance(JSNameSuggestionsUtil.class);

  @NotNull
  public static String getImplSuffix(Project project) {
    // The result does not depend on the project argument; it is always IMPL_SUFFIX.
    return IMPL_SUFFIX;
  }

  // normalizeTypeName strips this from type-derived names, so "FooImpl" suggests "foo" rather than
  // "fooImpl".
  @NonNls private static final String IMPL_SUFFIX = "Impl";
  // Appended to a collection name that cannot be singularized to name one item of it.
  @NonNls private static final String ELEMENT_SUFFIX = "Element";
  // Appended to a collection name to name the key variable of a plain for-in loop.
  @NonNls private static final String KEY_SUFFIX = "Key";
  
  // Only the last dotted component is validated, so "a.b.foo" passes if "foo" is an identifier.
  // With a null context the JavaScript validator is used and no project is passed to it.
  @Contract("null, _ -> false")
  private static boolean isIdentifier(@Nullable String text, @Nullable PsiElement context) {
    if (text == null) return false;
    // When expression can be a qualified name we use only last component to check if it is valid
    text = QualifiedName.fromDottedString(text).getLastComponent();
    // Guards against a qualified name that has no components at all.
    if (text == null) return false;
    Language language = context == null ? JavascriptLanguage.INSTANCE : context.getLanguage();
    Project project = context == null ? null : context.getProject();
    NamesValidator validator = LanguageNamesValidation.INSTANCE.forLanguage(language);
    return validator.isIdentifier(text, project);
  }

  // Maps an inferred type to a short name, or null when none fits. String literal types give the
  // literal itself when it can start an identifier ('red' gives "red", '1px' gives "s"). Numeric,
  // string, boolean and function primitives give "i", "s", "b" and "f". Indexable and named
  // generic types are delegated to getNameForComplexType. Otherwise the type text is used as-is
  // when it passes isIdentifier.
  @Nullable
  private static String generateNameFromJSTypeOrNull(@Nullable JSType type, @NotNull PsiElement context) {
    if (type == null) return null;
    // The any type carries no naming information, so it yields no suggestion and lets other
    // sources win.
    if (type instanceof JSAnyType) return null;
    if (type instanceof JSStringLiteralTypeImpl) {
      String literal = ((JSStringLiteralTypeImpl)type).getLiteral();
      return literal.length() > 0 && StringUtil.isJavaIdentifierStart(literal.charAt(0)) ? literal : "s";
    }
    if (type instanceof JSIntType || type instanceof JSUintType) {
      return "i";
    }
    if (type instanceof JSStringType) return "s";
    if (type instanceof JSBooleanType) return "b";
    if (type instanceof JSPrimitiveFunctionType) return "f";
    String typeText = type.getTypeText(JSType.TypeTextFormat.CODE);
    // Outside the JavaScript dialect family, as judged by DialectDetector, a type whose text is
    // "Class" becomes "cls".
    if (!DialectDetector.isJavaScriptFamily(context) && "Class".equals(typeText)) {
      return "cls";
    }
    // Arrays and other indexable types, and generics over a named base type, get a composed name
    // such as a plural of the element type instead of their raw type text.
    if (JSTypeUtils.getIndexableComponentType(type) != null || 
        type instanceof JSGenericTypeImpl && ((JSGenericTypeImpl)type).getType() instanceof JSNamedType) {
      return getNameForComplexType(type, context);
    }
    // The type text is rejected when it is empty or its last dotted component is not a valid
    // identifier, so type texts containing brackets or operators give no suggestion.
    return StringUtil.isEmpty(typeText) || !isIdentifier(typeText, context) ? null : typeText;
  }

  // Prefers the iterable-based plural and falls back to the generic-based name. The chosen result
  // must still pass isIdentifier, otherwise null is returned.
  @Nullable
  private static String getNameForComplexType(@NotNull JSType type, @NotNull PsiElement context) {
    String res = ObjectUtils.coalesce(getNameFromIterableType(type), getNameFromGenericType(type));
    return StringUtil.isEmpty(res) || !isIdentifier(res, context) ? null : res;
  }

  @Nullable
  private static String getNameFromIterableType(@NotNull JSType type) {
    // For an indexable type with component type "Item", this yields "Items" via
    // StringUtil.pluralize.
    JSType arrayComponentOrNull = JSTypeUtils.getIndexableComponentType(type);
    return arrayComponentOrNull != null 
           ? StringUtil.pluralize(arrayComponentOrNull.getTypeText(JSType.TypeTextFormat.CODE))
           : null;
  }

  // For a named generic base with exactly one named type argument, the argument text is prefixed
  // to the base text, so Promise<User> gives "UserPromise". With any other argument list only the
  // base text is used, so Map<K, V> gives "Map".
  @Nullable
  private static String getNameFromGenericType(@NotNull JSType type) {
    JSGenericTypeImpl genericType = (type instanceof JSGenericTypeImpl) ? (JSGenericTypeImpl)type : null;
    if (genericType != null && genericType.getType() instanceof JSNamedType) {
      JSNamedType baseType = (JSNamedType)genericType.getType();
      List<JSType> arguments = genericType.getArguments();
      String baseText = baseType.getTypeText(JSType.TypeTextFormat.CODE);
      if (arguments.size() == 1 && arguments.get(0) instanceof JSNamedType) {
        return arguments.get(0).getTypeText(JSType.TypeTextFormat.CODE) + baseText;
      }
      return baseText;
    }
    return null;
  }

  // Returns only the first suggestion, or null when no candidate was produced.
  @Nullable
  public static String generateVariableNameFromExpression(@NotNull JSExpression mainOccurrence, @Nullable PsiElement scope) {
    return generateVariableNameFromExpression(mainOccurrence, scope, false);
  }

  @Nullable
  public static String generateVariableNameFromExpression(@NotNull JSExpression mainOccurrence, @Nullable PsiElement scope, boolean avoidItemsFromTypes) {
    // Uses no prefix, no pre-existing names and the Variable entity kind.
    List<String> names = generateVariableNamesFromExpression(mainOccurrence, scope, "", Collections.emptyList(), JSNamedEntityKind.Variable, avoidItemsFromTypes);
    return ContainerUtil.getFirstItem(names);
  }

  @NotNull
  public static List<String> generateVariableNamesFromExpression(@NotNull JSExpression mainOccurrence,
                                                                 @Nullable PsiElement scope,
                                                                 @NotNull Collection<String> existing) {
    // Uses no prefix and the Variable entity kind, and keeps type-derived item names enabled.
    return generateVariableNamesFromExpression(mainOccurrence, scope, "", existing, JSNamedEntityKind.Variable);
  }
  
  @NotNull
  public static List<String> generateVariableNamesFromExpression(@NotNull JSExpression mainOccurrence,
                                                                 @Nullable PsiElement scope,
                                                                 @NotNull String namePrefix,
                                                                 @NotNull Collection<String> existing,
                                                                 @NotNull JSNamedEntityKind entityKind) {
    // Keeps type-derived item names enabled.
    return generateVariableNamesFromExpression(mainOccurrence, scope, namePrefix, existing, entityKind, false);
  }

  // Raw names arrive from processCandidates in priority order. Each is split into word-suffix
  // variants, optionally prefixed and made unique, and the LinkedHashSet keeps first-seen order
  // while dropping repeats. The returned list is therefore ordered from the strongest to the
  // weakest suggestion.
  @NotNull
  public static List<String> generateVariableNamesFromExpression(@NotNull JSExpression mainOccurrence,
                                                                 @Nullable PsiElement scope,
                                                                 @NotNull String namePrefix,
                                                                 @NotNull Collection<String> existing,
                                                                 @NotNull JSNamedEntityKind entityKind,
                                                                 boolean avoidItemsFromTypes) {
    Set<String> results = ContainerUtil.newLinkedHashSet();
    Processor<String> processor = s -> {
      // Empty raw names are skipped, and returning true lets processing go on to further
      // candidates.
      if (StringUtil.isEmpty(s)) return true;
      // An indexed access such as users[i] names a single item, so plural words are singularized
      // before splitting.
      List<String> namesFromQualifiedName = generateNamesFromQualifiedName(s, mainOccurrence instanceof JSIndexedPropertyAccessExpression);
      for (String candidate : namesFromQualifiedName) {
        if (namePrefix.length() > 0) {
          // A prefix ending in a letter or digit is joined camel-case ("old" plus "value" gives
          // "oldValue"). Any other ending is joined as-is ("_" plus "value" gives "_value").
          candidate = Character.isLetterOrDigit(namePrefix.charAt(namePrefix.length() - 1)) ? StringUtil.capitalize(candidate) : candidate;
          candidate = namePrefix + candidate;
        }
        // Uniqueness is checked against both the caller's names and the scope. Different
        // candidates may map to the same unique name, and the set then keeps it once.
        String uniqueVariableName = ensureUniqueVariableName(candidate, scope, existing, false);
        results.add(uniqueVariableName);
      }
      return true;
    };
    processCandidates(mainOccurrence, processor, entityKind, avoidItemsFromTypes);
    return ContainerUtil.newArrayList(results);
  }
  
  // "FooImpl" becomes "Foo". A name that is exactly "Impl" is kept unchanged, because the length
  // check requires something before the suffix.
  @Nullable
  @Contract("null -> null")
  private static String normalizeTypeName(@Nullable String typeName) {
    if (typeName == null) return null;

    if (typeName.endsWith(IMPL_SUFFIX) && typeName.length() > IMPL_SUFFIX.length()) {
      return typeName.substring(0, typeName.length() - IMPL_SUFFIX.length());
    }
    return typeName;
  }

  @NotNull
  private static String getDefaultVariableNameForEntityKind(@NotNull JSNamedEntityKind entityKind) {
    // Fallback names used when neither the context nor the type gives anything. Kinds not listed
    // here fall to "obj".
    switch (entityKind) {
      case Parameter: return "p";
      case Field: return "field";
      case Function: return "f";
      case Variable:
      case Accessor: return "x";
      case Class: return "Class";
      case Interface: return "Interface";
      case Enum: return "Enum";
      default: return "obj";
    }
  }

  // Builds one base name from the type (with Impl stripped) and returns its word-suffix variants,
  // each made unique in the scope. A type named HttpRequest gives "httpRequest" and "request". An
  // empty list is returned when the type yields no name.
  @NotNull
  public static List<String> generateVariableNamesFromType(@NotNull JSType type,
                                                           @NotNull PsiElement scope,
                                                           @NotNull Collection<String> existing) {
    String fromType = normalizeTypeName(generateNameFromJSTypeOrNull(type, scope));
    if (fromType == null) return ContainerUtil.emptyList();
    return ContainerUtil.map(generateNamesFromQualifiedName(fromType, false),
                             name -> ensureUniqueVariableName(name, scope, existing, false)
    );
  }

  // Only indexable and named generic types produce names here. Each variant is capitalized, so an
  // array of User gives "Users". The existing set starts empty and is not filled as names are
  // produced, so uniqueness here rests only on the scope search.
  @NotNull
  public static List<String> generateTypeNamesFromType(@Nullable JSType jsType, @NotNull PsiElement scope) {
    if (jsType == null) return ContainerUtil.emptyList();

    String forComplexType = getNameForComplexType(jsType, scope);
    if (forComplexType == null) return ContainerUtil.emptyList();

    Set<String> existing = ContainerUtil.newHashSet();
    return ContainerUtil.map(generateNamesFromQualifiedName(forComplexType, false),
                             name -> ensureUniqueVariableName(StringUtil.capitalize(name), scope, existing, false)
    );
  }
  
  @NotNull
  private static String generateDefaultName(@Nullable PsiElement element) {
    // Context-derived names win, and the entity-kind default is used only when the context gives
    // nothing.
    String tmp = generateDefaultNameFromContext(element);
    return tmp != null ? tmp : getDefaultVariableNameForEntityKind(getEntityKind(element));
  }
  
  // Derives an item variable name from the collection being iterated, with type-derived item names
  // suppressed. For value iteration the first candidate that singularizes is used ("users" gives
  // "user", and "ints" or "uints" give "i"). For key iteration, or when nothing singularizes, the
  // first candidate gets "Key" or "Element" appended, so for-in over users gives "usersKey".
  @Nullable
  @Contract("null, _ -> null")
  private static String evaluateCollectionItemName(@Nullable JSExpression collectionExpression, boolean forIn) {
    if (collectionExpression == null) return null;
    List<String> names = generateVariableNamesFromExpression(collectionExpression, null, "", ContainerUtil.newArrayList(), JSNamedEntityKind.Variable, true);
    if (!forIn) {
      for (String name : names) {
        String unpluralize = StringUtil.unpluralize(name);
        if (unpluralize != null) {
          if ("int".equals(unpluralize) || "uint".equals(unpluralize)) return "i";
          return unpluralize;
        }
      }
    }
    String item = ContainerUtil.getFirstItem(names);
    return item != null ? item + (forIn ? KEY_SUFFIX : ELEMENT_SUFFIX) : null;
  }
  
  // Tries, in order: the variable's initializer, the collection of an enclosing for or for-in
  // loop, the variable's inferred type, and for a class that is its file's only statement, a name
  // built from the file name. Returns null if none of these applies.
  @Nullable
  @Contract("null -> null")
  private static String generateDefaultNameFromContext(@Nullable final PsiElement element) {
    if (element == null) return null;
    if (element instanceof JSVariable) {
      JSExpression initializer = ((JSVariable)element).getInitializer();
      if (initializer != null) return generateVariableNameFromExpression(initializer, null, true);
    }
    PsiElement parent = element.getParent();
    if (parent instanceof JSForStatement) {
      // Only when a parse error directly follows the element inside a for statement is the for's
      // last child statement treated as the collection being iterated.
      if (element.getNextSibling() instanceof PsiErrorElement) {
        PsiElement last = parent.getLastChild();
        if (last instanceof JSExpressionStatement) {
          return evaluateCollectionItemName(((JSExpressionStatement)last).getExpression(), false);
        }
      }
    }
    else if (parent instanceof JSVarStatement) {
      PsiElement grandParent = parent.getParent();
      if (grandParent instanceof JSForInStatement) {
        // A plain for-in loop (not for-each) iterates keys, so the Key suffix is chosen rather
        // than singularizing.
        return evaluateCollectionItemName(((JSForInStatement)grandParent).getCollectionExpression(), !((JSForInStatement)grandParent).isForEach());
      }
    }
    if (element instanceof JSVariable) {
      JSType type = ((JSVariable)element).getJSType();
      if (type != null) {
        // No names are excluded up front, so only the scope search around the element affects
        // uniqueness.
        List<String> names = generateVariableNamesFromType(type, element, ContainerUtil.<String>emptyList());
        if (names.size() > 0) {
          return names.get(0);
        }
      }
    }
    if (element instanceof JSClass && parent instanceof JSFile && ((JSFile)parent).getStatements().length == 1) {
      // A file named "user-service.js" gives "UserService". The outer capitalize makes sure a
      // class name always starts upper-case.
      return StringUtil.capitalize(fileNameToElementName((JSNamedElement)element, ((JSFile)parent).getName()));
    }
    return null;
  }

  // The place is first moved to an enclosing element by evaluateProperContext, so a caret on
  // whitespace or inside a reference still finds its declaration context. Uniqueness is then
  // checked against the original place.
  @NotNull
  public static String generateUniqueVariableNameAtPlace(@Nullable PsiElement place) {
    PsiElement context = evaluateProperContext(place);
    return ensureUniqueVariableName(generateDefaultName(context), place, ContainerUtil.<String>newHashSet(), false);
  }

  @NotNull
  public static String ensureUniqueVariableName(@NotNull String originalString,
                                                @Nullable PsiElement scope,
                                                @NotNull Collection<String> existing,
                                                boolean skipSearchInScope) {
    // Passes no subtree to skip during the scope search.
    return ensureUniqueVariableName(originalString, scope, existing, skipSearchInScope, null);
  }

  // The renaming runs only when a scope is given or the scope search is skipped, and the name is a
  // Java identifier. On the first clash, trailing digits are stripped and the bare stem retried.
  // After that, numbers are appended from 1. So "name" taken gives "name1", then "name2", and
  // "item2" taken first tries "item", then "item1".
  @NotNull
  public static String ensureUniqueVariableName(@NotNull String originalString,
                                                @Nullable PsiElement scope,
                                                @NotNull Collection<String> existing,
                                                boolean skipSearchInScope,
                                                @Nullable PsiElement scopeToSkip) {
    String w = originalString;
    if ((skipSearchInScope || scope != null) && StringUtil.isJavaIdentifier(originalString)) {
      int maxAttempts = 100;
      int cnt = 0;
      String pref = null;
      // Clashes with the caller's set are always retried, with no attempt limit. Scope clashes and
      // invalid identifiers are only checked while scope search is enabled and fewer than 100
      // attempts have been made. When skipSearchInScope is true, short-circuiting keeps a null
      // scope from being dereferenced.
      while (existing.contains(w) || (
        !skipSearchInScope && !w.equals(scope.getText()) && cnt < maxAttempts &&
        (findExistingInScopeAndUp(w, scope, scopeToSkip) != null || !isIdentifier(w, scope))
      )) {
        cnt++;
        if (pref == null) {
          pref = originalString;
          int i = pref.length() - 1;
          int startedPos = i;
          while (i >= 0 && Character.isDigit(pref.charAt(i))) i--;
          if (i >= 0 && startedPos != i) {
            w = pref = pref.substring(0, i + 1);
            // Stripping the digits is not counted as an attempt, so numbering after it still
            // starts at 1.
            cnt--;
            continue;
          }
        }
        w = pref + cnt;
      }
      // After the limit the last tried name is returned even if it still clashes in scope.
      if (cnt >= maxAttempts) LOG.warn(String.format("Could not generate a unique name after %s attempts. Returning \'%s\'", maxAttempts, w));
    }
    return w;

  }

  // Peels off parentheses and TypeScript casts first, so (foo as Bar) is named like foo. Raw names
  // come first from the expression's own shape, then from its parent context, and last from the
  // type name and default name in the chosen priority. The reported set makes each raw name reach
  // the processor at most once per call.
  private static void processCandidates(@NotNull JSExpression mainOccurrence,
                                        @NotNull Processor<String> processor,
                                        @NotNull JSNamedEntityKind entityKind,
                                        boolean avoidItemsFromTypes) {
    if (mainOccurrence instanceof JSParenthesizedExpression) {
      JSExpression expression = ((JSParenthesizedExpression)mainOccurrence).getInnerExpression();
      if (expression != null) processCandidates(expression, processor, entityKind, avoidItemsFromTypes);
      return;
    }
    else if (mainOccurrence instanceof TypeScriptCastExpression) {
      JSExpression expression = ((TypeScriptCastExpression)mainOccurrence).getExpression();
      if (expression != null) processCandidates(expression, processor, entityKind, avoidItemsFromTypes);
      return;
    }
    
    Set<String> reported = new THashSet<>();
    String someDefaultName = null;
    // For parameters the inferred type name is preferred over the expression's own name.
    boolean typeHasHigherPriorityThanName = entityKind == JSNamedEntityKind.Parameter;
    JSType expressionType = JSResolveUtil.getExpressionJSType(mainOccurrence);

    if (mainOccurrence instanceof JSXmlLiteralExpression) {
      someDefaultName = mainOccurrence.getName();
    }


    if (mainOccurrence instanceof JSCallExpression) {
      // For calls the type name wins when the result type is known and is not indexable. An
      // unknown or indexable result type lets the called name come first.
      typeHasHigherPriorityThanName = expressionType != null && !JSTypeUtils.isIndexableType(expressionType);
      someDefaultName = suggestNameFromCall(mainOccurrence, processor, reported);
    }
    else if (mainOccurrence instanceof JSReferenceExpression) {
      JSReferenceExpression refExpr = (JSReferenceExpression)mainOccurrence;

      // The name skips trailing .bind calls and has the configured field or property prefix
      // trimmed. When the reference stands alone as a statement, its name is reported immediately,
      // ahead of context and type names, and is not reported again at the end.
      someDefaultName = trimPrefix(refExpr, getLastMeaningfulName(refExpr));
      if (refExpr.getParent() instanceof JSExpressionStatement) {
        addName(someDefaultName, processor, reported);
        someDefaultName = null;
      }
    }
    else if (mainOccurrence instanceof JSFunctionExpression) {
      PsiElement ownNameId = ((JSFunctionExpression)mainOccurrence).getOwnNameIdentifier();
      if (ownNameId != null) {
        someDefaultName = ownNameId.getText();
      }
    }
    else if (mainOccurrence instanceof JSIndexedPropertyAccessExpression) {
      JSExpression arrayExpr = ((JSIndexedPropertyAccessExpression)mainOccurrence).getQualifier();
      if (arrayExpr != null) {

        // For users[i], each name of the qualifier is singularized, giving "user". A name that
        // does not singularize gets the Element suffix instead.
        for (String name : generateVariableNamesFromExpression(arrayExpr, null, "", ContainerUtil.newArrayList(), JSNamedEntityKind.Variable, avoidItemsFromTypes)) {
          String unpluralize = StringUtil.unpluralize(name);

          if (unpluralize == null) unpluralize = name + ELEMENT_SUFFIX;
          addName(unpluralize, processor, reported);
        }
      }

    }
    PsiElement parent = mainOccurrence.getParent();
    // When the expression is a call argument, the names of the matching parameters of the called
    // function are suggested. This is skipped when a parameter name is being suggested.
    if (parent instanceof JSArgumentList && entityKind != JSNamedEntityKind.Parameter) {
      JSResolveUtil.processParametersForUsedArgument(mainOccurrence, (JSArgumentList)parent, item -> {
        addName(item.getName(), processor, reported);
        return true;
      });
    }
    else if (parent instanceof JSAssignmentExpression) {
      // For an assignment, a setter target contributes its parameter name unless that name is the
      // generic "value", then the assigned reference name is added. If the expression is the
      // right-hand side, all names derived from the left-hand side follow.
      JSExpression lOperand = ((JSAssignmentExpression)parent).getLOperand();
      if (lOperand instanceof JSDefinitionExpression) {
        JSExpression expression = ((JSDefinitionExpression)lOperand).getExpression();
        if (expression instanceof JSReferenceExpression) {

          JSReferenceExpression referenceExpression = (JSReferenceExpression)expression;

          PsiElement resolve = referenceExpression.resolve();

          if (resolve instanceof JSFunction) {
            JSParameterItem parameter = JSResolveUtil.getParameterFromSetAccessor((JSFunction)resolve);
            if (parameter != null) {
              String name = parameter.getName();

              if (!"value".equals(name)) {
                addName(name, processor, reported);
              }
            }
          }

          String referencedName = referenceExpression.getReferenceName();
          addName(referencedName, processor, reported);
        }
      }
      if (lOperand != null) {
        if (mainOccurrence == ((JSAssignmentExpression)parent).getROperand()) {
          for (String name : generateVariableNamesFromExpression(lOperand, null, "", ContainerUtil.newArrayList(), JSNamedEntityKind.Variable, avoidItemsFromTypes)) {
            addName(name, processor, reported);
          }
        }
      }
    }
    else if (parent instanceof JSProperty) {
      // Inside an object literal, the property key is suggested when it is a valid identifier.
      String name = ((JSProperty)parent).getName();
      if (isIdentifier(name, mainOccurrence)) {
        addName(name, processor, reported);
      }
    }
    else if (JSPsiImplUtils.isEmbeddedExpressionContent(parent)) {
      // For expressions embedded in markup, the enclosing XML attribute name is suggested,
      // searching no further up than a JS source element.
      XmlAttribute attribute = PsiTreeUtil.getParentOfType(parent, XmlAttribute.class, false, JSSourceElement.class);
      if (attribute != null) {
        addName(attribute.getName(), processor, reported);
      }
    }
    // A named initializer owner of a different kind also lends its name. For example, suggesting a
    // Variable for the initializer of a field called count yields "count".
    if (parent instanceof JSInitializerOwner && parent instanceof JSNamedElement) {
      if (getEntityKind(parent) != entityKind) {
        addName(((JSNamedElement)parent).getName(), processor, reported);
      }
    }

    // Indexable types such as arrays make the plural type name lead, unless item names from types
    // are being avoided.
    if (!avoidItemsFromTypes && expressionType != null && JSTypeUtils.isIndexableType(expressionType)) {
      typeHasHigherPriorityThanName = true;
    }
    String typeString = normalizeTypeName(generateNameFromJSTypeOrNull(expressionType, mainOccurrence));
    if (typeHasHigherPriorityThanName) {
      addName(typeString, processor, reported);
      addName(someDefaultName, processor, reported);
    }
    else {
      addName(someDefaultName, processor, reported);
      addName(typeString, processor, reported);
    }
  }

  // For new expressions the constructor name, or the pluralized generic element type when a
  // generic signature is present, is reported directly, and null is returned. For other calls, a
  // name obtained from JSDocumentationUtils.getPropertyName is reported, and null is returned.
  // Otherwise the method name is returned as the default name. For $, get, set and require, a name
  // read from a string-literal first argument is also reported.
  @Nullable
  private static String suggestNameFromCall(@NotNull JSExpression mainOccurrence, @NotNull Processor<String> processor, @NotNull Set<String> reported) {
    JSExpression methodExpression = ((JSCallExpression)mainOccurrence).getMethodExpression();
    if (!(methodExpression instanceof JSReferenceExpression)) return null;
    String referencedName = getLastMeaningfulName((JSReferenceExpression)methodExpression);
    if (mainOccurrence instanceof JSNewExpression) {
      ASTNode node = methodExpression.getNode().findChildByType(JSElementTypes.GENERIC_SIGNATURE);
      if (node != null) {
        JSReferenceExpression typeReference = ((JSGenericSignature)node.getPsi()).getTypeReference();
        if (typeReference != null) {
          final String typeText = typeReference.getText();
          JSResolveUtil.GenericSignature signature = JSResolveUtil.extractGenericSignature(typeText);
          // The element type from extractGenericSignature is used when the type text parses as a
          // generic signature; otherwise the whole type reference text is pluralized.
          referencedName = StringUtil.pluralize(signature == null ? typeText : signature.elementType);
        }
      }
      addName(referencedName, processor, reported);
    }
    else {
      String propertyName = (referencedName != null) ? JSDocumentationUtils.getPropertyName(referencedName) : null;
      if (propertyName == null) {
        if ("$".equals(referencedName) || "get".equals(referencedName) || "set".equals(referencedName) || "require".equals(referencedName)) {
          JSExpression[] arguments = ((JSCallExpression)mainOccurrence).getArguments();
          if (arguments.length > 0 && arguments[0] instanceof JSLiteralExpression) {
            String value = ((JSLiteralExpression)arguments[0]).getStringValue();
            if (value != null) {
              int start = 0;

              // Exactly one leading character that cannot start an identifier is skipped, so
              // $("#header") yields "$header" and get("user.name") yields "user". If the next
              // character also cannot continue an identifier, as in a path starting "./", nothing
              // is added.
              if (value.length() > 0 && !Character.isJavaIdentifierStart(value.charAt(0))) start++;

              int index = start;
              while (index < value.length() &&
                     Character.isJavaIdentifierPart(value.charAt(index))) {
                index++;
              }

              if (index > start) {
                // looks like a valid name - suggest it
                String name = value.substring(start, index);
                if ("$".equals(referencedName)) {
                  name = '$' + name;
                }
                addName(name, processor, reported);
              }
            }
          }
          return referencedName;
        }
        else {
          return referencedName;
        }
      }
      else {
        addName(propertyName, processor, reported);
      }
    }
    return null;
  }
  
  // Null names are ignored, and reported.add drops any name already sent in this processCandidates
  // call. The processor's boolean result is not consulted.
  private static void addName(@Nullable String name, @NotNull Processor<String> processor, @NotNull Set<String> reported) {
    if (name != null && reported.add(name)) processor.process(name);
  }

  @NotNull
  private static JSNamedEntityKind getEntityKind(@Nullable PsiElement context) {
    // Checks run in a fixed order, so a field is classified as Field before any other test. A null
    // or unrecognized element counts as Variable.
    return context instanceof JSField
           ? JSNamedEntityKind.Field
           : context instanceof TypeScriptEnum
             ? JSNamedEntityKind.Enum
             : context instanceof JSClass ?
               ((JSClass)context).isInterface() ? JSNamedEntityKind.Interface : JSNamedEntityKind.Class
               : context instanceof JSFunction ? JSNamedEntityKind.Function : JSNamedEntityKind.Variable;
  }

  @Nullable
  @Contract("null -> null; !null -> !null")
  private static PsiElement evaluateProperContext(@Nullable PsiElement place) {
    PsiElement context = place;
    if (context instanceof PsiWhiteSpace) context = context.getParent();
    if (context instanceof LeafPsiElement) context = context.getParent();
    if (context instanceof JSReferenceExpression) context = context.getParent();
    return context;
  }

  // Keeps letters, digits and '$'. Every other character, including '_', is dropped, and the next
  // kept character is upper-cased. So "my-var" and "my_var" both give "myVar". A first kept
  // character that cannot start an identifier gets a "_" before it, so "2d-point" gives
  // "_2dPoint".
  @NotNull
  private static String sanitizeJavaScriptIdentifier(@NotNull String name) {
    StringBuilder result = new StringBuilder();
    boolean capitalize = false;
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if (Character.isLetterOrDigit(ch) || ch == '$') {
        if (result.length() == 0) {
          if (!Character.isJavaIdentifierStart(ch) && ch != '$') {
            result.append("_");
          }
        }
        result.append(capitalize ? Character.toUpperCase(ch) : ch);
        capitalize = false;
      } else {
        capitalize = true;
      }
    }
    return result.toString();
  }

  // Walks past trailing bind calls, so handler.bind gives "handler" and this.onClick.bind gives
  // "onClick". If the part before .bind is not a reference, for example a call, the loop ends with
  // null.
  @Nullable
  private static String getLastMeaningfulName(@NotNull JSReferenceExpression referenceExpression) {
    while (referenceExpression != null) {
      final String name = referenceExpression.getReferenceName();
      final JSExpression qualifier = referenceExpression.getQualifier();
      if ("bind".equals(name) && qualifier != null) {
        referenceExpression = ObjectUtils.tryCast(qualifier, JSReferenceExpression.class);
      } else {
        return name;
      }
    }
    return null;
  }

  @NotNull
  private static List<String> generateNamesFromQualifiedName(@NotNull String s, boolean removePlural) {
    List<String> results = ContainerUtil.newArrayList();
    s = QualifiedName.fromDottedString(s).getLastComponent();
    assert s != null;
    s = sanitizeJavaScriptIdentifier(s);
    if (removePlural) {
      String singular = StringUtil.unpluralize(s);
      if (singular != null) {
        s = singular;
      }
    }
    for (String namePart : NameUtil.nameToWords(s)) {
      if ("get".equals(namePart) || "set".equals(namePart) || "is".equals(namePart) || "create".equals(namePart)) {
        continue;
      }

      String name = StringUtil.toLowerCase(namePart) + s.substring(s.indexOf(namePart) + namePart.length());

      // Candidates that are not Java identifiers are dropped.
      if (StringUtil.isJavaIdentifier(name)) {
        results.add(name);
      }
    }
    return results;
  }

  // Searches the scope's subtree for a class, variable or function declared with this name, and
  // for an unqualified reference to it. Anything inside scopeToSkip is ignored. If no declaration
  // is found, the name is resolved upward from scope. A matching non-class result counts as
  // existing. If nothing resolves but the name is referenced in the subtree, an implicit variable
  // is returned so the name still counts as taken.
  @Nullable
  public static JSNamedElement findExistingInScopeAndUp(@NotNull final String name, @NotNull PsiElement scope, @Nullable final PsiElement scopeToSkip) {
    final Ref<JSNamedElement> existing = new Ref<>();
    final Ref<JSReferenceExpression> existingRef = new Ref<>();

    scope.accept(new JSElementVisitor() {
      @Override
      public void visitJSFile(JSFile file) {
        // Descent stops as soon as a declaration has been found. A match from a reference does not
        // stop it, because references are tracked separately.
        if (existing.isNull()) file.acceptChildren(this);
      }

      @Override
      public void visitJSEmbeddedContent(JSEmbeddedContent embeddedContent) {
        if (existing.isNull()) embeddedContent.acceptChildren(this);
      }

      @Override
      public void visitJSElement(JSElement node) {
        if (existing.isNull()) node.acceptChildren(this);
      }

      @Override
      public void visitJSClass(JSClass aClass) {
        if (name.equals(aClass.getName())) {
          setExistingIfNotSkipped(aClass, existing);
        }
      }

      @Override
      public void visitJSVariable(JSVariable node) {
        if (name.equals(node.getName())) {
          setExistingIfNotSkipped(node, existing);
        }
        super.visitJSVariable(node);
      }

      // Matches inside scopeToSkip are ignored, so an element can be checked against the rest of
      // the scope without clashing with itself.
      private <T extends JSElement> void setExistingIfNotSkipped(T node, Ref<T> existing) {
        if ((scopeToSkip == null) || !PsiTreeUtil.isAncestor(scopeToSkip, node, true)) {
          existing.set(node);
        }
      }

      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        // References that JSResolveUtil.isExprInStrictTypeContext reports as being in a type
        // context are not counted as uses of the name.
        if (JSResolveUtil.isExprInStrictTypeContext(node)) return;
        if (name.equals(node.getReferenceName()) && node.getQualifier() == null) {
          setExistingIfNotSkipped(node, existingRef);
        }
        super.visitJSReferenceExpression(node);
      }

      @Override
      public void visitJSFunctionDeclaration(JSFunction node) {
        if (name.equals(node.getName())) {
          setExistingIfNotSkipped(node, existing);
        }
        // Only the scope function itself is descended into. Names local to other nested function
        // declarations do not clash.
        if (node == scope) super.visitJSFunctionDeclaration(node);
      }
    });

    if (existing.isNull()) {
      ResolveResultSink resultConsumer = new ResolveResultSink(null, name);
      SinkResolveProcessor<ResolveResultSink> processor = new SinkResolveProcessor<ResolveResultSink>(name, resultConsumer);

      // The upward resolve runs only when the subtree search found no declaration.
      JSResolveUtil.treeWalkUp(processor, scope, null, scope);
      
      PsiElement resolved = ContainerUtil.getFirstItem(JSResolveResult.toElements(processor.getResultsAsResolveResults()));

      // Classes found by resolution are not counted, and the resolved element's own name must
      // equal the candidate exactly.
      if (resolved instanceof JSNamedElement && !(resolved instanceof JSClass) && StringUtil.equals(name, ((JSNamedElement)resolved).getName()))
        existing.set((JSNamedElement)resolved);
      if (existing.isNull() && !existingRef.isNull()) {
        // The placeholder has no type and exists only so callers see a non-null clash.
        existing.set(new ImplicitJSVariableImpl(name, (JSType)null, scope));
      }
    }
    JSNamedElement element = existing.get();
    // Finding the scope element itself does not count as a clash.
    return element == scope ? null : element;
  }

  // An element with no name, or one not backed by a real file, is treated as matching. Under
  // RELAXED style the loose comparison is used. Otherwise the file name the style would produce
  // must equal the actual name without its extension, compared case-sensitively.
  public static boolean matchesFileNameByCodeStyle(@NotNull JSNamedElement namedElement) {
    String elementName = namedElement.getName();
    if (elementName == null) return true;
    PsiFile file = namedElement.getContainingFile();
    if (file == null) return true;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return true;
    JSCodeStyleSettings codeStyleSettings = JSCodeStyleSettings.getSettings(file);
    JSFileNameStyle fileNameStyle = codeStyleSettings.FILE_NAME_STYLE;
    if (fileNameStyle == JSFileNameStyle.RELAXED) {
      return matchesFileNameRelaxed(elementName, virtualFile);
    }
    String suggestedName = suggestFileNameWithoutExtension(elementName, file);
    return suggestedName.equals(virtualFile.getNameWithoutExtension());
  }

  // Unlike the code-style variant, the element name is not null-checked here; a null name gives
  // false, since equalsIgnoreCase(null) is false.
  public static boolean matchesFileNameRelaxed(@NotNull JSNamedElement namedElement) {
    String elementName = namedElement.getName();
    PsiFile file = namedElement.getContainingFile();
    if (file == null) return true;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return true;
    return matchesFileNameRelaxed(elementName, virtualFile);
  }

  // Characters that could not appear in a Java identifier are removed from the file name before a
  // case-insensitive comparison. "user-service" becomes "userservice" and so matches an element
  // named UserService.
  private static boolean matchesFileNameRelaxed(String elementName, VirtualFile virtualFile) {
    String fileName = virtualFile.getNameWithoutExtension();
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < fileName.length(); i++) {
      char c = fileName.charAt(i);
      if (((i == 0 && !StringUtil.isJavaIdentifierStart(c)) || !(i == 0 || StringUtil.isJavaIdentifierPart(c)))) {
        continue;
      }
      b.append(c);
    }
    return b.toString().equalsIgnoreCase(elementName);
  }

  // Returns null unless the element lives in a real file with an extension. The first
  // JSNamesSuggester extension that returns a name wins; otherwise the name is derived from the
  // file-name code style.
  @Nullable
  public static String fileNameFromElementName(@NotNull JSNamedElement existingElement, @NotNull String newElementName) {
    PsiFile file = existingElement.getContainingFile();
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return null;
    String fileExtension = virtualFile.getExtension();
    if (fileExtension == null) return null;
    JSNamesSuggester[] namesSuggesters = JSNamesSuggester.EP_NAME.getExtensions();
    for (JSNamesSuggester suggester : namesSuggesters) {
      String fileName = suggester.suggestFileName(existingElement, newElementName);
      if (fileName != null) {
        return fileName;
      }
    }
    return suggestFileNameWithoutExtension(newElementName, file);
  }

  @NotNull
  private static String suggestFileNameWithoutExtension(@NotNull String newElementName, @NotNull PsiFile file) {
    JSCodeStyleSettings codeStyleSettings = JSCodeStyleSettings.getSettings(file);
    JSFileNameStyle fileNameStyle = codeStyleSettings.FILE_NAME_STYLE;
    if (fileNameStyle == JSFileNameStyle.RELAXED) {
      fileNameStyle = tryDetectNamingStyle(file);
    }

    if (fileNameStyle == JSFileNameStyle.CAMEL_CASE) {
      return StringUtil.decapitalize(newElementName);
    }
    if (fileNameStyle == JSFileNameStyle.PASCAL_CASE) {
      return StringUtil.capitalize(newElementName);
    }
    boolean isSnake = fileNameStyle == JSFileNameStyle.SNAKE_CASE;
    boolean isLisp = fileNameStyle == JSFileNameStyle.LISP_CASE;
    boolean isMixed = fileNameStyle == JSFileNameStyle.MIXED;
    if (isSnake || isLisp || isMixed) {
      String[] parts = newElementName.split(SPLIT_BY_CAMEL_CASE_REGEX);
      if (isSnake || isLisp) {
        return StringUtil.join(parts, part -> StringUtil.toLowerCase(part), isSnake ? "_" : "-");
      }
      else {
        if (parts.length == 1) {
          return StringUtil.toLowerCase(parts[0]);
        }
        else {
          String[] allPartsSaveTheLast = Arrays.copyOf(parts, parts.length - 1);
          String join = StringUtil.join(allPartsSaveTheLast, part -> StringUtil.toLowerCase(part), "-");
          return join + "." + StringUtil.toLowerCase(parts[parts.length - 1]);
        }
      }
    }
    else {
      // Any other style, including a RELAXED style that detection could not resolve, follows the
      // capitalization of the current file name.
      return capitalizeByConvention(file, newElementName);
    }
  }

  @NotNull
  private static JSFileNameStyle tryDetectNamingStyle(@NotNull PsiFile file) {
    String name = file.getName();
    if (StringUtil.isCapitalized(name)) {
      return JSFileNameStyle.PASCAL_CASE;
    }
    int underscore = name.indexOf('_');
    if (underscore > 0) {
      int lastUnderscore = name.lastIndexOf('_');
      if (underscore != lastUnderscore) {
        return JSFileNameStyle.SNAKE_CASE;
      }
      else {
        String lastPart = name.substring(lastUnderscore + 1);
        int ext = lastPart.lastIndexOf('.');
        if (ext >= 0) {
          lastPart = lastPart.substring(0, ext);
        }
        for (int i = 0; i < lastPart.length(); i++) {
          char c = lastPart.charAt(i);
          if (!Character.isDigit(c)) {
            return JSFileNameStyle.SNAKE_CASE;
          }
        }
        return JSFileNameStyle.CAMEL_CASE;
      }
    }
    if (name.indexOf('-') > 0) {
      int lastDot = name.lastIndexOf('.');
      // A hyphenated name with another dot before the extension dot is MIXED, so
      // "user-list.service.ts" is MIXED and "user-list.ts" is LISP_CASE.
      if (lastDot > 0 && name.substring(0, lastDot - 1).indexOf('.') > 0) {
        return JSFileNameStyle.MIXED;
      }
      else {
        return JSFileNameStyle.LISP_CASE;
      }
    }
    else {
      return JSFileNameStyle.RELAXED;
    }
  }

  @NotNull
  public static String fileNameToElementName(@NotNull JSNamedElement namedElement, @NotNull String newFileName) {
    String fileNameWithoutExtension = FileUtil.getNameWithoutExtension(newFileName);
    String[] parts = fileNameWithoutExtension.split("\\W+");
    List<String> strings = ContainerUtil.map(parts, part -> StringUtil.capitalize(part));
    return capitalizeByConvention(namedElement, StringUtil.join(strings, ""));
  }

  private static String capitalizeByConvention(@NotNull PsiNamedElement namedElement, @NotNull String newName) {
    // The new name takes the capitalization of the given element's current name, whether that
    // element is a code element or a file.
    return StringUtil.isCapitalized(namedElement.getName()) ? StringUtil.capitalize(newName) : StringUtil.decapitalize(newName);
  }

  // Splits before every upper-case letter except at the very start, so "FooBarBaz" gives Foo, Bar
  // and Baz.
  public static final String SPLIT_BY_CAMEL_CASE_REGEX = "(?<!^)(?=[A-Z])";

  // Removes the configured FIELD_PREFIX when the reference resolves to a variable that belongs to
  // a class. Removes PROPERTY_PREFIX when it resolves to a getter or setter. With FIELD_PREFIX set
  // to "_", "_count" becomes "count". Field settings are read at the resolved element, property
  // settings at the reference.
  public static String trimPrefix(@NotNull JSReferenceExpression expression, String name) {
    PsiElement resolved = expression.resolve();
    if (resolved instanceof JSVariable && JSUtils.getMemberContainingClass(resolved) != null) {
      JSCodeStyleSettings jsCodeStyleSettings = JSCodeStyleSettings.getSettings(resolved);
      return StringUtil.trimStart(name, jsCodeStyleSettings.FIELD_PREFIX);
    }
    if (resolved instanceof JSFunction && JSPsiImplUtils.isGetterOrSetter((JSFunction)resolved)) {
      JSCodeStyleSettings jsCodeStyleSettings = JSCodeStyleSettings.getSettings(expression);
      return StringUtil.trimStart(name, jsCodeStyleSettings.PROPERTY_PREFIX);
    }
    return name;
  }
}

/*
 * Offers completion for an unqualified reference inside a class method, lambda or field
 * initializer, where each item inserts the member already qualified, as in this.name,
 * ClassName.name, this.#name or this[...]. fillCompletionVariants collects candidates into two
 * name-keyed maps, either by walking the class hierarchy through addMembersFromHierarchy or, when
 * the function declares an explicit this parameter, from that parameter's type. Each map entry
 * then goes through createLookupElement, which picks the qualifier and separator or drops the
 * entry. Entries for computed-name members also carry an import action that runs after insertion.
 */
package com.intellij.lang.ecmascript6.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSInsertHandler;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSNamesValidation;
import com.intellij.lang.typescript.completion.ItemWithAction;
import com.intellij.lang.typescript.completion.TypeScriptSmartCompletionContributor;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A memberAccess contributor for ES6
 */
public class ES6MemberAccessCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    PsiElement parent = parameters.getPosition().getParent();
    // Only plain unqualified references outside a strict type context are handled; anything else
    // gets no items from here.
    if (!(parent instanceof JSReferenceExpression) || ((JSReferenceExpression)parent).getQualifier() != null || JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)parent)) {
      return;
    }
    // Looking through lambdas means an arrow function inside a method still uses the method, and
    // so its static or instance context.
    JSPsiElementBase parentFunction = JSPsiImplUtils.getParentFunctionThroughLambdas(parent);

    // Completion invoked outside of a function, e.g. in a field initializer:
    // the name of the field goes to the ignore set.
    String ownerPropertyName = null;
    // No enclosing function: a field initializer is the only other accepted place, and that
    // field's name is recorded so createLookupElement can drop it and also force class-name
    // qualification of static members.
    if (parentFunction == null) {
      JSField field = PsiTreeUtil.getParentOfType(parent, JSField.class);
      //noinspection unchecked
      parentFunction = field;
      if (parentFunction == null) {
        return;
      }
      ownerPropertyName = field.getName();
    }

    //noinspection unchecked
    JSClass<?> containingClass = JSUtils.getMemberContainingClass(parentFunction);
    // A member with no containing class, or one in ActionScript, gets nothing.
    if (containingClass == null || DialectDetector.isActionScript(containingClass)) {
      return;
    }

    final PsiElement context = parent.getParent();
    // A reference that is the whole of a shorthand object property gets no qualified variants.
    if (context instanceof ES6Property && ((ES6Property)context).isShorthanded()) return;

    // STATIC or INSTANCE here decides which members are kept and how static members are qualified.
    JSContext jsContext = parentFunction.getJSContext();


    // Name-keyed maps: the first element stored under a name is the one offered, so later
    // duplicates are ignored.
    final HashMap<String, JSPsiElementBase> forCompletion = ContainerUtil.newHashMap();
    final HashMap<String, Pair<JSPsiElementBase, Runnable>> specialForCompletion = ContainerUtil.newHashMap();
    final Map<JSClass, JSTypeSubstitutor> typeSubstitutors = ContainerUtil.newHashMap();
    // With an explicit this parameter, the candidates are the properties of that parameter's type,
    // not the class hierarchy.
    if (!JSResolveUtil.ownerHasExplicitThisParameter((JSExpression)parent)) {
      addMembersFromHierarchy(containingClass, context, jsContext, forCompletion, specialForCompletion, typeSubstitutors);
    }
    else {
      JSFunction thisScope = JSPsiImplUtils.getParentFunctionThroughLambdas(parent);
      if (thisScope != null) {
        JSType type = TypeScriptPsiUtil.getThisParameterType(thisScope);
        if (type != null) {
          JSRecordType recordType = type.asRecordType();
          // Only properties whose source is a single PSI element are kept; a repeated name
          // overwrites the earlier entry here.
          for (JSRecordType.PropertySignature member : recordType.getProperties()) {
            PsiElement singleElement = member.getMemberSource().getSingleElement();
            if (singleElement instanceof JSPsiElementBase) {
              forCompletion.put(member.getMemberName(), (JSPsiElementBase)singleElement);
            }
          }
        }
      }
    }

    final String finalOwnerPropertyName = ownerPropertyName;
    forCompletion.values().forEach(el -> {
      // Named members are escaped if needed and have no post-insert action.
      LookupElement element = createLookupElement(containingClass, el, jsContext, finalOwnerPropertyName, JSUtils.isPrivateSharpItem(el), false, null, null);
      if (element != null) {
        result.consume(element);
      }
    });

    specialForCompletion.forEach((key, value) -> {
      // Computed-name members use the map key as their text, skip escaping and run the stored
      // import action after insertion.
      LookupElement element = createLookupElement(containingClass, value.first, jsContext, finalOwnerPropertyName, JSUtils.isPrivateSharpItem(value.first), true, key, value.second);
      if (element != null) {
        result.consume(element);
      }
    });
  }

  /**
   * Fills the two maps from every class the hierarchy processor visits, starting from
   * containingClass; the processor returns true so the walk never stops early.
   */
  private static void addMembersFromHierarchy(JSClass<?> containingClass,
                                              PsiElement context,
                                              JSContext jsContext,
                                              HashMap<String, JSPsiElementBase> forCompletion,
                                              HashMap<String, Pair<JSPsiElementBase, Runnable>> specialForCompletion,
                                              Map<JSClass, JSTypeSubstitutor> typeSubstitutors) {
    GlobalSearchScope resolveScope = JSResolveUtil.getResolveScope(context);
    TypeScriptUtil.JSClassHierarchyProcessor processor = (aClass, typeSubstitutor, fromImplements)  -> {
      for (JSElement element : aClass.getMembers()) {
        if (!(element instanceof JSPsiElementBase)) {
          continue;
        }
        final JSAttributeList.AccessType accessType = ((JSPsiElementBase)element).getAccessType();
        // Private members count only when declared in the containing class itself; in a static
        // context, instance members and parameter members are skipped.
        if (accessType == JSAttributeList.AccessType.PRIVATE && !aClass.isEquivalentTo(containingClass) ||
            jsContext == JSContext.STATIC &&
            (((JSPsiElementBase)element).getJSContext() == JSContext.INSTANCE || element instanceof JSParameter)) {
          continue;
        }

        final String name = element.getName();
        if (!StringUtil.isEmpty(name)) {
          // First seen wins, so a name met in an earlier class of the walk hides the same name met
          // later.
          if (!forCompletion.containsKey(name)) {
            forCompletion.put(name, (JSPsiElementBase)element);
          }
        } else if (element instanceof JSComputedPropertyNameOwner) {
          // An unnamed member with a computed name becomes an item only if a special text can be
          // made for it; the text is the key and the import action is kept beside the element.
          ItemWithAction specialNameForCompletion = TypeScriptSmartCompletionContributor.getSpecialItemForCompletion((JSComputedPropertyNameOwner)element, context);
          if (specialNameForCompletion != null) {
            if (!specialForCompletion.containsKey(specialNameForCompletion.item)) {
              specialForCompletion.put(specialNameForCompletion.item, Pair.create((JSPsiElementBase)element, specialNameForCompletion.importAction));
            }
          }
        }
      }

      // In a static context each non-interface class can supply the implicit prototype property,
      // added once.
      if (jsContext == JSContext.STATIC && !aClass.isInterface() && !forCompletion.containsKey("prototype")) {
        //noinspection unchecked
        ((HashMap)forCompletion).put("prototype", JSClassUtils.getImplicitPrototypeProperty(aClass));
      }

      // For JavaScript classes in an instance context, members registered under the class's
      // qualified name are added too, without replacing class members of the same name.
      if (jsContext == JSContext.INSTANCE && DialectDetector.isJavaScript(aClass)) {
        // This is namespace
        final String qualifiedName = aClass.getQualifiedName();
        if (qualifiedName != null) {
          Collection<JSPsiElementBase> members = JSClassResolver.getInstance().findNamespaceMembers(qualifiedName, resolveScope);
          for (JSPsiElementBase member : members) {
            final String memberName = member.getName();
            // Do not pick constructor/prototype for instance
            if ("constructor".equals(memberName) || "prototype".equals(memberName))
              continue;

            forCompletion.putIfAbsent(memberName, member);
          }
        }
      }

      // One substitutor is stored per visited class.
      typeSubstitutors.put(aClass, typeSubstitutor);

      return true;
    };

    JSClassUtils.processClassesInHierarchy(containingClass, true, processor);
  }

  /**
   * Returns null when the item must not be offered: the field's own name, a static member of an
   * anonymous class, or constructor reached through this.
   */
  @Nullable
  private static LookupElement createLookupElement(@NotNull JSClass<?> containingClass,
                                                   @NotNull JSPsiElementBase el,
                                                   JSContext ownContext,
                                                   String ownerPropertyName,
                                                   boolean isSharpAccessItem,
                                                   boolean noEscaping, @Nullable String altName, @Nullable Runnable postProcess) {
    String name = el.getName();
    // Computed-name members have no name, so the caller's altName is used; one of the two must be
    // present.
    if (name == null) {
      name = altName;
    }
    assert name != null;

    if (ownerPropertyName != null && ownerPropertyName.equals(name)) return null;

    boolean needThis = true;
    boolean hasExoticName = false, hasBrackets = false;
    // A name that is not a plain identifier is marked exotic and, unless escaping is off,
    // rewritten with the quote character configured for the class's code style.
    if (!JSNamesValidation.isUnqualifiedType(name)) {
      if (!noEscaping) {
        final char quoteChar = JSCodeStyleSettings.getQuoteChar(containingClass);
        name = JSSymbolUtil.handleSpecialPropertyNames(name, quoteChar);
      }

      hasExoticName = true;

      // A name that already starts with '[' carries its own brackets, so no separator or closing
      // bracket is added; a name like [x] gives this[x].
      if (name.length() > 0 && name.charAt(0) == '[') {
        hasBrackets = true;
      }
    }


    String qualifier;
    // Static members are qualified by class name when completing from an instance context or from
    // any field initializer; for example static count in class Foo gives Foo.count.
    if (el.getJSContext() == JSContext.STATIC && (ownContext != JSContext.STATIC || ownerPropertyName != null)) {
      String className = containingClass.getName();
      if (className == null) {
        return null;
      }
      qualifier = className;
    }
    else {
      qualifier = "this";
      // A constructor reached through this is never offered, because needThis turns false and the
      // method returns null below.
      needThis = !name.equals("constructor");
    }

    if (!hasBrackets) {
      // Separator choice: ".#" for private sharp members (this.#x), "[" for exotic names, "."
      // otherwise.
      qualifier += (isSharpAccessItem ? ".#" : hasExoticName ? "[" : ".");
    }

    boolean needClosingBracket = hasExoticName && !hasBrackets;
    if (!needThis) {
      return null;
    }
    // The shown text is the full qualified form, and the bare name is added as a second lookup
    // string so typing just the name still matches.
    LookupElementBuilder baseElementWithThis = JSLookupUtilImpl.createLookupElement(el, qualifier + name + (needClosingBracket ? "]" : ""));
    return PrioritizedLookupElement.withPriority(baseElementWithThis.
                                                   withInsertHandler((handleInsert, item) -> {
                                                     // Adds call braces when the element needs them, then
                                                     // runs any import action.
                                                     JSInsertHandler.insertBracesIfNeed(handleInsert, el, null);
                                                     if (postProcess != null) postProcess.run();
                                                   })
                                                   .withLookupString(name),
                                                 JSLookupPriority.RELEVANT_SMARTNESS_PRIORITY.getPriorityValue());
  }
}

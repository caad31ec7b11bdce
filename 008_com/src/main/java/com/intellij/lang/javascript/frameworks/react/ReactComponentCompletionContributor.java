/*
 * Offers React component names as completion items for JSX start tags, but only when the typed
 * prefix is empty or already looks like a component name. A qualified tag such as a namespaced one
 * lists components exported from what its qualifier resolves to. A plain tag first lists
 * components visible by walking up from the tag, then components exported anywhere in the import
 * search scope, found through the exported-members stub index. The two passes share one set of
 * names, so a name the local pass has seen is not offered again from the index. Items for exported
 * components carry an insert handler that adds the import before completing the tag.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.LegacyCompletionContributor;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.XmlTagInsertHandler;
import com.intellij.codeInsight.editorActions.XmlTagNameSynchronizer;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.react.references.JSXNamespaceReference;
import com.intellij.lang.javascript.frameworks.react.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactComponentUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.processors.JSModuleElementsResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedMembersByKindIndex;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.typescript.completion.ES6ImportCompletionUtil;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactComponentCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    String prefix = result.getPrefixMatcher().getPrefix();
    // Any other non-empty prefix cannot name a component, so the contributor returns before any
    // resolve or index work.
    boolean needComponents = StringUtil.isEmpty(prefix) || ReactXmlExtension.isComponentName(prefix);
    if (!needComponents) {
      return;
    }

    // The callback runs once per reference at the caret; only tag-name references go on.
    LegacyCompletionContributor.processReferences(parameters, result, (reference, _result) -> {
      if (!(reference instanceof TagNameReference)) return;
      TagNameReference tagNameReference = (TagNameReference)reference;
      PsiElement element = tagNameReference.getElement();
      // Closing tags and tags that the React extension marks as non-JSX get nothing.
      if (!(element instanceof XmlTag) || !tagNameReference.isStartTagFlag() || ReactXmlExtension.nonJsxTag((XmlTag)element)) return;

      // A fresh set per reference; it is filled by the local walk and then read by the exported
      // pass.
      Set<String> collectedNames = new HashSet<>();
      XmlTag tag = (XmlTag)element;
      boolean isTypeScript = DialectDetector.isTypeScript(element);
      if (ReactXmlExtension.hasQualifiedName(tag)) {
        addExportedComponentForNamespace(result, tag, collectedNames, isTypeScript);
      }
      else {
        // Local variants must run first: their names enter collectedNames, and
        // addExportedComponents then skips those names.
        addLocalVariants(result, tag, collectedNames, isTypeScript);
        addExportedComponents(result, tag, collectedNames, isTypeScript);
      }
    });
  }

  /**
   * The caller passes its TypeScript flag as isStrict. The tag's qualifier is resolved and
   * expanded to elements, and their export declarations are fed to the completion processor.
   * Without a qualifier reference or resolved elements it adds nothing. Outside TypeScript the
   * namespace members from the index are also offered, and the processor's checks are the looser
   * ones.
   */
  private static void addExportedComponentForNamespace(@NotNull CompletionResultSet result,
                                                       @NotNull XmlTag tag,
                                                       Set<String> collectedNames,
                                                       boolean isStrict) {
    JSXNamespaceReference reference = ReactXmlExtension.getQualifierReference(tag);
    if(reference == null) return;
    Collection<PsiElement> elements = JSXResolveUtil.expandReferenceElements(tag, reference);
    if (elements.isEmpty()) return;

    JSResolveProcessor processor = createCompletionProcessor(result, collectedNames, isStrict);
    processNestedComponentInScopes(processor, elements);
    if (!isStrict) {
      processNestedComponentsFromIndex(tag, processor);
    }
  }

  /**
   * Uses the tag's namespace prefix as the namespace to list. A null scope or an empty prefix adds
   * nothing.
   */
  private static void processNestedComponentsFromIndex(@NotNull XmlTag tag, @NotNull JSResolveProcessor processor) {
    GlobalSearchScope scope = ReactXmlExtension.getResolveScopeForIndexProcessing(tag, true);
    if (scope == null) return;

    String parentQualifier = tag.getNamespacePrefix();
    if (!StringUtil.isEmpty(parentQualifier)) {
      JSClassResolver.getInstance().processNamespaceMembers(parentQualifier, scope, e -> processor.execute(e, ResolveState.initial()));
    }
  }

  /**
   * The module-elements wrapper hands module members to the given processor. Elements that are not
   * JS elements are skipped, and the loop stops as soon as one export walk returns false.
   */
  private static void processNestedComponentInScopes(@NotNull PsiScopeProcessor processor,
                                                     @NotNull Collection<PsiElement> elements) {
    JSModuleElementsResolveProcessor jsModuleElementsResolveProcessor = new JSModuleElementsResolveProcessor(processor);
    for (PsiElement element : elements) {
      if (element instanceof JSElement &&
          !ES6PsiUtil.processExportDeclarationInScope((JSElement)element, jsModuleElementsResolveProcessor)) {
        break;
      }
    }
  }

  /**
   * Walks the stub index under the "exp" key and then the "def" key, using one processor and a
   * scope of JSX files and TypeScript definition files. Classes whose component status is unsure
   * are gathered during both walks and checked by hierarchy only afterwards. Fragment is offered
   * last. The names set is only read here, never added to.
   */
  private static void addExportedComponents(@NotNull CompletionResultSet result,
                                            @NotNull XmlTag tag,
                                            @NotNull Set<String> names,
                                            boolean isTypeScript) {
    Project project = tag.getProject();
    GlobalSearchScope scope = createScope(tag, project);

    Collection<JSClass> classesToHierarchyCheck = ContainerUtil.newHashSet();
    PrefixMatcher prefixMatcher = result.getPrefixMatcher();
    Processor<JSElement> processor = element -> {
      final String name = getComponentName(element);
      // Returning true skips the element but keeps the index walk going. So does a name that fails
      // the component-name test, fails the prefix, or was already collected.
      if (!ReactXmlExtension.isComponentName(name) || !prefixMatcher.prefixMatches(name) || names.contains(name)) {
        return true;
      }

      if (element instanceof JSClass) {
        JSClass jsClass = ((JSClass)element);
        // YES is added at once, NO is dropped, and any other state defers the class to
        // addClassesWithCheckHierarchy.
        ThreeState state = ReactXmlExtension.isAcceptableClassComponent(jsClass);
        switch (state) {
          case YES:
            addComponentWithImportInsertHandler(result, tag, jsClass, name);
            return true;
          case NO:
            return true;
          default:
            classesToHierarchyCheck.add(jsClass);
            return true;
        }
      }
      else if (!DialectDetector.isJSX(element)) {
        // Non-JSX elements count only when they come from a TypeScript definition file, where just
        // the variable's declared type is checked.
        if (TypeScriptUtil.isDefinitionFile(element.getContainingFile())) {
          return processDtsFileElement(result, tag, element, name);
        }
        return true;
      }

      return processJSXFileElement(result, tag, element, name);
    };

    processExportedElementsForKey(project, "exp", scope, processor);
    processExportedElementsForKey(project, "def", scope, processor);

    addClassesWithCheckHierarchy(result, tag, classesToHierarchyCheck);
    addFragmentComponent(result, tag, names, isTypeScript);
  }

  /**
   * Always returns true, so one element never ends the index walk. Each accepted kind is added
   * through the import-adding path.
   */
  private static boolean processJSXFileElement(@NotNull CompletionResultSet result,
                                               @NotNull XmlTag tag,
                                               @NotNull JSElement element,
                                               @NotNull String name) {
    // An export assignment is added even when import availability says no (force is true). The
    // element itself goes into the lookup only when its exported name differs from the component
    // name that getComponentName derived.
    if (element instanceof JSExportAssignment) {
      final String originalName = ES6ImportPsiUtil.getExportedElementName(element);
      final boolean passExplicitElement = !Objects.equals(originalName, name);
      addLookupItemWithImportInsertHandler(result, tag, element, name, true, passExplicitElement);
      return true;
    }
    if (element instanceof JSVariable) {
      if (isAcceptableVariable((JSVariable)element)) {
        addComponentWithImportInsertHandler(result, tag, element, name);
      }
      return true;
    }
    if (element instanceof JSFunction) {
      if (ReactXmlExtension.isFunctionComponentBySignature((JSFunction)element)) {
        addComponentWithImportInsertHandler(result, tag, element, name);
      }
      return true;
    }
    // Any other JSX element that is not an export assignment, variable or function yields nothing
    // but lets the index walk continue.
    return true;
  }

  private static boolean processDtsFileElement(@NotNull CompletionResultSet result,
                                               @NotNull XmlTag tag,
                                               @NotNull JSElement element,
                                               @NotNull String name) {
    // Only a variable typed as a known React component type is accepted; definition files give no
    // initializer to inspect.
    if (element instanceof JSVariable && isAcceptableVariableType(((JSVariable)element).getJSType())) {
      addComponentWithImportInsertHandler(result, tag, element, name);
    }
    return true;
  }

  /**
   * A variable passes in one of three ways. Its type matches, or its rightmost initializer is a
   * function with a component signature, or that initializer is a call whose indexing data holds
   * an implicit element of type "ReactCompositeComponent". A call with no indexing data or no
   * implicit elements fails.
   */
  private static boolean isAcceptableVariable(@NotNull JSVariable element) {
    JSType variableType = element.getJSType();
    if(isAcceptableVariableType(variableType)) return true;
    JSExpression expression = JSPsiImplUtils.getRightmostInitializer(element);
    if(expression instanceof JSFunction && ReactXmlExtension.isFunctionComponentBySignature((JSFunction)expression)) return true;
    if (expression instanceof JSCallExpression) {
      JSElementIndexingData data = ((JSCallExpression)expression).getIndexingData();
      if (data == null) return false;
      Collection<JSImplicitElement> elements = data.getImplicitElements();
      if (elements == null) return false;
      for (JSImplicitElement implicitElement : elements) {
        if ("ReactCompositeComponent".equals(implicitElement.getTypeString())) return true;
      }
    }
    return false;
  }

  /**
   * A generic type is unwrapped to its base type, then only the text after the last dot is
   * compared. For example, "React.Component" becomes "Component". A leading dot (lastDot 0) or a
   * trailing dot keeps the text unchanged. Types other than JSTypeImpl, and null, fail.
   */
  private static boolean isAcceptableVariableType(@Nullable JSType variableType) {
    if (variableType instanceof JSGenericTypeImpl) {
      variableType = ((JSGenericTypeImpl)variableType).getType();
    }
    if (variableType instanceof JSTypeImpl) {
      String text = variableType.getTypeText();
      int lastDot = text.lastIndexOf(".");
      if (lastDot > 0 && text.length() > lastDot + 1) {
        text = text.substring(lastDot + 1);
      }
      return TypeScriptReactComponentUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(text);
    }
    return false;
  }

  /**
   * An export assignment yields a name only if its exported element is a call expression. A
   * non-empty name from the call is kept only when resolving the call for that name finds
   * something, else null. Any other element uses its ES6 exported name.
   */
  @Nullable
  private static String getComponentName(@NotNull JSElement element) {
    if (element instanceof JSExportAssignment) {
      JSElement exported = ((JSExportAssignment)element).getStubSafeElement();
      if(exported instanceof JSCallExpression) {
        JSCallExpression callExpression = (JSCallExpression)exported;
        String name = ReactXmlExtension.resolveCallComponentName(callExpression);
        if (!StringUtil.isEmpty(name)) {
          return !ReactXmlExtension.resolveCallExpressionForName(callExpression, name).isEmpty() ? name : null;
        }
        return name;
      }
      return null;
    }
    return ES6ImportPsiUtil.getExportedElementName(element);
  }

  /**
   * Skipped if a local "Fragment" was already collected. Otherwise each module that "react"
   * resolves to from this file is searched. The first result per module is added, so several
   * resolved modules can add several items.
   */
  private static void addFragmentComponent(@NotNull CompletionResultSet result,
                                           @NotNull XmlTag tag,
                                           @NotNull Set<String> names,
                                           boolean isTypeScript) {
    if (names.contains("Fragment")) return;
    Collection<PsiElement> react = JSFileReferencesUtil.resolveModuleReference(tag.getContainingFile(), "react");
    for (PsiElement element : react) {
      if (element instanceof JSElement) {
        ResolveResult[] fragments = ES6PsiUtil.resolveSymbolInModule("Fragment", tag, (JSElement)element);
        PsiElement item = ContainerUtil.getFirstItem(JSResolveResult.toElements(fragments));
        if (item != null) {
          // force is true outside TypeScript. The item is then added even if import availability
          // says no, and it carries the element.
          addComponentWithImportInsertHandler(result, tag, item, "Fragment", !isTypeScript);
        }
      }
    }
  }

  /**
   * Runs the costlier hierarchy check only on the deferred classes. Classes without a name are
   * skipped because the lookup needs one.
   */
  private static void addClassesWithCheckHierarchy(@NotNull CompletionResultSet result,
                                                   @NotNull XmlTag tag,
                                                   Collection<JSClass> classesToHierarchyCheck) {
    if (classesToHierarchyCheck.isEmpty()) return;
    for (JSClass jsClass : classesToHierarchyCheck) {
      final String toCheckName = jsClass.getName();
      if (toCheckName == null || !ReactXmlExtension.checkClassHierarchyHasComponent(jsClass)) continue;
      addComponentWithImportInsertHandler(result, tag, jsClass, toCheckName);
    }
  }

  /**
   * Narrows the symbol-to-import search scope to files whose dialect is JSX or that are TypeScript
   * definition files. A file with no detectable dialect is excluded.
   */
  @NotNull
  public static GlobalSearchScope createScope(@NotNull final PsiElement element, final Project project) {
    return new DelegatingGlobalSearchScope(ES6CreateImportUtil.createSymbolToImportSearchScope(project, element.getContainingFile())) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) {
          return false;
        }

        final JSLanguageDialect dialect = DialectDetector.getLanguageDialect(file, project);
        if (dialect == null) return false;
        final DialectOptionHolder holder = dialect.getOptionHolder();
        if (holder.isJSX) {
          return true;
        }
        if (holder.isTypeScript && TypeScriptUtil.isDefinitionFile(file)) {
          return true;
        }
        return false;
      }
    };
  }

  private static void processExportedElementsForKey(Project project,
                                                    String key,
                                                    GlobalSearchScope scope,
                                                    Processor<JSElement> processor) {
    // Each element stored under the key is passed to the processor; the walk stops early if it
    // returns false.
    StubIndex.getInstance().processElements(ES6ExportedMembersByKindIndex.KEY, key, project, scope, JSElement.class, processor);
  }

  private static void addLocalVariants(@NotNull CompletionResultSet result,
                                       @NotNull XmlTag tag,
                                       Set<String> collectedNames,
                                       boolean isStrict) {
    JSResolveProcessor processor = createCompletionProcessor(result, collectedNames, isStrict);
    // Walks up the PSI scopes from the tag itself, so every declaration visible at the tag reaches
    // the completion processor.
    JSResolveUtil.treeWalkUp(processor, tag, null, tag);
  }

  /**
   * getName returns null, so the processor is not tied to one name and sees every declaration. Its
   * execute always returns true, so the walk is never cut short.
   */
  @NotNull
  private static JSResolveProcessor createCompletionProcessor(@NotNull CompletionResultSet result,
                                                              @NotNull Set<String> collectedNames,
                                                              boolean isStrict) {
    return new JSResolveProcessor() {
      @Nullable
      @Override
      public String getName() {
        return null;
      }

      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Definition expressions such as assignment targets are skipped; only declarations are
        // considered.
        if (element instanceof JSDefinitionExpression) return true;

        String name = ResolveProcessor.getName(element);
        if (ReactXmlExtension.isComponentName(name) && !collectedNames.contains(name)) {
          Collection<PsiElement> elementsByImport = ReactXmlExtension.getElementsByImport(element);

          // The name is recorded before its candidates are checked. So a name whose imported
          // elements are not components is still marked as seen, and the exported pass will not
          // offer it either.
          collectedNames.add(name);
          for (PsiElement el : elementsByImport) {
            // Only the first element accepted by the strict or loose check is added, so each name
            // appears at most once from this processor.
            boolean nameFounded = isStrict ? ReactXmlExtension.isReactComponent(el) : ReactXmlExtension.isPossibleReactComponent(el);
            if (nameFounded) {
              addLookupElement(el, name, result);
              break;
            }
          }
        }
        return true;
      }
    };
  }

  /**
   * Local items need no import, so they keep the plain tag insert handler from createLookup.
   */
  private static void addLookupElement(PsiElement candidate, String name, CompletionResultSet result) {
    final LookupElementBuilder lookup = createLookup(name, candidate);
    result.addElement(lookup);
  }

  /**
   * Not forced: the item appears only when the element can be imported here, and the lookup holds
   * just the name.
   */
  private static void addComponentWithImportInsertHandler(@NotNull CompletionResultSet result,
                                                          @NotNull XmlTag tag,
                                                          @NotNull PsiElement el,
                                                          @NotNull String name) {
    addComponentWithImportInsertHandler(result, tag, el, name, false);
  }

  private static void addComponentWithImportInsertHandler(@NotNull CompletionResultSet result,
                                                          @NotNull XmlTag tag,
                                                          @NotNull PsiElement el,
                                                          @NotNull String name,
                                                          boolean force) {
    // One flag drives both choices: forcing also attaches the element to the lookup.
    addLookupItemWithImportInsertHandler(result, tag, el, name, force, force);
  }

  /**
   * Adds an item whose insert handler first imports the element and then completes the XML tag.
   * The lookup carries the element only when passExplicitElement is set, which also controls the
   * location text from createLookup.
   */
  private static void addLookupItemWithImportInsertHandler(@NotNull CompletionResultSet result, XmlTag tag,
                                                           @NotNull PsiElement candidate, String name,
                                                           boolean force, boolean passExplicitElement) {
    if (!ES6CreateImportUtil.isAvailableForImport(candidate, tag) && !force) {
      return;
    }
    LookupElementBuilder lookup = createLookup(name, passExplicitElement ? candidate : null);

    // This handler replaces the plain tag handler set in createLookup.
    lookup = lookup.withInsertHandler((context, item) -> {
      PsiFile originalFile = context.getFile();
      PsiElement originalElement = originalFile.findElementAt(context.getStartOffset());
      // If nothing is found at the start offset, the handler does nothing: no import and no tag
      // completion.
      if (originalElement == null) return;

      // Running inside this wrapper keeps the paired start and end tag names in sync while the
      // import and the tag text are inserted.
      XmlTagNameSynchronizer.runWithoutCancellingSyncTagsEditing(context.getDocument(), () -> {
        ES6ImportCompletionUtil.insertLookupItem(context, item, el -> {
          // Tag completion runs only when the import step reports an element. The document is
          // committed and its postponed PSI operations are flushed, so the tag handler edits text
          // that already includes the import.
          if (el != null) {
            PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
            PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());
            XmlTagInsertHandler.INSTANCE.handleInsert(context, item);
          }
        });
      });
    });
    result.addElement(lookup);
  }

  /**
   * When a candidate is given, it becomes the lookup object and its presentation's location string
   * shows as grayed type text. With a null candidate the lookup holds only the name. Every item
   * gets the JSX icon and the plain XML tag insert handler.
   */
  private static LookupElementBuilder createLookup(@NotNull String name, @Nullable PsiElement candidate) {
    ItemPresentation presentation = candidate instanceof NavigationItem ? ((NavigationItem)candidate).getPresentation() : null;
    LookupElementBuilder lookup = (candidate == null
                                   ? LookupElementBuilder.create(name)
                                   : LookupElementBuilder.create(candidate, name))
      .withTypeText(presentation != null ? presentation.getLocationString() : null, true)
      .withIcon(JavaScriptLanguageIcons.Logos.Jsx_16);
    //noinspection unchecked
    lookup = lookup.withInsertHandler((InsertHandler)XmlTagInsertHandler.INSTANCE);
    return lookup;
  }
}

/*
 * Extracts a TypeScript type annotation, or a contiguous run of members of a union or intersection
 * type, into a new named type declaration. The new declaration is inserted before the enclosing
 * statement, the usage is replaced by a reference to it, and an inline template then lets the user
 * rename it. Control runs from invoke through getCandidates and chooseType to invokeForType. That
 * method fixes clashing generic names, finds the scope and the outer generics the text depends on,
 * and may ask whether to replace equivalent occurrences. invokeForOccurrences then inserts the
 * declaration, rewrites the usages and ends in startTemplate. Every PSI edit runs through
 * writeCallback, in a write action and an undo-transparent command, and subclasses supply the
 * declaration text through buildTypeDeclarationFromText.
 */
package com.intellij.lang.typescript.refactoring;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.JSIntroduceTargetChooser;
import com.intellij.lang.javascript.validation.fixes.BaseCreateFix;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses build the actual declaration from a name, a generic parameter list and the extracted
 * text, and may override which types are acceptable and whether object members get semicolons.
 */
public abstract class TypeScriptExtractNamedTypeHandler implements RefactoringActionHandler {
  /**
   * Popup used when several nested type candidates surround the caret; injected through the
   * constructor, and the no-argument constructor uses the platform chooser.
   */
  @NotNull
  private final JSIntroduceTargetChooser<JSTypeDeclaration> myTypeChooser;

  /**
   * Asked whether to replace only the chosen type or every equivalent occurrence; consulted only
   * when more than one occurrence exists in the scope.
   */
  @NotNull
  private final ReplaceAllChooser myReplaceAllChooser;

  /**
   * Fallback base name when no name can be suggested from the type; it is made unique within the
   * scope before use.
   */
  protected static final String DEFAULT_NAME = "Created";

  /**
   * Name of the extra type parameter that stands in for a captured `this` type; a suffixed variant
   * is used if it clashes with other generic names.
   */
  protected static final String THIS_GENERIC_NAME = "TThis";

  /**
   * Placeholder put into the generic name list for a `this` type until the unique name for it is
   * known; it is later swapped by reference comparison with this constant.
   */
  protected static final String THIS_GENERIC_TEMP_NAME = "_tmp_WS_TThis";

  public TypeScriptExtractNamedTypeHandler(@NotNull JSIntroduceTargetChooser<JSTypeDeclaration> typeChooser,
                                    @NotNull ReplaceAllChooser chooser) {
    myTypeChooser = typeChooser;
    myReplaceAllChooser = chooser;
  }

  /**
   * Wires the platform target chooser and the simple occurrences chooser.
   */
  public TypeScriptExtractNamedTypeHandler() {
    this(IntroduceTargetChooser::showChooser, TypeScriptExtractNamedTypeHandler::showOccurrencesChooser);
  }

  /**
   * Enables the action only when the selection or caret yields at least one acceptable candidate.
   */
  public boolean isAvailableOnEditorAndFile(@NotNull Editor editor, @NotNull PsiFile file) {
    return !ContainerUtil.isEmpty(getCandidates(editor, file));
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, DataContext dataContext) {
    invoke(editor, file);
  }

  /**
   * The callback is wrapped by writeCallback because the chooser may call it back later, outside
   * any write action; an empty candidate list does nothing.
   */
  public void invoke(@NotNull Editor editor, @NotNull PsiFile file) {
    List<Candidate> types = getCandidates(editor, file);

    Consumer<Candidate> callback = selectedType -> invokeForType(editor, selectedType);
    chooseType(editor, types, writeCallback(callback));
  }

  /**
   * Generic names are adjusted first, then scope and outer generics are computed; a missing scope
   * aborts the refactoring.
   */
  private void invokeForType(@NotNull Editor editor, @NotNull Candidate target) {
    target = adjustCandidate(target);
    Pair<JSElement, Collection<JSElement>> pair = getScopeAndGenerics(target);
    JSElement scope = pair.first;
    if (scope == null) return;

    // Occurrences are searched only for whole-type candidates, since a partial union range has no
    // structural equivalent; the list includes the target itself, so a size above one means at
    // least one other copy exists.
    List<JSTypeDeclaration> occurrences = target.relativeRange == null ? findOccurrences(target.type, scope) : ContainerUtil.emptyList();
    if (occurrences.size() > 1) {
      Candidate finalTarget = target;
      // The choice arrives through the chooser callback, so it is wrapped in a write action as
      // well; any choice other than ALL replaces only the target.
      Consumer<OccurrencesChooser.ReplaceChoice> callback = choice -> {
        List<JSTypeDeclaration> toReplace =
          choice == OccurrencesChooser.ReplaceChoice.ALL ? occurrences : ContainerUtil.emptyList();
        invokeForOccurrences(editor, finalTarget, toReplace, scope, pair.second);
      };

      myReplaceAllChooser.invoke(editor, target.type, occurrences, writeCallback(callback));
    }
    else {
      invokeForOccurrences(editor, target, occurrences, scope, pair.second);
    }
  }

  /**
   * Collects the type parameter names of every enclosing owner up to the file and renames type
   * parameters declared inside the extracted type that clash with them, so captured outer generics
   * and inner parameters keep distinct names in the new declaration.
   */
  protected Candidate adjustCandidate(Candidate target) {
    Set<String> names = ContainerUtil.newHashSet();
    for (PsiElement parent = target.type.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      if (parent instanceof TypeScriptTypeParameterListOwner) {
        names.addAll(ContainerUtil.map(((TypeScriptTypeParameterListOwner)parent).getTypeParameters(), TypeScriptTypeParameter::getName));
      }
    }

    return adjustWithGenerics(target, names);
  }

  /**
   * Inserts the new declaration, replaces the other occurrences and then the target, reformats,
   * and starts the rename template; any lost element along the way aborts quietly.
   */
  void invokeForOccurrences(@NotNull Editor editor,
                            @NotNull Candidate target,
                            @NotNull List<JSTypeDeclaration> occurrences,
                            @NotNull JSElement scope,
                            @NotNull Collection<JSElement> genericParameters) {
    // The earlier of the first occurrence and the target decides the anchor, so the declaration
    // lands before every use; occurrences are in document order because findOccurrences walks the
    // tree depth-first.
    JSTypeDeclaration firstInScope =
      occurrences.size() > 0 && occurrences.get(0).getTextRange().getStartOffset() < target.type.getTextRange().getStartOffset()
      ? occurrences.get(0) : target.type;
    // The anchor is the ancestor that is a direct child of the scope, or a statement in a block
    // whose parent is the scope, such as a function body when the scope is the function.
    PsiElement anchor = PsiTreeUtil.findFirstParent(firstInScope,
                                                    element -> {
                                                      PsiElement parent = element.getParent();
                                                      return scope.isEquivalentTo(parent)
                                                             ||
                                                             parent instanceof JSBlockStatement && scope.isEquivalentTo(parent.getParent());
                                                    });
    // A leading comment is included so the declaration is inserted above it and the comment stays
    // attached to its statement.
    anchor = JSPsiImplUtils.findLeadingCommentOrSelf(anchor);
    if (anchor == null) {
      return;
    }

    JSType jsType = getJSType(target.type);
    List<String> nameCandidates = getNameCandidates(scope, jsType);

    // Type parameters contribute their full text, which includes any constraint and default such
    // as `K extends keyof T`; a `this` type becomes the placeholder; mapped and infer parameters
    // contribute only their name.
    List<String> names = ContainerUtil.map(genericParameters, parameter -> {
      JSElement element = parameter;
      return element instanceof TypeScriptThisType ? THIS_GENERIC_TEMP_NAME :
             (element instanceof TypeScriptTypeParameter ? element.getText() : element.getName());
    });
    String thisName = JSNameSuggestionsUtil.ensureUniqueVariableName(THIS_GENERIC_NAME, null, names, true);
    // A partial range takes the covered substring of the union text; otherwise a copy is
    // simplified, because getSimplifiedType edits the element it is given.
    String introducedText = target.relativeRange != null ? target.relativeRange.substring(target.type.getText()) :
                            getSimplifiedType((JSTypeDeclaration)target.type.copy(), thisName).getText();

    // For example, generics T and this become `<T, TThis>` in the declaration header.
    String genericParametersText =
      genericParameters.isEmpty() ? "" : "<" + StringUtil.join(names, name -> name == THIS_GENERIC_TEMP_NAME ? thisName : name, ", ") + ">";

    JSClass typeDeclaration = buildTypeDeclarationFromText(nameCandidates.get(0), genericParametersText, introducedText, target.type);
    // addBefore returns the inserted element, which differs from the detached one built above,
    // hence the reassignment.
    typeDeclaration = (JSClass)anchor.getParent().addBefore(typeDeclaration, anchor);
    JSChangeUtil.addWs(typeDeclaration.getParent().getNode(), typeDeclaration.getNode().getTreeNext(), "\n");

    // Usages pass `this` for the captured this type and names otherwise, giving for example
    // `Created<T, this>`.
    List<String> genericArguments =
      ContainerUtil.map(genericParameters, parameter -> parameter instanceof TypeScriptThisType ? "this" : parameter.getName());
    String genericArgumentsText = genericArguments.isEmpty() ? "" : "<" + StringUtil.join(genericArguments, ", ") + ">";

    String usageReplacementText = nameCandidates.get(0) + genericArgumentsText;

    SmartPointerManager smartPointerManager = SmartPointerManager.getInstance(target.type.getProject());

    // first replace all occurrences...
    List<SmartPsiElementPointer<JSElement>> occurrencesPointers = ContainerUtil.mapNotNull(occurrences, occurrence -> {
      if (occurrence == target.type) return null;
      JSReferenceExpression replacement = replaceUsage(occurrence, null, usageReplacementText);
      if (replacement == null) return null;
      return smartPointerManager.createSmartPsiElementPointer(replacement);
    });

    // then the main one
    JSElement usageReplacement = replaceUsage(target.type, target.relativeRange, usageReplacementText);
    if (usageReplacement == null) return;
    SmartPsiElementPointer<JSElement> usageReplacementPointer = smartPointerManager.createSmartPsiElementPointer(usageReplacement);

    // Reformatting leaves the document blocked by pending PSI changes; it must be unblocked before
    // the template edits document text.
    FormatFixer.create(typeDeclaration, FormatFixer.Mode.Reformat).fixFormat();

    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(typeDeclaration.getProject());
    Document document = documentManager.getDocument(typeDeclaration.getContainingFile());
    if (document == null) return;
    documentManager.doPostponedOperationsAndUnblockDocument(document);

    // Elements are re-fetched through their pointers after formatting; occurrences that no longer
    // resolve are dropped.
    usageReplacement = usageReplacementPointer.getElement();
    if (usageReplacement == null) return;

    List<JSElement> filteredOccurrences = ContainerUtil.mapNotNull(occurrencesPointers, pointer -> pointer.getElement());

    startTemplate(editor, usageReplacement, filteredOccurrences,
                  nameCandidates, typeDeclaration, scope);
  }

  /**
   * Subclasses may return false to keep object type members exactly as written.
   */
  protected boolean shouldForceSemicolons() {
    return true;
  }

  @NotNull
  protected JSTypeDeclaration getSimplifiedType(@NotNull JSTypeDeclaration targetType, String thisName) {
    while (targetType instanceof TypeScriptParenthesizedType) {
      TypeScriptType innerType = ((TypeScriptParenthesizedType)targetType).getInnerType();
      if (innerType == null) return targetType;
      targetType = innerType;
    }

    if (!shouldForceSemicolons()) return targetType;

    if (targetType instanceof TypeScriptObjectType) {
      String semicolon = JSCodeStyleSettings.getSemicolon(targetType.getContainingFile());
      boolean emptySemicolon = StringUtil.isEmpty(semicolon);
      for (TypeScriptTypeMember member : (((TypeScriptObjectType)targetType).getTypeMembers())) {
        PsiElement sibling = PsiTreeUtil.skipWhitespacesAndCommentsForward(member);

        IElementType elementType = PsiUtilCore.getElementType(sibling);
        if (elementType == JSTokenTypes.COMMA) {
          if (emptySemicolon) {
            Objects.requireNonNull(sibling).delete();
          }
          else {
            Objects.requireNonNull(sibling).replace(JSChangeUtil.createSemicolonPsiElement(sibling, semicolon));
          }
        }
        else if (elementType != JSTokenTypes.SEMICOLON && !emptySemicolon) {
          member.getParent().addAfter(JSChangeUtil.createSemicolonPsiElement(member, semicolon), member);
        }
      }
    }

    return targetType;
  }

  @NotNull
  protected List<String> getNameCandidates(@NotNull JSElement scope, JSType jsType) {
    List<String> nameCandidates = jsType != null ? JSNameSuggestionsUtil.generateTypeNamesFromType(jsType, scope) : ContainerUtil.emptyList();
    if (nameCandidates.isEmpty()) {
      return ContainerUtil.list(JSNameSuggestionsUtil.ensureUniqueVariableName(DEFAULT_NAME, scope, ContainerUtil.newHashSet(), false));
    }
    return nameCandidates;
  }

  /**
   * Renames clashing type parameters in place and returns the same candidate.
   */
  private static Candidate adjustWithGenerics(Candidate target, Set<String> genericNames) {
    SyntaxTraverser.psiTraverser(target.type).filter(TypeScriptTypeParameter.class).forEach(p -> renameIfNeeded(p, genericNames));
    return target;
  }

  /**
   * Picks the first free numbered name, so with names {T, T1} a parameter T becomes T2. References
   * are searched while they still resolve to the old name, rewritten, and only then is the
   * parameter renamed.
   */
  private static void renameIfNeeded(TypeScriptTypeParameter p, Set<String> names) {
    String name = p.getName();
    if (name == null || !names.contains(name)) return;

    int i = 1;
    String finalName = name;
    while (names.contains(finalName)) {
      finalName = name + i;
      i++;
    }
    final String replacementName = finalName;

    ReferencesSearch.search(p).findAll().forEach((Consumer<PsiReference>)r -> {
      PsiElement referenceElement = r.getElement();
      if (referenceElement instanceof JSReferenceExpression) {
        referenceElement.replace(JSChangeUtil.createExpressionWithContext(replacementName, referenceElement).getPsi());
      }
    });
    p.setName(finalName);
  }

  @Nullable
  private static JSReferenceExpression replaceUsage(@NotNull JSTypeDeclaration type,
                                                    @Nullable TextRange range,
                                                    @NotNull String text) {
    String replacementText =
      range == null ? text : type.getText().substring(0, range.getStartOffset()) + text + type.getText().substring(range.getEndOffset());
    JSTypeDeclaration replacement = (JSTypeDeclaration)type.replace(JSChangeUtil.createTypeScriptType(replacementText, type));
    TextRange absoluteRange = range != null ? range.shiftRight(replacement.getTextRange().getStartOffset()) : null;
    Ref<JSReferenceExpression> result = new Ref<>();
    PsiTreeUtil.processElements(replacement, element -> {
      if (element instanceof JSReferenceExpression && (absoluteRange == null || absoluteRange.contains(element.getTextRange()))) {
        result.set((JSReferenceExpression)element);
        return false;
      }
      return true;
    });
    return result.get();
  }

  /**
   * Builds an inline template over the scope. The main replacement is the primary variable with
   * the name suggestions, while the declaration name and other occurrences mirror it as dependent
   * variables that are not stopped at. Reformat is off since the declaration was already
   * formatted.
   */
  private static void startTemplate(@NotNull Editor editor,
                                    @NotNull JSElement target,
                                    @NotNull List<JSElement> occurrencesWithoutMain,
                                    @NotNull List<String> nameCandidates,
                                    @NotNull JSClass typeDeclaration,
                                    @NotNull PsiElement scope) {
    TemplateBuilderImpl templateBuilder = new TemplateBuilderImpl(scope);
    String dependantVariableName = "OTHER_VARIABLE";
    String primaryVariableName = "PRIMARY_VARIABLE";
    templateBuilder.replaceElement(typeDeclaration.getNameIdentifier(), dependantVariableName, primaryVariableName, false);
    for (JSElement occurrence : occurrencesWithoutMain) {
      templateBuilder.replaceElement(occurrence, dependantVariableName, primaryVariableName, false);
    }
    templateBuilder
      .replaceElement(target, primaryVariableName, new VariableNode(primaryVariableName, buildTemplateExpression(nameCandidates)), true);
    Template template = templateBuilder.buildInlineTemplate();
    template.setToReformat(false);
    TemplateManager templateManager = TemplateManager.getInstance(scope.getProject());
    BaseCreateFix.navigate(scope.getProject(),
                           editor,
                           scope.getTextRange().getStartOffset(),
                           scope.getContainingFile().getVirtualFile());
    templateManager.startTemplate(editor, template);
  }

  @NotNull
  static Pair<JSElement, Collection<JSElement>> getScopeAndGenerics(@NotNull Candidate candidate) {
    Ref<PsiElement> localTypesScope = new Ref<>();
    Collection<JSElement> genericParameters = new LinkedHashSet<>();
    TextRange absoluteRange = candidate.relativeRange != null ? candidate.relativeRange.shiftRight(candidate.type.getTextRange().getStartOffset()) : null;
    getScopeAndGenerics(candidate.type, absoluteRange, localTypesScope, genericParameters);
    if (!localTypesScope.isNull()) {
      return Pair.create(ObjectUtils.tryCast(localTypesScope.get(), JSElement.class), genericParameters);
    }
    JSElement scope = (JSElement)PsiTreeUtil.findFirstParent(candidate.type, element -> {
      return element instanceof JSFile
             || element instanceof TypeScriptModule
             || element instanceof JSEmbeddedContent
                && !JSPsiImplUtils.isEmbeddedTypeContext(element)
                && !JSPsiImplUtils.isEmbeddedExpressionContent(element);
    });
    return Pair.create(scope, genericParameters);
  }

  /**
   * Walks the candidate and records a single `this` type, then every outer generic its references
   * resolve to. The scope is narrowed to the deepest use scope: set on the first hit, and replaced
   * only when the new one lies strictly inside it, so a reference to a function-local type plus a
   * global one yields the function.
   */
  static void getScopeAndGenerics(@Nullable PsiElement candidate,
                                  @Nullable TextRange textRange,
                                  @NotNull Ref<PsiElement> scopeRef,
                                  @NotNull Collection<JSElement> genericParameters) {
    if (candidate == null) return;
    TextRange range = textRange != null ? textRange : candidate.getTextRange();
    PsiTreeUtil.processElements(candidate, element -> {
      if (element instanceof TypeScriptThisType) {
        if (genericParameters.stream().noneMatch(e -> e instanceof TypeScriptThisType)) {
          genericParameters.add((TypeScriptThisType)element);
        }
        return true;
      }
      if (!(element instanceof TypeScriptSingleType)) return true;
      // For a partial union candidate only references inside the selected members count.
      if (textRange != null && !textRange.contains(element.getTextRange())) return true;

      JSReferenceExpression refExpr = ((TypeScriptSingleType)element).getReferenceExpression();
      if (refExpr == null) return true;

      PsiElement resolved = refExpr.resolve();
      if (resolved instanceof JSNamedElement) {
        PsiElement nameScope = JSUseScopeProvider.getUseScopeElement((JSNamedElement)resolved);
        if (nameScope != null && (scopeRef.get() == null || PsiTreeUtil.isAncestor(scopeRef.get(), nameScope, true))) {
          scopeRef.set(nameScope);
        }
      }

      if (resolved instanceof TypeScriptTypeParameter) {
        // Type parameters declared inside the extracted text travel with it and are not added as
        // generics.
        if (range.contains(resolved.getTextOffset())) return true;
        TypeScriptTypeParameter typeParameter = (TypeScriptTypeParameter)resolved;
        // Repeated parameters are ignored by the LinkedHashSet, which also keeps first-seen order.
        // Their default and constraint are scanned once because they become part of the new
        // header, and this stops endless recursion on constraints such as `T extends Foo<T>`.
        if (genericParameters.add(typeParameter)) {
          getScopeAndGenerics(typeParameter.getDefault(), null, scopeRef, genericParameters);
          getScopeAndGenerics(typeParameter.getTypeConstraint(), null, scopeRef, genericParameters);
        }
      }
      else if (resolved instanceof TypeScriptMappedTypeParameter || resolved instanceof TypeScriptInferType) {
        if (range.contains(resolved.getTextOffset())) return true;
        genericParameters.add((TypeScriptGenericOrMappedTypeParameter)resolved);
      }
      return true;
    });
  }

  /**
   * Returns a detached declaration that the caller inserts before the anchor.
   */
  @NotNull
  protected abstract JSClass buildTypeDeclarationFromText(@NotNull String name, @NotNull String genericParametersText,
                                                          @NotNull String introducedText, @NotNull PsiElement context);

  /**
   * Type declarations whose parent is an interface are excluded; findOccurrences applies the same
   * rule.
   */
  protected boolean isAcceptableType(@NotNull JSTypeDeclaration declaration) {
    return !(declaration.getParent() instanceof TypeScriptInterface);
  }

  /**
   * Collects structurally equivalent type declarations in document order, including the target
   * itself.
   */
  @NotNull
  private static List<JSTypeDeclaration> findOccurrences(@NotNull JSTypeDeclaration typeDeclaration,
                                                         @NotNull JSElement scope) {
    ArrayList<JSTypeDeclaration> results = ContainerUtil.newArrayList();
    PsiTreeUtil.processElements(scope, e -> {
      if (e instanceof JSTypeDeclaration &&
          !(e.getParent() instanceof TypeScriptInterface) &&
          PsiEquivalenceUtil.areElementsEquivalent(e, typeDeclaration)) {
        results.add((JSTypeDeclaration)e);
      }
      return true;
    });
    return results;
  }

  @NotNull
  private static Expression buildTemplateExpression(@NotNull List<String> nameCandidates) {
    return new Expression() {
      @Override
      public Result calculateResult(ExpressionContext context) {
        return new TextResult(nameCandidates.get(0));
      }

      @Override
      public Result calculateQuickResult(ExpressionContext context) {
        return calculateResult(context);
      }

      @Override
      public LookupElement[] calculateLookupItems(ExpressionContext context) {
        return ContainerUtil.map2Array(nameCandidates, LookupElement.class, name -> LookupElementBuilder.create(name));
      }
    };
  }

  /**
   * No candidates means no action and one candidate skips the popup. Otherwise the popup is
   * labelled with each type's text and the selection is mapped back to its candidate by identity.
   */
  private void chooseType(Editor editor, List<Candidate> candidates, Pass<Candidate> callback) {
    if (candidates.isEmpty()) {
      return;
    }
    if (candidates.size() == 1) {
      callback.pass(candidates.get(0));
      return;
    }

    List<JSTypeDeclaration> list = ContainerUtil.map(candidates, candidate -> candidate.type);
    myTypeChooser.invoke(editor, list, new Pass<JSTypeDeclaration>() {
      @Override
      public void pass(JSTypeDeclaration selected) {
        callback.pass(ContainerUtil.find(candidates, candidate -> candidate.type == selected));
      }
    }, declaration -> declaration.getText());
  }

  @NotNull
  private List<Candidate> getCandidates(@NotNull Editor editor, @NotNull PsiFile file) {
    SelectionModel selectionModel = editor.getSelectionModel();
    if (selectionModel.hasSelection()) {
      Candidate fromSelection = findTypeInRange(file, new TextRange(selectionModel.getSelectionStart(), selectionModel.getSelectionEnd()));
      return fromSelection != null && isAcceptableType(fromSelection.type) ? ContainerUtil.list(fromSelection) : ContainerUtil.emptyList();
    }

    return lookUpCandidates(file, editor.getCaretModel().getOffset());
  }

  @Nullable
  private static Candidate findTypeInRange(@NotNull PsiFile file, @NotNull TextRange range) {
    JSTypeDeclaration startElement = findTypeElementAt(file, range.getStartOffset(), true);
    JSTypeDeclaration endElement = findTypeElementAt(file, range.getEndOffset(), false);
    if (startElement == null || endElement == null) return null;
    startElement = findTopmost(startElement, JSTypeDeclaration.class, element -> range.contains(element.getTextRange()));
    endElement = findTopmost(endElement, JSTypeDeclaration.class, element -> range.contains(element.getTextRange()));

    if (startElement == null || endElement == null) return null;
    if (startElement == endElement && range.contains(startElement.getTextRange())) {
      return new Candidate(startElement, null);
    }
    else if (startElement.getParent() == endElement.getParent() && startElement.getParent() instanceof TypeScriptUnionOrIntersectionType) {
      PsiElement parent = startElement.getParent();
      TextRange meaningfulRange =
        new TextRange(startElement.getTextRange().getStartOffset(), endElement.getTextRange().getEndOffset());
      return parent.getTextRange().contains(meaningfulRange) ? new Candidate(((JSTypeDeclaration)parent),
                                                                             meaningfulRange.shiftLeft(parent.getTextRange()
                                                                                                         .getStartOffset())) : null;
    }
    return null;
  }

  @NotNull
  private List<Candidate> lookUpCandidates(@NotNull PsiFile file, int offset) {
    JSTypeDeclaration current = findTypeElementAt(file, offset, true);
    if (current == null) return ContainerUtil.emptyList();

    List<Candidate> types = ContainerUtil.newArrayList();
    while (current != null) {
      Candidate last = ContainerUtil.getLastItem(types);
      if (last == null || !current.getTextRange().equals(last.type.getTextRange())) {
        if (isAcceptableType(current)) {
          types.add(new Candidate(current, null));
        }
      }
      current = PsiTreeUtil.getParentOfType(current, JSTypeDeclaration.class);

      if (current instanceof TypeScriptParenthesizedType) {
        current = PsiTreeUtil.getParentOfType(current, JSTypeDeclaration.class);
      }
    }
    return types;
  }

  @Nullable
  private static <T extends PsiElement>
  T findTopmost(@NotNull T element, Class<T> clazz, Condition<PsiElement> condition) {
    if (!condition.value(element)) return null;
    for (T parent = PsiTreeUtil.getParentOfType(element, clazz);
         parent != null && condition.value(parent);
         parent = PsiTreeUtil.getParentOfType(element, clazz)) {
      element = parent;
    }
    return element;
  }

  @Nullable
  private static JSTypeDeclaration findTypeElementAt(@NotNull PsiFile file, int offset, boolean forward) {
    PsiElement element =
      file.findElementAt(offset == file.getTextLength() && !forward && offset > 0 ? offset - 1 : offset);
    if (element == null) return null;
    if (!forward) {
      element = PsiTreeUtil.prevLeaf(element);
    }
    while (element != null &&
           (
             element instanceof PsiWhiteSpace || element instanceof PsiComment
             || element.getNode().getElementType() == JSTokenTypes.LPAR
             || element.getNode().getElementType() == JSTokenTypes.RPAR
           )) {
      element = forward ? PsiTreeUtil.nextLeaf(element) : PsiTreeUtil.prevLeaf(element);
    }
    return PsiTreeUtil.getParentOfType(element, JSTypeDeclaration.class);
  }

  @Nullable
  private static JSType getJSType(@NotNull JSTypeDeclaration typeDeclaration) {
    JSTypeDeclarationOwner owner = ObjectUtils.tryCast(typeDeclaration.getParent(), JSTypeDeclarationOwner.class);
    return owner != null ? owner.getJSType() : null;
  }

  /**
   * Runs the callback in a write action inside an undo-transparent command, as every PSI edit in
   * this handler requires.
   */
  private static <T> Pass<T> writeCallback(Consumer<T> callback) {
    return new Pass<T>() {
      @Override
      public void pass(T t) {
        ApplicationManager.getApplication().runWriteAction(() -> {
          CommandProcessor.getInstance().runUndoTransparentAction(() -> callback.accept(t));
        });
      }
    };
  }

  private static void showOccurrencesChooser(Editor editor,
                                             JSTypeDeclaration main,
                                             List<JSTypeDeclaration> occurrences,
                                             Pass<OccurrencesChooser.ReplaceChoice> callback) {
    OccurrencesChooser.simpleChooser(editor).showChooser(main, occurrences, callback);
  }

  /**
   * The callback receives the user's choice; only ALL leads to replacing every occurrence.
   */
  public interface ReplaceAllChooser {
    void invoke(Editor editor, JSTypeDeclaration main, List<JSTypeDeclaration> occurrences, Pass<OccurrencesChooser.ReplaceChoice> callback);
  }

  /**
   * relativeRange is null for a whole type; otherwise it holds offsets relative to the start of
   * the type, covering a contiguous run of union or intersection members.
   */
  static class Candidate {
    @NotNull public final JSTypeDeclaration type;
    @Nullable public final TextRange relativeRange;

    Candidate(@NotNull JSTypeDeclaration type, @Nullable TextRange relativeRange) {
      this.type = type;
      this.relativeRange = relativeRange;
    }
  }
}

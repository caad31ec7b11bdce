/*
 * Moves top-level ES6 module members out of a source module into a destination module and rewrites
 * the code that refers to them. Each member is handled as a range of sibling PSI elements, which
 * includes its leading comments. The constructor resolves these ranges. findUsages collects
 * outside references and the import/export declarations whose from-clause points at the source
 * module. preprocessUsages reports conflicts. performRefactoring copies each range into the
 * destination, rewrites usages and imports, deletes the originals, then formats. findUsages must
 * run before performRefactoring because it fills the declaration list that the move reads.
 */
package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.frameworks.react.ReactXmlExtension;
import com.intellij.lang.javascript.inspections.FileHeaderKeeper;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.Consumer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil.insertExport;
import static com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil.insertExportName;
import static com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil.insertImport;
import static com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.ImportExportType.DEFAULT;
import static com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.ImportExportType.SPECIFIER;
import static com.intellij.lang.ecmascript6.refactoring.ES6ModuleMemberInfo.findMovedRange;
import static com.intellij.lang.ecmascript6.refactoring.ES6ModuleMemberInfo.getMember;
import static com.intellij.lang.ecmascript6.refactoring.ES6ModuleMemberInfo.getTopLevelDeclaration;
import static com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo.getInfoForRange;
import static com.intellij.lang.ecmascript6.resolve.ES6ImportHandler.isExportedWithNameOrDefault;
import static com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.findExternalModule;
import static com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.isExternalModule;
import static com.intellij.lang.javascript.psi.impl.JSChangeUtil.createExpressionPsiWithContext;
import static com.intellij.refactoring.util.CommonRefactoringUtil.checkReadOnlyStatus;

public class ES6MoveModuleMembersProcessor extends BaseRefactoringProcessor {

  /**
   * Orders elements by where their text starts in the file; getInsertionAnchor uses it to find the
   * earliest top-level statement that uses a moved member.
   */
  public static final Comparator<PsiElement> ELEMENT_START_OFFSET_COMPARATOR = Comparator.comparingInt(el -> el.getTextRange().getStartOffset());

  /**
   * One range per element given to the constructor, in the same order; main is the named member,
   * and first..last is the sibling span that is copied and later deleted.
   */
  @NotNull private final List<ES6ModuleMemberInfo.MovedElementRange> mySourceElements;
  /**
   * Keyed by each range's main member; the value describes the references inside that range and
   * feeds both the conflict checks and the imports added to the destination.
   */
  private final Map<JSQualifiedNamedElement, ES6ReferenceExpressionsInfo> myReferenceExpressionsInfos;
  @NotNull private final PsiElement myToModule;
  @NotNull private final PsiElement mySourceModule;
  /**
   * Receives the members as they exist in the destination after the move; members whose smart
   * pointer no longer resolves are dropped.
   */
  @Nullable private final Consumer<? super Collection<JSQualifiedNamedElement>> myCallback;
  /**
   * When true, a non-exported member that has usages gets an export modifier instead of being
   * reported as a conflict.
   */
  private final boolean myEscalateVisibility;
  /**
   * Declarations whose from-clause references the source module; null until findUsages assigns it.
   */
  private Collection<ES6ImportExportDeclaration> myImportOrExportTargetModuleReferences;

  public ES6MoveModuleMembersProcessor(@NotNull List<JSQualifiedNamedElement> elements,
                                       @NotNull PsiElement toModule,
                                       @NotNull PsiElement sourceModuleOrFile,
                                       boolean escalateVisibility,
                                       @Nullable Consumer<? super Collection<JSQualifiedNamedElement>> callbackForResults) {
    super(sourceModuleOrFile.getProject());
    // findMovedRange widens each member to the sibling range that travels with it, such as leading
    // comments.
    mySourceElements = ContainerUtil.map(elements, (el) -> findMovedRange(el));
    // Reference info is gathered from the whole range, so references in leading comments or
    // attributes are covered as well.
    myReferenceExpressionsInfos = ContainerUtil.map2Map(mySourceElements, el -> Pair.create(el.main, getInfoForRange(el.first, el.last)));
    mySourceModule = sourceModuleOrFile;
    myEscalateVisibility = escalateVisibility;
    myToModule = toModule;
    myCallback = callbackForResults;
  }

  @NotNull
  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(@NotNull UsageInfo[] usages) {
    return new UsageViewDescriptorAdapter() {
      @NotNull
      @Override
      public PsiElement[] getElements() {
        return ContainerUtil.map2Array(mySourceElements, PsiElement.class, range -> range.main);
      }

      @Override
      public String getProcessedElementsHeader() {
        return getCommandName();
      }
    };
  }

  @NotNull
  @Override
  protected String getCommandName() {
    return JSBundle.message("es6.move.module.members.refactoring.name");
  }

  @NotNull
  @Override
  protected UsageInfo[] findUsages() {
    List<UsageInfo> result = ContainerUtil.newArrayList();
    for (ES6ModuleMemberInfo.MovedElementRange element : mySourceElements) {
      // References inside a moved range are skipped because they are copied along with the member
      // and need no rewriting.
      ReferencesSearch.search(element.main).findAll().forEach(reference -> {
        if (!isInMovedElement(reference.getElement())) {
          result.add(new MoveRenameUsageInfo(reference, element.main));
        }

      });
    }
    // Computed here so that performRefactoring can reuse the declarations without searching again.
    myImportOrExportTargetModuleReferences = getImportOrExportTargetModuleReferences();
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    // showConflicts decides from the collected messages whether the refactoring goes on.
    return showConflicts(getConflicts(refUsages.get()), refUsages.get());
  }

  @NotNull
  private MultiMap<PsiElement, String> getConflicts(@NotNull UsageInfo[] usages) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();

    if (myToModule instanceof JSFile) {
      JSFile.ModuleStatus moduleStatus = ((JSFile)myToModule).getModuleStatus();
      // A destination file that is a module of another kind, neither ES6 nor plain script, cannot
      // take ES6 exports.
      if (moduleStatus != JSFile.ModuleStatus.ES6 && moduleStatus != JSFile.ModuleStatus.NONE) {
        conflicts.putValue(myToModule, JSBundle.message("es6.move.module.members.destination.not.es6", ((JSFile)myToModule).getName()));
      }
    }

    validateDestinationModuleDeclarations(conflicts);

    for (Map.Entry<JSQualifiedNamedElement, ES6ReferenceExpressionsInfo> entry : myReferenceExpressionsInfos.entrySet()) {
      // Adds conflicts for references inside each moved range that would no longer resolve after
      // the move; isInMovedElement tells references to other moved members apart.
      ES6ReferenceExpressionsInfo.addValidations(entry.getValue(), entry.getKey(), this::isInMovedElement, conflicts);
    }

    for (UsageInfo usage : usages) {
      // Only MoveRenameUsageInfo carries the moved member that the reference points to; any other
      // usage is ignored.
      PsiElement element = usage instanceof MoveRenameUsageInfo ? ((MoveRenameUsageInfo)usage).getReferencedElement() : null;
      if (element == null) {
        continue;
      }

      PsiElement referenceElement = usage.getReference() != null ? usage.getReference().getElement() : null;
      if (referenceElement == null) {
        continue;
      }

      // A null result means the referencing code is not inside a module, so it cannot import the
      // member from its new place.
      PsiElement referenceModule = findExternalModule(referenceElement);
      if (isExternalModule(mySourceModule) && referenceModule == null) {
        PsiFile file = referenceElement.getContainingFile();
        String elementDescription = StringUtil.capitalize(RefactoringUIUtil.getDescription(element, false));
        String message = JSBundle.message("es6.move.module.members.non.es6.module.usage", elementDescription, file.getName());
        conflicts.putValue(referenceElement, message);
      }
      else if (!myEscalateVisibility && referenceModule != null && !isExportedWithNameOrDefault(element)) {
        PsiFile file = referenceElement.getContainingFile();
        String elementDescription = RefactoringUIUtil.getDescription(element, false);
        conflicts.putValue(referenceElement,
                           JSBundle.message("es6.move.module.members.has.local.usage.message", elementDescription, file.getName()));
      }
    }

    return conflicts;
  }

  /**
   * Walks every sibling from first to last of each range; the ancestor check is not strict, so an
   * element equal to a moved sibling also counts as moved.
   */
  private boolean isInMovedElement(@NotNull PsiElement element) {
    for (ES6ModuleMemberInfo.MovedElementRange member : mySourceElements) {
      for (PsiElement moved : JSPsiImplUtils.getSiblingsForward(member.first, member.last)) {
        if (PsiTreeUtil.isAncestor(moved, element, false)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected void performRefactoring(@NotNull UsageInfo[] usages) {
    // checkReadOnlyStatus returns false for a read-only target, and the whole refactoring is then
    // abandoned before any edit.
    if (!checkReadOnlyStatus(mySourceModule)) return;
    if (!checkReadOnlyStatus(myToModule)) return;

    ApplicationManager.getApplication().assertWriteAccessAllowed();

    MultiMap<PsiElement, UsageInfo> elementToUsages = splitUsagesByElements(usages);
    // Only members that have at least one usage get the export modifier, since only those usages
    // need an import.
    if (myEscalateVisibility) {
      for (Map.Entry<PsiElement, Collection<UsageInfo>> entry : elementToUsages.entrySet()) {
        PsiElement element = entry.getKey();
        if (element instanceof JSAttributeListOwner && !isExportedWithNameOrDefault(element) && !entry.getValue().isEmpty()) {
          addExportModifier((JSAttributeListOwner)element);
        }
      }
    }

    List<FormatFixer> postponedFormatters = new ArrayList<>();

    // The destination header is cut before members and imports are inserted and restored after the
    // imports are optimized, so the inserted code does not mix with the header.
    FileHeaderKeeper keeper = new FileHeaderKeeper(myToModule);
    keeper.saveStateAndCutHeader();

    // Smart pointers keep the new members reachable through the later import, deletion and
    // formatting edits; pointers that no longer resolve are filtered out before the callback.
    List<SmartPsiElementPointer<JSQualifiedNamedElement>> newElements = ContainerUtil.map(
            moveElementsAndUpdateUsages(elementToUsages, myImportOrExportTargetModuleReferences, postponedFormatters),
            el -> createPointer(el));

    // Adds imports to the destination for the symbols that the moved code uses but that stayed
    // behind.
    ES6CreateImportUtil.addRequiredImports(myReferenceExpressionsInfos.values(), this::isInMovedElement, myToModule);
    ES6CreateImportUtil.optimizeImports(myToModule);

    keeper.restoreHeaderForSavedState();

    // Originals are deleted only after the copy and usage updates, because addRequiredImports and
    // isInMovedElement still read the source ranges.
    deleteTargetElements();

    // Imports in the source module are optimized after the deletion, once the moved code no longer
    // uses them.
    ES6CreateImportUtil.optimizeImports(mySourceModule);

    // Formatting of all inserted ranges is deferred to the end, after the tree has stopped
    // changing.
    JSRefactoringUtil.format(postponedFormatters);

    if (myCallback != null) {
      List<JSQualifiedNamedElement> result = newElements.stream().map(el -> el.getElement()).filter(el -> el != null).collect(Collectors.toList());
      myCallback.consume(result);
    }
  }

  @NotNull
  private SmartPsiElementPointer<JSQualifiedNamedElement> createPointer(@NotNull JSQualifiedNamedElement el) {
    return SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(el);
  }

  /**
   * For each moved member, reports a clash with an existing default export and with any other
   * symbol of the same name in the destination.
   */
  private void validateDestinationModuleDeclarations(MultiMap<PsiElement, String> conflicts) {
    for (ES6ModuleMemberInfo.MovedElementRange movedRange : mySourceElements) {
      JSQualifiedNamedElement element = movedRange.main;
      JSElement destinationModuleDefaultExport = ES6PsiUtil.findDefaultExport(myToModule);
      // A module has at most one default export, so moving a default-exported member into a module
      // that already has one conflicts.
      if (ES6ImportHandler.isExportedWithDefault(element) && destinationModuleDefaultExport != null) {
        conflicts
          .putValue(destinationModuleDefaultExport, JSBundle.message("es6.move.module.members.destination.contains.default.export"));
      }

      String name = element.getName();
      if (StringUtil.isEmpty(name)) {
        continue;
      }

      // A same-named symbol is fine when it is an import of this very member, either a specifier
      // that resolves to it or a declaration part importing from the source module, because the
      // move removes or rewrites such imports.
      PsiElement resolved = JSStubBasedPsiTreeUtil.resolveLocally(name, myToModule, false);
      if (resolved != null && !element.equals(resolved)) {
        if (resolved instanceof ES6ImportExportSpecifier) {
          Collection<PsiElement> elements = JSResolveResult.toElements(((ES6ImportExportSpecifier)resolved).multiResolve(false));
          if (elements.contains(element)) {
            continue;
          }
        }
        else if (resolved instanceof ES6ImportExportDeclarationPart && isFromPartEqualsSource((ES6ImportExportDeclarationPart)resolved)) {
          continue;
        }

        conflicts.putValue(resolved, "Destination module contains a symbol with name \"" + name + "\"");
      }
    }
  }

  /**
   * True only when the part's declaration has a from-clause that resolves to the source module; a
   * missing declaration or clause gives false.
   */
  private boolean  isFromPartEqualsSource(@NotNull ES6ImportExportDeclarationPart importPart) {
    ES6ImportExportDeclaration declaration = importPart.getDeclaration();
    ES6FromClause clause = declaration == null ? null : declaration.getFromClause();
    if (clause != null) {
      Collection<PsiElement> elements = clause.resolveReferencedElements();
      if (elements.contains(mySourceModule)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Members are inserted in reverse order, each before the previous one. Example: for members A
   * and B with first usage U, B goes before U, then A before B, so the result reads A, B, U.
   */
  private List<JSQualifiedNamedElement> moveElementsAndUpdateUsages(@NotNull MultiMap<PsiElement, UsageInfo> elementToUsages,
                                                                    @NotNull Collection<ES6ImportExportDeclaration> importOrExportTargetModule,
                                                                    @NotNull List<FormatFixer> postponedFormatters) {
    ArrayList<JSQualifiedNamedElement> newElements = ContainerUtil.newArrayList();

    PsiElement anchor = getInsertionAnchor(elementToUsages.values());
    for (ES6ModuleMemberInfo.MovedElementRange member : ContainerUtil.reverse(mySourceElements)) {
      // The listener is bound to the original member and told about the new one; when no member
      // was created, it gets the original instead.
      RefactoringElementListener elementListener = getTransaction().getElementListener(member.main);

      Collection<UsageInfo> elementUsages = elementToUsages.get(member.main);
      JSQualifiedNamedElement newMember = moveElement(member, importOrExportTargetModule, elementUsages, postponedFormatters, anchor);
      if (newMember != null) {
        newElements.add(newMember);
        // The next member, an earlier one in source order, is inserted before this member's
        // top-level statement.
        anchor = getTopLevelDeclaration(newMember);
      }
      
      elementListener.elementMoved(newMember == null ? member.main : newMember);
    }

    return newElements;
  }

  @Nullable
  private PsiElement getInsertionAnchor(@NotNull Collection<? extends UsageInfo> elementUsages) {
    PsiFile myToFile = myToModule.getContainingFile();

    List<PsiElement> usagesStatements = elementUsages.stream()
      .map(el -> {
          PsiFile file = el.getFile();
          // Usages in other files cannot serve as anchors.
          if (!myToFile.isEquivalentTo(file)) {
            return null;
          }

          PsiReference reference = el.getReference();
          if (reference == null) {
            return null;
          }

          PsiElement element = reference.getElement();
          // Import and export parts are removed or rewritten during the move, so they cannot serve
          // as anchors.
          if (element instanceof ES6ImportExportSpecifier || element instanceof ES6ImportedBinding) {
            return null;
          }

          // Climbs from the reference to the ancestor that sits directly in the destination
          // module, that is, the enclosing top-level statement.
          return PsiTreeUtil.findFirstParent(element, parent -> myToModule.isEquivalentTo(parent.getParent()));
        }
      )
      .filter(el -> el != null)
      .sorted(ELEMENT_START_OFFSET_COMPARATOR)
      .collect(Collectors.toList());

    if (usagesStatements.isEmpty()) {
      return null;
    }

    // The anchor moves up to the statement's leading comment, so inserted members do not end up
    // between a comment and its statement.
    return JSPsiImplUtils.findLeadingCommentOrSelf(usagesStatements.get(0));
  }

  private void deleteTargetElements() {
    for (ES6ModuleMemberInfo.MovedElementRange member : mySourceElements) {
      // Deletes each full first..last range with postprocess formatting turned off; formatting is
      // handled separately through the postponed FormatFixers.
      PostprocessReformattingAspect.getInstance(member.main.getProject()).disablePostprocessFormattingInside(
              () -> member.first.getParent().deleteChildRange(member.first, member.last));
    }
  }

  private JSQualifiedNamedElement moveElement(@NotNull ES6ModuleMemberInfo.MovedElementRange movedRange,
                                              @NotNull Collection<ES6ImportExportDeclaration> importOrExportTargetModule,
                                              @NotNull Collection<UsageInfo> elementUsages,
                                              @NotNull List<FormatFixer> postponedFormatters,
                                              @Nullable PsiElement anchor) {
    List<PsiElement> toRemoveElements = ContainerUtil.newArrayList();

    // The copied range goes before the anchor, and a reformat of the new range is queued for the
    // end of performRefactoring.
    Pair<PsiElement, PsiElement> newElementRange = JSChangeUtil.doAddRangeBefore(myToModule, movedRange.first, movedRange.last, anchor);
    postponedFormatters.add(FormatFixer.create(newElementRange.first, newElementRange.second, FormatFixer.Mode.Reformat));

    // skip leading comments and whitespace of the copied range
    PsiElement firstCreatedElement = newElementRange.first;
    while (firstCreatedElement instanceof PsiComment || firstCreatedElement instanceof PsiWhiteSpace) {
      firstCreatedElement = firstCreatedElement.getNextSibling();
    }

    // A null member means the copy holds no member, and then no usages or declarations are updated
    // for this range.
    JSQualifiedNamedElement newMember = getMember(firstCreatedElement);
    if (newMember == null) {
      return null;
    }

    // Maps each module that gained an import to the local name chosen there, so later qualified
    // usages in the same module reuse one import.
    Map<PsiElement, String> updatedModules = ContainerUtil.newHashMap();
    for (UsageInfo usage : elementUsages) {
      updateUsage(usage, newMember, toRemoveElements, updatedModules);
    }

    // Only a default-exported member has declarations that import or re-export it as default, and
    // those must be retargeted.
    if (ES6ImportHandler.isExportedWithDefault(newMember)) {
      updateForDefaultExportedMember(importOrExportTargetModule, newMember, movedRange.main.getName());
    }

    updateExportAllDeclarations(importOrExportTargetModule, newMember);

    // Parts collected while the usages were processed are deleted only after the declaration
    // updates for this member have run.
    for (PsiElement element : toRemoveElements) {
      deletePsiElement(element);
    }
    // Imports are optimized in every module that gained an import for this member.
    for (PsiElement module : updatedModules.keySet()) {
      ES6CreateImportUtil.optimizeImports(module);
    }
    return newMember;
  }

  /**
   * For each `export *` from the source module, adds an explicit specifier for the moved member,
   * which no longer comes through that re-export.
   */
  private static void updateExportAllDeclarations(@NotNull Collection<ES6ImportExportDeclaration> importOrExportTargetModule,
                                                  @NotNull JSQualifiedNamedElement newMember) {
    boolean isDefault = ES6ImportHandler.isExportedWithDefault(newMember);
    // `export *` never re-exports a default, so a default member needs nothing here.
    if (isDefault) {
      return;
    }
    for (ES6ImportExportDeclaration declaration : importOrExportTargetModule) {
      if (declaration instanceof ES6ExportDeclaration && ((ES6ExportDeclaration)declaration).isExportAll()) {
        String newName = newMember.getName();
        if (newName == null) {
          continue;
        }
        insertExport(newMember, SPECIFIER, newName, newName, declaration);
      }
    }
  }

  /**
   * Rewrites the declarations that import or re-export the source module's default export so that
   * they point at the moved member.
   */
  private void updateForDefaultExportedMember(@NotNull Collection<ES6ImportExportDeclaration> importOrExportTargetModule,
                                              @NotNull JSQualifiedNamedElement newMember,
                                              @Nullable String oldMemberName) {
    for (ES6ImportExportDeclaration declaration : importOrExportTargetModule) {
      ES6FromClause clause = declaration.getFromClause();
      if (clause == null) {
        continue;
      }
      ES6ImportExportDeclarationPart defaultElement = getDefault(declaration);
      if (defaultElement == null) {
        continue;
      }

      PsiElement declarationModule = findExternalModule(declaration);
      boolean fromDestinationModule = myToModule.isEquivalentTo(declarationModule);
      // In a declaration that re-imports the default from the destination itself, local references
      // to the binding are rebound to the new member, unless the binding already has the member's
      // old name. Then the binding is deleted, and the remaining declarations are still handled.
      if (fromDestinationModule) {
        // When the binding already has the member's old name, references that resolve to it by
        // that name need no rebinding.
        if (oldMemberName == null || !oldMemberName.equals(defaultElement.getDeclaredName())) {
          ReferencesSearch.search(defaultElement, GlobalSearchScope.fileScope(myToModule.getContainingFile()))
                  .findAll().forEach(el -> el.bindToElement(newMember));
        }
        deletePsiElement(defaultElement);
        continue;
      }

      // In any other module, the same local name is kept, the import or export is redirected to
      // the new member, and the old default part is removed.
      String name = defaultElement.getDeclaredName();
      if (name == null) {
        continue;
      }

      if (declaration instanceof ES6ImportDeclaration) {
        insertImport(declaration, newMember, name);
      }
      else if (declaration instanceof ES6ExportDeclaration) {
        // A default binding such as `export x from` keeps its default form; a `default` specifier
        // becomes a named specifier exported as "default".
        ES6ImportPsiUtil.ImportExportType importExportType =
                defaultElement instanceof ES6ImportedBinding ? ES6ImportPsiUtil.ImportExportType.DEFAULT : ES6ImportPsiUtil.ImportExportType.SPECIFIER;
        insertExport(newMember, importExportType, name, "default", declaration);
      }
      deletePsiElement(defaultElement);
    }
  }

  /**
   * For an import, returns the first non-namespace binding, as in `import X from`, or else a
   * specifier named `default`. For an export, returns null for `export *`, else the default
   * binding, else a `default` specifier.
   */
  private static ES6ImportExportDeclarationPart getDefault(@NotNull ES6ImportExportDeclaration importExportDeclaration) {
    if (importExportDeclaration instanceof ES6ImportDeclaration) {
      ES6ImportDeclaration declaration = (ES6ImportDeclaration)importExportDeclaration;

      ES6ImportedBinding[] bindings = declaration.getImportedBindings();
      for (ES6ImportedBinding binding : bindings) {
        if (!binding.isNamespaceImport()) {
          return binding;
        }
      }

      return getDefaultSpecifier(declaration.getImportSpecifiers());
    }
    if (importExportDeclaration instanceof ES6ExportDeclaration) {
      ES6ExportDeclaration declaration = (ES6ExportDeclaration)importExportDeclaration;

      boolean all = declaration.isExportAll();
      if (all) {
        return null;
      }

      ES6ExportedDefaultBinding binding = declaration.getExportedDefaultBinding();
      if (binding != null) {
        return binding;
      }

      return getDefaultSpecifier(declaration.getExportSpecifiers());
    }
    return null;
  }

  @Nullable
  private static ES6ImportExportDeclarationPart getDefaultSpecifier(@NotNull ES6ImportExportSpecifier[] specifiers) {
    for (ES6ImportExportSpecifier specifier : specifiers) {
      String name = specifier.getReferenceName();
      if ("default".equals(name)) {
        return specifier;
      }
    }
    return null;
  }

  /**
   * Rebinds only the first reference of the clause that points to refModule so that it points to
   * the destination.
   */
  private void rebindFromClause(@NotNull ES6FromClause clause, @NotNull PsiElement refModule) {
    PsiReference[] references = clause.getReferences();
    for (PsiReference reference : references) {
      if (reference.isReferenceTo(refModule)) {
        reference.bindToElement(myToModule);
        break;
      }
    }
  }

  /**
   * Chooses the rewrite by reference kind: reference expressions, import specifiers, export
   * specifiers, and XML tags, either qualified or plain. Usages of any other kind are left
   * unchanged.
   */
  private void updateUsage(@NotNull UsageInfo usage,
                           @NotNull JSQualifiedNamedElement newMember,
                           @NotNull List<PsiElement> toRemoveElements,
                           @NotNull Map<PsiElement, String> updatedModules) {
    PsiReference reference = usage.getReference();
    PsiElement refElement = reference != null ? reference.getElement() : null;
    if (reference instanceof JSReferenceExpression) {
      updateReferenceExpressionUsage((JSReferenceExpression)reference, newMember, toRemoveElements, updatedModules);
    }
    else if (refElement instanceof ES6ImportSpecifier) {
      updateImportSpecifier((ES6ImportSpecifier)refElement, newMember, toRemoveElements);
    }
    else if (refElement instanceof ES6ExportSpecifier) {
      updateExportSpecifier((ES6ExportSpecifier)refElement, newMember, toRemoveElements);
    }
    else if (refElement instanceof XmlTag) {
      if (ReactXmlExtension.hasQualifiedName((XmlTag)refElement)) {
        updateQualifiedUsage(reference, newMember, updatedModules, (newName, element) -> ((XmlTag)element).setName(newName));
      }
      else {
        updateUnqualifiedReferenceUsage(reference, newMember, toRemoveElements);
      }
    }
  }

  /**
   * Declarations tied to another module are skipped. A local `export { x }` in the source module
   * moves into the destination. In the destination itself, the re-export is dropped. Anywhere
   * else, it is re-exported from the new member under the same name.
   */
  private void updateExportSpecifier(@NotNull ES6ExportSpecifier specifier,
                                     JSQualifiedNamedElement newMember,
                                     @NotNull List<PsiElement> toRemoveElements) {
    ES6ExportDeclaration declaration = specifier.getDeclaration();
    if (skipDeclaration(declaration)) {
      return;
    }

    String name = specifier.getDeclaredName();
    if (name == null) {
      return;
    }

    PsiElement declarationModule = findExternalModule(declaration);
    // Without a from-clause, the specifier exports a local binding; only one in the source module
    // refers to the moved member.
    if (declaration.getFromClause() == null) {
      if (mySourceModule.isEquivalentTo(declarationModule)) {
        insertExportName(SPECIFIER, name, newMember.getName(), getDestinationPlace());
        toRemoveElements.add(specifier);
      }
      return;
    }

    boolean fromDestinationModule = myToModule.isEquivalentTo(declarationModule);
    if (fromDestinationModule) {
      toRemoveElements.add(specifier);
      return;
    }

    insertExport(newMember, SPECIFIER, name, newMember.getName(), declaration);
    toRemoveElements.add(specifier);
  }

  @NotNull
  private PsiElement getDestinationPlace() {
    // Exports are inserted at the first child of the destination, or at the module itself when it
    // is empty.
    return ObjectUtils.coalesce(myToModule.getFirstChild(), myToModule);
  }

  /**
   * In the destination, an import of the member is dropped because the member is now local there;
   * elsewhere, an import of the new member is added and the old specifier is removed.
   */
  private void updateImportSpecifier(@NotNull ES6ImportSpecifier specifier,
                                     @NotNull JSQualifiedNamedElement newMember,
                                     @NotNull List<PsiElement> toRemoveElements) {
    ES6ImportDeclaration declaration = specifier.getDeclaration();
    if (skipDeclaration(declaration)) {
      return;
    }

    boolean fromDestinationModule = myToModule.isEquivalentTo(findExternalModule(declaration));
    if (fromDestinationModule) {
      toRemoveElements.add(specifier);
      return;
    }

    insertImport(declaration, newMember, StringUtil.notNullize(newMember.getName()));
    toRemoveElements.add(specifier);
  }

  /**
   * Skips a missing declaration, or one whose from-clause resolves to something other than the
   * source module; a declaration without a clause, or with an unresolved one, is processed.
   */
  private boolean skipDeclaration(@Nullable ES6ImportExportDeclaration declaration) {
    if (declaration == null) {
      return true;
    }
    ES6FromClause clause = declaration.getFromClause();
    if (clause == null) {
      return false;
    }
    Collection<PsiElement> elements = clause.resolveReferencedElements();
    return elements.size() != 0 && !elements.contains(mySourceModule);
  }

  private void rebindImportExportDeclaration(@NotNull ES6ImportExportDeclaration declaration) {
    ES6FromClause clause = declaration.getFromClause();
    if (clause == null) {
      return;
    }
    rebindFromClause(clause, mySourceModule);
  }

  private static void deletePsiElement(@NotNull PsiElement element) {
    JSRefactoringUtil.deleteWithNoPostponedFormatting(element);
  }

  /**
   * Replaces a qualified usage, such as a namespace access, with a plain name and imports the
   * member under that name. Any resolve target outside the moved ranges raises
   * IncorrectOperationException.
   */
  private void updateQualifiedUsage(@NotNull PsiReference reference,
                                    @NotNull JSQualifiedNamedElement newMember,
                                    @NotNull Map<PsiElement, String> updatedModules,
                                    @NotNull BiFunction<String, PsiElement, PsiElement> elementReplacementProducer) {
    PsiElement refElement = reference.getElement();

    PsiElement module = findExternalModule(refElement);
    if (module == null) {
      return;
    }

    Collection<PsiElement> elements = reference instanceof PsiPolyVariantReference
                                      ? JSResolveResult.toElements(((PsiPolyVariantReference)reference).multiResolve(false))
                                      : ContainerUtil.createMaybeSingletonList(reference.resolve());

    if (elements.isEmpty()) {
      return;
    }

    for (PsiElement element : elements) {
      if (!isInMovedElement(element)) {
        throwErrorUpdateUsage(refElement);
      }
    }

    String name = newMember.getName();
    if (name == null) {
      // throwErrorUpdateUsage always throws, so name is non-null from here on.
      throwErrorUpdateUsage(refElement);
    }

    // In the destination, the member is local, so the plain name works without an import.
    boolean isDestinationModule = myToModule.isEquivalentTo(module);

    // a name already chosen for this module by an earlier usage means the import is in place
    String updatedName = updatedModules.get(module);
    boolean hasImportFromPrevUsage = updatedName != null;

    if (!isDestinationModule) {
      if (updatedName == null) {
        // A local symbol with the same name forces a unique variable name instead; a name already
        // chosen for this module is reused as it is.
        PsiElement element = JSStubBasedPsiTreeUtil.resolveLocally(name, module, false);
        if (element != null) {
          name = JSNameSuggestionsUtil.ensureUniqueVariableName(name, module, ContainerUtil.newArrayList(name), false);
        }
      }
      else {
        name = updatedName;
      }
    }

    PsiElement newElement = elementReplacementProducer.apply(name, refElement);
    // The import is added only once per module; the name is recorded so that later usages see it.
    if (!isDestinationModule && !hasImportFromPrevUsage) {
      insertImport(newElement, newMember, name);
      updatedModules.put(module, name);
    }
  }

  /**
   * Adds the export modifier through an attribute-list wrapper, which keeps the member's other
   * modifiers.
   */
  private static void addExportModifier(@NotNull JSAttributeListOwner attributeListOwner) {
    JSAttributeListWrapper wrapper = new JSAttributeListWrapper(attributeListOwner);
    wrapper.overrideModifier(JSAttributeList.ModifierType.EXPORT, true);
    wrapper.applyTo(attributeListOwner);
  }

  private static void throwErrorUpdateUsage(@NotNull PsiElement reference) {
    throw new IncorrectOperationException("Cannot update usage " +
                                          reference.getText() +
                                          " from " +
                                          reference.getContainingFile().getVirtualFile().getPath());
  }

  /**
   * A qualified reference is replaced by an expression holding only the new name; an unqualified
   * one keeps its text and may only need an import.
   */
  private void updateReferenceExpressionUsage(@NotNull JSReferenceExpression reference,
                                              @NotNull JSQualifiedNamedElement newMember,
                                              @NotNull List<PsiElement> toRemoveElements,
                                              @NotNull Map<PsiElement,String> updatedModules) {
    if (reference.getQualifier() != null) {
      updateQualifiedUsage(reference, newMember, updatedModules,
                           (newName, element) -> element.replace(createExpressionPsiWithContext(newName, element, JSExpression.class)));
    }
    else {
      updateUnqualifiedReferenceUsage(reference, newMember, toRemoveElements);
    }
  }

  /**
   * Acts only when the reference is in the source module, with the containing file standing in
   * when no module encloses it. Usages elsewhere are covered by their import and export specifier
   * usages.
   */
  private void updateUnqualifiedReferenceUsage(@NotNull PsiReference reference,
                                               @NotNull JSQualifiedNamedElement newMember,
                                               @NotNull List<PsiElement> toRemoveElements) {
    PsiElement refElement = reference.getElement();

    PsiElement module = findExternalModule(refElement);
    if (module == null) {
      module = refElement.getContainingFile();
    }

    if (mySourceModule.isEquivalentTo(module)) {
      String name = newMember.getName();
      if (name == null) {
        return;
      }

      PsiElement parent = refElement.getParent();
      // For `export default member` in the source, the default export moves to the destination and
      // the old assignment is removed; any other source usage gets an import of the new member.
      if (parent instanceof ES6ExportDefaultAssignment) {
        insertExportName(DEFAULT, name, name, getDestinationPlace());
        toRemoveElements.add(parent);
      }
      else {
        insertImport(mySourceModule.getFirstChild(), newMember, name);
      }
    }
  }

  @NotNull
  private Collection<ES6ImportExportDeclaration> getImportOrExportTargetModuleReferences() {
    ArrayList<ES6ImportExportDeclaration> result = ContainerUtil.newArrayList();

    // Searches the source module's use scope for from-clauses that reference it; returning true
    // keeps the search going through every result.
    ReferencesSearch.search(mySourceModule, mySourceModule.getUseScope()).forEach((Processor)found -> {
      PsiElement element = ((PsiReference)found).getElement();
      if (element instanceof ES6FromClause) {
        PsiElement parent = element.getParent();
        if (parent instanceof ES6ImportExportDeclaration) {
          result.add(((ES6ImportExportDeclaration)parent));
        }
      }
      return true;
    });

    return result;
  }

  @NotNull
  private static MultiMap<PsiElement, UsageInfo> splitUsagesByElements(@NotNull UsageInfo[] usages) {
    MultiMap<PsiElement, UsageInfo> result = MultiMap.create();
    for (UsageInfo usage : usages) {
      if (!(usage instanceof MoveRenameUsageInfo)) continue;

      result.putValue(((MoveRenameUsageInfo)usage).getReferencedElement(), usage);
    }

    return result;
  }
}

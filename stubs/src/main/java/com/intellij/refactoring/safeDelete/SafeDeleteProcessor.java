// Stand-in for the host IDE's platform: Safe Delete. The usages are found first (by the registered delegate that handles the
// element, else every reference); the ones not safe to delete are reported and the user asked whether to delete anyway; then,
// in one write command, the delegate prepares, the usages safe to delete go and the element goes.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.safeDelete.usageInfo.SafeDeleteReferenceSimpleDeleteUsageInfo;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.List;

public class SafeDeleteProcessor extends BaseRefactoringProcessor {
  private final PsiElement[] myElements;

  private SafeDeleteProcessor(Project project, PsiElement[] elements) {
    super(project);
    myElements = elements;
  }

  public static SafeDeleteProcessor createInstance(Project project, Runnable prepareSuccessfulCallback, PsiElement[] elementsToDelete,
                                                   boolean isSearchInComments, boolean isSearchNonJava) {
    // The callback and both search flags are ignored, so comments and text are never searched; the
    // platform's processor keeps them and searches when asked.
    return new SafeDeleteProcessor(project, elementsToDelete);
  }

  /** Each reference to the element that is not inside what is deleted: a usage not safe to delete. */
  public static void findGenericElementUsages(PsiElement element, List<UsageInfo> usages, PsiElement[] allElementsToDelete) {
    Condition<PsiElement> insideDeleted = getDefaultInsideDeletedCondition(allElementsToDelete);
    for (PsiReference reference : ReferencesSearch.search(element).findAll()) {
      PsiElement refElement = reference.getElement();
      if (!insideDeleted.value(refElement)) usages.add(new SafeDeleteReferenceSimpleDeleteUsageInfo(refElement, element, false));
    }
  }

  /** Whether a place lies inside one of the elements being deleted. */
  public static Condition<PsiElement> getDefaultInsideDeletedCondition(PsiElement[] elements) {
    return usage -> {
      for (PsiElement element : elements) {
        if (PsiTreeUtil.isAncestor(element, usage, false)) return true;
      }
      return false;
    };
  }

  private static SafeDeleteProcessorDelegate findDelegate(PsiElement element) {
    for (SafeDeleteProcessorDelegate delegate : SafeDeleteProcessorDelegate.EP_NAME.getExtensionList()) {
      if (delegate.handlesElement(element)) return delegate;
    }
    return null;
  }

  @Override
  protected String getCommandName() { return "Safe Delete"; }

  @Override
  protected com.intellij.usageView.UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages) {
    return new com.intellij.refactoring.ui.UsageViewDescriptorAdapter() {
      @Override public PsiElement[] getElements() { return myElements.clone(); }
      @Override public String getProcessedElementsHeader() { return "Items to be deleted"; }
    };
  }

  /** The usages of the elements (by their delegates, else the references to them). */
  @Override
  protected UsageInfo[] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    for (PsiElement element : myElements) {
      SafeDeleteProcessorDelegate delegate = findDelegate(element);
      if (delegate != null) delegate.findUsages(element, myElements, usages);
      else findGenericElementUsages(element, usages, myElements);
    }
    return usages.toArray(new UsageInfo[0]);
  }

  /** The delegates' check of the usages, then the question about those not safe to delete. */
  @Override
  protected boolean preprocessUsages(com.intellij.openapi.util.Ref<UsageInfo[]> refUsages) {
    UsageInfo[] found = refUsages.get();
    for (PsiElement element : myElements) {
      SafeDeleteProcessorDelegate delegate = findDelegate(element);
      if (delegate != null) found = delegate.preprocessUsages(myProject, found);
      if (found == null) return false;
    }
    int unsafe = 0;
    for (UsageInfo usage : found) {
      if (!(usage instanceof SafeDeleteReferenceSimpleDeleteUsageInfo) || !((SafeDeleteReferenceSimpleDeleteUsageInfo)usage).isSafeDelete()) unsafe++;
    }
    if (unsafe > 0) {
      String name = myElements[0] instanceof PsiNamedElement ? ((PsiNamedElement)myElements[0]).getName() : myElements[0].getText();
      String message = name + " has " + unsafe + " usage" + (unsafe == 1 ? "" : "s") + " that " + (unsafe == 1 ? "is" : "are") +
                       " not safe to delete.\nDelete anyway?";
      if (Messages.showYesNoDialog(myProject, message, "Usages Detected", null) != Messages.YES) return false;
    }
    refUsages.set(found);
    return true;
  }

  /** Deletes the usages that go with the elements, then the elements. */
  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    for (PsiElement element : myElements) {
      SafeDeleteProcessorDelegate delegate = findDelegate(element);
      if (delegate != null) delegate.prepareForDeletion(element);
    }
    for (UsageInfo usage : usages) {
      if (usage instanceof SafeDeleteReferenceSimpleDeleteUsageInfo) ((SafeDeleteReferenceSimpleDeleteUsageInfo)usage).deleteElement();
    }
    for (PsiElement element : myElements) {
      if (element.isValid()) element.delete();
    }
  }
}

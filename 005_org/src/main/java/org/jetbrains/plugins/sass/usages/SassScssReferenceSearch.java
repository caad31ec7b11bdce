/*
 * Adds results to reference search for named CSS elements whose stylesheet is SASS or SCSS. It
 * takes the longest piece of the name between hyphens and underscores as the index word and scans
 * each occurrence of that word in code within a scope narrowed to SASS files. Each occurrence
 * passes through a filter lambda before reaching a SingleTargetRequestResultProcessor bound to the
 * searched element, which reports references to the consumer.
 */
package org.jetbrains.plugins.sass.usages;

import com.google.common.base.Splitter;
import com.intellij.css.util.CssPsiUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.impl.search.PsiSearchHelperImpl;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SingleTargetRequestResultProcessor;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;

/**
 * Searches references to SASS/SCSS named elements by the longest hyphen/underscore separated part of their name
 * and keeps functions, includes and variables whose names are equal by SASS/SCSS name identity.
 */
public class SassScssReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public SassScssReferenceSearch() {
    // The flag is QueryExecutorBase's requireReadAction, so processQuery runs inside a read action
    // and may walk PSI freely.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters parameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = parameters.getElementToSearch();    
    // Only CssNamedElement offers the getName used below; other targets are left to other
    // searchers.
    if (!(element instanceof CssNamedElement)) {
      return;
    }
    
    final Language lang = CssPsiUtil.getStylesheetLanguage(element);
    if (!SASSLanguage.INSTANCE.is(lang) && !SCSSLanguage.INSTANCE.is(lang)) {
      return;
    }

    final String name = ((CssNamedElement)element).getName();
    if (name == null) {
      return;
    }
    // Variable declarations are split with a leading "$", so "$primary-bg" yields "$primary" and
    // "bg".
    final String nameToSplit = element instanceof SassScssVariableDeclaration ? "$" + name : name;
    List<String> tokens = ContainerUtil.newArrayList(Splitter.onPattern("[-_]+").trimResults().split(nameToSplit));
    // Sorts by descending length so the most selective token becomes the index word, e.g.
    // "btn-primary_lg" splits into "btn", "primary", "lg" and searches for "primary".
    ContainerUtil.sort(tokens, (o1, o2) -> o2.length() - o1.length());
    String wordSearched = ContainerUtil.getFirstItem(tokens);
    // A name made only of separators, such as "--", splits into empty strings, as does an empty
    // name, so the search falls back to the word "_".
    if (StringUtil.isEmpty(wordSearched)) {
      wordSearched = "_";
    }

    final SingleTargetRequestResultProcessor singleTargetRequestResultProcessor = new SingleTargetRequestResultProcessor(element);
    // Called for each element holding the word; returning true continues the scan, so rejected
    // candidates return true rather than ending the whole search.
    TextOccurenceProcessor processor = (occurrence, offsetInElement) -> {
      PsiElement reportedElement = occurrence;
      int reportedOffset = offsetInElement;
      if (reportedElement instanceof PsiNamedElement) {
        PsiNamedElement namedCandidate = (PsiNamedElement)reportedElement;
        if (!Comparing.equal(name, namedCandidate.getName())) {
          // Only check functions/mixins/variables for alternate names.
          if (!(reportedElement instanceof CssFunction) && !(reportedElement instanceof SassScssInclude) && !(reportedElement instanceof SassScssVariableImpl)) {
            return true;
          }

          // Only elements if it's a true match or SASS/SCSS name identity match.
          if (!SASSSCSSLangUtil.nameEquals(name, namedCandidate.getName())) {
            return true;
          }
        }

        // The offset is recomputed relative to the named element, e.g. text offset 120 in a range
        // starting at 115 gives 5, so the hit points at its name, not where the word was found.
        reportedElement = namedCandidate;
        reportedOffset = reportedElement.getTextOffset() - reportedElement.getTextRange().getStartOffset();
        return singleTargetRequestResultProcessor.processTextOccurrence(reportedElement, reportedOffset, consumer);
      }

      // Occurrences that are not named elements go on with their original element and offset, with
      // no name check.
      return singleTargetRequestResultProcessor.processTextOccurrence(reportedElement, reportedOffset, consumer);
    };

    // The caller's effective scope is narrowed through SASSSCSSLangUtil before scanning.
    SearchScope searchScope = SASSSCSSLangUtil.restrictedBySassFilesScope(parameters.getEffectiveSearchScope());
    EnumSet<PsiSearchHelperImpl.Options> options = EnumSet.of(PsiSearchHelperImpl.Options.CASE_SENSITIVE_SEARCH, PsiSearchHelperImpl.Options.PROCESS_INJECTED_PSI);
    
    PsiSearchHelper psiSearchHelper = PsiSearchHelper.getInstance(element.getProject());
    // The implementation class takes an option set, making the search case-sensitive and including
    // injected PSI; any other helper gets the plain overload with case sensitivity set to true.
    if (psiSearchHelper instanceof PsiSearchHelperImpl) {
      ((PsiSearchHelperImpl)psiSearchHelper).processElementsWithWord(processor, searchScope, wordSearched, UsageSearchContext.IN_CODE, options, null);
    } else {
      psiSearchHelper.processElementsWithWord(processor, searchScope, wordSearched, UsageSearchContext.IN_CODE, true);
    }
  }
}

package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.openapi.util.Ref;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves a name through the symbols of the project (the indexes): each symbol of that name is matched against the
 * namespaces the qualifier's types give (or, unqualified, against the global namespace), and kept with tags telling how
 * well it matches.
 */
public class WalkUpResolveProcessor extends BaseJSSymbolProcessor {
  @NotNull private final String myReferenceName;
  private final List<JSTaggedResolveResult> myResults = new ArrayList<>();
  /**
   * Mirrors the elements in myResults, so each element is kept at most once, whether it came from
   * a local resolve or from the indexes.
   */
  private final Set<PsiElement> myResultElements = new HashSet<>();
  private boolean mySkipDefinitions;
  private boolean myTooManyCandidates;

  public WalkUpResolveProcessor(@NotNull String referenceName, @NotNull PsiFile targetFile, @NotNull PsiElement context) {
    super(targetFile, context);
    myReferenceName = referenceName;
    // The qualifier is evaluated before any symbol is checked, so its namespaces are in the
    // hierarchy first. Without a qualifier, nothing is added here.
    if (context instanceof JSReferenceExpression) {
      JSExpression qualifier = JSResolveUtil.getRealRefExprQualifier((JSReferenceExpression)context);
      if (qualifier != null) {
        new QualifierTypeProcessor().evaluateQualifier(qualifier, getOriginalQualifier(qualifier));
      }
    }
  }

  @Override
  public String getRequiredName() {
    return myReferenceName;
  }

  @NotNull
  public PsiFile getBaseFile() {
    return myTargetFile;
  }

  public void setSkipDefinitions(boolean skipDefinitions) {
    mySkipDefinitions = skipDefinitions;
  }

  public void setTooManyCandidates() {
    myTooManyCandidates = true;
  }

  @NotNull
  public List<JSTaggedResolveResult> getTaggedResolveResults() {
    return myResults;
  }

  /**
   * Takes the declarations a local (scope) resolve found, as complete matches.
   */
  public void addLocalResults(@NotNull SinkResolveProcessor<?> localProcessor) {
    for (ResolveResult result : localProcessor.getResultsAsResolveResults()) {
      PsiElement element = result.getElement();
      // add returns false for an element seen before, so an element found twice is kept once.
      if (element != null && myResultElements.add(element)) {
        // Local results have no tags and level 0, so they count as complete and sort first.
        myResults.add(new JSTaggedResolveResult(result, EnumSet.noneOf(JSTaggedResolveResult.ResolveResultTag.class), 0));
      }
    }
  }

  /**
   * Checks a declaration found by name that has a qualified name: it must match the qualifier's namespaces.
   */
  public void doQualifiedCheck(@NotNull JSPsiElementBase element) {
    if (!myReferenceName.equals(element.getName())) return;
    if (mySkipDefinitions && element instanceof JSDefinitionExpression) return;
    // Already kept, for example from the local resolve.
    if (myResultElements.contains(element)) return;
    Ref<Integer> level = Ref.create(0);
    Ref<Boolean> accessible = Ref.create(true);
    // level and accessible are filled in through the refs.
    MatchType matchType = isAcceptableQualifiedItem(element, level, accessible);
    if (matchType == MatchType.NOMATCH) return;
    boolean partial = matchType == MatchType.PARTIAL;
    // A partial match is dropped when only complete matches are wanted.
    if (partial && addOnlyCompleteMatches()) return;
    String problem = isAcceptable(element);
    // A problem from isAcceptable wins. The not-accessible key is used only when there is no other
    // problem.
    if (problem == null && !Boolean.TRUE.equals(accessible.get())) problem = "javascript.element.is.not.accessible";
    EnumSet<JSTaggedResolveResult.ResolveResultTag> tags = EnumSet.noneOf(JSTaggedResolveResult.ResolveResultTag.class);
    if (partial) tags.add(JSTaggedResolveResult.ResolveResultTag.PARTIAL);
    addResolveResultTags(tags, element);
    myResultElements.add(element);
    // A null level counts as 0.
    myResults.add(new JSTaggedResolveResult(new JSResolveResult(element, null, problem), tags, level.get() != null ? level.get() : 0));
  }

  /**
   * Checks a declaration found by name that has no qualified name: it can only partly match a qualified reference.
   */
  public void doUnqualifiedCheck(@NotNull PsiElement element) {
    // Uses ResolveProcessor.getName, so a constructor or a specifier is matched by the name it
    // resolves by.
    if (!myReferenceName.equals(ResolveProcessor.getName(element))) return;
    if (mySkipDefinitions && element instanceof JSDefinitionExpression) return;
    if (myResultElements.contains(element)) return;
    // Partial whenever the qualifier gave a non-global context or context levels. An unqualified
    // reference gives a complete match.
    boolean partial = myTypeInfo.isNonGlobalContext() || !myTypeInfo.myContextLevels.isEmpty();
    if (partial && addOnlyCompleteMatches()) return;
    EnumSet<JSTaggedResolveResult.ResolveResultTag> tags = EnumSet.noneOf(JSTaggedResolveResult.ResolveResultTag.class);
    if (partial) tags.add(JSTaggedResolveResult.ResolveResultTag.PARTIAL);
    addResolveResultTags(tags, element);
    myResultElements.add(element);
    myResults.add(new JSTaggedResolveResult(new JSResolveResult(element), tags, 0));
  }

  /**
   * @return true to go on with the next element
   */
  public boolean process(@NotNull PsiElement element) {
    if (element instanceof JSPsiElementBase) doQualifiedCheck((JSPsiElementBase)element);
    else doUnqualifiedCheck(element);
    // Always goes on; rejected elements are just not kept.
    return true;
  }

  /**
   * The results: the complete matches when there are any (the nearest in the type hierarchy first), else the partial
   * ones; the marker of too many candidates when the symbols were too many to look at.
   */
  @NotNull
  public ResolveResult[] getResults() {
    // The marker is returned only when nothing at all was kept; any result wins over it.
    if (myTooManyCandidates && myResults.isEmpty()) return JSResolveResult.tooManyCandidatesResult();
    List<JSTaggedResolveResult> complete = new ArrayList<>();
    for (JSTaggedResolveResult result : myResults) {
      if (!result.hasTag(JSTaggedResolveResult.ResolveResultTag.PARTIAL)) complete.add(result);
    }
    // Partial results are used only when there is no complete one.
    List<JSTaggedResolveResult> chosen = complete.isEmpty() ? myResults : complete;
    List<JSTaggedResolveResult> sorted = new ArrayList<>(chosen);
    // List.sort is stable, so results on the same level keep the order they were found in.
    // Example: levels 2, 0, 0 become 0, 0, 2.
    sorted.sort((a, b) -> Integer.compare(a.myHierarchyLevel, b.myHierarchyLevel));
    ResolveResult[] results = new ResolveResult[sorted.size()];
    for (int i = 0; i < results.length; i++) results[i] = sorted.get(i).result;
    return results;
  }

  private final class QualifierTypeProcessor extends JSTypeProcessorBase {
    @Override
    public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
      processCandidate(type, evaluateContext, source);
    }

    @Override
    public void processNamespace(@NotNull JSNamespace namespace, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
      // Each namespace the qualifier's types give becomes one that symbols are matched against.
      addTypeHierarchy(namespace);
    }

    @Override
    protected void evaluateQualifier(@NotNull JSExpression qualifier, @NotNull JSExpression originalQualifier) {
      super.evaluateQualifier(qualifier, originalQualifier);
    }
  }
}

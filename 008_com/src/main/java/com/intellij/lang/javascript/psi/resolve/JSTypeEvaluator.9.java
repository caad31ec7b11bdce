package com.intellij.lang.javascript.psi.resolve;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.PsiModificationTracker;

public class JSTypeEvaluator {

  // Cached type of an element evaluated with contextual override, resolving overloads
  private static CachedValueProvider.Result computeResolveOverloadsType(PsiElement element) {
    final JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor());

    JSTypeEvaluator typeEvaluator = JSTypeEvaluator.createEvaluator(element.getContainingFile(), typeProcessor, element, true);
    // Only expressions are evaluated here, so for any other element the processor's result is read
    // without any evaluation having run.
    if (element instanceof JSExpression) {
      typeEvaluator.evaluateTypes((JSExpression)element, JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS);
    }

    final JSTypeEvaluationResult type = typeProcessor.getResult();

    // Tied to the global PSI modification count, so any PSI change anywhere drops the cached type,
    // since it may depend on declarations in other files.
    return CachedValueProvider.Result.create(type, PsiModificationTracker.MODIFICATION_COUNT);
  }

  // Cached type of an element evaluated at the default place
  private static CachedValueProvider.Result computeDefaultType(PsiElement element) {
    final JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor());

    PsiFile targetFile = element.getContainingFile();

    // Unlike the overload path, non-expression elements are also passed on for evaluation here.
    doEvaluateExpressionOrElementTypes(targetFile, typeProcessor, element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);

    final JSTypeEvaluationResult type = typeProcessor.getResult();

    return CachedValueProvider.Result.create(type, PsiModificationTracker.MODIFICATION_COUNT);
  }
}

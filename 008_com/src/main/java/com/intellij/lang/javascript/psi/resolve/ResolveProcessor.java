package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the scope processors that look for the declarations of a name (or of every name, when the name is null) at a
 * place, with the options of the walk.
 */
public abstract class ResolveProcessor extends UserDataHolderBase implements JSResolveProcessor {
  /** The qualified name an ActionScript import is asked for, kept on the processor. */
  public static final Key<String> ASKING_FOR_QUALIFIED_IMPORT = Key.create("js.asking.for.qualified.import");

  /** Kept on a file: options of the walks over it (which classes may be offered). */
  public static final Key<ProcessingOptions> PROCESSING_OPTIONS = Key.create("js.processing.options");

  /** Options of a walk: a filter of the classes it may give. */
  public static class ProcessingOptions {
    @Nullable private final com.intellij.openapi.util.Condition<JSClass> myFilter;

    public ProcessingOptions() {
      this(null);
    }

    public ProcessingOptions(@Nullable com.intellij.openapi.util.Condition<JSClass> filter) {
      myFilter = filter;
    }

    @Nullable
    public com.intellij.openapi.util.Condition<JSClass> getFilter() {
      return myFilter;
    }
  }

  /** Whether the place is the name of what "new" constructs (a class or constructor name is completed there). */
  public static boolean completeConstructorName(@Nullable PsiElement place) {
    return place instanceof com.intellij.lang.javascript.psi.JSReferenceExpression &&
           place.getParent() instanceof com.intellij.lang.javascript.psi.JSNewExpression &&
           ((com.intellij.lang.javascript.psi.JSNewExpression)place.getParent()).getMethodExpression() == place;
  }

  @Nullable protected final String myName;
  @Nullable protected final PsiElement myPlace;
  private boolean myToProcessHierarchy;
  private boolean myToProcessMembers = true;
  private boolean myLocalResolve;
  private boolean mySkipImplicitDeclarations;
  private boolean myTypeContext;
  private boolean myEncounteredXmlLiteral;

  protected ResolveProcessor(@Nullable String name) {
    this(name, null);
  }

  protected ResolveProcessor(@Nullable String name, @Nullable PsiElement place) {
    myName = name;
    myPlace = place;
  }

  @Nullable
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  public PsiElement getPlace() {
    return myPlace;
  }

  /**
   * The name an element declares for resolve: an import or export specifier is known by the name it refers to, a
   * constructor by its class's name.
   */
  @Nullable
  public static String getName(@Nullable PsiElement element) {
    if (element instanceof ES6ImportExportSpecifier) return ((ES6ImportExportSpecifier)element).getReferenceName();
    if (element instanceof JSFunction && ((JSFunction)element).isConstructor() && element.getParent() instanceof JSClass) {
      String name = ((JSFunction)element).getName();
      return ((JSClass)element.getParent()).getName() != null ? ((JSClass)element.getParent()).getName() : name;
    }
    if (element instanceof PsiNamedElement) return ((PsiNamedElement)element).getName();
    return null;
  }

  private AccessibilityProcessingHandler myAccessibilityProcessingHandler;
  private boolean myForceImportsForPlace;

  /** What decides visibility (statics, private members, namespaces) while the processor walks; made on first use. */
  @org.jetbrains.annotations.NotNull
  public AccessibilityProcessingHandler getAccessibilityProcessingHandler() {
    if (myAccessibilityProcessingHandler == null) myAccessibilityProcessingHandler = new AccessibilityProcessingHandler(myPlace);
    return myAccessibilityProcessingHandler;
  }

  /** Whether the walk reads declarations from the indexes (then implicit declarations come from there too). */
  public boolean isProcessingFromIndices() {
    return isSkipImplicitDeclarations();
  }

  /** Whether imports apply at the place whatever the place is (ActionScript). */
  public boolean isForceImportsForPlace() {
    return myForceImportsForPlace;
  }

  public void setForceImportsForPlace(boolean forceImportsForPlace) {
    myForceImportsForPlace = forceImportsForPlace;
  }

  public boolean isToProcessHierarchy() {
    return myToProcessHierarchy;
  }

  public void setToProcessHierarchy(boolean toProcessHierarchy) {
    myToProcessHierarchy = toProcessHierarchy;
  }

  public boolean isToProcessMembers() {
    return myToProcessMembers;
  }

  public void setToProcessMembers(boolean toProcessMembers) {
    myToProcessMembers = toProcessMembers;
  }

  public boolean isLocalResolve() {
    return myLocalResolve;
  }

  /** Sets the options of the walk (which classes it may give). */
  public void setProcessingOptions(@Nullable ProcessingOptions options) {
    putUserData(PROCESSING_OPTIONS, options);
  }

  public void setLocalResolve(boolean localResolve) {
    myLocalResolve = localResolve;
  }

  public boolean isSkipImplicitDeclarations() {
    return mySkipImplicitDeclarations;
  }

  public void setSkipImplicitDeclarations(boolean skipImplicitDeclarations) {
    mySkipImplicitDeclarations = skipImplicitDeclarations;
  }

  public boolean isTypeContext() {
    return myTypeContext;
  }

  public void setTypeContext(boolean typeContext) {
    myTypeContext = typeContext;
  }

  /**
   * Whether the walk met an XML literal (E4X), whose names cannot be resolved.
   */
  public boolean isEncounteredXmlLiteral() {
    return myEncounteredXmlLiteral;
  }

  public void setEncounteredXmlLiteral() {
    myEncounteredXmlLiteral = true;
  }

  /**
   * Whether the element may be a declaration of the name looked for.
   */
  protected boolean isNameMatching(@NotNull PsiElement element) {
    if (myName == null) return true;
    if (element instanceof JSImplicitElement && mySkipImplicitDeclarations) return false;
    return myName.equals(getName(element));
  }
}

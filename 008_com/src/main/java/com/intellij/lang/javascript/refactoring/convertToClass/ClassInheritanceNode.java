/*
 * Builds a tree of JavaScript constructor functions linked by inheritance for the convert-to-class
 * refactoring, and gathers the conflicts that block converting each one. process() handles the
 * starting function, climbs its ancestor chain and descends into its descendants, sharing one
 * visited set so that no function is processed twice. For every node, findUsages collects
 * references to the function, or to the variable or assigned name that holds it, and keeps only
 * the shapes the converter handles. parseUsages then sorts those references, hands them to a
 * JSItemToClassDataProcessor and records duplicate-definition and multiple-ancestor conflicts
 * under numbered descriptions. Getters expose each node's results, and hasInheritanceConflicts
 * searches the linked nodes.
 */
package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThrowExpression;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ClassInheritanceNode {

  /**
   * Method name that isNodeJSInheritsCall looks for in calls such as util.inherits(A, B).
   */
  public static final String INHERITS = "inherits";

  @NotNull private final JSFunction myFunction;
  /**
   * Element whose references are searched; set by findUsages and read by parseUsages to pick the
   * class name.
   */
  private PsiElement mySearchTarget;
  private UsageInfo[] myInfos;
  /**
   * Filled by checkForThrows with references used as the constructor in a thrown new expression,
   * then passed to prepareAndFindConflicts.
   */
  private final List<JSReferenceExpression> myUsedAsError;
  /**
   * Stays null until parseUsages runs, so process() and the conflict checks depend on
   * processNonRecursively having run first.
   */
  private JSItemToClassDataProcessor myDataProcessor;
  /**
   * Set only on the upward chain built with goUp; nodes created for descendants keep null here.
   */
  @Nullable private ClassInheritanceNode myParent;
  private final List<ClassInheritanceNode> myDescendants;
  private MultiMap<PsiElement, String> myConflicts;
  /**
   * Conflict keys in insertion order; a key appears once per conflict added for it, so repeats are
   * possible.
   */
  private final List<PsiElement> myConflictShowOrder = new ArrayList<>();
  /**
   * Counts how often each description text has been used, so later copies get a numeric suffix.
   */
  private final Map<String, Integer> myConflictDescriptions = new HashMap<>();

  ClassInheritanceNode(@NotNull JSFunction function) {
    myFunction = function;
    myUsedAsError = new ArrayList<>();
    myDescendants = new ArrayList<>();
  }

  /*
  Processes this function, then (if goUp is set) its ancestor chain, and then every descendant
  except the one the call came from. controlSet holds the functions already visited, so each
  function of the connected hierarchy is processed only once.
  */
  public void process(@Nullable JSFunction causeChild, boolean goUp, @NotNull Set<JSFunction> controlSet) {
    // The shared set stops revisits and cycles, e.g. when an ancestor is also reachable as a
    // descendant of another node.
    if (controlSet.contains(myFunction)) return;
    controlSet.add(myFunction);
    processNonRecursively();
    InheritanceBuilder inheritanceBuilder = myDataProcessor.getInheritanceBuilder();
    if (goUp && inheritanceBuilder.getAncestor() != null) {
      myParent = new ClassInheritanceNode(inheritanceBuilder.getAncestor());
      // Passing this function as causeChild keeps the parent from creating a second, empty node
      // for it among its descendants.
      myParent.process(myFunction, true, controlSet);
    }
    Set<JSFunction> descendants = inheritanceBuilder.getDescendants();
    for (JSFunction descendant : descendants) {
      if (descendant.equals(causeChild)) continue;
      ClassInheritanceNode node = new ClassInheritanceNode(descendant);
      myDescendants.add(node);
      // Descendants never climb upward, since their ancestor is the node that created them.
      node.process(null, false, controlSet);
    }
  }

  /**
   * findUsages must run before parseUsages, which reads myInfos and mySearchTarget; the conflict
   * map is reset on each call.
   */
  private void processNonRecursively() {
    myConflicts = new MultiMap<>();
    findUsages();
    parseUsages();
  }


  public JSItemToClassDataProcessor getDataProcessor() {
    return myDataProcessor;
  }

  public MultiMap<PsiElement, String> getConflicts() {
    return myConflicts;
  }

  public List<PsiElement> getConflictShowOrder() {
    return myConflictShowOrder;
  }

  @NotNull
  public JSFunction getFunction() {
    return myFunction;
  }

  @Nullable
  public ClassInheritanceNode getParent() {
    return myParent;
  }

  public List<ClassInheritanceNode> getDescendants() {
    return myDescendants;
  }

  public UsageInfo[] getInfos() {
    return myInfos;
  }

  private void parseUsages() {
    final List<UsageInfo> usagesList = sortUsages(myInfos);
    // For a function expression held by a variable or an assigned name, the class takes that name
    // instead of the function's own.
    String name = (mySearchTarget instanceof JSNamedElement) ? ((JSNamedElement)mySearchTarget).getName() : myFunction.getName();
    myDataProcessor = new JSItemToClassDataProcessor(myFunction, null, name);
    List<Pair<String, UsageInfo>> conflictUsages = myDataProcessor.prepareAndFindConflicts(usagesList, myUsedAsError);
    // Orders conflicts by the conflicting name, then by position in the file; pairs whose elements
    // are gone compare as equal.
    Collections.sort(conflictUsages, (o1, o2) -> {
        int namesResult = o1.getFirst().compareTo(o2.getFirst());
        if (namesResult != 0) return namesResult;
        if (o1.getSecond().getElement() != null && o2.getSecond().getElement() != null) {
          return Integer.compare(o1.getSecond().getElement().getTextRange().getStartOffset(), o2.getSecond().getElement().getTextRange().getStartOffset());
        } else { return 0; }
      });

    for (Pair<String, UsageInfo> pair : conflictUsages) {
      UsageInfo usage = pair.getSecond();
      PsiElement element = usage.getElement();
      if (element == null) continue;
      PsiElement target = element;
      // Reports the whole chain rather than its root, e.g. for Foo inside Foo.prototype.bar = ...,
      // the target becomes Foo.prototype.bar.
      if (element instanceof JSReferenceExpression) {
        PsiReference topReference = getTopReference((PsiReference)element);
        if (topReference instanceof PsiElement) {
          target = (PsiElement)topReference;
        }
      }
      addConflict(element, getDuplicateElementDescription(target, pair.getFirst()));
    }
    Map<JSExpression, JSNamedElementBase> allAncestors = myDataProcessor.getInheritanceBuilder().getAllAncestors();
    // More than one ancestor means the function was given conflicting base classes, and each
    // declaring expression gets its own conflict.
    if (allAncestors.size() > 1) {
      List<JSExpression> list = new ArrayList<>(allAncestors.keySet());
      // Sorted by ancestor name, then by offset, so the order of the messages is stable between
      // runs.
      Collections.sort(list, (o1, o2) -> {
        JSNamedElementBase v1 = allAncestors.get(o1);
        JSNamedElementBase v2 = allAncestors.get(o2);
        int result = Comparing.compare(v1.getName(), v2.getName());
        if (result != 0) return result;
        return Integer.compare(o1.getTextRange().getStartOffset(), o2.getTextRange().getStartOffset());
      });
      for (JSExpression key : list) {
        addConflict(key, myDataProcessor.getConstructorFunction().getFunctionName() +
                         " has conflicting ancestor declarations: from " + allAncestors.get(key).getName() + " in " + key.getText());
      }
    }
  }

  /**
   * Numbers repeated texts: the first "X" is stored as is with count 1, the second becomes "X (1)"
   * and the third becomes "X (2)".
   */
  private void addConflict(@NotNull PsiElement key, @NotNull String description) {
    myConflictShowOrder.add(key);
    if (myConflictDescriptions.containsKey(description)) {
      Integer integer = myConflictDescriptions.get(description);
      myConflictDescriptions.put(description, integer + 1);
      description += " (" + integer + ")";
    } else {
      myConflictDescriptions.put(description, 1);
    }
    myConflicts.putValue(key, description);
  }

  /**
   * Valid only after parseUsages has created the data processor.
   */
  private boolean nonRecursiveHasInheritanceConflicts() {
    return myDataProcessor.getInheritanceBuilder().getAllAncestors().size() > 1;
  }

  /**
   * Checks this node, then climbs to the topmost parent and walks every node below it
   * breadth-first, stopping at the first one with several ancestors.
   */
  public boolean hasInheritanceConflicts() {
    if (nonRecursiveHasInheritanceConflicts()) return true;
    ClassInheritanceNode parent = this;
    while (parent != null && parent.getParent() != null) {
      parent = parent.getParent();
    }

    ArrayDeque<ClassInheritanceNode> queue = new ArrayDeque<>();
    queue.add(parent);
    while (!queue.isEmpty()) {
      List<ClassInheritanceNode> descendants = queue.removeFirst().getDescendants();
      for (ClassInheritanceNode descendant : descendants) {
        if (descendant.nonRecursiveHasInheritanceConflicts()) return true;
        queue.add(descendant);
      }
    }
    return false;
  }

  /**
   * For Foo.prototype passed to Object.defineProperty, defineProperties or create, names the
   * member and the call, e.g. "Foo.prototype.bar inside Object.defineProperty has duplicate
   * definition".
   */
  private static String getDuplicateElementDescription(PsiElement target, String name) {
    String targetText = target.getText();
    if (target instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)target).getReferenceName()) &&
        target.getParent() instanceof JSArgumentList &&
        target.getParent().getParent() instanceof JSCallExpression) {
      JSCallExpression call = (JSCallExpression)target.getParent().getParent();
      if (checkForObjectMethod(call.getMethodExpression(), ContainerUtil.set("defineProperties", "defineProperty", "create"))) {
        return targetText + "." + name + " inside "+ call.getMethodExpression().getText() + " has duplicate definition";
      }
    }
    return targetText + " has duplicate definition";
  }

  /**
   * Chooses the search target: the function itself; for var Foo = function(){}, the variable; for
   * a.Foo = function(){}, what the left side resolves to, falling back to the function when it
   * resolves to nothing.
   */
  public void findUsages() {
    mySearchTarget = myFunction;
    boolean wasReference = false;
    if (myFunction instanceof JSFunctionExpression) {
      if (myFunction.getParent() instanceof JSVariable) {
        mySearchTarget = myFunction.getParent();
      } else if (myFunction.getParent() instanceof JSAssignmentExpression
                 && ((JSAssignmentExpression)myFunction.getParent()).getDefinitionExpression() != null) {
        mySearchTarget = ((JSAssignmentExpression)myFunction.getParent()).getDefinitionExpression().getExpression();
        mySearchTarget = (mySearchTarget instanceof JSReferenceExpression) ? ((JSReferenceExpression)mySearchTarget).resolve() : mySearchTarget;
        wasReference = mySearchTarget != null;
        mySearchTarget = (mySearchTarget == null) ? myFunction : mySearchTarget;
      }
    }
    Collection<PsiReference> references = JSDefaultRenameProcessor.getReferences(mySearchTarget, false, JSDefaultRenameProcessor.ReferencesType.JS);
    // When the target came from resolving an assignment, only references in the function's own
    // file are kept.
    if (wasReference) {
      references = ContainerUtil.filter(references, reference -> myFunction.getContainingFile().equals(reference.getElement().getContainingFile()));
    }
    // checkForThrows always answers false and only records thrown constructor uses, so those
    // references are left out of the usage list.
    references = ContainerUtil.filter(references,reference -> isAssignmentStatement(reference) || checkForProcessedObjectMethods(reference) ||
                                                          checkForOtherUtilityMethods(reference) || checkForThrows(reference));
    List<UsageInfo> usages = ContainerUtil.map(references, reference -> new UsageInfo(reference));
    myInfos = usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @NotNull
  private static List<UsageInfo> sortUsages(@NotNull final UsageInfo[] usages) {
    final List<UsageInfo> usagesList = new ArrayList<>(Arrays.asList(usages));
    Collections.sort(usagesList, (o1, o2) -> {
      PsiElement e1 = o1.getElement();
      PsiElement e2 = o2.getElement();
      if ((e1 instanceof PsiReference) && (e2 instanceof PsiReference)) {
        PsiReference ref1 = getTopReference((PsiReference)e1);
        PsiReference ref2 = getTopReference((PsiReference)e2);
        if ((ref1 instanceof PsiElement) && (ref2 instanceof PsiElement)) {
          return ((PsiElement)ref1).getText().compareTo(((PsiElement)ref2).getText());
        }
      }
      if (e1 != null && e2 != null){
        return e1.getText().compareTo(e2.getText());
      }
      return 0;
    });
    return usagesList;
  }

  /**
   * True when the full reference chain is an argument of an inherits call that
   * isNodeJSInheritsCall accepts.
   */
  private static boolean checkForOtherUtilityMethods(@NotNull PsiReference reference) {
    if (!(reference instanceof JSReferenceExpression)) return false;
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof JSReferenceExpression)) return false;
    PsiElement parent = ((JSReferenceExpression)topReference).getParent();
    if (parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression) {
      return isNodeJSInheritsCall((JSCallExpression)parent.getParent());
    }
    return false;
  }

  /**
   * Matches x.inherits(...) where x is an unqualified name that either resolves into a Node core
   * module file or is literally util; a.util.inherits(...) fails because its qualifier is itself
   * qualified.
   */
  static boolean isNodeJSInheritsCall(@NotNull JSCallExpression call) {
    NodeCoreLibraryManager coreLibraryManager = NodeCoreLibraryManager.getInstance(call.getProject());
    JSExpression methodExpression = call.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
      if (INHERITS.equals(((JSReferenceExpression)methodExpression).getReferenceName())
          && qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null) {
        PsiElement resolve = JSChangeUtil.deepResolve((JSReferenceExpression)qualifier);
        if ((resolve != null && coreLibraryManager.isCoreModuleLibraryFile(resolve.getContainingFile().getVirtualFile())) ||
            "util".equals(((JSReferenceExpression)qualifier).getReferenceName())) return true;
      }
    }
    return false;
  }

  private boolean checkForThrows(@NotNull PsiReference reference) {
    if (!(reference instanceof JSReferenceExpression)) return false;
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof JSReferenceExpression)) return false;
    PsiElement parent = ((JSReferenceExpression)topReference).getParent();
    // Requires the reference to be the constructor of the new expression, so throw new Error(Foo)
    // is not recorded.
    if (parent instanceof JSNewExpression && ((JSNewExpression)parent).getMethodExpression().equals(topReference)){
      PsiElement newParent = parent.getParent();
      if (newParent instanceof JSThrowStatement || newParent instanceof JSThrowExpression){
        myUsedAsError.add((JSReferenceExpression)reference);
      }
    }
    return false;
  }

  /**
   * Climbs from a reference through enclosing references and returns the outermost one, e.g. from
   * Foo in Foo.prototype.bar to the whole chain; returns null when the start is not a JS reference
   * element.
   */
  static PsiReference getTopReference(@NotNull PsiReference reference) {
    if (!(reference instanceof PsiElement)) return null;
    PsiElement current = (PsiElement)reference;
    while(current instanceof JSReferenceExpression) {
      if (!(current.getParent() instanceof PsiReference)) return (PsiReference)current;
      current = current.getParent();
    }
    return null;
  }

  /**
   * True when the full reference chain is an argument of an Object method listed in
   * JSConvertToClassProcessor.OBJECT_METHODS.
   */
  private static boolean checkForProcessedObjectMethods(@NotNull PsiReference reference) {
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof PsiElement)) return false;
    PsiElement parent = ((PsiElement)topReference).getParent();
    if (parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression) {
      JSCallExpression call = (JSCallExpression)parent.getParent();
      JSExpression methodExpression = call.getMethodExpression();
      if (checkForObjectMethod(methodExpression, JSConvertToClassProcessor.OBJECT_METHODS)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The qualifier text must be exactly Object, so window.Object.create does not match.
   */
  static boolean checkForObjectMethod(@NotNull JSExpression methodExpression, @NotNull Set<String> names) {
    return  methodExpression instanceof JSReferenceExpression && names.contains(((JSReferenceExpression)methodExpression).getReferenceName()) &&
            ((JSReferenceExpression)methodExpression).getQualifier() != null &&
            "Object".equals(((JSReferenceExpression)methodExpression).getQualifier().getText());
  }

  @Nullable
  static JSAssignmentExpression findParentAssignment(@NotNull PsiReference reference) {
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof PsiElement)) return null;
    PsiElement parent = ((PsiElement)topReference).getParent();
    if ((parent instanceof JSDefinitionExpression) && parent.getParent() instanceof JSAssignmentExpression) {
      return (JSAssignmentExpression)parent.getParent();
    }
    return null;
  }

  /**
   * Accepts three shapes: the chain is an assignment's left side, a new expression of it sits
   * directly in an assignment, or the chain appears directly inside an assignment, as in x = Foo.
   */
  private static boolean isAssignmentStatement(@NotNull PsiReference
                                                 reference) {
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof PsiElement)) return false;
    PsiElement parent = ((PsiElement)topReference).getParent();
    return (parent instanceof JSDefinitionExpression && parent.getParent() instanceof JSAssignmentExpression) ||
           (parent instanceof JSNewExpression && parent.getParent() instanceof JSAssignmentExpression) ||
           (parent instanceof JSAssignmentExpression);
  }
}

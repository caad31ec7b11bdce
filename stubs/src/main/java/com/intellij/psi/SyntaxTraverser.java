// Stand-in for the host IDE's platform: walks element (or node) trees: roots, which nodes are expanded, which are skipped, which
// are returned, in pre-order by default; the Api says how to get a node's children, parents and type.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.containers.TreeTraversal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SyntaxTraverser<T> implements Iterable<T> {
  /** How to walk a kind of tree. */
  public abstract static class Api<T> {
    public final Function<T, IElementType> TO_TYPE = this::typeOf;
    public final Function<T, com.intellij.openapi.util.TextRange> TO_RANGE = this::rangeOf;
    public com.intellij.openapi.util.TextRange rangeOf(T node) {
      return node instanceof PsiElement ? ((PsiElement)node).getTextRange() : node instanceof ASTNode ? ((ASTNode)node).getTextRange() : null;
    }

    public abstract IElementType typeOf(T node);

    /** The node's text. */
    public CharSequence textOf(T node) {
      return node instanceof PsiElement ? ((PsiElement)node).getText() : node instanceof ASTNode ? ((ASTNode)node).getChars() : null;
    }
    public abstract T parent(T node);
    public abstract T first(T node);
    public abstract T next(T node);
    public abstract T previous(T node);
    public abstract T last(T node);

    /** The node's children, in order (white space and comments too). */
    public JBIterable<T> children(T node) {
      List<T> result = new ArrayList<>();
      for (T child = node == null ? null : first(node); child != null; child = next(child)) result.add(child);
      return JBIterable.from(result);
    }

    /** The node and its ancestors, nearest first. */
    public JBIterable<T> parents(T node) {
      List<T> result = new ArrayList<>();
      for (T n = node; n != null; n = parent(n)) result.add(n);
      return JBIterable.from(result);
    }

    /** The node and the siblings after it. */
    public JBIterable<T> siblings(T node) {
      List<T> result = new ArrayList<>();
      for (T n = node; n != null; n = next(n)) result.add(n);
      return JBIterable.from(result);
    }
  }

  public abstract static class ApiEx<T> extends Api<T> {
  }

  private static final class PsiApi extends ApiEx<PsiElement> {
    private final boolean myReversed;

    PsiApi(boolean reversed) { myReversed = reversed; }

    @Override public IElementType typeOf(PsiElement node) { ASTNode n = node.getNode(); return n == null ? null : n.getElementType(); }
    @Override public PsiElement parent(PsiElement node) { return node instanceof PsiFile ? null : node.getParent(); }
    @Override public PsiElement first(PsiElement node) { return myReversed ? node.getLastChild() : node.getFirstChild(); }
    @Override public PsiElement next(PsiElement node) { return myReversed ? node.getPrevSibling() : node.getNextSibling(); }
    @Override public PsiElement previous(PsiElement node) { return myReversed ? node.getNextSibling() : node.getPrevSibling(); }
    @Override public PsiElement last(PsiElement node) { return myReversed ? node.getFirstChild() : node.getLastChild(); }
  }

  private static final class AstApi extends ApiEx<ASTNode> {
    @Override public IElementType typeOf(ASTNode node) { return node.getElementType(); }
    @Override public ASTNode parent(ASTNode node) { return node.getTreeParent(); }
    @Override public ASTNode first(ASTNode node) { return node.getFirstChildNode(); }
    @Override public ASTNode next(ASTNode node) { return node.getTreeNext(); }
    @Override public ASTNode previous(ASTNode node) { return node.getTreePrev(); }
    @Override public ASTNode last(ASTNode node) { return node.getLastChildNode(); }
  }

  private static final ApiEx<PsiElement> PSI_API = new PsiApi(false);
  private static final ApiEx<PsiElement> PSI_API_REVERSED = new PsiApi(true);
  private static final ApiEx<ASTNode> AST_API = new AstApi();

  public final Api<T> api;
  private final Iterable<? extends T> myRoots;
  private final Condition<? super T> myExpand;     // which nodes' children are walked
  private final Condition<? super T> mySkip;       // which nodes are not returned (their children may be)
  private final Condition<? super T> myFilter;     // which nodes are returned
  private final Condition<? super T> myDisregard;  // which nodes are passed through: their children stand in their place

  private SyntaxTraverser(Api<T> api, Iterable<? extends T> roots, Condition<? super T> expand, Condition<? super T> skip,
                          Condition<? super T> filter, Condition<? super T> disregard) {
    this.api = api;
    myRoots = roots;
    myExpand = expand;
    mySkip = skip;
    myFilter = filter;
    myDisregard = disregard;
  }

  private static <T> SyntaxTraverser<T> create(Api<T> api) {
    return new SyntaxTraverser<>(api, Collections.emptyList(), null, null, null, null);
  }

  public static ApiEx<PsiElement> psiApi() { return PSI_API; }
  public static ApiEx<PsiElement> psiApiReversed() { return PSI_API_REVERSED; }
  public static ApiEx<ASTNode> astApi() { return AST_API; }

  public static SyntaxTraverser<PsiElement> psiTraverser() { return create(PSI_API); }
  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) { return psiTraverser().withRoot(root); }
  /** Walks the children last to first. */
  public static SyntaxTraverser<PsiElement> revPsiTraverser() { return create(PSI_API_REVERSED); }
  public static SyntaxTraverser<ASTNode> astTraverser() { return create(AST_API); }
  public static SyntaxTraverser<ASTNode> astTraverser(ASTNode root) { return astTraverser().withRoot(root); }

  public SyntaxTraverser<T> withRoot(T root) {
    return new SyntaxTraverser<>(api, root == null ? Collections.emptyList() : Collections.singletonList(root), myExpand, mySkip, myFilter, myDisregard);
  }

  public SyntaxTraverser<T> withRoots(Iterable<? extends T> roots) {
    return new SyntaxTraverser<>(api, roots, myExpand, mySkip, myFilter, myDisregard);
  }

  /** Only the children of nodes the condition holds for are walked. */
  public SyntaxTraverser<T> expand(Condition<? super T> condition) {
    return new SyntaxTraverser<>(api, myRoots, and(myExpand, condition), mySkip, myFilter, myDisregard);
  }

  /** Only nodes whose text meets the range are returned and expanded. */
  public SyntaxTraverser<T> onRange(com.intellij.openapi.util.TextRange range) {
    Condition<T> meets = node -> (node instanceof PsiElement ? ((PsiElement)node).getTextRange() : ((ASTNode)node).getTextRange()).intersects(range);
    return new SyntaxTraverser<>(api, myRoots, and(myExpand, meets), mySkip, and(myFilter, meets), myDisregard);
  }

  /** Nodes below the roots that the condition holds for are left out with everything under them: neither returned nor expanded. */
  public SyntaxTraverser<T> forceIgnore(Condition<? super T> condition) {
    Iterable<? extends T> roots = myRoots;
    Condition<T> ignored = node -> condition.value(node) && !isRoot(roots, node);
    Condition<T> keep = node -> !ignored.value(node);
    return new SyntaxTraverser<>(api, myRoots, and(myExpand, keep), or(mySkip, ignored), myFilter, myDisregard);
  }

  private static boolean isRoot(Iterable<?> roots, Object node) {
    for (Object root : roots) {
      if (root == node) return true;
    }
    return false;
  }

  /** Nodes the condition holds for are expanded but not returned; the others are returned but not expanded. */
  public SyntaxTraverser<T> expandAndSkip(Condition<? super T> condition) {
    return new SyntaxTraverser<>(api, myRoots, and(myExpand, condition), or(mySkip, condition), myFilter, myDisregard);
  }

  public SyntaxTraverser<T> filter(Condition<? super T> condition) {
    return new SyntaxTraverser<>(api, myRoots, myExpand, mySkip, and(myFilter, condition), myDisregard);
  }

  /** Only the nodes the condition holds for are regarded (returned); the roots are still walked. */
  public SyntaxTraverser<T> regard(Condition<? super T> condition) {
    return filter(condition);
  }

  public <C> JBIterable<C> filter(Class<C> type) {
    return traverse().filter(type);
  }

  /** Only nodes of types the condition holds for are returned. */
  public SyntaxTraverser<T> filterTypes(Condition<? super IElementType> condition) {
    return filter(node -> condition.value(api.typeOf(node)));
  }

  /** Nodes of types the condition holds for are not there: their children take their place. */
  public SyntaxTraverser<T> forceDisregardTypes(Condition<? super IElementType> condition) {
    Condition<T> disregard = node -> condition.value(api.typeOf(node));
    return new SyntaxTraverser<>(api, myRoots, myExpand, mySkip, myFilter, or(myDisregard, disregard));
  }

  /** The node's children as this traverser sees them (disregarded nodes replaced by their children). */
  public JBIterable<T> children(T node) {
    List<T> result = new ArrayList<>();
    collectChildren(node, result);
    return JBIterable.from(result);
  }

  private void collectChildren(T node, List<T> result) {
    for (T child : api.children(node)) {
      if (myDisregard != null && myDisregard.value(child)) collectChildren(child, result);
      else result.add(child);
    }
  }

  public JBIterable<T> traverse() { return preOrderDfsTraversal(); }

  public JBIterable<T> traverse(TreeTraversal traversal) {
    return traversal == TreeTraversal.PRE_ORDER_DFS ? preOrderDfsTraversal() : tree().traverse(traversal).filter(this::returned);
  }

  /** Children before their parent. */
  public JBIterable<T> postOrderDfsTraversal() {
    List<T> result = new ArrayList<>();
    for (T root : myRoots) walkPost(root, result);
    return JBIterable.from(result);
  }

  private void walkPost(T node, List<T> result) {
    if (myExpand == null || myExpand.value(node)) for (T child : children(node)) walkPost(child, result);
    if (returned(node)) result.add(node);
  }

  public JBIterable<T> preOrderDfsTraversal() {
    // Walks the whole tree before anything is returned; the platform's traversal is lazy, so
    // first() here still visits every node.
    List<T> result = new ArrayList<>();
    for (T root : myRoots) walk(root, result);
    return JBIterable.from(result);
  }

  /** Each node on the way down and again on the way up. */
  public JBIterable<T> biOrderDfsTraversal() {
    return tree().biOrderDfsTraversal();
  }

  private JBTreeTraverser<T> tree() {
    return JBTreeTraverser.<T>from(node -> myExpand == null || myExpand.value(node) ? children(node) : JBIterable.<T>empty()).withRoots(myRoots);
  }

  private void walk(T node, List<T> result) {
    if (returned(node)) result.add(node);
    if (myExpand == null || myExpand.value(node)) for (T child : children(node)) walk(child, result);
  }

  private boolean returned(T node) {
    return (mySkip == null || !mySkip.value(node)) && (myFilter == null || myFilter.value(node));
  }

  public T first() { return traverse().first(); }
  public boolean isEmpty() { return traverse().isEmpty(); }
  public List<T> toList() { return traverse().toList(); }

  @Override
  public Iterator<T> iterator() { return traverse().iterator(); }

  private static <T> Condition<? super T> and(Condition<? super T> a, Condition<? super T> b) {
    if (a == null) return b;
    if (b == null) return a;
    return (Condition<T>)node -> a.value(node) && b.value(node);
  }

  private static <T> Condition<? super T> or(Condition<? super T> a, Condition<? super T> b) {
    if (a == null) return b;
    if (b == null) return a;
    return (Condition<T>)node -> a.value(node) || b.value(node);
  }
}

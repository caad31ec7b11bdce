/*
 * Finds other declarations with the same name as a JavaScript or ActionScript declaration and
 * reports them as duplicates or redeclarations. checkForDuplicateDeclaration picks a search scope:
 * for block-scoped variables this is a block holder from BlockContext, and otherwise the nearest
 * enclosing execution scope, class, object literal, package, file or TypeScript type. It then
 * walks up the tree with MySinkResolveProcessor, which skips pairs that can legally share a name,
 * such as a getter and setter, members in different namespaces, or a static and an instance
 * member. Each collected result is filtered again by access type, variable scope and ActionScript
 * namespace rules before it goes to the reporter. The message and highlight type depend on the
 * kinds of the two declarations and on the file's language.
 */
package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.inspections.JSDuplicatedDeclarationInspection;
import com.intellij.lang.javascript.inspections.JSRedeclarationOfBlockScopeInspection;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSConditionalCompileVariableReference;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DuplicatesCheckUtil {

  /**
   * Only static helpers; the private constructor blocks instances.
   */
  private DuplicatesCheckUtil() {
  }

  /**
   * Does nothing when the element has no name or no name identifier; otherwise it uses getName
   * rather than the identifier text.
   */
  public static void checkDuplicates(@NotNull JSNamedElement node, @NotNull JSAnnotatorProblemReporter reporter) {
    String name = node.getName();
    PsiElement nameIdentifier = node.getNameIdentifier();
    if (name != null && nameIdentifier != null) {
      checkForDuplicateDeclaration(name, node, nameIdentifier, reporter);
    }
  }

  /**
   * Uses the identifier's text as the name. The check runs only when the identifier is last among
   * its siblings, or is followed by whitespace or a token whose element type is a JSElementType.
   */
  public static void checkDuplicatesForVariable(@NotNull JSVariable var, @NotNull JSAnnotatorProblemReporter reporter) {
    PsiElement nameIdentifier = var.getNameIdentifier();
    if (nameIdentifier == null) return;
    final PsiElement next = nameIdentifier.getNextSibling();
    final String name = nameIdentifier.getText();

    if (next == null ||
        next.getNode().getElementType() instanceof JSElementType ||
        next instanceof PsiWhiteSpace) {
      checkForDuplicateDeclaration(name, var, nameIdentifier, reporter);
    }
  }

  /**
   * True only when the owner has a computed name that gives no property name; the result loop
   * skips such results.
   */
  @Contract("null -> false")
  private static boolean isComputedPropName(@Nullable PsiElement result) {
    if (!(result instanceof JSComputedPropertyNameOwner)) {
      return false;
    }
    ES6ComputedName computedName = ((JSComputedPropertyNameOwner)result).getComputedPropertyName();
    return computedName != null && computedName.getExpressionAsPropertyName() == null;
  }

  private static void checkForDuplicateDeclaration(@NotNull String name, @NotNull final PsiElement decl, @NotNull PsiElement nameIdentifier, @NotNull JSAnnotatorProblemReporter reporter) {
    // In TypeScript only block-scoped variables are checked; every other TypeScript declaration
    // returns here.
    if (DialectDetector.isTypeScript(decl) && (!(decl instanceof JSVariable) || !((JSVariable)decl).hasBlockScope())) return;
    if (decl instanceof JSFunctionExpression) return;

    // A BlockContext exists only for block-scoped, non-parameter variables. EMPTY means no usable
    // block holder was found, and the check stops.
    BlockContext blockContext = BlockContext.createBlockContext(decl);
    if (blockContext != null && blockContext.myIsEmpty) return;
    PsiElement scope = blockContext != null ? blockContext.myBlock :
                       PsiTreeUtil.getParentOfType(decl, JSExecutionScope.class, JSClass.class, JSObjectLiteralExpression.class,JSPackageStatement.class,
                                                   PsiFile.class, TypeScriptType.class);

    if (scope instanceof JSPackageStatement) return;
    // A JS file with a context (an embedded file) is replaced by the file containing that context,
    // so the whole host file is searched.
    if (scope instanceof JSFile && scope.getContext() != null) scope = scope.getContext().getContainingFile();
    // A class scope is also the resolve place; otherwise the search is placed at the declaration
    // itself.
    final PsiElement place = scope instanceof JSClass? scope:decl;
    final SinkResolveProcessor<?> processor = new MySinkResolveProcessor(name, place, scope, decl);
    processor.setSkipImplicitDeclarations(true);

    final PsiElement parent = JSResolveUtil.findParent(decl);
    if (parent instanceof JSClass) {
      processor.configureClassScope((JSClass)parent);
    }

    // For a block-scoped variable the walk starts at the block's deepest last element, so the walk
    // sees the whole block and not only what comes before decl.
    PsiElement startFrom = blockContext != null ? blockContext.myLastStatement:decl;
    PsiElement lastParent = null;
    JSClass clazzOfContext = null;
    
    // Named functions (but not function properties), variables without a block context, and
    // namespace declarations are processed from their parent. The cast assumes these kinds own
    // attribute lists. Statics are processed only when decl is static itself.
    if ((decl instanceof JSFunction && !(decl instanceof JSFunctionProperty)) ||
        (decl instanceof JSVariable && blockContext == null) ||
        decl instanceof JSNamespaceDeclaration) {
      processor.getAccessibilityProcessingHandler().setProcessStatics(
        JSPsiImplUtils.hasModifier((JSAttributeListOwner)decl, JSAttributeList.ModifierType.STATIC)
      );

      // will always check first in that field static or not we are processing
      if (!(parent instanceof XmlBackedJSClass)) {
        // A class parent is passed as lastParent itself; any other parent passes its first child.
        // The walk then starts from the parent, except inside XML-backed classes.
        if (parent instanceof JSClass) lastParent = parent;
        else if (parent != null) lastParent = parent.getFirstChild();
        startFrom = parent;
      }

      // When decl is neither override nor static, inherited members of its class are searched too,
      // so a clash with a superclass member is found.
      clazzOfContext = getClassForHierarchyCheck(decl);
      if (clazzOfContext != null) {
        if (parent != clazzOfContext) processor.configureClassScope(clazzOfContext);
        processor.setToProcessHierarchy(true);      
      }
    }

    processor.setLocalResolve(true);
    JSResolveUtil.treeWalkUp(processor,startFrom,lastParent, startFrom, scope);
    List<PsiElement> results = processor.getResults();
    // Null means the processor gathered nothing, so there is nothing to report.
    if (results == null) return;
    // Holds identifiers already reported, so each parameter identifier and decl's own identifier
    // is reported at most once.
    Set<PsiElement> reported = ContainerUtil.newHashSet();

    for (PsiElement result : results) {
      // Skips the scope element itself and elements that are no longer valid.
      if (result == null || result == scope || !result.isValid()) continue;
      if (isComputedPropName(result)) continue;

      if (result instanceof JSAttributeListOwner && result instanceof JSQualifiedNamedElement &&
          decl instanceof JSAttributeListOwner && decl instanceof JSQualifiedNamedElement &&
          DialectDetector.hasFeature(result, JSLanguageFeature.PRIVATE_SHARP_SYNTAX)) {
        // Note that this returns rather than continues, so one private/non-private pair ends the
        // check for every remaining result.
        JSAttributeList.AccessType resultAccessType = JSPsiImplUtils.getAccessType((JSQualifiedNamedElement)result);
        JSAttributeList.AccessType declAccessType = JSPsiImplUtils.getAccessType((JSQualifiedNamedElement)decl);
        // A private member and a non-private one with the same name don't clash
        if ((resultAccessType == JSAttributeList.AccessType.PRIVATE || declAccessType == JSAttributeList.AccessType.PRIVATE) &&
            resultAccessType != declAccessType) {
          return;
        }
      }

      // Like the access-type case, a match here returns and stops the whole loop.
      final PsiElement resultParent = JSResolveUtil.findParent(result);
      // this elements are implicit, don't consider such cases like duplicate
      if (resultParent instanceof JSQualifiedNamedElement && "Object".equals(((JSQualifiedNamedElement)resultParent).getQualifiedName())) return;

      // When the block-scoping rules show that the two names cannot clash, the check stops.
      if (!checkVariableScopes(decl, result)) return;

      final ProblemHighlightType highlightType = getHighlightTypeWhenDuplicateFound(result, decl);

      // Outside ActionScript, the clashing parameter itself is flagged, unless decl is
      // block-scoped. reported.add runs only after the other conditions pass, so each parameter is
      // marked once. When decl is also a parameter, this result adds nothing more.
      if (!DialectDetector.isActionScript(decl) && result instanceof JSParameter && !(decl instanceof JSVariable && ((JSVariable)decl).hasBlockScope()) &&
          reported.add(((JSParameter)result).getNameIdentifier())) {
        reporter.registerProblem(
          result,
          JSBundle.message("javascript.validation.message.duplicate.declaration"),
          highlightType,
          JSDuplicatedDeclarationInspection.SHORT_NAME
        );
        if (decl instanceof JSParameter) continue;
      }

      // Once decl's identifier is reported, later results cannot add a second problem on it.
      if (!reported.add(nameIdentifier)) continue;

      // A true return from the ActionScript check means it has either reported the problem or
      // accepted the pair, so nothing more is done.
      if (DialectDetector.isActionScript(decl) && clazzOfContext != null && scope != null) {
        if (actionScriptCheck(name, decl, nameIdentifier, reporter, scope, result, resultParent)) return;
      }

      // A block-scoped decl always gets an error. The message depends on whether the other
      // declaration is also block-scoped, and only the first such result is reported.
      if (decl instanceof JSVariable && ((JSVariable)decl).hasBlockScope()) {
        if (result instanceof JSVariable && ((JSVariable)result).hasBlockScope()) {
          reporter.registerProblem(
            nameIdentifier, JSBundle.message("javascript.validation.message.redeclaration.of.block.scope"),
            ProblemHighlightType.GENERIC_ERROR,
            JSRedeclarationOfBlockScopeInspection.SHORT_NAME
          );
        }
        else {
          reporter.registerProblem(
            nameIdentifier, JSBundle.message("javascript.validation.message.redeclaration.of.block.scope.in.scope.of.var"),
            ProblemHighlightType.GENERIC_ERROR,
            JSRedeclarationOfBlockScopeInspection.SHORT_NAME
          );
        }
        return;
      }
      else if (result instanceof JSVariable && ((JSVariable)result).hasBlockScope()) {
        reporter.registerProblem(
          nameIdentifier, JSBundle.message("javascript.validation.message.redeclaration.of.var.in.scope.of.block.scope"),
          ProblemHighlightType.GENERIC_ERROR,
          JSRedeclarationOfBlockScopeInspection.SHORT_NAME
        );
        return;
      }
      else if (DialectDetector.isES6(decl)) {
        // In ES6, a getter or setter with the same name as a field is not a duplicate, whichever
        // of the two is decl.
        JSFunction function = decl instanceof JSFunction ? (JSFunction)decl : result instanceof JSFunction ? (JSFunction)result : null;
        if (function != null && (function.isGetProperty() || function.isSetProperty())) {
          JSField other = decl instanceof JSFunction ?
                          ObjectUtils.tryCast(result, JSField.class) :
                          ObjectUtils.tryCast(decl, JSField.class);
          if (other != null) return;
        }
      }

      // Every case that is not excluded above falls through to a plain duplicate-declaration
      // report on decl's identifier.
      reporter.registerProblem(
        nameIdentifier,
        JSBundle.message("javascript.validation.message.duplicate.declaration"),
        highlightType,
        JSDuplicatedDeclarationInspection.SHORT_NAME
      );
    }
  }

  /**
   * Returns null for override or static members and for ES6 class implementations. Otherwise it
   * returns the class of the context, whose hierarchy is then searched. The casts assume decl owns
   * an attribute list.
   */
  private static JSClass getClassForHierarchyCheck(@NotNull PsiElement decl) {
    if (JSPsiImplUtils.hasModifier((JSAttributeListOwner)decl, JSAttributeList.ModifierType.OVERRIDE)) return null;
    if (JSPsiImplUtils.hasModifier((JSAttributeListOwner)decl, JSAttributeList.ModifierType.STATIC)) return null;

    if (JSClassUtils.isES6ClassImplementation(decl)) return null;
    return JSResolveUtil.getClassOfContext(decl);
  }

  /**
   * Returns true when the caller must stop, either after reporting here or after deciding that the
   * pair is acceptable. False sends the caller on to the normal reporting.
   */
  private static boolean actionScriptCheck(@NotNull String name,
                                           @NotNull PsiElement decl,
                                           @NotNull PsiElement nameIdentifier,
                                           @NotNull JSAnnotatorProblemReporter reporter,
                                           @NotNull PsiElement scope,
                                           PsiElement result,
                                           PsiElement resultParent) {
    // The clash lies within scope when, in an XML file, both declarations share a parent, or when
    // the result and the scope's first child have the scope as their common parent.
    boolean problemWithinScope = (scope instanceof XmlFile && resultParent == JSResolveUtil.findParent(decl)) ||
                                 PsiTreeUtil.findCommonParent(result, scope.getFirstChild()) == scope;

    if (!problemWithinScope) {
      final String namespace = getActionScriptNamespace(result);
      // Two functions outside the scope in the same namespace give no report here; the caller
      // stops at once.
      if (decl instanceof JSFunction && result instanceof JSFunction &&
          getActionScriptNamespace(decl).equals(getActionScriptNamespace(result))) {
        return true;
      }

      // A result from another class gets a conflicting-definition message. For example, a public
      // foo in class a.B is shown as "a.B.foo" with namespace "public".
      if (resultParent instanceof JSClass) {
        final String qualifiedName = ((JSClass)resultParent).getQualifiedName();
        final String message = JSBundle.message(
          "javascript.validation.message.conflicting.definition.was.found.with.the.same.name",
          qualifiedName + "." + name,
          namespace
        );

        reporter.registerProblem(
          nameIdentifier,
          message,
          getHighlightTypeWhenDuplicateFound(result, decl),
          JSDuplicatedDeclarationInspection.SHORT_NAME
        );
        return true;
      }
    }
    return false;
  }

  /**
   * Tells whether element falls within the scope of the block-scoped variable let. A parameter as
   * let always counts as in scope.
   */
  private static boolean isInLetScope(@NotNull JSVariable let, @NotNull PsiElement element) {
    if (let instanceof JSParameter) return true;
    if (element instanceof JSParameter) {
      final JSFunction function = ((JSParameter)element).getDeclaringFunction();
      if (function != null) {
        // For a parameter with a declaring function, let is in scope only when it lies strictly
        // inside the parameter's grandparent.
        return PsiTreeUtil.isAncestor(element.getParent().getParent(), let, true);
      }
    }

    element = element instanceof JSVariable ? element.getParent() : element;
    final boolean elementIsLet = element instanceof JSVariable && ((JSVariable)element).hasBlockScope();
    // Scans all siblings of let's var statement, before and after it. The result is true when any
    // sibling is, or contains, the element, and false when let has no var statement.
    final JSVarStatement parent = PsiTreeUtil.getParentOfType(let, JSVarStatement.class);
    if (parent != null) {
      PsiElement grand = parent.getParent();

      final PsiElement[] children = grand.getChildren();
      boolean found = false;

      for (PsiElement child : children) {
        if (elementIsLet ? child == element : PsiTreeUtil.isAncestor(child, element, false)) return true;
        if (!found && child == parent) found = true;
      }
    }

    return false;
  }

  /**
   * Describes where a block-scoped variable's search happens: myBlock is the scope, and
   * myLastStatement is where the tree walk starts. EMPTY is shared by every variable that has no
   * usable holder, and it has neither.
   */
  private static class BlockContext {
    private static final BlockContext EMPTY = new BlockContext(true, null, null);
    private final boolean myIsEmpty;
    private final PsiElement myBlock;
    private final PsiElement myLastStatement;

    private BlockContext(final boolean empty, final PsiElement block, final PsiElement lastStatement) {
      myIsEmpty = empty;
      myBlock = block;
      myLastStatement = lastStatement;
    }

    /**
     * Returns null for anything other than a non-parameter block-scoped variable. Holders are
     * tried in order: the switch statement around a case clause, then the function whose body is
     * the block, then the block or file itself. The first non-null holder wins; if none works,
     * EMPTY is returned. For example, a let directly in a function body uses the function as its
     * holder.
     */
    @Nullable
    public static BlockContext createBlockContext(@NotNull final PsiElement decl) {
      if (decl instanceof JSVariable && ((JSVariable)decl).hasBlockScope() && !(decl instanceof JSParameter)) {
        final PsiElement parent = PsiTreeUtil.getParentOfType(decl, JSVarStatement.class);

        if (parent != null) {
          PsiElement grand = parent.getParent();
          if (grand instanceof JSCaseClause && grand.getParent() instanceof JSSwitchStatement) {
            final PsiElement switchStatement = grand.getParent();

            final BlockContext prev = createBlockContextForBlockHolder(switchStatement);
            if (prev != null) return prev;
          }

          if (grand instanceof JSBlockStatement && grand.getParent() instanceof JSFunction) {
            final BlockContext prev = createBlockContextForBlockHolder(grand.getParent());
            if (prev != null) return prev;
          }

          if (grand instanceof JSBlockStatement || grand instanceof PsiFile) {
            final BlockContext prev = createBlockContextForBlockHolder(grand);
            if (prev != null) return prev;
          }
        }

        return EMPTY;
      }
      return null;
    }

    @Nullable
    private static BlockContext createBlockContextForBlockHolder(final PsiElement grand) {
      // Descends from the holder through the last case-clause or source-element child at each
      // level. The descent stops after it enters a block when it has already passed one; a block
      // holder counts as one already.
      JSElement last = getLastChild(grand);
      JSElement prev = last;

      boolean hadBlock = grand instanceof JSBlockStatement;
      while (last != null) {
        prev = last;
        final boolean isBlock = last instanceof JSBlockStatement;
        // For a switch or function holder, the first nested block is entered and the descent stops
        // at the next one. For a block holder it stops at the first nested block.
        last = hadBlock && isBlock ? null : getLastChild(last);
        if (isBlock) hadBlock = true;
      }
      // Null only when the holder has no such child at all, which makes createBlockContext try the
      // next holder.
      if (prev != null) return new BlockContext(false, grand, prev);
      return null;
    }

    @Nullable
    private static JSElement getLastChild(PsiElement grand) {
      JSElement last = null;
      for (JSElement next : SyntaxTraverser.psiTraverser().children(grand).filter(JSElement.class)) {
        if (next instanceof JSCaseClause || next instanceof JSSourceElement) {
          last = next;
        }
      }
      return last;
    }
  }

  /**
   * Returns true when the two declarations can clash. Pairs with no block-scoped side always can.
   */
  private static boolean checkVariableScopes(PsiElement decl, PsiElement result) {
    final boolean resultIsLet = result instanceof JSVariable && ((JSVariable)result).hasBlockScope();
    final boolean declIsLet = decl instanceof JSVariable && ((JSVariable)decl).hasBlockScope();

    if (!declIsLet && !resultIsLet) return true;

    final BlockContext declContext = BlockContext.createBlockContext(decl);
    final BlockContext elementContext = BlockContext.createBlockContext(result);
    
    // When both sides are block-scoped and both have contexts, they clash only inside the same
    // non-empty holder; two EMPTY contexts never clash.
    if (declIsLet && resultIsLet && declContext != null && elementContext != null) {
      return !declContext.myIsEmpty && !elementContext.myIsEmpty && declContext.myBlock == elementContext.myBlock;
    }

    // Otherwise, which includes block-scoped parameters since they get no context, the pair
    // clashes when the other element falls in the block-scoped one's scope.
    return
      resultIsLet && isInLetScope((JSVariable)result, decl) ||
      declIsLet && isInLetScope((JSVariable)decl, result);
  }

  /**
   * Maps an access type to a namespace label: public gives "public", and protected and private
   * both give "protected". Package-local uses the explicit namespace value if there is one;
   * everything else is "internal". For example, private var x gives "protected".
   */
  @NotNull
  private static String getActionScriptNamespace(PsiElement result) {
    String namespace = "internal";

    if (result instanceof JSAttributeListOwner) {
      final JSAttributeList attributeList = ((JSAttributeListOwner)result).getAttributeList();
      if (attributeList != null) {
        final JSAttributeList.AccessType accessType = attributeList.getAccessType();
        if (accessType == JSAttributeList.AccessType.PUBLIC) {
          namespace = "public";
        }
        else if (accessType == JSAttributeList.AccessType.PROTECTED || accessType == JSAttributeList.AccessType.PRIVATE) {
          namespace = "protected";
        }
        else if (accessType == JSAttributeList.AccessType.PACKAGE_LOCAL) {
          String ns = JSResolveUtil.getNamespaceValue(attributeList);
          if (ns != null) {
            namespace = ns;
          }
        }
      }
    }
    return namespace;
  }

  private static ProblemHighlightType getHighlightTypeWhenDuplicateFound(final PsiElement result, final PsiElement decl) {
    // In ECMA_SCRIPT_L4 files a duplicate is an error by default. It is lowered to
    // error-or-warning when a non-parameter shadows a parameter, or when both are non-parameter
    // variables inside functions.
    boolean unconditionalError = decl.getContainingFile().getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    if (unconditionalError) {
      final PsiElement declParent = JSResolveUtil.findParent(decl);
      final PsiElement resultParent = JSResolveUtil.findParent(result);

      if (
        result instanceof JSParameter && !(decl instanceof JSParameter) ||
        decl instanceof JSVariable && !(decl instanceof JSParameter) && result instanceof JSVariable &&
        isLocalVar(declParent) && isLocalVar(resultParent)
      ) {
        unconditionalError = false;
      }
    }
    else if (result instanceof JSParameter && decl instanceof JSParameter || result instanceof JSProperty && decl instanceof JSProperty) {
      if (JSResolveUtil.isEcmaScript5(decl)) {
        unconditionalError = true;
      }
    }

    return unconditionalError ? ProblemHighlightType.GENERIC_ERROR : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  }

  private static boolean isLocalVar(final PsiElement declParent) {
    // Non-strict lookup, so a function parent itself counts as local.
    return PsiTreeUtil.getNonStrictParentOfType(declParent, JSFunction.class) != null;
  }

  /**
   * Collects same-name declarations during the tree walk. The sink drops candidate results. In
   * execute, returning true skips an element and goes on, and returning false stops the walk.
   */
  private static class MySinkResolveProcessor extends SinkResolveProcessor<ResolveResultSink> {
    private final PsiElement myDecl;

    MySinkResolveProcessor(String name, PsiElement place, PsiElement scope, PsiElement decl) {
      super(name, place, new ResolveResultSink(scope, name) {
        @Override
        public void addCandidateResult(PsiElement element, boolean isCompleteMatch, @Nullable String problemKey) {}
      });

      myDecl = decl;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      // The declaration itself is never its own duplicate.
      if (element == myDecl) return true;
      // For a parameter decl the walk stops at the first element that is not a sibling, so only
      // parameters of the same list are compared.
      if (myDecl instanceof JSParameter && myDecl.getParent() != element.getParent()) {
        return false;
      }
      if (element instanceof JSFunction && myDecl instanceof JSFunction) {
        final JSFunction declFunction = ((JSFunction)myDecl);
        final JSFunction elementFunction = (JSFunction)element;

        // A getter and a setter with the same name form a pair, not a duplicate, for functions and
        // for properties alike.
        if ((declFunction.isGetProperty() && elementFunction.isSetProperty()) ||
            (declFunction.isSetProperty() && elementFunction.isGetProperty())
           ) {
          return true;
        }
      }
      else if (element instanceof JSProperty && myDecl instanceof JSProperty) {
        final JSProperty elementProperty = (JSProperty)element;
        final JSProperty declProperty = (JSProperty)myDecl;

        if ((declProperty.isGetProperty() && elementProperty.isSetProperty()) ||
            (declProperty.isSetProperty() && elementProperty.isGetProperty()) 
           ) {
          return true;
        }
      }

      // Functions defined directly in a class that is itself decl are skipped.
      if (element instanceof JSFunction && myDecl instanceof JSClass && element.getParent() == myDecl) {
        return true;
      }

      if (isScopeNamedElement(element) && isScopeNamedElement(myDecl)) {
        final JSAttributeList attrList = element instanceof JSAttributeListOwner ? ((JSAttributeListOwner)element).getAttributeList() : null;
        final JSAttributeList attrList2 = myDecl instanceof JSAttributeListOwner ? ((JSAttributeListOwner)myDecl).getAttributeList() : null;

        if (attrList != null && attrList2 != null) {
          String ns = JSResolveUtil.getNamespaceValue(attrList);
          String ns2 = JSResolveUtil.getNamespaceValue(attrList2);
          // Different namespaces never clash, including when only one side has a namespace value.
          if ((ns != null && !ns.equals(ns2)) || (ns2 != null && !ns2.equals(ns))) return true;
          
          JSConditionalCompileVariableReference conditionalCompileVar = attrList.getConditionalCompileVariableReference();
          JSConditionalCompileVariableReference conditionalCompileVar2 = attrList2.getConditionalCompileVariableReference();

          if (conditionalCompileVar != null && conditionalCompileVar2 != null) {
            JSReferenceExpression expression = conditionalCompileVar.getExpression();
            JSReferenceExpression expression2 = conditionalCompileVar2.getExpression();
            // Members under different conditional-compile variables are skipped, compared by the
            // text of their reference expressions.
            if (expression != null && expression2 != null &&
                !expression.getText().equals(expression2.getText()) 
               ) {
              return true;
            }
          }
        } else if (attrList != null && attrList.getNamespace() != null || (attrList2 != null && attrList2.getNamespace() != null)) return true;

        final boolean notStatic2 = attrList2 == null || !attrList2.hasModifier(JSAttributeList.ModifierType.STATIC);
        final boolean notStatic = attrList == null || !attrList.hasModifier(JSAttributeList.ModifierType.STATIC);

        // A static member and an instance member with the same name do not clash.
        if ((notStatic2 && !notStatic) || (notStatic && !notStatic2)) return true;
      }

      // Implicit elements and definition expressions are skipped; only the other elements reach
      // the base matching logic.
      if (element instanceof ImplicitJSVariableImpl || element instanceof JSImplicitElement) return true;
      if (element instanceof JSDefinitionExpression) return true;

      return super.execute(element, state);
    }

    /**
     * Elements that can carry namespaces or static modifiers: attribute list owners and ES6 import
     * aliases or bindings.
     */
    private static boolean isScopeNamedElement(@NotNull PsiElement element) {
      return element instanceof JSAttributeListOwner ||
             element instanceof ES6ImportSpecifierAlias ||
             element instanceof ES6ImportedBinding;
    }
  }
}

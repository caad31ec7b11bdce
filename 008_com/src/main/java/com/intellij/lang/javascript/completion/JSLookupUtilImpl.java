/*
 * Builds and adjusts code-completion items for JavaScript, TypeScript and ActionScript elements.
 * The factory methods wrap a PSI element or a plain name in a LookupElementBuilder with a JS
 * renderer, an insert handler and a priority. The overload chain of createPrioritizedLookupItem
 * fills in defaults and ends in one method that returns null whenever willCreateLookupElement
 * rejects the priority. getTypeAndTailTexts and getFunctionTailText compute the type hint and the
 * tail text (signature or location) shown beside an item. setBold, isBold and setForceQualify look
 * through a PrioritizedLookupElement wrapper to the builder inside it.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.hint.ShowParameterInfoHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.javascript.JSParameterInfoHandler;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.generation.TypeScriptImplementMembersHandler;
import com.intellij.lang.javascript.index.JSItemPresentation;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSIconProvider;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlElement;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.PlatformIcons;
import com.intellij.util.text.CharArrayUtil;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLookupUtilImpl {
  /**
   * Threshold for smart completion: during a smart completion action, willCreateLookupElement only
   * accepts priorities that compare strictly above this one.
   */
  private static final JSLookupPriority MY_LAST_VALUE_WITHOUT_PRIORITY = JSLookupPriority.RELEVANT_SMARTNESS_PRIORITY;

  @NotNull
  public static LookupElement createMultiparamCompletionItem(PsiElement psiElement, final String text) {
    // With no PSI element the item carries only its text; either way it gets the doubled parameter
    // icon and an insert handler that trims leftover text up to the closing parenthesis.
    return (psiElement == null ? LookupElementBuilder.create(text) : LookupElementBuilder.create(psiElement,text)).
      withIcon(IconHolder.ourParamParamIcon).
      withInsertHandler(PARAM_LIST_INSERT_HANDLER);
  }

  // removes the text between the inserted item and the next closing parenthesis
  private static final InsertHandler<LookupElement> PARAM_LIST_INSERT_HANDLER = new InsertHandler<>() {
    // After an item such as "x, y" is inserted into "f(|old)", the text from the item's end to the
    // first ')' is deleted, so "f(x, yold)" becomes "f(x, y)".
    @Override
    public void handleInsert(@NotNull final InsertionContext context, @NotNull LookupElement item) {
      final int tailOffset = context.getTailOffset();
      final Document document = context.getDocument();
      // The search starts at the tail offset, so only text after the inserted item is scanned and
      // the item itself is never removed.
      int closeParenOffset = CharArrayUtil.shiftForwardUntil(document.getImmutableCharSequence(), tailOffset, ")");
      document.deleteString(tailOffset, closeParenOffset);
    }
  };

  /**
   * Returns a pair of (type hint, tail text). The type hint may be null, but the tail text never
   * is: the last fallback gives at least an empty string.
   */
  public static @NotNull Couple<String> getTypeAndTailTexts(@NotNull PsiElement element, @Nullable JSTypeSubstitutor typeSubstitutor) {
    String typeHint = null;
    String tailText = null;

    // Elements that are not functions leave fun null, and control falls to the class/namespace
    // branch or the generic type branch below.
    JSFunctionItem fun = JSPsiImplUtils.calculatePossibleFunction(element, null, false);
    if (fun != null && fun.isValid()) {
      // Completion runs on a copy of the file, so the function is mapped back to its original
      // element when one exists; otherwise the copy is kept.
      final JSFunctionItem originalFun = CompletionUtil.getOriginalElement(fun);
      if (originalFun != null) fun = originalFun;
    }

    if (fun != null && fun.isValid()) {
      JSType type = fun.getReturnType();
      // A setter's declared return is void, so its hint comes from the type the set accessor
      // takes; if that type can't be found, the void type stays.
      if (type instanceof JSVoidType && fun.isSetProperty()) {
        final JSType sType = JSResolveUtil.getTypeFromSetAccessor(fun);
        if (sType != null) type = sType;
      }

      // Types that still need evaluation and record (object-literal) types get no hint; generic
      // parameters are replaced by the substitutor's arguments before rendering.
      if (isTypeAcceptableForHint(type)) {
        type = JSTypeUtils.applyGenericArguments(type, typeSubstitutor);
        typeHint = type.getTypeText(JSType.TypeTextFormat.PRESENTABLE);
      }
    }
    else if (element instanceof JSClass || element instanceof JSNamespaceDeclaration) {
      // ActionScript classes show their file name in the type column, while other dialects show
      // the presentation's location string as tail text.
      if (DialectDetector.isActionScript(element)) {
        typeHint = JSItemPresentation.getFileName(element.getContainingFile());
      } else {
        tailText = getLocationStringFromPresentation((NavigationItem)element);
      }
    }
    else {
      JSType type = JSTypeUtils.getTypeOfElement(element);
      if (isTypeAcceptableForHint(type)) {
        type = JSTypeUtils.applyGenericArguments(type, typeSubstitutor);
        typeHint = type.getTypeText(JSType.TypeTextFormat.PRESENTABLE);
      }
    }

    // The signature tail overrides any tail set above. It is null for getters and setters, so for
    // those the earlier tail stays.
    if (fun != null && fun.isValid()) {
      String s = getFunctionTailText(fun, true, typeSubstitutor);
      if (s != null) tailText = s;
    }

    // Only reached when no tail was found yet; a package or namespace location such as " (a.b)"
    // comes before the generic presentation location.
    if (element instanceof JSQualifiedNamedElement && element instanceof JSElementBase && tailText == null) {
      final String str = getPackageLocationString((JSElementBase)element);
      if (str != null) tailText = str;
    }
    if (tailText == null) tailText = getLocationStringFromPresentation((NavigationItem)element);

    return Couple.of(typeHint, tailText);
  }

  /**
   * Rejects null, any type containing an evaluable part, and record types; only types passing this
   * check are rendered as hints.
   */
  private static boolean isTypeAcceptableForHint(final @Nullable JSType type) {
    return type != null &&
           !JSTypeUtils.hasTypes(type, JSEvaluableType.class) &&
           !(type instanceof JSRecordType);
  }

  /**
   * Gives " (qualified.namespace)" for elements declared in a package, at file level, in an
   * XML-backed class, or with an explicit namespace. For example, namespace "a.b" yields " (a.b)".
   */
  private static @Nullable String getPackageLocationString(@NotNull JSElementBase compl) {
    final PsiElement parent = compl instanceof JSQualifiedNamedElement ? JSResolveUtil.findParent((JSQualifiedNamedElement)compl) : null;
    if (parent instanceof JSPackageStatement || parent instanceof JSFile || compl instanceof XmlBackedJSClass || compl.isNamespaceExplicitlyDeclared()) {
      final JSQualifiedName qName = compl.getNamespace();

      if (qName != null) {
        String text = qName.getQualifiedName();

        // For module namespaces the trimmed presentation location replaces the namespace text. The
        // "module:" prefix is then stripped from whatever text remains before it is wrapped in
        // parentheses.
        if (compl instanceof JSQualifiedNamedElement && text.startsWith("module:")) {
          text = StringUtil.trim(getLocationStringFromPresentation((NavigationItem)compl));
        }

        return " (" + StringUtil.trimStart(text, "module:") + ")";
      }
    }
    // A file-level element with no namespace falls back to its presentation location, which starts
    // with a space or is empty.
    if (parent instanceof JSFile) {
      return getLocationStringFromPresentation((NavigationItem)compl);
    }
    return null;
  }

  /**
   * @deprecated use {@link #getIcon(PsiElement)} instead
   */
  @Deprecated
  public static Icon getIcon(@SuppressWarnings("UnusedParameters") final PsiElement resolve, final boolean isJSLanguage) {
    return getIcon(resolve);
  }

  /**
   * JS elements and CSS classes supply their own icon with visibility decoration, XML elements get
   * the HTML tag icon, and anything else, null included, gets the shared empty icon.
   */
  public static Icon getIcon(PsiElement resolve) {
    return resolve instanceof JSElement
           ? resolve.getIcon(Iconable.ICON_FLAG_VISIBILITY)
           : resolve instanceof XmlElement
             ? JSIconProvider.HTML_TAG_ICON
             : resolve instanceof CssClass
               ? resolve.getIcon(Iconable.ICON_FLAG_VISIBILITY)
               : getEmptyIcon();
  }

  /**
   * Builds "<T, U>(p1, p2)" plus an optional location. For example, a function map<T, U>(a, b)
   * with no substitutor gives "<T, U>(" followed by each parameter's signature, then ")". Getters
   * and setters return null, and callers treat that as "no signature tail".
   */
  public static @Nullable String getFunctionTailText(final JSFunctionItem element, final boolean appendLocation,
                                                     @Nullable final JSTypeSubstitutor typeSubstitutor) {
    if (element.isGetProperty() || element.isSetProperty()) return null;

    final StringBuilder buf = new StringBuilder();
    if (element instanceof TypeScriptTypeParameterListOwner) {
      final TypeScriptTypeParameter[] typeParams = ((TypeScriptTypeParameterListOwner)element).getTypeParameters();
      // Type parameters are listed only when at least one of them is not bound by the substitutor;
      // a null substitutor never counts as binding them.
      if (typeParams.length > 0 && !hasAllSubstitutions(typeSubstitutor, typeParams)) {
        buf.append('<').append(StringUtil.join(typeParams, (p) -> p.getName(), ", ")).append('>');
      }
    }
    buf.append("(");
    boolean first = true;
    // Parameters are comma-separated; the flag keeps the separator off the first one, so an empty
    // list gives "()".
    for (JSParameterItem t : element.getParameters()) {
      if (first) first = false;
      else buf.append(", ");

      buf.append(JSParameterInfoHandler.getSignatureForParameter(t, typeSubstitutor));
    }
    buf.append(")");
    if (appendLocation) {
      // Uses the same " (namespace)" string as getTypeAndTailTexts, appended directly after the
      // closing parenthesis.
      final String text = getPackageLocationString(element);
      if (text != null) buf.append(text);
    }
    return buf.toString();
  }

  /**
   * True only if every type parameter's generic id is known to the substitutor. A null substitutor
   * returns false, so unbound parameters are shown.
   */
  private static boolean hasAllSubstitutions(@Nullable JSTypeSubstitutor subst, TypeScriptTypeParameter[] params) {
    if (subst == null) return false;
    for (TypeScriptTypeParameter p : params) {
      if (!subst.containsId(p.getGenericId())) return false;
    }
    return true;
  }

  public static class IconHolder {
    /**
     * Shared blank icon sized like the class icon; getEmptyIcon and getIcon hand out this
     * instance.
     */
    public static final Icon ourEmptyIcon = EmptyIcon.create(PlatformIcons.CLASS_ICON);

    /**
     * Twice the class icon's width with the same height, for example 32 by 16 for a 16-pixel icon,
     * leaving room for a visibility marker beside the type icon.
     */
    public static final Icon ourEmptyIconWithVisibility = EmptyIcon.create(PlatformIcons.CLASS_ICON.getIconWidth() * 2,
                                                                           PlatformIcons.CLASS_ICON.getIconHeight());
    public static final Icon ourParamParamIcon = createDoubledIcon(PlatformIcons.PARAMETER_ICON, PlatformIcons.PARAMETER_ICON);


    /**
     * Stacks two icons in a two-layer LayeredIcon. The first is shifted right by two fifths of its
     * width (16 pixels gives 32/5 = 6), so both copies stay visible.
     */
    public static @NotNull Icon createDoubledIcon(final Icon icon1, final Icon icon2) {
      final int w = icon1.getIconWidth();
      final LayeredIcon icon = new LayeredIcon(2);

      icon.setIcon(icon1, 0, (2 * w) / 5, 0);
      icon.setIcon(icon2, 1);

      return icon;
    }
  }

  /**
   * Returns the location prefixed with one space, or "" when there is no presentation or no
   * location string, so callers can append the result directly.
   */
  private static String getLocationStringFromPresentation(final NavigationItem item) {
    final ItemPresentation presentation = item.getPresentation();
    if (presentation != null){
      final String locationString = presentation.getLocationString();
      if (locationString != null) return " " + locationString;
    }
    return "";
  }

  /**
   * Outside smart completion every priority creates an item. Inside it, only priorities that
   * compare above RELEVANT_SMARTNESS_PRIORITY do.
   */
  public static boolean willCreateLookupElement(final @NotNull JSLookupPriority priority) {
    return priority.compareTo(MY_LAST_VALUE_WITHOUT_PRIORITY) > 0 || !JSCompletionContributor.getInstance().isDoingSmartCodeCompleteAction();
  }

  /**
   * Turns a qualified name into its last dotted segment. "a.b.C" gives "C", and a name with no dot
   * comes back whole because lastIndexOf returns -1. A generic signature is rebuilt as "Vector.<"
   * plus the short name of its element type plus ">".
   */
  public static String getShortName(final String qualifiedName) {
    final JSResolveUtil.GenericSignature genericSignature = JSResolveUtil.extractGenericSignature(qualifiedName);
    if (genericSignature != null) {
      return "Vector.<" + getShortName(genericSignature.genericType) + ">";
    }

    final String s;
    // Names containing any of <, [, (, = or { are type expressions rather than plain dotted names,
    // so they are returned unchanged instead of being cut at a dot inside them.
    if (StringUtil.containsAnyChar(qualifiedName, "<[(={")) s = qualifiedName;
    else {
      s = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
    return s;
  }

  public static @NotNull LookupElementBuilder createLookupElement(@NotNull PsiNamedElement lookupObject) {
    // A null name becomes the empty lookup string; the item is rendered bold.
    return createLookupElement(lookupObject, StringUtil.notNullize(lookupObject.getName()), true);
  }

  public static @NotNull LookupElementBuilder createLookupElement(@NotNull PsiElement lookupObject, String lookupString) {
    return createLookupElement(lookupObject, lookupString, true);
  }

  public static @NotNull LookupElementBuilder createLookupElement(@NotNull PsiElement lookupObject,
                                                                  String lookupString,
                                                                  boolean bold) {
    // The renderer gets the top priority and an ActionScript flag taken from the element's
    // dialect; the bold flag goes into the renderer, not into the builder.
    return
      LookupElementBuilder.create(lookupObject, lookupString
      ).withRenderer(new JSLookupElementRenderer(lookupString, lookupObject, JSLookupPriority.MAX_PRIORITY, DialectDetector.isActionScript(lookupObject),
                                                 bold, null));
  }

  public static @NotNull LookupElement createPrioritizedLookupElement(@NotNull PsiNamedElement lookupObject,
                                                          final @NotNull JSLookupPriority lookupPriority) {
    // Same item as createLookupElement, wrapped so completion sorting uses the numeric value of
    // the given priority.
    final LookupElement lookupElement = PrioritizedLookupElement.withPriority(createLookupElement(lookupObject),
                                                                              lookupPriority.getPriorityValue());
    return lookupElement;
  }

  /**
   * Existing lookup elements go through setBold, which keeps any priority wrapper; any other
   * object is shown through its toString.
   */
  public static LookupElement toBoldLookupElement(final @NotNull Object completion) {
    if (completion instanceof LookupElement) {
      return setBold((LookupElement)completion, true);
    }
    return LookupElementBuilder.create(completion.toString()).bold();
  }

  public static @Nullable LookupElement createPrioritizedLookupItem(final @Nullable PsiElement value,
                                                                    final @NotNull String name,
                                                                    final JSLookupPriority priority,
                                                                    final boolean fromClass,
                                                                    final boolean ecma) {
    // Delegates with no type substitutor.
    return createPrioritizedLookupItem(value, name, priority, fromClass, ecma, null);
  }

  /** Create lookup item only if needed, see {@link #willCreateLookupElement(JSLookupPriority)} */
  public static @Nullable LookupElement createPrioritizedLookupItem(final @Nullable PsiElement value,
                                                                    final @NotNull String name,
                                                                    final @NotNull JSLookupPriority priority,
                                                                    final boolean fromClass,
                                                                    final boolean ecma,
                                                                    @Nullable final JSTypeSubstitutor typeSubstitutor) {
    // Delegates without right-bracket replacement.
    return createPrioritizedLookupItem(value, name, priority, fromClass, ecma, typeSubstitutor, false);
  }

  public static @Nullable LookupElement createPrioritizedLookupItem(final @Nullable PsiElement value,
                                                                    final @NotNull String name,
                                                                    final @NotNull JSLookupPriority priority,
                                                                    final boolean fromClass,
                                                                    final boolean ecma,
                                                                    @Nullable final JSTypeSubstitutor typeSubstitutor,
                                                                    final boolean replaceRightBracket) {
    // Delegates with no extra lookup string.
    return createPrioritizedLookupItem(value, name, priority, fromClass, ecma, typeSubstitutor, replaceRightBracket, null);
  }

  public static @Nullable LookupElement createPrioritizedLookupItem(final @Nullable PsiElement value,
                                                                    final @NotNull String name,
                                                                    final @NotNull JSLookupPriority priority,
                                                                    final boolean fromClass,
                                                                    final boolean ecma,
                                                                    @Nullable final JSTypeSubstitutor typeSubstitutor,
                                                                    final boolean replaceRightBracket,
                                                                    @Nullable String lookupString) {
    // Delegates with no extra insertion action.
    return createPrioritizedLookupItem(value, name, priority, fromClass, ecma, typeSubstitutor, replaceRightBracket, lookupString, null);
  }

  public static @Nullable LookupElement createPrioritizedLookupItem(final @Nullable PsiElement value,
                                                                    final @NotNull String name,
                                                                    final @NotNull JSLookupPriority priority,
                                                                    final boolean fromClass,
                                                                    final boolean ecma,
                                                                    @Nullable final JSTypeSubstitutor typeSubstitutor,
                                                                    final boolean replaceRightBracket,
                                                                    @Nullable String lookupString,
                                                                    final @Nullable Runnable completionInsertionHandlerAction) {
    // Returns null when the priority is filtered out, so callers must handle a missing item.
    if (willCreateLookupElement(priority)) {
      // Lets a cancelled completion stop here before the renderer and insert handler objects are
      // built.
      ProgressManager.checkCanceled();
      LookupElementBuilder lookupElementBuilder = LookupElementBuilder.
        create(value != null ? value : name, name).
        withRenderer(new JSLookupElementRenderer(name, value, priority, ecma, fromClass, typeSubstitutor)).
        withInsertHandler(new JSLookupElementInsertHandler(replaceRightBracket, completionInsertionHandlerAction));

      // A quoted name such as "'foo-bar'" also gets foo-bar as a lookup string, so typing without
      // quotes still matches; an explicit lookup string takes precedence.
      if (lookupString == null && StringUtil.isQuotedString(name)) {
        lookupString = StringUtil.unquoteString(name);
      }
      if (lookupString != null) {
        lookupElementBuilder = lookupElementBuilder.withLookupString(lookupString);
      }
      JSLookupPriority prio = priority;
      // Local-scope items inserted with bracket replacement drop to the exotic local-scope
      // priority so they rank apart from plain local items.
      if (priority == JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY && replaceRightBracket) {
        prio = JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY_EXOTIC;
      }
      // Checked after the local-scope rule, so implicit prototype elements always end with the
      // rest nesting level, whatever priority was passed.
      if (value instanceof JSImplicitPrototypeElement) {
        prio = JSLookupPriority.NESTING_LEVEL_REST; // implicit prototype elements get the rest nesting level priority
      }

      return JSCompletionUtil.withJSLookupPriority(lookupElementBuilder, prio);
    }
    return null;
  }

  /**
   * Returns false only when the element's dialect supports #private syntax, the context is a
   * #field access, and the element is not a #private item; every other case matches.
   */
  @Contract("null, _ -> true; _, null -> true")
  public static boolean matchElementWithContext(final @Nullable PsiElement lookupObject,
                                                final @Nullable PsiElement context) {
    final DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(lookupObject);
    if (dialectOptionHolder != null && dialectOptionHolder.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX)) {
      // in a private #field access context only private #items match
      boolean isInPrivateFieldSharpAccessContext = JSUtils.isPrivateFieldSharpAccessContext(context);
      if (isInPrivateFieldSharpAccessContext && !JSUtils.isPrivateSharpItem(lookupObject)) return false;
    }
    return true;
  }

  public static @NotNull LookupElement createLookupItemForStaticCall(final @NotNull JSElement methodElement, final @NotNull JSElement suggestedElement) {
    // The lookup string is "Suggested.method", so the item completes a qualified static call.
    final LookupElementBuilder builder = createLookupElement(methodElement, suggestedElement.getName() + '.' + methodElement.getName());
    final LookupElement element = PrioritizedLookupElement.withPriority(
      builder.withInsertHandler((context, item) -> {
        // Adds the call's brackets if needed and then opens parameter info for the inserted call.
        JSInsertHandler.insertBracesIfNeed(context, 1);
        new ShowParameterInfoHandler().invoke(context.getProject(), context.getEditor(), context.getFile());
      }),
      JSLookupPriority.SMART_PRIORITY.getPriorityValue()
    );
    return element;
  }

  public static @NotNull LookupElement createImplementAbstractOrInterfaceLookupItem(final @NotNull PsiElement namedElement, final @NotNull String completeInfo) {
    // Interfaces get "implements" and everything else gets "extends". For completeInfo "Foo" on an
    // interface, the main lookup string is "class implements Foo {}".
    final String keyword = ((namedElement instanceof JSClass) && ((JSClass)namedElement).isInterface())? "implements" : "extends";
    final LookupElementBuilder builder = createLookupElement(namedElement, "class " + keyword + " " + completeInfo + " {}");
    final LookupElement element = PrioritizedLookupElement.withPriority(
      builder
        .withLookupString(completeInfo)
        .withPresentableText(completeInfo + "{...}")
        .withInsertHandler((context, item) -> generateMissingMembersForItem(context)),
      JSLookupPriority.SMART_PRIORITY.getPriorityValue()
    );
    return element;
  }

  /**
   * Used only in the error message below: the object's class name, or "(null)".
   */
  private static String elementOrNullDesc(Object o) {
    return o == null ? "(null)" : o.getClass().getName();
  }

  /**
   * Fills in the members of the class just inserted by the implement/extend item, then leaves the
   * caret at that class's end.
   */
  private static void generateMissingMembersForItem(@NotNull InsertionContext context) {
    final Editor editor = context.getEditor();
    final int startOffset = context.getStartOffset();
    // The caret is put at the item's start so the member handler acts on the newly inserted class.
    editor.getCaretModel().moveToOffset(startOffset);

    final PsiElement elt = context.getFile().findElementAt(startOffset);
    final JSClass clazz = PsiTreeUtil.getParentOfType(elt, JSClass.class);
    // Without an enclosing class, the error is logged with the found element and its execution
    // scope, and no members are generated.
    if (clazz == null) {
      Logger.getInstance(JSLookupUtilImpl.class).error("Class not found, element: " + elementOrNullDesc(elt) + "context: " + elementOrNullDesc(PsiTreeUtil.getParentOfType(elt, JSExecutionScope.class)));
      return;
    }

    final TypeScriptImplementMembersHandler handler = new TypeScriptImplementMembersHandler();
    // Skipping the chooser makes the handler run without asking which members to implement.
    handler.setSkipMemberChooserDialog(true);
    handler.invoke(context.getProject(), editor, context.getFile());
    // The class's end offset is read after the handler ran, once its members have been generated.
    editor.getCaretModel().moveToOffset(clazz.getTextRange().getEndOffset());
  }

  /**
   * Only builders, bare or inside a priority wrapper, are checked, by rendering them into a probe
   * presentation; any other element reports false.
   */
  public static boolean isBold(@Nullable LookupElement le) {
    if (le instanceof PrioritizedLookupElement) le = ((PrioritizedLookupElement<?>)le).getDelegate();

    if (le instanceof LookupElementBuilder) {
      final BoldCheckingLookupElementPresentation presentation = new BoldCheckingLookupElementPresentation();
      le.renderElement(presentation);
      return presentation.isItemTextBold();
    }
    return false;
  }

  @Contract("null,_->null;!null,_->!null")
  public static @Nullable LookupElement setBold(@Nullable LookupElement le, boolean bold) {
    final LookupElement original = le;

    if (le instanceof PrioritizedLookupElement) {
      le = ((PrioritizedLookupElement<?>)le).getDelegate();
    }

    if (le instanceof LookupElementBuilder) {
      final BoldCheckingLookupElementPresentation presentation = new BoldCheckingLookupElementPresentation();
      le.renderElement(presentation);
      if (presentation.isItemTextBold() == bold) return original;
      LookupElementBuilder newElement;
      // A renderer recorded in the probe presentation that can copy itself with a new boldness is
      // replaced by such a copy; otherwise, including when none was recorded, the builder's own
      // boldness flag is set.
      final LookupElementRenderer<LookupElement> renderer = presentation.myRenderer;
      if (!(renderer instanceof IBoldnessProvidingLookupElementRenderer)) {
        newElement = ((LookupElementBuilder)le).withBoldness(bold);
      }
      else {
        newElement = ((LookupElementBuilder)le).withRenderer(((IBoldnessProvidingLookupElementRenderer)renderer).copyWithBoldness(bold));
      }

      // A priority wrapper is rebuilt around the new builder, carrying over its priority, grouping
      // and explicit proximity so the item sorts as before.
      return original instanceof PrioritizedLookupElement
             ? PrioritizedLookupElement.withExplicitProximity(
               PrioritizedLookupElement.withGrouping(PrioritizedLookupElement.withPriority(
                 newElement,
                                                            ((PrioritizedLookupElement<?>)original).getPriority()),
                                                        ((PrioritizedLookupElement<?>)original).getGrouping()),
               ((PrioritizedLookupElement<?>)original).getExplicitProximity())
             :  newElement;
    }

    return original;
  }

  /**
   * Changes the element's existing insert handler in place, and only when it is a
   * JSLookupElementInsertHandler; other elements are left as they are.
   */
  public static void setForceQualify(@Nullable LookupElement le) {
    if (le instanceof PrioritizedLookupElement) le = ((PrioritizedLookupElement<?>)le).getDelegate();
    if (le instanceof LookupElementBuilder) {
      final InsertHandler<LookupElement> insertHandler = ((LookupElementBuilder)le).getInsertHandler();
      if (insertHandler instanceof JSLookupElementInsertHandler) {
        ((JSLookupElementInsertHandler)insertHandler).setForceQualify(true);
      }
    }
  }

  public static Icon getEmptyIcon() {
    return IconHolder.ourEmptyIcon;
  }

  /**
   * Renderers that hold boldness themselves implement this, so setBold can swap in a copy with the
   * wanted boldness.
   */
  public interface IBoldnessProvidingLookupElementRenderer {
    LookupElementRenderer<LookupElement> copyWithBoldness(boolean bold);
  }

  /**
   * Probe presentation used by isBold and setBold to read an element's rendered boldness and, when
   * recorded, the renderer that produced it.
   */
  public static class BoldCheckingLookupElementPresentation extends LookupElementPresentation {
    /**
     * Null until setUseRenderer is called; setBold reads it after rendering to decide how to apply
     * boldness.
     */
    private LookupElementRenderer<LookupElement> myRenderer = null;

    public void setUseRenderer(final LookupElementRenderer<LookupElement> renderer) {
      myRenderer = renderer;
    }

  }

}

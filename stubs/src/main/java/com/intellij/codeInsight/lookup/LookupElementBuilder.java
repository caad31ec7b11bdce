// Stand-in for the host IDE's platform: the plain completion item: a lookup string, the object it stands for, and how it is shown
// (icon, bold, tail and type text, or a renderer) and inserted. Each with... call gives a changed copy.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private final String myLookupString;
  private final Object myObject;
  private Set<String> myAllLookupStrings;
  private Icon myIcon;
  private boolean myBold;
  private boolean myStrikeout;
  private boolean myCaseSensitive = true;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;
  private boolean myTypeGrayed;
  private String myPresentableText;
  private InsertHandler<LookupElement> myInsertHandler;
  private LookupElementRenderer<LookupElement> myRenderer;
  private AutoCompletionPolicy myAutoCompletionPolicy = AutoCompletionPolicy.SETTINGS_DEPENDENT;

  private LookupElementBuilder(String lookupString, Object object) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = Collections.singleton(lookupString);
  }

  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString, lookupString); }

  public static LookupElementBuilder create(Object object, String lookupString) { return new LookupElementBuilder(lookupString, object); }

  /** An item for the named element: its name is the lookup string. */
  public static LookupElementBuilder create(com.intellij.psi.PsiNamedElement element) { return new LookupElementBuilder(element.getName(), element); }

  /** An item for the element, which it keeps through a pointer that survives changes of the file. */
  public static LookupElementBuilder createWithSmartPointer(String lookupString, com.intellij.psi.PsiElement element) {
    return new LookupElementBuilder(lookupString, com.intellij.psi.SmartPointerManager.createPointer(element));
  }

  private LookupElementBuilder copy() {
    try {
      LookupElementBuilder copy = (LookupElementBuilder)clone();
      copy.clearUserData();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public LookupElementBuilder withIcon(Icon icon) { LookupElementBuilder b = copy(); b.myIcon = icon; return b; }
  public LookupElementBuilder withBoldness(boolean bold) { LookupElementBuilder b = copy(); b.myBold = bold; return b; }
  public LookupElementBuilder bold() { return withBoldness(true); }
  public LookupElementBuilder withStrikeoutness(boolean strikeout) { LookupElementBuilder b = copy(); b.myStrikeout = strikeout; return b; }
  public LookupElementBuilder withCaseSensitivity(boolean caseSensitive) { LookupElementBuilder b = copy(); b.myCaseSensitive = caseSensitive; return b; }
  public LookupElementBuilder withTailText(String tailText) { return withTailText(tailText, false); }
  public LookupElementBuilder withTailText(String tailText, boolean grayed) { LookupElementBuilder b = copy(); b.myTailText = tailText; b.myTailGrayed = grayed; return b; }
  public LookupElementBuilder withTypeText(String typeText) { return withTypeText(typeText, false); }
  public LookupElementBuilder withTypeText(String typeText, boolean grayed) { LookupElementBuilder b = copy(); b.myTypeText = typeText; b.myTypeGrayed = grayed; return b; }
  public LookupElementBuilder withPresentableText(String text) { LookupElementBuilder b = copy(); b.myPresentableText = text; return b; }
  public LookupElementBuilder withAutoCompletionPolicy(AutoCompletionPolicy policy) { LookupElementBuilder b = copy(); b.myAutoCompletionPolicy = policy; return b; }

  /** An item that also matches by the other string. */
  public LookupElementBuilder withLookupString(String another) {
    LookupElementBuilder b = copy();
    Set<String> strings = new LinkedHashSet<>(myAllLookupStrings);
    strings.add(another);
    b.myAllLookupStrings = strings;
    return b;
  }

  public LookupElementBuilder withLookupStrings(Collection<String> others) {
    LookupElementBuilder b = this;
    for (String other : others) b = b.withLookupString(other);
    return b;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElementBuilder> insertHandler) {
    LookupElementBuilder b = copy();
    b.myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return b;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withRenderer(LookupElementRenderer<? super LookupElementBuilder> renderer) {
    LookupElementBuilder b = copy();
    b.myRenderer = (LookupElementRenderer<LookupElement>)renderer;
    return b;
  }

  public InsertHandler<LookupElement> getInsertHandler() { return myInsertHandler; }
  public LookupElementRenderer<LookupElement> getRenderer() { return myRenderer; }
  public AutoCompletionPolicy getAutoCompletionPolicy() { return myAutoCompletionPolicy; }
  @Override public String getLookupString() { return myLookupString; }
  @Override public Set<String> getAllLookupStrings() { return Collections.unmodifiableSet(myAllLookupStrings); }
  @Override public Object getObject() { return myObject; }
  @Override public boolean isCaseSensitive() { return myCaseSensitive; }
  public String getPresentableText() { return myPresentableText != null ? myPresentableText : myLookupString; }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    presentation.setIcon(myIcon);
    presentation.setItemText(getPresentableText());
    presentation.setItemTextBold(myBold);
    presentation.setStrikeout(myStrikeout);
    presentation.setTailText(myTailText, myTailGrayed);
    presentation.setTypeText(myTypeText);
    presentation.setTypeGrayed(myTypeGrayed);
    // In IntelliJ a set renderer takes the place of the builder's own presentation. Here it runs
    // after these setters and can only change what they set.
    if (myRenderer != null) myRenderer.renderElement(this, presentation);
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}

// Stand-in for the host IDE's platform: the plain completion item: a lookup string, the object it stands for, and how it is shown
// (icon, bold, tail and type text) and inserted. Each with... call gives a changed copy.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;

import javax.swing.Icon;
import java.util.Collections;
import java.util.Set;

public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private final String myLookupString;
  private final Object myObject;
  private Set<String> myAllLookupStrings;
  private Icon myIcon;
  private boolean myBold;
  private String myTailText;
  private String myTypeText;
  private String myPresentableText;
  private InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(String lookupString, Object object) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = Collections.singleton(lookupString);
  }

  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString, lookupString); }

  public static LookupElementBuilder create(Object object, String lookupString) { return new LookupElementBuilder(lookupString, object); }

  /** An item for the element, which it keeps through a pointer that survives changes of the file. */
  public static LookupElementBuilder createWithSmartPointer(String lookupString, com.intellij.psi.PsiElement element) {
    return new LookupElementBuilder(lookupString, com.intellij.psi.SmartPointerManager.createPointer(element));
  }

  private LookupElementBuilder copy() {
    try {
      return (LookupElementBuilder)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public LookupElementBuilder withIcon(Icon icon) { LookupElementBuilder b = copy(); b.myIcon = icon; return b; }
  public LookupElementBuilder withBoldness(boolean bold) { LookupElementBuilder b = copy(); b.myBold = bold; return b; }
  public LookupElementBuilder withTailText(String tailText) { LookupElementBuilder b = copy(); b.myTailText = tailText; return b; }
  public LookupElementBuilder withTypeText(String typeText) { LookupElementBuilder b = copy(); b.myTypeText = typeText; return b; }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElementBuilder> insertHandler) {
    LookupElementBuilder b = copy();
    b.myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return b;
  }

  @Override public String getLookupString() { return myLookupString; }
  @Override public Set<String> getAllLookupStrings() { return Collections.unmodifiableSet(myAllLookupStrings); }
  @Override public Object getObject() { return myObject; }
  public String getPresentableText() { return myPresentableText != null ? myPresentableText : myLookupString; }

  /** How the item reads in the list: its text, tail and type text. */
  @Override
  public String toString() {
    return getPresentableText() + (myTailText != null ? myTailText : "") + (myTypeText != null ? "  " + myTypeText : "") + (myBold ? " (bold)" : "");
  }
}

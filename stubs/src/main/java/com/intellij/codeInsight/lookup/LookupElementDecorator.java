// Stand-in for the host IDE's platform: an item of the completion list that wraps another and does what it does.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

import java.util.Set;

public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;

  protected LookupElementDecorator(T delegate) { myDelegate = delegate; }

  public T getDelegate() { return myDelegate; }

  @Override public String getLookupString() { return myDelegate.getLookupString(); }
  @Override public Set<String> getAllLookupStrings() { return myDelegate.getAllLookupStrings(); }
  @Override public Object getObject() { return myDelegate.getObject(); }
  @Override public boolean isValid() { return myDelegate.isValid(); }
  @Override public boolean isCaseSensitive() { return myDelegate.isCaseSensitive(); }
  @Override public void renderElement(LookupElementPresentation presentation) { myDelegate.renderElement(presentation); }
  @Override public void handleInsert(InsertionContext context) { myDelegate.handleInsert(context); }

  @Override public <V> V getUserData(com.intellij.openapi.util.Key<V> key) {
    V own = super.getUserData(key);
    return own != null ? own : myDelegate.getUserData(key);
  }
}

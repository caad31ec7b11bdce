// Stand-in for the host IDE's platform: the type of a token or tree node; each type gets an index in a registry when created.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class IElementType {
  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];
  private static final List<IElementType> ourRegistry = new ArrayList<>();

  private final String myDebugName;
  private final Language myLanguage;

  public IElementType(String debugName, Language language) { this(debugName, language, true); }

  protected IElementType(String debugName, Language language, boolean register) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    synchronized (ourRegistry) {
      // No cap on the count here, unlike the platform, which throws past about Short.MAX_VALUE
      // types.
      ourRegistry.add(register ? this : null);
    }
  }

  public Language getLanguage() { return myLanguage; }
  public String getDebugName() { return myDebugName; }

  /** All registered types that match the predicate. */
  public static IElementType[] enumerate(Predicate<? super IElementType> p) {
    List<IElementType> result = new ArrayList<>();
    List<IElementType> all;
    synchronized (ourRegistry) { all = new ArrayList<>(ourRegistry); } // the test may create more types
    for (IElementType t : all) if (t != null && p.test(t)) result.add(t);
    return result.toArray(EMPTY_ARRAY);
  }

  @Override
  public String toString() { return myDebugName; }
}

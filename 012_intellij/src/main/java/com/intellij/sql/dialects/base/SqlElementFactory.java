package com.intellij.sql.dialects.base;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlDefaultRegistrations;
import com.intellij.sql.psi.stubs.SqlStubElementType;
import com.intellij.sql.util.SqlTokenRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the elements of a dialect's trees: each element type has its element class (registered by
 * the dialect over the common registrations). A class with an IElementType constructor is its own
 * tree node (made as the node); one with an ASTNode constructor wraps its node; a stubbed one is
 * also made from its stub.
 */
public abstract class SqlElementFactory extends ASTFactory {
  /**
   * The element classes by element type.
   */
  public static class Info {
    /**
     * ConcurrentHashMap rejects a null type or class, and a later put for the same type replaces
     * the earlier one.
     */
    final Map<IElementType, Class<? extends PsiElement>> myClasses = new ConcurrentHashMap<>();

    public @Nullable Class<? extends PsiElement> getImplementation(@NotNull IElementType type) {
      // Null for an unregistered type; callers then try the common registration by name.
      return myClasses.get(type);
    }
  }

  protected abstract Info getStaticInfo();

  protected static void registerImplementation(@NotNull Info info, @NotNull IElementType type, @NotNull Class<? extends PsiElement> implementation) {
    info.myClasses.put(type, implementation);
  }

  /**
   * Fills the info with the element classes of the common element types.
   */
  protected static void getDefaultRegistrations(@NotNull Info info) {
    // Called before a dialect's own registrations, it lets those replace the common classes for
    // the same types.
    SqlDefaultRegistrations.register(info.myClasses);
  }

  /**
   * A dialect's composite type of the name: the one registered under the name (by the dialect's
   * element types), else the common one of the name after the prefix ("PG_SELECT_STATEMENT" is
   * "SQL_SELECT_STATEMENT"), else a new one.
   */
  protected static IElementType getCompositeType(@NotNull String name, @NotNull String prefix) {
    // A type registered under the full name comes first, so a dialect's own type wins over the
    // common one of the same suffix.
    IElementType type = SqlTokenRegistry.findCompositeType(name);
    if (type != null) return type;
    if (name.startsWith(prefix)) {
      // With prefix "PG_" and name "PG_SELECT_STATEMENT" the lookup is "SQL_SELECT_STATEMENT".
      IElementType common = SqlTokenRegistry.findCompositeType("SQL_" + name.substring(prefix.length()));
      if (common != null) return common;
    }
    return SqlTokenRegistry.getCompositeType(name);
  }

  private @Nullable Class<? extends PsiElement> implementationOf(@NotNull IElementType type) {
    Class<? extends PsiElement> aClass = getStaticInfo().getImplementation(type);
    return aClass != null ? aClass : SqlDefaultRegistrations.byName(type);
  }

  /**
   * The node of the type when its element class is its own node, else null (a plain node is made).
   */
  @Override
  public CompositeElement createComposite(IElementType type) {
    Class<? extends PsiElement> aClass = implementationOf(type);
    // Only a class that extends CompositeElement and has a public constructor taking IElementType
    // is made here. Any other gives null, and a plain node is made.
    Constructor<?> constructor = aClass == null || !CompositeElement.class.isAssignableFrom(aClass) ? null : constructor(aClass, IElementType.class);
    return constructor == null ? null : (CompositeElement)newInstance(constructor, type);
  }

  /**
   * The element of a node whose element class wraps it (null for a node that is its own element).
   */
  public @Nullable PsiElement createElement(@NotNull ASTNode node) {
    // A node that is its own element is returned as it is, without another lookup.
    if (node instanceof PsiElement) return (PsiElement)node;
    Class<? extends PsiElement> aClass = implementationOf(node.getElementType());
    // getConstructor finds public constructors only, so a class without a public ASTNode
    // constructor yields null.
    Constructor<?> constructor = aClass == null ? null : constructor(aClass, ASTNode.class);
    return constructor == null ? null : (PsiElement)newInstance(constructor, node);
  }

  /**
   * The element made from the stub, by the element factory of the dialect of the stub's file.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <S extends StubElement<T>, T extends PsiElement> T createElement(@NotNull S stub, @NotNull SqlStubElementType type) {
    StubElement<?> root = stub;
    while (root.getParentStub() != null) root = root.getParentStub();
    PsiFile file = root instanceof PsiFileStub ? (PsiFile)root.getPsi() : null;
    Language language = file == null ? null : file.getLanguage();
    ParserDefinition definition = language == null ? null : LanguageParserDefinitions.INSTANCE.forLanguage(language);
    // This one error covers a root that is not a file stub, a file without a language, and a
    // parser definition that is not an SQL one.
    if (!(definition instanceof SqlParserDefinitionBase)) throw new IllegalStateException("No SQL dialect for " + stub);
    SqlElementFactory factory = ((SqlParserDefinitionBase)definition).getElementFactory();
    Class<? extends PsiElement> aClass = factory.implementationOf(type);
    if (aClass == null) throw new IllegalStateException("No element class for " + type);
    // getConstructors lists public constructors in no fixed order, so with both a one- and a
    // two-parameter stub constructor, either may be the one used.
    for (Constructor<?> constructor : aClass.getConstructors()) {
      Class<?>[] parameters = constructor.getParameterTypes();
      if (parameters.length == 1 && parameters[0].isInstance(stub)) return (T)newInstance(constructor, stub);
      // The two-parameter form gets the stub and the element type.
      if (parameters.length == 2 && parameters[0].isInstance(stub) && IStubElementType.class.isAssignableFrom(parameters[1])) {
        return (T)newInstance(constructor, stub, type);
      }
    }
    throw new IllegalStateException(aClass.getName() + " has no stub constructor");
  }

  private static @Nullable Constructor<?> constructor(@NotNull Class<?> aClass, @NotNull Class<?> parameter) {
    try {
      return aClass.getConstructor(parameter);
    }
    catch (NoSuchMethodException e) {
      return null;
    }
  }

  private static Object newInstance(@NotNull Constructor<?> constructor, Object... args) {
    try {
      return constructor.newInstance(args);
    }
    catch (InvocationTargetException e) {
      // The exception thrown inside the constructor becomes the cause, not the reflective wrapper.
      throw new IllegalStateException("Cannot make " + constructor.getDeclaringClass().getName(), e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make " + constructor.getDeclaringClass().getName(), e);
    }
  }
}

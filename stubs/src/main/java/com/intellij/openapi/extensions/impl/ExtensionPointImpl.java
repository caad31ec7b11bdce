// Stand-in for the host IDE's platform: one extension point: its declaration and its extensions, each created when first asked for.
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.KeyedLazyInstance;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExtensionPointImpl<T> implements ExtensionPoint<T> {
  private static final Logger LOG = Logger.getInstance(ExtensionPointImpl.class);
  private final String myName;
  private String myClassName;
  private boolean myBean;
  private PluginDescriptor myDeclaringPlugin;
  private final List<Adapter> myAdapters = new CopyOnWriteArrayList<>();

  ExtensionPointImpl(String name) { myName = name; }

  void declare(String className, boolean bean, PluginDescriptor plugin) {
    myClassName = className;
    myBean = bean;
    myDeclaringPlugin = plugin;
  }

  public boolean isDeclared() { return myClassName != null; }

  /** Registers an extension read from a descriptor; it is created by {@link Adapter#create()}. */
  public Adapter registerExtension(Element element, PluginDescriptor plugin) {
    Adapter adapter = new Adapter(element, plugin, null);
    // Only the order "first" is honoured; the platform also places "last", "before" and "after"
    // extensions.
    if ("first".equals(element.getAttribute("order").trim())) myAdapters.add(0, adapter); else myAdapters.add(adapter);
    return adapter;
  }

  @Override
  public void registerExtension(T extension) { myAdapters.add(new Adapter(null, null, extension)); }

  public void registerExtensions(java.util.List<? extends T> extensions) { for (T extension : extensions) registerExtension(extension); }

  @Override
  public void unregisterExtension(T extension) { myAdapters.removeIf(a -> a.myInstance == extension); }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    List<T> result = new ArrayList<>();
    for (Adapter adapter : myAdapters) {
      if (adapter.myFailure != null) continue;
      try {
        result.add((T)adapter.create());
      }
      catch (RuntimeException e) {
        LOG.error("Cannot create extension of " + myName + ": " + e.getMessage());
      }
    }
    return result;
  }

  /** The extensions of a project (a point whose extensions are made per project, each taking the project in its constructor). */
  @SuppressWarnings("unchecked")
  public List<T> getExtensionList(com.intellij.openapi.project.Project project) {
    List<T> result = new ArrayList<>();
    for (Adapter adapter : myAdapters) {
      try {
        result.add((T)adapter.createFor(project));
      }
      catch (RuntimeException e) {
        LOG.error("Cannot create extension of " + myName + ": " + e.getMessage());
      }
    }
    return result;
  }

  /** The extensions made for the project, as an array of the point's type. */
  public T[] getExtensions(com.intellij.openapi.project.Project project) {
    return toArray(getExtensionList(project));
  }

  @Override
  public T[] getExtensions() {
    return toArray(getExtensionList());
  }

  /** The extensions as an array of the point's type. */
  @SuppressWarnings("unchecked")
  private T[] toArray(List<T> list) {
    Class<?> type = Object.class;
    try {
      if (myClassName != null) type = ExtensionsAreaImpl.findClass(myClassName, myDeclaringPlugin);
    }
    catch (ClassNotFoundException | LinkageError ignored) { }
    return list.toArray((T[])Array.newInstance(type, 0));
  }

  /** One registered extension: the descriptor element it came from, and its instance once created. */
  public final class Adapter {
    private final Element myElement;
    private final PluginDescriptor myPlugin;
    private Object myInstance;
    private RuntimeException myFailure;

    Adapter(Element element, PluginDescriptor plugin, Object instance) {
      myElement = element;
      myPlugin = plugin;
      myInstance = instance;
    }

    /** Creates the extension (the bean with its attributes, or the implementation class); a failure is kept and thrown again. */
    public synchronized Object create() {
      if (myInstance != null) return myInstance;
      if (myFailure != null) throw myFailure;
      try {
        if (!isDeclared()) throw new ExtensionsAreaImpl.ExtensionCreationException("unknown extension point " + myName, null);
        if (myBean) {
          Object bean = ExtensionsAreaImpl.instantiate(myClassName, myDeclaringPlugin);
          fill(bean, myElement);
          if (bean instanceof PluginAware) ((PluginAware)bean).setPluginDescriptor(myPlugin);
          myInstance = bean;
        }
        else {
          String impl = myElement.getAttribute("implementation");
          if (impl.isEmpty()) impl = myElement.getAttribute("implementationClass");
          if (impl.isEmpty()) throw new ExtensionsAreaImpl.ExtensionCreationException("no implementation attribute", null);
          myInstance = ExtensionsAreaImpl.instantiate(impl, myPlugin);
        }
        return myInstance;
      }
      catch (RuntimeException e) {
        myFailure = e;
        throw e;
      }
    }

    private final java.util.Map<com.intellij.openapi.project.Project, Object> myProjectInstances = new java.util.WeakHashMap<>();

    /** Creates (once per project) the extension of a project: its implementation class made with the project. */
    public synchronized Object createFor(com.intellij.openapi.project.Project project) {
      if (myElement == null) return myInstance;
      Object instance = myProjectInstances.get(project);
      if (instance == null) {
        String impl = myElement.getAttribute("implementation");
        if (impl.isEmpty()) throw new ExtensionsAreaImpl.ExtensionCreationException("no implementation attribute", null);
        myProjectInstances.put(project, instance = ExtensionsAreaImpl.instantiate(impl, myPlugin, project));
      }
      return instance;
    }

    /** Creates the extension and, for a bean that creates its own instance, that instance too. */
    public Object createFully() {
      Object extension = create();
      if (extension instanceof KeyedLazyInstance) {
        try {
          Object instance = ((KeyedLazyInstance<?>)extension).getInstance();
          if (instance == null) throw new ExtensionsAreaImpl.ExtensionCreationException("bean created no instance", null);
          return instance;
        }
        catch (RuntimeException | LinkageError e) {
          // The extension's instance cannot be made: the point leaves it out from now on.
          synchronized (this) { myFailure = e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e.toString(), e); }
          throw myFailure;
        }
      }
      return extension;
    }
  }

  /** Sets the bean's fields from the element's attributes (a-b names become aB) and from child elements holding text. */
  static void fill(Object bean, Element element) {
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr)attributes.item(i);
      setField(bean, attr.getName(), attr.getValue());
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && ((Element)child).getElementsByTagName("*").getLength() == 0) {
        setField(bean, child.getNodeName(), child.getTextContent().trim());
      }
    }
  }

  private static void setField(Object bean, String name, String value) {
    StringBuilder fieldName = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '-' && i + 1 < name.length()) fieldName.append(Character.toUpperCase(name.charAt(++i))); else fieldName.append(c);
    }
    for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      // Fields are found by name only (a-b as aB or myAB), and only String, boolean and int ones
      // are set; the platform also binds by @Attribute and @Tag names.
      for (String candidate : new String[]{fieldName.toString(), "my" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1)}) {
        try {
          Field field = c.getDeclaredField(candidate);
          field.setAccessible(true);
          Class<?> type = field.getType();
          if (type == String.class) field.set(bean, value);
          else if (type == boolean.class || type == Boolean.class) field.set(bean, Boolean.parseBoolean(value));
          else if (type == int.class || type == Integer.class) field.set(bean, Integer.parseInt(value.trim()));
          else continue;
          return;
        }
        catch (NoSuchFieldException ignored) { }
        catch (IllegalAccessException | NumberFormatException e) {
          throw new ExtensionsAreaImpl.ExtensionCreationException("cannot set " + name + " on " + bean.getClass().getName(), e);
        }
      }
    }
  }
}

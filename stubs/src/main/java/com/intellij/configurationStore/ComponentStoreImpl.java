// Stand-in for the host IDE's settings store, for the components kept in a project's folder (project components in .idea, by
// default in misc.xml; module components in .idea/MODULE.iml): a component's state is read from its file when the component is
// created (the <component name="..."> element its @State names) and written back when the program ends (or when save() is asked).
package com.intellij.configurationStore;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ComponentStoreImpl {
  private static final Map<Path, Map<String, PersistentStateComponent<?>>> ourComponents = new LinkedHashMap<>();
  private static boolean ourHookAdded;

  private ComponentStoreImpl() { }

  /** Reads the component's state from the file (when it has one there) and keeps the component for saving. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static synchronized void initComponent(Object component, Path file, String rootTag) {
    State state = component.getClass().getAnnotation(State.class);
    if (!(component instanceof PersistentStateComponent) || state == null) return;
    PersistentStateComponent stateComponent = (PersistentStateComponent)component;
    ourComponents.computeIfAbsent(file, f -> new LinkedHashMap<>()).put(state.name(), stateComponent);
    if (!ourHookAdded) {
      ourHookAdded = true;
      // This stub writes states from a JVM shutdown hook, added once the first component is kept;
      // the IDE saves settings itself, when asked and on exit, not from a hook.
      Runtime.getRuntime().addShutdownHook(new Thread(ComponentStoreImpl::save, "settings store"));
    }
    Element stored = read(file, rootTag).get(state.name());
    Object current = stateComponent.getState();
    if (stored == null || current == null) return;
    try {
      Object loaded = current.getClass().getDeclaredConstructor().newInstance();
      XmlSerializer.deserializeInto(loaded, stored);
      stateComponent.loadState(loaded);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot read the state of " + component.getClass().getName(), e);
    }
  }

  /**
   * Reads the state of a component whose state is an element (a project's component in .idea) from the file, when it has one
   * there; of these the store writes back (when it changed) only a project's component that keeps the element it is handed (one
   * without a state of its own). A project's component whose state is a bean (made from its state class while it has none) is read from
   * the file too, and written back when it changed, the file's other components kept.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void loadElementState(Object component, Path file, String rootTag) {
    State state = component.getClass().getAnnotation(State.class);
    if (!(component instanceof PersistentStateComponent) || state == null) return;
    // a project's component that keeps the element it is handed as its state (it has none yet) is written back when it changed
    boolean keepsElement = ((PersistentStateComponent)component).getState() == null && isElementState(component);
    Object current = ((PersistentStateComponent)component).getState();
    if (!(current instanceof Element) && !keepsElement) {
      // a project's component whose state is a bean
      Element stored;
      synchronized (ComponentStoreImpl.class) {
        stored = read(file, rootTag).get(state.name());
      }
      if (stored != null) {
        Object loaded = current != null ? newInstance(current.getClass()) : newState((PersistentStateComponent<?>)component);
        XmlSerializer.deserializeInto(loaded, stored);
        ((PersistentStateComponent)component).loadState(loaded);
      }
      Object loadedState = ((PersistentStateComponent)component).getState();
      synchronized (ComponentStoreImpl.class) {
        ourElementComponents.add(new Object[]{file, state.name(), component, loadedState == null ? null : text(element(state.name(), loadedState))});
        addHook();
      }
      return;
    }
    if (!(current instanceof Element) && !keepsElement) return;
    Element stored;
    synchronized (ComponentStoreImpl.class) {
      stored = read(file, rootTag).get(state.name());
      if (keepsElement) {
        ourElementComponents.add(new Object[]{file, state.name(), component, stored == null ? null : text(stored)});
        addHook();
      }
    }
    if (stored != null) ((PersistentStateComponent)component).loadState((Element)stored.clone());
  }

  /** Project components written back: file, name, component, the stored text. */
  private static final java.util.List<Object[]> ourElementComponents = new java.util.ArrayList<>();

  /** A new bean of the class a component's state is (the type argument of PersistentStateComponent, on its class or a superclass). */
  public static Object newState(PersistentStateComponent<?> component) {
    for (Class<?> aClass = component.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
      for (java.lang.reflect.Type type : aClass.getGenericInterfaces()) {
        if (type instanceof java.lang.reflect.ParameterizedType && ((java.lang.reflect.ParameterizedType)type).getRawType() == PersistentStateComponent.class) {
          return newInstance((Class<?>)((java.lang.reflect.ParameterizedType)type).getActualTypeArguments()[0]);
        }
      }
    }
    throw new IllegalStateException(component.getClass().getName() + " names no state class");
  }

  private static Object newInstance(Class<?> stateClass) {
    try {
      java.lang.reflect.Constructor<?> constructor = stateClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make a state " + stateClass.getName(), e);
    }
  }

  /** The component element of a state: the element, or the bean serialized. */
  private static Element element(String name, Object state) {
    Element element = state instanceof Element ? (Element)((Element)state).clone() : XmlSerializer.serialize(state);
    return element.setName("component").setAttribute("name", name);
  }

  private static boolean isElementState(Object component) {
    for (java.lang.reflect.Method method : component.getClass().getMethods()) {
      if (method.getName().equals("loadState") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Element.class) return true;
    }
    return false;
  }

  private static void addHook() {
    if (!ourHookAdded) {
      ourHookAdded = true;
      Runtime.getRuntime().addShutdownHook(new Thread(ComponentStoreImpl::save, "settings store"));
    }
  }

  private static String text(Element element) {
    return new XMLOutputter(Format.getPrettyFormat()).outputString(element);
  }

  /** Writes the project components' states that changed into their files, the file's other components kept. */
  @SuppressWarnings("rawtypes")
  private static void saveElementStates() {
    for (Object[] kept : ourElementComponents) {
      Path file = (Path)kept[0];
      Object state = ((PersistentStateComponent)kept[2]).getState();
      if (state == null || !Files.isDirectory(file.getParent().getParent())) continue;
      Element element = element((String)kept[1], state);
      String now = text(element);
      if (now.equals(kept[3])) continue;
      if (element.getContent().isEmpty() && element.getAttributes().size() == 1 && kept[3] == null) continue;  // the default state is not written
      try {
        Element root = Files.isRegularFile(file) ? (Element)new SAXBuilder().build(file.toFile()).getRootElement().detach()
                                                 : new Element("project").setAttribute("version", "4");
        Element old = null;
        for (Object child : root.getChildren("component")) {
          if (kept[1].equals(((Element)child).getAttributeValue("name"))) old = (Element)child;
        }
        if (old != null) root.setContent(root.indexOf(old), element);
        else root.addContent(element);
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
          new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        }
        kept[3] = now;
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
      }
    }
  }

  /** Writes the states of the components kept into their files. */
  public static synchronized void save() {
    saveElementStates();
    for (Map.Entry<Path, Map<String, PersistentStateComponent<?>>> entry : ourComponents.entrySet()) {
      if (!Files.isDirectory(entry.getKey().getParent().getParent())) continue;  // the project's folder is gone
      Element root = new Element("module").setAttribute("version", "4");
      for (Map.Entry<String, PersistentStateComponent<?>> component : entry.getValue().entrySet()) {
        Object state = component.getValue().getState();
        if (state == null) continue;
        Element element = XmlSerializer.serialize(state);
        if (element.getContent().isEmpty()) continue;  // the default state is not written
        element.setName("component");
        element.setAttribute("name", component.getKey());
        root.addContent(element);
      }
      if (root.getContent().isEmpty() && !Files.exists(entry.getKey())) continue;
      try {
        Files.createDirectories(entry.getKey().getParent());
        try (OutputStream out = Files.newOutputStream(entry.getKey())) {
          new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        }
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  private static Map<String, Element> read(Path file, String rootTag) {
    Map<String, Element> result = new LinkedHashMap<>();
    if (!Files.isRegularFile(file)) return result;
    try {
      Element root = new SAXBuilder().build(file.toFile()).getRootElement();
      if (!root.getName().equals(rootTag)) return result;
      for (Object child : root.getChildren("component")) result.put(((Element)child).getAttributeValue("name"), (Element)child);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
    }
    return result;
  }
}

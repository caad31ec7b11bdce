// Stand-in for the host IDE's settings store, for the components kept in a project's folder (module components in
// .idea/MODULE.iml): a component's state is read from its file when the component is created (the <component name="..."> element
// its @State names) and written back when the program ends (or when save() is asked).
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
   * there; the store does not write such a component back.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void loadElementState(Object component, Path file, String rootTag) {
    State state = component.getClass().getAnnotation(State.class);
    if (!(component instanceof PersistentStateComponent) || state == null || !(((PersistentStateComponent)component).getState() instanceof Element)) return;
    Element stored;
    synchronized (ComponentStoreImpl.class) {
      stored = read(file, rootTag).get(state.name());
    }
    if (stored != null) ((PersistentStateComponent)component).loadState((Element)stored.clone());
  }

  /** Writes the states of the components kept into their files. */
  public static synchronized void save() {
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

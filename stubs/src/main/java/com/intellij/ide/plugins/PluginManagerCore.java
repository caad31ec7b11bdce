// Stand-in for the host IDE's platform: reads the descriptors and fills the registries. The host's own descriptor META-INF/host.xml
// (in stubs) declares the host's extension points; then every META-INF/plugin.xml on the class path is
// a part: <plugin><id>NNN_x</id> with <extensionPoints>, <extensions defaultExtensionNs="...">,
// <application-components>, <project-components> and <actions>; <depends config-file="x.xml"> adds
// META-INF/x.xml. Loading happens once, when a registry is first read (or when the start asks).
package com.intellij.ide.plugins;

import com.intellij.ide.plugins.PluginDescriptorImpl.Registration;
import com.intellij.openapi.actionSystem.impl.ActionManagerImpl;
import com.intellij.openapi.actionSystem.impl.ActionManagerImpl.ActionStub;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceDescriptor;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.components.impl.ComponentManagerImpl.ComponentConfig;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.project.Project;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class PluginManagerCore {
  public static final String HOST_DESCRIPTOR = "META-INF/host.xml";
  public static final String PLUGIN_DESCRIPTOR = "META-INF/plugin.xml";

  /**
   * How an extension of a point is created when the start makes it, where creating the extension
   * object is not all (a service is made by the application or the project). Other points: the bean or
   * the implementation class is created, and for a bean that creates an instance (language, class and
   * file type beans), that instance too.
   */
  public static final Map<String, BiFunction<ExtensionPointImpl<?>.Adapter, Project, Object>> EXTENSION_CREATORS = new HashMap<>();

  static {
    EXTENSION_CREATORS.put("com.intellij.applicationService",
                           (adapter, project) -> ((ComponentManagerImpl)ApplicationManager.getApplication()).createService((ServiceDescriptor)adapter.create()));
    EXTENSION_CREATORS.put("com.intellij.projectConfigurable",
                           (adapter, project) -> ((com.intellij.openapi.options.ConfigurableEP)adapter.create()).createConfigurable(project));
    EXTENSION_CREATORS.put("com.intellij.projectService",
                           (adapter, project) -> ((ComponentManagerImpl)project).createService((ServiceDescriptor)adapter.create()));
    // a tool window is registered with each project and filled by its factory
    EXTENSION_CREATORS.put("com.intellij.toolWindow",
                           (adapter, project) -> ((com.intellij.openapi.wm.ToolWindowEP)adapter.create()).registerFor(project));
    // the steps before a run are made per project
    EXTENSION_CREATORS.put("com.intellij.stepsBeforeRunProvider", (adapter, project) -> adapter.createFor(project));
    // so are the policies that leave folders out of a project's content
    EXTENSION_CREATORS.put("com.intellij.directoryIndexExcludePolicy", (adapter, project) -> adapter.createFor(project));
    // an activity run once a project has opened: the start runs it as it opens the project
    EXTENSION_CREATORS.put("com.intellij.postStartupActivity", (adapter, project) -> {
      com.intellij.openapi.startup.StartupActivity activity = (com.intellij.openapi.startup.StartupActivity)adapter.createFully();
      activity.runActivity(project);
      return activity;
    });
    // a server type brings the run configuration type deploying to its servers
    EXTENSION_CREATORS.put("com.intellij.remoteServer.type", (adapter, project) -> {
      com.intellij.remoteServer.ServerType<?> type = (com.intellij.remoteServer.ServerType<?>)adapter.createFully();
      com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType.getInstance(type);
      return type;
    });
  }

  private static final List<PluginDescriptorImpl> ourPlugins = new ArrayList<>();
  private static final List<ComponentConfig> ourProjectComponents = new ArrayList<>();
  private static PluginDescriptorImpl ourHost;
  private static volatile boolean ourLoaded;

  private PluginManagerCore() { }

  /** Whether the host runs from a development checkout of its own sources: the stand-in never does. */
  public static boolean isRunningFromSources() { return false; }

  public static void ensureLoaded() {
    if (ourLoaded) return;
    synchronized (PluginManagerCore.class) {
      if (ourLoaded) return;
      ourLoaded = true;
      load();
    }
  }

  /** The parts, by id. */
  public static List<PluginDescriptorImpl> getLoadedPlugins() {
    ensureLoaded();
    return Collections.unmodifiableList(ourPlugins);
  }

  public static PluginDescriptorImpl getHost() {
    ensureLoaded();
    return ourHost;
  }

  public static List<ComponentConfig> getProjectComponents() {
    ensureLoaded();
    return ourProjectComponents;
  }

  private static void load() {
    ClassLoader loader = PluginManagerCore.class.getClassLoader();
    List<Element> roots = new ArrayList<>();
    try {
      URL hostUrl = loader.getResource(HOST_DESCRIPTOR);
      if (hostUrl != null) {
        Element root = parse(hostUrl);
        ourHost = new PluginDescriptorImpl(text(root, "id", "com.intellij"), text(root, "name", "host"), hostUrl);
        roots.add(root);
      }
      for (URL url : Collections.list(loader.getResources(PLUGIN_DESCRIPTOR))) {
        try {
          Element root = parse(url);
          String id = text(root, "id", url.toString());
          // A part reached twice (its classes folder and its jar, through another part's class path) is read once.
          if (ourPlugins.stream().anyMatch(p -> p.getPluginId().getIdString().equals(id))) continue;
          ourPlugins.add(new PluginDescriptorImpl(id, text(root, "name", ""), url));
          roots.add(root);
        }
        catch (Exception e) {
          PluginDescriptorImpl broken = new PluginDescriptorImpl(url.toString(), "", url);
          broken.myErrors.add("cannot read " + url + ": " + e);
          ourPlugins.add(broken);
          roots.add(null);
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read the descriptors", e);
    }
    List<PluginDescriptorImpl> all = new ArrayList<>();
    if (ourHost != null) all.add(ourHost);
    all.addAll(ourPlugins);
    // Extension points first (of every descriptor), so that any part may extend any other.
    for (int i = 0; i < all.size(); i++) if (roots.get(i) != null) forEachPart(all.get(i), roots.get(i), PluginManagerCore::readExtensionPoints);
    for (int i = 0; i < all.size(); i++) if (roots.get(i) != null) forEachPart(all.get(i), roots.get(i), PluginManagerCore::readRest);
    ourPlugins.sort(Comparator.comparing(p -> p.getPluginId().getIdString()));
  }

  private interface Reader { void read(PluginDescriptorImpl plugin, Element root); }

  /** Reads the descriptor and the files its depends elements name with config-file. */
  private static void forEachPart(PluginDescriptorImpl plugin, Element root, Reader reader) {
    reader.read(plugin, root);
    // Only config-file is used here: a part with a missing required dependency still loads,
    // whereas the host would disable it.
    for (Element depends : children(root, "depends")) {
      String configFile = depends.getAttribute("config-file");
      if (configFile.isEmpty()) continue;
      try {
        reader.read(plugin, parse(new URL(plugin.getUrl(), configFile)));
      }
      catch (Exception e) {
        if (!"true".equals(depends.getAttribute("optional"))) plugin.myErrors.add("cannot read " + configFile + ": " + e);
      }
    }
  }

  private static void readExtensionPoints(PluginDescriptorImpl plugin, Element root) {
    for (Element points : children(root, "extensionPoints")) {
      for (Element point : children(points, "extensionPoint")) {
        String name = point.getAttribute("qualifiedName");
        if (name.isEmpty()) name = plugin.getPluginId().getIdString() + "." + point.getAttribute("name");
        boolean bean = !point.getAttribute("beanClass").isEmpty();
        String className = bean ? point.getAttribute("beanClass") : point.getAttribute("interface");
        ExtensionsAreaImpl.getInstance().registerExtensionPoint(name, className, bean, plugin);
        // a point of the project's area (area="IDEA_PROJECT"): its extensions are made for each project
        if ("IDEA_PROJECT".equals(point.getAttribute("area"))) EXTENSION_CREATORS.putIfAbsent(name, (adapter, project) -> adapter.createFor(project));
      }
    }
  }

  private static void readRest(PluginDescriptorImpl plugin, Element root) {
    for (Element extensions : children(root, "extensions")) {
      String ns = extensions.getAttribute("defaultExtensionNs");
      if (ns.isEmpty()) ns = extensions.getAttribute("xmlns");
      for (Element element : children(extensions, null)) readExtension(plugin, ns, element);
    }
    for (Element components : children(root, "application-components")) {
      for (Element component : children(components, "component")) {
        ComponentConfig config = componentConfig(plugin, component);
        ComponentManagerImpl application = (ComponentManagerImpl)ApplicationManager.getApplication();
        application.registerComponent(config);
        plugin.myRegistrations.add(new Registration("application-component", config.implementationClass, p -> application.createComponent(config)));
      }
    }
    for (Element components : children(root, "project-components")) {
      for (Element component : children(components, "component")) {
        ComponentConfig config = componentConfig(plugin, component);
        ourProjectComponents.add(config);
        plugin.myRegistrations.add(new Registration("project-component", config.implementationClass,
                                                    p -> ((ComponentManagerImpl)p).createComponent(config)));
      }
    }
    for (Element actions : children(root, "actions")) readActions(plugin, actions, null);
  }

  private static void readExtension(PluginDescriptorImpl plugin, String ns, Element element) {
    String tag = element.getTagName();
    String name = ns.isEmpty() ? tag : ns + "." + tag;
    ExtensionPointImpl<?> point = ExtensionsAreaImpl.getInstance().getExtensionPoint(name);
    ExtensionPointImpl<?>.Adapter adapter = point.registerExtension(element, plugin);
    BiFunction<ExtensionPointImpl<?>.Adapter, Project, Object> creator = EXTENSION_CREATORS.get(name);
    String kind = name.startsWith("com.intellij.") ? name.substring("com.intellij.".length()) : name;
    Registration registration = new Registration(kind, label(element), p -> creator != null ? creator.apply(adapter, p) : adapter.createFully());
    registration.preload = kind.equals("applicationService") && "true".equals(element.getAttribute("preload"));
    plugin.myRegistrations.add(registration);
  }

  private static final String[] KEY_ATTRIBUTES = {"language", "forClass", "name", "key", "id", "filetype", "extensions"};
  private static final String[] CLASS_ATTRIBUTES = {"implementationClass", "implementation", "serviceImplementation", "class", "instance",
    "factoryClass", "provider", "fieldName"};

  private static String label(Element element) {
    String key = first(element, KEY_ATTRIBUTES), impl = first(element, CLASS_ATTRIBUTES);
    if (impl.isEmpty()) impl = text(element, "className", ""); // an intention names its class in a child element
    return key.isEmpty() ? impl : impl.isEmpty() ? key : key + " -> " + impl;
  }

  private static String first(Element element, String[] attributes) {
    for (String a : attributes) if (!element.getAttribute(a).isEmpty()) return element.getAttribute(a);
    return "";
  }

  private static ComponentConfig componentConfig(PluginDescriptorImpl plugin, Element component) {
    return new ComponentConfig(text(component, "interface-class", null), text(component, "implementation-class", null), plugin);
  }

  private static void readActions(PluginDescriptorImpl plugin, Element parent, ActionStub group) {
    ActionManagerImpl manager = ActionManagerImpl.INSTANCE;
    for (Element element : children(parent, null)) {
      String tag = element.getTagName();
      if (tag.equals("reference")) {
        String ref = element.getAttribute("ref").isEmpty() ? element.getAttribute("id") : element.getAttribute("ref");
        if (group != null) group.children.add(ref);
        continue;
      }
      // Separators and other tags are skipped, unlike the host, which puts separators into their
      // groups.
      if (!tag.equals("action") && !tag.equals("group")) continue;
      String id = element.getAttribute("id").isEmpty() ? element.getAttribute("class") : element.getAttribute("id");
      ActionStub stub = new ActionStub(id, element.getAttribute("class"), element.getAttribute("text"), plugin);
      manager.registerStub(stub);
      if (group != null) group.children.add(id);
      if (tag.equals("group")) readActions(plugin, element, stub);
      for (Element add : children(element, "add-to-group")) manager.addToGroup(add.getAttribute("group-id"), id);
      plugin.myRegistrations.add(new Registration(tag, id + (stub.className.isEmpty() ? "" : " -> " + stub.className),
                                                  p -> manager.getAction(id)));
    }
  }

  private static Element parse(URL url) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // xi:include is not followed, unlike the host, which merges included files into the
    // descriptor.
    factory.setXIncludeAware(false);
    try (InputStream in = url.openStream()) {
      return factory.newDocumentBuilder().parse(in).getDocumentElement();
    }
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (tag == null || tag.equals(((Element)n).getTagName()))) result.add((Element)n);
    }
    return result;
  }

  private static String text(Element parent, String tag, String defaultValue) {
    List<Element> found = children(parent, tag);
    return found.isEmpty() ? defaultValue : found.get(0).getTextContent().trim();
  }
}

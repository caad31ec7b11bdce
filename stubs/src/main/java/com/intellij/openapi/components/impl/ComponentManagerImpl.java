// Stand-in for the host IDE's platform: base of the application and the project: services (from the descriptors' applicationService or
// projectService extensions) and components, each created once when first asked for.
package com.intellij.openapi.components.impl;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.ServiceDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
  private final ExtensionPointName<ServiceDescriptor> myServiceEp;
  private final Map<String, Object> myInstances = new ConcurrentHashMap<>();
  private final Map<String, ComponentConfig> myComponents = new LinkedHashMap<>();
  private final MessageBus myMessageBus;

  protected ComponentManagerImpl(String serviceEpName) { this(serviceEpName, null); }

  /** The bus's parent is the bus of the manager above (a project's is the application's). */
  protected ComponentManagerImpl(String serviceEpName, MessageBus parentBus) {
    myServiceEp = ExtensionPointName.create(serviceEpName);
    myMessageBus = new MessageBus(parentBus);
  }

  @Override
  public MessageBus getMessageBus() { return myMessageBus; }

  /** Puts an instance in place of the service the class names (as a test's setup does). */
  public void registerServiceInstance(Class<?> serviceClass, Object instance) { myInstances.put(serviceClass.getName(), instance); }

  @Override
  public <T> T getComponent(Class<T> componentClass) {
    ComponentConfig config;
    synchronized (this) {
      config = myComponents.get(componentClass.getName());
    }
    return config == null ? null : componentClass.cast(createComponent(config));
  }

  /** Called once on a newly created service. */
  protected void serviceCreated(Object service) { }

  /** Called once on a newly created component: a BaseComponent is initialized. */
  protected void componentCreated(Object component) {
    if (component instanceof com.intellij.openapi.components.BaseComponent) ((com.intellij.openapi.components.BaseComponent)component).initComponent();
  }

  /** A component a descriptor registers (application-components or project-components). */
  public static final class ComponentConfig {
    public final String interfaceClass;
    public final String implementationClass;
    public final PluginDescriptor plugin;

    public ComponentConfig(String interfaceClass, String implementationClass, PluginDescriptor plugin) {
      this.interfaceClass = interfaceClass != null && !interfaceClass.isEmpty() ? interfaceClass : implementationClass;
      this.implementationClass = implementationClass;
      this.plugin = plugin;
    }
  }

  /** The arguments a service's or component's constructor may take (the project, for a project). */
  protected Object[] constructorArguments() { return new Object[0]; }

  @Override
  public <T> T getService(Class<T> serviceClass) {
    Object instance = myInstances.get(serviceClass.getName());
    if (instance == null) {
      ServiceDescriptor descriptor = findService(serviceClass.getName());
      if (descriptor == null) return null;
      instance = createService(descriptor);
    }
    return serviceClass.cast(instance);
  }

  public ServiceDescriptor findService(String className) {
    ServiceDescriptor found = null;
    for (ServiceDescriptor d : myServiceEp.getExtensionList()) {
      if (className.equals(d.getInterface()) && (found == null || d.overrides)) found = d;
    }
    return found;
  }

  public List<ServiceDescriptor> getServiceDescriptors() { return myServiceEp.getExtensionList(); }

  /** Creates (once) the service the descriptor registers. */
  public Object createService(ServiceDescriptor descriptor) {
    Object[] created = new Object[1];
    Object instance = instance(descriptor.getInterface(), descriptor.getImplementation(), descriptor.getPluginDescriptor(), created);
    if (created[0] != null) serviceCreated(created[0]);
    // a service that holds something is disposed with its application or project
    if (created[0] instanceof com.intellij.openapi.Disposable) com.intellij.openapi.util.Disposer.register(this, (com.intellij.openapi.Disposable)created[0]);
    return instance;
  }

  public synchronized void registerComponent(ComponentConfig config) { myComponents.put(config.interfaceClass, config); }

  public synchronized List<ComponentConfig> getComponentConfigs() { return new ArrayList<>(myComponents.values()); }

  /** Creates (once) the component the config registers. */
  public Object createComponent(ComponentConfig config) {
    Object[] created = new Object[1];
    Object instance = instance(config.interfaceClass, config.implementationClass, config.plugin, created);
    if (created[0] != null) componentCreated(created[0]);
    return instance;
  }

  /** The instance asked for by the interface name, created (once) from the implementation class. */
  private synchronized Object instance(String interfaceName, String implementationClass, PluginDescriptor plugin, Object[] created) {
    Object instance = myInstances.get(interfaceName);
    if (instance == null) {
      instance = ExtensionsAreaImpl.instantiate(implementationClass, plugin, constructorArguments());
      myInstances.put(interfaceName, instance);
      created[0] = instance;
    }
    return instance;
  }
}

// Stand-in for the host IDE's platform: the services of a module (extension point moduleService), each created once per module with
// the module as its constructor's argument; a persistent one's state is kept in the module's file (.idea/MODULE.iml).
package com.intellij.openapi.module;

import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.openapi.components.ServiceDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.util.Key;

import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleServiceManager {
  private static final ExtensionPointName<ServiceDescriptor> EP_NAME = ExtensionPointName.create("com.intellij.moduleService");
  private static final Key<Map<String, Object>> SERVICES = Key.create("module.services");

  private ModuleServiceManager() { }

  public static <T> T getService(Module module, Class<T> serviceClass) {
    synchronized (module) {
      Map<String, Object> services = module.getUserData(SERVICES);
      if (services == null) {
        services = new ConcurrentHashMap<>();
        module.putUserData(SERVICES, services);
      }
      Object service = services.get(serviceClass.getName());
      if (service == null) {
        ServiceDescriptor descriptor = null;
        for (ServiceDescriptor d : EP_NAME.getExtensionList()) if (serviceClass.getName().equals(d.getInterface())) descriptor = d;
        if (descriptor == null) return null;
        service = ExtensionsAreaImpl.instantiate(descriptor.getImplementation(), descriptor.getPluginDescriptor(), module);
        services.put(serviceClass.getName(), service);
        String base = module.getProject().getBasePath();
        if (base != null) ComponentStoreImpl.initComponent(service, Paths.get(base, ".idea", module.getName() + ".iml"), "module");
      }
      return serviceClass.cast(service);
    }
  }
}

// Stand-in for the host IDE's platform: a project's run configurations: each stored one (<configuration type=... factoryName=... name=...>, as in the
// project's .run/*.run.xml files, read when first asked for and again when changed) is made by its registered type and factory and reads its own settings; the steps
// before its run (<method v="2"><option name="PROVIDER-ID" enabled="true" .../></method>) are made by their providers and read their state.
package com.intellij.execution.impl;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RunManagerImpl extends RunManager {
  private static final Logger LOG = Logger.getInstance(RunManagerImpl.class);

  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private final Map<RunConfiguration, List<BeforeRunTask<?>>> myBeforeRunTasks = new IdentityHashMap<>();
  private RunnerAndConfigurationSettings mySelected;
  /** The stored files read, with the time each had then and what they stored. */
  private final Map<File, Long> myLoaded = new java.util.HashMap<>();
  private final Map<File, RunnerAndConfigurationSettings> myStored = new java.util.HashMap<>();

  public RunManagerImpl(Project project) {
    myProject = project;
  }

  public static RunManagerImpl getInstanceImpl(Project project) {
    return (RunManagerImpl)getInstance(project);
  }

  /** Reads the project's stored configurations not read yet or changed since (a file that cannot be read is left out). */
  private synchronized void ensureLoaded() {
    File[] files = myProject.getBasePath() == null ? null : new File(myProject.getBasePath(), ".run").listFiles((dir, name) -> name.endsWith(".run.xml"));
    if (files == null) return;
    java.util.Arrays.sort(files);
    for (File file : files) {
      try {
        readStored(file);
      }
      catch (Exception e) {
        LOG.warn("Cannot read the run configuration " + file + ": " + e.getMessage());
      }
    }
  }

  /** The configuration the file stores (read again when the file changed), one of the project's configurations. */
  public synchronized RunnerAndConfigurationSettings readStored(File file) throws Exception {
    File key = file.getAbsoluteFile();
    if (Long.valueOf(key.lastModified()).equals(myLoaded.get(key))) return myStored.get(key);
    RunnerAndConfigurationSettings settings = readConfiguration(new SAXBuilder().build(key).getRootElement());
    myLoaded.put(key, key.lastModified());
    myStored.put(key, settings);
    put(settings);
    return settings;
  }

  /** The configuration the element (a <configuration>, or a component holding one) stores, with its steps before the run. */
  public RunnerAndConfigurationSettings readConfiguration(Element root) throws InvalidDataException {
    Element element = root.getName().equals("configuration") ? root : root.getChild("configuration");
    if (element == null) throw new InvalidDataException("no <configuration> element");
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(element.getAttributeValue("type", ""));
    // An unregistered type throws here; the platform keeps such a configuration as an unknown one
    // instead.
    if (type == null) throw new InvalidDataException("no registered run configuration type " + element.getAttributeValue("type"));
    ConfigurationFactory factory = null;
    String factoryName = element.getAttributeValue("factoryName");
    for (ConfigurationFactory f : type.getConfigurationFactories()) {
      if (factoryName == null ? factory == null : factoryName.equals(f.getId())) factory = f;
    }
    if (factory == null) throw new InvalidDataException("the type " + type.getId() + " has no factory " + factoryName);
    RunConfiguration configuration = factory.createConfiguration(element.getAttributeValue("name", ""), factory.createTemplateConfiguration(myProject));
    expandMacros(element, myProject.getBasePath());
    configuration.readExternal(element);
    List<BeforeRunTask<?>> tasks = new ArrayList<>();
    Element method = element.getChild("method");
    if (method != null) {
      for (Object child : method.getChildren("option")) {
        BeforeRunTask<?> task = readTask(configuration, (Element)child);
        if (task != null) tasks.add(task);
      }
    }
    synchronized (this) {
      myBeforeRunTasks.put(configuration, tasks);
    }
    return new RunnerAndConfigurationSettingsImpl(configuration);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private BeforeRunTask<?> readTask(RunConfiguration configuration, Element option) {
    for (BeforeRunTaskProvider<?> provider : BeforeRunTaskProvider.EXTENSION_POINT_NAME.getExtensionList(myProject)) {
      if (!provider.getId().toString().equals(option.getAttributeValue("name"))) continue;
      BeforeRunTask task = provider.createTask(configuration);
      if (task == null) return null;
      task.setEnabled(!"false".equals(option.getAttributeValue("enabled")));
      if (task instanceof PersistentStateComponent) {
        PersistentStateComponent component = (PersistentStateComponent)task;
        Object state = com.intellij.configurationStore.ComponentStoreImpl.newState(component);
        XmlSerializer.deserializeInto(state, option);
        component.loadState(state);
      }
      return task;
    }
    return null;
  }

  /** Puts the project's folder for $PROJECT_DIR$ in the attribute values and texts, as the settings store does before a component reads them. */
  private static void expandMacros(Element element, String projectDir) {
    for (Object attribute : element.getAttributes()) {
      Attribute a = (Attribute)attribute;
      if (projectDir != null && a.getValue().contains("$PROJECT_DIR$")) a.setValue(a.getValue().replace("$PROJECT_DIR$", projectDir));
    }
    if (projectDir != null && element.getChildren().isEmpty() && element.getText().contains("$PROJECT_DIR$")) {
      element.setText(element.getText().replace("$PROJECT_DIR$", projectDir));
    }
    for (Object child : element.getChildren()) expandMacros((Element)child, projectDir);
  }

  /** The steps before the configuration's run. */
  public synchronized List<BeforeRunTask<?>> getBeforeRunTasks(RunConfiguration configuration) {
    List<BeforeRunTask<?>> tasks = myBeforeRunTasks.get(configuration);
    return tasks == null ? Collections.emptyList() : new ArrayList<>(tasks);
  }

  @Override
  public synchronized List<RunnerAndConfigurationSettings> getAllSettings() {
    ensureLoaded();
    return new ArrayList<>(mySettings);
  }

  @Override
  public List<RunConfiguration> getConfigurationsList(ConfigurationType type) {
    List<RunConfiguration> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : getAllSettings()) {
      if (settings.getConfiguration().getType() == type) result.add(settings.getConfiguration());
    }
    return result;
  }

  @Override
  public RunnerAndConfigurationSettings findConfigurationByTypeAndName(ConfigurationType type, String name) {
    for (RunnerAndConfigurationSettings settings : getAllSettings()) {
      if (settings.getConfiguration().getType() == type && settings.getName().equals(name)) return settings;
    }
    return null;
  }

  /** Adds the configuration (in place of a stored one of its type and name). */
  @Override
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    return new RunnerAndConfigurationSettingsImpl(factory.createConfiguration(name, factory.createTemplateConfiguration(myProject)));
  }

  @Override
  public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
    ensureLoaded();
    put(settings);
  }

  private void put(RunnerAndConfigurationSettings settings) {
    mySettings.removeIf(s -> s.getConfiguration().getType() == settings.getConfiguration().getType() && s.getName().equals(settings.getName()));
    mySettings.add(settings);
  }

  @Override
  public synchronized void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    mySelected = settings;
  }

  @Override
  public synchronized RunnerAndConfigurationSettings getSelectedConfiguration() {
    return mySelected;
  }

  private static final class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
    private final RunConfiguration myConfiguration;

    RunnerAndConfigurationSettingsImpl(RunConfiguration configuration) {
      myConfiguration = configuration;
    }

    @Override
    public String getName() {
      return myConfiguration.getName();
    }

    @Override
    public RunConfiguration getConfiguration() {
      return myConfiguration;
    }
  }
}

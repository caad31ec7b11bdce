package com.intellij.docker.exec;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands run in containers, per image, kept with the project.
 */
@State(name = "DockerExecCommands", storages = @Storage("docker.xml"))
public class ExecCommandManager implements PersistentStateComponent<Element> {
  /**
   * Repeats are kept and there is no limit; only loadState clears the list.
   */
  private final List<ExecCommand> myCommands = new ArrayList<>();

  @NotNull
  public static ExecCommandManager getInstance(@NotNull Project project) {
    // One manager per project.
    return ServiceManager.getService(project, ExecCommandManager.class);
  }

  /** The commands run for the image, oldest first. */
  @NotNull
  public synchronized List<ExecCommand> getImageCommands(@Nullable String imageId) {
    List<ExecCommand> result = new ArrayList<>();
    // A null image ID matches nothing: every stored command has an image ID.
    for (ExecCommand command : myCommands) if (Objects.equals(command.getImageId(), imageId)) result.add(command);
    return result;
  }

  /**
   * Every member that reads or writes the list holds this same lock.
   */
  public synchronized void addCommand(@NotNull String imageId, @NotNull String command) {
    myCommands.add(new ExecCommand(imageId, command));
  }

  @Override
  public synchronized Element getState() {
    Element state = new Element("state");
    for (ExecCommand command : myCommands) {
      // One command element per entry, in list order, so loading restores the same order.
      state.addContent(new Element("command").setAttribute("image", command.getImageId()).setAttribute("text", command.getCommand()));
    }
    return state;
  }

  @Override
  public synchronized void loadState(@NotNull Element state) {
    // Loading replaces the list; nothing from before survives.
    myCommands.clear();
    for (Object child : state.getChildren("command")) {
      Element command = (Element)child;
      String image = command.getAttributeValue("image");
      String text = command.getAttributeValue("text");
      // An entry missing either attribute is skipped instead of failing the whole load.
      if (image != null && text != null) myCommands.add(new ExecCommand(image, text));
    }
  }
}

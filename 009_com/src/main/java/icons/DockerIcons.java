/*
 * Holds the Docker plugin's icons as static constants that the rest of the plugin can share. Each
 * constant is loaded through the private load helper from a resource path under "/icons/", and the
 * files there are a mix of PNG and SVG. All constants are set once, when the class is first
 * initialized. Adding an icon takes both a new field and a matching resource file at that path.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class DockerIcons {
  /**
   * Resolves the path through IconLoader with this class as the anchor, so resources are looked up
   * through this class's class loader.
   */
  private static Icon load(String path) {
    return IconLoader.getIcon(path, DockerIcons.class);
  }

  /**
   * The field name matches the file name exactly and is spelled as it stands; renaming the field
   * breaks every caller, and renaming the file breaks this lookup.
   */
  public static final Icon ConnecToDockerMachine = load("/icons/ConnecToDockerMachine.png");
  public static final Icon ContainersList_1 = load("/icons/ContainersList_1.png");
  public static final Icon ContainersList_2 = load("/icons/ContainersList_2.svg");
  public static final Icon ContainersList_3 = load("/icons/ContainersList_3.svg");
  public static final Icon CreateContainer = load("/icons/CreateContainer.png");
  public static final Icon DeleteImage = load("/icons/DeleteImage.png");
  public static final Icon Docker = load("/icons/Docker.svg");
  public static final Icon Docker_toolwin = load("/icons/Docker_toolwin.svg");
  public static final Icon DockerCompose = load("/icons/DockerCompose.svg");
  public static final Icon DockerComposeDeploymentSource = load("/icons/DockerComposeDeploymentSource.png");
  /**
   * Icons with numbered suffixes are separate resource files that are loaded on their own, and a
   * suffix tells nothing about which one is used where.
   */
  public static final Icon DockerFile_1 = load("/icons/DockerFile_1.svg");
  public static final Icon DockerFile_2 = load("/icons/DockerFile_2.png");
  public static final Icon DockerMachine_1 = load("/icons/DockerMachine_1.png");
  public static final Icon DockerMachine_2 = load("/icons/DockerMachine_2.png");
  public static final Icon ImagesList_1 = load("/icons/ImagesList_1.png");
  public static final Icon ImagesList_2 = load("/icons/ImagesList_2.svg");
  public static final Icon OfflineDockerMachine_1 = load("/icons/OfflineDockerMachine_1.png");
  public static final Icon OfflineDockerMachine_2 = load("/icons/OfflineDockerMachine_2.png");
  public static final Icon OfflineDockerMachine_3 = load("/icons/OfflineDockerMachine_3.png");
  public static final Icon PullImage = load("/icons/PullImage.svg");
  public static final Icon PushImage = load("/icons/PushImage.svg");
  public static final Icon RestartContainer_1 = load("/icons/RestartContainer_1.png");
  public static final Icon RestartContainer_2 = load("/icons/RestartContainer_2.png");
  public static final Icon SingleImage = load("/icons/SingleImage.svg");
  public static final Icon SingleRunningContainer = load("/icons/SingleRunningContainer.svg");
  public static final Icon SingleStoppedContainer = load("/icons/SingleStoppedContainer.svg");
  public static final Icon StartContainer_1 = load("/icons/StartContainer_1.png");
  public static final Icon StartContainer_2 = load("/icons/StartContainer_2.png");
  public static final Icon StopContainer_1 = load("/icons/StopContainer_1.png");
  public static final Icon StopContainer_2 = load("/icons/StopContainer_2.png");
  public static final Icon UntaggedImage1 = load("/icons/UntaggedImage1.png");
  public static final Icon UntaggedImage2 = load("/icons/UntaggedImage2.png");
}

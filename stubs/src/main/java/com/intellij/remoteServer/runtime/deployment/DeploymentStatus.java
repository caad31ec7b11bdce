// Stand-in for the host IDE's remote-server framework: the state of a deployment: its icon, text and whether it is on its way.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class DeploymentStatus {
  /**
   * Every status here has the same empty 16-pixel icon, while the platform gives each status its
   * own icon.
   */
  public static final DeploymentStatus DEPLOYED = new DeploymentStatus(EmptyIcon.ICON_16, "Deployed", false);
  public static final DeploymentStatus NOT_DEPLOYED = new DeploymentStatus(EmptyIcon.ICON_16, "Not deployed", false);
  public static final DeploymentStatus DEPLOYING = new DeploymentStatus(EmptyIcon.ICON_16, "Deploying", true);
  public static final DeploymentStatus UNDEPLOYING = new DeploymentStatus(EmptyIcon.ICON_16, "Undeploying", true);

  private final Icon myIcon;
  private final String myPresentableText;
  private final boolean myTransition;

  public DeploymentStatus(Icon icon, String presentableText, boolean transition) {
    myIcon = icon;
    myPresentableText = presentableText;
    myTransition = transition;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getPresentableText() {
    return myPresentableText;
  }

  public boolean isTransition() {
    return myTransition;
  }

  @Override
  public String toString() {
    return myPresentableText;
  }
}

// Stand-in for the host IDE's remote-access framework: the credentials of a Vagrant machine: its folder and machine name.
package com.intellij.remote;

public class VagrantBasedCredentialsHolder {
  private String myVagrantFolder;
  private String myMachineName;

  public VagrantBasedCredentialsHolder() { }

  public VagrantBasedCredentialsHolder(String vagrantFolder, String machineName) {
    myVagrantFolder = vagrantFolder;
    myMachineName = machineName;
  }

  public String getVagrantFolder() { return myVagrantFolder; }
  public void setVagrantFolder(String vagrantFolder) { myVagrantFolder = vagrantFolder; }
  public String getMachineName() { return myMachineName; }
  public void setMachineName(String machineName) { myMachineName = machineName; }

  public String getCredentialsId() { return "vagrant://" + myVagrantFolder + (myMachineName == null ? "" : "@" + myMachineName); }
}

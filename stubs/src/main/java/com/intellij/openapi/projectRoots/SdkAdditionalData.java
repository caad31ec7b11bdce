// Stand-in for the host IDE's platform: what an SDK's type keeps beside its name and home path.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}

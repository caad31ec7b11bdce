/*
 * Supplies Docker Compose connection details for a remote Python SDK. The compose file paths and
 * service name come from the held credentials, and the account name is reported to the base Docker
 * class. The environment map and an identifier are derived from these on each call.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.python.docker.PyBaseDockerProcessConnectionData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class PyDockerComposeProcessConnectionData extends PyBaseDockerProcessConnectionData {
    @NotNull
    private final DockerComposeCredentialsHolder myDockerComposeCredentials;

    public PyDockerComposeProcessConnectionData(@NotNull final PyRemoteSdkAdditionalDataBase commonCredentials,
                                                @NotNull final DockerComposeCredentialsHolder credentials) {
        super(commonCredentials);
        myDockerComposeCredentials = credentials;
    }

    @NotNull
    public List<String> getComposeFilePaths() {
        return myDockerComposeCredentials.getComposeFilePaths();
    }

    @NotNull
    public String getComposeServiceName() {
        return myDockerComposeCredentials.getComposeServiceName();
    }

    @NotNull
    public Map<String, String> getEnvs() {
        // Keys compare case-insensitively, so PATH and Path share one entry. Parent variables go
        // in first, so configured ones with the same name replace their values.
        final TreeMap<String, String> envs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (myDockerComposeCredentials.getEnvs().isPassParentEnvs()) {
            envs.putAll(EnvironmentUtil.getEnvironmentMap());
        }
        envs.putAll(myDockerComposeCredentials.getEnvs().getEnvs());

        // Runs on the merged map, so it sees both the inherited and the configured variables.
        RemoteSdkUtil.remoteIncorrectVariables(envs);
        return envs;
    }

    @NotNull
    public String getId() {
        // For example, files a.yml and b.yml with service web give the hash of "a.yml;b.yml:web"
        // as decimal text. Reordering the files changes the id.
        return String.valueOf((String.join(";", getComposeFilePaths()) + ":" + getComposeServiceName()).hashCode());
    }

    @Override
    protected String getDockerAccountName() {
        return myDockerComposeCredentials.getAccountName();
    }
}

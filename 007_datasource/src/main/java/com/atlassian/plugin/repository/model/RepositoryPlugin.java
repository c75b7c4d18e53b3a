package com.atlassian.plugin.repository.model;

import java.util.List;

public class RepositoryPlugin {
    private String key;
    private List versions;

    public String getKey() {
        return key;
    }

    public List getVersions() {
        return versions;
    }

    /**
     * A released version of the plugin: declared to work on the product builds minBuild to maxBuild,
     * and reported broken on the product builds in brokenBuilds.
     */
    public static class Version {
        private int build;
        private String binary;
        private int minBuild;
        private int maxBuild;
        private List brokenBuilds;

        public int getBuild() {
            return build;
        }

        public String getBinary() {
            return binary;
        }

        public void setBinary(String binary) {
            this.binary = binary;
        }

        public boolean isBroken(int build) {
            return brokenBuilds != null && brokenBuilds.contains(Integer.valueOf(build));
        }

        public boolean isWorking(int build) {
            return minBuild <= build && build <= maxBuild;
        }
    }
}

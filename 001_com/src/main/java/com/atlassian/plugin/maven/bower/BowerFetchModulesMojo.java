/*
 * Maven goal "fetch-modules", runnable without a project, that passes all of its work to the Bower
 * helper from the base mojo.
 */
package com.atlassian.plugin.maven.bower;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Fetches modules to local directory.
 *
 */
@Mojo(name = "fetch-modules", requiresProject = false)
public class BowerFetchModulesMojo extends AbstractBowerMojo {


    @Override
    public void execute() throws MojoExecutionException {
        // The helper comes from getBower() in the base class, so this goal does no setup of its
        // own.
        getBower().fetchModules();
    }

}

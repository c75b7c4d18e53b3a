package com.atlassian.plugin.maven.bower;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Outputs a table of licenses for all the included modules.
 *
 */
@Mojo(name = "licenses", requiresProject = false)
public class BowerLicensesMojo extends AbstractBowerMojo {


    @Override
    public void execute() throws MojoExecutionException {
        // The license table comes entirely from the base class's Bower helper; this mojo adds
        // nothing.
        getBower().showLicenses();
    }

}

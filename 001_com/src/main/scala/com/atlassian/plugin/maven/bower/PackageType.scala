/*
 * Defines a sealed type with exactly two package kinds, Bower and NPM, so compiler checks matches
 * on it for exhaustiveness.
 */
package com.atlassian.plugin.maven.bower

sealed trait PackageType
case object BowerPackage extends PackageType
case object NPMPackage extends PackageType

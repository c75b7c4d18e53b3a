package com.atlassian.plugin.maven.license.provider;

public class DummyCopyrightProvider implements CopyrightProvider {}

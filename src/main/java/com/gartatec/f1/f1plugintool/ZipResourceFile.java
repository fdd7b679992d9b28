package com.gartatec.f1.f1plugintool;

/**
 * An expansion file's resources. F1PluginTool keeps a field of this type that nothing reads yet.
 */
public class ZipResourceFile {
}

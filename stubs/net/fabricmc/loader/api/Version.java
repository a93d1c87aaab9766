// Stand-in for Fabric loader's Version: a mod version as written in its metadata.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}

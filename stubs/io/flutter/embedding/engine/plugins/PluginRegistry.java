// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.PluginRegistry): only the
// members this app calls.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}

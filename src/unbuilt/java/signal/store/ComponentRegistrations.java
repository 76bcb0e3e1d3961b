/*
 * Builds ComponentSpec entries that supply DeviceSettings. createComponent wraps one
 * DeviceSettings built from the name and value in a Provider. createContextComponent instead
 * declares a dependency on Context and hands creation to a DeferredProvider holding the name and
 * settingsProvider.
 */
package signal.store;

import android.content.Context;

import components.ComponentBuilder;
import components.ComponentDependency;
import components.ComponentSpec;

import settings.DeviceSettings;
import settings.SettingsProvider;

import factories.Provider;

import providers.DeferredProvider;

public abstract class ComponentRegistrations {
  public static ComponentSpec createComponent(String settingName, String settingValue) {
    DeviceSettings deviceSettings = new DeviceSettings(settingName, settingValue);
    ComponentBuilder builder = ComponentSpec.builder(DeviceSettings.class);
    builder.type = 1;
    // Every request for this spec is served through the same DeviceSettings instance created
    // above.
    builder.factory = new Provider(deviceSettings);
    return builder.build();
  }

  public static ComponentSpec createContextComponent(String settingName, SettingsProvider settingsProvider) {
    ComponentBuilder builder = ComponentSpec.builder(DeviceSettings.class);
    builder.type = 1;
    builder.add(ComponentDependency.of(Context.class));
    builder.factory = new DeferredProvider(settingName, 10, settingsProvider);
    return builder.build();
  }
}

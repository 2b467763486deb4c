/*
 * Plugs a custom test environment into Robolectric's dependency injector. The constructor binds
 * TestEnvironmentSpec to ProvidersEnvironment, so each sandbox builds that environment instead of
 * the default one. ProvidersEnvironment turns on installing the manifest's content providers.
 * After the application is set up, it also gives the app's package info a signature.
 */
package com.norralix.brand2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import javax.inject.Named;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;

/**
 * Robolectric's runner, but the manifest's content providers are created, as on a device
 * (Picasso and ProcessLifecycleOwner start from theirs), and the app is installed signed, as every
 * installed app is.
 */
public class NorralixTestRunner extends RobolectricTestRunner {

    public NorralixTestRunner(Class<?> testClass) throws InitializationError {
        // Only the environment binding is replaced; the rest of defaultInjector keeps its usual
        // bindings.
        super(testClass, defaultInjector().bind(AndroidSandbox.TestEnvironmentSpec.class,
                new AndroidSandbox.TestEnvironmentSpec(ProvidersEnvironment.class)).build());
    }

    public static class ProvidersEnvironment extends AndroidTestEnvironment {
        public ProvidersEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                                    ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            // Set in the constructor so it is already in place when setUpApplicationState runs.
            setInstallContentProviders(true);
        }

        @Override
        public void setUpApplicationState(String tmpDirName, Configuration config, AndroidManifest appManifest) {
            // The super call must come first, because the application and its package info exist
            // only after it.
            super.setUpApplicationState(tmpDirName, config, appManifest);
            Application app = RuntimeEnvironment.getApplication();
            // Writing into the package manager's internal info means any signature query the app
            // makes for its own package now finds this single entry.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        }
    }
}

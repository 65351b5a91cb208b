package com.telrotec.attgmugi;

import com.telrotec.stubs.ServidorMugi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs a test in Robolectric with the stand-in server up and the app's settings pointed at it
 * before the app loads; the server's classes stay outside the sandbox so that tests and the
 * command line share the one server.
 */
public class CorredorMugi extends RobolectricTestRunner {

    public CorredorMugi(Class<?> clase) throws InitializationError {
        super(clase);
        // Retrofit delivers its callbacks on the main thread only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        ServidorMugi servidor = ServidorMugi.compartido();
        System.setProperty("mugi.api", servidor.getUrlApi());
        System.setProperty("directions.url", servidor.getUrlDirecciones());
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod metodo) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(metodo))
                .doNotAcquirePackage("com.telrotec.stubs")
                .build();
    }
}

package agent.mail;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with Apache HTTP (org.apache.http) taken whole from httpclient on the test
 * classpath: android-all holds a few of its classes, among them the TLS socket factory, which don't fit
 * httpclient's, so that the app's HttpClient could not open an https connection. It has the HTTPS
 * stand-ins' certificate made and trusted before any test, as a TLS context keeps the default trust that
 * it first finds.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            web.Certificates.server();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
    }
}

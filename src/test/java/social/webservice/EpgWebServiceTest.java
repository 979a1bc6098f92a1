/*
 * Checks that registering through upload returns a numeric account id from the server over TLS.
 * The custom runner makes org.apache.http classes come from the httpclient library rather than
 * from android-all.
 */
package social.webservice;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

@RunWith(EpgWebServiceTest.Runner.class)
public class EpgWebServiceTest {
    /** Takes httpclient's own https classes, not the few older org.apache.http ones in android-all. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // doNotAcquirePackage stops Robolectric's sandbox class loader from loading that
            // package itself, so the classes are taken from the parent class path.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    @Test
    public void registrationGetsAnAccountOverTls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE).edit()
                .putString("serverip", InetAddress.getByName("epg.example").getHostAddress()).commit();
        // the stand-in server answers Reister only over TLS
        String uid = new EpgWebService(context).upload("li@example.com", "860000000000001", "token", "secret", "小李");
        // The returned uid is used as the failure message, so a failure shows what came back.
        // "0000" is excluded because it is the default user id TalkAbout sends when there is no
        // account.
        assertTrue(uid, uid.matches("\\d+") && !uid.equals("0000"));
    }
}

package agent.mail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import agent.mail.instantmessanger.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The app starts as Android starts it: the launcher activity binds and starts IMService, and with no
 * accounts yet the first-start screen is shown.
 */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFirstStartScreenWithServiceRunning() throws Exception {
        AppHost app = AppHost.launch();
        IMService service = app.service.get();
        assertTrue(service.isServiceRunning());
        assertNotNull(app.activity.get().getImService());
        assertTrue(app.activity.get().findViewById(R.id.start_settings).isShown());
        app.close();
    }
}

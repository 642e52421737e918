package agent.mail;

import static org.robolectric.Shadows.shadowOf;

import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.IMService;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of starting the app under Robolectric, as Android does it: creates IMService
 * when the launcher activity binds it, delivers the start the activity asks for, and runs the main
 * looper until the service has started and the activity has drawn its screen.
 */
public final class AppHost {

    public final ServiceController<IMService> service;
    public final ActivityController<ContactsListFragmentActivity> activity;

    private AppHost(ServiceController<IMService> service, ActivityController<ContactsListFragmentActivity> activity) {
        this.service = service;
        this.activity = activity;
    }

    /** Launches ContactsListFragmentActivity and waits until IMService runs. */
    public static AppHost launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        ServiceController<IMService> service = Robolectric.buildService(IMService.class);
        host.setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), service.get().onBind(null));
        ActivityController<ContactsListFragmentActivity> activity = Robolectric.buildActivity(ContactsListFragmentActivity.class).setup();
        boolean created = false;
        for (Intent started = host.getNextStartedService(); started != null; started = host.getNextStartedService()) {
            if (IMService.class.getName().equals(started.getComponent().getClassName())) {
                if (!created) {
                    service.create();
                    created = true;
                }
                service.withIntent(started).startCommand(0, 1);
            }
        }
        AppHost app1 = new AppHost(service, activity);
        app1.runUntil(() -> service.get().isServiceRunning(), 20000);
        return app1;
    }

    /** Runs the main looper and the background tasks until the condition holds or the time is up. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts that the activity's window shows, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<String>();
        collect(activity.get().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

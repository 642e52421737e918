package agent.mail;

import static org.robolectric.Shadows.shadowOf;

import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.IMService;
import agent.mail.mailbox.MailBoxManager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of starting the app under Robolectric, as Android does it on a device with the
 * Market app (Google's C2DM, which is not rebuilt, is played by c2dm() and push()): creates IMService
 * when the launcher activity binds it, delivers the start the activity asks for, and runs the main
 * looper until the service has started and the activity has drawn its screen.
 */
public final class AppHost {

    public final ServiceController<IMService> service;
    public final ServiceController<MailBoxManager> mail;
    public ActivityController<ContactsListFragmentActivity> activity;
    private boolean created, mailCreated;
    /** The app running now: services it starts are served before the looper runs on. */
    private static AppHost current;

    private AppHost(ServiceController<IMService> service, ServiceController<MailBoxManager> mail) {
        this.service = service;
        this.mail = mail;
    }

    /** Launches ContactsListFragmentActivity and waits until IMService runs. */
    public static AppHost launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Android runs the AsyncTasks of an app built for API 12 or earlier (this one targets 10) on its
        // thread pool, not one after another: ActivityThread sets that up when it binds such an app.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(android.os.AsyncTask.class, "setDefaultExecutor",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.concurrent.Executor.class,
                        android.os.AsyncTask.THREAD_POOL_EXECUTOR));
        ShadowApplication host = shadowOf(app);
        // the device has the Market app, so the app may use Google's C2DM (played by this host: c2dm())
        android.content.pm.PackageInfo market = new android.content.pm.PackageInfo();
        market.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(market);
        host.grantPermissions("com.google.android.c2dm.permission.SEND");
        ServiceController<IMService> service = Robolectric.buildService(IMService.class);
        host.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
                new ComponentName(app, IMService.class), service.get().onBind(null));
        ServiceController<MailBoxManager> mail = Robolectric.buildService(MailBoxManager.class);
        host.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MailBoxManager.class),
                new ComponentName(app, MailBoxManager.class), mail.get().onBind(null));
        AppHost app1 = new AppHost(service, mail);
        current = app1;
        app1.open();
        app1.runUntil(() -> service.get().isServiceRunning(), 20000);
        return app1;
    }

    /** Starts ContactsListFragmentActivity anew, as the account wizard does when it ends (the old one closes). */
    public void open() throws InterruptedException {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        idle(); // what the app asked for before comes first
        activity = Robolectric.buildActivity(ContactsListFragmentActivity.class).setup();
        idle();
    }

    /** Creates the services the app has started, once, and hands each start to its service. */
    private void serveStartedServices() {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent started = host.getNextStartedService(); started != null; started = host.getNextStartedService()) {
            if ("com.google.android.gsf".equals(started.getPackage())) {
                c2dm(started);
                continue;
            }
            String name = started.getComponent().getClassName();
            if (agent.mail.util.c2dm.C2DMReceiver.class.getName().equals(name)) {
                Robolectric.buildIntentService(agent.mail.util.c2dm.C2DMReceiver.class, started).create().handleIntent().destroy();
            } else if (IMService.class.getName().equals(name)) {
                if (!created) {
                    service.create();
                    created = true;
                }
                service.withIntent(started).startCommand(0, 1);
            } else if (MailBoxManager.class.getName().equals(name)) {
                if (!mailCreated) {
                    mail.create();
                    mailCreated = true;
                }
                mail.withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** The registration id that Google's C2DM gave the app last. */
    public static String registrationId;

    /**
     * Google's C2DM service on the device (com.google.android.gsf), a service of Google's that is not
     * rebuilt: a registration is answered with a new registration id, an unregistration with its
     * confirmation, each as the REGISTRATION broadcast that C2DM sends the app.
     */
    private static void c2dm(Intent request) {
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        if ("com.google.android.c2dm.intent.REGISTER".equals(request.getAction())) {
            registrationId = "APA91" + java.util.UUID.randomUUID().toString().replace("-", "");
            answer.putExtra("registration_id", registrationId);
        } else {
            answer.putExtra("unregistered", RuntimeEnvironment.getApplication().getPackageName());
        }
        broadcast(answer);
    }

    /** Hands the app a push message with the given data, as C2DM does: a RECEIVE broadcast to its package. */
    public static void push(String... keysAndValues) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        broadcast(message);
        idle();
    }

    private static void broadcast(Intent intent) {
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * Closes the activity and stops IMService, as Android does when the app is left, so that the next
     * start begins anew (the quit sound, which would hold the stop until it ends, is turned off first).
     */
    public void close() {
        current = null;
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_sounds_startup_quit", false).commit();
        activity.pause().stop().destroy();
        if (mailCreated) {
            mail.destroy();
        }
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the background tasks until the condition holds or the time is up. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                idleFor(100);
                return true;
            }
            // the device's clock goes on as the real one does, so that the app's timers come due
            long before = System.currentTimeMillis();
            Thread.sleep(20);
            idleFor(System.currentTimeMillis() - before);
        }
        return false;
    }

    /** The texts that the activity's window shows, in layout order. */
    public List<String> visibleTexts() {
        return visibleTexts(activity.get().getWindow().getDecorView());
    }

    /** Does the host's part for the activity that the app has just started: creates, starts and shows it. */
    @SuppressWarnings("unchecked")
    public <T extends android.app.Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent[] intent = new Intent[1];
        java.util.function.BooleanSupplier asked = () -> {
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        };
        // an activity already asked for starts at once, before the looper runs on
        if (!asked.getAsBoolean()) {
            runUntil(asked, 5000);
        }
        org.junit.Assert.assertNotNull(expected.getSimpleName() + " not started", intent[0]);
        T started = Robolectric.buildActivity(expected, intent[0]).setup().get();
        idle();
        return started;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks the item of the latest dialog's menu that has the given id. */
    public static void choose(int itemId) {
        ListAdapter items = dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemId(i) == itemId) {
                shadowOf(dialog()).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    /** Clicks the item of the latest dialog's list that shows the given text. */
    public static void choose(String text) {
        ListAdapter items = dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog()).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Runs what is due on the main looper; a service that the app has started is created before the next message, as Android does. */
    public static void idle() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            if (current != null) {
                current.serveStartedServices();
            }
            if (main.isIdle()) {
                return;
            }
            main.runOneTask();
            if (afterTask != null) {
                afterTask.run();
            }
        }
    }

    private static Runnable afterTask;

    /** What the look gives after each task of the main looper, each change once, until the condition holds (null if it doesn't). */
    public <T> List<T> watch(java.util.function.Supplier<T> look, java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        List<T> seen = new ArrayList<T>(List.of(look.get()));
        afterTask = () -> {
            T now = look.get();
            if (!seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
        };
        try {
            return runUntil(condition, millis) ? seen : null;
        } finally {
            afterTask = null;
        }
    }

    /** Lets the device's clock go on by the given time and runs what comes due. */
    public static void idleFor(long millis) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
        idle();
    }

    public static void clickPositive() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The notification that the app shows under the given id, if any. */
    public static android.app.Notification notification(int id) {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The user taps the notification: the activity it names (singleTop, stopped in the background) comes back with its intent. */
    public void open(android.app.Notification notification) {
        activity.restart().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
        idle();
    }

    /** Whether a dialog with the given message has been shown. */
    public static boolean dialogShown(String text) {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Picks the files in the app's file browser, as the user does, and hands them to the activity that asked. */
    public void pickFiles(android.app.Activity caller, java.io.File... files) throws InterruptedException {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        android.app.Activity browser = follow(agent.mail.instantmessanger.filebrowser.FileBrowserActivity.class);
        browser.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("agent.mail.instantmessanger.filebrowser.paths", paths));
        browser.finish();
        returnResult(browser, caller);
    }

    /** Runs another person's client (a part played by a stand-in) in its own thread, as that person's device would. */
    public static Thread peer(java.util.concurrent.Callable<?> part) {
        Thread peer = new Thread(() -> {
            try {
                part.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        peer.start();
        return peer;
    }

    /** Hands the result that a finished activity set back to the activity that started it for one. */
    public static void returnResult(android.app.Activity finished, android.app.Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * The user's finger taps the middle of a view, after every control of its window (a view that takes
     * clicks, a button or a field) is checked to be more than 0 px, on the window and on top where it is touched.
     */
    public static void touch(View view) {
        List<View> controls = new ArrayList<View>();
        collectControls(view.getRootView(), controls);
        controls.add(view);
        int[] at = new int[2];
        for (View control : controls) {
            control.getLocationInWindow(at);
            String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId()) : control.toString();
            View window = control.getRootView();
            org.junit.Assert.assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
            org.junit.Assert.assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
            View top = topmost(window, at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2, null);
            org.junit.Assert.assertTrue(name + " is under " + top, isWithin(top, control) || isWithin(control, top));
        }
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idleFor(300); // a list takes the click a moment after the finger lifts
    }

    private static void collectControls(View view, List<View> controls) {
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners() || view instanceof android.widget.Button || view instanceof android.widget.EditText) {
            controls.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectControls(((ViewGroup) view).getChildAt(i), controls);
        }
    }

    /** The last drawn of the shown views that take touches at the point of the window (views drawn later lie on top). */
    private static View topmost(View view, int x, int y, View found) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return found;
        }
        if (view.isClickable()) {
            found = view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = topmost(((ViewGroup) view).getChildAt(i), x, y, found);
        }
        return found;
    }

    private static boolean isWithin(View view, View group) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    /** The texts that a view and the views inside it show, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    /** Whether a shown text of the activity's window holds the given text. */
    public static boolean shows(android.app.Activity activity, String text) {
        for (String shown : visibleTexts(activity.getWindow().getDecorView())) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The items that the shown lists of the window show. */
    public List<Object> shownItems() {
        return shownItems(activity.get());
    }

    /** Clicks, or long-clicks, the shown list row whose item passes the test. */
    public static void clickItem(android.app.Activity shown, java.util.function.Predicate<Object> which, boolean longClick) {
        List<android.widget.AdapterView<?>> lists = new ArrayList<android.widget.AdapterView<?>>();
        collectLists(shown.getWindow().getDecorView(), lists);
        for (android.widget.AdapterView<?> list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getFirstVisiblePosition() + i;
                if (which.test(list.getItemAtPosition(position))) {
                    View row = list.getChildAt(i);
                    if (longClick) {
                        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                    } else {
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no such row shown");
    }

    private static void collectLists(View view, List<android.widget.AdapterView<?>> lists) {
        if (view instanceof android.widget.AdapterView && view.isShown()) {
            lists.add((android.widget.AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** The items that the shown lists of an activity's window show. */
    public static List<Object> shownItems(android.app.Activity shown) {
        List<Object> items = new ArrayList<Object>();
        collectItems(shown.getWindow().getDecorView(), items);
        return items;
    }

    private static void collectItems(View view, List<Object> items) {
        if (view instanceof android.widget.AdapterView && view.isShown()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                items.add(list.getItemAtPosition(list.getFirstVisiblePosition() + i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectItems(((ViewGroup) view).getChildAt(i), items);
            }
        }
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

package agent.mail.util.c2dm;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.PushMessage;
import agent.mail.util.MiscUtils;
import agent.mail.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PushNotificationTracker implements Serializable {
    public HashMap entries;
    public PushMessage lastMessage;
    public boolean privatePush;
    public int state;
    public boolean hasPending;

    public PushNotificationTracker() {
        this.entries = new HashMap();
        this.lastMessage = null;
        this.privatePush = AgentRuntime.prefs.getBoolean("preference_push_private", false);
        this.state = 0;
        this.hasPending = false;
    }

    public static String buildCounterText(int counter, boolean isIM) {
        return MiscUtils.formatPlural(counter, isIM ? R.string.push_counter_case_im_1 : R.string.push_counter_case_mail_1, isIM ? R.string.push_counter_case_im_2 : R.string.push_counter_case_mail_2, isIM ? R.string.push_counter_case_im_3 : R.string.push_counter_case_mail_3);
    }

    public final boolean handleMessage(PushMessage notification) {
        this.privatePush |= notification.sender.equals(AgentRuntime.appContext.getString(R.string.push_private_text));
        Pair pair = (Pair) this.entries.get(notification.account);
        switch (this.state) {
            case 0:
                pair = new Pair(Integer.valueOf(notification.counter));
                this.entries.put(notification.account, pair);
                if (this.privatePush) {
                    this.state = 3;
                    this.lastMessage = null;
                    break;
                } else {
                    pair.second = notification.sender;
                    if (notification.counter > 1) {
                        this.state = 2;
                        this.lastMessage = null;
                        break;
                    } else {
                        this.state = 1;
                        this.lastMessage = notification;
                        break;
                    }
                }
            case 1:
                if (pair == null) {
                    this.state = 3;
                    pair = new Pair(Integer.valueOf(notification.counter));
                    this.entries.put(notification.account, pair);
                    this.lastMessage = null;
                    break;
                } else if (this.privatePush) {
                    this.state = 3;
                    this.lastMessage = null;
                    break;
                } else {
                    if (notification.counter < 2) {
                        notification.counter = 1;
                        this.lastMessage = notification;
                        pair.set(1, notification.sender);
                        break;
                    } else {
                        if (((String) pair.second).equals(notification.sender)) {
                            this.state = 2;
                        } else {
                            this.state = 3;
                        }
                        this.lastMessage = null;
                        pair.first = Integer.valueOf(notification.counter);
                        break;
                    }
                }
            case 2:
                if (pair == null) {
                    this.state = 3;
                    pair = new Pair(Integer.valueOf(notification.counter));
                    this.entries.put(notification.account, pair);
                    break;
                } else {
                    pair.first = Integer.valueOf(notification.counter);
                    if (this.privatePush || !((String) pair.second).equals(notification.sender)) {
                        this.state = 3;
                    }
                    break;
                }
            default:
                if (pair == null) {
                    this.entries.put(notification.account, new Pair(Integer.valueOf(notification.counter)));
                    break;
                } else {
                    pair.first = Integer.valueOf(notification.counter);
                    break;
                }
        }
        return true;
    }

    public final int fillSummary(int unreadMessageCount, ArrayList receiver, boolean isIM) {
        if (this.entries.isEmpty()) {
            unreadMessageCount = 0;
        } else {
            receiver.clear();
            for (Pair p : (Collection<Pair>) this.entries.values()) {
                unreadMessageCount += ((Integer) p.first).intValue();
            }
            switch (this.state) {
                case 0:
                    unreadMessageCount = 0;
                    break;
                case 1:
                    receiver.add(senderTitle(isIM, this.lastMessage.account, this.lastMessage.sender) + ":");
                    receiver.add(this.lastMessage.text);
                    break;
                case 2:
                    receiver.add(senderTitle(isIM, getFirstKey(), (String) getFirstEntry().second) + ":");
                    receiver.add(buildCounterText(unreadMessageCount, isIM));
                    break;
                default:
                    receiver.add(AgentRuntime.appContext.getString(R.string.app_label_mail));
                    receiver.add(buildCounterText(unreadMessageCount, isIM));
                    break;
            }
        }
        return unreadMessageCount;
    }

    /** The name under which the account's list shows an IM push's sender; the push keeps the sender's key, which its chat opens by. */
    private static String senderTitle(boolean isIM, String account, String sender) {
        Account profile = isIM ? AgentRuntime.imService.findContact(1, account) : null;
        Contact contact = profile == null ? null : profile.findByKey(sender);
        return contact == null ? sender : contact.getTitle();
    }

    public final String getFirstKey() {
        return this.entries.isEmpty() ? null : (String) this.entries.keySet().iterator().next();
    }

    public final Pair getFirstEntry() {
        return this.entries.isEmpty() ? null : (Pair) this.entries.values().iterator().next();
    }

    public static PushNotificationTracker removeKey(PushNotificationTracker t, String key) {
        if (!(t == null || t.state == 0 || t.entries.isEmpty())) {
            if (t.entries.remove(key) != null && t.state == 3 && t.entries.size() == 1 && !t.privatePush) {
                t.state = 2;
            }
        } else {
            t = null;
        }
        return t;
    }
}

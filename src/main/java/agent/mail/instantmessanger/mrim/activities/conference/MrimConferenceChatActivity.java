package agent.mail.instantmessanger.mrim.activities.conference;

import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;

/**
 * The chat of an MRIM conference. MrimChatActivity serves conferences too: it tells them apart by
 * Contact.canInvite() for the menu and the wake-up; this class is the conference's own screen entry.
 */
public class MrimConferenceChatActivity extends MrimChatActivity {
}

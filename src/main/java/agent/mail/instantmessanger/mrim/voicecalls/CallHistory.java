/*
 * Reports the end of voice calls to the contact's MrimAccount and keeps a record in the default
 * SharedPreferences so that a status that could not be sent survives a restart. A boolean
 * preference marks that the voice library was created for a call, and an encoded EncodedCallState
 * is stored as a fail dump. markCallCreated writes a dump with state -1, and clearCallState
 * removes it again. notifyCallState overwrites the dump with the real state when the account is
 * offline. restoreCall, run for an account, reads both the flag and the dump, sends the pending
 * status and removes the dump.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class CallHistory {

	public static final void notifyCallEnded(IMService service, CallInfo callInfo) {
		if (service != null && callInfo != null) {
  		    MrimAccount contact = (MrimAccount) service.findContact(1, callInfo.getLogin());
			// Duration is in whole seconds since start, or 0 when startTime was never set; a call
			// started 65 400 ms ago reports 65.
			if (contact != null)
				contact.sendCallStatus(callInfo.getMode(), callInfo.getName(), 41976832,
						callInfo.getStartTime() != 0L ? (int) ((System.currentTimeMillis() - callInfo.getStartTime()) / 1000L) : 0, callInfo.isOutgoing(), false);
		}
	}

	// records the call now if the account allows it, otherwise keeps it for restoreCall
	public static final boolean notifyCallState(IMService service, int callState, CallInfo callInfo) {
		boolean saved = false;
		if (service != null && callInfo != null) {
  		    MrimAccount contact = (MrimAccount) service.findContact(1, callInfo.getLogin());
			if (contact != null) {
				int contactMode = callInfo.getMode();
  		        String contactName = callInfo.getName();
  		        int callDuration;
  		        if (callInfo.getStartTime() != 0L)
  		        	callDuration = (int) ((System.currentTimeMillis() - callInfo.getStartTime()) / 1000L);
  		        else
  		        	callDuration = 0;
				// An offline account cannot take the status now, so the call is encoded into the
				// fail dump and false is returned; restoreCall sends it once that login comes
				// back.
				saved = contact.isOnline();
				if (saved)
					contact.sendCallStatus(contactMode, contactName, 33620992,
  		        		callDuration, callInfo.isOutgoing(), callState == 2);
				else
  		        	saveFailDump(service, new EncodedCallState(contactMode, callInfo.getLogin(), callInfo.getName(),
  		        		callState, callInfo.isOutgoing(), callDuration));
			}
		}
		return saved;
	}

	// marks the voice library as created, so a call that never ended can be found later
	public static final void markCallCreated(IMService service, CallInfo callInfo) {
		try {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(service).edit();
			ed.putBoolean("mrim_cs_talk_voice_lib_created", true);
			ed.commit();
			// This dump with state -1 stays until clearCallState or a later dump replaces it, so
			// restoreCall can still find a call that never ended.
			if (callInfo != null)
				saveFailDump(service, new EncodedCallState(callInfo.getMode(), callInfo.getLogin(), callInfo.getName(),
					-1, callInfo.isOutgoing(), 0));
		} catch (Throwable e) {
		}
	}

	/**
	 * Resets the created flag and removes the dump only if it still holds state -1, so a dump
	 * written by an offline notifyCallState is kept for restoreCall.
	 */
	public static final void clearCallState(IMService service) {
		try {
  			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(service).edit();
  			ed.putBoolean("mrim_cs_talk_voice_lib_created", false);
  			ed.commit();
  			clearFailDump(service, false);
  		} catch (Throwable throwable) {
  		}
	}

	public static final void restoreCall(IMService service, MrimAccount contact) {
		// takeCreatedFlag resets the flag as it reads it, so this branch runs at most once per
		// markCallCreated.
		if (takeCreatedFlag(service) && contact.getProtocolId() == 1) {
			EncodedCallState callDump = loadFailDump(service);
			if (callDump != null && callDump.displayName.equals(contact.getLogin())) {
				// state -1 marks a call whose end was never recorded
				if (callDump != null && callDump.flags == -1) {
 					contact.sendCallStatus(callDump.status, callDump.address, 570491904,
 						callDump.groupId, callDump.visible, callDump.flags == 2);
 				}
				clearFailDump(service, true);
			}
		}
		// Second pass: a dump with a real state, left by notifyCallState while offline, is sent
		// with a status value picked by its state. States 1 and 3 each have their own value, any
		// other state uses the default. The dump is then removed.
		EncodedCallState encodedcallstate = loadFailDump(service);
		if (encodedcallstate != null && encodedcallstate.flags != -1
			&& encodedcallstate.displayName.equals(contact.getLogin())) {
			int flags = 33620992;
			if (encodedcallstate.flags == 1)
				flags = 100729856;
			else if (encodedcallstate.flags == 3)
				flags = 302056448;
			contact.sendCallStatus(encodedcallstate.status, encodedcallstate.address, flags,
				encodedcallstate.groupId, encodedcallstate.visible, encodedcallstate.flags == 2);
			clearFailDump(service, true);
		}
	}

	private static final void saveFailDump(IMService service, EncodedCallState callState) {
		if (callState != null) {
  			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(service).edit();
  			ed.putString("mrim_cs_talk_fail_dump", callState.encode());
  			ed.commit();
		}
	}

	/**
	 * finishGood removes the dump in any case; otherwise only a dump still marked -1 is removed.
	 */
	private static final void clearFailDump(IMService service, boolean finishGood) {
		EncodedCallState callState = loadFailDump(service);
		if (finishGood || callState.flags == -1) {
  			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(service).edit();
  			ed.remove("mrim_cs_talk_fail_dump");
  			ed.commit();
		}
	}

	/**
	 * Returns null when nothing is stored or the string cannot be decoded.
	 */
	private static EncodedCallState loadFailDump(IMService service) {
		String encodedString = null;
		EncodedCallState callState = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
		encodedString = preferences.getString("mrim_cs_talk_fail_dump", null);
		if (encodedString != null) {
			try {
  				callState = EncodedCallState.decode(encodedString);
  			} catch (Throwable throwable) {
  			}
  		}
		return callState;
	}

	/**
	 * Reads and clears the flag in one step.
	 */
	private static final boolean takeCreatedFlag(IMService service) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
		boolean wasCreated = preferences.getBoolean("mrim_cs_talk_voice_lib_created", false);
		try {
  			SharedPreferences.Editor ed = preferences.edit();
  			ed.putBoolean("mrim_cs_talk_voice_lib_created", false);
  			ed.commit();
		} catch (Throwable throwable) {
		}
  		return wasCreated;
	}
}

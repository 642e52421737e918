/*
 * Status tables that pair a numeric code with a name, a status icon, a title string and a
 * contact-list icon.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;

public interface JabberStatuses {
	/**
	 * Seven entries whose array index differs from their code (index 0 holds code 2), so lookups
	 * must match on code. The names follow XMPP presence show values, with "unavailable" for
	 * offline; code 7 has an empty name and 0 for its contact icon.
	 */
	StatusInfo [] statuses = {
		new StatusInfo(
				2,
				"normal",
				R.drawable.jabber_online,
				R.string.mrim_contact_status_name_online,
				R.drawable.jabber_online_contact
			),
		new StatusInfo(
				3,
				"away",
				R.drawable.jabber_away,
				R.string.mrim_contact_status_name_away,
				R.drawable.jabber_away_contact
			),
		new StatusInfo(
				4,
				"xa",
				R.drawable.jabber_unvisible,
				R.string.mrim_contact_status_name_invisible,
				R.drawable.jabber_unvisible_contact
			),
		new StatusInfo(
				5,
				"chat",
				R.drawable.jabber_free_for_chat,
				R.string.mrim_contact_status_name_chatready,
				R.drawable.jabber_free_for_chat_contact
			),
		new StatusInfo(
				6,
				"dnd",
				R.drawable.jabber_dnd,
				R.string.mrim_contact_status_name_dnd,
				R.drawable.jabber_dnd_contact
			),
		new StatusInfo(
				1,
				"unavailable",
				R.drawable.jabber_offline,
				R.string.mrim_contact_status_name_offline,
				R.drawable.jabber_offline_contact
			),
		new StatusInfo(
				7,
				"",
				R.drawable.jabber_offline,
				R.string.mrim_contact_status_name_offline,
				0
			)
	};

	/**
	 * Reduced table with only codes 2, 1 and 7, each using its own drawables; code 7 again has no
	 * contact icon.
	 */
	StatusInfo [] okStatuses = {
			new StatusInfo(
					2,
					"normal",
					R.drawable.ok_online,
					R.string.mrim_contact_status_name_online,
					R.drawable.ok_online_contact
				),
			new StatusInfo(
					1,
					"unavailable",
					R.drawable.ok_offline,
					R.string.mrim_contact_status_name_offline,
					R.drawable.ok_offline_contact
				),
			new StatusInfo(
					7,
					"",
					R.drawable.ok_connecting,
					R.string.mrim_contact_status_name_offline,
					0
				)
		};
	
	/**
	 * Same three codes as okStatuses, with another set of drawables.
	 */
	StatusInfo [] vkStatuses = {
			new StatusInfo(
					2,
					"normal",
					R.drawable.vk_online,
					R.string.mrim_contact_status_name_online,
					R.drawable.vk_online_contact
				),
			new StatusInfo(
					1,
					"unavailable",
					R.drawable.vk_offline,
					R.string.mrim_contact_status_name_offline,
					R.drawable.vk_offline_contact
				),
			new StatusInfo(
					7,
					"",
					R.drawable.vk_connecting,
					R.string.mrim_contact_status_name_offline,
					0
				)
		};
}

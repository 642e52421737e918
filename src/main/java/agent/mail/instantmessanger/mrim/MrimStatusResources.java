/*
 * Maps MRIM presence data to display strings, status icons, avatar-size status images, client
 * icons and smile animations. loadResources must run first: it starts a background
 * ResourceLoadTask that fills the package-private fields below. Until those fields are set, each
 * lookup that needs them returns its default, such as 0, the online avatar or a built-in drawable.
 * A status string is turned into an index that selects from both status image arrays, while an
 * integer status code selects an avatar image directly.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.ServiceComponent;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;
import agent.mail.instantmessanger.mrim.status.StatusEntry;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class MrimStatusResources extends ServiceComponent
{
	public MrimStatusResources(IMService service)
	{
		super(service);
	}

	// Status images and smiles are loaded in the background
	public final void loadResources()
	{
		// Each call starts a new task; its results land in this object's fields, not in a return
		// value.
		new ResourceLoadTask(this).execute();
	}

	/**
	 * Maps each status string from mrim_ext_status_proto to its position, which indexes both
	 * statusImages and statusImagesBig.
	 */
	HashMap statusIndexes;
	/**
	 * Maps integer status codes to avatar-size drawable ids; the loader fills it last.
	 */
	HashMap statusDrawableIds;
	/**
	 * Small and big status image arrays, read at the index found in statusIndexes; null until
	 * loaded.
	 */
	TypedArray statusImages;
	TypedArray statusImagesBig;
	SmileAnimation[] smileIcons;
	
	/**
	 * Returns 0 before loading, for a status string not in the map, or when the array entry holds
	 * no resource.
	 */
	public final int getStatusImageId(String status)
	{
		if (statusIndexes != null && statusImages != null)
		{
			Integer index = ((Integer) statusIndexes.get(status));
			if (index != null)
			{
				return statusImages.getResourceId(index, 0);
			}
		}
		return 0;
	}

	/**
	 * Flags are checked in the order chat, not-authorized, invisible, then the low 31 bits. A chat
	 * contact is therefore always labelled temporary, whatever its mode.
	 */
	public static final String getStatusName(int modesFlags, String status,
			String statusName, boolean isChat, boolean isNotAuthorized)
	{
		if (isChat)
		{
			return AgentRuntime.appContext
					.getString(R.string.contact_mrim_status_temporary);
		}
		if (isNotAuthorized)
		{
			return AgentRuntime.appContext
					.getString(R.string.contact_mrim_status_unathorized);
		}
		// -(1 << 31) overflows back to Integer.MIN_VALUE, 0x80000000, so the test isolates bit 31.
		// For example, 0x80000004 reports invisible even though its low bits are 4.
		if ((modesFlags & -(1 << 31)) != 0)
		{// the highest bit marks an invisible status
			return AgentRuntime.appContext
					.getString(R.string.mrim_contact_status_name_invisible);
		}

		int modes = modesFlags & 0x7fffffff;// status without the invisible bit
		if (modes == 0)
		{
			return AgentRuntime.appContext
					.getString(R.string.mrim_contact_status_name_offline);
		}
		if (modes == 2)
		{
			return AgentRuntime.appContext
					.getString(R.string.mrim_contact_status_name_away);
		}
		if (modes == 3)
		{
			return AgentRuntime.appContext
					.getString(R.string.mrim_contact_status_name_undetermined);
		}
		// Only mode 4 consults the strings. The dnd and chat status strings win first, then a
		// non-empty custom name, then the generic online label.
		if (modes == 4)
		{
			if ("status_dnd".equals(status))
			{
				return AgentRuntime.appContext
						.getString(R.string.mrim_contact_status_name_dnd);
			}
			if ("status_chat".equals(status))
			{
				return AgentRuntime.appContext
						.getString(R.string.mrim_contact_status_name_chatready);
			}
			if ((statusName != null) && (statusName.length() > 0))
			{
				return statusName;
			}
			return AgentRuntime.appContext
					.getString(R.string.mrim_contact_status_name_online);
		}
		// Any other mode, such as 1 or 5, gets the online label.
		return AgentRuntime.appContext
				.getString(R.string.mrim_contact_status_name_online);
	}

	/**
	 * Precedence is: either not-authorized flag, then chat, then phone, then the invisible bit,
	 * then the low 31 bits. ICQ contacts get icq_ drawables in every branch except mode 4, where
	 * both networks share the dnd, chat, extended and online images.
	 */
	public final Drawable getStatusDrawable(int modesFlags, String status,
			boolean isPhone, boolean isChat, boolean isNotAuthorized,
			boolean isNotAuthorized2, boolean isIcq)
	{
		Drawable result;
		if ((isNotAuthorized) || (isNotAuthorized2))
		{
			if (isIcq)
			{
				return service.getResources().getDrawable(
						R.drawable.icq_status_grey);
			}
			return service.getResources().getDrawable(
					R.drawable.mrim_contact_status_undetermined);
		}
		if (isChat)
		{
			// For a chat, any non-zero value, including one with only the invisible bit set, gives
			// the online conference icon.
			if (modesFlags == 0)
			{
				result = service.getResources().getDrawable(
						R.drawable.ic_mrim_conference_offline);
			} else
			{
				result = service.getResources().getDrawable(
						R.drawable.ic_mrim_conference_online);
			}
		} else
		{
			if (isPhone)
			{
				result = service.getResources().getDrawable(
						R.drawable.phone_contact_status);
			} else
			{
				if ((modesFlags & -2147483648) != 0)
				{
					if (isIcq)
					{
						return service.getResources().getDrawable(
								R.drawable.icq_status_invisible);
					}
					return service.getResources().getDrawable(
							R.drawable.mrim_contact_status_invisible);
				}
				int modes = modesFlags & 0x7fffffff;
				if (modes == 0)
				{
					if (isIcq)
					{
						return service.getResources().getDrawable(
								R.drawable.icq_status_offline);
					}
					return service.getResources().getDrawable(
							R.drawable.mrim_contact_status_offline);
				}
				if (modes == 2)
				{
					if (isIcq)
					{
						return service.getResources().getDrawable(
								R.drawable.icq_status_away);
					}
					return service.getResources().getDrawable(
							R.drawable.mrim_contact_status_away);
				}
				if (modes == 3)
				{
					if (isIcq)
					{
						return service.getResources().getDrawable(
								R.drawable.icq_status_grey);
					}
					return service.getResources().getDrawable(
							R.drawable.mrim_contact_status_undetermined);
				}
				if (modes == 4)
				{
					if ("status_dnd".equals(status))
					{
						return service.getResources().getDrawable(
								R.drawable.mrim_contact_status_dnd);
					}
					if ("status_chat".equals(status))
					{
						return service.getResources().getDrawable(
								R.drawable.mrim_contact_status_chat);
					}
					// A status string found in statusIndexes selects its entry in statusImages. An
					// unknown string or unloaded arrays leave result null, and the next step turns
					// that into the plain online icon.
					result = null;
					if ((statusIndexes != null) && (statusImages != null))
					{
						Integer index = ((Integer) statusIndexes.get(status));
						if (index != null)
						{
							result = statusImages.getDrawable(index);
						}
					}
					if (result == null)
					{
						result = service.getResources().getDrawable(
								R.drawable.mrim_contact_status_online);
					}
				} else if (isIcq)
				{
					return service.getResources().getDrawable(
							R.drawable.icq_status_online);
				} else
				{
					return service.getResources().getDrawable(
							R.drawable.mrim_contact_status_online);
				}
			}
		}
		return result;
	}

	/**
	 * Tests the user-agent against each client marker string in turn with indexOf and returns the
	 * bitmap for the first marker found, so order decides when two markers appear. Desktop, Mac
	 * and web markers share the PC icon; J2ME, Symbian and both Windows Mobile markers share the
	 * mobile icon. Null, empty or unmatched input gives null.
	 */
	public final Bitmap getUserAgentIcon(String userAgent)
	{
		if ((userAgent == null) || (userAgent.length() <= 0))
		{
			return null;
		}
		Resources res = service.getResources();
		if (userAgent
				.indexOf(res.getString(R.string.contact_user_agent_win_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) service
					.getResources().getDrawable(R.drawable.ic_client_pc))
					.getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_android_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_android)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_iphone_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_iphone)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_j2me_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_mobile)).getBitmap();
		}
		if (userAgent
				.indexOf(res.getString(R.string.contact_user_agent_mac_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_pc)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_symbian_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_mobile)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_web_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_pc)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_win_mobile)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_mobile)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_win_mobile_2)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_mobile)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_wphone_agent)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_wp)).getBitmap();
		}
		if (userAgent.indexOf(res
				.getString(R.string.contact_user_agent_wphone_icq)) >= 0)
		{
			return ((android.graphics.drawable.BitmapDrawable) res
					.getDrawable(R.drawable.ic_client_wp)).getBitmap();
		}
		return null;
	}

	/**
	 * Calls recycle2 on every loaded animation and does nothing before loading has set the array.
	 * The array stays referenced, so getSmiles still returns it.
	 */
	public final void recycleSmiles()
	{
		if (smileIcons != null)
		{
			SmileAnimation[] smiles = smileIcons;
			for (SmileAnimation smile : smiles)
			{
				smile.recycle2();
			}
		}
	}

	/**
	 * Not set by a load in which any of the 31 animations failed; null if no load has set it.
	 */
	public final SmileAnimation[] getSmiles()
	{
		return smileIcons;
	}

	/**
	 * Uses the same index as getStatusImageId but reads the big array. It falls back to the online
	 * avatar for a missing array, an unknown status or an entry without a resource. statusIndexes
	 * is not null-checked here; the loader assigns it before statusImagesBig.
	 */
	public final int getBigStatusImageId(String status)
	{
		if (statusImagesBig != null)
		{
			Integer index = (Integer) statusIndexes.get(status);
			if (index != null)
			{
				return statusImagesBig.getResourceId(index,
						R.drawable.mrim_contact_status_online_ava);
			}
		}
		return R.drawable.mrim_contact_status_online_ava;
	}

	/**
	 * Resolves in three steps: the account's status through statusDrawableIds, else its
	 * StatusEntry name through getBigStatusImageId, else the online avatar. When getStatus()
	 * yields the Integer 6, the dnd avatar is returned. Any code absent from the map, or any code
	 * before loading, takes the StatusEntry path.
	 */
	public final int getContactStatusImageId(MrimAccount contact)
	{
		Integer resId = statusDrawableIds != null
				? (Integer) statusDrawableIds.get(contact.getStatus()) : null;
		int id;
		if (resId == null)
		{
			StatusEntry status = contact.getStatusInfo();

			if (status == null || status.getName() == null)
			{
				id = R.drawable.mrim_contact_status_online_ava;
			} else
			{
				id = getBigStatusImageId(status.getName());
			}
		} else
		{
			id = resId;
		}
		return id;
	}
}

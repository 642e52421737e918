package agent.mail.instantmessanger.mrim;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A contact's latest microblog post: its id, time and text, and whether it answers another post.
 */
public class MrimStatusInfo {

	private final long postId;
	private final long time;
	private final String text;
	private boolean reply;
	private String replyTarget;

	public MrimStatusInfo() {
		this(0, 0, null);
	}

	public MrimStatusInfo(long postId, long time, String text) {
		this.postId = postId;
		this.time = time;
		this.text = text;
	}

	public final long getPostId() {
		return postId;
	}

	public final long getTime() {
		return time;
	}

	public final String getText() {
		return text;
	}

	public final boolean isReply() {
		return reply;
	}

	public final void setReply(boolean reply) {
		this.reply = reply;
	}

	public final String getReplyTarget() {
		return replyTarget;
	}

	public final void setReplyTarget(String replyTarget) {
		this.replyTarget = replyTarget;
	}

	/** Stores the post as MrimContact2 reads it back: id, time and text. */
	public final void write(DataOutputStream out) throws IOException {
		out.writeLong(postId);
		out.writeLong(time);
		out.writeUTF(text == null ? "" : text);
	}
}

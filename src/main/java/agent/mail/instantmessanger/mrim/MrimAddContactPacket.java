/*
 * Holds a user id, group id, login and nickname in a packet built with the fixed code 4 and the
 * caller's act value.
 */
package agent.mail.instantmessanger.mrim;

public class MrimAddContactPacket extends MrimPacket {
    public int userId;
    public int groupId;
    public String login;
    public String nickname;

    public MrimAddContactPacket(int act, int userId, int groupId, String login, String nickname) {
        super(4, act);
        this.userId = userId;
        this.groupId = groupId;
        this.login = login;
        this.nickname = nickname;
    }
}

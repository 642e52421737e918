/*
 * Packet of type 8 carrying a login and a password. Its two flags default to false, and its
 * recipients list starts empty for the caller to fill.
 */
package agent.mail.instantmessanger.mrim;

import java.util.ArrayList;

public class LoginPacket extends MrimPacket {
    public String login;
    public String password;
    public boolean encrypted = false;
    public boolean reconnecting = false;
    public ArrayList recipients = new ArrayList();
    
    public LoginPacket(int id, String login, String password) {
        super(8, id);
        this.login = login;
        this.password = password;
    }
}

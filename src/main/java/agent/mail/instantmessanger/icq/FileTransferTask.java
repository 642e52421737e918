package agent.mail.instantmessanger.icq;

import agent.mail.AgentRuntime;

public class FileTransferTask extends SnacPacket {

    public IcqContact contact;
    public boolean sendFlag;
    public boolean receiveFlag;
    public boolean resumeFlag;
    private int state = 0;
    private IcqAccount account;
    private IcqProtocol protocol;
    private boolean hasNormal;
    private int sessionId;
    private boolean hasSecond;
    private boolean outgoing;
    private boolean hasThird;
    private int phase;
    private boolean started;

    public FileTransferTask(int subtype, IcqProtocol protocol, IcqContact contact, boolean sendFlag, boolean receiveFlag, boolean resumeFlag) {
        super(12, subtype);
        this.sendFlag = sendFlag;
        this.receiveFlag = receiveFlag;
        this.resumeFlag = resumeFlag;
        this.protocol = protocol;
        this.contact = contact;
        account = (IcqAccount) this.contact.getAccount();
        hasNormal = this.contact.highlighted ^ sendFlag;
        hasSecond = this.contact.muted ^ receiveFlag;
        hasThird = this.contact.typing ^ resumeFlag;
    }

    private boolean advance() {
        boolean result = true;
        state = 2;
        if (hasNormal) {
            hasNormal = false;
            outgoing = sendFlag;
            phase = 2;
        } else if (hasSecond) {
            hasSecond = false;
            outgoing = receiveFlag;
            phase = 3;
        } else if (hasThird) {
            hasThird = false;
            outgoing = resumeFlag;
            phase = 14;
        } else {
            state = 99;
            result = run(0);
            return result;
        }
        if (outgoing) {
            sessionId = account.generateUniqueId();
        } else {
            ProtocolAddress address =
                    account.findEntry(contact.getId(), phase);
            if (address == null) return false;
            sessionId = address.major;
        }
        height = protocol.sendVisibilityRequest(contact, outgoing, phase, sessionId);
        return result;
    }

    private boolean finish(boolean success) {
        if (started) {
            account.updateVisibility();
        }
        AgentRuntime.imService.notifyEvent(success ? 82 : 81, 0, 0, contact);
        return false;
    }

    public final boolean run(int id) {
        boolean result;
        while (protocol.isConnected()) {
            switch (state) {
                case 0:
                    if (contact.isPending()) {
                        protocol.removeContactByUin(contact);
                    }
                    state = 1;
                    id = 0;
                    continue;
                case 1:
                    result = id == 0 ? advance() : finish(true);
                    break;
                case 2:
                    if (id != 0) {
                        result = finish(true);
                        break;
                    }
                    ProtocolAddress address = new ProtocolAddress(contact.getId(), sessionId, phase);
                    if (outgoing) {
                        account.addEntry(address);
                    } else {
                        account.removeEntry(address);
                    }
                    started = true;
                    result = advance();
                    break;
                default:
                    result = finish(false);
                    break;
            }
            return result;
        }
        result = finish(true);
        return result;
    }
}

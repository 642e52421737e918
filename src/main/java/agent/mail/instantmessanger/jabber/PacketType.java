/*
 * Kinds a Packet reports through packetType; TYPE_NONE stays until initType or an IqPacket
 * constructor sets another.
 */
package agent.mail.instantmessanger.jabber;

public enum PacketType {
    TYPE_NONE,
    TYPE_IQ,
    TYPE_ROSTER,
    TYPE_PRESENCE,
    TYPE_BIND,
    TYPE_MESSAGE,
    TYPE_FEATURES,
    TYPE_CHALLENGE,
    TYPE_FAILURE,
    TYPE_PING,
    TYPE_VERSION,
    TYPE_DISCO_INFO,
    TYPE_VCARD,
    TYPE_VERSION_INFO
}

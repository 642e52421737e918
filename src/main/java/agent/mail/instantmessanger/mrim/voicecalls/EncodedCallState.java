/*
 * Packs six call-state fields into one text token and rebuilds them from it. encode writes the
 * fields in a fixed order through a DataOutputStream and passes the bytes to Base64Codec.encode.
 * decode reverses this with Base64Codec.decode and a DataInputStream that reads the same order, so
 * the two methods must change together. Both return null instead of throwing when a step fails.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.util.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

class EncodedCallState {
    public int status;
    public String displayName;
    public String address;
    public int flags;
    public boolean visible;
    public int groupId;

    // Constructor
    public EncodedCallState(int status, String displayName, String address, int flags, boolean visible, int groupId) {
        this.status = status;
        this.displayName = displayName;
        this.address = address;
        this.flags = flags;
        this.visible = visible;
        this.groupId = groupId;
    }

    // Encodes the data into a string
    public final String encode() {
        String encodedData = null;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            // Byte layout: a 4-byte status, then each string as a 2-byte length plus modified
            // UTF-8, a 4-byte flags, a 1-byte boolean and a 4-byte groupId. With displayName "Al"
            // and an empty address that is 4+4+2+4+1+4 = 19 bytes.
            dataOutputStream.writeInt(status);
            // writeUTF throws on a null string, or on one whose encoding exceeds 65535 bytes; the
            // catch below then leaves encodedData null.
            dataOutputStream.writeUTF(displayName);
            dataOutputStream.writeUTF(address);
            dataOutputStream.writeInt(flags);
            dataOutputStream.writeBoolean(visible);
            dataOutputStream.writeInt(groupId);

            // Encode the data to a string
            byte[] dataBytes = byteArrayOutputStream.toByteArray();
            encodedData = Base64Codec.encode(dataBytes, 0, dataBytes.length);
        } catch(Throwable throwable) {}

        return encodedData;
    }

    // Decodes string to a data
    public static EncodedCallState decode(String encodedData) {
        if (encodedData != null) {
            byte[] dataBytes = Base64Codec.decode(encodedData);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataBytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            try {
                // The reads must mirror encode's order. Short input throws EOFException, which is
                // swallowed, so the method returns null.
                int status = dataInputStream.readInt();
                String displayName = dataInputStream.readUTF();
                String address = dataInputStream.readUTF();
                int flags = dataInputStream.readInt();
                boolean visible = dataInputStream.readBoolean();
                int groupId = dataInputStream.readInt();

                return new EncodedCallState(status, displayName, address, flags, visible, groupId);
            } catch(Throwable throwable) {}
        }

        // Failed to decode data
        return null;
    }
}

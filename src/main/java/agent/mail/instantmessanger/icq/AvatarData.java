/*
 * Holds one avatar record as a kind, a version, a byte count and the bytes. It writes them as
 * three ints followed by the first length bytes, and compares records by those fields and by
 * content. IcqContact.readFrom reads the same layout back when it rebuilds a contact.
 */
package agent.mail.instantmessanger.icq;

import java.io.DataOutputStream;
import java.io.IOException;

public class AvatarData
{
	private int kind;
	private int version;
	private int length;
	private byte[] bytes;

	public AvatarData(int kind, int version, int length, byte[] bytes)
	{
		this.kind = kind;
		this.version = version;
		this.length = length;
		this.bytes = bytes;
	}

	public final void writeTo(DataOutputStream dataoutputstream) throws IOException
	{
		dataoutputstream.writeInt(kind);
		dataoutputstream.writeInt(version);
		dataoutputstream.writeInt(length);
		dataoutputstream.write(bytes, 0, length);
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean flag = false;
        if(obj instanceof AvatarData)
        {
			AvatarData avatardata = (AvatarData)obj;
            if(avatardata.kind == kind && avatardata.version == version && avatardata.length == length)
            {
                // Only the first length bytes are compared, so anything past length in either
                // array does not affect equality.
                for(int i = 0; i < length; i++)
                    if(bytes[i] != avatardata.bytes[i])
                        return false;

                flag = true;
            }
        }
        return flag;
	}
}

/*
 * Holds one status text per status id in an array indexed by id. The list can be filled from
 * string resource defaults, or written to and read back from a data stream. The stream format is
 * an int count followed by that many modified-UTF strings, and read expects the same layout that
 * write produces.
 */
package agent.mail.instantmessanger.icq.status;

import agent.mail.R;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StatusTextList
{
    private String[] texts;

    public StatusTextList()
    {
        super();
    }

    /**
     * Sets text
     */
    public final void setText( int statusId, String text )
    {
        // When there is no array or the id is at or past its length, the call does nothing and no
        // error is raised.
        if ( texts != null && statusId < texts.length )
        {
            texts[statusId] = text;
        }
    }

    /**
     * Returns text
     */
    public final String getText( int statusId )
    {
        // Returns null both for a missing array and for an id at or past the length.
        if ( texts != null && statusId < texts.length )
        {
            return ( texts[statusId] );
        }
        return ( null );
    }

    /**
     * Writes text to data output stream
     */
    public final void write( DataOutputStream out ) throws IOException
    {
        if ( texts != null )
        {
            out.writeInt( texts.length );
            for ( String text : texts )
            {
                out.writeUTF( text );
            }
        }
        else
        {
            // A list with no array writes a count of 0. Reading that back gives an empty array,
            // and getText still returns null for every id.
            out.writeInt( 0 );
        }
    }

    /**
     * Reads text from data input stream
     */
    public final static StatusTextList read( DataInputStream in ) throws IOException
    {
        StatusTextList result = new StatusTextList();
        // The count decides the array size, and exactly that many strings are read in order.
        int count = in.readInt();
        String[] texts = result.texts = new String[count];
        for ( int i = 0; i < count; i++ )
        {
            texts[i] = in.readUTF();
        }
        return ( result );
    }

    /**
     * Loads default status text
     */
    public static StatusTextList loadDefault( Context ctx )
    {
        StatusTextList result = new StatusTextList();
        // Each position in the resource array becomes the text for the status id of the same
        // index.
        String[] texts = ctx.getResources().getStringArray( R.array.icq_ext_status_default_text );
        int length = texts.length;
        result.texts = new String[length];
        for ( int i = 0; i < length; i++ )
        {
            result.texts[i] = texts[i];
        }
        return ( result );
    }
}

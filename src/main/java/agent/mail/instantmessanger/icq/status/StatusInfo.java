/*
 * Holds a status code with its text, and keeps the text non-null when it is set through setText.
 */
package agent.mail.instantmessanger.icq.status;

public class StatusInfo
{
    public int code;
    public String text;

    public StatusInfo()
    {
        super();
        // A code of -1 with empty text is the no-status default.
        this.code = -1;
        this.text = "";
    }

    public StatusInfo( int code, String text )
    {
        super();
        this.code = code;
        setText( text );
    }

    /**
     * Null is stored as the empty string, so readers of text set here never get null.
     */
    public final void setText( String text )
    {
        if ( text == null )
        {
            this.text = "";
        }
        else
        {
            this.text = text;
        }
    }
    
}

/*
 * Supplies the chat list with one row per message of an ICQ conversation. Rows are built and
 * recycled as a single view type. Each row is a ChatMessageView bound to the conversation title,
 * account id and message. The adapter also decides, from the previous message, whether the row
 * repeats the sender name. Counts and items come from the message vector obtained from the
 * conversation at construction.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.instantmessanger.IMServiceApi;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.icq.IcqConversation;
import agent.mail.instantmessanger.icq.IcqMessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

public class ChatMessageAdapter extends BaseAdapter
{
    private Context context;
    
    private IcqConversation chat;
    
    private Vector messages;
    
    private ChatStyles theme;
    
    private View.OnClickListener clickListener;
    
    private int viewMode;
    
    private IMServiceApi settings;
    
    public ChatMessageAdapter( Context context, IcqConversation chat, View.OnClickListener clickListener, ChatStyles theme, int viewMode, IMServiceApi settings )
    {
        super();
        this.context = context;
        this.chat = chat;
        // getCount, getItem and getView all read this vector, so new messages show up only when
        // they are added to the same vector object.
        this.messages = chat.getMessages();
        this.theme = theme;
        this.clickListener = clickListener;
        this.viewMode = viewMode;
        this.settings = settings;
    }
    
    @Override
    public int getCount()
    {
        return messages.size();
    }
    
    @Override
    public Object getItem( int position )
    {
        return messages.elementAt( position );
    }
    
    @Override
    public long getItemId( int position )
    {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public View getView( int position, View view, ViewGroup parent )
    {
        IcqMessage message = ( IcqMessage ) messages.elementAt( position );
        // The sender name is shown by default. It is hidden only when this message and the one
        // before it have the same type and fall in the same minute.
        boolean hideUsername = false;
        if ( position > 0 )
        {
            IcqMessage prev = ( IcqMessage ) messages.elementAt( position - 1 );
            if ( prev.getType() == message.getType() )
            {
                long time1 = prev.getTimestamp();
                long time2 = message.getTimestamp();
                // Integer division puts timestamps into 60000-unit buckets. For example, 119999
                // and 60000 both give 1, so the name is hidden. 119999 and 120000 give 1 and 2, so
                // it is shown.
                hideUsername = (time1 / 60000) == (time2 / 60000);
            }
        }
        // A recycled row is reused as-is and rebound below, which works because there is exactly
        // one view type.
        if ( view == null )
        {
            // The smiley source passed to each new row comes from the service's Mrim connection.
            view = new ChatMessageView( context, theme, clickListener, viewMode, settings.getMrimConnection() );
        }
        ChatMessageView messageView = ( ChatMessageView ) view;
        messageView.bind( chat.getTitle(), chat.getAccountId(), message, hideUsername );
        return view;
    }
    
    @Override
    public int getItemViewType( int position )
    {
        return 0;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }
}

package agent.mail.mailbox;

import android.view.View;

/** Click handler for the button bar. Runs when a button is pressed. */
class BottomBarClickListener implements View.OnClickListener {
    final BottomBar bar;

    BottomBarClickListener(BottomBar bottomBar) {
        bar = bottomBar;
    }

    @Override
    public void onClick(View view) {
        // Ignored when no listener is set; every button must carry an Integer tag, which is passed
        // on as the index.
        if (bar.m_listener != null)
            bar.m_listener.onItemClick(((Integer)view
                    .getTag()).intValue());
    }
}

/*
 * Stand-in for the chat library's chat screen (the Webim chat view, not served by any registry): a
 * plain fragment that resumes its session and shows which chat account and location it opened.
 * No messages are exchanged. Part of the chat stand-in named in the README.
 */
package app.chatview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.chat.ChatSession;

public class ChatFragment extends Fragment {

    private ChatSession session;

    public void setSession(ChatSession session) {
        this.session = session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        if (session != null) {
            view.setText(session.getAccountName() + " " + session.getLocation());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session != null) {
            session.resume();
        }
    }
}

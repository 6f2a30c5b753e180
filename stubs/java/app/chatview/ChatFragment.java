/*
 * Stand-in for the chat library's chat screen (the Webim chat view, not served by any registry): a
 * plain fragment that resumes its session, lists the chat's messages (the visitor's and the
 * operator's) as the session hands them on, and sends what the user types. Part of the chat
 * stand-in named in the README.
 */
package app.chatview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
        LinearLayout screen = new LinearLayout(inflater.getContext());
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout messages = new LinearLayout(inflater.getContext());
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        screen.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout input = new LinearLayout(inflater.getContext());
        EditText text = new EditText(inflater.getContext());
        text.setHint("Message");
        text.setTag("message");
        input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(inflater.getContext());
        send.setText("Send");
        send.setTag("send");
        input.addView(send);
        screen.addView(input);
        if (session == null) {
            return screen;
        }

        session.setMessageListener(message -> {
            TextView line = new TextView(inflater.getContext());
            line.setText((message.fromOperator ? "Operator: " : "You: ") + message.text);
            line.setGravity(message.fromOperator ? Gravity.START : Gravity.END);
            messages.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        });
        send.setOnClickListener(v -> {
            String message = text.getText().toString().trim();
            if (!message.isEmpty()) {
                session.send(message);
                text.setText("");
            }
        });
        return screen;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session != null) {
            session.resume();
        }
    }
}

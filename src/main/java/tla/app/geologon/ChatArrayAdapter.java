package tla.app.geologon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Chat rows from R.layout.right, whose root is the TextView chattext (match_parent wide, so the
 * gravity shows). ArrayAdapter keeps the messages that add() is given. ChatScreen marks its own
 * messages with own == true: they sit on the right on a green background, the partner's on the
 * left on a grey one.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

	private int layout;

	public ChatArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.layout = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layout, parent, false);
		}
		ChatMessage chatMessageObj = getItem(position);
		TextView chatText = (TextView) row.findViewById(R.id.chattext);
		chatText.setText(chatMessageObj.message);
		if (chatMessageObj.own) {
			// own message
			chatText.setGravity(Gravity.RIGHT);
			chatText.setBackgroundColor(Color.parseColor("#DCF8C6"));
		} else {
			chatText.setGravity(Gravity.LEFT);
			chatText.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
		return row;
	}
}

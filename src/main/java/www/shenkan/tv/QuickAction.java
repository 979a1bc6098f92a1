package www.shenkan.tv;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup row of action items shown next to the view it is anchored on.
 */
public class QuickAction {
	public View anchor;
	private PopupWindow window;
	private LinearLayout track;

	public QuickAction(View anchor, Context context) {
		this.anchor = anchor;
		track = new LinearLayout(context);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
	}

	public QuickAction(View anchor) {
		this(anchor, anchor.getContext());
	}

	public void addActionItem(final ActionItem item) {
		Button button = new Button(track.getContext());
		button.setText(item.title);
		button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		// The listener is read at tap time, so rebinding the item after adding still counts.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item.listener != null)
					item.listener.onClick(v);
			}
		});
		track.addView(button);
	}

	public void setAnimStyle(int style) {
		window.setAnimationStyle(style);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void show() {
		window.showAsDropDown(anchor, 0, 0, Gravity.NO_GRAVITY);
	}

	public void dismiss() {
		window.dismiss();
	}
}

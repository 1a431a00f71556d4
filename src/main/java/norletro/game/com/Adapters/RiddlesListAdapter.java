package norletro.game.com.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import norletro.game.com.Managers.RiddleManager;
import norletro.game.com.R;
import norletro.game.com.Types.Riddle;

/**
 * Management of riddles list data
 */
public class RiddlesListAdapter extends BaseAdapter {

	/** Context */
	private Context context;

	/** Riddle manager */
	private RiddleManager riddleManager;

	/** Riddles showed list */
	private ArrayList<Riddle> showedList;

	/** Font */
	private Typeface font;

	/**
	 * Constructor
	 * 
	 * @param context Application context
	 * @param riddleManager RiddleManager instance
	 */
	public RiddlesListAdapter(Context context, RiddleManager riddleManager) {

		// manager
		this.riddleManager = riddleManager;

		// context
		this.context = context;

		// showed list instance
		showedList = new ArrayList<Riddle>();

		// list initialization
		showedList.addAll(riddleManager.getRiddlesList(riddleManager.getCurrentType()));

		// font load
		font = Typeface.createFromAsset(context.getAssets(), "fonts/list.ttf");
	}

	/**
	 * Get riddle list size
	 */
	public int getCount() {

		// The count reflects the filtered list, not the full riddle list of the current type.
		return showedList.size();
	}

	/**
	 * Get item from the list
	 */
	public Object getItem(int position) {

		// The position indexes the filtered list, so it can differ from the riddle's index in the
		// manager's list.
		return showedList.get(position);
	}

	/**
	 * Get item id
	 */
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Make the row showing
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Recycled rows are reused as they are; the label, font and star are set again below on
		// every call, so no stale state remains.
		if (view == null) {

			// inflater instance
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// row layout
			view = vi.inflate(R.layout.row_riddle, null);
		}

		// label
		((TextView) view.findViewById(R.id.rowRiddleLabel)).setText(showedList.get(position).getTitle());

		// font
		((TextView) view.findViewById(R.id.rowRiddleLabel)).setTypeface(this.font);

		// progress
		if (showedList.get(position).isResolved())
			view.findViewById(R.id.rowRiddleProgress).setBackgroundResource(R.drawable.starfill);
		else
			view.findViewById(R.id.rowRiddleProgress).setBackgroundResource(R.drawable.starempty);

		return view;
	}

	/**
	 * Sort showed list
	 * 
	 * @param show Mode
	 */
	public void sort(int show) {

		// Clearing happens first, so an unknown mode leaves the list empty.
		showedList.clear();

		// display mode
		switch (show) {

			// show all
			case 0:
				showedList.addAll(riddleManager.getRiddlesList(riddleManager.getCurrentType()));
				break;

			// show on-going riddles
			case 1:
				// The manager list is fetched again on each iteration; any change to it during the
				// loop affects the bound and the indexes.
				for (int i = 0; i < riddleManager.getRiddlesList(riddleManager.getCurrentType()).size(); i++) {
					if (!riddleManager.getRiddlesList(riddleManager.getCurrentType()).get(i).isResolved()) {
						showedList.add(riddleManager.getRiddlesList(riddleManager.getCurrentType()).get(i));
					}
				}
				break;

			// show solved riddles
			case 2:
				for (int i = 0; i < riddleManager.getRiddlesList(riddleManager.getCurrentType()).size(); i++) {
					if (riddleManager.getRiddlesList(riddleManager.getCurrentType()).get(i).isResolved()) {
						showedList.add(riddleManager.getRiddlesList(riddleManager.getCurrentType()).get(i));
					}
				}
				break;

			// Values other than 0, 1 and 2 show nothing, because the list was already cleared.
			default:
				break;
		}
	}

	/**
	 * Get current showed list
	 * 
	 * @return showed list
	 */
	public ArrayList<Riddle> getShowedList() {
		// The live list is returned, not a copy, so changes by the caller alter what this adapter
		// shows.
		return showedList;
	}
}

package norletro.game.com.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norletro.game.com.Managers.RiddleManager;
import norletro.game.com.R;
import norletro.game.com.Types.RiddleType;

/**
 * Management of themes lists data
 */
public class TypesListAdapter extends BaseAdapter {

	/** Context */
	private Context context;

	/** RiddleManager instance */
	private RiddleManager riddleManager;

	/** Police */
	private Typeface font;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param riddleManager RiddleManager instance
	 */
	public TypesListAdapter(Context context, RiddleManager riddleManager) {

		this.riddleManager = riddleManager;
		this.context = context;

		// Police load
		font = Typeface.createFromAsset(context.getAssets(), "fonts/list.ttf");
	}

	/**
	 * Get themes list size
	 */
	public int getCount() {
		// No copy is kept, so the count always follows the manager's current type list.
		return riddleManager.getRiddleTypesList().size();
	}

	/**
	 * Get item data
	 */
	public Object getItem(int position) {
		return riddleManager.getRiddleTypesList().get(position);
	}

	/**
	 * Get position id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Make the row showing
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Recycled rows keep no per-position state; the label, counter and fonts are reset below
		// on every call.
		if (view == null) {

			// inflater instance
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// row layout
			view = vi.inflate(R.layout.row_type, null);
		}

		// riddle label
		((TextView) view.findViewById(R.id.riddleTypesRowLabel)).setText(riddleManager.getRiddleTypesList().get(position).getName());

		// label font
		((TextView) view.findViewById(R.id.riddleTypesRowLabel)).setTypeface(font);

		// riddle progress
		((TextView) view.findViewById(R.id.riddleTypesRowCount)).setText(riddleManager.getRiddleTypesList().get(position).getSolvedRiddles() + "/"
				+ riddleManager.getRiddleTypesList().get(position).getNbRiddles());

		// progress font
		((TextView) view.findViewById(R.id.riddleTypesRowCount)).setTypeface(font);

		// The counter reads "solved/total", for example "3/20".
		return view;
	}
}

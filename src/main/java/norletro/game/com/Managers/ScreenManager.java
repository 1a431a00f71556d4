package norletro.game.com.Managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import norletro.game.com.R;

public class ScreenManager {


	/**
	 * Resource id of the theme
	 */
	private int themeId;

	/**
	 * Is dark theme used?
	 */
	private boolean darkTheme;

	/**
	 * Font for app's title
	 */
	private Typeface titleFont;


	/**
	 * Constructor
	 *
	 * @param context The app's context
	 */
	public ScreenManager(Context context) {

		// Id of the theme
		this.themeId = -1;

		// Is dark theme used?
		this.darkTheme = false;

		// Initialize fonts
		initializeFonts(context);

	}


	/**
	 * Initialize fonts
	 *
	 * @param context The app's context
	 */
	private void initializeFonts(Context context) {

		// Title font
		this.titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/title.ttf");

	}

	
	/**
	 * Show title screen
	 * 
	 * @param activity The activity
	 */
	public void showTitle(Activity activity) {

		// Set theme
		activity.setTheme(themeId);

		// Content view
		activity.setContentView(R.layout.screen_title);

		// New title screen
		Button playButton = activity.findViewById(R.id.titleButtonPlay);
		// These ids must exist in screen_title, otherwise setTypeface is called on null.
		Button optionsButton = activity.findViewById(R.id.titleButtonOptions);
		Button helpButton = activity.findViewById(R.id.titleButtonHelp);

		// Set title font
		TextView titleTextView = activity.findViewById(R.id.gameTitleText);
		titleTextView.setTypeface(this.titleFont);
		playButton.setTypeface(this.titleFont);
		optionsButton.setTypeface(this.titleFont);
		helpButton.setTypeface(this.titleFont);

	}
	
	
	/**
	 * Show the screen to choose a riddle type
	 * 
	 * @param activity The activity
	 */
	public void showChooseType(Activity activity) {

		// Choose riddle type screen
		activity.setContentView(R.layout.screen_choose_type);

		// Set title font
		TextView progressTextView = activity.findViewById(R.id.progress);
		progressTextView.setTypeface(this.titleFont);

	}
	
	
	/**
	 * Show the screen to choose a riddle in a list
	 * 
	 * @param activity The activity
	 */
	public void showRiddlesList(Activity activity) {
		
		// Riddle list screen
		activity.setContentView(R.layout.screen_riddles_list);
		
		// Set font to progress display
		((TextView) activity.findViewById(R.id.riddlesListProgressCount)).setTypeface(this.titleFont);
		((TextView) activity.findViewById(R.id.riddlesListProgressPercent)).setTypeface(this.titleFont);
		
	}

	
	/**
	 * Show the riddle
	 * 
	 * @param activity The activity
	 */
	public void showRiddle(Activity activity) {

		// Content view
		activity.setContentView(R.layout.screen_riddle);

		// Set font to riddle title
		((TextView) activity.findViewById(R.id.riddleTitle)).setTypeface(this.titleFont);

		activity.findViewById(R.id.riddleText).setBackgroundColor(android.graphics.Color.TRANSPARENT);

	}


	/**
	 * Toggle the visibility (visible or gone) of a linear layout
	 *
	 * @param linearLayout Linear layout to manage
	 */
	public void toggleLinearLayout(LinearLayout linearLayout) {

		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
		if(linearLayout.getVisibility() == View.VISIBLE)
			linearLayout.setVisibility(View.GONE);
		else
			linearLayout.setVisibility(View.VISIBLE);

	}


	/**
	 * Setter of the theme
	 *
	 * @param themeId Theme number
	 */
	public void setTheme(int themeId) {

		// Only 1 selects the dark theme; every other value falls back to the light theme.
		switch(themeId) {

			case 1:
				this.themeId = R.style.Theme_Dark;
				this.darkTheme = true;
				break;

			default:
				this.themeId = R.style.Theme_Light;
				this.darkTheme = false;
				break;

		}

	}


	/**
	 * Get is dark theme is used
	 *
	 * @return Is dark theme used?
	 */
	public boolean isDarkTheme() {
		return this.darkTheme;
	}


}

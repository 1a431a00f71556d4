package norletro.game.com.Managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import norletro.game.com.R;
import norletro.game.com.Types.Riddle;
import norletro.game.com.Types.RiddleType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RiddleManager {


	/**
	 * Reference to a numeric answer riddle
	 */
	public static final int NUMERIC_ANSWER = 0;

	/**
	 * Reference to a text answer riddle
	 */
	public static final int TEXT_ANSWER = 1;

	/**
	 * Reference to a text exact answer riddle
	 */
	public static final int TEXT_EXACT_ANSWER = 2;

	/**
	 * Reference to a text multiple answer riddle
	 */
	public static final int TEXT_MULTIPLE_ANSWER = 3;

	/**
	 * Reference to a numeric multiple answer riddle
	 */
	public static final int NUMERIC_MULTIPLE_ANSWER = 4;


	/**
	 * Type of the riddle currently resolved
	 */
	private int currentType;

	/**
	 * Id of the riddle currently resolved
	 */
	private int currentRiddle;

	/**
	 * Hints activated?
	 */
	private boolean hints;

	/**
	 * Solutions activated?
	 */
	private boolean solutions;


	/**
	 * Available riddles list
	 */
	private ArrayList<ArrayList<Riddle>> riddlesList;

	/**
	 * Avaible riddle types list
	 */
	private ArrayList<RiddleType> riddleTypesList;

	
	/**
	 * System manager
	 */
	private SystemManager systemManager;


	/**
	 * Database manager
	 */
	private DBManager dbManager;


	/**
	 * The app's context
	 */
	private Context context;


	/**
	 * Handler to initialize riddle types once the riddles are initialize
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the thread that created the handler, so the type list is built there rather
			// than on the loading thread.
			if(msg.what == 0)
				initializeRiddleTypesList();

		}

	};

	
	/**
	 * Constructor
	 * 
	 * @param context The app's context
	 * @param dbManager The database manager
	 * @param systemManager The system manager to display Toast or AlertDialog
	 */
	public RiddleManager(Context context, DBManager dbManager, SystemManager systemManager) {

		// App's context
		this.context = context;

		// Database manager
		this.dbManager = dbManager;

		// System manager
		this.systemManager = systemManager;

		// No current riddle type or id
		this.currentType = -1;
		this.currentRiddle = -1;

		// Hints and solutions deactivated
		this.hints = false;
		this.solutions = false;

		// Initialize riddles list
		this.riddlesList = new ArrayList<ArrayList<Riddle>>();
		// One inner list per riddle type; the type attribute read from the XML indexes into these
		// lists.
		for(int i = 0; i < this.context.getResources().getInteger(R.integer.nbRiddlesType); i++)
			this.riddlesList.add(new ArrayList<Riddle>());

		// Initialize riddle types list
		this.riddleTypesList = new ArrayList<RiddleType>();

		// Initialize riddles
		initializeRiddles();

	}


	/**
	 * Initialize riddles
	 */
	private void initializeRiddles() {

		// Progress dialog
		final ProgressDialog progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage(this.context.getResources().getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		// New thread
		new Thread(new Runnable() {

			@Override
			public void run() {

				// XML file
				InputStream xmlFile = RiddleManager.this.context.getResources().openRawResource(R.raw.enigmes);

				// New factory
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

				// Loop to initialize riddles list
				try {

					// Document builder
					DocumentBuilder builder = factory.newDocumentBuilder();

					try {

						// Document object
						Document document = builder.parse(xmlFile);

						// Document root
						Element root = document.getDocumentElement();

						// List of riddles
						NodeList list = root.getElementsByTagName("riddle");

						// Loop in the riddles' list
						for(int i = 0; i < list.getLength(); i++) {

							// Riddle
							Element item = (Element) list.item(i);

							// Add the riddle
							Riddle riddle = new Riddle();
							riddle.setTitle(item.getAttribute("title"));
							riddle.setText(item.getAttribute("text"));
							riddle.setAnswer(item.getAttribute("answer"));
							// The type attribute indexes riddlesList, so it must lie between 0 and
							// nbRiddlesType minus one; a missing or non-numeric value throws
							// NumberFormatException.
							riddle.setType(Integer.valueOf(item.getAttribute("type")));
							riddle.setAnswerType(Integer.valueOf(item.getAttribute("answer_type")));
							riddle.setSolution(item.getAttribute("solution"));
							riddle.setHint(item.getAttribute("hint"));
							riddle.setImage(item.getAttribute("image"));
							riddle.setResolved(false);
							// The id is the riddle's position within its own type, so ids restart
							// at 0 for each type and depend on the order in the XML file.
							riddle.setId(RiddleManager.this.riddlesList.get(riddle.getType()).size());
							RiddleManager.this.riddlesList.get(riddle.getType()).add(riddle);

						}

						// Mark the riddles already solved
						for(int i = 0; i < RiddleManager.this.riddlesList.size(); i++) {

							// Table names are built as progress_0, progress_1 and so on, one per
							// riddle type index, so each table must exist for every type.
							Cursor cursor = RiddleManager.this.dbManager.getDb().query("progress_"+i, new String[] {"enigme_id", "enigme_state"}, "enigme_state = 1", null, null, null, null);
							if(cursor.moveToFirst()) {

								do {

									if(cursor.getInt(1) == 1) {
										// enigme_id is used directly as the list index, so it must
										// match the per-type position assigned while loading; an
										// id at or past the list size throws.
										RiddleManager.this.riddlesList.get(i).get(cursor.getInt(0)).setResolved(true);
									}

								} while(cursor.moveToNext());

							}

							cursor.close();

						}



					} catch(SAXException e) {
						e.printStackTrace();
					} catch(IOException e) {
						e.printStackTrace();
					}

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

				// Close the XML file
				try {
					xmlFile.close();
				} catch(IOException e) {
					e.printStackTrace();
				}

				// Initialize riddle types
				RiddleManager.this.handler.sendEmptyMessage(0);
				progressDialog.dismiss();

			}

		}).start();

	}


	/**
	 * Initialize riddle types
	 */
	private void initializeRiddleTypesList() {

		// Clear riddle types
		this.riddleTypesList.clear();

		// Name of the different riddle types
		String[] riddleTypeArray = this.context.getResources().getStringArray(R.array.typeRiddle);

		// Loop on the different riddle type
		for(int i = 0; i < riddleTypeArray.length; i++) {

			// New riddle type
			RiddleType riddleType = new RiddleType();
			riddleType.setName(riddleTypeArray[i]);
			// Assumes the typeRiddle array has no more entries than riddlesList has lists,
			// otherwise get(i) throws.
			riddleType.setNbRiddles(this.riddlesList.get(i).size());
			int count = 0;
			for(Riddle riddle:riddlesList.get(i)) {
				if(riddle.isResolved())
					count++;
			}
			riddleType.setSolvedRiddles(count);

			// Add to the riddle types list
			this.riddleTypesList.add(riddleType);

		}

	}

	
	/**
	 * Getter for riddle types list
	 * 
	 * @return The riddle types list
	 */
	public ArrayList<RiddleType> getRiddleTypesList() {
		return this.riddleTypesList;
	}


	/**
	 * Get all riddles
	 *
	 * @param type Type of riddles to get
	 * @return All available riddles
	 */
	public ArrayList<Riddle> getRiddlesList(int type) {
		return this.riddlesList.get(type);
	}


	/**
	 * Getter of current riddle
	 *
	 * @return The current riddle
	 */
	public Riddle getCurrentRiddle() {
		// Throws if no type or riddle was selected yet, since both start at -1.
		return this.riddlesList.get(this.currentType).get(this.currentRiddle);
	}
	
	
	/**
	 * Get the number of riddles for a specific type
	 * 
	 * @param type The riddle type
	 * @return The number of riddles for a specific type
	 */
	public int getNbRiddles(int type) {
		return this.riddlesList.get(type).size();
	}
	
	
	/**
	 * Success for the current riddle
	 */
	public void success() {

		// Mark the riddle as resolved
		if(!this.riddlesList.get(this.currentType).get(this.currentRiddle).isResolved()) {
			dbManager.getDb().execSQL("INSERT INTO progress_"+this.currentType+" (enigme_id, enigme_state) VALUES ("+this.currentRiddle+", 1);");
			this.riddlesList.get(this.currentType).get(this.currentRiddle).setResolved(true);
			// This increment is overwritten by the rebuild below, which recounts solved riddles
			// from the flags.
			this.riddleTypesList.get(this.currentType).setSolvedRiddles(this.riddleTypesList.get(this.currentType).getSolvedRiddles()+1);
			initializeRiddleTypesList();
		}
		
	}
	
	
	/**
	 * Show a hint about the current riddle
	 */
	public void showHint() {
		this.systemManager.showDialogWebView(this.context.getResources().getString(R.string.hintTitle), this.riddlesList.get(this.currentType).get(this.currentRiddle).getHint(), this.context.getResources().getString(R.string.ok), null);
	}
	
	
	/**
	 * Show the solution about the current riddle
	 */
	public void showSolution(boolean msg, DialogInterface.OnClickListener listener) {

		String title = this.context.getResources().getString(R.string.solutionTitle);

		if(msg)
			title = this.context.getResources().getString(R.string.congratulations);

		this.systemManager.showDialogWebView(title, this.riddlesList.get(this.currentType).get(this.currentRiddle).getSolution(), this.context.getResources().getString(R.string.ok), listener);
	}

	
	/**
	 * Getter of the number of solved riddles for a given type
	 * 
	 * @param type The riddle type
	 * @return Number of solved riddles for a given type
	 */
	public int getNbSolvedRiddles(int type) {
		return this.riddleTypesList.get(type).getSolvedRiddles();
	}
	
	
	/**
	 * Getter of the progress for a specific riddle type
	 * 
	 * @param type The riddle type
	 * @return The progress for a specific type
	 */
	public String getPercentageProgress(int type) {
		// With zero riddles in a type this divides 0.0 by 0 and gives NaN; Math.round then returns
		// 0, giving "0%". Example: 3 solved of 8 is 37.5, rounded to "38%".
		double percent = ((double) this.riddleTypesList.get(type).getSolvedRiddles()/this.riddleTypesList.get(type).getNbRiddles())*100;
		return Math.round(percent)+"%";
	}
	
	
	/**
	 * Getter of total progress
	 * 
	 * @return The total progress
	 */
	public String getTotalPercentageProgress() {
		
		// Progress
		int resolved = 0, total = 0;
		for(int i = 0; i < this.context.getResources().getInteger(R.integer.nbRiddlesType); i++) {
			resolved += getNbSolvedRiddles(i);
			total += getNbRiddles(i);
		}
		// Total across all types; if every list is empty the result is NaN and the string becomes
		// "0%".
		double percent = ((double) resolved/total)*100;
		
		return Math.round(percent)+"%";
		
	}

	
	/**
	 * Setter of the type currently played
	 *
	 * @param currentType The type currently played
	 */
	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
	
	
	/**
	 * Getter of the type currently played
	 * 
	 * @return The type currently played
	 */
	public int getCurrentType() {
		return this.currentType;
	}
	
	
	/**
	 * Set the id of the riddle currently played
	 * 
	 * @param currentRiddle The if of the riddle currently played
	 */
	public void setCurrentRiddleId(int currentRiddle) {
		this.currentRiddle = currentRiddle;
	}


	/**
	 * Get the id of the riddle currently played
	 * 
	 * @return The if of the riddle currently played
	 */
	public int getCurrentRiddleId() {
		return this.currentRiddle;
	}
	

	/**
	 * Set if hints are activated
	 * 
	 * @param hints Hints are activated of not (true or false)
	 */
	public void setHintsActivated(boolean hints) {
		this.hints = hints;
	}
	
	
	/**
	 * Get if hints are activated
	 * 
	 * @return Hints are activated of not (true or false)
	 */
	public boolean hintsActivated() {
		return this.hints;
	}
	

	/**
	 * Set if solutions are activated
	 * 
	 * @param solutions Solutions are activated or not (true or false)
	 */
	public void setSolutionsActivated(boolean solutions) {
		this.solutions = solutions;
	}
	
	
	/**
	 * Get if solutions are activated
	 * 
	 * @return Solutions are activated or not (true or false)
	 */
	public boolean solutionsActivated() {
		return this.solutions;
	}
	
	
	/**
	 * Test if current riddle has a note
	 * 
	 * @return The current riddle has a note or not (true or false)
	 */
	public boolean riddleNoteExist() {
		
		// Return value
		boolean ret = false;
		
		// Query result
		Cursor cursor = this.dbManager.getDb().query(true, "notes_"+this.currentType, new String[] {"note"}, "enigme_id="+this.currentRiddle, null, null, null, null, null);
		
		// Note found?
		cursor.moveToFirst();
		// Any matching row counts, so a note stays recorded even if later saved as empty.
		if(cursor.getCount() > 0)
			ret = true;
		
		// Close the query
		cursor.close();
		
		return ret;

	}
	
	
	/**
	 * Add or modify a note for the current riddle
	 * 
	 * @param note Note for the current riddle
	 */
	public void saveNote(String note) {
		
		// An empty note is ignored, so an existing note can never be cleared this way.
		if(!note.equals("")) {
			
			// Escape quotes
			String temp = note.replaceAll("'", "''");
			
			// Add note
			if(riddleNoteExist())
				this.dbManager.getDb().execSQL("UPDATE notes_"+this.currentType+" SET note = '"+temp+"' WHERE enigme_id="+this.currentRiddle+";");
			else
				this.dbManager.getDb().execSQL("INSERT INTO notes_"+this.currentType+" (enigme_id, note) VALUES ("+this.currentRiddle+", '"+temp+"');");
		
		}
		
	}
	
	
	/**
	 * Get the note for the current riddle
	 * 
	 * @return The note for the current riddle
	 */
	public String getNote() {
		
		// Return value
		String ret = "";
		
		// Query result
		Cursor cursor = this.dbManager.getDb().query(true, "notes_"+this.currentType, new String[] {"note"}, "enigme_id="+this.currentRiddle, null, null, null, null, null);
		
		// Note found?
		cursor.moveToFirst();
		// Only the first row is read if several notes share the same id.
		if(cursor.getCount() > 0)
			ret = cursor.getString(0);
		
		// Close the query
		cursor.close();
		
		return ret;
		
	}
	
	
}

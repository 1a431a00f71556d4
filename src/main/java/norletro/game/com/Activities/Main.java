package norletro.game.com.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.StringTokenizer;

import norletro.game.com.Adapters.RiddlesListAdapter;
import norletro.game.com.Adapters.TypesListAdapter;
import norletro.game.com.Managers.DBManager;
import norletro.game.com.Managers.RiddleManager;
import norletro.game.com.Managers.ScreenManager;
import norletro.game.com.Managers.SoundManager;
import norletro.game.com.Managers.SystemManager;
import norletro.game.com.Managers.TTSManager;
import norletro.game.com.R;
import norletro.game.com.Types.Riddle;

/**
 * Activité principale contrôlant le routage des différents écrans
 */
public class Main extends Activity {

	/**
	 * Lien de la page Facebook
	 */
	private final String FACEBOOK_LINK = "http://facebook.example/group";
	/**
	 * Lien de la page Twitter
	 */
	private final String TWITTER_LINK = "http://twitter.example/riddlegame";
	
	/**
	 * Constante indiquant l'écran titre
	 */
	private final int SCREEN_TITLE = 0;
	/**
	 * Constante indiquant l'écran de choix du type
	 */
	private final int SCREEN_CHOOSE_TYPE = 1;
	/**
	 * Constante indiquant l'écran de choix d'énigme
	 */
	private final int SCREEN_CHOOSE_RIDDLE = 2;
	/**
	 * Constante indiquant l'écran d'énigme
	 */
	private final int SCREEN_RIDDLE = 3;
	/**
	 * Constante indiquant pas de tri
	 */
	private final int SORT_ALL = 0;
	/**
	 * Constante indiquant trier par les énigmes à résoudre
	 */
	private final int SORT_TODO = 1;
	/**
	 * Constante indiquant trier par les énigmes résolues
	 */
	private final int SORT_OK = 2;
	
	/**
	 * Constante d'intent pour les préférences
	 */
	private final int PREFS_INTENT_RESULT = 1;
	/**
	 * Constante d'intent pour le moteur vocal
	 */
	private final int TTS_INTENT_RESULT = 2;
	
	/**
	 * Manager des préférences utilisateur
	 */
	private SharedPreferences preferences;
	
	/**
	 * Manager systeme
	 */
	private SystemManager systemManager;
	
	/**
	 * Manager des énigmes
	 */
	private RiddleManager riddleManager;
	
	/**
	 * Manager des sons
	 */
	private SoundManager soundManager;
	
	/**
	 * Manager d'écran
	 */
	private ScreenManager screenManager;
	
	/**
	 * Manager TTS (Text To Speech)
	 */
	private TTSManager tts;
	
	/**
	 * Manager base de données
	 */
	private DBManager dbManager;
	
	/**
	 * Dernière position de la liste d'énigmes
	 */
	private int riddlesListLastPosition;
	
	/**
	 * Etat actuel de l'écran affiché
	 */
	private int screenState;
	
	/**
	 * Publicité AdMob
	 */
	private AdView adView;
	
	/**
	 * SDK supérieur à 3 ?
	 */
	private boolean goodVersion;
	
	/**
	 * Création de l'interface principale
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Chargement des préférences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//Chargement du SystemManager
		systemManager = new SystemManager(this);
	
		//Chargement du DBManager
		dbManager = new DBManager(this, systemManager);
		
		//Chargement du SoundManager
		soundManager = new SoundManager(getBaseContext());
	
		//Chargement du ScreenManager
		screenManager = new ScreenManager(getApplicationContext());
	
		//Chargement du RiddleManager
		riddleManager = new RiddleManager(this, dbManager, systemManager);
		
		//Chargement des préférences
		readPreferences();
		
		//Aucun écran en cours
		screenState = -1;
		
		//Aucune pub de chargée
		adView = null;
		
		//Vérification de la version pour les possibilités
		if(Integer.parseInt(Build.VERSION.SDK) > 3) {
			goodVersion = true;
			tts = new TTSManager(this, TTS_INTENT_RESULT, systemManager);
		}
		else tts = null;
		
		//Affichage de l'écran titre
		showTitle();
		
		//Vérification des mises à jour disponibles
		if(preferences.getBoolean("prefNotifications", getResources().getBoolean(R.bool.defaultPrefNotifications)))
			systemManager.checkForUpdate();
	}
	
	/**
	 * Affichage de l'écran titre
	 */
	public void showTitle()  {
		//Etat de l'écran
		screenState = SCREEN_TITLE;
		
		//Choix de l'interface
		screenManager.showTitle(this);
		
		//Liaisons des boutons
		Button playButton = findViewById(R.id.titleButtonPlay);
		Button optionsButton = findViewById(R.id.titleButtonOptions);
		Button helpButton = findViewById(R.id.titleButtonHelp);
		TextView changelogTextView = findViewById(R.id.changelogText);
		
		//Animation
		if(goodVersion) {
			Animation aniPlayButton = AnimationUtils.loadAnimation(this, R.anim.from_left);
			Animation aniOptionsButton = AnimationUtils.loadAnimation(this, R.anim.from_right);
			Animation aniHelpButton = AnimationUtils.loadAnimation(this, R.anim.from_left);
			Animation aniChangelogText = AnimationUtils.loadAnimation(this, R.anim.from_left);
	
			playButton.startAnimation(aniPlayButton);
			optionsButton.startAnimation(aniOptionsButton);
			helpButton.startAnimation(aniHelpButton);
			changelogTextView.startAnimation(aniChangelogText);
		}
		
		//Event sur le bouton jouer
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playSound(0);
				showRiddleTypesList();
			}
		});
		
		//Event sur le bouton options
		optionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playSound(0);
				showPreferencesScreen();
			}
		});
		
		//Event sur le bouton aide
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	String table = "<ul><li><a href=\"#repondre\">Répondre aux énigmes</a></li><li><a href=\"#proposer\">Proposer une énigme</a></li><li><a href=\"#contact\">Me contacter</a></li><li><a href=\"#astuces\">Les astuces / " +
		    			"solutions</a></li></ul><a name=\"repondre\"><h3>Répondre aux énigmes</h3></a><p>Les réponses des énigmes sont dans la plupart des cas, un mot ou un chiffre. Pour les chiffres, le clavier numérique " +
		    			"sera proposé par défaut.</p><a name=\"proposer\"><h3>Proposer une énigme</h3></a><p>Vous pouvez me proposer vos énigmes par <a href=\"mailto:contact@mail.example\">email</a>, cependant, il faut qu'elle " +
		    			"soit vérifiable simplement par un mot clé ou un chiffre. Je ne peux pas vérifier une phrase. De plus, je ne rajouterai aucune blague raciste ou d'humour noir pouvant choquer certaines personnes.</p><a name=\"contact\"><h3>Me contacter</h3></a><p>Vous pouvez me contacter à l'adresse <a href=\"mailto:contact@mail.example\">contact@mail.example</a>.<a name=\"astuces\"><h3>Les astuces / solutions</h3></a></li><p>Pour activer les astuces ou les solutions, vous devez les " +
		    			"activer dans les options sur l'écran principal. Par la suite, 2 icônes apparaitront en bas de l'énigme, sous le bouton \"Valider\"</p>";
				systemManager.showDialogWebView(getResources().getString(R.string.gameName),
												table,
												getResources().getString(R.string.ok), null);
			}
		});
		
		//Event sur le changelog
		changelogTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangelog(true);
			}
		});
		
		//Affichage du changelog s'il n'a pas encore été vu
		showChangelog(false);
	}
	
	/**
	 * Affichage de l'écran de choix des types d'énigmes
	 */
	public void showRiddleTypesList() {
		//Etat de l'écran
		screenState = SCREEN_CHOOSE_TYPE;
		
		//Choix de l'interface
		screenManager.showChooseType(this);
		
		//AdMob
		showAdMob();
		
		//Events sur les boutons des réseaux sociaux
		findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemManager.launchWebsite(FACEBOOK_LINK);
			}
		});
		findViewById(R.id.twitterButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemManager.launchWebsite(TWITTER_LINK);
			}
		});
		findViewById(R.id.emailRiddleButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemManager.sendMailToMe(getResources().getString(R.string.submitRiddleObject), getResources().getString(R.string.submitRiddleContent));
			}
		});
		
		//Affichage de la progression
		((TextView)findViewById(R.id.progress)).setText(riddleManager.getTotalPercentageProgress());
		
		//Affichage de l'adapter des types d'énigmes
		ListView listView = findViewById(R.id.riddleTypesList);
        listView.setAdapter(new TypesListAdapter(this, riddleManager));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				soundManager.playSound(0);
				showRiddlesList(position, 0);
			}
        });
        
        //Animation
        if(goodVersion) {
	        LinearLayout socialLayout = findViewById(R.id.socialNetworkLayout);
	        Animation slideFromTop = AnimationUtils.loadAnimation(this, R.anim.from_top);
	        Animation slideFromLeft = AnimationUtils.loadAnimation(this, R.anim.from_left);
	    	Animation slideFromRight = AnimationUtils.loadAnimation(this, R.anim.from_right);
	        listView.startAnimation(slideFromTop);
	        socialLayout.startAnimation(slideFromLeft);
	    	findViewById(R.id.progress).startAnimation(slideFromRight);
        }
	}
	
	/**
	 * Affichage de l'écran de choix des énigmes
	 * @param type Le type d'énigme à afficher
	 * @param position La position à sélectionner dans la liste
	 */
	public void showRiddlesList(int type, int position) {
		//Etat de l'écran
		screenState = SCREEN_CHOOSE_RIDDLE;

		//Choix de l'interface
		screenManager.showRiddlesList(this);
	
		//Mise à jour du type de riddle pour le riddleManager
		riddleManager.setCurrentType(type);
		
		//Mémorisation de la dernière position sur la liste
		riddlesListLastPosition = position;
		
		//Gestion de la progression du type d'énigme en cours
		((TextView)findViewById(R.id.riddlesListProgressCount)).setText(riddleManager.getNbSolvedRiddles(riddleManager.getCurrentType()) + "/" + riddleManager.getNbRiddles(riddleManager.getCurrentType()));
		((TextView)findViewById(R.id.riddlesListProgressPercent)).setText(riddleManager.getPercentageProgress(riddleManager.getCurrentType()));
		
		//Chargement de la listView des énigmes à afficher
        final ListView listView = findViewById(R.id.riddlesList);
        final RiddlesListAdapter riddlesListAdapter = new RiddlesListAdapter(this, riddleManager);
		// The sort is applied before the adapter is attached. change=false re-applies the stored
		// mode without advancing it.
		sortRiddlesList(riddlesListAdapter, false);
        listView.setAdapter(riddlesListAdapter);
        	
        //Events sur les énigmes
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				soundManager.playSound(0);
				showRiddle(position, riddlesListAdapter.getShowedList(), 0);
			}
        });
        // This restores the remembered scroll position. showRiddle updates that position, so going
        // back lands near the last riddle opened.
        listView.setSelection(riddlesListLastPosition);
        
        //Event sur le tri
        ImageButton bt = findViewById(R.id.riddlesListSortButton);
        bt.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) { 
        		soundManager.playSound(1);
        		// Each tap moves to the next sort mode, then the list is redrawn.
        		sortRiddlesList(riddlesListAdapter, true);
    			riddlesListAdapter.notifyDataSetChanged();
        		
        	}
        });
	}
	
	/**
	 * Affichage de l'écran d'affichage d'une énigme
	 * @param riddlePosition La position de l'énigme dans la liste
	 * @param showedList La liste d'énigmes
	 * @param animation Animation d'entrée (-1 = depuis la droite, 1 = depuis la gauche, autre = depuis le haut)
	 */
	public void showRiddle(final int riddlePosition, final ArrayList<Riddle> showedList, int animation) {
		//Etat de l'écran
		screenState = SCREEN_RIDDLE;

		//Choix de l'interface 
		screenManager.showRiddle(this);
		
		//Chargement de l'énigme sélectionnée
		final Riddle riddle = showedList.get(riddlePosition);
		// The manager keeps the current riddle id. The note, hint, solution and TTS calls below
		// act on that riddle, not on the local variable.
		riddleManager.setCurrentRiddleId(riddle.getId());

		//Mémorisation de la position dans la liste
		riddlesListLastPosition = riddlePosition;
		
		//Animation
		if(goodVersion) {
			Animation slide = null;
			if(animation == -1) slide = AnimationUtils.loadAnimation(Main.this, R.anim.from_right);
			else if(animation == 1) slide = AnimationUtils.loadAnimation(Main.this, R.anim.from_left);
			else slide = AnimationUtils.loadAnimation(Main.this, R.anim.from_top);
		    findViewById(R.id.riddleGlobalLayout).startAnimation(slide);
		}
		
        //Gestion du titre de l'énigme et du texte
		final TextView riddleTitle = findViewById(R.id.riddleTitle);
		WebView riddleText = findViewById(R.id.riddleText);
		riddleTitle.setText(riddle.getTitle());
		// The base URL is null, so the HTML comes only from prepareRiddleWebView, which takes the
		// theme into account.
		riddleText.loadDataWithBaseURL(null, systemManager.prepareRiddleWebView(riddle.getText(), screenManager.isDarkTheme()), "text/html", "utf-8", null);
		riddleText.setBackgroundColor(Color.TRANSPARENT);

		//Gestion de l'image si elle existe
		if(!riddle.getImage().equals("")) {
			findViewById(R.id.riddleImageLayout).setVisibility(LinearLayout.VISIBLE);
			((ImageView)findViewById(R.id.riddleImage)).setImageResource(getResources().getIdentifier(riddle.getImage(), "raw", "norletro.game.com"));
		}
		
		//Events sur les boutons afficher solution / astuce (si activé ou si l'énigme a été résolue)
		final ImageButton solutionsButton = findViewById(R.id.solutionsButton);
		final ImageButton hintsButton = findViewById(R.id.hintsButton);
		// A resolved riddle always shows its hint and solution buttons, even when the preferences
		// disable them.
		if(riddleManager.hintsActivated() || riddle.isResolved()) {
			hintsButton.setVisibility(ImageButton.VISIBLE);
			// An empty hint string swaps in the "nohint" icon and a toast instead of the hint
			// dialog.
			if(riddle.getHint().equals("")) {
				hintsButton.setBackgroundResource(R.drawable.nohint);
				hintsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						systemManager.showToastMessage(getResources().getString(R.string.noHint));
					}
				});
			}
			else {
				hintsButton.setBackgroundResource(R.drawable.hint);
				hintsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { riddleManager.showHint(); }
				});
			}
		}
		if(riddleManager.solutionsActivated() || riddle.isResolved()) {
			solutionsButton.setVisibility(ImageButton.VISIBLE);
			solutionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { riddleManager.showSolution(false, null); }
			});
		}
		
		//Si la réponse doit être un chiffre et seul le champ réponse doit être numérique
		if(riddle.getAnswerType() == RiddleManager.NUMERIC_ANSWER || riddle.getAnswerType() == RiddleManager.NUMERIC_MULTIPLE_ANSWER) {
			EditText answerEdit = findViewById(R.id.answer);
			answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			answerEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
		}
		
		//Event sur le bouton système
		ImageButton systemButton = findViewById(R.id.systemButton);
		systemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.toggleLinearLayout(findViewById(R.id.secondToolbar));
			}
		});
		
		//Event sur le bouton notes
		ImageButton noteButton = findViewById(R.id.noteButton);
		noteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.toggleLinearLayout(findViewById(R.id.noteLayout));
			}
		});
		
		//Event sur le bouton envoyer mail
		ImageButton emailButton = findViewById(R.id.emailButton);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goodVersion) tts.stop();
				systemManager.sendMail(getResources().getString(R.string.gameName), riddle.getTitle() + "\n\n" + systemManager.removeHtmlTags(riddle.getText()));
			}
		});
		
		//Event sur le bouton envoyer sms
		ImageButton smsButton = findViewById(R.id.smsButton);
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goodVersion) tts.stop();
				systemManager.sendSMS(getResources().getString(R.string.gameName) + " - " + riddle.getTitle() + " - " + systemManager.removeHtmlTags(riddle.getText()));
			}
		});
				
		//Event sur le bouton copyBuffer
		ImageButton copyButton = findViewById(R.id.copyButton);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemManager.copyToClipboard(riddle.getTitle() + " - " + systemManager.removeHtmlTags(riddle.getText()));
				systemManager.showToastMessage(getResources().getString(R.string.copyClipboard));
			}
		});
		
		//Event sur le bouton voice synthesis
		if(Integer.parseInt(Build.VERSION.SDK) > 3) {
			ImageButton ttsButton = findViewById(R.id.ttsButton);
			ttsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tts.speak(riddleManager.getCurrentRiddle().getTextClean());
				}
			});
		}
		else findViewById(R.id.ttsButton).setVisibility(ImageButton.GONE);

		//Event sur le bouton pour afficher la calculatrice
		ImageButton calculatorButton = findViewById(R.id.calculatorButton);
		calculatorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goodVersion) tts.stop();
				systemManager.launchCalculator();
			}
		});
		
		//Event sur le bouton alerter de l'erreur dans l'énigme
		ImageButton warningButton = findViewById(R.id.warningButton);
		warningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemManager.sendMailToMe(getResources().getString(R.string.emailErrorTitle) + riddle.getTitle(),
										   getResources().getString(R.string.emailErrorContent));
			}
		});
		
		//Event sur le bouton vérification de réponse
		Button validButton = findViewById(R.id.validAnswer);
		validButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goodVersion) tts.stop();
				validAnswer(riddle, riddlePosition, showedList);
			}
		});
		
		//Event sur le bouton énigme suivante
		ImageButton nextRiddle = findViewById(R.id.nextRiddle);
		nextRiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playSound(0);
				if(goodVersion) {
					Animation slide = AnimationUtils.loadAnimation(v.getContext(), R.anim.to_right);
					slide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}						
						@Override
						public void onAnimationEnd(Animation animation) {
							// This runs only after the exit animation ends, so the old screen
							// finishes sliding out before the layout is replaced. The modulo wraps
							// from the last riddle back to index 0.
							showRiddle((riddlePosition+1)%showedList.size(), showedList, -1);
						}
					});
				    findViewById(R.id.riddleGlobalLayout).startAnimation(slide);
					// tts.stop runs while the exit animation plays. The next riddle is loaded when
					// the animation ends.
					tts.stop();
				}
				else showRiddle((riddlePosition+1)%showedList.size(), showedList, 0);
			}
		});

		//Event sur le bouton énigme précédente
		ImageButton prevRiddle = findViewById(R.id.prevRiddle);
		prevRiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int numRiddle = riddlePosition-1;
				// Going back from index 0 wraps to the last riddle in the list. previousPosition copies
				// the value because the listener needs an effectively final variable.
				if(numRiddle < 0) numRiddle = showedList.size()-1;
				soundManager.playSound(0);
				if(goodVersion) {
					tts.stop();
					Animation slide = AnimationUtils.loadAnimation(v.getContext(), R.anim.to_left);
					final int previousPosition = numRiddle;
					slide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}						
						@Override
						public void onAnimationEnd(Animation animation) {
							showRiddle(previousPosition, showedList, 1);
						}
					});
				    findViewById(R.id.riddleGlobalLayout).startAnimation(slide);
				}
				else showRiddle(numRiddle, showedList, 0);
			}
		});
		
		//Event sur la touche entrée dans l'édit text des réponses
		EditText answer = findViewById(R.id.answer);
		answer.setOnKeyListener(new View.OnKeyListener() { 
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release is handled, so one Enter press validates the answer once.
				// Returning true consumes the event.
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if(goodVersion) tts.stop();
					validAnswer(riddle, riddlePosition, showedList);
					return true; 
				} 
				return false; 
			} 
		});
		
		//Remplissage de la note si elle existe
		if(riddleManager.riddleNoteExist()) {
			((EditText)findViewById(R.id.noteEdit)).setText(riddleManager.getNote());
			// A saved note opens the note panel automatically.
			screenManager.toggleLinearLayout(findViewById(R.id.noteLayout));
		}
		
		//Event de sauvegarde de la note
		EditText noteEdit = findViewById(R.id.noteEdit);
		noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The note is saved on both gaining and losing focus. The Back and Home handlers
				// also save it.
				riddleManager.saveNote(((EditText)v).getText().toString());
			}
		});
		
		//Publicité AdMob
		showAdMob();
	}
	
	/**
	 * Validation de la réponse entrée dans le champs et vérification dans le manager
	 * @param riddle L'énigme en cours
	 * @param riddlePosition La position de l'énigme en cours
	 * @param showedList La liste d'énigme
	 * @return true si la réponse est correcte
	 */
	public boolean validAnswer(final Riddle riddle, final int riddlePosition, final ArrayList<Riddle> showedList) {
		EditText answer = findViewById(R.id.answer);
		
		//Vérification de la réponse
		boolean good = false;
		String userAnswer = answer.getText().toString();
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The keyboard is hidden before checking, so the toast or dialog is not covered.
	    imm.hideSoftInputFromWindow(answer.getWindowToken(), 0);
		if(!userAnswer.equals("")) {
			switch(riddle.getAnswerType()) {
				//1 Chiffre et pas de phrase ?
				case RiddleManager.NUMERIC_ANSWER:
					// The empty string is already excluded above, so the match guarantees at
					// least one digit. The length filter set in showRiddle keeps typed numbers to 10
					// digits, which fits in a long. Long.valueOf still throws if the stored answer
					// is not numeric.
					if(userAnswer.matches("[0-9]*")) {
						long userAnswerInteger = Long.valueOf(userAnswer);
						long riddleAnswerInteger = Long.valueOf(riddle.getAnswer());
						if(userAnswerInteger == riddleAnswerInteger) good = true;
					}
					break;			
				//2 Contient dans la phrase
				case RiddleManager.TEXT_ANSWER:
					userAnswer = systemManager.removeSpecialsChars(userAnswer.toLowerCase());
					// The stored answer is compared as-is against the lowercased, filtered input.
					// A match anywhere inside the user's sentence counts as correct.
					if(userAnswer.indexOf(riddle.getAnswer()) != -1) good = true;
					break;
				//3 Correspond exactement
				case RiddleManager.TEXT_EXACT_ANSWER:
					// Spaces are removed here as well, so "mot cle" and "motcle" compare equal to
					// the stored answer.
					userAnswer = systemManager.removeSpecialsChars(userAnswer.toLowerCase()).replaceAll(" ", "");
					if(userAnswer.equals(riddle.getAnswer())) good = true;
					break;
				//4 Contient dans la phrase avec multiples réponses
				case RiddleManager.TEXT_MULTIPLE_ANSWER:
					userAnswer = systemManager.removeSpecialsChars(userAnswer.toLowerCase());
					// The stored answer holds several accepted values separated by '|'. The loop
					// keeps going after a match, but good never goes back to false once it is set.
					StringTokenizer tokens = new StringTokenizer(riddle.getAnswer(), "|");
					while(tokens.hasMoreTokens())					
						if(userAnswer.indexOf(tokens.nextToken()) != -1) good = true;
					break;
				//5 Chiffre et pas de phrase avec multiples réponses
				case RiddleManager.NUMERIC_MULTIPLE_ANSWER:
					if(userAnswer.matches("[0-9]*")) {
						// This works like NUMERIC_ANSWER, but against every '|'-separated value. For
						// example, a stored "12|012" accepts "12", since both sides are parsed as
						// numbers.
						StringTokenizer tokens2 = new StringTokenizer(riddle.getAnswer(), "|");
						while(tokens2.hasMoreTokens()) {
							long userAnswerInteger = Long.valueOf(userAnswer);
							long riddleAnswerInteger = Long.valueOf(tokens2.nextToken());
							if(userAnswerInteger == riddleAnswerInteger) good = true;
						}
					}
					break;
			}
		
			//Validation ou non de la réponse
			if(!good) systemManager.showToastMessage(getResources().getString(R.string.basAnswer));
			else {
				//Son
				soundManager.playSound(2);
				//Affichage de la gestion solution et succes
				riddleManager.showSolution(true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeRiddle(riddlePosition, showedList);
					}
				});
				riddleManager.success();
			}
		}
		else systemManager.showToastMessage(getResources().getString(R.string.noAnswer));
		return good;
	}
	
	/**
	 * Gestion de la fermeture d'une énigme en fonction des options
	 * @param riddlePosition La position de l'énigme en cours
	 * @param showedList La liste d'énigmes
	 */
	public void closeRiddle(final int riddlePosition, final ArrayList<Riddle> showedList) {
		//Affichage de la prochaine énigme s'il y en a une
		if(preferences.getBoolean("prefNextRiddle", getResources().getBoolean(R.bool.defaultPrefNextRiddle))) {
			// offset ends up as the distance from riddlePosition to the first unresolved riddle,
			// searching forward with wrap-around. It stays -1 when every riddle is resolved. For
			// example, with size 5, position 3 and only index 0 unresolved: i=2 gives (3+2)%5 = 0,
			// so offset is 2.
			int offset = -1;
			for(int i = 0; i < showedList.size(); i++)
				if(!showedList.get((riddlePosition + i)%showedList.size()).isResolved() && offset < 0)
					offset = i;
			// An offset of 0 means the current riddle itself still counts as unresolved. An offset
			// of -1 means no riddle is left to solve. In both cases the plain next riddle
			// (position+1, wrapping) is shown instead.
			if(offset > 0) showRiddle((riddlePosition + offset)%showedList.size(), showedList, 0);
			else showRiddle((riddlePosition+1)%showedList.size(), showedList, 0);
		}
		//Affichage du menu de choix des énigmes
		else showRiddlesList(riddleManager.getCurrentType(), riddlesListLastPosition);
	}
	
	/**
	 * Affichage des préférences
	 */
	public void showPreferencesScreen() {
		//Affichage des préférences
		Intent preferencesIntent = new Intent(this, Preferences.class);
		startActivityForResult(preferencesIntent, PREFS_INTENT_RESULT);
	}
	
	/**
	 * Lecture des préférences et application
	 */
	public void readPreferences() {
		//Chargement des préférences
		Resources res = getResources();
		
		//Initialisation des préférences au premier lancement
		if(preferences.getBoolean("firstTimeLaunch", true)) {
			Editor editor = preferences.edit();
			editor.putBoolean("firstTimeLaunch", false);
			editor.putInt("prefSort", SORT_ALL);
			editor.commit();
		}
		
		//Application des préférences
		soundManager.setSoundEnabled(preferences.getBoolean("prefSounds", res.getBoolean(R.bool.defaultPrefSounds)));
		// The theme is stored as a string preference and parsed to an int. A non-numeric value
		// would throw here.
		screenManager.setTheme(Integer.parseInt(preferences.getString("prefTheme", res.getString(R.string.defaultPrefTheme))));
		riddleManager.setHintsActivated(preferences.getBoolean("prefHints", res.getBoolean(R.bool.defaultPrefHints)));
		riddleManager.setSolutionsActivated(preferences.getBoolean("prefSolutions", res.getBoolean(R.bool.defaultPrefSolutions)));
	    //WakeLock
	    if(preferences.getBoolean("prefWakeLock", getResources().getBoolean(R.bool.defaultPrefWakeLock)))
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    else
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Application du tri à la liste d'énigmes, en passant au tri suivant si demandé
	 */
	private void sortRiddlesList(RiddlesListAdapter riddlesListAdapter, boolean change) {
		ImageButton bt = findViewById(R.id.riddlesListSortButton);
		if(change) {
    		Editor editor = preferences.edit();
	        // Advances the sort cycle SORT_ALL -> SORT_TODO -> SORT_OK -> SORT_ALL. For example,
	        // (2+1)%3 = 0.
	        editor.putInt("prefSort", (preferences.getInt("prefSort", SORT_ALL)+1)%3);
	        editor.commit();
		}
		
		// The button icon reflects the mode actually applied to the adapter below.
		switch(preferences.getInt("prefSort", SORT_ALL)) {
			case SORT_ALL: bt.setBackgroundResource(R.drawable.starsort);break;
			case SORT_TODO: bt.setBackgroundResource(R.drawable.starempty);break;
			case SORT_OK: bt.setBackgroundResource(R.drawable.starfill);break;
		}
		riddlesListAdapter.sort(preferences.getInt("prefSort", SORT_ALL));
	}
	
	/**
	 * Affichage du changelog en dialog s'il n'a pas encore été vu par l'utilisateur ou si demandé,
	 * désactive aussi le son pour la version 106 tant que le changelog n'avait pas été vu
	 */
	public void showChangelog(boolean check) {
		//Vérification si le changelog doit être vu
		String[] columnsArray = new String[] {"state_value"};
		Cursor cursorConfig = dbManager.getDb().query("state", columnsArray,
				  									 "state_name='changelog'", null, null, null, null);
		// This assumes the "state" table has a 'changelog' row. getInt(0) below reads its
		// value, where 0 means the changelog has not been shown yet.
		cursorConfig.moveToFirst();
		
		// The dialog is shown when the changelog has not been seen yet, or when check is true (a
		// tap on the changelog text). The UPDATE below runs in both cases, so the automatic
		// display happens only once.
		if(cursorConfig.getInt(0) == 0 || check) {
			//Récupération de la version pour l'affichage
			try {
				//Changlog
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    	String version = pInfo.versionName;
				String table = "<p><b><u>" + version + "</u></b></p>" + getResources().getString(R.string.changelogContent);
				systemManager.showDialogWebView(getResources().getString(R.string.changelogTitle), table,
												getResources().getString(R.string.ok), null);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			//Sauvegarde que le changelog a été vu
			dbManager.getDb().execSQL("UPDATE state SET state_value = 1 WHERE state_name = 'changelog';");
		}
		
		//Désactivation du son pour la version 106
		try {
			// The cursor is still open here, so this test reuses the "changelog" state read at the
			// start of the method. Sounds are switched off only when the package's versionCode is
			// exactly 106 and that state was 0. readPreferences() is then called so the
			// SoundManager picks up the new setting at once.
			if(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode == 106 && cursorConfig.getInt(0) == 0) {
				Editor editor = preferences.edit();
				editor.putBoolean("prefSounds", false);
				editor.commit();
				readPreferences();
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The cursor is closed only after the version test above, because that test still
		// reads from it.
		cursorConfig.close();
	}
	
	/**
	 * Affichage de la publicité AdMob
	 */
	private void showAdMob() {
		//AdMob
		if(adView != null) adView.destroy();
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adLayout = findViewById(R.id.adView);
		if(adLayout.getChildCount() > 0) adLayout.removeAllViews();
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * Gestion des retours des intent pour les paramètres et la synthèse vocale
	 * @param requestCode Le code de l'application de l'intent appelé
	 * @param resultCode Le code du résultat de l'intent appelé
	 * @param data Le Intent contenant le résultat ou les actions
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PREFS_INTENT_RESULT) {
			//Si le retour des préférences est RESULT_OK un restart est demandé
			if(resultCode == RESULT_OK) {
				//Au retour de la box de préférences, si c'est demandé, on relance la vue.
				if(data.getBooleanExtra("restart", false)) {
			        Intent intent = getIntent();
			        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			        finish();
			        startActivity(intent);
				}
			} else {
				//sinon on applique les préférences et on reviens sur l'écran titre
				readPreferences();
				showTitle();
			}
		}
		//Gestion de la synthèse vocale
		if(goodVersion) tts.activityResult(requestCode, resultCode);
	}
	
	/**
	 * Capture des évènements sur le clavier et action adéquates si besoin
	 * @param keyCode La valeur de la touche pressée
	 * @param event L'évènement
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. Navigation follows screenState, not the activity stack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return backButtonEvent();
		//Si home pressée sur l'écran d'une énigme, on sauvegarde la note
		else if(keyCode == KeyEvent.KEYCODE_HOME && screenState == SCREEN_RIDDLE)
			riddleManager.saveNote(((EditText)findViewById(R.id.noteEdit)).getText().toString());
		// Home and every other key fall through and return false. Home does not reach this
		// method, so onUserLeaveHint saves the note then.
		return false;
	}
	
	/**
	 * Sauvegarde de la note quand l'utilisateur quitte l'écran d'une énigme (touche home)
	 */
	@Override
	protected void onUserLeaveHint() {
		if(screenState == SCREEN_RIDDLE)
			riddleManager.saveNote(((EditText)findViewById(R.id.noteEdit)).getText().toString());
		super.onUserLeaveHint();
	}
	
	/**
	 * Retourner en arrière en fonction de l'écran affiché
	 */
	public boolean backButtonEvent() {
		//TTS
		if(goodVersion) tts.stop();
		
		//Son
		soundManager.playSound(1);
		
		//Gestion bouton retour
		switch(screenState) {
			//Si l'état de l'écran est "titre" je quitte
			case SCREEN_TITLE:
				Resources res = getResources();
				systemManager.showDialogMessage(res.getString(R.string.gameName),
                  	  res.getString(R.string.quit), res.getString(R.string.yes),
                  	  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) { quit(); }
                  	  }, res.getString(R.string.no), null);
				break;
			//Si je suis dans l'écran de choix du type d'énigme, je retourne à l'écran titre
			case SCREEN_CHOOSE_TYPE:
				showTitle();
				break;
			//Si je suis dans l'écran de choix de l'énigme, je retourne au choix du type
			case SCREEN_CHOOSE_RIDDLE:
				showRiddleTypesList();
				break;
			//Si je suis dans l'écran d'une énigme, je retourne à l'écran de choix des énigmes
			case SCREEN_RIDDLE:
				//Sauvegarde de la note
				riddleManager.saveNote(((EditText)findViewById(R.id.noteEdit)).getText().toString());
				showRiddlesList(riddleManager.getCurrentType(), riddlesListLastPosition);
				break;
		}
		
		return true;
	}
	
	/**
	 * Quitter l'application
	 */
	public void quit() {
		finish();
		// The database is closed after finish() is requested; the close in onDestroy then does nothing.
		dbManager.close();
	}
	
	/**
	 * Vider complètement la mémoire du TTS
	 */
	@Override
	public void onDestroy()
	{
		// tts is null on SDK 3 and below.
		if(tts != null) {
			tts.stop();
			tts.shutdown();
		}
		//Base de données et publicité
		dbManager.close();
		if(adView != null) adView.destroy();
		super.onDestroy();
	}
}

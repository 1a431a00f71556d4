package norletro.game.com.Managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

import norletro.game.com.R;

/**
 * Text To Speech class
 */

@TargetApi(Build.VERSION_CODES.DONUT)
public class TTSManager {
	
	/**
	 * tts stays null until the data check passes and the engine is created in activityResult.
	 */
	private TextToSpeech tts;
	private Activity activity;
	private int intentResult;
	private String text;
	private SystemManager systemManager;
	
	/**
	 * Constructor, initialize parameters
	 * @param activity Activity to manage result
	 * @param intentResult Result of speaking
	 * @param systemManager System manager to display Toast
	 */
	public TTSManager(Activity activity, int intentResult, SystemManager systemManager) {
		this.activity = activity;
		this.intentResult = intentResult;
		this.systemManager = systemManager;
		this.tts = null;
	}
	
	
	/**
	 * Stop text to speech
	 */
	public void stop() {
		
		if(this.tts != null && this.tts.isSpeaking())
			this.tts.stop();
		
	}
	
	
	/**
	 * Speak text after the TextToSpeech object is initialize
	 */
	private void speakTTS() {
		this.tts.speak(this.text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	
	/**
	 * Speak the text 
	 * @param text Text to speak
	 */
	public void speak(String text) {
		
		this.text = text;
		
		if(this.tts == null) {
			try {
				// Check if data is available
                Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                // The first call only starts the data check; the text is spoken later from onInit.
                this.activity.startActivityForResult(intent, this.intentResult);
			} catch(ActivityNotFoundException e) {
				// Error
				this.systemManager.showToastMessage(this.activity.getResources().getString(R.string.ttsCheckError));
			}
		} else {
            // A call while speaking stops playback instead of restarting it.
            if(this.tts.isSpeaking())
            	stop();
            else
            	speakTTS();
        }
		
	}
	
	
	/**
	 * Manage activity result
	 * @param requestCode Request code of the result
	 * @param resultCode Result code of the result
	 */
	public void activityResult(int requestCode, int resultCode) {
		
		if(requestCode == this.intentResult) {
	        
			// The engine is created on every passing result; an existing instance is shut down
			// before it is replaced.
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            
	            shutdown();
            	// Initialize TTS engin
            	this.tts = new TextToSpeech(this.activity, new TextToSpeech.OnInitListener() {
            		
                    @Override
                    public void onInit(int status) {
                    	
                        // Falls back to the engine default language when French is unavailable.
                        if(status == TextToSpeech.SUCCESS) {
                            // Set the language if French is available
                            if(tts.isLanguageAvailable(Locale.FRENCH) >= TextToSpeech.LANG_AVAILABLE)
                                tts.setLanguage(Locale.FRENCH);
                        	// Set the pitch and speech rate
                            tts.setPitch(1.0f);
                			tts.setSpeechRate(1.0f);
                            // Speak
                            speakTTS();
                        }
                        
                    }
                    
            	});
	        
	        } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA) {
	        	// Missing data, install it
	            try {
	                Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	                // Same request code, so the install result comes back into this method.
	                this.activity.startActivityForResult(intent, this.intentResult);
	            } catch (ActivityNotFoundException e) {
	                // Error
	                this.systemManager.showToastMessage(this.activity.getResources().getString(R.string.ttsInstallError));
	            }
	        } else {
	            // Other error
	            Toast.makeText(this.activity, "Probl\u00e8me avec Text-to-speech, code erreur : " + Integer.toHexString(resultCode), Toast.LENGTH_LONG).show();
	        }
	    }
		
	}
	
	
	/**
	 * Release the TextToSpeech resources
	 */
	public void shutdown() {
		
		if(this.tts != null)
			this.tts.shutdown();
		
	}
	
}

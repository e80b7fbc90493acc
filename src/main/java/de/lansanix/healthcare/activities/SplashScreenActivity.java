/*
 * Shows a splash image matching the chosen language for 3000 ms, then either asks for a language
 * on first start or applies the stored one, and in both cases finishes and starts MainActivity.
 * The language is an int code, 0 for German and 1 for Turkish, kept under "language" with a
 * "languageSelected" flag in the default shared preferences. Without a stored code, the system
 * locale's country picks the default. The delayed work is posted to a Handler, and onDestroy
 * removes it so that it never runs on a destroyed activity.
 */
package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import de.lansanix.healthcare.R;

import java.util.Locale;

public class SplashScreenActivity extends Activity {
    
    /**
     * Splash delay in milliseconds.
     */
    private static final int SPLASH_TIME = 3000;
    private SharedPreferences preferences;
    // 0 = German, 1 = Turkish
    private int systemLocale = 0;
    /**
     * Language code chosen in the dialog; the OK handler reads it when the dialog is confirmed.
     */
    private int language = 0;
    private Handler handler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity_layout);
        
        ImageView splash = (ImageView)findViewById(R.id.splash_screen_iv);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Only the country is compared, so a German-language locale from Austria (country AT)
        // keeps the fallback 0.
        if(Resources.getSystem().getConfiguration().locale.getCountry().equalsIgnoreCase("DE")){
            systemLocale = 0;
        }else if(Resources.getSystem().getConfiguration().locale.getCountry().equalsIgnoreCase("TR")){
            systemLocale = 1;
        }
        
        // A stored code wins over the system default; any code other than 0 or 1 leaves the
        // background unset.
        int currentLocale = preferences.getInt("language", systemLocale);
        
        if(currentLocale == 0){
            splash.setBackgroundResource(R.drawable.splash_de);
        }else if(currentLocale == 1){
            splash.setBackgroundResource(R.drawable.splash_tr);
        }
        
        handler = new Handler();
        // The Handler is created on the main thread, so the dialog and the activity start run on
        // it after 3000 ms, unless the activity is destroyed before.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The dialog appears on every start until a language has been confirmed once.
                if(!preferences.getBoolean("languageSelected", false)){
                    final CharSequence[] entries = getResources().getTextArray(R.array.languages_array_entries);
                    // The value strings are parsed as int codes when an entry is tapped.
                    final CharSequence[] values  = getResources().getTextArray(R.array.languages_array_values);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle(getString(R.string.general_string_change_language));
                    // Not cancelable, so confirming with OK is the only way to leave the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.general_string_ok), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            
                            // A fresh default configuration is filled with only the locale and
                            // applied to this activity's resources.
                            Configuration config = new Configuration();
                            config.setToDefaults();
                            
                            switch (language) {
                            case 0:
                                Locale deLocale = Locale.GERMAN;
                                Locale.setDefault(deLocale);
                                config.locale = deLocale;
                                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                                break;
                                
                            case 1:
                                Locale trLocale = new Locale("tr", "TR");
                                Locale.setDefault(trLocale);
                                config.locale = trLocale;
                                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                                break;
                                
                            default:
                                break;
                            }
                            
                            // Storing both keys makes the next start skip the dialog and go
                            // straight to the stored language.
                            preferences
                            .edit()
                            .putInt("language", language)
                            .putBoolean("languageSelected", true)
                            .commit();
                            
                            dialog.dismiss();
                            
                            // Finishing before starting MainActivity keeps the splash screen out
                            // of the back stack.
                            finish();
                            
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        }
                    });
                    
                    // A code stored without the selected flag is preselected; otherwise the system
                    // default is, e.g. 1 on a TR device.
                    int checkedLanguage = preferences.contains("language")
                            ? preferences.getInt("language", systemLocale) : systemLocale;
                    // the preselected entry applies when OK is pressed without choosing
                    language = checkedLanguage;
                    // checkedLanguage is passed as the index of the preselected entry.
                    builder.setSingleChoiceItems(entries, checkedLanguage, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // For example, a value of "1" sets language to 1.
                            language = Integer.parseInt(values[item].toString());
                        }
                    });
                    
                    AlertDialog alert = builder.create();
                    alert.show();
                    
                }else{                    
                    // Applies the stored language to the resources before MainActivity starts.
                    setLanguage(preferences.getInt("language", systemLocale));
                    
                    finish();
                    
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                }
            }
        }, SPLASH_TIME);
    }
    
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so leaving during the 3000 ms starts
        // neither the dialog nor MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Same locale switch as the dialog's OK handler; codes other than 0 and 1 leave the
     * configuration unchanged.
     */
    private void setLanguage(int language){
        switch (language) {
        case 0:
            Locale deLocale = Locale.GERMAN;
            Locale.setDefault(deLocale);
            Configuration conf = new Configuration();
            conf.setToDefaults();
            conf.locale = deLocale;
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
            break;
            
        case 1:
            Locale trLocale = new Locale("tr", "TR");
            Locale.setDefault(trLocale);
            Configuration configtr = new Configuration();
            configtr.setToDefaults();
            configtr.locale = trLocale;
            getResources().updateConfiguration(configtr, getResources().getDisplayMetrics());
            break;
            
        default:
            break;
        }
    }
    
}

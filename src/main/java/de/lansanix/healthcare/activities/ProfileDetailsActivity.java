package de.lansanix.healthcare.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.UserProfile;
import de.lansanix.healthcare.util.FileHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity to collect all user profile fields
 */
public class ProfileDetailsActivity extends Activity {

    // This will be the profile object to work on
    private UserProfile profile = null;
    private EditText name;
    private ImageView profilePicture;
    private RadioButton female;
    private RadioButton male;
    private EditText date;
    private EditText pregEnd;
    private CheckBox isPregnant;
    private LinearLayout pregInfo;
    private Button save;
    private Button selectIconButton;
    private Button selectIconFromCameraButton;
    private UserDao userDao;
    private ScrollView mainScrollView;

    // current icon path if updated (used in case the user decided to hit save)
    private String iconPath = null;

    // SimpleDateFormat for dates handling (format to UI, and parse from UI)
    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

    // Current year, month and day
    private int mYear;
    private int mMonth;
    private int mDay;

    // Profile ID : used to know which profile should be modified
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    // used for capturing an intent & file creation
    private final static int CAMERA_REQUEST = 1234;
    private File cameraImageFile;
    private Uri outputFileUri = null;
    protected static final int SELECT_IMAGE = 2;

    // used to know which field should be updated
    private int fieldToUpdate;

    // bitmap for profile picture if new selected
    private Bitmap myBitmap;

    // dates defined here (used in update mode)
    private Calendar tempBirthDate = null;
    private Calendar tempPregEndDate = null;

    // selected date dialog field id
    private static final int DATE_DIALOG_ID = 0;

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    private static final int IMAGE_MAX_SIZE = 150;

    private Calendar cal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Set the activity content from a layout resource
	setContentView(R.layout.profile_details_activity_layout);

	// the camera app may outlive this screen, so the file it writes to is kept across recreation
	if (savedInstanceState != null) {
	    outputFileUri = savedInstanceState.getParcelable("outputFileUri");
	}

	// used for holding profileId
	preferences = PreferenceManager.getDefaultSharedPreferences(this);
	editor = preferences.edit();

	// get main scroll view from layout
	mainScrollView = (ScrollView) findViewById(R.id.main_scroll_view);

	pregInfo = (LinearLayout) findViewById(R.id.profile_pregnancy_info);

	// calendar used for date diaogs
	cal = Calendar.getInstance();

	// get edit text of name from layout
	name = (EditText) findViewById(R.id.profile_name);

	// get edit text of date from layout and define on on click listner
	date = (EditText) findViewById(R.id.profile_birth_date);

	// Only ACTION_UP opens the picker, so one tap opens one dialog. Returning false lets the
	// EditText still handle the touch and take focus. fieldToUpdate 0 makes onDateSet write into
	// the birth date field.
	date.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
		    fieldToUpdate = 0;
		    showDialog(DATE_DIALOG_ID);
		}
		return false;
	    }
	});

	// Gaining focus (for example by keyboard navigation) also opens the picker. Losing focus
	// closes it, which onBackPressed relies on.
	date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
		    fieldToUpdate = 0;
		    showDialog(DATE_DIALOG_ID);
		} else {
		    dismissDialog(DATE_DIALOG_ID);
		}
	    }
	});

	date.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		// remove error from field once user inserted input
		if (s.length() > 0) {
		    date.setError(null);
		}
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});

	// get edit text of pregEnd from layout and define on on click listner
	pregEnd = (EditText) findViewById(R.id.profile_preg_end);

	// Same scheme as the birth date field, but fieldToUpdate 2 routes the picked date into the
	// pregnancy end field.
	pregEnd.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
		    fieldToUpdate = 2;
		    showDialog(DATE_DIALOG_ID);
		}
		return false;
	    }
	});

	pregEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
		    fieldToUpdate = 2;
		    showDialog(DATE_DIALOG_ID);
		} else {
		    dismissDialog(DATE_DIALOG_ID);
		}
	    }
	});

	pregEnd.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		// remove error from field once user inserted input
		if (s.length() > 0) {
		    pregEnd.setError(null);
		}
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});

	// get image view for profile icon from layout
	profilePicture = (ImageView) findViewById(R.id.profile_icon);

	// pregnancy checkbox shows/hides the pregnancy details
	isPregnant = (CheckBox) findViewById(R.id.profile_is_pregnant);
	isPregnant.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

		    // show pregnancy details if pregnancy is checked
		    pregInfo.setVisibility(View.VISIBLE);
		    // Re-checking the box restores the stored end date into the field.
		    if (profile != null && profile.getPregEnd() != null) {
			pregEnd.setText(sdf.format(profile.getPregEnd()));
		    }

		} else {

		    // hide pregnancy details if unchecked
		    pregInfo.setVisibility(View.GONE);

		}
	    }
	});

	male = (RadioButton) findViewById(R.id.profile_male_radio_button);
	male.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

		    // once male is selected, clear any error from other radio
		    female.setError(null);

		    // hide pregnancy if male selected
		    if (isPregnant.isChecked())
			isPregnant.setChecked(false);

		    isPregnant.setVisibility(View.GONE);
		    pregInfo.setVisibility(View.GONE);
		}
	    }
	});

	female = (RadioButton) findViewById(R.id.profile_female_radio_button);
	female.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

		    // once female is selected, clear error of other radio
		    female.setError(null);

		    // show pregnancy question
		    isPregnant.setVisibility(View.VISIBLE);
		}
	    }
	});

	// get the save button from layout and define on on click listner
	save = (Button) findViewById(R.id.profile_save);
	save.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// if 'profile' already exists, then we need to update it else add it
		if (profile != null) {

		    // update all needed fields
		    if (validateFields()) {

			// Copy the form into the profile before persisting it.
			updateProfileDetails();
			userDao.updateUser(profile);

			// hold profile id
			editor.remove("profileId").putInt("profileId", profile.get_id()).commit();

			// finish the activity
			finish();
		    }

		} else {

		    // update all needed fields
		    if (validateFields()) {
			// The profile is only created after validation passes, so a failed save stays in add
			// mode.
			profile = new UserProfile();
			updateProfileDetails();
			int id = (int) userDao.createUser(profile);

			// hold profile id
			editor.remove("profileId").putInt("profileId", id).commit();

			// finish the activity
			finish();
		    }
		}
	    }
	});

	// Enable the select icon button and define what will the button do
	selectIconButton = (Button) findViewById(R.id.profile_select_icon);
	selectIconButton.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_IMAGE);
	    }
	});

	// Enable the select icon button and define what will the button do
	selectIconFromCameraButton = (Button) findViewById(R.id.profile_select_camera_icon);
	selectIconFromCameraButton.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		startCameraActivity(ProfileDetailsActivity.this);
	    }
	});

	// create instance for UserDao
	userDao = new UserDao(this);

	// get the profile id
	Bundle extras = getIntent().getExtras();

	// check if it is set, then try to load data
	if (extras != null && extras.containsKey("profileId")) {
	    // The listeners are already registered, so the toggles in loadProfileDetails run them and
	    // show the pregnancy widgets.
	    int profileId = extras.getInt("profileId");
	    profile = userDao.getUserProfileById(profileId);
	    loadProfileDetails();
	}

	// default date for date dialog
	final Calendar c = Calendar.getInstance();
	// Overwritten by every onDateSet; the dialogs read their start date from cal instead.
	mYear = c.get(Calendar.YEAR);
	mMonth = c.get(Calendar.MONTH);
	mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// if camera selected and captured
	if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

	    // The camera wrote the photo to the file passed as EXTRA_OUTPUT. iconPath is taken even if
	    // the file turns out missing, and is stored only on save.
	    if (outputFileUri != null) {

		iconPath = outputFileUri.getPath();
		File imgFile = new File(iconPath);

		if (imgFile.exists()) {

		    // decode file
		    myBitmap = FileHelper.decodeFile(imgFile, IMAGE_MAX_SIZE);
		    profilePicture.setImageBitmap(myBitmap);

		    // recycle bitmap and run gc
		    myBitmap = null;
		    System.gc();

		}

	    }

	}

	// if image selected from gallery
	if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {

	    Uri selectedImage = data.getData();

	    if (selectedImage != null) {

		// Resolves the picked content URI to a file path through the DATA column. A provider
		// that gives no cursor or no path leaves the icon as it is.
		Cursor cursor = getContentResolver().query(selectedImage, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
		String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		if (cursor != null)
		    cursor.close();

		if (path != null) {

		    iconPath = path;
		    File imgFile = new File(iconPath);

		    if (imgFile.exists()) {

			// decode file
			myBitmap = FileHelper.decodeFile(imgFile, IMAGE_MAX_SIZE);
			profilePicture.setImageBitmap(myBitmap);

			// recycle bitmap and run gc
			myBitmap = null;
			System.gc();

		    }
		}

	    }

	}
    }

    /**
     * Led the camera start to take a picture
     * 
     * @param caller activity that receives the camera result
     */
    protected void startCameraActivity(Activity caller) {

	// A timestamped name gives each capture its own file in the same folder.
	File root = new File(Environment.getExternalStorageDirectory() + File.separator + "myDir" + File.separator);
	root.mkdirs();
	cameraImageFile = new File(root, String.valueOf(System.currentTimeMillis()) + ".jpg");
	outputFileUri = Uri.fromFile(cameraImageFile);

	// Camera.
	final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);

	// start activity
	caller.startActivityForResult(captureIntent, CAMERA_REQUEST);
    }

    /**
     * Function to load profile fields from 'User Object' to layout
     */
    private void loadProfileDetails() {

	name.setText(profile.getName());
	// A profile stored without a birth date shows an empty field.
	date.setText(profile.getBirthDate() != null ? sdf.format(profile.getBirthDate()) : "");

	// gender 0 is female
	if (profile.getGender() == 0) {
	    // Triggers the female listener, which shows the pregnancy checkbox.
	    female.toggle();

	    // is the user pregnant
	    if (profile.isPregnant()) {
		isPregnant.setChecked(true);
		isPregnant.setVisibility(View.VISIBLE);
		pregInfo.setVisibility(View.VISIBLE);
	    }
	    // Filled even when not pregnant, so the hidden field is ready if the box gets checked.
	    pregEnd.setText(profile.getPregEnd() != null ? sdf.format(profile.getPregEnd()) : "");
	} else {
	    male.toggle();
	}

	if (profile.getIconPath() != null) {
	    File imgFile = new File(profile.getIconPath());
	    if (imgFile.exists()) {
		myBitmap = FileHelper.decodeFile(imgFile, IMAGE_MAX_SIZE);
		profilePicture.setImageBitmap(myBitmap);
		myBitmap = null;
		System.gc();
	    }
	}

    }

    /**
     * Function to update 'profile' values with ones from layout
     */
    private void updateProfileDetails() {

	profile.setName(name.getText().toString());
	try {
	    // validateFields lets only text that parses through.
	    profile.setBirthDate(sdf.parse(date.getText().toString()));
	} catch (ParseException e) {
	    e.printStackTrace();
	}

	if (female.isChecked()) {
	    profile.setGender(0);

	    if (isPregnant.isChecked()) {
		profile.setPregnant(true);
		try {

		    // if the domain value is empty initiate it as Null
		    profile.setPregEnd(pregEnd.getText().toString().trim().length() == 0 ? null : sdf.parse(pregEnd.getText().toString()));

		    // calculate preg Start by subtracting the pregnancy duration
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(profile.getPregEnd());
		    cal.add(Calendar.DAY_OF_MONTH, -CheckupDao.PREG_DURATION_IN_DAYS);
		    profile.setPregStart(cal.getTime());

		} catch (ParseException e) {
		    e.printStackTrace();
		}
	    } else {
		profile.setPregnant(false);
	    }
	} else {
	    profile.setGender(1);
	    profile.setPregnant(false);
	}

	// Without a newly picked image, the stored icon path is kept.
	if (iconPath != null)
	    profile.setIconPath(iconPath);

    }

    /**
     * Simple validation function which iterates over all fields (UI) and display error if any
     * 
     * @return true if everything is ok, else false.
     */
    private boolean validateFields() {

	boolean valid = true;

	if (name.getText().toString().trim().length() == 0) {
	    name.setError(getString(R.string.profile_name_error));
	    valid = false;
	}

	if (date.getText().toString().trim().length() == 0 || !isDate(date)) {
	    date.setError(getString(R.string.profile_birth_date_error));
	    valid = false;
	}

	if (!male.isChecked() && !female.isChecked()) {
	    female.setError("Select gender");
	    valid = false;
	}

	// Checked regardless of visibility; the male listener unchecks the box so this cannot block a
	// male profile.
	if (isPregnant.isChecked() && (pregEnd.getText().toString().trim().length() == 0 || !isDate(pregEnd))) {
	    pregEnd.setError(getString(R.string.profile_preg_start_error));
	    valid = false;
	}

	return valid;

    }

    /**
     * @return true if the field's text parses as a date in sdf's format
     */
    private boolean isDate(EditText field) {
	try {
	    sdf.parse(field.getText().toString());
	    return true;
	} catch (ParseException e) {
	    return false;
	}
    }

    /**
     * onClick for back button <br>
     * 
     * @param view the clicked view
     */
    public void onBtnBackClick(View view) {
	finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	DatePickerDialog dialog = null;
	switch (id) {
	case DATE_DIALOG_ID:
	    // The dialog is created once and then reused. onPrepareDialog sets its date before every
	    // showing.
	    dialog = new DatePickerDialog(this, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	    break;
	}
	return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	case DATE_DIALOG_ID:

	    switch (fieldToUpdate) {
	    case 0:

		// Priority for the start date: a date picked in this session, then the stored profile,
		// then a default. The default goes back 365 * 30 days, about 30 years (leap days ignored),
		// then moves to 1 January of that year.
		if (profile != null && profile.getBirthDate() != null && tempBirthDate == null) {
		    cal.setTime(profile.getBirthDate());
		} else if (tempBirthDate != null) {
		    cal.setTime(tempBirthDate.getTime());
		} else {
		    Calendar c = Calendar.getInstance();
		    c.add(Calendar.DATE, -(365 * 30));
		    c.set(Calendar.MONTH, 0);
		    c.set(Calendar.DATE, 1);
		    cal.setTime(c.getTime());
		}
		break;
	    case 2:

		// The stored end date is used only for a profile saved as pregnant.
		if (profile != null && profile.isPregnant() && profile.getPregEnd() != null && tempPregEndDate == null) {
		    cal.setTime(profile.getPregEnd());
		} else if (tempPregEndDate != null) {
		    cal.setTime(tempPregEndDate.getTime());
		} else {
		    Calendar c = Calendar.getInstance();
		    // 238 days ahead is 42 days short of the 280-day span used when saving.
		    c.add(Calendar.DATE, 238);
		    cal.setTime(c.getTime());
		}
		break;
	    default:

		break;
	    }

	    ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

	    break;
	}
    }

    /**
     * Listener to track date changes and update fields respectively
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	// monthOfYear is 0-based, as in Calendar.
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    mYear = year;
	    mMonth = monthOfYear;
	    mDay = dayOfMonth;

	    switch (fieldToUpdate) {
	    case 0:
		tempBirthDate = Calendar.getInstance();
		// Calendar.set leaves the current time of day in place; only the text field is read on
		// save.
		tempBirthDate.set(mYear, mMonth, mDay);
		updateDate(date);
		break;
	    case 2:
		tempPregEndDate = Calendar.getInstance();
		tempPregEndDate.set(mYear, mMonth, mDay);
		updateDate(pregEnd);
		break;
	    }
	}
    };

    /**
     * Function to fill date fields with new values
     */
    private void updateDate(EditText date) {
	// Matches sdf's "dd.MM.yyyy", so updateProfileDetails can parse it back; day 5, month index 2
	// gives "05.03." followed by the year.
	date.setText(new StringBuilder()
	// Month is 0 based so add 1
		.append(pad(mDay)).append(".").append(pad(mMonth + 1)).append(".").append(String.valueOf(mYear)));
    }

    /**
     * Pads to two digits: 7 -> "07", 12 -> "12".
     */
    private static String pad(int c) {
	return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Ovewrridden function to handle onBackPressed event to check if any field is currently having focus, and if yes then clear its focus before to be ready to hide activity
     */
    @Override
    public void onBackPressed() {

	// The first back press clears focus, which closes the picker through the focus listener. Only
	// a later press leaves the screen.
	if (date.hasFocus()) {
	    date.clearFocus();
	    mainScrollView.fullScroll(ScrollView.FOCUS_UP);
	} else if (pregEnd.hasFocus()) {
	    pregEnd.clearFocus();
	    mainScrollView.fullScroll(ScrollView.FOCUS_UP);
	} else {

	    // perform default action
	    super.onBackPressed();
	}
    }

}

/*
 * Shows one checkup in two tabs: an info tab that renders the checkup's HTML description string,
 * and a schedule tab where the user marks the checkup done or plans it with a date, a reminder
 * interval and an optional calendar event. onCreate reads the checkup, the category, an optional
 * stored schedule and a scheduling flag from the intent extras, then builds both tab views and
 * wires their listeners. Opening the schedule tab loads the active profile from shared
 * preferences, proposes a date from the profile's birth or pregnancy dates, and then overlays any
 * stored schedule. Save creates, updates or deletes the schedule through ScheduleDao. The date
 * moves between the picker fields, the text box and the parser in the fixed dd.MM.yyyy form.
 */
package de.lansanix.healthcare.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.activitygroups.AbstractActivityGroup;
import de.lansanix.healthcare.adapters.ReminderItemsSpinnerAdapter;
import de.lansanix.healthcare.dao.CheckupDao;
import de.lansanix.healthcare.dao.ScheduleDao;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.Checkup;
import de.lansanix.healthcare.domain.ReminderItem;
import de.lansanix.healthcare.domain.Schedule;
import de.lansanix.healthcare.domain.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runs embedded in an activity group. The inflater, spinner adapter, date dialog and profile
 * picker all go through getParent(), and the profile picker casts it to AbstractActivityGroup.
 */
public class CheckUpDetailsActivity extends TabActivity {

    /**
     * Shared by sdf and updateDate, so the text that the picker writes must parse back with this
     * pattern on save.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private SimpleDateFormat sdf;
    private CheckupDao checkupDao;
    private ScheduleDao scheduleDao;
    private UserDao userDao;
    private TextView title;
    private CheckBox done;
    private LinearLayout checkupDateLayout;
    private EditText date;
    private CheckBox addToCalendar;
    private TextView selectReminderTextView;
    private Spinner selectReminder;
    /**
     * Set from the allowScheduling extra; when false, the tab indicators are hidden and the
     * schedule tab is disabled.
     */
    private boolean allowScheduling = true;

    private UserProfile profile;
    /**
     * Null means no schedule is stored yet, so save creates one; a non-null value comes from the
     * scheduleId extra and makes save update or delete it.
     */
    private Schedule schedule;
    private Checkup checkup;
    /**
     * checkupCategoryTitle keeps the raw string resource, markup included, for the calendar title;
     * it stays null for any category other than the five codes handled below.
     */
    private String checkupCategory;
    private String checkupCategoryTitle;
    /**
     * Assigned in onResume, which runs before the user can switch tabs or press save, so the
     * listeners that read it see a value.
     */
    private SharedPreferences preferences;
    private TabHost tabHost;

    private static final int DATE_DIALOG_ID = 0;

    /**
     * Date shown by the picker and written by updateDate; mMonth is zero-based, as in
     * Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_up_details_activity_layout);
        sdf = new SimpleDateFormat(DATE_FORMAT);
        checkupDao = new CheckupDao(this);
        scheduleDao = new ScheduleDao(this);
        userDao = new UserDao(this);
        title = (TextView) findViewById(R.id.checkup_category_title);

        // The intent must carry a checkup extra, because the description lookup below calls
        // checkup.getCode() without a null check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("checkup")) {
                checkup = (Checkup) extras.get("checkup");
                if (extras.containsKey("category")) {
                    checkupCategory = extras.getString("category");
                    if (checkupCategory.equals("UU")) {
                        title.setText(getString(R.string.checkup_pediatric_title));
                        checkupCategoryTitle = getString(R.string.checkup_pediatric_title);
                    } else if (checkupCategory.equals("ZV")) {
                        title.setText(Html.fromHtml(getString(R.string.checkup_dental_title)));
                        checkupCategoryTitle = getString(R.string.checkup_dental_title);
                    } else if (checkupCategory.equals("I")) {
                        title.setText(getString(R.string.checkup_vaccination_title));
                        checkupCategoryTitle = getString(R.string.checkup_vaccination_title);
                    } else if (checkupCategory.equals("FE")) {
                        title.setText(getString(R.string.checkup_prevention_title));
                        checkupCategoryTitle = getString(R.string.checkup_prevention_title);
                    } else if (checkupCategory.equals("S")) {
                        title.setText(Html.fromHtml(getString(R.string.checkup_pregnancy_title)));
                        checkupCategoryTitle = getString(R.string.checkup_pregnancy_title);
                    }
                }
            }
            // A scheduleId of -1 marks no stored schedule and leaves schedule null.
            if (extras.containsKey("scheduleId") && extras.getInt("scheduleId") != -1){
                schedule = scheduleDao.getScheduleById(extras.getInt("scheduleId"));
            }
            if (extras.containsKey("allowScheduling")){
                allowScheduling = extras.getBoolean("allowScheduling");
            }

        }
        //setup views
        LayoutInflater inflater = (LayoutInflater) getParent().getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with the parent's inflater and no root; the view is handed to its tab later by
        // addTab.
        View descriptionTab = inflater.inflate(R.layout.checkup_description_layout, null);

        WebView description = (WebView) descriptionTab
                .findViewById(R.id.checkup_details_checkup_description);

        // The description string is looked up by name, as the checkup code plus _description.
        // getString throws Resources.NotFoundException when no such string exists, so each code
        // needs one.
        String myHtmlText = getString(getResources().getIdentifier(checkup.getCode() + "_description"
                , "string", "de.lansanix.healthcare"));
        description.loadDataWithBaseURL(null, myHtmlText, "text/html", "utf-8", null);

        View scheduleTab = inflater.inflate(R.layout.schedule_checkup_layout, null);

        done = (CheckBox) scheduleTab.findViewById(R.id.checkup_done);
        checkupDateLayout = (LinearLayout) scheduleTab.findViewById(R.id.schedule_date_layout);
        date = (EditText) scheduleTab.findViewById(R.id.schedule_date);

        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        addToCalendar = (CheckBox) scheduleTab.findViewById(R.id.add_to_calendar);
        selectReminderTextView = (TextView) scheduleTab.findViewById(R.id.select_reminder_text_view);
        selectReminder = (Spinner) scheduleTab.findViewById(R.id.select_reminder);
        // Offers every ReminderItem constant in declaration order; LoadScheduleDetails matches
        // them back by their day count.
        List<ReminderItem> items = new ArrayList<ReminderItem>();
        for (ReminderItem i : ReminderItem.values()) {
            items.add(i);
        }
        selectReminder.setAdapter(new ReminderItemsSpinnerAdapter(getParent(), R.layout.spinner_item, items));

        Button save = (Button) scheduleTab.findViewById(R.id.save_scheduled_checkup);

        // Done hides the calendar checkbox and the reminder but keeps the date visible; unchecking
        // it restores those fields according to the calendar checkbox.
        done.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    addToCalendar.setVisibility(View.GONE);
                    checkupDateLayout.setVisibility(View.VISIBLE);
                    selectReminder.setVisibility(View.GONE);
                    selectReminderTextView.setVisibility(View.GONE);
                } else {
                addToCalendar.setVisibility(View.VISIBLE);
                    if (addToCalendar.isChecked()){
                        checkupDateLayout.setVisibility(View.VISIBLE);
                        selectReminder.setVisibility(View.VISIBLE);
                        selectReminderTextView.setVisibility(View.VISIBLE);
                    } else {
                        checkupDateLayout.setVisibility(View.GONE);
                        selectReminder.setVisibility(View.GONE);
                        selectReminderTextView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The date and reminder widgets follow this checkbox. Checking it from LoadScheduleDetails
        // fires this listener too, so a loaded open schedule shows its fields.
        addToCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    checkupDateLayout.setVisibility(View.VISIBLE);
                    selectReminder.setVisibility(View.VISIBLE);
                    selectReminderTextView.setVisibility(View.VISIBLE);
                } else {
                    checkupDateLayout.setVisibility(View.GONE);
                    selectReminder.setVisibility(View.GONE);
                    selectReminderTextView.setVisibility(View.GONE);
                }
            }
        });


        // Save has three outcomes. With either box checked, it validates and then updates or
        // creates. With both unchecked and a stored schedule, it deletes. With both unchecked and
        // nothing stored, it does nothing and the screen stays open.
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (done.isChecked() || addToCalendar.isChecked()){
                    if (validateFields()){
                        if (schedule != null){//update
                            try {
                                // A date that fails to parse sets the error and returns before any
                                // field of the schedule is changed.
                                schedule.setScheduled(sdf.parse(date.getText().toString()));
                            } catch (ParseException e) {
                                date.setError(getString(R.string.schedule_date_input_error));
                                return;
                            }
                            // Frequency is saved even while the reminder spinner is hidden, so a
                            // done checkup keeps whichever item is selected.
                            schedule.setFrequency(((ReminderItem) selectReminder.getSelectedItem()).getDays());
                            schedule.setCompleted(done.isChecked());
                            // Whole days since the epoch, with the remainder dropped; 216000000 ms
                            // (2.5 days) gives 2.
                            schedule.setScheduled_days(schedule.getScheduled().getTime()
                                    / DateUtils.DAY_IN_MILLIS);
                            scheduleDao.updateSchedule(schedule);
                            finish();
                        } else {//create

                            try {
                                // The profile id defaults to -1 when the preference is missing.
                                // Only this create path adds a calendar entry; the update path
                                // leaves the calendar alone.
                                schedule = new Schedule(preferences.getInt("profileId", -1), checkup.get_id(), sdf.parse(date
                                        .getText().toString()), done.isChecked(), ((ReminderItem) selectReminder.getSelectedItem()).getDays());
                            } catch (ParseException e) {
                                date.setError(getString(R.string.schedule_date_input_error));
                                return;
                            }

                            scheduleDao.createSchedule(schedule);

                            if (addToCalendar.isChecked()) {
                                // The event description comes from the string named after the code
                                // plus _title, and the -<br/> markup is stripped from the category
                                // title. The 43200000 ms offset is 12 × 3600000 ms, added to the
                                // local midnight that sdf.parse returns.
                                String description = getString(getResources().getIdentifier(checkup.getCode() +
                                        "_title", "string", "de.lansanix.healthcare"));

                                // event starts at noon of the scheduled day
                                putCalendarEntry(checkupCategoryTitle.replace("-<br/>", ""), description,
                                        schedule.getScheduled().getTime() + 43200000L);
                            }
                            finish();
                        }
                    }
                }
                else if (!done.isChecked() && !addToCalendar.isChecked() && schedule != null){//delete entry
                    // Reached only when both boxes are unchecked and a schedule was loaded, so the
                    // stored entry is removed.
                    scheduleDao.deleteScheduleById(schedule.get_id());
                    finish();
                }
            }
        });

        // Tabs are added in order, so index 0 is the description and index 1 is the schedule tab
        // that the tab listener checks.
        tabHost = getTabHost();
        addTab(tabHost,
                getString(R.string.checkup_details_info), descriptionTab);
        addTab(
                tabHost,
                getString(R.string.checkup_details_schedule),
                scheduleTab);

        // Both indicators are hidden, which leaves the first tab's content visible with no way to
        // switch; the schedule tab view is also disabled.
        if (!allowScheduling){
            tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
            tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
            tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        }

        // Fires only when the tab changes, so the date proposal and the stored schedule are
        // reloaded each time the user enters the schedule tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabHost.getCurrentTab() == 1) {
                    // Without a stored profile, the user is sent to pick one first and nothing is
                    // loaded.
                    if (!preferences.contains("profileId")) {
                        startSelectProfileActivity();
                    } else {
                        profile = userDao.getUserProfileById(preferences.getInt("profileId", -1));
                        Calendar c = Calendar.getInstance();

                        if (profile.isPregnant()
                                && checkup.getCode().contains("S")) {
                            c.setTime(profile.getPregStart());
                            if (checkup.getCode().equals("S10")
                                    || checkup.getCode().equals("S11")) {
                                c.setTime(profile.getPregEnd());
                            }
                            c.add(Calendar.DATE, checkup.getDay_from());
                        } else if (profile.isPregnant()
                                && (checkup.getCode().contains("I") || checkup
                                .getCode().contains("FE"))) {
                            c.setTime(profile.getPregEnd());
                        } else {
                            c.setTime(profile.getBirthDate());
                            c.add(Calendar.DATE, checkup.getDay_from());
                        }

                        // A proposed date already in the past is replaced by today, so the
                        // proposal is never earlier than the current day.
                        if (c.getTime().before(Calendar.getInstance().getTime())){
                            Calendar today = Calendar.getInstance();
                            mYear = today.get(Calendar.YEAR);
                            mMonth = today.get(Calendar.MONTH);
                            mDay = today.get(Calendar.DAY_OF_MONTH);
                            updateDate(date);
                        } else {
                            mYear = c.get(Calendar.YEAR);
                            mMonth = c.get(Calendar.MONTH);
                            mDay = c.get(Calendar.DAY_OF_MONTH);
                            updateDate(date);
                        }

                        // Called after updateDate, so a stored schedule's date overrides the
                        // proposed one.
                        LoadScheduleDetails(schedule);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        preferences = PreferenceManager
                .getDefaultSharedPreferences(CheckUpDetailsActivity.this);
    }

    /**
     * The tab tag and its header text are both the title. The factory returns the view that was
     * already inflated, so each tab shows the same view instance every time.
     */
    private void addTab(TabHost tabHost, String title, View v) {

        TabHost.TabSpec spec = tabHost.newTabSpec(title);
        View tabHeader = LayoutInflater.from(this).inflate(
                R.layout.secondary_tab_header_layout, null);
        TextView tv = (TextView) tabHeader.findViewById(R.id.tab_text);
        tv.setText(title);
        spec.setIndicator(tabHeader);
        spec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {

                return v;
            }
        });
        tabHost.addTab(spec);
    }

    /**
     * Passes closeAfterSelected as true and starts the profile picker inside the enclosing
     * activity group under its fixed id.
     */
    private void startSelectProfileActivity() {

        Intent i = new Intent(this, SelectProfileActivity.class);
        i.putExtra("closeAfterSelected", true);

        ((AbstractActivityGroup) getParent()).startChildActivity(
                "select_profile_activity_2", i);
    }

    /**
     * Overlays a stored schedule. An open one checks the calendar box, shows its date and selects
     * the first spinner item whose day count equals the stored frequency; the selection stays
     * unchanged if nothing matches. A completed one checks done and shows its date. Null leaves
     * the proposed values.
     */
    private void LoadScheduleDetails(Schedule schedule){
        if (schedule != null){
            if (!schedule.getCompleted()){
                addToCalendar.setChecked(true);
                date.setText(sdf.format(schedule.getScheduled()));
                for (int i = 0; i < selectReminder.getAdapter().getCount(); i++){
                    if (((ReminderItem)selectReminder.getItemAtPosition(i)).getDays() == schedule.getFrequency()){
                        selectReminder.setSelection(i);
                        break;
                    }
                }
            } else {
                done.setChecked(true);
                date.setText(sdf.format(schedule.getScheduled()));
            }
        }
    }

    /**
     * Only checks that a date was entered; the parse on save shows the same error for a bad format.
     */
    private boolean validateFields() {

        boolean valid = true;

        // Whitespace alone counts as empty.
        if (date.getText().toString().trim().length() == 0) {
            date.setError(getString(R.string.schedule_date_input_error));
            valid = false;
        }

        return valid;
    }

    /**
     * Copies the picked date into the fields and the text box; monthOfYear arrives zero-based and
     * is stored as is.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDate(date);
                }
            };

    private void updateDate(EditText date) {

        // mMonth is zero-based like Calendar.MONTH, so it gets 1 added; mDay 5 with mMonth 2 gives
        // the "05.03." prefix. The result must match DATE_FORMAT so that save can parse it
        // back.
        date.setText(new StringBuilder().append(pad(mDay)).append(".")
                .append(pad(mMonth + 1)).append(".").append(String.valueOf(mYear)));
    }

    /**
     * Two-digit padding for the day and month: 5 becomes 05, and 12 stays 12.
     */
    private static String pad(int c) {

        return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Built for DATE_DIALOG_ID with the parent as context and seeded from the current fields; any
     * other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DATE_DIALOG_ID:

                dialog = new DatePickerDialog(getParent(),
                        mDateSetListener,
                        mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    /**
     * Runs before every showing. With a stored schedule, the picker opens at its saved date;
     * otherwise it opens at the current field values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                if (schedule != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(schedule.getScheduled());
                    ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal
                            .get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                } else {
                    ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                }
                break;
        }
    }

    /**
     * Closes this screen; its View parameter matches the signature of an onClick handler.
     */
    public void onBtnBackClick(View view) {

        finish();
    }

    /**
     * Above ICE_CREAM_SANDWICH, it hands an insert intent with the title, description and start
     * time to a calendar app. Older versions write the event straight into calendar 1 through the
     * content resolver and add a reminder that alerts 60 minutes before the start.
     */
    private void putCalendarEntry(String title, String description, long beginTime){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Intent calIntent = new Intent(Intent.ACTION_INSERT);
            calIntent.setType("vnd.android.cursor.item/event");
            calIntent.putExtra(CalendarContract.Events.TITLE, title);
            calIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
            try {
                startActivity(calIntent);
            } catch (ActivityNotFoundException e) {
                // no calendar app available to handle the insert intent
                Log.e("CheckUpDetailsActivity", "Couldn't start intent to insert appointment in calendar. Propably running in emulator / no calendar installed?");
            }
        }
        else {
            Uri EVENTS_URI = Uri.parse(getCalendarURI() + "events");
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.ALL_DAY, 0); // 0 for false, 1 for true
            values.put(CalendarContract.Events.DTSTART, beginTime);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put("visibility", 0);
            values.put(CalendarContract.Events.HAS_ALARM, 1); // 0 for false, 1 for true
            Uri event = cr.insert(EVENTS_URI, values);
            Uri REMINDERS_URI = Uri.parse(getCalendarURI() + "reminders");
            values = new ContentValues();
            // The new event's id is read from the last path segment of the URI that the insert
            // returns.
            values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            values.put(CalendarContract.Reminders.MINUTES, 60);
            cr.insert(REMINDERS_URI, values);
        }
    }

    /**
     * API 7 and lower use the older calendar authority, and later versions use
     * com.android.calendar. Both end in a slash, so events and reminders can be appended.
     */
    private String getCalendarURI(){//get the correct CalendarURI depending on android's api-version
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) ? "content://calendar/" : "content://com.android.calendar/";
    }
}

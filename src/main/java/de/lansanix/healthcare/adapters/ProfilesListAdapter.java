/*
 * Builds one list row per user profile, showing the profile's picture and name, with an optional
 * column that deletes the profile. Tapping that column opens a yes/no dialog. Yes deletes the
 * profile through the dao and clears the saved "profileId" preference if it pointed at that
 * profile, hiding the passed-in name label and edit button. It then removes the row from the
 * adapter. The removingEnabled flag is read in each getView call, so setRemovingEnabled only shows
 * or hides the column on rows built after it is set.
 */
package de.lansanix.healthcare.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lansanix.healthcare.R;
import de.lansanix.healthcare.dao.UserDao;
import de.lansanix.healthcare.domain.UserProfile;
import de.lansanix.healthcare.util.FileHelper;

import java.io.File;
import java.util.List;

/**
 * 
 * List adapter for user profiles: shows each profile's picture and name,
 * and optionally a column for deleting the profile.
 * 
 */
public class ProfilesListAdapter extends ArrayAdapter<UserProfile> {
    
    /**
     * The same list object handed to the superclass, so remove() on the adapter also drops the
     * item from this list.
     */
    private List<UserProfile> profiles;
    
    private UserDao dao;
    
    private int textViewResourceId;
    
    private Context context;
    
    private boolean removingEnabled;
    
    private TextView selectedProfileName;
    
    private Button editProfile;
    
    /**
     * Size bound passed to FileHelper.decodeFile when loading a profile picture.
     */
    private static final int IMAGE_MAX_SIZE = 150;
    
    /**
     * Default shared preferences, where the selected profile's id is kept under "profileId"; the
     * editor is created once here and reused for every deletion.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    
    public ProfilesListAdapter(Context context, int textViewResourceId,
                               List<UserProfile> objects, boolean removingEnabled, UserDao dao, TextView selectedProfileName, Button editProfile) {
        
        super(context, textViewResourceId, objects);
        
        this.context = context;
        
        this.textViewResourceId = textViewResourceId;
        
        this.profiles = objects;
        
        this.dao = dao;
        
        this.removingEnabled = removingEnabled;
        
        this.selectedProfileName = selectedProfileName;
        
        this.editProfile = editProfile;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A fresh row is inflated on every call and convertView is ignored, so each row's listener
        // and visibility come from the current state.
        View view = inflater.inflate(textViewResourceId, null);
        
        LinearLayout removeProfile = (LinearLayout) view.findViewById(R.id.edit_column);
        
        removeProfile.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.profile_deletion_confirmation_title))
                        .setMessage(context.getString(R.string.profile_deletion_confirmation_text))
                        .setPositiveButton(context.getString(R.string.general_string_yes),
                                           new DialogInterface.OnClickListener() {
                                               
                                               public void onClick(DialogInterface dialog, int which) {
                                                   
                                                   // The row's profile is read before remove
                                                   // below; removing shifts later items down, so
                                                   // position would then point at the next profile.
                                                   dao.deleteUserProfileById(profiles.get(position).get_id());
                                                   // The stored id defaults to -1 when nothing is
                                                   // saved. The profile is still in the list at this
                                                   // point, so position still points at the deleted
                                                   // row.
                                                   if(preferences.getInt("profileId", -1) == profiles.get(position).get_id()){
                                                	   // commit() writes the removal synchronously before
                                                	   // the row goes away, so no stale selection remains
                                                	   // if the list is rebuilt.
                                                	   editor.remove("profileId").commit();
                                                	   selectedProfileName.setVisibility(View.GONE);
                                                	   editProfile.setVisibility(View.GONE);
                                                   }
                                                   // ArrayAdapter's remove notifies the list view by
                                                   // default, so the row disappears without a separate
                                                   // refresh.
                                                   remove(getItem(position));
                                                   dialog.dismiss();
                                               }
                                           })
                        .setNegativeButton(context.getString(R.string.general_string_no), new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        
        // The click listener is attached either way; hiding the column is the only thing that
        // prevents deletion when removing is off.
        if (removingEnabled) {
            
            removeProfile.setVisibility(View.VISIBLE);
        }
        else {
            
            removeProfile.setVisibility(View.GONE);
        }
        
        RelativeLayout content = (RelativeLayout) view.findViewById(R.id.simple_list_item_content);
        content.setBackgroundResource(R.drawable.list_item_bg);
        
        ImageView profilePicture = (ImageView) view.findViewById(R.id.list_item_profile_pic);
        
        // The default icon is used both when no path is set and when the file at the path no
        // longer exists.
        if (profiles.get(position).getIconPath() != null) {
            
            File imgFile = new File(profiles.get(position).getIconPath());
            
            if (imgFile.exists()) {
                
                Bitmap myBitmap = FileHelper.decodeFile(imgFile, IMAGE_MAX_SIZE);
                
                profilePicture.setImageBitmap(myBitmap);
            }
            else {
                
                // The fallback icon is set as the background, while a decoded picture is set as
                // the image bitmap.
                profilePicture.setBackgroundResource(R.drawable.icon_profile);
            }
        }
        else {

            profilePicture.setBackgroundResource(R.drawable.icon_profile);
        }
        
        TextView name = (TextView) view.findViewById(R.id.list_item_profile_name);
        
        name.setText(profiles.get(position).getName());
        
        return view;
    }
    
    public void setRemovingEnabled(boolean removingEnabled) {
        
        this.removingEnabled = removingEnabled;
    }
}

/*
 * Shows and edits the user's settings: two switches write into their Settings values on every
 * change, and a row opens the system ringtone picker for the notification sound. Each switch is
 * set from Settings before its listener is attached, so that first setChecked writes nothing back.
 * The sound is kept as URI text. getSound turns that text into a Uri for the picker's current
 * choice and for showSoundName, and onActivityResult stores the picked sound and refreshes the
 * shown name.
 */
package com.ixrito.app.activities;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrito.app.R;
import com.ixrito.app.util.settings.Settings;

/**
 * The settings only the user sets: the daily notification, its sound and the invite method. Each
 * is written through its binder, because the binders keep what they read at the start.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker's answer in onActivityResult to the sound row.
     */
    private static final int REQUEST_SOUND = 1;
    /**
     * Label that showSoundName rewrites after each pick; it is found in onCreate before the first
     * showSoundName call.
     */
    private TextView mSoundName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // A failure while setting up the toolbar is only logged, so the switches and sound row
        // below are still set up.
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
            getSupportActionBar().setTitle(R.string.drawer_settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        SwitchCompat notification = (SwitchCompat) findViewById(R.id.settings_notification);
        notification.setChecked(Settings.notificationEnabled.get());
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.notificationEnabled.set(isChecked);
            }
        });

        SwitchCompat invite = (SwitchCompat) findViewById(R.id.settings_invite);
        invite.setChecked(Settings.useDefaultInviteMethod.get());
        invite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.useDefaultInviteMethod.set(isChecked);
            }
        });

        mSoundName = (TextView) findViewById(R.id.settings_sound_name);
        showSoundName();
        findViewById(R.id.settings_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                // The stored sound is offered as the current choice, null when silent or unset.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getSound());
                startActivityForResult(intent, REQUEST_SOUND);
            }
        });
    }

    /**
     * The chosen notification sound; null when it is silent.
     */
    private Uri getSound() {
        String sound = Settings.sound.get();
        // An empty text, as stored for silent, gives null just like no stored value.
        return sound != null && !sound.isEmpty() ? Uri.parse(sound) : null;
    }

    private void showSoundName() {
        Uri sound = getSound();
        // getRingtone answers null for a sound it cannot open.
        Ringtone ringtone = sound != null ? RingtoneManager.getRingtone(this, sound) : null;
        // Three outcomes: the ringtone's title; the unknown text for a stored sound that cannot be
        // opened; the none text when silent or unset.
        mSoundName.setText(ringtone != null ? ringtone.getTitle(this)
                : getString(sound != null ? R.string.settings_sound_unknown : R.string.settings_sound_none));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result intent leaves the stored sound and the label
        // unchanged.
        if (requestCode == REQUEST_SOUND && resultCode == RESULT_OK && data != null) {
            Uri sound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Silent is stored as an empty text: the binder would keep the old sound for null.
            Settings.sound.set(sound != null ? sound.toString() : "");
            showSoundName();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes this screen, rather than opening a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.welvozo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileNameValidatorTest {
    @Test
    public void refusesEmptyDottedAndReservedNames() {
        FileNameValidator validator = new FileNameValidator();
        assertFalse(validator.isInvalidFileName("Holiday 2024"));
        assertTrue(validator.isInvalidFileName("  "));
        assertTrue(validator.isInvalidFileName(".hidden"));
        assertTrue(validator.isInvalidFileName("name."));
        assertTrue(validator.isInvalidFileName("a:b"));
        assertTrue(validator.isInvalidFileName("a,b"));
    }

    @Test
    public void settingsDatabaseHoldsInstantUploadTables() {
        SQLiteDatabase db = new SettingsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO Settings (mac_one, switch, to_share, to_path, from_folder, upload_device_file, wifi_switch, last_upload_item)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"00:11", "on", "home", "/", "DCIM", "1", "on", "0"});
        db.execSQL("INSERT INTO LocalFolder (mac_one, from_folder, to_share, to_path, last_upload_item) VALUES (?, ?, ?, ?, ?)",
                new Object[] {"00:11", "DCIM", "home", "/", "0"});
        android.database.Cursor cursor = db.rawQuery("SELECT * FROM Settings", null);
        assertTrue(cursor.moveToFirst());
        cursor.close();
        db.close();
    }
}

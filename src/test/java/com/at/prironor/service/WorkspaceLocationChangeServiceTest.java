/*
 * Robolectric tests of moving the workspace from its current folder to one inside the app's files
 * directory, through the settings dialog and the service that the dialog starts. setUp writes a
 * trek and a map file, then records the relative path and content of every file in the old
 * workspace. move() shows the dialog, presses its primary button, and runs the started service
 * until it stops itself. Each test compares the dialog's step, the files on both sides and the
 * stored workspace location. ShadowStatFs sets the free space on "/" that the move finds.
 */
package com.at.prironor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.R;
import com.at.prironor.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.trek.dialog.WorkspaceChangeDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceLocationChangeServiceTest {

    private Application app;
    private File from;
    /**
     * The target is not created by setUp; the failing test checks that it is still absent
     * afterwards.
     */
    private final File to = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard/prironor");
    private TreeMap<String, String> before;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        from = AppPreferences.getWorkspaceLocation(app);
        write(new File(WorkspaceFiles.treksDirectory(app), "Alps/Ridge.kml"), "<kml/>");
        write(new File(WorkspaceFiles.mapsDirectory(app), "map_1.mbtiles"), "tiles");
        before = files(from);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Walks the tree breadth-first with a work list and maps each file's path relative to dir to
     * its text content. Directories are not keys, so an empty folder does not change the result.
     */
    private static TreeMap<String, String> files(File dir) throws Exception {
        TreeMap<String, String> files = new TreeMap<>();
        List<File> todo = new ArrayList<>(Collections.singletonList(dir));
        while (!todo.isEmpty()) {
            File file = todo.remove(0);
            if (file.isDirectory()) Collections.addAll(todo, file.listFiles());
            else files.put(dir.toPath().relativize(file.toPath()).toString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return files;
    }

    /** The settings' move dialog (as PreferencesFragment shows it), started, with the service it starts run to its end. */
    private WorkspaceChangeDialog move(boolean leaveTheScreen) throws InterruptedException {
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity activity = screen.get();
        WorkspaceChangeDialog dialog = new WorkspaceChangeDialog();
        // Gives the dialog the same from and to arguments the settings screen passes.
        Bundle arguments = new Bundle(2);
        arguments.putString("EXTRA_FROM_LOCATION", from.getAbsolutePath());
        arguments.putString("EXTRA_TO_LOCATION", to.getAbsolutePath());
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.primaryButton.performClick();
        // Leaving the screen before the service runs means the dialog is stopped while the move
        // ends; it is resumed afterwards to check that it picks up the end on return.
        if (leaveTheScreen) screen.pause().stop();

        Intent intent = shadowOf(app).getNextStartedService();
        WorkspaceLocationChangeService service = Robolectric.buildService(WorkspaceLocationChangeService.class, intent).create().startCommand(0, 1).get();
        // Polls for up to 200 × 50 ms = 10 s for the service to stop itself once the move has
        // ended.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        // Lets the dialog handle the broadcasts the service posted before its step is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (leaveTheScreen) screen.start().resume();
        return dialog;
    }

    @Test
    public void movedWorkspaceKeepsEveryFile() throws Exception {
        // With registerStats(path, blockCount, freeBlocks, availableBlocks), 100000 available
        // blocks is far more than the two small files need.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        List<Float> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts of type copy-progress are kept; -1 marks a broadcast that has no
                // value.
                if ("copy-progress".equals(intent.getStringExtra("type"))) progress.add(intent.getFloatExtra("copy-progress", -1));
            }
        }, new IntentFilter("workspace-location-change-notification"));

        WorkspaceChangeDialog dialog = move(false);
        assertEquals(WorkspaceChangeDialog.WorkspaceChangeStep.DONE, dialog.step);
        assertEquals(before, files(to));
        assertFalse(from.exists());
        assertEquals(to, AppPreferences.getWorkspaceLocation(app));
        // Progress is reported from 0 up to 1.
        assertEquals(0f, progress.get(0), 0);
        assertEquals(1f, progress.get(progress.size() - 1), 0);
    }

    @Test
    public void aMoveThatEndsWhileTheUserIsAwayShowsItsEndOnReturn() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        assertEquals(WorkspaceChangeDialog.WorkspaceChangeStep.DONE, move(true).step);
    }

    @Test
    public void notEnoughDiskSpaceKeepsTheOldWorkspace() throws Exception {
        // Only 10 available blocks, which is too little for the copy to start.
        ShadowStatFs.registerStats("/", 100, 10, 10);
        WorkspaceChangeDialog dialog = move(false);
        assertEquals(WorkspaceChangeDialog.WorkspaceChangeStep.COPY_ERROR, dialog.step);
        // The message's "$1" placeholder is filled with "-" here.
        assertEquals(app.getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_error_message_not_enough_disk_space).replace("$1", "-"),
                dialog.messageView.getText().toString());
        // The old workspace is unchanged, the target was never created, and the stored location
        // still points at the old folder.
        assertEquals(before, files(from));
        assertFalse(to.exists());
        assertEquals(from, AppPreferences.getWorkspaceLocation(app));
    }
}

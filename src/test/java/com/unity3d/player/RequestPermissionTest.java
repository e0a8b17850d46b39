/*
 * Robolectric tests for the RequestPermission launcher: each test sets which permissions the
 * shadow application holds, launches the activity and expects it to start UnityPlayerActivity and
 * finish. The request path checks that only answers to code 1001 are acted on, and that a denial
 * shows one toast before the game starts.
 */
package com.unity3d.player;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {
    private static final String[] BOTH = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private RequestPermission start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails unless the manifest makes RequestPermission the package's launcher activity.
        assertEquals(RequestPermission.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the permission check in the activity has
        // already run here.
        return Robolectric.buildActivity(RequestPermission.class, launch).setup().get();
    }

    /** A permission request would have started its dialog before the game. */
    private static void assertGameStarted(RequestPermission activity) {
        // Started intents are popped in order, so any earlier intent must be taken off first.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStartsGame() {
        shadowOf(app).grantPermissions(BOTH);
        assertGameStarted(start());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingIsRequestedAndAnswerStartsGame() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        RequestPermission activity = start();
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(BOTH, request.requestedPermissions);
        // Popping the dialog intent here lets the later null check see only launches caused by the
        // answer below.
        shadowOf(activity).getNextStartedActivity(); // the permission dialog
        // An unknown request code is ignored even with all results granted.
        activity.onRequestPermissionsResult(7, BOTH, new int[2]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, so one denial triggers the toast.
        activity.onRequestPermissionsResult(1001, BOTH, new int[] {0, -1});
        assertEquals("部分权限未开启游戏可能无法正常启动", ShadowToast.getTextOfLatestToast());
        assertGameStarted(activity);

        activity = start();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1001, BOTH, new int[2]);
        // Still one toast: the all-granted answer adds none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertGameStarted(activity);
    }

    @Test
    public void belowAndroid6StartsGame() {
        // SDK 22 is below Android 6, so the game starts without any permission granted.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 22);
        assertGameStarted(start());
    }
}

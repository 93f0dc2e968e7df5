package com.welnemex.sdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    @Test
    public void gameLoginShowsTheLoginPageWithItsInputsButtonAndProviders() {
        GameActivity game = Program.startGame();
        // INTERNET is granted at install on a device; Robolectric leaves it to the test.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        game.onGoLogin();
        assertTrue("no login dialog shown", Program.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10));
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        EditInputView account = page.findViewById(R.id.layout_login_username_eiv);
        EditInputView password = page.findViewById(R.id.layout_login_pwd_eiv);
        Button login = page.findViewById(R.id.layout_login_login_btn);
        assertNotNull(account);
        assertNotNull(password);
        assertEquals(game.getString(R.string.vsdk_login_button_content), login.getText().toString());
        for (int id : new int[]{R.id.layout_login_icon_facebook_iv, R.id.layout_login_icon_google_iv, R.id.layout_login_icon_playnow_iv}) {
            ImageView provider = page.findViewById(id);
            assertEquals(View.VISIBLE, provider.getVisibility());
            assertTrue(provider.hasOnClickListeners());
        }
    }
}

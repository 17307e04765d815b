/*
 * Drives MainActivity's navigation drawer through its menu ids and checks what each choice does to
 * the screen and to the state saved in XX48Application. Each test starts the activity with
 * MainActivityTest.start at a fixed hour and language. The helpers then act on whatever dialog the
 * last tap opened, because ShadowDialog keeps only the most recently shown one. Player lists are
 * seeded directly in storage, so a test can reach limits such as eight players without going
 * through the dialog.
 */
package com.dranotec.xx48;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.dranotec.xx48.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.dranotec.xx48.MainActivityTest.page;
import static com.dranotec.xx48.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Invokes the item's action as if it had been chosen, without opening the drawer.
     */
    static void tap(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the selection of the latest list dialog and then presses its positive button, so a
     * single-choice dialog reports the index as if it had been tapped.
     */
    static void pick(int index) {
        dialog().setSelectedIndex(index);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    static XX48Application app() {
        return XX48Application.getApplication();
    }

    /**
     * Copying into an ArrayList hands savePlayerList a resizable list rather than the fixed-size
     * view that Arrays.asList returns.
     */
    static void savePlayers(String... names) {
        app().savePlayerList(new ArrayList<>(Arrays.asList(names)));
    }

    @Test
    public void addPlayerAppendsANameOf1To20Characters() {
        MainActivity activity = start(12, "en");
        tap(activity, R.id.menu_btn_add_user);
        // Empty input keeps the positive button disabled, so the lower bound is one character.
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog().getInputEditText().setText("Anna");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The first start already stored the app name, so the new name is appended as the second
        // entry.
        assertEquals(Arrays.asList("XX48", "Anna"), app().getPlayerList());

        tap(activity, R.id.menu_btn_add_user);
        // Twenty-one characters is one past the limit of 20, so the button is disabled again.
        dialog().getInputEditText().setText("123456789012345678901");
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    @Test
    public void addPlayerWithEightPlayersSaysNoMoreAndOpensNoDialog() {
        MainActivity activity = start(12, "en");
        // Eight stored players is the cap: the add item shows the no_more_player toast instead of
        // a dialog, and the list stays at eight.
        savePlayers("1", "2", "3", "4", "5", "6", "7", "8");
        tap(activity, R.id.menu_btn_add_user);
        assertEquals(activity.getString(R.string.no_more_player), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(8, app().getPlayerList().size());
    }

    @Test
    public void changePlayerSetsTheTitleAndLoadsThatPlayersPage() {
        MainActivity activity = start(12, "uk");
        savePlayers("XX48", "Anna", "Ivan");
        tap(activity, R.id.menu_btn_change_user);
        assertEquals(Arrays.asList("XX48", "Anna", "Ivan"), dialog().getItems());
        assertEquals(0, dialog().getSelectedIndex());
        // Picking index 2 loads index_ua_3.html. The page suffix is the index plus one, and the uk
        // locale gives the ua part of the name.
        pick(2);
        assertEquals("Ivan", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("file:///android_asset/index_ua_3.html", page(activity));

        // Reopening the dialog preselects the player just chosen, so the choice is kept.
        tap(activity, R.id.menu_btn_change_user);
        assertEquals(2, dialog().getSelectedIndex());
    }

    // Every page that MainActivity can load, by language, day or night and player, is an asset.
    @Test
    public void everyPageThatCanBeLoadedExists() throws Exception {
        // Three languages, day (12) and night (0), and eight players make 48 page loads to check.
        for (String language : new String[]{"ru", "uk", "en"}) {
            for (int hour : new int[]{12, 0}) {
                MainActivity activity = start(hour, language);
                savePlayers("1", "2", "3", "4", "5", "6", "7", "8");
                for (int player = 0; player < 8; player++) {
                    tap(activity, R.id.menu_btn_change_user);
                    pick(player);
                    String asset = page(activity).substring("file:///android_asset/".length());
                    // AssetManager.open throws when the asset does not exist, which fails the
                    // test; the stream is opened only to prove the asset is there.
                    activity.getAssets().open(asset).close();
                }
            }
        }
    }

    @Test
    public void colourThemeRestartsInANewPickAndKeepsIt() {
        // sTheme is static, so it is reset to the unchosen state before the activity starts.
        ThemeUtils.sTheme = -1;
        MainActivity activity = start(12, "en");
        tap(activity, R.id.menu_btn_color_theme);
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.theme_array)), dialog().getItems());
        // Picking the theme already in effect (index 0, since -1 falls back to 0) neither finishes
        // nor restarts the activity.
        pick(0);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, R.id.menu_btn_color_theme);
        assertEquals(0, dialog().getSelectedIndex());
        // A different pick saves index 1, finishes this activity and starts MainActivity again,
        // and the new instance resolves colorPrimary to green_primary.
        pick(1);
        assertEquals(1, app().loadThemeId());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(R.color.green_primary, primaryColour(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));

        ThemeUtils.sTheme = -1; // a new process
        // With the static field cleared, the saved id 1 still applies at the next start, to both
        // MainActivity and AboutActivity.
        assertEquals(R.color.green_primary, primaryColour(start(12, "en")));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(R.color.green_primary, primaryColour(about));
    }

    /**
     * resolveAttribute is called with resolveRefs false, so value.data holds the colour resource
     * id rather than the colour itself. That is why the assertions compare against R.color ids.
     */
    static int primaryColour(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, false);
        return value.data;
    }

    @Test
    public void inviteFriendsOffersTheAppsThatShareTheText() {
        Application application = RuntimeEnvironment.getApplication();
        // Registers one app for a text/plain ACTION_SEND, so the sheet should list exactly one
        // entry, labelled with its nonLocalizedLabel.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(send, mail);

        MainActivity activity = start(12, "en");
        tap(activity, R.id.menu_btn_invite_friends);
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(activity.getString(R.string.invite_friends),
                ((TextView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_title)).getText().toString());
        // The sheet lists only apps that resolve the share intent, which here is the single one
        // registered.
        assertEquals(1, sheet.getMenu().size());
        assertEquals("Mail", sheet.getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void rateUsOpensTheStoreOrElseItsWebPage() {
        MainActivity activity = start(12, "en");
        Uri market = Uri.parse("market://details?id=com.dranotec.xx48");
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.dranotec.xx48");
        // At first only the web URL resolves. checkActivities(true) makes startActivity fail for
        // an intent that nothing resolves, so the market intent is refused and the web intent is
        // the one started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, R.id.menu_btn_rate_us);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        // Once the market URL resolves as well, it is chosen over the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), new ResolveInfo());
        tap(activity, R.id.menu_btn_rate_us);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aboutShowsTheVersionAndUpGoesBack() {
        MainActivity activity = start(12, "en");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the test starts from a fully open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        tap(activity, R.id.menu_btn_about);
        // Choosing About closes the drawer by sliding it, and one second of looper time lets the
        // slide run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // a frame after the slide ends
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_btn_about).isChecked());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        assertNotNull(about.getSupportActionBar());
        // An Up tap arrives as the home menu id, and AboutActivity must finish on it.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}

/*
 * Drives the SDK's account flow under Robolectric against a local AccountServer, from init through
 * password login, saved-token login, a lost session, registration and the register link. setUp
 * seeds the server with alice and a banned mallory before starting it, and tearDown stops it so
 * the next test can bind the same port. Each test starts the game activity, whose listener writes
 * every SDK code to its screen, then waits on that text or on the SDK's error dialog. Results are
 * read back from static FennoLorSDK fields and the "fennolor_account" preferences.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;
import com.seldenia.R;
import com.seldenia.ZLPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.AccountServer;
import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        server.addAccount("alice", "secret");
        // mallory has no account, but the server checks the ban before the password, so a login as
        // mallory still gets the ban message rather than 10011.
        server.ban("mallory");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game activity, as the engine starts it: it inits the SDK and then logs in. */
    private static ZLPlayerActivity startGame() {
        return Robolectric.buildActivity(ZLPlayerActivity.class).setup().get();
    }

    private static void waitForCode(ZLPlayerActivity game, String code) throws InterruptedException {
        // The colon keeps codes apart: "SDK code 1" is a prefix of "SDK code 10000: ...", which
        // would otherwise match a wait for code 1.
        AppHost.waitFor(() -> AppHost.screenText(game).contains("SDK code " + code + ":"));
    }

    private static String errorDialogText() throws InterruptedException {
        // A ProgressDialog in FennoLorSDK.dialog is skipped, so the wait ends only on a dialog
        // whose R.id.text_msg can be read.
        AppHost.waitFor(() -> FennoLorSDK.dialog != null && !(FennoLorSDK.dialog instanceof ProgressDialog));
        return ((android.widget.TextView) FennoLorSDK.dialog.findViewById(R.id.text_msg)).getText().toString();
    }

    private static boolean isLogined() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fennolor_account", 0).getBoolean("is_logined", false);
    }

    @Test
    public void initSavesTheSignatureAndReports10000OrFailsOverToMinus9999() throws Exception {
        waitForCode(startGame(), "10000");
        assertTrue(FennoLorSDK.sdk_inited_flag);
        assertFalse(FennoLorSDK.getLocalSignature().isEmpty());

        // With the server down, init on a new game activity must report -9999, clear the flag and
        // leave HttpConstant.useHttpDns off.
        server.stop();
        ZLPlayerActivity offline = startGame();
        waitForCode(offline, "-9999");
        assertFalse(FennoLorSDK.sdk_inited_flag);
        assertFalse(HttpConstant.useHttpDns);
    }

    @Test
    public void passwordLoginSavesTheAccountOrShowsTheServersError() throws Exception {
        ZLPlayerActivity game = startGame();
        ZLLoginActivity login = AppHost.loginScreen(game);
        assertEquals(ErrorConstant.GetErrorDesc("10011"), AppHost.logIn(login, "alice", "wrong"));
        // For a ban the server sends forbid_message with 10072, and the dialog must show that
        // message as sent, not a code description.
        assertEquals("The account mallory is banned.", AppHost.logIn(login, "mallory", "secret"));
        assertFalse(isLogined());

        assertNull(AppHost.logIn(login, "alice", "secret"));
        assertTrue(isLogined());
        assertEquals("Welcome, alice", ShadowToast.getTextOfLatestToast());
        waitForCode(game, "1");
        Map<String, String> account = FennoLorSDK.mAccountInfo.getAccountMap(FennoLorSDK.mAccountInfo.getCurAccount());
        assertEquals("alice", account.get("username"));
        assertFalse(account.get("token").isEmpty());
    }

    @Test
    public void savedTokenLogsInWithoutTheScreenAndALostSessionReopensIt() throws Exception {
        // This login through the screen saves alice's token, so the next game start logs in with
        // it, reports code 1 and starts no login screen.
        AppHost.logIn(AppHost.loginScreen(startGame()), "alice", "secret");
        ZLPlayerActivity game = startGame();
        waitForCode(game, "1");
        assertNull(shadowOf(game).getNextStartedActivity());

        AccountSaveInfo store = FennoLorSDK.mAccountInfo;
        AccountKey key = store.getCurAccount();
        Map<String, String> account = store.getAccountMap(key);
        // The server never issued "unknown", so loginwithtoken answers 10020. The next start must
        // then show the SESSION_LOST text, drop the token and clear the logged-in flag.
        account.put("token", "unknown");
        store.saveAccountInfo(key.getAccountType(), account);
        ZLPlayerActivity lost = startGame();
        assertEquals(ErrorConstant.GetErrorDesc(ErrorConstant.SESSION_LOST), errorDialogText());
        assertFalse(store.getAccountMap(key).containsKey("token"));
        assertFalse(isLogined());

        // The confirm button of that dialog must start ZLLoginActivity from the game activity that
        // lost the session, passing the saved name as the "username" extra.
        Button again = (Button) FennoLorSDK.dialog.findViewById(R.id.button_sure);
        assertEquals("Sign In Again", again.getText().toString());
        again.performClick();
        Intent intent = shadowOf(lost).getNextStartedActivity();
        assertEquals(ZLLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra("username"));
    }

    private static void register(ZLPlayerActivity game, String username, String password) {
        // Builds passwd the way AccountServer.passwordMd5 takes it apart. The hex MD5 of the
        // password goes through RSAUtil.getPasswordWithTime and is RSA-encrypted with the app key.
        // The server decrypts it and keeps the text before the last '|' only when that bar is at
        // index 32, the length of a hex MD5.
        String passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, "")));
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/register",
                StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "username", username, "passwd", passwd),
                new RegisterResponse(game, username, password));
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        ZLPlayerActivity game = startGame();
        waitForCode(game, "10000");
        register(game, "bob", "pw");
        waitForCode(game, "1");
        assertTrue(ShadowToast.showedToast("Registration successful."));
        assertEquals("Welcome, bob", ShadowToast.getTextOfLatestToast());
        // The message of code 11 is JSON. Splitting on "SDK code 11: " and cutting at the line end
        // turns a line such as SDK code 11: {"username":"bob",...} into a map whose username is
        // bob.
        assertEquals("bob", JSONUtil.getStringMap(AppHost.screenText(game).split("SDK code 11: ")[1].split("\n")[0]).get("username"));
        assertTrue(isLogined());

        // A second register with the same name fails the server's putIfAbsent and returns 10010.
        register(game, "bob", "pw");
        assertEquals(ErrorConstant.GetErrorDesc("10010"), errorDialogText());
    }

    @Test
    public void registerButtonBecomesALinkToTheWebPage() throws Exception {
        ZLLoginActivity login = AppHost.loginScreen(startGame());
        Button register = (Button) login.findViewById(R.id.button_register);
        // The register button must be a sibling of the login button's row, one index after it: a
        // row at index 2 puts the button at 3.
        View row = (View) login.findViewById(R.id.button_login).getParent();
        ViewGroup container = (ViewGroup) row.getParent();
        assertSame(container, register.getParent());
        assertEquals(container.indexOfChild(row) + 1, container.indexOfChild(register));
        assertEquals("Register Account", register.getText().toString());

        register.performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://account.sample-game.example/?lang=en", web.getDataString());
        // checkActivities(true) makes Robolectric fail any start whose intent no activity
        // resolves, as on a device without a browser. The second click must then fall back to a
        // toast naming the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        register.performClick();
        assertEquals("Please open https://account.sample-game.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void responseRulesTheHandlersRestOn() {
        // The SDK handlers depend on these rules: text that isn't JSON parses to an empty map, a
        // nested array stays as its JSON text, a null table value becomes "", and an unknown code
        // gets a generic text that carries the number.
        assertTrue(JSONUtil.getStringMap("not json").isEmpty());
        assertEquals("[\"a\"]", JSONUtil.getStringMap("{\"ips\":[\"a\"]}").get("ips"));
        assertEquals("", StringUtil.ofTable("k", null).get("k"));
        assertEquals("Error (code 99)", ErrorConstant.GetErrorDesc("99"));
    }
}

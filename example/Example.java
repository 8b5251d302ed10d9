/*
 * Runs three host sections in order inside one Robolectric test: React Native wiring of the
 * keychain and screen-shield modules, an Android launch of SurveyActivity, and plain calls into
 * the networking, WebView-event and termination classes. Every promise handed to a module is a
 * proxy that records its first argument in the shared settled field, which is how the encrypt
 * result reaches the decrypt call. The UI steps idle the main looper before reading state, because
 * the work they check is posted there rather than done during the call.
 */
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.gardaren.keychainaccess.KeychainAccessModule;
import com.gardaren.keychainaccess.KeychainAccessPackage;
import com.gardaren.webauth.UserAgentInterceptor;
import com.gardaren.webauth.screenshield.ScreenShieldModule;
import com.gardaren.webauth.screenshield.ScreenShieldPackage;
import com.instabug.apm.model.EventTimeMetricCapture;
import com.instabug.apm.webview.webview_trace.model.event.WebViewEvent;
import com.instabug.apm.webview.webview_trace.model.event.WebViewLoadDataEvent;
import com.instabug.apm.webview.webview_trace.model.event.WebViewLoadUrlEvent;
import com.instabug.apm.webview.webview_trace.model.event.WebViewOverrideUrlEndEvent;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.v3Session.IBGInMemorySession;
import com.instabug.library.settings.SettingsManager;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.terminations.TerminationSnapshot;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidkeystore.AndroidKeyStoreProvider;
import biometrics.ShadowBiometricPrompt;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plays the hosts' part once, printing each call and what came back: React Native calling the two
 * modules, Android starting SurveyActivity, and a library caller using the rest. Run with
 * `mvn -q test -Pexample`; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The first argument of the most recent promise settled through promise(), overwritten on
     * every resolve or reject; only the decrypt step reads it.
     */
    private Object settled;

    /** What JavaScript gets: the promise prints how it settled. */
    private Promise promise(String call) {
        // One dynamic proxy answers every Promise method, so resolve and reject both land in this
        // handler and print under the call's label.
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class}, (proxy, method, args) -> {
            // For resolve this is the value; for reject it is whatever the module passed first, so
            // settled does not tell the two apart.
            settled = args[0];
            System.out.println(call + " -> " + method.getName() + " " + Arrays.toString(args));
            return null;
        });
    }

    @Test
    public void run() throws Exception {
        reactNative();
        android();
        libraryCaller();
    }

    private void reactNative() {
        System.out.println("== React Native host");
        AndroidKeyStoreProvider.install();
        // A real activity driven through setup() gives the modules a window to set flags on and a
        // host for dialogs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        // Makes the activity current in the React context before the modules are made, so the
        // context reports it from the first call on.
        context.onHostResume(activity);
        List<NativeModule> modules = new ArrayList<>(new KeychainAccessPackage().createNativeModules(context));
        modules.addAll(new ScreenShieldPackage().createNativeModules(context));
        // The casts assume the keychain package contributes exactly one module and that it comes
        // first; otherwise index 1 is not the shield.
        KeychainAccessModule keychain = (KeychainAccessModule) modules.get(0);
        ScreenShieldModule shield = (ScreenShieldModule) modules.get(1);

        keychain.setItem("token", "abc123", "vault", "1234", promise("setItem(token, abc123, vault, 1234)"));
        keychain.setItem("user", "ada", "vault", "1234", promise("setItem(user, ada, vault, 1234)"));
        keychain.getItem("token", "vault", "1234", promise("getItem(token, vault, 1234)"));
        // Reads the same key with a fourth argument that differs from the 1234 it was stored with,
        // so both outcomes print side by side.
        keychain.getItem("token", "vault", "0000", promise("getItem(token, vault, 0000)"));
        keychain.hasItem("user", "vault", promise("hasItem(user, vault)"));
        keychain.getAllKeys("vault", promise("getAllKeys(vault)"));
        keychain.removeItem("user", "vault", promise("removeItem(user, vault)"));
        // Repeats the check after removeItem, so the two hasItem lines show the entry before and
        // after removal.
        keychain.hasItem("user", "vault", promise("hasItem(user, vault)"));

        keychain.canUseBiometrics(promise("canUseBiometrics()"));
        keychain.encrypt("my PIN", "pin", promise("encrypt(my PIN, pin)"));
        // The encrypt promise is read only after the prompt has been driven to success, so a
        // result that settles on the main looper after authentication is already in settled when
        // it is cast.
        touchSensor();
        // The cast expects encrypt to have resolved with a map holding encrypted and iv strings,
        // which decrypt takes back with the same alias.
        ReadableMap encrypted = (ReadableMap) settled;
        keychain.decrypt(encrypted.getString("encrypted"), encrypted.getString("iv"), "pin", promise("decrypt(encrypted, iv, pin)"));
        touchSensor();

        shield.enableSecureView("");
        printShield("enableSecureView()", activity);
        // Pausing and resuming the host shows whether the shield's state follows the React
        // lifecycle, each state printed after the looper runs.
        context.onHostPause();
        printShield("host paused", activity);
        context.onHostResume(activity);
        printShield("host resumed", activity);
        shield.disableSecureView();
        printShield("disableSecureView()", activity);
    }

    private static void touchSensor() {
        // Runs posted work first so the biometric prompt is showing before success is reported,
        // then again so any work posted by the success callback runs before returning.
        ShadowLooper.idleMainLooper();
        System.out.println("  the prompt shows; the sensor stand-in reports a success");
        ShadowBiometricPrompt.succeed();
        ShadowLooper.idleMainLooper();
    }

    private static void printShield(String step, FragmentActivity activity) {
        // Posted window and dialog changes only apply once the main looper runs, so reading before
        // this would print the previous state.
        ShadowLooper.idleMainLooper();
        // Masks the window's flags with FLAG_SECURE, so other set bits do not affect the result.
        boolean secure = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        // Only the most recent dialog is looked at; no dialog at all counts as no overlay.
        boolean overlay = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        System.out.println(step + " -> overlay showing: " + overlay + ", FLAG_SECURE: " + secure);
    }

    private static void android() {
        System.out.println("== Android host");
        ArrayList<String> colours = new ArrayList<>(List.of("Blue", "Green"));
        Survey survey = new Survey(new ArrayList<>(List.of(
                new Question(Question.TYPE_TEXT, "What should we improve?", null),
                new Question(Question.TYPE_MCQ, "Favourite colour?", colours),
                new Question(Question.TYPE_NPS, "Would you recommend us?", null))));
        // The survey travels as a Serializable extra under the key SurveyActivity reads in
        // onCreate.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, survey);
        // Its first question is TYPE_TEXT, so SurveyActivity.firstScreen falls to its default
        // branch and commits the welcome screen.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        // The welcome fragment is added by an asynchronous commit, so its views exist only after
        // this idle.
        ShadowLooper.idleMainLooper();
        // Each of these ids must resolve to a TextView in the shown layout, or the cast throws.
        for (int id : new int[] {R.id.ib_welcome_survey_title, R.id.ib_welcome_survey_text, R.id.ib_welcome_survey_take_survey, R.id.instabug_pbi_footer}) {
            System.out.println("SurveyActivity shows: " + ((TextView) activity.findViewById(id)).getText());
        }
    }

    private static void libraryCaller() throws Exception {
        System.out.println("== Library caller");
        // Port 0 lets the system pick a free port, read back below; backlog 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("the server got User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // Status 204 with length -1 sends headers only, with no body, before the exchange is
            // closed.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor()).build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The first request sets no User-Agent itself and the second sets one, so the server's two
        // printouts compare what reaches it with and without a caller-set header; execute() is
        // synchronous and close() releases the response.
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        client.newCall(new Request.Builder().url(url).header("User-Agent", "okhttp/4.12.0").build()).execute().close();
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);

        // One captured time is shared by all the events below.
        EventTimeMetricCapture time = new EventTimeMetricCapture();
        WebViewLoadUrlEvent load = new WebViewLoadUrlEvent(1, "https://example.org", time, false, 0);
        System.out.println("URL load: ends trace " + load.shouldTerminateCurrentTrace() + ", starts new " + load.getShouldInitiateNewTrace());
        WebViewLoadDataEvent data = new WebViewLoadDataEvent(1, time, 0);
        System.out.println("data load: ends trace " + data.shouldTerminateCurrentTrace() + ", starts new " + data.getShouldInitiateNewTrace());
        // copy(false) asks for a copy with termination off; the printout compares it and its copy
        // count with the original's.
        WebViewEvent copy = data.copy(false);
        System.out.println("its copy with termination false: ends trace " + copy.shouldTerminateCurrentTrace() + ", copyCount " + copy.getCopyCount());
        WebViewOverrideUrlEndEvent user = new WebViewOverrideUrlEndEvent(true, false, time, 0);
        System.out.println("user-triggered override end, copied with termination false: ends trace " + user.copy(false).shouldTerminateCurrentTrace());

        System.out.println("composite id, no running session: " + TerminationSnapshot.COMPANION.getCompositeSessionId(() -> null));
        // A running session and an app token are set before the second call, so only it and the
        // third see them; IBGSessionMapper would join these as app-token-session-42.
        InstabugCore.setRunningV3Session(new IBGInMemorySession("session-42"));
        SettingsManager.getInstance().setAppToken("app-token");
        System.out.println("composite id, running session: " + TerminationSnapshot.COMPANION.getCompositeSessionId(() -> null));
        // The supplier here returns its own id instead of null, showing whether the snapshot's id
        // takes precedence over the running session.
        System.out.println("composite id, the snapshot's own: " + TerminationSnapshot.COMPANION.getCompositeSessionId(() -> "own-id"));
    }
}

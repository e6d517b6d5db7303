/*
 * Shares one ApiServer across the test JVM: start resets its data and repoints ApiConfig before
 * each use, signIn builds a session from that data, and await and toast read what the app did on
 * the main looper. start must run before signIn, which reads the server field.
 */
package com.nortator.academe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.SignInArea;

/** The API stand-in server for tests, and waiting for network answers under the paused main looper. */
public final class TestServer {
    private static ApiServer server;

    /** Starts the server once per test JVM, puts it back to its seed data and points ApiConfig at it. */
    public static ApiServer start() {
        try {
            if (server == null) {
                server = ApiServer.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Resetting on each call drops members or sessions an earlier test added.
        server.reset();
        // Resets both the API base and the mobile page base, undoing any server switch a test
        // made.
        ApiConfig.init(server.base(), server.base() + "/mobile");
        return server;
    }

    /** Signs the seed member (members[0]) in without the form, as a sign-in answer would. */
    public static Member signIn() {
        JSONObject session = SignInArea.startSession(server.data().getJSONArray("members").getJSONObject(0));
        Member member = session.getJSONObject("user").toJavaObject(Member.class);
        MemberManager.getInstance().saveMember(member);
        return member;
    }

    /** Runs the main looper's due tasks until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void await(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            // Answers from network threads are posted to the main looper and run only when a test
            // idles it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep gives network threads time to answer between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The text of the latest toast (BaseActivity.showToast's text view), or null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }
}

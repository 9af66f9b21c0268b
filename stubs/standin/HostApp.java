/*
 * Stand-in for the host Android app, part 3 of 3 of the stand-in (see the README). It does the
 * app's part and no more: it asks USBFactory for the instance with a handler that records every
 * message the SDK sends the app, attaches a StandInPrinter and connects to it. Under Robolectric
 * the app's main looper runs only when told, while the SDK's read thread runs in real time, so
 * runUntil turns the looper in steps of 50 ms of its clock, 10 ms apart in real time, until a
 * condition holds or five seconds have passed.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welreno.dp_nusblist.USBFactory;
import com.welreno.dp_nusblist.port.CommandSender;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public final class HostApp {
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    public final USBFactory factory = USBFactory.getUsbFactory(handler);
    public StandInPrinter printer;

    /**
     * Attaches a printer with permission and connects to it, then waits until the key handshake is
     * answered and a second more, and forgets all that was sent and received.
     */
    public static HostApp connected() {
        HostApp app = new HostApp();
        app.printer = StandInPrinter.attach(true);
        if (!app.factory.connectUsb(app.printer.manager, app.printer.device)) {
            throw new IllegalStateException("the stand-in printer did not connect");
        }
        runFor(1000);
        if (!runUntil(() -> CommandSender.state == 1)) {
            throw new IllegalStateException("the stand-in printer did not answer");
        }
        runFor(1000);
        app.printer.clear();
        app.messages.clear();
        return app;
    }

    /** Removes and returns the first message with this what, waiting for it; null if none comes. */
    public Message take(int what) {
        Message[] found = new Message[1];
        runUntil(() -> {
            for (Message msg : messages) {
                if (msg.what == what) {
                    found[0] = msg;
                    return messages.remove(msg);
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many messages with this what the app has got and not taken. */
    public int count(int what) {
        return (int) messages.stream().filter(msg -> msg.what == what).count();
    }

    public static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /**
     * Runs the main looper over this many milliseconds of its clock at once, so that what falls
     * due in that time (after a connect, the key query at 500 ms and the status query soon after)
     * goes out together.
     */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

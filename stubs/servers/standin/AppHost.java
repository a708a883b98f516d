// Stand-in for the Android device: the start command's host, running the app under Robolectric.
package standin;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: Robolectric stands in for the Android device. It starts the
 * stand-ins of stubs/, opens the launcher MainActivity and prints what its two lists show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start(Paths.get("stubs", "update-server"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("MainActivity is open (" + activity.getTitle() + ")");
        print(activity, "In transit", R.id.rv_shipments_in_transit);
        print(activity, "Complete", R.id.rv_shipments_complete);
        standIns.stop();
    }

    private static void print(MainActivity activity, String name, int listId) {
        RecyclerView list = activity.findViewById(listId);
        System.out.println(name + ": " + list.getAdapter().getItemCount() + " shipment(s)");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_item_shipment_title)).getText());
        }
    }
}

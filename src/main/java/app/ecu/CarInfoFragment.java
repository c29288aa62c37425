/*
 * Builds a screen with two labels that start as "-" and a read button; onAttach takes the host as
 * the callback that onCreateView reports the orientation to. On a tap, readListener either asks
 * the toolbar to animate its connect icon or starts a worker thread. The worker pauses the
 * service's ecu poller, runs the two commands one after the other on the service's input and
 * output streams, resumes the poller, then posts both result lines to the UI thread.
 */
package app.ecu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.pires.obd.commands.PersistentCommand;
import com.github.pires.obd.commands.control.DistanceSinceCCCommand;
import com.github.pires.obd.commands.control.VinCommand;
import com.ixlaria.ELMService;
import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;
import com.ixlaria.customEcu;

/**
 * Car info: the VIN and the distance driven since the trouble codes were cleared, read over the
 * service's connection.
 */
public class CarInfoFragment extends Fragment {

    public ActivityCommunicator activityCallback;
    public TextView vinText;
    public TextView distanceText;

    public interface ActivityCommunicator {
        void saveFragmentOrientation(String tag, int orientation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActivityCommunicator, or this cast throws a
        // ClassCastException when the fragment attaches.
        activityCallback = (ActivityCommunicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_info, container, false);
        // The orientation is saved under the simple class name, "CarInfoFragment", each time the
        // view is built again.
        activityCallback.saveFragmentOrientation(getClass().getSimpleName(), getResources().getConfiguration().orientation);
        vinText = view.findViewById(R.id.car_info_vin);
        distanceText = view.findViewById(R.id.car_info_distance);
        // Each label keeps its " -" placeholder until a read finishes.
        vinText.setText(getString(R.string.car_info_vin) + " -");
        distanceText.setText(getString(R.string.car_info_distance) + " -");
        view.findViewById(R.id.car_info_read).setOnClickListener(readListener);
        return view;
    }

    /**
     * Without a connection the toolbar's connect icon turns, as on the trouble-code screen.
     * Connected, the poller pauses while both commands run on a thread of their own; a command
     * that fails leaves "-".
     */
    public View.OnClickListener readListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ELMService service = OBDmaxActivity.elmService;
            // A service that exists but has no streams counts as not connected, just like no
            // service at all.
            if (service == null || !service.hasStreams()) {
                Intent intent = new Intent();
                intent.setAction("animate");
                intent.putExtra("target", "connIcon");
                getContext().sendBroadcast(intent);
                return;
            }
            // The labels are resolved here on the UI thread, so the worker never needs the
            // fragment's resources, which getString can only reach while the fragment is attached.
            final String vinLabel = getString(R.string.car_info_vin);
            final String distanceLabel = getString(R.string.car_info_distance);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String vin = "-";
                    String distance = "-";
                    customEcu ecu = service.ecu;
                    if (ecu != null) {
                        // The poller is paused so that these two commands have the service's
                        // streams to themselves.
                        ecu.pause();
                    }
                    try {
                        // VinCommand keeps its first answer for the process: each read asks the car again
                        PersistentCommand.reset();
                        VinCommand vinCommand = new VinCommand();
                        vinCommand.run(service.inputStream, service.outputStream);
                        vin = vinCommand.getFormattedResult();
                    } catch (Exception ignored) {
                    }
                    // A separate try block makes the distance read run even when the VIN read
                    // failed.
                    try {
                        DistanceSinceCCCommand distanceCommand = new DistanceSinceCCCommand();
                        distanceCommand.run(service.inputStream, service.outputStream);
                        distance = distanceCommand.getFormattedResult();
                    } catch (Exception ignored) {
                    }
                    // Both try blocks catch every Exception, so this line is reached and the
                    // poller resumes even when both commands fail.
                    if (ecu != null) {
                        ecu.resumeThread();
                    }
                    // For example, a failed VIN read gives the label followed by " -".
                    final String vinLine = vinLabel + " " + vin;
                    final String distanceLine = distanceLabel + " " + distance;
                    // Views may only be changed on the UI thread; a single post updates both
                    // labels together.
                    vinText.post(new Runnable() {
                        @Override
                        public void run() {
                            vinText.setText(vinLine);
                            distanceText.setText(distanceLine);
                        }
                    });
                }
            }).start();
        }
    };
}

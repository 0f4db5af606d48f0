/*
 * Shows a "not connected" screen whose button asks the IPGetter service to run a check and report
 * back through a MyResultReceiver. A click starts the service only while resultReceived is true,
 * and it stays false until onReceiveResult sets it back. A true "result" hands control to the
 * DrawerActivity's afterNoInternet. A false result while a network is connected calls noaccess and
 * shows a toast. onResume and onPause attach and detach the fragment as the receiver's target.
 */
package com.brimetia.homestore.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brimetia.homestore.Drawer.DrawerActivity;
import com.brimetia.homestore.IPGetter;
import com.brimetia.homestore.MyResultReceiver;
import com.brimetia.homestore.R;

public class NoInternetFragment extends SwipeRefreshFragment implements MyResultReceiver.Receiver {

    private Toast toast;
    private boolean resultReceived;
    private MyResultReceiver mReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It starts true so that the first click can start a check.
        resultReceived = true;
        mReceiver = new MyResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        // One toast is reused by showToast, so a new message replaces the text instead of creating
        // another toast.
        toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        View view = inflater.inflate(R.layout.notconnected, container, false);
        noInternet(view);
        // Clears views already in the container, so the new layout is the only child once the
        // fragment's view is added.
        container.removeAllViews();

        return view;
    }

    @Override
    public ListView getListView() {
        // This screen has no list.
        return null;
    }

    @Override
    public void update() {

    }

    private void noInternet(final View view) {
        final Button checkbutton = (Button) view.findViewById(R.id.checkbutton);
        // Skips wiring if the button already has a click listener, so the listeners are not
        // attached twice.
        if (!checkbutton.hasOnClickListeners()) {
            checkbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only start a new check once the previous result came back
                    if(resultReceived) {
                        resultReceived = false;
                        getActivity().startService(new Intent(getActivity(), IPGetter.class).putExtra("receiver", mReceiver));
                    }
                }
            });
            // This returns true for every event, so the button's click comes only from
            // performClick on ACTION_UP.
            checkbutton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    int id = view.getId();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // findViewById on the view with its own id returns the button itself.
                            // SRC mode replaces the background with the solid pressed colour.
                            view.findViewById(id).getBackground()
                                    .setColorFilter(getResources().getColor(R.color.myClickedOrange), PorterDuff.Mode.SRC);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.findViewById(id).getBackground()
                                    .setColorFilter(getResources().getColor(R.color.myOrange), PorterDuff.Mode.SRC);

                            view.findViewById(id).performClick();
                            break;
                    }
                    return true;
                }
            });
        }
    }


    public boolean internetIsConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network that is connected counts.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing "result" counts as false. With a false result and no connected network, only
        // the button is re-enabled.
        if (resultData.getBoolean("result", false)){
            ((DrawerActivity) getActivity()).afterNoInternet();
        } else if (internetIsConnected()){
            ((DrawerActivity) getActivity()).noaccess();
            runOnUIShort("Something went wrong, try again later.");
        }
        // Lets the next click start a new check, whatever the outcome.
        resultReceived = true;
    }

    private void runOnUIShort(final String message) {
        // Posting to the main looper shows the toast on the UI thread, whichever thread calls this
        // method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    private void showToast(String msg) {
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setText(msg);
        this.toast.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fragment becomes the target again, matching the clearing done in onPause.
        mReceiver.setReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mReceiver.setReceiver(null); // clear receiver so no leaks.
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

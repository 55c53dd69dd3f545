/*
 * Inflates the guest_login layout and then adds a large green success label to the layout's root.
 */
package com.dev.laptoprepair;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dev.laptoprepair.util.AppConstants;

public class GuestLogin extends Fragment implements AppConstants {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guest_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The root view is cast to ViewGroup, so the layout's top element must be a container or
        // the cast throws.
        TextView textView = new TextView(getActivity());
        // Shown inside this fragment's own view, so the host's layout and container stay.
        ((ViewGroup) view).addView(textView);
        textView.setText("success");
        textView.setTextColor(Color.GREEN);
        // setTextSize with a single float uses scaled pixels, so the label follows the user's font
        // size setting.
        textView.setTextSize(40);
    }
}

/*
 * Inflates the sign-up form and, on a tap of its button, sends first name, last name, email and
 * password to the host activity. onAttach stores the host as the listener, so the host must
 * implement OnFragmentInteractionListener before the button can work.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Sign-up form; its button hands the names, email and password to the host activity.
 */
public class UserSignUpFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_sign_up, container, false);
        final EditText firstName = (EditText) view.findViewById(R.id.firstName);
        final EditText lastName = (EditText) view.findViewById(R.id.lastName);
        final EditText email = (EditText) view.findViewById(R.id.email);
        final EditText password = (EditText) view.findViewById(R.id.password);

        view.findViewById(R.id.signUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names and email are trimmed, while the password is sent exactly as typed. No
                // field is checked for being empty here.
                mListener.onSignUp(firstName.getText().toString().trim(), lastName.getText().toString().trim(),
                        email.getText().toString().trim(), password.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time, and the message
            // names that host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onSignUp(String firstName, String lastName, String email, String password);
    }
}

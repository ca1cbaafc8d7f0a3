/*
 * Inflates the sign-in form and, on a tap of its button, sends the entered email and password to
 * the activity it is attached to. onAttach stores that activity as the listener, so the host must
 * implement OnFragmentInteractionListener. The interface also declares a Facebook sign-in method,
 * so a host must implement both.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Sign-in form; its button hands the email and password to the host activity.
 */
public class UserSignInFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_sign_in, container, false);
        final EditText email = (EditText) view.findViewById(R.id.email);
        final EditText password = (EditText) view.findViewById(R.id.password);

        view.findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, but the password is passed as typed, so leading and
                // trailing spaces count.
                mListener.onSignIn(email.getText().toString().trim(), password.getText().toString());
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
        void onSignIn(String email, String password);

        void onFbSignIn(LoginResult loginResult, FacebookException exception);
    }
}

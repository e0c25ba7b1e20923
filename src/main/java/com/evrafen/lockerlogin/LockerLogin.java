/*
 * Shows a password field and an Unlock button, and starts and binds LockerService so it can call
 * the service's IRemote binder. The first non-empty password entered is saved in private
 * preferences, and every later entry must match it. On success it calls writeSharePrefrence(false)
 * on the service and closes; remote stays null until the binding connects.
 */
package com.evrafen.lockerlogin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrafen.lockerservice.LockerService;

public class LockerLogin extends Activity {

	/**
	 * One string serves as both the preferences file name and the key inside it.
	 */
	private static final String PASSWORD = "password";

	private IRemote remote;
	private EditText password;
	private SharedPreferences preferences;

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remote = IRemote.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remote = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MODE_PRIVATE keeps the stored password readable only by this app.
		preferences = getSharedPreferences(PASSWORD, MODE_PRIVATE);
		password = new EditText(this);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button unlock = new Button(this);
		unlock.setText("Unlock");
		unlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unlock();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(password);
		layout.addView(unlock);
		setContentView(layout);

		// startService keeps the service running after this screen unbinds in onDestroy, while
		// bindService supplies the binder that fills remote.
		Intent service = new Intent(this, LockerService.class);
		startService(service);
		bindService(service, connection, BIND_AUTO_CREATE);
	}

	/**
	 * Empty input sets an error. A stored value that differs, such as "4321" against "1234", also
	 * sets an error. Otherwise, including when nothing is stored yet, the input is saved, the
	 * service is told, and the activity finishes.
	 */
	private void unlock() {
		String typed = password.getText().toString();
		String saved = preferences.getString(PASSWORD, null);
		if (typed.isEmpty()) {
			password.setError("Enter the password");
		} else if (saved != null && !saved.equals(typed)) {
			password.setError("Wrong password");
		} else {
			// commit writes synchronously before finish; on a match it rewrites the same value.
			preferences.edit().putString(PASSWORD, typed).commit();
			// Any exception from the call is printed, and the screen still finishes, including
			// when remote is null because the binding has not connected.
			try {
				remote.writeSharePrefrence(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService in onCreate.
		unbindService(connection);
		super.onDestroy();
	}
}

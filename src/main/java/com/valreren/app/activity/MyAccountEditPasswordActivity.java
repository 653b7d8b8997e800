/*
 * Lets the signed-in user change the password. Two required fields are validated when the Save
 * menu item is pressed, and an update built from the user's attendee record is then sent through
 * apiTaskFragment. The new password is stored on the local user, and the screen closed, only when
 * that task reports back. The user object is captured once at construction and reused for both the
 * request and the local save.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;

import java.util.ArrayList;

public class MyAccountEditPasswordActivity extends ValrerenActionBarActivity {

    EditText password;
    EditText repeatPassword;
    User user ;
    ArrayList<EditText> required;

    public MyAccountEditPasswordActivity(){
        // Taken once here; getUpdateProfile and processTaskFinish both work on this same instance,
        // so the saved user is the one the request was built from.
        user = valrerenContext.getUserManager().getUser();
        required=new ArrayList<>();
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;
        switch (item.getItemId()) {
            case R.id.save:
                if(  existsConnectionOrAlertUser()) {
                    // Nothing is sent when existsConnectionOrAlertUser returns false or isValid
                    // fails; either way the Save press is still reported as handled.
                    if(isValid()) apiTaskFragment.profileUpdate(getUpdateProfile());
                }
                response = true;
                break;
            default:
                response = super.onOptionsItemSelected(item);
        }
        return response;
    }



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_edit_password);

        password=(EditText) findViewById(R.id.password);
        repeatPassword=(EditText)findViewById(R.id.repeat_password);
        // isValid walks this list, so any field that needs a non-empty check must be added here
        // after it is looked up.
        required.add(password);
        required.add(repeatPassword);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public void updatePassword(View v){

    }

    @Override
    protected void processTaskFinish(Integer methodId, Object args) {
        switch (methodId){
            // profile update finished
            case 15:
                // The stored password is written only when this task id comes back, after the
                // update request has finished; other method ids fall through the switch and are
                // ignored.
                user.setPassword(password.getText().toString());
                valrerenContext.getUserManager().saveUser(user);
                finish();
                break;
        }
    }

    private boolean isValid(){
        boolean isValid = true;
        // Every field is checked rather than stopping at the first, so all empty fields get a
        // marker at once.
        for(EditText et : required){
            if(et.getText().toString().isEmpty()){
                et.setError(getString(R.string.required));
                isValid=false;
            }
        }

        // Example: "abc" and "abd" flag the first field with the mismatch message. Two empty
        // fields only get the required marker, since equal empty strings pass this test.
        if(!password.getText().toString().equals(repeatPassword.getText().toString())) {
            password.setError(getString(R.string.password_do_not_match));
            isValid = false;
        }

        return isValid;

    }

    private com.valreren.app.profile.Register getUpdateProfile(){
        com.valreren.app.profile.Register  register = new Register(user.getAttendee());
        register.setPassword(password.getText().toString());
        register.setRepeatPassword(repeatPassword.getText().toString());
        return register;
    }

}

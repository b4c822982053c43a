/*
 * Keeps a user-edited list of phone numbers. onCreate reads a ';'-joined string through prefs.b
 * under "blacklist" and splits it into the numbers list that the ListView shows. showNumberDialog
 * adds, edits or removes one entry, and saveNumbers passes the whole list back to prefs.a under
 * the same key. The dialog's contact button starts the contact picker, and onActivityResult writes
 * the picked contact's number into numberInput, the field of the dialog that is open.
 */
package com.bravaria.missedcall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Blacklist extends AppCompatActivity {
    /**
     * Lets the anonymous listeners below use the activity as a Context.
     */
    private Blacklist activity = this;
    /**
     * Points at the EditText of the open dialog and is null when no dialog is open;
     * onActivityResult writes into it.
     */
    private EditText numberInput = null;
    private ListView listView;
    private List<String> numbers;
    private g.a.a.a_2 prefs;
    private ArrayAdapter<String> adapter;

    /**
     * The adapter wraps this same numbers list, so notifying it is enough for the ListView to
     * redraw the edited entries.
     */
    private void saveNumbers() {
        adapter.notifyDataSetChanged();

        // numbers are stored as a single ';'-separated string
        String stringOfNumbers = "";
        // Each entry gets a ';' after it, so ["123", "456"] becomes "123;456;" and an empty list
        // becomes "".
        for (int i = 0; i < numbers.size(); i++) {
            stringOfNumbers += numbers.get(i) + ";";
        }

        // The key must match the one onCreate reads, or the list would load empty next time.
        prefs.a("blacklist", stringOfNumbers);
    }

    /**
     * Only RESULT_OK is handled, and the request code is not checked; the only result expected is
     * the contact picker started from the dialog.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            // The picked contact URI gives _ID and HAS_PHONE_NUMBER; if the flag is not "1", the
            // input field stays as it was.
            Cursor c = managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {

                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                if (hasPhone.equalsIgnoreCase("1")) {
                    // Phone rows are matched on CONTACT_ID, and only the data1 column of the first
                    // row is used, so a contact with several numbers gives just one.
                    Cursor phones = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    phones.moveToFirst();
                    String cNumber = phones.getString(phones.getColumnIndex("data1"));
                    phones.close();

                    numberInput.setText(cNumber);

                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);
        setContentView(R.layout.activity_blacklist);
        prefs = new g.a.a.a_2(this);
        // An empty value becomes ";" because "".split(";") gives one empty string, which would
        // show as a blank row. ";".split(";") gives an empty array because split drops trailing
        // empty strings. A stored "123;456;" gives ["123", "456"].
        String n = prefs.b("blacklist", "");
        if (n.length() == 0) {
            n = ";";
        }

        String[] elenco = n.split(";");

        // The numbers are copied into an ArrayList because Arrays.asList has a fixed size, and the
        // dialog needs add and remove.
        numbers = new ArrayList<String>(Arrays.asList(elenco));

        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                numbers);
        listView = findViewById(R.id.blacklistList);
        listView.setAdapter(adapter);


        // Tapping a row opens the dialog in edit mode with that row's index.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                showNumberDialog(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blacklist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home closes the screen, and aggiungi opens the dialog with -1, meaning a new entry.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.aggiungi:
                showNumberDialog(-1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * position -1 adds a number. Any index of 0 or more edits that entry and turns the negative
     * button into remove.
     */
    private void showNumberDialog(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_add_number, null);
        dialog.setView(dialogView);
        dialogView.findViewById(R.id.rubrica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 0);
            }
        });
        numberInput = (EditText) dialogView.findViewById(R.id.numero);
        final ColorStateList accent = ColorStateList.valueOf(getResources().getColor(R.color.colorAccent));
        final ColorStateList error = ColorStateList.valueOf(0xFFFF0000); // Rosso
        ViewCompat.setBackgroundTintList(numberInput, accent);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tint shows whether at least 5 digits or '+' signs remain after everything
                // else is stripped. "06-12 3" keeps "06123", which is valid; "12-34" keeps "1234"
                // and turns red.
                boolean valid = numberInput.getText().toString().replaceAll("[^0-9+]", "").length() >= 5;
                ViewCompat.setBackgroundTintList(numberInput, valid ? accent : error);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In edit mode the field is filled in after the watcher is attached, so the tint already
        // reflects the existing number.
        if (position >= 0) numberInput.setText(numbers.get(position));
        dialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = numberInput.getText().toString();
                // Uses the same stripping and 5-character minimum as the watcher. A shorter value
                // only shows a toast, and the list is left unchanged.
                number = number.replaceAll("[^0-9+]", "");
                if (number.length() < 5) {
                    Toast.makeText(activity, R.string.at_least_5, Toast.LENGTH_LONG).show();
                    return;
                }
                if (position < 0)
                    numbers.add(number);
                else
                    numbers.set(position, number);
                saveNumbers();
            }
        });
        // In add mode this button only closes the dialog. In edit mode it deletes the entry at
        // position and saves the list.
        dialog.setNegativeButton(position >= 0 ? R.string.remove : R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (position >= 0) {
                    numbers.remove(position);
                    saveNumbers();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared reference once this dialog is gone, since the next dialog sets
                // its own.
                numberInput = null;
            }
        });
        dialog.create().show();
    }

}

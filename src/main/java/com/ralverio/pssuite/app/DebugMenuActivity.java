/*
 * A debug screen with spinners whose selections are written straight to the shared
 * PreferenceHandler. The data source spinner stores its position as the launch mode, and the PSN
 * spinner stores its position as the PSN mode. Each spinner starts at the stored value, and its
 * listener saves every later change at once, with no confirm step.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.PreferenceHandler;

public class DebugMenuActivity extends Activity {
    private Spinner mClassSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag sets and masks only the highest bit, 0x80000000, and leaves all other
        // window flags unchanged.
        getWindow().setFlags(Constants.FLAG_FULL_SCREEN_NOTIFICATION,
                Constants.FLAG_FULL_SCREEN_NOTIFICATION);
        setContentView(R.layout.debug_screen);
        // The handler is final so that the anonymous listeners below can capture it.
        final PreferenceHandler prefsHandler = ((PSSuiteApplication) getApplication()).getPreferenceHandler();
        
        /* Data source spinner */
        int selectedClass = prefsHandler.getLaunchMode();
        mClassSpinner = findViewById(R.id.class_spinner);
        // The stored launch mode is the spinner position, so the order of entries in
        // R.array.datasource_names defines which number each choice saves.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.datasource_names,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mClassSpinner.setAdapter(adapter);
        // The listener is attached before setSelection, so the initial selection may fire it and
        // write back the same value it read.
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefsHandler.setLaunchMode(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        mClassSpinner.setSelection(selectedClass);
        
        /* PSN data source spinner */
        int psnMode = prefsHandler.getPSNMode();
        Spinner psnSpinner = findViewById(R.id.psn_class_spinner);
        // As with the launch mode, a position in R.array.psn_datasource_names is stored directly
        // as the PSN mode.
        adapter = ArrayAdapter.createFromResource(this, R.array.psn_datasource_names,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        psnSpinner.setAdapter(adapter);
        psnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefsHandler.setPSNMode(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        psnSpinner.setSelection(psnMode);

        /* PSN Action Spinner  */
        Spinner actionSpinner = findViewById(R.id.action_spinner);
        adapter = ArrayAdapter.createFromResource(this, R.array.action_names,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(adapter);
        
        Button button = findViewById(R.id.test_provider_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) { }
        });
    }
    /**
     * The fade pair set after finishing matches the one the details screen uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

package de.teldatix.android.eyeguidecf.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.eular2012.R;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This activity shows a message that the user has no favorites so far. After
 * some seconds the message will vanish and the activity will be finished. The
 * context of the activity is retrieved from an intent parameter.
 */
public class NoFavoritesActivity extends EyeGuideCFActivity {

    // discriminate the kind of message
    private final String exhibitorType = "companies";
    private final String eventType = "lectures";
    private final String productType = "products";
    private final String companiesWithProductsType = "companieswithproducts";
    private TextView textView;

    private AsyncTask waitTask;
    

    @Override
    protected boolean preloadsData() {
        return false;
    }

    @Override
    protected boolean usesLoadDialog() {
        return false;
    }

    @Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {

        setContentView(R.layout.no_favorites);
        textView = (TextView) findViewById(R.id.no_favorites_tv);

        // getStringExtra gives null when no type is passed; comparing from the constants avoids a
        // null dereference. Null, "lectures" or unknown types leave the layout's default text.
        String type = getIntent().getStringExtra("type");
    
        // display appropriate message for type
        if (exhibitorType.equals(type)) {
            textView.setText(R.string.no_favorites_company_text_long);
        } else if (productType.equals(type) || companiesWithProductsType.equals(type)) {
            textView.setText(R.string.no_favorites_product_text_long);
        } 

        // creates a task that will wait 7 seconds and then finish
        waitTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    // The message stays for 7000 ms before the activity closes.
                    Thread.sleep(7000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(NoFavoritesActivity.class.getName()).log(Level.SEVERE, null, ex);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                // Runs on the UI thread; cancel(true) has already interrupted the waiting worker.
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the UI thread after the wait, so finishing the activity here is allowed.
                doCancel(null);
            }
        };
        waitTask.execute();
    }

    /**
     * Also usable as a click handler, hence the View parameter; onPostExecute passes null.
     * Cancelling stops a pending wait from finishing the activity a second time.
     */
    public void doCancel(View v) {
        waitTask.cancel(true);
        finish();
    }
}

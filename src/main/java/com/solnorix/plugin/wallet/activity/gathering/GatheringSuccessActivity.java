/*
 * Shows the result page after a gathering: start puts the amount in the intent, onCreate formats
 * it into the HTML description string, and the confirm button closes the page.
 */
package com.solnorix.plugin.wallet.activity.gathering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

public class GatheringSuccessActivity extends BaseActivity{

    private TextView descView;
    private Button confirmButton;

    public static void start(@NonNull Activity context, double amount) {
        Intent intent = new Intent(context, GatheringSuccessActivity.class);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gathering_success);
        descView = (TextView) findViewById(R.id.tv_desc);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        try {
            // A missing extra reads as 0, so the page still shows a formatted zero; any exception
            // while formatting leaves the description as the layout set it.
            double amount = getIntent().getDoubleExtra("amount", 0d);
            descView.setText(Html.fromHtml(getString(R.string.f_gathering_success, amount)));
        } catch (Exception e) {
            // skip
        }
        // Closing returns no result, because start opens this page with startActivity rather than
        // for a result.
        confirmButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows a full-screen text message and, on a background thread, seeds resources unless the
 * completion marker already exists, then verifies them and writes the marker only when
 * verification passes. The result is posted back to the UI thread, which either starts
 * ZLPlayerActivity and closes this screen or shows an error toast and closes. seedStarted keeps a
 * second call from starting another worker until the result arrives.
 */
package com.seldenia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Shows a preparing screen while first-install resources are seeded, then launches the game. */
public final class FirstInstallSeedActivity extends Activity {
  /**
   * Set on the UI thread before the worker starts and cleared in onSeedFinished.
   */
  private boolean seedStarted;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showPreparingScreen();
    Log.i("ROKSeed", "first-launch bootstrap activity entered");
    beginSeeding();
  }

  private void showPreparingScreen() {
    TextView text = new TextView(this);
    text.setText("Preparing game resources...");
    text.setTextColor(Color.WHITE);
    text.setTextSize(24);
    text.setGravity(Gravity.CENTER);
    setContentView(text);
  }

  public void beginSeeding() {
    if (seedStarted) {
      return;
    }
    seedStarted = true;
    // Copying and hashing are file I/O, so they run off the UI thread; the toast and startActivity
    // calls wait until runOnUiThread hands the result back.
    new Thread(new Runnable() {
      public void run() {
        // When the marker exists, no verification runs and the game launches straight away.
        boolean success = FirstInstallResourceSeeder.isSeedComplete(FirstInstallSeedActivity.this);
        if (!success) {
          FirstInstallResourceSeeder.seedCoreDirect(FirstInstallSeedActivity.this);
          success = FirstInstallResourceSeeder.coreResourcesReady(FirstInstallSeedActivity.this);
          if (success) {
            FirstInstallResourceSeeder.markSeedComplete(FirstInstallSeedActivity.this);
          }
        }
        final boolean finalSuccess = success;
        runOnUiThread(new Runnable() {
          public void run() {
            onSeedFinished(finalSuccess);
          }
        });
      }
    }, "ROK-first-install-seed").start();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only this request code is handled; a denied or empty result is reported as a failed seed.
    if (requestCode == 0x525) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        beginSeeding();
      } else {
        onSeedFinished(false);
      }
    }
  }

  public void onSeedFinished(boolean success) {
    // Clearing the flag first lets beginSeeding start a new worker if it is called again.
    seedStarted = false;
    if (success) {
      launchGame();
    } else {
      Toast.makeText(this, "Unable to prepare game resources. Please reopen the game.", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  private void launchGame() {
    startActivity(new Intent(this, ZLPlayerActivity.class));
    finish();
  }
}
